/*
 * Drives a vehicle record form and its child grids of equipment, discounts, amounts, documents,
 * events, cards and inventory links, with one evaluator serving the form and every grid. onCreate
 * binds each grid to a field by its object name. onLoad reloads the record, empties the grids and
 * calls checkBrowseVisibility, which filters only the grids on the visible tab, and only when the
 * ROWID differs from the one cached for that grid. Prices are kept twice, in foreign currency and
 * in Kč, and are recalculated through the exchange rates kurz_g_o and kurz_g_n. The form name
 * AUTA_EB01 switches the table prefix EA0 to "EB0" and turns on bazar mode.
 */
package nortanor.auta;

import fastx.FastX;
import fastx.FastXSql;
import fastx.ctDateTime;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cCheckBox;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.iBrowseDeleter;
import freelance.iBrowseEditor;
import freelance.iBrowseFetcher;
import freelance.plus.scripting.JavaScripter;
import freelance.plus.transfers.DataTransfers;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import juno.cDokEval;
import juno.cDokForm;
import juno.cJunoEval;
import juno.cLocMenu;

import nortanor.tZKARTY;

/**
 * The same instance receives callbacks for the form and for each grid, so inForm() and the browse
 * field tell which context is active, and the grid fields set during one grid's onCreate are read
 * later from form callbacks.
 */
public class fAUTA_EA01 extends cUniEval implements iBrowseFetcher,iBrowseEditor,iBrowseDeleter,PF.TabbedPaneListener, ItemListener {
	/**
	 * Assigned in onCreate by the suffix of the grid's object name; AUTA_EA08, ZKARTY and SC03 are
	 * null-checked in several places, while the other grids are used without checks.
	 */
	cBrowse AUTA_EA02;
	cBrowse AUTA_EA03;
	cBrowse AUTA_EA04;
	cBrowse AUTA_EA05;
	cBrowse AUTA_EA06;
	cBrowse AUTA_EA08;
	cBrowse ZKARTY;
	cBrowse SC03;

	/*Browsy*/
	String rwdAUTA_EA02;
	/**
	 * Each rwd* field holds the ROWID for which its grid was last filtered; checkBrowseVisibility
	 * and EA_ZmenyDleKurzu compare it with the current ROWID to skip reloading, and onNew and
	 * onLoad set them to null to force a reload.
	 */
	String rwdAUTA_EA03;
	String rwdAUTA_EA04;
	String rwdAUTA_EA05;
	String rwdAUTA_EA06;
	String rwdAUTA_EA08;
	String rwdZKARTY;
	String rwdSC03;

	String sSCID; // ID inventare jako text
	int SCID; // ID inventare jako cislo
	/**
	 * Old and new exchange rate: EA_ZmenyDleKurzu rebases Kč amounts from kurz_g_o to kurz_g_n and
	 * then copies kurz_g_n into kurz_g_o.
	 */
	double kurz_g_o;
	double kurz_g_n;
	/**
	 * Cached result of EA_Get_Cena137.
	 */
	double cenap_g_137;
	/**
	 * Currency taken from the form's MENA; in bazar mode it is copied into the KVU rows of
	 * AUTA_EA03.
	 */
	String mena_g;
	/**
	 * Both are set by EA_Get_Mena135 and hold the same value when it returns.
	 */
	String mena_g_135;
	String mena_g_136;

	/**
	 * Set to "N" in checkBrowseVisibility and to "A" while EA_ZmenyDleKurzu runs; the AUTA_EA02
	 * and AUTA_EA05 validators do nothing when it holds "x".
	 */
	String zdk_g;
  /**
   * When unchecked, reVybavaSlevy leaves out equipment rows whose STND is 'S'.
   */
  cCheckBox SHOWSTD; 
	/**
	 * Assigned only for users granted AUTA_EA|HIDDEN_EA|; otherwise it stays null and the related
	 * controls are hidden.
	 */
	cCheckBox HIDDEN; // skryti vozidla
	PF.TabbedPane TABBEDPANE;

	/**
	 * The form captured in onCreate; setForm(__form) points the getText and setText calls at the
	 * form in callbacks that may arrive while a grid is the active context.
	 */
	cForm __form;
	
  /**
   * Prefix of the table names built into SQL, e.g. EA0+"6" gives EA06 or EB06.
   */
  String EA0; // EA0 nebo EB0
  /**
   * Base title; onLoad appends the A_KOD and onNew restores it.
   */
  String TITLE;
	boolean bazar;
	/**
	 * Role flags read from ACM properties in onCreate; je_vykupci clears je_prodejce, so at most
	 * one of them is true.
	 */
	boolean je_prodejce;
	boolean je_vykupci;
	/**
	 * Set while onLoad ticks HIDDEN itself, so that itemStateChanged does not stamp the current
	 * user and time over the stored values.
	 */
	boolean ignoreSelectHidden;
	
	/**
	 * prepnuti zalozky
	 */
	public void asyncTabSwitch() {
		// The tab listener registered in onCreate arrives here, so a newly shown tab gets its grid
		// filtered for the current record.
		checkBrowseVisibility();
	}
	
  /**
   * refresh browsu
   */
	public void checkBrowseVisibility() {
		 // Redirects the evaluator to the form, because this runs from tab switches as well as
		 // from onLoad.
		 this.setForm(__form);
		 String rowid = defStr(this.getText("ROWID"));
		 int A_KOD = this.getInt("A_KOD");

		 // Both helpers read the same KURZ and write 1.0 back when it is zero, so after them
		 // kurz_g_o equals kurz_g_n and neither is zero.
		 kurz_g_o = this.getDouble("KURZ");
		 EA_Get_Puv_Kurz();
		 kurz_g_n = this.getDouble("KURZ");
		 EA_Get_Akt_Kurz();
		 
		 // Clears any state left by an interrupted EA_ZmenyDleKurzu run.
		 zdk_g = "N";

		 // sSCID is kept for onNew, which copies it into ID_SC01 of new SC03 rows.
		 SCID = this.getInt("SCID");
		 sSCID = this.getText("SCID");
		 //vybavy
		 if ( AUTA_EA02.isShowing() && !rowid.equals( defStr(rwdAUTA_EA02)) ) {
			 // Equipment is loaded through report parameters built from the model hierarchy, not
			 // through a where clause.
			 reVybavaSlevy(true,false);
			 rwdAUTA_EA02 = rowid;
		 }

		 // slevy
		 if ( AUTA_EA05.isShowing() && !rowid.equals(defStr(rwdAUTA_EA05))) {
			 reVybavaSlevy(false,true);
			 rwdAUTA_EA05 = rowid;
		 }

		 if ( AUTA_EA03.isShowing() && !rowid.equals(defStr(rwdAUTA_EA03))) {
       // Sellers do not see amount rows whose category has BLOK_PRODEJCE='A' in NZ128.
       String s = "A_KOD="+A_KOD;
       if ( je_prodejce ) s += " AND NOT A.KKAT IN (SELECT KOD FROM NZ128 where BLOK_PRODEJCE='A')";
			 AUTA_EA03.setPersistantWhereAndOrder(s, null);
			 rwdAUTA_EA03 = rowid;
		 }
		 if ( AUTA_EA04.isShowing() && !rowid.equals(defStr(rwdAUTA_EA04))) {
			 AUTA_EA04.setPersistantWhereAndOrder("A_KOD="+A_KOD, null);
			 rwdAUTA_EA04 = rowid;
		 }
		 
		 if ( AUTA_EA06.isShowing() && !rowid.equals(defStr(rwdAUTA_EA06))) {
       String s = "A_KOD="+A_KOD;
       // The same seller rule applies to events, based on the event codes in NZ190.
       if ( je_prodejce ) s += " AND NOT A.KUDA IN (SELECT KOD FROM NZ190 where BLOK_PRODEJCE='A')";
			 AUTA_EA06.setPersistantWhereAndOrder(s, null);
			 rwdAUTA_EA06 = rowid;
		 }
		 
		 if ( AUTA_EA08 != null && AUTA_EA08.isShowing() && !rowid.equals(defStr(rwdAUTA_EA08))) {
			 AUTA_EA08.setPersistantWhereAndOrder("A_KOD="+A_KOD, null);
			 rwdAUTA_EA08 = rowid;
		 }
		 
		 // Unlike the grids above, ZKARTY is refiltered on every call, whatever its cached ROWID;
		 // the column is EA01_A_KOD or EB01_A_KOD depending on EA0.
		 if ( ZKARTY != null && ZKARTY.isShowing()) {
			 ZKARTY.setPersistantWhereAndOrder(EA0+"1_A_KOD="+this.getInt("A_KOD"), null);
			 rwdZKARTY = rowid;
		 }
	
		 if ( SC03.isShowing() ) {
			 // The link column depends on the form: A_KOD_EB for AUTA_EB01 and A_KOD_EA otherwise.
			 String s = "";
			 if ( form.getName().toUpperCase().equals("AUTA_EB01") )
				 s = "A_KOD_EB="+A_KOD;
			 else
				 s = "A_KOD_EA="+A_KOD;
			 SC03.setPersistantWhereAndOrder(s,null);
			 rwdSC03 = rowid;
		 }
		 
		 // Pairs with setForm(__form) at the top of the method, just as in itemStateChanged.
		 endAction();
	}
	 
