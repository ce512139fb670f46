/*
 * Drives the buttons and action menus of the work order form: business conditions, eCat baskets,
 * FSA campaigns, repairs, subcontracts and stock issues, satisfaction calls, SMS, invoices and
 * advance invoices, templates and report menus. Most tests build an order with
 * WorkOrderTest.newOrder or savedOrder and press a named control. They then check the form it
 * selects, the last message, the last request in cApplet.requests or the HTML in Views.htmlResult.
 * Confirmations, choices and inputs are queued in cApplet.answers in the order the action asks
 * them. Setup reloads WorkOrderTest's base rows and empties each table these actions write to.
 */
package nortanor;

import static nortanor.TestApp.*;
import static nortanor.WorkOrderRowsTest.cells;
import static nortanor.WorkOrderRowsTest.tab;
import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;
import freelance.Views;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;
import freelance.cMenu;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J7: the buttons and action menus of the work order, with the invoice dialog ZA2VF. */
@ExtendWith(TestApp.class)
class WorkOrderActionsTest
{
  /**
   * Shared with WorkOrderTest so the base vehicle rows and the VIN used in the inserted baskets
   * and campaigns match.
   */
  static final String VIN=WorkOrderTest.VIN;

  @BeforeEach
  void rows()
  {
    WorkOrderTest.baseRows();
    sql("DELETE FROM OP","DELETE FROM ECAT_ORDER","DELETE FROM ECAT_ORDER_FCJ","DELETE FROM ECAT_ORDER_LABOUR","DELETE FROM ECAT_ORDER_PARTS",
        "DELETE FROM ECAT_ORDER_FLUID","DELETE FROM FSA","DELETE FROM ZA10","DELETE FROM ZA10_PRAC","DELETE FROM ZA10_PRINT","DELETE FROM CRM_SPOKOJEN",
        "DELETE FROM SMS","DELETE FROM FA01","DELETE FROM FA02","DELETE FROM RE01","DELETE FROM SK12","DELETE FROM ZXPROG","DELETE FROM SP00",
        "DELETE FROM ZKARTY","DELETE FROM ZA04_MAT","DELETE FROM ZA04_FLUID","DELETE FROM PARAMETRY");
  }

  /** A saved order (started, with its work row OLEJ of 1000). */
  static cForm savedOrder()
  {
    // The payment mode and 14 due days set here reappear in the invoice dialog as ZPUS_UHR and
    // today plus 14 days; the single OLEJ row gives the invoice its 1000.
    cForm f=WorkOrderTest.newOrder();
    edit((cBrowse)f.getControl("ZA06"),0,"UKON","OLEJ");
    f.setText("DAT_ZAHAJ","1.3.2026");
    f.setText("UHRADA","Převodem");
    f.setText("SPLATNOST","14");
    assertTrue(f.save());
    return f;
  }

  static String lastRequest() { return cApplet.requests.get(cApplet.requests.size()-1); }

