package nortanor;

import static nortanor.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cCheckBox;
import freelance.cChoice;
import freelance.cEdit;
import freelance.cForm;
import freelance.cLabel;
import freelance.cMenu;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J16 car lists, J17 car card, J18 code lists and the car picker, J23 related records of a car. */
@ExtendWith(TestApp.class)
class CarsForSaleTest
{
  static final String VIN="WF0AXXGAJA1234567";

  @BeforeEach
  void rows()
  {
    start();
    for (String t : ("EA01,EA02,EA03,EA04,EA05,EA06,EB01,EB02,EB03,EB04,EB05,EB06,NZ135,NZ241,NZ136,NZ192,NZ137,NZ122,NZ171,NZ129,NZ173,"
                     +"NZ128,NZ190,NZ219,NZ172,NZ401,NZA46,SC01,SC03,ZKARTY,ZKARTY_TYPY,PARAMETRY,KURZY,WCM_SOUBORY,CRM_HARM,CRM_PARCOL,FA01,SK11,"
                     +"MRDETAIL,MRTYP,MRROOT,ZA01,ZA06,FORD_VIN,NZ133,NZ175,MKT_STRED,CRM_KONCOL,CRM_AKCE,CRM_AKCE_AUTA,CRM_HK").split(",")) sql("DELETE FROM "+t);
    sql("INSERT INTO NZ135 VALUES ('FO','Ford','EUR','P1','S1','SK1','N'),('VO','Volvo','SEK',NULL,NULL,NULL,NULL)",
        "INSERT INTO NZ241 VALUES ('FOC','Focus','FO'),('XC','XC','VO')",
        "INSERT INTO NZ136 VALUES ('FOCUS','Focus','FO','FOC',NULL),('XC60','XC60','VO','XC',NULL)",
        "INSERT INTO NZ192 VALUES ('FOCT','Focus Titanium','FOCUS'),('XCM','XC60 Momentum','XC60')",
        "INSERT INTO NZ137 VALUES ('FOC15','Focus 1.5','Ford Focus 1.5 Titanium','FOCT',500000,605000,'2024','M15','HB','M','6'),"
        +"('XC20','XC60 2.0',NULL,'XCM',900000,1089000,'2022','D20','SUV','A','8')",
        "INSERT INTO NZ122 VALUES ('M15','1.5 EcoBoost','B'),('D20','2.0 D','N')",
        "INSERT INTO NZ171 VALUES ('HB','Hatchback'),('SUV','SUV')",
        "INSERT INTO NZ129 VALUES ('ZIM','Zimní sada','FOC15','D','1',NULL,'2',20000,24200),('NAV','Navigace','FOC15','V','1','SL1','2',30000,36300),"
        +"('ABS','ABS','FOC15','S','1',NULL,'2',0,0),('KOB','Koberce',NULL,'D','5',NULL,'1',1000,1120)",
        "INSERT INTO NZ173 (KOD,NAZEVC,KOZN,K_P,SLEVA,SLEVA_D,SLEVAP,SLEVAP_D) VALUES ('SL1','Flotila','FO','K',10000,5000,NULL,NULL),('SLP','Bonus %','FO','P',NULL,NULL,3,1)",
        "INSERT INTO NZ128 VALUES ('NVU','Náklady','A','A',NULL),('KVU','Výkup',NULL,NULL,'A'),('PRO','Prodej',NULL,NULL,NULL)",
        "INSERT INTO NZ190 VALUES ('DOP','Dopravení',NULL,NULL,NULL,'SKL',NULL),('REZ','Rezervace',NULL,NULL,NULL,NULL,'REZ'),"
        +"('PRV','Předání',NULL,NULL,'A','PRD','PRD'),('INT','Interní','A',NULL,NULL,NULL,NULL),('PLV','Platba',NULL,NULL,NULL,NULL,NULL)",
        "INSERT INTO NZ219 VALUES ('SKL','Skladem','S',1),('PRD','Prodán','S',2),('REZ','Rezervován','O',1)",
        "INSERT INTO NZ172 VALUES ('PR','Praha'),('BR','Brno')",
        "INSERT INTO NZ401 (KOD,SYSTNAME,PRIJMENI,JMENO) VALUES ('NOVAK','X','Novák','Jan'),('MALY','Y','Malý','Petr')",
        "INSERT INTO NZA46 (KOD,NAZEV) VALUES ('P1','Ford ČR'),('ZAK','Zákazník')",
        "INSERT INTO KURZY VALUES ('EUR',CURRENT_DATE-10,25),('USD',CURRENT_DATE-10,20)",
        "INSERT INTO SC01 (ID,VYR_CIS) VALUES (7,'"+VIN+"')",
        "INSERT INTO EA01 (A_KOD,SCID,KMOD,KTKA,SPZN,KOSO,PARU,INF_VOLNE,MENA,KURZ,CENM,CENM_KC,KAR1,KAR1B,KAR2,FC_POZN) VALUES "
        +"(1,7,'FOC15','HB','1A2 3456','NOVAK','ZAK','VOL','EUR',1,500000,500000,'WF0AXX','GAJA','1234567','Zálohově'),"
        +"(2,NULL,'XC20','SUV','2B3 0001','MALY',NULL,'REZ','SEK',1,900000,900000,NULL,NULL,NULL,NULL),"
        +"(3,NULL,'FOC15','HB',NULL,'NOVAK',NULL,'PRO','EUR',1,400000,400000,NULL,NULL,NULL,NULL)",
        "UPDATE EA01 SET HIDDEN_USR='SKRYL' WHERE A_KOD=3",
        "INSERT INTO EA02 (A_KOD,KVYB,STND,AN,ZAPO,FIX,TAG,CENV,CENV_KC) VALUES (1,'ZIM','D','A','1','N','N',20000,20000),(2,'NAV','V','A','1','N','N',1,1)",
        "INSERT INTO EA05 (A_KOD,KSLE,AN,ZAPO,FIX,CENS,CENS_KC) VALUES (2,'SL1','A','1','N',1,1)",
        "INSERT INTO EA06 (ID,A_KOD,KUDA,DAUD,KUMI) VALUES (1,1,'DOP',CURRENT_DATE-5,'PR'),(2,2,'REZ',CURRENT_DATE-2,'BR'),(3,2,'DOP',CURRENT_DATE-9,'BR'),(4,2,'PRV',CURRENT_DATE-1,NULL)",
        "INSERT INTO EA04 (ID,A_KOD,TYP_D,ROK,DDOK,PREFIX,CDOK) VALUES (1,2,'P',2026,'SP','EA0',1)",
        "INSERT INTO EB01 (A_KOD,KMOD,SPZN,INF_VOLNE) VALUES (1,'XC20','9Z9 9999','VOL')");
    cApplet.messages.clear();
    cApplet.answers.clear();
  }

