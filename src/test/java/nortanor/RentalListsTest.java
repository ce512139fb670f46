/*
 * Drives the rental list screens the way a user would: the car list, the rental list, the month
 * occupancy grid, fuel draws, fuel cards and price lists. Each test starts from the rows
 * RentalTest lays down, adds its own, and opens a list by its view name. It then sets toolbar
 * choices or fields, presses buttons or runs menu commands. Finally it reads back cells, row
 * counts, cell colours, the last message or request, and the form that ends up selected. The
 * helpers come in through the static imports, so changing them in RentalTest or TestApp changes
 * these tests too.
 */
package nortanor;

import static nortanor.RentalTest.*;
import static nortanor.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import fastx.ctDateTime;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cChoice;
import freelance.cMenu;
import java.awt.Color;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J28 the rental lists: cars, rentals, month occupancy, fuel draws, fuel cards, drivers, price lists. */
@ExtendWith(TestApp.class)
class RentalListsTest
{
  @BeforeEach
  void rows()
  {
    // This class does not extend RentalTest, so JUnit would not run that setup here; it is called
    // on a fresh instance first so that car 1, centres S1/S2 and the cleared tables exist before
    // cars 2 to 4 are added.
    new RentalTest().rows();
    // Car 3 is the only one with SKRYT and ODSTAVENE set to 'A', and car 4 the only one with a
    // PROD_DAT; only car 2 gets a PATP row, with plate '2B2 2222'.
    sql("INSERT INTO PAAUTA (A_KOD,STRED,FORMA_UZIV,SKRYT,ODSTAVENE,PROD_DAT) VALUES (2,'S2','Demo','N','N',NULL),(3,'S2','Demo','A','A',NULL),(4,'S1',NULL,NULL,'N',DATE '2025-01-01')",
        "INSERT INTO PATP (A_KOD,SPZ,PROVOZ_DAT) VALUES (2,'2B2 2222',DATE '2020-01-01')");
  }

  /** The toolbar choices of a list, in order. */
  static List<cChoice> choices(cBrowseForm b)
  {
    // The indexes the tests use (choices(b).get(3) and so on) are positions in this toolbar order,
    // so adding or moving a toolbar choice shifts every index below.
    return java.util.Arrays.stream(b.browse.getToolbarPane().getComponents()).filter(c -> c instanceof cChoice).map(c -> (cChoice)c).toList();
  }

  static Color bk(cBrowse b, int row, String col)
  {
    javax.swing.JTable t=b.getTable();
    // colID gives the model column; the table may show columns in another order, so it is mapped
    // to the view index that JTable rendering expects.
    int c=t.convertColumnIndexToView(b.colID(col));
    // prepareRenderer applies the per-row colouring just as painting would, so the background read
    // here is the one the user sees.
    return t.prepareRenderer(t.getCellRenderer(row,c),row,c).getBackground();
  }

  /**
   * Walks the children of the "acm" resource and rewrites the data of every "AUTA_PA|*" entry; the
   * test passes "N" to take the car right away and "A" to give it back.
   */
  static void right(String v) { for (fastx.Resource r=cApplet.resources.findResource("acm").child; r!=null; r=r.next) if ("AUTA_PA|*".equals(r.sName)) r.sData=v; }

