/*
 * Runs a vehicle record form and its two embedded browses, PA_BASIC_PAAUTA_STRED and SC03.
 * onCreate keeps references to the form, the browses and two edit controls. onLoad limits both
 * browses to the loaded record's A_KOD and SC_ID, checks PA01 for open records to lock the
 * disposal fields, and fills the TYP_MAJ options. onValidate picks its branch by control name: it
 * opens related browses filtered by A_KOD, keeps cost sums and inspection or service dates in
 * step, and imports inventory data when SC_ID changes. Menu handlers guard editing, copying and
 * deleting, and row painting is passed on to SC03.
 */
package nortanor.pa;

import fastx.FastX;
import fastx.ctDateTime;

import freelance.PF;
import freelance.WTXTableModel;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cEdit;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.iBrowseVisualiser;
import freelance.plus.transfers.DataTransfers;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Calendar;

import juno.cDokEval;

import nortanor.auta.Services;
import nortanor.tPNEU;

public class fPA_BASIC_AUTO extends cUniEval implements iBrowseVisualiser { 
      /**
       * Holds the form captured in onCreate, so that later calls can rebind it with setForm before
       * they read controls.
       */
      cForm __form;

      cBrowse PA_BASIC_PAAUTA_STRED;
      cBrowse SC03;

      /**
       * refrM_U does nothing while either of these is null.
       */
      cEdit forma_uziv, typ_maj;
 	  
	  /**
	   * Runs once for the form and once for each embedded browse, with bn naming the browse.
	   */
	  public void onCreate(String bn){
	    super.onCreate(bn);
	    if (inForm() ) {
	      __form = form; 
	      ctlBold("PP_CELKEM_KC");
	      typ_maj= (cEdit)getControl("TYP_MAJ");
	      forma_uziv= (cEdit)getControl("FORMA_UZIV");
	      setEnabledList(false,"A_ZAVADY,A_TROJ,A_LEK,A_LANO,A_ZAROV,A_KOBER,A_HEVER,A_KLIC,A_RADIO,A_VESTA");
	      DataTransfers.WCM_addToolButton(form.getToolbar());
	    } else if ("PA_BASIC_PAAUTA_STRED".equals(bn) )   PA_BASIC_PAAUTA_STRED=browse;
	    else if ("SC03".equals(bn) ) {
	       SC03=browse;
	       int col;

	       col= SC03.colID("ID");
           // colID returns -1 for a missing column, so each read-only flag is set only when the
           // column exists.
           if (col>-1) SC03.cols[col].editable='N';
           col= SC03.colID("ID_SC01");
           if (col>-1) SC03.cols[col].editable='N';
	    }	  	  
	  }
	  /**
	   * In a browse, a new row gets ID_SC01 from the form's SC_ID, which ties it to the loaded
	   * inventory item.
	   */
	  public void onNew() {
	    super.onNew();
	    if (inForm() ) {         
	      setEnabledList(true,"STRED");
	      // Without the AUTA_PA|SPEA| grant, SKRYT and PB_MOVESTRED stay disabled for new and
	      // loaded records alike.
	      if (!acmGranted("AUTA_PA|SPEA|") ) setEnabledList(false,"SKRYT,PB_MOVESTRED");
	      setText("NEUKONCENE_TXT","");
	    } else {
	      SC03.setNamedColText("ID_SC01",getFormText("SC_ID") );
	    }
	}

