/*
 * Checks the lists around work orders: the order browse ZA01 with its calls, invoices, prints, car
 * link and search field, and contact collections built from listed orders. It also covers bookings
 * in ZA00 with their slots, work records with their archive, operation barcodes and the chaptered
 * defect catalogue. Setup adds two orders of partner P1: S1/1 with contact 11 and plate 1A2 3456,
 * and warranty order G1/1 with contact 12 and STAV 6. Tests select rows through row() and send
 * menu commands, then check the selected form, the rows, the last message or the last request.
 */
package nortanor;

import static nortanor.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cEdit;
import freelance.cForm;
import freelance.cMenu;
import java.util.List;
import javax.swing.JTextField;
import javax.swing.tree.TreeNode;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J9 the work order list ZA01, J10 the bookings ZA00, J11 work records, operations and the defect catalogue. */
@ExtendWith(TestApp.class)
class WorkOrderListsTest
{
  @BeforeEach
  void rows()
  {
    WorkOrderTest.baseRows();
    sql("DELETE FROM CRM_SPOKOJEN","DELETE FROM CRM_KONCOL","DELETE FROM RE01","DELETE FROM FA01","DELETE FROM ZA00_1","DELETE FROM ZA10",
        "DELETE FROM ZA10_PRAC","DELETE FROM ZA10_PRAC_ARCH","DELETE FROM ZA10_OPER","DELETE FROM ZA10_ZAVADY",
        "INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,IDOBJ,PARTNER,KONTAKT,CRM_CONTACT_ID,SPZ,KJ) VALUES (2026,'ZA','S1',1,901,'P1','Petr',11,'1A2 3456','K1')",
        "INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,IDOBJ,PARTNER,CRM_CONTACT_ID,SPZ,POV_GAR,STAV) VALUES (2026,'ZA','G1',1,902,'P1',12,'9Z9 9999','A',6)");
  }

  static cBrowseForm list()
  {
    // Opened by its title; the name check ensures the list is ZA01.
    cBrowseForm l=(cBrowseForm)open("zakázky");
    assertEquals("ZA01",l.getName());
    return l;
  }

  /**
   * Places the cursor on the first row whose column equals value and on that very column, since
   * the opening menus act on the current column; fails the test when no row matches.
   */
  static void row(cBrowse b, String col, String value)
  {
    for (int i=0;i<b.totalRows();i++) if (value.equals(b.getNamedColText(i,col))) { b.scrollTo(i,b.colID(col)); return; }
    fail("no row "+col+"="+value);
  }

