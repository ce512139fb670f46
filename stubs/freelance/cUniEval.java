// Stand-in for the ERP client framework: base of every evaluator. One instance serves a form and its
// embedded browses; form / browse name the current context (form set = form context, browse set =
// browse context), which the host sets around each call of a hook.
package freelance;

import fastx.FastX;
import fastx.FastXSql;
import fastx.Resource;
import fastx.ctDateTime;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class cUniEval
{
  public static cApplet applet;
  public static Resource resources;

  public cForm form;
  public cBrowse browse;
  public FastXSql sql=new FastXSql();
  public boolean validating;
  /** The value of the control being validated (getText()). */
  String validatedItem;
  final Deque<Object[]> context=new ArrayDeque<Object[]>();

  public cUniEval() { if (applet==null) applet=cApplet.instance(); }

  //---------------------------------------------------------------------------- hooks

  public void onCreate(String name) { }
  public void onNew() { }
  public void onLoad() { }
  public boolean onValidate(String name) { return true; }
  public boolean onMenu(cMenu menu) { return false; }
  public boolean canSave() { return true; }
  public void onSaveOk(FastX reply) { }
  /** The evaluator's own part of a save, before the record is written; false = not saved. */
  public boolean onCustomSave() { return true; }
  public void onPrepareRefresh() { }
  public void refData() { }
  public boolean prePaste(cForm src, cControl dst) { return true; }
  public boolean postPaste(cForm src, cControl dst) { return true; }
  public String browseConvertSearched(String col, String text) { return null; }
  public void iSetObject(cBrowse b) { }
  public void animate() { }
  public boolean doAnimation() { return false; }
  public String WCM_getBINDS() { return null; }
  public boolean drop(freelance.plus.transfers.DataTransfers.cDropTarget t) { return false; }

  /** Takes over the application context of another evaluator (extension evaluators). */
  public void initBy(cUniEval e) { form=e.form; browse=e.browse; }

  //---------------------------------------------------------------------------- context

  public boolean inForm() { return browse==null && form!=null; }
  public boolean inBrowse() { return browse!=null; }

  public void setForm(cForm f) { context.push(new Object[]{form,browse,validatedItem}); form=f; browse=null; }

  public void setBrowse(cBrowse b) { context.push(new Object[]{form,browse,validatedItem}); browse=b; form=null; }

  public void endAction()
  {
    if (context.isEmpty()) return;
    Object[] o=context.pop();
    form=(cForm)o[0]; browse=(cBrowse)o[1]; validatedItem=(String)o[2];
  }

  /** onValidate(name) in the context of the browse (when given) or the form; false = rejected. */
  boolean validateItem(cForm f, cBrowse b, String name)
  {
    if (b!=null) setBrowse(b); else setForm(f);
    validatedItem=name;
    try { return onValidate(name); }
    finally { endAction(); }
  }

  /** The form of the context: the form itself, or the form holding the browse. */
  public cForm getForm() { return form!=null? form : browse!=null? browse.getForm() : null; }

  public static cForm getForm(Component c) { return cForm.formOf(c); }

  public cForm getPasteTargetForm() { cForm f=getForm(); return f==null || f.pasteTarget==null? null : getForm((Component)f.pasteTarget); }

  /** A picker pasting into a text (cText), not into an edit or a browse's rows. */
  public boolean isPasteTargetText() { cForm f=getForm(); return f!=null && f.pasteTarget instanceof cText; }

  public boolean editable() { cForm f=getForm(); return f!=null && f.isEditable(); }

  //---------------------------------------------------------------------------- values

  public cControl getControl(String name)
  {
    if (browse!=null && browse.colID(name)>=0) return browse;
    // a named control of the browse's toolbar
    java.awt.Component t=browse==null || browse.toolbarPane==null? null : swinglance.Form.getComponent(browse.toolbarPane,name);
    if (t instanceof cControl) return (cControl)t;
    cForm f=getForm();
    return f==null? null : f.getControl(name);
  }

  public cEdit getEdit(String name)
  {
    cControl c=getControl(name);
    return c instanceof cEdit? (cEdit)c : null;
  }

  public cControl getFormControl(String name) { cForm f=getForm(); return f==null? null : f.getControl(name); }

  /** The value being validated. */
  public String getText() { return validatedItem==null? null : getText(validatedItem); }

  public String getText(String name)
  {
    if (browse!=null && browse.colID(name)>=0) return browse.getNamedColText(name);
    cControl c=getControl(name);
    return c==null || c instanceof cBrowse? null : c.getText();
  }

  public void setText(String name, String value)
  {
    if (browse!=null && browse.colID(name)>=0) { browse.setNamedColText(name,value); return; }
    cControl c=getControl(name);
    if (c!=null && !(c instanceof cBrowse)) c.setText(value);
  }

  public void setTextAndValidate(String name, String value)
  {
    setText(name,value);
    if (browse!=null && browse.colID(name)>=0) browse.validateCell(name);
    else { cControl c=getFormControl(name); if (c!=null) c.onValidate(); }
  }

  /** The stored value of a column of the current row (the code of a choice). */
  public String getDataText(String name) { return getText(name); }

  public String getFormText(String name) { cForm f=getForm(); return f==null? null : f.getText(name); }
  public void setFormText(String name, String v) { cForm f=getForm(); if (f!=null) f.setText(name,v); }
  public double getFormDouble(String name) { return cApplet.string2double(getFormText(name)); }
  public void setFormDouble(String name, double d) { cControl c=getFormControl(name); if (c instanceof cEdit) ((cEdit)c).setNumber(cApplet.double2string(d)); else setFormText(name,cApplet.double2string(d)); }
  public int getFormInt(String name) { return cApplet.string2int(getFormText(name)); }

  public int getInt(String name) { return cApplet.string2int(getText(name)); }
  public long getLong(String name) { return (long)cApplet.string2double(getText(name)); }
  public void setInt(String name, int v) { setText(name,Integer.toString(v)); }
  public double getDouble(String name) { return cApplet.string2double(getText(name)); }

  /** Sets a number; false when there is no such field or column. */
  public boolean setDouble(String name, double v)
  {
    cControl c=getControl(name);
    if (c==null) return false;
    if (c instanceof cEdit) ((cEdit)c).setNumber(cApplet.double2string(v)); else setText(name,cApplet.double2string(v));
    return true;
  }

  /** The date of a field; an empty or bad text gives a date that is not ok() (the present moment), never null. */
  public ctDateTime getDateTime(String name) { return new ctDateTime(getText(name)); }

  public void setDateTime(String name, ctDateTime d)
  {
    if (d==null) { setText(name,""); return; }
    boolean time=d.hour()!=0 || d.minute()!=0;
    setText(name,time? d.getDateString()+" "+d.getShortTimeString() : d.getDateString());
  }

  public boolean nullField(String name) { return cApplet.nullStr(getText(name)); }

  /** Reads the next values of sql into the named fields, in order. */
  public void sqlReadInto(String names) { for (String n : names.split(",")) setText(n.trim(),sql.SqlImmeNext()); }

  public void setSumDouble(String target, String names)
  {
    double s=0;
    for (String n : names.split(",")) if (n.trim().length()>0) s+=getDouble(n.trim());
    setDouble(target,s);
  }

  //---------------------------------------------------------------------------- controls

  public void enable(String name) { setEnabledList(true,name); }

  public void setEnabledList(boolean b, String names)
  {
    for (String n : names.split(","))
    {
      cControl c=getFormControl(n.trim());
      if (c!=null) c.setEnabled(b);
    }
  }

  public void enableAll() { cForm f=getForm(); if (f!=null) for (cControl c : f.namedControls.values()) c.setEnabled(true); }
  public void disableAll() { cForm f=getForm(); if (f!=null) for (cControl c : f.namedControls.values()) if (!(c instanceof cBrowse)) c.setEnabled(false); }

  public void ctlBold(String name)
  {
    cControl c=getFormControl(name);
    if (c instanceof JComponent) ((JComponent)c).setFont(((JComponent)c).getFont().deriveFont(Font.BOLD));
  }

  /** Runs the validation of a control as if the user had changed it. */
  public boolean evalFormItem(cControl c) { return c.onValidate(); }

  /** Adds a component to the toolbar of the current browse, at x,y with size w,h. */
  public void toolbarAdd(int x, int y, int w, int h, Component c)
  {
    cBrowse b=browse!=null? browse : null;
    if (b==null) return;
    b.toolbarAdd(x,y,w,h,c,this);
  }

  //---------------------------------------------------------------------------- helpers

  public static FastXSql sql() { return new FastXSql(); }

  public static boolean nullStr(String s) { return cApplet.nullStr(s); }
  public static String defStr(String s) { return s==null? "" : s; }

  public static String par(String name, String value) { return FastX.param(name,value); }
  public static String par(String name, int value) { return FastX.param(name,Integer.toString(value)); }
  public static String par(String name, double value) { return FastX.param(name,cApplet.double2string(value)); }
  public static String par2WEB(String name, String value) { return FastX.param(name,FastX.string2WEB(value)); }

  public String ctlPar(String ctl) { return par(ctl,getText(ctl)); }
  public String ctl2WEB(String ctl) { return par2WEB(ctl,getText(ctl)); }

  public static void wro(String spec) { cApplet.wro(spec); }
  public static void hp(String spec) { cApplet.hp(spec); }
  public static void openDocument(String url) { cApplet.request("document",url); }
  public static String getURL(String path) { return path; }

  /** Shows HTML in the main window's result pane. */
  public static void setHtmlResult(String html) { Views.htmlResult(html); }

  public static String APP() { return cApplet.APP; }

  public static boolean acmGranted(String right)
  {
    String v=acmProperty(right);
    return v!=null && !"N".equals(v) && !"0".equals(v);
  }

  /** A property of the user's access rights ([acm] of the settings; a key ending in * covers a prefix). */
  public static String acmProperty(String key)
  {
    Resource a=resources==null? null : resources.findResource("acm");
    for (Resource r=a==null? null : a.child; r!=null; r=r.next)
      if (r.sName.equals(key) || (r.sName.endsWith("*") && key.startsWith(r.sName.substring(0,r.sName.length()-1)))) return r.sData;
    return null;
  }

  public static Object newObject(String className)
  {
    try { return Class.forName(className).getDeclaredConstructor().newInstance(); }
    catch (Throwable e) { return null; }
  }

  public static cUniEval loadUniEval(String className)
  {
    Object o=newObject(className);
    return o instanceof cUniEval? (cUniEval)o : null;
  }

  /** Image of the resources (section Images), or a blank placeholder. */
  public static Image resImage(String name)
  {
    Resource r=resources==null? null : resources.findResource("Images|"+name);
    return r!=null && r.cargo instanceof Image? (Image)r.cargo : new BufferedImage(16,16,BufferedImage.TYPE_INT_ARGB);
  }

  public static boolean rClk(MouseEvent e) { return SwingUtilities.isRightMouseButton(e); }
}
