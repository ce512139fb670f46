/*
 * Seeds customer and company tyre records, a company car with plate and VIN, a VAT-registered
 * company FIRMA and two orders on car 7, one of them not started. The cases drive the PNEU list
 * and record: a company record tied to a car, invoiced once and then locked; linking a new record
 * to an order once only, taking its partner and car; and the list's type, car and plate filters.
 * record(), texts() and set() open the first row, read fields, and type and validate a field.
 */
package nortanor;

import static nortanor.TestApp.*;
import static nortanor.WorkOrderActionsTest.lastRequest;
import static nortanor.WorkOrderListsTest.row;
import static nortanor.WorkOrderTest.VIN;
import static org.junit.jupiter.api.Assertions.*;

import freelance.cApplet;
import freelance.cBrowseForm;
import freelance.cForm;
import freelance.cMenu;
import java.awt.Color;
import java.util.List;
import javax.swing.JTextField;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J34: the tyre storage PNEU, its list (tPNEU) and its record (fPNEU). */
@ExtendWith(TestApp.class)
class TyresTest
{
  static final int YEAR=fastx.ctDateTime.today().year();

  @BeforeEach
  void rows()
  {
    WorkOrderTest.baseRows();
    // Record 2 has VYDEJ set and stays out of the default list until SHOWACT is pressed.
    sql("DELETE FROM PNEU","DELETE FROM REGDPH","DELETE FROM PAAUTA","DELETE FROM PATP","DELETE FROM FA01","DELETE FROM FA02",
        "INSERT INTO NZA46 (KOD,NAZEV) VALUES ('FIRMA','Autoservis')","INSERT INTO REGDPH (KOD_NZA46,REG_OD) VALUES ('FIRMA',DATE '2010-01-01')",
        "INSERT INTO PAAUTA (A_KOD,PROVOZOVATEL) VALUES (3,'FIRMA')",
        "INSERT INTO PATP (A_KOD,SPZ,KAROS_ID,TPMODEL) VALUES (3,'5A5 5555','TMB000111','Octavia')",
        "INSERT INTO NZ125 (KOD,NAZEV) VALUES ('FOCUS','Ford Focus')","UPDATE SC01 SET NAZEV='Focus 1.6'",
        "INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,PARTNER,OBJEKT,MODEL,SPZ,DAT_ZAHAJ) VALUES ("+YEAR+",'ZA','S1',1,'P1',7,'FOCUS','1A2 3456',LOCALTIMESTAMP),"
        +"("+YEAR+",'ZA','S1',2,'P1',7,'FOCUS','1A2 3456',NULL)",
        "INSERT INTO PNEU (ID,TYP,PARTNER,SPZ,ZNACKA1) VALUES (1,'Zákaznický','P1','1A2 3456','Nokian')",
        "INSERT INTO PNEU (ID,TYP,ID_PAAUTA,SPZ,VYDEJ) VALUES (2,'Firemní',3,'5A5 5555',DATE '2025-10-01')");
  }

  /** The record of the list's first row (menu 32). */
  static cForm record(cBrowseForm l)
  {
    l.browse.scrollTo(0,0);
    l.menu(new cMenu(32,null),l.browse);
    cForm f=app.selectedForm();
    assertEquals("PNEU",f.getName());
    return f;
  }

  /** The texts of the form's fields. */
  static List<String> texts(cForm f, String... names) { return java.util.Arrays.stream(names).map(f::getText).toList(); }

  static void set(cForm f, String name, String value)
  {
    f.setText(name,value);
    f.getControl(name).onValidate();
  }

