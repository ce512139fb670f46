// Stand-in for the ERP client framework: evaluator base of document forms (keys ROK, DDOK, PREFIX, CDOK,
// partner, currency, VAT and payment helpers).
package juno;

import fastx.FastXSql;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cForm;
import freelance.cMenu;
import freelance.plus.transfers.DataTransfers;

public class cDokEval extends cJunoEval implements freelance.iBrowseEditor
{
  public static boolean enableAllUHRADY;
  public static String DEFMENA="CZK";
  /** Payment ways offered to every partner ('~' list). */
  public static String publicUHRADY_LIST="Hotově~Převodem~Kartou";

  public int ROK, CDOK;
  public String DDOK, PREFIX;
  public boolean iCopyDok, nonUcDok, denyAutoDetailLoad;
  public String origTitle, SMS_OPERATOR;
  public cForm mainForm;
  public cBrowse detail;

  public void onCreate(String name)
  {
    if (inForm())
    {
      mainForm=form;
      origTitle=form.getTitle();
      SMS_OPERATOR=cApplet.getParamText("SMS_OPERATOR");
    }
    else if (inBrowse() && (detail==null || "detail".equals(name))) detail=browse;
  }

  void keys()
  {
    cForm f=mainForm!=null? mainForm : getForm();
    if (f==null || f.getControl("CDOK")==null) return; // a document without key controls keeps the keys its evaluator set
    ROK=cApplet.string2int(f.getText("ROK"));
    DDOK=f.getText("DDOK");
    PREFIX=f.getText("PREFIX");
    CDOK=cApplet.string2int(f.getText("CDOK"));
  }

  public void onNew() { if (inForm()) { keys(); iCopyDok=false; } }

  public void onLoad() { if (inForm()) keys(); }

  public void onSaveOk(fastx.FastX reply) { if (inForm()) keys(); }

  public boolean onValidate(String name)
  {
    if (inForm() && "PREFIX".equals(name)) return evalPREFIX();
    return true;
  }

  public boolean onMenu(cMenu m)
  {
    if (m.menuId==6 && "dok".equals(m.getVariant()) && inForm()) { dokCopy(); return true; }
    return false;
  }

  /** The document's prefix was changed. */
  public boolean evalPREFIX() { PREFIX=getText("PREFIX"); return true; }

  /** Copy of the document: keys cleared, rows made new, then onDokCopy. */
  public void dokCopy()
  {
    cForm f=mainForm!=null? mainForm : form;
    f.setText("CDOK","");
    for (cBrowse b : f.browses) b.novelize();
    iCopyDok=true;
    CDOK=0;
    onDokCopy();
    f.setTitle(f.getTitle()+" - kopie");
  }

  public void onDokCopy() { }

  /** Cells of a document's rows are editable while the document is. */
  public boolean iOnEditCell(cBrowse b, java.awt.Component editor) { return editable(); }

  /** Condition of the document's detail rows (by IDOBJ). */
  public String getIdCond(String pref) { return pref+"IDOBJ="+cApplet.string2int(getFormText("IDOBJ")); }

  public static String buildIdCondition(int rok, String ddok, String prefix, int cdok)
  {
    return "ROK="+rok+" AND DDOK='"+cApplet.defStr(ddok).replace("'","''")+"' AND PREFIX='"+cApplet.defStr(prefix).replace("'","''")+"' AND CDOK="+cdok;
  }

  /** The partner of the form exists (NZA46). */
  public boolean evalPARTNER_JUNO()
  {
    String p=getFormText("PARTNER");
    if (nullStr(p)) return true;
    if (FastXSql.query("SELECT 1 FROM NZA46 WHERE KOD=?",p).isEmpty()) { cApplet.errText("Partner "+p+" neexistuje."); return false; }
    return true;
  }

  public boolean evalPARTNER() { return evalPARTNER_JUNO(); }

  public boolean evalMENA() { if (nullField("MENA")) setText("MENA",DEFMENA); return true; }

