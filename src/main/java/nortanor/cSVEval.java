/*
 * Links an issue document to an order given by year, prefix and number, and checks that link. When
 * the order fields are edited, pasted from a form whose name starts with ZA01, or checked on save,
 * evalZA reads the open order with one joined query. It copies the order's partner, centre, KJ,
 * issue type, key and discount fields into the form, then checks the issue type against the list
 * allowed for the prefix. The evalZArunned flag is shared by these paths: once set, evalZA returns
 * true without querying. Loading a record or a successful evaluation sets it; new records, edits
 * to the order fields and pastes clear it.
 */
package nortanor;

import fastx.FastX;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cControl;
import freelance.cEdit;
import freelance.cForm;

import juno.XFunctions;
import juno.cDokForm;
import juno.cJunoEval;

import swinglance.FocusHandler;

public class cSVEval extends juno.cSVEval {

  /**
   * Captured in onCreate only when running in a form; postPaste switches back to it before
   * evaluating a pasted order.
   */
  cForm _svform;
  private boolean evalZArunned;

  public void onCreate(String name) {
    super.onCreate(name);
    if (inForm()) {
      _svform = form;
      getEdit("PARTNER").setNotNull(false);
    }
  }

  protected XFunctions.XRESULT_SK_SVSLEVA callSVSLEVA() {
    return XFunctions.SK_SVSLEVA(ROK, getFormText("PREFIX"), CDOK, getFormText("DRUH"), getFormText("PARTNER"),
      browse.getNamedColText("CENIK"), browse.getNamedColText("TYP_CENY"),
      par("ZAROK", getFormText("ZAROK")) +
      par("ZAPREFIX", getFormText("ZAPREFIX")) +
      par("ZACDOK", getFormText("ZACDOK")) +
      par("TYP_KARTY", getFormText("ZKARTA_TYP")) +
      par("ZKARTA", getFormText("ZKARTA")));
  }

  void setSLEVA_P() {
    //nedelat nic
  }

  public void onNew() {
    super.onNew();
    if (inForm()) {
      evalZArunned = false;
    }
  }
  public void onLoad() {
    super.onLoad();
    if (inForm()) {
      evalZArunned = true;
    }
  }
  public boolean evalPREFIX() {
    String olds = getText("STRED");
    if (!super.evalPREFIX()) return false;
    if (!nullField("ZACDOK") && !nullStr(olds)) setText("STRED", olds);
    return true;
  }

  /**
   * Always reports success without filling anything, so every evalZA and evalDRUH_SV path that
   * ends here returns true.
   */
  public boolean loadSVOP(boolean fill, boolean sel) {
    //neplnit
    return true;
  }

  // doubles single quotes for use inside an SQL string literal
  static String sqlStr(String s) {
    return s == null ? null : s.replace("'", "''");
  }