  @Test
  void businessConditionsComeFromTheServer()
  {
    // OP1 is partner P1's own condition and OP2 has no partner, so both apply to the order, while
    // OP3 of partner P9 must not be offered.
    sql("INSERT INTO OP (ID,NAZEV,PARTNER,SLEVA_P,SLEVA_M,P_PRIR,M_PRIR,KATP,KATEG,SP) VALUES ('OP1','Smluvní',"
        +"'P1',12,3,2,1,'B','K','SP1'),('OP2','Obecné',NULL,5,0,0,0,'A',NULL,NULL),('OP3','Jiný partner','P9',50,0,0,0,NULL,NULL,NULL)");
    // The switch is static, so it is reset in finally to keep other tests free of conditions even
    // when an assertion fails here.
    fZAEval.enableOP=true;
    try
    {
      cForm f=WorkOrderTest.newOrder();
      // The partner's condition OP1 is taken by default, its discounts, surcharges and categories
      // copied into the OP_ fields.
      assertEquals(List.of("OP1","12","3","2","1","B","K"),List.of(f.getText("OP_ID"),f.getText("SLEVA_P"),f.getText("SLEVA_M"),
                   f.getText("OP_P_PRIR"),f.getText("OP_M_PRIR"),f.getText("OP_KATP"),f.getText("OP_KATEG")));
      assertTrue(f.getControl("PB_OP").isEnabled(),"two conditions to choose from");
      // Answer 0 picks the first entry of the offered list Smluvní~Obecné, so OP1's SP1 lands in
      // SP.
      cApplet.answers.add(0);
      press(f,"PB_OP");
      assertEquals("choice: Smluvní~Obecné",lastMessage());
      assertEquals("SP1",f.getText("SP"));
      // Index 1 switches to OP2, whose values replace OP1's and whose missing SP clears the field.
      cApplet.answers.add(1);
      press(f,"PB_OP");
      assertEquals(List.of("OP2","5","A",""),List.of(f.getText("OP_ID"),f.getText("SLEVA_P"),f.getText("OP_KATP"),f.getText("SP")));
      sql("DELETE FROM OP WHERE ID='OP1'");
      // With OP1 deleted only one condition is left, so after this press the button is disabled.
      press(f,"PB_OP");
      assertFalse(f.getControl("PB_OP").isEnabled(),"one condition: nothing to choose");
      sql("DELETE FROM OP");
      // With no conditions at all, validating PARTNER resets OP_ID to empty and both discounts to
      // 0.
      assertTrue(f.getControl("PARTNER").onValidate());
      assertEquals(List.of("","0","0"),List.of(f.getText("OP_ID"),f.getText("SLEVA_P"),f.getText("SLEVA_M")),"no conditions");
      f.dispose();
    }
    finally { fZAEval.enableOP=false; }
  }

  @Test
  void ecatBasketOfTheVehicleFillsThePlan()
  {
    cForm f=WorkOrderTest.newOrder();
    tab(f,"Plán");
    press(f,"PB_LOADECAT");
    assertEquals("err: Nebyly nalezeny žádné aktuálně importované košíky.",lastMessage());
    // Basket 2 has another VIN, so the choice lists only P1 with this VIN; basket 1 holds group
    // 12345678 priced 300 with one labour, one part and one fluid row.
    sql("INSERT INTO ECAT_ORDER VALUES (1,'"+VIN+"','P1',CURRENT_DATE),(2,'JINY','P1',CURRENT_DATE)",
        "INSERT INTO ECAT_ORDER_FCJ VALUES (11,1,'12345678',300)",
        "INSERT INTO ECAT_ORDER_LABOUR VALUES (1,11,'ABCDEF12XYZ',1.5,900,'C',600)",
        "INSERT INTO ECAT_ORDER_PARTS VALUES (1,11,'SPN1',2,50)",
        "INSERT INTO ECAT_ORDER_FLUID VALUES (1,11,'OIL','F','Olej',4,100)");
    cApplet.answers.add(0);
    press(f,"PB_LOADECAT");
    assertEquals("choice: P1/"+VIN,lastMessage());
    cBrowse za04=(cBrowse)f.getControl("ZA04"), mat=(cBrowse)f.getControl("ZA04_MAT"), fluid=(cBrowse)f.getControl("ZA04_FLUID");
    // The group becomes a plan row of its own with no TC_KOD, and the labour row below points to
    // it through TC_KOD.
    assertEquals(List.of("T12345 12 678","","300"),cells(za04,0,"UKON","TC_KOD","ODHAD"));
    assertEquals(List.of("ABCDEF 12 XYZ","T12345 12 678","1.5","900"),cells(za04,1,"UKON","TC_KOD","NORMA","ODHAD"));
    // The part's estimate is quantity times unit price: 2 × 50 = 100.00.
    assertEquals(List.of("SPN1","2","50","100.00","T12345 12 678"),cells(mat,0,"KOD_MAT","POCET","ODHAD_MJ","ODHAD","TC_KOD"));
    // The fluid's unit price is derived from its total: 100 / 4 = 25.00000.
    assertEquals(List.of("OIL","Olej","4","25.00000","100"),cells(fluid,0,"CODE","NAME","QUANTITY","PRICE_UNIT","PRICE"));
    assertEquals("1100",f.getText("PLAN_SUM"),"the totals count the imported plan");
    sql("INSERT INTO ECAT_ORDER VALUES (3,'"+VIN+"','P1',CURRENT_DATE)","INSERT INTO ECAT_ORDER_FCJ VALUES (12,3,'87654321',200)",
        "INSERT INTO ECAT_ORDER_PARTS VALUES (3,12,'SPN2',1,80)");
    // Basket 3 has a group and a part but no labour rows; the group row and the part both carry
    // the code as asserted below.
    cApplet.answers.add(1);
    press(f,"PB_LOADECAT");
    assertEquals(List.of("T87654  321","T87654  321"),List.of(za04.getNamedColText(2,"UKON"),mat.getNamedColText(1,"TC_KOD")),"a basket without labour has no group");
    f.dispose();
  }

