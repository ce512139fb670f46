// Stand-in for the ERP client framework: a data form (PF) and its layout parts.
package freelance;

import java.awt.BorderLayout;
import java.awt.Component;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class PF extends cForm
{
  public interface TabbedPaneListener { void asyncTabSwitch(); }

  /** Tab pages; a switch tells the listener after the switch is shown. */
  public static class TabbedPane extends JTabbedPane
  {
    public TabbedPaneListener tabbedPaneListener;

    public TabbedPane()
    {
      addChangeListener(e -> { if (tabbedPaneListener!=null) SwingUtilities.invokeLater(() -> tabbedPaneListener.asyncTabSwitch()); });
    }
  }

  /** A titled section around a component. */
  public static class GenSection extends JPanel
  {
    public GenSection(String title, Component c)
    {
      super(new BorderLayout());
      setBorder(BorderFactory.createTitledBorder(title));
      add(c);
    }

    public void open() { setVisible(true); }
  }

  public static class Box
  {
    /** A section of a form; defOpen "Y" = shown open. */
    public static class Section extends JPanel
    {
      public String defOpen;

      public void setBg(String color) { setBackground(cApplet.string2color(color)); }
    }
  }

  public static class ScrollPane extends javax.swing.JScrollPane { }
}
