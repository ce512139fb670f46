// Stand-in for the ERP client framework: a named control of a form, bound to the column of its name.
package freelance;

import java.awt.Color;
import java.awt.Component;

public interface cControl extends swinglance.Control
{
  String getName();
  void setName(String name);
  String getText();
  void setText(String text);
  void setEnabled(boolean b);
  boolean isEnabled();
  void setVisible(boolean b);
  void setSize(int w, int h);
  void setForeground(Color c);
  /** Validates the control as if the user had left it after a change; false = the value was rejected. */
  default boolean onValidate() { return cForm.controlValidate(this); }
  default Component self() { return (Component)this; }
}
