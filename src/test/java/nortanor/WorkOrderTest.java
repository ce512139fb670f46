/*
 * JUnit tests for the work order form ZA and its header field rules. baseRows() seeds the worker,
 * prefixes, partner, vehicle and operation that this class and WorkOrderRowsTest share. newOrder()
 * builds the standard order with one work row. Tests trigger validation, saves and menu commands
 * on the form, then check the database through FastXSql and the dialogs through cApplet.messages
 * and lastMessage(). Yes/no prompts take their answers from cApplet.answers, so an answer has to
 * be queued before the action that asks for it.
 */
package nortanor;

import static nortanor.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;
import freelance.cMenu;
import java.util.List;
import juno.cDokForm;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J4: the work order form ZA: new, from a booking, save and reopen, checks, copy, delete, print, linked rows;
 *  J5: its field rules (partner, vehicle, prefix, re-pricing, discount, contact, warranty card, dates). */
@ExtendWith(TestApp.class)
class WorkOrderTest
{
  /**
   * A 17-character VIN, stored on vehicle 7 and reused in the lump-sum and warranty card rows.
   */
  static final String VIN="WF0AXXGAJA1234567";

  @BeforeEach
  void rows() { baseRows(); }

  /** A worker for the user, prefixes S1 and G1, partner P1 with addresses, the vehicle VIN, accessories, operation OLEJ. */
  static void baseRows()
  {
    start();
    sql("DELETE FROM ZA01","DELETE FROM ZA06","DELETE FROM ZA00","DELETE FROM SK11","DELETE FROM ZA07","DELETE FROM NZ401",
        "DELETE FROM NZ175","DELETE FROM NZA46","DELETE FROM NZA47","DELETE FROM SC01","DELETE FROM SC01_FORD","DELETE FROM NZ125_PV",
        "DELETE FROM ZA04",
        "INSERT INTO NZ401 (KOD,SYSTNAME) VALUES ('NOVAK','"+cApplet.USER.toUpperCase()+"')",
        "INSERT INTO NZ175 (KOD,NAZEV,POV_SER) VALUES ('S1','Servis','A')",
        "INSERT INTO NZ175 (KOD,NAZEV,POV_GAR) VALUES ('G1','Záruka','A')",
        "INSERT INTO NZA46 (KOD,NAZEV,SIDLO,ADRESA,SPLAT) VALUES ('P1','Petr Malý',1,2,10)",
        "INSERT INTO NZA47 (A_KOD,PARTNER,ULICE,PSC,MISTO) VALUES (1,'P1','Dlouhá 1','11000','Praha'),(2,'P1','Krátká 2','60200','Brno')",
        "INSERT INTO SC01 (ID,VYR_CIS,MAJITEL,TYP) VALUES (7,'"+VIN+"','P1','FOCUS')",
        "INSERT INTO SC01_FORD (ID,FORD,KM,PRISLUS) VALUES (7,'1A2 3456',12000,'TRO')",
        "INSERT INTO NZ125_PV VALUES ('LEK','Lékárnička'),('TRO','Trojúhelník')",
        "DELETE FROM NZA46_TRIDA","DELETE FROM NZ125","DELETE FROM NZ125_TRIDY","DELETE FROM ZA_AKCE","DELETE FROM NZ258",
        "DELETE FROM CRM_CONTACTS","DELETE FROM ZKARTY","DELETE FROM ZKARTA_PARTNER","DELETE FROM ZKARTA_VIN","DELETE FROM FORD_VIN",
        "INSERT INTO NZ258 (KOD,NAZEV,MJ,NORMA,DPHSK,CENAHD_BD,CENAHD_BD2) VALUES ('OLEJ','Výměna oleje','h',1,2,500,400)");
    // Called after the NZ125_PV rows are inserted. The message and answer queues are then emptied
    // so that each test sees only its own dialogs.
    fZAEval.initPRISL_DATA();
    cApplet.messages.clear();
    cApplet.answers.clear();
  }

  /** A new order of prefix S1 for the vehicle of VIN, with one work row. */
  static cForm newOrder()
  {
    cForm f=open("ZA");
    f.setText("PREFIX","S1");
    assertTrue(f.getControl("PREFIX").onValidate());
    f.setText("VIN",VIN);
    f.getControl("VIN").onValidate();
    f.setText("NO_EMAIL","A");
    cBrowse za06=(cBrowse)f.getControl("ZA06");
    za06.addRow();
    edit(za06,0,"POCET_MJ","2");
    return f;
  }

