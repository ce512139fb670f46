/*
 * Builds a planning grid of days by positions on a Swing form and keeps it filled from
 * ZA_PLAN_FOND. The day-1, position-1 controls placed on the form serve as templates, and every
 * further row, column and cell is cloned from them at runtime and shifted by a fixed width and
 * height. onCreate records the template geometry. Changing ROK, MESIC or STROJ calls load, which
 * clears the previous runtime controls, rebuilds the grid and loads each cell. The cell names
 * encode day and position (for example "OD12H3" or "OSOBA12_3"), and loadCell and both copy
 * actions address cells only through these names, so load must run before either copy.
 */
package nortanor;

import fastx.Resource;
import fastx.ctDateTime;

import freelance.PF;
import freelance.cApplet;
import freelance.cEdit;
import freelance.cForm;
import freelance.cLabel;
import freelance.cUniEval;
import freelance.cWFXForm;

import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JPanel;

import swinglance.FocusHandler;

public class fZA_PLAN_FOND_SOUHRN extends cUniEval{
  cLabel D1;
  cLabel LOD1;
  cLabel LDO1;
  cLabel LOSOBA1;
  cLabel LSTROJ1;
  cEdit OD1H1;
  cEdit OD1M1;
  cEdit DO1H1;
  cEdit DO1M1;
  cEdit OSOBA1_1;
  cEdit STROJ1;

  JPanel EDIT_PANEL;
  
  int x;
  int y;
  int dw;
  int dh;

  /**
   * Holds every component created at runtime, so clearPanel removes exactly those and leaves the
   * template controls in place.
   */
  Vector additions=new Vector();
  /**
   * Highest day and position currently built; 1 means only the template row or column. load also
   * stores them in MAXDAY and MAXSTROJ.
   */
  int maxDAY=1;
  int maxSTROJ=1;
  
  /**
   * Right and bottom edge of the furthest person edit created by createCell; load uses them as the
   * panel size.
   */
  int maxX;
  int maxY;
  
  /**
   * Position codes indexed from 1 in PORADI order; index 0 is never used.
   */
  String[] stroje=new String[64];
  
  PF.ScrollPane PANELSCROLL;
  
  @Override
  public void onCreate(String item) {
    super.onCreate(item);
    
    D1=(cLabel)getControl("D1");
    LOD1=(cLabel)getControl("LOD1");
    LDO1=(cLabel)getControl("LDO1");
    LOSOBA1=(cLabel)getControl("LOSOBA1");
    LSTROJ1=(cLabel)getControl("LSTROJ1");
    STROJ1=getEdit("STROJ1");
    
    OD1H1=getEdit("OD1H1");
    OD1M1=getEdit("OD1M1");
    DO1H1=getEdit("DO1H1");
    DO1M1=getEdit("DO1M1");
    OSOBA1_1=getEdit("OSOBA1_1");

    // New controls go into the same parent as the templates, so their cloned locations share its
    // coordinate system.
    EDIT_PANEL=(JPanel)OSOBA1_1.getParent();
    
    x=D1.getLocation().x;
    // Column width runs from the left edge of D1 to the right edge of LOSOBA1, minus 1; e.g. D1 at
    // x=10 and LOSOBA1 at x=200, width 80 gives 80+200-1-10=269.
    dw=LOSOBA1.getSize().width+LOSOBA1.getLocation().x-1-x;
    y=D1.getLocation().y;
    dh=LOSOBA1.getSize().height;
    
    PANELSCROLL=(PF.ScrollPane)form.getComponent("PANELSCROLL");
    
    // pokud je nastaveno tak se pouziji plati pouze stroje pro tento profil
    boolean isPro=false;
    // A profile resource with a non-empty constWhere narrows the STROJ choices by appending it
    // with AND; otherwise all positions with PLAN_SOUHN='A' are offered.
    if (applet.profile_wtx!=null){
      Resource r=applet.profile_wtx.findResource("ZA_PLAN_STROJE");
      if (r!=null){
        String s=r.get("settings|constWhere");
        if (!nullStr(s)){
          isPro=true;
          getEdit("STROJ").setSelectOptions("SELECT NAZEV,KOD FROM ZA_PLAN_STROJE WHERE PLAN_SOUHN='A' AND "+s,true);
        }
      }
    }
    if (!isPro) getEdit("STROJ").setSelectOptions("SELECT NAZEV,KOD FROM ZA_PLAN_STROJE WHERE PLAN_SOUHN='A'",true);
  }
  
