/*
 * Sets up the rental module and tests its bridge from work orders, the car card with its transfer
 * to another centre, and the rental record. The setup starts the application, closes every frame
 * and empties the module's tables. It then seeds car 1 (plate '1A1 0001', stock row 71, centre S1,
 * price list C1), partner P9 and a fuel price, and clears the message, answer and request queues.
 * The static helpers set fields as a user would, wait for deferred refreshes, insert rentals and
 * read back fields, cells and rows; RentalListsTest reuses them by static import. Replies to
 * prompts are queued in cApplet.answers beforehand and are used in order.
 */
package nortanor;

import static nortanor.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;
import fastx.Resource;
import freelance.Views;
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

/** J24 the rental module bridge; J25 the rental car card and its transfer to a centre; J26 the rental record. */
@ExtendWith(TestApp.class)
class RentalTest
{
  @BeforeEach
  void rows()
  {
    start();
    // Closing every frame left by an earlier test means sel() can only return a form that this
    // test opened.
    for (javax.swing.JInternalFrame f : app.desktop.getAllFrames()) f.dispose();
    sql("DELETE FROM PAAUTA","DELETE FROM PATP","DELETE FROM PA01","DELETE FROM PAAUTA_STRED","DELETE FROM PAC01","DELETE FROM PAC_PHM",
        "DELETE FROM PA00","DELETE FROM NZ153","DELETE FROM NZA46","DELETE FROM ZA01","DELETE FROM NZ175","DELETE FROM SC01",
        "DELETE FROM EB01","DELETE FROM NZ137","DELETE FROM NZ171","DELETE FROM PA04","DELETE FROM PNEU","DELETE FROM PAAUTA_PHM",
        "INSERT INTO NZ153 (KOD,NAZEV,ZAVOD) VALUES ('S1','Praha','PHA'),('S2','Brno','BRN')",
        "INSERT INTO NZA46 (KOD,NAZEV) VALUES ('P9','Pavel Malý')",
        "INSERT INTO NZ175 (KOD,NAZEV,POV_SER) VALUES ('S1','Servis','A')",
        "INSERT INTO SC01 (ID,VYR_CIS) VALUES (71,'WF0XXXGCDX1111111')",
        "INSERT INTO PAAUTA (A_KOD,SC_ID,STRED,CENIK,KJ) VALUES (1,71,'S1','C1','KJ1')",
        "INSERT INTO PATP (A_KOD,SPZ,NADRZ,PROVOZ_DAT,PALIVO) VALUES (1,'1A1 0001',50,DATE '2020-01-01','N')",
        "INSERT INTO PAC01 (KOD,C1,C2,C3,C4,CM,CT,CV,CREADY,KAUCE,LIM_KM,LIM_KMKC) VALUES ('C1',1000,900,800,700,15000,5000,2000,500,10000,200,5)",
        "INSERT INTO PAC_PHM VALUES ('N',40)");
    // Emptied so lastMessage, lastRequest and the answer queue only reflect the current test.
    cApplet.messages.clear();
    cApplet.answers.clear();
    cApplet.requests.clear();
  }

  /** Sets a field and leaves it, as the user does (a refused value goes back); answers whether the value was taken. */
  static boolean val(cForm f, String n, String v)
  {
    String o=f.getText(n);
    f.setText(n,v);
    boolean ok=f.getControl(n).onValidate();
    // The old value comes back only when the field was refused and still holds the typed text; if
    // validation itself rewrote the field, its value is kept.
    if (!ok && v.equals(f.getText(n))) f.setText(n,o);
    return ok;
  }

  /** Lets the refreshes the program defers (invokeLater) run, as they do after the user's action. */
  static void idle()
  {
    // enter() blocks while still dispatching events; exit is queued behind the events already
    // pending, so every earlier invokeLater task runs before this returns.
    java.awt.SecondaryLoop l=java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
    javax.swing.SwingUtilities.invokeLater(l::exit);
    l.enter();
  }

  /**
   * Takes the first row only; a query that returns no rows throws here.
   */
  static List<String> row(String q) { return List.of(FastXSql.query(q).get(0)); }

  /**
   * Throws ClassCastException if the selected form is not a list.
   */
  static cBrowse browse() { return ((cBrowseForm)sel()).browse; }

  /** A rental of car 1 from the 1st to the 4th of March (open, unless returned). */
  static void rental(int id, String typ, String vra)
  {
    // vra is pasted into the SQL as it is, so callers pass "NULL" or a TIMESTAMP literal. The
    // period (1 to 4 March 2026, 08:00), partner P9, driver Jan and KALKULOVAT 'F' are fixed.
    sql("INSERT INTO PA01 (A_KOD,ID_AUTO,TYP,KALKULOVAT,DAT_OD,DAT_DO,DAT_OD_UCT,DAT_DO_UCT,DAT_VRA,PARTNER,F_PARTNER,N_RIDIC) VALUES ("+id+",1,'"+typ
        +"','F',TIMESTAMP '2026-03-01 08:00:00',TIMESTAMP '2026-03-04 08:00:00',TIMESTAMP '2026-03-01 08:00:00',TIMESTAMP '2026-03-04 08:00:00',"+vra+",'P9','P9','Jan')");
  }

