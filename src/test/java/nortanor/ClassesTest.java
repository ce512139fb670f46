/*
 * Drives the vehicle-model picker, the vehicle-class table and the order-type table through the
 * running application, each test starting from the rows that rows() writes. The model picker is
 * walked by double-clicking rows: class rows lead to their group rows, whose codes end with a
 * colon, and group rows lead to their models. The models shown under a group depend on the order's
 * production date RMVYR checked against each model's RV_OD/RV_DO range, and undated models always
 * show. The class tests cover barcode defaults and checks, a barcode request and the SVOP
 * conditions opened from a class; the order-type test covers the partner rules on saving.
 */
package nortanor;

import static nortanor.TestApp.*;
import static nortanor.TyresTest.texts;
import static nortanor.WorkOrderActionsTest.lastRequest;
import static nortanor.WorkOrderListsTest.row;
import static nortanor.WorkOrderTest.newOrder;
import static nortanor.CatalogueTest.dblClick;
import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;
import freelance.cMenu;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J38: vehicle models NZ125 (by class, by the order's production date), vehicle classes NZ125_TRIDY, order types NZ175. */
@ExtendWith(TestApp.class)
class ClassesTest
{
  @BeforeEach
  void rows()
  {
    // WorkOrderTest.baseRows() must run first because it supplies the order data that newOrder()
    // and the order-type table rely on; the rows added here sit on top of it.
    WorkOrderTest.baseRows();
    sql("DELETE FROM SVOP",
        "INSERT INTO NZ125 (KOD,NAZEV,TRIDA,SKUPINA,RV_OD,RV_DO) VALUES ('FORD','Ford','FORD','**',NULL,NULL),('VOLVO','Volvo','VOLVO','**',NULL,NULL),"
        +"('FO:','Focus','FORD','**',NULL,NULL),('MO:','Mondeo','FORD','**',NULL,NULL),('VG:S60','S60','VOLVO','**',NULL,NULL),"
        +"('FOCUS1','Focus I','FORD','FO',DATE '1998-01-01',DATE '2004-12-31'),('FOCUS2','Focus II','FORD','FO',DATE '2004-06-01',DATE '2011-12-31'),"
        +"('FOCUSX','Focus bez let','FORD','FX',NULL,NULL),('S60A','S60 2001','VOLVO','S60',NULL,NULL)",
        "INSERT INTO NZ125_TRIDY (KOD,CKOD) VALUES ('SUV','TRIDASUV')","INSERT INTO SVOP VALUES (1,'SUV','A','Sleva 10 %'),(2,'SUV',NULL,'Běžná')");
  }

  /**
   * Delegates to CatalogueTest.codes so that code lists are read the same way in both tests.
   */
  static List<String> codes(cBrowse b) { return CatalogueTest.codes(b); }

  @Test
  void modelsOfAClassMadeInTheOrdersProductionDate()
  {
    cForm f=newOrder();
    // 1.6.2006 lies inside the second dated model's range (2004-06-01 to 2011-12-31) but after the
    // first one ends (2004-12-31), so only the second dated model and the undated one are expected
    // under the group.
    f.setText("RMVYR","1.6.2006");
    // Clearing MODEL makes the picker open at the class level instead of at the current model.
    f.setText("MODEL","");
    cBrowseForm m=openPicker(f,"MODEL");
    // The picker is the NZ125 form, and its first rows are the two class rows.
    assertEquals(List.of("NZ125","FORD","VOLVO"),List.of(m.getName(),codes(m.browse).get(0),codes(m.browse).get(1)));
    dblClick(m.browse,"FORD");
    assertEquals(List.of("FO:","MO:"),codes(m.browse));
    dblClick(m.browse,"FO:");
    assertEquals(List.of("FOCUS2","FOCUSX"),codes(m.browse));
    // Puts the cursor on the first model so that menu command 32 returns that model; the class
    // TRIDA of the model's row is expected to be filled into the order as well.
    m.browse.scrollTo(0,0);
    m.menu(new cMenu(32,null),m.browse);
    assertEquals(List.of("FOCUS2","FORD"),texts(f,"MODEL","TRIDA"));
    // With no production date, every model of the group is listed, including the one whose range
    // ended in 2004.
    f.setText("RMVYR","");
    f.setText("MODEL","");
    // Opens the picker through the relation of the MODEL control rather than openPicker, so the
    // new form is taken from app.selectedForm().
    cApplet.openRelation(f.getControl("MODEL"));
    m=(cBrowseForm)app.selectedForm();
    dblClick(m.browse,"FORD");
    dblClick(m.browse,"FO:");
    assertEquals(List.of("FOCUS1","FOCUS2","FOCUSX"),codes(m.browse));
    // PB_HOME goes back to the class level; PB_UP later climbs one level, from the models back to
    // the single group of the second class.
    press(m,"PB_HOME");
    dblClick(m.browse,"VOLVO");
    dblClick(m.browse,"VG:S60");
    assertEquals(List.of("S60A"),codes(m.browse));
    press(m,"PB_UP");
    assertEquals(List.of("VG:S60"),codes(m.browse));
    m.dispose();
    f.dispose();
  }

  @Test
  void classBarCodesLabelsAndOldCarConditions()
  {
    cBrowseForm t=(cBrowseForm)open("NZ125_TRIDY");
    press(t,"Nový řádek");
    // Typing a class code fills CKOD with the prefix TRIDA followed by the code, here TRIDAMPV.
    edit(t.browse,1,"KOD","MPV");
    assertEquals("TRIDAMPV",t.browse.getNamedColText(1,"CKOD"));
    // A barcode already used by class SUV is refused with an error, and the cell keeps its
    // previous value.
    edit(t.browse,1,"CKOD","TRIDASUV");
    assertEquals("err: Čárový kód musí být jedinečný, Tento čárový kód ( TRIDASUV ) je již použit u třídy 'SUV'.",lastMessage());
    assertEquals("TRIDAMPV",t.browse.getNamedColText(1,"CKOD"));
    // A barcode without the TRIDA prefix only raises a warning and is kept.
    edit(t.browse,1,"CKOD","MPV1");
    assertTrue(lastMessage().startsWith("warn: Čárový kód by měl podle konvence začínat slovem 'TRIDA'"));
    assertEquals("MPV1",t.browse.getNamedColText(1,"CKOD"));
    assertTrue(t.save());
    row(t.browse,"KOD","SUV");
    // setBrowse before the call and endAction in finally bracket checkCKOD, so the eval is left
    // ended even when the assertion fails.
    t.uniEval.setBrowse(t.browse);
    try { assertTrue(((tNZ125_TRIDY)t.uniEval).checkCKOD()); } finally { t.uniEval.endAction(); }
    // The queued answer is the text the barcode command reads; the recorded request carries the
    // table name and that text.
    cApplet.answers.add("SUV~MPV");
    t.menu(new cMenu(27,"barcode"),t.browse);
    assertEquals("barcode: NZ125_TRIDY SUV~MPV",lastRequest());
    // Menu command 32 on a class row opens SVOP for that class, and only one of the class's two
    // conditions is expected there.
    t.menu(new cMenu(32,null),t.browse);
    cBrowseForm s=(cBrowseForm)app.selectedForm();
    assertEquals(List.of("SVOP","1","Sleva 10 %"),List.of(s.getName(),""+s.browse.totalRows(),s.browse.getNamedColText(0,"NAZEV")));
    press(s,"Nový řádek");
    // A new condition row inherits the class and STARY_ENABLE 'A', and the class cell refuses
    // editing; convertColumnIndexToView turns the model column into the view index that editCellAt
    // takes.
    assertEquals(List.of("SUV","A"),List.of(s.browse.getNamedColText(1,"TRIDA"),s.browse.getNamedColText(1,"STARY_ENABLE")));
    assertFalse(s.browse.getTable().editCellAt(1,s.browse.getTable().convertColumnIndexToView(s.browse.colID("TRIDA"))),"'n' locks");
    s.dispose();
    t.dispose();
    // enableOP is static, so it is reset in finally to keep it from leaking into later tests.
    cSVEval.enableOP=true;
    try
    {
      t=(cBrowseForm)open("NZ125_TRIDY");
      assertNotEquals('Y',t.browse.cols[t.browse.colID("HRANICE_STARI")].visible);
      t.dispose();
    }
    finally { cSVEval.enableOP=false; }
  }

  @Test
  void orderTypesNeedTheirPartnerAndPickAsBefore()
  {
    // REGDPH marks FIRMA as the own company, and P1 gets a VAT number so that it can serve as an
    // external partner.
    sql("DELETE FROM REGDPH","INSERT INTO NZA46 (KOD,NAZEV) VALUES ('FIRMA','Autoservis')","INSERT INTO REGDPH (KOD_NZA46) VALUES ('FIRMA')",
        "UPDATE NZA46 SET DIC='CZ1' WHERE KOD='P1'");
    cBrowseForm t=(cBrowseForm)open("NZ175");
    row(t.browse,"KOD","S1");
    // NEMEN_PART 'A' without a partner blocks the save; EXTONLY 'A' with the own company as
    // partner blocks it too, and only the external P1 lets the row be saved.
    edit(t.browse,t.browse.rowCurrent(),"NEMEN_PART","A");
    assertFalse(t.save());
    assertEquals("ok: Při zakázané změně partnera musí být zadán 'partner'",lastMessage());
    edit(t.browse,t.browse.rowCurrent(),"PARTNER","FIRMA");
    edit(t.browse,t.browse.rowCurrent(),"EXTONLY","A");
    assertFalse(t.save());
    assertEquals("ok: Pro druh 'Externí' musí být zadán jiný 'partner' - ne vlastní.",lastMessage());
    edit(t.browse,t.browse.rowCurrent(),"PARTNER","P1");
    assertTrue(t.save());
    assertEquals(List.of("A","A","P1"),List.of(FastXSql.query("SELECT NEMEN_PART,EXTONLY,PARTNER FROM NZ175 WHERE KOD='S1'").get(0)));
    t.dispose();
    cForm f=open("ZA");
    // Picking order type G1 from the PREFIX picker is expected to fill both PREFIX and its POV_GAR
    // flag on the order.
    cBrowseForm p=openPicker(f,"PREFIX");
    row(p.browse,"KOD","G1");
    p.menu(new cMenu(32,null),p.browse);
    assertEquals(List.of("G1","A"),texts(f,"PREFIX","POV_GAR"));
    f.dispose();
  }
}
