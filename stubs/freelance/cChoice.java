// Stand-in for the ERP client framework: a choice list; setText selects the item of that text.
package freelance;

import java.awt.event.ItemListener;
import javax.swing.JComboBox;

public class cChoice extends JComboBox<String> implements cControl
{
  String text;
  boolean checkModify=true;

  public cChoice()
  {
    addItemListener(e -> { if (e.getStateChange()==java.awt.event.ItemEvent.SELECTED && checkModify) cForm.modify(this); });
  }

  public void addItem(String s) { super.addItem(s); }

  public void clear() { removeAllItems(); }

  public String getText()
  {
    Object o=getSelectedItem();
    return o!=null? o.toString() : text;
  }

  public void setText(String s)
  {
    text=s;
    for (int i=0;i<getItemCount();i++) if (java.util.Objects.equals(getItemAt(i),s)) { setSelectedIndex(i); return; }
    setSelectedIndex(-1);
  }

  /** Selects without telling the item listeners. */
  public void setTextDirect(String s)
  {
    ItemListener[] l=getItemListeners();
    for (ItemListener x : l) removeItemListener(x);
    setText(s);
    for (ItemListener x : l) addItemListener(x);
  }

  public void ignoreModify() { checkModify=false; }
}
