/*
 * Drives the planning diary form through its UI the way a user would, then checks the diary's
 * columns, items, form fields and database rows. Each test starts from rows() with an empty
 * desktop and freshly seeded plan subjects, customer and vehicle tables. The helpers build mouse
 * events from the pane's geometry: ORIGIN, column width DW and hour height HH. Items are read back
 * as the components of the diary pane. The static access-right resource is changed by allowed()
 * and must be reset to null afterwards, because it outlives the test.
 */
package nortanor;

import static nortanor.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import crm.Diary;
import fastx.FastXSql;
import fastx.ctDateTime;
import freelance.cApplet;
import freelance.cBrowseForm;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J13: the planning diary za_plan_form (PlanChart on crm.Diary): days, subjects, week view, items made, moved, copied,
 *  deleted and saved, the work order link, the vehicle lookups and the buttons. */
@ExtendWith(TestApp.class)
class PlanningTest
{
  /**
   * Vehicle identification number shared by the seeded vehicle row, by the item rows and by the
   * expected form values.
   */
  static final String VIN="WF0AXXGAJA1234567";

  @BeforeEach
  void rows()
  {
    start();
    // Closes frames left over from an earlier test, so that selectedForm() and the new diary start
    // from an empty desktop.
    for (JInternalFrame f : app.desktop.getAllFrames()) f.dispose();
    // Clears every table the tests touch. It then seeds two top-level subjects, G and H, and two
    // children of G, plus a model, a service prefix S1 with its service flag, partner P1 with a
    // contact, and vehicle 7 with its plate and inspection date.
    sql("DELETE FROM ZA_PLAN_STROJE","DELETE FROM ZA_PLAN_ITEM","DELETE FROM ZA_PLAN_TIMES","DELETE FROM ZA_PLAN_FOND",
        "DELETE FROM ZA_PLAN_LIMIT","DELETE FROM UPDATE_HISTORY","DELETE FROM ZA01","DELETE FROM ZA03","DELETE FROM NZ125",
        "DELETE FROM NZ175","DELETE FROM NZA46","DELETE FROM NZA47","DELETE FROM NZA48","DELETE FROM SC01","DELETE FROM SC01_FORD",
        "DELETE FROM NZ401","DELETE FROM ZXPROG","DELETE FROM FORD_VIN",
        "INSERT INTO ZA_PLAN_STROJE (KOD,NAZEV,PORADI,PLAN_SOUHN) VALUES ('G','Dílna',1,'A'),('H','Hala',2,null)",
        "INSERT INTO ZA_PLAN_STROJE (KOD,NAZEV,LINKED_TO,PORADI) VALUES ('M1','Zvedák 1','G',1),('M2','Zvedák 2','G',2)",
        "INSERT INTO NZ125 (KOD,NAZEV) VALUES ('FOCUS','Ford Focus')",
        "INSERT INTO NZ175 (KOD,NAZEV,POV_SER) VALUES ('S1','Servis','A')",
        "INSERT INTO NZA46 (KOD,NAZEV,F_ADR) VALUES ('P1','Petr Malý',1)",
        "INSERT INTO NZA47 (A_KOD,PARTNER,KONTAKT) VALUES (1,'P1',1)","INSERT INTO NZA48 (A_KOD,JMENO) VALUES (1,'Petr')",
        "INSERT INTO SC01 (ID,VYR_CIS,MAJITEL,TYP,RMVYR) VALUES (7,'"+VIN+"','P1','FOCUS',DATE '2020-05-01')",
        "INSERT INTO SC01_FORD (ID,FORD,STK) VALUES (7,'1A2 3456',DATE '2027-01-31')");
    // Recorded messages and queued dialog answers are static, so both are cleared to keep
    // lastMessage() and the answers from leaking between tests.
    cApplet.messages.clear();
    cApplet.answers.clear();
  }

  /**
   * Returns an SQL timestamp literal for today shifted by the given days at h:m, so rows stay
   * relative to the run date.
   */
  static String at(int days, int h, int m) { return ctDateTime.date2SQL(ctDateTime.today().addDays(days).addTime(h,m,0)); }

