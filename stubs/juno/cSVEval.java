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

  /** The partner's conditions for material (NZA46: M_SLEVA, PRIR_M, KATEG) go to the document when fill. */
  public boolean loadSVOP(boolean fill, boolean select)
  {
    java.util.List<String[]> r=fastx.FastXSql.query("SELECT M_SLEVA,PRIR_M,KATEG FROM NZA46 WHERE KOD=?",defStr(getFormText("PARTNER")));
    if (fill && !r.isEmpty()) { setFormText("SLEVA_P",r.get(0)[0]); setFormText("PRIR_P",r.get(0)[1]); setFormText("KATEG",r.get(0)[2]); }
    return true;
  }

  /** The prefix is the store: its centre (SKLADY.STRED) becomes the document's. */
  public boolean evalPREFIX()
  {
    if (!super.evalPREFIX()) return false;
    java.util.List<String[]> r=fastx.FastXSql.query("SELECT STRED FROM SKLADY WHERE KOD=? AND STRED IS NOT NULL",defStr(getText("PREFIX")));
    if (!r.isEmpty()) setText("STRED",r.get(0)[0]);
    return true;
  }

  /** The partner loads its conditions; an item's price list code (CENIK) its discount (callSVSLEVA) and its
   *  price in the store, and the row's price follows the quantity. */
  public boolean onValidate(String name)
  {
    if (!super.onValidate(name)) return false;
    if (inForm() && "PARTNER".equals(name)) return evalPARTNER() && loadSVOP(true,false);
    if (!inBrowse() || !"CENIK".equals(name) && !"MNOZSTVI".equals(name)) return true;
    if ("CENIK".equals(name))
    {
      XFunctions.XRESULT_SK_SVSLEVA r=callSVSLEVA();
      setDouble("SLEVA_P",r.SLEVA_P);
      setDouble("PRIR_P",r.PRIR_P);
      if (SV_kalkCena(getFormText("PREFIX"),getText("CENIK"),"$",true,null,getFormText("PARTNER"),false,this,null)) setDouble("CENA_MJ",SV_kalkCena_CMZJ);
    }
    setDouble("CENA",getDouble("MNOZSTVI")*getDouble("CENA_MJ")*(100-getDouble("SLEVA_P")+getDouble("PRIR_P"))/100);
    return true;
  }

  public void resetTYP_CENY() { }

  /** Sale price of a stock item for a partner (stock card SK00 of the store); the price is left in SV_kalkCena_CMZJ. */
  public static boolean SV_kalkCena(String sklad, String kod, String cenik, boolean b, String mj, String partner, boolean b2, cUniEval u, Object o)
  {
    java.util.List<String[]> r=fastx.FastXSql.query("SELECT CENA FROM SK00 WHERE SKLAD=? AND KOD=?",sklad,kod);
    SV_kalkCena_CMZJ=r.isEmpty()? 0 : freelance.cApplet.string2double(r.get(0)[0]);
    return !r.isEmpty();
  }
}
