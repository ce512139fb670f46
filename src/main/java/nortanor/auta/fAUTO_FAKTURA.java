/*
 * Collects invoice parameters for the record whose key is in A_KOD, validates them against the
 * database and sends them to the server calculation auta_faktura_calc. onLoad reads the record,
 * fills and defaults the controls, and sets the shared counters through countDopl. It then asks
 * the server with ACTION=CHECKPRO for a note that sets proforma_ok and PRO_POZN, and calls
 * setupVisibility. visiDopl later reads those counters. run is reached from menu 12 or OK
 * validation; it checks the invoice kind in SPARN, builds the parameter string with par2WEB and,
 * on an "OK:" reply, closes the form and opens the returned document with cDokForm.edit.
 */
package nortanor.auta;

import fastx.FastX;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cChoice;
import freelance.cControl;
import freelance.cMenu;
import freelance.cUniEval;

import java.awt.Color;

import juno.cDokForm;

public class fAUTO_FAKTURA extends cUniEval {

	boolean zaloha = false;
	/**
	 * The v_ and d_ counters hold ea02 counts for stnd 'V' and 'D'; the _kfa variants count only
	 * rows whose rok is null, and the _ozn variants are fixed to 1 by countDopl.
	 */
	int v_count = 0;
	int v_count_celk = 0;
	int v_count_kfa = 0;
	int v_count_ozn = 0;
	int d_count = 0;
	int d_count_celk = 0;
	int d_count_kfa = 0;
	int d_count_ozn = 0;
	/**
	 * Starts true, so run skips the PRO_POZN question unless onLoad's CHECKPRO reply carried
	 * non-empty text.
	 */
	boolean proforma_ok = true;
	@Override
	public void onCreate(String name) {
		super.onCreate(name);
		if (inForm()) {
			form.setCheckModifyOnCancel(false);
		}
	}

	/**
	 * Any count above zero shows "ANO"; zero or a negative value shows "NE".
	 */
	void setAnoText(String ctrl_name,int i) {
		String s;
		if (i>0) {
			s = "ANO";
		} else {
			s = "NE";
		}
		setText(ctrl_name,s);
	}

	/**
	 * Runs four counts on one reused where-clause; appending "rok is null" at the midpoint narrows
	 * only the last two. For example, three 'D' rows of which one has a null rok give d_count=3
	 * and d_count_kfa=1, so both D_COUNT and D_COUNT_KFA show ANO.
	 */
	void countDopl(int akod) {
		String w1 = "select count(*) from ea02 "
				+ "where a_kod="+akod+" "
				;

		sql.SqlImme(w1+" and stnd='D'",1);
		d_count = sql.SqlImmeNextInt();

		sql.SqlImme(w1+" and stnd='V'",1);
		v_count = sql.SqlImmeNextInt();


		w1 += " and rok is null";
		sql.SqlImme(w1+" and stnd='D'",1);
		d_count_kfa = sql.SqlImmeNextInt();
		sql.SqlImme(w1+" and stnd='V'",1);
		v_count_kfa = sql.SqlImmeNextInt();


		// Not queried, so the sum tested in visiDopl is always 2 and the "2 - označené" option is
		// always offered.
		d_count_ozn = 1;
		v_count_ozn = 1;

		setAnoText("D_COUNT",d_count);
		setAnoText("D_COUNT_KFA",d_count_kfa);
		setAnoText("D_COUNT_OZN",d_count_ozn);

		setAnoText("V_COUNT",v_count);
		setAnoText("V_COUNT_KFA",v_count_kfa);
		setAnoText("V_COUNT_OZN",v_count_ozn);

	}

