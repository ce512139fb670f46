// Stand-in for the ERP client framework: opens the views of the app as forms of the main window and
// runs the evaluator's onCreate for the form and then for each embedded browse.
package freelance;

import java.awt.Dimension;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

public class Views
{
  /** The HTML last shown by setHtmlResult. */
  public static String htmlResult;
  static JInternalFrame htmlFrame;
  static JEditorPane htmlPane;

  /** View name without the "app@" prefix, upper case. */
  public static String normalize(String v)
  {
    if (v==null) return null;
    v=v.trim();
    int at=v.indexOf('@');
    if (at>=0) v=v.substring(at+1);
    return v.toUpperCase();
  }

  /** The query with the conditions added to its own WHERE (before GROUP BY / ORDER BY), and an order. */
  public static String where(String sql, java.util.List<String> conds, String order)
  {
    String u=sql.toUpperCase();
    int end=sql.length();
    for (String w : new String[]{"GROUP BY","HAVING","ORDER BY"}) { int i=fastx.FastXSql.topLevel(u,w,0); if (i>=0 && i<end) end=i; }
    StringBuilder c=new StringBuilder();
    for (String x : conds) if (!cApplet.nullStr(x)) c.append(c.length()==0? "" : " AND ").append("(").append(x).append(")");
    String head=sql.substring(0,end), tail=sql.substring(end);
    if (c.length()>0) head=head+(fastx.FastXSql.topLevel(u.substring(0,end),"WHERE",0)>=0? " AND " : " WHERE ")+c+" ";
    if (!cApplet.nullStr(order)) { int o=fastx.FastXSql.topLevel(tail.toUpperCase(),"ORDER BY",0); if (o>=0) tail=tail.substring(0,o); tail=tail+" ORDER BY "+order; }
    return head+tail;
  }

  public static boolean same(String a, String b) { return a!=null && b!=null && normalize(a).equals(normalize(b)); }

  static String formClass(String kind)
  {
    switch (kind)
    {
      case "browse": return "freelance.cBrowseForm";
      case "dok": return "juno.cDokForm";
      case "dokbrowse": return "juno.cDokBrowse";
    }
    return "freelance.cWFXForm";
  }

  /** Opens a view; asForm (pf, wfx) opens a browse view as the form of its ctl lines, with its formeval. */
  public static cForm open(String view, String keyCtl, String keyVal, boolean noNew) { return open(view,keyCtl,keyVal,noNew,false,null); }

  public static cForm open(String view, String keyCtl, String keyVal, boolean noNew, boolean asForm, String staticWhere)
  {
    String name=normalize(view);
    if (cApplet.instance!=null)
      for (JInternalFrame o : cApplet.instance.desktop.getAllFrames())
        if (o instanceof cForm && ((cForm)o).singleInstance && same(o.getName(),name)) { ((cForm)o).setFocus(); return (cForm)o; }
    View v=View.get(name);
    if (v==null)
    {
      String msg="Neznámý pohled: "+name;
      cApplet.messages.add("err: "+msg);
      if (cApplet.instance!=null) cApplet.instance.status(msg);
      return null;
    }
    boolean formOfBrowse=asForm && v.kind.equals("browse");
    if (formOfBrowse && v.formsql!=null) v.sql=v.formsql;
    cForm f=(cForm)cUniEval.newObject(formClass(formOfBrowse? "form" : v.kind));
    f.build(v);
    f.pasteTarget=pickTarget;
    pickTarget=null;
    String e=formOfBrowse? v.formeval : v.eval;
    cUniEval u=e==null? new cUniEval() : cUniEval.loadUniEval(e);
    if (u==null) { cApplet.errText("Evaluátor "+e+" nelze vytvořit."); u=new cUniEval(); }
    f.uniEval=u;
    for (cBrowse b : f.browses) b.uniEval=u;
    cBrowse main=f instanceof cBrowseForm? ((cBrowseForm)f).browse : null;
    if (main!=null && staticWhere!=null) main.model.staticWhere=staticWhere;
    cApplet a=cApplet.instance;
    if (a!=null)
    {
      JInternalFrame prev=a.desktop.getSelectedFrame();
      a.desktop.add(f);
      fit(f,a);
      f.setLocation(10+a.desktop.getAllFrames().length%8*20,10+a.desktop.getAllFrames().length%8*20);
      f.setVisible(true);
      // onCreate sees the form the user came from; the new form takes the focus after it
      try { if (prev!=null) prev.setSelected(true); else f.setSelected(false); } catch (Exception x) { }
    }
    if (main!=null) u.setBrowse(main); else u.setForm(f);
    try { u.onCreate(v.name); } finally { u.endAction(); }
    for (cBrowse b : f.browses)
    {
      if (b==main) continue;
      u.setBrowse(b);
      try { u.onCreate(b.getName()); } finally { u.endAction(); }
    }
    if (a!=null) { fit(f,a); f.setFocus(); }
    animate(f,u);
    if (keyCtl!=null) { f.setText(keyCtl,keyVal); f.refreshWithCondition(keyCtl+"='"+cUniEval.defStr(keyVal).replace("'","''")+"'"); }
    else if (main!=null) main.refreshData();
    else if (!noNew) f.clear();
    return f;
  }

  /** The evaluator's animation while the form is open: doAnimation paces (off the event thread), animate runs on it. */
  static void animate(cForm f, cUniEval u)
  {
    Thread t=new Thread(() ->
    {
      try { while (!f.isClosed() && u.doAnimation()) javax.swing.SwingUtilities.invokeAndWait(() -> { if (!f.isClosed()) u.animate(); }); }
      catch (Exception e) { }
    });
    t.setDaemon(true);
    t.start();
  }