  /** Runs the events waiting on the event queue (the lists and pickers refresh there). */
  static void flush()
  {
    java.awt.SecondaryLoop l=java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
    SwingUtilities.invokeLater(() -> l.exit());
    l.enter();
  }

  static List<String> col(cBrowse b, String c)
  {
    List<String> r=new ArrayList<String>();
    for (int i=0;i<b.totalRows();i++) r.add(b.getNamedColText(i,c));
    return r;
  }

  /** The components of a container, in order, at any depth. */
  static List<Component> all(Container c)
  {
    List<Component> r=new ArrayList<Component>();
    for (Component x : c.getComponents()) { r.add(x); if (x instanceof Container) r.addAll(all((Container)x)); }
    return r;
  }

  /** The n-th component of the class after the toolbar label of the text. */
  static <T> T after(cBrowse b, String label, Class<T> cls, int n)
  {
    List<Component> l=all(b);
    int i=0;
    while (!(l.get(i) instanceof cLabel && label.equals(((cLabel)l.get(i)).getText()))) i++;
    for (i++;;i++) if (cls.isInstance(l.get(i)) && n--==0) return cls.cast(l.get(i));
  }

  static cBrowseForm list(String cmd)
  {
    cBrowseForm f=(cBrowseForm)open(cmd);
    flush();
    return f;
  }

  //---------------------------------------------------------------------------- J16

  @Test
  void carListFiltersGiveTheMatchingCars()
  {
    cBrowseForm f=list("auta");
    cBrowse b=f.browse;
    assertEquals(List.of("1","2"),col(b,"A_KOD"),"hidden cars are left out");
    after(b,"Umístění",cChoice.class,0).setSelectedItem("PR : Praha");
    flush();

    assertEquals(List.of("1"),col(b,"A_KOD"));
    after(b,"Umístění",cChoice.class,0).setSelectedIndex(0);
    after(b,"Prodejce",cChoice.class,0).setSelectedItem("MALY : Malý Petr");
    flush();
    assertEquals(List.of("2"),col(b,"A_KOD"));
    after(b,"Prodejce",cChoice.class,0).setSelectedIndex(0);
    after(b,"Stav dokladu",cChoice.class,0).setSelectedItem("Příjemka");
    flush();
    assertEquals(List.of("2"),col(b,"A_KOD"));
    after(b,"Stav dokladu",cChoice.class,0).setSelectedItem("Bez dokladu");
    flush();
    assertEquals(List.of("1"),col(b,"A_KOD"));
    after(b,"Stav dokladu",cChoice.class,0).setSelectedIndex(0);
    after(b,"Stav obch. jednání",cChoice.class,0).setSelectedItem("Rezervován");
    flush();
    assertEquals(List.of("2"),col(b,"A_KOD"));
    after(b,"Stav obch. jednání",cChoice.class,0).setSelectedIndex(0);
    after(b,"Status",cChoice.class,0).setSelectedItem("Skladem");
    flush();
    assertEquals(List.of("1"),col(b,"A_KOD"),"a status ranked higher is in force for car 2");
    after(b,"Status",cChoice.class,0).setSelectedIndex(0);
    flush();

    after(b,"Událost/datum 1.",cEdit.class,0).setText("REZ");
    search(b);
    assertEquals(List.of("2"),col(b,"A_KOD"));
    after(b,"Událost/datum 1.",cCheckBox.class,0).setState(true);
    search(b);
    assertEquals(List.of("1"),col(b,"A_KOD"),"ne: the cars without the event");
    after(b,"Událost/datum 1.",cCheckBox.class,0).setState(false);
    after(b,"Událost/datum 1.",cEdit.class,1).setText(fastx.ctDateTime.today().getDateString());
    search(b);
    assertEquals(List.of(),col(b,"A_KOD"),"the event starts before the date");
    after(b,"Událost/datum 1.",cEdit.class,0).setText("");
    after(b,"Událost/datum 1.",cEdit.class,1).setText("");
    after(b,"Výbava",cEdit.class,0).setText("ZIM");
    search(b);
    assertEquals(List.of("1"),col(b,"A_KOD"));
    after(b,"Výbava",cEdit.class,0).setText("");
    after(b,"Sleva",cEdit.class,0).setText("SL1");
    after(b,"Sleva",cCheckBox.class,0).setState(true);
    search(b);
    assertEquals(List.of("1"),col(b,"A_KOD"));
    after(b,"Sleva",cEdit.class,0).setText("");
    after(b,"Sleva",cCheckBox.class,0).setState(false);
    search(b);
    f.dispose();
  }