  /** A control of a browse's toolbar. */
  static freelance.cControl tool(cForm f, String n) { return (freelance.cControl)swinglance.Form.getComponent(f.getContentPane(),n); }

  static void refused(cForm f, String msg) { assertFalse(f.save(),msg); assertEquals("err: "+msg,lastMessage()); }

  static List<String> cells(cBrowse b, String col) { return java.util.stream.IntStream.range(0,b.totalRows()).mapToObj(i -> b.getNamedColText(i,col)).toList(); }

  static String lastRequest() { return cApplet.requests.get(cApplet.requests.size()-1); }

  static cForm sel() { return app.selectedForm(); }

  /** Asserts the values of fields, "NAME=value" (_NAME: the form's view). */
  static void is(cForm f, String... v)
  {
    // split with a limit of 2 cuts at the first '=' only, so an expected value may itself contain
    // '='.
    for (String s : v) { String[] p=s.split("=",2); assertEquals(p[1],"_NAME".equals(p[0])? f.getName() : f.getText(p[0]),p[0]); }
  }

  /** Sets a server parameter (null = unset). */
  static void param(String k, String v)
  {
    Resource p=cApplet.resources.findResource("params"), r=p.findResource(k);
    // A missing parameter is added first; a null value then stands for unset.
    if (r==null) r=p.addChild(k,null,null);
    r.sData=v;
  }

  /** Chooses the rental module and lets the bridge look it up again. */
  static void module(String m) throws Exception
  {
    param("PA_MODULE",m);
    java.lang.reflect.Field f=PAApp.class.getDeclaredField("implName");
    // implName is a static field, so clearing it makes the next PAApp call look the module up
    // again; module(null) puts the default back.
    f.setAccessible(true);
    f.set(null,null);
  }

  @Test
  void workOrderOpensOrCreatesItsRentalThroughTheBridge() throws Exception
  {
    sql("INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,PARTNER,DAT_ZAHAJ) VALUES (2026,'ZA','S1',1,'P9',CURRENT_TIMESTAMP)");
    // IDOBJ is generated by the database, so it is read back to compare with what the rental
    // stores in ZAK_ID.
    String idobj=FastXSql.query("SELECT IDOBJ FROM ZA01").get(0)[0];
    cForm z=open("2026/ZA/S1/1");
    assertNull(PAApp.getPronajemByIDOBJ(idobj));
    // Replies yes to the prompt PB_EDITNV shows when the order has no rental yet.
    cApplet.answers.add(true);
    press(z,"PB_EDITNV");
    cForm f=sel();
    is(f,"_NAME=PA_BASIC_PA01","ZAK_ID="+idobj);
    assertTrue(val(f,"ID_AUTO","1"));
    assertTrue(val(f,"TYP","P"));
    f.setText("N_RIDIC","Jan Novák");
    assertTrue(f.save());
    assertEquals("1",PAApp.getPronajemByIDOBJ(idobj));
    f.dispose();
    // Now that a rental exists, the same button opens it, with no prompt.
    press(z,"PB_EDITNV");
    is(sel(),"_NAME=PA_BASIC_PA01","A_KOD=1","ID_AUTO=1");
    assertTrue(PAApp.evalPronajem("1"));
    assertFalse(PAApp.evalPronajem("2"));
    PAApp.openAuto("1");
    is(sel(),"_NAME=PA_BASIC_AUTO","SPZ=1A1 0001");

    // With module "x.pa_null", every bridge call below opens nothing and finds nothing; finally
    // restores the module so later tests get the real one.
    module("x.pa_null");
    try
    {
      int n=app.desktop.getAllFrames().length;
      PAApp.openPronajem("1");
      PAApp.newPronajemByIDOBJ(idobj);
      assertEquals(n,app.desktop.getAllFrames().length,"nothing opens");
      assertNull(PAApp.getPronajemByIDOBJ(idobj));
      assertFalse(PAApp.evalPronajem("1"));
    }
    finally { module(null); }
  }