	public void onLoad(){
	   super.onLoad();
       if (inForm() ) {
       	  	setEnabledList(false,"STRED");
       	  	if (!acmGranted("AUTA_PA|SPEA|") ) setEnabledList(false,"SKRYT,PB_MOVESTRED");

            form.refreshWithCondition("A_KOD="+getInt("A_KOD") );

            // VP_SUMA is the sum of the eight monthly cost fields, the same list that onValidate
            // watches.
            setSumDouble("VP_SUMA","PP_MES_KC,PP_SERVIS_KC,PP_PNEU_KC,PP_SILDAN_KC,PP_RADIO_KC,PP_DALNICE_KC,"+
                         "PP_POJ_KC,PP_DALSI_KC");
            if (PA_BASIC_PAAUTA_STRED!=null) PA_BASIC_PAAUTA_STRED.setPersistantWhereAndOrder(" A_KOD="+getInt("A_KOD"),null );
            // The leading literal 0 keeps the clause numeric, e.g. SC_ID 57 gives ID_SC01=057.
            if (SC03!=null) SC03.setPersistantWhereAndOrder( " ID_SC01=0"+getInt("SC_ID"),null );
            SC03.saveRowIdentifier="_SC03=";

            // While open PA01 records exist, a warning appears, the disposal dates and partners
            // are locked, and PB_NEUKONCENE becomes visible to list them.
            boolean neukoncene=isNEUKONCENE();
            
            if (neukoncene ) setText("NEUKONCENE_TXT","<html><font color=red>Na vozidlo existují neukončené záznamy, proto nelze vyřadit.</font>"); 
            else setText("NEUKONCENE_TXT","");
            setEnabledList(!neukoncene,"PREV_DAT,PROD_DAT,PREV_PARTNER,PROD_PARTNER");
            getControl("PB_NEUKONCENE").setVisible(neukoncene);
            
            refrM_U();
       }
	}
/**
 * Returning false rejects the value or action for ctlName, and true accepts it; each branch
 * handles one control.
 */
public boolean onValidate(String ctlName){
    if (!super.onValidate(ctlName)) return false;

    // The record must save successfully before the transfer form is loaded with its A_KOD.
    if ("PB_MOVESTRED".equals(ctlName) && form.checkModifyAndSave() ) {
  	   PF frm=applet.pf("pa_basic_stred_prevod");
  	   frm.getControl("AUTO_KOD").setText(getText("A_KOD") );
  	   frm.load();
  	}
   	if ("PB_NEUKONCENE".equals(ctlName) ) {
   		String autoKod=getFormText("A_KOD");
   		if (!nullStr(autoKod) ) {
   		   cBrowseForm frm;
   		   tPA_BASIC_PA01 uniEval;

   		   frm=applet.wtx("pa_basic_pa01");
   		   uniEval=(tPA_BASIC_PA01) frm.uniEval;
   		   uniEval.VYBER.setText("Neukončené");
   		   uniEval.FID_AUTO.setText(autoKod);
   		   uniEval.FSPZ.setText(getFormText("SPZ") );
           uniEval.POBOCKA.setText("Vše");
           uniEval.STRED.setText("Vše");

           // Uses the same DAT_VRA IS NULL test as isNEUKONCENE, but without its TYP filter.
           frm.browse.setPersistantWhereAndOrder("DAT_VRA IS NULL AND ID_AUTO= "+autoKod,null);
   		}
   	} else if ("PB_CERPANI_PHM".equals(ctlName) ) {
   		String autoKod=getFormText("A_KOD");
   		if (!nullStr(autoKod) ) {
   		   // The static flag stays set only while wtx opens the browse and is cleared straight
   		   // after, so browses opened later are not affected.
   		   WTXTableModel.noExec=true;
   		   cBrowseForm frm=applet.wtx("PA_BASIC_CERPANI");
   		   WTXTableModel.noExec=false;
   		   tPA_BASIC_CERPANI uniEval = (tPA_BASIC_CERPANI) frm.uniEval;
   		   uniEval.FID_AUTO.setText(autoKod);
   		}
   	} else if ("PB_KALENDAR".equals(ctlName) ) {
   		String autoKod=getFormText("A_KOD");
   		if (!nullStr(autoKod) ) {
   		   cBrowseForm frm;
   		   tPA_BASIC_PA01 uniEval;

   		   frm=applet.wtx("PA_BASIC_PA01");
   		   uniEval=(tPA_BASIC_PA01) frm.uniEval;
   		   uniEval.FID_AUTO.setText(autoKod);
   		   uniEval.FSPZ.setText(getFormText("SPZ") );
   		   uniEval.STRED.setText("Vše");
   		   uniEval.POBOCKA.setText("Vše");

           frm.browse.setPersistantWhereAndOrder("ID_AUTO= "+autoKod,null);
   		}
   	} else if ("PB_KALENDAR_MESIC".equals(ctlName) ) {
   		String autoKod=getFormText("A_KOD");
   		if (!nullStr(autoKod) ) {
   		   cBrowseForm frm;
   		   tPA_BASIC_VYUZITI uniEval;

   		   frm=applet.wtx("PA_BASIC_PAVYUZ");
   		   uniEval=(tPA_BASIC_VYUZITI) frm.uniEval;
   		   uniEval.FID_AUTO.setText(autoKod);
   		   uniEval.FSPZ.setText(getFormText("SPZ") );

           frm.browse.setPersistantWhereAndOrder("A.A_KOD= "+autoKod,null);
   		}
   	} else if ("PB_PNEU".equals(ctlName) ) {
   		String autoKod=getFormText("A_KOD");
   		if (!nullStr(autoKod) ) {
   		   cBrowseForm frm;
   		   tPNEU uniEval;

   		   frm=applet.wtx("PNEU");
   		   uniEval=(tPNEU) frm.uniEval;
   		   uniEval.FID_AUTO.setText(autoKod);
   		   uniEval.TYP.setText("Firemní");

           frm.browse.setPersistantWhereAndOrder("ID_PAAUTA=0"+autoKod,null);
   		}
   	} else if (ctlName.equals("PB_AUTA_SHOWRELATED") ) {
  	   Services.showAutoRelated(getInt("SC_ID") );
    } else if (",PP_MES_KC,PP_SERVIS_KC,PP_PNEU_KC,PP_SILDAN_KC,PP_RADIO_KC,PP_DALNICE_KC,PP_POJ_KC,PP_DALSI_KC,".indexOf(","+ctlName+",")!=-1 ) {
       setSumDouble("VP_SUMA","PP_MES_KC,PP_SERVIS_KC,PP_PNEU_KC,PP_SILDAN_KC,PP_RADIO_KC,PP_DALNICE_KC,"+
                         "PP_POJ_KC,PP_DALSI_KC");
       // On an exact mismatch between the recomputed sum and PP_CELKEM_KC, the user may copy the
       // sum into PP_CELKEM_KC.
       if (getDouble("VP_SUMA")!=getDouble("PP_CELKEM_KC") ) {
         if (applet.yesNoText("Suma měs. nákladů se liší od nastavených celkových nákladů. Chcete je srovnat?") ) setDouble("PP_CELKEM_KC",getDouble("VP_SUMA") );
       }
    } else if ("MODEL_EA".equals(ctlName) ) {
      if (nullField("TPMODEL") ) setText("TPMODEL",getText("N_MODEL_EA") );
    } else if ("SPZ_DAT".equals(ctlName) ) {
      // With no DAT_STK, it proposes SPZ_DAT plus 1460 days; otherwise, when daysBefore(today) is
      // negative, it proposes DAT_STK plus 730 days. The date is written only if the prompt is not
      // cancelled.
      if (!nullField("SPZ_DAT") ) {
        ctDateTime dat=new ctDateTime(getText("SPZ_DAT") );
        if (nullField("DAT_STK") ) {
           dat.addDays(1460);
           String [] ret=applet.inputParams("Zadejte","datum STK",dat.getDateString(),"YD","Pro vůz v provozu by mělo být vyplněno datum STK !");
           if (ret!=null) setText("DAT_STK",ret[0] );
        } else {
  	       dat=new ctDateTime(getText("DAT_STK") );
           if (dat.daysBefore(ctDateTime.today() )<0) {
              dat.addDays(365 * 2);
              String [] ret=applet.inputParams("Chcete změnit","datum STK",dat.getDateString(),"YD","Pro vůz v provozu by mělo být vyplněno datum STK !");
              if (ret!=null) setText("DAT_STK",ret[0] );
           }
        }  
      }
    } else if ("SC_ID".equals(ctlName) ) return evalSCID();
    else if (",PREV_DAT,PROD_DAT,".indexOf(","+ctlName+",")>-1) {    
      // Disposal dates cannot be entered while open records exist.
      if (isNEUKONCENE() ) return false; 
    
      int cnt=0, autoKod=getInt("A_KOD");
      // Only a saved vehicle with a non-empty date is checked; any TYP 'R' row in PA01 starting
      // after the entered date blocks it.
      if (autoKod>0 && !nullField(ctlName) ) {
         sql.SqlImme("SELECT COUNT(*) FROM PA01 WHERE TYP= 'R' AND ID_AUTO="+autoKod+" AND DAT_OD>"+ctDateTime.sDate2SQL(getFormText(ctlName) ),1);
         if (sql.result() ) cnt=sql.SqlImmeNextInt();
         if (cnt>0) {
           applet.errText("Na vozidlo existují plánované rezervace, nelze vyřadit.");
           return false;
         }
      }
    } else if ("PB_NASL_KM".equals(ctlName) ) {
      int int_proh,nasl_proh;
      
      int_proh=cApplet.string2int(getText("INT_PROH") );
      nasl_proh=cApplet.string2int(getText("NASL_PROH") );
      // Adds one interval to the next service mileage, e.g. NASL_PROH 30000 with INT_PROH 15000
      // gives 45000; an interval of zero changes nothing.
      if (int_proh!=0) {
        setText("NASL_PROH",""+(nasl_proh+int_proh) );
        // Values set in code mark the form as modified explicitly, so that they get saved.
        __form.modified();  
      }  
    } else if ("PB_NASL_DAT".equals(ctlName) ) {
      int int_proh_mes;
      
 	   int_proh_mes=cApplet.string2int(getText("INT_PROH_MES") );
 	   if (int_proh_mes!=0) {
 	   	  ctDateTime dat;
 	   	  
 	   	  // The base date is the current NASL_PROH_DAT, else SPZ_DAT, else today; Calendar.add
 	   	  // carries over into the year and clamps the day of the month.
 	   	  if (!nullField("NASL_PROH_DAT") ) dat=new ctDateTime(getText("NASL_PROH_DAT") );
 	   	  else if (!nullField("SPZ_DAT") ) dat=new ctDateTime(getText("SPZ_DAT") );
 	   	  else dat=new ctDateTime();
			dat.getCalendar().add(Calendar.MONTH,int_proh_mes );
			setText("NASL_PROH_DAT",dat.getDateString() );
			__form.modified();
 	   }	
    } else if ("PB_DAT_STK".equals(ctlName) ) {
 	   // An existing STK date moves forward two years; with none, the date becomes four years from
 	   // today.
 	   int int_proh_yrs=2;      
 	   ctDateTime dat;
 	   
 	   if (!nullField("DAT_STK") ) dat=new ctDateTime(getText("DAT_STK") );
 	   else {
 	   	  dat=new ctDateTime();
 	   	  int_proh_yrs=4;
 	   }
	   dat.getCalendar().add(Calendar.YEAR,int_proh_yrs);
	   setText("DAT_STK",dat.getDateString() );
		__form.modified();
    } else if ("INT_PROH".equals(ctlName) ) {
 	  // The first interval entered seeds an empty NASL_PROH.
 	  if (nullField("NASL_PROH") && !nullField("INT_PROH") ) setText("NASL_PROH",getText("INT_PROH") );
 	  __form.modified();
    } else if ("INT_PROH_MES".equals(ctlName) ) {
  	  // The first month interval seeds an empty NASL_PROH_DAT from SPZ_DAT, or from today, plus
  	  // that many months.
  	  if (nullField("NASL_PROH_DAT") && !nullField("INT_PROH_MES") ) {
  	  	 ctDateTime dat;
  	  	 
  	  	 if (!nullField("SPZ_DAT") ) dat=new ctDateTime(getText("SPZ_DAT") );
  	  	 else dat=new ctDateTime();
		 dat.getCalendar().add(Calendar.MONTH,cApplet.string2int(getText("INT_PROH_MES") ) );
         setText("NASL_PROH_DAT",dat.getDateString() );
		 __form.modified();
  	  }
    }
    return true;
 }
 /**
  * Prompts for a missing STK date, but the save goes ahead whatever the answer.
  */
 public boolean canSave(){
     if (!super.canSave() ) return false;

     if (nullField("DAT_STK") && !nullField("SPZ_DAT") ) {
       ctDateTime dat=new ctDateTime(getText("SPZ_DAT") );
       dat.addDays(1460);
       String [] ret=applet.inputParams("Chcete zadat","datum STK",dat.getDateString(),"YD","Pro vůz v provozu by mělo být vyplněno datum STK !");
       if (ret!=null) setText("DAT_STK",ret[0] );
     }
     return true;
 }
	   public void onSaveOk(FastX fast){
	     // For a new record, the key sent back by the server is stored in A_KOD.
	     if (getInt("A_KOD")==0 ) setText("A_KOD",fast.readData);
	   }
	   /**
	    * Ids 1 and 6 refuse insurance editing without SC_ID, and id 6 with variant "dok" copies
	    * the record instead. Id 15 saves with _DEL set to "A", clears the flag and clears the form
	    * only when that save succeeded. Other ids go to super, then to SC03's browse menu.
	    */
	   public boolean onMenu(cMenu menu){
	   	 switch (menu.menuId) {
	   	 	case 1:
	   	 		if (nullField("SC_ID") ) {
	   	 	           applet.okBox("Není vyplněno ID inventáře, nelze editovat pojištění.","Chyba") ;
	   	 	           return false;
				}
	   	 	   break;
	   	 	case 6:
	   	 		if ("dok".equals(menu.getVariant()) ) {
					dokCopy();
					return true;
				}

	   	 		if (nullField("SC_ID") ) {
	   	 	           applet.okBox("Není vyplněno ID inventáře, nelze editovat pojištění.","Chyba") ;
	   	 	           return false;
				}
	   	 	   break;
	   	    case 15: 
	   	 		if (form.checkModifyAndSave("A_KOD") && applet.yesNo("stdconfirm|delete") ) {
                          setText("_DEL","A");
                          boolean saved=form.save();
                          setText("_DEL","");
                          if (saved) form.clear();
	   	 	    } 	 	    
	   	 	    return true; 	 	   
	   	 }
	   	 if (super.onMenu(menu) ) return true;
	   	 if (form!=null) return form.handleBrowseMenu(menu,SC03);
	   	 	   return false;
	   }
       /**
        * Clearing A_KOD lets the next save create a new record; SC03 rows are marked new, and
        * onNew restores the new-record control states.
        */
       public void dokCopy() {
       	  setText("A_KOD","");
       	  setForm(__form);
       	  SC03.novelize();
          onNew();
          endAction();
       }
 	   
