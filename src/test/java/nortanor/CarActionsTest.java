/*
 * Exercises the car actions menu 150001 on tagged cars, invoicing and the PDI order from car
 * cards, the CRM action built from cars, and the SMS notification form. Setup reuses
 * CarsForSaleTest's data, tags cars 1 and 2 with AK, sets the parameters AUTA_UROK and
 * ZALOHY_BEZ_DD, and gives cars 1 and 2 amount rows. akce queues prompt answers and then sends the
 * menu command, so the answers must be queued in the order the action asks for them. Results are
 * read from the message log, the request log and the database through q.
 */
package nortanor;

import static nortanor.CarsForSaleTest.*;
import static nortanor.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;
import freelance.cApplet;
import freelance.cBrowseForm;
import freelance.cChoice;
import freelance.cForm;
import freelance.cMenu;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import javax.swing.JFileChooser;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J19 car actions menu, J20 car invoicing and the PDI order, J21 CRM action from cars and SMS notification. */
@ExtendWith(TestApp.class)
class CarActionsTest
{
  @BeforeEach
  void rows()
  {
    new CarsForSaleTest().rows();
    // AK is the tag the actions below select cars by; AUTA_UROK 10 is the yearly interest rate,
    // and the NVU row of 365000 dated 1.1.2026 is the base for the interest test.
    sql("UPDATE EA01 SET TAGY='AK' WHERE A_KOD<3","INSERT INTO PARAMETRY VALUES ('AUTA_UROK','10'),('ZALOHY_BEZ_DD','A')",
        "INSERT INTO EA03 (ID,A_KOD,KKAT,CASTKA,DVYS) VALUES (1,1,'NVU',365000,DATE '2026-01-01'),(2,1,'PRO',1,NULL),(3,2,'KVU',1,NULL)");
  }

  static void akce(String variant, Object... answers)
  {
    // Answers go in before the command, since the action prompts while it runs.
    for (Object a : answers) cApplet.answers.add(a);
    app.command("menu:150001:"+variant);
  }

  //---------------------------------------------------------------------------- J19