  @Test
  void fsaCampaignsOfTheVehicle()
  {
    cForm f=WorkOrderTest.newOrder();
    press(f,"PB_FSA");
    // Without campaign rows the result is a plain text instead of a table.
    assertEquals("Žádné akce nebyly nalezeny.",Views.htmlResult);
    sql("INSERT INTO FSA VALUES ('"+VIN+"','12B34','Výměna airbagu'),('"+VIN+"','13C01','Software')");
    press(f,"PB_FSA");
    assertTrue(Views.htmlResult.contains("<tr><td>"+VIN+"</td><td>12B34</td><td>Výměna airbagu</td></tr><tr><td>"+VIN+"</td><td>13C01</td>"),Views.htmlResult);
    // An empty VIN is reported as an error in the HTML result.
    f.setText("VIN","");
    press(f,"PB_FSA");
    assertEquals("<br>chyba:</b>Není zadáno VIN.",Views.htmlResult);
    f.dispose();
  }

  @Test
  void repairsAndTheirHoursAgainstTheInvoicedWork()
  {
    cForm f=savedOrder();
    String idobj=f.getText("IDOBJ");
    // Repair 1 belongs to this order and repair 2 to order 999; work records 1 and 2 (NOVAK, 1.5
    // and 1 hours) are repair 1's, record 3 is the other repair's.
    sql("INSERT INTO ZA10 (ID,IDOBJ,REPAIR) VALUES (1,"+idobj+",1),(2,999,1)",
        "INSERT INTO ZA10_PRAC (ID,JOBID,MECHANIK,HODIN) VALUES (1,1,'NOVAK',1.5),(2,1,'NOVAK',1),(3,2,'NOVAK',9)");
    // The order's work row is linked to repair 1 and to NOVAK so the statistics can set its hours
    // against the recorded ones.
    edit((cBrowse)f.getControl("ZA06"),0,"OPRAVA_ID","1");
    edit((cBrowse)f.getControl("ZA06"),0,"OPRAVA_ORD","1");
    edit((cBrowse)f.getControl("ZA06"),0,"PRAC","NOVAK");
    press(f,"PB_OPRAVY");
    cBrowseForm r=(cBrowseForm)app.selectedForm();
    assertEquals(List.of("ZA10_ZA","1"),List.of(r.getName(),""+r.browse.totalRows()));
    // A new row in the repair list gets the order's IDOBJ; it sits in row 1 after the existing
    // repair.
    r.menu(new cMenu(1,null),r.browse);
    assertEquals(idobj,r.browse.getNamedColText(1,"IDOBJ"),"a new repair belongs to the order");
    r.dispose();
    press(f,"PB_CAS_PRACE");
    r=(cBrowseForm)app.selectedForm();
    assertEquals(List.of("ZA10_PRACE","2"),List.of(r.getName(),""+r.browse.totalRows()));
    r.dispose();
    press(f,"PB_OPRAVY_STATS");
    // The 2.50 hours are repair 1's records, 1.5 + 1; order 999's 9 hours are not counted.
    assertTrue(Views.htmlResult.contains("<td valign=top nowrap>1</td><td valign=top nowrap>NOVAK</td><td align=right nowrap>2.50</td><td align=right nowrap>2.00</td>"),Views.htmlResult);
    f.dispose();
  }

