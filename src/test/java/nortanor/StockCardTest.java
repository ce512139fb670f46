/*
 * Seeds one item FILTR with two suppliers and a bonus table, then drives the SK00 card through
 * supplier rows, rate and price edits, a currency change and a save, checking the bonus arithmetic
 * at each step. A second case builds paid invoices with one linked advance and checks the SK11
 * list and what menu 32 opens there. rows() runs before each case and clears the tables it fills.
 * pump() lets queued UI work finish.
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
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTabbedPane;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J32: the stock card SK00 with its suppliers' bonuses (fSK00) and the paid received invoices SK11 (tSK11). */
@ExtendWith(TestApp.class)
class StockCardTest
{
  @BeforeEach
  void rows()
  {
    start();
    sql("DELETE FROM SK00","DELETE FROM NZ158","DELETE FROM NZ158_CENY","DELETE FROM NZ158_DODSJED","DELETE FROM NZ158_DODBON","DELETE FROM KURZY",
        "DELETE FROM SK11","DELETE FROM SK12","DELETE FROM RE01",
        "INSERT INTO NZ158 (KOD,NAZEV,TYP_CENY) VALUES ('FILTR','Olejový filtr','MO')",
        "INSERT INTO NZ158_CENY VALUES ('FILTR','MO',200)",
        "INSERT INTO SK00 (SKLAD,KOD,CENA,KATEGORIE,TYP_CENY) VALUES ('S1','FILTR',250,'K1','MO')",
        "INSERT INTO NZ158_DODSJED (KOD,PARTNER,CENA_SJED,MENA_SJED,KURZ,CENAKC) VALUES ('FILTR','D1',10,'EUR',25,250),('FILTR','D2',100,'CZK',NULL,100)",
        "INSERT INTO NZ158_DODBON VALUES ('K1','D1','MO',10,2,0,5,0,0),('K1','D2','MO',0,10,0,0,0,0)",
        "INSERT INTO KURZY VALUES ('USD',DATE '2020-01-01',20)");
    // Messages and requests pile up across tests, so they are emptied here; the request list
    // compared later then holds only this case's entries.
    cApplet.messages.clear();
    cApplet.requests.clear();
  }

  /** Runs the events waiting on the event thread. */
  static void pump()
  {
    // Tests run on the event thread, so a plain wait would block dispatch. A secondary loop keeps
    // dispatching queued events until the one-shot 200 ms timer exits it.
    SecondaryLoop l=Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
    javax.swing.Timer t=new javax.swing.Timer(200,e -> l.exit());
    t.setRepeats(false);
    t.start();
    l.enter();
  }

  static List<String> cells(cForm f, String... names)
  {
    List<String> r=new ArrayList<String>();
    for (String n : names) r.add(f.getText(n));
    return r;
  }

  static List<String> row(cBrowse b, int row, String... cols)
  {
    List<String> r=new ArrayList<String>();
    for (String c : cols) r.add(b.getNamedColText(row,c));
    return r;
  }

