// Stand-in for the ERP client framework: the table model of a browse (rows as text, row flags).
package freelance;

import java.util.ArrayList;
import java.util.List;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class WTXTableModel extends AbstractTableModel
{
  /** True while a browse is opened without running its first query. */
  public static boolean noExec;
  public String staticWhere;
  final cBrowse browse;
  final List<String[]> data=new ArrayList<String[]>();
  final List<Integer> flags=new ArrayList<Integer>();

  WTXTableModel(cBrowse b) { browse=b; }

  public int getRowCount() { return data.size(); }
  public int getColumnCount() { return browse.cols.length; }
  public String getColumnName(int c) { return browse.cols[c].label; }
  public Object getValueAt(int r, int c) { return data.get(r)[c]; }
  public boolean isCellEditable(int r, int c) { return Character.toUpperCase(browse.cols[c].editable)!='N' && browse.isEnabled(); }
  public void setValueAt(Object v, int r, int c) { browse.userEdit(r,c,v==null? null : v.toString()); }

  /** Applies the columns' visible flags. */
  public void endShowColumns()
  {
    for (int c=0;c<browse.cols.length;c++)
    {
      int v=browse.table.convertColumnIndexToView(c);
      if (v<0) continue;
      TableColumn t=browse.table.getColumnModel().getColumn(v);
      boolean show=browse.cols[c].visible!='N' && browse.cols[c].visible!='n';
      t.setMinWidth(show? 15 : 0);
      t.setMaxWidth(show? Integer.MAX_VALUE : 0);
      t.setPreferredWidth(show? browse.cols[c].width : 0);
    }
  }

  public void fireTableStructureChanged() { super.fireTableStructureChanged(); if (browse.table!=null) endShowColumns(); }
}
