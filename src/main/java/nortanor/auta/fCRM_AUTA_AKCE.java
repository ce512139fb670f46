/*
 * Builds a filtered search over records linked to the catalogue tables NZ137/NZ192/NZ136 and turns
 * the selected rows into an action or into contact entries. In form mode onCreate binds the extra
 * filter panel, the OD/DO date edits and four checkboxes; in browse mode it keeps the browse's
 * base select and registers itself as row fetcher. PB_RUN calls select, which resolveQueries turns
 * into one static query: resolveEA0 reads the panel through autoFindExtra_Search into a WHERE
 * fragment, and union branches built from unionsel add PRV/PRO rows from both the ea0 and eb0
 * tables. While rows are fetched, iOnFetch fills phone, mail and contact id for rows whose ZDROJ
 * is 2.
 */
package nortanor.auta;

import fastx.FastX;
import fastx.ctDateTime;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cCheckBox;
import freelance.cEdit;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.iBrowseFetcher;

public class fCRM_AUTA_AKCE extends cUniEval implements iBrowseFetcher{
	tAutoFindExtra EXTRA;
	cEdit OD;
  cEdit DO;
  cCheckBox CB_NAB;
  cCheckBox CB_PRV;
  cCheckBox CB_PRO;
  cCheckBox CB_OST;
  cBrowse CRM_AUTA_AKCE;

  
  PF __form;
  String select;
  String query;

  /**
   * Union branch appended by resolveQueries, so its column list must match the browse's base
   * select column for column. The ea0 prefix and the 'PRV' literal are rewritten textually to make
   * the eb0 and 'PRO' variants. The text ends inside the WHERE clause so that " AnD cond" can be
   * appended, and it skips rows whose dmsa already appears as an mrdetail root of typ 13.
   */
  static String unionsel = "select 0,d.koso,NULL,d.paru,f.nazev,NULL,NULL,d.inf_verze,"+"#datepart[e06."+"daud],e06.text,d.a_kod,0,d.dmsa,d.kar1##d.kar1b##d.kar2,2 "+"from ea01 d,ea06 e06, nz137 vr, nz192 pr, nz136 md, nz241 zm, nza46 f "+
    "where vr.kod=d.kmod and vr.kpro=pr.kod and pr.kzna=md.kod and md.kzmo=zm.kod and #=[d.paru,f.kod] and d.a_kod=e06.a_kod and e06.kuda='PRV' and (d.dmsa is null or d.dmsa is not null and d.dmsa not in (select mrdetail.root from mrdetail where mrdetail.typ=13 and root is not null))    ";

	/**
	 * In browse mode, the select captured here is the base for every later putStaticQuery, and
	 * setFetcher makes iOnFetch run for each fetched row.
	 */
	@Override
	public void onCreate(String name) {
		super.onCreate(name);
    if (inForm()) {
    	__form= (PF)form;
    	form.setCheckModifyOnCancel(false);
    	EXTRA = (tAutoFindExtra)form.getComponent("EA_AUTOFINDEXTRA");
      OD = getEdit("OD");
      DO = getEdit("DO");
      CB_NAB = (cCheckBox)getControl("CB_NAB");
      CB_PRV = (cCheckBox)getControl("CB_PRV");
      CB_PRO = (cCheckBox)getControl("CB_PRO");
      CB_OST = (cCheckBox)getControl("CB_OST");
      }
    else {
    	CRM_AUTA_AKCE = browse;
      select = CRM_AUTA_AKCE.getSelect();
      CRM_AUTA_AKCE.setFetcher(this);
      }	
	}
	
	/**
	 * NAB, PRO and PRV start checked and OST unchecked, so a new search is limited by default to
	 * those three type codes.
	 */
	@Override
	public void onNew() {
		super.onNew();
    if (inForm()) {
    	EXTRA.refresh(false);
      CB_NAB.control.setSelected(true);
      CB_PRO.control.setSelected(true);
      CB_PRV.control.setSelected(true);
      }
	}

	public void select() {
		query = null;
  	resolveQueries();
    CRM_AUTA_AKCE.refreshData();
		}

	public void addToQuery(String text) {
		if (query==null) query="";
		if (query.length()>0) query += " AND ";
		query += "("+text+")"; 
		}

