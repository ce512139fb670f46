/*
 * Covers the partner list NZA46 and the partner card: opening, creating and picking partners, the
 * card's class and vehicle browses, copying a card, and the card buttons for cars, orders and
 * service conditions SP00. rows() builds on WorkOrderTest.baseRows(), which is expected to supply
 * partner P1, and adds P2 with its classes, vehicles and a stock card. card() opens the list,
 * selects the partner, opens its card with menu command 32 and closes the list again.
 */
package nortanor;

import static nortanor.TestApp.*;
import static nortanor.WorkOrderListsTest.row;
import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;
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

/** J30: the partner list NZA46 (cNZA46) and the partner card (cNZA46FormEval). */
@ExtendWith(TestApp.class)
class PartnersTest
{
  @BeforeEach
  void rows()
  {
    WorkOrderTest.baseRows();
    // The SC01 row makes P2 the owner of VIN2, which is what PB_VIN lists later.
    sql("DELETE FROM NZA46_VIN","DELETE FROM SP00",
        "INSERT INTO NZA46 (KOD,NAZEV,SPLAT) VALUES ('P2','Auto Dvořák',14)",
        "INSERT INTO NZA46_TRIDA (PARTNER,TRIDA,P_SLEVA) VALUES ('P1','T1',5),('P2','T2',8)",
        "INSERT INTO NZA46_VIN (VIN,KOD,SP) VALUES ('VIN1','P1','S'),('VIN2','P2',NULL)",
        "INSERT INTO SC01 (ID,VYR_CIS,MAJITEL) VALUES (8,'VIN2','P2')");
  }

  /** The card of the partner, opened from the list (menu 32). */
  static cForm card(String partner)
  {
    cBrowseForm l=(cBrowseForm)open("NZA46");
    row(l.browse,"KOD",partner);
    l.menu(new cMenu(32,null),l.browse);
    // The list is closed before returning, and the card stays the selected form that is returned.
    l.dispose();
    return app.selectedForm();
  }

  static cBrowse browse(cForm f, String name) { return (cBrowse)f.getControl(name); }

  @Test
  void listOpensCardsAndPicks()
  {
    cForm f=card("P1");
    assertEquals(List.of("NZA46","P1","Petr Malý","10"),List.of(f.getName(),f.getText("PARTNER"),f.getText("NAZEV"),f.getText("SPLAT")));
    // The card's browses show only P1's own class and vehicle rows.
    assertEquals(List.of(1,"T1",1,"VIN1"),List.of(browse(f,"NZA46_TRIDA").totalRows(),browse(f,"NZA46_TRIDA").getNamedColText(0,"TRIDA"),
                 browse(f,"NZA46_VIN").totalRows(),browse(f,"NZA46_VIN").getNamedColText(0,"VIN")),"the partner's classes and vehicles");
    f.dispose();

    cBrowseForm l=(cBrowseForm)open("NZA46");
    // Menu command 1 on the list opens an empty card with the defaults UHRADA Hotově and
    // CHK_KREDIT A, and the saved row keeps them.
    l.menu(new cMenu(1,null),l.browse);
    cForm n=app.selectedForm();
    assertEquals(List.of("NZA46","","Hotově","A"),List.of(n.getName(),n.getText("PARTNER"),n.getText("UHRADA"),n.getText("CHK_KREDIT")));
    n.setText("PARTNER","P3");
    n.setText("NAZEV","Nový");
    assertTrue(n.save());
    assertArrayEquals(new String[]{"Nový","Hotově","A"},FastXSql.query("SELECT NAZEV,UHRADA,CHK_KREDIT FROM NZA46 WHERE KOD='P3'").get(0));
    n.dispose();
    l.dispose();

    cForm v=open("SV");
    // Opened through a field's relation, the list acts as a picker: menu command 32 pastes the
    // code into the field and closes the list.
    cApplet.openRelation(v.getControl("PARTNER"));
    cBrowseForm p=(cBrowseForm)app.selectedForm();
    row(p.browse,"KOD","P2");
    p.menu(new cMenu(32,null),p.browse);
    assertEquals("P2",v.getText("PARTNER"),"as a picker the list pastes the partner");
    assertTrue(p.isClosed());
    v.dispose();
  }

  @Test
  void ownerOfAnOrderOpensHisCard()
  {
    sql("INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,PARTNER,PROVOZOVATEL) VALUES (2026,'ZA','S1',1,'P1','P2')");
    cBrowseForm l=(cBrowseForm)open("zakázky");
    // The row is found by PROVOZOVATEL, and menu command 32 is expected to open the operator P2's
    // card rather than the card of the order's partner P1.
    row(l.browse,"PROVOZOVATEL","P2");
    l.menu(new cMenu(32,null),l.browse);
    cForm f=app.selectedForm();
    assertEquals(List.of("NZA46","P2","Auto Dvořák","T2"),List.of(f.getName(),f.getText("PARTNER"),f.getText("NAZEV"),
                 browse(f,"NZA46_TRIDA").getNamedColText(0,"TRIDA")));
    f.dispose();
    l.dispose();
  }

