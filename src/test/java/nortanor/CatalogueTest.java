/*
 * Tests the operations catalogue screens by driving real forms through the test application.
 * Before each test the catalogue, kit and price-type tables are emptied and reseeded with a small
 * hierarchy: range groups that carry KOD_OD/KOD_DO, subgroups, priced operations and make-specific
 * rows, plus vehicle models in NZ125 tied to a make through TRIDA. The tests drill down by
 * simulated double clicks and paste from a new work order's ZA06 browse. They also open kit
 * subforms and recalculate price types, checking listed codes, row colours, computed prices and
 * stored values.
 */
package nortanor;

import static nortanor.TestApp.*;
import static nortanor.WorkOrderListsTest.row;
import static nortanor.WorkOrderTest.newOrder;
import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;
import freelance.cMenu;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTable;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J37: the operations catalogue NZ258 (tNZ258 with its cascades), NZ258_ALL with the kits, the price types NZ_258_TYPC. */
@ExtendWith(TestApp.class)
class CatalogueTest
{
  @BeforeEach
  void rows()
  {
    WorkOrderTest.baseRows();
    // The cascade switch is static state on tNZ258, so it is reset here; otherwise a value left by
    // an earlier test would change which rows appear.
    tNZ258.setCascadeNever(false);
    // G101001 is seeded with NORMA 2, G101002 with BLOK 'A' and G101003 with INVAL 'A' and price
    // type T2; later assertions on colours, paste quantity and recalculation rely on these values.
    sql("DELETE FROM NZ258","DELETE FROM NZ258_KUS_PRA","DELETE FROM NZ258_KUS_MAT","DELETE FROM NZ258_KUS_FLU","DELETE FROM NZ_258_TYPC",
        "INSERT INTO NZ258 (KOD,SKUPINA,KOD_OD,KOD_DO,TRIDA) VALUES ('G1','**','G100','G199',NULL),('SU','++',NULL,NULL,NULL),('F1','**','F100','F199','FORD')",
        "INSERT INTO NZ258 (KOD,SKUPINA,TRIDA) VALUES ('G101','**',NULL),('G110','**',NULL),('F101','**','FORD'),('V1','**','VOLVO'),('NQ001','**','NISSAN'),"
        +"('J12','**','JAGUAR'),('J13','**',NULL),('L20','**',NULL),('S1','**','SKODA'),('S11','**','SKODA')",
        "INSERT INTO NZ258 (KOD,NAZEV,NORMA,DPHSK,TYP_CENY,CENAHD_BD,BLOK,INVAL) VALUES ('G101001','Těsnění',2,2,'T1',400,NULL,NULL),"
        +"('G101002','Šrouby',1,1,'T1',400,'A',NULL),('G101003','Ventily',1,2,'T2',300,NULL,'A')",
        "INSERT INTO NZ258 (KOD,NAZEV,TRIDA) VALUES ('F101001','Ford těsnění','FORD'),('F101002','Ford šrouby','FORD'),('V11',NULL,'VOLVO'),"
        +"('NQ00101',NULL,'NISSAN'),('J120001',NULL,'JAGUAR'),('J131',NULL,NULL),('L201',NULL,NULL)",
        "INSERT INTO NZ125 (KOD,TRIDA,\"_TYP\") VALUES ('FOCUS','FORD',NULL),('V70','VOLVO',NULL),('QASH','NISSAN','Q'),('XF','JAGUAR',NULL),"
        +"('DEF','LANDRO',NULL),('FABIA','SKODA',NULL)");
  }

  /**
   * Collects KOD of every loaded row in display order, because the assertions compare whole
   * ordered lists.
   */
  static List<String> codes(cBrowse b)
  {
    List<String> r=new ArrayList<String>();
    for (int i=0;i<b.totalRows();i++) r.add(b.getNamedColText(i,"KOD"));
    return r;
  }

  /** A double click on the first column of the row of that code. */
  static void dblClick(cBrowse b, String kod)
  {
    // The row is selected and scrolled into view first so that getCellRect gives coordinates of a
    // visible cell; the event's click count of 2 makes it a double click.
    row(b,"KOD",kod);
    b.scrollTo(b.rowCurrent(),0);
    JTable t=b.getTable();
    Rectangle r=t.getCellRect(b.rowCurrent(),0,true);
    t.dispatchEvent(new MouseEvent(t,MouseEvent.MOUSE_CLICKED,0,0,r.x+2,r.y+2,2,false));
  }