	/**
	 * Nastavi zobrazeni voleb fakturace doplnku.
	 *
	 * Defaultni hodnota je "Vsechny"
	 * @param showa zobrazit volby doplnku
	 * @param sHlaskaBezDpkl text, pokud se volby nezobrazi
	 */
	void visiDopl(boolean showa,String sHlaskaBezDpkl) {
		// Only the _kfa counts (rows with null rok) decide whether options appear; the plain
		// counts play no part here.
		int i_doplcount = 0;
		i_doplcount = v_count_kfa+d_count_kfa;
		boolean showChoices;
		cChoice choi ;
		choi = (cChoice) getControl("DOPL");
		cChoice choi_n_v;
		choi_n_v = (cChoice) getControl("N_V");
		cChoice choi_n_d;
		choi_n_d = (cChoice) getControl("N_D");
		if (!showa || i_doplcount<=0) showChoices = false;
		else showChoices = true;

		// With no such rows, the "none to invoice" label wins even when showa is true; otherwise
		// sHlaskaBezDpkl is shown when showa is false.
		if (i_doplcount==0) {
			setCtrlInfo(300, 20, "L_DOPL","žádné doplňky k fakturaci");
		} else {

			if (showChoices) {
				setCtrlInfo(70, 20, "L_DOPL","Fakturovat");
				choi.removeAllItems();
				choi.addItem("1 - všechny");
				if (d_count_ozn+v_count_ozn>0) {
					choi.addItem("2 - označené");
				}
				choi.addItem("3 - výrobce");
				choi.addItem("4 - žádné");

				setText("DOPL","1 - všechny");
				visiControl("T_DOPL",true);
				visiControl("DOPL",true);

				// Each grouping choice is shown only for the side, D or V, that has rows to
				// invoice.
				boolean bSet = d_count_kfa>0;
				visiControl("L_N_D",bSet);
				visiControl("N_D",bSet);

				bSet = v_count_kfa>0;
				visiControl("L_N_V",bSet);
				visiControl("N_V",bSet);
			} else {
				setCtrlInfo(300, 20, "L_DOPL",sHlaskaBezDpkl);
			}

		}

		visiControl("L_DOPL",true);
		// showChoices already requires a positive count, so this equals showChoices; when false,
		// every option control is hidden, including those that an earlier call made visible.
		final boolean showValues=showChoices && (i_doplcount>0); // zobrazit hodnoty
		if (!showValues) {

			visiControl("T_DOPL",showValues);
			visiControl("DOPL",showValues);
			visiControl("L_N_V",showValues);
			visiControl("L_N_D",showValues);
			visiControl("N_V",showValues);
			visiControl("N_D",showValues);

		}
		// Each call resets both groupings to their first item, so changing SPARN discards the
		// user's earlier pick.
		setText("N_V","1 - Jednotlivě");
		setText("N_D","1 - Jednotlivě");
	}