  @Test
  void newCarCardTakesTheStockCarsDataAndIsSaved()
  {
    // Stock car 70 carries the data the card should take over: centre S2, plate, model FOC with a
    // 55-litre tank and body type HB.
    sql("INSERT INTO SC01 (ID,VYR_CIS) VALUES (70,'WF0XXXGCDX7654321')","INSERT INTO NZ171 VALUES ('HB','Hatchback')",
        "INSERT INTO EB01 (A_KOD,SCID,KJ,PARU,STRED,SPZN,KMOD,KTKA) VALUES (5,70,'KJ70','P9','S2','2B2 2222','FOC','HB')",
        "INSERT INTO NZ137 (KOD,NAZEV,KMOD1,NADRZ) VALUES ('FOC','Focus','F1',55)");
    cForm f=open("PA_BASIC_AUTO");
    // A "no" reply is queued for the prompt the refusal shows; the refusal happens because car 1
    // already uses stock car 71.
    cApplet.answers.add(false);
    assertFalse(val(f,"SC_ID","71"),"a second car of the same inventory is refused");
    assertTrue(cApplet.messages.get(0).contains("existuje vozidlo s kódem inventáře 71"));
    assertTrue(val(f,"SC_ID","70"));
    is(f,"KJ=KJ70","STRED=S2","N_STRED=Brno","SPZ=2B2 2222","MODEL_EA=FOC","N_MODEL_EA=Focus","TPMODEL=Focus","NADRZ=55","KAROS_DRUH=Hatchback","PROVOZOVATEL=P9","KAROS_ID=WF0XXXGCDX7654321");
    cApplet.answers.add(true);
    // The queued "yes" lets the monthly amount be copied into PP_CELKEM_KC; VP_SUMA is 5000 + 800.
    assertTrue(val(f,"PP_MES_KC","5000"));
    assertTrue(val(f,"PP_POJ_KC","800"));
    is(f,"VP_SUMA=5800","PP_CELKEM_KC=5000"); // the sum is copied only when the user agrees
    // The reply to the STK prompt becomes DAT_STK; the prompt itself is logged as "params: datum
    // STK".
    cApplet.answers.add(new String[]{"01.02.2030"});
    assertTrue(val(f,"SPZ_DAT","01.02.2026"));
    assertEquals("params: datum STK",lastMessage());
    assertEquals("01.02.2030",f.getText("DAT_STK"));
    cApplet.answers.add(new String[]{"01.02.2032"});
    assertTrue(val(f,"SPZ_DAT","01.03.2026"));
    assertEquals("01.02.2032",f.getText("DAT_STK"),"asked from the inspection date, not the registration date");
    // DAT_STK is cleared so that saving prompts again, and the queued 02.02.2030 is what gets
    // stored.
    f.setText("DAT_STK","");
    cApplet.answers.add(new String[]{"02.02.2030"});
    assertTrue(f.save());
    // The saved car gets A_KOD 2, next to car 1, and its PATP row with plate and tank is written
    // too.
    assertEquals(List.of("2","S2","KJ70","5000","02.02.2030","2B2 2222","55"),
                 row("SELECT A.A_KOD,A.STRED,A.KJ,A.PP_CELKEM_KC,A.DAT_STK,T.SPZ,T.NADRZ FROM PAAUTA A JOIN PATP T ON T.A_KOD=A.A_KOD WHERE A.SC_ID=70"));
    assertEquals("2",f.getText("A_KOD"));
    assertEquals("5800",f.getText("VP_SUMA"),"the load sums the costs");
  }

  @Test
  void openRecordsLockTheCarsRetirementAndTransfer()
  {
    rental(1,"P","NULL");
    rental(2,"R","NULL");
    // Rental 2 becomes a reservation starting in June 2027, which later blocks a retirement date
    // before it.
    sql("UPDATE PA01 SET DAT_OD=TIMESTAMP '2027-06-01 08:00:00' WHERE A_KOD=2");
    PAApp.openAuto("1");
    cForm f=sel();
    assertTrue(f.getText("NEUKONCENE_TXT").contains("neukončené záznamy"));
    assertFalse(f.getControl("PREV_DAT").isEnabled());
    assertFalse(val(f,"PROD_DAT","01.05.2026"),"no sale while a record is open");
    // The button lists the car's unfinished records; idle lets the list fill. Only rental 1 shows,
    // because rental 2 is a reservation.
    press(f,"PB_NEUKONCENE");
    idle();
    assertEquals(List.of("1"),cells(browse(),"A_KOD"));
    f.setFocus();
    press(f,"PB_MOVESTRED");
    cForm t=sel();
    assertFalse(val(t,"DATUM","01.05.2026"));
    assertTrue(lastMessage().contains("existují neukončené záznamy v kalendáři využití"),lastMessage());
    assertFalse(t.save());

    // Returning rental 1 clears the open-record lock; after refresh the retirement date can be
    // edited, but not before the June 2027 reservation.
    sql("UPDATE PA01 SET DAT_VRA=DAT_DO WHERE A_KOD=1");
    f.refresh();
    assertEquals("",f.getText("NEUKONCENE_TXT"));
    assertTrue(f.getControl("PREV_DAT").isEnabled());
    assertFalse(val(f,"PREV_DAT","01.05.2027"));
    assertEquals("err: Na vozidlo existují plánované rezervace, nelze vyřadit.",lastMessage());
    assertTrue(val(f,"PREV_DAT","01.07.2027"));
  }

