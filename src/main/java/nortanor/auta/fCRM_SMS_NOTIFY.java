/*
 * Prepares an SMS notification run. A new form defaults DEN to yesterday, and PB_GENZAK asks the
 * crm service to fill a parameter collection from SMS_ZAKFROM for DEN and DOMAIN. On success it
 * opens CRM_HK, copies the name, subject, TEXT body and SMTP settings into it, and calls
 * setParcolPracovni on its evaluator.
 */
package nortanor.auta;

import fastx.FastX;
import fastx.ctDateTime;

import freelance.PF;
import freelance.cApplet;
import freelance.cUniEval;

import juno.crm.fCRM_HK;

public class fCRM_SMS_NOTIFY extends cUniEval {
  PF __form;
 
	@Override
	public void onCreate(String name) {
		super.onCreate(name);
    if (inForm()) {
    	__form= (PF)form;
    	form.setCheckModifyOnCancel(false);
      }
    }
	
	@Override
	public void onNew() {
		super.onNew();
    if (inForm()) {
      setText("DEN",ctDateTime.today().addDays(-1).getDateString());
      }
	}

	/**
	 * When the server call returns null, nothing is opened.
	 */
	void genZak() {
    FastX.XRESULT xr = cApplet.fastX().DX("crm",par("_act","crm_fill_parcol")+par("SELECT","SMS_ZAKFROM")+par("DEN",getText("DEN"))+par("DOMAIN",getText("DOMAIN")));
    if (xr!=null) {
      PF pf = applet.pf("CRM_HK");
      pf.setText("NAZEV","SMS notifikace (servisní zakázky)");
      pf.setText("SUBJECT","SMS notifikace (servisní zakázky)");
      pf.setText("BODY",getText("TEXT"));
      pf.setText("SMTP_HOST",getText("SMTP_HOST"));
      pf.setText("SMTP_USER",getText("SMTP_USER"));
      pf.setText("SMTP_PASSWORD",getText("SMTP_PASSWORD"));
      pf.setText("SMTP_SENDER",getText("SMTP_SENDER"));
      pf.setText("TRANSPORT_PROTOCOL",getText("TRANSPORT_PROTOCOL"));
      // The cast requires the CRM_HK form's evaluator to be an fCRM_HK.
      fCRM_HK hkuni = (fCRM_HK)pf.uniEval;
      hkuni.setParcolPracovni();
      }
    }



	@Override
	public boolean onValidate(String ctlname) {
		if (!super.onValidate(ctlname))
			return false;
		if ("PB_GENZAK".equals(ctlname)) {
      genZak();
    }
		return true;
		}
	}