  /**
   * The saved row must be ZA/S1 number 1 with the partner and worker. PRISLUS joins the vehicle's
   * TRO and the checked LEK with '^'. subList(1,7) skips ROK and IDOBJ, which change between runs.
   * Reopening by year, kind, prefix and number must bring back the row with count 2.
   */
  @Test
  void newOrderSavesAndReopensWithItsRows()
  {
    cForm f=newOrder();
    assertEquals("ZA",f.getName());
    assertEquals("NOVAK",f.getText("PRAC"));
    assertEquals("S",f.getText("TYP"));
    assertEquals("P1",f.getText("PARTNER"));
    assertEquals("Krátká 2, 60200 Brno",f.getText("N_ADRESA"),cApplet.messages.toString());
    fZAEval.PrislTable p=(fZAEval.PrislTable)f.getComponent("PRISL_TABLE");
    assertEquals(Boolean.TRUE,p.table.getValueAt(1,0),"the accessories of the vehicle are checked");
    p.table.setValueAt(Boolean.TRUE,0,0);
    assertTrue(f.save());
    List<String[]> r=FastXSql.query("SELECT ROK,DDOK,PREFIX,CDOK,PARTNER,PRAC,PRISLUS,IDOBJ FROM ZA01");
    assertEquals(1,r.size());
    assertEquals(List.of("ZA","S1","1","P1","NOVAK","LEK^TRO"),List.of(r.get(0)).subList(1,7));
    assertEquals(r.get(0)[7],f.getText("IDOBJ"),"the order has its object number");
    f.dispose();

    cForm o=cDokForm.edit(cApplet.string2int(r.get(0)[0]),"ZA","S1",1);
    assertEquals("P1",o.getText("PARTNER"));
    assertEquals(1,((cBrowse)o.getControl("ZA06")).totalRows());
    assertEquals("2",((cBrowse)o.getControl("ZA06")).getNamedColText(0,"POCET_MJ"));
    o.dispose();
  }

  /**
   * The yes answer is queued before PB_ZAK asks whether to create the order. The new form takes
   * VIN, partner, model, repair text and km from the booking, and the address from partner P1.
   * After the save, the booking row shows order number 1.
   */
  @Test
  void newOrderFromABooking()
  {
    sql("INSERT INTO ZA00 (ID,DATUM,CAS,PARTNER,MODEL,VIN,OPRAVA,KM) VALUES (3,CURRENT_DATE,'8:00','P1','FOCUS','"+VIN+"','výměna oleje',15000)");
    cBrowseForm b=(cBrowseForm)open("ZA00");
    b.browse.scrollTo(0,0);
    cApplet.answers.add(true);
    press(b,"PB_ZAK");
    assertEquals("yesNo: Zakázka dosud neexistuje, přejete si ji založit?",cApplet.messages.get(0));
    cForm f=app.selectedForm();
    assertEquals("ZA",f.getName());
    assertEquals(List.of(VIN,"P1","FOCUS","výměna oleje","15000","Krátká 2, 60200 Brno"),
                 List.of(f.getText("VIN"),f.getText("PARTNER"),f.getText("MODEL"),f.getText("POPIS"),f.getText("KM"),f.getText("N_ADRESA")));
    f.setText("PREFIX","S1");
    f.setText("NO_EMAIL","A");
    assertTrue(f.save());
    assertEquals("1",b.browse.getNamedColText(0,"CDOK"),"the booking shows its order");
    f.dispose();
    b.dispose();
  }

  /**
   * The checks fire in this order: the missing VIN, then card K1, which has no link to P1, then
   * the missing e-mail. Only when all pass does one ZA01 row appear.
   */
  @Test
  void saveChecksVinCardAndEmail()
  {
    sql("DELETE FROM ZKARTY","DELETE FROM ZKARTA_PARTNER","INSERT INTO ZKARTY (CISLO,TYP) VALUES ('K1','Z')");
    cForm f=open("ZA");
    f.setText("PREFIX","S1");
    assertFalse(f.save());
    assertEquals("err: Není zadáno pole VIN.",lastMessage());
    f.setText("VIN",VIN);
    f.setText("PARTNER","P1");
    f.setText("ZKARTA","K1");
    assertFalse(f.save());
    assertEquals("err: Kartu K1 nelze použít pro partnera P1",lastMessage());
    f.setText("ZKARTA","");
    assertFalse(f.save());
    assertEquals("err: Není zadán E-mail ani zaškrtnuto odmítnutí.",lastMessage());
    f.setText("EMAIL","petr@example.cz");
    assertTrue(f.save());
    assertEquals(1,FastXSql.query("SELECT * FROM ZA01").size());
    f.dispose();
  }