  @Test
  void companyTyresAreStoredInvoicedOnceAndLocked()
  {
    cBrowseForm l=(cBrowseForm)open("PNEU");
    assertEquals(1,l.browse.totalRows());
    cForm f=record(l);
    assertEquals(List.of("1","Zákaznický","P1","Nokian"),texts(f,"ID","TYP","PARTNER","ZNACKA1"));
    assertFalse(f.getControl("ID_PAAUTA").self().isVisible());
    // Nová is a toolbar entry. The new record defaults to invoicing A, the current year and the
    // registered company FIRMA.
    press(f,"Nová");
    assertEquals(List.of("","A",""+YEAR,"FIRMA"),texts(f,"ID","FAKTURA","ZLROK","REG_PARTNER"));
    set(f,"TYP","Firemní");
    // Type Firemní forces partner FIRMA, shows the car field and locks the type.
    assertEquals("FIRMA",f.getText("PARTNER"));
    assertTrue(f.getControl("ID_PAAUTA").self().isVisible());
    assertFalse(f.getControl("TYP").isEnabled());
    set(f,"ID_PAAUTA","3");
    assertEquals(List.of("5A5 5555","TMB000111","Octavia","FIRMA"),texts(f,"SPZ","VIN","MODEL","PROVOZOVATEL"));
    set(f,"ID_PAAUTA","");
    assertEquals(List.of("","","",""),texts(f,"SPZ","VIN","MODEL","PROVOZOVATEL"));
    set(f,"ID_PAAUTA","4-1");
    // "4-1" finds no car, so the fields stay empty.
    assertEquals(List.of("","",""),texts(f,"VIN","MODEL","PROVOZOVATEL"),"the code is a value, not part of the query");
    set(f,"ID_PAAUTA","3");
    assertTrue(f.save());
    assertFalse(f.getControl("TYP").isEnabled());
    f.setText("ZNACKA1","Michelin"); f.setText("ROZMER1","205/55 R16"); f.setText("ROZ1_3","7");
    // PB_COPY spreads the first tyre's brand and sizes to the other positions.
    press(f,"PB_COPY");
    assertEquals(List.of("Michelin","205/55 R16","7"),texts(f,"ZNACKA4","ROZMER3","ROZ2_3"));
    // The first PB_FAKT makes a VF invoice with prefix PN. The record then holds the invoice key
    // and its plate is locked, and a second press reopens the invoice while FA01 keeps one row.
    press(f,"PB_FAKT");
    cForm vf=app.selectedForm();
    assertEquals(List.of("VF","PN","FIRMA","Uschování pneumatik 5A5 5555"),
                 List.of(vf.getName(),vf.getText("PREFIX"),vf.getText("PARTNER"),((freelance.cBrowse)vf.getControl("FA02")).getNamedColText(0,"POPIS")));
    vf.dispose();
    assertEquals(List.of("3",""+YEAR,"VF","PN","1"),texts(f,"ID","VFROK","VFDDOK","VFPREFIX","VFCDOK"));
    assertFalse(f.getControl("SPZ").isEnabled());
    assertTrue(f.getControl("PB_FAKT").isEnabled());
    press(f,"PB_FAKT");
    assertEquals("VF",app.selectedForm().getName());
    app.selectedForm().dispose();
    assertEquals("1",SubcontractsTest.one("SELECT COUNT(*) FROM FA01"));
    // An invoiced record cannot be deleted; menu 27 asks for the pneu report with the record's ID.
    f.menu(new cMenu(15,null),null);
    assertEquals("ok: Záznam je vyfakturován - nelze mazat.",lastMessage());
    f.menu(new cMenu(27,null),null);
    assertEquals("report: pneu pneu.xr|ID=3",lastRequest());
    f.dispose();
    l.dispose();
  }