	/**
	 * For example, with only PRV checked the result is "base AND cond union PRV-branch(ea0) AND
	 * cond1 union PRV-branch(eb0) AND cond1".
	 */
	public void resolveQueries() {
		String cond  = resolveEA0();
		String select_0 ="";
    String select_1 ="";
		// A fallback of 1=1 keeps "select AND cond" valid SQL when no filter is set.
		if (nullStr(cond)) {
			cond = "1=1";
			}
		// the ea0* tables are queried again as eb0*
		if (CB_PRV.control.isSelected() || CB_OST.control.isSelected()) {
			// The union branches have no T or m alias, so the type and date filters are renamed to
			// the e06 columns they use instead.
			String cond1 = cond.replaceAll("T.ZKR", "E06.KUDA").replaceAll("m.datum", "E06.DAUD");
			select_0 = " union "+unionsel+" AnD "+cond1+" union "+unionsel.replaceAll("ea0","eb0")+" AnD "+cond1;
			}
		if (CB_PRO.control.isSelected() || CB_OST.control.isSelected()) {
      String cond1 = cond.replaceAll("T.ZKR", "E06.KUDA").replaceAll("m.datum", "E06.DAUD");
      // Same as the PRV branch, but the kuda literal is switched to 'PRO'.
      select_1 = " union "+unionsel.replaceAll("'PRV'","'PRO'")+" AnD "+cond1+
                 " union "+unionsel.replaceAll("ea0","eb0").replaceAll("'PRV'","'PRO'")+" AnD "+cond1;
			}
		// The base select must already end in a WHERE condition, because the filter is joined to
		// it with " AND ".
		CRM_AUTA_AKCE.putStaticQuery(select+" AND "+cond+select_0+select_1);
		}

	
	/**
	 * Only one of VERZE, PROVEDENI, MODEL, ZMODEL or VYROBCE is set here. VERZE and PROVEDENI go
	 * into modstr as NZ137 column tests, while the other three become joined subqueries. For
	 * example, PROVEDENI=X with MOTOR=Y gives "D.KMOD IN (SELECT KOD FROM NZ137 WHERE KPRO='X' AND
	 * KMOT='Y')". The method returns null when nothing was added.
	 */
	String resolveEA0() {
		r = new StringBuffer();
    autoFindExtra_Search();

		String 	modstr = null;

		if (VERZE!=null) {
			modstr = "KOD='"+sqlText(VERZE)+"'";
			} else
		if (PROVEDENI!=null) {
			modstr = "KPRO='"+sqlText(PROVEDENI)+"'";
			} else
		if (MODEL!=null) {
			if (r.length()>0) r.append(" AND ");
			r.append(new StringBuffer("D.KMOD IN (SELECT A.KOD FROM NZ137 A")
			 .append(",NZ192 B WHERE A.KPRO=B.KOD AND B.KZNA='")
			 .append(sqlText(MODEL))
			 .append("')"));
			} else
    if (ZMODEL!=null) {
      if (r.length()>0) r.append(" AND ");
      r.append(new StringBuffer("D.KMOD IN (SELECT A.KOD FROM NZ137 A")
       .append(",NZ192 B")
       .append(",NZ136 C")
       .append(" WHERE A.KPRO=B.KOD AND B.KZNA=C.KOD AND C.KZMO='")
       .append(sqlText(ZMODEL))
       .append("')"));
			} else
    if (VYROBCE!=null) {
      if (r.length()>0) r.append(" AND ");
      r.append(new StringBuffer("D.KMOD IN (SELECT A.KOD FROM NZ137 A")
       .append(",NZ192 B")
       .append(",NZ136 C")
       .append(" WHERE A.KPRO=B.KOD AND B.KZNA=C.KOD AND C.KOZN='")
       .append(sqlText(VYROBCE))
       .append("')"));
      }

		if (KAROSERIE!=null) {
			// A null modstr means no NZ137 test has been collected yet, so the first one starts
			// from an empty string without a leading AND.
			if (modstr!=null) modstr += " AND ";	else modstr ="";
			modstr += "KTKA='"+sqlText(KAROSERIE)+"'";
			}
		if (MOTOR!=null) {
			if (modstr!=null) modstr += " AND ";	else modstr ="";
			modstr += "KMOT='"+sqlText(MOTOR)+"'";
		}
    if (PREVODOVKA!=null) {
      if (modstr!=null) modstr += " AND ";	else modstr ="";
      // Reads the first character as TPRE and the second as PSTU, so the value needs at least two
      // characters; "M5" gives TPRE='M' AND PSTU='5'.
      modstr += "TPRE='"+sqlText(PREVODOVKA.substring(0,1))+"' AND PSTU='"+sqlText(PREVODOVKA.substring(1,2))+"'";
    }
		if (PALIVO!=null) {
      if (modstr!=null) modstr += " AND ";	else modstr ="";
      modstr += "KMOT IN (SELECT KOD FROM NZ122 WHERE TYPA='"+sqlText(PALIVO)+"')";
		}
		if (ROK1!=null) {
      if (modstr!=null) modstr += " AND ";	else modstr ="";
      modstr += "ROKM>='"+sqlText(ROK1)+"'";
		}
		if (ROK2!=null) {
      if (modstr!=null) modstr += " AND ";	else modstr ="";
      modstr += "ROKM<='"+sqlText(ROK2)+"'";
		}
		if (modstr!=null) {
			if (r.length()>0) r.append(" AND ");
			r.append("D.KMOD IN (SELECT KOD FROM NZ137 WHERE "+modstr+")");
			}
		String od  = getText("OD");
		String doo = getText("DO");

		// When OST is checked no type filter is applied. Otherwise the fixed 'QXX' entry keeps the
		// IN list non-empty, so each checked code can simply be added with a leading comma.
		if (!CB_OST.control.isSelected()) {
			if (r.length()>0) r.append(" AND ");
			r.append("T.ZKR IN ('QXX'");
      if (CB_NAB.control.isSelected()) {
        r.append(",'NAB'");
        }
			if (CB_PRV.control.isSelected()) {
				r.append(",'PRV'");
				}
			if (CB_PRO.control.isSelected()) {
				r.append(",'PRO'");
				}
				r.append(")");
			}
		// Both date bounds are inclusive and are converted with ctDateTime.sDate2SQL.
		if (!nullStr(od)) {
			if (r.length()>0) r.append(" AND ");
			r.append("m.datum>="+ctDateTime.sDate2SQL(od));
			}
		if (!nullStr(doo)) {
			if (r.length()>0) r.append(" AND ");
			r.append("m.datum<="+ctDateTime.sDate2SQL(doo));
			}
		return r.length()>0 ? r.toString() : null;
		}
  /**
   * Shared buffer that resolveEA0 recreates on each call.
   */
  StringBuffer r;

