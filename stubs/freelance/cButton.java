// Stand-in for the ERP client framework: a button; a press reaches the evaluator's onValidate(name).
package freelance;

import javax.swing.JButton;

public class cButton extends JButton implements cControl
{
  public cButton() { }

  public cButton(String text) { super(text); }
}