  /** A saved item ID with its slot IDTIME of today (days from today) from h1 to h2 on the subject. */
  static void item(int id, int idtime, String stroj, int days, int h1, int h2)
  {
    // MERGE keeps one item row when the same id is passed twice, while every call adds a new time
    // slot, so one item can own several slots.
    sql("MERGE INTO ZA_PLAN_ITEM (ID,KONTAKT,PARTNER,MODEL) VALUES ("+id+",'Jan Novák','P1','FOCUS')",
        "INSERT INTO ZA_PLAN_TIMES (IDTIME,IDITEM,CAS_OD,CAS_DO,STROJ) VALUES ("+idtime+","+id+","+at(days,h1,0)+","+at(days,h2,0)+",'"+stroj+"')");
  }

  static PlanChart diary(cForm f) { return (PlanChart)f.getComponent("DIARY"); }

  static PlanChart.ZA_PLANEval eval(cForm f) { return (PlanChart.ZA_PLANEval)f.uniEval; }

  static List<String> columns(PlanChart p)
  {
    // Column order follows the diary's own column list, which is exactly what the assertions
    // compare against.
    return p.columns.stream().map(c -> ((PlanChart.PlanColumn)c).stroj).toList();
  }

  static Diary.DiaryItem[] items(PlanChart p)
  {
    // Every child of the diary pane is cast to DiaryItem; the pane is assumed to hold nothing
    // else.
    Component[] c=p.diaryPane.getComponents();
    Diary.DiaryItem[] r=new Diary.DiaryItem[c.length];
    for (int i=0;i<c.length;i++) r[i]=(Diary.DiaryItem)c[i];
    return r;
  }

  static void mouse(Component c, int id, int x, int y, int button, int count)
  {
    // Only button 3 gets the button-3 mask; every other button is sent as button 1.
    int mask=button==MouseEvent.BUTTON3? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
    // Release and click events carry no modifiers, because no button is held any more once it is
    // released.
    c.dispatchEvent(new MouseEvent(c,id,System.currentTimeMillis(),id==MouseEvent.MOUSE_RELEASED || id==MouseEvent.MOUSE_CLICKED? 0 : mask,x,y,count,false,button));
  }

  /** A double-click on the pane in column col at h:m. */
  static void dblClick(PlanChart p, int col, int h, int m)
  {
    Diary.DiaryPane d=p.diaryPane;
    // The x lands 10 px inside column col. The y turns h:m into minutes and scales them by HH
    // pixels per hour; for example 9:07 with HH 70 gives 547*70/60 = 638.
    mouse(d,MouseEvent.MOUSE_CLICKED,d.ORIGIN.x+col*d.DW+10,(60*h+m)*d.HH/60,MouseEvent.BUTTON1,2);
  }

  /** A drag of the item by dx,dy with the button (1 moves, 3 copies). */
  static void drag(Diary.DiaryItem i, int dx, int dy, int button)
  {
    // Press, drag and release share the same offset, so the item's handlers see one drag of dx,dy
    // from the point 10,10.
    mouse(i,MouseEvent.MOUSE_PRESSED,10,10,button,1);
    mouse(i,MouseEvent.MOUSE_DRAGGED,10+dx,10+dy,button,1);
    mouse(i,MouseEvent.MOUSE_RELEASED,10+dx,10+dy,button,1);
  }

  /** The access right NORTANOR|ZA_PLAN_LT (subjects whose children take items; null = all). */
  static void allowed(String subjects)
  {
    fastx.Resource a=cUniEval.resources.findResource("acm"), r;
    // The empty loop body only walks the child list until it reaches the right, or until it runs
    // off the end.
    for (r=a.child; r!=null && !r.sName.equals("NORTANOR|ZA_PLAN_LT"); r=r.next) ;
    // Creates the right when it is missing, so later calls and the reset in finally always find
    // it.
    if (r==null) r=a.addChild("NORTANOR|ZA_PLAN_LT",null,null);
    r.sData=subjects;
  }

  /** Types into an edit as the user does. */
  static void type(cForm f, String name, String v)
  {
    javax.swing.text.JTextComponent t=(javax.swing.text.JTextComponent)f.getControl(name);
    // Selecting all and then replacing goes through the document like a keystroke, unlike setText,
    // so document listeners fire.
    t.selectAll();
    t.replaceSelection(v);
  }

  static String day(ctDateTime d) { return d.getDateString(); }