  /**
   * The plan row ZA04 with estimate 1000 is tied to the order by IDPLAN. A price of 900 gives no
   * warning; 1500 warns of (1500 − 1000) / 1000 = 50 % over.
   */
  @Test
  void savedOrderWarnsWhenItsWorkExceedsTheEstimate()
  {
    cForm f=newOrder();
    assertTrue(f.save());
    sql("INSERT INTO ZA04 (ID,IDPLAN,UKON,ODHAD) VALUES (1,"+f.getText("IDPLAN")+",'U1',1000)");
    edit((cBrowse)f.getControl("ZA06"),0,"CENA_FAKT","900");
    assertTrue(f.save());
    assertFalse(cApplet.messages.stream().anyMatch(m -> m.startsWith("warn")),"within the estimate");
    edit((cBrowse)f.getControl("ZA06"),0,"CENA_FAKT","1500");
    assertTrue(f.save());
    assertEquals("warn: Odhadovaná cena zakázky je překročena o 50.0%.",lastMessage());
    f.dispose();
  }

  /**
   * Copy (menu 6 "dok") keeps the start date but clears the object, plan, finish date and the
   * rows' document number. Saving then makes order 2 with its own object number and its own ZA06
   * row next to the first one.
   */
  @Test
  void copyClearsTheObjectPlanDatesAndRowLinks()
  {
    cForm f=newOrder();
    f.setText("DAT_HOTOVO","1.2.2026");
    assertTrue(f.save());
    String idobj=f.getText("IDOBJ");
    f.menu(new cMenu(6,"dok"),null);
    assertEquals("",f.getText("IDOBJ"));
    assertEquals("",f.getText("IDPLAN"));
    assertEquals("",f.getText("DAT_HOTOVO"));
    assertFalse(cApplet.nullStr(f.getText("DAT_ZAHAJ")));
    assertEquals("",((cBrowse)f.getControl("ZA06")).getNamedColText(0,"CDOK"));
    assertTrue(f.save());
    assertEquals("2",f.getText("CDOK"));
    assertNotEquals(idobj,f.getText("IDOBJ"));
    assertEquals(2,FastXSql.query("SELECT * FROM ZA06").size(),"the copy has its own work row");
    assertEquals(1,FastXSql.query("SELECT * FROM ZA06 WHERE CDOK=2").size());
    f.dispose();
  }

  /**
   * Menu 15 asks for confirmation: the queued "no" keeps the order, and the "yes" deletes both the
   * order and its rows without any error message.
   */
  @Test
  void deleteRemovesTheOrderAndItsRows()
  {
    cForm f=newOrder();
    assertTrue(f.save());
    cApplet.answers.add(false);
    f.menu(new cMenu(15,null),null);
    assertEquals(1,FastXSql.query("SELECT * FROM ZA01").size(),"not without a yes");
    cApplet.answers.add(true);
    f.menu(new cMenu(15,null),null);
    assertEquals(0,FastXSql.query("SELECT * FROM ZA01").size());
    assertEquals(0,FastXSql.query("SELECT * FROM ZA06").size());
    assertFalse(cApplet.messages.stream().anyMatch(m -> m.startsWith("err")),cApplet.messages.toString());
    f.dispose();
  }

