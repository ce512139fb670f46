/*
 * Drives a claim record form and its child browses, with one controller class serving both the
 * header form and each named browse. onCreate either adds a toolbar button when running inside a
 * form, or stores the browse named by formDataName, makes this its controller and gives it a save
 * identifier. onLoad narrows the header to one ID and the child browses to that JOBID. onValidate
 * caches CLAIM_TYPE in ct and then runs the field check or button action for the given name.
 * Deletion passes through the _DEL field, which onSaveOk reads to decide whether to reload the ID.
 */
package nortanor.auta;

import fastx.FastX;

import freelance.PF;
import freelance.WTXTableModel;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.iBrowseController;
import freelance.plus.transfers.DataTransfers;

import java.awt.event.MouseEvent;

/**
 * The browse fields are filled by onCreate or by iSetObject, and onLoad dereferences six of them,
 * so those six must be assigned before it runs.
 */
public class fZA10 extends cUniEval implements iBrowseController
{
  private PF __form;
  cBrowse ZA10_LAB;
  cBrowse ZA10_PART;
  cBrowse ZA10_PRAC;
  cBrowse ZA10_TRAN;
  cBrowse ZA10_MISC;
  cBrowse ZA10_TRAN_DAM;
  cBrowse ZA10_SPLIT;
  /**
   * The cached claim type. onValidate sets it, but canSave only reads it, so the checks run from
   * canSave compare against the value from the latest onValidate call.
   */
  String ct;
  
  @Override
  public void onCreate(String formDataName)
  {
    super.onCreate(formDataName);
    if(inForm())
    {
      __form = (PF)form;
      // In the form case __form is set here and no browse field is assigned; the browses arrive
      // through the other branches or iSetObject.
      DataTransfers.WCM_addToolButton(__form.getToolbar());
    }
    else
      if(formDataName.equals("ZA10_PRAC")) 
      { ZA10_PRAC = browse; ZA10_PRAC.setController(this); ZA10_PRAC.setSaveIdentifier("ZA10_PRAC");}
      else if(formDataName.equals("ZA10_PART")) 
      { ZA10_PART = browse; ZA10_PART.setController(this); ZA10_PART.setSaveIdentifier("ZA10_PART");}
      else if(formDataName.equals("ZA10_LAB")) 
      { ZA10_LAB = browse;  ZA10_LAB.setController(this);  ZA10_LAB.setSaveIdentifier("ZA10_LAB");}
      else if(formDataName.equals("ZA10_SPLIT")) 
      { ZA10_SPLIT = browse;  ZA10_SPLIT.setController(this);  ZA10_SPLIT.setSaveIdentifier("ZA10_SPLIT");}
      else if(formDataName.equals("ZA10_TRAN")) 
      { ZA10_TRAN = browse;  ZA10_TRAN.setController(this);  ZA10_TRAN.setSaveIdentifier("ZA10_TRAN");}
      else if(formDataName.equals("ZA10_MISC")) 
      { ZA10_MISC = browse;  ZA10_MISC.setController(this);  ZA10_MISC.setSaveIdentifier("ZA10_MISC");}
      else if(formDataName.equals("ZA10_TRAN_DAM")) 
      { ZA10_TRAN_DAM = browse; ZA10_TRAN_DAM.setController(this); ZA10_TRAN_DAM.setSaveIdentifier("ZA10_TRAN_DAM");}

  }

  @Override
  public void onLoad()
  {
    super.onLoad();
    // With ID 42 the header gets the condition "ID=42" and each child browse gets "JOBID=42".
    // ZA10_TRAN_DAM is not filtered here; it is filtered per transport row when PB_TRAN_DAM opens
    // it.
    int id = getInt("ID");
    ((PF)form).refreshWithCondition("ID="+id);
    ZA10_LAB.setPersistantWhereAndOrder("JOBID="+id, null);
    ZA10_PRAC.setPersistantWhereAndOrder("JOBID="+id, null);
    ZA10_PART.setPersistantWhereAndOrder("JOBID="+id, null);
    ZA10_SPLIT.setPersistantWhereAndOrder("JOBID="+id, null);
    ZA10_TRAN.setPersistantWhereAndOrder("JOBID="+id, null);
    ZA10_MISC.setPersistantWhereAndOrder("JOBID="+id, null);
  }

  boolean evalCLAIM_TYPE() 
  {
    // CLAIM_TYPE is required whatever its value, unlike the checks below, which depend on ct.
    if("".equals(getFormText("CLAIM_TYPE"))) {cApplet.okBox("Položka CLAIM_TYPE nevyplněna!","Chyba"); return false;}
    return true;
  }
  