	public boolean run() {

		boolean ret = true;
		String err = "";


		String sparn = getFormText("SPARN");
		if (cApplet.nullStr(sparn)) err = "Musí být určen druh faktury.";

		// For kinds starting VFF, VFL or VFU, three database checks each stop run with a message
		// before anything is sent.
		if (sparn.length() > 2 && ("VFF".equals(sparn.substring(0,3)) || "VFL".equals(sparn.substring(0,3))
				|| "VFU".equals(sparn.substring(0,3)))) {
			final int iAKOD = cApplet.string2int(getFormText("A_KOD"));
			// Any EA04 row of type F or L for this record blocks a new invoice.
			sql.SqlImme("SELECT COUNT(*) FROM EA04 WHERE A_KOD="+iAKOD+" AND TYP_D IN ('F','L')", 1);
			if (sql.SqlImmeNextInt()>0) {
				applet.okBox("Konečná faktura už byla vytvořena", "TO NEJDE");
				return false;
			}

			sql.SqlImme("SELECT COUNT(*) FROM EA03 WHERE A_KOD="+iAKOD+" AND KKAT='NVU'", 1);
			if (sql.SqlImmeNextInt()<=0) {
				applet.okBox("Chybí kalkulace nákladů (NVU)", "TO NEJDE");
				return false;
			}

			// The second column counts EA05 discount rows with a positive SLEP and no SLEP_D; the
			// first gives the smallest matching NZ173 code for the message.
			sql.SqlImme("SELECT min(NZ173.KOD),COUNT(*) FROM EA01,EA05,NZ173,MKT_STRED "
					+ "WHERE EA01.A_KOD="+iAKOD+" AND EA05.A_KOD=EA01.A_KOD "
					+ "AND MKT_STRED.STRED=EA01.STRED "
					+ "AND EA05.KSLE=NZ173.KOD "
					+ "AND NZ173.K_P='P' AND EA05.SLEP>0 AND #nullvalue[EA05.SLEP_D,0]=0", 2);
			String kodSlevy = sql.SqlImmeNext();
			int iReSleva = sql.SqlImmeNextInt();
			if (iReSleva>0) {
			  applet.okBox("Není určen poměr dělení slevy "+kodSlevy,"TO NEJDE");
			  return false;
			}

		}

		// The PRO_POZN note is only relevant when CHECKPRO returned text and the kind is VFF or
		// VFL, not VFU.
		String poz = "";
		if (!proforma_ok
				&& sparn.length() > 2
						&& ("VFF".equals(sparn.substring(0,3)) || "VFL".equals(sparn.substring(0,3)))
				) {
			poz = getText("PRO_POZN");
		}

		if (!"".equals(err))
			applet.okBox(err,"TO NEJDE");
		else
			if (!"".equals(poz)) {
				String qst;

				FastX fx= applet.fastX();

				// The ZALOHY_BEZ_DD parameter picks the question: "A" asks about deduction, "Z"
				// about deducting paid advances, and any other value or an empty one asks about
				// continuing without deduction.
				String s1 = "ZALOHY_BEZ_DD";
				String s2 = "";
				fx.DX("read_pv_param",par("KLIC",s1));
				s2=fx.readData;

				if (!nullStr(s2)) {
					if ("A".equals(s2)) {
						qst=" Pokračovat s odpočtem ?";
					} else if ("Z".equals(s2)) {
						qst=" Pokračovat s odpočtem zaplacených záloh ?";
					} else {
						qst=" Pokračovat bez odpočtu ?";
					}
				} else {
					qst=" Pokračovat bez odpočtu ?";
				}
				// Answering yes clears poz so the calculation below runs; answering no leaves poz
				// set, so run returns true without sending anything.
				if (applet.yesNoText(poz+qst)) {
					poz = "";
				}
			}

		if (!checkVFP()) return false;

		// The block runs only when there is no error and no unanswered note.
		if ("".equals(err+poz)) {

			sparn=sparn.substring(0,3);

			// Choice texts start with a digit: 1, 2 and 3 become J, S and C, so "1 - Jednotlivě"
			// is sent as "J"; any other digit is sent unchanged.
			String sN_V = getText("N_V").substring(0,1);
			if (sN_V.equals("1")) sN_V="J";
			if (sN_V.equals("2")) sN_V="S";
			if (sN_V.equals("3")) sN_V="C";

			String sN_D = getText("N_D").substring(0,1);
			if (sN_D.equals("1")) sN_D="J";
			if (sN_D.equals("2")) sN_D="S";
			if (sN_D.equals("3")) sN_D="C";

			// DOPL maps 1, 2 and 3 to V, O and F; "4 - žádné" or any other item becomes empty, and
			// an empty DOPL stays as it is.
			String sDopl = getText("DOPL");
			if (!cApplet.nullStr(sDopl)) {

				String sN_zap = sDopl.substring(0,1);
				if (sN_zap.equals("1")) sDopl="V";
				else
					if (sN_zap.equals("2")) sDopl="O";
					else
						if (sN_zap.equals("3")) sDopl="F";
						else sDopl="";
			}

			sql.SqlImme("SELECT VALUE FROM EAPARAMS WHERE PARAM='SQL_DB_SYS'",1);
			sql.SqlImmeNext();

			int[] nz133= sql.SqlGetLengths("SELECT KOD FROM NZ133");
			int systemid = 0;
			if (nz133[0]<1) systemid = 1;

			String kzvd = getFormText("KZVD");
			// KZVD items read "code - name"; only the text before the first space is sent, so "ABC
			// - name" sends "ABC".
			String sC =
					par2WEB("A_KOD",getFormText("A_KOD")) +
						par2WEB("sParV",sparn) +
						par2WEB("N_V",sN_V) +
						par2WEB("N_D",sN_D) +
						par2WEB("KZVD",kzvd.indexOf(" ")>0?kzvd.substring(0,kzvd.indexOf(" ")).trim():kzvd) +
						par2WEB("DOPL",sDopl) +
						par2WEB("DAT_VYS",getFormText("DAT_VYS")) +
						par2WEB("DAT_ZDAN",getFormText("DAT_ZDAN")) +
						par2WEB("DAT_SPLA",getFormText("DAT_SPLA")) +
						par2WEB("ZPUS_UHR",getFormText("ZPUS_UHR")) +
						par2WEB("DRUH_AUTA",getFormText("DRUH_AUTA")) +
						par2WEB("ZALOHA",getFormText("ZALOHA")) +
						par2WEB("PROC",getFormText("PROC")) ;
			// Optional controls are sent only when the form defines them.
			if (this.getControl("TEXT_PRE")!=null) {
				sC += par2WEB("TEXT_PRE",getFormText("TEXT_PRE")) ;
			}
			if (this.getControl("TEXT_POST")!=null) {
				sC += par2WEB("TEXT_POST",getFormText("TEXT_POST")) ;
			}
			if (this.getControl("SLEVA_IN_VUZ")!=null) {
				sC += par2WEB("SLEVA_IN_VUZ",getFormText("SLEVA_IN_VUZ")) ;
			}

			FastX fx= applet.fastX();
			FastX.XRESULT r = fx.DX("nortanor_loc","auta_faktura_calc",sC);

			String s = "";
			String var[];
			boolean bOk = false;

			if (r!=null) {
				s=r.data;
			}
			// The reply must start with "OK:"; the rest is split on character 7, and fields 1 to 4
			// may carry a "name=" prefix that is stripped. For example, "DOK=42" becomes "42".
			if (s.length() > 2 && "OK:".equals(s.substring(0,3))) bOk = true;
			if (bOk) {
				var = cApplet.strTokenize(s.substring(3),(char)7+"");
				form.close();
				int i_r = var[1].indexOf('=');
				if (i_r!=-1) var[1]=var[1].substring(i_r+1,var[1].length());

				i_r = var[2].indexOf('=');
				if (i_r!=-1) var[2]=var[2].substring(i_r+1,var[2].length());

				i_r = var[3].indexOf('=');
				if (i_r!=-1) var[3]=var[3].substring(i_r+1,var[3].length());

				i_r = var[4].indexOf('=');
				if (i_r!=-1) var[4]=var[4].substring(i_r+1,var[4].length());

				// A non-empty sixth field is shown as a warning before the document opens.
				if (var.length > 5) {
					if (!cApplet.nullStr(var[5])) applet.warnText(var[5]);
				}
				cDokForm.edit(cApplet.string2int(var[1]),var[2],var[3],cApplet.string2int(var[4]));
				this.form.close();
			}
			// Stays true even when the reply is not "OK:", so callers cannot tell that the
			// calculation failed.
			ret = true;
		}

		return ret;

	}