  @Test
  void orderListOpensCallsDocumentsAndPrints()
  {
    cBrowseForm l=list();
    assertEquals(2,l.browse.totalRows());
    row(l.browse,"PREFIX","S1");
    // The first press prefills a new call for the row's order; after its save the same command
    // opens the stored call.
    l.menu(new cMenu(32,"SPOK"),l.browse);
    cForm s=app.selectedForm();
    assertEquals(List.of("CRM_SPOKOJEN","Dok:2026/ZA/S1/1","P1","Petr"),List.of(s.getName(),s.getText("_KEY"),s.getText("PARTNER"),s.getText("PARTNER_OSOBA1")));
    assertTrue(s.save());
    s.dispose();
    l.menu(new cMenu(32,"SPOK"),l.browse);
    assertEquals(FastXSql.query("SELECT ID FROM CRM_SPOKOJEN").get(0)[0],app.selectedForm().getText("ID"));
    app.selectedForm().dispose();

    // On the PREFIX column the row's order opens; on ZA_FAKTURA the same menu lists the order's
    // invoices.
    l.menu(new cMenu(32,null),l.browse);
    assertEquals(List.of("ZA","S1","1"),List.of(app.selectedForm().getName(),app.selectedForm().getText("PREFIX"),app.selectedForm().getText("CDOK")),"the row's order");
    app.selectedForm().dispose();
    l.menu(new cMenu(1004,null),l.browse);
    assertEquals(List.of("RE","S1"),List.of(app.selectedForm().getName(),app.selectedForm().getText("PREFIX")));
    app.selectedForm().dispose();

    // Invoice S1/3 is linked to order S1/1 through RE01, while S1/4 is not, so the list holds one
    // invoice of 1000.
    sql("INSERT INTO FA01 (ROK,DDOK,PREFIX,CDOK,KJ,CASTKA) VALUES (2026,'VF','S1',3,'K1',1000),(2026,'VF','S1',4,'K2',50)",
        "INSERT INTO RE01 VALUES (2026,'ZA','S1',1,2026,'VF','S1',3,NULL)");
    l.menu(new cMenu(33,null),null);
    row(l.browse,"ZA_FAKTURA","S1/3");
    l.menu(new cMenu(32,null),l.browse);
    cBrowseForm fa=(cBrowseForm)app.selectedForm();
    assertEquals(List.of("FA01","1","1000"),List.of(fa.getName(),""+fa.browse.totalRows(),fa.browse.getNamedColText(0,"CASTKA")));
    fa.dispose();

    l.menu(new cMenu(100002,null),l.browse);
    assertTrue(cApplet.requests.get(cApplet.requests.size()-1).startsWith("report: ZA za.xr|ROK=2026|DDOK=ZA|PREFIX=S1"));
    // G1 is a warranty order (POV_GAR A), so its print uses the zag report instead of za.
    row(l.browse,"PREFIX","G1");
    l.menu(new cMenu(100002,null),l.browse);
    assertTrue(cApplet.requests.get(cApplet.requests.size()-1).startsWith("report: ZAG zag.xr"),"a warranty order");

    // The car link filters ZA01 by OBJEKT, and following it lists only the order given OBJEKT 7.
    sql("UPDATE ZA01 SET OBJEKT=7 WHERE PREFIX='S1'");
    l.menu(new cMenu(33,null),null);
    row(l.browse,"PREFIX","S1");
    l.menu(new cMenu(200001,null),l.browse);
    assertTrue(freelance.Views.htmlResult.contains("href=\"wtx:ZA01@@Z.OBJEKT=7\""),freelance.Views.htmlResult);
    freelance.Views.followLink("wtx:ZA01@@Z.OBJEKT=7");
    assertEquals(List.of("ZA01","1"),List.of(app.selectedForm().getName(),""+((cBrowseForm)app.selectedForm()).browse.totalRows()),"the car's orders");
    app.selectedForm().dispose();

    JTextField find=(JTextField)swinglance.Form.getComponent(l.getContentPane(),"HLEDAT");
    // On the FORD column the search matches plates ignoring spaces and case, so 1a23456 finds 1A2
    // 3456; on PREFIX, G finds only G1.
    l.browse.scrollTo(0,l.browse.colID("FORD"));
    find.setText("1a23456");
    find.postActionEvent();
    assertEquals(List.of("1","S1"),List.of(""+l.browse.totalRows(),l.browse.getNamedColText(0,"PREFIX")),"the plate found whatever its spaces and case");
    l.browse.scrollTo(0,l.browse.colID("PREFIX"));
    find.setText("G");
    find.postActionEvent();
    assertEquals(List.of("1","G1"),List.of(""+l.browse.totalRows(),l.browse.getNamedColText(0,"PREFIX")));
    l.dispose();
  }