  @Test
  void diaryOpensOnTodayAndChangesDayZoomAndLevel()
  {
    item(1,1,"G",0,8,10);
    item(2,2,"G",1,9,10);
    cForm f=open("za_plan_form");
    PlanChart p=diary(f);
    // Only top-level subjects form columns; M1 and M2 are linked under G and stay hidden.
    assertEquals(List.of("G","H"),columns(p));
    assertEquals(day(ctDateTime.today()),day(p.diaryPane.BEGIN));
    Diary.DiaryItem it=items(p)[0];
    assertEquals(1,items(p).length);
    // At the default zoom an hour is 70 px and the column is 84 px wide. The 8:00–10:00 item
    // starts at y 560 and is 141 px high (2*70+1), and it is 81 px wide (84-3).
    assertEquals(new java.awt.Rectangle(p.diaryPane.ORIGIN.x+2,8*70,81,141),it.getBounds());
    assertTrue(it.getToolTipText().contains("<b>Kontakt: </b>Jan Novák") && it.getToolTipText().contains("není zakázka"));
    // Header component 2 is the first column header, since components 0 and 1 are the day buttons.
    assertTrue(((javax.swing.JComponent)p.diaryHeader.getComponent(2)).getToolTipText().contains("Čas: nedefinován"));
    assertFalse(f.modified(),"loading does not mark the form");

    ((AbstractButton)p.diaryHeader.getComponent(1)).doClick();
    assertEquals(day(ctDateTime.today().addDays(1)),day(p.diaryPane.BEGIN));
    assertEquals("2",items(p)[0].get("IDTIME"));
    assertEquals(day(ctDateTime.today().addDays(1)),eval(f).calendar.getText());
    ((AbstractButton)p.diaryHeader.getComponent(0)).doClick();
    assertEquals("1",items(p)[0].get("IDTIME"));
    eval(f).calendar.setText(day(ctDateTime.today().addDays(1)));
    Component b=null;
    // Finds the calendar's button whose label is tomorrow's day number; a press and release on it
    // must switch the diary like the arrow does.
    for (Component x : ((java.awt.Container)eval(f).calendar.getComponent(1)).getComponents())
      if (x instanceof AbstractButton && ((AbstractButton)x).getText().equals(Integer.toString(ctDateTime.today().addDays(1).day()))) b=x;
    mouse(b,MouseEvent.MOUSE_PRESSED,2,2,MouseEvent.BUTTON1,1);
    mouse(b,MouseEvent.MOUSE_RELEASED,2,2,MouseEvent.BUTTON1,1);
    assertEquals("2",items(p)[0].get("IDTIME"),"a day of the calendar");

    // Zoom 4 doubles both sizes: DW becomes 168 and an hour 140 px, so the 9:00–10:00 slot sits at
    // y 1260, 141 px high and 165 px wide.
    eval(f).ZOOM.setValue(4);
    assertEquals(168,p.diaryPane.DW);
    assertEquals(new java.awt.Rectangle(p.diaryPane.ORIGIN.x+2,9*140,165,141),items(p)[0].getBounds());
    eval(f).ZOOM.setValue(2);

    // Inserted after the form opened, so it only appears once menu 33 reloads.
    item(3,3,"H",1,12,13);
    f.menu(new cMenu(33,null),null);
    assertEquals(2,items(p).length,"menu 33 reloads");

    PlanChart.ColumnHeader g=(PlanChart.ColumnHeader)p.diaryHeader.getComponent(2);
    // Releasing the mouse on a subject's header drills into that subject.
    mouse(g,MouseEvent.MOUSE_RELEASED,5,5,MouseEvent.BUTTON1,1);
    assertEquals(List.of("G","M1","M2"),columns(p),"the subject's children, after the subject itself");
    assertEquals("Plánování servisních zakázek: G",f.getTitle());
    // Slot 3 is on H, so only G's own slot 2 stays in view.
    assertEquals(1,items(p).length,"the subject keeps its own items");
    // Component 2 is now G's header; releasing on it returns to the top-level subjects.
    mouse(p.diaryHeader.getComponent(2),MouseEvent.MOUSE_RELEASED,5,5,MouseEvent.BUTTON1,1);
    assertEquals(List.of("G","H"),columns(p),"the first column climbs back");

    // Monday of the week holding tomorrow. The slot for item 4 is placed two days after it, on
    // Wednesday, with the offset counted in days from today.
    ctDateTime mon=ctDateTime.weekBegin(ctDateTime.today().addDays(1));
    item(4,4,"H",(int)ctDateTime.today().daysBefore(new ctDateTime(mon).addDays(2)),8,9);
    ((PlanChart.ColumnHeader)p.diaryHeader.getComponent(3)).actionPerformed(new ActionEvent(this,0,"week"));
    assertEquals(List.of("H","H","H","H","H","H"),columns(p));
    assertEquals(day(mon),day(((PlanChart.PlanColumn)p.columns.get(0)).day));
    assertEquals("4",items(p)[items(p).length-1].get("IDTIME"),"the week of the subject");
    // Wednesday is the third column, so its x is ORIGIN plus two column widths plus the 2 px
    // inset.
    assertEquals(p.diaryPane.ORIGIN.x+2*p.diaryPane.DW+2,items(p)[items(p).length-1].getX(),"on Wednesday");
    ((PlanChart.ColumnHeader)p.diaryHeader.getComponent(3)).actionPerformed(new ActionEvent(this,0,"day"));
    assertEquals(List.of("G","H"),columns(p));
    f.dispose();
  }

