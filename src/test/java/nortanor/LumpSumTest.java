/*
 * Covers lump-sum contracts ZA_PAUSALY, their approval records ZA_SCHVALPROT, the service actions
 * ZA_AKCE and the lump-sum invoicing list. rows() leaves two contracts: ID 1, valid from ten days
 * ago to ten days ahead, and ID 2, which expired yesterday, and the tests turn on which of them is
 * current. Approval numbers are created from the contract list with PB_N, booked with PB_KNIH
 * after a confirmation and listed again with PB_E.
 */
package nortanor;

import static nortanor.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;
import fastx.ctDateTime;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J12: lump-sum contracts, their approval numbers, service actions and lump-sum invoicing. */
@ExtendWith(TestApp.class)
class LumpSumTest
{
  @BeforeEach
  void rows()
  {
    start();
    // All four tables are cleared so that each test sees only these two contracts and the rows it
    // adds itself.
    sql("DELETE FROM ZA_PAUSALY","DELETE FROM ZA_SCHVALPROT","DELETE FROM FA02","DELETE FROM ZA_AKCE",
        "INSERT INTO ZA_PAUSALY (ID,SMLOUVA,PARTNER,VIN,DAT_OD,DAT_DO) VALUES (1,'S1','P1','VIN1',CURRENT_DATE-10,CURRENT_DATE+10)",
        "INSERT INTO ZA_PAUSALY (ID,SMLOUVA,PARTNER,VIN,DAT_OD,DAT_DO) VALUES (2,'S2','P2','VIN2',CURRENT_DATE-100,CURRENT_DATE-1)");
  }

  @Test
  void newApprovalNumberIsBookedAndLocked()
  {
    cBrowseForm p=(cBrowseForm)open("ZA_PAUSALY");
    assertEquals(2,p.browse.totalRows());
    // The cursor must be on contract 1 before PB_N; the form that opens is expected to carry that
    // contract's ID and VIN.
    p.browse.scrollTo(0,0);
    press(p,"PB_N");
    cBrowseForm s=(cBrowseForm)app.selectedForm();
    assertEquals("ZA_SCHVALPROT",s.getName());
    assertEquals(1,s.browse.totalRows());
    assertEquals("1",s.browse.getNamedColText("PAUSAL_ID"));
    assertEquals("VIN1",s.browse.getNamedColText("VIN"));

    // Entering the approval number fills DAT_ZAK and VYDAL_ZAK with today and the current user.
    edit(s.browse,0,"SCHVAL_ZAK","SCH-1");
    assertEquals(ctDateTime.todayStr(),s.browse.getNamedColText("DAT_ZAK"));
    assertEquals(cApplet.USER,s.browse.getNamedColText("VYDAL_ZAK"));
    assertTrue(s.save());

    s.browse.scrollTo(0,0);
    // The queued true answers the confirmation that PB_KNIH asks; booking stores the date and
    // user, after which the row refuses both editing and deleting.
    cApplet.answers.add(true);
    press(s,"PB_KNIH");
    List<String[]> r=FastXSql.query("SELECT SCHVAL_ZAK,DAT_KN,USR_KN FROM ZA_SCHVALPROT");
    assertEquals("SCH-1",r.get(0)[0]);
    assertEquals(ctDateTime.todayStr(),r.get(0)[1]);
    assertEquals(cApplet.USER,r.get(0)[2]);
    s.browse.scrollTo(0,0);
    assertFalse(s.browse.getTable().editCellAt(0,s.browse.colID("SCHVAL_ZAK")),"a booked row is not edited");
    assertFalse(s.browse.deleteRow(),"a booked row is not deleted");
    s.dispose();

    p.browse.scrollTo(0,0);
    // PB_E lists the approvals of the current contract and is expected to find only the one just
    // booked.
    press(p,"PB_E");
    cBrowseForm e=(cBrowseForm)app.selectedForm();
    assertEquals(1,e.browse.totalRows());
    e.dispose();
    p.dispose();
  }

