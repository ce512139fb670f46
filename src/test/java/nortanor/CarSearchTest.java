/*
 * Checks the car search SC01_SRCH_FORD: copying contacts from service orders, printing pick-up and
 * handover protocols, the car's information and related records, and searching by plate. Setup
 * adds the worker's name and mobile, a second car 8 with a plate, and three orders of car 7 with
 * different contacts and dates.
 */
package nortanor;

import static nortanor.TestApp.*;
import static nortanor.WorkOrderActionsTest.lastRequest;
import static nortanor.WorkOrderListsTest.row;
import static nortanor.WorkOrderTest.VIN;
import static org.junit.jupiter.api.Assertions.*;

import freelance.Views;
import freelance.cApplet;
import freelance.cBrowseForm;
import freelance.cMenu;
import java.util.List;
import javax.swing.JTextField;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J39: the car search SC01_SRCH_FORD: related records, contacts from the orders, pick-up protocols, plate search. */
@ExtendWith(TestApp.class)
class CarSearchTest
{
  @BeforeEach
  void rows()
  {
    WorkOrderTest.baseRows();
    sql("UPDATE NZ401 SET JMENO='Jan',PRIJMENI='Novák',MOBIL='777000111'",
        "INSERT INTO SC01 (ID,VYR_CIS,MAJITEL,TYP) VALUES (8,'WF0AXXGAJA7654321','P1','KA')","INSERT INTO SC01_FORD (ID,FORD) VALUES (8,'2B3 0001')",
        "INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,OBJEKT,KONTAKT,TELEFON,DAT_UP) VALUES (2025,'ZA','S1',1,7,'Petr Malý','602111222',DATE '2025-03-01'),"
        +"(2026,'ZA','S1',1,7,'Jana Malá','603222333',DATE '2026-01-10'),(2026,'ZA','S1',2,7,NULL,'600',DATE '2026-02-01')");
  }

  @Test
  void carsContactsPickUpProtocolsAndRelatedRecords()
  {
    cBrowseForm s=(cBrowseForm)open("SC01_SRCH_FORD");
    // Car 7 from the base rows and car 8 from this setup.
    assertEquals(2,s.browse.totalRows());
    // Contacts come from car 7's most recent order that has a contact person; the newest order has
    // none, so the previous one is used.
    press(s,"PB_INS_CONTACTS");
    row(s.browse,"ID","7");
    assertEquals(List.of("Jana Malá","603222333"),List.of(s.browse.getNamedColText("CRM_OSOBA"),s.browse.getNamedColText("TELEFON")));
    for (String v : new String[]{"predani","prevzeti"})
    {
      // Answers the four fields of the protocol prompt: worker, worker's mobile, contact person,
      // contact's mobile.
      cApplet.answers.add(new String[]{"Jan Novák","777000111","Jana Malá","603222333"});
      s.menu(new cMenu(27,v),s.browse);
      assertEquals("params: Pracovník~  - mobil~Kontaktní osoba~  - mobil",lastMessage());
      // Both variants use the one report pickup and differ only in VAR.
      assertEquals("report: pickup pickup.xr|ID=7|VAR="+v+"|PRAC=Jan Novák|MOB=777000111|OSOBA=Jana Malá|TEL=603222333",
                   lastRequest());
    }
    // Command 200001 writes the car's information as HTML into Views.htmlResult.
    s.menu(new cMenu(200001,null),s.browse);
    assertTrue(Views.htmlResult.contains("Evidované informace o voze ID: 7, VIN: "+VIN),Views.htmlResult);
    // Cleared so the next check sees only what the related-records button writes.
    Views.htmlResult=null;
    press(s,"PB_AUTA_SHOWRELATED");
    assertTrue(Views.htmlResult.contains("Servisní zakázky"),Views.htmlResult);
    // The cursor is put in the SPECIFIKACE column so HLEDAT searches it; 2B30 without the space
    // still finds car 8.
    s.browse.scrollTo(0,s.browse.colID("SPECIFIKACE"));
    JTextField find=(JTextField)swinglance.Form.getComponent(s.getContentPane(),"HLEDAT");
    find.setText("2B30");
    find.postActionEvent();
    assertEquals(List.of("1","8"),List.of(""+s.browse.totalRows(),s.browse.getNamedColText(0,"ID")));
    s.dispose();
  }
}