  boolean evalCUST_CODE() 
  {
    // Required only for claim types 11, 13, 14, 21, 22 and 23. With ct "12" an empty CUST_CODE
    // passes.
    if(("".equals(getFormText("CUST_CODE"))) &&
        ("11".equals(ct) || "13".equals(ct) || "14".equals(ct)
        || "21".equals(ct) || "22".equals(ct) || "23".equals(ct)))
          {cApplet.okBox("Položka CUST_CODE nevyplněna pro CLAIM_TYPE='"+ct+"'!","Chyba"); return false;}
    return true;
  }
  
  boolean evalAPPEAL_CODE() 
  {
    // Required only when ct is "A1", like REVIEW_REQ and APPEAL.
    if(("".equals(getFormText("APPEAL_CODE")) && "A1".equals(ct)))
      {cApplet.okBox("Položka APPEAL_CODE nevyplněna pro CLAIM_TYPE='"+ct+"'!","Chyba"); return false;}
    return true;
  }
  
  boolean evalINSTALL() 
  {
    // INSTALL, ODOMETER and ORIG_ORDER share the claim types 21, 22 and 23.
    if(("".equals(getFormText("INSTALL")) && ("21".equals(ct) || "22".equals(ct) || "23".equals(ct))))
      {cApplet.okBox("Položka INSTALL nevyplněna pro CLAIM_TYPE='"+ct+"'!","Chyba"); return false;}
    return true;
  }

  boolean evalODOMETER() 
  {
    if(("".equals(getFormText("ODOMETER")) && ("21".equals(ct) || "22".equals(ct) || "23".equals(ct))))
      {cApplet.okBox("Položka ODOMETER nevyplněna pro CLAIM_TYPE='"+ct+"'!","Chyba"); return false;}
    return true;
  }
  
  boolean evalREVIEW_REQ() 
  {
    if(("".equals(getFormText("REVIEW_REQ")) && "A1".equals(ct)))
      {cApplet.okBox("Položka REVIEW_REQ nevyplněna pro CLAIM_TYPE='"+ct+"'!","Chyba"); return false;}
    return true;
  }
  
  boolean evalORIG_ORDER() 
  {
    if(("".equals(getFormText("ORIG_ORDER")) && ("21".equals(ct) || "22".equals(ct) || "23".equals(ct))))
      {cApplet.okBox("Položka ORIG_ORDER nevyplněna pro CLAIM_TYPE='"+ct+"'!","Chyba"); return false;}
    return true;
  }
  
  boolean evalAPPEAL() 
  {
    if(("".equals(getFormText("APPEAL")) && "A1".equals(ct)))
      {cApplet.okBox("Položka APPEAL nevyplněna pro CLAIM_TYPE='"+ct+"'!","Chyba"); return false;}
    return true;
  }
  
  boolean evalCOMPLETION() 
  {
    if("".equals(getFormText("COMPLETION"))) {cApplet.okBox("Položka COMPLETION nevyplněna!","Chyba"); return false;}
    return true;
  }

  boolean evalODOMETER_CLOSE() 
  {
    // Its type set differs from CUST_CODE's: 12 and 31 require it, while 21 to 23 do not.
    if(("".equals(getFormText("ODOMETER_CLOSE") )&&
        ("11".equals(ct) || "12".equals(ct) || "13".equals(ct)
        || "14".equals(ct) || "31".equals(ct))))
      {cApplet.okBox("Položka ODOMETER_CLOSE nevyplněna pro CLAIM_TYPE='"+ct+"'!","Chyba"); return false;}
    return true;
  }
  
  boolean evalLAB_ACTION_CODE() 
  {
    // The column checks read getText() with no field name, unlike the header checks that use
    // getFormText. They run only from onValidate and are not repeated in canSave.
    if(("".equals(getText()) && "A1".equals(ct)))
      {cApplet.okBox("Položka ZA10_LAB.ACTION_CODE nevyplněna pro CLAIM_TYPE='"+ct+"'!","Chyba"); return false;}
    return true;
  }

  boolean evalPART_APPEAL_CODE() 
  {
    if(("".equals(getText()) && "A1".equals(ct)))
      {cApplet.okBox("Položka ZA10_PART.APPEAL_CODE nevyplněna pro CLAIM_TYPE='"+ct+"'!","Chyba"); return false;}
    return true;
  }
  
  boolean evalMISC_APPEAL_CODE() 
  {
    if(("".equals(getText()) && "A1".equals(ct)))
      {cApplet.okBox("Položka ZA10_MISC.APPEAL_CODE nevyplněna pro CLAIM_TYPE='"+ct+"'!","Chyba"); return false;}
    return true;
  }
  
  //--- TRAN
  boolean evalTRAN_DELIVERY_DOC() 
  {
    // All three transport checks apply only to claim type "51".
    if(("".equals(getText()) && "51".equals(ct)))
      {cApplet.okBox("Položka ZA10_TRAN.DELIVERY_DOC nevyplněna pro CLAIM_TYPE='"+ct+"'!","Chyba"); return false;}
    return true;
  }
  