  @Test
  void vinWithoutValidContractGetsNoApprovalNumber()
  {
    cBrowseForm p=(cBrowseForm)open("ZA_PAUSALY");
    // Row 1 is the expired contract, so PB_N only reports an error, opens no form and writes no
    // row.
    p.browse.scrollTo(1,0);
    press(p,"PB_N");
    assertEquals("err: Toto vozidlo již nemá platný paušál.",lastMessage());
    assertSame(p,app.selectedForm());
    assertEquals(0,FastXSql.query("SELECT * FROM ZA_SCHVALPROT").size());
    p.dispose();
  }

  @Test
  void actionsShowOnlyValidOnesUnlessAllAreAsked()
  {
    // A1 is current, A2 ended two days ago and A3 is blocked; by default only A1 is listed.
    sql("INSERT INTO ZA_AKCE (KOD,NAZEV,DAT_OD,DAT_DO,BLOK) VALUES ('A1','platná',CURRENT_DATE-1,CURRENT_DATE+1,NULL)",
        "INSERT INTO ZA_AKCE (KOD,NAZEV,DAT_OD,DAT_DO,BLOK) VALUES ('A2','prošlá',CURRENT_DATE-9,CURRENT_DATE-2,NULL)",
        "INSERT INTO ZA_AKCE (KOD,NAZEV,DAT_OD,DAT_DO,BLOK) VALUES ('A3','blokovaná',NULL,NULL,'A')");
    cBrowseForm a=(cBrowseForm)open("ZA_AKCE");
    assertEquals(1,a.browse.totalRows());
    assertEquals("A1",a.browse.getNamedColText("KOD"));
    a.browse.getToolbarPane();
    // The "Zobrazit vše" button has no name of its own, so it is found in the toolbar by its text;
    // it adds the expired action, and CB_BLOK then adds the blocked one.
    for (java.awt.Component c : a.browse.getToolbarPane().getComponents())
      if (c instanceof freelance.cButton && "Zobrazit vše".equals(((freelance.cButton)c).getText())) ((freelance.cButton)c).doClick();
    assertEquals(2,a.browse.totalRows());
    press(a,"CB_BLOK");
    assertEquals(3,a.browse.totalRows());
    a.dispose();
  }

  @Test
  void invoicingListsTheMonthAndOpensTheInvoiceForm()
  {
    ctDateTime t=ctDateTime.today();
    // One invoice dated today this year and one from 2000, both for contract 1; the first row of
    // the list is expected to show the current one.
    sql("INSERT INTO FA02 (ROK,DDOK,PREFIX,CDOK,ZA_PAUSAL_ID,ZA_PAUSAL_DATUM,CASTKA) VALUES ("+t.year()+",'VF','P',7,1,CURRENT_DATE,100)",
        "INSERT INTO FA02 (ROK,DDOK,PREFIX,CDOK,ZA_PAUSAL_ID,ZA_PAUSAL_DATUM,CASTKA) VALUES (2000,'VF','P',8,1,DATE '2000-01-15',100)");
    cBrowseForm f=(cBrowseForm)open("ZA_PAUSALY_FAKTURACE");
    cBrowse b=f.browse;
    assertTrue(b.totalRows()>=1);
    assertEquals("1",b.getNamedColText(0,"ID"));
    // FAKTURA joins ROK, DDOK, PREFIX and CDOK with slashes, for example the current year followed
    // by /VF/P/7.
    assertEquals(t.year()+"/VF/P/7",b.getNamedColText(0,"FAKTURA"));
    b.scrollTo(0,0);
    // PB_FAKT opens the invoice form filled with the contract's partner, its contract number and
    // the current month.
    press(f,"PB_FAKT");
    cForm form=app.selectedForm();
    assertEquals("P1",form.getText("PARTNER"));
    assertEquals("S1",form.getText("SMLOUVA"));
    assertEquals(Integer.toString(t.month()),form.getText("MESIC"));
    form.dispose();
    press(f,"PB_NEDOFAKT");
    // PB_NEDOFAKT is expected to record a request for the za_pausaly_nedofakt.hp file as the last
    // entry in cApplet.requests.
    assertEquals("hp: za_pausaly_nedofakt.hp",cApplet.requests.get(cApplet.requests.size()-1));
    f.dispose();
  }
}
