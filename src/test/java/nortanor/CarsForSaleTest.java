/*
 * Tests the car lists and their filters, the car card with its tabs, currencies, buttons and
 * menus, the code lists with the car picker, and the related records of a car; it also supplies
 * helpers that other tests import statically. Setup empties every base table of schema PUBLIC and
 * inserts a small dataset: two makes with models, trims and versions, three new cars (car 3
 * hidden), one used car, equipment, discounts, events and documents. Lists and pickers refresh
 * through queued events, so the helpers call flush before reading rows. Prompt answers are queued
 * in cApplet.answers, field prompts as arrays built by a.
 */
package nortanor;

import static nortanor.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cButton;
import freelance.cCheckBox;
import freelance.cChoice;
import freelance.cEdit;
import freelance.cForm;
import freelance.cLabel;
import freelance.cMenu;
import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.SwingUtilities;
import nortanor.auta.tAutoFindExtra;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J16 car lists, J17 car card, J18 code lists and the car picker, J23 related records of a car. */
@ExtendWith(TestApp.class)
class CarsForSaleTest
{
  /**
   * The VIN of SC01 row 17, which is also car 1's three KAR parts joined.
   */
  static final String VIN="WF0AXXGAJA1234567";

  @BeforeEach
  void rows()
  {
    start();
    // Every base table is emptied in turn, so each test starts only from the rows inserted below.
    for (String t : q("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA='PUBLIC' AND TABLE_TYPE='BASE TABLE'")) sql("DELETE FROM "+t);
    // Gross prices are 1.21 × net (500000 → 605000) for versions, and for equipment KOB the lower
    // 1.12 (1000 → 1120); car 3 carries HIDDEN_USR and car 2 has REZ, DOP and PRV events that
    // decide its status.
    sql("INSERT INTO NZ135 VALUES ('FO','Ford','EUR','P1','S1','SK1','N'),('VO','Volvo','SEK',NULL,NULL,NULL,NULL)",
        "INSERT INTO NZ241 VALUES ('FOC','Focus','FO'),('XC','XC','VO')",
        "INSERT INTO NZ136 VALUES ('FOCUS','Focus','FO','FOC',NULL),('XC60','XC60','VO','XC',NULL)",
        "INSERT INTO NZ192 VALUES ('FOCT','Focus Titanium','FOCUS'),('XCM','XC60 Momentum','XC60')",
        "INSERT INTO NZ137 (KOD,NAZEV,NAZEVC,KPRO,CENAP,CENAPD,ROKM,KMOT,KTKA,TPRE,PSTU) VALUES ('FOC15','Focus 1.5','Ford Focus 1.5 Titanium','FOCT',500000,605000,'2024','M15','HB','M','6'),"
        +"('XC20','XC60 2.0',NULL,'XCM',900000,1089000,'2022','D20','SUV','A','8')",
        "INSERT INTO NZ171 VALUES ('HB','Hatchback'),('SUV','SUV')",
        "INSERT INTO NZ129 VALUES ('ZIM','Zimní sada','FOC15','D','1',NULL,'2',20000,24200),('NAV','Navigace','FOC15','V','1','SL1','2',30000,36300),"
        +"('ABS','ABS','FOC15','S','1',NULL,'2',0,0),('KOB','Koberce',NULL,'D','5',NULL,'1',1000,1120)",
        "INSERT INTO NZ173 (KOD,NAZEVC,KOZN,K_P,SLEVA,SLEVA_D,SLEVAP,SLEVAP_D) VALUES ('SL1','Flotila','FO','K',10000,5000,NULL,NULL),('SLP','Bonus %','FO','P',NULL,NULL,3,1)",
        "INSERT INTO NZ128 VALUES ('NVU','Náklady','A','A',NULL),('KVU','Výkup',NULL,NULL,'A'),('PRO','Prodej',NULL,NULL,NULL)",
        "INSERT INTO NZ190 (KOD,NAZEV,BLOK_PRODEJCE,NOEDIT_VYKUPCI,KST1,KST2) VALUES ('DOP','Dopravení',NULL,NULL,'SKL',NULL),('REZ','Rezervace',NULL,NULL,NULL,'REZ'),"
        +"('PRV','Předání',NULL,'A','PRD','PRD'),('INT','Interní','A',NULL,NULL,NULL),('PLV','Platba',NULL,NULL,NULL,NULL)",
        "INSERT INTO NZ219 VALUES ('SKL','Skladem','S',1),('PRD','Prodán','S',2),('REZ','Rezervován','O',1)",
        "INSERT INTO NZ172 VALUES ('PR','Praha'),('BR','Brno')",
        "INSERT INTO NZ401 (KOD,SYSTNAME,PRIJMENI,JMENO) VALUES ('NOVAK','X','Novák','Jan'),('MALY','Y','Malý','Petr')",
        "INSERT INTO NZA46 (KOD,NAZEV) VALUES ('P1','Ford ČR'),('ZAK','Zákazník')",
        "INSERT INTO KURZY VALUES ('EUR',CURRENT_DATE-10,25),('USD',CURRENT_DATE-10,20)",
        "INSERT INTO SC01 (ID,VYR_CIS) VALUES (17,'"+VIN+"')",
        "INSERT INTO EA01 (A_KOD,SCID,KMOD,KTKA,SPZN,KOSO,PARU,INF_VOLNE,MENA,KURZ,CENM,CENM_KC,KAR1,KAR1B,KAR2,HIDDEN_USR) VALUES "
        +"(1,17,'FOC15','HB','1A2 3456','NOVAK','ZAK','VOL','EUR',1,500000,500000,'WF0AXX','GAJA','1234567',NULL),"
        +"(2,NULL,'XC20','SUV','2B3 0001','MALY',NULL,'REZ','SEK',1,900000,900000,NULL,NULL,NULL,NULL),(3,NULL,'FOC15','HB',NULL,'NOVAK',NULL,'PRO','EUR',1,4,4,NULL,NULL,NULL,'X')",
        "INSERT INTO EA02 (A_KOD,KVYB,STND,AN,ZAPO,CENV,CENV_KC) VALUES (1,'ZIM','D','A','1',20000,20000),(2,'NAV','V','A','1',1,1)",
        "INSERT INTO EA05 (A_KOD,KSLE,AN,ZAPO,CENS,CENS_KC) VALUES (2,'SL1','A','1',1,1)",
        "INSERT INTO EA06 (ID,A_KOD,KUDA,DAUD,KUMI) VALUES (1,1,'DOP',CURRENT_DATE-5,'PR'),(2,2,'REZ',CURRENT_DATE-2,'BR'),(3,2,'DOP',CURRENT_DATE-9,'BR'),(4,2,'PRV',CURRENT_DATE-1,NULL)",
        "INSERT INTO EA04 (ID,A_KOD,TYP_D,ROK,DDOK,PREFIX,CDOK) VALUES (1,2,'P',2026,'SP','EA0',1)",
        "INSERT INTO EB01 (A_KOD,KMOD,SPZN,INF_VOLNE) VALUES (1,'XC20','9Z9 9999','VOL')");
    // Logs are cleared after the setup inserts.
    cApplet.messages.clear();
    cApplet.answers.clear();
  }

