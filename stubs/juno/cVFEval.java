// Stand-in for the ERP client framework: evaluator of the issued invoice VF (due dates).
package juno;

import fastx.FastXSql;
import fastx.ctDateTime;
import freelance.cApplet;

public class cVFEval extends cDokEval
{
  /** Days to pay of the partner (NZA46.SPLAT), else 14. */
  public static int getSPLAT(String partner, String uhrada)
  {
    java.util.List<String[]> r=FastXSql.query("SELECT SPLAT FROM NZA46 WHERE KOD=?",cApplet.defStr(partner));
    return r.isEmpty() || r.get(0)[0]==null? 14 : cApplet.string2int(r.get(0)[0]);
  }

  public static String getDAT_SPLA(String from, String partner, String uhrada)
  {
    ctDateTime d=new ctDateTime(from);
    if (!d.ok()) d=ctDateTime.today();
    return d.addDays(getSPLAT(partner,uhrada)).getDateString();
  }
}
