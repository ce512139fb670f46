package nortanor;

import fastx.ctDateTime;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cControl;
import freelance.cEdit;
import freelance.cForm;
import freelance.cibCol;
import juno.cDokEval;
import juno.cDokForm;
import juno.cJunoEval;
import juno.cLocMenu;
import juno.cVFEval;

import nortanor.auta.Services;
import nortanor.pa.PAApp;

import swinglance.FocusHandler;

/*
 * Field validation and button handling for the work order form, plus the
 * helpers that recalculate prices and discounts.
 */
public class fZAEval extends cDokEval implements PF.TabbedPaneListener {

  boolean validatingKARTA = false;
  cBrowse ZA06;
  cBrowse ZA04;
  cBrowse ZA04_MAT;
  cBrowse ZA04_FLUID;
  cBrowse ZA01_MAT;
  cBrowse ZA01_SUB;
	boolean matEdit;
	boolean fluidEdit;
	private boolean evalPausalVuzError;

	public boolean rekalkCenaSLEVA_P() {
		int r= ZA06.totalRows();
		setBrowse(ZA06);
		int c= ZA06.colCurrent();
		for (int i= 0; i< r; i++) {
			// If a row cannot be scrolled to, the loop stops and returns false; rows already
			// processed keep their new PRIR_P and price.
			if (!ZA06.scrollTo(i,c)) return false;
			String s= getFormText("OP_P_PRIR");
	    // An empty OP_P_PRIR is written to each row as "0" rather than as blank text.
	    if (nullStr(s)) {
	    	s= "0";
	    }
      ZA06.setNamedColText(i,"PRIR_P", s);
      // A failed row recalculation returns at once, so endAction and the repaint are skipped.
      if (!ZA06_kalkCena(ZA06.getNamedColText(i,"UKON"),true,false,false)) return false;
		}
    endAction();
    ZA06.getTable().repaint();
    return true;
	}

	// Doubles single quotes so that text can be put into an SQL string literal.
	private static String quoteSqlText(String s) {
		// Null passes through unchanged, so callers concatenating the result get the text "null".
		return s == null ? null : s.replace("'", "''");
	}

