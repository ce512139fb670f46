// Stand-in for the ERP client framework: files dropped on a record for the document store (DMS), kept in
// table WCM_SOUBORY against the record's bind key (the evaluator's WCM_getBINDS).
package freelance.plus.transfers;

import fastx.FastXSql;
import freelance.cApplet;
import freelance.cForm;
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

  public static boolean WCM_available() { return true; }

  /** The document store's toolbar button: names the files kept for the record of its form. */
  public static void WCM_addToolButton(cApplet.ToolBar tb)
  {
    javax.swing.JButton b=new javax.swing.JButton("Dokumenty");
    b.addActionListener(e ->
    {
      cForm f=cForm.formOf(b);
      String binds=f==null || f.uniEval==null? null : f.uniEval.WCM_getBINDS();
      StringBuilder s=new StringBuilder();
      if (binds!=null) for (String[] r : FastXSql.query("SELECT NAZEV FROM WCM_SOUBORY WHERE BINDS=?",binds)) s.append(r[0]).append("\n");
      cApplet.okBox(s.length()==0? "Záznam nemá dokumenty." : s.toString(),"Dokumenty");
    });
    tb.add(b);
  }
}