  /** Runs the events waiting (the lists and pickers refresh there). */
  static void flush()
  {
    // The runnable posted by invokeLater queues after the events already waiting, so the secondary
    // loop handles all of them before it exits.
    java.awt.SecondaryLoop l=java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
    SwingUtilities.invokeLater(() -> l.exit());
    l.enter();
  }

  /**
   * Reads one column of every row of the grid as text.
   */
  static List<String> col(cBrowse b, String c) { List<String> r=new ArrayList<String>(); for (int i=0;i<b.totalRows();i++) r.add(b.getNamedColText(i,c)); return r; }

  /**
   * flush first, so the grid has finished refreshing.
   */
  static List<String> ids(cBrowse b) { flush(); return col(b,"A_KOD"); }

  /**
   * Each result row becomes its values joined by spaces, a null shown as "null".
   */
  static List<String> q(String sql) { return FastXSql.query(sql).stream().map(r -> String.join(" ",Arrays.stream(r).map(String::valueOf).toList())).toList(); }

  static List<Component> all(Container c)
  {
    List<Component> r=new ArrayList<Component>();
    // Depth first, each component before its children, which gives the order after relies on.
    for (Component x : c.getComponents()) { r.add(x); if (x instanceof Container) r.addAll(all((Container)x)); }
    return r;
  }

  /**
   * Finds the label with the given text, then returns the n-th component of the class after it; if
   * either is absent, List.get throws IndexOutOfBoundsException.
   */
  static <T> T after(cBrowse b, String label, Class<T> cls, int n)
  {
    List<Component> l=all(b);
    int i=0;
    while (!(l.get(i) instanceof cLabel && label.equals(((cLabel)l.get(i)).getText()))) i++;
    // n counts down on each match, so n = 0 returns the first match after the label.
    for (i++;;i++) if (cls.isInstance(l.get(i)) && n--==0) return cls.cast(l.get(i));
  }

  static List<String> pick(cBrowse b, String label, Object item)
  {
    cChoice c=after(b,label,cChoice.class,0);
    // An Integer selects by index (0 resets the filter to its first item), anything else selects
    // by item.
    if (item instanceof Integer) c.setSelectedIndex((Integer)item); else c.setSelectedItem(item);
    return ids(b);
  }

  /** Types the filter fields after the label (edits, then the "ne" box) and presses "Vyhledat vozy"; the cars shown. */
  static List<String> search(cBrowse b, String label, String... v)
  {
    // All values but the last go to the edits after the label in order; the last one ticks the
    // "ne" box when it is "A".
    for (int i=0;i<v.length-1;i++) after(b,label,cEdit.class,i).setText(v[i]);
    after(b,label,cCheckBox.class,0).setState("A".equals(v[v.length-1]));
    // Every button with that text is clicked.
    for (Component c : all(b)) if (c instanceof cButton && "Vyhledat vozy".equals(((cButton)c).getText())) ((cButton)c).doClick();
    return ids(b);
  }

  /** The answer of a prompt of fields: their values split at '|'. */
  static Object a(String s) { return s.split("\\|",-1); }

  /**
   * Queues the answers, then runs the menu command on the form's current browse.
   */
  static void m(cForm f, int id, String v, Object... answers) { for (Object a : answers) cApplet.answers.add(a); f.menu(new cMenu(id,v),f.currentBrowse()); }

  static String lastRequest() { return cApplet.requests.get(cApplet.requests.size()-1); }