  boolean evalTRAN_DELIVERY_DATE() 
  {
    if(("".equals(getText()) && "51".equals(ct)))
      {cApplet.okBox("Položka ZA10_TRAN.DELIVERY_DATE nevyplněna pro CLAIM_TYPE='"+ct+"'!","Chyba"); return false;}
    return true;
  }
  
  boolean evalTRAN_DAM_DAMAGE_CODE() 
  {
    if(("".equals(getText()) && "51".equals(ct)))
      {cApplet.okBox("Položka ZA10_TRAN_DAM.DAMAGE_CODE nevyplněna pro CLAIM_TYPE='"+ct+"'!","Chyba"); return false;}
    return true;
  }
  
  @Override
  public boolean onValidate(String name)
  {
    if(!super.onValidate(name))
      return false;
    // ct is refreshed before any check, so every eval method called below sees the current claim
    // type.
    ct = getFormText("CLAIM_TYPE");
    
    if(name.equals("CLAIM_TYPE"))
      if(!evalCLAIM_TYPE()) return false;
      
    if(name.equals("CUST_CODE"))
      if(!evalCUST_CODE()) return false;
      
    // The header check is limited to the form case, so a browse column with the same name falls
    // through to the PART or MISC branch below.
    if(name.equals("APPEAL_CODE") && inForm())
      if(!evalAPPEAL_CODE()) return false;
    
    if(name.equals("INSTALL"))
      if(!evalINSTALL()) return false;
          
    if(name.equals("ODOMETER"))
      if(!evalODOMETER()) return false;
    
    if(name.equals("REVIEW_REQ"))
      if(!evalREVIEW_REQ()) return false;
    
    if(name.equals("ORIG_ORDER"))
      if(!evalORIG_ORDER()) return false;
    
    if(name.equals("APPEAL"))
      if(!evalAPPEAL()) return false;

    if(name.equals("COMPLETION"))
      if(!evalCOMPLETION()) return false;
    
    if(name.equals("ODOMETER_CLOSE"))
      if(!evalODOMETER_CLOSE()) return false;


    // APPEAL_CODE is checked as the header field, the PART column or the MISC column, by where it
    // is edited. All of them read the same claim type.
    if(name.equals("APPEAL_CODE") && browse==ZA10_PART)
      if(!evalPART_APPEAL_CODE()) return false;
    
    // There is no browse test here, so any browse with an ACTION_CODE column gets the LAB check
    // and its message.
    if(name.equals("ACTION_CODE"))
      if(!evalLAB_ACTION_CODE()) return false;
    
    if(name.equals("APPEAL_CODE") && browse==ZA10_MISC)
      if(!evalMISC_APPEAL_CODE()) return false;
    
    //---TRAN
    if(name.equals("DELIVERY_DOC"))
      if(!evalTRAN_DELIVERY_DOC()) return false;
    
    if(name.equals("DELIVERY_DATE"))
      if(!evalTRAN_DELIVERY_DATE()) return false;
    
    if(name.equals("DAMAGE_CODE"))
      if(!evalTRAN_DAM_DAMAGE_CODE()) return false;
    
    
    // Each add or delete button first calls checkModifyAndSave("ID"), and the row action runs only
    // when that returns true. Only one branch of the chain can match a name.
    if(name.equals("PB_ADDPART")) { if(form.checkModifyAndSave("ID"))ZA10_PART.addRow();}
    else if(name.equals("PB_DELPART")) { if(form.checkModifyAndSave("ID"))ZA10_PART.deleteRow();}
    else if(name.equals("PB_ADDPRAC")) { if(form.checkModifyAndSave("ID"))ZA10_PRAC.addRow();}
    else if(name.equals("PB_DELPRAC")) { if(form.checkModifyAndSave("ID"))ZA10_PRAC.deleteRow();}
    else if(name.equals("PB_ADDLAB")) { if(form.checkModifyAndSave("ID"))ZA10_LAB.addRow();}
    else if(name.equals("PB_DELLAB")) { if(form.checkModifyAndSave("ID"))ZA10_LAB.deleteRow();}
    else if(name.equals("PB_ADDSPLIT")) { if(form.checkModifyAndSave("ID"))ZA10_SPLIT.addRow();}
    else if(name.equals("PB_DELSPLIT")) { if(form.checkModifyAndSave("ID"))ZA10_SPLIT.deleteRow();}
    else if(name.equals("PB_ADDTRAN")) { if(form.checkModifyAndSave("ID"))ZA10_TRAN.addRow();}
    else if(name.equals("PB_DELTRAN")) { if(form.checkModifyAndSave("ID"))ZA10_TRAN.deleteRow();}
    else if(name.equals("PB_TRAN_DAM")) 
    {
      cBrowseForm f;
      // The damages of the current transport row. noExec is raised only around the wtx call and
      // cleared right after it, so later table models are not affected.
      WTXTableModel.noExec = true;
      // The ID comes from the current transport row. With ID 7 the filter becomes "
      // ZA10_TRAN_DAM.TRANSPORT_ID='7'" and the title becomes "TRAN_DAM 7".
      int ID = cApplet.string2int(ZA10_TRAN.getNamedColText("ID"));
      f = applet.wtx("ZA10_TRAN_DAM");
      WTXTableModel.noExec = false;
      String where = " ZA10_TRAN_DAM.TRANSPORT_ID="+"'"+ID+"'";
      f.browse.setPersistantWhereAndOrder(where,null);
      f.setTitle("TRAN_DAM " + ID);
    }
    else if(name.equals("PB_ADDMISC")) { if(form.checkModifyAndSave("ID"))ZA10_MISC.addRow();}
    else if(name.equals("PB_DELMISC")) { if(form.checkModifyAndSave("ID"))ZA10_MISC.deleteRow();}
    
    // Button names return true even when checkModifyAndSave stopped the row action.
    return true;
  }