	public void onCreate(String objName) {
		super.onCreate(objName);
		
		// The form branch runs once for the form; the else branch runs once per grid and keys on
		// the grid's object name.
		if ( inForm() ) {
			TITLE = form.getTitle();
			// AUTA_EB01 is the bazar variant: the table prefix becomes EB0 and the bazar-only
			// rules in the validators and the currency code apply.
			if ( form.getName().toUpperCase().equals("AUTA_EB01") ) {
				EA0 = "EB0";
				bazar = true;
			}
			else
				EA0 = "EA0";
			
			__form = form;
			SHOWSTD = (cCheckBox)getControl("SHOWSTD");
			SHOWSTD.ignoreModify();
			
			DataTransfers.WCM_addToolButton(form.getToolbar());
			
			if ( DataTransfers.WCM_available() )
				form.acceptDrop();
			
			// A property value of "1" turns a role on; any other value, null included, leaves it
			// off.
			je_prodejce = "1".equals(acmProperty("NORTANOR|AUTA_PRODEJCE"));
			je_vykupci = "1".equals(acmProperty("NORTANOR|AUTA_VYKUPCI"));
			if ( je_vykupci )
				je_prodejce = false;
			
			// Registers this object as the listener of the TABS pane; asyncTabSwitch is the
			// callback it provides.
			TABBEDPANE = (PF.TabbedPane)form.getComponent("TABS");
			TABBEDPANE.tabbedPaneListener = this;
			
			// Only granted users get the item listener; for everyone else the three HIDDEN
			// controls are hidden and HIDDEN stays null.
			if ( cJunoEval.acmGranted("AUTA_EA|HIDDEN_EA|") ) {
				HIDDEN = (cCheckBox)getControl("HIDDEN");
				HIDDEN.getControl().addItemListener(this);
			} else {
				getControl("HIDDEN").setVisible(false);
				getControl("HIDDEN_USR").setVisible(false);
				getControl("HIDDEN_DAT").setVisible(false);
			}

			// tlacitko na DMS
			getControl("DMSA").setEnabled(cJunoEval.acmGranted("AUTA_EA|DMSA|"));
		}
		else {
			if ( objName.endsWith("02") ){
				AUTA_EA02 = this.browse;
				// The identifier string is set for each grid in turn, with the grid name after an
				// underscore.
				AUTA_EA02.saveRowIdentifier = "_EA02=";
				// Equipment rows come from the model, so users cannot add or delete them; the
				// check editors map the checkbox states to the listed stored values.
				AUTA_EA02.deleteRowDisabled = AUTA_EA02.addRowDisabled = true;
				AUTA_EA02.setCheckEditor("AN");
				AUTA_EA02.setCheckEditor("ZAPO", "1","0");
				AUTA_EA02.setCheckEditor("TAG", "A","N");
				AUTA_EA02.setCheckEditor("FIX", "A","N");

				// colID returns a negative index when the column is absent, hence the guard.
				int i = browse.colID("CENVSD");
				if ( i >= 0) // nastavim decimal places
					browse.cols[i].dec = 2;
			}
			else
				if ( objName.equals("SC03")){
					SC03 = browse;
					SC03.saveRowIdentifier = "_SC03=";
				}
				else
					if ( objName.endsWith("03") ){
						AUTA_EA03 = this.browse;
						AUTA_EA03.saveRowIdentifier = "_EA03=";
						// Amounts and events get this object as editor and deleter, so iOnEditCell
						// and iOnDeleteRow apply the role locks; discounts only get the editor.
						AUTA_EA03.setEditor(this);
						AUTA_EA03.setDeleter(this);
					}
					else
						if ( objName.endsWith("04") ){
							AUTA_EA04 = this.browse;
							AUTA_EA04.saveRowIdentifier = "_EA04=";
						}
						else
							if ( objName.endsWith("05") ){
								AUTA_EA05 = this.browse;
								AUTA_EA05.deleteRowDisabled = AUTA_EA05.addRowDisabled = true;
								AUTA_EA05.saveRowIdentifier = "_EA05=";
								AUTA_EA05.setCheckEditor("AN");
								AUTA_EA05.setCheckEditor("ZAPO", "1","0");
								AUTA_EA05.setCheckEditor("FIX", "A","N");
								AUTA_EA05.setEditor(this);
							}
							else
								if ( objName.endsWith("06") ){
									AUTA_EA06 = this.browse;
									AUTA_EA06.saveRowIdentifier = "_EA06=";
									AUTA_EA06.setEditor(this);
									AUTA_EA06.setDeleter(this);
								}
			else
				if ( objName.endsWith("08") ){
					AUTA_EA08 = this.browse;
					AUTA_EA08.saveRowIdentifier = "_EA08=";
				}
			else
				if ( objName.equals("ZKARTY") ){
					ZKARTY = this.browse;
					ZKARTY.saveRowIdentifier = "_ZKARTY=";
					// Depends on the form branch having set EA0 first; with EA0 null the name
					// becomes "null1_A_KOD", colID finds nothing and no default is set.
					int i = this.browse.colID(EA0+"1_A_KOD");
					if ( i >= 0) // nastavim defvalue
						this.browse.cols[i].defvalue = "::(form.A_KOD)";
				}
		}
	}

	
	/**
	 * onNew
	 */
	public void onNew() {
	 super.onNew();
	 // In the form, the caches are reset so the next checkBrowseVisibility reloads every grid; in
	 // a grid, new amount rows get the default currency and new SC03 rows the inventory ID.
	 if (inForm() ) {
		 rwdSC03 = rwdZKARTY = rwdAUTA_EA08 = rwdAUTA_EA06 = rwdAUTA_EA05 = rwdAUTA_EA04 = rwdAUTA_EA03 = rwdAUTA_EA02 = null;
		 setText("S_STAV", "");
		 form.setTitle( TITLE );
		 
		 // A new record starts at rate 1, which keeps the divisions by kurz_g_n well defined.
		 setDouble("KURZ", 1.0);
	 }
	 else
		 if ( browse==AUTA_EA03 )
			 setText("MENA", cJunoEval.getDefMena());
		 else
			 if ( browse==SC03 )
				 setText("ID_SC01", sSCID);
	}
	
	/**
	 * onLoad
	 */
	public void onLoad() {
		// rwdZKARTY is not reset here, since checkBrowseVisibility refilters ZKARTY on every call
		// anyway.
		super.onLoad();
		if (inForm() ) {
			 rwdSC03 = rwdAUTA_EA08 = rwdAUTA_EA06 = rwdAUTA_EA05 = rwdAUTA_EA04 = rwdAUTA_EA03 = rwdAUTA_EA02 = null;
			 int A_KOD = this.getInt("A_KOD");
			 
			 // Kept for the bazar KVU rows in AUTA_EA03 before any validation changes MENA.
			 mena_g = getText("MENA"); // default
			 
			 ((PF)form).refreshWithCondition("A_KOD="+A_KOD);
			 // E.g. TITLE "Auto" and A_KOD 123 give the title "Auto 123".
			 form.setTitle( TITLE+" "+A_KOD);
			 
			 /*Vyprázdnění browsů*/
			 
			 AUTA_EA02.clear();
			 // Emptied first so that grids on hidden tabs show no rows of the previous vehicle;
			 // checkBrowseVisibility then reloads only the visible one.
			 AUTA_EA03.clear();
			 AUTA_EA04.clear();
			 AUTA_EA05.clear();
			 AUTA_EA06.clear();
			 if ( AUTA_EA08 != null )
				 AUTA_EA08.clear();
			 if ( ZKARTY != null )
				 ZKARTY.clear();
			 if ( SC03 != null )
		     SC03.clear();
			 checkBrowseVisibility();
			 
			 // poslední událost + datum
			 String[] a = sql.SqlImmeBatch(
					 "SELECT B.NAZEV,A.DAUD"+
					 " FROM "+EA0+"6 A,NZ190 B"+
					 " WHERE A.A_KOD="+A_KOD+" AND A.KUDA=B.KOD AND A.DAUD=(SELECT MAX(DAUD) FROM "+EA0+"6 WHERE A_KOD="+A_KOD+")");
			 // The single batch row holds the event name and date of the latest DAUD; both are
			 // joined with a space into STAV2.
			 sql.SqlImmeSetBatchResult(a[0]);
			 setText("STAV2",sql.SqlImmeNext()+ " "+sql.SqlImmeNext());
			 // Refreshes the linked body-type display after the load.
			 getEdit("KTKA").evalRelation(); // typ karoserie
			// získání stavu prodeje/výkupu
			 FastX.XFCALL XF = applet.XFCALL(  1 );
			 // The server procedure gets A_KOD as its only argument, and S_STAV is filled only
			 // when the call reports success.
			 XF.INT( A_KOD ).CALL("nortanor_loc.ea.EA_stavAuta");
			 if ( XF.ok()  )
				 setText("S_STAV", XF.RETSTRING());
				 
			 // UMI shows the location taken from DOP events and NUMI the location taken from all
			 // other events.
			 setUmisteni("", "UMI");
			 setUmisteni("NOT", "NUMI");
			 // A filled HIDDEN_USR means the vehicle is hidden; the flag around setSelected stops
			 // itemStateChanged from treating this as a user action.
			 if ( HIDDEN != null ) { // zaskrtnuti skryti vozidla
				 if ( !nullField("HIDDEN_USR") ) {
					 ignoreSelectHidden = true;
					 HIDDEN.getControl().setSelected(true);
					 ignoreSelectHidden = false;
				 }
			 }
		}
	}
	