  static void fit(cForm f, cApplet a)
  {
    f.pack();
    Dimension d=a.desktop.getSize();
    if (d.width>0) f.setSize(Math.min(f.getWidth(),d.width-20),Math.min(f.getHeight(),d.height-20));
  }

  /** The target of the picker being opened (its form knows it from onCreate on). */
  static cControl pickTarget;

  /** Opens as a picker the relation view of an edit (with bRelateWithCurrentValue, the rows like its value), or of
   *  a browse's column (the current one, else the first with a relation); the chosen row is pasted back. */
  static boolean pick(cControl target)
  {
    String spec, col, cond=null;
    if (target instanceof cBrowse)
    {
      cBrowse br=(cBrowse)target;
      int c=br.colCurrent();
      if (c<0 || br.cols[c].relation==null) for (c=0;c<br.cols.length && br.cols[c].relation==null;c++);
      if (c>=br.cols.length) return false;
      br.pasteCol=br.cols[c].name;
      spec=br.cols[c].relation;
    }
    else if (target instanceof cEdit && ((cEdit)target).relation!=null)
    {
      cEdit e=(cEdit)target;
      spec=e.relation;
      e.getRelationQuery("%v%");
      if (cEdit.bRelateWithCurrentValue && !cApplet.nullStr(e.getText())) cond=e.fkCol+" LIKE '"+e.getText().replace("'","''")+"'";
    }
    else return false;
    String view=spec.split("~")[0];
    int b=view.indexOf('[');
    if (b>=0)
    {
      cForm tf=cForm.formOf(target);
      String c=view.substring(b+1,view.lastIndexOf(']'));
      cond=cApplet.strcat("("+(tf==null? c : tf.replaceMetaSymbols(c,false))+")"," AND ",cond);
      view=view.substring(0,b);
    }
    pickTarget=target;
    try { return open(view,null,null,true,false,cond)!=null; } finally { pickTarget=null; }
  }

  /** The picker's current row goes to the target: an edit (its relation column; then validated), or the current
   *  row of a browse (the column it was picked for; the cell is validated). prePaste may refuse; a postPaste that
   *  answers false keeps the picker open for more (for an edit it refuses the value). A value refused in an edit gives
   *  the form's fields their values back, unless the check put another value in the edit. */
  static void paste(cBrowse src, cControl target)
  {
    cForm tf=cForm.formOf(target);
    cBrowse tb=target instanceof cBrowse? (cBrowse)target : null;
    String col;
    if (tb!=null) { String[] p=tb.cols[tb.colID(tb.pasteCol)].relation.split("~"); col=p.length>3? p[3] : tb.pasteCol; }
    else col=target instanceof cEdit && ((cEdit)target).fkCol!=null? ((cEdit)target).fkCol : target.getName();
    if (src.colID(col)<0) col=src.cols[0].name;
    String value=src.getNamedColText(col);
    cForm picker=src.getForm();
    if (!pasteHook(tf,true,picker,target)) return;
    java.util.Map<String,String> before=tf==null || tb!=null? null : tf.texts(tf.namedControls.keySet());
    if (tb!=null) tb.userEdit(tb.rowCurrent(),tb.colID(tb.pasteCol),value);
    else
    {
      target.setText(value);
      if (!(target instanceof cEdit) || ((cEdit)target).checkModify) cForm.modify(target);
    }
    boolean done=pasteHook(tf,false,picker,target);
    if (before!=null && !(done && target.onValidate()) && java.util.Objects.equals(value,target.getText())) tf.putBack(before);
    if (done) picker.dispose();
  }

  /** prePaste (pre) or postPaste of the target form's evaluator, in its form context. */
  static boolean pasteHook(cForm tf, boolean pre, cForm picker, cControl target)
  {
    if (tf==null || tf.uniEval==null) return true;
    tf.uniEval.setForm(tf);
    try { return pre? tf.uniEval.prePaste(picker,target) : tf.uniEval.postPaste(picker,target); }
    finally { tf.uniEval.endAction(); }
  }

  /** A link of the HTML result: "wtx:VIEW@@where" opens a browse, "hp:" pages and other documents are requested. */
  public static void followLink(String d)
  {
    if (d.startsWith("wtx:"))
    {
      String[] p=d.substring(4).split("@@",2);
      open(p[0],null,null,true,false,p.length>1? p[1] : null);
    }
    else if (d.startsWith("hp:")) cApplet.hp(d.substring(3));
    else cApplet.request("document",d);
  }

  /** Shows HTML in the main window; its links are followed (followLink). */
  static void htmlResult(String html)
  {
    htmlResult=html;
    cApplet a=cApplet.instance;
    if (a==null || cApplet.answers!=null) return;
    if (htmlFrame==null || htmlFrame.isClosed())
    {
      htmlPane=new JEditorPane("text/html","");
      htmlPane.setEditable(false);
      htmlPane.addHyperlinkListener(e -> { if (e.getEventType()==HyperlinkEvent.EventType.ACTIVATED) followLink(e.getDescription()); });
      htmlFrame=new JInternalFrame("Výsledek",true,true,true,true);
      htmlFrame.add(new JScrollPane(htmlPane));
      htmlFrame.setSize(500,400);
      a.desktop.add(htmlFrame);
    }
    htmlPane.setText(html);
    htmlFrame.setVisible(true);
    htmlFrame.toFront();
  }
}
