/*
 * Tests the partner search by the new cars of partners (EA tables, EA_ fields) and by their used
 * cars (EB01, EB_ fields). rows() builds one chain of make, model line, two models, three trims
 * and two versions with engine and body data, three partners, new cars for P1 and P2 with one
 * event, one equipment item and one discount, and a used car for P3. found() runs the search and
 * returns the partner codes in list order. pick() chooses values in the car picker's lists the way
 * a user does, so the listeners update the dependent lists before the next pick.
 */
package nortanor;

import static nortanor.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cChoice;
import freelance.cForm;
import freelance.cMenu;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTabbedPane;
import nortanor.auta.tAutoFindExtra;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J33: the partner search BUI_PARTNER_SEARCH (fBUI_PARTNER_SEARCH) by the new and used cars of the partners. */
@ExtendWith(TestApp.class)
class PartnerSearchTest
{
  /**
   * The search form, opened again for each test by rows().
   */
  cForm f;

  @BeforeEach
  void rows()
  {
    start();
    sql("DELETE FROM NZA46","DELETE FROM NZ135","DELETE FROM NZ241","DELETE FROM NZ136","DELETE FROM NZ192","DELETE FROM NZ137",
        "DELETE FROM NZ122","DELETE FROM NZ171","DELETE FROM EA01","DELETE FROM EA02","DELETE FROM EA05","DELETE FROM EA06","DELETE FROM EB01",
        "DELETE FROM EB06",
        "INSERT INTO NZA46 (KOD,NAZEV) VALUES ('P1','Malý'),('P2','Dvořák'),('P3','Novák')",
        "INSERT INTO NZ135 (KOD,NAZEV) VALUES ('F','Ford')","INSERT INTO NZ241 (KOD,NAZEV,KOZN) VALUES ('ZF','Focus','F')",
        "INSERT INTO NZ136 (KOD,NAZEV,KOZN,KZMO) VALUES ('M1','Focus 5d','F','ZF'),('M2','Focus kombi','F','ZF')",
        "INSERT INTO NZ192 (KOD,NAZEV,KZNA) VALUES ('PR1','Trend','M1'),('PR2','Titanium','M2'),('PR3','ST-Line','M2')",
        "INSERT INTO NZ137 (KOD,NAZEV,KPRO,KMOT,KTKA,TPRE,PSTU,ROKM) VALUES ('V1','1.0 EcoBoost','PR1','B10','H','M','5','2020'),"
        +"('V2','2.0 TDCi','PR2','D20','K','A','6','2023')",
        "INSERT INTO NZ122 (KOD,NAZEV,TYPA) VALUES ('B10','1.0 benzin','B'),('D20','2.0 diesel','N')","INSERT INTO NZ171 (KOD,NAZEV) VALUES ('H','Hatchback'),('K','Kombi')",
        "INSERT INTO EA01 (A_KOD,KMOD,KOSO,PARU) VALUES (1,'V1','NOVAK','P1'),(2,'V2','DVORAK','P2')",
        "INSERT INTO EA06 (ID,A_KOD,KUDA,DAUD) VALUES (1,1,'PRE',TIMESTAMP '2026-03-31 14:00:00')",
        "INSERT INTO EA02 (A_KOD,KVYB) VALUES (1,'KLIMA')","INSERT INTO EA05 (A_KOD,KSLE) VALUES (2,'S10')",
        "INSERT INTO EB01 (A_KOD,KMOD,KOSO,PARU) VALUES (5,'V2','NOVAK','P3')");
    // Messages are cleared so that only those raised by this test are seen.
    cApplet.messages.clear();
    // Opening the search form last means it is built against the rows inserted above.
    f=open("BUI_PARTNER_SEARCH");
  }

  /** The partners found by the search. */
  List<String> found()
  {
    press(f,"PB_HLEDAT");
    cBrowse b=(cBrowse)f.getControl("PARTNERI");
    List<String> r=new ArrayList<String>();
    for (int i=0;i<b.totalRows();i++) r.add(b.getNamedColText(i,"KOD"));
    return r;
  }

  /** Opens the list of the car picker and chooses the item, as the user does. */
  void pick(String picker, String list, String item)
  {
    // The picker keeps its lists on an inner form T, where each list is found by name.
    cChoice c=(cChoice)swinglance.Form.getComponent(((tAutoFindExtra)f.getComponent(picker)).T,list);
    c.showPopup();
    // Pumping the events after showPopup lets the list be filled before it is searched, and
    // pumping after hidePopup lets the selection's listeners run.
    StockCardTest.pump();
    int i=0;
    while (i<c.getItemCount() && !item.equals(c.getItemAt(i))) i++;
    // A failed lookup names both the item and the list it was missing from.
    assertTrue(i<c.getItemCount(),item+" in "+list);
    c.setSelectedIndex(i);
    c.hidePopup();
    StockCardTest.pump();
  }

  void set(String name, String value) { f.setText(name,value); }