  /**
   * Doubles single quotes so the value stays inside its quoted SQL literal; O'B becomes O''B.
   */
  private static String sqlText(String s) {
    return s.replace("'", "''");
    }


	public void run() {
    }

	/**
	 * Sends the comma-joined A_KOD values of the selected rows and the N_AKCE name to
	 * crm_auto_akce, then opens CRM_AKCE with the returned ID. It returns silently when no row is
	 * selected and shows a message when the name is empty.
	 */
	void genAkce() {
		String sel = CRM_AUTA_AKCE.selectedValues("A_KOD",",");
		if (nullStr(sel)) return;
		String nazev = getText("N_AKCE");
		if (nullStr(nazev)) {
			cApplet.errText("Vyplňte název akce, prosím.");
			return;
			}
		FastX.XRESULT xr = cApplet.fastX().DX("crm_auto_akce",par("N_AKCE",nazev)+par("IDLIST",sel));
		if (xr!=null) {
			applet.pf("CRM_AKCE","ID",xr.data);
			}
	}
  String VERZE;
	String PROVEDENI;
	String MODEL;
  String ZMODEL;
	String KAROSERIE;
	String MOTOR;
	String PALIVO;
  String VYROBCE;
  String PREVODOVKA;
	String ROK1,ROK2;

  /**
   * The five level fields are cleared first because they persist between searches, and a stale
   * level would otherwise be combined with a new one. The remaining fields are overwritten
   * directly on every call.
   */
  public void autoFindExtra_Search(){
    VERZE = null;
    PROVEDENI = null;
    MODEL = null;
    ZMODEL = null;
    VYROBCE = null;
    VERZE = EXTRA.getVERZE();

    // only the most specific filled level is used
    if (VERZE==null) {
      PROVEDENI = EXTRA.getPROVEDENI();
      if (PROVEDENI==null) {
        MODEL = EXTRA.getMODEL();
        if (MODEL==null) {
          ZMODEL = EXTRA.getZMODEL();
          if (ZMODEL==null) {
            VYROBCE = EXTRA.getVYROBCE();
            }
          }
        }
      }
    ROK1 =
        EXTRA.getROK1();
    ROK2 =
        EXTRA.getROK2();
    KAROSERIE = EXTRA.getKAROSERIE();
    MOTOR = EXTRA.getMOTOR();
    PALIVO = EXTRA.getPALIVO();
    PREVODOVKA = EXTRA.getPREVODOVKA();
    }	

