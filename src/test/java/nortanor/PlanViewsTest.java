/*
 * Covers the planning views: the month fund grid, the weekly overview, the subject list with its
 * fund and limits, and the slot list, the last two of which open the diary PlanChart. rows()
 * reuses PlanningTest's rows, including a group G whose columns list as M1 and M2, and adds the
 * person K. item(), day(), columns() and items() come from PlanningTest, while focus() moves the
 * keyboard focus, column() reads a browse column and cells() reads form fields.
 */
package nortanor;

import static nortanor.PlanningTest.*;
import static nortanor.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;
import fastx.ctDateTime;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;
import freelance.cMenu;
import java.awt.Component;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import swinglance.FocusHandler;

/** J14: the time fund grid ZA_PLAN_FOND_SOUHRN, the weekly overview ZA_PLAN_PREHLED, the subjects ZA_PLAN_STROJE
 *  with their fund and limits, the slots ZA_PLAN_TIMES. */
@ExtendWith(TestApp.class)
class PlanViewsTest
{
  @BeforeEach
  void rows()
  {
    new PlanningTest().rows();
    sql("INSERT INTO NZ401 (KOD,JMENO,PRIJMENI) VALUES ('K','Karel','Dvořák')");
  }

  /** Gives the component the focus as the user's click does (the events of the focus change run meanwhile). */
  static void focus(Component c)
  {
    // enter() blocks the test while events keep being dispatched; the timer checks every 20 ms and
    // exits the loop once the component owns the focus or 3000 ms have passed, and the assertion
    // then catches a timeout.
    c.requestFocusInWindow();
    SecondaryLoop l=Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
    javax.swing.Timer t=new javax.swing.Timer(20,null);
    long end=System.currentTimeMillis()+3000;
    t.addActionListener(e -> { if (FocusHandler.getFocusOwner()==c || System.currentTimeMillis()>end) { t.stop(); l.exit(); } });
    t.start();
    l.enter();
    assertSame(c,FocusHandler.getFocusOwner());
  }

  static List<String> column(cBrowse b, String col)
  {
    List<String> r=new ArrayList<String>();
    for (int i=0;i<b.totalRows();i++) r.add(b.getNamedColText(i,col));
    return r;
  }

  static List<String> cells(cForm f, String... names)
  {
    List<String> r=new ArrayList<String>();
    for (String n : names) r.add(f.getText(n));
    return r;
  }

  @Test
  void fundGridOfAMonthIsBuiltSavedAndCopied()
  {
    // Puts a fund row for M2 on 3 Feb 2025 from 6:30 to 14:00 with person K, so it lands in the
    // grid's second subject column.
    sql("INSERT INTO ZA_PLAN_FOND (ID,KOD,DAT_OD,DAT_DO,OD_H,OD_M,DO_H,DO_M,OSOBA) VALUES "
        +"(1,'M2',TIMESTAMP '2025-02-03 00:00:00',TIMESTAMP '2025-02-03 23:59:59',6,30,14,0,'K')");
    cForm f=open("ZA_PLAN_FOND_SOUHRN");
    assertEquals(""+ctDateTime.today().month(),f.getText("MESIC"));
    f.setText("ROK","2025");
    f.setText("MESIC","2");
    f.setText("STROJ","G");
    // Validating STROJ builds the grid for group G; field names hold the day and column, so OD3H2
    // is the start hour of day 3 in column 2, and February 2025 has 28 days, so OSOBA28_2 exists
    // but OD29H1 does not.
    assertTrue(f.getControl("STROJ").onValidate());
    assertEquals(List.of("28","2","M1"),cells(f,"MAXDAY","MAXSTROJ","STROJ1"));
    assertEquals(List.of("6","30","14","0","K"),cells(f,"OD3H2","OD3M2","DO3H2","DO3M2","OSOBA3_2"));
    assertNotNull(f.getControl("OSOBA28_2"));
    assertNull(f.getControl("OD29H1"));

    f.setText("OD3H1","7");
    f.setText("OD3M1","0");
    f.setText("DO3H1","15");
    f.setText("DO3M1","30");
    f.setText("OSOBA3_1","K");
    // PB_DAYDOWN works from the focused field's day, so DO3M1 must own the focus before it is
    // pressed.
    focus((Component)f.getControl("DO3M1"));
    cApplet.answers.add(new String[]{"A","A","A","N"});
    press(f,"PB_DAYDOWN");
    // The copy fills the later working days but skips 8 and 9 February, a weekend, and does not
    // copy the person.
    assertEquals(List.of("7","30","","","7",""),cells(f,"OD4H1","DO7M1","OD8H1","OD9H1","OD10H1","OSOBA4_1"),"working days, without the person");
    assertTrue(f.save());
    // February 2025 has 20 working days, so M1 gets 20 rows and M2 keeps its single row.
    assertEquals(List.of("20","1"),List.of(FastXSql.query("SELECT COUNT(*) FROM ZA_PLAN_FOND WHERE KOD='M1'").get(0)[0],
                                           FastXSql.query("SELECT COUNT(*) FROM ZA_PLAN_FOND WHERE KOD='M2'").get(0)[0]));
    // Each saved day spans 00:00:00 to 23:59:59, with the hours in separate columns and no person.
    assertEquals(Arrays.asList("10.02.2025 00:00:00","10.02.2025 23:59:59","7","0","15","30",null),
                 Arrays.asList(FastXSql.query("SELECT DAT_OD,DAT_DO,OD_H,OD_M,DO_H,DO_M,OSOBA FROM ZA_PLAN_FOND WHERE KOD='M1' AND DAT_OD=TIMESTAMP '2025-02-10 00:00:00'").get(0)));

    // Copying to March 2025 maps weekdays to weekdays: the 1st and 2nd are a weekend and stay
    // empty, and the 21 working days are filled.
    cApplet.answers.add(new String[]{"2025","3"});
    press(f,"PB_COPY");
    assertEquals(List.of("2025","3","31"),cells(f,"ROK","MESIC","MAXDAY"));
    assertEquals(List.of("7","","","7","7"),cells(f,"OD3H1","OD1H1","OD2H1","OD24H1","OD31H1"),"weekdays stay weekdays");
    assertTrue(f.modified());
    assertTrue(f.save());
    assertEquals("21",FastXSql.query("SELECT COUNT(*) FROM ZA_PLAN_FOND WHERE KOD='M1' AND DAT_OD>=TIMESTAMP '2025-03-01 00:00:00'").get(0)[0]);
    f.dispose();
  }

