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
                     +"MRDETAIL,MRTYP,ZA01,FORD_VIN").split(",")) sql("DELETE FROM "+t);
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

  static void search(cBrowse b)
  {
    for (Component c : all(b)) if (c instanceof freelance.cButton && "Vyhledat vozy".equals(((freelance.cButton)c).getText())) ((freelance.cButton)c).doClick();
    flush();
  }
}