  @Override
  public boolean onMenu(cMenu m)
  {
    switch(m.menuId)
    {
      // Menu 15 is the only case that leaves the switch; every other case returns, so only 15
      // reaches the delete code below.
      case 15:
        break;
        
      case 32:
        // Menu 32 opens the record form only from the TRAN_DAM browse; elsewhere the host handles it.
        if(browse == ZA10_TRAN_DAM)
        {
          applet.pf("ZA10_TRAN_DAM","ID",browse.getNamedColText("ID"));
          return true;
        }
        return super.onMenu(m);
        
      default:
        return super.onMenu(m);
    }
    // delete the current record after confirmation
    if(form.checkModifyAndSave() && cApplet.yesNo("stdconfirm|delete"))
    {
      // _DEL is set to "A" before saving so that onSaveOk skips reloading the ID. It is cleared
      // again whether or not the save worked, and the form is cleared only after a successful
      // save.
      setText("_DEL","A");
      boolean ok = form.save();
      setText("_DEL","");
      if(ok)form.clear();
    }
    return true;
  }
  
  public void onSaveOk(FastX fastx)
  {
    if(!"A".equals(getText("_DEL")))
    {
      // After a normal save the value in fastx.readData becomes the record ID, and the refresh
      // shows the stored row.
      setText("ID",fastx.readData);
      form.refresh(); 
    }
    // The ZA09 form for the same IDOBJ is refreshed only if getTypedForm returns one. This runs
    // after deletes as well.
    PF za09Form = (PF)applet.getTypedForm("ZA09",PF.class,false,"IDOBJ",getText("IDOBJ"));
    if(za09Form != null)za09Form.refresh();
  }

  @Override
  public boolean canSave()
  {
    // The header checks run in a fixed order, and the first failure shows its message and stops
    // the save. The browse column checks are not part of this.
    if(!super.canSave())
      return false;
    if(!evalCLAIM_TYPE()) return false;
    if(!evalCUST_CODE()) return false;
    if(!evalAPPEAL_CODE()) return false;
    if(!evalINSTALL()) return false;
    if(!evalODOMETER()) return false;
    if(!evalREVIEW_REQ()) return false;
    if(!evalORIG_ORDER()) return false;
    if(!evalAPPEAL()) return false;
    if(!evalCOMPLETION()) return false;
    if(!evalODOMETER_CLOSE()) return false;
    return true;
  }

  public void iSetObject(cBrowse obj)
  {
    // Browses are matched by name, and any other name is ignored, leaving every field unchanged.
    if("ZA10_PART".equals(obj.getName()))ZA10_PART = obj;
    else if("ZA10_PRAC".equals(obj.getName()))ZA10_PRAC = obj;
    else if("ZA10_LAB".equals(obj.getName()))ZA10_LAB = obj;
    else if("ZA10_SPLIT".equals(obj.getName()))ZA10_SPLIT = obj;
    else if("ZA10_TRAN".equals(obj.getName()))ZA10_TRAN = obj;
    else if("ZA10_MISC".equals(obj.getName()))ZA10_MISC = obj;
    else if("ZA10_TRAN_DAM".equals(obj.getName()))ZA10_TRAN_DAM = obj;
  }
  /**
   * These controller hooks take no action and always return true.
   */
  public boolean iOnScrollTo(int row, int col){return true;}
  public boolean iOnMouseClicked(MouseEvent e){return true;}
  public boolean iOnMouseDblClicked(MouseEvent e)
  {return true;}
}
