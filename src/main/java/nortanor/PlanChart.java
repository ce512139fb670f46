package nortanor;

import crm.Diary;
import crm.DiaryController;
import crm.DiaryForm;

import fastx.FastX;
import fastx.FastXSql;
import fastx.Resource;
import fastx.Utils;
import fastx.ctDateTime;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cCalendar;
import freelance.cCheckBox;
import freelance.cControl;
import freelance.cEdit;
import freelance.cForm;
import freelance.cMenu;
import freelance.cText;
import freelance.cUniEval;
import freelance.iEditNotification;

import graphix.Style;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import juno.cDokForm;
import juno.crm.fCRM_CONTACTS;

import nortanor.auta.Services;

import swinglance.MainFrame;

public class PlanChart extends Diary {

    static Color cLight = new Color(196,215,233);
    static Color cDark = new Color(255,255,255);
    static ImageIcon UP;
    static ImageIcon DOWN;

    ZA_PLANEval validator;

    public boolean weekView;

    Vector columns; // vector of PlanColumn
    PlanColumn linkedTo; // asociated with parent column
    Stack  history; // stack of PlanColumn
    HashMap planColumnCache;

    class ColumnHeader extends JPanel implements ActionListener {

        boolean link;
        boolean upLink;
        PlanColumn column;

        String title;

        public ColumnHeader ( final PlanColumn column,boolean link,boolean upLink ) {

            setLayout(new BorderLayout());

            this.column = column;
            this.link = link && !upLink;

            title = column.nazev;
            if (title==null) title=column.stroj;

            this.upLink = upLink;
            if ( (link || upLink) && UP==null ) {
                UP = MainFrame.icon("/freelance/img/up.gif");
                DOWN = MainFrame.icon("/freelance/img/down.gif");
            }

            ToolTipManager.sharedInstance().registerComponent(this);
            ToolTipManager.sharedInstance().setInitialDelay(100);

            addMouseListener ( new MouseAdapter() {
                public void mouseReleased(MouseEvent e){
                    if (cUniEval.rClk(e)) {	// like right button
                        JPopupMenu m = new JPopupMenu();

                        JMenuItem I = new JMenuItem("<html>Zobrazit <b>t\u00FDdenn\u00ED</b> p\u0159ehled");
                        I.setActionCommand("week");
                        I.addActionListener(ColumnHeader.this);
                        m.add(I);
                        I = new JMenuItem("<html>Zobrazit <b>denn\u00ED</b> p\u0159ehled");
                        I.setActionCommand("day");
                        I.addActionListener(ColumnHeader.this);
                        m.add(I);
                        boolean is_sep = false;
                        if ( ColumnHeader.this.upLink ) {
                            is_sep = true;
                            m.add ( new JSeparator() );
                            I = new JMenuItem("<html>O \u00farove\u0148 <b>v\u00FD\u0161</b>");
                            I.setActionCommand("up");
                            I.addActionListener(ColumnHeader.this);
                            m.add(I);
                        }
                        if ( ColumnHeader.this.link ) {
                            if ( ! is_sep )
                                m.add ( new JSeparator() );
                            I = new JMenuItem("<html>J\u00EDt na <b>detailn\u00ED pl\u00E1n</b> objetku");
                            I.setActionCommand("down");
                            I.addActionListener(ColumnHeader.this);
                            m.add(I);
                        }

                        m.show(ColumnHeader.this,e.getX(), e.getY());
                    }
                    else {
                        if ( ColumnHeader.this.upLink ) {
                            PlanChart.this.collapse();
                        }
                        else {
                            if ( ColumnHeader.this.link )
                                PlanChart.this.expand(column);
                        }
                    }
                }
            });

        }

        public void actionPerformed(ActionEvent e) {
            String c = e.getActionCommand();
            if ( "week".equals(c) && !PlanChart.this.weekView ) {
                PlanChart.this.weekView = true;
                PlanChart.this.expand(column);
            }
            else {
                if ( "day".equals(c) && PlanChart.this.weekView ) {
                    PlanChart.this.weekView = false;
                    PlanChart.this.collapse();
                } else {
                    if ( "up".equals(c) && upLink ) {
                        PlanChart.this.collapse();
                    }
                    else {
                        if ( "down".equals(c) && link )
                            PlanChart.this.expand(column);
                    }
                }
            }
        }

        public boolean isFocusable() { return false; }

        protected void paintComponent(Graphics g) {
            Dimension d = getSize();
            Color bg = cDark;
            Color lt = cLight;
            if ( !cApplet.nullStr(column.HD_COLOR) )
                bg = cApplet.string2color(column.HD_COLOR);
            if ( !cApplet.nullStr(column.HD_COLOR2) )
                lt = cApplet.string2color(column.HD_COLOR2);

            Style.gradientRect((Graphics2D)g,0,0,d.width-1,d.height-1,bg,lt,-2);

            g.setColor(Color.gray);
            g.draw3DRect(0,0,d.width-1,d.height-1,true);

            g.setFont(cApplet.createBoldFont(cApplet.instance().getFont()));

            boolean L = link || upLink;
            int x = 3;

            if ( L ) {
                Image I;
                I = ( upLink ? UP : DOWN ).getImage();
                g.drawImage(I,3,(d.height-16)/2,this);
                x += 18;
            }
            g.setColor(Color.BLACK);
            g.drawString(title, 3, 14);
            g.drawString(column.day.getDateString().substring(0,6), x, 28);
            if ( !Utils.nullStr(column.fondOsoba) )
                g.drawString(column.fondOsoba, x, 42);
        }

        public String getToolTipText () {
            String T = cApplet.nullStr(column.fondOsoba)?column.nazev:column.fondOsoba+" ("+column.nazev+")";
            String D = column.day.getDateString();
            String FT = column.od_h!=0?"Čas: "+column.od_h+":"+column.od_m+" - "+column.do_h+":"+column.do_m:"Čas: nedefinován";
            String F = column.povinnyFond?"Fond: povinný <br>":"Fond: nepovinný <br>";
            return "<html><body bgcolor=#ffffff width=200><font color=black><b>"+T+"<br>"+D
            +"<br>"+FT
            +"<br>"+F;
        }
    }

    int countItems() {
        Component[] cs = diaryPane.getComponents();
        if ( cs==null ) return 0;
        try {
            HashMap counter = new HashMap();
            for ( int i=0; i<cs.length; i++ ) {
                DItem d = (DItem)cs[i];
                String s = d.get("ID");
                if (s==null) s=" ";
                counter.put(s," ");
            }
            return counter.size();
        } catch ( Exception e ) {
            return cs.length;
        }
    }
    public void showLimit() {
        String infotext = "";
        if ( linkedTo!=null && linkedTo.limit!=0 )
            infotext = "Limit: "+linkedTo.limit+", obsazeno:"+countItems();
        if ( INFO != null )
            INFO.setText(infotext);
    }
    public boolean underLimit() {
        return linkedTo==null || linkedTo.limit==0 || linkedTo.limit>countItems();
    }
    public boolean loadView( ctDateTime D ) {
        boolean b = super.loadView(D);
        showLimit();
        return b;
    }

    public void updateTitle() {

        String s = "Plánování servisních zakázek";

        if ( !history.isEmpty() ) {
            for ( int i=0; i<history.size(); i++ ) {
                PlanColumn h = (PlanColumn)history.get(i);
                if ( h!=null && i>0 )
                    s += " - "+h.nazev;
            }
        }
        if ( linkedTo != null )
            s += ": "+linkedTo.stroj;

        validator._form.setTitle(s);
    }


    public class PlanColumn {
        public String stroj;
        public String nazev;
        public String upStroj;
        public ctDateTime day;
        public int od_h;
        public int od_m;
        public int timeMin; // time unit for one item length
        public int child; // number of subordinated subjects
        public int limit; // items maximum
        public int do_h = 23;
        public int do_m = 59;

        public String fondOsoba;
        public String fondOsobaKod;
        public boolean povinnyFond;


        public String HD_COLOR;
        public String HD_COLOR2;

        public String getKey() {
            return stroj+"/"+day.day()+"/"+day.month()+"/"+day.year();
        }
        public void setDay( ctDateTime d ) {
            PlanColumn P = createColumn(d,stroj);
            day = d;
            od_h = P.od_h;
            od_m = P.od_m;
            do_h = P.do_h;
            do_m = P.do_m;
            fondOsoba = P.fondOsoba;
            fondOsobaKod = P.fondOsobaKod;
            limit = P.limit;
        }
    }

