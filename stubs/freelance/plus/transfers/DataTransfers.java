// Stand-in for the ERP client framework: files dropped on a record for the document store (DMS).
// The document store is a host service and is not rebuilt: it is never available here.
package freelance.plus.transfers;

import freelance.cApplet;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataTransfers
{
  /** Files dropped on a record. */
  public static class cDropTarget
  {
    public final List<File> files=new ArrayList<File>();
  }

  public static boolean WCM_available() { return false; }

  /** The document store's toolbar button (the store is not available here). */
  public static void WCM_addToolButton(cApplet.ToolBar tb)
  {
    javax.swing.JButton b=new javax.swing.JButton("Dokumenty");
    b.addActionListener(e -> cApplet.errText("Úložiště dokumentů není k dispozici."));
    tb.add(b);
  }
}