	@Override
	public boolean onValidate(String itemName) {
		// The inherited validation runs first; if it rejects the item, nothing below runs.
		if (!super.onValidate(itemName)) return false;
    if (itemName.equals("PRIR_P")) {
    	// A negative PRIR_P is rejected, while zero is accepted.
    	int prir= getInt("PRIR_P");
      if (prir< 0) return false;
    }
		// While one of these browses is active, its handler's result is returned directly, so the
		// form-field branches below are never reached.
		if (browse!= null) {
			if (browse== ZA06) {
			  return ZA06_onValidate(itemName);
			}
			else if (browse== ZA04) {
			  return ZA04_onValidate(itemName);
			}
			else if (browse== ZA04_MAT) {
			  return ZA04_MAT_onValidate(itemName);
			}
			else if (browse== ZA04_FLUID) {
			  return ZA04_FLUID_onValidate(itemName);
			}
		}
    if (itemName.equals("PARTNER")) {
      return evalPartner();
    }
    else if (",SPZ,VIN,".indexOf(itemName)!= -1) {
    	String s= getText();
    	// A VIN starting with "%" is used as a LIKE pattern. With exactly one match, VIN is
    	// replaced and validated again, and false discards this input. Otherwise the remaining
    	// rows are read off and the relation list is opened so the user can pick one.
    	if ("VIN".equals(itemName) && !nullStr(s) && s.startsWith("%")) {
    		sql.SqlImmeRows("SELECT VYR_CIS FROM SC01 WHERE VYR_CIS LIKE '"+ quoteSqlText(s)+ "'",1,-1);
    		if (sql.result()) {
    			if (sql.rowcount()== 1) {
    				setTextAndValidate("VIN",sql.SqlImmeNext());
    				return false;
    			}
    			else {
      			while (sql.result()) {
      				sql.fetchNext();
    				}
    			}
    		}
    		getEdit("VIN").requestFocus();
    		cApplet.openRelation(getControl("VIN"));
    		return true;
    	}
    	else if ("VIN".equals(itemName) && !nullStr(s) && s.length()!= 17) {
        if (!cApplet.yesNoText("Chybná délka VIN "+ s.length()+ ", přejete si pokračovat?")) {
        	return false;
        }
    	}
      evalVINSPZ(getText(),itemName);
      // evalVINSPZ can set this flag, and the field is then rejected.
      if (evalPausalVuzError) return false;
    }
    else if ("MODEL".equals(itemName)) {
    	if (!loadPartnerTridaOP(true)) return false;
    	rekalkSLEVA_P();
    }
    else if ("STARY_ENABLE".equals(itemName)) {
    	if (!loadPartnerTridaOP(true)) return false;
      rekalkCenaSLEVA_P();
    }
    else if ("DAT_ZAHAJ".equals(itemName)) {
    	// The start date may only be empty while there are no work, material or subcontract rows.
    	if (nullField("DAT_ZAHAJ") && (ZA06.totalRows()> 0 || ZA01_MAT.totalRows()> 0 || ZA01_SUB.totalRows()> 0)) {
    		cApplet.errText("Datum zahájení nesmí být prázdné, pokud již byla zapsána práce, materiál či subdodávky.");
    		return false;
    	}
    }
    else if (itemName.startsWith("TERMIN")) {
    	// TERMIN and TERMIN2 mirror each other, whichever of the two was edited.
    	if (itemName.endsWith("2")) {
    		setText("TERMIN",getText("TERMIN2"));
    	}
    	else {
    		setText("TERMIN2",getText("TERMIN"));
    	}
    }
    else if (itemName.equals("PREFIX")) {
    }
    else if (itemName.equals("ADRESA")) {
    	evalAdr(true,false);
    }
    else if (itemName.equals("KONTAKT")) {
    	// The contact is looked up only when no contact id is set yet. The phone is MOBIL, or
    	// TELEFON when MOBIL is null. An empty phone or email from the lookup leaves the existing
    	// field as it is.
    	if (nullField("CRM_CONTACT_ID")) {
    		sql.SqlImme("SELECT A_KOD,#nullvalue[MOBIL,TELEFON],EMAIL FROM CRM_CONTACTS WHERE PARTNER='"+ quoteSqlText(getText("PARTNER"))+ "' AND NAZEV='"+ quoteSqlText(getText())+ "'",3);
    		if (sql.result()) {
    			setText("CRM_CONTACT_ID",sql.SqlImmeNext());
    			String te= sql.SqlImmeNext();
    			String em= sql.SqlImmeNext();
    			if (!nullStr(te)) {
    				setText("TELEFON",te);
    			}
    			if (!nullStr(em)) {
    				setText("EMAIL",em);
    			}
    		}
    	}
    }
    else if (itemName.equals("PB_OPRAVY")) {
      int id= getInt("IDOBJ");
      if (id!= 0) {
        cBrowseForm f= (cBrowseForm)applet.wtx("ZA10_ZA");
        // The repair browse is limited to this order's IDOBJ, and new rows default to it.
        f.browse.setPersistantWhereAndOrder("IDOBJ="+ id,null);
        cibCol c= f.browse.cols[f.browse.colID("IDOBJ")];
        c.defvalue= id+ "";
      }
    }
    else if (itemName.equals("PB_LOADECAT")) {
    	loadECAT();
    }
    else if (itemName.equals("PB_OPRAVY_STATS")) {
    	setHtmlResult(getCKStats());
    }
    else if (itemName.equals("PB_CAS_PRACE")) {
      if (!nullField("CDOK") && !nullField("PREFIX")) {
    	  cBrowseForm br= (cBrowseForm) applet.wtx("ZA10_PRACE");
    	  // The "0" prefix keeps the condition valid SQL when IDOBJ is empty: an empty IDOBJ gives
    	  // "0", and "123" gives "0123", which still equals 123.
    	  br.browse.setPersistantWhereAndOrder(" P.IDOBJ=0"+ getFormText("IDOBJ"),null);
      }
    }
    else if (itemName.equals("PB_OP")) {
    	loadZAOP(true,true);
    }
    else if (itemName.equals("PB_PRACED")) {
    	// These two flags record which item browse (work, material or fluid) is being edited.
    	fluidEdit= false;
    	matEdit= false;
    	FocusHandler.doSetFocus(ZA04.getTable());
    }
    else if (itemName.equals("PB_EDITNV")) {
    	if (form.checkModifyAndSave("CDOK")) {
    		String s= getText("NAHVUZ_PRON_ID");
    		if (!cApplet.nullStr(s)) {
    	   	PAApp.openPronajem(s);
    		}
    		else {
    			s= PAApp.getPronajemByIDOBJ(getText("IDOBJ"));
    			if (!cApplet.nullStr(s)) {
    	    	PAApp.openPronajem(s);
    			}
    			else {
    				if (cApplet.yesNoText("Přejete si založit pronájem náhradního vozu?")) {
    		    	PAApp.newPronajemByIDOBJ(getText("IDOBJ"));
        	  }
    			}
    		}
    	}
    }
    else if (itemName.equals("PB_FSA")) {
    	FSAClient.lookup(getText("VIN"));
    }
    else if (itemName.equals("PB_PRIPR")) {
      setDateTime("DAT_PRIPRAVENO",ctDateTime.now());
    }
    else if (itemName.equals("PB_ODJELO")) {
      setDateTime("DAT_ODJELO",ctDateTime.now());
    }
    else if (itemName.equals("PB_MATED")) {
    	matEdit= true;
    	fluidEdit= false;
  		FocusHandler.doSetFocus(ZA04_MAT.getTable());
    }
    else if (itemName.equals("PB_FLUIDED")) {
    	matEdit= false;
    	fluidEdit= true;
  		FocusHandler.doSetFocus(ZA04_FLUID.getTable());
    }
    else if (itemName.equals("PB_AUTA_SHOWRELATED")) {
   		Services.showAutoRelated(getText("VIN"));
    }
    else if (itemName.equals("PB_NEWSUB")) {
    	// A subcontract needs a started order. The order is saved first so that its keys exist
    	// before they are copied.
    	if (nullField("DAT_ZAHAJ")) {
    		cApplet.errText("Zakázka nebyla zahájena (datum zahájení je prázdné).");
    		return false;
    	}
    	if (form.checkModifyAndSave()) {
        PF F= applet.pf("subdodavky");
        F.setText("IDOBJ",getText("IDOBJ"));
        F.setText("ZAROK",getText("ROK"));
        F.setText("ZAPREFIX",getText("PREFIX"));
        F.setText("ZACDOK",getText("CDOK"));
    	}
    }
    else if (itemName.equals("PB_SP")) {
    	if (!nullField("SP")) {
        applet.pf("SP00","SP",getText("SP"));
      }
    }
    else if (itemName.startsWith("PB_NEWSV")) {
    	// When POV_NAH is "N", material may not be added to this order.
    	if ("N".equals(getText("POV_NAH"))) {
    		cApplet.errText("Na tuto zakázku je zakázáno přidávat materiál.");
    		return false;
    	}
    	if (nullField("DAT_ZAHAJ")) {
    		cApplet.errText("Zakázka nebyla zahájena (datum zahájení je prázdné).");
    		return false;
    	}
    	// Stops here if checkSchvalProt returns false.
    	if (!checkSchvalProt()) return false;
      if (form.checkModifyAndSave("ROWID")) {
        cDokForm f= cJunoEval.dokForm("SV");
        cEdit e= (cEdit)f.getControl("PARTNER");
        e.setText(getText("PARTNER"));
        e.modify();
        // PARTNER is validated before the other fields are set, and MENA is validated after them,
        // so that partner defaults run before the copied values are in place.
        f.validate(e);
        f.getControl("KJ").setText(getText("KJ"));
        f.getControl("ZAROK").setText(getText("ROK"));
        f.getControl("ZADDOK").setText(getText("DDOK"));
        f.getControl("ZAPREFIX").setText(getText("PREFIX"));
        f.getControl("ZACDOK").setText(getText("CDOK"));
        e= (cEdit)f.getControl("MENA");
        e.setText(getText("MENA"));
        e.modify();
        f.validate(e);
        f.uniEval.setForm(f);
        ((cSVEval)f.uniEval).evalZA();
        f.uniEval.endAction();
      }
    }
    else if (itemName.startsWith("PB_SPOKOJENOST")) {
      if (nullField("ROWID")) {
        cApplet.okBox("Nejprve zakázku uložte.","Info");
      }
      else {
      	// The survey record is keyed as "Dok:ROK/ZA/PREFIX/CDOK". If one exists, the highest id is
      	// opened; otherwise a new record is prefilled. The "0" prefix keeps the id numeric.
      	sql.SqlImme("select max(id) from crm_spokojen where #cite[_KEY]='Dok:"+ROK+"/ZA/"+PREFIX+"/"+CDOK+"'",1);
        if (sql.result()) {
        	applet.pf("CRM_SPOKOJEN","ID","0"+sql.SqlImmeNext());
        }
        else {
          cForm sp= applet.pf("CRM_SPOKOJEN");
          sp.setText("NAZEV","Volání - spokojenost se servisem");
          sp.setText("FORMA","telefon");
          sp.setText("TYP","Hodnocení");
          sp.setText("_KEY","Dok:"+ROK+"/ZA/"+PREFIX+"/"+CDOK);
          cControl pa= sp.getControl("PARTNER");
          // The survey form may not have a PARTNER control; in that case only the partner name is
          // copied.
          if (pa!= null) {
            sp.setText("PARTNER",form.getText("PARTNER"));
            ((cEdit)pa).modify();
            ((cEdit)pa).evalRelation();
            sp.controlValidate(pa);
          }
          else {
            sp.setText("PARTNER_NAZEV",form.getText("N_PARTNER"));
          }
          sp.setText("CRM_CONTACT_ID1",form.getText("CRM_CONTACT_ID"));
          sp.setText("PARTNER_OSOBA1",form.getText("KONTAKT"));
          sp.setText("PARTNER_TEL1",form.getText("TELEFON"));
        }
      }
    }
    else if (itemName.startsWith("PB_SMS")) {
      if (nullField("ROWID")) {
        cApplet.okBox("Nejprve zakázku uložte.","Info");
      }
      else {
        if (itemName.equals("PB_SMS_SEND")) {
          cForm sp= applet.pf("SMS_SEND");
          sp.setText("KLIC","Dok:"+ROK+"/ZA/"+PREFIX+"/"+CDOK);
          sp.setText("DAT_POZADOVANE",form.getText("DAT_PRIPRAVENO"));
          sp.setText("CISLA",form.getText("TELEFON"));
          cControl ci= sp.getControl("CISLA");
          sp.controlValidate(ci);
        }
        else {
        	if (itemName.equals("PB_SMS") && !nullStr(SMS_OPERATOR)) {
            cBrowseForm bf= (cBrowseForm)applet.wtx("SMS_"+SMS_OPERATOR);
            bf.browse.setPersistantWhereAndOrder("KLIC='Dok:"+ROK+"/ZA/"+PREFIX+"/"+CDOK+"'","DAT_ODESL");
        	}
        }
      }
    }
    else if (itemName.startsWith("PB_FAKTURA")) {
      if (form.checkModifyAndSave("ROWID")) {
        // Looks for a VF document linked to this order through ZA05 and RE01. The four columns
        // must be read in the order ROK2, DDOK2, PREFIX2, CDOK2.
        sql.SqlImme("SELECT F.ROK2,F.DDOK2,F.PREFIX2,F.CDOK2 FROM ZA02 A,ZA05 B,RE01 F WHERE A.ROK="+ROK+" AND A.DDOK='ZA' AND A.PREFIX='"+PREFIX+"' AND A.CDOK="+CDOK+" AND A.IDOBJ=B.IDOBJ AND B.ROK=F.ROK1 AND B.DDOK=F.DDOK1 AND B.PREFIX=F.PREFIX1 AND B.CDOK=F.CDOK1 AND F.DDOK2='VF'",4);
        if (sql.result()) {
          if (itemName.equals("PB_FAKTURA_E")) {
            if (cApplet.yesNoText("Faktura již existuje, chcete ji vytvořit znovu?")) {
              createFaktura();
            }
            else {
              cDokForm.edit(sql.SqlImmeNextInt(),sql.SqlImmeNext(),sql.SqlImmeNext(),sql.SqlImmeNextInt());
            }
          }
          else {
            String s= (String)cDokForm.dokPrints.get("VF");
            // A missing print setting for VF, or "wro", uses wro; any other value uses the report.
            if ("wro".equals(s) || nullStr(s)) {
              wro("VF\007input=Y\007ROK="+sql.SqlImmeNext()+"\007DDOK="+sql.SqlImmeNext()+"\007PREFIX="+sql.SqlImmeNext()+"\007CDOK="+sql.SqlImmeNext());
            }
            else {
              cJunoEval.report("vf",
                      "vf.xr\007input=Y\007"+
                      "ROK="+sql.SqlImmeNext()+"\007"+
                      "DDOK="+sql.SqlImmeNext()+"\007"+
                      "PREFIX="+sql.SqlImmeNext()+"\007"+
                      "CDOK="+sql.SqlImmeNext());
            }
          }
        }
        else {
          if (cApplet.yesNoText("Faktura neexistuje, chcete ji vytvořit?")) {
            createFaktura();
          }
        }
      }
    }
    else if (itemName.equals("PB_ZALLIST")) {
      if (form.checkModifyAndSave("ROWID")) {
        cJunoEval.dokBrowseWithCond("FA01","A.ROWID IN (SELECT F.ROWID FROM RE01 R,FA01 F WHERE R.ROK1="+ROK+" AND R.DDOK1='ZA' AND R.PREFIX1='"+PREFIX+"' AND R.CDOK1="+CDOK+" AND R.SOFT='S' AND R.ROK2=F.ROK AND R.DDOK2=F.DDOK AND R.PREFIX2=F.PREFIX AND R.CDOK2=F.CDOK)");
      }
    }
    else if (itemName.equals("PB_ZALGEN")) {
      if (form.checkModifyAndSave()) {
        cLocMenu.activeForm= form;
        applet.wfx("ZA2ZALVF");
      }
    }
    else if ("PB_PLAN2ZA".equals(itemName)) {
      plan2za();
    }
    else if ("PB_PLAN2ZL".equals(itemName)) {
      plan2zl();
    }
    else if (itemName.equals("PB_TEXT")) {
      String s= getText("TEXTY");
      if (!cApplet.nullStr(s)) {
        // The first column is read and discarded; the second is the template text. It is appended
        // to PLAN on a new line, or becomes PLAN when PLAN is empty.
        sql.SqlImme("SELECT NAZEV,#cite[TEXT] FROM ZXPROG WHERE TYPE='z' AND NAZEV='"+quoteSqlText(s)+"' ORDER BY NAZEV",2);
        sql.SqlImmeNext();
        String p= getText("PLAN");
        String t= sql.SqlImmeNext();
        setText("PLAN",cApplet.nullStr(p) ? t : p+"\n"+t);
      }
    }
    else if (itemName.equals("PB_SARA")) {
      if (form.checkModifyAndSave("CDOK")) {
        PF pf= applet.pf("ZL2ESBOL");
        pf.setText("ROK",getFormText("ROK"));
        pf.setText("PREFIX",getFormText("PREFIX"));
        pf.setText("CDOK",getFormText("CDOK"));
        pf.load();
      }
    }
    else if (itemName.equals("SLEVA_P")) {
      return evalSLEVA_P();
    }
    else if (itemName.equals("POJIST") || itemName.equals("POJISTOVNA")) {
    	boolean jepoj= "A".equals(getText("POJIST"));
      if (!evalPARTNER()) return false;
      if (!loadPartnerTridaOP(true)) return false;
      rekalkCenaSLEVA_P();
      // An order that is not insured, and whose payment method fails the partner check, falls back
      // to cash with 0 days to pay.
      if (!jepoj && !cDokEval.checkUHRADA(getText("UHRADA"),getText("PARTNER"))) {
      	setText("UHRADA", "Hotově");
      	setText("SPLATNOST", "0");
      }
    }
    else if ("KM".equals(itemName)) {
    	// The pausal is evaluated for the mileage only when ZA_PAUSAL is set.
    	if (!nullField("ZA_PAUSAL")) {
    		evalPausalVuz();
    	}
    }
    else if (itemName.equals("UHRADA")) {
      setInt("SPLATNOST",cVFEval.getSPLAT(getText("PARTNER"),getText("UHRADA")));
    }
    else if (itemName.equals("RMVYR")) {
    	// The production date may only be empty while there are no work, material or subcontract
    	// rows.
    	if (nullField("RMVYR") && (ZA06.totalRows()> 0 || ZA01_MAT.totalRows()> 0 || ZA01_SUB.totalRows()> 0)) {
    		cApplet.errText("Datum výroby nesmí být prázdné, pokud již byla zapsána práce, materiál či subdodávky.");
    		return false;
    	}
    	if (!loadPartnerTridaOP(true)) return false;
    }
    else if (itemName.equals("AKCE") || itemName.equals("DAT_UP")) {
      return evalAkce(getText("AKCE"));
    }
    else if (itemName.equals("ZKARTA")) {
      sql.SqlImme("SELECT TYP FROM ZKARTY WHERE CISLO='"+quoteSqlText(getText("ZKARTA"))+"'",1);
      if (sql.result()) {
        setText("ZKARTA_TYP",sql.SqlImmeNext());
      }
      if (nullField("PARTNER")) {
        // validatingKARTA stays true only while the partner is filled from the card, and is reset
        // on every exit path.
        validatingKARTA= true;
        sql.SqlImme("SELECT COUNT(*),MAX(B.PARTNER) FROM ZKARTY A,ZKARTA_PARTNER B WHERE A.CISLO=B.KARTA AND (A.PLATNOST_OD IS NULL OR A.PLATNOST_OD<=#today[]) AND (A.PLATNOST_DO IS NULL OR A.PLATNOST_DO>=#today[]) AND A.CISLO='"+quoteSqlText(getFormText("ZKARTA"))+"' HAVING MAX(B.PARTNER) IS NOT NULL",2);
        // HAVING drops the row when no partner is linked, so a partner is filled only when exactly
        // one is linked to a card that is valid today.
        if (sql.result() && sql.SqlImmeNextInt()==1) {
          setText("PARTNER",sql.SqlImmeNext());
          getEdit("PARTNER").evalRelation();
          if (!evalPARTNER()) {
            validatingKARTA= false;
            return false;
          }
          cEdit e= (cEdit)getControl("ADRESA");
          if (!e.evalRelation()) {
            validatingKARTA= false;
            return false;
          }
          validatingKARTA= false;
          evalAdr(true,true);
        }
        validatingKARTA= false;
      }
      if (nullField("VIN")) {
        sql.SqlImme("SELECT COUNT(*),MAX(B.VIN) FROM ZKARTY A,ZKARTA_VIN B WHERE A.CISLO=B.KARTA AND (A.PLATNOST_OD IS NULL OR A.PLATNOST_OD<=#today[]) AND (A.PLATNOST_DO IS NULL OR A.PLATNOST_DO>=#today[]) AND A.CISLO='"+quoteSqlText(getFormText("ZKARTA"))+"' HAVING MAX(B.VIN) IS NOT NULL",2);
        // Same rule for the VIN: it is filled only when exactly one VIN is linked to a card that
        // is valid today.
        if (sql.result() && sql.SqlImmeNextInt()==1) {
        	String vin= sql.SqlImmeNext();
        	setText("VIN",vin);
          getEdit("VIN").evalRelation();
          evalVINSPZ(vin,"VIN");
			    if (evalPausalVuzError) return false;
        }
      }
      // The card result depends on reloading the order data.
      return loadZAOP(true);
    }
    else if (itemName.equals("POV_PRAC")) {
    	if (ZA06!= null) {
      	// When POV_PRAC is "N", adding work rows is blocked and the message is shown instead.
      	ZA06.addRowDisabled= "N".equals(getFormText("POV_PRAC"));
      	ZA06.addRowDisabledMsg= "Na tuto zakázku je zakázáno přidávat práce.";
    	}
    }
    return true;
  }

  boolean evalAkce(String akce) {
  	// The discount is recalculated only if the partner class data loaded.
  	return (loadPartnerTridaOP(true) && rekalkSLEVA_P());
  }

}
