/*
 * Checks rental instalments, rental invoices and card pre-authorisations through their forms and
 * browses on rental 1, seeded by RentalTest plus a monthly rate, prices, a deposit and the meter
 * readings. instalment() opens an instalment form and lets the insert button generate its rows
 * from the rental. The tests then compare the generated rows, the invoices they lead to and the
 * list filters. Static switches such as enableAllUHRADY are restored in finally blocks.
 */
package nortanor;

import static nortanor.RentalTest.*;
import static nortanor.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import fastx.ctDateTime;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;
import freelance.cMenu;
import java.util.List;
import nortanor.pa.PAApp;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J27 instalments and invoices of the rentals; J29 card pre-authorisation of a rental. */
@ExtendWith(TestApp.class)
class RentalInvoicingTest
{
  @BeforeEach
  void rows()
  {
    // Reuses the rental fixture, then sets a monthly rate of 15000, a deposit of 10000 and fuel
    // and distance readings, so the generated rows have known prices.
    new RentalTest().rows();
    rental(1,"P","TIMESTAMP '2026-03-11 08:00:00'");
    sql("DELETE FROM PA04_DET","DELETE FROM FA01","DELETE FROM FA02","DELETE FROM PA_VF","INSERT INTO PA_VF VALUES ('PV')",
        "UPDATE PA01 SET SAZBA_SELECT='CM',CM=15000,PRON_KC=10000,SPRON_KC=9000,KAUCE_KC=10000,P1='SED',PKC1=200,P_PHM=100,V_PHM=50,P_TACH=1000,V_TACH=2000");
  }

  static cForm instalment(String typ, String od, String to)
  {
    // The insert button generates the detail rows from rental 1 for the chosen type and period.
    cForm f=open("PA_BASIC_PA04");
    f.setText("PP_KOD","1");
    f.setText("TYP",typ);
    f.setText("DATUM",od);
    f.setText("DATUM_DO",to);
    press(f,"PB_INSERT");
    return f;
  }


  static freelance.cChoice choice(cBrowseForm b)
  {
    // Returns the first choice control in the browse toolbar, or null when there is none.
    for (java.awt.Component c : b.browse.getToolbarPane().getComponents()) if (c instanceof freelance.cChoice) return (freelance.cChoice)c;
    return null;
  }

  @Test
  void instalmentRowsComeFromTheRental()
  {
    sql("INSERT INTO PAC01 (KOD,POPIS,PRISL) VALUES ('SED','Sedačka','A')");
    cForm f=instalment("P","01.03.2026","11.03.2026");
    cBrowse d=(cBrowse)f.getControl("PA_BASIC_PA04_DET");
    assertEquals("1",f.getText("A_KOD"),"saved first");
    assertEquals(List.of("Text","Text","Pronájem","Text","Příslušenství"),cells(d,"TYP").subList(1,6));
    // Ten days, 01.03 to 11.03, of the 15000 monthly rate: 15000*10/30 = 5000.
    assertEquals("5000.0",d.getNamedColText(3,"CENA_MJ"),"ten days of the monthly rate");
    assertEquals("5000",f.getText("KC"));
    assertTrue(f.save());
    assertEquals(List.of("6"),row("SELECT COUNT(*) FROM PA04_DET WHERE PA04_KOD=1"));
    // An earlier paid invoice of 10000 on the same rental, so the final settlement deducts it.
    sql("INSERT INTO PA04 (A_KOD,PP_KOD,TYP,ROK,DDOK,PREFIX,CDOK) VALUES (9,1,'K',2026,'VF','PV',3)",
        "INSERT INTO FA01 (ROK,DDOK,PREFIX,CDOK,CASTKA,NEZAPLA,PARC) VALUES (2026,'VF','PV',3,10000,0,'Z3')");
    f=instalment("V","01.03.2026","11.03.2026");
    d=(cBrowse)f.getControl("PA_BASIC_PA04_DET");
    assertEquals(List.of("Pronájem","Pronájem","PHM","KM","Text","Příslušenství","odpočet zálohy"),cells(d,"TYP").subList(3,10));
    assertEquals(List.of("10000","-5000","10000"),List.of(d.getNamedColText(3,"CENA_MJ"),d.getNamedColText(4,"CENA_MJ"),d.getNamedColText(9,"CENA_MJ")));
    // The rent rows are 10000 and -5000 and the deduction row 10000; the final total comes to
    // -5000.
    assertEquals("-5000",f.getText("KC"),"the rent less the partial payment and the paid deposit");
    // Removes the first row and adds a manual 300 × 1 row, leaving ten rows after the save.
    d.scrollTo(1,0);
    press(f,"PB_DEL");
    press(f,"PB_ADD");
    edit(d,d.totalRows()-1,"CENA_MJ","300");
    edit(d,d.totalRows()-1,"POCET_MJ","1");
    assertTrue(f.save());
    assertEquals(List.of("10"),row("SELECT COUNT(*) FROM PA04_DET WHERE PA04_KOD=10"));
    // Menu 6 empties the form; menu 14 with A_KOD set then reloads record 10.
    f.menu(new cMenu(6,null),null);
    assertEquals(List.of("",0),List.of(f.getText("A_KOD"),d.totalRows()));
    f.menu(new cMenu(14,null),null);
    f.setText("A_KOD","10");
    f.load();
    press(f,"PB_ADD");
    cApplet.answers.add(true);
    f.menu(new cMenu(15,null),null);
    // The delete is confirmed with yes, and afterwards neither the header nor its rows exist.
    assertEquals("yesNo: Opravdu smazat záznam?",lastMessage(),"a delete (_DEL Y) writes no rows and finds no record");
    assertEquals(List.of("0","0"),row("SELECT (SELECT COUNT(*) FROM PA04 WHERE A_KOD=10),(SELECT COUNT(*) FROM PA04_DET WHERE PA04_KOD=10)"));
    // Without an end date no rows can be generated.
    instalment("P","01.03.2026","");
    assertEquals("err: Není definováno Datum do splátky, před vložením řádek jej vyplňte.",lastMessage());
  }