  static Component named(Container c, String name) { return swinglance.Form.getComponent(c,name); }

  /** The picker's link [Vyhledat]. */
  static void vyhledat(nortanor.auta.tAutoFindExtra x)
  {
    x.T.fireHyperlinkUpdate(new javax.swing.event.HyperlinkEvent(x.T,javax.swing.event.HyperlinkEvent.EventType.ACTIVATED,null,"unieval:autoFindExtra_Search"));
    flush();
  }

  static String lastRequest() { return cApplet.requests.get(cApplet.requests.size()-1); }

  @Test
  void carPickerPlateSearchAndListMenus()
  {
    sql("INSERT INTO CRM_PARCOL VALUES ('VIP','ZAK')","INSERT INTO MRTYP VALUES (1,'PPR')");
    cBrowseForm f=list("auta");
    cBrowse b=f.browse;
    nortanor.auta.tAutoFindExtra x=(nortanor.auta.tAutoFindExtra)all(f.getContentPane()).stream().filter(c -> c instanceof nortanor.auta.tAutoFindExtra).findFirst().get();
    cChoice make=(cChoice)named(x,"SRCH_VYROBCE");
    make.firePopupMenuWillBecomeVisible();
    flush();
    make.setSelectedItem("Volvo");
    vyhledat(x);
    assertEquals(List.of("2"),col(b,"A_KOD"),"[Vyhledat] finds the cars of the make");
    make.setSelectedIndex(0);
    vyhledat(x);

    cApplet.answers.add("1A2");
    javax.swing.table.JTableHeader h=b.getTable().getTableHeader();
    java.awt.Rectangle r=h.getHeaderRect(b.getTable().convertColumnIndexToView(b.colID("SPZN")));
    h.dispatchEvent(new java.awt.event.MouseEvent(h,java.awt.event.MouseEvent.MOUSE_CLICKED,0,0,r.x+2,r.y+2,2,false));
    assertEquals(List.of("1"),col(b,"A_KOD"),"the typed plate is found without its spaces");
    cApplet.answers.add("");
    h.dispatchEvent(new java.awt.event.MouseEvent(h,java.awt.event.MouseEvent.MOUSE_CLICKED,0,0,r.x+2,r.y+2,2,false));

    b.getTable().setRowSelectionInterval(0,1);
    cApplet.answers.add(new String[]{"vip,nove","",""});
    f.menu(new cMenu(100000,"setTags"),b);
    assertEquals("ok: Počet upravených záznamů: 2.",lastMessage());
    assertEquals(List.of("VIP,NOVE","VIP,NOVE"),col(b,"TAGY"));
    cApplet.answers.add(new String[]{"stary","nove","A"});
    f.menu(new cMenu(100000,"setTags"),b);
    assertEquals(List.of("VIP,STARY","VIP,STARY"),col(b,"TAGY"));
    assertEquals("STARY",FastXSql.query("SELECT TAGY FROM EA01 WHERE A_KOD=3").get(0)[0],"all cars, not only those selected");
    b.getTable().setRowSelectionInterval(0,1);
    cApplet.answers.add(new String[]{"","%",""});
    f.menu(new cMenu(100000,"setTags"),b);
    assertEquals(Arrays.asList(null,null),col(b,"TAGY"),"% empties the tags");

    b.getTable().setRowSelectionInterval(0,0);
    cApplet.answers.add(new String[]{"A","N","N","N","2"});
    f.menu(new cMenu(100000,"xAutaCopy"),b);
    assertEquals(List.of("1","2","4","5"),col(b,"A_KOD"));
    assertEquals(Arrays.asList("FOC15","ZIM",null),Arrays.asList(FastXSql.query("SELECT A.KMOD,B.KVYB,A.SCID FROM EA01 A,EA02 B WHERE B.A_KOD=A.A_KOD AND A.A_KOD=5").get(0)));
    assertEquals(0,FastXSql.query("SELECT * FROM EA06 WHERE A_KOD>3").size(),"events were not asked for");

    cApplet.answers.add(0);
    f.menu(new cMenu(100009,"S"),b);
    flush();
    assertEquals(List.of("1","4","5"),col(b,"A_KOD"),"the cars of the partners of the collection");
    f.menu(new cMenu(100009,"A"),b);
    assertEquals(List.of("ZAK"),FastXSql.query("SELECT KOD FROM CRM_PARCOL WHERE NAZEV='pracovní'").stream().map(y -> y[0]).toList());
    f.menu(new cMenu(100009,"RS"),b);
    flush();
    assertEquals(4,b.totalRows());

    b.scrollTo(0,0);
    f.menu(new cMenu(27,"protokol"),b);
    assertEquals("hp: dms/ea_protokol.hp|EAB=EA|EA01_AKOD=1|ZAK_LEAS=",lastRequest());
    sql("UPDATE EA01 SET DMSA=9 WHERE A_KOD=1","INSERT INTO MRDETAIL (A_KOD,ROOT,TYP) VALUES (44,9,1)");
    f.menu(new cMenu(27,"protokol"),b);
    assertEquals("hp: ../../dms/forms/show_dok.hp|A_KOD=44",lastRequest(),"the protocol kept in the document store");
    b.getTable().setRowSelectionInterval(0,1);
    f.menu(new cMenu(27,"wro:auta_seznam.wro"),b);
    assertEquals("wro: auta_seznam.wro|input=Y|A_KOD=1,2|EA0=EA0",lastRequest());
    f.menu(new cMenu(27,"dx:auta_export.xr"),b);
    assertEquals("viewdx: auta_export.xr|A_KOD=1,2|EA0=EA0",lastRequest());
    f.menu(new cMenu(27,"rekap"),b);
    assertEquals("wro: auta_rekap.wro|input=Y|A_KOD=1|EA0=EA0",lastRequest());

    f.menu(new cMenu(200001,null),b);
    assertTrue(freelance.Views.htmlResult.contains("ID: 7, VIN: "+VIN),freelance.Views.htmlResult);
    f.menu(new cMenu(32,null),b);
    cForm card=app.selectedForm();
    assertEquals(List.of("AUTA_EA01","1","FOC15"),List.of(card.getName(),card.getText("A_KOD"),card.getText("KMOD")));
    assertTrue(card instanceof freelance.PF,"the card, not the list");
    card.dispose();
    f.dispose();
  }