  @Override
  public void onNew(){
    super.onNew();
    
    setInt("MESIC",ctDateTime.today().month());
  }
  
  /**
   * Clones the position-1 header labels and the read-only STROJn edit, shifted right by
   * (strojIndex-1)*dw; e.g. index 3 with dw 269 shifts by 538. Index 1 uses the templates
   * themselves, and these controls are not put into namedControls.
   */
  void createColumn(int strojIndex,String stroj){
    if (strojIndex<1) return;
    int dx=(strojIndex-1)*dw;
    
    cLabel LODN=new cLabel();
    LODN.setText("Od");
    LODN.setFont(LOD1.getFont());
    LODN.setSize(LOD1.getSize());
    LODN.setLocation(LOD1.getLocation().x+dx,LOD1.getLocation().y);
    EDIT_PANEL.add(LODN);
    additions.add(LODN);
    
    LODN=new cLabel();
    LODN.setText("Do");
    LODN.setFont(LDO1.getFont());
    LODN.setSize(LDO1.getSize());
    LODN.setLocation(LDO1.getLocation().x+dx,LDO1.getLocation().y);
    EDIT_PANEL.add(LODN);
    additions.add(LODN);
    
    LODN=new cLabel();
    LODN.setText("Osoba");
    LODN.setFont(LOSOBA1.getFont());
    LODN.setSize(LOSOBA1.getSize());
    LODN.setLocation(LOSOBA1.getLocation().x+dx,LOSOBA1.getLocation().y);
    EDIT_PANEL.add(LODN);
    additions.add(LODN);

    LODN=new cLabel();
    LODN.setText(LSTROJ1.getText());
    LODN.setFont(LSTROJ1.getFont());
    LODN.setSize(LSTROJ1.getSize());
    LODN.setLocation(LSTROJ1.getLocation().x+dx,LSTROJ1.getLocation().y);
    EDIT_PANEL.add(LODN);
    additions.add(LODN);
    
    cEdit ST=new cEdit();
    ST.setText(stroj);
    ST.setName("STROJ"+strojIndex);
    ST.setEditable(false);
    ST.setSize(STROJ1.getSize());
    ST.setLocation(STROJ1.getLocation().x+dx,STROJ1.getLocation().y);
    EDIT_PANEL.add(ST);
    additions.add(ST);
    
    EDIT_PANEL.updateUI();
  }
  
  /**
   * Adds only the "n." label for a day, at y+(day-1)*dh; day 1 is the template row, so smaller
   * days return. The cells are added separately by createCell.
   */
  void createRow(int day){
    cWFXForm wfxForm=(cWFXForm)form;
    
    if (day<2) return;
    int dy=y+(day-1)*dh;

    {
      cLabel LODN=new cLabel();
      LODN.setHorizontalAlignment(D1.getHorizontalAlignment());
      LODN.setText(""+day+".");
      LODN.setName(""+day+".");
      LODN.setFont(D1.getFont());
      LODN.setSize(D1.getSize());
      LODN.setLocation(D1.getLocation().x,dy);
      EDIT_PANEL.add(LODN);
      wfxForm.namedControls.put(LODN.getName(),LODN);
      additions.add(LODN);
    }
    EDIT_PANEL.updateUI();
  }
  
  void clearPanel(){
    int cnt=additions.size();
    if (cnt>0){
      for(int i=0;i<cnt;i++){
        EDIT_PANEL.remove((Component)additions.get(i));
      }
      additions.clear();
    }
    maxDAY=1;
    maxSTROJ=1;
  }
  