  /**
   * Menu 1004 opens a realization form RE keyed to this order. The inserted SK11 and ZA07 rows
   * share the order's IDOBJ, so they become its linked documents.
   */
  @Test
  void printRealizationAndLinkedDocuments()
  {
    cForm f=newOrder();
    assertTrue(f.save());
    f.menu(new cMenu(1004,null),null);
    cForm re=app.selectedForm();
    assertEquals("RE",re.getName());
    assertEquals(List.of("ZA","S1","1"),List.of(re.getText("DDOK"),re.getText("PREFIX"),re.getText("CDOK")));
    re.dispose();

    String rok=f.getText("ROK"), idobj=f.getText("IDOBJ");
    sql("INSERT INTO SK11 (ROK,DDOK,PREFIX,CDOK,IDOBJ,PARTNER) VALUES ("+rok+",'SV','V1',4,"+idobj+",'P1')",
        "INSERT INTO ZA07 (ROK,DDOK,PREFIX,CDOK,IDOBJ,ZAROK,ZAPREFIX,ZACDOK) VALUES ("+rok+",'KO','K1',5,"+idobj+","+rok+",'S1',1)");
    // After each tab change, checkBrowseVisibility is called between setForm and endAction, as the
    // test repeats below, before the tab's grid is read.
    f.menu(new cMenu(33,null),null);
    f.uniEval.setForm(f);
    ((fZAEval)f.uniEval).checkBrowseVisibility();
    f.uniEval.endAction();
    cBrowse mat=(cBrowse)f.getControl("ZA01_MAT"), sub=(cBrowse)f.getControl("ZA01_SUB");
    javax.swing.JTabbedPane tabs=(javax.swing.JTabbedPane)f.getComponent("TABBEDPANE");
    tabs.setSelectedIndex(tabs.indexOfTab("Materiál"));
    f.uniEval.setForm(f);
    ((fZAEval)f.uniEval).checkBrowseVisibility();
    f.uniEval.endAction();
    assertEquals(1,mat.totalRows());
    mat.scrollTo(0,0);
    // Menu 32 on a linked row opens that document: the SV issue from SK11 on the material tab and
    // the SUBDODAVKY form on the subcontract tab.
    f.menu(new cMenu(32,null),mat);
    assertEquals(List.of("SV","V1","4","P1"),List.of(app.selectedForm().getText("DDOK"),app.selectedForm().getText("PREFIX"),app.selectedForm().getText("CDOK"),app.selectedForm().getText("PARTNER")));
    app.selectedForm().dispose();
    tabs.setSelectedIndex(tabs.indexOfTab("Subdodávky"));
    f.uniEval.setForm(f);
    ((fZAEval)f.uniEval).checkBrowseVisibility();
    f.uniEval.endAction();
    sub.scrollTo(0,0);
    f.menu(new cMenu(32,null),sub);
    assertEquals(List.of("SUBDODAVKY","K1","5"),List.of(app.selectedForm().getName(),app.selectedForm().getText("PREFIX"),app.selectedForm().getText("CDOK")));
    app.selectedForm().dispose();

    // Printing (menu 27) queues a report request. Prefix S1 gives report ZA, and the warranty
    // prefix G1 gives ZAG.
    f.menu(new cMenu(27,null),null);
    assertTrue(cApplet.requests.get(cApplet.requests.size()-1).startsWith("report: ZA ZA.xr|ROK="),cApplet.requests.toString());
    f.setText("PREFIX","G1");
    f.getControl("PREFIX").onValidate();
    f.menu(new cMenu(27,null),null);
    assertTrue(cApplet.requests.get(cApplet.requests.size()-1).startsWith("report: ZAG ZAG.xr|ROK="));

    f.dispose();
  }

  //---------------------------------------------------------------------------- J5

  /** The order's work row with a catalogue operation: UKON OLEJ (500 an hour, 1 hour), 2 times. */
  static cBrowse workRow(cForm f)
  {
    cBrowse za06=(cBrowse)f.getControl("ZA06");
    edit(za06,0,"UKON","OLEJ");
    assertEquals("1000",za06.getNamedColText(0,"CENA_FAKT"));
    return za06;
  }

