/*
 * Tests customer cards: creating a card from an order with its number and type checks, printing,
 * moving through the register, copying and deleting, the static verification used by orders and
 * car cards, the register's partner and VIN lists, and a card made from a car card. Setup adds a
 * second partner, three card types, three cards and binds card K1 to partner P1 and the base VIN.
 * The set helper mimics typing: it sets the text, marks the field modified and validates it.
 */
package nortanor;

import static nortanor.TestApp.*;
import static nortanor.TyresTest.texts;
import static nortanor.WorkOrderActionsTest.lastRequest;
import static nortanor.WorkOrderListsTest.row;
import static nortanor.WorkOrderTest.VIN;
import static nortanor.WorkOrderTest.newOrder;
import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;
import freelance.cApplet;
import freelance.cBrowseForm;
import freelance.cForm;
import freelance.cMenu;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J36: customer cards, the card (fZKarta) and the register (tZKARTY) with its verification. */
@ExtendWith(TestApp.class)
class CardsTest
{
  /**
   * Both numbers pass tZKARTY.isLuhn; LUHN is already registered in setup, LUHN2 is free for a new
   * card.
   */
  static final String LUHN="79927398713", LUHN2="4539578763621486";

  @BeforeEach
  void rows()
  {
    WorkOrderTest.baseRows();
    // LU is checked by check digit and has the print report zk_lu, EV is checked against the
    // register and has no report, OLD expired in 2020.
    sql("DELETE FROM ZKARTY_TYPY","INSERT INTO NZA46 (KOD,NAZEV,DIC) VALUES ('P2','Jana Nová',NULL)",
        "INSERT INTO ZKARTY_TYPY (TYP,VERIFIKACE,REPORT) VALUES ('LU','LUHN','zk_lu'),('EV','EVIDENCE',NULL)",
        "INSERT INTO ZKARTY_TYPY (TYP,VERIFIKACE,PLATNOST_DO) VALUES ('OLD','LUHN',DATE '2020-01-01')",
        "INSERT INTO ZKARTY (CISLO,TYP,PARTNER) VALUES ('K1','EV','P1'),('"+LUHN+"','LU','P1'),('K3','EV','P2')",
        "INSERT INTO ZKARTA_PARTNER VALUES ('K1','P1')","INSERT INTO ZKARTA_VIN VALUES ('K1','"+VIN+"')");
  }

  /** A field typed by the user. */
  static void set(cForm f, String name, String value) { f.setText(name,value); cForm.modify(f.getControl(name)); f.getControl(name).onValidate(); }

  @Test
  void newCardFromTheOrderIsVerifiedSavedPrintedAndTheRegisterMovesTheCard()
  {
    // An open order lets the new card take its partner and VIN and the issue kind ZA.
    cForm z=newOrder();
    cBrowseForm l=(cBrowseForm)open("ZKARTY");
    assertEquals(3,l.browse.totalRows());
    l.menu(new cMenu(1,null),l.browse);
    cForm k=app.selectedForm();
    assertEquals(List.of("Nová karta","P1",VIN,"ZA"),List.of(k.getTitle(),k.getText("PARTNER"),k.getText("VIN"),k.getText("ZPUSOB_VYDANI")));
    set(k,"TYP","LU");
    set(k,"CISLO","1234");
    // 1234 fails the check digit of type LU.
    assertEquals("err: Kartu číslo 1234 se nepodařilo verifikovat.",lastMessage());
    set(k,"CISLO",LUHN);
    // A number already in the register is refused.
    assertEquals("err: Karta s číslem "+LUHN+" už existuje.",lastMessage());
    set(k,"CISLO",LUHN2);
    set(k,"TYP","OLD");
    // Changing to an expired type is refused, so the type is set back to LU.
    assertEquals("err: Typ karty OLD je již neplatný.",lastMessage());
    set(k,"TYP","LU");
    // Printing the unsaved card saves it, names the title after the number and asks for the type's
    // report.
    k.menu(new cMenu(27,"zkarta"),null);
    assertEquals("report: zk_lu zk_lu.xr|KARTA="+LUHN2,lastRequest());
    assertEquals("Karta - "+LUHN2,k.getTitle());
    // The register now shows one row, the new card.
    assertEquals(List.of("1",LUHN2),List.of(""+l.browse.totalRows(),l.browse.getNamedColText(0,"CISLO")));
    k.dispose();
    l.dispose();
    z.dispose();

    l=(cBrowseForm)open("ZKARTY");
    l.browse.scrollTo(0,0);
    l.menu(new cMenu(32,null),l.browse);
    k=app.selectedForm();
    assertEquals(List.of("ZKARTA",LUHN2),List.of(k.getName(),k.getText("CISLO")));
    assertFalse(k.getControl("CISLO").isEnabled());
    List<String> moved=new java.util.ArrayList<String>();
    // From LUHN2 the commands 10, 11, 9 and 8 lead to LUHN, K3, K1 and back to LUHN2.
    for (int m : new int[]{10,11,9,8}) { k.menu(new cMenu(m,null),null); moved.add(k.getText("CISLO")); }
    assertEquals(List.of(LUHN,"K3","K1",LUHN2),moved);
    // Command 6 copies: ROWID is cleared and the title reset, but the number stays, so saving the
    // copy would duplicate it and fails.
    k.menu(new cMenu(6,null),null);
    assertEquals(List.of("","Nová karta",LUHN2),List.of(k.getText("ROWID"),k.getTitle(),k.getText("CISLO")));
    assertFalse(k.save(),"a copy is no overwrite");
    k.dispose();
    // The confirmation for delete command 15 on card K3.
    cApplet.answers.add(true);
    row(l.browse,"CISLO","K3");
    l.menu(new cMenu(32,null),l.browse);
    app.selectedForm().menu(new cMenu(15,null),null);
    assertEquals("0",SubcontractsTest.one("SELECT COUNT(*) FROM ZKARTY WHERE CISLO='K3'"));
    l.dispose();
  }

