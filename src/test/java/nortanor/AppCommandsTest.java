/*
 * Drives the application's main menus and document command strings against the test database, then
 * checks the prompts, requests and messages they produce. Each test starts from the base
 * work-order rows, with invoices and payment orders emptied and the request log cleared. The menu
 * helper finds an item by the visible texts of its menu and item. Replies to prompts are queued in
 * cApplet.answers before the command that asks for them.
 */
package nortanor;

import static nortanor.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cForm;
import java.util.List;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J2: the application menus 150002 (reports) and 150001 (car actions); J3: document commands with a subtype. */
@ExtendWith(TestApp.class)
class AppCommandsTest
{
  @BeforeEach
  void rows()
  {
    WorkOrderTest.baseRows();
    sql("DELETE FROM FA01","DELETE FROM PO01","DELETE FROM PO02");
    // The log is cleared so that request indexes such as get(1) below count only this test's
    // requests.
    cApplet.requests.clear();
  }

  /** Clicks the item of the main menu. */
  static void menu(String menu, String item)
  {
    for (int i=0;i<app.getJMenuBar().getMenuCount();i++)
    {
      JMenu m=app.getJMenuBar().getMenu(i);
      // Only top-level menus whose text matches exactly are searched; null items are skipped, and
      // the first matching item is clicked.
      if (m.getText().equals(menu))
        for (int j=0;j<m.getItemCount();j++)
          if (m.getItem(j)!=null && m.getItem(j).getText().equals(item)) { m.getItem(j).doClick(); return; }
    }
    // Reached only when no menu/item pair matched, so a renamed item fails the test here rather
    // than doing nothing.
    fail("no menu item "+menu+"/"+item);
  }

  @Test
  void reportMenusAskForTheirReports()
  {
    // The two dates answer the Od~Do prompt of the first report; no answer is queued for the
    // second report, so its prompt is cancelled.
    cApplet.answers.add(new String[]{"1.1.2026","31.1.2026"});
    menu("Tisky","Záruční žurnál");
    assertEquals("params: Od~Do",lastMessage());
    assertEquals(List.of("report: za_gar_zurnal za_gar_zurnal.xr|OD=1.1.2026|DO=31.1.2026"),cApplet.requests);
    menu("Tisky","Záruční přehled");
    // The cancelled prompt adds no request, so the log still holds one entry.
    assertEquals(1,cApplet.requests.size(),"a cancelled prompt asks for no report");
    menu("Tisky","Zakázky k fakturaci");
    assertEquals("report: za_k_fakturaci",cApplet.requests.get(1));
    // The car actions menu 150001 needs an open list of new or used cars; with none open it
    // answers with an error.
    open("menu:150001:xZrusRez");
    assertEquals("err: Otevřete seznam nových či ojetých vozů.",lastMessage(),"the car actions answer");
  }

  @Test
  void stockIssueOfAStoredOrder()
  {
    // The centre D2 is put on prefix S1 so the stock issue can be seen to take it over as STRED.
    sql("UPDATE NZ175 SET STRSV='D2' WHERE KOD='S1'");
    cForm z=WorkOrderActionsTest.savedOrder();
    String rok=z.getText("ROK");
    sql("UPDATE ZA01 SET KJ='KJ1'");
    // The lower-case subtype sv opens a stock issue for the order year/ZA/S1/1, filled from the
    // order: partner, cost unit KJ, the order's key fields, the centre and IDOBJ.
    cForm v=open("ZA "+rok+" S1 1 sv");
    assertEquals(List.of("SV","P1","KJ1",rok,"ZA","S1","1","D2",z.getText("IDOBJ")),List.of(v.getText("DDOK"),v.getText("PARTNER"),
                 v.getText("KJ"),v.getText("ZAROK"),v.getText("ZADDOK"),v.getText("ZAPREFIX"),v.getText("ZACDOK"),v.getText("STRED"),v.getText("IDOBJ")));
    v.dispose();
    // Stamping DAT_UKON marks the order as finished; opening the stock issue again with the
    // upper-case SV then reports that the order does not exist or is finished.
    sql("UPDATE ZA01 SET DAT_UKON=CURRENT_TIMESTAMP");
    open("ZA "+rok+" S1 1 SV").dispose();
    assertEquals("ok: Zakázka neexistuje nebo je již ukončená.",lastMessage(),"the order is checked");
    z.dispose();
  }

  @Test
  void paymentOrderOfAnInvoice()
  {
    // Two invoices share year, prefix and number but differ in DDOK; the pp subtype must pick the
    // VF one with partner P1 and account 123/0100, not the ZA one.
    sql("INSERT INTO FA01 (ROK,DDOK,PREFIX,CDOK,PARTNER,PARC) VALUES (2026,'VF','F1',3,'P1','123/0100'),(2026,'ZA','F1',3,'P9','999')");
    cForm p=open("VF 2026 F1 3 pp");
    cBrowse r=(cBrowse)p.getControl("PO02");
    assertEquals(List.of("PP",1,"P1","123/0100"),List.of(p.getText("DDOK"),r.totalRows(),r.getNamedColText(0,"PARTNER"),r.getNamedColText(0,"PARC")));
    // A prefix is given so the payment order can be saved.
    p.setText("PREFIX","P");
    assertTrue(p.save());
    // The payment order row saved in PO02 carries the invoice's partner.
    assertEquals("P1",fastx.FastXSql.query("SELECT PARTNER FROM PO02").get(0)[0]);
    p.dispose();
    // Without a subtype the same command string opens the invoice form itself.
    cForm f=open("VF 2026 F1 3");
    assertEquals(List.of("VF","P1"),List.of(f.getName(),f.getText("PARTNER")),"without a subtype the document opens");
    f.dispose();
  }
}