  @Test
  void carMovesToAnotherCentre()
  {
    PAApp.openAuto("1");
    cForm f=sel();
    press(f,"PB_MOVESTRED");
    cForm t=sel();
    // No transfer exists yet, so the date defaults to today.
    is(t,"_NAME=PA_BASIC_STRED_PREVOD","AUTO_KOD=1","SPZ=1A1 0001","STRED_AKT=S1","DATUM="+ctDateTime.todayStr()); // no transfer yet: today
    assertTrue(val(t,"STRED","S2"));
    assertTrue(t.save());
    assertEquals(List.of("S2"),row("SELECT STRED FROM PAAUTA WHERE A_KOD=1"));
    is(f,"STRED=S2","N_STRED=Brno"); // the open car card shows the new centre
    assertEquals("S2",((cBrowse)f.getControl("PA_BASIC_PAAUTA_STRED")).getNamedColText(0,"STRED"));
    // After the transfer dated today, the next default is tomorrow, and today is refused because
    // it is not after the last transfer.
    assertEquals(ctDateTime.today().addDays(1).getDateString(),t.getText("DATUM"),"the day after the last transfer");
    assertFalse(val(t,"DATUM",ctDateTime.todayStr()));
    assertTrue(lastMessage().startsWith("ok: Datum musí být větší než poslední datum"),lastMessage());
  }

  @Test
  void carCardButtonsStepDatesAndOpenTheCarsLists()
  {
    rental(1,"P","TIMESTAMP '2026-03-04 08:00:00'");
    // Tyre 1 and fuel draw 1 belong to car 1; tyre 2 and draw 2 do not, so each list opened from
    // the card must show exactly one row.
    sql("INSERT INTO PNEU (ID,TYP,ID_PAAUTA) VALUES (1,'Firemní',1),(2,'Firemní',NULL)",
        "INSERT INTO PAAUTA_PHM (ID,DATUM,ID_AUTO,POCET_MJ) VALUES (1,CURRENT_DATE,1,30),(2,CURRENT_DATE,2,10)",
        "UPDATE PAAUTA SET INT_PROH=15000,NASL_PROH=30000,INT_PROH_MES=6,NASL_PROH_DAT=DATE '2026-01-31',DAT_STK=DATE '2027-05-01' WHERE A_KOD=1");
    PAApp.openAuto("1");
    cForm f=sel();
    press(f,"PB_NASL_KM");
    press(f,"PB_NASL_DAT");
    press(f,"PB_DAT_STK");
    // Each button steps its date or mileage by the card's interval: 30000 + 15000 km, 31.01 + 6
    // months = 31.07.2026, and the inspection 01.05.2027 + 2 years.
    is(f,"NASL_PROH=45000","NASL_PROH_DAT=31.07.2026","DAT_STK=01.05.2029");
    for (String[] b : new String[][]{{"PB_KALENDAR","PA_BASIC_PA01","A_KOD","1"},{"PB_KALENDAR_MESIC","PA_BASIC_PAVYUZ","A_KOD","1"},
                                     {"PB_CERPANI_PHM","PA_BASIC_CERPANI","POCET_MJ","30"},{"PB_PNEU","PNEU","ID","1"}})
    {
      // Focus goes back to the card before each press because the previous press selected the list
      // it opened.
      f.setFocus();
      press(f,b[0]);
      idle();
      assertEquals(List.of(b[1],1,b[3]),List.of(sel().getName(),browse().totalRows(),browse().getNamedColText(0,b[2])),b[0]);
    }
    press(f,"PB_AUTA_SHOWRELATED");
    assertTrue(Views.htmlResult.contains("WF0XXXGCDX1111111"),Views.htmlResult);
    freelance.plus.transfers.DataTransfers.cDropTarget t=new freelance.plus.transfers.DataTransfers.cDropTarget();
    t.files.add(new java.io.File("/tmp/tp.pdf"));
    // Dropping a file onto the card sends a DMS request keyed by table and car code with the file
    // name.
    assertTrue(f.uniEval.drop(t));
    assertEquals("dms: PAAUTA:1 tp.pdf",lastRequest());

    // Command 6 copies the card with an empty key; saving creates car 2 with the same plate, and
    // the confirmed command 15 deletes it again.
    f.menu(new cMenu(6,"dok"),null);
    assertEquals("",f.getText("A_KOD"));
    assertTrue(f.save());
    assertEquals(List.of("2","1A1 0001"),row("SELECT A.A_KOD,T.SPZ FROM PAAUTA A JOIN PATP T ON T.A_KOD=A.A_KOD WHERE A.A_KOD=2"),"a copy of the car");
    cApplet.answers.add(true);
    f.menu(new cMenu(15,null),null);
    assertEquals(List.of("1"),row("SELECT COUNT(*) FROM PAAUTA"));
    assertEquals("",f.getText("A_KOD"));
  }