  @Test
  void carActionsChangeTheTaggedCars() throws Exception
  {
    // Without an open car list the action refuses.
    akce("xPolUCastek");
    assertEquals("err: Otevřete seznam nových či ojetých vozů.",lastMessage());
    cBrowseForm l=(cBrowseForm)open("auta");
    // Tag and categories are given in lower case and with spaces and still match: car 1's PRO and
    // car 2's KVU rows get both dates, car 1's NVU row is left out, so two rows change.
    akce("xPolUCastek",a("ak|PRO, kvu|1.3.2026|31.3.2026|"));
    assertEquals("ok: Počet změněných záznamů: 2.",lastMessage());
    assertEquals(List.of("1 PRO 01.03.2026 31.03.2026","2 KVU 01.03.2026 31.03.2026"),q("SELECT A_KOD,KKAT,DVYS,DSPL FROM EA03 WHERE DSPL IS NOT NULL ORDER BY ID"));
    // The four copy actions take tag, template car and codes; items are copied from the template
    // cars to the other tagged cars.
    akce("xCopyVybaveni",a("AK|1|D"));
    akce("xCopyUdalosti",a("AK|2|REZ,PRV"));
    akce("xCopyCastky",a("AK|1|PRO"));
    akce("xCopySlevy",a("AK|2|"));
    // One union over equipment, events, new amount rows (ID above 3) and discounts, sorted by car
    // and code.
    assertEquals(List.of("1 PRV","1 REZ","1 SL1","2 NAV","2 PRO","2 PRV","2 REZ","2 SL1","2 ZIM"),q("SELECT A_KOD,KVYB K FROM EA02 WHERE A_KOD=2 UNION SELECT A_KOD,KUDA FROM EA06 WHERE KUDA<>'DOP'"
      +" UNION SELECT A_KOD,KKAT FROM EA03 WHERE ID>3 UNION SELECT A_KOD,KSLE FROM EA05 ORDER BY 1,2"),"copied from the template cars");
    // The last copy, the discounts of template car 2, added one row.
    assertEquals("ok: Počet doplněných záznamů: 1.",lastMessage());

    // Reservations up to yesterday are cancelled: car 2's REZ event from two days ago goes and car
    // 2 is free again.
    akce("xZrusRez",a(fastx.ctDateTime.now().addDays(-1).getDateTimeString()));
    assertEquals("ok: Počet zrušených záznamů: 1.",lastMessage());
    assertEquals(List.of("VOL"),q("SELECT INF_VOLNE FROM EA01 WHERE A_KOD=2"));
    // The VIN is asked first, then one row of fields; DF9 is written with amount 1000.
    akce("xInsUvodDF",a(VIN),a("1||DF9|1.2.2026|1000|0|0|0|0|0|0|0"));
    // The two amounts 300 and 63 are written as two negative rows.
    akce("xInsDobr",a("|"+VIN+"|D9|2.2.2026|300|63|0"));
    assertEquals(List.of("DF9 1000","D9 -300","D9 -63"),q("SELECT VAR_SYMB,CASTKA FROM EA03 WHERE VAR_SYMB LIKE 'D%' ORDER BY ID"));
    // One NDF row of 500 due 15.3.2026 is added for each tagged car under VS1.
    akce("xNDF",a("AK|500|1.3.2026|15.3.2026||VS1|Zálohově"));
    assertEquals(List.of("1 NDF 500 15.03.2026","2 NDF 500 15.03.2026"),q("SELECT A_KOD,KKAT,CASTKA,DSPL FROM EA03 WHERE VAR_SYMB='VS1' ORDER BY 1"));

    // Selecting the first row makes car 1 the car the interest is counted for.
    l.browse.scrollTo(0,0);
    akce("xUrokyMesicSelect",a("2026|1"));
    // 365000 × 10 % / 365 = 100 a day; from 1.1 to 31.1 is 30 days, giving 3000 dated at the
    // month's end.
    assertEquals(List.of("1 3000 31.01.2026"),q("SELECT A_KOD,CASTKA,DVYS FROM EA03 WHERE KKAT='URO'"),"10 % a year for 30 days");
    // Counting up to the same day again replaces the interest row instead of adding a second one.
    akce("xUrokyKeDniAll",a("31.1.2026|0"));
    assertEquals(1,q("SELECT * FROM EA03 WHERE KKAT='URO'").size(),"made anew");
    akce("xEA_carstatus");
    assertEquals("report: ../../nortanor/reports/ea_carstatus_data",lastRequest());
    l.dispose();

    // Tagging the used cars and choosing Ojeté vozy in AUTA_EAEB makes xNDF write to EB03 instead
    // of EA03.
    sql("UPDATE EB01 SET TAGY='AK'");
    l=(cBrowseForm)open("AUTA_EAEB");
    after(l.browse,"Výběr",cChoice.class,0).setSelectedItem("Ojeté vozy");
    akce("xNDF",a("AK|700||||VS2|"));
    assertEquals(List.of("1 700"),q("SELECT A_KOD,CASTKA FROM EB03 WHERE VAR_SYMB='VS2'"),"the used cars of the list");

    // Two price-list files of one name stem; only the _T file is chosen below.
    File dir=Files.createTempDirectory("ceniky").toFile();
    for (String n : List.of("lr2026_T.csv","lr2026_I.csv")) Files.writeString(new File(dir,n).toPath(),"KOD;CENA\n"+n+";1");
    // The file chooser is modal and blocks the command, so a timer finds the showing chooser and
    // approves the file on the event thread.
    javax.swing.Timer t=new javax.swing.Timer(100,e ->
    {
      for (java.awt.Window w : java.awt.Window.getWindows())
        if (w.isShowing()) for (java.awt.Component c : all(w)) if (c instanceof JFileChooser) { ((JFileChooser)c).setSelectedFile(new File(dir,"lr2026_T.csv")); ((JFileChooser)c).approveSelection(); }
    });
    t.start();
    akce("xImportCenikLRover");
    t.stop();
    // The view request names the stem lr2026 and the local temp directory.
    assertEquals("viewdx: auta_icl.xr|NAME=lr2026|DIR=nortanor_loc\\temp",lastRequest());
    // The sibling _I file was copied unchanged into nortanor_loc/temp under the system temp
    // directory.
    assertEquals("KOD;CENA\nlr2026_I.csv;1",Files.readString(new File(System.getProperty("java.io.tmpdir"),"nortanor_loc/temp/lr2026_I.csv").toPath()));
    l.dispose();
  }