  static cBrowseForm list(String cmd) { cBrowseForm f=(cBrowseForm)open(cmd); flush(); return f; }

  //---------------------------------------------------------------------------- J16

  @Test
  void carListFiltersGiveTheMatchingCars()
  {
    cBrowse b=list("auta").browse;
    // Car 3 is hidden and not listed.
    assertEquals(List.of("1","2"),ids(b),"hidden cars are left out");
    // Guards against the toolbar covering the grid rows.
    assertTrue(b.getTable().getParent().getHeight()>2*b.getTable().getRowHeight(),"the rows show under the toolbar");
    assertEquals(List.of("1"),pick(b,"Umístění","PR : Praha"));
    pick(b,"Umístění",0);
    assertEquals(List.of("2"),pick(b,"Prodejce","MALY : Malý Petr"));
    pick(b,"Prodejce",0);
    // Car 2 has a receipt document in EA04, car 1 none.
    assertEquals(List.of("2"),pick(b,"Stav dokladu","Příjemka"));
    assertEquals(List.of("1"),pick(b,"Stav dokladu","Bez dokladu"));
    pick(b,"Stav dokladu",0);
    assertEquals(List.of("2"),pick(b,"Stav obch. jednání","Rezervován"));
    pick(b,"Stav obch. jednání",0);
    // Car 2's PRV event gives Prodán, ranked 2 above Skladem, so only car 1 stays in stock.
    assertEquals(List.of("1"),pick(b,"Status","Skladem"),"a status ranked higher is in force for car 2");
    pick(b,"Status",0);
    // Arguments: event code, date from, date to and the "ne" flag; only car 2 has a REZ event.
    assertEquals(List.of("2"),search(b,"Událost/datum 1.","REZ","","","N"));
    assertEquals(List.of("1"),search(b,"Událost/datum 1.","REZ","","","A"),"ne: the cars without the event");
    // Car 2's REZ event dates from two days ago, earlier than today's date given as the start, so
    // no car matches.
    assertEquals(List.of(),search(b,"Událost/datum 1.","REZ",fastx.ctDateTime.today().getDateString(),"","N"),"the event starts before the date");
    search(b,"Událost/datum 1.","","","","N");
    assertEquals(List.of("1"),search(b,"Výbava","ZIM","N"));
    search(b,"Výbava","","N");
    assertEquals(List.of("1"),search(b,"Sleva","SL1","A"));
    cEdit u=after(b,"Výbava",cEdit.class,0);
    // With relation params the edit opens AUTA_EA01 as a picker; there even hidden car 3 is
    // listed.
    u.setRelationParams("AUTA_EA01~0~EA01~A_KOD");
    cApplet.openRelation(u);
    assertEquals(List.of("1","2","3"),ids(((cBrowseForm)app.selectedForm()).browse),"the list as a picker: all cars");
    app.selectedForm().dispose();
    b.getForm().dispose();
  }

  static void vyhledat(tAutoFindExtra x)
  {
    // Fires the same activation the picker's search link sends.
    x.T.fireHyperlinkUpdate(new javax.swing.event.HyperlinkEvent(x.T,javax.swing.event.HyperlinkEvent.EventType.ACTIVATED,null,"unieval:autoFindExtra_Search"));
    flush();
  }

