/*
 * Covers the plan form ZAPLAN, which shows the planned work ZA04 and the planned material ZA04_MAT
 * of one order side by side. rows() reuses the WorkOrderRowsTest data for catalogue, stock and
 * kits, and adds order 7 with plan 50. PB_PRACED and PB_MATED choose which grid the form's menu
 * commands act on: command 1 adds a row there and command 2 deletes one. Row prices and the plan
 * totals are checked as rows are added, edited and removed.
 */
package nortanor;

import static nortanor.TestApp.*;
import static nortanor.WorkOrderRowsTest.cells;
import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;
import freelance.cMenu;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J15: the plan grids form ZAPLAN (fZAPlanEval): planned work ZA04 and material ZA04_MAT of an order side by side. */
@ExtendWith(TestApp.class)
class PlanGridsTest
{
  @BeforeEach
  void rows()
  {
    // Builds a fresh WorkOrderRowsTest instance only to run its rows() setup.
    new WorkOrderRowsTest().rows();
    sql("INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,IDPLAN,PARTNER) VALUES (2026,'ZA','S1',7,50,'P1')");
  }

  /** The plan of the order made in rows(), found by its plan number as the user types it. */
  static cForm openPlan()
  {
    cForm f=open("ZAPLAN");
    f.setText("IDPLAN","50");
    // The plan number is typed and menu command 33 loads the plan, which must belong to order 7.
    f.menu(new cMenu(33,null),null);
    assertEquals("7",f.getText("CDOK"));
    return f;
  }

  @Test
  void editButtonsPickTheGridThatRowsPriceAndTotalIn()
  {
    cForm f=openPlan();
    cBrowse za04=(cBrowse)f.getControl("ZA04"), mat=(cBrowse)f.getControl("ZA04_MAT");
    press(f,"PB_MATED");
    f.menu(new cMenu(1,null),null);
    assertEquals(List.of(0,1),List.of(za04.totalRows(),mat.totalRows()));
    edit(mat,0,"POCET","2");
    edit(mat,0,"SKLAD","S2");
    edit(mat,0,"KOD_MAT","KLIN");
    // The material price works out to 180 per unit, and 2 units give 360.
    assertEquals(List.of("180","360"),cells(mat,0,"ODHAD_MJ","ODHAD"));
    press(f,"PB_PRACED");
    f.menu(new cMenu(1,null),null);
    assertEquals(List.of(1,1),List.of(za04.totalRows(),mat.totalRows()));
    edit(za04,0,"POCET","1");
    // The kit code SADA expands into rows linked by TC_KOD: a work row OLEJ of 2 hours at 500,
    // giving 1000, and a material row FILTR at 250.
    edit(za04,0,"UKON","SADA");
    assertEquals(List.of("OLEJ","SADA","2","1","500","1000"),cells(za04,1,"UKON","TC_KOD","POCET","NORMA","ODHAD_MJ","ODHAD"));
    assertEquals(List.of("FILTR","SADA","250","250"),cells(mat,1,"KOD_MAT","TC_KOD","ODHAD_MJ","ODHAD"));
    // Changing the count to 3 gives 3 × 500 = 1500.
    edit(za04,1,"POCET","3");
    assertEquals("1500",za04.getNamedColText(1,"ODHAD"));
    // Material 610 is 250 for the kit row plus 360 for the other row, and the plan total is 2110 =
    // 1500 + 610.
    assertEquals(List.of("1500","1500","610","250","360","2110"),
                 List.of(f.getText("PLAN_PRAC_SUM"),f.getText("PLAN_PRAC_SUM_C"),f.getText("PLAN_MAT_SUM"),f.getText("PLAN_MAT_SUM_C"),
                         f.getText("PLAN_MAT_SUM_O"),f.getText("PLAN_SUM")));
    press(f,"PB_MATED");
    mat.scrollTo(0,0);
    // Row 0, the 360 row, is deleted, leaving material at 250 and the total at 1750.
    f.menu(new cMenu(2,null),null);
    assertEquals(List.of("250","1750"),List.of(f.getText("PLAN_MAT_SUM"),f.getText("PLAN_SUM")),"a deleted row leaves the totals");
    assertTrue(f.save());
    assertEquals("2",FastXSql.query("SELECT COUNT(*) FROM ZA04 WHERE IDPLAN=50").get(0)[0]);
    assertEquals("1",FastXSql.query("SELECT COUNT(*) FROM ZA04_MAT WHERE IDPLAN=50").get(0)[0]);
    // A second plan 60 with one 100 row is added; menu command 10 is expected to show order 8 with
    // totals of 100.
    sql("INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,IDPLAN) VALUES (2026,'ZA','S1',8,60)","INSERT INTO ZA04 (ID,IDPLAN,UKON,ODHAD) VALUES (90,60,'X',100)");
    f.menu(new cMenu(10,null),null);
    assertEquals(List.of("8","100","100"),List.of(f.getText("CDOK"),f.getText("PLAN_PRAC_SUM"),f.getText("PLAN_SUM")),"the totals of the plan shown");
    // With ZHODN_PRA at 10, the kit's work row is expected at 550, which is 500 raised by 10
    // percent.
    sql("UPDATE NZ258_KUS_PRA SET ZHODN_PRA=10");
    press(f,"PB_PRACED");
    f.menu(new cMenu(1,null),null);
    edit(za04,1,"UKON","SADA");
    assertEquals(List.of("OLEJ","550"),cells(za04,2,"UKON","ODHAD_MJ"),"the kit's markup in percent");
    f.dispose();
  }