	/**
	 * Once super accepts, the method returns true for every control. PB_ADD_PAR and PB_ADD_KON
	 * send the selected PARTNER or CRM_CONTACT_ID values, joined by "~", with _act=add.
	 */
	@Override
	public boolean onValidate(String ctlname) {
		if (!super.onValidate(ctlname))
			return false;
		if ("PB_RUN".equals(ctlname)) {
			select();
    } else
    if ("PB_GEN".equals(ctlname)) {
      genAkce();
    } else
    if ("PB_ADD_PAR".equals(ctlname)) {
      String sel = CRM_AUTA_AKCE.selectedValues("PARTNER","~");
      if (sel!=null) {
        cApplet.fastX().DX("crm",par("_act","add")+par2WEB("IDS",sel));
        }
    } else
    if ("PB_ADD_KON".equals(ctlname)) {
      String sel = CRM_AUTA_AKCE.selectedValues("CRM_CONTACT_ID","~");
      if (sel!=null) {
        cApplet.fastX().DX("crm_koncol",par("_act","add")+par2WEB("IDS",sel));
        }
      }

		return true;
		}

  public void iSetObject(cBrowse object) {
    CRM_AUTA_AKCE = object;
    }

  /**
   * Only rows with ZDROJ "2" and a non-empty DMSA are enriched. The three looked-up columns prefer
   * the mrdetail value over the mrroot one, use types 8 and 21, and skip rows with stav 'X';
   * SqlImmeNext reads them back in select order.
   */
  public void iOnFetch(int row) {
    setBrowse(CRM_AUTA_AKCE);
    String zdroj = CRM_AUTA_AKCE.getNamedColText(row,"ZDROJ");
    if ("2".equals(zdroj)) {
      String dmsa = CRM_AUTA_AKCE.getNamedColText(row,"DMSA");
      if (!nullStr(dmsa)) {
        sql.SqlImme(""+
          "select "+
          "#nullvalue[m.partner_tel1,p.partner_tel1], "+
          " #nullvalue[m.partner_mail1,p.partner_mail1],"+
          "#nullvalue[m.crm_contact_id1,p.crm_contact_id1] "+
          "from mrdetail m,mrroot p "+
          "where m.pr_kod=p.pr_kod and m.root=0"+dmsa+" and m.typ in (8,21) and "+
          "(m.stav is null or m.stav!='X')",3);
        if (sql.ok()) {
          String tel = sql.SqlImmeNext();
          String mail = sql.SqlImmeNext();
          String contact_id = sql.SqlImmeNext();
          CRM_AUTA_AKCE.setNamedColText(row,"TELEFON",tel);
          CRM_AUTA_AKCE.setNamedColText(row,"EMAIL",mail);
          CRM_AUTA_AKCE.setNamedColText(row,"CRM_CONTACT_ID",contact_id);
          }
        }
      }
    endAction();
    }

  /**
   * Menu id 4 is consumed with no action, and browse menu messages are handed to the form together
   * with this browse.
   */
  public boolean onMenu(cMenu menu) {
    if (menu.menuId == 4) {
      return true;
      }
    if  (form!=null && form.isBrowseMsg(menu)) {
      return form.handleBrowseMenu(menu,CRM_AUTA_AKCE);
      }
    return super.onMenu(menu);
    }
	}