  @Test
  void carListFiltersShadesAndClosesTheCalendar()
  {
    rental(1,"P","NULL");
    cBrowseForm b=(cBrowseForm)open("PA_BASIC_PAAUTA");
    assertEquals(List.of("1","2"),cells(b.browse,"A_KOD"),"not hidden, parked or retired");
    List<cChoice> c=choices(b);
    // Each row is {choice index, value, expected A_KOD list in order}. Choices are never reset
    // inside the loop, so every result depends on the rows before it; for example, the last row
    // sets choice 3 to "Ano" while the others are as left, and only car 3 (SKRYT='A') remains.
    String[][] cases={{"4","Vše","1,2,3"},{"5","Ano","4"},{"5","Ne","1,2,3"},{"0","BRN","2,3"},{"0","Vše","1,2,3"},{"1","S1/ Praha","1"},
                      {"1","Vše","1,2,3"},{"2","Demo","2,3"},{"2","Vše","1,2,3"},{"6","Ne","1"},{"6","Ano","2,3"},{"3","Ano","3"}};
    // Choice 3 is opened to "Vše" before the loop, which is why the first rows already show car 3
    // next to cars 1 and 2.
    c.get(3).setText("Vše");
    for (String[] x : cases)
    {
      c.get(Integer.parseInt(x[0])).setText(x[1]);
      assertEquals(List.of(x[2].split(",")),cells(b.browse,"A_KOD"),x[1]);
    }
    // Lifting choices 3, 6 and 5 brings back all four cars in A_KOD order, so row 2 is car 3 and
    // row 3 is car 4 for the colour checks.
    c.get(3).setText("Vše");
    c.get(6).setText("Vše");
    c.get(5).setText("Vše");
    assertEquals(new Color(224,224,224),bk(b.browse,3,"A_KOD"),"retired");
    assertEquals(new Color(255,255,160),bk(b.browse,2,"SPZ"),"parked");
    // Prompts take their replies from cApplet.answers in order; this array answers the closing
    // prompt, and its second value is the closing time that lands in PA00 with seconds added.
    cApplet.answers.add(new String[]{"","01.03.2026 12:00"});
    b.menu(new cMenu(100000,null),null);
    assertEquals(List.of("01.03.2026 12:00:00"),row("SELECT DATUM FROM PA00"));
    right("N");
    // The finally restores the right even if the command throws, so later tests still have it.
    try { b.menu(new cMenu(100000,null),null); }
    finally { right("A"); }
    assertEquals("ok: Kalendář využití je k <b>01.03.2026 12:00:00</b> uzavřen.",lastMessage());
    b.browse.scrollTo(0,0);
    // Cleared so the contains check below can only pass on output produced by command 200001; the
    // serial number comes from the SC01 row of car 1.
    freelance.Views.htmlResult=null;
    b.menu(new cMenu(200001,null),null);
    assertTrue(freelance.Views.htmlResult.contains("WF0XXXGCDX1111111"));
    // Command 32 on the browse opens the current row; with row 0 current, that is car 1's card.
    b.menu(new cMenu(32,null),b.browse);
    is(sel(),"_NAME=PA_BASIC_AUTO","A_KOD=1");
  }