    public PlanColumn createColumn(ctDateTime day, String stroj) {
        String key = stroj+"/"+day.day()+"/"+day.month()+"/"+day.year();

        int dow = (day.weekDay()+5)%7;

        String d2 = ctDateTime.date2SQL (day);

        if ( planColumnCache==null ) {
            planColumnCache = new HashMap();
        }

        PlanColumn I = (PlanColumn)planColumnCache.get(key);

        if ( I!=null ) {
            if ( I.getKey().equals(key) ) {
                return I;
            }
            else planColumnCache.remove(key);
        }

        FastXSql sql = cApplet.sql();

        I=new PlanColumn();

        String[] a=sql.SqlImmeBatch(
                "SELECT A.NAZEV,A.TIME_UNIT_MIN,COUNT(B.LINKED_TO),A.BLOK_NOFOND,A.HD_COLOR,A.HD_COLOR2,A.PLAN_LIMIT_SUB " +
                "FROM ZA_PLAN_STROJE A,ZA_PLAN_STROJE B " +
                "WHERE #=[A.KOD,B.LINKED_TO] AND A.KOD='"+stroj+"' "+
                "GROUP BY A.NAZEV,A.TIME_UNIT_MIN,A.BLOK_NOFOND,A.HD_COLOR,A.HD_COLOR2,A.PLAN_LIMIT_SUB" +
                "~"+
                "SELECT A.OD_H,A.OD_M,A.DO_H,A.DO_M,B.JMENO ## ' ' ## B.PRIJMENI,A.OSOBA " +
                "FROM ZA_PLAN_FOND A,NZ401 B " +
                "WHERE #=[A.OSOBA,B.KOD] " +
                "AND A.KOD='"+stroj+"' "+
                "AND A.DAT_OD<="+d2+" AND (A.DAT_DO IS NULL OR A.DAT_DO>="+d2 +") " +
                "AND (A.WEEKDAY="+dow+" OR A.WEEKDAY IS NULL) ORDER BY A.WEEKDAY DESC" +
                "~"+
                "SELECT #cite[LIMIT] FROM ZA_PLAN_LIMIT "+
                "WHERE KOD='"+stroj+"' "+
                "AND DAT_OD<="+d2+" AND (DAT_DO IS NULL OR DAT_DO>="+d2 +") " +
                "AND (WEEKDAY="+dow+" OR WEEKDAY IS NULL) ORDER BY WEEKDAY DESC"
                );


        sql.SqlImmeSetBatchResult(a[0]);
        if ( !sql.result() ) return null;

        I.stroj = stroj;
        I.day = day;
        I.nazev = sql.SqlImmeNext();
        I.timeMin = sql.SqlImmeNextInt();
        if ( I.timeMin==0 ) I.timeMin=30;
        I.child = sql.SqlImmeNextInt();
        I.povinnyFond = "A".equals(sql.SqlImmeNext());
        I.HD_COLOR = sql.SqlImmeNext();
        I.HD_COLOR2 = sql.SqlImmeNext();
        I.limit= sql.SqlImmeNextInt();
        I.do_m = 0;
        I.od_m = 0;
        I.do_h = 0;
        I.od_h = 0;

        sql.SqlImmeSetBatchResult(a[1]);
        if ( sql.result() ) {
            I.od_h = sql.SqlImmeNextInt();
            I.od_m = sql.SqlImmeNextInt();
            I.do_h = sql.SqlImmeNextInt();
            I.do_m = sql.SqlImmeNextInt();
            I.fondOsoba = sql.SqlImmeNext();
            if ( !Utils.nullStr(I.fondOsoba) ) I.fondOsoba = I.fondOsoba.trim();
            I.fondOsobaKod = sql.SqlImmeNext();
        }
        sql.SqlImmeSetBatchResult(a[2]);
        if ( sql.result() ) {
            I.limit = sql.SqlImmeNextInt();
        }

        planColumnCache.put(key,I);
        return I;
    }

    public void addColumn( ctDateTime day, String stroj, boolean upLink, String upStroj ) {
        PlanColumn I = createColumn(day,stroj);
        I.upStroj = upStroj;
        ColumnHeader c = new ColumnHeader(I,I.child>0,upLink);
        int i = diaryHeader.getComponentCount()-2;
        diaryHeader.add(c);
        c.setLocation(diaryPane.LEFT + diaryPane.DW*(i+1),1);
        c.setSize(diaryPane.DW,48);
        c.setEnabled ( I.child>0 );
        columns.add(I);
        ((Pane)diaryPane).resize(false);
    }

    public void expand( PlanColumn stroj ) {
        history.push(linkedTo);
        loadStroje( stroj, weekView );
        diaryPane.diary.loadView(diaryPane.BEGIN);
        updateTitle();
    }
    public void loadWeek (ctDateTime day, String stroj) {
        weekView = false;
        PlanColumn s = createColumn(day,stroj);
        loadStroje( s, weekView );
        diaryPane.diary.loadView(day);
    }
    public void collapse() {
        if ( history.empty() ) return;
        loadStroje( (PlanColumn)history.pop(), weekView );
        diaryPane.diary.loadView(diaryPane.BEGIN);
        updateTitle();
    }

    public void refresh() {
        diaryPane.diary.loadView(diaryPane.BEGIN);
        updateTitle();
    }


    public void loadStroje( PlanColumn linkedTo, boolean week ) {
        if ( INFO!=null ) INFO.setText("");
        while ( diaryHeader.getComponentCount()>2 )
            diaryHeader.remove(2);

        columns.clear();
        this.linkedTo = linkedTo;

        FastXSql sql = cApplet.sql();

        String cond = "";
        PlanColumn prevLinkedTo = null;


        if ( history==null ) history = new Stack();
        if ( !history.empty() )
            prevLinkedTo = (PlanColumn)history.peek();

        if ( linkedTo!=null )
            cond = "AND (A.LINKED_TO='"+linkedTo.stroj+"'";
        else
            cond = "AND (A.LINKED_TO IS NULL";

        if ( prevLinkedTo!=null )
            cond += " )"; else cond += ")";

        if ( linkedTo!=null && week ) {
            for ( int i=0; i<6; i++ ) {
                addColumn ( new ctDateTime(diaryPane.DATE).addDays(i), linkedTo.stroj, false, null );
            }
        }
        else {

            // profile
            Resource prof = validator!=null?validator._form.profile:null;
            String _wh = prof!=null?prof.get("settings|condition"):null;
            if ( _wh!=null )
                _wh=" AND ("+_wh+")";
            else
                _wh="";

            sql.SqlImmeRows(
                    "SELECT A.KOD FROM ZA_PLAN_STROJE A,ZA_PLAN_STROJE B "+
                    "WHERE #=[A.KOD,B.LINKED_TO] "+cond+_wh+" "+
                    "GROUP BY A.PORADI,A.KOD,A.NAZEV,A.TIME_UNIT_MIN,A.BLOK_NOFOND " +
                    "ORDER BY A.PORADI,A.KOD",1,-1);
            Vector v = new Vector();
            while ( sql.result() ) {
                v.add(sql.SqlImmeNext());
                sql.fetchNext();
            }

            int cnt = v.size();

            if ( linkedTo!=null ) {
                addColumn ( new ctDateTime(diaryPane.DATE), linkedTo.stroj, true, null);
                showLimit();
            }
            for ( int i=0; i<cnt; i++ ) {
                addColumn ( new ctDateTime(diaryPane.DATE), (String)v.get(i), false, linkedTo!=null?linkedTo.stroj:null);
            }
        }

        diaryHeader.invalidate();
        diaryHeader.updateUI();
        diaryHeader.repaint();
    }

    private static final String[] dname  = new String[] {
        "Neděle",
        "Pondělí",
        "Úterý",
        "Středa",
        "Čtvrtek",
        "Pátek",
        "Sobota"
    };

    public class Header extends Diary.DiaryHeader {

        public Header(Diary.DiaryPane pane) { super(pane); }

        protected void paintComponent(Graphics g) {
            int w = getWidth();
            int h = getHeight();

            if (isOpaque()) // Paint background
            {
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, w, h);
            }
            g.setColor(Color.BLACK);

            if ( diaryPane.BEGIN==null ) diaryPane.BEGIN=ctDateTime.today();

            g.setFont(cApplet.b_Font);
            g.drawString(""+diaryPane.BEGIN.day()+"."+diaryPane.BEGIN.month()+".", 45,17);
            g.drawString(dname[diaryPane.BEGIN.weekDay()-1],35,42);