  /**
   * Creates the five edits of one day and position, each registered in namedControls under a name
   * built from both numbers. Rows are offset from the OD1H1 row, not from y.
   */
  void createCell(int day,int strojIndex){
    cWFXForm wfxForm=(cWFXForm)form;
    
    if (strojIndex<1) return;

    int dx=(strojIndex-1)*dw;
    int dy=OD1H1.getLocation().y+(day-1)*dh;
    
    cEdit ODH;
    
    {
      ODH=new cEdit();
      ODH.setName("OD"+day+"H"+strojIndex);
      ODH.type=OD1H1.type;
      ODH.setSize(OD1H1.getSize());
      ODH.setLocation(OD1H1.getLocation().x+dx,dy);
      EDIT_PANEL.add(ODH);
      wfxForm.namedControls.put(ODH.getName(),ODH);
      additions.add(ODH);
    }
    
    {
      ODH=new cEdit();
      ODH.setName("OD"+day+"M"+strojIndex);
      ODH.type=OD1M1.type;
      ODH.setSize(OD1M1.getSize());
      ODH.setLocation(OD1M1.getLocation().x+dx,dy);
      EDIT_PANEL.add(ODH);
      wfxForm.namedControls.put(ODH.getName(),ODH);
      additions.add(ODH);
    }
    
    {
      ODH=new cEdit();
      ODH.setName("DO"+day+"H"+strojIndex);
      ODH.type=DO1H1.type;
      ODH.setSize(DO1H1.getSize());
      ODH.setLocation(DO1H1.getLocation().x+dx,dy);
      EDIT_PANEL.add(ODH);
      wfxForm.namedControls.put(ODH.getName(),ODH);
      additions.add(ODH);
    }
    
    {
      ODH=new cEdit();
      ODH.setName("DO"+day+"M"+strojIndex);
      ODH.type=DO1M1.type;
      ODH.setSize(DO1M1.getSize());
      ODH.setLocation(DO1M1.getLocation().x+dx,dy);
      EDIT_PANEL.add(ODH);
      wfxForm.namedControls.put(ODH.getName(),ODH);
      additions.add(ODH);
    }
    
    {
      ODH=new cEdit();
      ODH.setName("OSOBA"+day+"_"+strojIndex);
      ODH.type=OSOBA1_1.type;
      ODH.setSize(OSOBA1_1.getSize());
      ODH.setLocation(OSOBA1_1.getLocation().x+dx,dy);
      ODH.setRelationParams("@SELECT PRIJMENI ## ' ' ## JMENO## ' ('## KOD ##')' "+
          ",KOD FROM NZ401 WHERE (IS_GROUP IS NULL OR IS_GROUP='N') AND ( BLOK IS NULL OR BLOK='N') ORDER BY 1~0~NZ401~KOD");

      // Only the person edit's far corner is tracked, so the panel size grows with it.
      int ox=ODH.getLocation().x+ODH.getSize().width;
      int oy=ODH.getLocation().y+ODH.getSize().height;
      if (ox>maxX) maxX=ox;
      if (oy>maxY) maxY=oy;

      EDIT_PANEL.add(ODH);
      wfxForm.namedControls.put(ODH.getName(),ODH);
      additions.add(ODH);
    }
  }
  
  /**
   * A cell matches a record only when DAT_OD is the day at 00:00:00, DAT_DO is the same day at
   * 23:59:59 and KOD is the position's code. With no match, all five fields are blanked so values
   * from a previous load do not remain.
   */
  void loadCell(int rok,int mesic,int den,int strojIndex){
    String stroj=stroje[strojIndex];
    
    ctDateTime od=new ctDateTime(""+den+"."+mesic+"."+rok);
    od.clearTime();
    ctDateTime dod=new ctDateTime(""+den+"."+mesic+"."+rok);
    dod.clearTime();
    dod.addTime(23,59,59);
    
    sql.SqlImme("SELECT OD_H,OD_M,DO_H,DO_M,OSOBA FROM ZA_PLAN_FOND WHERE DAT_OD="+ctDateTime.date2SQL(od)+
        " AND DAT_DO="+ctDateTime.date2SQL(dod)+" AND KOD='"+stroj+"'",5);
    if (sql.result()){
      setText("OD"+den+"H"+strojIndex,sql.SqlImmeNext());
      setText("OD"+den+"M"+strojIndex,sql.SqlImmeNext());
      setText("DO"+den+"H"+strojIndex,sql.SqlImmeNext());
      setText("DO"+den+"M"+strojIndex,sql.SqlImmeNext());
      setText("OSOBA"+den+"_"+strojIndex,sql.SqlImmeNext());
    }
    else{
      setText("OD"+den+"H"+strojIndex,"");
      setText("OD"+den+"M"+strojIndex,"");
      setText("DO"+den+"H"+strojIndex,"");
      setText("DO"+den+"M"+strojIndex,"");
      setText("OSOBA"+den+"_"+strojIndex,"");
    }
  }
  
