// Stand-in for the ERP client framework: a text label of a form or toolbar.
package freelance;

import javax.swing.JLabel;

public class cLabel extends JLabel implements cControl
{
  public cLabel() { }

  public cLabel(String text) { super(text); }
}