  @Test
  void carPickerPlateSearchAndListMenus()
  {
    sql("INSERT INTO CRM_PARCOL VALUES ('VIP','ZAK')","INSERT INTO MRTYP VALUES (1,'PPR')");
    cBrowseForm f=list("auta");
    cBrowse b=f.browse;
    choose(picker(f),"SRCH_VYROBCE","Volvo");
    vyhledat(picker(f));
    assertEquals(List.of("2"),ids(b),"[Vyhledat] finds the cars of the make");
    choose(picker(f),"SRCH_VYROBCE","Vše");
    vyhledat(picker(f));
    javax.swing.JTextField find=(javax.swing.JTextField)swinglance.Form.getComponent(f.getContentPane(),"HLEDAT");
    for (String plate : new String[]{"1A2",""})
    {
      b.scrollTo(0,b.colID("SPZN"));
      find.setText(plate);
      find.postActionEvent();
      // "1A2" finds car 1's plate "1A2 3456"; an empty search shows both listed cars again.
      assertEquals(plate.isEmpty()? 2 : 1,b.totalRows(),"the typed plate is found without its spaces");
    }

    b.getTable().setRowSelectionInterval(0,1);
    // Answer fields: tags to add, tags to remove, and "A" for all cars; tags are stored in upper
    // case.
    m(f,100000,"setTags",a("vip,nove||"));
    assertEquals("ok: Počet upravených záznamů: 2.",lastMessage());
    assertEquals(List.of("VIP,NOVE","VIP,NOVE"),col(b,"TAGY"));
    m(f,100000,"setTags",a("stary|nove|A"));
    // Removing NOVE and adding STARY with "A" changes hidden car 3 too.
    assertEquals(List.of("1 VIP,STARY","2 VIP,STARY","3 STARY"),q("SELECT A_KOD,TAGY FROM EA01"),"all cars, not only those selected");
    m(f,100000,"setTags",a("|%|"));
    // % empties car 1's tags; car 2 keeps its own.
    assertEquals(Arrays.asList(null,"VIP,STARY"),col(b,"TAGY"),"% empties the tags");
    b.scrollTo(0,0);
    // Car 1 is copied twice (last field 2) as cars 4 and 5 with its equipment; the copies have no
    // SCID.
    m(f,100000,"xAutaCopy",a("A|N|N|N|2"));
    assertEquals(List.of("1","2","4","5"),col(b,"A_KOD"));
    assertEquals(List.of("5 FOC15 ZIM null"),q("SELECT A.A_KOD,A.KMOD,B.KVYB,A.SCID FROM EA01 A,EA02 B WHERE B.A_KOD=A.A_KOD AND A.A_KOD=5"));

    m(f,100009,"S",0);
    // Cars whose partner ZAK is in the VIP collection: car 1 and its two copies.
    assertEquals(List.of("1","4","5"),ids(b),"the cars of the partners of the collection");
    m(f,100009,"A");
    // Command A adds the listed partners to the collection Pracovní.
    assertEquals(List.of("Pracovní ZAK"),q("SELECT * FROM CRM_PARCOL WHERE NAZEV='Pracovní'"));
    m(f,100009,"RS");
    // RS brings back all four listed cars.
    assertEquals(4,ids(b).size());

    b.scrollTo(0,0);
    // The protocol is found through car 1's DMSA root 9 and its detail 44.
    sql("UPDATE EA01 SET DMSA=9 WHERE A_KOD=1","INSERT INTO MRDETAIL (A_KOD,ROOT,TYP) VALUES (44,9,1)");
    m(f,27,"protokol");
    assertEquals("hp: ../../dms/forms/show_dok.hp|A_KOD=44",lastRequest(),"the protocol kept in the document store");
    b.getTable().setRowSelectionInterval(0,1);
    m(f,27,"wro:auta_seznam.wro");
    // With two rows selected, A_KOD lists both cars separated by a comma.
    assertEquals("wro: auta_seznam.wro|input=Y|A_KOD=1,2|EA0=EA0",lastRequest());
    m(f,200001,null);
    assertTrue(freelance.Views.htmlResult.contains("ID: 17, VIN: "+VIN));
    m(f,32,null);
    assertEquals(List.of("1","FOC15"),texts(app.selectedForm(),"A_KOD","KMOD"));
    app.selectedForm().dispose();
    f.dispose();
  }

  @Test
  void newAndUsedCarsInOneList()
  {
    cBrowseForm f=list("AUTA_EAEB");
    assertEquals(List.of("1","2","3"),ids(f.browse));
    pick(f.browse,"Výběr","Ojeté vozy");
    assertEquals(List.of("9Z9 9999"),col(f.browse,"SPZN"));
    m(f,32,null);
    assertEquals(List.of("AUTA_EB01","XC20"),List.of(app.selectedForm().getName(),app.selectedForm().getText("KMOD")));
    app.selectedForm().dispose();
    f.dispose();
  }

  //---------------------------------------------------------------------------- J17

  static cForm card(String view, int akod) { return app.pf(view,"A_KOD",""+akod); }

  static cBrowse tab(cForm c, String tab, String browse)
  {
    javax.swing.JTabbedPane t=(javax.swing.JTabbedPane)c.getComponent("TABS");
    t.setSelectedIndex(t.indexOfTab(tab));
    flush();
    return (cBrowse)c.getControl(browse);
  }

  static boolean set(cForm c, String name, String v) { c.setText(name,v); return c.getControl(name).onValidate(); }

  static List<String> texts(cForm c, String... names) { List<String> r=new ArrayList<String>(); for (String n : names) r.add(c.getText(n)); return r; }

  static List<String> cells(cBrowse b, int row, String... cols) { List<String> r=new ArrayList<String>(); for (String c : cols) r.add(b.getNamedColText(row,c)); return r; }