  //---------------------------------------------------------------------------- J20

  @Test
  void invoicingAndThePdiOrder()
  {
    // Adds customer types, a centre, puts car 1 under centre S1 and type K1, removes its NVU cost
    // row so invoicing first fails, adds a share discount SLP without its split, an advance
    // invoice link, a service centre for the PDI order, and equipment and prices for used car 1.
    sql("INSERT INTO NZ133 VALUES ('K1','Koncový zákazník','AB',NULL),('F1','Flotila','A','A'),('B1','Komise','B',NULL)","INSERT INTO MKT_STRED VALUES ('S1','Praha')",
        "UPDATE EA01 SET STRED='S1',KZVD='K1' WHERE A_KOD=1","DELETE FROM EA03 WHERE KKAT='NVU'",
        "INSERT INTO EA05 (A_KOD,KSLE,AN,ZAPO,SLEP) VALUES (1,'SLP','A','1',3)","INSERT INTO EA04 (ID,A_KOD,TYP_D,ROK,DDOK,PREFIX,CDOK) VALUES (5,1,'Z',2026,'VF','VFZ',1)",
        "INSERT INTO NZ175 (KOD,NAZEV,POV_SER) VALUES ('S1','Servis','A')","INSERT INTO EB02 (A_KOD,KVYB,STND,AN) VALUES (1,'KOB','D','A')","UPDATE EB01 SET SCID=8,MENA='SEK',KURZ=1,CENM=300000,CENM_KC=300000");
    cForm c=card("AUTA_EA01",1);
    press(c,"PB_NEWFAK");
    cForm f=app.selectedForm();
    String today=fastx.ctDateTime.today().getDateString();
    // The form opens with the due date 14 days after today and a note naming the car's advance
    // document.
    assertEquals(List.of("1","Ford Focus 1.5 Titanium","ANO","NE","K1 - Koncový zákazník",today,fastx.ctDateTime.today().addDays(14).getDateString(),"Vůz má zálohové doklady 2026/VF/VFZ/1"),
                 texts(f,"A_KOD","NMOD","D_COUNT","V_COUNT","KZVD","DAT_VYS","DAT_SPLA","PRO_POZN"));
    // An advance invoice (VFZ) shows the advance field and hides accessories.
    assertTrue(set(f,"SPARN","VFZ - zálohová faktura"));
    assertEquals(List.of(true,false,"na zálohových fakturách doplňky nejsou"),List.of(f.getComponent("ZALOHA").isVisible(),f.getComponent("DOPL").isVisible(),f.getText("L_DOPL")));
    // Cash payment moves the due date to today.
    assertTrue(set(f,"ZPUS_UHR","Hotově"));
    assertEquals(today,f.getText("DAT_SPLA"));
    assertTrue(set(f,"SPARN","VFF - konečná faktura"));
    // Command 12 checks the invoice before creating it; car 1 has no NVU cost row yet.
    f.menu(new cMenu(12,null),null);
    assertEquals("ok: Chybí kalkulace nákladů (NVU)",lastMessage());
    sql("INSERT INTO EA03 (ID,A_KOD,KKAT,CASTKA) VALUES (9,1,'NVU',400000)");
    press(f,"OK");
    // The SLP discount needs its split ratio SLEP_D before the invoice can be made.
    assertEquals("ok: Není určen poměr dělení slevy SLP",lastMessage());
    sql("UPDATE EA05 SET SLEP_D=1");
    // true answers the question about deducting the advance documents.
    cApplet.answers.add(true);
    press(f,"OK");
    assertEquals("yesNo: Vůz má zálohové doklady 2026/VF/VFZ/1 Pokračovat s odpočtem ?",lastMessage());
    // 500000 for the car + 20000 for its winter set ZIM = 520000.
    assertEquals(List.of("VF","VFF","ZAK","520000"),texts(app.selectedForm(),"DDOK","PREFIX","PARTNER","CASTKA"),"the car with its accessories");
    // The invoiced accessory row is stamped with the current year.
    assertEquals(List.of("ZIM "+fastx.ctDateTime.now().year()),q("SELECT KVYB,ROK FROM EA02 WHERE A_KOD=1"));
    app.selectedForm().dispose();
    press(c,"PB_NEWFAK");
    set(app.selectedForm(),"SPARN","VFF - konečná faktura");
    app.selectedForm().menu(new cMenu(12,null),null);
    // A second final invoice for the same car is refused.
    assertEquals("ok: Konečná faktura už byla vytvořena",lastMessage());
    app.selectedForm().dispose();

    sql("UPDATE EA01 SET N_KBAR='modrá',NUKM=12");
    // The card is refreshed so the PDI form sees the new colour and mileage.
    c.refresh();
    press(c,"PB_PDI");
    cForm z=app.selectedForm();
    assertEquals(List.of("1","modrá","Hatchback","1A2 3456","12","Zimní sada","20000"),texts(z,"A_KOD","BARVA","TYP_KAROSERIE","RZ","KM","VYBAVENI","CENA"));
    z.setText("PREFIX","S1");
    z.setText("PARTNER","P1");
    press(z,"PB_OK");
    cForm za=app.selectedForm();
    assertEquals(List.of("ZA","S1",VIN,"P1"),texts(za,"DDOK","PREFIX","VIN","PARTNER"),"the PDI order is opened");
    // The PDI order's plan row takes the equipment name and price 20000, and the equipment row is
    // marked as PDI.
    assertEquals(List.of("Zimní sada 20000 A"),q("SELECT PLAN,CENA_FAKT,PDI FROM ZA01,ZA06,EA02 WHERE A_KOD=1"));
    za.dispose();
    c.dispose();

    c=card("AUTA_EB01",1);
    press(c,"PB_NEWFAK");
    f=app.selectedForm();
    // The used car's customer type list starts with the commission type B1.
    assertEquals(List.of("XC60 2.0","B1 - Komise"),List.of(f.getText("NMOD"),((cChoice)f.getControl("KZVD")).getItemAt(0)));
    assertTrue(set(f,"SPARN","VFI - provize"));
    assertEquals(List.of("Provize","na faktuře provize doplňky nejsou"),texts(f,"L_ZALOHA","L_DOPL"));
    assertTrue(set(f,"SPARN","VFJ - půjčovné"));
    // Rental (VFJ) relabels the advance field as a daily rate and shows the date fields.
    assertEquals("Půjčovné/den "+true,f.getText("L_ZALOHA")+" "+f.getComponent("PUJC_OD").isVisible());
    press(f,"OK");
    assertEquals("ok: Musí být zadáno od kdy i do kdy se počítá půjčovné",lastMessage());
    f.setText("PUJC_OD","11.3.2026");
    f.setText("PUJC_DO","1.3.2026");
    press(f,"OK");
    assertEquals("ok: Datum do kterého se počítá půjčovné musí být větší než to od kterého se počítá.",lastMessage());
    // The date-order error is logged once, not once per check.
    assertEquals(1,cApplet.messages.stream().filter(m -> m.contains("musí být větší")).count(),"said once");
    f.setText("PUJC_DO","21.3.2026");
    f.setText("ZALOHA","1000");
    press(f,"OK");
    // 21.3 − 11.3 = 10 days × 1000 a day = 10000.
    assertEquals(List.of("VFJ","10000"),texts(app.selectedForm(),"PREFIX","CASTKA"),"ten days' rental");
    // The used car has no customer, so the invoice is made without a partner and a warning is
    // left.
    assertEquals("warn: Vůz nemá odběratele, faktura je bez partnera.",lastMessage());
    app.selectedForm().dispose();
    c.dispose();
  }

