// Stand-in for the ERP client framework: evaluator base of document lists.
package juno;

import freelance.cBrowse;

public class cDokBrowseEval extends cJunoEval
{
  public cBrowse __browse;
  public boolean disableNZA46form;

  public void onCreate(String name) { if (inBrowse()) __browse=browse; }

  /** Print of the current row's document in a print context (e.g. "ZA", "ZAG"). */
  public void dokPrint(String context)
  {
    report(context,context.toLowerCase()+".xr"+par("ROK",getText("ROK"))+par("DDOK",getText("DDOK"))+par("PREFIX",getText("PREFIX"))+par("CDOK",getText("CDOK")));
  }
}
