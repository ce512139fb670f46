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

  /** Discount and surcharge (%) of a partner's category for a stock item (NZA46.M_SLEVA, M_PRIR); an issue on a work
   *  order (extra ZAROK, ZAPREFIX, ZACDOK) takes the order's material discount (ZA01.SLEVA_M, OP_M_PRIR) when it has one. */
  public static XRESULT_SK_SVSLEVA SK_SVSLEVA(int rok, String sklad, int cdok, String druh, String partner, String cenik, String typCeny, String extra)
  {
    XRESULT_SK_SVSLEVA r=new XRESULT_SK_SVSLEVA();
    java.util.Map<String,String> x=fastx.FastX.params(cApplet.defStr(extra));
    java.util.List<String[]> z=FastXSql.query("SELECT SLEVA_M,OP_M_PRIR FROM ZA01 WHERE DDOK='ZA' AND ROK=? AND PREFIX=? AND CDOK=? AND SLEVA_M IS NOT NULL",
                                              cApplet.string2int(x.get("ZAROK")),cApplet.defStr(x.get("ZAPREFIX")),cApplet.string2int(x.get("ZACDOK")));
    if (!z.isEmpty()) { r.SLEVA_P=cApplet.string2double(z.get(0)[0]); r.PRIR_P=cApplet.string2double(z.get(0)[1]); return r; }
    java.util.List<String[]> p=FastXSql.query("SELECT M_SLEVA,M_PRIR FROM NZA46 WHERE KOD=?",cApplet.defStr(partner));
    if (!p.isEmpty()) { r.SLEVA_P=cApplet.string2double(p.get(0)[0]); r.PRIR_P=cApplet.string2double(p.get(0)[1]); }
    return r;
  }
}
