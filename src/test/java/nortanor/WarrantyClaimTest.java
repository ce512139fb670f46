/*
 * Exercises the warranty claim forms: a header on ZA09 opens job forms on ZA10, each job holding
 * part rows in ZA10_PART and transports with their damages in ZA10_TRAN and ZA10_TRAN_DAM. Each
 * test starts from empty claim tables and fills the forms through the TestApp helpers. It then
 * checks both the stored rows and the messages and requests that cApplet records. Confirmations
 * are answered ahead of time by queuing values in cApplet.answers before the action that asks.
 */
package nortanor;

import static nortanor.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cForm;
import freelance.cMenu;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J22: Ford OWS warranty claims, header ZA09 and jobs ZA10. */
@ExtendWith(TestApp.class)
class WarrantyClaimTest
{
  @BeforeEach
  void rows()
  {
    start();
    // Empties every claim table so counts such as one header row or zero part rows do not depend
    // on earlier tests.
    sql("DELETE FROM ZA09","DELETE FROM ZA10","DELETE FROM ZA10_PART","DELETE FROM ZA10_TRAN","DELETE FROM ZA10_TRAN_DAM");
  }

  /**
   * Fills the four header fields the tests rely on, so clearing ADVISOR_ID alone is enough to show
   * its required-field message.
   */
  cForm header()
  {
    cForm h=open("ZA09");
    h.setText("IDOBJ","500");
    h.setText("DEALER","D1");
    h.setText("RO_OPEN","R1");
    h.setText("ADVISOR_ID","A1");
    return h;
  }

  @Test
  void claimWithJobsAndRows()
  {
    cForm h=header();
    // Adding a job is expected to store the header first, which the next assertion reads from
    // ZA09.
    press(h,"PB_ADDJOB");
    assertEquals(1,FastXSql.query("SELECT * FROM ZA09 WHERE IDOBJ=500 AND DEALER='D1'").size());
    cForm j=app.selectedForm();
    assertEquals("ZA10",j.getName());
    assertEquals("500",j.getText("IDOBJ"));
    j.setText("CLAIM_TYPE","12");
    j.setText("COMPLETION","hotovo");
    j.setText("ODOMETER_CLOSE","1200");
    // A part row is tied to the job by JOBID, so the job must be stored before its first row; the
    // non-empty ID read next proves it was.
    press(j,"PB_ADDPART");
    String id=j.getText("ID");
    assertFalse(cApplet.nullStr(id),"the job is saved before its first row");
    cBrowse parts=(cBrowse)j.getControl("ZA10_PART");
    assertEquals(1,parts.totalRows());
    edit(parts,0,"PART_NO","XS-100");
    assertTrue(j.save());
    assertEquals(List.of("XS-100"),FastXSql.query("SELECT PART_NO FROM ZA10_PART WHERE JOBID="+id).stream().map(r -> r[0]).toList());

    // The header's job browse only shows the job once the job has been saved, so this check must
    // follow the save above.
    cBrowse jobs=(cBrowse)h.getControl("ZA10");
    assertEquals(1,jobs.totalRows(),"the header lists the job after the job's save");
    jobs.scrollTo(0,0);
    h.menu(new cMenu(32,null),jobs);
    assertEquals(id,app.selectedForm().getText("ID"));
    app.selectedForm().dispose();

    // The queued true confirms the job's delete; its part rows must go with it and the header's
    // job browse must empty too.
    cApplet.answers.add(true);
    j.menu(new cMenu(15,null),null);
    assertEquals(0,FastXSql.query("SELECT * FROM ZA10").size());
    assertEquals(0,FastXSql.query("SELECT * FROM ZA10_PART").size());
    assertEquals(0,jobs.totalRows());
    j.dispose();

    press(h,"PB_XML");
    // PB_XML sends a request naming ows2xml with the header's IDOBJ, checked on the last recorded
    // request.
    assertTrue(cApplet.requests.get(cApplet.requests.size()-1).startsWith("wro: ows2xml|IDOBJ=500"));
    cApplet.answers.add(true);
    h.menu(new cMenu(15,null),null);
    assertEquals(0,FastXSql.query("SELECT * FROM ZA09").size());
    // Deleting the header must not raise a not-found error from the form rereading its now missing
    // row.
    assertFalse(cApplet.messages.contains("err: Záznam nebyl nalezen."),"the refresh after the delete finds nothing and says nothing");
    h.dispose();
  }