  @Test
  void verificationOfACardAsTheOrderAndTheCarCardUseIt()
  {
    String vin=VIN;
    // An empty card number passes verification.
    assertTrue(tZKARTY.verify("",null,"P2",null));
    assertTrue(tZKARTY.verify("K1","EV","P1",vin));
    // K1 is bound to P1 and to one VIN; another partner or VIN is refused.
    assertFalse(tZKARTY.verify("K1","EV","P2",vin));
    assertEquals("err: Kartu K1 nelze použít pro partnera P2",lastMessage());
    assertFalse(tZKARTY.verify("K1","EV","P1","VIN2"));
    assertEquals("err: Kartu K1 nelze použít pro VIN VIN2",lastMessage());
    sql("UPDATE ZKARTY SET PRENOS_PARTNER='A',PRENOS_VIN='A' WHERE CISLO='K1'");
    // The transfer flags release the partner and VIN bindings.
    assertTrue(tZKARTY.verify("K1","EV","P2","VIN2"));
    sql("UPDATE ZKARTY SET BLOKACE='A' WHERE CISLO='K1'");
    // A blocked card is treated as not in the register.
    assertFalse(tZKARTY.verify("K1","EV","P1",vin));
    assertEquals("err: Karta neexistuje v evidenci.",lastMessage());
    // A LU card not in the register passes on its check digit alone.
    assertTrue(tZKARTY.verify(LUHN2,"LU","P2",null));
    // LUHN2 with its last digit raised by one fails.
    assertFalse(tZKARTY.verify("4539578763621487","LU",null,null));
    assertEquals("err: Kartu se nepodařilo verifikovat anebo je neplatná.",lastMessage());
    // isLuhn accepts the empty string and rejects non-digits.
    assertEquals(List.of(true,false,true,false),List.of(tZKARTY.isLuhn(LUHN),tZKARTY.isLuhn("79927398710"),tZKARTY.isLuhn(""),tZKARTY.isLuhn("12a")));
  }

  @Test
  void registerOpensTheCardsPartnersAndVinsAndPrints()
  {
    cBrowseForm l=(cBrowseForm)open("ZKARTY");
    row(l.browse,"CISLO","K1");
    press(l,"PB_PARTNERI");
    cBrowseForm p=(cBrowseForm)app.selectedForm();
    assertEquals(List.of("ZKARTA_PARTNER","1","P1"),List.of(p.getName(),""+p.browse.totalRows(),p.browse.getNamedColText(0,"PARTNER")));
    press(p,"Nový řádek");
    // The new row in the partner list gets P2, so K1 ends with partners P1 and P2.
    edit(p.browse,1,"PARTNER","P2");
    assertTrue(p.save());
    assertEquals("[P1, P2]",FastXSql.query("SELECT PARTNER FROM ZKARTA_PARTNER WHERE KARTA='K1' ORDER BY PARTNER").stream().map(r -> r[0]).toList().toString());
    press(l,"PB_VIN");
    assertEquals(List.of("ZKARTA_VIN",VIN),List.of(app.selectedForm().getName(),((cBrowseForm)app.selectedForm()).browse.getNamedColText(0,"VIN")));
    assertEquals(3,((cBrowseForm)open("ZKARTY_TYPY")).browse.totalRows());
    l.menu(new cMenu(27,"zkarta"),l.browse);
    // EV has no report, so printing a K1 card only explains that no template is defined.
    assertEquals("ok: V 'Typech zákaznickych karet' není pro typ='EV' definována šablona pro tisk předání zák. karty.",lastMessage());
    row(l.browse,"CISLO",LUHN);
    l.menu(new cMenu(27,"zkarta"),l.browse);
    assertEquals("report: zk_lu zk_lu.xr|KARTA="+LUHN,lastRequest());

    // With an open SV form, a new card from the register takes its partner P2 and issue kind SV.
    cForm sv=open("SV");
    sv.setText("PARTNER","P2");
    l=(cBrowseForm)open("ZKARTY");
    l.menu(new cMenu(1,null),l.browse);
    assertEquals(List.of("P2","SV"),List.of(app.selectedForm().getText("PARTNER"),app.selectedForm().getText("ZPUSOB_VYDANI")));
    sv.dispose();
  }

  @Test
  void aCardOfTheCarCardShowsThereWhenSaved()
  {
    // The three KAR parts of car 9 join into the VIN the card is expected to take.
    sql("DELETE FROM EA01","INSERT INTO EA01 (A_KOD,PARU,KAR1,KAR1B,KAR2) VALUES (9,'P1','WF0AXX','GAJA','1234567')");
    cForm c=app.pf("AUTA_EA01","A_KOD","9");
    press(c,"PB_NEW_ZKARTA");
    cForm k=app.selectedForm();
    assertEquals(List.of("P1",VIN,"EA","9"),texts(k,"PARTNER","VIN","ZPUSOB_VYDANI","EA01_A_KOD"));
    set(k,"TYP","EV");
    set(k,"CISLO","K9");
    assertTrue(k.save());
    // After saving, the car card's card grid shows K9 at row 0.
    assertEquals("K9",((freelance.cBrowse)c.getControl("ZKARTY")).getNamedColText(0,"CISLO"));
    k.dispose();
    c.dispose();
  }
}
