// Stand-in for the ERP client framework: the planning diary, a time grid whose items are edited with the mouse and in the form.
package crm;

import fastx.ctDateTime;
import freelance.cControl;
import freelance.cForm;
import freelance.cUniEval;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;

public class Diary extends JPanel implements cControl
{
  public DiaryPane diaryPane;
  public DiaryHeader diaryHeader;
  public DiaryItem activeItem;
  /** Items outside BEGIN..END are not shown. */
  public boolean checkCurrentDay;
  /** Columns are days: today's column is tinted. */
  public boolean isCalendar;
  protected DiaryController controller;
  /** modify() is ignored while the diary loads or passes an item to or from the form. */
  boolean quiet;

  /** Creates the pane, then the header, and shows them in a scroll pane (the header as its column header). */
  public Diary()
  {
    super(new BorderLayout());
    diaryPane=createDiaryPane();
    diaryHeader=createDiaryHeader();
    JScrollPane s=new JScrollPane(diaryPane);
    s.setColumnHeaderView(diaryHeader);
    add(s);
  }

  protected DiaryPane createDiaryPane() { return new DiaryPane(this); }

  protected DiaryHeader createDiaryHeader() { return new DiaryHeader(diaryPane); }

  public void setController(DiaryController c) { controller=c; }

  /** Shows the view that begins on D: the active item is left, the items removed, the pane set to D and the controller adds the items. */
  public boolean loadView(ctDateTime D)
  {
    if (D==null) D=ctDateTime.today();
    boolean q=quiet, ok;
    quiet=true;
    try
    {
      if (activeItem!=null) leave(activeItem);
      activeItem=null;
      diaryPane.removeAll();
      diaryPane.setDate(D);
      ok=controller==null || controller.DiaryLoadView(this,D);
    }
    finally { quiet=q; }
    diaryPane.revalidate();
    diaryPane.repaint();
    diaryHeader.repaint();
    return ok;
  }

  /** Leaves the active item (the controller may refuse) and shows i in the form; null only leaves. */
  public void activateItem(DiaryItem i)
  {
    if (i==activeItem) return;
    if (activeItem!=null && !leave(activeItem)) return;
    activeItem=null;
    if (i!=null) show(i);
    diaryPane.repaint();
  }

  public void deactivateItem() { activateItem(null); }

  /** Form → item; false = the controller keeps the item active. */
  boolean leave(DiaryItem i)
  {
    boolean q=quiet;
    quiet=true;
    try { return controller==null || controller.DiaryOnDeactivateItem(i); }
    finally { quiet=q; }
  }

  /** Item → form, then i is the active item (edit notifications of the form do not reach it meanwhile). */
  void show(DiaryItem i)
  {
    boolean q=quiet;
    quiet=true;
    activeItem=null;
    try { if (controller!=null) controller.DiaryOnActivateItem(i); }
    finally { quiet=q; activeItem=i; }
  }

  /** A new item of the controller, in the pane. */
  public DiaryItem addItem()
  {
    DiaryItem i=controller==null? null : controller.DiaryCreateItem(this);
    if (i==null) i=new DiaryItem(this);
    if (i.getParent()!=diaryPane) diaryPane.add(i);
    return i;
  }

  /** The items of the pane; the active item first takes the form's pending values. */
  public DiaryItem[] getItems()
  {
    DiaryItem a=activeItem;
    if (a!=null && leave(a)) show(a);
    return items();
  }

  DiaryItem[] items()
  {
    List<DiaryItem> l=new ArrayList<DiaryItem>();
    for (Component c : diaryPane.getComponents()) if (c instanceof DiaryItem) l.add((DiaryItem)c);
    return l.toArray(new DiaryItem[0]);
  }

  /** Marks the form modified. */
  public void modify() { if (!quiet) cForm.modify(this); }

  /** Monday and Sunday of the week of d. */
  public ctDateTime[] weekRange(ctDateTime d)
  {
    ctDateTime b=ctDateTime.weekBegin(d);
    return new ctDateTime[]{b,new ctDateTime(b).addDays(6)};
  }

  /** The diary has no value of its own. */
  public String getText() { return null; }

  public void setText(String s) { }

