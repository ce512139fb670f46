// Stand-in for the ERP client framework: pictures of the current record of a browse.
package juno;

import freelance.cBrowse;
import javax.swing.JPanel;

public class ImageToolbar extends JPanel
{
  public String KEY_COLUMN;
  final String prefix;

  public ImageToolbar(cBrowse b, String pathPrefix, String acmRight) { prefix=pathPrefix; }
}
