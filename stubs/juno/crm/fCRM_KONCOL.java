// Stand-in for the ERP client framework: collections of CRM contacts (table CRM_KONCOL: NAZEV, ID).
package juno.crm;

import freelance.cApplet;
import freelance.cUniEval;

public class fCRM_KONCOL extends cUniEval
{
  public static String pracovniTitle() { return "pracovní kolekce kontaktů"; }

  /** Ids of a chosen collection ('~' list), null when cancelled. */
  public static String selectKontakts() { return selectKontakts(true,false); }

  public static String selectKontakts(boolean withWork, boolean other) { return fCRM_PARCOL.chooseCollection("CRM_KONCOL","ID","Kolekce kontaktů"); }

  /** " IN (a,b,…)" of a '~' list of ids. */
  public static String kontaktsIN(String ids)
  {
    StringBuilder b=new StringBuilder();
    for (String s : ids.split("~")) b.append(b.length()==0? "" : ",").append(cApplet.string2int(s));
    return " IN ("+b+")";
  }
}
