package nortanor;

import static nortanor.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;
import fastx.Resource;
import freelance.Views;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;
import freelance.cMenu;
import java.util.List;
import javax.swing.JComponent;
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
    cApplet.messages.clear();
    cApplet.answers.clear();
    cApplet.requests.clear();
  }

  /** Sets a field and leaves it, as the user does; answers whether the value was taken. */
  static boolean val(cForm f, String n, String v) { f.setText(n,v); return f.getControl(n).onValidate(); }

  /** Lets the refreshes the program defers (invokeLater) run, as they do after the user's action. */
  static void idle()
  {
    java.awt.SecondaryLoop l=java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
    javax.swing.SwingUtilities.invokeLater(l::exit);
    l.enter();
  }

  static List<String> row(String q) { return List.of(FastXSql.query(q).get(0)); }

  static cBrowse browse() { return ((cBrowseForm)app.selectedForm()).browse; }

  /** A rental of car 1 from the 1st to the 4th of March (open, unless returned). */
  static void rental(int id, String typ, String vra)
  {
    sql("INSERT INTO PA01 (A_KOD,ID_AUTO,TYP,KALKULOVAT,DAT_OD,DAT_DO,DAT_OD_UCT,DAT_DO_UCT,DAT_VRA,PARTNER,N_RIDIC) VALUES ("+id+",1,'"+typ
        +"','F',TIMESTAMP '2026-03-01 08:00:00',TIMESTAMP '2026-03-04 08:00:00',TIMESTAMP '2026-03-01 08:00:00',TIMESTAMP '2026-03-04 08:00:00',"+vra+",'P9','Jan')");
  }

  static void module(String m) throws Exception
  {
    Resource p=cApplet.resources.findResource("params"), r=p.findResource("PA_MODULE");
    if (r==null) r=p.addChild("PA_MODULE",null,null);
    r.sData=m;
    java.lang.reflect.Field f=PAApp.class.getDeclaredField("implName");
    f.setAccessible(true);
    f.set(null,null);
  }

  @Test
  void workOrderOpensOrCreatesItsRentalThroughTheBridge() throws Exception
  {
    sql("INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,PARTNER,DAT_ZAHAJ) VALUES (2026,'ZA','S1',1,'P9',CURRENT_TIMESTAMP)");
    String idobj=FastXSql.query("SELECT IDOBJ FROM ZA01").get(0)[0];
    cForm z=open("2026/ZA/S1/1");
    assertNull(PAApp.getPronajemByIDOBJ(idobj));
    cApplet.answers.add(true);
    press(z,"PB_EDITNV");
    cForm f=app.selectedForm();
    assertEquals(List.of("PA_BASIC_PA01",idobj),List.of(f.getName(),f.getText("ZAK_ID")));
    assertTrue(val(f,"ID_AUTO","1"));
    assertTrue(val(f,"TYP","P"));
    f.setText("N_RIDIC","Jan Novák");
    assertTrue(f.save(),cApplet.messages.toString());
    assertEquals("1",PAApp.getPronajemByIDOBJ(idobj));
    f.dispose();
    press(z,"PB_EDITNV");
    assertEquals(List.of("PA_BASIC_PA01","1","1"),List.of(app.selectedForm().getName(),app.selectedForm().getText("A_KOD"),app.selectedForm().getText("ID_AUTO")));
    assertTrue(PAApp.evalPronajem("1"));
    assertFalse(PAApp.evalPronajem("2"));
    PAApp.openAuto("1");
    assertEquals(List.of("PA_BASIC_AUTO","1A1 0001"),List.of(app.selectedForm().getName(),app.selectedForm().getText("SPZ")));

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
    sql("INSERT INTO SC01 (ID,VYR_CIS) VALUES (70,'WF0XXXGCDX7654321')","INSERT INTO NZ171 VALUES ('HB','Hatchback')",
        "INSERT INTO EB01 (A_KOD,SCID,KJ,PARU,STRED,SPZN,KMOD,KTKA) VALUES (5,70,'KJ70','P9','S2','2B2 2222','FOC','HB')",
        "INSERT INTO NZ137 (KOD,NAZEV,KMOD1,NADRZ) VALUES ('FOC','Focus','F1',55)");
    cForm f=open("PA_BASIC_AUTO");
    cApplet.answers.add(false);
    assertFalse(val(f,"SC_ID","71"),"a second car of the same inventory is refused");
    assertTrue(cApplet.messages.get(0).contains("existuje vozidlo s kódem inventáře 71"));
    assertTrue(val(f,"SC_ID","70"));
    assertEquals(List.of("KJ70","S2","Brno","2B2 2222","FOC","Focus","Focus","55","Hatchback","P9","WF0XXXGCDX7654321"),
                 List.of(f.getText("KJ"),f.getText("STRED"),f.getText("N_STRED"),f.getText("SPZ"),f.getText("MODEL_EA"),f.getText("N_MODEL_EA"),
                         f.getText("TPMODEL"),f.getText("NADRZ"),f.getText("KAROS_DRUH"),f.getText("PROVOZOVATEL"),f.getText("KAROS_ID")));
    cApplet.answers.add(true);
    assertTrue(val(f,"PP_MES_KC","5000"));
    assertTrue(val(f,"PP_POJ_KC","800"));
    assertEquals(List.of("5800","5000"),List.of(f.getText("VP_SUMA"),f.getText("PP_CELKEM_KC")),"the sum is copied only when the user agrees");
    cApplet.answers.add(new String[]{"01.02.2030"});
    assertTrue(val(f,"SPZ_DAT","01.02.2026"));
    assertEquals("params: datum STK",lastMessage());
    assertEquals("01.02.2030",f.getText("DAT_STK"));
    f.setText("DAT_STK","");
    cApplet.answers.add(new String[]{"02.02.2030"});
    assertTrue(f.save());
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
    sql("UPDATE PA01 SET DAT_OD=TIMESTAMP '2027-06-01 08:00:00' WHERE A_KOD=2");
    PAApp.openAuto("1");
    cForm f=app.selectedForm();
    assertTrue(f.getText("NEUKONCENE_TXT").contains("neukončené záznamy"));
    assertFalse(f.getControl("PREV_DAT").isEnabled());
    assertFalse(val(f,"PROD_DAT","01.05.2026"),"no sale while a record is open");
    press(f,"PB_NEUKONCENE");
    idle();
    assertEquals(List.of("1"),List.of(browse().getNamedColText(0,"A_KOD")));
    assertEquals(1,browse().totalRows());
    f.setFocus();
    press(f,"PB_MOVESTRED");
    cForm t=app.selectedForm();
    assertFalse(val(t,"DATUM","01.05.2026"));
    assertTrue(lastMessage().contains("existují neukončené záznamy v kalendáři využití"),lastMessage());
    assertFalse(t.save());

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
    cForm f=app.selectedForm();
    press(f,"PB_MOVESTRED");
    cForm t=app.selectedForm();
    assertEquals(List.of("PA_BASIC_STRED_PREVOD","1","1A1 0001","S1",fastx.ctDateTime.todayStr()),
                 List.of(t.getName(),t.getText("AUTO_KOD"),t.getText("SPZ"),t.getText("STRED_AKT"),t.getText("DATUM")),"no transfer yet: today");
    assertTrue(val(t,"STRED","S2"));
    assertTrue(t.save(),cApplet.messages.toString());
    assertEquals(List.of("S2"),row("SELECT STRED FROM PAAUTA WHERE A_KOD=1"));
    assertEquals(List.of("S2","Brno"),List.of(f.getText("STRED"),f.getText("N_STRED")),"the open car card shows the new centre");
    assertEquals("S2",((cBrowse)f.getControl("PA_BASIC_PAAUTA_STRED")).getNamedColText(0,"STRED"));
    assertEquals(fastx.ctDateTime.today().addDays(1).getDateString(),t.getText("DATUM"),"the day after the last transfer");
    assertFalse(val(t,"DATUM",fastx.ctDateTime.todayStr()));
    assertTrue(lastMessage().startsWith("ok: Datum musí být větší než poslední datum"),lastMessage());
  }

  @Test
  void carCardButtonsStepDatesAndOpenTheCarsLists()
  {
    rental(1,"P","TIMESTAMP '2026-03-04 08:00:00'");
    sql("INSERT INTO PNEU (ID,TYP,ID_PAAUTA) VALUES (1,'Firemní',1),(2,'Firemní',NULL)",
        "INSERT INTO PAAUTA_PHM (ID,DATUM,ID_AUTO,POCET_MJ) VALUES (1,CURRENT_DATE,1,30),(2,CURRENT_DATE,2,10)",
        "UPDATE PAAUTA SET INT_PROH=15000,NASL_PROH=30000,INT_PROH_MES=6,NASL_PROH_DAT=DATE '2026-01-31',DAT_STK=DATE '2027-05-01' WHERE A_KOD=1");
    PAApp.openAuto("1");
    cForm f=app.selectedForm();
    press(f,"PB_NASL_KM");
    press(f,"PB_NASL_DAT");
    press(f,"PB_DAT_STK");
    assertEquals(List.of("45000","31.07.2026","01.05.2029"),List.of(f.getText("NASL_PROH"),f.getText("NASL_PROH_DAT"),f.getText("DAT_STK")));
    for (String[] b : new String[][]{{"PB_KALENDAR","PA_BASIC_PA01","A_KOD","1"},{"PB_KALENDAR_MESIC","PA_BASIC_PAVYUZ","A_KOD","1"},
                                     {"PB_CERPANI_PHM","PA_BASIC_CERPANI","POCET_MJ","30"},{"PB_PNEU","PNEU","ID","1"}})
    {
      f.setFocus();
      press(f,b[0]);
      idle();
      assertEquals(List.of(b[1],1,b[3]),List.of(app.selectedForm().getName(),browse().totalRows(),browse().getNamedColText(0,b[2])),b[0]);
    }
    press(f,"PB_AUTA_SHOWRELATED");
    assertTrue(Views.htmlResult.contains("WF0XXXGCDX1111111"),Views.htmlResult);
    ((JComponent)f.getContentPane()).getTransferHandler().importData(new javax.swing.TransferHandler.TransferSupport(f,new java.awt.datatransfer.Transferable()
    {
      public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() { return new java.awt.datatransfer.DataFlavor[]{java.awt.datatransfer.DataFlavor.javaFileListFlavor}; }
      public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor d) { return true; }
      public Object getTransferData(java.awt.datatransfer.DataFlavor d) { return List.of(new java.io.File("/tmp/tp.pdf")); }
    }));
    assertEquals("dms: PAAUTA:1 tp.pdf",cApplet.requests.get(cApplet.requests.size()-1));

    f.menu(new cMenu(6,"dok"),null);
    assertEquals("",f.getText("A_KOD"));
    assertTrue(f.save());
    assertEquals(List.of("2","1A1 0001"),row("SELECT A.A_KOD,T.SPZ FROM PAAUTA A JOIN PATP T ON T.A_KOD=A.A_KOD WHERE A.A_KOD=2"),"a copy of the car");
    cApplet.answers.add(true);
    f.menu(new cMenu(15,null),null);
    assertEquals(List.of("1"),row("SELECT COUNT(*) FROM PAAUTA"));
    assertEquals("",f.getText("A_KOD"));
  }
}