  @Test
  void cardLoadsTabsAndKeepsBothCurrencies()
  {
    cForm c=card("AUTA_EA01",1);
    assertEquals(List.of("Nové vozy 1","Skladem","PR/ Praha","Hatchback"),List.of(c.getTitle(),c.getText("S_STAV"),c.getText("UMI"),c.getText("N_KTKA")));
    assertTrue(c.getText("STAV2").startsWith("Dopravení "+fastx.ctDateTime.today().addDays(-5).getDateString()));
    assertEquals(0,((cBrowse)c.getControl("AUTA_EA02")).totalRows(),"the browses of the visible tab load");
    cBrowse vyb=tab(c,"Výbava","AUTA_EA02");
    // Both columns flattened: codes KOB, ZIM, NAV, then their AN flags N, A, N.
    assertEquals(List.of("KOB","ZIM","NAV","N","A","N"),List.of(col(vyb,"KVYB"),col(vyb,"AN")).stream().flatMap(List::stream).toList(),"the car's and the model's equipment, not standard");
    press(c,"SHOWSTD");
    assertEquals(List.of("KOB","ZIM","ABS","NAV"),col(vyb,"KVYB"));
    c.dispose();

    c=app.pf("AUTA_EA01");
    // The picker form offered for KMOD contains the car picker.
    cBrowseForm m=openPicker(c,"KMOD");
    assertNotNull(picker(m),"the car picker");
    m.menu(new cMenu(32,null),m.browse);
    // Choosing version FOC15 fills currency, prices, body type and the make's partner, centre and
    // defaults.
    assertEquals(List.of("FOC15","EUR","1","500000","500000","HB","Hatchback","P1","S1","SK1","N"),texts(c,"KMOD","MENA","KURZ","CENM_KC","CENM","KTKA","N_KTKA","PARD","STRED","KSKF","ZAPU"));
    assertTrue(set(c,"KURZ","2"));
    // Rate 2 keeps the CZK price 500000 and halves the foreign one to 250000.
    assertEquals(List.of("500000","250000"),texts(c,"CENM_KC","CENM"));
    assertTrue(set(c,"CENM","100000"));
    // 100000 × 2 = 200000 CZK.
    assertEquals("200000",c.getText("CENM_KC"));
    assertTrue(set(c,"CENM_KC","300000"));
    // 300000 CZK / 2 = 150000.
    assertEquals("150000",c.getText("CENM"));
    assertTrue(set(c,"CENM","-1"));
    assertEquals(List.of("500000","250000"),texts(c,"CENM_KC","CENM"),"-1 takes the model's price");
    assertTrue(set(c,"MENA","USD"));
    // EUR 25 and USD 20 give 20 / 25 = 0.8; the model's 500000 / 0.8 = 625000 USD.
    assertEquals(List.of("0.8","625000"),texts(c,"KURZ","CENM"),"the rate of USD to the model's EUR");
    c.setText("POZ3","x".repeat(300));
    assertTrue(c.save());
    assertEquals("4",c.getText("A_KOD"),"the new car's key");
    // The 300 characters of POZ3 are stored as 250.
    assertEquals(List.of("250"),q("SELECT LENGTH(POZ3) FROM EA01 WHERE A_KOD=4"));
    c.setText("NUKM","10");
    // Entering mileage NUKM requires the inventory ID.
    assertFalse(c.save());
    assertEquals("err: Vyplňte ID inventáře.",lastMessage());
    c.dispose();
    sql("INSERT INTO KURZY VALUES ('SEK',CURRENT_DATE-10,0)");
    c=card("AUTA_EA01",2);
    assertTrue(set(c,"MENA","USD"));
    // With SEK at rate 0 the rate stays 1 and the price stays 900000.
    assertEquals(List.of("1","900000"),texts(c,"KURZ","CENM"),"the model's SEK has no rate");
    c.dispose();
  }

  /**
   * True only when editing the cell starts and then cancels through unEdit(false).
   */
  static boolean editable(cBrowse b, int row, String col) { return b.getTable().editCellAt(row,b.getTable().convertColumnIndexToView(b.colID(col))) && b.unEdit(false); }

  static void role(String prodejce, String vykupci)
  {
    // Sets the data of the acm resources named NORTANOR|…: the PRODEJCE one to the seller flag,
    // all others to the buyer flag; the test restores both in finally.
    for (fastx.Resource r=cApplet.resources.findResource("acm").child; r!=null; r=r.next)
      if (r.sName.startsWith("NORTANOR|")) r.sData=r.sName.endsWith("PRODEJCE")? prodejce : vykupci;
  }

  @Test
  void cardRowRulesAndTheLocksOfSellersAndBuyers()
  {
    sql("INSERT INTO EA03 (ID,A_KOD,KKAT,MENA,DEV,CASTKA) VALUES (1,1,'NVU','CZK',1,1),(2,1,'KVU','CZK',1,1),(3,1,'PRO','CZK',1,1)",
        "INSERT INTO EB03 (ID,A_KOD,KKAT,MENA,DEV,DEV_KC) VALUES (1,1,'PRO','CZK',1,1),(2,1,'KVU','EUR',100,100)","UPDATE EB01 SET MENA='EUR',KURZ=1,CENM=10,CENM_KC=10");
    cForm c=card("AUTA_EA01",1);
    cBrowse vyb=tab(c,"Výbava","AUTA_EA02");
    edit(vyb,2,"AN","A");
    // Turning NAV on brings its price 30000 and gross 36300 from the code list.
    assertEquals(List.of("1","30000","36300"),cells(vyb,2,"ZAPO","CENV","CENVSD"));
    edit(vyb,2,"CENVSD","24200");
    // A gross of 24200 gives a net 20000 in both currencies.
    assertEquals(List.of("20000","20000"),cells(vyb,2,"CENV","CENV_KC"));
    cBrowse sl=tab(c,"Slevy","AUTA_EA05");
    edit(sl,0,"AN","A");
    assertEquals(List.of("SL1","10000","5000"),cells(sl,0,"KSLE","CENS","CENS_D"));
    // The amount discount SL1 locks its share column; the share discount SLP locks its amount.
    assertEquals(List.of(false,false,true),List.of(editable(sl,0,"SLEP"),editable(sl,1,"CENS"),editable(sl,1,"SLEP")),"amount and share discounts");
    cBrowse cas=tab(c,"Částky","AUTA_EA03");
    assertFalse(editable(cas,1,"DEV"),"locked for buyers");
    cas.scrollTo(1,0);
    // The locked row cannot be deleted.
    assertFalse(cas.deleteRow());
    cas.addRow();
    edit(cas,3,"KKAT","PRO");
    edit(cas,3,"DEV","1500");
    // Entering 1500 with CZK sets CASTKA to 1500 too.
    assertEquals(List.of("CZK","1500"),cells(cas,3,"MENA","CASTKA"));
    cBrowse ud=tab(c,"Události","AUTA_EA06");
    ud.addRow();
    cApplet.answers.add(true);
    // Event PLV asks a question; the answer true sets UPDATEPLV to "A".
    edit(ud,1,"KUDA","PLV");
    assertEquals("A",c.getText("UPDATEPLV"));
    assertTrue(c.save());
    assertEquals(List.of("NAV","SL1","1500"),List.of(q("SELECT KVYB FROM EA02 WHERE A_KOD=1 AND AN='A' AND KVYB<>'ZIM'").get(0),
        q("SELECT KSLE FROM EA05 WHERE A_KOD=1").get(0),q("SELECT CASTKA FROM EA03 WHERE KKAT='PRO' AND DEV>1").get(0)));
    c.dispose();

    role("1","0");
    try
    {
      c=card("AUTA_EA01",1);
      cas=tab(c,"Částky","AUTA_EA03");
      // NVU is blocked for sellers, so only KVU and the two PRO rows show.
      assertEquals(List.of("KVU","PRO","PRO"),col(cas,"KKAT"),"categories blocked for sellers are not shown");
      cas.scrollTo(0,cas.colID("KKAT"));
      edit(cas,0,"KKAT","NVU");
      assertEquals(List.of("err: Tato kategorie je prodejcům nepřístupná.","KVU"),List.of(lastMessage(),cas.getNamedColText(0,"KKAT")));
      edit(tab(c,"Události","AUTA_EA06"),0,"KUDA","INT");
      assertEquals("err: Tato událost je prodejcům nepřístupná.",lastMessage());
      c.dispose();
    }
    finally { role("1","1"); }

    c=card("AUTA_EB01",1);
    cas=tab(c,"Částky","AUTA_EB03");
    assertTrue(set(c,"KURZ","2"));
    // With rate 2, car EUR 10 → EUR row DEV 100 becomes 50, and the CZK row stays CZK.
    assertEquals(List.of("CZK","50","EUR"),List.of(cas.getNamedColText(0,"MENA"),cas.getNamedColText(1,"DEV"),cas.getNamedColText(1,"MENA")),"the purchase row in the car's currency");
    edit(cas,1,"DEV","60");
    // 60 at rate 2 gives 120 CZK.
    assertEquals("120",cas.getNamedColText(1,"DEV_KC"));
    c.dispose();
  }