  /**
   * With copy set, days up to the stored MAXDAY are skipped, the position query is not run and
   * maxSTROJ is taken from MAXSTROJ.
   */
  void load(int rok,int mesic,String linked_to,boolean copy){
    int skipDays=copy?getInt("MAXDAY"):0;
    
    clearPanel();
    maxY=0;
    maxX=0;
    // A zero year or month, or an empty position, leaves only the templates, and load returns
    // before the panel is resized.
    if ((rok==0)||(mesic==0)||(nullStr(linked_to))) return;
    
    // Starts on day 2 because day 1 is the template row; the loop stops when the month changes, so
    // maxDAY ends as the month length, e.g. 30.
    ctDateTime d=new ctDateTime("2."+mesic+"."+rok);
    d.clearTime();
    
    while (d.month()==mesic){
      createRow(maxDAY=d.day());
      d.addDays(1);
    }

    if (!copy){
      // Apostrophes in linked_to are doubled. The first row fills the template column's header;
      // each further row adds a column, so maxSTROJ stays 1 when at most one row comes back.
      sql.SqlImmeRows("SELECT KOD,NAZEV FROM ZA_PLAN_STROJE WHERE LINKED_TO='"+linked_to.replace("'","''")+"' ORDER BY PORADI",2,-1);
      int sidx=1;
      while (sql.result()){
       stroje[sidx]=sql.SqlImmeNext();
       sql.SqlImmeNext(); // naz
       if (sidx>1){
         maxSTROJ=sidx;
         createColumn(sidx,stroje[sidx]);
       }
       else{
         LSTROJ1.setText("Pozice: ");
         STROJ1.setText(stroje[sidx]);
       }
       sidx++;
       sql.fetchNext();
      }
    }
    else maxSTROJ=getInt("MAXSTROJ");

    // Cell (1,1) is the template and is never created, but it is still loaded like the others.
    for(int day=skipDays+1;day<=maxDAY;day++){
      for(int stroj=1;stroj<=maxSTROJ;stroj++){
        if ((day!=1)||(stroj!=1)) {
          createCell(day,stroj);
        }
        loadCell(rok,mesic,day,stroj);
      }
    }

    setInt("MAXDAY",maxDAY);
    setInt("MAXSTROJ",maxSTROJ);
    
    // Sizing the panel to the furthest cell lets the scroll pane scroll across the whole grid.
    EDIT_PANEL.setSize(maxX,maxY);
    EDIT_PANEL.setPreferredSize(new Dimension(maxX,maxY));
    EDIT_PANEL.invalidate();
    EDIT_PANEL.updateUI();
    
    PANELSCROLL.invalidate();
    PANELSCROLL.updateUI();
    PANELSCROLL.doLayout();
  }
  
