// Stand-in for the ERP client framework: evaluator of the stock issue document SV.
package juno;

import freelance.cUniEval;

public class cSVEval extends cDokEval
{
  public static boolean enableOP;
  static boolean checkCMZJ_NONZERO;
  /** Price found by the last SV_kalkCena. */
  public static double SV_kalkCena_CMZJ;
  public boolean JE_STORNO, resetSleva_P;

  public static void setCheckCMZJ_NONZERO(boolean b) { checkCMZJ_NONZERO=b; }

  /** Discount of the current item row from the server function SK_SVSLEVA. */
  protected XFunctions.XRESULT_SK_SVSLEVA callSVSLEVA()
  {
    return XFunctions.SK_SVSLEVA(ROK,getFormText("PREFIX"),CDOK,getFormText("DRUH"),getFormText("PARTNER"),browse.getNamedColText("CENIK"),browse.getNamedColText("TYP_CENY"),"");
  }

  public boolean loadSVOP(boolean fill, boolean select) { return true; }

  public void resetTYP_CENY() { }

  /** Sale price of a stock item for a partner (stock card SK00 of the store); the price is left in SV_kalkCena_CMZJ. */
  public static boolean SV_kalkCena(String sklad, String kod, String cenik, boolean b, String mj, String partner, boolean b2, cUniEval u, Object o)
  {
    java.util.List<String[]> r=fastx.FastXSql.query("SELECT CENA FROM SK00 WHERE SKLAD=? AND KOD=?",sklad,kod);
    SV_kalkCena_CMZJ=r.isEmpty()? 0 : freelance.cApplet.string2double(r.get(0)[0]);
    return !r.isEmpty();
  }
}