  /**
   * P2 brings its own markup 5, discounts 10 and 4, order address 3 and due days 21. PRIR_M 3
   * comes from prefix S1. The work discount reaches the row: 1000 × 0.9 = 900.
   */
  @Test
  void partnerSetsConditionsAddressContactsAndRowDiscount()
  {
    sql("UPDATE NZ175 SET PRIR_M=3 WHERE KOD='S1'",
        "INSERT INTO NZA46 (KOD,NAZEV,SIDLO,ADRESA,SPLAT,PRIR_P,P_SLEVA,M_SLEVA) VALUES ('P2','Auto Dvořák',3,3,21,5,10,4)",
        "INSERT INTO NZA46 (KOD,NAZEV,PRODEJ,P_SLEVA,M_SLEVA,PRIR_P) VALUES ('PX','Dlužník','N',30,20,9)",
        "INSERT INTO NZA46 (KOD,NAZEV,PRODEJ,POZN) VALUES ('PV','Opatrně','V','platí předem')",
        "INSERT INTO NZA47 (A_KOD,PARTNER,ULICE,PSC,MISTO) VALUES (3,'P2','Nová 3','30100','Plzeň')",
        "INSERT INTO CRM_CONTACTS (A_KOD,PARTNER,NAZEV,MOBIL,TELEFON,EMAIL) VALUES (1,'P2','Jan Dvořák','777111222','222','jan@dvorak.cz'),(2,'P2','Eva',NULL,'333','eva@dvorak.cz')");
    cForm f=newOrder();
    assertEquals("CZK",f.getText("MENA"));
    cBrowse za06=workRow(f);
    f.setText("PARTNER","P2");
    assertTrue(f.getControl("PARTNER").onValidate());
    assertEquals(List.of("Auto Dvořák","5","3","10","4","Nová 3, 30100 Plzeň","21"),List.of(f.getText("N_PARTNER"),f.getText("PRIR_P"),
                 f.getText("PRIR_M"),f.getText("SLEVA_P"),f.getText("SLEVA_M"),f.getText("N_ADRESA"),f.getText("SPLATNOST")));
    assertEquals(List.of("10","900"),List.of(za06.getNamedColText(0,"SLEVA_P").replace(".0",""),za06.getNamedColText(0,"CENA_FAKT")),"the discount goes to the rows");

    // An unknown contact name leaves CRM_CONTACT_ID empty. Jan fills TELEFON from his mobile,
    // while Eva has no mobile and gets her phone, 333.
    f.setText("KONTAKT","Nikdo");
    assertTrue(f.getControl("KONTAKT").onValidate());
    assertEquals("",f.getText("CRM_CONTACT_ID"),"an unknown contact fills nothing");
    f.setText("KONTAKT","Jan Dvořák");
    assertTrue(f.getControl("KONTAKT").onValidate());
    assertEquals(List.of("1","777111222","jan@dvorak.cz"),List.of(f.getText("CRM_CONTACT_ID"),f.getText("TELEFON"),f.getText("EMAIL")));
    f.setText("KONTAKT","Eva");
    assertTrue(f.getControl("KONTAKT").onValidate());
    assertEquals(List.of("2","333","eva@dvorak.cz"),List.of(f.getText("CRM_CONTACT_ID"),f.getText("TELEFON"),f.getText("EMAIL")),"each contact its own");

    // PRODEJ 'N' refuses the partner and keeps P2's values, while PRODEJ 'V' only warns with the
    // partner's note. PK's unpaid invoices are 600 + 400 = 1000, which reaches its credit of 1000,
    // so a transfer payment is refused.
    f.setText("PARTNER","PX");
    assertFalse(f.getControl("PARTNER").onValidate());
    assertEquals("err: Partner má zakázaný prodej, zakázku na něj nelze vystavit.",lastMessage());
    assertEquals(List.of("10","4","5","Auto Dvořák","3"),List.of(f.getText("SLEVA_P"),f.getText("SLEVA_M"),f.getText("PRIR_P"),f.getText("N_PARTNER"),
                 f.getText("ADRESA")),"a refused partner leaves the conditions, the name and the address");
    f.setText("PARTNER","PV");
    assertTrue(f.getControl("PARTNER").onValidate());
    assertEquals("warn: Prodej s varováním: platí předem.",lastMessage());
    sql("INSERT INTO NZA46 (KOD,NAZEV,KREDIT,CHK_KREDIT) VALUES ('PK','Na dluh',1000,'A')",
        "INSERT INTO FA01 (ROK,DDOK,PREFIX,CDOK,PARTNER,NEZAPLA) VALUES (2026,'VF','KR',1,'PK',600),(2026,'VF','KR',2,'PK',400)");
    f.setText("UHRADA","Převodem");
    f.setText("PARTNER","PK");
    assertFalse(f.getControl("PARTNER").onValidate());
    assertEquals("err: Partner PK vyčerpal kredit 1000 (neuhrazeno 1000).",lastMessage());
    f.setText("PARTNER","NIKDO");
    assertFalse(f.getControl("PARTNER").onValidate());
    assertEquals("err: Hodnota NIKDO pole PARTNER nebyla nalezena.",lastMessage());
    f.dispose();
  }

  /**
   * The plate typed without its space finds vehicle 7 stored as "1A2 3456" and fills the VIN, km,
   * owner and model.
   */
  @Test
  void vehicleByVinPlateOrPattern()
  {
    sql("INSERT INTO SC01 (ID,VYR_CIS,MAJITEL,TYP,INFO) VALUES (8,'WF0AXXGAJA7654321','P1','KA','Svolávací akce brzd'),(9,'WF0AXXGAJA7654322','P1','KA',NULL)",
        "INSERT INTO SC01_FORD (ID,FORD,KM) VALUES (8,'2B3 0001',5000),(9,'2B3 0002',6000)",
        "INSERT INTO FORD_VIN VALUES ('J9',3,2019)");
    cForm f=open("ZA");
    f.setText("SPZ","1A23456");
    assertTrue(f.getControl("SPZ").onValidate());
    assertEquals(List.of(VIN,"12000","P1","FOCUS"),List.of(f.getText("VIN"),f.getText("KM"),f.getText("PARTNER"),f.getText("MODEL")));
    f.dispose();

    // A pattern matching one vehicle replaces the field and returns false; the vehicle's INFO is
    // shown as a message. A pattern matching two opens the SC01 picker, and choosing row 1 fills
    // the second VIN and its km.
    f=open("ZA");
    f.setText("VIN","%7654321");
    assertFalse(f.getControl("VIN").onValidate(),"the pattern itself is not kept");
    assertEquals(List.of("WF0AXXGAJA7654321","5000","2B3 0001"),List.of(f.getText("VIN"),f.getText("KM"),f.getText("SPZ")));
    assertEquals("ok: Svolávací akce brzd",lastMessage());
    f.setText("VIN","%765432%");
    assertTrue(f.getControl("VIN").onValidate());
    cBrowseForm picker=(cBrowseForm)app.selectedForm();
    assertEquals("SC01",picker.getName());
    assertEquals(2,picker.browse.totalRows());
    picker.browse.scrollTo(1,0);
    picker.menu(new cMenu(32,null),picker.browse);
    assertEquals(List.of("WF0AXXGAJA7654322","6000"),List.of(f.getText("VIN"),f.getText("KM")));

    // A 16-character VIN asks before going on, and the queued "no" refuses it. The unknown
    // 17-character VIN gets month 3 of 2019 from the FORD_VIN row J9 and no vehicle object.
    cApplet.answers.add(false);
    f.setText("VIN","WF0AXXGAJAJ91234");
    assertFalse(f.getControl("VIN").onValidate());
    assertEquals("yesNo: Chybná délka VIN 16, přejete si pokračovat?",lastMessage());
    cApplet.answers.add(true);
    f.setText("VIN","WF0AXXGAJAJ912345");
    assertTrue(f.getControl("VIN").onValidate());
    assertEquals(List.of("01.3.2019",""),List.of(f.getText("RMVYR"),f.getText("OBJEKT")),"an unknown vehicle gets its year from the VIN");
    f.dispose();
  }

