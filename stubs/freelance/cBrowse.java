// Stand-in for the ERP client framework: a browse, a table over the query of its view. Rows added,
// edited and deleted are kept with flags (1 new, 2 changed, 4 deleted) and written to the view's table
// when the form saves. The evaluator's callbacks (loader, fetcher, controller, editor, deleter,
// visualiser) and toolbar work as the evaluators expect.
package freelance;

import fastx.FastXSql;
import fastx.Resource;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

public class cBrowse extends JPanel implements cControl, iBrowseVisualiser
{
  public cibCol[] cols=new cibCol[0];
  public View view;
  public cForm form;
  public cUniEval uniEval;
  public Resource profile;
  /** Embedded browse: "COL" or "COL=FORMCTL", the column holding the form's key; COL may carry the query's alias ("A.COL"). */
  public String link;
  public String saveRowIdentifier, addRowDisabledMsg, allowORDER_AND_FIND;
  /** The column a picker pastes into. */
  String pasteCol;
  public boolean addRowDisabled, deleteRowDisabled, checkModify=true;
  public Color paintedTextColor;
  String persistentWhere, persistentOrder, staticQuery, filter;
  final Map<String,String> params=new HashMap<String,String>();
  iBrowseLoader loader; iBrowseFetcher fetcher; iBrowseController controller;
  iBrowseEditor editor; iBrowseDeleter deleter; iBrowseVisualiser visualiser=this;
  final WTXTableModel model;
  public final JTable table;
  ToolbarPane toolbarPane;
  boolean modified;

  /** The toolbar of a browse: components placed at given positions. */
  public static class ToolbarPane extends JPanel
  {
    public ToolbarPane() { super(null); }
  }