  @Test
  void rentalInvoiceIsMadeAndOpened()
  {
    PAApp.openPronajem("1");
    cForm r=sel();
    cApplet.answers.add(true);
    press(r,"PB_PRONFAKT");
    cForm f=sel();
    // Turns off the global permission, so partner P9's allowed payment methods are checked;
    // finally restores it for the other tests.
    juno.cDokEval.enableAllUHRADY=false;
    try { assertFalse(val(f,"ZPUS_UHR","Směnkou")); }
    finally { juno.cDokEval.enableAllUHRADY=true; }
    assertEquals("err: Úhrada Směnkou není pro partnera P9 povolena.",lastMessage());
    f.setText("ZPUS_UHR","Hotově");
    assertTrue(f.save());
    cForm v=sel();
    String year=""+ctDateTime.today().year();
    is(v,"DDOK=VF","PREFIX=PV","CDOK=1","PARTNER=P9","CASTKA=9200");
    // The rental row keeps the year, prefix and number of its invoice.
    assertEquals(List.of(year,"PV","1"),row("SELECT PRON_ROK,PRON_PREFIX,PRON_CDOK FROM PA01"));
  }

  @Test
  void chosenInstalmentsAreInvoicedFromTheirList()
  {
    // Instalments 5 and 7 are due today and 6 in 30 days, each with one detail row.
    sql("INSERT INTO PA04 (A_KOD,PP_KOD,TYP,DATUM,DATUM_DO,KC) VALUES (5,1,'S',CURRENT_DATE,CURRENT_DATE,1000),(6,1,'S',CURRENT_DATE,DATEADD(DAY,30,CURRENT_DATE),2000),"
        +"(7,1,'S',CURRENT_DATE,CURRENT_DATE,3000)",
        "INSERT INTO PA04_DET (ID,PA04_KOD,TEXT,CENA_MJ,POCET_MJ,DPHP) VALUES (1,5,'Splátka',1000,1,21),(2,6,'Splátka',2000,1,21),(3,7,'Splátka',3000,1,21)");
    cBrowseForm b=(cBrowseForm)open("PA_BASIC_PA04ALL");
    // The default filter lists only instalments due within 14 days.
    assertEquals(List.of("5","7"),cells(b.browse,"A_KOD"),"to invoice: due within 14 days");
    b.browse.getTable().setRowSelectionInterval(0,1);
    press(b,"PB_FAKT");
    cForm f=sel();
    // The invoicing form receives the chosen keys as a comma list; saving creates one invoice each
    // and opens them in an invoice browse.
    assertEquals("5,7",f.getText("IDS"));
    assertTrue(f.save());
    assertTrue(cApplet.messages.contains("err: Počet vytvořených faktur: 2"));
    assertEquals(List.of("FA01",2),List.of(sel().getName(),((cBrowseForm)sel()).browse.totalRows()));
    b.setFocus();
    choice(b).setText("Nevyfakturované");
    assertEquals(List.of("6"),cells(b.browse,"A_KOD"));
    b.browse.scrollTo(0,0);
    press(b,"PB_FAKT");
    assertTrue(sel().save());
    // Instalment 6 becomes the third invoice, worth 2000.
    is(sel(),"DDOK=VF","CDOK=3","CASTKA=2000");
    choice(b).setText("Vyfakturované (dnes)");
    assertEquals(3,b.browse.totalRows());
    choice(b).setText("Neuhrazené");
    assertEquals(3,b.browse.totalRows());
    // Menu 32 opens a different form depending on the column: the invoice number opens the
    // invoice, the plate the car, and the first column the rental.
    b.browse.scrollTo(0,b.browse.colID("CDOK"));
    b.menu(new cMenu(32,null),b.browse);
    assertEquals("VF",sel().getName());
    b.browse.scrollTo(0,b.browse.colID("SPZ"));
    b.menu(new cMenu(32,null),b.browse);
    assertEquals("PA_BASIC_AUTO",sel().getName());
    b.browse.scrollTo(0,0);
    b.menu(new cMenu(32,null),b.browse);
    is(sel(),"_NAME=PA_BASIC_PA01","A_KOD=1");
  }

  @Test
  void preauthorisationOfARentalTakesItsDepositAndOpensIt()
  {
    sql("DELETE FROM PREDAUTORIZACE","UPDATE PA01 SET SMLUVNI='A',KAUCE=7000,CKAUCE=10000");
    cBrowseForm b=(cBrowseForm)open("PREDAUTORIZACE");
    b.browse.addRow();
    // With a contract rental the contract deposit of 7000 is offered, along with the rental's
    // partner.
    edit(b.browse,0,"_KEY","PA01:1");
    assertEquals(List.of("7000","P9"),List.of(b.browse.getNamedColText(0,"CASTKA"),b.browse.getNamedColText(0,"PARTNER")),"the contract deposit");
    sql("UPDATE PA01 SET SMLUVNI='N'");
    // With the contract flag off, the price-list deposit of 10000 is used.
    edit(b.browse,0,"_KEY","PA01:01");
    assertEquals("10000",b.browse.getNamedColText(0,"CASTKA"),"the price-list deposit");
    assertTrue(b.save());
    b.browse.scrollTo(0,b.browse.colID("_KEY"));
    // Menu 32 on the key column opens rental 1.
    b.menu(new cMenu(32,null),b.browse);
    is(sel(),"_NAME=PA_BASIC_PA01","A_KOD=1");
  }
}
