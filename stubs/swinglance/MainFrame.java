// Stand-in for the ERP client framework: the main frame's helpers (dialog parent, icons).
package swinglance;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class MainFrame
{
  public static JFrame frame() { return freelance.cApplet.instance(); }

  public static ImageIcon icon(String path) { return freelance.cApplet.icon(path); }
}