  @Test
  void contactCollectionsOfTheListedOrders()
  {
    cBrowseForm l=list();
    // With both rows selected AK puts contacts 11 and 12 into Pracovní; MK on the S1 row leaves
    // only 11.
    l.browse.getTable().selectAll();
    l.menu(new cMenu(100009,"AK"),l.browse);
    assertEquals(2,FastXSql.query("SELECT * FROM CRM_KONCOL WHERE NAZEV='Pracovní'").size());
    row(l.browse,"PREFIX","S1");
    l.menu(new cMenu(100009,"MK"),l.browse);
    assertEquals(List.of("11"),FastXSql.query("SELECT ID FROM CRM_KONCOL WHERE NAZEV='Pracovní'").stream().map(r -> r[0]).toList(),"only the chosen stay");
    // STK takes the collection name from the prompt; CK empties Pracovní after confirmation; SK
    // with answer 0 filters the list to orders of Kampaň's contacts, here only S1.
    cApplet.answers.add("Kampaň");
    l.menu(new cMenu(100009,"STK"),l.browse);
    assertEquals(1,FastXSql.query("SELECT * FROM CRM_KONCOL WHERE NAZEV='Kampaň'").size());
    cApplet.answers.add(true);
    l.menu(new cMenu(100009,"CK"),l.browse);
    assertEquals(0,FastXSql.query("SELECT * FROM CRM_KONCOL WHERE NAZEV='Pracovní'").size());
    cApplet.answers.add(0);
    l.menu(new cMenu(100009,"SK"),l.browse);
    assertEquals("choice: Kampaň",lastMessage());
    assertEquals(List.of("1","S1"),List.of(""+l.browse.totalRows(),l.browse.getNamedColText(0,"PREFIX")),"the orders of the collection's contacts");
    l.dispose();
  }

  @Test
  void bookingsOfferFreeSlotsAndRefuseFullOnes() throws Exception
  {
    // 8:00 allows one booking and today already has it, while 9:00 allows two and has none.
    sql("INSERT INTO ZA00_1 VALUES ('8:00',1),('9:00',2)","INSERT INTO ZA00 (ID,DATUM,CAS,VIN) VALUES (1,CURRENT_DATE,'8:00','V1')");
    cBrowseForm b=(cBrowseForm)open("ZA00");
    b.menu(new cMenu(1,null),b.browse);
    edit(b.browse,1,"DATUM",fastx.ctDateTime.todayStr());
    int cas=b.browse.getTable().convertColumnIndexToView(b.browse.colID("CAS"));
    assertTrue(b.browse.getTable().editCellAt(1,cas));
    // The editor's private offered codes are read by reflection to see which times remain free.
    java.lang.reflect.Field codes=cEdit.class.getDeclaredField("codes");
    codes.setAccessible(true);
    assertArrayEquals(new String[]{"9:00"},(String[])codes.get(b.browse.getTable().getEditorComponent()),"8:00 is full");
    b.browse.unEdit(false);
    edit(b.browse,1,"CAS","8:00");
    assertEquals("ok: Tento termín je již obsazen.",lastMessage());
    // A full slot is refused and its time cleared.
    assertNull(b.browse.getNamedColText(1,"CAS"));
    edit(b.browse,1,"CAS","9:00");
    // Changing the date clears the chosen time, since it was picked for the old date.
    edit(b.browse,1,"DATUM","1.1.2030");
    assertNull(b.browse.getNamedColText(1,"CAS"),"a new date needs a new time");
    // The row was never saved, so no order form opens and the list stays selected.
    press(b,"PB_ZAK");
    assertSame(b,app.selectedForm(),"a booking not saved has no order to open");
    b.dispose();
  }

  @Test
  void workRecordsOfUnbookedOrdersAndTheirArchive()
  {
    // Orders 901 and 902 each have one repair with one work record and one archived entry.
    sql("INSERT INTO ZA10 (ID,IDOBJ,REPAIR) VALUES (1,901,1),(2,902,1)",
        "INSERT INTO ZA10_PRAC (ID,JOBID,MECHANIK,HODIN) VALUES (1,1,'NOVAK',2),(2,2,'DVORAK',3)",
        "INSERT INTO ZA10_PRAC_ARCH VALUES (1,1,CURRENT_TIMESTAMP,'NOVAK',1.5,NULL),(2,2,CURRENT_TIMESTAMP,'DVORAK',1,NULL)");
    cBrowseForm b=(cBrowseForm)open("ZA10_PRAC");
    assertEquals(2,b.browse.totalRows());
    ((tZA10_PRAC)b.uniEval).ZA.setSelectedItem("Nezaknihované");
    // Choosing Nezaknihované leaves out the work of order 902, so only NOVAK's record on 901
    // remains.
    assertEquals(List.of("1","NOVAK"),List.of(""+b.browse.totalRows(),b.browse.getNamedColText(0,"MECHANIK")),"the booked order's work is left out");
    // The column decides what opens: CDOK opens the order, MECHANIK the work record with its
    // archive rows.
    b.browse.scrollTo(0,b.browse.colID("CDOK"));
    b.menu(new cMenu(32,null),b.browse);
    assertEquals(List.of("ZA","S1"),List.of(app.selectedForm().getName(),app.selectedForm().getText("PREFIX")));
    app.selectedForm().dispose();
    b.browse.scrollTo(0,b.browse.colID("MECHANIK"));
    b.menu(new cMenu(32,null),b.browse);
    cForm f=app.selectedForm();
    assertEquals(List.of("ZA10_PRAC_ZA","1","2"),List.of(f.getName(),f.getText("ID"),f.getText("HODIN")));
    cBrowse arch=(cBrowse)f.getControl("ZA10_PRAC_ARCH_ZA");
    assertEquals(List.of("1","1.5"),List.of(""+arch.totalRows(),arch.getNamedColText(0,"HODIN")));
    f.dispose();
    b.dispose();
  }