  @Test
  void blockedOperationIsRefusedAndAnInsuredPlanHasNoDiscount()
  {
    // POJIST 'A' marks the order as insured, so a discount typed before the code is reset to 0
    // once the code is set.
    sql("UPDATE ZA01 SET POJIST='A'");
    cForm f=openPlan();
    cBrowse za04=(cBrowse)f.getControl("ZA04");
    f.menu(new cMenu(1,null),null);
    edit(za04,0,"SLEVA_P","10");
    edit(za04,0,"UKON","OLEJ");
    assertEquals(List.of("OLEJ","0"),cells(za04,0,"UKON","SLEVA_P"));
    // The blocked code STARY is refused with a message, and the row keeps its previous code, price
    // and norm.
    edit(za04,0,"UKON","STARY");
    assertEquals("ok: Položka je zablokovaná.",lastMessage());
    assertEquals(List.of("OLEJ","500","1"),cells(za04,0,"UKON","ODHAD_MJ","NORMA"),"a refused code leaves the row");
    f.dispose();
  }

  @Test
  void pasteFromTheCatalogueAddsPricedWorkRows()
  {
    cForm f=openPlan();
    cBrowse za04=(cBrowse)f.getControl("ZA04");
    // Menu command 5 opens the catalogue NZ258; each command 32 there adds the current catalogue
    // row as a priced work row and leaves the catalogue open.
    f.menu(new cMenu(5,null),null);
    cBrowseForm cat=(cBrowseForm)app.selectedForm();
    assertEquals("NZ258",cat.getName());
    cat.browse.scrollTo(0,0);
    cat.menu(new cMenu(32,null),cat.browse);
    cat.browse.scrollTo(1,0);
    cat.menu(new cMenu(32,null),cat.browse);
    assertFalse(cat.isClosed(),"the catalogue stays open for more");
    assertEquals(2,za04.totalRows());
    assertEquals(List.of("BRZDY","400","1.5"),cells(za04,0,"UKON","ODHAD_MJ","NORMA"));
    assertEquals(List.of("OLEJ","500"),cells(za04,1,"UKON","ODHAD_MJ"));
    cat.dispose();
    f.dispose();
  }
}