  /** A partner with the credit check on (NZA46.CHK_KREDIT) and a limit (KREDIT) may not pay other than cash while his
   *  unpaid issued invoices (FA01.NEZAPLA) reach the limit. */
  public boolean checkPartnerKredit(String partner, String uhrada)
  {
    if (cApplet.defStr(uhrada).toUpperCase().startsWith("HOTOV")) return true;
    java.util.List<String[]> r=FastXSql.query("SELECT KREDIT,(SELECT SUM(F.NEZAPLA) FROM FA01 F WHERE F.PARTNER=NZA46.KOD) FROM NZA46 WHERE KOD=? AND CHK_KREDIT='A' AND KREDIT IS NOT NULL",partner);
    if (r.isEmpty() || cApplet.string2double(r.get(0)[1])<cApplet.string2double(r.get(0)[0])) return true;
    cApplet.errText("Partner "+partner+" vyčerpal kredit "+r.get(0)[0]+" (neuhrazeno "+r.get(0)[1]+").");
    return false;
  }

  public static boolean checkUHRADA(String uhrada, String partner)
  {
    if (cApplet.nullStr(uhrada) || enableAllUHRADY) return true;
    for (String u : publicUHRADY_LIST.split("~")) if (u.equals(uhrada)) return true;
    cApplet.errText("Úhrada "+uhrada+" není pro partnera "+partner+" povolena.");
    return false;
  }

  public static boolean partnerInREGDPH(String partner)
  {
    return !FastXSql.query("SELECT 1 FROM REGDPH WHERE KOD_NZA46=?",partner).isEmpty();
  }

  /** VAT percentage of a VAT group (0 none, 1 lower, 2 standard, 3 second lower). */
  public double DPHskup2proc(int group) { return group==2? DPHHi() : group==1? DPHLo() : group==3? DPHLo2() : 0; }

  public static double DPHHi() { return rate("DPH_HI",21); }
  public static double DPHLo() { return rate("DPH_LO",12); }
  public static double DPHLo2() { return rate("DPH_LO2",12); }

  static double rate(String key, double def)
  {
    String s=cApplet.getParamText(key);
    return s==null? def : cApplet.string2double(s);
  }

  public static double round(double d, int dec)
  {
    return new java.math.BigDecimal(Double.toString(d)).setScale(dec,java.math.RoundingMode.HALF_UP).doubleValue();
  }

  /** Rate of a currency on a day (table KURZY); 1 for the home currency. */
  public static double getAktKurz(String mena, String date)
  {
    if (cApplet.nullStr(mena) || mena.equals(DEFMENA)) return 1;
    java.util.List<String[]> r=FastXSql.query("SELECT KURZ FROM KURZY WHERE MENA=? AND DATUM<=? ORDER BY DATUM DESC",mena,
                                              new java.sql.Date(new fastx.ctDateTime(date).getCalendar().getTimeInMillis()));
    return r.isEmpty()? 1 : cApplet.string2double(r.get(0)[0]);
  }

  public static double getKurz_OB(String mena, String modul, String typ) { return getAktKurz(mena,fastx.ctDateTime.todayStr()); }

  /** Print of the document through the report server. */
  public void dokPrint(String variant, String ddok, String typ)
  {
    report(typ,typ+".xr"+par("ROK",ROK)+par("DDOK",DDOK)+par("PREFIX",PREFIX)+par("CDOK",CDOK)+par("VARIANT",variant));
  }

  /** Files dropped on the record are kept for it in the document store (a request naming the record's binding and the file). */
  public static boolean form_drop(freelance.cUniEval u, cForm f, String bind, DataTransfers.cDropTarget t)
  {
    String b=u.WCM_getBINDS();
    if (b==null || t.files.isEmpty()) return false;
    for (java.io.File x : t.files) cApplet.request("dms",b+" "+x.getName());
    return true;
  }
}