  @Test
  void rentalListFiltersByDayCarAndKindAndStartsRecords()
  {
    rental(1,"P","NULL");
    rental(2,"P","TIMESTAMP '2026-03-04 08:00:00'");
    rental(3,"S","NULL");
    rental(4,"O","NULL");
    rental(5,"R","NULL");
    rental(6,"D","NULL");
    // Rentals 1 to 6 are kinds P, P, S, O, R, D on car 1 from 1 to 4 March, and only rental 2 is
    // returned. These updates mark rental 3 as DEMO, move rental 6 to car 2 and push rental 5 into
    // April.
    sql("UPDATE PA01 SET DEMO='A' WHERE A_KOD=3","UPDATE PA01 SET ID_AUTO=2 WHERE A_KOD=6",
        "UPDATE PA01 SET DAT_OD=TIMESTAMP '2026-04-01 08:00:00',DAT_DO=TIMESTAMP '2026-04-02 08:00:00' WHERE A_KOD=5");
    cBrowseForm b=(cBrowseForm)open("PA_BASIC_PA01");
    cChoice v=choices(b).get(0);
    // Each row is {choice value, expected ids}; the ids are sorted before comparing because only
    // membership is asserted.
    String[][] cases={{"Půjčky","1,2"},{"Půjčky - neukončené","1"},{"Půjčky - ukončené","2"},{"Půjčky - k fakturaci","2"},{"Služební - DEMO","3"},
                      {"Opravy - neukončené","4"},{"Rezervace","5"},{"Dispozice - neukončené","6"},{"Neukončené","1,3,4,6"},{"Vše","1,2,3,4,5,6"}};
    for (String[] x : cases)
    {
      v.setText(x[0]);
      assertEquals(List.of(x[1].split(",")),cells(b.browse,"A_KOD").stream().sorted().toList(),x[0]);
    }
    tool(b,"DATUM").setText("05.03.2026");
    press(b,"_PB");
    // The button's refresh is deferred, so idle lets it run before the date and row count are
    // read.
    idle();
    assertEquals("04.03.2026",tool(b,"DATUM").getText());
    // Five records fall on 4 March: all but rental 5, which was moved to April.
    assertEquals(5,b.browse.totalRows(),"the records of the day");
    press(b,"PB_");
    idle();
    assertEquals(0,b.browse.totalRows());
    tool(b,"DATUM").setText("");
    // onValidate of the car filter fills FSPZ with car 2's plate and leaves only rental 6, the one
    // moved to car 2.
    tool(b,"FID_AUTO").setText("2");
    assertTrue(tool(b,"FID_AUTO").onValidate());
    idle();
    assertEquals(List.of("2B2 2222","6"),List.of(tool(b,"FSPZ").getText(),b.browse.getNamedColText(0,"A_KOD")));
    assertEquals(new Color(224,224,224),bk(b.browse,0,"REZERVACE"),"loans to centres in grey");
    press(b,"PB_ALLCAR");
    idle();
    assertEquals(6,b.browse.totalRows());
    // Makes the row of rental 5, the reservation, current both for the colour check and for
    // PB_ONECAR below.
    b.browse.scrollTo(cells(b.browse,"A_KOD").indexOf("5"),0);
    assertEquals(new Color(255,255,160),bk(b.browse,b.browse.rowCurrent(),"REZERVACE"),"reservations in yellow");
    // The car filter is taken from the current row, rental 5 on car 1.
    press(b,"PB_ONECAR");
    idle();
    assertEquals(List.of("1A1 0001","1"),List.of(tool(b,"FSPZ").getText(),tool(b,"FID_AUTO").getText()));
    press(b,"PB_NEWR");
    is(sel(),"_NAME=PA_BASIC_PA01","ID_AUTO=1","TYP=R","KALKULOVAT=N","A_KOD=");
    b.setFocus();
    // With the SPZ column current, command 32 opens the car card, not the rental itself.
    b.browse.scrollTo(0,b.browse.colID("SPZ"));
    b.menu(new cMenu(32,null),b.browse);
    is(sel(),"_NAME=PA_BASIC_AUTO","A_KOD=1");
  }

  @Test
  void monthOccupancyShowsEachDaysBooking()
  {
    rental(1,"P","NULL");
    // Car 1's PATP operation date moves to 6 March; the marks for days 5 to 9 below are asserted
    // as they stand.
    sql("UPDATE PATP SET PROVOZ_DAT=DATE '2026-03-06' WHERE A_KOD=1");
    cBrowseForm b=(cBrowseForm)open("PA_BASIC_PAVYUZ");
    entry(b,"Uzavření kalendáře");
    tool(b,"ROK").setText("2026");
    tool(b,"MESIC").setText("3");
    idle();
    cBrowse g=b.browse;
    press(b,"PB_CAL");
    // No day column is current yet, so PB_CAL leaves the list selected.
    assertEquals(b,sel(),"no day chosen: nothing opens");
    assertEquals(List.of("P","P","P","P","-"," ","_","_"," "),java.util.stream.IntStream.rangeClosed(1,9).mapToObj(d -> g.getNamedColText(0,""+d)).toList());
    assertEquals(new Color(255,224,224),bk(g,0,"2"),"rentals in red");
    // March 2026 has 31 days; after switching to February (28 days), columns 29 and 31 are hidden.
    assertEquals('Y',g.cols[g.colID("31")].visible);
    g.scrollTo(0,g.colID("20"));
    press(b,"PB_NEWR");
    // The new record is prefilled from the current day column, here the 20th, from 08:00 to 18:00.
    is(sel(),"ID_AUTO=1","DAT_OD=20.03.2026 08:00:00","DAT_DO=20.03.2026 18:00:00");
    b.setFocus();
    g.scrollTo(0,g.colID("3"));
    b.menu(new cMenu(32,null),g);
    assertEquals(List.of("PA_BASIC_PA01","1"),List.of(sel().getName(),browse().getNamedColText(0,"A_KOD")),"the bookings of the 3rd");
    b.setFocus();
    tool(b,"MESIC").setText("2");
    idle();
    assertEquals(List.of('Y','N','N'),List.of(g.cols[g.colID("28")].visible,g.cols[g.colID("29")].visible,g.cols[g.colID("31")].visible));
  }