  @Test
  void newAndUsedCarsInOneList()
  {
    cBrowseForm f=list("AUTA_EAEB");
    assertEquals(List.of("1","2","3"),col(f.browse,"A_KOD"));
    after(f.browse,"Výběr",cChoice.class,0).setSelectedItem("Ojeté vozy");
    assertEquals(List.of("9Z9 9999"),col(f.browse,"SPZN"));
    f.browse.scrollTo(0,0);
    f.menu(new cMenu(32,null),f.browse);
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

  @Test
  void cardLoadsTabsAndKeepsBothCurrencies()
  {
    cForm c=card("AUTA_EA01",1);
    assertEquals("Nové vozy 1",c.getTitle());
    assertEquals(List.of("Skladem","PR/ Praha","Hatchback"),texts(c,"S_STAV","UMI","N_KTKA"));
    assertTrue(c.getText("STAV2").startsWith("Dopravení "+fastx.ctDateTime.today().addDays(-5).getDateString()));
    assertEquals(0,((cBrowse)c.getControl("AUTA_EA02")).totalRows(),"only the browses of the visible tab load");
    cBrowse vyb=tab(c,"Výbava","AUTA_EA02");
    assertEquals(List.of("KOB","ZIM","NAV"),col(vyb,"KVYB"),"the car's and the model's equipment without the standard one");
    assertEquals(List.of("N","A","N"),col(vyb,"AN"));
    press(c,"SHOWSTD");
    assertEquals(List.of("KOB","ZIM","ABS","NAV"),col(vyb,"KVYB"));
    c.dispose();

    c=app.pf("AUTA_EA01");
    assertTrue(set(c,"KMOD","FOC15"));
    assertEquals(List.of("EUR","1","500000","500000","HB","Hatchback","P1","S1","SK1","N"),texts(c,"MENA","KURZ","CENM_KC","CENM","KTKA","N_KTKA","PARD","STRED","KSKF","ZAPU"));
    assertTrue(set(c,"KURZ","2"));
    assertEquals(List.of("500000","250000"),texts(c,"CENM_KC","CENM"));
    assertTrue(set(c,"CENM","100000"));
    assertEquals("200000",c.getText("CENM_KC"));
    assertTrue(set(c,"CENM_KC","300000"));
    assertEquals("150000",c.getText("CENM"));
    assertTrue(set(c,"CENM","-1"));
    assertEquals(List.of("500000","250000"),texts(c,"CENM_KC","CENM"),"-1 takes the model's price");
    assertTrue(set(c,"MENA","USD"));
    assertEquals(List.of("0.8","625000"),texts(c,"KURZ","CENM"),"the rate of USD to the model's EUR");
    assertTrue(set(c,"KURZ","-1"));
    assertEquals("0.8",c.getText("KURZ"));
    c.setText("POZ3","x".repeat(300));
    assertTrue(c.save());
    assertEquals("4",c.getText("A_KOD"),"the new car's key");
    assertEquals(250,FastXSql.query("SELECT POZ3 FROM EA01 WHERE A_KOD=4").get(0)[0].length());
    c.setText("NUKM","10");
    assertFalse(c.save());
    assertEquals("err: Vyplňte ID inventáře.",lastMessage());
    c.dispose();
  }

  static boolean editable(cBrowse b, int row, String col) { return b.getTable().editCellAt(row,b.getTable().convertColumnIndexToView(b.colID(col))) && b.unEdit(false); }

  static void role(String prodejce, String vykupci)
  {
    for (fastx.Resource r=cApplet.resources.findResource("acm").child; r!=null; r=r.next)
      if (r.sName.startsWith("NORTANOR|")) r.sData=r.sName.endsWith("PRODEJCE")? prodejce : vykupci;
  }

  @Test
  void cardRowRulesAndTheLocksOfSellersAndBuyers()
  {
    sql("INSERT INTO EA03 (ID,A_KOD,KKAT,MENA,DEV,CASTKA) VALUES (1,1,'NVU','CZK',1,1),(2,1,'KVU','CZK',1,1),(3,1,'PRO','CZK',1,1)",
        "INSERT INTO EB03 (ID,A_KOD,KKAT,MENA,DEV,DEV_KC) VALUES (1,1,'KVU','EUR',100,100)","UPDATE EB01 SET MENA='EUR',KURZ=1,CENM=10,CENM_KC=10");
    cForm c=card("AUTA_EA01",1);
    cBrowse vyb=tab(c,"Výbava","AUTA_EA02");
    edit(vyb,2,"AN","A");
    assertEquals(List.of("1","30000","36300"),List.of(vyb.getNamedColText(2,"ZAPO"),vyb.getNamedColText(2,"CENV"),vyb.getNamedColText(2,"CENVSD")));
    edit(vyb,2,"CENVSD","24200");
    assertEquals(List.of("20000","20000"),List.of(vyb.getNamedColText(2,"CENV"),vyb.getNamedColText(2,"CENV_KC")));
    cBrowse sl=tab(c,"Slevy","AUTA_EA05");
    assertEquals(List.of("SL1","SLP"),col(sl,"KSLE"));
    edit(sl,0,"AN","A");
    assertEquals(List.of("10000","5000"),List.of(sl.getNamedColText(0,"CENS"),sl.getNamedColText(0,"CENS_D")));
    assertFalse(editable(sl,0,"SLEP"),"an amount discount has no share");
    assertFalse(editable(sl,1,"CENS"),"a share discount has no amount");
    assertTrue(editable(sl,1,"SLEP"));
    cBrowse cas=tab(c,"Částky","AUTA_EA03");
    assertFalse(editable(cas,1,"DEV"),"locked for buyers");
    cas.scrollTo(1,0);
    assertFalse(cas.deleteRow());
    cas.addRow();
    edit(cas,3,"KKAT","PRO");
    edit(cas,3,"DEV","1500");
    assertEquals(List.of("CZK","1500"),List.of(cas.getNamedColText(3,"MENA"),cas.getNamedColText(3,"CASTKA")));
    cBrowse ud=tab(c,"Události","AUTA_EA06");
    ud.addRow();
    cApplet.answers.add(true);
    edit(ud,1,"KUDA","PLV");
    assertEquals("A",c.getText("UPDATEPLV"));
    assertTrue(c.save());
    assertEquals(List.of("NAV","SL1","1500"),List.of(FastXSql.query("SELECT KVYB FROM EA02 WHERE A_KOD=1 AND AN='A' AND KVYB<>'ZIM'").get(0)[0],
        FastXSql.query("SELECT KSLE FROM EA05 WHERE A_KOD=1").get(0)[0],FastXSql.query("SELECT CASTKA FROM EA03 WHERE KKAT='PRO' AND DEV>1").get(0)[0]));
    c.dispose();

    role("1","0");
    try
    {
      c=card("AUTA_EA01",1);
      cas=tab(c,"Částky","AUTA_EA03");
      assertEquals(List.of("KVU","PRO","PRO"),col(cas,"KKAT"),"categories blocked for sellers are not shown");
      cas.scrollTo(0,cas.colID("KKAT"));
      edit(cas,0,"KKAT","NVU");
      assertEquals("err: Tato kategorie je prodejcům nepřístupná.",lastMessage());
      assertEquals("KVU",cas.getNamedColText(0,"KKAT"));
      ud=tab(c,"Události","AUTA_EA06");
      edit(ud,0,"KUDA","INT");
      assertEquals("err: Tato událost je prodejcům nepřístupná.",lastMessage());
      c.dispose();
    }
    finally { role("1","1"); }

    c=card("AUTA_EB01",1);
    cas=tab(c,"Částky","AUTA_EB03");
    assertTrue(set(c,"KURZ","2"));
    assertEquals(List.of("50","EUR"),List.of(cas.getNamedColText(0,"DEV"),cas.getNamedColText(0,"MENA")),"the purchase amount in the car's currency");
    edit(cas,0,"DEV","60");
    assertEquals("120",cas.getNamedColText(0,"DEV_KC"));
    c.dispose();
  }

  @Test
  void cardButtons() throws Exception
  {
    sql("INSERT INTO FA01 (ROK,DDOK,PREFIX,CDOK,PARTNER,CASTKA) VALUES (2026,'VF','VFF',1,'ZAK',600000)",
        "INSERT INTO EA04 (ID,A_KOD,TYP_D,ROK,DDOK,PREFIX,CDOK) VALUES (2,1,'F',2026,'VF','VFF',1)",
        "INSERT INTO EA03 (ID,A_KOD,KKAT,MENA,DEV) VALUES (1,1,'PRO','EUR',100),(2,1,'PRO','EUR',200),(3,1,'PRO','USD',5)",
        "INSERT INTO CRM_HARM VALUES (5,'EB01:1','Ojetý'),(6,'EA01:1','Nový')","UPDATE EA01 SET PARD='P1' WHERE A_KOD=1","INSERT INTO ZKARTY (CISLO,TYP,EA01_A_KOD) VALUES ('K1','VIP',1)",
        "INSERT INTO ZKARTY_TYPY (TYP,REPORT) VALUES ('VIP','zk_vip')");
    cForm c=card("AUTA_EA01",1);
    press(c,"PB_IDSP");
    press(c,"PB_IDSV");
    assertEquals("ok: Hotovo.",lastMessage());
    assertEquals(List.of("SP P1 P","SV ZAK V"),FastXSql.query("SELECT S.DDOK||' '||S.PARTNER||' '||E.TYP_D FROM SK11 S,EA04 E WHERE E.A_KOD=1 AND E.DDOK=S.DDOK AND E.CDOK=S.CDOK ORDER BY 1").stream().map(r -> r[0]).toList());
    cApplet.messages.clear();
    press(c,"PB_IDSP");
    assertTrue(cApplet.messages.isEmpty(),"a car has one receipt");
    press(c,"PB_HARMONOGRAM");
    assertEquals(List.of("CRM_HARM","EA01:1","Nový"),List.of(app.selectedForm().getName(),app.selectedForm().getText("_KEY"),app.selectedForm().getText("NAZEV")));
    app.selectedForm().dispose();
    tab(c,"Karty","ZKARTY").scrollTo(0,0);
    press(c,"PB_PRINT_ZKARTY");
    assertEquals("report: zk_vip zk_vip.xr|KARTA=K1",lastRequest());

    cBrowse cas=tab(c,"Částky","AUTA_EA03");
    cApplet.answers.add(new String[]{"1","DF7","1.2.2026","400000","1500","0","0","0","0","0","0"});
    press(c,"PB_UVODDF");
    assertEquals("ok: Počet doplněných záznamů: 2.",lastMessage());
    assertEquals(List.of("NVU","NVU"),col(cas,"KKAT").subList(3,5));
    cApplet.answers.add(false);
    press(c,"PB_UVODDF");
    assertEquals("yesNo: Již je evidována došlá faktura DF7. Přejete si zaevidovat další?",lastMessage());
    cas.getTable().setRowSelectionInterval(0,2);
    press(c,"PB_DEV_KC");
    assertEquals("ok: Přepočet je určen pouze pro řádky se stejnou cizí měnou.",lastMessage());
    cas.getTable().setRowSelectionInterval(0,1);
    cApplet.answers.add("25.5");
    press(c,"PB_DEV_KC");
    assertEquals(List.of("2550","5100"),col(cas,"CASTKA").subList(0,2));
    assertEquals("input: Zadejte Kurz pro přepočet",cApplet.messages.get(cApplet.messages.size()-1));

    cBrowse dok=tab(c,"Doklady","AUTA_EA04");
    dok.scrollTo(0,0);
    cApplet.answers.add(new String[]{"31.3.2026","VFS"});
    press(c,"PB_VFSTORNO");
    assertEquals(List.of("F","P","V","S"),col(dok,"TYP_D"));
    assertEquals("-600000",FastXSql.query("SELECT CASTKA FROM FA01 WHERE PREFIX='VFS'").get(0)[0]);

    press(c,"HIDDEN");
    assertEquals(cApplet.USER,c.getText("HIDDEN_USR"));
    press(c,"HIDDEN");
    assertEquals("",c.getText("HIDDEN_USR"));

    java.io.File file=java.io.File.createTempFile("smlouva",".txt");
    java.nio.file.Files.writeString(file.toPath(),"Kupní smlouva");
    java.awt.datatransfer.Transferable t=new java.awt.datatransfer.Transferable()
    {
      public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() { return new java.awt.datatransfer.DataFlavor[]{java.awt.datatransfer.DataFlavor.javaFileListFlavor}; }
      public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor f) { return f.equals(java.awt.datatransfer.DataFlavor.javaFileListFlavor); }
      public Object getTransferData(java.awt.datatransfer.DataFlavor f) { return List.of(file); }
    };
    assertTrue(c.getRootPane().getTransferHandler().importData(new javax.swing.TransferHandler.TransferSupport(c.getRootPane(),t)));
    assertEquals("Kupní smlouva",FastXSql.query("SELECT UTF8TOSTRING(DATA) FROM WCM_SOUBORY WHERE BINDS='EA01:1'").get(0)[0],"the file is kept for the car");
    c.dispose();
  }