	/**
	 * nacteni vybav a slev
	 * @param v vybavy
	 * @param sl slevy
	 */
	void reVybavaSlevy(boolean v, boolean sl) {
		   // Walks up the model hierarchy, KMOD to KPRO through NZ137, to KZNA through NZ192 and
		   // to KOZN through NZ136, so the report can match equipment or discounts defined at any
		   // of those levels.
		   String s = getText("KMOD");
				String KPRO=EA_ProvedeniM(s);
				String KZNA=EA_ZnackaP(KPRO);
				String KOZN=EA_OznaceniZ(KZNA);

				if ( v ) {
					// The same filter is passed twice, once without and once with the table alias
					// B, for the two places the report uses it.
					String std = SHOWSTD.getState() ? "" : " AND STND<>'S'";
					String bstd = SHOWSTD.getState() ? "" : " AND B.STND<>'S'";
			  	AUTA_EA02.refreshWithParams(
			  			par("TYP_SEL", std)+
			  			par("TYP_BSEL", bstd)+
			  			ctlPar("A_KOD")+ctl2WEB("KMOD")+
		  				par2WEB("KPRO", KPRO)+par2WEB("KZNA", KZNA)+par("KOZN", KOZN));
				}
				// Both flags may be true; checkBrowseVisibility and EA_ZmenyDleKurzu pass one at a
				// time.
				if ( sl )
			  	AUTA_EA05.refreshWithParams(
			  			ctlPar("A_KOD")+
			  			ctlPar("KMOD")+par2WEB("KPRO", KPRO)+par2WEB("KZNA", KZNA)+par2WEB("KOZN", KOZN));
	}
	