  @Override
  public boolean onValidate(String item) {
    
    if (!super.onValidate(item)) return false;
    // zmenil rok, mesic nebo stroj a postavi vsechna pole
    if (",ROK,MESIC,STROJ,".indexOf(item)!=-1){
      load(getInt("ROK"),getInt("MESIC"),getText("STROJ"),false);
    }
    // kopiruj o den dolu
    else if ("PB_DAYDOWN".equals(item)){
      copyDayDown();
    }
    // kopiruj cely mesic
    else if ("PB_COPY".equals(item)){
      // form musi byt v save mode, ale ne modify
      if (!form.checkModifyAndSave()) return true;
      

      // dotaz na mesic, do ktereho se prepisuje
      ctDateTime d=new ctDateTime();
      // The target defaults to the month after today, not after the form's month; December rolls
      // to January of the next year.
      int m=d.month();int yy=d.year();
      m++;if (m>12){
        m=1;
        yy++;
      }
      
      String[] params=applet.inputParams("Cílové období",
        "Rok~Měsíc",
        (yy)+"~"+m,
        "YN~YN:>1;2;3;4;5;6;7;8;9;10;11;12");
      // A cancelled dialog leaves the form untouched.
      if (params==null) return true;
      
      // Snapshot of the source month's cells, taken before load overwrites the edits with the
      // target month.
      HashMap map=new HashMap();
      for(int den=1;den<=maxDAY;den++){
        for(int strojIndex=1;strojIndex<=maxSTROJ;strojIndex++){
          map.put("OD"+den+"H"+strojIndex,getText("OD"+den+"H"+strojIndex));
          map.put("OD"+den+"M"+strojIndex,getText("OD"+den+"M"+strojIndex));
          map.put("DO"+den+"H"+strojIndex,getText("DO"+den+"H"+strojIndex));
          map.put("DO"+den+"M"+strojIndex,getText("DO"+den+"M"+strojIndex));
          map.put("OSOBA"+den+"_"+strojIndex,getText("OSOBA"+den+"_"+strojIndex));
        }
      }
      
      // den v tydnu
      int srcMonthStart=new ctDateTime("01."+getInt("MESIC")+"."+getInt("ROK")).weekDay();
      
      setText("ROK",params[0]);
      setText("MESIC",params[1]);
      // Read only after ROK and MESIC are set to the target, so this is the target month's first
      // weekday.
      int dstMonthStart=new ctDateTime("01."+getInt("MESIC")+"."+getInt("ROK")).weekDay();
      
      // nacist zacatek a konce mesicu
      load(getInt("ROK"),getInt("MESIC"),getText("STROJ"),false);
      
      // zmena mumerace, den 1 = pondeli
      if (--srcMonthStart==0) srcMonthStart=7;
      // Renumbers so Monday is 1 and Sunday is 7 (weekDay gives 1 for Sunday, as freeDay shows).
      if (--dstMonthStart==0) dstMonthStart=7;
      
      // den se presouva max. o tri dni vpred
      if (srcMonthStart>4) {
        srcMonthStart-=7;
        if (srcMonthStart<1) { 
          dstMonthStart+=1-srcMonthStart;
          srcMonthStart=1;
        }
      }
      
      int lo=1;
      // Target day = source day + delta. E.g. source starts Wednesday (3) and target starts Friday
      // (5): delta=-2 and lo=3, so source days 3 onward land on target days 1 onward and weekdays
      // stay aligned.
      int delta=srcMonthStart-dstMonthStart;
      
      if (delta+lo<1) lo=1-delta;
      
      int hi=maxDAY;
      
      if (delta+hi>maxDAY) hi=maxDAY-delta;
      
      int sden=0;
      for(int strojIndex=1;strojIndex<=maxSTROJ;strojIndex++){
        String ODH="";
        String ODM="";
        String DOH="";
        String DOM="";
        // Remember the last source day with a non-empty start hour; on working target days this
        // pattern overwrites the copy, so empty source days do not blank workdays.
        String O="";
        
        for(int den=lo;den<=hi;den++){
          sden=den+delta;
          String s=(String)map.get("OD"+den+"H"+strojIndex);
          if (!nullStr(s)) {
            ODH=(String)map.get("OD"+den+"H"+strojIndex);
            ODM=(String)map.get("OD"+den+"M"+strojIndex);
            DOH=(String)map.get("DO"+den+"H"+strojIndex);
            DOM=(String)map.get("DO"+den+"M"+strojIndex);
            O=(String)map.get("OSOBA"+den+"_"+strojIndex);
          }
          
          setText("OD"+sden+"H"+strojIndex,(String)map.get("OD"+den+"H"+strojIndex));
          setText("OD"+sden+"M"+strojIndex,(String)map.get("OD"+den+"M"+strojIndex));
          setText("DO"+sden+"H"+strojIndex,(String)map.get("DO"+den+"H"+strojIndex));
          setText("DO"+sden+"M"+strojIndex,(String)map.get("DO"+den+"M"+strojIndex));
          setText("OSOBA"+sden+"_"+strojIndex,(String)map.get("OSOBA"+den+"_"+strojIndex));
          

          if ((!freeDay(sden,true,true))&&(!nullStr(ODH))){
            setText("OD"+sden+"H"+strojIndex,ODH);
            setText("OD"+sden+"M"+strojIndex,ODM);
            setText("DO"+sden+"H"+strojIndex,DOH);
            setText("DO"+sden+"M"+strojIndex,DOM);
            setText("OSOBA"+sden+"_"+strojIndex,O);
          }
        }
        
        // Fills the working days from the last day written up to hi with the last remembered
        // pattern.
        for(int den=sden;den<=hi;den++){
          if ((!freeDay(den,true,true))){
            setText("OD"+den+"H"+strojIndex,ODH);
            setText("OD"+den+"M"+strojIndex,ODM);
            setText("DO"+den+"H"+strojIndex,DOH);
            setText("DO"+den+"M"+strojIndex,DOM);
            setText("OSOBA"+den+"_"+strojIndex,O);
          }
        }
      }
      
      // Marks the form as modified so the copied target month gets saved.
      cForm.modify(getControl("ROK"));
    }
    
    return true;
  }