  @Test
  void newRentalFromTheCalendarIsPricedAndReturned()
  {
    sql("INSERT INTO PAC01 (KOD,POPIS,PRISL,C1,C2) VALUES ('SED','Sedačka','A',60,50)","DELETE FROM PAC_PRIPL",
        "INSERT INTO PAC_PRIPL VALUES ('DRV','Přistavení',300,'N')");
    rental(5,"P","TIMESTAMP '2026-03-04 08:00:00'");
    // The returned rental 5 records the mileage, fuel and damage at its return, and the new record
    // starts from these.
    sql("UPDATE PA01 SET V_TACH=1000,V_PHM=100,V_ZAVADY='škrábanec'");
    cForm b=open("PA_BASIC_PA01");
    tool(b,"FID_AUTO").setText("1");
    tool(b,"DATUM").setText("10.03.2026");
    // PB_NEW uses the filter's car and day, so the new record starts on 10.03.2026.
    press(b,"PB_NEW");
    cForm f=sel();
    // the car's rates and its state at the last return
    is(f,"ID_AUTO=1","DAT_OD=10.03.2026 08:00:00","DAT_DO=10.03.2026 18:00:00","DNI=1","CC1=1000","PRON_KC=1000","KAUCE_KC=10000","P_TACH=1000","P_ZAVADY=škrábanec");
    assertTrue(val(f,"TYP","P"));
    assertEquals("F",f.getText("KALKULOVAT"));
    assertTrue(val(f,"DAT_DO","20.03.2026 19:00"));
    // From 10.03 08:00 to 20.03 19:00 counts as 11 days; 9900 equals 11 × 900, the C2 rate of
    // price list C1.
    is(f,"DNI=11","PRON_KC=9900","DAT_DO_UCT=20.03.2026 19:00");
    assertTrue(val(f,"SLEVA","10"));
    assertTrue(val(f,"PRIRAZKA","5"));
    // 9900 − 10 % = 8910, then + 5 % = 9355.5.
    assertEquals("9355.5",f.getText("SPRON_KC"));
    assertTrue(val(f,"P1","SED"));
    assertTrue(val(f,"D1","DRV"));
    // The seat costs 11 days × 50 = 550; the delivery is a flat 300.
    is(f,"PS1=50","PKC1=550","DS1=300","DKC1=300");
    f.setText("N_RIDIC","Jan Novák");
    assertTrue(f.save());
    // The saved record is A_KOD 6, after rental 5.
    assertEquals(List.of("P","9355.5"),row("SELECT TYP,SPRON_KC FROM PA01 WHERE A_KOD=6"));

    press(f,"PB_VYBREAD");
    // PB_VYBREAD fills the return with the end date and the start state, and records the
    // upper-case user as UKONCIL.
    is(f,"DAT_VRA=20.03.2026 19:00:00","DAT_DO_UCT=20.03.2026 19:00:00","V_TACH=1000","V_PHM=100","UKONCIL="+cApplet.USER.toUpperCase());
    assertTrue(val(f,"V_TACH","4500"));
    assertEquals("6500",f.getText("FAKT_LIMKC"),"(3500 km - 11 days x 200 km) x 5 Kč");
    assertTrue(val(f,"V_PHM","50"));
    // After the fuel state drops from 100 to 50 on the 50-litre tank, PHM_L reads 25 and PHM_KC
    // shows the 40 from PAC_PHM for fuel 'N'.
    is(f,"PHM_L=25","PHM_KC=40");
    f.setText("V_ZAVADY","");
    refused(f,"Vyplňte stavová pole Vrácení vozu (závady, PHM, KM).");
    f.setText("V_ZAVADY","žádné");
    assertTrue(f.save());
    assertFalse(f.getControl("TYP").isEnabled(),"a returned record is locked");
  }

  @Test
  void rentalPriceFollowsTheChosenRate()
  {
    rental(1,"P","NULL");
    PAApp.openPronajem("1");
    cForm f=sel();
    assertTrue(val(f,"ID_AUTO","1"));
    // Three days at C1's 1000 per day.
    is(f,"DNI=3","PRON_KC=3000");
    // Each row is {field, value, expected PRON_KC}; values are not undone between rows, so each
    // row relies on the ones before it, up to C1 = 800 giving 3 × 800 = 2400.
    String[][] cases={{"SAZBA_SELECT","CV","2000"},{"SAZBA_SELECT","CM","1500"},{"SAZBA_SELECT","A","3000"},{"READY","A","500"},
                      {"READY","N","3000"},{"JE_SPLKAL","A","1451.61"},{"JE_SPLKAL","N","3000"},{"SMLUVNI","A","3000"},{"C1","800","2400"}};
    for (String[] c : cases)
    {
      assertTrue(val(f,c[0],c[1]));
      assertEquals(c[2],f.getText("PRON_KC"),c[0]+"="+c[1]);
    }
    assertTrue(val(f,"PRIRAZKA","20"));
    // 2400 + 20 % surcharge = 2880.
    assertEquals("2880",f.getText("SPRON_KC"));
    assertTrue(val(f,"SPRON_KC","1200"));
    // The price is worked back from the total: 1200 / 1.2 = 1000.
    assertEquals("1000",f.getText("PRON_KC"),"the price before the surcharge");
    assertTrue(val(f,"DNI","5"));
    assertEquals("yesNo: Přejete si přepočítat Datum do?",lastMessage());
    // With no answer queued, the program still moves DAT_DO_UCT on to 1 March + 5 days, and the
    // price becomes 5 × 800 = 4000.
    is(f,"DAT_DO_UCT=06.03.2026 08:00","PRON_KC=4000");
    f.setText("LIM_KM_READY","100");
    f.setText("V_TACH","1200");
    // The 1200 km reading exceeds the 100 km Ready limit, and no time limit is set, so Ready is
    // refused.
    assertFalse(val(f,"READY","A"),"Ready over its km limit, with no time limit");
    assertEquals("err: Byl překročen kilometrový limit Ready sazby, bude použita standardní.",lastMessage());
  }