  @Test
  void newSubcontractAndStockIssueOfTheOrder()
  {
    // Gives prefix S1 the cost centre D2, which the new stock issue must take as STRED.
    sql("UPDATE NZ175 SET STRSV='D2' WHERE KOD='S1'");
    cForm f=WorkOrderTest.newOrder();
    // Without a start date no subcontract is created, only the error asserted next.
    press(f,"PB_NEWSUB");
    assertEquals("err: Zakázka nebyla zahájena (datum zahájení je prázdné).",lastMessage());
    f.setText("DAT_ZAHAJ","1.3.2026");
    press(f,"PB_NEWSUB");
    cForm s=app.selectedForm();
    // The subcontract carries the order's IDOBJ and its year, prefix and number as ZAROK, ZAPREFIX
    // and ZACDOK.
    assertEquals(List.of("SUBDODAVKY",f.getText("IDOBJ"),f.getText("ROK"),"S1","1"),
                 List.of(s.getName(),s.getText("IDOBJ"),s.getText("ZAROK"),s.getText("ZAPREFIX"),s.getText("ZACDOK")));
    s.dispose();
    press(f,"PB_NEWSV");
    cForm v=app.selectedForm();
    assertEquals(List.of("SV","P1","S1","1","D2",f.getText("IDOBJ")),
                 List.of(v.getText("DDOK"),v.getText("PARTNER"),v.getText("ZAPREFIX"),v.getText("ZACDOK"),v.getText("STRED"),v.getText("IDOBJ")));
    v.dispose();
    // POV_NAH set to N forbids adding material, so a further stock issue is refused.
    f.setText("POV_NAH","N");
    press(f,"PB_NEWSV");
    assertEquals("err: Na tuto zakázku je zakázáno přidávat materiál.",lastMessage());
    f.dispose();
  }

  @Test
  void satisfactionCallIsPrefilledThenFound()
  {
    cForm f=WorkOrderTest.newOrder();
    // The call is keyed by the order's document, so before the first save the button only asks for
    // saving.
    press(f,"PB_SPOKOJENOST");
    assertEquals("ok: Nejprve zakázku uložte.",lastMessage());
    f.setText("KONTAKT","Petr");
    f.setText("TELEFON","603111222");
    assertTrue(f.save());
    press(f,"PB_SPOKOJENOST");
    cForm s=app.selectedForm();
    // The key joins the order's year, type ZA, prefix S1 and number 1.
    String key="Dok:"+f.getText("ROK")+"/ZA/S1/1";
    assertEquals(List.of("CRM_SPOKOJEN",key,"telefon","P1","Petr","603111222"),List.of(s.getName(),s.getText("_KEY"),s.getText("FORMA"),
                 s.getText("PARTNER"),s.getText("PARTNER_OSOBA1"),s.getText("PARTNER_TEL1")));
    assertTrue(s.save());
    s.dispose();
    // Once a call exists for the key, the button opens it instead of prefilling a new one.
    press(f,"PB_SPOKOJENOST");
    assertEquals(FastXSql.query("SELECT ID FROM CRM_SPOKOJEN").get(0)[0],app.selectedForm().getText("ID"),"the call of the order is opened");
    app.selectedForm().dispose();
    f.dispose();
  }

