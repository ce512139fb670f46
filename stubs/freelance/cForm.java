// Stand-in for the ERP client framework: a form, an internal frame of the main window. Its controls are
// laid out in the order of its view and bound to the columns of the same name; it loads, saves and
// deletes one record of the view's table, and holds the embedded browses linked to that record.
package freelance;

import fastx.FastX;
import fastx.FastXSql;
import fastx.Resource;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class cForm extends javax.swing.JInternalFrame
{
  public cUniEval uniEval;
  /** The control a picker form pastes its choice into; null when not opened as a picker. */
  public swinglance.Control pasteTarget;
  public boolean checkModifyOnCancel=true, singleInstance, formLoading, formNewing;
  public final Map<String,cControl> namedControls=new LinkedHashMap<String,cControl>();
  public final Map<String,Component> namedComponents=new LinkedHashMap<String,Component>();
  public final List<cBrowse> browses=new ArrayList<cBrowse>();
  public View view;
  cBrowse lastBrowse;
  public Resource profile;
  protected boolean modified;
  /** Condition of the loaded record (refreshWithCondition); null = by the key controls. */
  protected String condition;
  protected cApplet.ToolBar toolbar=new cApplet.ToolBar();
  protected JPanel fields=new JPanel(new GridBagLayout());
  JPanel page;
  /** Pages of the enclosing containers while controls go into a container (component with a layout). */
  final java.util.Deque<JPanel> pages=new java.util.ArrayDeque<JPanel>();
  /** A split pane (ctl kind split) waiting for its two sides. */
  javax.swing.JSplitPane split;
  int row;

  public cForm()
  {
    super("",true,true,true,true);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addInternalFrameListener(new InternalFrameAdapter()
    {
      public void internalFrameClosing(InternalFrameEvent e) { close(checkModifyOnCancel); }
    });
  }

  //---------------------------------------------------------------------------- building

  /** Builds the form of a view: toolbar (save and the view's menu ids) and the controls in order. */
  public void build(View v)
  {
    view=v;
    setName(v.name);
    setTitle(v.title);
    // the toolbar heads the content; a component the evaluator puts at its top (NORTH) goes below the toolbar
    JPanel top=new JPanel(new BorderLayout());
    top.add(toolbar,BorderLayout.NORTH);
    setContentPane(new JPanel(new BorderLayout())
    {
      protected void addImpl(Component c, Object k, int i) { if (BorderLayout.NORTH.equals(k) && c!=top) top.add(c); else super.addImpl(c,k,i); }
    });
    getContentPane().add(top,BorderLayout.NORTH);
    page=fields;
    addToolButton("Uložit",() -> save());
    for (String[] m : this instanceof cBrowseForm || v.formmenus.isEmpty()? v.menus : v.formmenus) addMenuButton(m);
    if (!(this instanceof cBrowseForm)) for (String[] c : v.ctls) addControl(c);
    for (Map.Entry<String,String> b : v.binds.entrySet()) if (getControl(b.getKey())!=null) namedControls.put(b.getValue(),getControl(b.getKey()));
    ((javax.swing.JComponent)getContentPane()).setTransferHandler(new DropHandler());
    for (Map.Entry<String,String> d : v.defaults.entrySet()) if (getControl(d.getKey()) instanceof cEdit) ((cEdit)getControl(d.getKey())).defvalue=d.getValue();
    if (!(this instanceof cBrowseForm))
    {
      JPanel wrap=new JPanel(new BorderLayout());
      wrap.add(fields,BorderLayout.NORTH);
      getContentPane().add(new JScrollPane(wrap));
    }
  }

  public void addToolButton(String label, Runnable r)
  {
    JButton b=new JButton(label);
    b.setFocusable(false);
    b.addActionListener(e -> r.run());
    toolbar.add(b);
  }

  /** Toolbar button of a menu line "id[:variant]|label". */
  protected void addMenuButton(String[] m)
  {
    String[] id=m[0].split(":",2);
    cMenu menu=new cMenu(cApplet.string2int(id[0]),id.length>1? id[1] : null);
    addToolButton(m.length>1? m[1] : m[0],() -> menu(menu,currentBrowse()));
  }

  /** The browse the user works in: the focused one, else the last one focused, else the only one. */
  public cBrowse currentBrowse()
  {
    cBrowse b=getFocusedBrowse(getFocusOwner());
    if (b==null) b=lastBrowse;
    return b!=null || browses.size()!=1? b : browses.get(0);
  }

  /** A control of a ctl line name|kind|label[|extra]. */
  protected void addControl(String[] c)
  {
    String name=c[0], kind=c.length>1? c[1] : "edit", label=c.length>2? c[2] : name;
    Component comp;
    switch (kind)
    {
      case "tab":
        PF.TabbedPane tp=(PF.TabbedPane)namedComponents.get(name);
        if (tp==null) { tp=new PF.TabbedPane(); tp.setName(name); namedComponents.put(name,tp); place(fields,tp,null,true); }
        JPanel holder=new JPanel(new BorderLayout());
        holder.add(page=new JPanel(new GridBagLayout()),BorderLayout.NORTH);
        tp.addTab(label,new JScrollPane(holder));
        return;
      case "tabend": page=fields; return;
      case "split": split=new javax.swing.JSplitPane(javax.swing.JSplitPane.HORIZONTAL_SPLIT); split.setName(name); namedComponents.put(name,split); place(page,split,null,true); return;
      case "end":
        if (page.getLayout()==null && !page.isPreferredSizeSet())
        {
          java.awt.Rectangle r=new java.awt.Rectangle();
          for (Component x : page.getComponents()) r=r.union(x.getBounds());
          page.setPreferredSize(new java.awt.Dimension(r.x+r.width,r.y+r.height));
        }
        page=pages.isEmpty()? fields : pages.pop();
        return;
      case "button":
        comp=new cButton(label); ((cButton)comp).addActionListener(e -> controlValidate((cControl)e.getSource())); label=null;
        if (c.length>3 && "nofocus".equals(c[3])) comp.setFocusable(false);
        break;
      case "checkbox": comp=new cCheckBox(); ((cCheckBox)comp).setLabel(label); label=null; break;
      case "choice": comp=new cChoice(); if (c.length>3) for (String s : c[3].split("~")) ((cChoice)comp).addItem(s); break;
      case "text": comp=new cText(); break;
      case "label": comp=new cLabel(label); label=null; break;
      case "browse":
        cBrowse b=new cBrowse(View.get(c.length>3? c[3] : name),this);
        b.link=c.length>4? c[4] : null;
        browses.add(b);
        comp=b; break;
      case "component":
        comp=(Component)cUniEval.newObject(c[3]);
        if (comp==null) comp=new JPanel();
        break;
      default:
        cEdit e=new cEdit();
        if ("number".equals(kind)) { e.setType('N'); e.setHorizontalAlignment(JLabel.RIGHT); }
        if ("date".equals(kind)) e.setType('D');
        if ("rel".equals(kind)) { e.setRelationParams(c[3]); e.fkAddList=c.length>4? c[4] : null; }
        else if (c.length>3 && c[3].length()>0) e.setSelectOptions(c[3],c.length>4? c[4] : null);
        if ("hidden".equals(kind)) e.setVisible(false);
        if ("readonly".equals(kind)) e.setEditable(false);
        comp=e;
    }
    comp.setName(name);
    if (comp instanceof cControl) namedControls.put(name,(cControl)comp);
    namedComponents.put(name,comp);
    if (split!=null) { if (split.getLeftComponent()==null) split.setLeftComponent(comp); else { split.setRightComponent(comp); split=null; } return; }
    boolean container="component".equals(kind) && c.length>4;
    place(page,comp,"hidden".equals(kind) || (container && label.isEmpty())? null : label,comp instanceof cBrowse || comp instanceof cText || !(comp instanceof cControl));
    if (container)
    {
      JPanel in=comp instanceof JScrollPane? new JPanel() : (JPanel)comp;
      in.setLayout("border".equals(c[4])? new BorderLayout() : "null".equals(c[4])? null : new GridBagLayout());
      if (comp instanceof JScrollPane) ((JScrollPane)comp).setViewportView(in);
      pages.push(page);
      page=in;
    }
  }

  /** Places a control in a page: at its bounds (at line) in a null layout, at the position its label names in a
   *  border layout, else in the next row (with its caption); in other layouts the at line gives its size. */
  void place(JPanel p, Component comp, String label, boolean wide)
  {
    int[] b=view==null? null : view.at.get(comp.getName());
    if (p.getLayout()==null) { if (b!=null) comp.setBounds(b[0],b[1],b[2],b[3]); p.add(comp); return; }
    if (b!=null) comp.setPreferredSize(new java.awt.Dimension(b[2],b[3]));
    if (p.getLayout() instanceof BorderLayout) { p.add(comp,label==null? BorderLayout.CENTER : label); return; }
    GridBagConstraints g=new GridBagConstraints();
    g.insets=new Insets(2,4,2,4);
    g.gridy=row++;
    g.anchor=GridBagConstraints.WEST;
    // a label shows while its control does
    if (label!=null) { g.gridx=0; p.add(new JLabel(label) { public boolean isVisible() { return comp.isVisible(); } },g); }
    g.gridx=1;
    g.weightx=1;
    g.fill=wide? GridBagConstraints.BOTH : GridBagConstraints.NONE;
    if (wide) { g.gridx=label==null? 0 : 1; g.gridwidth=label==null? 2 : 1; g.weighty=1; }
    p.add(comp,g);
  }

  //---------------------------------------------------------------------------- controls and values

  public cControl getControl(String name) { return named(namedControls,name); }

  public Component getComponent(String name) { return named(namedComponents,name); }

  /** The entry of that name, the exact name first, else without case. */
  static <T> T named(Map<String,T> m, String name)
  {
    if (name==null) return null;
    T c=m.get(name);
    if (c!=null) return c;
    for (Map.Entry<String,T> e : m.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
    return null;
  }

  public String getText(String name)
  {
    cControl c=getControl(name);
    return c==null || c instanceof cBrowse? null : c.getText();
  }

  public void setText(String name, String value)
  {
    cControl c=getControl(name);
    if (c!=null && !(c instanceof cBrowse)) c.setText(value);
  }

  public cApplet.ToolBar getToolbar() { return toolbar; }

  /** Marks the form modified (as a command) and answers whether it was modified before (as a query). */
  public boolean modified() { boolean m=modified; modified=true; return m; }

  public void clearModify() { modified=false; for (cBrowse b : browses) b.clearModify(); }

  public boolean isEditable() { return isEnabled(); }

  public static cForm formOf(Object c)
  {
    if (c instanceof cBrowse && ((cBrowse)c).form!=null) return ((cBrowse)c).form;
    return c instanceof Component? (cForm)SwingUtilities.getAncestorOfClass(cForm.class,(Component)c) : null;
  }

  /** Marks the form of the control modified (not while it loads). */
  public static void modify(cControl c)
  {
    cForm f=formOf(c);
    if (f!=null && !f.formLoading) f.modified=true;
  }

  /** Runs the evaluator's onValidate for the control in form context; false = rejected: the fields its relation filled
   *  get their values back, unless the check put another value in the control. */
  public static boolean controlValidate(cControl c)
  {
    Object[] tb=c instanceof javax.swing.JComponent? (Object[])((javax.swing.JComponent)c).getClientProperty("toolbarOf") : null;
    if (tb!=null) return ((cBrowse)tb[0]).toolValidate((cUniEval)tb[1],(Component)c);
    cForm f=formOf(c);
    if (f==null || f.formLoading || c.getName()==null) return true;
    cEdit e=c instanceof cEdit? (cEdit)c : null;
    Map<String,String> before=f.texts(e!=null? e.addFields() : List.of());
    String v=c.getText();
    // a relation fills its add list when the value is found; a strict one must find it
    if (e!=null && !e.strict() && !cApplet.nullStr(e.fkAddList)) e.evalRelation();
    else if (e!=null && e.strict() && !e.evalRelation())
    {
      cApplet.errText("Hodnota "+c.getText()+" pole "+c.getName()+" nebyla nalezena.");
      return false;
    }
    if (f.uniEval==null || f.uniEval.validateItem(f,null,c.getName())) return true;
    if (java.util.Objects.equals(v,c.getText())) f.putBack(before);
    return false;
  }

  /** The texts of the named fields, for putBack. */
  Map<String,String> texts(Iterable<String> names)
  {
    Map<String,String> t=new LinkedHashMap<String,String>();
    for (String n : names) if (!(getControl(n) instanceof cBrowse)) t.put(n,getText(n));
    return t;
  }

  /** Gives the fields that changed since texts() their values back. */
  void putBack(Map<String,String> t) { t.forEach((n,v) -> { if (!java.util.Objects.equals(v,getText(n))) setText(n,v); }); }

  public static boolean validate(cControl c) { return controlValidate(c); }

  public void setFocus() { try { setSelected(true); } catch (Exception e) { } }

  public void setCheckModifyOnCancel(boolean b) { checkModifyOnCancel=b; }

  public void acceptDrop() { }

  /** Replaces "::(form.NAME)" with the value of that control. */
  public String replaceMetaSymbols(String s, boolean quote)
  {
    if (s==null) return null;
    java.util.regex.Matcher m=java.util.regex.Pattern.compile("::\\(form\\.([A-Za-z0-9_]+)\\)").matcher(s);
    StringBuffer b=new StringBuffer();
    while (m.find())
    {
      String v=cUniEval.defStr(getText(m.group(1))).replace("'","''");
      m.appendReplacement(b,java.util.regex.Matcher.quoteReplacement(quote? "'"+v+"'" : v));
    }
    m.appendTail(b);
    return b.toString();
  }

  //---------------------------------------------------------------------------- browses

  public static cBrowse getFocusedBrowse(Component c) { return (cBrowse)getContainerByClass(c,cBrowse.class); }

  public static boolean isPartOf(Component c, cBrowse b) { return c!=null && b!=null && (c==b || SwingUtilities.isDescendingFrom(c,b)); }

  public static Component getContainerByClass(Component c, Class<?> cls)
  {
    for (; c!=null; c=c.getParent()) if (cls.isInstance(c)) return c;
    return null;
  }

  /** Menu ids that act on a browse row: new row, delete row, paste (a new row from the relation of a column), copy a row, open the row. */
  public boolean isBrowseMsg(cMenu m)
  {
    return m.menuId==1 || m.menuId==2 || m.menuId==5 || m.menuId==32 || (m.menuId==6 && !"dok".equals(m.getVariant()));
  }

  /** The host's default for a browse menu id. */
  public boolean handleBrowseMenu(cMenu m, cBrowse b)
  {
    if (b==null) b=browses.isEmpty()? null : browses.get(0);
    if (b==null) return false;
    switch (m.menuId)
    {
      case 1: return b.addRow();
      case 2: return b.deleteRow();
      case 5: return b.addRow() && Views.pick(b);
      case 6: return b.copyRow();
      case 32: return b.pasteBack() || b.openForm();
    }
    return false;
  }

  /** A menu command: in a picker 32 pastes the row back; else the evaluator first (in the context of the browse, with the form known too, for browse ids and
   *  always in a browse form), then the host's default. */
  public boolean menu(cMenu m, cBrowse b)
  {
    if (m.menuId==32 && b!=null && b.pasteBack()) return true;
    boolean inB=b!=null && isBrowseMsg(m);
    String record=keyWhere();
    if (uniEval!=null)
    {
      if (inB || (b!=null && this instanceof cBrowseForm)) { uniEval.setBrowse(b); uniEval.form=this; } else uniEval.setForm(this);
      try { if (uniEval.onMenu(m)) return true; }
      finally { uniEval.endAction(); }
    }
    if (inB || (b==null && isBrowseMsg(m) && this instanceof cBrowseForm)) return handleBrowseMenu(m,b);
    switch (m.menuId)
    {
      case 8: case 9: case 10: case 11: return !record.equals(keyWhere()) || navigate(m.menuId);
      case 14: if (checkModifyAndSave()) clear(); return true;
      case 15: return delete();
      case 33: refresh(); return true;
    }
    return false;
  }

  //---------------------------------------------------------------------------- records

  String[] keys() { return view==null? new String[0] : view.keys(); }

  boolean hasKey()
  {
    if (keys().length==0) return false;
    for (String k : keys()) if (cApplet.nullStr(getText(k)) || "0".equals(getText(k))) return false;
    return true;
  }

  String keyWhere()
  {
    StringBuilder w=new StringBuilder();
    for (String k : keys()) w.append(w.length()==0? "" : " AND ").append(k).append("='").append(cUniEval.defStr(getText(k)).replace("'","''")).append("'");
    return w.toString();
  }

  /** Sets the condition of the record shown (used when the key controls are empty) and loads by it, unless it is loading. */
  public void refreshWithCondition(String where)
  {
    condition=where;
    if (!loading) load(where);
  }

  /** Loads the record of the key controls (or of the condition), its browses, then onLoad. */
  public void load() { load(hasKey()? keyWhere() : condition); }

  boolean loading;

  void load(String where)
  {
    if (view==null || view.sql==null || cApplet.nullStr(where)) return;
    FastXSql q=new FastXSql();
    q.SqlImme(Views.where(view.sql,java.util.List.of(where),null),0);
    boolean found=q.result();
    formLoading=loading=true;
    try
    {
      if (found)
      {
        String[] l=q.labels();
        for (int i=0;i<l.length;i++)
        {
          String v=q.SqlImmeNext();
          cControl c=getControl(l[i]);
          if (c!=null && !(c instanceof cBrowse)) c.setText(v);
        }
      }
      if (autoDetailLoad()) for (cBrowse b : browses) b.refreshData();
      formLoading=false;
      clearModify();
      if (found) call(() -> uniEval.onLoad());
      else if (cApplet.nullStr(getText("_DEL"))) cApplet.errText("Záznam nebyl nalezen.");
    }
    finally { formLoading=loading=false; }
  }

  public void refresh() { if (hasKey() || condition!=null) load(); }

  /** Whether a load refreshes the embedded browses too. */
  protected boolean autoDetailLoad() { return true; }

  /** Empties the form for a new record, with the defaults of the view, then onNew. */
  public void clear()
  {
    condition=null;
    formLoading=true;
    try
    {
      for (cControl c : namedControls.values())
        if (c instanceof cEdit) c.setText(((cEdit)c).defvalue);
        else if (c instanceof cBrowse) ((cBrowse)c).clear();
        else if (c instanceof cChoice && ((cChoice)c).getItemCount()>0) ((cChoice)c).setSelectedIndex(0);
        else if (!(c instanceof cButton) && !(c instanceof cLabel)) c.setText(null);
      newDefaults();
    }
    finally { formLoading=false; }
    clearModify();
    call(() -> uniEval.onNew());
  }

  /** Values a new record starts with, set before onNew. */
  protected void newDefaults() { }

  void call(Runnable r)
  {
    if (uniEval==null) return;
    uniEval.setForm(this);
    try { r.run(); } finally { uniEval.endAction(); }
  }

  /** Checks (canSave), writes the record and its browses, answers onSaveOk with the reply (the key) and reloads. */
  public boolean save()
  {
    if (uniEval!=null)
    {
      uniEval.setForm(this);
      try { if (!uniEval.canSave()) return false; }
      finally { uniEval.endAction(); }
      for (cBrowse b : browses) if (!b.unEdit(true)) return false;
      uniEval.setForm(this);
      try { if (!uniEval.onCustomSave()) return false; }
      finally { uniEval.endAction(); }
    }
    for (cControl c : namedControls.values())
      if (c instanceof cEdit && ((cEdit)c).isNotNull() && cApplet.nullStr(c.getText()))
      {
        cApplet.errText("Vyplňte pole "+c.getName()+".");
        return false;
      }
    FastX reply=new FastX();
    try { reply.readData=write(); }
    catch (RuntimeException e) { cApplet.errText("Uložení se nezdařilo: "+e.getMessage()); return false; }
    modified=false;
    for (cBrowse b : browses) b.clearModify();
    call(() -> uniEval.onSaveOk(reply));
    if (reply.readData!=null && hasKey()) load();
    return true;
  }

  /** Writes the record (a server procedure when the view names one); returns the reply, null after a delete of a table's row. */
  protected String write()
  {
    Map<String,String> values=new LinkedHashMap<String,String>();
    for (Map.Entry<String,cControl> e : namedControls.entrySet())
      if (!(e.getValue() instanceof cBrowse) && !(e.getValue() instanceof cButton) && !(e.getValue() instanceof cLabel)) values.put(e.getKey(),e.getValue().getText());
    boolean del=!cApplet.nullStr(values.get("_DEL")); // A, or Y (fPA_BASIC_PA04)
    if (view.save!=null)
    {
      StringBuilder p=new StringBuilder();
      for (Map.Entry<String,String> e : values.entrySet()) p.append(FastX.param(e.getKey(),e.getValue()));
      FastX x=cApplet.fastX();
      if (x.DX(view.save,p.toString())==null) throw new RuntimeException(x.readData);
      if (del) return x.readData;
      // a new record takes the key the procedure answers (a key of several parts separated by ',' or '/'); the embedded browses' rows are written with it
      if (keys().length==1 && !hasKey()) setText(keys()[0],x.readData);
      String[] r=x.readData==null? new String[0] : x.readData.split("[,/]");
      if (keys().length>1 && !hasKey() && r.length==keys().length) for (int i=0;i<r.length;i++) setText(keys()[i],r[i]);
      for (cBrowse b : browses) b.save();
      return x.readData;
    }
    if (view.table==null) return "";
    String[] k=keys();
    Map<String,String> kv=new LinkedHashMap<String,String>();
    for (String s : k) kv.put(s,getText(s));
    if (del)
    {
      for (cBrowse b : browses) if ("browse".equals(b.view.kind)) b.deleteLinked();
      Store.delete(view.table,k,kv);
      return null;
    }
    String key;
    // a copy that cleared the ROWID its query gives is a new record, even under an unchanged key
    boolean copy=view.sql!=null && view.sql.contains("ROWID") && getControl("ROWID")!=null && cApplet.nullStr(getText("ROWID"));
    if (hasKey() && !copy && exists(k,kv)) { Store.update(view.table,k,kv,values); key=k.length==1? kv.get(k[0]) : String.join("/",kv.values()); }
    else
    {
      key=Store.insert(view.table,k,values);
      if (k.length==1 && key!=null) setText(k[0],key);
      takeStored();
    }
    for (cBrowse b : browses) b.save();
    return key;
  }

  /** After an insert, the empty controls take the values the database gave the record (numbered ids, defaults). */
  void takeStored()
  {
    if (!hasKey() || view.sql==null) return;
    FastXSql q=new FastXSql();
    q.SqlImme(Views.where(view.sql,java.util.List.of(keyWhere()),null),0);
    String[] l=q.labels();
    for (int i=0;i<l.length && q.result();i++)
    {
      String v=q.SqlImmeNext();
      cControl c=getControl(l[i]);
      if (c!=null && !(c instanceof cBrowse) && cApplet.nullStr(c.getText())) c.setText(v);
    }
  }

  boolean exists(String[] k, Map<String,String> kv)
  {
    List<Object> p=new ArrayList<Object>();
    String w=Store.where(Store.columns(view.table),k,kv,p);
    return !FastXSql.query("SELECT 1 FROM "+view.table+w,p.toArray()).isEmpty();
  }

  /** Menu 15: asks, then deletes the record through a save with _DEL='A'. */
  public boolean delete()
  {
    if (!hasKey()) return false;
    if (!cApplet.yesNo("stdconfirm|delete")) return true;
    if (getControl("_DEL")==null) namedControls.put("_DEL",new cEdit());
    setText("_DEL","A");
    boolean ok=save();
    namedControls.remove("_DEL");
    if (ok) clear();
    return ok;
  }

  /** Saves when modified or when the key control (if named) is empty; true = go on. */
  public boolean checkModifyAndSave() { return !anyModified() || save(); }

  public boolean checkModifyAndSave(String keyCtl) { return (!anyModified() && !cApplet.nullStr(getText(keyCtl))) || save(); }

  boolean anyModified()
  {
    if (modified) return true;
    for (cBrowse b : browses) if (b.modified()) return true;
    return false;
  }

  /** Menu 8–11: first, previous, next, last record of the view by its key (when the evaluator moved to none). */
  public boolean navigate(int id)
  {
    String[] k=keys();
    if (view==null || view.sql==null || k.length==0 || !checkModifyAndSave()) return false;
    List<String[]> rows=FastXSql.query("SELECT "+String.join(",",k)+" FROM ("+view.sql+") V ORDER BY "+String.join(",",k));
    if (rows.isEmpty()) return false;
    int cur=-1;
    for (int i=0;i<rows.size();i++)
    {
      boolean same=true;
      for (int j=0;j<k.length;j++) if (!String.valueOf(rows.get(i)[j]).equals(getText(k[j]))) same=false;
      if (same) cur=i;
    }
    int n=id==8? 0 : id==11? rows.size()-1 : id==9? Math.max(cur-1,0) : Math.min(cur+1,rows.size()-1);
    if (cur<0 && id==10) n=0;
    for (int j=0;j<k.length;j++) setText(k[j],rows.get(n)[j]);
    load();
    return true;
  }

  public void close() { close(false); }

  /** Closes, saving first when asked: a dialog (a form without a key that a server procedure saves) at once, another
   *  form when modified and the user agrees (a refused save keeps the form open). */
  public boolean close(boolean save)
  {
    boolean dialog=view!=null && view.save!=null && keys().length==0;
    if (save && (dialog || anyModified() && cApplet.yesNoText("Uložit změny formuláře "+getTitle()+"?")) && !save()) return false;
    dispose();
    return true;
  }

  /** Files dropped on the form go to the evaluator's drop. */
  class DropHandler extends javax.swing.TransferHandler
  {
    public boolean canImport(TransferSupport s) { return s.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.javaFileListFlavor); }

    @SuppressWarnings("unchecked")
    public boolean importData(TransferSupport s)
    {
      freelance.plus.transfers.DataTransfers.cDropTarget t=new freelance.plus.transfers.DataTransfers.cDropTarget();
      try { t.files.addAll((List<java.io.File>)s.getTransferable().getTransferData(java.awt.datatransfer.DataFlavor.javaFileListFlavor)); }
      catch (Exception e) { return false; }
      return uniEval!=null && uniEval.drop(t);
    }
  }

  /** A side panel of the form (e.g. a tree), at the left of its content. */
  public static class Extra extends JPanel
  {
    public Extra(cForm owner, Container pane, String title, int width, boolean right)
    {
      setPreferredSize(new java.awt.Dimension(width,10));
      setBorder(javax.swing.BorderFactory.createTitledBorder(title));
      pane.add(this,right? BorderLayout.EAST : BorderLayout.WEST);
      pane.revalidate();
    }

    public void internalFrameActivated(Object e) { }
  }
}
