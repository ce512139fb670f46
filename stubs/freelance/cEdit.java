// Stand-in for the ERP client framework: a one-line edit bound to the column of its name; optional
// select options (labels shown, codes stored) and a relation (a view to pick the value from).
package freelance;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import fastx.FastXSql;

public class cEdit extends JTextField implements cControl
{
  public static boolean bRelateWithCurrentValue;

  public String defvalue;
  public char type='C';
  public iEditNotification editNotification;
  public boolean checkModify=true;
  public String fkCol, fkAddList, fkTable, fkCond;
  /** Relation spec: "VIEW[condition]~0~TABLE~COLUMN", "VIEW~0" or "@SELECT ..."; null = none. */
  public String relation;
  String[] labels, codes;
  boolean notNull, setting;
  String focusText;
  /** A number set by setDouble, kept as it is while the field shows it rounded. */
  String number;

  public cEdit()
  {
    super(12);
    getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e) { changed(); }
      public void removeUpdate(DocumentEvent e) { changed(); }
      public void changedUpdate(DocumentEvent e) { }
    });
    addFocusListener(new FocusAdapter()
    {
      public void focusGained(FocusEvent e) { focusText=getText(); }
      public void focusLost(FocusEvent e)
      {
        String old=focusText;
        String typed=getText();
        // a rejected value goes back to the one before the edit, unless the validation put another one
        if (old!=null && !old.equals(typed) && !e.isTemporary()) { focusText=null; if (!onValidate() && typed.equals(getText())) setText(old); }
      }
    });
    addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if (labels!=null && isEnabled()) showOptions();
        else if (relation!=null && e.getClickCount()==2 && isEnabled() && isEditable()) cApplet.openRelation(cEdit.this);
      }
    });
  }

  public cEdit(cForm f, int x, int y, int w, int h)
  {
    this();
    setBounds(x,y,w,h);
    if (f!=null) f.getContentPane().add(this);
  }

  void changed()
  {
    if (!setting && checkModify) cForm.modify(this);
    if (editNotification!=null) editNotification.iEdited(this);
  }

  void showOptions()
  {
    JPopupMenu m=new JPopupMenu();
    for (int i=0;i<labels.length;i++)
    {
      final String code=codes[i];
      JMenuItem it=new JMenuItem(labels[i]);
      it.addActionListener(e -> { String old=getText(); setTextUser(code); if (!code.equals(old)) onValidate(); });
      m.add(it);
    }
    m.show(this,0,getHeight());
  }

  void setTextUser(String s) { super.setText(display(s)); }

  String display(String code)
  {
    if (labels!=null && code!=null) for (int i=0;i<codes.length;i++) if (codes[i].equals(code)) return labels[i];
    if (code!=null && code.equals(number)) return rounded(code);
    return code==null? "" : code;
  }

  /** A number as the host shows it: without the remainder of a double's binary sums (14 significant digits). */
  static String rounded(String s)
  {
    try { return new java.math.BigDecimal(s).round(new java.math.MathContext(14)).stripTrailingZeros().toPlainString(); }
    catch (NumberFormatException e) { return s; }
  }

  void setNumber(String s) { number=s; setText(s); }

  /** The stored value: the code of the shown label for select options, else the text. */
  public String getText()
  {
    String t=super.getText();
    if (labels!=null) for (int i=0;i<labels.length;i++) if (labels[i].equals(t)) return codes[i];
    if (number!=null && t.equals(display(number))) return number;
    return t;
  }

  /** The text as shown. */
  public String getTextDirect() { return super.getText(); }

  public void setText(String s)
  {
    if (s==null || !s.equals(number)) number=null;
    setting=true;
    try { super.setText(display(s)); } finally { setting=false; }
    focusText=isFocusOwner()? getText() : null;
  }

  public void setType(char t) { type=t; }

  public void setNotNull(boolean b) { notNull=b; }

  public boolean isNotNull() { return notNull; }

  public void ignoreModify() { checkModify=false; }

  public void modify() { cForm.modify(this); }

  /** Select options: '~' lists of labels and of codes (codes = labels when null). */
  public void setSelectOptions(String l, String c)
  {
    if (l==null) { labels=codes=null; return; }
    labels=l.split("~",-1);
    codes=c==null? labels : c.split("~",-1);
  }

  /** Select options from a query: label column, and the code column when withCodes. */
  public void setSelectOptions(String sql, boolean withCodes)
  {
    FastXSql q=new FastXSql();
    q.SqlImmeRows(sql,withCodes?2:1,-1);
    StringBuilder l=new StringBuilder(), c=new StringBuilder();
    for (String sep=""; q.result(); q.fetchNext(), sep="~")
    {
      String a=q.SqlImmeNext(), b=withCodes? q.SqlImmeNext() : a;
      l.append(sep).append(a); c.append(sep).append(b);
    }
    setSelectOptions(l.toString(),c.toString());
  }

  public void setRelationParams(String spec) { relation=spec; }

  public void setRelated(String view, String cond, int flags, String table, String addList, String keyCol, String display, String target)
  {
    relation=view+(cApplet.nullStr(cond)? "" : "["+cond+"]")+"~0~"+table+"~"+keyCol;
    fkCol=keyCol; fkTable=table; fkCond=cond;
    fkAddList=cApplet.nullStr(target)? addList : (cApplet.nullStr(addList)? "" : addList+",")+display+" "+target;
  }

  /** Parses the relation spec into fkTable, fkCol and fkCond; returns the query of the relation's values. */
  public String getRelationQuery(String mask)
  {
    if (relation==null) return null;
    String[] p=relation.split("~");
    String view=p[0];
    int b=view.indexOf('[');
    fkCond=b<0? null : view.substring(b+1,view.lastIndexOf(']'));
    fkTable=p.length>2? p[2] : (b<0? view : view.substring(0,b));
    fkCol=p.length>3? p[3] : getName();
    return "SELECT "+fkCol+" FROM "+fkTable+" A WHERE "+fkCol+" LIKE '"+mask.replace("%v%",getText()).replace("'","''")+"'"
           +(cApplet.nullStr(fkCond)? "" : " AND ("+fkCond+")");
  }

  /** A relation with flags 1 ("VIEW~1~…"): the value must be found in it when the field is left. */
  public boolean strict() { String[] p=relation==null? null : relation.split("~"); return p!=null && p.length>1 && "1".equals(p[1]); }

  /** True when the value is empty or found in the relation's table; the add list's columns (select items,
   *  named by their alias) then go to the form's controls of those names. */
  public boolean evalRelation()
  {
    if (relation==null || cApplet.nullStr(getText()) || relation.startsWith("@")) return true;
    getRelationQuery("%v%");
    cForm f=cForm.formOf(this);
    String cond=f==null? fkCond : f.replaceMetaSymbols(fkCond,false);
    java.util.List<String[]> r=FastXSql.query("SELECT "+fkCol+(cApplet.nullStr(fkAddList)? "" : ","+fkAddList)+" FROM "+fkTable+" A WHERE "+fkCol+"=?"
                                              +(cApplet.nullStr(cond)? "" : " AND ("+cond+")"),getText());
    if (r.isEmpty()) return false;
    java.util.List<String> add=addFields();
    for (int i=0;i<add.size() && f!=null;i++) f.setText(add.get(i),r.get(0)[i+1]);
    return true;
  }

  /** The controls the add list fills: the names (aliases) of its select items. */
  java.util.List<String> addFields()
  {
    java.util.List<String> l=new java.util.ArrayList<String>();
    if (!cApplet.nullStr(fkAddList)) for (String a : fkAddList.split(",")) { String[] w=a.trim().split("[\\s.]+"); l.add(w[w.length-1]); }
    return l;
  }

  public boolean evalRelationSilent() { return evalRelation(); }
}