  @Test
  void operationBarcodesArePrintedForTheChosenCodes()
  {
    sql("INSERT INTO ZA10_OPER VALUES ('O1','Příjem'),('O2','Diagnostika'),('O3','Mytí')");
    cBrowseForm b=(cBrowseForm)open("ZA10_OPER");
    // Rows 0 and 1 are selected; the queued answer fills the codes prompt and is sent unchanged in
    // the barcode request.
    b.browse.getTable().setRowSelectionInterval(0,1);
    cApplet.answers.add("O1~O2");
    b.menu(new cMenu(27,"barcode"),b.browse);
    assertEquals("input: Kódy k tisku (oddělené ~)",lastMessage());
    assertEquals("barcode: ZA10_OPER O1~O2",cApplet.requests.get(cApplet.requests.size()-1));
    b.dispose();
  }

  @Test
  void defectCatalogueByChapters()
  {
    sql("INSERT INTO ZA10_ZAVADY VALUES ('K1','Motor','Kapitola',NULL,NULL),('K2','Brzdy','Kapitola',NULL,NULL),"
        +"('K1A','Těsnění','Podkapitola','K1',NULL),('K1B','Ventily','Podkapitola','K1',CURRENT_DATE-1),('K2A','Destičky','Podkapitola','K2',NULL)");
    // Cleared so the tree is built from the rows inserted here.
    tZA10_ZAVADY.resource=null;
    cBrowseForm b=(cBrowseForm)open("ZA10_ZAVADY");
    tZA10_ZAVADY u=(tZA10_ZAVADY)b.uniEval;
    TreeNode root=(TreeNode)u.tree.getModel().getRoot();
    // The root lists Vše, then each chapter as code-name; subchapters are not top-level nodes.
    assertEquals(List.of("Vše","K1-Motor","K2-Brzdy"),List.of(""+root.getChildAt(0),""+root.getChildAt(1),""+root.getChildAt(2)));
    ((freelance.cTreeCtl.Item)root.getChildAt(1)).click(1,false);
    // Clicking K1 lists its subchapters still valid; K1B, dated yesterday, is hidden until SHOWACT
    // is set and the list reread.
    assertEquals(List.of("K1A"),cells(b.browse,"KOD"),"the chapter's valid rows");
    u.SHOWACT.setState(true);
    u.actionPerformed(null);
    assertEquals(List.of("K1A","K1B"),cells(b.browse,"KOD"));
    // A new row in the chosen chapter is prefilled with NADKAP K1 and TYP Podkapitola.
    b.menu(new cMenu(1,null),b.browse);
    assertEquals(List.of("K1","Podkapitola"),List.of(b.browse.getNamedColText("NADKAP"),b.browse.getNamedColText("TYP")));
    b.dispose();
  }

  /**
   * Collects one column from every row, in row order; an empty browse gives an empty list.
   */
  static List<String> cells(cBrowse b, String col)
  {
    List<String> r=new java.util.ArrayList<String>();
    for (int i=0;i<b.totalRows();i++) r.add(b.getNamedColText(i,col));
    return r;
  }
}
