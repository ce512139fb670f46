// Stand-in for the ERP client framework: keyboard focus helpers.
package swinglance;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import javax.swing.SwingUtilities;

public class FocusHandler
{
  public static void doSetFocus(Component c) { if (c!=null) SwingUtilities.invokeLater(() -> c.requestFocusInWindow()); }

  public static Component getFocusOwner() { return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(); }
}
