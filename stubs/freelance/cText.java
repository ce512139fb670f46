// Stand-in for the ERP client framework: a multi-line text control.
package freelance;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class cText extends JScrollPane implements cControl
{
  public JTextArea area=new JTextArea(4,30);
  public iEditNotification editNotification;
  boolean setting;

  public cText()
  {
    setViewportView(area);
    area.setLineWrap(true);
    area.getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e) { changed(); }
      public void removeUpdate(DocumentEvent e) { changed(); }
      public void changedUpdate(DocumentEvent e) { }
    });
  }

  void changed()
  {
    if (!setting) cForm.modify(this);
    if (editNotification!=null) editNotification.iEdited(this);
  }

  public String getText() { return area.getText(); }

  public void setText(String s) { setting=true; area.setText(s==null? "" : s); area.setCaretPosition(0); setting=false; }

  public void setEnabled(boolean b) { super.setEnabled(b); area.setEditable(b); }
}