  /**
   * The contract started yesterday and has no km limit. Prefix S1 only warns and records contract
   * 4 in ZA_PAUSAL_INFO. The lump-sum prefix P9 links contract 4 and operator LEAS. Once MAX_KM is
   * 10000, the vehicle's 12000 km makes P9 refuse it.
   */
  @Test
  void lumpSumVehicleNeedsTheLumpSumPrefix()
  {
    sql("DELETE FROM ZA_PAUSALY","INSERT INTO NZ175 (KOD,NAZEV,POV_SER,JE_ZA_PAUSAL) VALUES ('P9','Paušál','A','A')",
        "INSERT INTO NZA46 (KOD,NAZEV) VALUES ('LEAS','Leasing')",
        "INSERT INTO ZA_PAUSALY (ID,PARTNER,VIN,DAT_OD) VALUES (4,'LEAS','"+VIN+"',CURRENT_DATE-1)");
    cForm f=open("ZA");
    f.setText("PREFIX","S1");
    f.getControl("PREFIX").onValidate();
    f.setText("VIN",VIN);
    f.getControl("VIN").onValidate();
    assertEquals("warn: Tento vůz je servisován za paušální úhrady, měl by být použit prefix pro paušální servis.",lastMessage(),"a pausal without a km limit");
    assertEquals("4",f.getText("ZA_PAUSAL_INFO"));
    f.setText("PREFIX","P9");
    f.getControl("PREFIX").onValidate();
    f.setText("VIN",VIN);
    assertTrue(f.getControl("VIN").onValidate());
    assertEquals(List.of("4","LEAS"),List.of(f.getText("ZA_PAUSAL"),f.getText("PROVOZOVATEL")));
    sql("UPDATE ZA_PAUSALY SET MAX_KM=10000");
    assertFalse(f.getControl("VIN").onValidate(),"the vehicle is over the pausal's km");
    assertTrue(lastMessage().startsWith("err: Prefix zakázky je určen pro vozy fakturované paušálem."));
    f.dispose();
  }

  /**
   * The first order is saved unfinished with a phone number. Entering the same VIN asks, and the
   * queued "yes" opens order 1. The new form's VIN is cleared, but the phone is copied over.
   */
  @Test
  void unfinishedEarlierOrderOfTheVehicleIsOffered()
  {
    cForm first=newOrder();
    first.setText("TELEFON","603000111");
    assertTrue(first.save());
    first.dispose();
    cForm f=open("ZA");
    cApplet.answers.add(true);
    f.setText("VIN",VIN);
    f.getControl("VIN").onValidate();
    assertTrue(lastMessage().startsWith("yesNo: Na toto VIN <b>"+VIN+"</b> existuje neukončená zakázka <b>"),lastMessage());
    assertEquals("",f.getText("VIN"));
    assertEquals("603000111",f.getText("TELEFON"));
    assertEquals(List.of("ZA","1"),List.of(app.selectedForm().getName(),app.selectedForm().getText("CDOK")),"the earlier order is opened");
    app.selectedForm().dispose();
    f.dispose();
  }

