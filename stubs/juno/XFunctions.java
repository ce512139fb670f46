// Stand-in for the ERP client framework: server functions called by the evaluators.
package juno;

import fastx.FastXSql;
import freelance.cApplet;

public class XFunctions
{
  public static class XRESULT_SK_SVSLEVA
  {
    public double SLEVA_P, PRIR_P;
  }

  /** Discount and surcharge (%) of a partner's category for a stock item (NZA46.P_SLEVA, P_PRIR). */
  public static XRESULT_SK_SVSLEVA SK_SVSLEVA(int rok, String sklad, int cdok, String druh, String partner, String cenik, String typCeny, String extra)
  {
    XRESULT_SK_SVSLEVA r=new XRESULT_SK_SVSLEVA();
    java.util.List<String[]> p=FastXSql.query("SELECT P_SLEVA,P_PRIR FROM NZA46 WHERE KOD=?",cApplet.defStr(partner));
    if (!p.isEmpty()) { r.SLEVA_P=cApplet.string2double(p.get(0)[0]); r.PRIR_P=cApplet.string2double(p.get(0)[1]); }
    return r;
  }
}