 	   /**
 	    * Accepts SC_ID 0 without a lookup, asks for confirmation if another PAAUTA row uses the
 	    * same SC_ID, and skips the import for a saved vehicle. exp selects the EB tables when EB01
 	    * has a KJ for this item, otherwise the EA tables.
 	    */
 	   boolean evalSCID() {
 	   	  int scid;
 	   	  String exp;
 	   	  String [] b;
 	   	  
 	   	  scid=getInt("SC_ID");
 	   	  if (scid==0) return true;
 	   	  sql.SqlImme("SELECT SC_ID FROM PAAUTA WHERE SC_ID="+scid,1);
 	   	  if (sql.result() ) {
 	   	  	if (!applet.yesNoText("Ve vozovém parku již existuje vozidlo s kódem inventáře "+scid+". Chcete pokračovat v načítání údajů z EA?") ) return false;
 	   	  }	
 	   	  if (getInt("A_KOD")!=0) {
 	   	  	 applet.warnText("Data z EA nebudou načtena, protože se nejedná o nový vůz.");
 	   	  	 return true;
 	   	  }	
 	   	  exp="EA";
 	   	  sql.SqlImme("SELECT A.KJ FROM SC01 S, EA01 A WHERE S.ID=A.SCID AND S.ID="+scid,1); 	   	  
 	   	  String KJ1=sql.SqlImmeNext();
 	   	  
 	   	  sql.SqlImme("SELECT A.KJ FROM SC01 S, EB01 A WHERE S.ID=A.SCID AND S.ID="+scid,1);
 	   	  String KJ2=sql.SqlImmeNext();
		  if (!nullStr(KJ2) ) {
             setText("KJ",KJ2);
             exp="EB";
		  } else if (!nullStr(KJ1) ) {
             setText("KJ",KJ1);
             exp="EA";
		  }
 	   	  
 	   	  // Nine queries joined by "~" come back as b[0] to b[8] in this order, and each
 	   	  // SqlImmeNext call below reads the next column of the selected result.
 	   	  b=sql.SqlImmeBatch( 
 	   	   "select e.leas,e.paru from sc01 s, "+exp+"01 e, nza46 a "+
           " where s.id=e.scid and e.paru=a.kod and e.scid="+scid+"~"+
           "select e.poz1 from sc01 s, "+exp+"01 e "+
 	   	   " where s.id=e.scid "+
 	   	   " and e.scid="+scid+"~"+
           "select a.nazev,e.paro from sc01 s, "+exp+"01 e, nza46 a "+
           " where s.id=e.scid and e.paro=a.kod and e.scid="+scid+"~"+
           "select a.objem,a.nazev from sc01 s, "+exp+"01 e, nz122 a "+
           " where s.id=e.scid and e.kmot=a.kod and e.scid="+scid+"~"+
           "select a.nazev from sc01 s, "+exp+"01 e, nz130 a "+
           " where s.id=e.scid and e.kpne=a.kod and e.scid="+scid+"~"+
           "select e.stred,a.nazev from sc01 s, "+exp+"01 e, nz153 a "+
           " where s.id=e.scid and e.stred=a.kod and e.scid="+scid+"~"+
           "select e.spzn,S.VYR_CIS,a.kod,a.nazev,e.TPRU,e.OTPR,e.tpvy,a.kmod1,a.nadrz from sc01 s, "+exp+"01 e, nz137 a "+
           " where s.id=e.scid and e.kmod=a.kod and e.scid="+scid+"~"+
           "select a.nazev,#substring[s.vyr_cis, #length[s.vyr_cis]-7, 10] from sc01 s, "+exp+"01 e, nz123 a "+
           " where s.id=e.scid and e.kbar=a.kod and e.scid="+scid+"~"+
           "select a.daud from sc01 s, "+exp+"01 e, "+exp+"06 a "+
           " where s.id=e.scid and e.a_kod=a.a_kod and a.kuda='PRV'"+
           " and e.scid="+scid);
           sql.SqlImmeSetBatchResult(b[0]);
           setText("C_LS",sql.SqlImmeNext() );
           setText("PROVOZOVATEL",sql.SqlImmeNext() );
           getEdit("PROVOZOVATEL").evalRelation();

           sql.SqlImmeSetBatchResult(b[1]);
           setText("VYBAVA",sql.SqlImmeNext() );

           sql.SqlImmeSetBatchResult(b[2]);
           setText("N_NAKUP_PARTNER",sql.SqlImmeNext() );
           setText("NAKUP_PARTNER",sql.SqlImmeNext() );

           sql.SqlImmeSetBatchResult(b[3]);
           setText("MOT_OBSAH",sql.SqlImmeNext() );
           setText("MOT_TYP",sql.SqlImmeNext() );

           sql.SqlImmeSetBatchResult(b[4]);
           setText("PNEU_L",sql.SqlImmeNext() );

           sql.SqlImmeSetBatchResult(b[5]);
           setText("STRED",sql.SqlImmeNext() );
           setText("N_STRED",sql.SqlImmeNext() );

           sql.SqlImmeSetBatchResult(b[6]);
	       // Field names map by position onto the nine selected columns of the b[6] query.
	       sqlReadInto("SPZ,KAROS_ID,MODEL_EA,N_MODEL_EA,TP_ID,OTP_ID,TP_ULOZ,MODEL,NADRZ");
	       getEdit("MODEL").evalRelation();

	       sql.SqlImmeSetBatchResult(b[7]);
	       sqlReadInto("KAROS_BAR,MOT_ID");

           sql.SqlImmeSetBatchResult(b[8]);
           setText("NAKUP_DAT",sql.SqlImmeNext() );
           // The purchase price always starts at 0, since no imported column feeds it.
           setText("NAKUP_CENA","0");

           if (nullField("TPMODEL") ) setText("TPMODEL",getText("N_MODEL_EA") );

           // KAROS_DRUH is looked up through the NZ137 model code for EA data, and through the
           // EB01 row for EB data.
           if (exp.equals("EA")) sql.SqlImme("SELECT A.NAZEV FROM NZ171 A, NZ137 B WHERE A.KOD=B.KTKA AND B.KOD='"+sqlLiteral(getText("MODEL_EA"))+"' ",1); 
           else sql.SqlImme("SELECT A.NAZEV FROM NZ171 A, EB01 B WHERE A.KOD=B.KTKA AND B.SCID="+scid+" ",1);
           setText("KAROS_DRUH",sql.SqlImmeNext() );
           return true;
 	   }
       private static String sqlLiteral(String s) {
          // Doubles single quotes, e.g. O'X becomes O''X; null is passed through.
          return s==null ? null : s.replace("'","''");
       }
       /**
        * A vehicle counts as having open records when PA01 holds at least one row with no DAT_VRA
        * and TYP O, P, S or D; an unsaved vehicle (A_KOD 0) never does.
        */
       boolean isNEUKONCENE() {
      	  int cnt=0,autoKod;
      	  
	   	  autoKod=getInt("A_KOD");
   	 	  if (autoKod>0) {
           sql.SqlImme("SELECT COUNT(*) FROM PA01 WHERE "+
                    "DAT_VRA IS NULL AND "+
                    "TYP IN ('O','P','S','D')"+
                    " AND ID_AUTO="+autoKod,1);
           if (sql.result() ) cnt=sql.SqlImmeNextInt();
           if (cnt>0) return true;
           }
       return false;
   	  }   	  
   