  @Test
  void cardMenus()
  {
    sql("INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,VIN) VALUES (2026,'ZA','S1',4,'"+VIN+"')",
        "INSERT INTO EA04 (ID,A_KOD,TYP_D,ROK,DDOK,PREFIX,CDOK) VALUES (2,1,'Z',2026,'ZA','S1',4)");
    cBrowseForm l=list("auta");
    l.menu(new cMenu(32,null),l.browse);
    cForm c=app.selectedForm();
    c.menu(new cMenu(10,null),null);
    assertEquals(List.of("2","Nové vozy 2"),List.of(c.getText("A_KOD"),c.getTitle()));
    c.menu(new cMenu(8,null),null);
    assertEquals("1",c.getText("A_KOD"));
    c.menu(new cMenu(11,null),null);
    c.menu(new cMenu(9,null),null);
    assertEquals("1",c.getText("A_KOD"));
    l.dispose();

    c.menu(new cMenu(27,"karta"),null);
    assertEquals("wro: auta_karta.wro|A_KOD=1|input=Y|EA0=EA0",lastRequest());
    c.menu(new cMenu(100000,"std"),null);
    c.menu(new cMenu(100000,"rekap"),null);
    assertEquals("520000",c.getText("CENA_CELK"),"the car with its counted equipment");
    assertEquals(List.of("ABS","ZIM"),FastXSql.query("SELECT KVYB FROM EA02 WHERE A_KOD=1 ORDER BY 1").stream().map(r -> r[0]).toList());
    cBrowse dok=tab(c,"Doklady","AUTA_EA04");
    dok.scrollTo(1,0);
    c.menu(new cMenu(32,null),dok);
    assertEquals(List.of("ZA","4",VIN),texts(app.selectedForm(),"DDOK","CDOK","VIN"),"the car's document opens");
    app.selectedForm().dispose();

    c.menu(new cMenu(6,"dok"),null);
    assertEquals(List.of("","","FOC15"),texts(c,"A_KOD","SCID","KMOD"));
    assertEquals(0,dok.totalRows());
    c.setText("SCID","8");
    assertTrue(c.save());
    assertEquals(List.of("4","FOC15"),texts(c,"A_KOD","KMOD"),"the copy is a new car");
    cApplet.answers.add(true);
    c.menu(new cMenu(15,null),null);
    assertTrue(c.isClosed());
    assertTrue(FastXSql.query("SELECT * FROM EA01 WHERE A_KOD=4").isEmpty());

    role("1","0");
    try
    {
      c=card("AUTA_EA01",1);
      c.menu(new cMenu(27,"karta"),null);
      assertEquals("wro: auta_karta_prod.wro|A_KOD=1|input=Y|EA0=EA0",lastRequest(),"the sellers' card");
      c.dispose();
    }
    finally { role("1","1"); }
    c=card("AUTA_EB01",1);
    c.menu(new cMenu(27,"prevzeti_vozu"),null);
    assertEquals("err: Dosud nebyla vytištěna výkupní smlouva.",lastMessage());
    c.menu(new cMenu(27,"vykup"),null);
    assertEquals("hp: auta_eb_vykup.hp|input=Y|A_KOD=1|EA0=EB0",lastRequest());
    c.dispose();
  }