  @Test
  void smsOfTheOrder()
  {
    cForm f=savedOrder();
    f.setText("TELEFON","603111222");
    f.setText("DAT_PRIPRAVENO","2.3.2026 15:00");
    press(f,"PB_SMS_SEND");
    cForm s=app.selectedForm();
    String key="Dok:"+f.getText("ROK")+"/ZA/S1/1";
    // The SMS form is keyed like the order document and takes the order's phone number as
    // recipient.
    assertEquals(List.of("SMS_SEND",key,"603111222"),List.of(s.getName(),s.getText("KLIC"),s.getText("CISLA")));
    s.setText("TEXT","Vůz je připraven.");
    assertTrue(s.save());
    s.dispose();
    press(f,"PB_SMS");
    cBrowseForm b=(cBrowseForm)app.selectedForm();
    assertEquals(List.of("SMS_BRANA","1","Vůz je připraven."),List.of(b.getName(),""+b.browse.totalRows(),b.browse.getNamedColText(0,"TEXT")));
    b.dispose();
    f.dispose();
  }

  @Test
  void invoiceIsMadeThroughTheDialogThenPrintedOrOpened()
  {
    cForm f=savedOrder();
    // The two true answers create the missing invoice and continue although not every norm has a
    // worker.
    cApplet.answers.add(true);
    cApplet.answers.add(true);
    press(f,"PB_FAKTURA");
    assertEquals(List.of("yesNo: Faktura neexistuje, chcete ji vytvořit?","yesNo: Není vyplněn pracovník u všech norem, přejete si pokračovat?"),
                 cApplet.messages.subList(cApplet.messages.size()-2,cApplet.messages.size()));
    cForm d=app.selectedForm();
    assertEquals(List.of("ZA2VF","S1","1","Převodem",fastx.ctDateTime.today().addDays(14).getDateString()),
                 List.of(d.getName(),d.getText("PREFIX"),d.getText("CDOK"),d.getText("ZPUS_UHR"),d.getText("DATUM")));
    press(d,"PB_OK");
    assertTrue(d.isClosed());
    cForm vf=app.selectedForm();
    // The invoice total 1000 comes from the order's single work row, which also gives one FA02
    // row.
    assertEquals(List.of("VF","P1","1000"),List.of(vf.getText("DDOK"),vf.getText("PARTNER"),vf.getText("CASTKA")));
    assertEquals(1,((cBrowse)vf.getControl("FA02")).totalRows());
    vf.dispose();
    // With the invoice now existing, the button sends a print request for it instead of asking to
    // create one.
    press(f,"PB_FAKTURA");
    assertTrue(lastRequest().startsWith("wro: VF|input=Y|ROK="),lastRequest());
    // Even with the queued false answer, PB_FAKTURA_E opens the invoice form.
    cApplet.answers.add(false);
    press(f,"PB_FAKTURA_E");
    assertEquals("VF",app.selectedForm().getText("DDOK"));
    app.selectedForm().dispose();
    f.dispose();
  }

  @Test
  void invoiceDialogRules()
  {
    // The insurer's terms: 30 due days and their own payment mode.
    sql("INSERT INTO PARAMETRY VALUES ('ZA_POJ_SPLAT','30'),('ZA_POJ_UHRADA','Převodním příkazem')");
    cForm f=savedOrder();
    // POJIST set to A makes the dialog take the ZA_POJ_ parameters instead of the order's 14 days
    // and Převodem.
    f.setText("POJIST","A");
    assertTrue(f.save());
    // The dialog is opened directly, so the order it invoices is set as the active form first.
    juno.cLocMenu.activeForm=f;
    cForm d=app.wfx("ZA2VF");
    assertEquals(List.of("Převodním příkazem",fastx.ctDateTime.today().addDays(30).getDateString()),List.of(d.getText("ZPUS_UHR"),d.getText("DATUM")),
                 "the insurer's terms");
    // A new invoice date recomputes the due date from the partner's own terms: 1.4.2026 plus 10
    // days gives 11.04.2026.
    d.setText("DAT_UP","1.4.2026");
    assertTrue(d.getControl("DAT_UP").onValidate());
    assertEquals("11.04.2026",d.getText("DATUM"),"the partner's due days from the invoice date");
    d.dispose();
    // Opened again, the dialog cannot load the order, reports it, and refuses to save.
    d=app.wfx("ZA2VF");
    assertEquals("err: Chyba při inicializaci formuláře, zakázku nelze načíst a fakturovat.",lastMessage());
    assertFalse(d.save(),"no order: nothing to invoice");
    d.dispose();
    f.dispose();
  }