 	/**
 	 * Returns, for example, "PAAUTA:120" for a saved record, or null while A_KOD is empty.
 	 */
 	public String WCM_getBINDS() {
 		String kod;
 		
 		setForm(__form);
 		kod=getText("A_KOD");
 		endAction();
 		return (!cApplet.nullStr(kod) ? "PAAUTA:"+kod : null );
 	}
    public boolean drop(DataTransfers.cDropTarget dtde) {
    	return cDokEval.form_drop(this,__form, "PAAUTA", dtde);
    }

   /**
    * The visualiser callbacks pass row headers and colours on to SC03; iSetObject ignores its
    * source.
    */
   public void iSetObject(cBrowse source) {
   }
   public void iDrawRowHeader(Graphics g, int row,int y) {
   	  SC03.iDrawRowHeader(g,row,y);
   }   
   public Color iGetBkColor(boolean selected, final int col,int row) {
      return SC03.iGetBkColor(selected,col,row);	
   }
   
	void refrM_U() {
		if (typ_maj==null || forma_uziv==null) return;
		String caps,cap;

		caps="";
		cap="";
		// The distinct TYP_MAJ values are joined with "~" into the option list of the TYP_MAJ
		// control.
		sql.SqlImmeRows("SELECT DISTINCT TYP_MAJ FROM PAAUTA WHERE TYP_MAJ IS NOT NULL ORDER BY #oe[1]",1,-1);

		while (sql.result() ) {
			cap=sql.SqlImmeNext();
			caps=cApplet.strcat(caps,"~",cap);
			sql.fetchNext();
		}
		typ_maj.setSelectOptions(caps,null);		
	}             
   
}
