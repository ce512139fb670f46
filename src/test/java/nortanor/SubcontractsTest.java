/*
 * Works on the subcontract list and form, using one current-year subcontract tied to order S1/1
 * and one from 2020 without an order. The first case creates a subcontract, prices and copies
 * rows, saves, locks, unlocks, prints, copies the whole document, deletes it and then checks the
 * list's month and year filters. The second covers locks from the order's state and from a right,
 * the rules tying date to year, and pricing from the sale price. Helpers open the list and a row's
 * subcontract, move focus, read one database value and edit or read the current detail row.
 */
package nortanor;

import static nortanor.TestApp.*;
import static nortanor.TyresTest.texts;
import static nortanor.WorkOrderActionsTest.lastRequest;
import static nortanor.WorkOrderListsTest.row;
import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;
import fastx.Resource;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cButton;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J35: subcontracts, the list (tSubdodavky) and the subcontract with its rows (fSubdodavky). */
@ExtendWith(TestApp.class)
class SubcontractsTest
{
  /**
   * The inserted rows and the expected years are all built from this value.
   */
  static final int YEAR=fastx.ctDateTime.today().year();

  @BeforeEach
  void rows()
  {
    WorkOrderTest.baseRows();
    sql("DELETE FROM ZA08","DELETE FROM FA01",
        "INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,PARTNER,STRNAK,DAT_ZAHAJ) VALUES ("+YEAR+",'ZA','S1',1,'P1','D1',LOCALTIMESTAMP)",
        "INSERT INTO ZA07 (ROK,DDOK,PREFIX,CDOK,DATUM,ZAROK,ZADDOK,ZAPREFIX,ZACDOK,STRED) VALUES ("+YEAR+",'KO','K1',1,CURRENT_DATE,"+YEAR+",'ZA','S1',1,'D1'),"
        +"(2020,'KO','K1',4,DATE '2020-03-01',NULL,NULL,NULL,NULL,NULL)",
        "INSERT INTO ZA08 (ID,ROK,DDOK,PREFIX,CDOK,ORD,POPIS,POCET_MJ,CENADOD,KOEF,CENAP,DPHP,CENAPROD,CENAPRODSDPH) VALUES (1,"+YEAR+",'KO','K1',1,10,'Lakování',1,1000,10,1100,21,1100,1331)");
  }

  static cBrowseForm list()
  {
    cBrowseForm l=(cBrowseForm)open("subdodavky");
    assertEquals("SUBDODAVKY",l.getName());
    return l;
  }

  /** The subcontract of the list's row (menu 32 on a column of its own). */
  static cForm subcontract(cBrowseForm l, int row)
  {
    l.browse.scrollTo(row,l.browse.colID("DATUM"));
    l.menu(new cMenu(32,null),l.browse);
    return app.selectedForm();
  }

  /** Gives the component the focus, as the user's click does. */
  static void focus(java.awt.Component c)
  {
    c.requestFocusInWindow();
    // Focus moves asynchronously; the secondary loop dispatches the pending focus events for 200
    // ms so the next menu finds the table focused.
    java.awt.SecondaryLoop loop=java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
    javax.swing.Timer t=new javax.swing.Timer(200,e -> loop.exit());
    t.setRepeats(false);
    t.start();
    loop.enter();
  }

  static String one(String q) { return FastXSql.query(q).get(0)[0]; }

  static void cell(cBrowse b, String col, String v) { edit(b,b.rowCurrent(),col,v); }

  static List<String> cells(cBrowse b, String... cols) { return WorkOrderRowsTest.cells(b,b.rowCurrent(),cols); }