  @Test
  void fuelDrawsAreComputedCheckedAndLockedAfterClosing()
  {
    // today and y (yesterday) are date strings in the program's own format; the document below is
    // dated two days back.
    String today=ctDateTime.todayStr(), y=ctDateTime.today().addDays(-1).getDateString();
    // Draw 1 is linked to document VF/PH/1, whose DAT_UP two days ago becomes the closing date
    // shown in the ROK field.
    sql("INSERT INTO FA01 (ROK,DDOK,PREFIX,CDOK,DAT_UP) VALUES (2026,'VF','PH',1,DATEADD(DAY,-2,CURRENT_DATE))",
        "INSERT INTO PAAUTA_PHM (ID,DATUM,ID_AUTO,ROK,DDOK,PREFIX,CDOK,CERPANI,UHRADA) VALUES (1,DATEADD(DAY,-2,CURRENT_DATE),1,2026,'VF','PH',1,'A','H')");
    cBrowseForm b=(cBrowseForm)open("PA_BASIC_CERPANI");
    assertEquals(ctDateTime.today().addDays(-2).getDateString(),tool(b,"ROK").getText(),"closed up to the last linked document");
    cBrowse c=b.browse;
    c.scrollTo(0,c.colID("CENA_MJ"));
    // A draw linked to a document can neither be edited nor deleted.
    assertFalse(c.getTable().editCellAt(0,c.getTable().getSelectedColumn()),"a row linked to a document is locked");
    assertFalse(c.deleteRow());
    c.scrollTo(0,c.colID("CDOK"));
    b.menu(new cMenu(32,null),c);
    is(sel(),"DDOK=VF","PREFIX=PH");
    b.setFocus();
    tool(b,"FID_AUTO").setText("1");
    idle();
    // Command 1 adds a row at the end; the program fills it with the upper-case user, the filtered
    // car 1 and today.
    b.menu(new cMenu(1,null),c);
    int r=c.totalRows()-1;
    assertEquals(List.of(cApplet.USER.toUpperCase(),"1",today),List.of(c.getNamedColText(r,"USR_AK"),c.getNamedColText(r,"ID_AUTO"),c.getNamedColText(r,"DATUM")));
    edit(c,r,"CENA_MJ","40");
    edit(c,r,"POCET_MJ","30");
    // 40 per unit × 30 units = 1200, written into both CENA and CENA_KC.
    assertEquals(List.of("1200.0","1200.0"),List.of(c.getNamedColText(r,"CENA"),c.getNamedColText(r,"CENA_KC")));
    edit(c,r,"CENA_KC","1500");
    // Changing the total works backwards to the unit price: 1500 / 30 = 50.
    assertEquals("50.0",c.getNamedColText(r,"CENA_MJ"));
    edit(c,r,"DATUM",ctDateTime.today().addDays(1).getDateString());
    assertEquals("err: Datum čerpání je větší než povolené (dnešní).",lastMessage());
    // Three days back is before the closing date (two days back), so this date is refused;
    // yesterday is then accepted.
    edit(c,r,"DATUM",ctDateTime.today().addDays(-3).getDateString());
    assertTrue(lastMessage().contains("je již uzavřené"));
    edit(c,r,"DATUM",y);
    assertEquals(y,c.getNamedColText(r,"DATUM"));
    edit(c,r,"CERPANI","A");
    edit(c,r,"UHRADA","K");
    assertFalse(b.save());
    // A card payment (UHRADA 'K') cannot be saved without CIS_KARTY.
    assertEquals("ok: Pro platbu 'Kartou' musíte vyplnit číslo karty.",lastMessage());
    edit(c,r,"CIS_KARTY","K1");
    assertTrue(b.save());
    // The new draw is stored as ID 2, next to draw 1, with the 1500 typed into CENA_KC.
    assertEquals(List.of("1500"),row("SELECT CENA_KC FROM PAAUTA_PHM WHERE ID=2"));
  }