  /**
   * The den parameter is reused for the weekday; 1 counts as Sunday and 7 as Saturday, and each is
   * treated as free only when its flag is set.
   */
  boolean freeDay(int den,boolean So,boolean Ne){
    ctDateTime d=new ctDateTime(den+"."+getInt("MESIC")+"."+getInt("ROK"));
    den=d.weekDay();
    return ((Ne)&&(den==1))||((So)&&(den==7));
  }
  
  /**
   * Parses day and position back from the focused edit's name. E.g. "OD12H3" becomes "12H3";
   * splitting on M does not give two parts, so it splits on H, giving day 12, position 3.
   * "OSOBA12_3" splits on "_". Any other focus returns.
   */
  void copyDayDown(){
    Component c=FocusHandler.getFocusOwner();
    
    if ((c==null)||(!(c instanceof cEdit))) return;
    
    int den=0;
    int strojIndex=0;
    
    cEdit e=(cEdit)c;
    
    String name=e.getName();
    if (name.startsWith("OD")||name.startsWith("DO")) {
      name=name.substring(2,name.length());
      String[] parts=cApplet.strTokenize(name,"M");
      if ((parts==null)||(parts.length!=2)) parts=cApplet.strTokenize(name,"H");
      
      den=cApplet.string2int(parts[0]);
      strojIndex=cApplet.string2int(parts[1]);
    }
    else if (name.startsWith("OSOBA")){
      name=name.substring(5,name.length());
      String[] parts=cApplet.strTokenize(name,"_");
      den=cApplet.string2int(parts[0]);
      strojIndex=cApplet.string2int(parts[1]);
    }
    else return;
    
    String[] params=applet.inputParams("Parametry",
        "Přeskočit soboty~Přeskočit neděle~Zkopírovat čas~Zkopírovat osobu",
        "A~A~A~A",
        ":x~:x~:x~:x");
    
    if (params==null) return;
    // Each dialog value is "A" when its checkbox is ticked.
    boolean skipSo="A".equals(params[0]);
    boolean skipNe="A".equals(params[1]);
    boolean cpT="A".equals(params[2]);
    boolean cpO="A".equals(params[3]);
    
    
    String ODH=getText("OD"+den+"H"+strojIndex);
    String ODM=getText("OD"+den+"M"+strojIndex);
    String DOH=getText("DO"+den+"H"+strojIndex);
    String DOM=getText("DO"+den+"M"+strojIndex);
    String O=getText("OSOBA"+den+"_"+strojIndex);
    // The source values are read once before the loop, so every later working day of the same
    // position, up to maxDAY, gets the same copy.
    for(den++;den<=maxDAY;den++){
      if ((!freeDay(den,skipSo,skipNe))){
        if (cpT){
          setText("OD"+den+"H"+strojIndex,ODH);
          setText("OD"+den+"M"+strojIndex,ODM);
          setText("DO"+den+"H"+strojIndex,DOH);
          setText("DO"+den+"M"+strojIndex,DOM);
        }
        if (cpO){
          setText("OSOBA"+den+"_"+strojIndex,O);
        }
      }
    }
  }
}