  @Test
  void suppliersBonusesOnTheCard()
  {
    cForm f=open("SK00");
    f.setText("SKLAD","S1");
    f.setText("CENIK","FILTR");
    f.menu(new cMenu(33,null),null);
    cBrowse d=(cBrowse)f.getControl("NZ158_DODSJED");
    assertEquals(List.of("Olejový filtr","D1"),List.of(f.getText("NAZEV"),d.getNamedColText(0,"PARTNER")));
    // The values add up per supplier: for D1, BONUS 35 is FABKC 20 + A1KC 5 + CBKC 10, and the net
    // 215 is 250 − 35. For D2, 10 off 100 leaves 90.
    assertEquals(List.of("35","215"),row(d,0,"BONUS","CENAKCCEL"),"each row's bonus from its supplier's rates");
    assertEquals(List.of("10","90"),row(d,1,"BONUS","CENAKCCEL"));
    assertEquals(List.of("10","250","20","5","10","35","215"),cells(f,"SML_CENA","KKC","FABKC","A1KC","CBKC","BONUS","KCENAKC"),"the first supplier on the card");

    ((JTabbedPane)f.getComponent("STRANY")).setSelectedIndex(1);
    // The second tab queues work that walks the supplier rows. After pumping, the card shows the
    // last row, D2, whose empty KURZ became 1, and the form still counts as unmodified.
    pump();
    assertEquals(List.of("100","CZK","1","100","10","90"),cells(f,"SML_CENA","SML_MENA","KKURZ","KKC","BONUS","KCENAKC"),"the rows were gone through");
    assertEquals(List.of("1","100"),row(d,1,"KURZ","CENAKC"));
    assertFalse(f.modified());

    d.scrollTo(0,1);
    assertEquals(List.of("10","EUR","25","250","35","215"),cells(f,"SML_CENA","SML_MENA","KKURZ","KKC","BONUS","KCENAKC"),"the supplier scrolled to");
    f.setText("KKURZ","26");
    f.getControl("KKURZ").onValidate();
    // A1KC follows the price at 2 %: rate 26 gives KKC 10 × 26 = 260, A1KC 5.2, BONUS 20 + 5.2 +
    // 10 = 35.2 and net 224.8. These are also written back to the supplier row.
    assertEquals(List.of("260","5.2","35.2","224.8"),cells(f,"KKC","A1KC","BONUS","KCENAKC"));
    assertEquals(List.of("26","260","35.2","224.8"),row(d,0,"KURZ","CENAKC","BONUS","CENAKCCEL"));
    f.setText("KKC","290.1");
    f.getControl("KKC").onValidate();
    // getText returns the raw double results of 2 % of 290.1; getTextDirect returns the control's
    // rounded display.
    assertEquals(List.of("5.8020000000000005","35.802","254.29800000000003"),cells(f,"A1KC","BONUS","KCENAKC"),"the values as they are");
    assertEquals(List.of("5.802","254.298"),List.of(((cEdit)f.getControl("A1KC")).getTextDirect(),((cEdit)f.getControl("KCENAKC")).getTextDirect()),"shown rounded");
    edit(d,0,"MENA_SJED","USD");
    // USD takes the rate 20 from KURZY, giving KKC 200, A1KC 4, BONUS 34 and net 166; the save
    // stores these in NZ158_DODSJED.
    assertEquals(List.of("USD","20","200","34","166"),cells(f,"SML_MENA","KKURZ","KKC","BONUS","KCENAKC"),"the rate of the new currency");
    assertTrue(f.save());
    assertArrayEquals(new String[]{"USD","20","200","34"},FastXSql.query("SELECT MENA_SJED,KURZ,CENAKC,BONUS FROM NZ158_DODSJED WHERE PARTNER='D1'").get(0));

    press(f,"PB_ATDILY");
    assertEquals(List.of("report: vrat_dil vrat_dil.xr|CENIK=FILTR"),cApplet.requests);
    assertFalse(f.getComponent("PB_B2B").isVisible());
    f.dispose();
  }

  @Test
  void paidInvoicesShowTheirAdvances()
  {
    // RE01 links advance Z1/4 to invoice F1/1. The list holds only the two FP invoices, and only
    // invoice 1 has advance columns.
    sql("INSERT INTO SK11 (ROK,DDOK,PREFIX,CDOK,PARTNER) VALUES (2026,'FP','F1',1,'D1'),(2026,'FP','F1',2,'D2'),(2026,'ZL','Z1',4,'D1')",
        "INSERT INTO RE01 (ROK1,DDOK1,PREFIX1,CDOK1,ROK2,DDOK2,PREFIX2,CDOK2) VALUES (2026,'ZL','Z1',4,2026,'FP','F1',1)");
    cBrowseForm l=(cBrowseForm)open("SK11");
    cBrowse b=l.browse;
    assertEquals(2,b.totalRows());
    assertEquals(List.of("2026","ZL","Z1","4"),row(b,0,"ZL_ROK","ZL_DDOK","ZL_PREFIX","ZL_CDOK"));
    assertEquals(List.of("",""),List.of(cApplet.defStr(b.getNamedColText(1,"ZL_DDOK")),cApplet.defStr(b.getNamedColText(1,"ZL_CDOK"))));
    // Menu 32 on a ZL_ column opens the row's advance; on row 1, which has none, the invoice
    // itself opens.
    b.scrollTo(0,b.colID("ZL_PREFIX"));
    l.menu(new cMenu(32,null),b);
    assertEquals(List.of("ZL","Z1","4","D1"),cells(app.selectedForm(),"DDOK","PREFIX","CDOK","PARTNER"),"the advance opens");
    app.selectedForm().dispose();
    b.scrollTo(1,b.colID("ZL_CDOK"));
    l.menu(new cMenu(32,null),b);
    assertEquals(List.of("FP","2"),cells(app.selectedForm(),"DDOK","CDOK"),"without an advance the invoice opens");
    app.selectedForm().dispose();
    l.dispose();
  }
}
