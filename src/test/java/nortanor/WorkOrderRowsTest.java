/*
 * JUnit tests for the row grids of the work order form: the work rows and the three plan grids for
 * work, material and fluids. Each test builds an order with WorkOrderTest.newOrder(). It edits
 * cells through the TestApp helpers and compares the shown cell texts, form totals and messages
 * with the values that the seed rows below produce. Seeding runs WorkOrderTest.baseRows() first
 * and then replaces the catalogue and price tables, so both classes share one set of base rows.
 */
package nortanor;

import static nortanor.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;
import freelance.cMenu;
import java.util.List;
import javax.swing.JTabbedPane;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J6: the rows of the work order (ZA06) and its plan grids (ZA04, ZA04_MAT, ZA04_FLUID). */
@ExtendWith(TestApp.class)
class WorkOrderRowsTest
{
  /**
   * Seeds the catalogue for every test: BRZDY, priced through price type T1; STARY, which the
   * tests expect to be refused; and kit SADA. The kit holds work OLEJ ×2, material FILTR from
   * stock S1 and fluid OIL ×4. It runs after baseRows, because that method deletes NZ258 and adds
   * OLEJ; running it the other way round would wipe these rows.
   */
  @BeforeEach
  void rows()
  {
    WorkOrderTest.baseRows();
    tNZ258.setCascadeNever(true);
    // Each table is emptied before its inserts so that row counts and prices are exact. FILTR has
    // a stock price of 250 in S1, while KLIN has only a price list price of 180. Worker BLOKOVANY
    // belongs to centre D1, which is marked blocked.
    sql("DELETE FROM NZ_175_TYPC","DELETE FROM NZ258_KUS_PRA","DELETE FROM NZ258_KUS_MAT","DELETE FROM NZ258_KUS_FLU","DELETE FROM NZ158",
        "DELETE FROM NZ158_CENY","DELETE FROM LEXFLUID","DELETE FROM SK00","DELETE FROM NZ153","DELETE FROM ZA04_MAT","DELETE FROM ZA04_FLUID",
        "DELETE FROM ZA_PAUSALY",
        "INSERT INTO NZ258 (KOD,NAZEV,MJ,NORMA,DPHSK,TYP_CENY,CENAHD_BD) VALUES ('BRZDY','Brzdy','h',1.5,2,'T1',400)",
        "INSERT INTO NZ258 (KOD,NAZEV,BLOK,CENAHD_BD) VALUES ('STARY','Zrušený','A',100)",
        "INSERT INTO NZ258 (KOD,NAZEV,MJ,NORMA,CENAHD_BD) VALUES ('SADA','Servisní sada','ks',1,0)",
        "INSERT INTO NZ_175_TYPC (KOD,TYP_CENY,CENAHD_BD) VALUES ('S1','T1',600)",
        "INSERT INTO NZ258_KUS_PRA VALUES ('SADA','OLEJ',2,0)","INSERT INTO NZ258_KUS_MAT VALUES ('SADA','FILTR','S1',1,0)",
        "INSERT INTO NZ258_KUS_FLU VALUES ('SADA','OIL',4)","INSERT INTO LEXFLUID VALUES ('OIL','Olej 5W30')",
        "INSERT INTO NZ158 VALUES ('FILTR','Olejový filtr','MO'),('KLIN','Klínový řemen','MO')","INSERT INTO NZ158_CENY VALUES ('KLIN','MO',180)",
        "INSERT INTO SK00 (SKLAD,KOD,CENA) VALUES ('S1','FILTR',250)",
        "INSERT INTO NZ153 (KOD,BLOK) VALUES ('D1','A')","INSERT INTO NZ401 (KOD,SYSTNAME,STRED) VALUES ('BLOKOVANY','X','D1')");
  }

  /**
   * Returns the texts of the given columns of one row, in argument order, so that one List.of
   * comparison can check a whole row.
   */
  static List<String> cells(cBrowse b, int row, String... cols)
  {
    return java.util.Arrays.stream(cols).map(c -> cApplet.defStr(b.getNamedColText(row,c))).toList();
  }

