// Stand-in for the ERP client framework: paints a browse's row headers and cell backgrounds.
package freelance;

import java.awt.Color;
import java.awt.Graphics;

public interface iBrowseVisualiser
{
  void iSetObject(cBrowse b);
  void iDrawRowHeader(Graphics g, int row, int y);
  Color iGetBkColor(boolean selected, int col, int row);
}