  @Test
  void catalogueDrillsDownPricesAndColoursItsRows()
  {
    cBrowseForm c=(cBrowseForm)open("NZ258");
    // F1 carries TRIDA FORD and is absent here, where no make is in play.
    assertEquals(List.of("G1","SU"),codes(c.browse));
    dblClick(c.browse,"G1");
    assertEquals(List.of("G101","G110"),codes(c.browse));
    dblClick(c.browse,"G101");
    // A drilled-into subgroup lists itself first, followed by the operations within it.
    assertEquals(List.of("G101","G101001","G101002","G101003"),codes(c.browse));
    dblClick(c.browse,"G101001");
    // Double-clicking a leaf operation leaves the four-row list unchanged.
    assertEquals(4,c.browse.totalRows());
    press(c,"PB_UP");
    assertEquals(List.of("G101","G110"),codes(c.browse));
    press(c,"PB_HOME");
    assertEquals(List.of("G1","SU"),codes(c.browse));
    dblClick(c.browse,"G1");
    dblClick(c.browse,"G101");
    JTable t=c.browse.getTable();
    List<Color> colours=new ArrayList<Color>();
    // Reads the foreground of column 1 for rows 1 to 3, in order G101001, G101002 (seeded with
    // BLOK) and G101003 (seeded with INVAL).
    for (int r=1;r<4;r++) colours.add(t.prepareRenderer(t.getCellRenderer(r,1),r,1).getForeground());
    assertEquals(List.of(Color.BLACK,new Color(0xe8,0x40,0x10),new Color(16,64,240)),colours);
    // Worked rates: with DPHSK 2, net 100 gives gross 121 (21%); with DPHSK 1, gross 224 gives net
    // 200 (224 / 1.12).
    edit(c.browse,1,"DPHSK","2");
    edit(c.browse,1,"CENAOD_BD","100");
    assertEquals("121",c.browse.getNamedColText(1,"CENAOD_SD"));
    edit(c.browse,1,"DPHSK","1");
    edit(c.browse,1,"CENAOD_SD","224");
    assertEquals("200",c.browse.getNamedColText(1,"CENAOD_BD"));
    assertTrue(c.save());
    c.dispose();
  }

  @Test
  void anOrdersMakeChoosesTheCascadeOfItsPasteCatalogue()
  {
    // The finally block restores the static switch so later tests see the default.
    tNZ258.setCascadeAlways(true);
    try
    {
      // Each triple is a model, the code to double-click, and the code expected as the last row
      // after drilling; the model name is the failure message.
      String[][] makes={{"FOCUS","F1","F101"},{"V70","V1","V11"},{"QASH","NQ001","NQ00101"},{"XF","J12","J120001"},{"XF","J13","J131"},
                        {"DEF","L20","L201"},{"FABIA","S1","S11"}};
      for (String[] m : makes)
      {
        cForm f=newOrder();
        f.setText("MODEL",m[0]);
        cBrowse za06=(cBrowse)f.getControl("ZA06");
        za06.scrollTo(0,za06.colID("UKON"));
        // Menu 5 on ZA06 with the UKON column current opens the catalogue as a paste source, which
        // becomes the selected form.
        f.menu(new cMenu(5,null),za06);
        cBrowseForm c=(cBrowseForm)app.selectedForm();
        dblClick(c.browse,m[1]);
        assertEquals(m[2],codes(c.browse).get(codes(c.browse).size()-1),m[0]);
        if (m[0].equals("FOCUS"))
        {
          dblClick(c.browse,"F101");
          // F10100 is not seeded directly; the test expects it as a level under F101 named like
          // F101002, whose drill-down lists both Ford operations.
          assertEquals(List.of("F101","F10100"),codes(c.browse));
          assertEquals("Ford šrouby",c.browse.getNamedColText(1,"NAZEV"));
          dblClick(c.browse,"F10100");
          assertEquals(List.of("F101001","F101002"),codes(c.browse));
        }
        c.dispose();
        f.dispose();
      }
    }
    finally { tNZ258.setCascadeAlways(false); }
  }