  @Test
  void advanceInvoicesOfTheOrder()
  {
    cForm f=savedOrder();
    press(f,"PB_ZALGEN");
    cForm d=app.selectedForm();
    // The advance dialog takes the order's prefix and number.
    assertEquals(List.of("ZA2ZALVF","S1","1"),List.of(d.getName(),d.getText("PREFIX"),d.getText("CDOK")));
    d.setText("CASTKA","5000");
    assertTrue(d.save());
    assertTrue(d.isClosed());
    press(f,"PB_ZALLIST");
    cBrowseForm l=(cBrowseForm)app.selectedForm();
    // The saved advance is listed as one ZF document of 5000.
    assertEquals(List.of("FA01","1","ZF","5000"),List.of(l.getName(),""+l.browse.totalRows(),l.browse.getNamedColText(0,"DDOK"),l.browse.getNamedColText(0,"CASTKA")));
    l.dispose();
    f.dispose();
  }

  @Test
  void templatesDatesConditionsAndRegistration()
  {
    // Provides the template Brzdy for TEXTY and the text of condition SP1 for PB_SP.
    sql("INSERT INTO ZXPROG VALUES ('Brzdy','z','Zkontrolovat brzdy.')","INSERT INTO SP00 VALUES ('SP1','Flotila','Přednostní servis')");
    // Cleared after inserting the template so the fresh ZXPROG row is seen.
    fZAEval.TEXT_NAME_LIST=null;
    sql("UPDATE NZ401 SET ESBOLCODE='E1' WHERE KOD='NOVAK'");
    cForm f=savedOrder();
    f.setText("PLAN","Klient čeká.");
    f.setText("TEXTY","Brzdy");
    press(f,"PB_TEXT");
    // The template text is appended to the existing plan after a line break.
    assertEquals("Klient čeká.\nZkontrolovat brzdy.",f.getText("PLAN"));
    press(f,"PB_PRIPR");
    press(f,"PB_ODJELO");
    // Both buttons stamp their date fields, so neither may stay empty.
    assertFalse(cApplet.nullStr(f.getText("DAT_PRIPRAVENO")) || cApplet.nullStr(f.getText("DAT_ODJELO")));
    f.setText("SP","SP1");
    press(f,"PB_SP");
    assertEquals("Přednostní servis",app.selectedForm().getText("TEXT"));
    app.selectedForm().dispose();
    press(f,"PB_SARA");
    assertEquals(List.of("ZL2ESBOL",VIN),List.of(app.selectedForm().getName(),app.selectedForm().getText("VIN")));
    app.selectedForm().dispose();
    f.dispose();
  }