	/**
	 * Grid items go to the validator of their grid; only form items reach the currency and button
	 * handling below.
	 */
	public boolean onValidate(String item) {
		if ( !super.onValidate(item) ) return false;

		// validace browse
		if ( browse != null ) {
			if (browse == AUTA_EA02) return AUTA_EA02_onValidate(item);
			if (browse == AUTA_EA03) return AUTA_EA03_onValidate(item);
			if (browse == AUTA_EA04) return AUTA_EA04_onValidate(item);
			if (browse == AUTA_EA05) return AUTA_EA05_onValidate(item);
			if (browse == AUTA_EA06) return AUTA_EA06_onValidate(item);
			if (browse == AUTA_EA08) return AUTA_EA08_onValidate(item);
			if (browse == ZKARTY)    return ZKARTY_onValidate(item);
			if (browse == SC03)      return SC03_onValidate(item);
		}

		// nejde o browse... jsme ve form
		if ( getDouble("CENM_KC")==0 || nullStr(getFormText("MENA")) || getDouble("KURZ") == 0 ) {
			if ( nullStr(getFormText("MENA")) ) { // doplním
				if ( getDouble("CENM_KC") != 0 )
					setDouble("CENM", getDouble("CENM_KC"));
				setText("MENA",EA_Get_Mena135());
				mena_g = getText("MENA");
			}
			setDouble("KURZ", 1.0);
			EA_ZmenyDleKurzu();
			setDouble("CENM_KC", getDouble("CENM"));
		}
		// A zero foreign price also zeroes the Kč price, so the two stay consistent.
		if ( getDouble("CENM") == 0 )
			setDouble("CENM_KC", getDouble("CENM"));
		
	  // Runs on every form validation so the divisions below never use a zero rate.
	  EA_Get_Akt_Kurz();

		// A new model invalidates the equipment and discounts and resets the currency to the
		// model's default, with rate 1.
		if (item.equals("KMOD")){
			getEdit("KTKA").evalRelation(); // typ karoserie
			   
			AUTA_EA02.clear();
			AUTA_EA05.clear();
			
			// getText() without a name returns the value being validated, here the new model code
			// used in the defaults query.
			String s = getText();
			setText("MENA", EA_Get_Mena135()); // defaultni cizi mena a kurz   
			mena_g = getText("MENA");
			
			// prepocet ceny (Kc) na DevMi (CENM)
			setDouble("KURZ", 1.0);
			EA_Get_Akt_Kurz();
			// E.g. a list price of 500000 with kurz_g_n 1 gives CENM_KC 500000 and CENM 500000.00.
			setDouble("CENM_KC",EA_Get_Cena137());
			setDouble("CENM", cDokEval.round(getDouble("CENM_KC")/kurz_g_n, 2));
			EA_ZmenyDleKurzu();
			
			// Outside bazar mode, supplier, centre, warehouse and ZAPU defaults come from NZ135,
			// reached through the same model chain.
			if ( !bazar  ) {
				// defaults fieldi
				sql.SqlImme("SELECT D.DEF_DODAVATEL,D.DEF_DODSTRED,D.DEF_DODSKLAD,D.DEF_DODZAPU FROM "+
							"NZ135 D,NZ136 C,NZ192 B,NZ137 A"+
							" WHERE D.KOD=C.KOZN AND C.KOD=B.KZNA AND B.KOD=A.KPRO AND A.KOD='"+sqlText(s)+"'",4);
				setText("PARD", sql.SqlImmeNext());
				setText("STRED", sql.SqlImmeNext());
				setText("KSKF", sql.SqlImmeNext());
				setText("ZAPU", sql.SqlImmeNext());
				getEdit("PARD").evalRelation(); // vsechno ma navazane
				getEdit("STRED").evalRelation();
				getEdit("KSKF").evalRelation();
			}
		}
		else
			if (item.equals("MENA")){
				// Sets a new rate relative to the model's currency and recomputes CENM from the
				// unchanged CENM_KC, e.g. 500000 / 25 = 20000.00.
				EA_Set_Akt_Kurz();
				setDouble("CENM", cDokEval.round(getDouble("CENM_KC")/kurz_g_n, 2));
				mena_g = getText("MENA");
				EA_ZmenyDleKurzu();
			}
			else
				if (item.equals("KURZ")){
					// A KURZ of -1 asks for the current rate to be looked up instead of being
					// typed in.
					if ( getDouble("KURZ") == -1 ) // update aktualniho kurzu
						EA_Set_Akt_Kurz();
					EA_ZmenyDleKurzu();
				}
				else
					if (item.equals("CENM")){
						// A CENM of -1 reloads the Kč list price of the model; any other value is
						// converted to Kč, e.g. 20000 * 25 = 500000.00.
						if ( getDouble("CENM")==-1 ) { // prepocet z ceny modelu
							sql.SqlImme("SELECT CENAP FROM NZ137 WHERE KOD='"+sqlText(getText("KMOD"))+"'",1);
							double cenap_137 = sql.SqlImmeNextDouble();
							setDouble("CENM_KC", cenap_137);
							setDouble("CENM", cDokEval.round(getDouble("CENM_KC")/kurz_g_n, 2));
						}
						else
							setDouble("CENM_KC", cDokEval.round(getDouble("CENM")*kurz_g_n,2));
					}
					else
						if (item.equals("CENM_KC")){
							setDouble("CENM", cDokEval.round(getDouble("CENM_KC")/kurz_g_n, 2));
						}
						else if ( item.equals("PB_NEWFAK") && this.form.checkModifyAndSave("A_KOD") ) {
							// Bazar records are invoiced in their own form.
							PF f = applet.pf(bazar ? "BAZAR_FAKTURACE" : "AUTA_FAKTURACE");
							f.getControl("A_KOD").setText(getText("A_KOD"));
							f.load();
						}
						else if ( item.equals("PB_IDSP") && this.form.checkModifyAndSave("A_KOD") ) {
							// The server event gets the prefix from ea0() and an action code, and
							// a non-null reply counts as success.
							if ( applet.fastX().DX("auta_events",ea0()+ctlPar("A_KOD")+par("_act","xTBC0IDP"))!=null ) {
								applet.okBox("Hotovo.", "Informace");
								this.form.refresh();
							}
						}
						else if ( item.equals("PB_IDSV") && this.form.checkModifyAndSave("A_KOD") ) {
							if ( applet.fastX().DX("auta_events",ea0()+ctlPar("A_KOD")+par("_act","xTBC0IDV"))!=null ) {
								applet.okBox("Hotovo.", "Informace");
								this.form.refresh();
							}
						}
						else if ( item.equals("PB_PDI") && this.form.checkModifyAndSave("A_KOD") ) {
							PF f = applet.pf("AUTA_ZAKAZKA");
							f.getControl("A_KOD").setText(getText("A_KOD"));
							f.getControl("BARVA").setText(getText("N_KBAR"));
							f.getControl("TYP_KAROSERIE").setText(getText("N_KTKA"));
							f.getControl("RZ").setText(getText("SPZN"));
							f.getControl("KM").setText(getText("NUKM"));
							f.getControl("EA0").setText(EA0);
							// Collects the standard 'D' equipment not yet marked with PDI; the "0"
							// prefix keeps the SQL valid when A_KOD is empty.
							sql.SqlImmeRows("SELECT E.CENV,#nullvalue[E.F_TEXT,NZ129.NAZEV] FROM "+EA0+"2 E,NZ129 WHERE E.KVYB=NZ129.KOD AND E.A_KOD=0"+getText("A_KOD")+" AND E.STND='D' AND E.PDI IS NULL",2,-1);
							double pdicena = 0;
							String pdinazev="";
							byte[] eol = new byte[1]; eol[0] = '\n';
							// Adds up the prices and appends each name with a newline separator
							// for the read-only VYBAVENI field.
							while ( sql.result() ) {
								pdicena += sql.SqlImmeNextDouble();
								pdinazev = cApplet.strcat(pdinazev, new String(eol), sql.SqlImmeNext());
								sql.fetchNext();
							}
							f.getControl("VYBAVENI").setText(pdinazev);
							f.getControl("CENA").setText(cApplet.double2string(pdicena));
							f.getControl("VYBAVENI").setEnabled(false);
							f.load();
						}
						else if ( item.equals("PB_AUTA_SHOWRELATED") ) {
							Services.showAutoRelated(getInt("SCID"));
						}
						else if ( item.equals("PB_HARMONOGRAM") ) {
							// The schedule is looked up by the key EA01:A_KOD or EB01:A_KOD, so an
							// unsaved record has nothing to find.
							if ( nullField("ROWID") )
								applet.okBox("Nejprve kartu auta uložte.", "Info");
							else {
								sql.SqlImme("select id from crm_harm where #cite[_KEY]='"+EA0+"1:"+getText("A_KOD")+"'", 1);
								if ( sql.result() )
									applet.pf("CRM_HARM","ID","0"+sql.SqlImmeNext());
							}
						}
						else if (item.equals("PB_PRINT_ZKARTY")) {
							// Prints only when a card row is selected.
							if ( ZKARTY != null && ZKARTY.rowCurrent()>-1 )
								tZKARTY.printZKARTA(ZKARTY);
						}
						else if (item.equals("PB_NEW_ZKARTA")) {
							// Sets the static activeForm to this form before the ZKARTA form
							// opens.
							cLocMenu.activeForm = form;
							applet.pf("ZKARTA");
						}
						else if ( item.equals("PB_UVODDF") ) {
							// An existing NVU amount row means an incoming invoice is already on
							// record, so the user must confirm before another is added.
							sql.SqlImme("SELECT VAR_SYMB FROM "+EA0+"3 WHERE A_KOD="+getInt("A_KOD")+" AND KKAT='NVU'", 1);
							String s1 = sql.SqlImmeNext();
							if ( !nullStr(s1) )
								if ( !applet.yesNoText("Již je evidována došlá faktura "+s1+". Přejete si zaevidovat další?")  )
									return true;
							// The labels, field names and input types are three ~-separated lists
							// of eleven entries each and must stay aligned by position.
							if ( applet.inputFX("Parametry akce",
								        "Kód~Statement~Dat.vystavení DF~Mezisoučet DF~Poplatek DHD~Bonus 1~Bonus 2~Bonus 3~Mezisoučet bez DPH~DPH~Dopravní pojištění",
										"A_KOD~STAT~DVYS~CASTKA1~CASTKA2~CASTKA3~CASTKA4~CASTKA5~CASTKA6~CASTKA7~CASTKA8",
										getText("A_KOD"),
										"NN~YC~YD~YN~YN~YN~YN~YN~YN~YN~YN", "dx", par("File", "auta_events.xr")+ea0()+par("_act","xInsUvodDF")) ) {
								if ( applet.fastX().ok() ) {
									// readData holds the number of rows the server action
									// inserted.
									applet.okBox("Počet doplněných záznamů: "+applet.fastX().readData+".", "Informace");
									AUTA_EA03.refreshData();
								}
							}
						}
						else if ( item.equals("PB_DEV_KC") ) {
							// All selected rows must share one foreign currency that is neither
							// the default nor empty, otherwise nothing is converted.
							int[] rows = AUTA_EA03.getSelectedRows();
							if ( rows != null && rows.length>0 ) {
								boolean menaok=true;
								String menao="";
								for ( int i=0; i< rows.length; i++ ) {
                  String mena = AUTA_EA03.getNamedColText(rows[i], "MENA");
									if ( cDokEval.DEFMENA.equals(mena) || nullStr(mena) ) menaok = false;
									if ( i == 0 ) menao = mena;
									if ( !menao.equals(mena) ) menaok = false;
								}
								if ( !menaok ) {
									applet.okBox("Přepočet je určen pouze pro řádky se stejnou cizí měnou.", "Chyba"); return true;
								}
								// Offers today's rate for that currency; each row then gets CASTKA
								// = DEV * rate, e.g. 100 * 25.5 = 2550.00, and a rate of 0
								// cancels.
								if ( applet.inputBox("Zadejte Kurz pro přepočet", "Přepočet částek v Kč", cApplet.double2string(cDokEval.getAktKurz(menao, ctDateTime.nowStr()))) ) {
									double p = applet.string2double(applet.inputString());
									if ( p == 0 ) return true;
									for ( int i=0; i< rows.length; i++ ) {
										AUTA_EA03.setNamedColDouble(rows[i], "CASTKA", cDokEval.round(AUTA_EA03.getNamedColDouble(rows[i], "DEV")*p, 2));
									}
								}
							}
						}
						else if ( item.equals("PB_VFSTORNO") ) {
              // Cancellation applies only to a VF document; the selected row's key of ROK, DDOK,
              // PREFIX and CDOK becomes the source condition.
              if ( "VF".equals(AUTA_EA04.getNamedColText("DDOK")) ) {
                String r, d, p, c;
                r = AUTA_EA04.getNamedColText("ROK");
                d = AUTA_EA04.getNamedColText("DDOK");
                p = AUTA_EA04.getNamedColText("PREFIX");
                c = AUTA_EA04.getNamedColText("CDOK");
                if ( applet.inputFX("Parametry",
                                    "Datum splatnosti~Prefix",
                                    "DAT_SPLA~PREFIX",
                                    ctDateTime.todayStr(), "YD~YC", "dx", 
                                    par("File", "wfox\\vfstorno.xr")+par("SRCWHERE","ROK="+r+" AND DDOK='"+d+"' AND PREFIX='"+p+"' AND CDOK="+c)) ) {
                	if ( applet.fastX().ok() )
                		AUTA_EA04.refreshData();
                }
              }
            }
						else if ( item.equals("SHOWSTD") ) {
							// The state is captured before the save and written back afterwards,
							// then the equipment is reloaded with the new filter.
							boolean b = SHOWSTD.getState();
							if ( this.form.checkModifyAndSave("A_KOD") ) {
								SHOWSTD.setState(b);
								reVybavaSlevy(true, false);
							}
						}
		
	 // Any form item not matched above is accepted unchanged.
	 return true;
	}
	
