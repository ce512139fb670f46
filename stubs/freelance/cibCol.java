// Stand-in for the ERP client framework: a column of a browse as its view defines it.
package freelance;

import javax.swing.table.TableCellRenderer;

public class cibCol
{
  public String name, label, defvalue, selectFrom;
  /** Relation of the column ("VIEW[condition]~flags~TABLE~COLUMN"): the view menu 5 picks from. */
  public String relation;
  public char type='C', visible='Y', editable='Y';
  public int dec, editAlign, width=80;
  public TableCellRenderer renderer;

  public cibCol(String name, String label) { this.name=name; this.label=label; }
}