  //---------------------------------------------------------------------------- J18

  static nortanor.auta.tAutoFindExtra picker(cForm f) { return (nortanor.auta.tAutoFindExtra)all(f.getContentPane()).stream().filter(c -> c instanceof nortanor.auta.tAutoFindExtra).findFirst().get(); }

  /** Opens the list of the picker's level and chooses the item. */
  static List<String> choose(nortanor.auta.tAutoFindExtra x, String level, String item)
  {
    cChoice c=(cChoice)named(x,level);
    c.firePopupMenuWillBecomeVisible();
    flush();
    List<String> r=new ArrayList<String>();
    for (int i=0;i<c.getItemCount();i++) r.add(c.getItemAt(i));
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
    nortanor.auta.tAutoFindExtra x=picker(f);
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
    f.browse.scrollTo(0,0);
    edit(f.browse,0,"CENAP","1000");
    assertEquals("1210",f.browse.getNamedColText(0,"CENAPD"));
    f.dispose();
    f=list("AUTA_NZ137_POUZITE");
    assertEquals(List.of("FOC15","XC20"),col(f.browse,"KOD"),"the versions of free and reserved cars");
    assertEquals("Verze-aktuálně použité",f.getTitle());
    f.dispose();

    f=list("AUTA_NZ173");
    edit(f.browse,0,"SLEVA","1000");
    assertEquals("1210",f.browse.getNamedColText(0,"SLEVAD"));
    assertFalse(editable(f.browse,0,"SLEVAP"));
    assertFalse(editable(f.browse,1,"SLEVA"));
    assertTrue(editable(f.browse,1,"SLEVAP"));
    f.dispose();
    f=list("AUTA_NZ129");
    edit(f.browse,1,"CENAP","1000");
    assertEquals("KOB 1120",f.browse.getNamedColText(1,"KOD")+" "+f.browse.getNamedColText(1,"CENAPD"),"the low VAT rate");
    edit(f.browse,1,"DPHSK","0");
    assertEquals("1000",f.browse.getNamedColText(1,"CENAPD"));
    f.dispose();
    f=list("AUTA_NZ129_POUZITE");
    assertEquals(List.of("NAV","ZIM"),col(f.browse,"KOD"));
    f.dispose();

    f=list("AUTA_V_EASL");
    assertEquals(List.of("KOB","ZIM"),col(f.browse,"KOD"),"dealer's equipment");
    cChoice modely=after(f.browse,"Model",cChoice.class,0);
    modely.firePopupMenuWillBecomeVisible();
    flush();
    modely.setSelectedItem("XC20 - XC60 2.0");
    assertEquals(List.of("KOB"),col(f.browse,"KOD"),"the model's and every model's equipment");
    after(f.browse,"Druh",cChoice.class,0).setSelectedIndex(0);
    modely.setSelectedIndex(0);
    after(f.browse,"Sleva",cChoice.class,0).setSelectedItem("SL1 - Flotila");
    assertEquals(List.of("NAV"),col(f.browse,"KOD"));
    f.dispose();
  }