	public boolean AUTA_EA02_onValidate(String item) {
		// Before branching, a missing Kč price is derived from CENV at the current rate.
		if ( zdk_g.equals("x") ) return true;
    if ( getDouble("CENV_KC") == 0 )
			setDouble("CENV_KC", cDokEval.round(getDouble("CENV")*kurz_g_n, 2));
		// s. dan
		double dphp = cDokEval.DPHHi();
    // DPHSK chooses the VAT percentage: "1" uses DPHLo, "3" DPHLo2, "0" none, anything else DPHHi.
    String dsk = getDataText("DPHSK");
    if ( "1".equals(dsk) ) dphp = cDokEval.DPHLo();
    else if ( "3".equals(dsk) ) dphp = cDokEval.DPHLo2();
    else if ( "0".equals(dsk) ) dphp = 0;
			
		// Ticking AN switches the row on and rebases the foreign and gross prices on the stored Kč
		// price.
		if (item.equals("AN")) {
			if ( "A".equals(getText()) ) {
				setText("ZAPO","1");
				setDouble("CENV", cDokEval.round(getDouble("CENV_KC")/kurz_g_n, 2));
				setDouble("CENVSD", cDokEval.round(getDouble("CENV")*(100.0+dphp)/100.0, 2));
			}
		}
		else
			if ( item.equals("CENV") ) {
				setDouble("CENV_KC", cDokEval.round(getDouble("CENV")*kurz_g_n, 2));
				// E.g. CENV 1000 with dphp 21 gives CENVSD 1210.00, and CENVSD 1210 gives CENV
				// 1000.00 back.
				setDouble("CENVSD", cDokEval.round(getDouble("CENV")*(100.0+dphp)/100.0, 2));
			}
			else if ( item.equals("CENVSD") ) {
				setDouble("CENV", cDokEval.round(100.0*getDouble("CENVSD")/(100.0+dphp), 2));
				setDouble("CENV_KC", cDokEval.round(getDouble("CENV")*kurz_g_n, 2));
			}
			else
				if ( item.equals("CENV_KC") )
					setDouble("CENV", cDokEval.round(getDouble("CENV_KC")/kurz_g_n, 2));
						
		return true;
	}
	
	public boolean AUTA_EA03_onValidate(String item) {
    // Sellers cannot choose a category blocked for them; returning false rejects the value.
    if ( item.equals("KKAT") && je_prodejce ) {
			sql.SqlImme("SELECT BLOK_PRODEJCE FROM NZ128 WHERE KOD='"+sqlText(getText("KKAT"))+ "'",1);
			if ( "A".equals(sql.SqlImmeNext()) ) {
				applet.errText("Tato kategorie je prodejcům nepřístupná.");
				return false;
			}
    }
        else if ( item.equals("DEV") && cJunoEval.getDefMena().equals(getText("MENA")) )
			setDouble("CASTKA", getDouble("DEV"));
        else if ( item.equals("CASTKA") && cJunoEval.getDefMena().equals(getText("MENA")) )
			setDouble("DEV", getDouble("CASTKA"));
		
		// In bazar mode the DEV and DEV_KC pair is converted at kurz_g_n, and KVU rows take the
		// form's currency.
		if ( bazar ) {
			if (item.equals("KKAT")) {
				if ( "KVU".equals(getText()) ) {
		  		setDouble("DEV_KC", cDokEval.round(getDouble("DEV")*kurz_g_n, 2));
					setText("MENA", mena_g);
				}
			}
			else
				if (item.equals("DEV"))
					setDouble("DEV_KC", cDokEval.round(getDouble("DEV")*kurz_g_n, 2));
				else
					if (item.equals("DEV_KC"))
						setDouble("DEV", cDokEval.round(getDouble("DEV_KC")/kurz_g_n, 2));
		}
		
		return true;
	}
	
	public boolean AUTA_EA04_onValidate(String item) {
		return true;
	}
	
	public boolean AUTA_EA05_onValidate(String item) {
		if ( zdk_g.equals("x") ) return true;
		
		// K_P of the discount code decides whether its amounts are converted to Kč; only "K" rows
		// get the conversion.
		String sel = "SELECT K_P FROM NZ173 WHERE KOD ='"+sqlText(getText("KSLE"))+"'";
		sql.SqlImme( sel, 1);
		String sK_P = sql.SqlImmeNext();

		if ( "K".equals(sK_P) ) {
			// Missing Kč values are derived first, e.g. CENS 100 at kurz_g_n 25 gives CENS_KC
			// 2500.00.
			if ( getDouble("CENS_KC") == 0 )
				setDouble("CENS_KC", cDokEval.round(getDouble("CENS")*kurz_g_n, 2));
			if ( getDouble("CENS_D_KC") == 0 )
				setDouble("CENS_D_KC", cDokEval.round(getDouble("CENS_D")*kurz_g_n, 2));
		}
		
		if (item.equals("AN")) {
			if ( "A".equals(getText()) ) {
				setText("ZAPO","1");
				if ( "K".equals(sK_P) ) {
					setDouble("CENS", cDokEval.round(getDouble("CENS_KC")/kurz_g_n, 2));
					setDouble("CENS_D", cDokEval.round(getDouble("CENS_D_KC")/kurz_g_n, 2));
				}
			}
		}
		else
			if ( item.equals("CENS") ) {
				if ( "K".equals(sK_P) ) {
					setDouble("CENS_KC", cDokEval.round(getDouble("CENS")*kurz_g_n, 2));
				}
			}
			else
				if ( item.equals("CENS_D") ) {
					if ( "K".equals(sK_P) ) {
						setDouble("CENS_D_KC", cDokEval.round(getDouble("CENS_D")*kurz_g_n, 2));
					}
				}
				else
					if ( item.equals("CENS_KC") ) {
						if ( "K".equals(sK_P) ) {
							setDouble("CENS", cDokEval.round(getDouble("CENS_KC")/kurz_g_n, 2));
						}
					}
		return true;
	}
	
	public boolean AUTA_EA06_onValidate(String item) {
		// Event codes can be blocked for sellers, through BLOK_PRODEJCE or NOEDIT_PRODEJCE, or for
		// buyers, through NOEDIT_VYKUPCI.
		if (item.equals("KUDA")){
      if ( je_prodejce ) {
				sql.SqlImme("SELECT BLOK_PRODEJCE,NOEDIT_PRODEJCE FROM NZ190 WHERE KOD='"+sqlText(getText("KUDA"))+ "'",2);
				if ( "A".equals(sql.SqlImmeNext()) || "A".equals(sql.SqlImmeNext()) ) {
					applet.errText("Tato událost je prodejcům nepřístupná.");
					return false;
				}
      }
      
      if ( je_vykupci ) {
				sql.SqlImme("SELECT NOEDIT_VYKUPCI FROM NZ190 WHERE KOD='"+sqlText(getText("KUDA"))+ "'",1);
				if ( "A".equals(sql.SqlImmeNext()) ) {
					applet.errText("Tato událost je výkupčím nepřístupná.");
					return false;
				}
      }
			
			// For a PLV event the user is asked only while UPDATEPLV is empty; the answer "A" is
			// kept on the form for the save.
			if ( "PLV".equals(getText()) && nullStr(getFormText("UPDATEPLV")) && applet.yesNoText("Chcete (při uložení dat) upravit záznamy o platbách v seznamu částek?") )
				setFormText("UPDATEPLV", "A");
		}
		
		return true;
	}
	
	public boolean AUTA_EA08_onValidate(String item) {
		return true;
	}
	
	public boolean ZKARTY_onValidate(String item) {
		// Only changes of TYP or CISLO trigger the check of the card number.
		if ( ",TYP,CISLO,".indexOf(item) != -1 )
	    tZKARTY.verify(ZKARTY.getNamedColText("CISLO"), ZKARTY.getNamedColText("TYP"), null, null);
		return true;
	}
	
	public boolean SC03_onValidate(String item) {
		return true;
	}
	
	/**
	 * Reloads the form from the list grid's current row, by its A_KOD.
	 */
	void refr(cBrowse bb) {
		form.clear();
		setText("A_KOD", bb.getNamedColText("A_KOD"));
		form.load();
	}
	
  /**
   * prechazeni po browsech
   * @param target 0 = prvni, -1 = předchozí, 1 následující, 2 = poslední
   */
	void skip(int target) {
    // The record must be saved first; the list form AUTA_EA01 or AUTA_EB01 supplies the row order,
    // and nothing happens when it is not open.
    if (!form.checkModifyAndSave("A_KOD")) return;
		cBrowseForm b = (cBrowseForm)applet.getTypedForm("AUTA_"+EA0+"1", cBrowseForm.class, false);
		if ( b!=null ) {
			cBrowse bb = b.browse;
			int cc = bb.colCurrent();
			int rc = bb.rowCurrent();
			// -1 and 0 need a row before the current one, 1 needs one after it, and 2 always jumps
			// to the last row; e.g. rc 4 of 10 rows with target 1 moves to row 5.
			switch( target ) {
				case -1: 	if ( rc > 0 )
					if ( bb.scrollTo(rc-1, cc) )
						refr(bb);
					break;
				case 0: 	if ( rc > 0 )
					if ( bb.scrollTo(0, cc) )	
						refr(bb);
					break;
				case 1: 	if ( rc+1 < bb.totalRows() )
					if ( bb.scrollTo(rc+1, cc) )
						refr(bb);
					break;
				case 2: 	if ( bb.scrollTo(bb.totalRows()-1, cc) )
					refr(bb);
					break;
			}
		}
	}
	