	/**
	 * Derives DAT_SPLA from DAT_VYS: a payment text containing "HOTOV" gives the same date, and
	 * "PŘEVOD" adds 14 days. Any other payment text leaves DAT_SPLA unchanged, and substring(0,10)
	 * keeps only the date part.
	 */
	public void setSpla() {
		ctDateTime t = new ctDateTime();

		t.setString(getText("DAT_VYS"));
		if (getText("ZPUS_UHR").toUpperCase().indexOf("HOTOV")>=0) {
			setText("DAT_SPLA",t.getString().substring(0,10));
		}
		if (getText("ZPUS_UHR").toUpperCase().indexOf("PŘEVOD")>=0) {
			t.addDays(14);
			setText("DAT_SPLA",t.getString().substring(0,10));
		}
	}

	@Override
	public void onLoad() {
		super.onLoad();
		if (inForm()) {

			String sKZVD="";
			String sKMOD="";

			// The two values come back in select order, KMOD first and then KZVD.
			final int iAKOD = getInt("A_KOD");
			sql.SqlImme("SELECT EA01.KMOD,EA01.KZVD FROM EA01 WHERE EA01.A_KOD="+iAKOD,2);
			sKMOD=sql.SqlImmeNext();
			sKZVD=sql.SqlImmeNext();

			countDopl(iAKOD);
			cControl cLdp = getControl("L_DOPL");
			if (cLdp!=null && v_count_kfa+d_count_kfa==0) {
				cLdp.setSize(300, 20);
				cLdp.setText("žádné doplňky k fakturaci");
				cLdp.setVisible(true);
			}

			cChoice choi_kzvd;
			choi_kzvd = (cChoice) getControl("KZVD");
			cChoice choi;
			choi = (cChoice) getControl("DOPL");
			cChoice choi_n_v;
			choi_n_v = (cChoice) getControl("N_V");
			cChoice choi_n_d;
			choi_n_d = (cChoice) getControl("N_D");
			setText("DRUH_AUTA","M1 - osobní");
			// Runs with showa true here; setupVisibility at the end repeats it with the
			// SPARN-dependent flag.
			visiDopl(true,"");

			// Offers codes whose KDE contains A or is null and that are not blocked; the record's
			// own KZVD is preselected as "KOD - NAZEV".
			sql.SqlImmeRows("SELECT KOD,NAZEV FROM NZ133 WHERE (KDE LIKE '%A%' OR KDE IS NULL) AND (NZ133.BLOK='N' OR NZ133.BLOK IS NULL) ORDER BY 1",2,-1);
			while(sql.result()) {
				String sKod = sql.SqlImmeNext();
				String s1 = sKod+" - "+sql.SqlImmeNext();
				if ((sKod).equals(sKZVD)) setText("KZVD",s1);
				choi_kzvd.addItem(s1);
				sql.fetchNext();
			}

			final String sF="#nullvalue[NZ137.NAZEVC,NZ137.NAZEV]";
			sql.SqlImme("SELECT "+sF+" FROM NZ137 WHERE NZ137.KOD='"+sKMOD+"'",1);
			setText("NMOD",sql.SqlImmeNext());

			sql.SqlCommit();

			// The issue and tax dates default to today and the due date to today plus 14 days,
			// which matches what setSpla gives for the default transfer payment.
			ctDateTime t = new ctDateTime();
			t.setString(ctDateTime.nowStr());
			setText("DAT_VYS",t.getString().substring(0,10));
			setText("DAT_ZDAN",t.getString().substring(0,10));

			t.setString(ctDateTime.nowStr());
			t.addDays(14);
			setText("DAT_SPLA",t.getString().substring(0,10));

			setText("ZPUS_UHR","Převodním příkazem");

			cControl con2 = getControl("PRO_POZN");
			if (con2!=null) con2.setForeground(Color.red);
			String sC = par2WEB("A_KOD", getFormText("A_KOD"))
					+ par2WEB("ACTION", "CHECKPRO");
			FastX fx = applet.fastX();
			FastX.XRESULT r = fx.DX("nortanor_loc", "auta_faktura_calc", sC);
			String s = "";
			if (r!=null) {
				s=r.data;
			}
			// Text after "OK:" marks the check as failed and shows it in red in PRO_POZN; any
			// other reply leaves proforma_ok true.
			if (s.length()>2 && "OK:".equals(s.substring(0,3))) {
				s = s.substring(3).trim();
				proforma_ok = "".equals(s);
				setText("PRO_POZN",s);
			}

			setupVisibility();
		}
	}