  //---------------------------------------------------------------------------- J21

  @Test
  void crmActionFromCarsAndSmsNotification()
  {
    // Car 1 has an offer detail (type 1) with phone and contact; car 2's detail is of type 8 and
    // its phone and contact come from the root row with PR_KOD 2.
    sql("INSERT INTO MRTYP VALUES (1,'NAB'),(2,'PRV'),(3,'PRO'),(8,'KON')","UPDATE EA01 SET DMSA=9 WHERE A_KOD=1","UPDATE EA01 SET DMSA=12,PARU='P1' WHERE A_KOD=2",
        "INSERT INTO MRDETAIL (A_KOD,ROOT,TYP,DATUM,PR_KOD,PARTNER_TEL1,PARTNER_MAIL1,CRM_CONTACT_ID1) VALUES (10,9,1,CURRENT_DATE,1,'777','z@x.cz',5),(11,12,8,NULL,2,NULL,NULL,NULL)",
        "INSERT INTO MRROOT (PR_KOD,PARTNER_TEL1,CRM_CONTACT_ID1) VALUES ('2','606',6)");
    cForm f=open("CRM_AUTA_AKCE");
    // Offers, handovers and proposals are ticked by default, others not.
    assertEquals("AAAN",f.getText("CB_NAB")+f.getText("CB_PRV")+f.getText("CB_PRO")+f.getText("CB_OST"));
    press(f,"PB_RUN");
    freelance.cBrowse b=(freelance.cBrowse)f.getControl("VOZY");
    // Rows are sorted as strings so the check does not depend on the order the query returns.
    assertEquals(List.of("[1, NAB, 777, 5, 1]","[2, null, 606, 6, 2]"),java.util.stream.IntStream.range(0,b.totalRows()).mapToObj(i ->
      ""+cells(b,i,"A_KOD","TYP","TELEFON","CRM_CONTACT_ID","ZDROJ")).sorted().toList(),"the offer of car 1 and the handover of car 2 with its contact");
    // Limiting the make leaves car 1 only.
    choose(picker(f),"SRCH_VYROBCE","Ford");
    press(f,"PB_RUN");
    assertEquals(List.of("1"),col(b,"A_KOD"));
    b.getTable().setRowSelectionInterval(0,0);
    press(f,"PB_GEN");
    // Generating without an action name is refused.
    assertEquals("err: Vyplňte název akce, prosím.",lastMessage());
    press(f,"PB_ADD_PAR");
    press(f,"PB_ADD_KON");
    // The selected car's partner ZAK and contact 5 go into the collections named Pracovní.
    assertEquals(List.of("Pracovní ZAK","Pracovní 5"),List.of(q("SELECT * FROM CRM_PARCOL").get(0),q("SELECT * FROM CRM_KONCOL").get(0)));
    f.setText("N_AKCE","Jarní nabídka");
    press(f,"PB_GEN");
    cForm a=app.selectedForm();
    assertEquals(List.of("CRM_AKCE","Jarní nabídka"),List.of(a.getName(),a.getText("NAZEV")));
    assertEquals(List.of("1"),col((freelance.cBrowse)a.getControl("CRM_AKCE_AUTA"),"A_KOD"));
    a.dispose();
    f.dispose();

    String yesterday=fastx.ctDateTime.today().addDays(-1).getDateString();
    // Of three orders only yesterday's with SMS_NOTIFY A qualifies; its partner is ZAK.
    sql("INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,DAT_UP,SMS_NOTIFY,PARTNER) VALUES (2026,'ZA','S1',7,CURRENT_DATE-1,'A','ZAK'),(2026,'ZA','S1',8,CURRENT_DATE-1,'N','P1'),(2026,'ZA','S1',9,CURRENT_DATE,'A','P1')");
    f=open("CRM_SMS_NOTIFY");
    // The day defaults to yesterday.
    assertEquals(yesterday,f.getText("DEN"));
    f.setText("TEXT","Vůz je připraven.");
    f.setText("SMTP_HOST","smtp.example.cz");
    press(f,"PB_GENZAK");
    assertEquals(List.of("Pracovní ZAK"),q("SELECT * FROM CRM_PARCOL"),"the customers of yesterday's orders who want an SMS");
    cForm hk=app.selectedForm();
    // The mail action form is filled from the notification form's text, SMTP host and the partner
    // collection.
    assertEquals(List.of("SMS notifikace (servisní zakázky)","SMS notifikace (servisní zakázky)","Vůz je připraven.","smtp.example.cz","Pracovní"),
                 texts(hk,"NAZEV","SUBJECT","BODY","SMTP_HOST","PARCOL"));
    hk.dispose();
    f.dispose();
  }
}