	void dokCopy() {
  	// Keeps the other form values while the grids and the key fields A_KOD, KJ and SCID are
  	// emptied; onSaveOk fills A_KOD from the server reply when it is 0.
  	AUTA_EA02.clear();
  	AUTA_EA03.clear();
  	AUTA_EA04.clear();
  	AUTA_EA05.clear();
  	AUTA_EA06.clear();
  	
  	this.setText("A_KOD","");
    this.setText("KJ","");
    this.setText("SCID","");
	}
	
	String ea0() {
		// Parameter naming the table prefix for server actions, EB0 in bazar mode and EA0
		// otherwise.
		return bazar ? par("EA0", "EB0") : par("EA0", "EA0");
	}
	
	public boolean onMenu(cMenu m){
	    switch (m.menuId){
		  // Menu IDs 8 to 11 map to the targets of skip.
		  case 8:  skip(0); break;  // prvni
		  case 9:  skip(-1); break; // predchozi
		  case 10: skip(1); break;  // nasledujici
		  case 11: skip(2); break;  // posledni

		  case 15: // smazani
			    // _DEL is set to "A" only for the length of the save and then cleared; the form
			    // closes only when the save succeeds.
			    if ( this.form.checkModifyAndSave("A_KOD")  )
			    	if ( applet.yesNo("stdconfirm|delete") ) {
			    		setText("_DEL", "A"); 
			    		boolean ok = this.form.save();
			    		setText("_DEL", "");
			    		if ( ok ) {
			    			this.form.clear();
			    			this.form.close();
			    		}
			    	}
			    return true;

      case 27:
	        if ("protokol".equals(m.getVariant())) {
	        	// Shows the handover protocol already stored in DMS if one exists; otherwise it is
	        	// printed, optionally for the leasing company when PARO is filled.
	        	sql.SqlImme("SELECT B.A_KOD FROM MRDETAIL B,"+EA0+"1 A, MRTYP C WHERE B.ROOT=A.DMSA AND B.TYP=C.TKOD AND C.ZKR IN ('PPR','PRV') AND A.A_KOD=0"+getInt("A_KOD"),1);
	        	if ( sql.result() )
	        		applet.hp("../../dms/forms/show_dok.hp"+par("A_KOD",sql.SqlImmeNextInt()));
	        	else {
	        		String ZAK_LEAS = "";
	        		if ( !nullField("PARO") && applet.yesNoText("Chcete tisknout protokol pro leasingovou společnost?") )
	        			ZAK_LEAS = "A";
	        		// EAB gets the first two letters of the prefix, "EA" or "EB".
	        		applet.hp("dms", "ea_protokol.hp"+par("EAB", EA0.substring(0,2))+par("EA01_AKOD",getText("A_KOD"))+par("ZAK_LEAS",ZAK_LEAS));
	        	}
	        	return true;
	        }
	        if ("rekap".equals(m.getVariant())) {
	        	wro("auta_rekap.wro"+par("input","Y")+ctlPar("A_KOD")+par("EA0",EA0));
	        	return true;
	        }
	        if ("karta".equals(m.getVariant())) {
	        	wro((je_prodejce?"auta_karta_prod.wro":"auta_karta.wro")+ctlPar("A_KOD")+par("input","Y")+par("EA0",EA0));
	        	return true;
	        }
	        if ("vykup".equals(m.getVariant())) {
	        	hp("auta_eb_vykup.hp"+par("input","Y")+ctlPar("A_KOD")+par("EA0",EA0));
	        	return true;
	        }
	        if ("zprostred".equals(m.getVariant())) {
	        	hp("auta_eb_zprostred.hp"+par("input","Y")+ctlPar("A_KOD")+par("EA0",EA0));
	        	return true;
	        }

	        if ("prevzeti_vozu".equals(m.getVariant())) {
	        	// Needs an SMT event in EB06 before the takeover script runs; the local script
	        	// path is tried first, then the shared one.
	        	sql.SqlImme("select max(DAUD) FROM EB06 WHERE KUDA='SMT' AND A_KOD="+getInt("A_KOD"), 1);
	        	if ( nullStr(sql.SqlImmeNext()) ) {
	        		applet.errText("Dosud nebyla vytištěna výkupní smlouva.");
	        		return true;
	        	}
	        	byte[] b = applet.loadFastXURL("nortanor_loc/prevzeti_vozu.vbs");
						if ( b == null )
		        	b = applet.loadFastXURL("nortanor/prevzeti_vozu.vbs");
						String s = new String(b);
						JavaScripter js = new JavaScripter(s);
						cJunoEval.runWScript(js.runSubscript());
	        	break;
	        }

	        if ("zkarta".equals(m.getVariant())) {
						if ( ZKARTY!=null && ZKARTY.rowCurrent()>-1 )
						    tZKARTY.printZKARTA(ZKARTY);
	        	return true;
	        }
	        
	        if ("smlouva".equals(m.getVariant())) {
	        	sql.SqlImme("SELECT B.A_KOD FROM MRDETAIL B,"+EA0+"1 A, MRTYP C WHERE B.ROOT=A.DMSA AND B.TYP=C.TKOD AND C.ZKR IN ('BPR','PRO') AND (B.STAV!='X' OR B.STAV IS NULL) AND A.A_KOD=0"+getInt("A_KOD"),1);
	        	if ( sql.result() )
	        		applet.hp("../../dms/forms/show_dok.hp"+par("A_KOD",sql.SqlImmeNextInt()));
	        	return true;
	        }
	        if ("dodatky".equals(m.getVariant())) {
	        	// Opens every matching contract amendment, one call per row.
	        	sql.SqlImmeRows("SELECT B.A_KOD FROM MRDETAIL B,"+EA0+"1 A, MRTYP C WHERE B.ROOT=A.DMSA AND B.TYP=C.TKOD AND C.ZKR IN ('DOD','DOS') AND A.A_KOD=0"+getInt("A_KOD"),1,-1);
	        	while ( sql.result() ) {
	        		applet.hp("../../dms/forms/show_dok.hp"+par("A_KOD",sql.SqlImmeNextInt()));
	        		sql.fetchNext();
	        	}
	        	return true;
	        }
	        
	        // Variants not matched above are offered to the focused grid before falling back to
	        // super.onMenu.
	        if ((form != null) && form.isBrowseMsg(m)) {
	        	cBrowse b = form.getFocusedBrowse( form.getFocusOwner() );
	        	if ( b!=null ) if ( form.handleBrowseMenu(m, b) )return true;
	        }
	        
	        break;

	      case 32:
	        // Opens the document of the selected row; a ROK of 0 means no document.
	        if ( browse == AUTA_EA04 ) { // otevreni dokladu
	        	int r = cApplet.string2int(AUTA_EA04.getNamedColText("ROK"));
	        	String d = AUTA_EA04.getNamedColText("DDOK");
	        	String p = AUTA_EA04.getNamedColText("PREFIX");
	        	int c = cApplet.string2int(AUTA_EA04.getNamedColText("CDOK"));
	        	if ( r!= 0 ) cDokForm.edit(r, d, p, c);
	        	return true;
	        }
	        if ( browse == ZKARTY ) {
	        	ZKARTY.openPF("ZKARTA", "CISLO", "CISLO");
	        	return true;
	        }
	        // jinak pokracuje jako default

	      default:
	        if ( m.menuId == 6 && "dok".equals(m.getVariant()) ) {
	        	dokCopy();
	        	return true;
	        }

	        // With no grid focused, the first visible one in this fixed order receives the
	        // command.
	        if ((form != null) && form.isBrowseMsg(m)) {
	        	cBrowse b = form.getFocusedBrowse( form.getFocusOwner() );
	        	if ( b == null )
	        	{
	        		if ( AUTA_EA02.isShowing() ) b = AUTA_EA02;
	        		if ( b == null )
	        			if ( AUTA_EA03.isShowing() ) b = AUTA_EA03;
	        		if ( b == null )
	        			if ( AUTA_EA04.isShowing() ) b = AUTA_EA04;
	        		if ( b == null )
	        			if ( AUTA_EA05.isShowing() ) b = AUTA_EA05;
	        		if ( b == null )
	        			if ( AUTA_EA06.isShowing() ) b = AUTA_EA06;
	        		if ( b == null )
	        			if ( AUTA_EA08 !=null && AUTA_EA08.isShowing() ) b = AUTA_EA08;
	        		if ( b == null )
	        			if ( ZKARTY != null && ZKARTY.isShowing() ) b = ZKARTY;
	        		if ( b == null )
	        			if ( SC03 != null && SC03.isShowing() ) b = SC03;
	        	}
	        	if ( b!=null ) if ( form.handleBrowseMenu(m, b) )return true;
	        }
	        return super.onMenu(m);

	      // Selected by value even though it comes after default; each variant breaks to
	      // super.onMenu.
	      case 100000:
	        if ("fleet_claim".equals(m.getVariant())) {
						byte[] b = applet.loadFastXURL("nortanor_loc/fleet_claim.vbs");
						if ( b == null )
		        	b = applet.loadFastXURL("nortanor/fleet_claim.vbs");
						String s = new String(b);
						JavaScripter js = new JavaScripter(s);
						cJunoEval.runWScript(js.runSubscript());
	        	break;
	        }
	        
					if ("rekap".equals(m.getVariant())) {
						// Both the rekap and std actions run on the server and reload the form
						// when the reply is non-null.
						if ( applet.fastX().DX("auta_events",ea0()+ctlPar("A_KOD")+par("_act","xRekapitulace"))!=null ) {
							applet.okBox("Hotovo.", "Informace");
							this.form.refresh();
						}
						break;
	        }
					
					if ("std".equals(m.getVariant())) {
						if ( applet.fastX().DX("auta_events",ea0()+ctlPar("A_KOD")+par("_act","xStd"))!=null ) {
							applet.okBox("Hotovo..", "Informace");
							this.form.refresh();
						}
					}
					break;
	    }
	    
	    return super.onMenu(m);
	  }