  @Test
  void rentalDatesNeedTimeOrderAndAnOpenPeriod()
  {
    // The calendar is closed up to 28.02.2026 12:00, which the record shows as DAT_UZAV.
    sql("INSERT INTO PA00 VALUES (1,TIMESTAMP '2026-02-28 12:00:00')");
    rental(1,"P","NULL");
    PAApp.openPronajem("1");
    cForm f=sel();
    assertEquals("28.02.2026 12:00:00",f.getText("DAT_UZAV"));
    assertFalse(val(f,"DAT_DO","05.03.2026"));
    assertEquals("err: Vyplňte datum a čas ... DO.",lastMessage());
    assertFalse(val(f,"DAT_OD","27.02.2026 10:00"));
    assertEquals("err: Datum zasahuje do uzavřeného období.",lastMessage());
    // An end before the start is accepted, but it is moved to one day after DAT_OD (01.03 08:00)
    // and a message is shown.
    assertTrue(val(f,"DAT_DO","28.02.2026 18:00"));
    assertEquals("err: Datum DO musí být větší než datum OD. DO bylo posunuto.",lastMessage());
    assertEquals("02.03.2026 08:00",f.getText("DAT_DO"));
    assertFalse(val(f,"DAT_VRA","01.03.2026 07:00"));
    assertEquals("err: Datum vrácení musí být větší než datum OD.",lastMessage());
    // The accounting start is refused because 20.02 lies inside the closed period.
    assertFalse(val(f,"DAT_OD_UCT","20.02.2026 08:00"));
  }

  @Test
  void recordTypeSetsItsCalculationSectionsAndOwnCompany()
  {
    // Partner P1 is the only row in REGDPH, valid from 2010 with no end; choosing type D below
    // fills it in as partner.
    sql("DELETE FROM REGDPH","INSERT INTO REGDPH VALUES ('P1',DATE '2010-01-01',NULL)","INSERT INTO NZA46 (KOD,NAZEV) VALUES ('P1','Autosalon')");
    cForm f=open("PA_BASIC_PA01");
    press(f,"PB_NEW");
    f=sel();
    assertTrue(val(f,"TYP","O"));
    assertEquals("N",f.getText("KALKULOVAT"));
    assertTrue(f.getComponent("SECT_SERVIS").isVisible());
    assertFalse(f.getComponent("SECT_KALKULACE").isVisible());
    assertTrue(val(f,"TYP","D"));
    // Type D sets KALKULOVAT to F and uses P1 as both partner and invoice partner.
    is(f,"KALKULOVAT=F","PARTNER=P1","F_PARTNER=P1","N_PARTNER=Autosalon");
    assertTrue(f.getComponent("STRED").isVisible());
    assertTrue(f.getComponent("SECT_FAKTURACE").isVisible());
    assertTrue(((freelance.cEdit)f.getControl("RIDIC")).relation.startsWith("NZ401"),"employees drive on loans to centres");
    assertTrue(val(f,"TYP","R"));
    assertEquals("K",f.getText("KALKULOVAT"));
    assertTrue(((freelance.cEdit)f.getControl("RIDIC")).relation.startsWith("PA_BASIC_NZA46_RID"));
    sql("DELETE FROM NZA46_RID","INSERT INTO NZA46_RID (RC,PARTNER,PRIJMENI,JMENO,TITUL) VALUES ('1','P1','Novák','Jan',NULL),('2','P9','Svoboda','Eva','')");
    // The picker first shows one of the two drivers; PB_ALL shows both, and command 32 copies the
    // first row into RIDIC and N_RIDIC.
    cBrowseForm p=openPicker(f,"RIDIC");
    assertEquals(1,p.browse.totalRows());
    press(p,"PB_ALL");
    assertEquals(2,p.browse.totalRows(),"all drivers");
    p.menu(new cMenu(32,null),p.browse);
    is(f,"RIDIC=1","N_RIDIC=Novák Jan ");
  }