  /** The time grid: columns of width DW right of the time column, 24 hours of height HH; its children are the items. */
  public static class DiaryPane extends JPanel implements Scrollable
  {
    public Diary diary;
    public int LEFT, DW=84, HH=70;
    /** Top left corner of the first column. */
    public Point ORIGIN=new Point();
    public ctDateTime DATE, BEGIN, END;
    /** The item that the next createItemAt moves. */
    public DiaryItem replaned;
    public Color CURRENTDAY=new Color(255,255,200), LINECOLOR=new Color(170,170,170), LINECOLOR2=new Color(225,225,225);

    public DiaryPane(Diary d)
    {
      super(null);
      diary=d;
      DATE=BEGIN=ctDateTime.today();
      END=new ctDateTime(BEGIN).addDays(1);
      updateORIGIN();
      setBackground(Color.WHITE);
      addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount()==2 && inGrid(e.getX(),e.getY())) createItemAt(e.getX(),e.getY(),null);
        }
      });
    }

    public void updateORIGIN() { ORIGIN.setLocation(LEFT+DW,0); }

    /** Height of the 24 hours. */
    public int HEIGHT() { int h=getHeight()-ORIGIN.y; return h>0? h : 24*HH; }

    boolean inGrid(int x, int y) { return x>=ORIGIN.x && x<getWidth() && y>=ORIGIN.y && y<ORIGIN.y+HEIGHT(); }

    /** Shows the day date: DATE and BEGIN are date (without time), END the next day. */
    public void setDate(ctDateTime date)
    {
      DATE=BEGIN=date.clearTime();
      END=new ctDateTime(BEGIN).addDays(1);
      for (DiaryItem i : diary.items()) i.settle();
      repaint();
    }

    /** Bounds of an item: the column of its day from BEGIN, y from its times; null = not shown. */
    public Rectangle getSquare(DiaryItem i)
    {
      if (i.FROM==null || BEGIN==null) return null;
      int day=(int)BEGIN.daysBefore(i.FROM);
      if (day<0 || (diary.checkCurrentDay && END!=null && END.daysBefore(i.FROM)>=0)) return null;
      ctDateTime to=i.TO!=null? i.TO : new ctDateTime(i.FROM).addTime(0,i.timeMin,0);
      int h=HEIGHT();
      int y1=ORIGIN.y+(60*i.FROM.hour()+i.FROM.minute())*h/1440, y2=ORIGIN.y+(60*to.hour()+to.minute())*h/1440;
      return new Rectangle(ORIGIN.x+day*DW+2,y1,DW-3,Math.max(y2-y1,4)+1);
    }

    /** A new item at x,y, added and active; src = the right-dragged item being copied, else null; null = refused. */
    protected DiaryItem createItemAt(int mx, int my, DiaryItem src)
    {
      DiaryItem i=diary.addItem();
      i.FROM=new ctDateTime(BEGIN).addDays((mx-ORIGIN.x)/DW).addTime(0,1440*(my-ORIGIN.y)/HEIGHT(),0);
      i.TO=new ctDateTime(i.FROM).addTime(0,i.timeMin,0);
      i.settle();
      i.timeFromSize();
      i.settle();
      diary.activateItem(i);
      diary.modify();
      return i;
    }

    /** A right-dragged item dropped at x,y of the pane: a new item there with its values. */
    public void mouseReleased(int mx, int my)
    {
      DiaryItem src=DiaryItem.draggedItem;
      if (src==null || !src.dragRight || !inGrid(mx,my)) return;
      DiaryItem n=createItemAt(mx,my,src);
      if (n==null) return;
      n.readFrom(src);
      if (diary.activeItem==n) diary.show(n);
      diary.modify();
      repaint();
    }

    public Dimension getPreferredScrollableViewportSize()
    {
      Dimension d=getPreferredSize();
      return new Dimension(Math.min(d.width,900),Math.min(d.height,10*HH));
    }

    public int getScrollableUnitIncrement(Rectangle r, int o, int dir) { return Math.max(1,(o==SwingConstants.VERTICAL? HH : DW)/4); }

    public int getScrollableBlockIncrement(Rectangle r, int o, int dir) { return o==SwingConstants.VERTICAL? r.height : r.width; }

    /** The pane keeps its own size (24·HH high) in the viewport. */
    public boolean getScrollableTracksViewportWidth() { return false; }

    public boolean getScrollableTracksViewportHeight() { return false; }
  }

  /** The header above the columns: the buttons to the previous and next view (children 0 and 1), then the column headers. */
  public static class DiaryHeader extends JPanel
  {
    protected DiaryPane diaryPane;

    public DiaryHeader(DiaryPane pane)
    {
      super(null);
      diaryPane=pane;
      BasicArrowButton prev=new BasicArrowButton(SwingConstants.WEST), next=new BasicArrowButton(SwingConstants.EAST);
      prev.setToolTipText("Předchozí");
      next.setToolTipText("Další");
      prev.addActionListener(e -> movePrev());
      next.addActionListener(e -> moveNext());
      add(prev);
      add(next);
      prev.setBounds(pane.LEFT+2,2,18,18);
      next.setBounds(pane.LEFT+22,2,18,18);
      setBackground(Color.WHITE);
    }

    protected void movePrev()
    {
      diaryPane.diary.deactivateItem();
      diaryPane.diary.loadView(new ctDateTime(diaryPane.BEGIN).addDays(-1));
    }

    protected void moveNext()
    {
      diaryPane.diary.deactivateItem();
      diaryPane.diary.loadView(new ctDateTime(diaryPane.BEGIN).addDays(1));
    }
  }

  /**
   * An item of the diary, a child of the pane placed by settle(). Pressed: it becomes active. Left drag moves it
   * or (at its bottom edge) resizes it, then its times follow its bounds; right drag drops a copy on the pane.
   */
  public static class DiaryItem extends JComponent
  {
    /** The item being dragged. */
    public static DiaryItem draggedItem;
    /** The drag is a right drag (a copy). */
    public boolean dragRight;
    protected DiaryPane diaryPane;
    public Map<String,String> properties=new HashMap<String,String>();
    /** Comma list of the properties that go to and from the form and into the save string. */
    protected String propList="";
    public ctDateTime FROM, TO;
    /** Minimal length and snapping unit in minutes. */
    public int timeMin=30, timeUnit=30;
    public boolean deleted;
    Rectangle start;
    int pressX, pressY;
    boolean right, resizing;

    /** The item, added to the pane of the diary. */
    public DiaryItem(Diary diary)
    {
      diaryPane=diary.diaryPane;
      setOpaque(false);
      MouseAdapter m=new MouseAdapter()
      {
        public void mousePressed(MouseEvent e) { pressed(e); }
        public void mouseReleased(MouseEvent e) { released(e); }
        public void mouseDragged(MouseEvent e) { DiaryItem.this.mouseDragged(e); }
        public void mouseMoved(MouseEvent e) { setCursor(Cursor.getPredefinedCursor(e.getY()>=getHeight()-5? Cursor.S_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR)); }
      };
      addMouseListener(m);
      addMouseMotionListener(m);
      diaryPane.add(this);
    }

    public String get(String name) { return properties.get(name); }

    public void put(String name, String value) { properties.put(name,value); }

    String[] names()
    {
      List<String> l=new ArrayList<String>();
      if (propList!=null) for (String s : propList.split(",")) if (s.trim().length()>0) l.add(s.trim());
      return l.toArray(new String[0]);
    }

    /** Takes the values of the form's controls named in propList. */
    public void readFromForm(cUniEval u) { for (String n : names()) if (u.getControl(n)!=null) put(n,u.getText(n)); }

    /** Shows the values of propList in the form's controls of those names. */
    public void writeToForm(cUniEval u) { for (String n : names()) if (u.getControl(n)!=null) u.setText(n,get(n)); }

    /** Empties the form's controls named in propList. */
    public void clearForm(cUniEval u) { for (String n : names()) if (u.getControl(n)!=null) u.setText(n,null); }

    /** Takes the values of src (not its times). */
    public void readFrom(DiaryItem src) { properties.putAll(src.properties); }

    /** The item is a part of the same entry as i (drawn highlighted with the active item). */
    public boolean belongsTo(DiaryItem i) { return i==this; }

    /** Places the item by the pane's getSquare; hidden when that is null. */
    public void settle()
    {
      Rectangle r=diaryPane.getSquare(this);
      setBounds(r==null? new Rectangle() : r);
    }

    /** Times from the bounds (as getSquare gives them: height = span+1): FROM keeps its day and starts on 5 minutes (as
     *  the diary places new items), the length is snapped to timeUnit, at least timeMin. */
    public void timeFromSize()
    {
      if (FROM==null || getHeight()<=0) return;
      int h=diaryPane.HEIGHT(), unit=Math.max(1,timeUnit);
      int from=(getY()-diaryPane.ORIGIN.y+1)*1440/h/5*5;
      int len=Math.max(Math.max(timeMin,unit),Math.round((getHeight()-1)*1440f/h/unit)*unit);
      from=Math.max(0,Math.min(from,1439-len));
      FROM=new ctDateTime(FROM).clearTime().addTime(0,from,0);
      TO=new ctDateTime(FROM).addTime(0,len,0);
    }

    /** The properties of propList and the delete mark (_DEL = A/N) as save parameters named prefix+name. */
    public String getSaveString(String prefix)
    {
      StringBuilder s=new StringBuilder();
      for (String n : names()) s.append(cUniEval.par2WEB(prefix+n,get(n)));
      return s.append(cUniEval.par2WEB(prefix+"_DEL",deleted? "A" : "N")).toString();
    }

    protected Color getBGColor() { return new Color(128,176,255,128); }

    /** The item's texts, from yOffset down. */
    public void paintItem(Graphics g, int yOffset) { }

    /** Background, frame (thick when active, blue for items belonging to the active one), delete mark, then paintItem. */
    protected void paintComponent(Graphics g)
    {
      int w=getWidth(), h=getHeight();
      DiaryItem a=diaryPane.diary.activeItem;
      g.setColor(getBGColor());
      g.fillRect(0,0,w,h);
      g.setColor(a==this? Color.BLACK : a!=null && belongsTo(a)? Color.BLUE : Color.GRAY);
      g.drawRect(0,0,w-1,h-1);
      if (a==this) g.drawRect(1,1,w-3,h-3);
      if (deleted)
      {
        g.setColor(Color.RED);
        g.drawLine(0,0,w-1,h-1);
        g.drawLine(w-1,0,0,h-1);
      }
      g.setColor(Color.BLACK);
      paintItem(g,0);
    }

    void pressed(MouseEvent e)
    {
      Diary d=diaryPane.diary;
      start=null;
      d.activateItem(this);
      if (d.activeItem!=this) return;
      start=getBounds();
      pressX=e.getX()+getX();
      pressY=e.getY()+getY();
      right=SwingUtilities.isRightMouseButton(e);
      resizing=!right && e.getY()>=getHeight()-5;
    }

    /** Left: moves the item up or down, or resizes it at its bottom edge; right: starts a copy. */
    public void mouseDragged(MouseEvent e)
    {
      if (start==null) return;
      int x=e.getX()+getX(), y=e.getY()+getY(), dy=y-pressY;
      if (draggedItem!=this)
      {
        if (Math.abs(x-pressX)<4 && Math.abs(dy)<4) return;
        draggedItem=this;
        dragRight=right;
      }
      if (!dragRight)
      {
        int top=diaryPane.ORIGIN.y, bottom=top+diaryPane.HEIGHT();
        if (resizing) setSize(start.width,Math.max(4,Math.min(start.height+dy,bottom-start.y)));
        else setLocation(start.x,Math.max(top,Math.min(start.y+dy,bottom-start.height)));
      }
      diaryPane.scrollRectToVisible(new Rectangle(x,y,1,1));
    }

    /** End of a drag: left = new times from the bounds, right = the pane's drop. */
    void released(MouseEvent e)
    {
      start=null;
      if (draggedItem!=this) return;
      Diary d=diaryPane.diary;
      try
      {
        if (dragRight) diaryPane.mouseReleased(e.getX()+getX(),e.getY()+getY());
        else
        {
          Rectangle r=getBounds();
          boolean active=d.activeItem==this;
          if (active) d.leave(this);
          setBounds(r);
          timeFromSize();
          settle();
          d.modify();
          if (active) d.show(this);
          d.diaryPane.repaint();
        }
      }
      finally
      {
        draggedItem=null;
        dragRight=false;
      }
    }
  }
}