  @Test
  void subcontractOfAnOrderIsPricedSavedLockedCopiedAndDeleted()
  {
    cBrowseForm l=list();
    assertEquals(1,l.browse.totalRows());
    cForm s=subcontract(l,0);
    assertEquals(List.of("K1","1","D1"),texts(s,"PREFIX","CDOK","STRED"));
    // Menu 14 starts a new subcontract: the number is cleared and the order year defaults to the
    // current one.
    s.menu(new cMenu(14,null),null);
    assertEquals(List.of("",""+YEAR),texts(s,"CDOK","ZAROK"));
    s.setText("PREFIX","K1");
    s.setText("DATUM",fastx.ctDateTime.todayStr());
    assertTrue(s.getControl("DATUM").onValidate());
    assertEquals(""+YEAR,s.getText("ROK"));
    // Menu 32 in the order picker fills the order key and carries the order's centre D1 back.
    press(s,"PB_ZAK");
    cBrowseForm z=(cBrowseForm)app.selectedForm();
    assertEquals("ZA01",z.getName());
    z.browse.scrollTo(0,0);
    z.menu(new cMenu(32,null),z.browse);
    assertEquals(List.of("ZA","S1","1","D1"),texts(s,"ZADDOK","ZAPREFIX","ZACDOK","STRED"));
    cBrowse za08=(cBrowse)s.getControl("ZA08");
    s.menu(new cMenu(1,null),za08);
    // A new row gets ORD 10 and VAT 21, and the next row gets 20.
    assertEquals(List.of("10","21.0"),cells(za08,"ORD","DPHP"));
    cell(za08,"POCET_MJ","2");
    cell(za08,"CENADOD","100");
    cell(za08,"KOEF","20");
    // Supplier price 100 plus KOEF 20 % gives CENAP 120; 2 units give 240, and 21 % VAT gives
    // 290.4.
    assertEquals(List.of("120","240","290.4"),cells(za08,"CENAP","CENAPROD","CENAPRODSDPH"));
    s.menu(new cMenu(1,null),za08);
    assertEquals("20",cells(za08,"ORD").get(0));
    cell(za08,"POCET_MJ","4");
    cell(za08,"CENAPRODSDPH","484");
    // Entering the price with VAT works backwards: 484 / 1.21 = 400, which over 4 units is CENAP
    // 100.
    assertEquals(List.of("400","100","100"),cells(za08,"CENAPROD","CENAP","CENADOD"));
    focus(za08.getTable());
    // With the table focused, menu 6 copies the current row. The saved sum 240 + 400 + 400 = 1040
    // confirms the copy.
    s.menu(new cMenu(6,null),za08);
    assertEquals(List.of("3","20","400"),List.of(""+za08.totalRows(),cells(za08,"ORD").get(0),cells(za08,"CENAPROD").get(0)));
    assertTrue(s.save());
    assertEquals(List.of(""+YEAR,"KO","K1","2"),texts(s,"ROK","DDOK","PREFIX","CDOK"));
    assertEquals("1040",one("SELECT SUM(CENAPROD) FROM ZA08 WHERE CDOK=2"));

    // The queued true answers the lock question. The lock stores the user, relabels the button,
    // disables DATUM and refuses delete, while the order stays reachable.
    cApplet.answers.add(true);
    press(s,"PB_UZAM");
    assertEquals("yesNo: Skutečně chcete subdodávku uzamknout?",lastMessage());
    assertEquals(cApplet.USER,one("SELECT USER_UZAM FROM ZA07 WHERE CDOK=2"));
    assertEquals("Odemknout",((cButton)s.getControl("PB_UZAM")).getText());
    assertFalse(s.getControl("DATUM").isEnabled());
    assertTrue(s.getControl("PB_ZAK").isEnabled());
    s.menu(new cMenu(15,null),null);
    assertEquals("ok: Subdodávka nelze rušit protže svázaná faktura nebo zakázka je zaknihovaná.",lastMessage());
    press(s,"PB_UZAM");
    assertNull(one("SELECT DAT_UZAM FROM ZA07 WHERE CDOK=2"));
    assertTrue(s.getControl("DATUM").isEnabled());
    s.menu(new cMenu(27,null),null);
    assertEquals("wro: subdodavky|input=Y|ROK="+YEAR+"|DDOK=KO|PREFIX=K1|CDOK=2",lastRequest());

    cApplet.answers.add(true);
    // Menu 6 with "dok" copies the whole subcontract but clears its number and the order's prefix
    // and number, so saving fails until an order is set. The copy becomes number 3 with all three
    // rows.
    s.menu(new cMenu(6,"dok"),null);
    assertEquals(List.of("","",""),texts(s,"CDOK","ZACDOK","ZAPREFIX"));
    assertFalse(s.save());
    assertEquals("ok: Zakázka neexistuje.",lastMessage());
    s.setText("ZAPREFIX","S1");
    s.setText("ZACDOK","1");
    assertTrue(s.save());
    assertEquals("3",s.getText("CDOK"));
    assertEquals("3",one("SELECT COUNT(*) FROM ZA08 WHERE CDOK=3"));
    cApplet.answers.add(true);
    // Output is captured around the delete and restored in finally, so the check can show that
    // nothing was printed.
    java.io.ByteArrayOutputStream out=new java.io.ByteArrayOutputStream();
    java.io.PrintStream so=System.out;
    System.setOut(new java.io.PrintStream(out));
    try { s.menu(new cMenu(15,null),null); } finally { System.setOut(so); }
    assertEquals("",out.toString(),"onSaveOk takes the reply of the delete");
    assertEquals("0",one("SELECT COUNT(*) FROM ZA07 A,ZA08 B WHERE A.CDOK=3 OR B.CDOK=3"));
    s.dispose();

    tSubdodavky t=(tSubdodavky)l.uniEval;
    // month() % 12 + 1 is the next month, with 12 wrapping to 1, and it holds none of these rows.
    // The current month holds subcontracts 1 and 2, and "Vše" adds the 2020 one.
    t.MESIC.setText(""+(fastx.ctDateTime.today().month()%12+1));
    assertEquals(0,l.browse.totalRows());
    t.MESIC.setText(""+fastx.ctDateTime.today().month());
    assertEquals(2,l.browse.totalRows());
    t.ROK.setText("Vše");
    assertEquals(3,l.browse.totalRows());
    // Menu 32 on an order column opens the order rather than the subcontract.
    row(l.browse,"ZAPREFIX","S1");
    l.menu(new cMenu(32,null),l.browse);
    assertEquals(List.of("ZA","S1"),List.of(app.selectedForm().getName(),app.selectedForm().getText("PREFIX")));
    app.selectedForm().dispose();
    l.dispose();
  }