  @Test
  void rentalTakesTheStartedWorkOrdersPartnerAndObject()
  {
    sql("INSERT INTO NZ175 (KOD,NAZEV,POV_GAR) VALUES ('G1','Záruka','A')","INSERT INTO NZA46 (KOD,NAZEV) VALUES ('P1','Autosalon')",
        "INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,PARTNER) VALUES (2026,'ZA','S1',1,'P9')",
        "INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,PARTNER,PROVOZOVATEL,POV_GAR,DAT_ZAHAJ) VALUES (2026,'ZA','G1',2,'P9','P1','A',CURRENT_TIMESTAMP)");
    String idobj=FastXSql.query("SELECT IDOBJ FROM ZA01 WHERE CDOK=2").get(0)[0];
    rental(1,"P","NULL");
    PAApp.openPronajem("1");
    cForm f=sel();
    assertTrue(val(f,"ZAROK","2026"));
    assertTrue(val(f,"ZAPREFIX","S1"));
    // Order 1 is refused because it was never started.
    assertFalse(val(f,"ZACDOK","1"));
    assertEquals("err: Zakázka nebyla zahájena (datum zahájení je prázdné).",lastMessage());
    assertTrue(val(f,"ZAPREFIX","G1"));
    press(f,"PB_ZAK");
    cBrowseForm z=(cBrowseForm)sel();
    // PB_ZAK lists the started orders of prefix G1, which is only order 2.
    assertEquals(List.of("ZA01",1,"2"),List.of(z.getName(),z.browse.totalRows(),z.browse.getNamedColText(0,"CDOK")),"open orders of the prefix");
    z.browse.scrollTo(0,0);
    z.menu(new cMenu(32,null),z.browse);
    // Picking the order fills its keys and replaces the partner with the order's operator, with an
    // "ok" message.
    is(f,"ZAROK=2026","ZADDOK=ZA","ZAPREFIX=G1","ZACDOK=2","ZAK_ID="+idobj,"PARTNER=P1"); // the vehicle's operator on warranty
    assertTrue(cApplet.messages.contains("ok: Byl upraven partner dle zakázky."));
    press(f,"PB_ZAK");
    is(sel(),"DDOK=ZA","CDOK=2");
    f.setFocus();
    f.setText("KALKULOVAT","G");
    assertTrue(f.save());
    // The saved record keeps the order's IDOBJ and the G1 prefix.
    assertEquals(List.of(idobj,"G1"),row("SELECT ZAK_ID,ZAPREFIX FROM PA01"));
  }

  @Test
  void recordIsSavedOnlyWithWhatItsTypeNeeds()
  {
    rental(1,"P","NULL");
    sql("INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK) VALUES (2026,'ZA','S1',1)");
    PAApp.openPronajem("1");
    cForm f=sel();
    // Each case is {field, value, expected refusal}; the field is restored afterwards so the next
    // case starts from a record that would save.
    String[][] cases={{"N_RIDIC","","Vyplňte pole Řidič."},{"KALKULOVAT","K","Pro typ záznamu 'Půjčka / Kalkulovat' je třeba vyplnit pole Poznámky."},
                      {"KALKULOVAT","G","Pro garanční půjčku vyberte servisní zakázku."},{"INTERNI","A","Pro INTERNÍ půjčku vyplňte středisko."}};
    for (String[] c : cases)
    {
      String o=f.getText(c[0]);
      f.setText(c[0],c[1]);
      refused(f,c[2]);
      f.setText(c[0],o);
    }
    f.setText("KALKULOVAT","G");
    f.setText("ZAK_ID","5");
    f.setText("ZAPREFIX","S1");
    // A warranty loan (G) whose order prefix S1 is not a warranty prefix is refused.
    refused(f,"Pro garanční půjčku vyberte servisní zakázku v <b>garančním</b> prefixu.");
    f.setText("KALKULOVAT","F");
    f.setText("ZAK_ID","");
    f.setText("IS_POJ","A");
    refused(f,"Pro fakturovanou půjčku na pojišťovnu vyberte servisní zakázku.");
    f.setText("IS_POJ","N");
    // This warning appeared earlier in the test, when KALKULOVAT was 'K', and it does not block
    // the final save.
    assertTrue(cApplet.messages.contains("err: Uveďte kdo schválil <b>'Půjčka / Kalkulovat</b>'."));
    assertTrue(f.save());
  }