  /**
   * G2 sets type G, forces partner P2 and disables the partner field. The form shows P2's markup
   * 5, the prefix's PRIR_M 2 and a work discount of 0. The prefix's plan text goes before the text
   * already typed, and validating again does not add it a second time.
   */
  @Test
  void prefixSetsTypeSurchargesPlanTextAndForcedPartner()
  {
    sql("INSERT INTO NZA46 (KOD,NAZEV,PRIR_P,P_SLEVA) VALUES ('P2','Auto Dvořák',5,10)",
        "INSERT INTO NZ175 (KOD,NAZEV,POV_GAR,PRIR_P,PRIR_M,TEXT_PLAN,PARTNER,NEMEN_PART) VALUES ('G2','Záruka dovozce','A',8,2,'Kontrola brzd','P2','A')");
    cForm f=open("ZA");
    f.setText("PLAN","Klient čeká");
    f.setText("PREFIX","G2");
    assertTrue(f.getControl("PREFIX").onValidate());
    assertEquals(List.of("G","P2","5","2","0","Kontrola brzd\nKlient čeká"),List.of(f.getText("TYP"),f.getText("PARTNER"),f.getText("PRIR_P"),
                 f.getText("PRIR_M"),f.getText("SLEVA_P"),f.getText("PLAN")));
    assertFalse(f.getControl("PARTNER").isEnabled(),"the prefix does not let the partner change");
    assertTrue(f.getControl("PREFIX").onValidate());
    assertEquals("Kontrola brzd\nKlient čeká",f.getText("PLAN"),"the plan text is not added twice");
    f.setText("PREFIX","Z9");
    assertFalse(f.getControl("PREFIX").onValidate());
    assertEquals("err: Hodnota Z9 pole PREFIX nebyla nalezena.",lastMessage());
    f.dispose();
  }

  /**
   * Model KUGA is in class SUV, and P1's SUV row gives a 15 % discount: 1000 × 0.85 = 850. LETO
   * allows only S3 and is refused, while JARO gives 20 %: 800. Once JARO starts today and DAT_UP
   * is in 2000, the class discount of 15 returns. The insurer's 7 % gives 930.
   */
  @Test
  void classCampaignInsurerAndOldVehicleRepriceTheOrder()
  {
    sql("UPDATE NZ175 SET CHK_STARY_VUZ='A' WHERE KOD='S1'",
        "INSERT INTO NZ125 (KOD,NAZEV,TRIDA) VALUES ('KUGA','Kuga','SUV')",
        "INSERT INTO NZ125_TRIDY (KOD,HRANICE_STARI,STARI_SLEVA_M,STARI_KAT_M) VALUES ('SUV',5,9,'OLD')",
        "INSERT INTO NZA46_TRIDA VALUES ('P1','SUV',15,6,'K2','B')",
        "INSERT INTO NZA46 (KOD,NAZEV,P_SLEVA_POJ) VALUES ('POJ','Pojišťovna',7)",
        "INSERT INTO ZA_AKCE (KOD,NAZEV,SLEVA_PRACE,PREFIXY) VALUES ('JARO','Jarní servis',20,'S1,S3'),('LETO','Letní servis',25,'S3')");
    cForm f=newOrder();
    cBrowse za06=workRow(f);
    f.setText("MODEL","KUGA");
    assertTrue(f.getControl("MODEL").onValidate());
    assertEquals(List.of("SUV","15","6","K2","B"),List.of(f.getText("TRIDA"),f.getText("SLEVA_P"),f.getText("SLEVA_M"),f.getText("OP_KATEG"),f.getText("OP_KATP")));
    assertEquals("850",za06.getNamedColText(0,"CENA_FAKT"),"the class discount goes to the rows");

    f.setText("AKCE","LETO");
    assertFalse(f.getControl("AKCE").onValidate());
    assertEquals("err: Akce není pro tento prefix povolena.",lastMessage());
    f.setText("AKCE","JARO");
    assertTrue(f.getControl("AKCE").onValidate());
    assertEquals("20",f.getText("SLEVA_P"));
    assertEquals("800",za06.getNamedColText(0,"CENA_FAKT"));
    f.setText("DAT_UP","1.1.2000");
    sql("UPDATE ZA_AKCE SET DAT_OD=CURRENT_DATE WHERE KOD='JARO'");
    assertTrue(f.getControl("DAT_UP").onValidate());
    assertEquals("15",f.getText("SLEVA_P"),"the campaign does not hold on that date");

    f.setText("POJISTOVNA","POJ");
    assertTrue(f.getControl("POJISTOVNA").onValidate());
    f.setText("POJIST","A");
    assertTrue(f.getControl("POJIST").onValidate());
    assertEquals("7",f.getText("SLEVA_P"),"an insured order has the insurer's discount");
    assertEquals("930",za06.getNamedColText(0,"CENA_FAKT"));

    // The static flag is saved and restored in finally because it is shared. With it off, an
    // uninsured order turns Dobírka into Hotově with 0 due days.
    boolean all=juno.cDokEval.enableAllUHRADY;
    juno.cDokEval.enableAllUHRADY=false;
    try
    {
      f.setText("UHRADA","Dobírka");
      f.setText("POJIST","N");
      assertTrue(f.getControl("POJIST").onValidate());
      assertEquals(List.of("Hotově","0"),List.of(f.getText("UHRADA"),f.getText("SPLATNOST")));
    }
    finally { juno.cDokEval.enableAllUHRADY=all; }

    // 3700 days is more than class SUV's 5-year limit. With STARY_ENABLE set, the material
    // discount becomes 9, the category OLD, the work discount 0 and the title gets a suffix. The
    // row uses OLEJ's second price: 2 × 400 = 800.
    f.setText("RMVYR",fastx.ctDateTime.today().addDays(-3700).getDateString());
    assertTrue(f.getControl("RMVYR").onValidate());
    f.setText("STARY_ENABLE","A");
    assertTrue(f.getControl("STARY_ENABLE").onValidate());
    assertEquals(List.of("5","9","OLD","0"),List.of(f.getText("STARY_VUZ"),f.getText("SLEVA_M"),f.getText("OP_KATEG"),f.getText("SLEVA_P")));
    assertTrue(f.getTitle().endsWith("...vůz starší 5 let..."),f.getTitle());
    assertEquals("800",za06.getNamedColText(0,"CENA_FAKT"),"an old vehicle has the old-vehicle price");
    f.dispose();
  }