            g.drawLine(0, h-1, w, h-1);

        }

        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            if(d != null) {
                d.width = diaryPane.DW*(columns.size()+2);
                d.height = 49;
            }
            return d;
        }
        protected void movePrev() {
            PlanChart.this.deactivateItem();
            diaryPane.diary.loadView(diaryPane.BEGIN.addDays(-1));
            validator.calendar.setText(diaryPane.BEGIN.getDateString());
        }
        protected void moveNext() {
            PlanChart.this.deactivateItem();
            diaryPane.diary.loadView(diaryPane.BEGIN.addDays(1));
            validator.calendar.setText(diaryPane.BEGIN.getDateString());
        }
    }

    static Color BLOCKED_ZONE = new Color(16,16,64,160);

    public static final int SDW=84;
    public static final int SHH=70;

    class Pane extends Diary.DiaryPane {

        public Pane(Diary diary) {
            super(diary);
            DW = SDW;
            HH = SHH;
            updateORIGIN();
        }

        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            if(d != null) {
                int cw = columns.size();
                d.width = ORIGIN.x+cw * DW;
                d.height = 24 * HH;
            }
            return d;
        }

        public Dimension getMinimumSize() {
            Dimension d = super.getMinimumSize();
            if(d != null) {
                int cw = columns.size();
                d.width = ORIGIN.x+cw * DW;
                d.height = 24 * HH;
            }
            return d;
        }

        public Dimension getMaximumSize() {
            Dimension d = super.getMaximumSize();
            if(d != null) {
                int cw = columns.size();
                d.width = ORIGIN.x+cw * DW;
                d.height = 24 * HH;
            }
            return d;
        }

        public void mouseReleased(int mx,int my) {
            if ( Diary.DiaryItem.draggedItem!=null && Diary.DiaryItem.draggedItem.dragRight ) {
                String s = Diary.DiaryItem.draggedItem.properties.get("ID");
                if ( s!=null ) s=s.trim();
                if ( cApplet.nullStr(s) ) {
                    cApplet.errText("Před kopírováním nové položky je třeba uložit změny.");
                    return;
                }
                super.mouseReleased(mx,my);
            }
        }

        public void resize ( boolean withChildren ) {
            ORIGIN.x=LEFT+DW;
            int cw = columns.size();
            setSize(ORIGIN.x+cw*DW,24*HH);
            Dimension d = new Dimension(ORIGIN.x+cw*DW,24*HH);
            setPreferredSize(d);
            setMinimumSize(d);
            setMaximumSize(d);
            if ( withChildren ) {


                Component[] cs = getComponents();
                if ( cs!=null ) {
                    for ( int i=0; i<cs.length;i++ ) {
                        ((Diary.DiaryItem)cs[i]).settle();
                    }
                }
                int cnt = diaryHeader.getComponentCount();
                cs = diaryHeader.getComponents();


                for ( int i=0; i<cnt;i++ ) {
                    Component c = cs[i];
                    if ( c instanceof PlanChart.ColumnHeader ) {
                        c.setLocation(diaryPane.LEFT + diaryPane.DW*(i-1),1);
                        c.setSize(diaryPane.DW,48);
                    }
                }

                updateUI();
                diary.updateUI();
            }
        }
        public void setDate(ctDateTime date) {
            if(date == null) date = ctDateTime.today();
            date.clearTime();
            DATE = date;
            BEGIN = date;
            END = new ctDateTime(BEGIN);
            END.addDays(1);
            Component[] cs = getComponents();
            if(cs != null) for(int i = 0; i < cs.length; i++) {
                ((Diary.DiaryItem)cs[i]).settle();
            }
            repaint();
        }

        protected void paintComponent(Graphics g) // Paint chart frame
        {   // remember current day
            ctDateTime T = ctDateTime.today();
            g.setColor(Color.WHITE);
            g.fillRect(0,0,getWidth(),getHeight());
            g.setColor(Color.BLACK);

            if(BEGIN == null) BEGIN = ctDateTime.today();

            int BOTTOM = getHeight();
            int RIGHT = getWidth();

            int t2 = 4;
            int l2 = LEFT + 4;

// make time texts
            for(int hour = 1; hour < 24; hour++)
                g.drawString("" + hour + ":00", l2, t2 + hour * HH);

// find Current day index (should be 0,1,2...6)
            int td = (int)BEGIN.daysBefore(T);
            if(td >= 0 && td < 7 && diary.isCalendar) {
                td++;
                g.setColor(CURRENTDAY);
                g.fillRect(LEFT + td*DW, 0, DW, BOTTOM);
            }
            g.setColor(LINECOLOR);
// horizontal lines
            for(int hour = 1; hour < 24; hour++)
                g.drawLine(LEFT+DW, hour*HH, RIGHT, hour*HH);
// verticals
            for(int day = 1; day <= columns.size()+1; day++)
                g.drawLine(LEFT + day*DW, 0, LEFT + day*DW, BOTTOM);
// bottom and left border
            g.drawLine(LEFT+DW, BOTTOM, RIGHT, BOTTOM);
            g.drawLine(LEFT + DW, 0, LEFT + DW, BOTTOM);

            g.setColor(LINECOLOR2);
// half-hours
            t2 = HH/2;
            for(int hour = 0; hour < 24; hour++)
                g.drawLine(LEFT+DW+2, t2+hour*HH, RIGHT, t2+hour*HH);

            g.setColor(BLOCKED_ZONE);
            for(int day = 1; day <= columns.size(); day++) {
                PlanColumn I = (PlanColumn)columns.get(day-1);
                if ( I!=null ) {
                    if ( I.od_h!=0 ) {
                        double h = (I.od_h + I.od_m / 60.0) * HH;
                        g.fillRect(LEFT+DW*day,0,DW,(int)h);
                    }
                    if ( I.do_h!=0 ) {
                        double h = (I.do_h + I.do_m / 60.0) * HH;
                        double h2 = (24-I.do_h - I.do_m / 60.0) * HH;
                        g.fillRect(LEFT+DW*day,(int)h,DW,(int)h2);
                    }
                    if ( I.od_h==0 && I.do_h==0 && I.od_m==0 && I.do_m==0 && I.povinnyFond ) {
                        g.fillRect(LEFT+DW*day,0*HH,DW,24 * HH);
                    }
                }
            }
        }

        protected Diary.DiaryItem createItemAt(int mx, int my, Diary.DiaryItem src) {

            int H = HEIGHT();

            int m = 1440*my/H;
            m = (m/5)*5;

            int stroj = ((mx-ORIGIN.x)/DW);
            if ( mx<ORIGIN.x || stroj>=columns.size() ) return null;

            PlanColumn I = (PlanColumn)columns.get(stroj);
            if ( I!=null ) {
                if ( I.od_h==0 && I.do_h==0 && I.od_m==0 && I.do_m==0 && I.povinnyFond ) return null;
                if ( I.upStroj!=null ) {
                    String s = cFordEval.acmProperty("NORTANOR|ZA_PLAN_LT");
                    if ( s!=null ) {
                        if ( ("," + s + ",").indexOf("," + I.upStroj + ",") == -1 ) {
                            cApplet.errText("Subjekt "+I.upStroj+" není povolen.");
                            return null;
                        }
                    }
                }
            }

            if ( !underLimit() ) {
                cApplet.errText("Byl překročen limit počtu zakázek pro daný subjekt.");
                return null;
            }

            boolean cancopy = src==null && replaned==null;
            DiaryItem i;
            DiaryItem replanning = null;
            long replanning_span=0;

            if (replaned!=null) { // replaning by doubleclick

                i = src==null?replaned:diary.addItem();
                replanning = src==null ? replaned : null; // replaning a new item differently
                if (replanning!=null) replanning_span = replanning.FROM.secondsBefore(replanning.TO);
                remove(replaned); // remove old one
                add(i,0);         // add a new one top of z stack
                replaned = null;  // clear polozka v planu
                diary.activeItem=null;
            } else {
                i = diary.addItem();
            }


            if ( src!=null ) {
                String o = src.get("STROJ");
                if ( !I.stroj.equals(o) && o!=null ) {
                    i.properties.put("OSTROJ",o);
                }
            }

            cForm f = validator._form;
            String s = f.getText("KONTAKT");
            if ( cancopy && !cApplet.nullStr(s) &&
                    cApplet.yesNoText("Přejete si zkopírovat do nové položky data z formuláře?"))
            {
                if ( cApplet.nullStr(s) ) {
                    cApplet.errText("Vyplňte jméno kontaktní osoby.");
                    return null;
                }
                f.uniEval.setForm(f);
                i.readFromForm(f.uniEval);
                f.uniEval.endAction();
                i.properties.remove("IDTIME");
            }
            i.put("STROJ", I.stroj);

            if ( !cApplet.nullStr(I.fondOsobaKod) ) {
                i.put("OSOBA", I.fondOsobaKod);
            }
            i.timeMin = i.timeUnit= I.timeMin;
            if ( i.timeMin==0 ) {
                i.timeUnit= 30;
                i.timeMin = 30;
            }
            ctDateTime d = new ctDateTime(I.day);
            d.addTime(0,m,0);
            i.FROM = d;
            d = new ctDateTime(d);
            if ( replanning==null )
                d.addTime(0,i.timeMin,0);
            else
                d.addTime(0,0,(int)replanning_span);
            i.TO = d;
            i.put("CAS_OD",i.FROM.getString());
            i.put("CAS_DO",i.TO.getString());
            i.settle();
            i.timeFromSize();
            i.settle();

            diary.activateItem(i);
            showLimit();
            ((DItem)i).modified = true;
            return i;
        }

        public Rectangle getSquareSpec ( Diary.DiaryItem I, PlanColumn P ) {
            ctDateTime d = I.FROM;
            ctDateTime e = I.TO;

            ctDateTime day = new ctDateTime(d);
            day.clearTime();

            if ( d==null ) return null;
            if ( e==null ) e = new ctDateTime(d).addTime(1,0,0);
            if ( e.daysBefore(d)>0 ) return null;
            if ( d.daysBefore(e)>0 ) return null;
            if ( diary.checkCurrentDay && day.daysBefore(P.day)>0 ) return null;
            if ( diary.checkCurrentDay && END.daysBefore(day)>=0 ) return null;

            int h = getHeight()-ORIGIN.y;
            int x = (int)P.day.daysBefore(d)*DW+ORIGIN.x;
            int y1 = (60*d.hour()+d.minute())*h/1440+ORIGIN.y;
            int y2 = (60*e.hour()+e.minute())*h/1440+ORIGIN.y;

            if ( y2<y1 ) return null;

            return new Rectangle (x+2,y1, DW-3,y2-y1+1);
        }

        public Rectangle getSquare ( Diary.DiaryItem I ) {
            String stroj = I.get("STROJ");
            if ( stroj==null || columns==null ) return null;
            int cnt = columns.size();
            int ofs = 0;
            PlanColumn P=null;

            int i;
            for ( i=0; i<cnt; i++ ) {
                P = (PlanColumn)columns.get(i);
                if ( stroj.equals(P.stroj) && dateEquals(I.FROM,P.day) )
                    break;
                ofs+=DW;
            }
            if ( i>=cnt ) return null;

            Rectangle r = getSquareSpec(I,P);
            if ( r==null ) return null;

            r.x = ORIGIN.x+2;
            r.x += ofs;

            return r;
        }
    }

    // compares day, month and year, not time
    static boolean dateEquals ( ctDateTime d1, ctDateTime d2 ) {

        if ( d1==null )
            return d2==null;
        if ( d2==null )
            return d1==null;

        return d1.day()==d2.day()
                && d1.month()==d2.month()
                && d1.year()==d2.year();
    }


    static String colList = "A.KONTAKT,A.POPIS,B.CAS_OD,B.CAS_DO,B.STROJ,A.ZAROK,A.ZAPREFIX,A.ZACDOK,A.POBOCKA,A.ID,A.MODEL,A.SPZ,A.DAT_VYROBY,B.IDTIME,A.TELEFON,A.EMAIL,B.OSOBA,#cite[PLAN],A.PARTNER,A.VIN,A.NAH_VUZ,A.PROVOZOVATEL,M.NAZEV,B.USR_AK,A.PROHLIDKA,A.STK,A.VYM_PNEU,A.CRM_AKCE_ID,CRM_CONTACT_ID";
    static String propertyList = "KONTAKT,POPIS,CAS_OD,CAS_DO,STROJ,ZAROK,ZAPREFIX,ZACDOK,POBOCKA,ID,MODEL,SPZ,DAT_VYROBY,IDTIME,TELEFON,EMAIL,OSOBA,PLAN,PARTNER,VIN,NAH_VUZ,PROVOZOVATEL,N_MODEL,USR_AK,PROHLIDKA,STK,VYM_PNEU,CRM_AKCE_ID,CRM_CONTACT_ID";
    static String syncPropertyList = "KONTAKT,POPIS,ZAROK,ZAPREFIX,ZACDOK,POBOCKA,MODEL,SPZ,DAT_VYROBY,TELEFON,EMAIL,PARTNER,VIN,NAH_VUZ,PROVOZOVATEL,N_MODEL,PROHLIDKA,STK,VYM_PNEU,CRM_AKCE_ID,CRM_CONTACT_ID";

    public static HashMap externPaste;

    JLabel INFO;

    public static void setStatusColors ( String list ) {
        String[] a = cApplet.strTokenize(list,",");
        if ( a.length>0 ) {
            DItem.bgNOZA = Style.string2color(a[0]);
            DItem.tbgNOZA = new Color(DItem.bgNOZA.getRed(),DItem.bgNOZA.getGreen(),DItem.bgNOZA.getBlue());
        }
        if ( a.length>1 ) {
            DItem.bgZA = Style.string2color(a[1]);
            DItem.tbgZA = new Color(DItem.bgZA.getRed(),DItem.bgZA.getGreen(),DItem.bgZA.getBlue());
        }
        if ( a.length>2 ) {
            DItem.bgZAHO = Style.string2color(a[2]);
            DItem.tbgZAHO = new Color(DItem.bgZAHO.getRed(),DItem.bgZAHO.getGreen(),DItem.bgZAHO.getBlue());
        }
    }

    static class DItem extends Diary.DiaryItem {

        String IDTIME;
        PlanChart plan;

        boolean modified;

        public DItem(Diary diary)
        {
            super(diary);
            plan = (PlanChart)diary;
            propList = PlanChart.propertyList;
            ToolTipManager.sharedInstance().registerComponent(this);
            ToolTipManager.sharedInstance().setInitialDelay(100);
            timeMin = 30;
            timeUnit= 30;
        }

        public boolean belongsTo ( Diary.DiaryItem I ) {
            return cApplet.defStr(I.get("ID")).equals(get("ID"));
        }

        public void readFrom( Diary.DiaryItem I ) {
            String stroj = get("STROJ");
            super.readFrom(I);
            put("IDTIME","");
            IDTIME = "";
            put("STROJ",stroj);
        }

        public void writeToForm(cUniEval uniEval) {
            super.writeToForm(uniEval);
            ((ZA_PLANEval)uniEval).setPoznSection();
        }

        void drawSplitString ( Graphics g, String s, int x, int y ) {
            int i=0;
            int yOffset = y;
            for ( ; ; ) {
                int j = DiaryForm.measureSubstring(g,s, i, getWidth()-2);
                if ( j==0 ) {
                    break;
                }
                g.drawString(s.substring(i,j+i), x, yOffset);
                yOffset+=20;
                i += j;
            }
        }

        public void settle() {

            int sec = (int)FROM.secondsBefore(TO);
            if ( sec<timeMin*60 ) TO.addTime(0,0,timeMin*60-sec);

            Rectangle r = diaryPane.getSquare(this);
            if ( r==null ) {
                setSize ( 0,0);
                setLocation(0,0);
                return;
            }
            diaryPane.diary.modify();
            setSize(r.width,r.height);
            setLocation(r.x,r.y);
        }

        static public Color bgZAHO = new Color(64,64,255,128);
        static public Color bgZA = new Color(255,64,64,128);
        static public Color bgNOZA = new Color(64,255,64,128);

        static public Color tbgZAHO = new Color(64,64,255);
        static public Color tbgZA = new Color(255,64,64);
        static public Color tbgNOZA = new Color(64,255,64);

        protected Color getBGColor() {
            boolean isza = !cApplet.nullStr(get("ZAROK"));
            boolean iszaho = isza
                    && (!cApplet.nullStr(get("DAT_HOTOVO"))
                    || !cApplet.nullStr(get("DAT_PRIPRAVENO")));
            return isza?(iszaho?bgZAHO:bgZA):bgNOZA;
        }

        public void paintItem(Graphics g, int yOffset) {

            String pr = get("PROVOZOVATEL");
            String k = cApplet.defStr(get("KONTAKT"));
            String pa = get("PARTNER");
            boolean isza = !cApplet.nullStr(get("ZAROK"));
            boolean iszaho = isza
                    && (!cApplet.nullStr(get("DAT_HOTOVO"))
                    || !cApplet.nullStr(get("DAT_PRIPRAVENO")));
            boolean isnv = "A".equals(get("NAH_VUZ"));
            boolean isproh = "A".equals(get("PROHLIDKA"));
            Color color = isza?(iszaho?tbgZAHO:tbgZA):tbgNOZA;

            if ( cApplet.nullStr(pr) )
                {pr = pa; pa=null;}
            else
            if ( pr.equals(pa) )
                pa = null;
            yOffset += 10;
            g.drawString(modified?"*"+k:k, 2,yOffset);
            yOffset += 15;
            g.drawString(cApplet.defStr(pr),2,yOffset);
            yOffset += 15;
            if ( !cApplet.nullStr(pa) ) {
                g.drawString(pa,2,yOffset);
            }
            int w = getWidth();
            g.setColor(color);
            g.fill3DRect(w-15,2,13,13,true);
            String fl="";
            if ( isnv ) fl+="N";
            if ( isproh ) fl+="P";
            g.setColor(Color.RED);
            g.drawString(fl,w-35,13);
        }

        public String getSaveString(String prefix) {
            put("IDTIME",IDTIME);
            if ( !deleted ) {
                if ( cUniEval.nullStr(get("KONTAKT"))
                        && cUniEval.nullStr(get("PARTNER")) ) {
                    cApplet.errText("Vyplňte pole kontaktní osoba anebo partner.");
                    return null;
                }
                if ( cUniEval.nullStr(get("MODEL")) ) {
                    cApplet.errText("Vyplňte model.");
                    return null;
                }
            }
            String s = super.getSaveString(prefix);
            String o = get("OSTROJ");
            if ( !cApplet.nullStr(o) ) {
                s = s+cUniEval.par2WEB(prefix+"OSTROJ", o);
            }
            return s;
        }

        public void mouseDragged(MouseEvent e) {
            super.mouseDragged(e);
            modified = true;
        }

        void sqlLoad(FastXSql sql) {
            String[] a = cApplet.strTokenize(propList,",");
            properties.clear();
            for ( int i=0; i<a.length;i++ ) {
                put(a[i],sql.SqlImmeNext());
            }

            FROM = new ctDateTime(get("CAS_OD"));
            TO = new ctDateTime(get("CAS_DO"));
            IDTIME = get("IDTIME");

            PlanColumn I = getStrojInfo();
            if ( I!=null && I.timeMin>0 ) timeMin = timeUnit = I.timeMin;

            settle();
        }

        public String getToolTipText () {

            String s = get("PLAN");
            if ( s!=null ) s = cApplet.strReplace(s,"\n","<br>");

            boolean isza = !cApplet.nullStr(get("ZAROK"));
            boolean iszaho = isza
                    && (!cApplet.nullStr(get("DAT_HOTOVO"))
                    || !cApplet.nullStr(get("DAT_PRIPRAVENO")));

            boolean isnv = "A".equals(get("NAH_VUZ"));
            boolean isproh = "A".equals(get("PROHLIDKA"));

            s="<html><body bgcolor=#ffffff width=200>"
                    +"<b>Id: </b>"+get("IDTIME")
                +"<br><b>Provozovatel: </b>"+get("PROVOZOVATEL")
                +"<br><b>Kontakt: </b>"+get("KONTAKT")
                +"<br><b>Partner: </b>"+get("PARTNER")
                +"<br><b>Model:</b> "+get("N_MODEL")
                +"<br><b>RZ: </b>"+get("SPZ")
                +"<br><b>Plán: </b>"+s+"<br><b>Stav: ";
            if ( iszaho )
                s += "hotovo</b>";
            else if ( isza )
                s += "je zakázka</b>";
            else
                s += "není zakázka</b>";
            if ( isproh )
                s+="<br><b><font color=red>Prohlídka</font></b>";
            if ( isnv )
                s+="<br><b><font color=red>Náhradní vůz</font></b>";
            return s;
        }

        PlanColumn getStrojInfo () {
            return plan.getStrojInfo(FROM,get("STROJ"));
        }

        public void timeFromSize() {
            super.timeFromSize();
            getStrojInfo();
        }

    }

    public int getStrojIndex ( ctDateTime day, String stroj ) {
        int i=0;
        int cnt = columns.size();
        for ( i=0; i<cnt; i++ ) {
            PlanColumn I = (PlanColumn)columns.get(i);
            if ( stroj.equals(I.stroj) && dateEquals(day,I.day) )
                break;
        }

        return i<cnt?i:-1;

    }
    public PlanColumn getStrojInfo ( ctDateTime day, String stroj ) {
        int i=0;
        int cnt = columns.size();
        for ( i=0; i<cnt; i++ ) {
            PlanColumn I = (PlanColumn)columns.get(i);
            if ( stroj.equals(I.stroj) && dateEquals(day,I.day) )
                break;
        }

        return i<cnt?(PlanColumn)columns.get(i):null;
    }

    protected DiaryPane createDiaryPane() { return new Pane(this); }
    protected DiaryHeader createDiaryHeader() {
        columns = new Vector();
        diaryHeader=new Header(diaryPane);
        return diaryHeader;
    }

    public static class ZA_PLANEval extends cUniEval implements DiaryController, Runnable,ActionListener, ChangeListener,iEditNotification,ItemListener
    {
        cForm _form;

        PlanChart DIARY;
        cCalendar calendar;

        DItem copy;

        JButton PB_COLLAPSE;

        JPanel DETAIL_PANEL;
        JPanel MASTER_PANEL;
        JPanel MINI_PANEL;
        JButton EXPAND;
        Dimension ps = new Dimension(21,21);

        JSlider ZOOM;

        HashMap texty;
        String texty_list;

        void addEditNotify ( String list ) {
            String[] a = cApplet.strTokenize(list,",");
            for ( int i=0; i<a.length; i++ ) {
                getEdit(a[i]).editNotification = this;
            }
        }

        public void refData() {
            DIARY.refresh();
        }

        @Override public void onCreate(String name) {

            super.onCreate(name);

            _form = form;

            addEditNotify("KONTAKT,OD_H,OD_M,OSOBA,PARTNER,VIN,PROVOZOVATEL,TELEFON,EMAIL,MODEL,DAT_VYROBY,SPZ,ZAROK,ZAPREFIX,ZACDOK,CRM_AKCE_ID");
            fCRM_CONTACTS.bindOSOBAAutocomplete(_form.uniEval, "CRM_CONTACT_ID","KONTAKT");
            form.singleInstance = true;
            ((cCheckBox)getControl("NAH_VUZ")).getControl().addItemListener(this);
            ((cCheckBox)getControl("PROHLIDKA")).getControl().addItemListener(this);
            ((cText)getControl("PLAN")).editNotification = this;
            ((cText)getControl("POPIS")).editNotification = this;
            DIARY = (PlanChart)form.getComponent("DIARY");
            DIARY.validator = this;
            DIARY.setController(this);

            DIARY.checkCurrentDay = false;
            DIARY.isCalendar = false;
            DIARY.loadStroje(null,false);

            // calendar
            calendar = new cCalendar();
            Dimension d = new Dimension(calendar.getPreferredSize());
            Component C = (Component)getControl("STROJ");
            JPanel P = (JPanel)C.getParent();
            P.add(calendar);
            calendar.setLocation(C.getLocation());
            calendar.setSize(d.width,d.height);
            calendar.timePanel.removeAll();
            calendar.addCalendarMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent e){
                    DIARY.diaryPane.diary.loadView(new ctDateTime(calendar.getText()));
                }
            });

            PB_COLLAPSE = (JButton)getControl("PB_COLLAPSE");
            PB_COLLAPSE.setIcon(cApplet.icon("/freelance/img/expnd.gif"));
            PB_COLLAPSE.addActionListener(this);
            MASTER_PANEL = (JPanel)form.getComponent("MASTER_PANEL");
            DETAIL_PANEL = (JPanel)form.getComponent("DETAIL_PANEL");
            MINI_PANEL = new JPanel() {
                public Dimension getPreferredSize() {
                    Dimension d = super.getPreferredSize();
                    if ( d!=null && d.width<27 ) d.width = 27;
                    return d;
                }
                public Dimension getMinimumSize() {
                    Dimension d = super.getMinimumSize();
                    if ( d!=null && d.width<27 ) d.width = 27;
                    return d;
                }
            };
            MINI_PANEL.setLayout(null);
            EXPAND = new JButton();
            MINI_PANEL.add(EXPAND);
            EXPAND.setPreferredSize(ps);
            EXPAND.setMinimumSize(ps);
            EXPAND.setSize(ps);
            EXPAND.setLocation(0,30);
            EXPAND.setIcon(cApplet.icon("/freelance/img/coll.gif"));
            EXPAND.addActionListener(this);
            P.updateUI();

            ZOOM = null;
            DIARY.INFO = null;

            JToolBar T = form.getToolbar();

            Component[] cs = T.getComponents();

            int idx=0;
            for ( ;idx<cs.length && !(cs[idx] instanceof JSlider); idx++)
                ;

            if ( idx<cs.length ) {
                T.remove(idx);
                T.remove(idx);
            }

            T.add(ZOOM = new JSlider()  {
                public Dimension getPreferredSize() {
                    Dimension d = super.getPreferredSize();
                    if ( d!=null ) d.width = 100;
                    return d;
                };
                public Dimension getMaximumSize() {
                    Dimension d = super.getMaximumSize();
                    if ( d!=null ) d.width = 100;
                    return d;
                };
            });

            ZOOM.setMaximum(5);
            ZOOM.setValue(2);
            ZOOM.setMinimum(1);

            ZOOM.addChangeListener(this);

            T.add(DIARY.INFO = new JLabel() {
                public Dimension getPreferredSize() {
                    Dimension d = super.getPreferredSize();
                    if ( d!=null ) d.width = 210;
                    return d;
                };
                public Dimension getMaximumSize() {
                    Dimension d = super.getMaximumSize();
                    if ( d!=null ) d.width = 210;
                    return d;
                };
            });

            DIARY.refresh();
        }
        public void addPreddefText () {

            if ( texty==null ) {
                texty = new HashMap();
                Vector v = new Vector();
                sql.SqlImmeRows("SELECT NAZEV,#cite[TEXT] FROM ZXPROG WHERE TYPE='z' ORDER BY NAZEV",2,-1);
                while ( sql.result() ) {
                    String n = sql.SqlImmeNext();
                    String t = sql.SqlImmeNext();
                    texty.put(n,t);
                    v.add(n);
                    sql.fetchNext();
                }
                int cnt = v.size();
                texty_list = null;
                for ( int i=0; i<cnt; i++ ) {
                    texty_list = cApplet.strcat(texty_list,"~",(String)v.get(i));
                }
            }

            if ( texty_list!=null && texty_list.length()>0 ) {
                if ( applet.inputChoice(texty_list,"Zvolte text") ) {
                    setText("PLAN",cApplet.strcat(getText("PLAN"),"\n",(String)texty.get(applet.inputString())));
                }
            }
        }

        void setPoznSection() {
            setForm(_form);
            PF.Box.Section S = (PF.Box.Section)form.getComponent("SECT_POZN");
            S.setBg(nullField("POPIS")?"#80C0F0":"#C00808");
            endAction();
        }

        int colorIndex=0;
        static String[] colors = new String[] {"#FF4040","#FFFFFF"};

        public boolean doAnimation() { try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } return true; }

        @Override public void animate() {
            super.animate();
            setForm(_form);
            PF.Box.Section S = (PF.Box.Section)form.getComponent("SECT_POZN");
            colorIndex++;
            if ( colorIndex>=colors.length ) colorIndex=0;
            if ( getControl("POPIS")!=null )
                S.setBg(nullField("POPIS")?"#A0C0F0":colors[colorIndex]);
            endAction();
        }

        @Override public void onNew() {}

        @Override public boolean onCustomSave () {
            if ( !super.onCustomSave() ) return false;
            try {
                Diary.DiaryItem[] a = DIARY.getItems();
                if ( a==null ) return true;
                Diary.DiaryItem ai = DIARY.activeItem;
                String s = "";
                int cnt = 0;
                for ( int i=0; i<a.length; i++ ) {
                    if ( ((DItem)a[i]).modified ) {
                        a[i].put("CAS_OD",a[i].FROM.getString());
                        a[i].put("CAS_DO",a[i].TO.getString());
                        String ss = a[i].getSaveString("p"+cnt);
                        if ( ss==null ) {
                            DIARY.activateItem(a[i]);
                            return false;
                        }
                        s += ss;
                        cnt++;
                    }
                }
                if ( cnt>0 ) {
                    s += "\u0007"
                            +"DIARY_COUNT="+cnt;
                }
                FastX f = cApplet.fastX();
                f.fastxNoCompressed("x", "Name=wfo\u0007wfx=za_plan_form\u0007FnId=2049\u0007"+s);
                if ( !f.ok() ) return false;

                DIARY.refresh();
                if ( ai!=null && !nullStr(ai.get("ID")) ) {
                    Diary.DiaryItem n = DIARY.findItem("ID",ai.get("ID"));
                    if ( n!=null )
                        DIARY.activateItem(n);
                }

                return true;
            } catch ( Exception e ) { cApplet.errText(""+e); }
            return false;
        }

        @Override public boolean onMenu(cMenu m) {
            if ( m.menuId==33 ) {
                DIARY.refresh();
                return true;
            }
            if ( m.menuId==15 ) {
                if ( DIARY.activeItem!=null ) {
                    DIARY.activeItem.deleted =  !DIARY.activeItem.deleted;
                    ((DItem)DIARY.activeItem).modified = true;
                    DIARY.diaryPane.repaint();
                    DIARY.modify();
                }
                return true;
            }
            return super.onMenu(m);
        }

        boolean checkMod () {
            Diary.DiaryItem ai = DIARY.activeItem;
            boolean b = form.checkModifyAndSave();
            if (ai!=null && !nullStr(ai.get("ID")) ) {
                Diary.DiaryItem n = DIARY.findItem("ID",ai.get("ID"));
                DIARY.activateItem(n);
            }
            return b;
        }

        @Override public boolean onValidate(String itemName) {
            if ( !super.onValidate(itemName) ) return false;
            if ( itemName.equals("PB_ZAK") ) {
                cEdit e = getEdit("ZAROK");
                Diary.DiaryItem ai = DIARY.activeItem;
                if ( ai!=null && checkMod() ) {
                    if ( cApplet.nullStr(e.getText())
                            || (nullField("ZAPREFIX") || nullField("ZACDOK")) ) {
                        String r = nullStr(e.getText())?"":" AND A.ROK="+cApplet.string2int(e.getText());
                        e.setRelationParams("ZA01[A.DAT_UKON IS NULL"
                                +r+" AND A.DDOK='ZA' AND A.PREFIX LIKE '"+sqlStr(defStr(getText("ZAPREFIX")))+"%']~0~ZA01~ROK");
                        cApplet.openRelation(e);
                        e.setRelationParams(null);
                    }
                    else cDokForm.edit(getInt("ZAROK"), getText("ZADDOK"), getText("ZAPREFIX"), getInt("ZACDOK"));
                }
            }
            else
                if ( itemName.equals("PB_ZAKNEW") ) {
                    cEdit e = getEdit("ZAROK");
                    Diary.DiaryItem ai = DIARY.activeItem;

                    if ( ai==null ) {
                        cApplet.okBox("Označte-vyberte položku plánu.","Chyba");
                        return true;
                    }

                    if ( cApplet.nullStr(e.getText())
                            || (nullField("ZAPREFIX") || nullField("ZACDOK")) ) {

                        ((cEdit)getControl("ZAPREFIX")).getRelationQuery("%v%");
                        cEdit zap = (cEdit)getControl("ZAPREFIX");
                        String sel = "SELECT "+zap.fkCol+"##' - '##NAZEV"+(cApplet.nullStr(zap.fkAddList)?"":","+zap.fkAddList)
                        +" FROM "+zap.fkTable+" WHERE 1=1 ";
                        if ( !Utils.nullStr(zap.fkCond)) {
                            sel += " AND ("+this.form.replaceMetaSymbols(zap.fkCond, false)+")";
                        } else {
                            sel = "SELECT A.KOD##' - '##NAZEV FROM NZ175 A WHERE 1=1 "
                            +" ";
                        }

                        String[] a = applet.inputParams(
                                "Vyberte prefix zakázky."
                                , "prefix/druh"
                                , ""
                                , "YC:"+sel
                                , ""
                        );

                        if ( a!=null ) {
                            a = cApplet.strTokenize(a[0]," - ");

                            if ( a!=null ) {
                                checkMod();
                                cDokForm f = cFordEval.dokForm("ZA");
                                fZAEval u = (fZAEval)f.uniEval;
                                u.setForm(f);
                                f.setText("PLAN",ai.get("PLAN"));
                                f.setText("MODEL",ai.get("MODEL"));
                                ((cEdit)f.getControl("MODEL")).evalRelation();
                                u.evalFormItem(f.getControl("MODEL"));
                                f.setText("RMVYR",ai.get("DAT_VYROBY"));
                                f.setText("IDZA_PLAN",ai.get("ID"));
                                f.setText("PROHLIDKA",ai.get("PROHLIDKA"));
                                f.setText("STK",ai.get("STK"));
                                f.setText("CRM_AKCE_ID",ai.get("CRM_AKCE_ID"));
                                f.setText("PLANPOZN",ai.get("POPIS"));
                                f.setText("PREFIX",a[0]);

                                if ( !((cEdit)f.getControl("PREFIX")).evalRelation() ) {
                                    f.setText("PREFIX","");
                                    f.close(false);
                                    u.endAction();
                                    return false;
                                }

                                u.evalFormItem(f.getControl("PREFIX"));

                                if ( nullStr( f.getText("PARTNER")) ) {
                                    f.setText("PARTNER",ai.get("PARTNER"));
                                    ((cEdit)f.getControl("PARTNER")).evalRelation();
                                }

                                u.evalFormItem(f.getControl("PARTNER"));

                                f.setText("PROVOZOVATEL",ai.get("PROVOZOVATEL"));
                                ((cEdit)f.getControl("PROVOZOVATEL")).evalRelation();
                                u.evalFormItem(f.getControl("PROVOZOVATEL"));

                                f.setText("SPZ",ai.get("SPZ"));
                                f.setText("VIN",ai.get("VIN"));

                                u.evalVINSPZ(ai.get("VIN"),"VIN");

                                f.setText("CRM_CONTACT_ID",ai.get("CRM_CONTACT_ID"));
                                f.setText("KONTAKT",ai.get("KONTAKT"));
                                f.setText("TELEFON",ai.get("TELEFON"));
                                f.setText("EMAIL",ai.get("EMAIL"));

                                u.endAction();
                            }
                        }
                    }
                    else cDokForm.edit(getInt("ZAROK"), getText("ZADDOK"), getText("ZAPREFIX"), getInt("ZACDOK"));
                }
                else if ( itemName.equals("ZAROK") || itemName.equals("ZAPREFIX") || itemName.equals("ZACDOK")  ) {
                    return evalZA();
                }
                else if ( itemName.equals("SPZ") ) {
                    return evalVINSPZ(getText(),true);
                }
                else if ( itemName.equals("VIN") ) {
                    return evalVINSPZ(getText(),false);
                }
                else if ( itemName.equals("PB_AUTA_SHOWRELATED") ) {
                    Services.showAutoRelated(getText("VIN"));
                }
                else if ( itemName.equals("PB_HIST") ) {
                    cBrowseForm f = applet.wtx("UPDATE_HISTORY");
                    if ( nullField("IDTIME") )
                        f.browse.setPersistantWhereAndOrder("TABLE_NAME in ('ZA_PLAN_TIMES','ZA_PLAN_ITEM') AND (TABLE_COLUMN='SMAZÁNO' or NEW_VALUE='*deleted*')",null);
                    else
                        f.browse.setPersistantWhereAndOrder("TABLE_NAME in ('ZA_PLAN_TIMES','ZA_PLAN_ITEM') AND TABLE_KEY='"+getText("IDTIME")+"' ",null);
                }
                else if ( itemName.equals("PB_NEW") )
                {
                    DIARY.deactivateItem();
                }
                else if ( itemName.equals("PB_REPL") )
                {
                    if ( DIARY.activeItem==null )
                        {cApplet.errText("Není označena aktivní položka."); return true;}
                    DIARY.diaryPane.replaned = DIARY.activeItem;
                    cApplet.errText("Zvolte nový termín a poklepejte do plánu, položka bude přesunuta.");
                }
                else if ( itemName.equals("PB_TEXTY") )
                {
                    addPreddefText();
                }
                else if ( itemName.equals("PB_COPY") ) {
                    copy = new DItem(DIARY);
                    DIARY.diaryPane.remove(copy);
                    copy.readFromForm(this);
                    copy.properties.remove("IDTIME");
                    copy.properties.remove("CAS_OD");
                    copy.properties.remove("CAS_DO");
                }
                else if ( itemName.equals("PB_PASTE") ) {
                    if ( PlanChart.externPaste!=null )  {
                        setText("PARTNER",(String)PlanChart.externPaste.get("PARTNER"));
                        getEdit("PARTNER").evalRelation();
                        setText("KONTAKT",(String)PlanChart.externPaste.get("KONTAKT"));
                        setText("TELEFON",(String)PlanChart.externPaste.get("TELEFON"));
                        setText("EMAIL",(String)PlanChart.externPaste.get("EMAIL"));
                        setText("MODEL",(String)PlanChart.externPaste.get("MODEL"));
                        getEdit("PARTNER").evalRelation();
                        setText("SPZ",(String)PlanChart.externPaste.get("SPZ"));
                        setText("DAT_VYROBY",(String)PlanChart.externPaste.get("DAT_VYROBY"));
                        setText("VIN",(String)PlanChart.externPaste.get("VIN"));
                        setText("ZAROK",(String)PlanChart.externPaste.get("ZAROK"));
                        setText("ZAPREFIX",(String)PlanChart.externPaste.get("ZAPREFIX"));
                        setText("ZACDOK",(String)PlanChart.externPaste.get("ZACDOK"));
                        setText("PLAN",(String)PlanChart.externPaste.get("PLAN"));
                        PlanChart.externPaste=null;
                    }
                    else if ( copy!=null )
                    {
                        String o = getText("CAS_OD");
                        String d = getText("CAS_DO");
                        String h = getText("OD_H");
                        String m = getText("OD_M");
                        String s = getText("STROJ");
                        copy.writeToForm(this);
                        setText("CAS_OD",o);
                        setText("CAS_DO",d);
                        setText("OD_H",h);
                        setText("OD_M",m);
                        setText("STROJ",s);
                    }
                }
                else if ( itemName.equals("KONTAKT") ) {
                    if ( DIARY.activeItem!=null )
                        ((DItem)DIARY.activeItem).modified = true;
                }
            return true;
        }

        private static String sqlStr ( String s ) {
            return s==null ? null : cApplet.strReplace(s,"'","''");
        }

        boolean evalZA() {
            String r = getText("ZAROK");
            String p = getText("ZAPREFIX");
            String c = getText("ZACDOK");
            if ( !cApplet.nullStr(r) && !cApplet.nullStr(p) && !cApplet.nullStr(c) ) {
                sql.SqlImme("SELECT A.IDOBJ,A.OBJEKT,Z.PROHLIDKA FROM ZA01 Z,ZA02 A,NZ175 B "+
                        "WHERE A.ROK=Z.ROK AND A.DDOK=Z.DDOK AND A.PREFIX=Z.PREFIX AND A.CDOK=Z.CDOK "+
                        "AND A.ROK="+cApplet.string2int(r)+" AND A.DDOK='ZA' AND A.PREFIX='"+sqlStr(p)+"' AND A.CDOK="+cApplet.string2int(c)
                        +" AND A.PREFIX=B.KOD"
                        ,3);

                if ( !sql.result() ) {cApplet.okBox("Zakázka neexistuje.","Chyba"); return false;}
                String IDOBJ = sql.SqlImmeNext();
                String OBJEKT;
                if ( nullStr(OBJEKT=sql.SqlImmeNext()) ) {cApplet.errText("Zakázka nebyla zahájena (datum zahájení je prázdné)."); return false;}
                String PROHLIDKA = sql.SqlImmeNext();
                if ( !nullField("VIN") || !nullField("SPZ") ) return true; // already has object so skip
                setText("PROHLIDKA",PROHLIDKA);

                sql.SqlImme("SELECT IDOBJ,POPIS FROM ZA03 WHERE IDOBJ="+IDOBJ,2);
                sql.SqlImmeNext(); // skip IDOBJ
                setText("PLAN",sql.SqlImmeNext());

                 sql.SqlImme("SELECT A.TYP,A.RMVYR,A.MAJITEL,A.VYR_CIS,B.FORD,B.STK FROM SC01 A,SC01_FORD B WHERE A.ID=B.ID AND A.ID="+OBJEKT,6);
                 if ( sql.result() ) {
                     String model = sql.SqlImmeNext();
                     String rmvyr = sql.SqlImmeNext();
                     String partner = sql.SqlImmeNext();
                     String VIN = sql.SqlImmeNext();
                     setText("SPZ",sql.SqlImmeNext());
                     setText("STK",sql.SqlImmeNext());
                     setText("MODEL",model);

                     if ( nullStr(rmvyr) && VIN!=null && VIN.length()>11  ) {
                         sql.SqlImme("SELECT MESIC,ROK FROM FORD_VIN WHERE VIN='"+sqlStr(VIN.substring(10,12))+"'",2);
                         if ( sql.result() ) {
                             rmvyr = "01."+sql.SqlImmeNext()+"."+sql.SqlImmeNext();
                         }
                     }

                     setText("DAT_VYROBY",rmvyr);
                     if ( !nullStr(partner) ) {
                         setText("PARTNER",partner);
                         sql.SqlImme("SELECT C.NAZEV,A.JMENO FROM NZA48 A,NZA47 B,NZA46 C WHERE A.A_KOD=B.KONTAKT AND B.A_KOD=C.F_ADR AND C.KOD='"+sqlStr(partner)+"'",2);
                         String nazev = sql.SqlImmeNext();
                         String osoba = sql.SqlImmeNext();
                         if ( nullField("KONTAKT") )
                             setText("KONTAKT",nullStr(osoba)?nazev:osoba);
                     }
                     getEdit("MODEL").evalRelation();
                     getEdit("PARTNER").evalRelation();
                     setText("VIN",VIN);

                     String PART = partner;
                     if ( !nullStr(PART) )
                         PART = " AND A.PARTNER='"+sqlStr(PART)+"'";
                     else
                         PART = "";
                     sql.SqlImme(
                             "SELECT A.TELEFON FROM ZA01 A,ZA02 B,SC01 C WHERE A.TELEFON IS NOT NULL AND A.ROK=B.ROK AND A.DDOK=B.DDOK AND A.PREFIX=B.PREFIX AND A.CDOK=B.CDOK AND B.OBJEKT=C.ID AND C.VYR_CIS='"+sqlStr(VIN)+"'"
                             +PART+" AND A.DAT_UP=("
                             +"SELECT MAX(A.DAT_UP) FROM ZA01 A,ZA02 B,SC01 C WHERE A.TELEFON IS NOT NULL AND A.ROK=B.ROK AND A.DDOK=B.DDOK AND A.PREFIX=B.PREFIX AND A.CDOK=B.CDOK AND B.OBJEKT=C.ID AND C.VYR_CIS='"+sqlStr(VIN)+"'"
                             +PART+")",1);
                     setText("TELEFON",sql.SqlImmeNext());
                 }

            }
            return true;
        }

        boolean evalVINSPZ( String KOD, boolean spz  ) {
            if ( spz )
                KOD = tZA01.SPZ2SQL(KOD);
            sql.SqlImme("SELECT A.TYP,#datepart[A.RMVYR],A.MAJITEL,A.VYR_CIS,B.FORD,B.STK FROM SC01 A,SC01_FORD B WHERE A.ID=B.ID AND "+(spz?"B.FORD LIKE ":"A.VYR_CIS=")+"'"+sqlStr(KOD)+"'",6);
            if (sql.result()) {
                String model = sql.SqlImmeNext();
                String rmvyr = sql.SqlImmeNext();
                String partner = sql.SqlImmeNext();
                String VIN = sql.SqlImmeNext();
                setText("SPZ",sql.SqlImmeNext());
                setText("STK",sql.SqlImmeNext());
                setText("MODEL",model);

                if ( nullStr(rmvyr) && VIN!=null && VIN.length()>11  ) {
                    sql.SqlImme("SELECT MESIC,ROK FROM FORD_VIN WHERE VIN='"+sqlStr(VIN.substring(10,12))+"'",2);
                    if ( sql.result() ) {
                        rmvyr = "01."+sql.SqlImmeNext()+"."+sql.SqlImmeNext();
                    }
                }

                setText("DAT_VYROBY",rmvyr);
                if ( !nullStr(partner) ) {
                    setText("PARTNER",partner);
                    sql.SqlImme("SELECT C.NAZEV,A.JMENO FROM NZA48 A,NZA47 B,NZA46 C WHERE A.A_KOD=B.KONTAKT AND B.A_KOD=C.F_ADR AND C.KOD='"+sqlStr(partner)+"'",2);
                    String nazev = sql.SqlImmeNext();
                    String osoba = sql.SqlImmeNext();
                    if ( nullField("KONTAKT") )
                        setText("KONTAKT",nullStr(osoba)?nazev:osoba);
                }
                getEdit("MODEL").evalRelation();
                getEdit("PARTNER").evalRelation();
                setText("VIN",VIN);

                String PART = partner;
                if ( !nullStr(PART) )
                    PART = " AND A.PARTNER='"+sqlStr(PART)+"'";
                else
                    PART = "";
                sql.SqlImme(
                        "SELECT A.ROK,A.PREFIX,A.CDOK,A.TELEFON,A.EMAIL,B.PLAN_DOPORUC FROM ZA01 A,ZA02 B,SC01 C WHERE A.ROK=B.ROK AND A.DDOK=B.DDOK AND A.PREFIX=B.PREFIX AND A.CDOK=B.CDOK AND B.OBJEKT=C.ID AND C.VYR_CIS='"+sqlStr(VIN)+"'"
                        +PART+" AND A.DAT_UP=("
                        +"SELECT MAX(A.DAT_UP) FROM ZA01 A,ZA02 B,SC01 C WHERE A.ROK=B.ROK AND A.DDOK=B.DDOK AND A.PREFIX=B.PREFIX AND A.CDOK=B.CDOK AND B.OBJEKT=C.ID AND C.VYR_CIS='"+sqlStr(VIN)+"'"
                        +PART+")",6);
                if (sql.result()) {
                    String R = sql.SqlImmeNext();
                    String P = sql.SqlImmeNext();
                    String C = sql.SqlImmeNext();
                    String T = sql.SqlImmeNext();
                    String E = sql.SqlImmeNext();
                    String K = sql.SqlImmeNext();
                    if (!nullStr(K)) {
                        setText("PLAN","Doporučení z předchozí zakázky "+R+"/ZA/"+P+"/"+C+"\n--------------------------------------------------------\n"+K);
                    }
                    setText("TELEFON",T);
                    setText("EMAIL",E);
                }
                return true;
            }

            return true;
        }

        @Override public boolean postPaste(cForm src, cControl dst) { // src=source of data, this=target form
            if ( src.getName().startsWith("ZA01") ) {
                cBrowse zb = (cBrowse)src.getControl("ZA01");
                setForm(_form);
                getText("ZAROK");
                setText("ZADDOK","ZA");
                setText("ZAPREFIX",zb.getNamedColText("PREFIX"));
                setText("ZACDOK",zb.getNamedColText("CDOK"));

                if ( !evalZA() ) return false;
                endAction();
            }
            return super.postPaste(src,dst);
        }

        public Diary.DiaryItem DiaryCreateItem(Diary diary)
        {
            return new DItem(diary);
        }

        public boolean DiaryLoadView(Diary diary, ctDateTime DAY) {
            FastXSql sql = cApplet.sql();

            if ( DIARY.weekView ) {
                ctDateTime[] da = diary.weekRange(DAY);
                DAY = da[0];
                int cnt = DIARY.columns.size();
                cApplet.strTokenize(PlanChart.propertyList,",");
                for ( int i=0; i<cnt; i++ ) {
                    PlanColumn I = (PlanColumn)DIARY.columns.get(i);
                    I.setDay(new ctDateTime(DAY).addDays(i));
                }
            }

            int cnt = DIARY.columns.size();
            String[] pl = cApplet.strTokenize(PlanChart.propertyList,",");
            for ( int i=0; i<cnt; i++ ) {
                PlanColumn I = (PlanColumn)DIARY.columns.get(i);
                if ( !DIARY.weekView )
                    I.setDay(new ctDateTime(DAY));
                String stwh = "'"+I.stroj+"'";
                stwh = " AND B.STROJ=("+stwh+")";
                ctDateTime DO = new ctDateTime(I.day);
                DO.addDays(1);
                DO.addTime(0,0,-1);

                sql.SqlImmeRows(
                        "SELECT "+colList
                        +" FROM ZA_PLAN_ITEM A,ZA_PLAN_TIMES B,NZ125 M "
                        +"WHERE #=[A.MODEL,M.KOD] AND A.ID=B.IDITEM "+stwh
                        +" AND B.CAS_OD BETWEEN "+ctDateTime.date2SQL(I.day)
                        +" AND "+ctDateTime.date2SQL(DO)+" ORDER BY B.CAS_OD",pl.length,-1);

                while ( sql.result() ) {
                    DItem di = (DItem)diary.addItem();
                    di.sqlLoad(sql);
                    sql.fetchNext();
                }
                
            }

            // load zak dates
            Component[] cs = diary.getItems();
            if ( cs!=null) for ( int i=0; i<cs.length;i++ ) {
                DItem di = (DItem)cs[i];
                int C = cApplet.string2int(di.get("ZACDOK"));
                if ( C!=0 ) {
                    int R = cApplet.string2int(di.get("ZAROK"));
                    sql.SqlImme("SELECT DAT_HOTOVO,DAT_PRIPRAVENO FROM ZA01 WHERE ROK="+R+" AND DDOK='ZA' AND PREFIX='"
                            +di.get("ZAPREFIX")+"' AND CDOK="+C
                    ,2);
                    di.put("DAT_HOTOVO",sql.SqlImmeNext());
                    di.put("DAT_PRIPRAVENO",sql.SqlImmeNext());
                }
            }
            return true;
        }
        public String DiarySaveString(Diary diary) {
            return "";
        }
        public void DiaryOnActivateItem(Diary.DiaryItem item) {
            setForm(_form);
            boolean fl = _form.formLoading;
            _form.formLoading = true;
            item.writeToForm(this);
            _form.getControl("CAS_OD").setText(item.FROM.getString());
            long sec = item.FROM.secondsBefore(item.TO);
            int h = (int)(sec/3600);
            _form.getControl("OD_H").setText(""+h);
            _form.getControl("OD_M").setText(""+(sec-3600*h)/60);
            getEdit("MODEL").evalRelation();
            getEdit("PARTNER").evalRelation();
            _form.formLoading = fl;
            endAction();
        }
        public boolean DiaryOnDeactivateItem(Diary.DiaryItem item)  {
            setForm(_form);
            item.readFromForm(this);
            ctDateTime d = new ctDateTime(_form.getControl("CAS_OD").getText());
            item.FROM = d;
            item.TO = new ctDateTime(item.FROM);
            item.TO.addTime(
                    cApplet.string2int(_form.getControl("OD_H").getText()),
                    cApplet.string2int(_form.getControl("OD_M").getText()),0
                    );
            item.settle();
            syncOthers(item);

            Diary.DiaryItem ai = DIARY.activeItem;
            DIARY.activeItem = null;
            item.clearForm(this);
            DIARY.activeItem = ai;
            endAction();
            return true;
        };

        void syncOthers ( Diary.DiaryItem item ) {
            Diary.DiaryPane p = DIARY.diaryPane;
            Component[] cs = p.getComponents();
            int cnt = cs.length;
            String IID = item.get("ID");
            if ( nullStr(IID) ) return;
            String[] sync = cApplet.strTokenize(syncPropertyList, ",");
            boolean any = false;
            for ( int i=0; i<cnt;i++) {
                Diary.DiaryItem T = (Diary.DiaryItem)cs[i];
                if ( T!=item && IID.equals(T.get("ID")) ) {
                    for ( int x=0; x<sync.length; x++ )
                        T.put(sync[x], defStr(item.get(sync[x])));
                    any = true;
                }
            }
            if ( any ) {
                p.invalidate();
                p.repaint();
            }
        }

        public void run() { _form.save();  }

        public void actionPerformed(ActionEvent e) {
            Object S = e.getSource();
            if ( S==EXPAND ) {
                MASTER_PANEL.remove(MINI_PANEL);
                MASTER_PANEL.add(DETAIL_PANEL, "East");
                MASTER_PANEL.updateUI();
            }
            else if ( S==PB_COLLAPSE ) {
                    MASTER_PANEL.remove(DETAIL_PANEL);
                    MASTER_PANEL.add(MINI_PANEL, "East");
                    MASTER_PANEL.updateUI();
                }
        }

        public void stateChanged(ChangeEvent e) {
            int z = ZOOM.getValue();
            DIARY.diaryPane.DW = SDW*z/2;
            DIARY.diaryPane.HH = SHH*z/2;
            ((Pane)DIARY.diaryPane ).resize(true);
        }

        public void iEdited(cControl source) {
            if ( DIARY.activeItem!=null ) {
                ((DItem)DIARY.activeItem).modified = true;
                DIARY.activeItem.repaint();
                DIARY.repaint();
            }
        }

        public void itemStateChanged(ItemEvent e) {
            if ( DIARY.activeItem!=null ) {
                ((DItem)DIARY.activeItem).modified = true;
                DIARY.activeItem.repaint();
                DIARY.repaint();
            }
        }
    } // ZA_PLANEval

    public Diary.DiaryItem findItem( String prop, String value ) {
        Component[] cs = diaryPane.getComponents();
        int cnt = cs.length;
        int i=0;
        for ( ; i<cnt && !value.equals(((Diary.DiaryItem)cs[i]).get(prop));i++)
            ; // find item with the given property value
        return i<cnt?(Diary.DiaryItem)cs[i]:null;
    }

    public void activate ( int idtime ) {
        Diary.DiaryItem d = findItem("IDTIME", Integer.toString(idtime));

        if ( d!=null ) {
            activateItem(d);
        }
    }
}