  /** Shows the tab of the form as the user does; the evaluator is told as the tab pane tells it. */
  static void tab(cForm f, String title)
  {
    // The tab is selected first and the evaluator is notified afterwards, so it handles the tab
    // that is now shown.
    JTabbedPane t=(JTabbedPane)f.getComponent("TABBEDPANE");
    t.setSelectedIndex(t.indexOfTab(title));
    ((freelance.PF.TabbedPaneListener)f.uniEval).asyncTabSwitch();
  }

  /**
   * BRZDY takes 600 from the S1/T1 price type rather than its own 400, and NORMA 1.5 × count 2
   * gives 3 × 600 = 1800. With 10 % discount, 10 % markup and count 1: 1.5 × 600 × 0.9 × 1.1 =
   * 891. Typing the price 1188 back-computes the unit price as 1188 / 1.485 = 800.
   */
  @Test
  void workRowPricesFromTheCatalogueAndFollowItsCounts()
  {
    cForm f=WorkOrderTest.newOrder();
    cBrowse za06=(cBrowse)f.getControl("ZA06");
    edit(za06,0,"UKON","BRZDY");
    assertEquals(List.of("600","h","1.5","21","3","1800"),cells(za06,0,"CENA_MJ","MJ","NORMA","DPHP","PMJFAKT","CENA_FAKT"),"price of the prefix's price type");
    edit(za06,0,"SLEVA_P","10");
    edit(za06,0,"PRIR_P","10");
    edit(za06,0,"POCET_MJ","1");
    assertEquals(List.of("1.5","891","891"),cells(za06,0,"PMJFAKT","CENA_SKUT","CENA_FAKT"));
    edit(za06,0,"CENA_FAKT","1188");
    assertEquals(List.of("800","1188"),cells(za06,0,"CENA_MJ","CENA_FAKT"),"the unit price back from the price");

    // A refused operation code keeps the row's earlier values, but a refused worker empties PRAC.
    edit(za06,0,"UKON","STARY");
    assertEquals("ok: Položka '<b>STARY</b>' je zablokována.",lastMessage());
    assertEquals(List.of("BRZDY","800","1.5","10"),cells(za06,0,"UKON","CENA_MJ","NORMA","PRIR_P"),"a refused code leaves the row");
    edit(za06,0,"PRAC","BLOKOVANY");
    assertEquals("ok: Pracovník je zablokován.",lastMessage());
    assertEquals("",cApplet.defStr(za06.getNamedColText(0,"PRAC")));
    edit(za06,0,"PRAC","NOVAK");
    assertEquals("NOVAK",za06.getNamedColText(0,"PRAC"));
    f.dispose();
  }

