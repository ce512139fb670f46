// Stand-in for the ERP client framework: a browse form (wtx), one browse of a view with its toolbar and a search
// field (rows whose current column is like the text).
package freelance;

import java.awt.BorderLayout;

public class cBrowseForm extends cForm
{
  public cBrowse browse;

  public void build(View v)
  {
    super.build(v);
    browses.clear(); // embedded browses of the view's ctl lines belong to its form (pf), not to the list
    browse=new cBrowse(v,this);
    browse.setName(v.name);
    browses.add(browse);
    namedComponents.put(v.name,browse);
    namedControls.put(v.name,browse);
    getContentPane().add(browse,BorderLayout.CENTER);
    javax.swing.JTextField find=new javax.swing.JTextField(12);
    find.setName("HLEDAT");
    find.setMinimumSize(find.getPreferredSize());
    find.addActionListener(e -> browse.search(browse.cols[Math.max(browse.colCurrent(),0)].name,find.getText()));
    toolbar.add(new javax.swing.JLabel(" Hledat ve sloupci: "));
    toolbar.add(find);
  }

  /** Writes the browse's added, changed and deleted rows. */
  public boolean save()
  {
    if (uniEval!=null)
    {
      uniEval.setBrowse(browse);
      try { if (!uniEval.canSave()) return false; }
      finally { uniEval.endAction(); }
    }
    if (!browse.unEdit(true)) return false;
    try { browse.save(); }
    catch (RuntimeException e) { cApplet.errText("Uložení se nezdařilo: "+e.getMessage()); return false; }
    clearModify();
    browse.refreshData();
    return true;
  }

  public void load() { browse.refreshData(); }

  public void refresh() { browse.refreshData(); }

  public void clear() { browse.clear(); }
}