  public cBrowse(View v, cForm f)
  {
    super(new BorderLayout());
    view=v; form=f;
    if (v!=null)
    {
      setName(v.name);
      List<cibCol> l=new ArrayList<cibCol>();
      for (String[] c : v.cols)
      {
        cibCol col=new cibCol(c[0],c.length>1? c[1] : c[0]);
        String flags=c.length>2? c[2] : "";
        if (flags.contains("r")) col.editable='N';
        if (flags.contains("h")) col.visible='N';
        if (flags.contains("n")) col.type='N';
        if (flags.contains("d")) col.type='D';
        if (c.length>3 && c[3].length()>0) col.defvalue=c[3];
        if (c.length>4) col.relation=c[4];
        l.add(col);
      }
      cols=l.toArray(new cibCol[0]);
    }
    model=new WTXTableModel(this);
    table=new JTable(model)
    {
      public boolean editCellAt(int r, int c, EventObject e)
      {
        if (!isEnabled() || r<0) return false;
        int m=convertColumnIndexToModel(c);
        if (Character.toUpperCase(cols[m].editable)=='N' || (model.flags.get(convertRowIndexToModel(r))&4)!=0) return false;
        if (editor!=null && !callEditor(r,m)) return false;
        return super.editCellAt(r,c,e);
      }

      /** A column with select options ('~' list) is edited by choosing one. */
      public javax.swing.table.TableCellEditor getCellEditor(int r, int c)
      {
        String o=cols[convertColumnIndexToModel(c)].selectFrom;
        return o==null? super.getCellEditor(r,c) : new DefaultCellEditor(new javax.swing.JComboBox<String>(o.split("~")));
      }
    };
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    cEdit ed=new cEdit();
    ed.checkModify=false;
    table.setDefaultEditor(Object.class,new DefaultCellEditor(ed));
    table.setDefaultRenderer(Object.class,new DefaultTableCellRenderer()
    {
      public Component getTableCellRendererComponent(JTable t, Object v, boolean sel, boolean foc, int r, int c)
      {
        Component x=super.getTableCellRendererComponent(t,v,sel,foc,r,c);
        int m=t.convertColumnIndexToModel(c);
        if (cols[m].renderer!=null) return cols[m].renderer.getTableCellRendererComponent(t,v,sel,foc,r,c);
        if (cols[m].dec>0 && cols[m].type=='N' && v!=null) setText(cApplet.formatDouble(cApplet.string2double(v.toString()),cols[m].dec));
        else if (cols[m].type=='N' && v!=null) setText(cEdit.rounded(v.toString()));
        paintedTextColor=null; // the visualiser may choose the text colour of each cell
        Color bk=visualiser.iGetBkColor(sel,c,r);
        if (bk!=null) x.setBackground(bk);
        x.setForeground((model.flags.get(r)&4)!=0? Color.GRAY : paintedTextColor!=null? paintedTextColor : sel? t.getSelectionForeground() : Color.BLACK);
        return x;
      }
    });
    table.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if (controller!=null && controller.iOnMouseClicked(e)) return;
        if (e.getClickCount()==2)
        {
          if (controller!=null && controller.iOnMouseDblClicked(e)) return;
          if (form!=null) form.menu(new cMenu(32,null),cBrowse.this);
        }
      }
    });
    table.addFocusListener(new java.awt.event.FocusAdapter()
    {
      public void focusGained(java.awt.event.FocusEvent e) { if (form!=null) form.lastBrowse=cBrowse.this; }
    });
    table.getSelectionModel().addListSelectionListener(e ->
    {
      if (!e.getValueIsAdjusting() && controller!=null) controller.iOnScrollTo(rowCurrent(),colCurrent());
    });
    JScrollPane sp=new JScrollPane(table);
    sp.setRowHeaderView(rowHeader);
    model.addTableModelListener(e -> { rowHeader.revalidate(); rowHeader.repaint(); });
    add(sp);
    sp.setPreferredSize(new Dimension(Math.max(600,80*cols.length),200)); // the rows' height, below a toolbar
    model.endShowColumns();
  }

  //---------------------------------------------------------------------------- callbacks

  public void setLoader(iBrowseLoader l) { loader=l; if (l!=null) l.iSetObject(this); }
  public iBrowseLoader getLoader() { return loader; }
  public void setFetcher(iBrowseFetcher f) { fetcher=f; if (f!=null) f.iSetObject(this); }
  public void setController(iBrowseController c) { controller=c; if (c!=null) c.iSetObject(this); }
  public iBrowseController getController() { return controller; }
  public void setEditor(iBrowseEditor e) { editor=e; }
  public void setDeleter(iBrowseDeleter d) { deleter=d; }
  public void setVisualiser(iBrowseVisualiser v) { visualiser=v==null? this : v; visualiser.iSetObject(this); }

  boolean callEditor(int r, int c)
  {
    scrollTo(r,c);
    Component e=table.getDefaultEditor(Object.class).getTableCellEditorComponent(table,model.getValueAt(r,c),true,r,c);
    e.setName(cols[c].name);
    cUniEval u=editor instanceof cUniEval? (cUniEval)editor : null;
    if (u!=null) u.setBrowse(this);
    try { return editor.iOnEditCell(this,e); }
    finally { e.setName(null); if (u!=null) u.endAction(); }
  }

  public void iSetObject(cBrowse b) { }
  public void iDrawRowHeader(Graphics g, int row, int y) { }
  public Color iGetBkColor(boolean selected, int col, int row) { return selected? table.getSelectionBackground() : Color.WHITE; }
  public boolean iOnScrollTo(int row, int col) { return true; }

  //---------------------------------------------------------------------------- columns and cells

  public cForm getForm() { return form; }
  public JTable getTable() { return table; }
  public WTXTableModel getModel() { return model; }

  public int colID(String name)
  {
    for (int i=0;i<cols.length;i++) if (cols[i].name.equalsIgnoreCase(name)) return i;
    return -1;
  }

  public int totalRows() { return model.data.size(); }
  public int rowCurrent() { return table.getSelectedRow(); }
  public int colCurrent() { int c=table.getSelectedColumn(); return c<0? -1 : table.convertColumnIndexToModel(c); }
  public int modelId() { return colCurrent(); }
  public int modelId(int viewCol) { return viewCol<0? -1 : table.convertColumnIndexToModel(viewCol); }
  public int getRowFlags(int row) { return model.flags.get(row); }

  public boolean scrollTo(int row, int col)
  {
    if (row<0 || row>=totalRows()) return false;
    table.setRowSelectionInterval(row,row);
    if (col>=0 && col<cols.length) table.setColumnSelectionInterval(table.convertColumnIndexToView(col),table.convertColumnIndexToView(col));
    table.scrollRectToVisible(table.getCellRect(row,Math.max(col,0),true));
    return true;
  }

  public int[] getSelectedRows() { return table.getSelectedRows(); }

  /** Values of a column in the selected rows joined by sep; null when none is selected. */
  public String selectedValues(String col, String sep)
  {
    int c=colID(col);
    int[] r=getSelectedRows();
    if (c<0 || r.length==0) return null;
    StringBuilder b=new StringBuilder();
    for (int i : r) b.append(b.length()==0? "" : sep).append(cUniEval.defStr(getTableText(i,c)));
    return b.toString();
  }

  public String getTableText(int row, int col) { return row<0 || row>=totalRows() || col<0? null : model.data.get(row)[col]; }
  public String getTableDataText(int row, int col) { return getTableText(row,col); }
  public String getColText(int col) { return getTableText(rowCurrent(),col); }
  public String getColText(int row, int col) { return getTableText(row,col); }
  public String getNamedColText(String name) { return getTableText(rowCurrent(),colID(name)); }
  public String getNamedColText(int row, String name) { return getTableText(row,colID(name)); }
  public int getNamedColInt(String name) { return cApplet.string2int(getNamedColText(name)); }
  public double getNamedColDouble(int row, String name) { return cApplet.string2double(getNamedColText(row,name)); }
  public void setNamedColDouble(int row, String name, double v) { setNamedColText(row,name,cApplet.double2string(v)); }
  public void setNamedColText(String name, String v) { setColText(rowCurrent(),colID(name),v); }
  public void setNamedColText(int row, String name, String v) { setColText(row,colID(name),v); }
  public boolean setColText(int col, String v) { return setColText(rowCurrent(),col,v); }

  /** Sets a cell; the row is marked changed. */
  public boolean setColText(int row, int col, String v)
  {
    if (row<0 || row>=totalRows() || col<0) return false;
    model.data.get(row)[col]=v;
    if ((model.flags.get(row)&1)==0) model.flags.set(row,model.flags.get(row)|2);
    markModified();
    model.fireTableRowsUpdated(row,row);
    return true;
  }

  void markModified() { if (checkModify) { modified=true; if (form!=null && !form.formLoading && form.browses.contains(this)) form.modified=true; } }

  public boolean modified() { return modified; }
  public void clearModify() { modified=false; }

  /** A cell edited by the user: onValidate(column) in browse context; false restores the old value. */
  void userEdit(int row, int col, String v)
  {
    String old=getTableText(row,col);
    if (v==null? old==null : v.equals(old)) return;
    setColText(row,col,v);
    if (!validateCell(cols[col].name)) { model.data.get(row)[col]=old; model.fireTableRowsUpdated(row,row); }
  }

  boolean validateCell(String name)
  {
    cUniEval u=evaluator();
    return u==null || u.validateItem(null,this,name);
  }

  /** The evaluator of the browse's events (its form's; null while they are suspended). */
  cUniEval evaluator() { return uniEval; }

  public void enableNamedCol(String name, boolean b) { int c=colID(name); if (c>=0) cols[c].editable=b? 'Y' : 'N'; }
  public void setMaxLength(int col, int len) { }
  public void setRowheader(int w) { rowHeaderWidth=w; rowHeader.revalidate(); }

  int rowHeaderWidth=20;
  /** The row header: the visualiser paints each row's part of it (e.g. an icon). */
  final JComponent rowHeader=new JComponent()
  {
    public Dimension getPreferredSize() { return new Dimension(rowHeaderWidth,table.getPreferredSize().height); }

    protected void paintComponent(Graphics g)
    {
      for (int i=0;i<totalRows();i++) visualiser.iDrawRowHeader(g,i,table.getCellRect(i,0,true).y);
    }
  };
  public void setCheckEditor(String col) { setCheckEditor(col,"A","N"); }
  /** A check box column: checked is the value on, unchecked off. */
  public void setCheckEditor(String col, String on, String off)
  {
    int c=colID(col);
    if (c<0) return;
    javax.swing.JCheckBox r=new javax.swing.JCheckBox(), e=new javax.swing.JCheckBox();
    r.setHorizontalAlignment(javax.swing.JCheckBox.CENTER); e.setHorizontalAlignment(javax.swing.JCheckBox.CENTER);
    cols[c].renderer=(t,v,sel,foc,row,x) -> { r.setSelected(on.equals(v)); return r; };
    table.getColumnModel().getColumn(table.convertColumnIndexToView(c)).setCellEditor(new DefaultCellEditor(e)
    {
      public Object getCellEditorValue() { return e.isSelected()? on : off; }
      public Component getTableCellEditorComponent(JTable t, Object v, boolean sel, int row, int x) { e.setSelected(on.equals(v)); return e; }
    });
  }
  public void setSaveIdentifier(String s) { saveRowIdentifier=s; }
  public void setPreferredHeight(int h) { setPreferredSize(new Dimension(getPreferredSize().width,h)); }

  /** Shows or hides the named columns (comma list). */
  public void showColumns(String names, boolean show)
  {
    for (String n : names.split(",")) { int c=colID(n.trim()); if (c>=0) cols[c].visible=show? 'Y' : 'N'; }
    model.endShowColumns();
  }

  /** Moves column A before column B ("A-B"). */
  public void moveColumns(String spec)
  {
    String[] p=spec.split("-");
    int a=colID(p[0]), b=colID(p[1]);
    if (a>=0 && b>=0) table.moveColumn(table.convertColumnIndexToView(a),table.convertColumnIndexToView(b));
  }

  public void setEnabled(boolean b) { super.setEnabled(b); table.setEnabled(b); }

  /** cControl text of a browse: the current row's value of the column named like the browse. */
  public String getText() { return null; }
  public void setText(String s) { }

  //---------------------------------------------------------------------------- query

  /** null, null also drops the condition the browse was opened with (a picker's own). */
  public void setPersistantWhereAndOrder(String where, String order) { persistentWhere=where; persistentOrder=order; if (where==null && order==null) model.staticWhere=null; refreshData(); }
  public void refreshWithWhereAndOrder(String where, String order) { setPersistantWhereAndOrder(where,order); }

  /** Named parameters ("\u0007N=V…") replace the placeholders {N} of the view's SQL. */
  public void refreshWithParams(String pars) { params.clear(); params.putAll(fastx.FastX.params(pars)); refreshData(); }

  public void putStaticQuery(String q) { staticQuery=q; }
  public void clearFilter() { filter=null; }

  /** The query of the browse without the where and order of the moment. */
  public String getSelect()
  {
    String q=staticQuery!=null? staticQuery : view==null? null : view.sql;
    if (q==null) return null;
    for (Map.Entry<String,String> e : params.entrySet()) q=q.replace("{"+e.getKey()+"}",e.getValue()==null? "" : e.getValue());
    return q.replaceAll("\\{[A-Za-z0-9_]+\\}","");
  }

  String query()
  {
    String lw=loader==null? null : loader.iGetWhere(this); // the loader may put its query
    String q=getSelect();
    if (q==null) return null;
    List<String> w=new ArrayList<String>();
    if (model.staticWhere!=null) w.add(model.staticWhere);
    if (!cApplet.nullStr(persistentWhere)) w.add(persistentWhere);
    if (!cApplet.nullStr(lw)) w.add(lw);
    if (link!=null && form!=null)
    {
      for (String l : link.split(","))
      {
        String[] p=l.split("=");
        w.add(p[0]+"='"+cUniEval.defStr(form.getText(p.length>1? p[1] : column(p[0]))).replace("'","''")+"'");
      }
    }
    if (filter!=null) w.add(filter);
    String order=loader!=null && !cApplet.nullStr(loader.iGetOrderBy(this))? loader.iGetOrderBy(this) : !cApplet.nullStr(persistentOrder)? persistentOrder : view!=null? view.order : null;
    return Views.where(q,w,order);
  }

  /** Runs the query again; fetcher called per row. */
  public void refreshData()
  {
    if (WTXTableModel.noExec) return;
    String q=query();
    if (q==null) return;
    if (link!=null && form!=null && !form.hasKey()) { clear(); return; }
    int col=colCurrent(); // the user's column stays current: a whole data change clears the table's selection
    FastXSql s=new FastXSql();
    s.SqlImmeRows(q,0,-1);
    if (!s.ok()) { cApplet.errText("Dotaz pohledu "+getName()+" selhal: "+s.error()); return; }
    if (cols.length==0)
    {
      String[] l=s.labels();
      cols=new cibCol[l.length];
      for (int i=0;i<l.length;i++) cols[i]=new cibCol(l[i],l[i]);
      model.fireTableStructureChanged();
    }
    String[] l=s.labels();
    int[] map=new int[cols.length];
    for (int c=0;c<cols.length;c++) { map[c]=-1; for (int i=0;i<l.length;i++) if (l[i].equalsIgnoreCase(cols[c].name)) map[c]=i; }
    // a static query's items not named like a column are the columns of their position
    if (staticQuery!=null) for (int c=0;c<cols.length && c<l.length;c++) if (map[c]<0) map[c]=c;
    model.data.clear(); model.flags.clear();
    for (String[] r : s.rows())
    {
      String[] row=new String[cols.length];
      for (int c=0;c<cols.length;c++) row[c]=map[c]<0? null : r[map[c]];
      model.data.add(row); model.flags.add(0);
    }
    model.fireTableDataChanged();
    if (col>=0 && col<cols.length) table.setColumnSelectionInterval(table.convertColumnIndexToView(col),table.convertColumnIndexToView(col));
    modified=false;
    if (fetcher!=null) for (int i=0;i<totalRows();i++) fetcher.iOnFetch(i);
    if (totalRows()>0) scrollTo(0,col);
  }

  public void clear() { model.data.clear(); model.flags.clear(); model.fireTableDataChanged(); modified=false; }

  //---------------------------------------------------------------------------- rows

  /** A new row with the columns' defaults and the link to the form, then onNew in browse context. */
  public boolean addRow()
  {
    if (addRowDisabled) { if (addRowDisabledMsg!=null) cApplet.errText(addRowDisabledMsg); return false; }
    if (!unEdit(true)) return false;
    String[] row=new String[cols.length];
    for (int c=0;c<cols.length;c++) row[c]=form==null? cols[c].defvalue : form.replaceMetaSymbols(cols[c].defvalue,false);
    model.data.add(row); model.flags.add(1);
    int r=totalRows()-1;
    linkRow(r);
    model.fireTableRowsInserted(r,r);
    scrollTo(r,0);
    markModified();
    cUniEval u=evaluator();
    if (u!=null) { u.setBrowse(this); try { u.onNew(); } finally { u.endAction(); } }
    return true;
  }

  void linkRow(int r)
  {
    if (link==null || form==null) return;
    for (String l : link.split(","))
    {
      String[] p=l.split("=");
      int c=colID(column(p[0]));
      if (c>=0) model.data.get(r)[c]=form.getText(p.length>1? p[1] : column(p[0]));
    }
  }

  /** Marks the current row deleted (a new row goes at once); the deleter may refuse. */
  public boolean deleteRow()
  {
    int r=rowCurrent();
    if (r<0 || deleteRowDisabled) return false;
    if (deleter!=null && !deleter.iOnDeleteRow(this,r)) return false;
    unEdit(false);
    if ((model.flags.get(r)&1)!=0) { model.data.remove(r); model.flags.remove(r); model.fireTableRowsDeleted(r,r); }
    else { model.flags.set(r,model.flags.get(r)|4); model.fireTableRowsUpdated(r,r); }
    markModified();
    return true;
  }

  /** A new row copying the current one (keys left empty). */
  public boolean copyRow()
  {
    int r=rowCurrent();
    if (r<0) return false;
    String[] src=model.data.get(r).clone();
    if (!addRow()) return false;
    int n=totalRows()-1;
    for (int c=0;c<cols.length;c++) if (!isKey(cols[c].name)) model.data.get(n)[c]=src[c];
    linkRow(n);
    model.fireTableRowsUpdated(n,n);
    return true;
  }

  public void edit() { int r=rowCurrent(); if (r>=0) table.editCellAt(r,0); }

  /** Marks every row new (for a copy of the record). */
  public void novelize()
  {
    for (int i=0;i<totalRows();i++)
    {
      for (String k : keys()) { int c=colID(k); if (c>=0) model.data.get(i)[c]=null; }
      model.flags.set(i,1);
    }
    markModified();
  }

  /** Ends a cell edit: commit (true) or cancel; false when the edit was refused. */
  public boolean unEdit(boolean commit)
  {
    if (!table.isEditing()) return true;
    if (commit) return table.getCellEditor().stopCellEditing();
    table.getCellEditor().cancelCellEditing();
    return true;
  }

  boolean isKey(String col) { for (String k : keys()) if (k.equalsIgnoreCase(col)) return true; return false; }

  String[] keys() { return view==null || view.key==null? new String[0] : view.keys(); }

  /** The column name of a link part without the query's alias. */
  static String column(String s) { return s.substring(s.indexOf('.')+1); }

  /** Writes new, changed and deleted rows to the view's table. */
  public void save()
  {
    if (view==null || view.table==null) return;
    String[] k=keys();
    for (int i=0;i<totalRows();i++)
    {
      int f=model.flags.get(i);
      if (f==0) continue;
      linkRow(i);
      Map<String,String> v=new LinkedHashMap<String,String>();
      for (int c=0;c<cols.length;c++) v.put(cols[c].name,model.data.get(i)[c]);
      Map<String,String> kv=new LinkedHashMap<String,String>();
      for (String s : k) kv.put(s,v.get(s));
      if ((f&4)!=0) { if ((f&1)==0) Store.delete(view.table,k,kv); }
      else if ((f&1)!=0)
      {
        String key=Store.insert(view.table,k,v);
        if (k.length==1 && colID(k[0])>=0) model.data.get(i)[colID(k[0])]=key;
      }
      else Store.update(view.table,k,kv,v);
      model.flags.set(i,(f&4)!=0? 4 : 0);
    }
    for (int i=totalRows()-1;i>=0;i--) if (model.flags.get(i)==4) { model.data.remove(i); model.flags.remove(i); }
    model.fireTableDataChanged();
  }

  /** Deletes the rows linked to the form's record (before the record goes). */
  void deleteLinked()
  {
    if (view==null || view.table==null || link==null) return;
    Map<String,String> kv=new LinkedHashMap<String,String>();
    List<String> names=new ArrayList<String>();
    for (String l : link.split(",")) { String[] p=l.split("="); names.add(column(p[0])); kv.put(column(p[0]),form.getText(p.length>1? p[1] : column(p[0]))); }
    Store.delete(view.table,names.toArray(new String[0]),kv);
  }

  /** Menu 32 in a picker: the row's values go to the target form's controls of the same names, then postPaste. */
  boolean pasteBack()
  {
    if (form==null || form.pasteTarget==null || rowCurrent()<0) return false;
    Views.paste(this,(cControl)form.pasteTarget);
    return true;
  }

  /** Menu 32 outside a picker: the form of the row (the view's "form", loaded by the view's key). */
  boolean openForm()
  {
    String[] k=keys();
    if (view==null || view.form==null || k.length!=1 || rowCurrent()<0) return false;
    return Views.open(view.form,k[0],getNamedColText(k[0]),true,true,null)!=null;
  }

  /** Shows the rows whose column starts like the text, as the evaluator converts it for the search. */
  public void search(String col, String text)
  {
    cUniEval u=evaluator();
    String t=u==null || cApplet.nullStr(text)? null : u.browseConvertSearched(col,text);
    if (t==null) t=text;
    filter=cApplet.nullStr(text)? null : col+" LIKE '"+(t.endsWith("%")? t : t+"%").replace("'","''")+"'";
    refreshData();
  }

  /** The form to open for the row (view, a browse view as its form), its key columns from the browse columns given. */
  public void openPF(String view, String browseCols, String formCtls)
  {
    String[] b=browseCols.split(","), f=formCtls.split(",");
    cForm form=Views.open(view,null,null,true,true,null);
    if (form==null) return;
    for (int i=0;i<b.length;i++) form.setText(f[i],getNamedColText(b[i]));
    form.load();
  }

  //---------------------------------------------------------------------------- toolbar

  public void prepareToolbar(int h) { prepareToolbar(h,true); }

  public void prepareToolbar(int h, boolean b)
  {
    if (toolbarPane==null)
    {
      toolbarPane=new ToolbarPane();
      add(toolbarPane,BorderLayout.NORTH);
    }
    toolbarPane.setPreferredSize(new Dimension(100,h));
  }

  public ToolbarPane getToolbarPane() { if (toolbarPane==null) prepareToolbar(30); return toolbarPane; }

  public void setToolbar(JPanel p, boolean b)
  {
    if (toolbarPane!=null) remove(toolbarPane);
    add(p,BorderLayout.NORTH);
    revalidate();
  }

  /** Places a component on the toolbar; buttons and check boxes report to onValidate(name) of the evaluator. */
  void toolbarAdd(int x, int y, int w, int h, Component c, cUniEval u)
  {
    ToolbarPane p=getToolbarPane();
    c.setBounds(x,y,w,h);
    p.add(c);
    int right=x+w+4;
    if (p.getPreferredSize().width<right) p.setPreferredSize(new Dimension(right,p.getPreferredSize().height));
    if (getPreferredSize().width<right) setPreferredSize(new Dimension(right,getPreferredSize().height));
    if (c instanceof cButton) ((cButton)c).addActionListener(e -> toolValidate(u,c));
    if (c instanceof cCheckBox) ((cCheckBox)c).control.addActionListener(e -> toolValidate(u,c));
    if (c instanceof cEdit) ((cEdit)c).checkModify=false;
    if (c instanceof cChoice)
    {
      ((cChoice)c).checkModify=false;
      ((cChoice)c).addItemListener(e -> { if (e.getStateChange()==java.awt.event.ItemEvent.SELECTED) toolValidate(u,c); });
    }
    if (c instanceof JComponent) ((JComponent)c).putClientProperty("toolbarOf",new Object[]{this,u});
  }

  boolean toolValidate(cUniEval u, Component c)
  {
    return c.getName()==null || u.validateItem(null,this,c.getName());
  }
}