  @Test
  void requiredFieldsOfHeaderAndClaimType()
  {
    cForm h=header();
    h.setText("ADVISOR_ID","");
    assertFalse(h.getControl("ADVISOR_ID").onValidate());
    assertEquals("ok: Položka ADVISOR_ID nevyplněna!",lastMessage());
    assertFalse(h.save());
    assertEquals(0,FastXSql.query("SELECT * FROM ZA09").size());
    h.dispose();

    cForm j=open("ZA10");
    j.setText("COMPLETION","hotovo");
    // Claim type 21 requires CUST_CODE, so adding a part is refused and no row is created while
    // the job is unsaved.
    j.setText("CLAIM_TYPE","21");
    j.getControl("CLAIM_TYPE").onValidate();
    press(j,"PB_ADDPART");
    assertEquals("ok: Položka CUST_CODE nevyplněna pro CLAIM_TYPE='21'!",lastMessage());
    assertEquals(0,((cBrowse)j.getControl("ZA10_PART")).totalRows(),"no row before the header is saved");
    // Type 12 requires ODOMETER_CLOSE instead, so the save fails with that message until the
    // odometer is filled.
    j.setText("CLAIM_TYPE","12");
    j.getControl("CLAIM_TYPE").onValidate();
    assertFalse(j.save());
    assertEquals("ok: Položka ODOMETER_CLOSE nevyplněna pro CLAIM_TYPE='12'!",lastMessage());
    j.setText("ODOMETER_CLOSE","100");
    assertTrue(j.save());
    press(j,"PB_ADDPART");
    cBrowse parts=(cBrowse)j.getControl("ZA10_PART");
    // Type A1 requires APPEAL_CODE on each part row as well, so clearing it in row 0 is reported
    // even though the job's own field is filled.
    j.setText("CLAIM_TYPE","A1");
    j.getControl("CLAIM_TYPE").onValidate();
    j.setText("APPEAL_CODE","H1");
    edit(parts,0,"APPEAL_CODE","");
    assertEquals("ok: Položka ZA10_PART.APPEAL_CODE nevyplněna pro CLAIM_TYPE='A1'!",lastMessage());
    j.dispose();
  }

  @Test
  void transportDamagesOfTheCurrentTransport()
  {
    // Damage 1 belongs to transport 1 and damage 2 to transport 3, the only transport of job 7, so
    // the damage list must show just D3.
    sql("INSERT INTO ZA10 (ID,IDOBJ,CLAIM_TYPE,COMPLETION) VALUES (7,500,'51','x')",
        "INSERT INTO ZA10_TRAN (ID,JOBID,DELIVERY_DOC) VALUES (3,7,'DL3')",
        "INSERT INTO ZA10_TRAN_DAM VALUES (1,1,'D1','jiná přeprava')",
        "INSERT INTO ZA10_TRAN_DAM VALUES (2,3,'D3','tato přeprava')");
    cForm j=app.pf("ZA10","ID","7");
    cBrowse tran=(cBrowse)j.getControl("ZA10_TRAN");
    tran.scrollTo(0,0);
    press(j,"PB_TRAN_DAM");
    cBrowse dam=((freelance.cBrowseForm)app.selectedForm()).browse;
    assertEquals(1,dam.totalRows());
    assertEquals("D3",dam.getNamedColText("DAMAGE_CODE"));
    // The listed damage is opened and deleted after confirmation; the other transport's damage 1
    // must remain.
    press(app.selectedForm(),"Otevřít");
    cApplet.answers.add(true);
    press(app.selectedForm(),"Smazat");
    assertEquals(List.of("1"),FastXSql.query("SELECT ID FROM ZA10_TRAN_DAM").stream().map(r -> r[0]).toList(),"the damage opened is deleted");
    // Closes the damage form and the list it was opened from before the job itself.
    app.selectedForm().dispose();
    app.selectedForm().dispose();
    j.dispose();
  }
}
