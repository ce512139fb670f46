/*
 * Evaluates the local partner form and its two embedded grids, NZA46_TRIDA and NZA46_VIN. onCreate
 * runs for each item and keeps references to both grids. For the form itself it sets OP_LIST and
 * relaxes some fields. onLoad filters both grids by the loaded partner, and onMenu routes add,
 * delete and copy commands to whichever grid is visible. Both grid fields must have been set by
 * onCreate before onLoad or onMenu runs.
 */
package nortanor;

import freelance.PF;
import freelance.WTXTableModel;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cEdit;
import freelance.cMenu;
import freelance.cUniEval;

import juno.cJunoEval;

public class cNZA46FormEval extends juno.cNZA46FormEval
{
  cBrowse NZA46_TRIDA;
  cBrowse NZA46_VIN;

  public void onCreate(String classItem)
  {
    super.onCreate(classItem);

    if (inBrowse())
    {
      if ("NZA46_VIN".equals(classItem)) NZA46_VIN=browse;
      else if ("NZA46_TRIDA".equals(classItem)) NZA46_TRIDA=browse;
      // Each grid is saved under its own item name.
      browse.setSaveIdentifier(classItem);
    }
    else
    {
      OP_LIST="UHRADA,SPLAT,UPOM1,PRODEJ1,KREDIT,SKUPINA,TYP_CENY,CHK_KREDIT,P_SLEVA,KATP,P_PRIR,P_SLEVA_POJ,P_PRIR_POJ,M_SLEVA,KATEG,M_PRIR,M_SLEVA_POJ,M_PRIR_POJ,A_SLEVA,A_PRIR,SLEVA_POJ,C_ZK_KART,SCHVAL_CIS,SCHVAL_KDO,S_SML,C_SSML,S_SMOD,S_SMDO,S_OBJ,C_SOBJ,S_OBOD,S_OBDO,TECHNIK,PRODEJCE,PROVOZ,PRIR_P,PRIR_M,PRIR_MAX,KATPA,FAKT_LIM_KM,SLEV_LIM_KM";
      // With OP enabled, these price fields become optional and default to empty.
      if (fZAEval.enableOP)
      {
         setEditDefNull("P_SLEVA_POJ");
         setEditDefNull("M_SLEVA_POJ");
         setEditDefNull("P_PRIR_POJ");
         setEditDefNull("M_PRIR_POJ");
         setEditDefNull("P_SLEVA");
         setEditDefNull("P_PRIR");
         setEditDefNull("PRIR_P");
         setEditDefNull("PRIR_M");
         setEditDefNull("PRIR_MAX");
      }
      // The ZA and VIN buttons are enabled unless the application name equals DMS, ignoring case.
      setEnabledList(!"DMS".equalsIgnoreCase(cUniEval.APP()),"PB_ZA,PB_VIN");
    }
  }

  private static String quoteSqlText(String value)
  {
    return value==null? null : value.replace("'","''");
  }

  void setEditDefNull(String editName)
  {
    cEdit ed=getEdit(editName);
    if (ed!=null)
    {
      ed.defvalue="";
      ed.setNotNull(false);
    }
  }

  public void onNew()
  {
    super.onNew();

    if (inForm())
    {
      // Payment defaults to cash only when it is still empty, while CHK_KREDIT is always set to A.
      if (nullField("UHRADA")) setTextAndValidate("UHRADA","Hotově");
      setText("CHK_KREDIT","A");
    }
  }

  public void onLoad()
  {
    super.onLoad();
    // The TRIDA grid keeps the partner filter persistently, while the VIN grid is refreshed with
    // the partner passed as a parameter.
    NZA46_TRIDA.setPersistantWhereAndOrder("PARTNER='"+quoteSqlText(getText("PARTNER"))+"'",null);
    NZA46_VIN.refreshWithParams(ctlPar("PARTNER"));
  }


  public boolean onMenu(cMenu menu)
  {
    switch (menu.menuId)
    {
      // NZA46_TRIDA is checked before NZA46_VIN; when neither is showing, the base handler acts on
      // the form.
      case 1:
        if (NZA46_TRIDA.isShowing()) NZA46_TRIDA.addRow();
        else if (NZA46_VIN.isShowing()) NZA46_VIN.addRow();
        else return super.onMenu(menu);
        return true;
      case 2:
        if (NZA46_TRIDA.isShowing()) NZA46_TRIDA.deleteRow();
        else if (NZA46_VIN.isShowing()) NZA46_VIN.deleteRow();
        else return super.onMenu(menu);
        return true;
      case 6:
        // The "dok" variant clears the key fields and unlocks PARTNER, so the loaded data can be
        // saved as a new partner.
        if ("dok".equals(menu.getVariant()))
        {
          setText("PARTNER","");
          setText("ROWID","");
          enable("PARTNER");
        }
        else if (NZA46_TRIDA.isShowing()) NZA46_TRIDA.copyRow();
        else return super.onMenu(menu);
        return true;
      default:
        return super.onMenu(menu);
    }
  }


  public boolean onValidate(String actItem)
  {
    if ( !super.onValidate(actItem)) return false;

    if ("PB_VIN".equals(actItem))
    {
      // noExec is raised only while the auta browse is opened, and it is lowered again before the
      // owner filter is applied.
      WTXTableModel.noExec=true;
      cBrowseForm form=applet.wtx("auta");
      WTXTableModel.noExec=false;
      form.browse.setPersistantWhereAndOrder("A.MAJITEL='"+quoteSqlText(getText("PARTNER"))+"'",null);
    }
    else if (actItem.equals("PB_ZA"))
    {
      String partner=getText("PARTNER");
      if (!cApplet.nullStr(partner)) cJunoEval.dokBrowseWithCond("ZA01","A.PARTNER='"+quoteSqlText(partner)+"'");
    }
    else if (actItem.equals("PB_SP"))
    {
      // Stops here, still returning true, when the pending changes are not saved.
      if (!form.checkModifyAndSave()) return true;     
      if (nullField("SP"))
      {
        // When the partner has no service conditions yet, a yes answer links SP to the partner
        // code and opens SP00 with the code and a generated name; otherwise SP00 opens on the
        // existing SP.
        if (cApplet.yesNoText("Servisní podmínky partnera dosud nebyly založeny, přejete si je založit nyní?"))
        {
          setText("SP",getText("PARTNER"));
          PF sppf=applet.pf("SP00");
          sppf.setText("SP",getText("PARTNER"));
          sppf.setText("NAZEV","Partner "+getText("PARTNER"));
        }
      }
      else applet.pf("SP00","SP",getText("SP"));
    }




    // Once the base check passes, the item is always accepted.
    return true;
  }
 

}