  /**
   * Entering SADA into a plan row adds the kit's work as a second row: OLEJ 2 × 500 = 1000. It
   * also fills the material and fluid grids, and each row's TC_KOD names the kit. A fluid unit
   * price of 30 × 4 gives 120, so the plan totals 1000 + 250 + 120 = 1370.
   */
  @Test
  void planGridsExpandKitsPriceAndTotal()
  {
    cForm f=WorkOrderTest.newOrder();
    tab(f,"Plán");
    cBrowse za04=(cBrowse)f.getControl("ZA04"), mat=(cBrowse)f.getControl("ZA04_MAT"), fluid=(cBrowse)f.getControl("ZA04_FLUID");
    press(f,"PB_PRACED");
    f.menu(new cMenu(1,null),null);
    edit(za04,0,"POCET","1");
    edit(za04,0,"UKON","SADA");
    assertEquals(2,za04.totalRows());
    assertEquals(List.of("OLEJ","SADA","Výměna oleje","2","500","1000"),cells(za04,1,"UKON","TC_KOD","N_UKON","POCET","ODHAD_MJ","ODHAD"));
    assertEquals(List.of("FILTR","SADA","Olejový filtr","S1","250","250"),cells(mat,0,"KOD_MAT","TC_KOD","NAZEV","SKLAD","ODHAD_MJ","ODHAD"));
    assertEquals(List.of("OIL","SADA","Olej 5W30","4"),cells(fluid,0,"CODE","TC_KOD","NAME","QUANTITY"));
    edit(fluid,0,"PRICE_UNIT","30");
    assertEquals("120",fluid.getNamedColText(0,"PRICE"));
    assertEquals(List.of("1000","0","1000","250","120","120","1370","1370","0"),
                 List.of(f.getText("PLAN_PRAC_SUM"),f.getText("PLAN_PRAC_SUM_T"),f.getText("PLAN_PRAC_SUM_C"),f.getText("PLAN_MAT_SUM"),
                         f.getText("PLAN_FLUID_SUM"),f.getText("PLAN_FLUID_SUM_C"),f.getText("PLAN_SUM"),f.getText("PLAN_SUM_C"),f.getText("PLAN_SUM_O")));

    // KLIN in stock S2 has no stock price, so the price list's 180 × 2 = 360 is used. Typing the
    // total 400 gives a unit price of 200, and the material sum becomes 250 + 400 = 650.
    press(f,"PB_MATED");
    f.menu(new cMenu(1,null),null);
    assertEquals(2,mat.totalRows());
    edit(mat,1,"SKLAD","S2");
    edit(mat,1,"KOD_MAT","KLIN");
    edit(mat,1,"POCET","2");
    assertEquals(List.of("180","360"),cells(mat,1,"ODHAD_MJ","ODHAD"),"the price list price without a stock price");
    edit(mat,1,"ODHAD","400");
    assertEquals("200",mat.getNamedColText(1,"ODHAD_MJ"));
    assertEquals(List.of("650","400"),List.of(f.getText("PLAN_MAT_SUM"),f.getText("PLAN_MAT_SUM_O")));
    assertTrue(f.save());
    assertEquals(1,fastx.FastXSql.query("SELECT * FROM ZA04_FLUID WHERE IDPLAN="+f.getText("IDPLAN")).size());
    edit(za04,0,"PRIR_P","10");
    edit(za04,0,"UKON","STARY");
    assertEquals(List.of("SADA","10"),cells(za04,0,"UKON","PRIR_P"),"a refused code leaves the plan row");
    // ZHODN_PRA=10 on the kit's work row marks its price up: 500 × 1.1 = 550.
    sql("UPDATE NZ258_KUS_PRA SET ZHODN_PRA=10");
    press(f,"PB_PRACED");
    f.menu(new cMenu(1,null),null);
    edit(za04,2,"UKON","SADA");
    assertEquals(List.of("OLEJ","550"),cells(za04,3,"UKON","ODHAD_MJ"),"the kit's markup in percent");
    f.dispose();
  }

  /**
   * A lump-sum contract on the vehicle with SCHVAL_CIS 'A' makes an approval number necessary. A
   * new row is refused first for the empty start date, then for the missing number. After
   * SCHVALPROT_ID is set, one row is added.
   */
  @Test
  void newWorkRowNeedsAStartedOrderAndTheApprovalOfALumpSumCar()
  {
    sql("INSERT INTO ZA_PAUSALY (ID,PARTNER,VIN,SCHVAL_CIS) VALUES (5,'P1','"+WorkOrderTest.VIN+"','A')");
    cForm f=WorkOrderTest.newOrder();
    tab(f,"Práce");
    cBrowse za06=(cBrowse)f.getControl("ZA06");
    f.menu(new cMenu(1,null),null);
    assertEquals("err: Zakázka nebyla zahájena (datum zahájení je prázdné).",lastMessage());
    f.setText("DAT_ZAHAJ","1.3.2026");
    f.menu(new cMenu(1,null),null);
    assertEquals("err: Zakázka na tento paušálně servisovaný vůz musí mít schvalovací číslo (2).",lastMessage());
    assertEquals(1,za06.totalRows());
    f.setText("SCHVALPROT_ID","9");
    f.menu(new cMenu(1,null),za06);
    assertEquals(2,za06.totalRows(),"also from the toolbar while the rows have the focus");
    f.dispose();
  }