	@Override
	public boolean onMenu(cMenu menu) {
		boolean ret = true;
		switch (menu.menuId) {
		// The result of run is ignored here, and super.onMenu still handles the menu.
		case 12:
			run();
			break;
		}
		ret = super.onMenu(menu);
		return ret;
	}

	void visiControl(String sName,boolean bSet) {
		cControl cc = getControl(sName);
		if (cc!=null) cc.setVisible(bSet);
	}

	void setCtrlInfo(int iSizeX,int iSizeY,String sName,String sInfo) {
		cControl cc = getControl(sName);
		if (cc!=null) {
			cc.setSize(iSizeX, iSizeY);
			cc.setText(sInfo);
		}
	}

	void setupControls() {
	}
	/**
	 * When the third character of SPARN is P or G (for example "VFP"), the AUTA_EA|VFP_DOFAKT|
	 * grant is required; a SPARN shorter than three characters becomes "XX" and passes.
	 */
	boolean checkVFP() {
		String c1,sparn = getText("SPARN");
		if (sparn!=null && sparn.length()>=3) {
			c1 = sparn.substring(2,3);
		} else {
			c1 = "XX";
		}
		if ("P".equals(c1) || "G".equals(c1)) {
			if (!acmGranted("AUTA_EA|VFP_DOFAKT|")) {
			  applet.errText("Nemáte oprávnění provádět VFP/VFG dofakturaci.");
			  return false;
			}
		}

		return true;
	}

	boolean setupVisibility() {

	    boolean z;

	    String sparn = getText("SPARN");

	    String sA = "XX";
	    if (sparn!=null && sparn.length()>=3) {
	    	sA = sparn.substring(2,3);
	    }

	    // A, Z or D as the third character shows ZALOHA labelled "Záloha"; P or G shows it
	    // labelled "Částka" only after the permission check passes.
	    z = "AZD".indexOf(sA)>=0;
	    boolean p = "P".equals(sA) || "G".equals(sA);
	    visiControl("ZALOHA",z);
	    visiControl("L_ZALOHA",z);
	    if (z) {
	       setFormText("L_ZALOHA","Záloha");
	    } else {
	       if (p) {
	    	   // On a failed check the method returns before the addon options and PROC are
	    	   // updated.
	    	   if (!checkVFP()) return false;
	    	   setFormText("L_ZALOHA","Částka");
	    	   visiControl("ZALOHA",p);
	    	   visiControl("L_ZALOHA",p);
	       }
	    }
	    // Addon options are suppressed for the A, Z and D kinds, and PROC is shown only for P or
	    // G.
	    visiDopl(!z,"na zálohových fakturách doplňky nejsou");
	    visiControl("PROC",p);
	    visiControl("L_PROC",p);
	    return true;
	}

	@Override
	public boolean onValidate(String cmdId) {

		if (!super.onValidate(cmdId)) {
			return false;
		}

		if (cmdId.equals("OK")) {
			// run's result is ignored, so validation of OK still returns true.
			run();
		}
		if (cmdId.equals("SPARN")) {
			// A failed permission check is returned as the validation result for the SPARN change.
			return setupVisibility();
		}
		if (cmdId.equals("ZPUS_UHR")) {
			setSpla();
		}
		return true;
	}


}