  @Test
  void anOpenStartedOrderLinksOnceAndGivesItsPartnerAndCar()
  {
    cBrowseForm l=(cBrowseForm)open("PNEU");
    cForm f=record(l);
    f.menu(new cMenu(14,null),null);
    set(f,"VIN",VIN);
    // The VIN fills the plate and model Focus 1.6 from the car tables.
    assertEquals(List.of("1A2 3456","Focus 1.6"),texts(f,"SPZ","MODEL"));
    f.setText("ZLPREFIX","S1");
    set(f,"ZLCDOK","2");
    // Order 2 has no start date, so its number is refused.
    assertEquals("err: Zakázka nebyla zahájena (datum zahájení je prázdné).",lastMessage());
    f.setText("ZLCDOK","");
    press(f,"PB_ZAK");
    cBrowseForm z=(cBrowseForm)app.selectedForm();
    assertEquals(List.of("ZA01","2"),List.of(z.getName(),""+z.browse.totalRows()));
    // Picking order 1 closes the picker and replaces the typed FIRMA with the order's P1, and the
    // model with NZ125's Ford Focus.
    row(z.browse,"CDOK","1");
    f.setText("PARTNER","FIRMA");
    z.menu(new cMenu(32,null),z.browse);
    assertTrue(z.isClosed());
    assertEquals(List.of(""+YEAR,"ZA","S1","1","P1","1A2 3456","Ford Focus"),List.of(f.getText("ZLROK"),f.getText("ZLDDOK"),f.getText("ZLPREFIX"),
                 f.getText("ZLCDOK"),f.getText("PARTNER"),f.getText("SPZ"),f.getText("MODEL")));
    assertTrue(cApplet.messages.contains("ok: Byl upraven partner dle zakázky."),cApplet.messages.toString());
    f.setText("TYP","Firemní");
    // Type Firemní does not match partner P1, so the save is refused; as Zákaznický the record
    // saves.
    assertFalse(f.save());
    assertEquals("ok: Nesouhlasí typ 'Firemní' a partner 'P1'.",lastMessage());
    f.setText("TYP","Zákaznický");
    assertTrue(f.save());
    press(f,"PB_ZAK");
    assertEquals(List.of("ZA","1"),List.of(app.selectedForm().getName(),app.selectedForm().getText("CDOK")));
    app.selectedForm().dispose();
    // Order 1 is now linked. Picking it again clears the number, keeps the prefix and leaves the
    // picker open.
    f.menu(new cMenu(14,null),null);
    f.setText("ZLPREFIX","S1");
    set(f,"ZLCDOK","1");
    assertEquals("ok: Zakázka "+YEAR+"/S1/1 je již svázaná s uschovnou pneu [3] .",lastMessage());
    f.setText("ZLCDOK","");
    press(f,"PB_ZAK");
    z=(cBrowseForm)app.selectedForm();
    row(z.browse,"CDOK","1");
    z.menu(new cMenu(32,null),z.browse);
    assertEquals(List.of("ZA","S1","",false),List.of(f.getText("ZLDDOK"),f.getText("ZLPREFIX"),f.getText("ZLCDOK"),z.isClosed()),"the refused order goes back, the picker stays");
    z.dispose();
    cApplet.answers.add(true);
    // The queued true confirms the delete; record 2 is excluded from the sum.
    record(l).menu(new cMenu(15,null),null);
    assertEquals("3",SubcontractsTest.one("SELECT SUM(ID) FROM PNEU WHERE ID<>2"));
  }

  @Test
  void listFiltersTypesCarAndPlate()
  {
    // Record 3 is a company record without a car and record 4 is leasing, so SHOWACT brings the
    // list to four.
    sql("INSERT INTO PNEU (ID,TYP,SPZ) VALUES (3,'Firemní','9Z9 0001'),(4,'Leasing','7B7 7777')");
    cBrowseForm l=(cBrowseForm)open("PNEU");
    assertEquals(3,l.browse.totalRows());
    press(l,"SHOWACT");
    assertEquals(4,l.browse.totalRows());
    row(l.browse,"ID","2");
    Color issued=((javax.swing.JLabel)l.browse.table.prepareRenderer(l.browse.table.getCellRenderer(l.browse.rowCurrent(),1),l.browse.rowCurrent(),1)).getBackground();
    assertEquals(new Color(0xff,0xff,0xce),issued);
    tPNEU t=(tPNEU)l.uniEval;
    // "Firemní - volné" keeps company records without a car; FID_AUTO 3 with Firemní keeps record
    // 2.
    t.TYP.setText("Firemní - volné");
    assertEquals("3",l.browse.getNamedColText(0,"ID"));
    assertEquals(1,l.browse.totalRows());
    t.TYP.setText("Leasing");
    assertEquals(List.of("1","4"),List.of(""+l.browse.totalRows(),l.browse.getNamedColText(0,"ID")));
    t.TYP.setText("Vše");
    t.FID_AUTO.setText("3");
    t.TYP.setText("Firemní");
    assertEquals(List.of("1","2"),List.of(""+l.browse.totalRows(),l.browse.getNamedColText(0,"ID")));
    t.FID_AUTO.setText("");
    t.TYP.setText("Vše");
    // The search runs on the current SPZ column. A dash in place of the space finds 7B7 7777, and
    // lower case finds 1A2 3456.
    l.browse.scrollTo(0,l.browse.colID("SPZ"));
    JTextField find=(JTextField)swinglance.Form.getComponent(l.getContentPane(),"HLEDAT");
    find.setText("7B7-77");
    find.postActionEvent();
    assertEquals(List.of("1","4"),List.of(""+l.browse.totalRows(),l.browse.getNamedColText(0,"ID")));
    find.setText("1a2 34");
    find.postActionEvent();
    assertEquals(List.of("1","1"),List.of(""+l.browse.totalRows(),""+l.browse.getNamedColText(0,"ID")),"the search stays on the user's column");
    l.dispose();
  }
}