  @Test
  void actionMenuOfTheOrder()
  {
    cForm f=savedOrder();
    // The order's key in the form the report requests carry it.
    String idobj=f.getText("IDOBJ"), keys="ROK="+f.getText("ROK")+"|DDOK=ZA|PREFIX=S1|CDOK=1";
    f.menu(new cMenu(70000,null),null);
    assertEquals("wro: zlreal|input=Y|IDOBJ="+idobj,lastRequest());
    press(f,"Kalkulace realizace bez cen");
    assertEquals("wro: zlreal|input=Y|IDOBJ="+idobj+"|BEZ_CEN=A",lastRequest());
    // The string array fills the prompt the report asks for, here the mechanic's name.
    cApplet.answers.add(new String[]{"Novák"});
    press(f,"Záruční pracovní list (mechanik)");
    assertEquals("report: za_gar_praclist za_gar_praclist.xr|"+keys.replace("|DDOK","|DDOK")+"|MECHANIK=Novák",lastRequest().replace("|ROK=","|ROK=").replaceFirst("\\|ROK=(\\d+)\\|DDOK=ZA","|ROK=$1|DDOK=ZA"));
    // With a print record for za_gar_praclist, a further print asks for a reason, and an empty
    // answer sends no request.
    sql("INSERT INTO ZA10_PRINT VALUES (1,"+idobj+",'za_gar_praclist','')");
    int n=cApplet.requests.size();
    cApplet.answers.add("");
    press(f,"Záruční pracovní list");
    assertEquals(n,cApplet.requests.size(),"a printed list needs a reason");
    cApplet.answers.add("ztráta");
    press(f,"Záruční pracovní list");
    assertTrue(lastRequest().endsWith("|DUVOD=ztráta"),lastRequest());
    // The journal takes a period from the prompt and sends it as OD and DO.
    cApplet.answers.add(new String[]{"1.1.2026","31.1.2026"});
    press(f,"Záruční žurnál");
    assertEquals("report: za_gar_zurnal za_gar_zurnal.xr|OD=1.1.2026|DO=31.1.2026",lastRequest());
    // Answers for the next three reports are queued in the order they ask; each must send a
    // request for its own report.
    cApplet.answers.add("ztráta");
    cApplet.answers.add(new String[]{"1.1.2026","31.1.2026"});
    for (String[] r : new String[][]{{"Záruční pracovní list 2","za_gar_praclist2"},{"Záruční příloha","za_gar_priloha"},{"Záruční přehled","za_gar_prehled"}})
    { press(f,r[0]); assertTrue(lastRequest().startsWith("report: "+r[1]+" "),lastRequest()); }
    // A command with the subscript prefix runs that subscript, while one with parameters after &
    // puts them before input=Y and the order's keys.
    f.menu(new cMenu(70000,"subscript:kontrola"),null);
    assertEquals("wsubscript: kontrola",lastRequest());
    f.menu(new cMenu(70000,"za_list&KOPIE=2"),null);
    assertEquals("wro: za_list|KOPIE=2|input=Y|"+keys,lastRequest());

    // One issue document tied to this order through ZAROK, ZAPREFIX and ZACDOK, so both release
    // and return report one document.
    sql("INSERT INTO SK11 (ROK,DDOK,PREFIX,CDOK,ZAROK,ZAPREFIX,ZACDOK) VALUES (2026,'SV','V1',1,"+f.getText("ROK")+",'S1',1)");
    cApplet.answers.add(true);
    press(f,"Uvolnit výdejky");
    assertEquals("ok: Uvolněno výdejek: 1.",lastMessage());
    cApplet.answers.add(true);
    press(f,"Vrátit výdejky");
    assertEquals("ok: Vráceno výdejek: 1.",lastMessage());

    sql("INSERT INTO ZA07 (ROK,DDOK,PREFIX,CDOK,IDOBJ) VALUES (2026,'KO','K1',1,"+idobj+")");
    press(f,"Výdejky a subdodávky");
    // The request lists the documents of the order by its IDOBJ.
    assertEquals("wro: subdodavky|input=Y|DOK_ID_LIST=A.IDOBJ = "+idobj,lastRequest(),"the order's subcontracts");

    press(f,"Zákaznická karta");
    cForm k=app.selectedForm();
    // The customer card takes the order's partner and VIN with issue mode ZA.
    assertEquals(List.of("ZKARTA","P1",VIN,"ZA"),List.of(k.getName(),k.getText("PARTNER"),k.getText("VIN"),k.getText("ZPUSOB_VYDANI")));
    k.dispose();

    // A false answer keeps the order open; after true it closes and ZA01 holds state 8.
    cApplet.answers.add(false);
    press(f,"Storno zakázky");
    assertFalse(f.isClosed());
    cApplet.answers.add(true);
    press(f,"Storno zakázky");
    assertTrue(f.isClosed(),"the cancelled order closes");
    assertEquals("8",FastXSql.query("SELECT STAV FROM ZA01").get(0)[0]);
  }
}