  public void iOnFetch(int row) {
  }

	/**
	 * A new record takes the A_KOD returned by the server.
	 */
	public void onSaveOk(FastX f)  {
		if ( getInt("A_KOD") == 0)
			setText("A_KOD", f.readData);
	}
		
	//############################################################
	// METODY A VYSLEDKY pro Tlacitka
	//############################################################
	//cenap_g_137		: vysledek z EA_Get_Cena137()
	//mena_g_135		: vysledek z EA_Get_Mena135()

	// provedeni (KPRO) dle kodu modelu
	public String EA_ProvedeniM(String sKMOD){
		// Each lookup returns the first column of the first row; the composite methods chain them,
		// e.g. EA_OznaceniM goes KMOD to KPRO to KZNA to KOZN.
		String sel = "SELECT KPRO FROM NZ137 WHERE KOD='"+sqlText(sKMOD)+"'";
		sql.SqlImme( sel, 1);
		String sKPRO = sql.SqlImmeNext();
		return sKPRO;
	}

	public String EA_ZnackaP(String sKPRO){
		String sel = "SELECT KZNA FROM NZ192 WHERE KOD='"+sqlText(sKPRO)+"'";
		sql.SqlImme( sel, 1);
		String sKZNA = sql.SqlImmeNext();
		return sKZNA;
	}

	public String EA_ZnackaM(String sKMOD){
		String sKZNA = EA_ZnackaP( EA_ProvedeniM(sKMOD) );
		return sKZNA;
	}

	public String EA_OznaceniZ(String sKZNA){
		String sel = "SELECT KOZN FROM NZ136 WHERE KOD='"+sqlText(sKZNA)+"'";
		sql.SqlImme( sel, 1);
		String sKOZN = sql.SqlImmeNext();
		return sKOZN;
	}

	public String EA_OznaceniP(String sKPRO){
		String sKOZN = EA_OznaceniZ( EA_ZnackaP(sKPRO) );
		return sKOZN;
	}

	public String EA_OznaceniM(String sKMOD){
		String sKOZN =  EA_OznaceniP( EA_ProvedeniM(sKMOD) );
		return sKOZN;
	}

	public String EA_NazevCV(String sKVYB){
		String sel = "SELECT NAZEV FROM NZ129 WHERE KOD='"+sqlText(sKVYB)+"'";
		sql.SqlImme( sel, 1);
		String sNAZEVC = sql.SqlImmeNext();
		return sNAZEVC;
	}

	// KOD MODELU / MODEL / PROVEDENI / ZNACKA / OZNACENI / CENAP
	public double EA_Get_Cena137(){
		// Also caches the price in cenap_g_137.
		sql.SqlImme( "SELECT CENAP FROM NZ137 WHERE KOD='"+sqlText(getText("KMOD"))+"'",1);
		cenap_g_137 = sql.SqlImmeNextDouble();
		return cenap_g_137;
	}
	
	/**
	 * The currency of the NZ136 level wins, then that of NZ135, then the default currency, so a
	 * non-empty value comes back when getDefMena returns one.
	 */
	public String EA_Get_Mena135(){  // defaultni cizi mena modelu
		String s = getText("KMOD");
		sql.SqlImme("SELECT D.MENA,C.MENA FROM "+
				  	"NZ135 D,"+
				    "NZ136 C,"+
				    "NZ192 B,"+
				    "NZ137 A"+
					" WHERE D.KOD=C.KOZN AND C.KOD=B.KZNA AND B.KOD=A.KPRO AND A.KOD='"+sqlText(s)+"'",2);
		mena_g_135 = sql.SqlImmeNext();
		mena_g_136 = sql.SqlImmeNext();
		
		if ( nullStr(mena_g_136) ) mena_g_136 = mena_g_135;
		if ( nullStr(mena_g_136) ) mena_g_136 = cJunoEval.getDefMena();

		mena_g_135 = mena_g_136;
		
		return mena_g_136; // cizi mena vybraneho modelu
	}
	
	/**
	 * A zero rate is replaced by 1.0 both in kurz_g_n and in KURZ.
	 */
	public void EA_Get_Akt_Kurz(){
		kurz_g_n = this.getDouble("KURZ");
		if ( kurz_g_n==0 ){
			kurz_g_n = 1.0;
			setDouble("KURZ",1.0);
		}
	}
	
	public void EA_Get_Puv_Kurz(){
		kurz_g_o = this.getDouble("KURZ");
		if ( kurz_g_o==0 ){
			kurz_g_o = 1.0;
			setDouble("KURZ",1.0);
		}
	}
	/**
	 * Rebases the stored Kč amounts from the old rate to the new one, e.g. CENM 1000 at kurz_g_o
	 * 25 with CENM_KC 0 gives CENM_KC 25000, and at kurz_g_n 24 CENM becomes 1041.67.
	 */
	public void EA_ZmenyDleKurzu() {
		zdk_g = "A";
		EA_Get_Akt_Kurz();
		if ( getDouble("CENM_KC")==0 )
			setDouble("CENM_KC", cDokEval.round(getDouble("CENM")*kurz_g_o, 2));
		setDouble("CENM", cDokEval.round(getDouble("CENM_KC")/kurz_g_n, 2));
		int ii = 0;

		String rowid = defStr(getText("ROWID"));
		// validating is set for the duration of the row updates and cleared at the end.
		validating=true;
		
		if ( bazar ) {
			if ( !rowid.equals( defStr(rwdAUTA_EA03)) )
				rwdAUTA_EA03 = rowid;
			
			// In bazar mode, KVU amount rows get the same treatment and the form's currency.
			ii = AUTA_EA03.totalRows();
			for ( int i = 0; i < ii; i++) {
    		if ("KVU".equals(AUTA_EA03.getNamedColText(i, "KKAT"))) {
    			if ( "".equals(AUTA_EA03.getNamedColText(i, "DEV_KC")) )
    				AUTA_EA03.setNamedColDouble(i, "DEV_KC", cDokEval.round(AUTA_EA03.getNamedColDouble(i, "DEV")*kurz_g_o, 2));
					AUTA_EA03.setNamedColDouble(i, "DEV", cDokEval.round(AUTA_EA03.getNamedColDouble(i, "DEV_KC")/kurz_g_n, 2));
					AUTA_EA03.setNamedColText(i, "MENA", mena_g);
    		}
			}
		}
		
		// vybavy
		if ( !rowid.equals( defStr(rwdAUTA_EA02)) ) {
			// Loads the grids for the current record first, so that their rows exist before they
			// are converted.
			reVybavaSlevy(true, false);
			rwdAUTA_EA02 = rowid;
		}
		
		ii = AUTA_EA02.totalRows();
		for ( int i = 0; i < ii; i++) {
  			// Only rows switched on with AN converted; an empty Kč value is first derived from the
  			// foreign price at the old rate.
  			if ( "A".equals(AUTA_EA02.getNamedColText(i, "AN"))) {
      			if ( "".equals(AUTA_EA02.getNamedColText(i, "CENV_KC")) ) 		
  					AUTA_EA02.setNamedColDouble(i, "CENV_KC", cDokEval.round(AUTA_EA02.getNamedColDouble(i, "CENV")*kurz_g_o, 2));
  				AUTA_EA02.setNamedColDouble(i, "CENV", cDokEval.round(AUTA_EA02.getNamedColDouble(i, "CENV_KC")/kurz_g_n, 2));
    		}
		}
		
		// slevy
		if ( !rowid.equals( defStr(rwdAUTA_EA05)) ) {
			reVybavaSlevy(false,true);
			rwdAUTA_EA05 = rowid;
		}
		
		ii = AUTA_EA05.totalRows();
		for ( int i = 0; i < ii; i++) {
  			if ( "A".equals(AUTA_EA05.getNamedColText(i, "AN"))) {
  				// K_P is looked up for each row, because only "K" discounts carry Kč amounts.
  				String sel = "SELECT K_P FROM NZ173 WHERE KOD ='"+sqlText(AUTA_EA05.getNamedColText(i, "KSLE"))+"'";
  				sql.SqlImme( sel, 1);
  				String sK_P = sql.SqlImmeNext();

  				if ( "K".equals(sK_P) ) {
      			if ( "".equals(AUTA_EA05.getNamedColText(i, "CENS_KC")) ) 	
  					AUTA_EA05.setNamedColDouble(i, "CENS_KC", cDokEval.round(AUTA_EA05.getNamedColDouble(i, "CENS")*kurz_g_o, 2));
      			if ( "".equals(AUTA_EA05.getNamedColText(i, "CENS_D_KC")) )     		
    					AUTA_EA05.setNamedColDouble(i, "CENS_D_KC", cDokEval.round(AUTA_EA05.getNamedColDouble(i, "CENS_D")*kurz_g_o, 2));
	
  					AUTA_EA05.setNamedColDouble(i, "CENS", cDokEval.round(AUTA_EA05.getNamedColDouble(i, "CENS_KC")/kurz_g_n, 2));
  					AUTA_EA05.setNamedColDouble(i, "CENS_D", cDokEval.round(AUTA_EA05.getNamedColDouble(i, "CENS_D_KC")/kurz_g_n, 2));
  				}
    		}
		}
		validating=false;
		// Later rate changes then start from the rate just applied.
		kurz_g_o = kurz_g_n;
		
		zdk_g = "N";
	}
	