  @Test
  void cardMenusActOnTheShownBrowse()
  {
    cForm f=card("P1");
    cBrowse t=browse(f,"NZA46_TRIDA"), v=browse(f,"NZA46_VIN");
    // Menu commands given to the card with no browse act on the browse of the shown tab: 1 and 6
    // add class rows 1 and 2 on the first tab.
    f.menu(new cMenu(1,null),null);
    edit(t,1,"TRIDA","T5");
    f.menu(new cMenu(6,null),null);
    edit(t,2,"TRIDA","T6");
    ((JTabbedPane)f.getComponent("STRANY")).setSelectedIndex(1);
    // After switching to the vehicle tab, the same commands act on NZA46_VIN: a row is added and
    // row 0, VIN1, is deleted with command 2.
    f.menu(new cMenu(1,null),null);
    edit(v,1,"VIN","VIN9");
    v.scrollTo(0,0);
    f.menu(new cMenu(2,null),null);
    assertEquals(3,t.totalRows(),"the hidden browse keeps its rows");
    // One save writes both browses, so the classes gain T5 and T6 and VIN9 replaces VIN1.
    assertTrue(f.save());
    assertEquals(List.of("T1","T5","T6"),FastXSql.query("SELECT TRIDA FROM NZA46_TRIDA WHERE PARTNER='P1' ORDER BY TRIDA").stream().map(r -> r[0]).toList());
    assertEquals(List.of("VIN9"),FastXSql.query("SELECT VIN FROM NZA46_VIN WHERE KOD='P1'").stream().map(r -> r[0]).toList());

    // Menu command 6 with the name "dok" copies the card: the code is cleared and the name is
    // kept.
    f.menu(new cMenu(6,"dok"),null);
    assertEquals(List.of("","Petr Malý"),List.of(f.getText("PARTNER"),f.getText("NAZEV")));
    f.setText("PARTNER","P1");
    // The copy is a new record, so saving it under the existing code P1 fails, while P1B saves and
    // the original row stays.
    assertFalse(f.save(),"a copy under the original's code is a new record");
    f.setText("PARTNER","P1B");
    assertTrue(f.save());
    assertEquals("Petr Malý",FastXSql.query("SELECT NAZEV FROM NZA46 WHERE KOD='P1B'").get(0)[0],"the copy of the partner");
    assertEquals("Petr Malý",FastXSql.query("SELECT NAZEV FROM NZA46 WHERE KOD='P1'").get(0)[0]);
    f.dispose();
  }

  @Test
  void cardButtonsListCarsOrdersAndServiceConditions()
  {
    // Two orders are added, only one of them for P2, so PB_ZA is expected to list one row.
    sql("INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,PARTNER) VALUES (2026,'ZA','S1',1,'P2'),(2026,'ZA','S1',2,'P1')");
    cForm f=card("P2");
    press(f,"PB_VIN");
    cBrowseForm a=(cBrowseForm)app.selectedForm();
    assertEquals(List.of("AUTA",1,"VIN2"),List.of(a.getName(),a.browse.totalRows(),a.browse.getNamedColText(0,"VYR_CIS")));
    a.dispose();
    press(f,"PB_ZA");
    cBrowseForm z=(cBrowseForm)app.selectedForm();
    assertEquals(List.of("ZA01",1,"1"),List.of(z.getName(),z.browse.totalRows(),z.browse.getNamedColText(0,"CDOK")));
    z.dispose();

    f.setText("NAZEV","Auto Dvořák s.r.o.");
    ((freelance.cEdit)f.getControl("NAZEV")).modify();
    // The first answer declines creating service conditions, so no form opens and the card stays
    // selected.
    cApplet.answers.add(false);
    press(f,"PB_SP");
    assertEquals("Auto Dvořák s.r.o.",FastXSql.query("SELECT NAZEV FROM NZA46 WHERE KOD='P2'").get(0)[0],"the card is saved first");
    assertEquals("yesNo: Servisní podmínky partnera dosud nebyly založeny, přejete si je založit nyní?",lastMessage());
    assertSame(f,app.selectedForm());
    // Accepting creates SP00 under the partner's code with the name "Partner P2" and fills the
    // card's SP field.
    cApplet.answers.add(true);
    press(f,"PB_SP");
    cForm s=app.selectedForm();
    assertEquals(List.of("SP00","P2","Partner P2","P2"),List.of(s.getName(),s.getText("SP"),s.getText("NAZEV"),f.getText("SP")));
    assertTrue(s.save());
    s.dispose();
    // Once the conditions exist, PB_SP opens them without asking.
    press(f,"PB_SP");
    assertEquals(List.of("SP00","Partner P2"),List.of(app.selectedForm().getName(),app.selectedForm().getText("NAZEV")));
    app.selectedForm().dispose();
    assertTrue(f.save());
    assertEquals("P2",FastXSql.query("SELECT SP FROM NZA46 WHERE KOD='P2'").get(0)[0]);
    f.dispose();
  }
}