  @Test
  void newCarCriteriaNarrowThePartners()
  {
    // With no criteria every partner is found, even P3, which has only a used car.
    assertEquals(List.of("P1","P2","P3"),found());
    set("EA_PRODAVAC","NOVAK");
    assertEquals(List.of("P1"),found());
    set("EA_PRODAVAC","");
    // Picking a make and a model line narrows the result to partners with a new car of that line;
    // both models belong to it, so P1 and P2 remain.
    pick("EA_AUTOFINDEXTRA","SRCH_VYROBCE","Ford");
    pick("EA_AUTOFINDEXTRA","SRCH_ZMODEL","Focus");
    assertEquals(List.of("P1","P2"),found(),"the make's partners");
    // Only P2's car is of the second model, and its version matches the trim picked next, so P2
    // stays.
    pick("EA_AUTOFINDEXTRA","SRCH_MODEL","Focus kombi");
    assertEquals(List.of("P2"),found());
    pick("EA_AUTOFINDEXTRA","SRCH_PROVEDENI","Titanium");
    pick("EA_AUTOFINDEXTRA","SRCH_VERZE","2.0 TDCi");
    assertEquals(List.of("P2"),found());
    // Choosing another trim resets the version, and no new car has that trim, so nothing is found.
    pick("EA_AUTOFINDEXTRA","SRCH_PROVEDENI","ST-Line");
    assertEquals(List.of(),found(),"a new trim resets the version");
    // Menu command 14 clears every picker, so all three partners come back.
    f.menu(new cMenu(14,null),null);
    assertEquals(List.of("P1","P2","P3"),found(),"new clears the pickers");
    // P1's version has the engine of fuel type B, so the petrol filter keeps only P1; the
    // six-speed automatic (TPRE 'A', PSTU 6) matches only P2's version.
    pick("EA_AUTOFINDEXTRA","SRCH_PALIVO","Benzin");
    assertEquals(List.of("P1"),found());
    pick("EA_AUTOFINDEXTRA","SRCH_PALIVO","Vše");
    pick("EA_AUTOFINDEXTRA","SRCH_PREVODOVKA","Automat 6 st.");
    assertEquals(List.of("P2"),found());
    pick("EA_AUTOFINDEXTRA","SRCH_PREVODOVKA","Vše");
    pick("EA_AUTOFINDEXTRA","SRCH_VYROBCE","Ford");
    pick("EA_AUTOFINDEXTRA","SRCH_ZMODEL","Focus");
    pick("EA_AUTOFINDEXTRA","SRCH_KAROSERIE","Hatchback");
    pick("EA_AUTOFINDEXTRA","SRCH_MOTOR","1.0 benzin");
    pick("EA_AUTOFINDEXTRA","SRCH_ROK1","2020");
    // Body H, engine B10 and year 2020 all belong to P1's version alone.
    assertEquals(List.of("P1"),found(),"body, engine and years");
  }

  @Test
  void eventsEquipmentAndDiscountsAreNegatable()
  {
    set("EA_U1","PRE");
    // The only event PRE belongs to P1's car.
    assertEquals(List.of("P1"),found());
    set("EA_DU1","1.3.2026");
    set("EA_DU1D","31.3.2026");
    // The event is at 14:00 on 31.3.2026, so an upper bound of 31.3.2026 is expected to cover the
    // whole last day.
    assertEquals(List.of("P1"),found(),"an event on the last day of the range");
    set("EA_DU1","1.4.2026");
    set("EA_DU1D","");
    assertEquals(List.of(),found());
    // EA_NU1 negates the event criterion: it finds partners with a car that has no such event in
    // the range, which from 1.4.2026 is every car.
    f.setText("EA_NU1","A");
    assertEquals(List.of("P1","P2"),found(),"partners with a car without the event");
    set("EA_U1","");
    set("EA_V1","KLIMA");
    // The equipment KLIMA is on P1's car and the discount S10 on P2's, so each negation swaps the
    // single partner found.
    assertEquals(List.of("P1"),found());
    f.setText("EA_NV1","A");
    assertEquals(List.of("P2"),found());
    set("EA_V1","");
    set("EA_S1","S10");
    assertEquals(List.of("P2"),found());
    f.setText("EA_NS1","A");
    assertEquals(List.of("P1"),found());
  }

  @Test
  void usedCarsAndLeftOutSections()
  {
    ((JTabbedPane)f.getComponent("STRANY")).setSelectedIndex(1);
    set("EB_PRODAVAC","NOVAK");
    // The second tab holds the used-car criteria; seller NOVAK matches only P3's used car.
    assertEquals(List.of("P3"),found());
    pick("EB_AUTOFINDEXTRA","SRCH_VYROBCE","Ford");
    pick("EB_AUTOFINDEXTRA","SRCH_ZMODEL","Focus");
    pick("EB_AUTOFINDEXTRA","SRCH_MODEL","Focus 5d");
    // P3's used car is of the second model, not the first, so nothing matches.
    assertEquals(List.of(),found(),"the used car is another model");
    // EB_IGNORE leaves the used-car criteria out, so only the new-car seller DVORAK decides and P2
    // is found.
    f.setText("EB_IGNORE","A");
    set("EA_PRODAVAC","DVORAK");
    assertEquals(List.of("P2"),found(),"the used cars left out");
    cBrowse b=(cBrowse)f.getControl("PARTNERI");
    b.scrollTo(0,0);
    // Menu command 32 on a found row opens that partner's card NZA46.
    f.menu(new cMenu(32,null),b);
    assertEquals(List.of("NZA46","P2","Dvořák"),List.of(app.selectedForm().getName(),app.selectedForm().getText("PARTNER"),app.selectedForm().getText("NAZEV")));
    app.selectedForm().dispose();
    // With both sections ignored, no criterion remains and all three partners are found.
    f.setText("EA_IGNORE","A");
    assertEquals(List.of("P1","P2","P3"),found());
  }
}
