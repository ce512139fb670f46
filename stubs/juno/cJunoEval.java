// Stand-in for the ERP client framework: evaluator base of the application (documents, reports, rights).
package juno;

import freelance.Views;
import freelance.cApplet;
import freelance.cForm;
import freelance.cUniEval;
import javax.swing.JInternalFrame;

public class cJunoEval extends cUniEval
{
  /** Package prefix of the maker's extension classes. */
  public static String ECOTRON_LIB;
  /** Resource key of the list of access profiles. */
  public String acmProfilList;

  /** Called once after login. */
  public void onLogin() { }

  public String localizedServerPath(String relativePath) { return "juno/"+relativePath; }

  public static String getDefMena() { return cDokEval.DEFMENA; }

  /** Asks the report server for a report (name, definition with parameters). */
  public static void report(String name, String spec) { cApplet.request("report",name+(spec==null? "" : " "+spec)); }

  public static void runWScript(String script) { cApplet.request("wscript",script); }

  public static void runWSubScriptFromServer(String name) { cApplet.request("wsubscript",name); }

  /** A new document form of the type. */
  public static cDokForm dokForm(String ddok)
  {
    String view=cDokForm.views.getOrDefault(ddok.toUpperCase(),ddok);
    cForm f=Views.open(view,null,null,true,true,null);
    if (!(f instanceof cDokForm)) return null;
    cDokForm d=(cDokForm)f;
    d.ddok=ddok.toUpperCase();
    d.clear();
    return d;
  }

  /** The open form of the document, or null. */
  public static cDokForm findDokForm(int rok, String ddok, String prefix, int cdok)
  {
    for (JInternalFrame f : cApplet.instance().desktop.getAllFrames())
      if (f instanceof cDokForm && ((cDokForm)f).isDocument(rok,ddok,prefix,cdok)) return (cDokForm)f;
    return null;
  }

  /** The document list of a view (the header table's list) with a condition on its rows (alias A). */
  public static cForm dokBrowseWithCond(String view, String where)
  {
    return Views.open(view,null,null,true,false,where);
  }
}