  // normalizes an integer value for use in an SQL statement, null if it is not a number
  static String sqlNum(String s) {
    if (s == null) return null;
    try {
      // Trimmed and reparsed, so " 2024 " becomes "2024", while "12a" or a value beyond the long
      // range gives null.
      return String.valueOf(Long.parseLong(s.trim()));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  boolean evalZA() {
    String r = getText("ZAROK");
    String p = getText("ZAPREFIX");
    String c = getText("ZACDOK");
    return evalZA(r, p, c);
  }
  boolean evalZA(String r, String p, String c) {
    if (evalZArunned) return true;
    String origPartner = getText("PARTNER");

    setText("ZADDOK", "ZA");
    // An empty year unlinks the order: IDOBJ is cleared and the check passes without a query.
    if (cApplet.nullStr(r)) {
      setText("IDOBJ", null);
      return loadSVOP(true, false);
    }
    String rn = sqlNum(r);
    String cn = sqlNum(c);
    // A non-numeric year or number is reported the same way as an order that does not exist.
    if (rn == null || cn == null) {
      cApplet.okBox("Zakázka neexistuje nebo je již ukončená.", "Chyba");
      return false;
    }
    // The fourteen columns are read back one by one with SqlImmeNext, so every read below must
    // follow the SELECT list order. Only orders with no end date qualify.
    sql.SqlImme("SELECT Z.POV_NAH,Z.DAT_ZAHAJ,Z.PARTNER,B.STRSV,A.KJ,B.DRVYD,Z.OB_KEY,"+
      "Z.ZA_PAUSAL_INFO,Z.SCHVALPROT_ID,A.IDOBJ,U.CRM_AKCE_ID,Z.SLEVA_M,Z.OP_M_PRIR,Z.OP_KATEG"+
      " FROM ZA01 Z,ZA02 A,NZ175 B,UC01 U"+
      " WHERE A.ROK=Z.ROK AND A.DDOK=Z.DDOK AND A.PREFIX=Z.PREFIX AND A.CDOK=Z.CDOK"+
      " AND A.ROK=U.ROK AND A.DDOK=U.DDOK AND A.PREFIX=U.PREFIX AND A.CDOK=U.CDOK"+
      " AND A.ROK="+rn+" AND A.DDOK='ZA' AND A.PREFIX='"+sqlStr(p)+"' AND A.CDOK="+cn+" AND A.PREFIX=B.KOD AND Z.DAT_UKON IS NULL", 14);
    if (!sql.result()) {
      cApplet.okBox("Zakázka neexistuje nebo je již ukončená.", "Chyba");
      return false;
    }
    // The first column, POV_NAH, set to "N" forbids the issue. The second, the start date, must
    // not be empty.
    if ("N".equals(sql.SqlImmeNext())) {
      cApplet.errText("Na tuto zakázku je zakázáno přidávat materiál.");
      return false;
    }
    if (nullStr(sql.SqlImmeNext())) {
      cApplet.errText("Zakázka nebyla zahájena (datum zahájení je prázdné).");
      return false;
    }
    // In a reversal only the partner is checked, and the remaining columns are left unread; the
    // order fields are written as below.
    if (JE_STORNO) {
      if (!defStr(getText("PARTNER")).equals(sql.SqlImmeNext())) {
        cApplet.errText("Na zakázce je zapsán jiný partner.");
        return false;
      }
      setText("ZAROK", r);
      setText("ZAPREFIX", p);
      setText("ZACDOK", c);
      return loadSVOP(true, false);
    }
    // The order's partner always overwrites the form. STRED is written only when the order has
    // one.
    setText("PARTNER", sql.SqlImmeNext());
    String s = sql.SqlImmeNext();
    if (!nullStr(s)) setText("STRED", s);
    setText("KJ", sql.SqlImmeNext());
    // Compares against the partner captured before the overwrite and only warns when one had been
    // entered.
    if (!cApplet.nullStr(origPartner) && !origPartner.equals(getText("PARTNER"))) {
      cApplet.okBox("Byl upraven partner dle zakázky.","Upozornění");
    }
    s = sql.SqlImmeNext();
    String OB_KEY = sql.SqlImmeNext();
    // An empty type takes the order's type silently. A different type replaces it only if the user
    // agrees and the order's type is not empty.
    if (nullField("DRUH")) {
      setText("DRUH", s);
      getEdit("DRUH").evalRelation();
    } else if (!getText("DRUH").equals(s) && !cApplet.nullStr(s) &&
      cApplet.yesNoText("Druh zakázky definuje jiný druh výdeje. "+
      "Chcete jím stávající nahradit?")) {
      setText("DRUH", s);
      getEdit("DRUH").evalRelation();
    }
    int ZA_PAUSAL_INFO = sql.SqlImmeNextInt();
    int SCHVALPROT_ID = sql.SqlImmeNextInt();
    setText("IDOBJ", sql.SqlImmeNext());
    setText("CRM_AKCE_ID", sql.SqlImmeNext());
    setText("SLEVA_P", sql.SqlImmeNext());
    setText("PRIR_P", sql.SqlImmeNext());
    setText("KATEG", sql.SqlImmeNext());

    // When this check fails, the fields written above stay changed, and the flag and order fields
    // are not set.
    if (!fZAEval.checkSchvalProtokol(ZA_PAUSAL_INFO, SCHVALPROT_ID)) return false;

    if (nullField("OB_KEY")) {
      setText("OB_KEY", OB_KEY);
      evalFormItem(getEdit("OB_KEY"));
    } else {
      String O = getText("OB_KEY");
      // A key of "*" is replaced without asking. Any other differing key needs the user's consent.
      if (!O.equals(OB_KEY) && !cApplet.nullStr(OB_KEY) && ("*".equals(O) ||
           cApplet.yesNoText("Zakázka definuje jiný klíč. "+
           "Chcete jím stávající nahradit?"))) {
        setText("OB_KEY", OB_KEY);
        evalFormItem(getEdit("OB_KEY"));
      }
    }
    getEdit("PARTNER").evalRelation();
    getEdit("STRED").evalRelation();
    getEdit("KJ").evalRelation();
    evalFormItem(getEdit("KJ"));
    evalFormItem(getEdit("STRED"));
    resetSleva_P = true;
    resetTYP_CENY();
    // The order fields are written (and the order counted as applied) only after the issue type
    // passes, because postPaste passes values that are not yet in the form.
    if (evalDRUH_SV(getText("DRUH"), p)) {
      evalZArunned = true;
      setText("ZAROK", r);
      setText("ZAPREFIX", p);
      setText("ZACDOK", c);
      return true;
    }
    return false;
  }

  public boolean postPaste(cForm src, cControl dst) {
    // Applies to sources whose form name starts with ZA01 (ZA01P too), unless the paste target is
    // the detail.
    if (dst != detail && src.getName().startsWith("ZA01")) { //zalozen na zakazku - pozor i ZA01P
       cBrowse zb = (cBrowse) src.getControl("ZA01");
       setForm(_svform);
       // Cleared so the pasted order is queried even after a load.
       evalZArunned = false;
       if (!evalZA(zb.getNamedColText("ROK"),zb.getNamedColText("PREFIX"),zb.getNamedColText("CDOK"))) {
         // endAction is called on both the failure and the success path.
         endAction();
         return false;
       }
       setTextAndValidate("MENA",zb.getNamedColText("MENA"));
       endAction();
    }
    return super.postPaste(src, dst);
  }

  public boolean onValidate(String item) {
    if (!super.onValidate(item)) return false;
    if (item.equals("PB_ZAK")) {
      cEdit e = getEdit("ZAROK");
      // With a full order number the order document opens. Otherwise a picker over open ZA orders
      // opens, limited to the year when it is numeric and to prefixes starting with the typed one
      // (for example "AB" gives LIKE 'AB%'). The relation parameters are reset afterwards.
      if (!cApplet.nullStr(e.getText()) && !nullField("ZAPREFIX") && !nullField("ZACDOK")) {
        cDokForm.edit(getInt("ZAROK"), getText("ZADDOK"), getText("ZAPREFIX"), getInt("ZACDOK"));
      } else {
        String rn = sqlNum(e.getText());
        e.setRelationParams("ZA01[A.DAT_UKON IS NULL"+(rn == null ? "" : " AND A.ROK="+rn)+
                            " AND A.DDOK='ZA' AND A.PREFIX LIKE '"+sqlStr(defStr(getText("ZAPREFIX")))+"%']~0~ZA01~ROK");
        cApplet.openRelation(e);
        e.setRelationParams(null);
      }
    }
    else if (",ZAROK,ZAPREFIX,ZACDOK,".indexOf(","+item+",")!=-1) {
      if (nullField("ZAROK") || nullField("ZAPREFIX") || nullField("ZACDOK")) return true;
      evalZArunned = false;
      return evalZA();
    }
    else if ("DRUH".equals(item)) {
      String druh_sv = getText();
      sql.SqlImme("SELECT KONT_ZAK FROM NZ178V WHERE KOD='"+sqlStr(druh_sv)+"'",1);
      // When the issue type demands an order and no year is set, the current year is filled in and
      // focus moves to the prefix.
      if ("A".equals(sql.SqlImmeNext()) && nullField("ZAROK")) {
        setInt("ZAROK", ctDateTime.now().year());
        FocusHandler.doSetFocus(getEdit("ZAPREFIX"));
      }
      if (!nullField("ZAPREFIX")) return evalDRUH_SV(druh_sv, getText("ZAPREFIX"));
    }
    return true;
  }
  boolean evalDRUH_SV(String druh_sv, String za_prefix) {
    // A missing type or prefix skips the check.
    if (nullStr(druh_sv) || nullStr(za_prefix)) return loadSVOP(true, false);
    sql.SqlImme("SELECT DRUH_SV FROM NZ175 WHERE KOD='"+sqlStr(za_prefix)+"'",1);
    if (sql.result()) {
      String druhy_sv = sql.SqlImmeNext();
      if (!nullStr(druhy_sv)) {
        // Wrapping both in commas matches whole codes only: "B" is not found in ",A,BC,". A prefix
        // with no row or an empty list allows any type.
        druh_sv = ","+druh_sv+",";
        druhy_sv = ","+druhy_sv+",";
        if (druhy_sv.indexOf(druh_sv)==-1) {
          cApplet.okBox("Nepovolený druh výdeje.", "Chyba");
          return false;
        }
      }
    }
    return loadSVOP(true, false);
  }
  boolean zaOK() {
    // Passes when the three order fields are either all empty or all filled.
    if ((nullField("ZAROK") == nullField("ZAPREFIX")) &&
        (nullField("ZAROK") == nullField("ZACDOK")))
      return true;
    cApplet.okBox("Neúplně zadané číslo zakázky.", "Chyba");
    return false;
  }
  public boolean canSave() {
    if (!super.canSave()) return false;
    // evalZA returns at once when the order was already evaluated or the record was loaded, so a
    // query runs only after the order fields were edited or the record is new.
    return zaOK() && evalZA();
  }
  public void onSaveOk(FastX r) {
    super.onSaveOk(r);
    int rok = getInt("ZAROK");
    String d = getText("ZADDOK");
    String p = getText("ZAPREFIX");
    int c = getInt("ZACDOK");
    // A zero year or number is treated as no order, so nothing is refreshed or warned.
    if (rok == 0 || c == 0) return;
    cDokForm f = cJunoEval.findDokForm(rok,d,p,c);
    // Refreshes the order's document form when one is open, so it shows the saved issue.
    if (f != null) f.refresh();
    fZAEval.warnODHAD(getInt("ZAROK"), getText("ZAPREFIX"), getInt("ZACDOK"));
  }

}