  @Test
  void pastedRowsPreviewedKitsOpenedPriceTypesRecalculated()
  {
    cForm f=newOrder();
    cBrowse za06=(cBrowse)f.getControl("ZA06");
    za06.scrollTo(0,za06.colID("UKON"));
    f.menu(new cMenu(5,null),za06);
    cBrowseForm c=(cBrowseForm)app.selectedForm();
    assertEquals(List.of("F1","G1","SU"),codes(c.browse),"the order's make (FORD) cascades");
    dblClick(c.browse,"G1");
    dblClick(c.browse,"G101");
    row(c.browse,"KOD","G101001");
    // Menu 32 pastes the selected operation and shows a preview table held by the form's tNZ258
    // evaluator.
    c.menu(new cMenu(32,null),c.browse);
    JTable preview=((tNZ258)c.uniEval).table;
    assertTrue(preview.isShowing());
    // The expected price is ZA06's unit price times 2, the NORMA of G101001, which also appears as
    // the quantity "2" in preview column 4.
    double price=cApplet.string2double(za06.getNamedColText(1,"CENA_MJ"))*2;
    assertEquals(List.of(2,"G101001","2",cApplet.formatDouble(price,2)),List.of(preview.getRowCount(),preview.getValueAt(1,0),preview.getValueAt(1,4),preview.getValueAt(1,3)));
    assertTrue(price>0);
    // Editing the preview quantity writes straight through to POCET_MJ of the pasted ZA06 row.
    preview.setValueAt("3",1,2);
    assertEquals("3",za06.getNamedColText(1,"POCET_MJ"));
    cBrowseForm all=(cBrowseForm)open("NZ258_ALL");
    f.uniEval.setForm(f);
    // endAction sits in finally so the work order's action is closed even if the assertion fails.
    try { assertFalse(f.uniEval.postPaste(all,za06)); }
    finally { f.uniEval.endAction(); }
    c.dispose();
    f.dispose();

    sql("INSERT INTO NZ258_KUS_PRA VALUES ('G1','G101001',1,0)","INSERT INTO NZ258_KUS_MAT VALUES ('G1','FILTR','S1',2,0)","INSERT INTO NZ258_KUS_FLU VALUES ('G1','OIL',4)");
    row(all.browse,"KOD","G1");
    // Each entry is the button, the expected kit form name, the column to read, and the value
    // seeded for G1.
    String[][] kits={{"PB_TCM","NZ258_KUS_MAT","KOD_MAT","FILTR"},{"PB_TCP","NZ258_KUS_PRA","KOD_PRACE","G101001"},{"PB_TCK","NZ258_KUS_FLU","KOD_FLU","OIL"}};
    for (String[] k : kits)
    {
      press(all,k[0]);
      cBrowseForm u=(cBrowseForm)app.selectedForm();
      assertEquals(List.of(k[1],"1",k[3]),List.of(u.getName(),""+u.browse.totalRows(),u.browse.getNamedColText(0,k[2])));
      press(u,"Nový řádek");
      // A new kit row is prefilled with the parent code G1 in KOD_CELK.
      assertEquals("G1",u.browse.getNamedColText(1,"KOD_CELK"));
      u.dispose();
    }
    all.dispose();

    sql("INSERT INTO NZ_258_TYPC (KOD,NAZEV,CENAHD_BD,CENAHD_BDINT) VALUES ('T1','Mechanika',1000,800)");
    cBrowseForm t=(cBrowseForm)open("NZ_258_TYPC");
    // The queued answer declines the confirmation, so the first recalculation must leave G101001
    // at 400.
    cApplet.answers.add(false);
    press(t,"PB_RECALC");
    assertEquals("400",SubcontractsTest.one("SELECT CENAHD_BD FROM NZ258 WHERE KOD='G101001'"));
    cApplet.answers.add(true);
    press(t,"PB_RECALC");
    assertEquals("yesNo: Přejete si provést přepočet aktuálního typu ceny?",lastMessage());
    // After confirming, both T1 rows get 1000 net and 800 internal, with gross values at their own
    // rates: 1210 for DPHSK 2 and 1120 for DPHSK 1. G101003, of type T2, keeps 300, and its null
    // values print as 0.
    assertEquals("1000.00 1210.00 800.00|1000.00 1120.00 800.00|300.00 0 0",String.join("|",FastXSql.query("SELECT CENAHD_BD||' '||COALESCE(CENAHD_SD,0)||' '||COALESCE(CENAHD_BDINT,0)"
                 +" FROM NZ258 WHERE KOD LIKE 'G1010%' ORDER BY KOD").stream().map(r -> String.valueOf(r[0])).toList()));
    t.dispose();
  }
}