  //---------------------------------------------------------------------------- J23

  @Test
  void relatedRecordsOfACar()
  {
    sql("INSERT INTO FORD_VIN VALUES ('12',3,2019)","UPDATE EB01 SET SCID=7","INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,OBJEKT) VALUES (2026,'ZA','S1',1,7)");
    cForm z=open("ZA");
    z.setText("VIN",VIN);
    press(z,"PB_AUTA_SHOWRELATED");
    String h=freelance.Views.htmlResult;
    assertTrue(h.startsWith("<h2>Evidované informace o voze ID: 7, VIN: "+VIN+"</h2>"),h);
    assertTrue(h.contains("vyrobeno 3/2019"),"the carmaker's information");
    List<String> links=new ArrayList<String>();
    java.util.regex.Matcher m=java.util.regex.Pattern.compile("href=\"([^\"]*)\"").matcher(h);
    while (m.find()) links.add(m.group(1));
    assertEquals(List.of("wtx:auta_ea01@@SCID=7","wtx:auta_eb01@@SCID=7","wtx:ZA01@@Z.OBJEKT=7","hp:ser2_zavin.hp&KOD="+VIN),links);
    freelance.Views.followLink(links.get(1));
    assertEquals(List.of("AUTA_EB01","1"),List.of(app.selectedForm().getName(),((cBrowseForm)app.selectedForm()).browse.getNamedColText(0,"A_KOD")));
    app.selectedForm().dispose();
    freelance.Views.followLink(links.get(3));
    assertEquals("hp: ser2_zavin.hp&KOD="+VIN,lastRequest());
    z.setText("VIN","NEZNAMY");
    press(z,"PB_AUTA_SHOWRELATED");
    assertEquals("err: Záznam o voze nenalezen.",lastMessage());
    z.dispose();
  }

  static void search(cBrowse b)
  {
    for (Component c : all(b)) if (c instanceof freelance.cButton && "Vyhledat vozy".equals(((freelance.cButton)c).getText())) ((freelance.cButton)c).doClick();
    flush();
  }
}
