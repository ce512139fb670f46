// Stand-in for the ERP client framework: an HTML pane; <object classid=… name=…> makes the component of that
// class named so, links "unieval:method" call the form evaluator's method, "wtx:VIEW" opens a browse, "hp:" asks for a page.
package freelance.plus.controls;

import freelance.cApplet;
import freelance.cForm;
import java.awt.Component;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ObjectView;

public class cRichText extends JEditorPane
{
  public cRichText()
  {
    setEditorKit(new HTMLEditorKit()
    {
      public ViewFactory getViewFactory()
      {
        return new HTMLFactory()
        {
          public View create(Element e)
          {
            if (e.getAttributes().getAttribute(StyleConstants.NameAttribute)!=HTML.Tag.OBJECT) return super.create(e);
            return new ObjectView(e)
            {
              protected Component createComponent()
              {
                Component c=super.createComponent();
                c.setName((String)e.getAttributes().getAttribute(HTML.Attribute.NAME));
                return c;
              }
            };
          }
        };
      }
    });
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
