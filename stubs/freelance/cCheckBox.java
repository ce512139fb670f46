// Stand-in for the ERP client framework: a check box control; text "A" when checked, "N" when not.
package freelance;

import java.awt.BorderLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class cCheckBox extends JPanel implements cControl
{
  public JCheckBox control=new JCheckBox();
  boolean checkModify=true;

  public cCheckBox()
  {
    super(new BorderLayout());
    setOpaque(false);
    control.setOpaque(false);
    add(control);
    control.addActionListener(e -> { if (checkModify) cForm.modify(this); cForm.controlValidate(this); });
  }

  public JCheckBox getControl() { return control; }

  public boolean getState() { return control.isSelected(); }

  public void setState(boolean b) { control.setSelected(b); }

  public void setLabel(String s) { control.setText(s); }

  public String getText() { return control.isSelected()? "A" : "N"; }

  public void setText(String s) { control.setSelected("A".equals(s) || "1".equals(s) || "Y".equals(s)); }

  public void setEnabled(boolean b) { super.setEnabled(b); control.setEnabled(b); }

  public void ignoreModify() { checkModify=false; }
}