  @Test
  void weeklyOverviewShowsTheGroupsSlotsAndOpensTheDiary()
  {
    // The offset puts the item on the week's second day, the date that weekDates[1] holds.
    ctDateTime mon=ctDateTime.weekBegin(ctDateTime.today());
    int d=(int)ctDateTime.today().daysBefore(mon);
    item(1,1,"M1",d+1,8,10);
    int rok=ctDateTime.today().year();
    // Linking the item to an order with DAT_HOTOVO set gives the order-finished case.
    sql("UPDATE ZA_PLAN_ITEM SET ZAROK="+rok+",ZAPREFIX='S1',ZACDOK=5 WHERE ID=1",
        "INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,DAT_HOTOVO) VALUES ("+rok+",'ZA','S1',5,CURRENT_DATE)");
    cBrowseForm b=(cBrowseForm)open("ZA_PLAN_PREHLED");
    tZA_PLAN_PREHLED e=(tZA_PLAN_PREHLED)b.uniEval;
    e.DATUM.setText(day(new ctDateTime(mon).addDays(3)));
    e.STROJ.setText("G");
    e.REFRESH.doClick();
    assertEquals(List.of("M1","M2"),column(b.browse,"KOD"));
    tZA_PLAN_PREHLED.CellData c=e.getCellData(e.weekDates[1],"M1");
    assertEquals(List.of(1,8f,10f,"A"),List.of(c.cnt,c.t1[0],c.t2[0],c.zaprefix[0]),"one bar, of a finished order");
    // Painting into an image runs the table's cell drawing over the loaded data.
    b.browse.getTable().paint(new java.awt.image.BufferedImage(900,200,java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
    item(2,2,"M1",d+1,13,14);
    e.REFRESH.doClick();
    // REFRESH reads the items again, so the second item added above appears.
    assertEquals(2,e.getCellData(e.weekDates[1],"M1").cnt,"Načíst reads again");

    b.browse.scrollTo(0,b.browse.colID("C2"));
    // Menu command 32 on column C2 opens the diary on that column's day, with the group and its
    // subjects as columns.
    b.menu(new cMenu(32,null),b.browse);
    cForm f=app.selectedForm();
    PlanChart p=(PlanChart)f.getComponent("DIARY");
    assertEquals(day(new ctDateTime(mon).addDays(1)),day(p.diaryPane.BEGIN),"the day of the column");
    assertEquals(List.of("G","M1","M2"),columns(p));
    assertEquals(2,items(p).length);
    b.browse.scrollTo(0,b.browse.colID("C7"));
    // A second open moves the same diary to the new day instead of opening another one.
    b.menu(new cMenu(32,null),b.browse);
    assertSame(f,app.selectedForm(),"the diary is opened once");
    assertEquals(day(new ctDateTime(mon).addDays(6)),day(p.diaryPane.BEGIN));
    f.dispose();
    b.dispose();
  }

  @Test
  void subjectsOpenTheirFundAndLimits()
  {
    sql("INSERT INTO ZA_PLAN_FOND (ID,KOD,DAT_OD,OD_H) VALUES (1,'M1',DATE '2025-01-01',7),(2,'M2',DATE '2025-01-01',8)");
    cBrowseForm b=(cBrowseForm)open("ZA_PLAN_STROJE");
    b.browse.scrollTo(column(b.browse,"KOD").indexOf("M1"),0);
    // PB_FOND opens the fund filtered to the current subject, and a new row there is prefilled
    // with its KOD.
    press(b,"PB_FOND");
    cBrowseForm fo=(cBrowseForm)app.selectedForm();
    assertEquals(List.of("ZA_PLAN_FOND","[M1]"),List.of(fo.getName(),column(fo.browse,"KOD").toString()));
    fo.browse.addRow();
    assertEquals("M1",fo.browse.getNamedColText(1,"KOD"));
    edit(fo.browse,1,"OD_H","9");
    assertTrue(fo.save());
    assertEquals("2",FastXSql.query("SELECT COUNT(*) FROM ZA_PLAN_FOND WHERE KOD='M1'").get(0)[0]);
    fo.dispose();
    press(b,"PB_LIMIT");
    cBrowseForm li=(cBrowseForm)app.selectedForm();
    assertEquals("ZA_PLAN_LIMIT",li.getName());
    li.browse.addRow();
    edit(li.browse,0,"LIMIT","3");
    assertTrue(li.save());
    // LIMIT is quoted because it is a reserved word in SQL.
    assertEquals(List.of("M1","3"),List.of(FastXSql.query("SELECT KOD,\"LIMIT\" FROM ZA_PLAN_LIMIT").get(0)));
    li.dispose();
    b.dispose();
  }

  @Test
  void timeSlotsAreFilteredAndOpenInTheDiary()
  {
    // Slot 1 is for M1 today, slot 2 is for H today with an order year, and slot 3 is for M2 two
    // days ago.
    item(1,1,"M1",0,8,10);
    item(2,2,"H",0,9,10);
    item(3,3,"M2",-2,8,9);
    sql("UPDATE ZA_PLAN_ITEM SET ZAROK=2026 WHERE ID=2");
    cBrowseForm b=(cBrowseForm)open("ZA_PLAN_TIMES");
    tZA_PLAN_TIMES e=(tZA_PLAN_TIMES)b.uniEval;
    // By default the list starts today, so slot 3 is left out.
    assertEquals(List.of("1","2"),column(b.browse,"IDTIME"),"from today");
    // Parent G keeps only the M1 slot; the status Zakázka keeps the slot that has an order year.
    e.NADRAZENY.setText("G");
    press(b,"PB_SEL");
    assertEquals(List.of("1"),column(b.browse,"IDTIME"));
    e.NADRAZENY.setText("Vše");
    e.STATUS.setText("Zakázka");
    press(b,"PB_SEL");
    assertEquals(List.of("2"),column(b.browse,"IDTIME"));
    e.STATUS.setText("Bez zakázky");
    // Clearing OD and ending at yesterday reaches back to slot 3, which has no order.
    e.OD.setText("");
    e.DO.setText(day(ctDateTime.today().addDays(-1)));
    press(b,"PB_SEL");
    assertEquals(List.of("3"),column(b.browse,"IDTIME"));

    e.DO.setText("");
    e.STATUS.setText("Vše");
    press(b,"PB_SEL");
    b.browse.scrollTo(column(b.browse,"IDTIME").indexOf("1"),0);
    // Opening slot 1 shows the diary with the subjects of its parent group, with that slot active
    // and KONTAKT filled.
    b.menu(new cMenu(32,null),b.browse);
    cForm f=app.selectedForm();
    PlanChart p=(PlanChart)f.getComponent("DIARY");
    assertEquals(List.of("G","M1","M2"),columns(p),"the subjects of the slot's parent");
    assertEquals(List.of("1","Jan Novák"),List.of(p.activeItem.get("IDTIME"),f.getText("KONTAKT")));
    f.dispose();
    b.dispose();
  }
}
