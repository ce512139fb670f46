// Stand-in for the ERP client framework: collections of CRM contacts (table CRM_KONCOL: NAZEV, ID; the working
// collection is named Pracovní).
package juno.crm;

import freelance.cApplet;
import freelance.cUniEval;

public class fCRM_KONCOL extends cUniEval
{
  public static String pracovniTitle() { return "pracovní kolekce kontaktů"; }

  /** Ids of a chosen collection ('~' list), null when cancelled. */
  public static String selectKontakts() { return selectKontakts(true,false); }

  /** Ids of a chosen collection; with other, the name of a collection (a target) the user types. */
  public static String selectKontakts(boolean withWork, boolean other)
  {
    if (!other) return fCRM_PARCOL.chooseCollection("CRM_KONCOL","ID","Kolekce kontaktů");
    return cApplet.instance().inputBox("Název kolekce","Kolekce kontaktů")? cApplet.instance().inputString() : null;
  }

  /** " IN (a,b,…)" of a '~' list of ids. */
  public static String kontaktsIN(String ids)
  {
    StringBuilder b=new StringBuilder();
    for (String s : ids.split("~")) b.append(b.length()==0? "" : ",").append(cApplet.string2int(s));
    return " IN ("+b+")";
  }
}
