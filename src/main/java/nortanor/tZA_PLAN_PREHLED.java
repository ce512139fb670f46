/*
 * Shows a week overview of machine plans in which each browse row is a machine, identified by its
 * KOD column, and the seven columns starting at C1 show the days of the week containing the chosen
 * date. A header renderer and a cell renderer draw an hour grid from 7 to 18 with colored bars for
 * planned intervals. getCellData loads these intervals per machine and day from ZA_PLAN_TIMES and
 * caches them in dayData. Pressing Načíst recomputes weekDates and clears the cache, and menu 32
 * opens the plan form on the day of the current column.
 */
package nortanor;

import fastx.Resource;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cEdit;
import freelance.cLabel;
import freelance.cMenu;
import freelance.cUniEval;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class tZA_PLAN_PREHLED  extends cUniEval
{
  cBrowse listBrowse;
  cEdit DATUM;
  cEdit STROJ;
  cButton REFRESH;
  DRenderer dRenderer;
  CRenderer cRenderer;
  /**
   * One date per day column, in the same order as the wday labels; the index is the column minus
   * firstDateColumn.
   */
  ctDateTime weekDates[];
  static String wday[]={"Po","Út","St","Čt","Pá","So","Ne"};
  int firstDateColumn;
  int kodId;
  /**
   * Maps "KOD/date" keys to CellData; only the Načíst button clears it.
   */
  HashMap dayData=new HashMap();

  /**
   * The grid covers MIN_HOUR to MAX_HOUR inclusive, which gives 12 hour slots.
   */
  static int MIN_HOUR=7;
  static int MAX_HOUR=18;
  static Color bgHeader=new Color(230,238,246);
  /**
   * Bar colors with alpha 128: bgZAHO marks intervals whose order is ready, bgZA other
   * order-linked intervals, and bgNOZA intervals with a zero order year.
   */
  public static Color bgZAHO=new Color(64,64,255,128);
  public static Color bgZA=new Color(255,64,64,128);
  public static Color bgNOZA=new Color(64,255,64,128);
  static Color altColor=new Color(240,248,255);

  @Override
  public void onCreate(String name)
  {
    super.onCreate(name);
    if(!inBrowse())
      return;
    listBrowse=browse;
    browse.prepareToolbar(35);
    cLabel L;
    int y=5;
    ctDateTime now=new ctDateTime();

    L=new cLabel();L.setHorizontalAlignment(L.RIGHT);
    L.setText("Datum");toolbarAdd(2,y,42,21,L);
    DATUM=new cEdit();DATUM.setType('D');DATUM.setText(now.getDateString());
    toolbarAdd(45,y,100,21,DATUM);
    L=new cLabel();L.setHorizontalAlignment(L.RIGHT);
    L.setText("Subjekt");toolbarAdd(146,y,70,21,L);
    STROJ=new cEdit();
    toolbarAdd(217,y,100,21,STROJ);
    REFRESH=new cButton();toolbarAdd(318,y,77,21,REFRESH);
    boolean noSel=true;
    // An optional constWhere in the ZA_PLAN_STROJE profile resource narrows the machine list;
    // without it, every machine with PLAN_SOUHN='A' is offered.
    if(applet.profile_wtx!=null)
    {
      Resource  r=applet.profile_wtx.findResource("ZA_PLAN_STROJE");
      if(r!=null)
      {
        String where=r.get("settings|constWhere");
        if(!nullStr(where))
        {
          noSel=false;
          STROJ.setSelectOptions(
            "SELECT NAZEV,KOD FROM ZA_PLAN_STROJE WHERE PLAN_SOUHN='A' AND "+where,true
          );
        }
      }
    }
    if(noSel)
      STROJ.setSelectOptions("SELECT NAZEV,KOD FROM ZA_PLAN_STROJE WHERE PLAN_SOUHN='A'",true);

    REFRESH.setText("Načíst");
    REFRESH.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Rebuilds the week from DATUM and clears the cache before giving the browse the new
        // LINKED_TO filter, so that cells query again for the new week.
        weekDates[0]=ctDateTime.weekBegin(new ctDateTime(DATUM.getText()));
        for(int i=1;i<weekDates.length;i++)
        {
          weekDates[i]=new ctDateTime(weekDates[i-1]);
          weekDates[i].addDays(1);
        }
        String where=null;
        if(!nullStr(STROJ.getText()))
          where="LINKED_TO='"+STROJ.getText().replace("'","''")+"'";
        dayData.clear();
        listBrowse.setPersistantWhereAndOrder(where,null);
      }
    });
    weekDates=new ctDateTime[7];
    
    firstDateColumn=listBrowse.colID("C1");
    kodId=listBrowse.colID("KOD");
    weekDates[0]=ctDateTime.weekBegin(now);
    for(int i=1;i<weekDates.length;i++)
    {
      weekDates[i]=new ctDateTime(weekDates[i-1]);
      weekDates[i].addDays(1);
    }
    dRenderer=new DRenderer();
    cRenderer=new CRenderer();
    // Each of the seven columns from C1 gets the day header and the bar renderer, and a column's
    // offset from C1 selects its date.
    for(int col=firstDateColumn;col<firstDateColumn+weekDates.length;col++)
    {
      listBrowse.getTable().getColumnModel().getColumn(col).setHeaderRenderer(dRenderer);
      listBrowse.cols[col].renderer=cRenderer;
    }
    listBrowse.checkModify=DATUM.checkModify=STROJ.checkModify=false;
    listBrowse.getForm().checkModifyOnCancel=false;
  }
  @Override
  public boolean onMenu(cMenu menu)
  {
    if(menu.menuId==32) // vyvolat editovani planu s datumem daneho sloupce a strojem vybrnym v prehledu
    {
      PlanChart.ZA_PLANEval e=(PlanChart.ZA_PLANEval)(applet.pf("za_plan_form").uniEval);
      // C1 gives 0, the first day of the week.
      int dayInWeek=listBrowse.colCurrent()-firstDateColumn;
      // A current column left of C1 opens the week's first day.
      if(dayInWeek<0)dayInWeek=0;
      String stroj=STROJ.getText();
      // With a machine chosen, the form loads that machine's week; otherwise it loads a general
      // view at that date.
      if(!nullStr(stroj))
        e.DIARY.loadWeek(new ctDateTime(weekDates[dayInWeek]),stroj);
      else
        e.DIARY.loadView(new ctDateTime(weekDates[dayInWeek]));
      
      return true;
    }
    return super.onMenu(menu);
  }
  class CRenderer extends JPanel implements TableCellRenderer
  {
    /**
     * Only row and column are remembered here; paintComponent draws with them, so one instance
     * serves every cell.
     */
    int column;
    int row;
    public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
    {
      this.column=column;
      this.row=row;
      return this;
    }
    @Override
    protected void paintComponent(Graphics graphics)
    {
      int width=getSize().width;
      int height=getSize().height;
      CellData cellData=getCellData(weekDates[column-firstDateColumn],listBrowse.getTableText(row,kodId));
      // Background alternates between white and altColor by column parity.
      paintDayGrid(graphics,0,1,width,height-2,false,false,column%2==1?Color.white:altColor,cellData);
    }
  }
  class DRenderer extends JPanel implements TableCellRenderer
  {
    int column;
    int row;
    public DRenderer()
    {
      setBorder(UIManager.getBorder("TableHeader.cellBorder"));
      setFont(cApplet.b_Font);
    }
    public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
    {
      this.column=column;
      this.row=row;
      return this;
    }
    @Override
    protected void paintComponent(Graphics graphics)
    {
      int width=getSize().width;
      int height=getSize().height;
      graphics.setColor(Color.orange);
      graphics.fillRect(0,0,width,height);
      graphics.setColor(Color.black);
      int wd=column-firstDateColumn;
      // Header text is the weekday abbreviation and date, placed assuming about 50 px of text
      // width, above a 20 px grid with hour labels.
      graphics.drawString(wday[wd]+" "+weekDates[wd].getDateString(),(width-50)/2,14);
      paintDayGrid(graphics,0,16,width,20,true,true,bgHeader,null);
    }
    @Override
    public Dimension getPreferredSize()
    {
      Dimension d=super.getPreferredSize();
      if(d!=null)
        d.height=37;
      return d;
    }
  }
  /**
   * Cached per machine and date, so a day is queried only once per machine until "Načíst" clears
   * the cache.
   */
  CellData getCellData(ctDateTime day,String strojKod)
  {
    // 1. retezcovy klic bunky ziskame jako: STROJ + / + datum (nezajima nas cas)
    String key=strojKod+"/"+day.getDateString();
    // 2. je nasazeno data do HashMap? Pokud ano, vratime je, jinak vygenerujeme odpoved
    Object cellData=dayData.get(key);
    if(cellData!=null) return (CellData)cellData;
    // Stores an empty entry first, so a day without intervals is cached too and not queried again.
    dayData.put(key,cellData=new CellData(strojKod));
    ctDateTime d2=new ctDateTime(day);
    d2.addDays(1);
    // d2 is the next midnight minus one second, so BETWEEN covers the whole day.
    d2.addTime(0,0,-1);
    // 3. vygenerovani dat bunky = SELECT na vsechny planovane casy daneho stroje v danem dni
    sql.SqlImmeRows(
      "SELECT B.STROJ,B.CAS_OD,B.CAS_DO,A.ZAROK,A.ZAPREFIX,A.ZACDOK,Z.DAT_HOTOVO,Z.DAT_PRIPRAVENO,A.NAH_VUZ "+
      "FROM ZA_PLAN_TIMES B,ZA_PLAN_ITEM A LEFT OUTER JOIN ZA01 Z ON "+
        "(A.ZAROK=Z.ROK AND Z.DDOK='ZA' AND A.ZAPREFIX=Z.PREFIX AND A.ZACDOK=Z.CDOK) "+
      "WHERE A.ID=B.IDITEM AND B.STROJ='"+String.valueOf(strojKod).replace("'","''")+"' AND B.CAS_OD BETWEEN "+
        ctDateTime.date2SQL(day)+" AND "+ctDateTime.date2SQL(d2)+" ORDER BY B.CAS_OD"
    ,9,-1);
    while(sql.result())
    {
      // 1. klic hash=STROJ + / + datum (ze zacatku intervalu)
      String stroj=sql.SqlImmeNext();
      ctDateTime d1=sql.SqlImmeNextDateTime();
      // Each row is filed under its machine and the date of CAS_OD, which under the query's filter
      // matches key.
      CellData cell=(CellData)dayData.get(stroj+"/"+d1.getDateString());
      boolean found=true;
      if(cell==null){cell=new CellData(stroj);found=false;}
      // 2. alokace/rezise pole
      if(cell.t1==null)
      {
        cell.t1=new float[4];
        cell.t2=new float[4];
        cell.zarok=new int[4];
        cell.zaprefix=new String[4];
        cell.zacdok=new int[4];
      }
      else if(cell.t1.length==cell.cnt)
      {
        float _t1[]=new float[cell.t1.length+4];
        float _t2[]=new float[cell.t1.length+4];
        int _zarok[]=new int[cell.t1.length+4];
        String _zaprefix[]=new String[cell.t1.length+4];
        int _zacdok[]=new int[cell.t1.length+4];
        for(int i=0;i<cell.t1.length;i++)
        {
          _t1[i]=cell.t1[i];
          _t2[i]=cell.t2[i];
          _zarok[i]=cell.zarok[i];
          _zaprefix[i]=cell.zaprefix[i];
          _zacdok[i]=cell.zacdok[i];
        }
        cell.t1=_t1;
        cell.t2=_t2;
        cell.zarok=_zarok;
        cell.zaprefix=_zaprefix;
        cell.zacdok=_zacdok;
      }
      // plnim data
      cell.t1[cell.cnt]=d1.hour()+((float)d1.minute())/60;
      d1=sql.SqlImmeNextDateTime();
      cell.t2[cell.cnt]=d1.hour()+((float)d1.minute())/60;
      cell.zarok[cell.cnt]=sql.SqlImmeNextInt();
      cell.zaprefix[cell.cnt]=sql.SqlImmeNext();
      cell.zacdok[cell.cnt]=sql.SqlImmeNextInt();
      // stav zakazky - hotovo/pripraveno
      String hotovo=sql.SqlImmeNext();
      String pripraven=sql.SqlImmeNext();
      // zaprefix is overwritten with "A" when DAT_HOTOVO or DAT_PRIPRAVENO is set, else with "N",
      // and the painter reads this flag.
      cell.zaprefix[cell.cnt]=nullStr(hotovo)&&nullStr(pripraven)?"N":"A";
      String nahVuz=sql.SqlImmeNext();
      // zacdok likewise ends up as 1 when NAH_VUZ is "A", else 0.
      cell.zacdok[cell.cnt]="A".equals(nahVuz)?1:0;

      cell.cnt++;
      // vrati zpet do hashmap 
      if(!found)
        dayData.put(stroj+"/"+d1.getDateString(),cell);
      // probim next result
      sql.fetchNext();
    }
    // hotovo, vracim vysledek 
    return (CellData )(dayData.get(key));
  }
  protected void paintDayGrid(Graphics graphics,int fromX,int fromY,int width,int height
    ,boolean useText,boolean useBorder,Color background,CellData cell)
  {
    // For the header cell is null, so only the grid is drawn.
    float t1[]=cell!=null?cell.t1:null,t2[]=cell!=null?cell.t2:null;
    int zarok[]=cell!=null?cell.zarok:null;
    String zaprefix[]=cell!=null?cell.zaprefix:null;
    // dno
    graphics.setColor(background);
    graphics.fillRect(fromX,fromY,width,height);
    graphics.setColor(Color.black);
    // border
    if(useBorder)
      graphics.drawRect(fromX,fromY,width,height);
    // raster hodin
    int hourLines,hourSlots;
    hourSlots=MAX_HOUR-MIN_HOUR+1;
    graphics.setColor(Color.black);
    hourLines=0;
    int hWidth=width/hourSlots;
    int x1=fromX,x2=fromX;
    for(int i=MIN_HOUR;i<MAX_HOUR;i++)
    {
      // The line for hour i sits at the end of its slot: width 240 gives 20 px slots and lines at
      // 20, 40 and so on up to 220, and label i is drawn at the slot's left edge, 3 px further in
      // for one-digit hours.
      int c=(int)((float)(i+1-MIN_HOUR)*width/hourSlots);
      int dx=i>9?1:3;
      x2=fromX+c;
      graphics.drawLine(x2,fromY,x2,fromY+height);
      if(useText)
        graphics.drawString(Integer.toString(i),x2-hWidth+dx,fromY+15);
      hourLines++;
    }
    if(useText) graphics.drawString(Integer.toString(MAX_HOUR),x2+1,fromY+15);
    // Loops over the array length rather than cnt; unused slots stay 0 and the d1/d2 test skips
    // them.
    if(t1!=null) for(int i=0;i<t1.length;i++)
    {
      float d1,d2;
      graphics.setColor(tZA_PLAN_PREHLED.bgNOZA);
      d1=t1[i];d2=t2[i];
      if(d1!=0 || d2!=0)
      {
        // Intervals with a zero order year keep bgNOZA.
        if(zarok[i]!=0)
          graphics.setColor("A".equals(zaprefix[i])?bgZAHO:bgZA);
        d1=d1-MIN_HOUR;d2=d2-MIN_HOUR;
        if(d1<0)d1=0;
        if(d2<0)d2=0;
        else if(d2>MAX_HOUR)d2=MAX_HOUR;
        // Example: 8.5 to 10.25 at width 240 gives offsets 1.5 and 3.25 hours, so x runs from 30
        // to 65.
        float fx1=(d1*width/hourSlots);
        float fx2=(d2*width/hourSlots);
        x1=(int)fx1;
        x2=(int)fx2;
        graphics.fillRect(fromX+x1,fromY,fromX+x2-x1+1,height);
      }
    }
  }
  /**
   * Parallel arrays with one slot per interval up to cnt: t1 and t2 hold start and end hours,
   * zarok the order year, zaprefix the readiness flag and zacdok the NAH_VUZ flag.
   */
  protected class CellData
  {
    public String stroj;
    public String[] zaprefix;
    public float[] t1;
    public float[] t2;
    public int cnt;
    public int[] zarok;
    public int[] zacdok;
    public CellData(String stroj){this.stroj=stroj;}
    
  }
}
