// Stand-in for the ERP client framework: collections of CRM contacts (table CRM_KONCOL: NAZEV, ID).
package juno.crm;

import freelance.cApplet;
import freelance.cUniEval;
import fastx.FastXSql;
import java.util.List;

public class fCRM_KONCOL extends cUniEval
{
  public static String pracovniTitle() { return "pracovní kolekce kontaktů"; }

  /** Ids of a chosen collection ('~' list), null when cancelled. */
  public static String selectKontakts() { return selectKontakts(true,false); }

  public static String selectKontakts(boolean withWork, boolean other)
  {
    List<String[]> r=FastXSql.query("SELECT DISTINCT NAZEV FROM CRM_KONCOL ORDER BY NAZEV");
    StringBuilder l=new StringBuilder();
    for (String[] x : r) l.append(l.length()==0? "" : "~").append(x[0]);
    if (r.isEmpty() || !cApplet.instance().inputChoice(l.toString(),"Kolekce kontaktů")) return null;
    StringBuilder ids=new StringBuilder();
    for (String[] x : FastXSql.query("SELECT ID FROM CRM_KONCOL WHERE NAZEV=?",cApplet.instance().inputString())) ids.append(ids.length()==0? "" : "~").append(x[0]);
    return ids.toString();
  }

  /** " IN (a,b,…)" of a '~' list of ids. */
  public static String kontaktsIN(String ids)
  {
    StringBuilder b=new StringBuilder();
    for (String s : ids.split("~")) b.append(b.length()==0? "" : ",").append(cApplet.string2int(s));
    return " IN ("+b+")";
  }
}
