/*
 * Tests the calculation form ZAKALK: newCalculation builds a priced draft, and the tests check its
 * grid rows and totals, saving and loading, discount repricing, printing and copying. Rows come
 * from WorkOrderRowsTest's setup with the four calculation tables emptied. The kit SADA expands
 * into a work row OLEJ (2 × 500), a material row FILTR (250) and a fluid row OIL (quantity 4), so
 * the figures below all follow from those values and the fluid unit price of 30.
 */
package nortanor;

import static nortanor.TestApp.*;
import static nortanor.WorkOrderRowsTest.cells;
import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;
import fastx.ctDateTime;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cForm;
import freelance.cMenu;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J8: the calculation form ZAKALK (fZAKalkEval on the order's code) and its grids ZA04_KALK, ZA04_MAT_KALK, ZA04_FLUID_KALK. */
@ExtendWith(TestApp.class)
class CalculationTest
{
  @BeforeEach
  void rows()
  {
    // The setup of WorkOrderRowsTest supplies the partner, vehicle and kit SADA used here.
    new WorkOrderRowsTest().rows();
    sql("DELETE FROM ZA_KALK","DELETE FROM ZA04_KALK","DELETE FROM ZA04_MAT_KALK","DELETE FROM ZA04_FLUID_KALK");
  }

  /**
   * Returns the texts of the named fields in the order given.
   */
  static List<String> totals(cForm f, String... names) { return java.util.Arrays.stream(names).map(f::getText).toList(); }

  /** A new calculation of prefix S1 for the vehicle of VIN with the kit SADA (work, material, fluid) priced. */
  static cForm newCalculation()
  {
    cForm f=open("ZAKALK");
    f.setText("PREFIX","S1");
    // The prefix must validate before the vehicle and the grids are filled.
    assertTrue(f.getControl("PREFIX").onValidate());
    f.setText("VIN",WorkOrderTest.VIN);
    // Validating VIN fills the vehicle data; its result is not checked.
    f.getControl("VIN").onValidate();
    f.setText("NO_EMAIL","A");
    f.menu(new cMenu(1,null),null);
    cBrowse za04=(cBrowse)f.getControl("ZA04_KALK");
    // POCET is entered before UKON so the kit rows are priced with a quantity already present.
    edit(za04,0,"POCET","1");
    edit(za04,0,"UKON","SADA");
    // A unit price of 30 for the fluid row gives 4 × 30 = 120.
    edit((cBrowse)f.getControl("ZA04_FLUID_KALK"),0,"PRICE_UNIT","30");
    return f;
  }

  @Test
  void newCalculationPricesItsGridsSavesUnderTheReplyIdAndLoads()
  {
    cForm f=newCalculation();
    fZAKalkEval e=(fZAKalkEval)f.uniEval;
    // Before saving, the key holds the current year and CDOK 0.
    assertEquals(List.of(ctDateTime.now().year(),"ZAKALK","S1",0),List.of(e.ROK,e.DDOK,e.PREFIX,e.CDOK));
    cBrowse za04=(cBrowse)f.getControl("ZA04_KALK"), mat=(cBrowse)f.getControl("ZA04_MAT_KALK"), fluid=(cBrowse)f.getControl("ZA04_FLUID_KALK");
    // Row 1 is the kit's work row: 2 × 500 = 1000.
    assertEquals(List.of("OLEJ","SADA","2","500","1000"),cells(za04,1,"UKON","TC_KOD","POCET","ODHAD_MJ","ODHAD"));
    assertEquals(List.of("FILTR","SADA","250","250"),cells(mat,0,"KOD_MAT","TC_KOD","ODHAD_MJ","ODHAD"));
    assertEquals(List.of("OIL","SADA","4","120"),cells(fluid,0,"CODE","TC_KOD","QUANTITY","PRICE"));
    // Totals: 1000 work + 250 material + 120 fluid = 1370; all fluid falls into the C share, none
    // into O.
    assertEquals(List.of("1000","250","120","120","0","1370","1370"),
                 totals(f,"PLAN_PRAC_SUM","PLAN_MAT_SUM","PLAN_FLUID_SUM","PLAN_FLUID_SUM_C","PLAN_FLUID_SUM_O","PLAN_SUM","PLAN_SUM_C"));

    f.setText("DAT_UP","15.6.2025");
    assertTrue(f.save());
    // The ID is the one returned by the save, here 1 as the first header.
    assertEquals("1",f.getText("ID"),"the reply of the save");
    List<String[]> h=FastXSql.query("SELECT ID,IDPLAN,PREFIX,PARTNER FROM ZA_KALK");
    assertEquals(List.of("1",f.getText("IDPLAN"),"S1","P1"),List.of(h.get(0)));
    // Two work rows, one material row and one fluid row are stored under the form's IDPLAN.
    assertEquals(List.of("2","1","1"),List.of(count("ZA04_KALK",f),count("ZA04_MAT_KALK",f),count("ZA04_FLUID_KALK",f)));
    // After saving, ROK follows DAT_UP (15.6.2025 → 2025), not the current year.
    assertEquals(List.of(2025,"ZAKALK","S1",0),List.of(e.ROK,e.DDOK,e.PREFIX,e.CDOK),"a loaded calculation is of the year of its date");
    assertEquals("Kalkulace - 2025/ZAKALK/S1/1",f.getTitle());
    assertEquals(2,za04.totalRows(),"the grids show the saved rows");
    assertEquals(List.of("1370","120","0"),totals(f,"PLAN_SUM","PLAN_FLUID_SUM_C","PLAN_FLUID_SUM_O"),"and total them");
    // A second header with ID 9 and no rows, used to check that moving away reloads the grids.
    sql("INSERT INTO ZA_KALK (ID,IDPLAN,PREFIX,DAT_UP) VALUES (9,99,'S1',CURRENT_DATE)");
    WorkOrderRowsTest.tab(f,"Vůz");
    // Command 10 on the Vůz tab moves the form to calculation 9; its fluid grid must come up empty
    // instead of keeping the rows of calculation 1.
    f.menu(new cMenu(10,null),null);
    assertEquals(List.of("9",0),List.of(f.getText("ID"),fluid.totalRows()),"no rows of the calculation seen before");
    f.dispose();
  }

  /**
   * Counts the rows of a table under the form's IDPLAN and returns the count as text.
   */
  static String count(String table, cForm f) { return FastXSql.query("SELECT COUNT(*) FROM "+table+" WHERE IDPLAN=?",f.getText("IDPLAN")).get(0)[0]; }

  @Test
  void discountChangesRepriceTheGrids()
  {
    cForm f=newCalculation();
    cBrowse za04=(cBrowse)f.getControl("ZA04_KALK"), mat=(cBrowse)f.getControl("ZA04_MAT_KALK");
    // SLEVA_M is only set; validating SLEVA_P reprices both grids with both discounts.
    f.setText("SLEVA_M","20");
    f.setText("SLEVA_P","10");
    assertTrue(f.getControl("SLEVA_P").onValidate());
    // Work row: 1000 less 10 % = 900.
    assertEquals(List.of("10.0","900"),cells(za04,1,"SLEVA_P","ODHAD"));
    assertEquals(List.of("20.0","200"),cells(mat,0,"SLEVA_P","ODHAD"));
    // New total 900 + 200 + 120 = 1220; the fluid row takes no discount.
    assertEquals(List.of("900","200","1220"),totals(f,"PLAN_PRAC_SUM","PLAN_MAT_SUM","PLAN_SUM"));
    f.dispose();
  }

  @Test
  void printAsksForTheCalculationReportAndCopyIsUnsavedUntilSaved()
  {
    cForm f=newCalculation();
    assertTrue(f.save());
    // Command 27 asks for the report za_kalk with the saved ID as IDOBJ.
    f.menu(new cMenu(27,null),null);
    assertEquals("wro: za_kalk|IDOBJ=1|input=Y",cApplet.requests.get(cApplet.requests.size()-1));

    // The answer false declines the copy, so the form keeps ID 1.
    cApplet.answers.add(false);
    f.menu(new cMenu(6,"dok"),null);
    assertEquals("1",f.getText("ID"),"the copy declined");
    WorkOrderRowsTest.tab(f,"Vůz");
    f.menu(new cMenu(8,null),null);
    cApplet.answers.add(true);
    f.menu(new cMenu(6,"dok"),null);
    // An accepted copy clears ID and IDPLAN so the next save inserts new rows.
    assertEquals(List.of("",""),totals(f,"ID","IDPLAN"));
    assertTrue(f.getTitle().endsWith(" - neuložená kopie"),f.getTitle());
    // Copying alone writes nothing; the header count is still 1.
    assertEquals("1",FastXSql.query("SELECT COUNT(*) FROM ZA_KALK").get(0)[0],"nothing saved yet");
    assertTrue(f.save());
    assertEquals("2",f.getText("ID"));
    assertEquals(List.of("2","1","1"),List.of(count("ZA04_KALK",f),count("ZA04_MAT_KALK",f),count("ZA04_FLUID_KALK",f)),"the copy has its own rows");
    // 2 original work rows + 2 copied ones = 4 in ZA04_KALK.
    assertEquals("4",FastXSql.query("SELECT COUNT(*) FROM ZA04_KALK").get(0)[0],"the original keeps its rows");
    f.dispose();
  }
}
