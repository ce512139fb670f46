// Stand-in for the ERP client framework: mouse and scrolling of a browse.
package freelance;

import java.awt.event.MouseEvent;

public interface iBrowseController
{
  void iSetObject(cBrowse b);
  boolean iOnMouseClicked(MouseEvent e);
  boolean iOnMouseDblClicked(MouseEvent e);
  boolean iOnScrollTo(int row, int col);
}
