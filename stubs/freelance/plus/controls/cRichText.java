// Stand-in for the ERP client framework: an HTML pane; <object classid=…> makes components, links
// "unieval:method" call the form evaluator's method, "wtx:VIEW" opens a browse, "hp:" asks for a page.
package freelance.plus.controls;

import freelance.cApplet;
import freelance.cForm;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

public class cRichText extends JEditorPane
{
  public cRichText()
  {
    super("text/html","");
    setEditable(false);
    addHyperlinkListener(e ->
    {
      if (e.getEventType()!=HyperlinkEvent.EventType.ACTIVATED) return;
      String d=e.getDescription();
      if (d.startsWith("unieval:"))
      {
        cForm f=(cForm)SwingUtilities.getAncestorOfClass(cForm.class,this);
        try { if (f!=null && f.uniEval!=null) f.uniEval.getClass().getMethod(d.substring(8)).invoke(f.uniEval); }
        catch (Exception x) { cApplet.errText(x.toString()); }
      }
      else if (d.startsWith("wtx:")) cApplet.instance().wtx(d.substring(4));
      else if (d.startsWith("hp:")) cApplet.hp(d.substring(3));
    });
  }
}