  @Test
  void fuelCardsDriversAndPriceLists()
  {
    sql("DELETE FROM PAAUTA_KARTY","DELETE FROM PAC_KAT","DELETE FROM NZ125",
        "INSERT INTO PAAUTA_KARTY (CIS_KARTY,PROVOZ,SPZ) VALUES ('K1','PHA','1A1 0001'),('K2','BRN','2B2 2222')",
        "INSERT INTO PAC_KAT (KOD,C1,C2,C3,C4,CM,CREADY,KAUCE) VALUES ('A',900,800,700,600,14000,400,8000)",
        "INSERT INTO NZ125 (KOD,TRIDA) VALUES ('F','FORD'),('K','KIA')","UPDATE PAC01 SET TRIDA='FORD'",
        "INSERT INTO PAC01 (KOD,TRIDA) VALUES ('K1','KIA')");
    cBrowseForm b=(cBrowseForm)open("PA_BASIC_KARTY");
    choices(b).get(0).setText("BRN");
    assertEquals(List.of("K2"),cells(b.browse,"CIS_KARTY"));
    choices(b).get(0).setText("Vše");
    b.browse.search("SPZ","1A10001");
    // The search matches plate '1A1 0001' although the typed text has no spaces.
    assertEquals(List.of("K1"),cells(b.browse,"CIS_KARTY"),"the plate without its spaces");

    String u=cApplet.USER;
    // Only the user "sa" gets the PB_RECALC button; USER is put back in finally so a failed
    // assertion cannot leak into later tests.
    try { for (String n : new String[]{"adm","","sa"}) { cApplet.USER=n; assertEquals(n.equals("sa"),tool(open("PA_BASIC_PAC_KAT"),"PB_RECALC")!=null,"recalculation for "+n); } }
    finally { cApplet.USER=u; }
    b=(cBrowseForm)open("PA_BASIC_PAC_KAT");
    choices(b).get(0).setText("Týdenní");
    cBrowse k=b.browse;
    // Choosing "Týdenní" hides C1 and shows CT and LIM_KM.
    assertEquals(List.of('N','Y','Y'),List.of(k.cols[k.colID("C1")].visible,k.cols[k.colID("CT")].visible,k.cols[k.colID("LIM_KM")].visible));
    k.scrollTo(0,0);
    assertFalse(b.save());
    assertEquals("ok: Vyplňte všechny sazby !",lastMessage());

    b=(cBrowseForm)open("PA_BASIC_PAC01V");
    cChoice z=choices(b).get(1);
    z.setText("KIA");
    assertEquals(List.of("K1"),cells(b.browse,"KOD"));
    z.setText("Vše");
    assertEquals(2,b.browse.totalRows());
    // Picking category A copies that category's rates from PAC_KAT into the row: 900, 14000 and
    // 8000.
    edit(b.browse,0,"KAT","A");
    assertEquals(List.of("900","14000","8000"),List.of(b.browse.getNamedColText(0,"C1"),b.browse.getNamedColText(0,"CM"),b.browse.getNamedColText(0,"KAUCE")),"the category's rates");
  }
}
