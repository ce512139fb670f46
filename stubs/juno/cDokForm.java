// Stand-in for the ERP client framework: the form of a document (keys ROK, DDOK, PREFIX, CDOK). A new
// document gets the next free CDOK of its year, type and prefix.
package juno;

import fastx.FastXSql;
import freelance.View;
import freelance.cApplet;
import freelance.cWFXForm;
import java.util.HashMap;
import java.util.Map;

public class cDokForm extends cWFXForm
{
  /** Document type → form view, and → header table (registerDDOK). */
  public static final Map<String,String> views=new HashMap<String,String>(), tables=new HashMap<String,String>();
  /** Document type → how it prints ("report", "wro", …). */
  public static final Map<String,String> dokPrints=new HashMap<String,String>();
  static String defaultApplication;
  /** The document type of this form. */
  public String ddok;

  public static void setDefaultJunoApplication(String app) { defaultApplication=app; }

  public static void registerDDOK(String ddok, String view, boolean b, String table)
  {
    views.put(ddok.toUpperCase(),view);
    tables.put(ddok.toUpperCase(),table);
  }

  public void build(View v)
  {
    super.build(v);
    if (v.key==null) v.key="ROK,DDOK,PREFIX,CDOK";
    for (Map.Entry<String,String> e : views.entrySet()) if (e.getValue().equalsIgnoreCase(v.name)) ddok=e.getKey();
    if (ddok==null) ddok=v.name;
    if (getControl("PREFIX") instanceof freelance.cEdit) ((freelance.cEdit)getControl("PREFIX")).setNotNull(true);
  }

  /** The document's rows load when the evaluator asks for them unless it denies the automatic load. */
  protected boolean autoDetailLoad() { return !(uniEval instanceof cDokEval) || !((cDokEval)uniEval).denyAutoDetailLoad; }

  boolean isDocument(int rok, String d, String prefix, int cdok)
  {
    return cApplet.string2int(getText("ROK"))==rok && d.equalsIgnoreCase(getText("DDOK")) && String.valueOf(prefix).equals(getText("PREFIX")) && cApplet.string2int(getText("CDOK"))==cdok;
  }

  /** Opens the document (its open form if there is one). */
  public static cDokForm edit(int rok, String ddok, String prefix, int cdok)
  {
    if (ddok==null) return null; // no document (a row not saved yet): nothing to open
    cDokForm f=cJunoEval.findDokForm(rok,ddok,prefix,cdok);
    if (f!=null) { f.setFocus(); return f; }
    String view=views.getOrDefault(ddok.toUpperCase(),ddok);
    f=(cDokForm)freelance.Views.open(view,null,null,true,true,null);
    if (f==null) return null;
    f.ddok=ddok.toUpperCase();
    f.setText("ROK",Integer.toString(rok));
    f.setText("DDOK",ddok.toUpperCase());
    f.setText("PREFIX",prefix);
    f.setText("CDOK",Integer.toString(cdok));
    f.load();
    return f;
  }

  /** A new document: ROK this year, DDOK of the form, the document date today. */
  protected void newDefaults()
  {
    setText("ROK",Integer.toString(fastx.ctDateTime.now().year()));
    setText("DDOK",ddok);
    setText("DAT_UP",fastx.ctDateTime.todayStr());
  }

  /** Writes a new document with the next free CDOK; the reply is "rok/ddok/prefix/cdok". */
  protected String write()
  {
    if (getControl("CDOK")==null) return super.write(); // a document keyed otherwise (e.g. by ID): the reply is its key
    if (!"A".equals(getText("_DEL")) && cApplet.string2int(getText("CDOK"))==0 && view.save==null && view.table!=null)
    {
      if (cApplet.nullStr(getText("DDOK"))) setText("DDOK",ddok);
      String n=FastXSql.query("SELECT COALESCE(MAX(CDOK),0)+1 FROM "+view.table+" WHERE ROK=? AND DDOK=? AND PREFIX=?",
                              cApplet.string2int(getText("ROK")),cApplet.defStr(getText("DDOK")),cApplet.defStr(getText("PREFIX"))).get(0)[0];
      setText("CDOK",n);
      super.write();
      return getText("ROK")+"/"+getText("DDOK")+"/"+getText("PREFIX")+"/"+n;
    }
    String r=super.write();
    return r==null? null : getText("ROK")+"/"+getText("DDOK")+"/"+getText("PREFIX")+"/"+getText("CDOK");
  }
}