  @Test
  void newItemIsEditedSavedAndReloaded()
  {
    cForm f=open("za_plan_form");
    PlanChart p=diary(f);
    // Starts an empty record, so the typed contact and phone are form data that is not yet tied to
    // any item.
    press(f,"PB_NEW");
    f.setText("KONTAKT","Eva Malá");
    f.setText("TELEFON","777");
    // Queued yes to the copy question, so the new item takes the contact typed above.
    cApplet.answers.add(true);
    // Column 1 is H. A double-click at 9:07 snaps the start down to 9:05 and gives a default
    // 30-minute slot that ends at 9:35.
    dblClick(p,1,9,7);
    assertEquals("yesNo: Přejete si zkopírovat do nové položky data z formuláře?",lastMessage());
    Diary.DiaryItem it=p.activeItem;
    assertEquals(List.of("H","Eva Malá",day(ctDateTime.today())+" 09:05:00",day(ctDateTime.today())+" 09:35:00"),
                 List.of(it.get("STROJ"),it.get("KONTAKT"),it.FROM.getString(),it.TO.getString()));
    assertEquals(it.FROM.getString(),f.getText("CAS_OD"));
    // Painting onto an off-screen image triggers the item's paint code; after it the duration
    // fields read 0 h 30 min.
    it.paint(new java.awt.image.BufferedImage(90,40,java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
    assertEquals("0",f.getText("OD_H"));
    assertEquals("30",f.getText("OD_M"));
    assertTrue(f.modified());
    // One hour plus the 30 minutes already shown makes the saved slot 9:05–10:35.
    f.setText("OD_H","1");
    f.setText("PLAN","výměna oleje");
    // The save is refused while the model is empty, and nothing reaches the database.
    assertFalse(f.save());
    assertEquals("err: Vyplňte model.",lastMessage());
    f.setText("MODEL","FOCUS");
    assertTrue(f.save());
    List<String[]> r=FastXSql.query("SELECT I.KONTAKT,I.TELEFON,I.\"PLAN\",I.MODEL,T.STROJ,T.CAS_OD,T.CAS_DO,T.IDTIME FROM ZA_PLAN_ITEM I,ZA_PLAN_TIMES T WHERE T.IDITEM=I.ID");
    assertEquals(List.of("Eva Malá","777","výměna oleje","FOCUS","H",day(ctDateTime.today())+" 09:05:00",day(ctDateTime.today())+" 10:35:00"),
                 List.of(r.get(0)).subList(0,7));
    // A successful save reloads the diary, so the item now carries the database IDTIME.
    assertEquals(1,items(p).length,"reloaded");
    assertEquals(r.get(0)[7],items(p)[0].get("IDTIME"));
    assertFalse(f.modified());
    f.dispose();
  }

  @Test
  void itemsAreRefusedInBlockedColumnsForOtherSubjectsAndPastTheLimit()
  {
    // H refuses items while it has no fund rows, and G allows one item per child subject.
    sql("UPDATE ZA_PLAN_STROJE SET BLOK_NOFOND='A' WHERE KOD='H'","UPDATE ZA_PLAN_STROJE SET PLAN_LIMIT_SUB=1 WHERE KOD='G'");
    // Item 1 on M1 already fills G's limit of one.
    item(1,1,"M1",0,8,9);
    cForm f=open("za_plan_form");
    PlanChart p=diary(f);
    // Column 1 is H, which has no fund rows, so the double-click adds nothing.
    dblClick(p,1,9,0);
    assertEquals(0,items(p).length,"a subject without its mandatory fund is blocked");
    // Drills into G, whose columns are G, M1 and M2; the info label shows the limit of 1 against
    // the single slot on M1.
    mouse(p.diaryHeader.getComponent(2),MouseEvent.MOUSE_RELEASED,5,5,MouseEvent.BUTTON1,1);
    assertEquals("Limit: 1, obsazeno:1",p.INFO.getText());
    // Column 2 is M2, and the limit is already reached.
    dblClick(p,2,9,0);
    assertEquals("err: Byl překročen limit počtu zakázek pro daný subjekt.",lastMessage());
    // A limit row starting yesterday raises G's limit to 2 for today.
    sql("INSERT INTO ZA_PLAN_LIMIT (ID,KOD,DAT_OD,\"LIMIT\") VALUES (1,'G',"+at(-1,0,0)+",2)");
    try
    {
      allowed("H");
      // The cached column data is dropped and the diary refreshed, so the new limit row and the
      // changed right are read again.
      p.planColumnCache.clear();
      p.refresh();
      dblClick(p,2,9,0);
      assertEquals("err: Subjekt G není povolen.",lastMessage());
      // With G allowed and the limit at 2, the double-click in M2 succeeds.
      allowed("H,G");
      dblClick(p,2,9,0);
      assertEquals(2,items(p).length,"the limit of the day allows two");
      assertEquals("M2",p.activeItem.get("STROJ"));
    }
    finally { allowed(null); }
    f.dispose();
  }

  @Test
  void itemsAreMovedCopiedAndDeletedWithTheirHistory()
  {
    item(1,1,"G",0,8,10);
    cForm f=open("za_plan_form");
    PlanChart p=diary(f);
    Diary.DiaryItem it=items(p)[0];
    // Dragging 70 px down at 70 px per hour moves the 8:00–10:00 slot to 9:00–11:00, and the
    // form's start follows.
    drag(it,0,70,MouseEvent.BUTTON1);
    assertEquals("09:00",it.FROM.getShortTimeString());
    assertEquals("11:00",it.TO.getShortTimeString());
    assertEquals(it.FROM.getString(),f.getText("CAS_OD"));
    // The replan button only shows an instruction; the move happens on the next double-click.
    press(f,"PB_REPL");
    assertEquals("err: Zvolte nový termín a poklepejte do plánu, položka bude přesunuta.",lastMessage());
    ((AbstractButton)p.diaryHeader.getComponent(1)).doClick();
    // In tomorrow's H column at 13:00 the double-click moves the active slot there. It keeps
    // IDTIME 1 and its two-hour length, so it runs 13:00–15:00.
    dblClick(p,1,13,0);
    assertEquals(List.of("1","H","13:00","15:00"),List.of(p.activeItem.get("IDTIME"),p.activeItem.get("STROJ"),
                 p.activeItem.FROM.getShortTimeString(),p.activeItem.TO.getShortTimeString()));
    assertTrue(f.save());
    assertEquals(List.of("H",day(ctDateTime.today().addDays(1))+" 13:00:00"),
                 List.of(FastXSql.query("SELECT STROJ,CAS_OD FROM ZA_PLAN_TIMES WHERE IDTIME=1").get(0)));
    it=items(p)[0];
    assertSame(it,p.activeItem,"the saved item is active again");
    // The history has three rows for this slot; row 2 records the subject change from G to H.
    press(f,"PB_HIST");
    cBrowseForm h=(cBrowseForm)app.selectedForm();
    assertEquals(3,h.browse.totalRows());
    assertEquals(List.of("ZA_PLAN_TIMES","1","STROJ","G","H"),List.of(h.browse.getNamedColText(2,"TABLE_NAME"),
                 h.browse.getNamedColText(2,"TABLE_KEY"),h.browse.getNamedColText(2,"TABLE_COLUMN"),
                 h.browse.getNamedColText(2,"OLD_VALUE"),h.browse.getNamedColText(2,"NEW_VALUE")));
    h.dispose();

    // A drag with button 3 one column to the left copies the slot onto G. The copy is a new slot
    // with no IDTIME of the same item, it remembers H as its former subject, and it starts five
    // minutes later than the source.
    drag(it,-p.diaryPane.DW,0,MouseEvent.BUTTON3);
    Diary.DiaryItem c=p.activeItem;
    assertNotSame(it,c);
    assertEquals(List.of("G","","1","H","Jan Novák","13:05"),List.of(c.get("STROJ"),c.get("IDTIME"),c.get("ID"),c.get("OSTROJ"),
                 c.get("KONTAKT"),c.FROM.getShortTimeString()));
    assertTrue(f.save());
    assertEquals(2,FastXSql.query("SELECT * FROM ZA_PLAN_TIMES WHERE IDITEM=1").size(),"a second slot of the item");

    // A new unsaved slot at 16:00 on H; copying it is refused until it is saved.
    dblClick(p,1,16,0);
    Diary.DiaryItem n=p.activeItem;
    drag(n,-p.diaryPane.DW,0,MouseEvent.BUTTON3);
    assertEquals("err: Před kopírováním nové položky je třeba uložit změny.",lastMessage());
    assertEquals(3,items(p).length);
    // Menu 15 marks the active new slot deleted; slot 1 is then activated and marked as well.
    f.menu(new cMenu(15,null),null);
    p.activateItem(p.findItem("IDTIME","1"));
    f.menu(new cMenu(15,null),null);
    assertTrue(p.activeItem.deleted && n.deleted);
    assertTrue(f.save());
    // After the save only the copy on G survives; the item row stays because it still owns that
    // slot.
    assertEquals(List.of("G"),FastXSql.query("SELECT STROJ FROM ZA_PLAN_TIMES").stream().map(a -> a[0]).toList());
    assertEquals(1,FastXSql.query("SELECT * FROM ZA_PLAN_ITEM").size(),"the item keeps its other slot");
    // A new record followed by the history button lists the deletion first, with its deleted
    // markers.
    press(f,"PB_NEW");
    press(f,"PB_HIST");
    h=(cBrowseForm)app.selectedForm();
    assertEquals(List.of("SMAZÁNO","*deleted*"),List.of(h.browse.getNamedColText(0,"TABLE_COLUMN"),h.browse.getNamedColText(0,"NEW_VALUE")));
    h.dispose();
    // Deleting the last remaining slot also removes the item row.
    p.activateItem(p.findItem("STROJ","G"));
    f.menu(new cMenu(15,null),null);
    assertTrue(f.save());
    assertEquals(0,FastXSql.query("SELECT * FROM ZA_PLAN_ITEM").size(),"the item goes with its last slot");
    f.dispose();
  }

  @Test
  void theItemLinksAnOpenOrderOrMakesANewOne()
  {
    int rok=ctDateTime.today().year();
    // One open order S1/5 of this year for vehicle 7, with its inspection flag, and one line of
    // work text copied into its detail rows.
    sql("INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,OBJEKT,PROHLIDKA,PARTNER,TELEFON,DAT_UP) VALUES ("+rok+",'ZA','S1',5,7,'A','P1','602111222',CURRENT_DATE)",
        "INSERT INTO ZA03 (IDOBJ,POPIS) SELECT IDOBJ,'brzdy' FROM ZA01");
    item(1,1,"G",0,8,10);
    item(2,2,"H",0,8,9);
    cForm f=open("za_plan_form");
    PlanChart p=diary(f);
    p.activateItem(p.findItem("IDTIME","1"));
    // An item without a linked order is drawn in the no-order colour.
    assertEquals(PlanChart.DItem.bgNOZA,((PlanChart.DItem)p.activeItem).getBGColor());
    // Only the year and the prefix start "S" are entered; the order button saves the item first
    // and then offers the matching orders.
    type(f,"ZAROK",""+rok);
    type(f,"ZAPREFIX","S");
    press(f,"PB_ZAK");
    assertEquals(1,FastXSql.query("SELECT * FROM ZA_PLAN_ITEM WHERE ZAPREFIX='S'").size(),"saved first");
    cBrowseForm z=(cBrowseForm)app.selectedForm();
    assertEquals(List.of("ZA01","1"),List.of(z.getName(),""+z.browse.totalRows()));
    // Menu 32 picks the browsed order. It copies the order number, its work text and the vehicle,
    // customer and phone data into the form.
    z.menu(new cMenu(32,null),z.browse);
    assertEquals(List.of(""+rok,"ZA","S1","5","A","brzdy",VIN,"1A2 3456","31.01.2027","FOCUS","01.05.2020","P1","Jan Novák","602111222"),
                 List.of(f.getText("ZAROK"),f.getText("ZADDOK"),f.getText("ZAPREFIX"),f.getText("ZACDOK"),f.getText("PROHLIDKA"),f.getText("PLAN"),
                         f.getText("VIN"),f.getText("SPZ"),f.getText("STK"),f.getText("MODEL"),f.getText("DAT_VYROBY"),f.getText("PARTNER"),
                         f.getText("KONTAKT"),f.getText("TELEFON")));
    // With a full order number the same button opens the order itself.
    press(f,"PB_ZAK");
    cForm o=app.selectedForm();
    assertEquals(List.of("ZA",""+rok,"S1","5"),List.of(o.getName(),o.getText("ROK"),o.getText("PREFIX"),o.getText("CDOK")),"the linked order opens");
    o.dispose();
    assertEquals(PlanChart.DItem.bgZA,((PlanChart.DItem)p.findItem("IDTIME","1")).getBGColor());
    // Once the order has a finish date, a refresh shows the done colour and the done state in the
    // tooltip.
    sql("UPDATE ZA01 SET DAT_HOTOVO=CURRENT_DATE");
    p.refresh();
    assertEquals(PlanChart.DItem.bgZAHO,((PlanChart.DItem)p.findItem("IDTIME","1")).getBGColor());
    assertTrue(p.findItem("IDTIME","1").getToolTipText().contains("Stav: hotovo"));

    p.activateItem(p.findItem("IDTIME","2"));
    ((freelance.cText)f.getControl("POPIS")).area.replaceSelection("volat předem");
    // The queued answer chooses prefix S1 in the dialog that asks which order series to create.
    cApplet.answers.add(new String[]{"S1 - Servis"});
    // The button first saves the diary, including the new note, and then opens a new order filled
    // from item 2.
    press(f,"PB_ZAKNEW");
    assertEquals(1,FastXSql.query("SELECT * FROM ZA_PLAN_ITEM WHERE POPIS='volat předem'").size(),"the diary is saved first");
    o=app.selectedForm();
    assertEquals(List.of("ZA","S1","2","FOCUS","P1","Jan Novák","volat předem"),List.of(o.getName(),o.getText("PREFIX"),o.getText("IDZA_PLAN"),
                 o.getText("MODEL"),o.getText("PARTNER"),o.getText("KONTAKT"),o.getText("PLANPOZN")));
    o.setText("VIN",VIN);
    o.setText("TELEFON","602");
    o.setText("NO_EMAIL","A");
    // Saving the new order writes its year, prefix and number back into item 2.
    assertTrue(o.save());
    assertArrayEquals(new String[]{""+rok,"S1",o.getText("CDOK")},FastXSql.query("SELECT ZAROK,ZAPREFIX,ZACDOK FROM ZA_PLAN_ITEM WHERE ID=2").get(0));
    o.dispose();
    f.dispose();
  }

  @Test
  void vinAndPlateFillTheVehicleAndTheCustomer()
  {
    int rok=ctDateTime.today().year();
    // An earlier order for vehicle 7 with a phone, an e-mail and a recommendation text; VIN
    // validation takes the customer data from it.
    sql("INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,OBJEKT,PARTNER,TELEFON,EMAIL,PLAN_DOPORUC,DAT_UP) VALUES ("+rok
        +",'ZA','S1',3,7,'P1','602','petr@example.cz','rozvody',CURRENT_DATE)");
    cForm f=open("za_plan_form");
    f.setText("VIN",VIN);
    // Validating the VIN fills the plate, inspection date, model, production date and customer.
    // The first PLAN line points to the earlier order by its number.
    assertTrue(f.getControl("VIN").onValidate());
    assertEquals(List.of("1A2 3456","31.01.2027","FOCUS","Ford Focus","01.05.2020","P1","Petr","602","petr@example.cz"),
                 List.of(f.getText("SPZ"),f.getText("STK"),f.getText("MODEL"),f.getText("N_MODEL"),f.getText("DAT_VYROBY"),f.getText("PARTNER"),
                         f.getText("KONTAKT"),f.getText("TELEFON"),f.getText("EMAIL")));
    assertEquals("Doporučení z předchozí zakázky "+rok+"/ZA/S1/3",f.getText("PLAN").split("\n")[0]);
    f.setText("ZAROK",""+rok);
    f.setText("ZAPREFIX","S1");
    f.setText("ZACDOK","9");
    // Order 9 does not exist, so validation fails with an ok-type message.
    assertFalse(f.getControl("ZACDOK").onValidate());
    assertEquals("ok: Zakázka neexistuje.",lastMessage());
    // With no vehicle on the order it counts as not started and is refused with an error.
    sql("UPDATE ZA01 SET OBJEKT=NULL");
    f.setText("ZACDOK","3");
    assertFalse(f.getControl("ZACDOK").onValidate());
    assertEquals("err: Zakázka nebyla zahájena (datum zahájení je prázdné).",lastMessage());
    sql("DELETE FROM ZA01");
    f.setText("VIN","");
    f.setText("TELEFON","777");
    // The plate typed with a dash is found and stored with a space. The VIN is filled back, and
    // with no earlier order the phone typed by hand stays.
    f.setText("SPZ","1A2-3456");
    assertTrue(f.getControl("SPZ").onValidate());
    assertEquals(List.of(VIN,"1A2 3456","777"),List.of(f.getText("VIN"),f.getText("SPZ"),f.getText("TELEFON")),"no earlier order keeps the phone");
    f.dispose();
  }

  @Test
  void textsCopyPastePanelAndCarInfo()
  {
    // Two stored texts of different types; the text dialog offers them, and the queued answer 0
    // puts the oil-change text into PLAN.
    sql("INSERT INTO ZXPROG (NAZEV,TYPE,TEXT) VALUES ('Olej','z','výměna oleje'),('Jiný','x','-')");
    item(1,1,"G",0,8,10);
    item(2,2,"H",0,11,12);
    // Item 2 gets the vehicle and the replacement-car flag, which shows in its tooltip.
    FastXSql.update("UPDATE ZA_PLAN_ITEM SET KONTAKT='Eva',VIN=?,NAH_VUZ='A' WHERE ID=2",VIN);
    cForm f=open("za_plan_form");
    PlanChart p=diary(f);
    p.activateItem(p.findItem("IDTIME","1"));
    cApplet.answers.add(0);
    press(f,"PB_TEXTY");
    assertEquals("výměna oleje",f.getText("PLAN"));
    press(f,"PB_COPY");
    p.activateItem(p.findItem("IDTIME","2"));
    assertTrue(p.activeItem.getToolTipText().contains("Náhradní vůz"));
    String od=f.getText("CAS_OD");
    // Pasting onto slot 2 takes the copied contact and work text but keeps slot 2's own start and
    // subject, and marks the item modified.
    press(f,"PB_PASTE");
    assertEquals(List.of("Jan Novák","výměna oleje",od,"H"),List.of(f.getText("KONTAKT"),f.getText("PLAN"),f.getText("CAS_OD"),f.getText("STROJ")));
    assertTrue(((PlanChart.DItem)p.activeItem).modified);
    f.setText("VIN",VIN);
    // The related-cars view renders HTML that includes vehicle 7.
    press(f,"PB_AUTA_SHOWRELATED");
    assertTrue(freelance.Views.htmlResult.contains("ID 7"));

    PlanChart.ZA_PLANEval e=eval(f);
    // Collapsing detaches the detail panel; the EXPAND button puts it back under the master panel.
    press(f,"PB_COLLAPSE");
    assertNull(e.DETAIL_PANEL.getParent());
    e.EXPAND.doClick();
    assertSame(e.MASTER_PANEL,e.DETAIL_PANEL.getParent());
    f.dispose();
  }
}