  @Test
  void recordOpensItsInvoicesInstalmentsPreauthorisationAndProtocol()
  {
    rental(1,"P","NULL");
    sql("UPDATE PA01 SET CKAUCE=10000,KAUCE_KC=10000,KAUCE_UHR='Hotově',PREDAUT='A'",
        "INSERT INTO PA04 (A_KOD,PP_KOD,TYP,DATUM,KC,ROK,DDOK,PREFIX,CDOK) VALUES (5,1,'S',DATE '2026-03-01',3000,2026,'VF','V1',7)",
        "DELETE FROM FA01","INSERT INTO FA01 (ROK,DDOK,PREFIX,CDOK,CASTKA,NEZAPLA) VALUES (2026,'VF','V1',7,3000,0),(2026,'VF','V1',8,10000,0)");
    PAApp.openPronajem("1");
    cForm f=sel();
    press(f,"PB_PRONFAKT");
    assertEquals("err: Nejsou vyplněny údaje o vrácení.",lastMessage());
    f.menu(new cMenu(27,null),null);
    // Command 27 prints the handover protocol, which is refused while the prescribed deposit has
    // no invoice.
    assertEquals("ok: Předávací protokol nelze vytisknout.<br>Předepsaná kauce není vyfakturovaná.",lastMessage());
    // The queued "yes" answers PB_KAUCEFAKT's prompt, which opens a deposit invoice prefilled from
    // the record.
    cApplet.answers.add(true);
    press(f,"PB_KAUCEFAKT");
    cForm k=sel();
    is(k,"_NAME=PA_BASIC_FAKT","PP_KOD=1","KAUCE=1","PARTNER=P9","ZPUS_UHR=Hotově","CB_ZAKNIHOVAT=A");
    // Linking invoice V1/8 as the deposit lets the protocol print (a report request) and makes
    // PB_KAUCEFAKT open that invoice.
    sql("UPDATE PA01 SET KAUCE_ROK=2026,KAUCE_PREFIX='V1',KAUCE_CDOK=8");
    f.setFocus();
    f.refresh();
    f.menu(new cMenu(27,null),null);
    assertEquals("report: pa_basic_pp pa_basic_pp.xr|A_KOD=1",lastRequest());
    press(f,"PB_KAUCEFAKT");
    is(sel(),"DDOK=VF","CDOK=8");
    cBrowse s=(cBrowse)f.getControl("PA_BASIC_SPLKAL");
    // Column 7 of the instalment grid is the invoice link, so command 32 there opens invoice 7.
    s.scrollTo(0,7);
    f.menu(new cMenu(32,null),s);
    is(sel(),"DDOK=VF","CDOK=7");
    f.setFocus();
    press(f,"PB_FAKT");
    // IDS is the instalment row's A_KOD, 5.
    is(sel(),"_NAME=PA_BASIC_SPLKAL_FAKT","IDS=5");
    f.setFocus();
    press(f,"PB_PREDAUT");
    cBrowseForm p=(cBrowseForm)sel();
    assertEquals("PREDAUTORIZACE",p.getName());
    p.browse.addRow();
    // A new preauthorisation row is keyed "PA01:" plus the record's code.
    assertEquals("PA01:1",p.browse.getNamedColText(0,"_KEY"));
    param("PA_SPLATKY_MANUAL","1");
    try
    {
      PAApp.openPronajem("1");
      press(sel(),"PB_ADDSPL");
      // With PA_SPLATKY_MANUAL set, PB_ADDSPL adds an instalment prefilled from the rental's start
      // and end dates; finally clears the parameter.
      is(sel(),"_NAME=PA_BASIC_PA04","PP_KOD=1","DATUM=01.03.2026 08:00:00","TYP=P","DATUM_DO=04.03.2026");
    }
    finally { param("PA_SPLATKY_MANUAL",null); }
  }

  @Test
  void recordMenusStepRelateCopyAndDelete()
  {
    rental(1,"P","NULL");
    rental(2,"R","NULL");
    cBrowseForm b=(cBrowseForm)open("PA_BASIC_PA01");
    assertEquals(2,b.browse.totalRows());
    b.browse.scrollTo(0,0);
    b.menu(new cMenu(32,null),b.browse);
    cForm f=sel();
    String first=f.getText("A_KOD");
    // Command 10 moves to the other record and command 8 moves back to the first one.
    f.menu(new cMenu(10,null),null);
    assertNotEquals(first,f.getText("A_KOD"));
    f.menu(new cMenu(8,null),null);
    assertEquals(first,f.getText("A_KOD"));
    Views.htmlResult=null;
    f.menu(new cMenu(200001,null),null);
    assertTrue(Views.htmlResult.contains("WF0XXXGCDX1111111"));
    f.menu(new cMenu(6,null),null);
    assertEquals("",f.getText("A_KOD"));
    // A copy made with command 6 saves as record 3, after rentals 1 and 2; the confirmed command
    // 15 then deletes it, leaving two.
    assertTrue(f.save());
    assertEquals("3",f.getText("A_KOD"));
    cApplet.answers.add(true);
    f.menu(new cMenu(15,null),null);
    assertEquals(List.of("2"),row("SELECT COUNT(*) FROM PA01"));
  }
}
