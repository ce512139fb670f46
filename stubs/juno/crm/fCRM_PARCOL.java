// Stand-in for the ERP client framework: collections of partners (table CRM_PARCOL: NAZEV, KOD).
package juno.crm;

import fastx.FastXSql;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cUniEval;
import java.util.List;

public class fCRM_PARCOL extends cUniEval
{
  /** Codes of a chosen collection ('~' list), null when cancelled. */
  public static String selectPartners() { return chooseCollection("CRM_PARCOL","KOD","Kolekce partnerů"); }

  /** The members (column col) of a collection of the table that the user picks by name ('~' list); null when cancelled. */
  static String chooseCollection(String table, String col, String title)
  {
    List<String[]> r=FastXSql.query("SELECT DISTINCT NAZEV FROM "+table+" ORDER BY NAZEV");
    StringBuilder l=new StringBuilder();
    for (String[] x : r) l.append(l.length()==0? "" : "~").append(x[0]);
    if (r.isEmpty() || !cApplet.instance().inputChoice(l.toString(),title)) return null;
    StringBuilder ids=new StringBuilder();
    for (String[] x : FastXSql.query("SELECT "+col+" FROM "+table+" WHERE NAZEV=?",cApplet.instance().inputString())) ids.append(ids.length()==0? "" : "~").append(x[0]);
    return ids.toString();
  }

  /** Adds the selected partners of a browse (column col) to the working collection. */
  public static void stdOperations(cBrowse b, String op, String col)
  {
    String s=b.selectedValues(col,"~");
    if (s!=null) cApplet.fastX().DX("crm",par("_act","add")+par2WEB("IDS",s));
  }

  /** " IN ('a','b',…)" of a '~' list of codes. */
  public static String partnersIN(String codes)
  {
    StringBuilder b=new StringBuilder();
    for (String s : codes.split("~")) b.append(b.length()==0? "" : ",").append("'").append(s.replace("'","''")).append("'");
    return " IN ("+b+")";
  }
}