  @Test
  void cardButtons() throws Exception
  {
    sql("INSERT INTO FA01 (ROK,DDOK,PREFIX,CDOK,PARTNER,CASTKA) VALUES (2026,'VF','VFF',1,'ZAK',600000)",
        "INSERT INTO EA04 (ID,A_KOD,TYP_D,ROK,DDOK,PREFIX,CDOK) VALUES (2,1,'F',2026,'VF','VFF',1)",
        "INSERT INTO EA03 (ID,A_KOD,KKAT,MENA,DEV) VALUES (1,1,'PRO','EUR',100),(2,1,'PRO','EUR',200),(3,1,'PRO','USD',5)",
        "INSERT INTO CRM_HARM VALUES (5,'EB01:1','Ojetý'),(6,'EA01:1','Nový')","UPDATE EA01 SET PARD='P1' WHERE A_KOD=1",
        "INSERT INTO ZKARTY (CISLO,TYP,EA01_A_KOD) VALUES ('K1','VIP',1)","INSERT INTO ZKARTY_TYPY (TYP,REPORT) VALUES ('VIP','zk_vip')");
    cForm c=card("AUTA_EA01",1);
    // Two documents are created, SP for the make's partner and SV for the customer.
    press(c,"PB_IDSP");
    press(c,"PB_IDSV");
    assertEquals("ok: Hotovo.",lastMessage());
    assertEquals(List.of("SP P1 P","SV ZAK V"),q("SELECT S.DDOK,S.PARTNER,E.TYP_D FROM SK11 S,EA04 E WHERE E.A_KOD=1 AND E.DDOK=S.DDOK AND E.CDOK=S.CDOK ORDER BY 1"));
    press(c,"PB_HARMONOGRAM");
    assertEquals(List.of("EA01:1","Nový"),texts(app.selectedForm(),"_KEY","NAZEV"));
    app.selectedForm().dispose();
    tab(c,"Karty","ZKARTY").scrollTo(0,0);
    press(c,"PB_PRINT_ZKARTY");
    assertEquals("report: zk_vip zk_vip.xr|KARTA=K1",lastRequest());

    cBrowse cas=tab(c,"Částky","AUTA_EA03");
    // One row of answers to the prompt adds two NVU rows.
    cApplet.answers.add(a("1|DF7|1.2.2026|400000|1500|0|0|0|0|0|0"));
    press(c,"PB_UVODDF");
    assertEquals("ok: Počet doplněných záznamů: 2.",lastMessage());
    assertEquals(List.of("NVU","NVU"),col(cas,"KKAT").subList(3,5));
    cas.getTable().setRowSelectionInterval(0,1);
    // Rate 25.5 applied to the two selected EUR rows: 100 → 2550, 200 → 5100.
    cApplet.answers.add("25.5");
    press(c,"PB_DEV_KC");
    assertEquals(List.of("2550","5100"),col(cas,"CASTKA").subList(0,2));

    cBrowse dok=tab(c,"Doklady","AUTA_EA04");
    dok.scrollTo(0,0);
    // Cancelling the invoice on 31.3.2026 with prefix VFS adds the negative invoice −600000 and
    // its S document row.
    cApplet.answers.add(a("31.3.2026|VFS"));
    press(c,"PB_VFSTORNO");
    assertEquals(List.of("F","P","V","S"),col(dok,"TYP_D"));
    assertEquals(List.of("-600000"),q("SELECT CASTKA FROM FA01 WHERE PREFIX='VFS'"));
    press(c,"HIDDEN");
    // The HIDDEN button stores the current user.
    assertEquals(cApplet.USER,c.getText("HIDDEN_USR"));

    File file=File.createTempFile("smlouva",".txt");
    // A file-list transfer as a file drop would deliver it.
    Transferable t=new Transferable()
    {
      public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[]{DataFlavor.javaFileListFlavor}; }
      public boolean isDataFlavorSupported(DataFlavor f) { return f.equals(DataFlavor.javaFileListFlavor); }
      public Object getTransferData(DataFlavor f) { return List.of(file); }
    };
    javax.swing.JComponent p=(javax.swing.JComponent)c.getContentPane();
    assertTrue(p.getTransferHandler().importData(new javax.swing.TransferHandler.TransferSupport(p,t)));
    assertEquals("dms: EA01:1 "+file.getName(),lastRequest(),"the file goes to the document store for the car");
    c.dispose();
  }

  @Test
  void cardMenus()
  {
    sql("INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,VIN) VALUES (2026,'ZA','S1',4,'"+VIN+"')",
        "INSERT INTO EA04 (ID,A_KOD,TYP_D,ROK,DDOK,PREFIX,CDOK) VALUES (2,1,'Z',2026,'ZA','S1',4)");
    cBrowseForm l=list("auta");
    m(l,32,null);
    cForm c=app.selectedForm();
    m(c,10,null);
    // Command 10 moves to car 2, command 8 back to car 1; commands 11 and then 9 also end on car
    // 1.
    assertEquals(List.of("2","Nové vozy 2"),List.of(c.getText("A_KOD"),c.getTitle()));
    m(c,8,null);
    assertEquals("1",c.getText("A_KOD"));
    m(c,11,null);
    m(c,9,null);
    assertEquals("1",c.getText("A_KOD"));
    l.dispose();

    m(c,27,"karta");
    assertEquals("wro: auta_karta.wro|A_KOD=1|input=Y|EA0=EA0",lastRequest());
    m(c,100000,"std");
    m(c,100000,"rekap");
    // 500000 + ZIM 20000 = 520000; std added the standard ABS at price 0.
    assertEquals("520000",c.getText("CENA_CELK"),"the car with its counted equipment");
    assertEquals(List.of("ABS","ZIM"),q("SELECT KVYB FROM EA02 WHERE A_KOD=1 ORDER BY 1"));
    cBrowse dok=tab(c,"Doklady","AUTA_EA04");
    dok.scrollTo(1,0);
    c.menu(new cMenu(32,null),dok);
    assertEquals(List.of("ZA","4",VIN),texts(app.selectedForm(),"DDOK","CDOK","VIN"),"the car's document opens");
    app.selectedForm().dispose();

    // A copy clears the key, SCID and documents but keeps the version.
    m(c,6,"dok");
    assertEquals(List.of("","","FOC15","0"),List.of(c.getText("A_KOD"),c.getText("SCID"),c.getText("KMOD"),""+dok.totalRows()));
    c.setText("SCID","8");
    assertTrue(c.save());
    assertEquals("4",c.getText("A_KOD"),"the copy is a new car");
    // Delete confirmed with true closes the card and removes car 4.
    m(c,15,null,true);
    assertTrue(c.isClosed());
    assertEquals(List.of(),q("SELECT * FROM EA01 WHERE A_KOD=4"));

    c=card("AUTA_EB01",1);
    sql("INSERT INTO EB06 (ID,A_KOD,KUDA,DAUD) VALUES (1,1,'SMT',CURRENT_DATE)");
    // The handover print of the used car runs a script.
    m(c,27,"prevzeti_vozu");
    assertTrue(lastRequest().startsWith("wscript: ' prevzeti_vozu.vbs"),lastRequest());
    c.dispose();
  }

  //---------------------------------------------------------------------------- J18

  static tAutoFindExtra picker(cForm f) { return (tAutoFindExtra)all(f.getContentPane()).stream().filter(c -> c instanceof tAutoFindExtra).findFirst().get(); }

  static List<String> choose(tAutoFindExtra x, String level, String item)
  {
    // Opening the popup loads the items of that level.
    cChoice c=(cChoice)swinglance.Form.getComponent(x,level);
    c.firePopupMenuWillBecomeVisible();
    flush();
    List<String> r=new ArrayList<String>();
    for (int i=0;i<c.getItemCount();i++) r.add(c.getItemAt(i));
    // null reads the items without choosing one.
    if (item!=null) c.setSelectedItem(item);
    flush();
    return r;
  }

  @Test
  void codeListsAndTheCarPicker()
  {
    sql("INSERT INTO NZ137 (KOD,NAZEV,KPRO,ROKM) VALUES ('FOC10','Focus 1.0','FOCT','2023')");
    cBrowseForm f=list("AUTA_NZ192");
    choose(picker(f),"SRCH_VYROBCE","Volvo");
    vyhledat(picker(f));
    assertEquals(List.of("XCM"),col(f.browse,"KOD"),"the trims of the make");
    f.dispose();

    f=list("AUTA_NZ137");
    tAutoFindExtra x=picker(f);
    assertEquals(List.of("Vše","Ford","Volvo"),choose(x,"SRCH_VYROBCE","Ford"));
    assertEquals(List.of("Vše","Focus"),choose(x,"SRCH_ZMODEL","Focus"));
    assertEquals(List.of("Vše","Focus"),choose(x,"SRCH_MODEL","Focus"));
    assertEquals(List.of("Vše","Focus Titanium"),choose(x,"SRCH_PROVEDENI",null));
    assertEquals(List.of("2023","2024"),choose(x,"SRCH_ROK1","2024"));
    vyhledat(x);
    assertEquals(List.of("FOC15"),col(f.browse,"KOD"),"the versions of the model from the year");
    choose(x,"SRCH_VYROBCE","Volvo");
    assertEquals(List.of("Vše"),choose(x,"SRCH_MODEL",null),"a new make empties the levels below");
    assertEquals(List.of(),choose(x,"SRCH_ROK1",null),"years of a model or base model only");
    choose(x,"SRCH_ZMODEL","XC");
    assertEquals(List.of("2022"),choose(x,"SRCH_ROK1",null));
    vyhledat(x);
    assertEquals(List.of("XC20"),col(f.browse,"KOD"));
    edit(f.browse,0,"CENAP","1000");
    // 1000 net × 1.21 = 1210 gross.
    assertEquals("1210",f.browse.getNamedColText(0,"CENAPD"));
    f.dispose();
    f=list("AUTA_NZ137_POUZITE");
    // Only versions used by free or reserved cars are listed.
    assertEquals(List.of("FOC15","XC20"),col(f.browse,"KOD"),"the versions of free and reserved cars");
    assertEquals("Verze-aktuálně použité",f.getTitle());
    f.dispose();

    f=list("AUTA_NZ173");
    edit(f.browse,0,"SLEVA","1000");
    assertEquals("1210",f.browse.getNamedColText(0,"SLEVAD"));
    assertEquals(List.of(false,false,true),List.of(editable(f.browse,0,"SLEVAP"),editable(f.browse,1,"SLEVA"),editable(f.browse,1,"SLEVAP")));
    f.dispose();
    f=list("AUTA_NZ129");
    edit(f.browse,1,"CENAP","1000");
    // KOB uses the lower rate: 1000 → 1120; DPHSK 0 removes VAT.
    assertEquals(List.of("KOB","1120"),cells(f.browse,1,"KOD","CENAPD"),"the low VAT rate");
    edit(f.browse,1,"DPHSK","0");
    assertEquals("1000",f.browse.getNamedColText(1,"CENAPD"));
    f.dispose();

    f=list("AUTA_V_EASL");
    assertEquals(List.of("KOB","ZIM"),col(f.browse,"KOD"),"dealer's equipment");
    after(f.browse,"Model",cChoice.class,0).firePopupMenuWillBecomeVisible();
    flush();
    pick(f.browse,"Model","XC20 - XC60 2.0");
    // For XC20 only KOB, which has no model, is left.
    assertEquals(List.of("KOB"),col(f.browse,"KOD"),"the model's and every model's equipment");
    pick(f.browse,"Druh",0);
    pick(f.browse,"Model",0);
    pick(f.browse,"Sleva","SL1 - Flotila");
    assertEquals(List.of("NAV"),col(f.browse,"KOD"));
    f.dispose();
  }

  //---------------------------------------------------------------------------- J23

  @Test
  void relatedRecordsOfACar()
  {
    // The FORD_VIN row adds production 3/2019; used car 1 and order 1 point at car 17.
    sql("INSERT INTO FORD_VIN VALUES ('12',3,2019)","UPDATE EB01 SET SCID=17","INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,OBJEKT) VALUES (2026,'ZA','S1',1,17)");
    cForm z=open("ZA");
    z.setText("VIN",VIN);
    press(z,"PB_AUTA_SHOWRELATED");
    String h=freelance.Views.htmlResult;
    assertTrue(h.startsWith("<h2>Evidované informace o voze ID: 17, VIN: "+VIN+"</h2>"),h);
    assertTrue(h.contains("vyrobeno 3/2019"),"the carmaker's information");
    List<String> links=new ArrayList<String>();
    for (java.util.regex.Matcher m=java.util.regex.Pattern.compile("href=\"([^\"]*)\"").matcher(h); m.find(); ) links.add(m.group(1));
    // Links in order: new car, used car, order, and the order history by VIN.
    assertEquals(List.of("wtx:auta_ea01@@SCID=17","wtx:auta_eb01@@SCID=17","wtx:ZA01@@Z.OBJEKT=17","hp:ser2_zavin.hp&KOD="+VIN),links);
    freelance.Views.followLink(links.get(1));
    assertEquals(List.of("AUTA_EB01","1"),List.of(app.selectedForm().getName(),((cBrowseForm)app.selectedForm()).browse.getNamedColText(0,"A_KOD")));
    app.selectedForm().dispose();
    z.setText("VIN","NEZNAMY");
    press(z,"PB_AUTA_SHOWRELATED");
    // An unknown VIN leaves an error instead of HTML.
    assertEquals("err: Záznam o voze nenalezen.",lastMessage());
    z.dispose();
  }
}