  /**
   * A header discount of 30 % reaches both rows: 1000 × 0.7 = 700 each. A negative surcharge is
   * refused and 0 is accepted.
   */
  @Test
  void headerDiscountGoesToEveryRowAndSurchargeCannotBeNegative()
  {
    cForm f=newOrder();
    cBrowse za06=workRow(f);
    za06.addRow();
    edit(za06,1,"POCET_MJ","2");
    edit(za06,1,"UKON","OLEJ");
    f.setText("SLEVA_P","30");
    assertTrue(f.getControl("SLEVA_P").onValidate());
    for (int i=0;i<2;i++) assertEquals(List.of("30","700"),List.of(za06.getNamedColText(i,"SLEVA_P").replace(".0",""),za06.getNamedColText(i,"CENA_FAKT")));
    f.setText("PRIR_P","-5");
    assertFalse(f.getControl("PRIR_P").onValidate());
    f.setText("PRIR_P","0");
    assertTrue(f.getControl("PRIR_P").onValidate());
    f.dispose();
  }

  /**
   * Card K8 expired yesterday and fills only its type; K7 is valid today and fills partner P1, its
   * address, the VIN and the km.
   */
  @Test
  void warrantyCardGivesPartnerAndVehicle()
  {
    sql("INSERT INTO ZKARTY (CISLO,TYP,PLATNOST_OD,PLATNOST_DO) VALUES ('K7','Z',CURRENT_DATE-1,CURRENT_DATE+1),('K8','Z',NULL,CURRENT_DATE-1)",
        "INSERT INTO ZKARTA_PARTNER VALUES ('K7','P1'),('K8','P1')","INSERT INTO ZKARTA_VIN VALUES ('K7','"+VIN+"'),('K8','"+VIN+"')");
    cForm f=open("ZA");
    f.setText("ZKARTA","K8");
    assertTrue(f.getControl("ZKARTA").onValidate());
    assertEquals(List.of("Z","",""),List.of(f.getText("ZKARTA_TYP"),f.getText("PARTNER"),f.getText("VIN")),"an expired card gives nothing");
    f.setText("ZKARTA","K7");
    assertTrue(f.getControl("ZKARTA").onValidate());
    assertEquals(List.of("P1","Krátká 2, 60200 Brno",VIN,"12000"),List.of(f.getText("PARTNER"),f.getText("N_ADRESA"),f.getText("VIN"),f.getText("KM")));
    f.dispose();
  }

  /**
   * An empty start date passes while there are no rows. Once newOrder has added a work row, the
   * empty start date is refused, and so is an empty production date.
   */
  @Test
  void startAndProductionDatesAreRequiredOnceRowsExist()
  {
    cForm f=open("ZA");
    f.setText("DAT_ZAHAJ","");
    assertTrue(f.getControl("DAT_ZAHAJ").onValidate(),"no rows yet");
    f.dispose();
    f=newOrder();
    assertFalse(f.getControl("DAT_ZAHAJ").onValidate());
    assertEquals("err: Datum zahájení nesmí být prázdné, pokud již byla zapsána práce, materiál či subdodávky.",lastMessage());
    f.setText("DAT_ZAHAJ","1.3.2026");
    assertTrue(f.getControl("DAT_ZAHAJ").onValidate());
    f.setText("RMVYR","");
    assertFalse(f.getControl("RMVYR").onValidate());
    f.dispose();
  }
}
