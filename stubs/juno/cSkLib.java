// Stand-in for the ERP client framework: stock library (unit conversions).
package juno;

import fastx.FastXSql;
import freelance.cApplet;

public class cSkLib
{
  /** Factor from unit mj to unit to (table NZ_MJ: MJ, MJ2, KOEF); 1 for the same or an unknown pair. */
  public static double SkGetZJ_VJ(String mj, String to, String a, String b)
  {
    if (mj==null || mj.equalsIgnoreCase(to)) return 1;
    java.util.List<String[]> r=FastXSql.query("SELECT KOEF FROM NZ_MJ WHERE MJ=? AND MJ2=?",mj,to);
    return r.isEmpty()? 1 : cApplet.string2double(r.get(0)[0]);
  }
}