  /**
   * The paste works with the cursor in the UKON column. Each pick with menu 32 appends a new
   * priced row, and the catalogue form stays open. BRZDY comes in at its price-type price of 600,
   * and OLEJ at 500.
   */
  @Test
  void pasteFromTheCatalogueAddsPricedRows()
  {
    cForm f=WorkOrderTest.newOrder();
    f.setText("DAT_ZAHAJ","1.3.2026");
    tab(f,"Práce");
    cBrowse za06=(cBrowse)f.getControl("ZA06");
    za06.scrollTo(0,za06.colID("UKON"));
    entry(f,"Z číselníku");
    f.menu(new cMenu(5,null),za06);
    cBrowseForm cat=(cBrowseForm)app.selectedForm();
    assertEquals("NZ258",cat.getName());
    assertEquals(2,za06.totalRows(),"the paste goes to a new row");
    cat.browse.scrollTo(0,0);
    assertEquals("BRZDY",cat.browse.getNamedColText("KOD"));
    cat.menu(new cMenu(32,null),cat.browse);
    assertEquals(List.of("BRZDY","600"),cells(za06,1,"UKON","CENA_MJ"));
    assertFalse(cat.isClosed(),"the catalogue stays open for more");
    cat.browse.scrollTo(1,0);
    cat.menu(new cMenu(32,null),cat.browse);
    assertEquals(3,za06.totalRows());
    assertEquals(List.of("OLEJ","500"),cells(za06,2,"UKON","CENA_MJ"));
    cat.dispose();
    f.dispose();
  }

  /**
   * The plan rows are OLEJ 2 × 500 with 10 % markup, which is 1100, plus material 250, for 1350 in
   * all. PB_PLAN2ZA writes them as text into PLAN. PB_PLAN2ZL copies the work into a second ZA06
   * row with the same count, price and markup.
   */
  @Test
  void planToTextAndToWorkRows()
  {
    cForm f=WorkOrderTest.newOrder();
    tab(f,"Plán");
    cBrowse za04=(cBrowse)f.getControl("ZA04");
    f.menu(new cMenu(1,null),null);
    edit(za04,0,"POCET","1");
    edit(za04,0,"UKON","SADA");
    edit(za04,1,"PRIR_P","10");
    f.setText("PLAN","");
    press(f,"PB_PLAN2ZA");
    assertEquals("\n\nPráce:\nVýměna oleje\t1100.00\n\nMateriál:\nOlejový filtr\t250.00\n\n--- celkem --- :\t1350.00",f.getText("PLAN"));
    press(f,"PB_PLAN2ZL");
    cBrowse za06=(cBrowse)f.getControl("ZA06");
    assertEquals(2,za06.totalRows());
    assertEquals(List.of("OLEJ","Výměna oleje","2","500","10","1100"),cells(za06,1,"UKON","TEXT","POCET_MJ","CENA_MJ","PRIR_P","CENA_FAKT"));
    f.dispose();
  }

  @Test
  void rowTextIsEditableOnlyForTheConfiguredOperations()
  {
    // The setting is reset in finally so that later tests see the default, even when an assertion
    // fails.
    fZAEval.enablePOPIS4UKON("BRZDY");
    try
    {
      cForm f=WorkOrderTest.newOrder();
      cBrowse za06=(cBrowse)f.getControl("ZA06");
      edit(za06,0,"UKON","OLEJ");
      // editCellAt takes a view index, so the model column of TEXT is converted first.
      int text=za06.getTable().convertColumnIndexToView(za06.colID("TEXT"));
      assertFalse(za06.getTable().editCellAt(0,text));
      edit(za06,0,"UKON","BRZDY");
      assertTrue(za06.getTable().editCellAt(0,text));
      // Ends the edit started by editCellAt before the form is disposed.
      za06.unEdit(false);
      f.dispose();
    }
    finally { fZAEval.enablePOPIS4UKON(null); }
  }
}