  @Test
  void lockedByTheOrderOrTheRightDatedInTheYearPricedWithoutSupplierPrice()
  {
    sql("UPDATE ZA01 SET STAV=6","UPDATE ZA07 SET DAT_UZAM=LOCALTIMESTAMP WHERE CDOK=4");
    // The key image is filled with the graphics' default colour; header pixels then show where the
    // key was drawn.
    java.awt.image.BufferedImage key=new java.awt.image.BufferedImage(16,16,1), header=new java.awt.image.BufferedImage(20,40,1);
    key.getGraphics().fillRect(0,0,16,16);
    Resource img=cUniEval.resources.addChild("Images",null,null);
    img.addChild("iKey",null,key);
    cBrowseForm l=list();
    img.sName="-";
    ((tSubdodavky)l.uniEval).ROK.setText("Vše");
    for (int r=0;r<2;r++) ((tSubdodavky)l.uniEval).iDrawRowHeader(header.getGraphics(),r,20*r);
    // Row 0, from 2020 and locked by DAT_UZAM, gets the white key at y 10. Row 1, locked only
    // through its order, stays black at y 30.
    assertEquals(List.of("2020",0xffffff,"0"),List.of(l.browse.getNamedColText(0,"ROK"),header.getRGB(8,10)&0xffffff,""+(header.getRGB(8,30)&0xffffff)));
    cForm s=subcontract(l,1);
    assertFalse(s.getControl("DATUM").isEnabled());
    assertTrue(s.getControl("PB_ZAK").isEnabled());
    assertEquals("svázaná faktura nebo zakázka je zaknihovaná",((cButton)s.getControl("ZA07_STAV_ICON")).getToolTipText());
    sql("UPDATE ZA01 SET STAV=1","UPDATE ZA07 SET DAT_UZAM=LOCALTIMESTAMP,USER_UZAM='X' WHERE CDOK=1");
    // A right entry valued N is put at the head of acm's children and removed in finally. With
    // another user's lock, the button reads Odemknout but is disabled.
    Resource acm=cUniEval.resources.findResource("acm"), no=new Resource("ES|ZASODEM|","N");
    no.next=acm.child; acm.child=no;
    try
    {
      s.menu(new cMenu(33,null),null);
      assertEquals("Odemknout",((cButton)s.getControl("PB_UZAM")).getText());
      assertFalse(s.getControl("PB_UZAM").isEnabled());
    }
    finally { acm.child=no.next; }
    sql("UPDATE ZA07 SET DAT_UZAM=NULL");
    s.menu(new cMenu(33,null),null);
    assertTrue(s.getControl("DATUM").isEnabled());
    // A date eleven years back is refused outright. Last year is refused on a saved subcontract
    // but accepted on a new one, whose ROK follows the date.
    s.setText("DATUM","1.1."+(YEAR-11));
    assertFalse(s.getControl("DATUM").onValidate());
    assertEquals("err: Chybný rok dokladu.",lastMessage());
    s.setText("DATUM","1.1."+(YEAR-1));
    assertFalse(s.getControl("DATUM").onValidate());
    assertEquals("err: Rok v identifikaci dokladu nesouhlasí s rokem v datumu subdodávky.",lastMessage());
    s.menu(new cMenu(14,null),null);
    s.setText("DATUM",fastx.ctDateTime.todayStr());
    assertTrue(s.getControl("DATUM").onValidate());
    s.setText("DATUM","1.1."+(YEAR-1));
    assertTrue(s.getControl("DATUM").onValidate(),"a new subcontract's date may change its year");
    assertEquals(""+(YEAR-1),s.getText("ROK"));
    cBrowse za08=(cBrowse)s.getControl("ZA08");
    s.menu(new cMenu(1,null),za08);
    // Without a supplier price the row is priced from CENAP: 2 × 50 = 100, and 121 with VAT.
    cell(za08,"CENAPRODSDPH","121");
    cell(za08,"POCET_MJ","2");
    cell(za08,"CENAP","50");
    assertEquals(List.of("100","121"),cells(za08,"CENAPROD","CENAPRODSDPH"));
    s.setText("PREFIX","K2");
    s.setText("ZAPREFIX","S1");
    s.setText("ZACDOK","1");
    sql("UPDATE ZA01 SET DAT_ZAHAJ=NULL");
    assertFalse(s.save());
    assertEquals("err: Zakázka nebyla zahájena (datum zahájení je prázdné).",lastMessage());
    s.dispose();
  }
}