	public void EA_Set_Akt_Kurz(){
		// The rate is taken relative to the model currency, e.g. 25.0 / 0.5 = 50.0, and rounded to
		// six decimals.
		kurz_g_n = cDokEval.getKurz_OB(getText("MENA"), "EA","");
		
		double mena_kurzPOZ = cDokEval.getKurz_OB(EA_Get_Mena135(), "EA","");
		
		kurz_g_n = kurz_g_n/mena_kurzPOZ;
		if (kurz_g_n==0 || mena_kurzPOZ==0) kurz_g_n = 1.0; // no rate of MENA or of the model's currency: 1
		kurz_g_n=cDokEval.round(kurz_g_n,6);
		setDouble("KURZ", kurz_g_n);
	}
	
	public void iSetObject(cBrowse b) {
	}

	public static String[] autoByVIN() {
		return autoByVIN("A.A_KOD,A.MODEL,A.SPZN");
	}

	/**
	 * Asks for a VIN and matches it against KAR1, KAR1B and KAR2 of EA01; null when the prompt is
	 * cancelled or nothing matches.
	 */
	public static String[] autoByVIN(String cols) {
		cApplet a = cApplet.instance();
		FastXSql s = cApplet.sql();
		String[] r = a.inputParams("Zadejte VIN", "VIN", "","NC");
		if ( r != null &&r.length > 0) {
			String[] x = cApplet.strTokenize(cols, ",");
			// The column count passed is the number of tokens in cols, or 1 when none are found,
			// but only the first three values are returned.
			s.SqlImme("SELECT "+cols+" FROM EA01 A,NZ137 M WHERE A.KMOD=M.KOD AND (A.KAR1 ## A.KAR1B ## A.KAR2)='"+sqlText(r[0])+"'", x==null || x.length==0 ? 1 : x.length);
			if ( s.result() ) {
				r = new String[3];
				r[0] = s.SqlImmeNext();
				r[1] = s.SqlImmeNext();
				r[2] = s.SqlImmeNext();
				return r;
			}
		}
		return null;
	}

	private static String sqlText(String v) {
		// Doubles single quotes for SQL string literals; null is returned unchanged.
		return v == null ? null : v.replace("'", "''");
	}
	

  public String WCM_getBINDS() {
    // Returns e.g. "EA01:123", or null while the record has no A_KOD.
    String s = __form.getText("A_KOD");
    return !cApplet.nullStr(s) ? EA0+"1:"+s : null;
  }    
  
  public boolean drop(DataTransfers.cDropTarget D) {
    // Drops are handled by the shared document helper with the form and its A_KOD key.
    return cDokEval.form_drop(this, __form, "A_KOD", D);
  }
  
  void setUmisteni(String NOT, String ctl) {
    // NOT is "" or "NOT", so the same queries pick DOP events or all other events.
    int A_KOD = getInt("A_KOD");
    sql.SqlImme("SELECT MAX(DAUD),COUNT(*) FROM "+EA0+"6 WHERE A_KOD="+A_KOD+" AND KUMI IS NOT NULL AND "+NOT+" KUDA IN ('DOP')", 2);
    String daud = sql.SqlImmeNext();
    int cnt = sql.SqlImmeNextInt();
    
    // Without a matching event the control is left as it was.
    if ( cnt < 1 ) return;
    
    String select = "";
    
    // If no event has a date, the location comes from the undated ones; otherwise from those on or
    // after the latest date, shown as "code/ name".
    if ( nullStr(daud) ) {
     select = "SELECT MAX(A.KUMI),MAX(B.NAZEV) FROM "+EA0+"6 A,NZ172 B WHERE A.KUMI=B.KOD AND A.A_KOD="+A_KOD+" AND A.DAUD IS NULL AND "+NOT+" A.KUDA IN ('DOP')";
    }
    else{
    	select = "SELECT MAX(A.KUMI),MAX(B.NAZEV) FROM "+EA0+"6 A,NZ172 B WHERE A.KUMI=B.KOD AND A.A_KOD="+A_KOD+" AND A.DAUD>="+ctDateTime.sDate2SQL(daud)+" AND "+NOT+" A.KUDA IN ('DOP')";
    }
    sql.SqlImme(select, 2);
    setText(ctl, defStr(sql.SqlImmeNext())+"/ "+defStr(sql.SqlImmeNext()));
    
  }
  
  public boolean canSave() {
  	if ( !super.canSave() ) return false;
  	
  	// Text beyond 250 characters is cut off instead of rejecting the save.
  	if ( !nullField("POZ3") && getText("POZ3").length()>250 )
  		setText("POZ3", getText("POZ3").substring(0,250));

  	if ( !nullField("FC_TEXT") && getText("FC_TEXT").length()>250 )
  		setText("FC_TEXT", getText("FC_TEXT").substring(0,250));
  	
  	// validace: je-li vozidlo, musi mit id
  	if ( !nullField("A_KOD") && nullField("SCID") ) {
  		applet.errText("Vyplňte ID inventáře.");
  		return false;
  	}
  	
  	return true;
  }

	/**
	 * Amount and event rows carry NOEDIT flags for each role; for discounts K_P decides which
	 * price columns are editable.
	 */
	@Override
	public boolean iOnEditCell(cBrowse b, Component editor) {
    String brn = b.getName().toUpperCase();
    if ( brn.endsWith("03") || brn.endsWith("06") ) {
      if ( je_prodejce )
        return !"A".equals(b.getNamedColText("NOEDIT_PRODEJCE"));
      else
        if ( je_vykupci )
          return !"A".equals(b.getNamedColText("NOEDIT_VYKUPCI"));
    }
		if ( brn.endsWith("05") ) {
			String k_p = b.getTableDataText(b.rowCurrent(), b.colID("K_P"));
			String s = b.cols[b.modelId()].name;
			// "P" discounts lock the CENS columns and "K" discounts lock the SLEP columns; the
			// commas around the name keep e.g. CENS from matching CENS_D.
			if ( "P".equals(k_p) && ",CENS,CENS_D,CENS_KC,CENS_D_KC,".indexOf(","+s+",")!=-1 )
				return false;
			if ( "K".equals(k_p) && ",SLEP,SLEP_D,".indexOf(","+s+",")!=-1 )
				return false;
		}
		return true;
	}


	/**
	 * Deleting follows the same NOEDIT flags; without a role flag every row may be deleted.
	 */
	@Override
	public boolean iOnDeleteRow(cBrowse b, int row) {
    if ( je_prodejce )
      return !"A".equals(b.getNamedColText(row, "NOEDIT_PRODEJCE"));
    else
      if ( je_vykupci )
        return !"A".equals(b.getNamedColText(row, "NOEDIT_VYKUPCI"));
      else
        return true;
	}
	// Hide auto
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Checking HIDDEN stamps the current user and time, unchecking clears them; setForm is
		// needed because the event comes straight from the control.
		if ( !ignoreSelectHidden ) {
			if ( e.getStateChange() == ItemEvent.SELECTED ) {
				this.setForm(__form);
				this.setText("HIDDEN_USR", applet.USER);
				this.setText("HIDDEN_DAT", ctDateTime.nowStr());
				this.endAction();
				
			}
			else {
				this.setForm(__form);
				this.setText("HIDDEN_USR", null);
				this.setText("HIDDEN_DAT", null);
				this.endAction();
			}
		}
	}
	
}
