/*
 * Shows a browse of car records with a date, plate and car filter plus a type filter, colours rows
 * by record type, and opens related forms from toolbar buttons and menu commands. Toolbar controls
 * built in prepareToolbar are read by getSelect, which appends their conditions to the inherited
 * select. Edits to DATUM, FSPZ and FID_AUTO notify iEdited, which queues a refresh. onValidate
 * handles button clicks: it presets new-record forms, shifts the date and sets or clears the car
 * filter. onCreate registers this object as the browse's fetcher and visualiser and caches column
 * ids for the colour lookup.
 */
package nortanor.pa;

import fastx.ctDateTime;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cChoice;
import freelance.cControl;
import freelance.cEdit;
import freelance.cLabel;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.iBrowseFetcher;
import freelance.iBrowseVisualiser;
import freelance.iEditNotification;

import java.awt.Color;
import java.awt.Graphics;
import java.util.HashMap;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import juno.cJunoEval;

import nortanor.auta.Services;
import nortanor.auta.tAUTA_EA01;
import nortanor.tZA01;

public class tPA_BASIC_PA01 extends tPA_BASIC_AUTO implements iBrowseFetcher,iBrowseVisualiser,iEditNotification {
  /**
   * Cleared in onPrepareRefresh and at the start of every getSelect.
   */
  HashMap cache=new HashMap();
  public void onPrepareRefresh() { cache.clear(); }
  /**
   * Column ids of the browse columns named "1" to "31", filled in onCreate at index name minus
   * one.
   */
  int[] ids=new int[31];
  int idkod,idtyp;
  /**
   * Lays out two toolbar rows at y=25 and y=48; cx is reset to 342 on each row so the right-hand
   * groups line up in one column.
   */
  protected void prepareToolbar() {
    int cy2=25;
    cx=2;
    browse.prepareToolbar(75);
    cLabel L;
    cButton P;
    toolbarAdd(cx,cy2,63,21,L=new cLabel()); L.setText("Datum"); L.setHorizontalAlignment(SwingConstants.RIGHT);
    cx+=65;
    toolbarAdd(cx,cy2,45,21,P=new cButton()); P.setText("-"); P.setName("_PB"); cx+=47;
    DATUM=new cEdit(); DATUM.setName("DATUM"); DATUM.setType('D');
    toolbarAdd(cx,cy2,91,21,DATUM); cx+=93;
    DATUM.editNotification=this;
    toolbarAdd(cx,cy2,45,21,P=new cButton()); P.setText("+"); P.setName("PB_"); cx+=47;
    cx=342;
    toolbarAdd(cx,cy2,43,21,L=new cLabel()); L.setText("SPZ"); L.setHorizontalAlignment(SwingConstants.RIGHT); cx+=45;
    FSPZ=new cEdit(); FSPZ.setName("FSPZ");
    toolbarAdd(cx,cy2,91,21,FSPZ); cx+=93;
    FSPZ.editNotification=this;
    FID_AUTO=new cEdit(); FID_AUTO.setName("FID_AUTO");
    toolbarAdd(cx,cy2,47,21,FID_AUTO); cx+=49;
    FID_AUTO.editNotification=this;
    cx=2;cy2=48;
    toolbarAdd(cx,cy2,63,21,L=new cLabel()); L.setText("Výběr"); L.setHorizontalAlignment(SwingConstants.RIGHT);
    cx+=65;
    VYBER=new cChoice(); VYBER.setName("VYBER");
    toolbarAdd(cx,cy2,184,21,VYBER); cx+=186;	
    VYBER.addItemListener(this);
    cx=342;
    toolbarAdd(cx,cy2,120,21,P=new cButton()); P.setText("Všechny vozy"); P.setName("PB_ALLCAR"); cx+=122;
    toolbarAdd(cx,cy2,120,21,P=new cButton()); P.setText("Označený vůz"); P.setName("PB_ONECAR"); cx+=122;
    toolbarAdd(cx,cy2,133,21,P=new cButton()); P.setText("Nový záznam"); P.setName("PB_NEW"); cx+=135;	
    toolbarAdd(cx,cy2,133,21,P=new cButton()); P.setText("Nová rezervace"); P.setName("PB_NEWR"); cx+=135;
    // Resets the shared cursor to the top-left corner once the toolbar is built.
    cy=2;
    cx=2;
  }
  cChoice VYBER;
  cEdit FID_AUTO,DATUM,FSPZ;
  public boolean onValidate(String item) { 
    if(!super.onValidate(item)) return false;
    PF f;
    String ID_AUTO=__b.getNamedColText("ID_AUTO");
    // Matches both PB_NEW and PB_NEWR; the endsWith("R") test below turns the new record into a
    // non-calculated reservation.
    if(item.startsWith("PB_NEW")) {
      f=applet.pf("pa_basic_pa01");
      if(ID_AUTO!=null || FID_AUTO!=null) {
        // Prefers the car in the current browse row and falls back to the FID_AUTO filter text.
        f.setText("ID_AUTO",ID_AUTO!=null?ID_AUTO:FID_AUTO.getText());
        cControl C=f.getControl("ID_AUTO");
        C.onValidate();
        cUniEval u=f.uniEval;
        u.setForm(f);
        u.evalFormItem(C);
        if(item.endsWith("R")) {
          C=f.getControl("TYP");
          C.setText("Rezervace");
          C=f.getControl("KALKULOVAT");
          C.setText("Nekalkulovat");
          u.evalFormItem(C);
        }
        u.endAction();
        // With a date set, the new record gets a window from 08:00 to 18:00 that day, e.g. D + "
        // 08:00" to D + " 18:00", copied to both the plain and the _UCT fields; an empty date
        // leaves these fields untouched.
        String D=DATUM.getText();
        ctDateTime d=new ctDateTime();
        if(nullStr(D)) {
          D=d.getDateString();
        } else {
          ctDateTime dod=new ctDateTime(D+" 08:00");
          ctDateTime ddo=new ctDateTime(D+" 18:00");
          f.getControl("DAT_OD").setText(dod.getString());
          f.getControl("DAT_DO").setText(ddo.getString());
          f.getControl("DAT_OD_UCT").setText(dod.getString());
          f.getControl("DAT_DO_UCT").setText(ddo.getString());
          f.getControl("DAT_DO").onValidate();
        }
      }
    } else if("PB_CAR".equals(item)) {
      if(ID_AUTO!=null) {
        f=applet.pf("pa_basic_auto",false);
        f.setText("A_KOD",ID_AUTO);
        f.load();
      }
    } else if("PB_CAL".equals(item)) {
      // no action
    } else if("PB_FAK".equals(item)) {
      // Finds the KJ of the current car and, if there is one, opens the FA01 document browse
      // filtered to that KJ.
      sql.SqlImme("SELECT KJ FROM PAAUTA WHERE A_KOD="+ID_AUTO,1);
      String kj=sql.SqlImmeNext();
      if(kj!=null) {
        cJunoEval.dokBrowseWithCond("FA01","A.KJ='" + kj + "'");
      }
		} else if("_PB".equals(item)) {
      String D=DATUM.getText();
      // Moves the date back one day, starting from today when the field is empty; PB_ below does
      // the same forward.
      ctDateTime d=ctDateTime.now();
      if(nullStr(D)) {
        D=d.getDateString();
      }
      d.setString(D);
      d.addDays(-1);
      DATUM.setText(d.getDateString());
		} else if("DATUM".equals(item)) {
      // no action
		} else if("PB_".equals(item)) {
      String D=DATUM.getText();
      ctDateTime d=ctDateTime.now();
      if(nullStr(D)) {
        D=d.getDateString();
      }
      d.setString(D);
      d.addDays(1);
      DATUM.setText(d.getDateString());
		} else if("FID_AUTO".equals(item)) {
      // Fills the plate filter with the SPZ of the typed car code; the text is parsed with
      // string2int before it goes into the query.
      sql.SqlImme("SELECT SPZ FROM PATP WHERE A_KOD=" + cApplet.string2int(getText("FID_AUTO")),1);
      setText("FSPZ",sql.SqlImmeNext());     
    } else if("PB_ALLCAR".equals(item)) {
      setText("FSPZ","");
      setText("FID_AUTO","");
    } else if("PB_ONECAR".equals(item)) {
      
      // Copies the current row's plate and car id into the filters, limiting the browse to that
      // car.
      setText("FSPZ",__b.getNamedColText("SPZ"));
      setText("FID_AUTO",__b.getNamedColText("ID_AUTO"));
    }
    return true;
  }
  public void onCreate(String name) {
    super.onCreate(name);
    // Setup happens only in browse mode, so the column ids and VYBER items exist only there.
    if(inBrowse()) {
      browse.setFetcher(this);
      browse.setVisualiser(this);
      getForm().uniEval=this;
      // Column ids are resolved once here; iGetBkColor relies on idtyp from this step.
      for(int i=1;i<=31;i++) ids[i-1]=__b.colID(""+i);
      idkod=__b.colID("A_KOD");
      idtyp=__b.colID("REZERVACE");
      getForm().checkModifyOnCancel=false;
      // These texts must match the strings compared in getSelect exactly, or the choice adds no
      // condition.
      VYBER.addItem("Vše");
      VYBER.addItem("Půjčky");
      VYBER.addItem("Půjčky - neukončené");
      VYBER.addItem("Půjčky - ukončené");
      VYBER.addItem("Půjčky - k fakturaci");
      VYBER.addItem("Půjčky - nekalkulovat");
      VYBER.addItem("Služební");
      VYBER.addItem("Služební - neukončené");
      VYBER.addItem("Služební - ukončené");
      VYBER.addItem("Služební - DEMO");
      VYBER.addItem("Opravy");
      VYBER.addItem("Opravy - neukončené");
      VYBER.addItem("Opravy - ukončené");
      VYBER.addItem("Rezervace");
      VYBER.addItem("Dispozice");
      VYBER.addItem("Dispozice - neukončené");
      VYBER.addItem("Dispozice - ukončené");
      VYBER.addItem("Neukončené");
    }
  }
  protected ctDateTime firstDate=new ctDateTime(),currentDate=new ctDateTime();
  /**
   * Builds the WHERE text as the inherited select plus " AND " plus s1; s1 starts as 1=1 so each
   * later filter can be appended with AND. A VYBER text that matches no branch, including "Vše",
   * leaves s1 as 1=1.
   */
  protected String getSelect() {
    cache.clear();
    String sel=super.getSelect();
    String s1="1=1";
    String D=DATUM.getText();
    String A=FID_AUTO.getText();
    String S=FSPZ.getText();
    String V=VYBER.getText();
    if(!"vše".equals(V)) {
      if("Půjčky".equals(V)) s1=" PA01.TYP='P' ";
      else if("Půjčky - neukončené".equals(V)) s1=" PA01.TYP='P' AND DAT_VRA IS NULL ";
      else if("Půjčky - ukončené".equals(V)) s1=" PA01.TYP='P' AND DAT_VRA IS NOT NULL ";
      else if("Půjčky - k fakturaci".equals(V)) s1=" PA01.TYP='P' AND DAT_VRA IS NOT NULL AND KALKULOVAT='F' AND PRON_ROK IS NULL ";
      else if("Půjčky - nekalkulovat".equals(V)) s1=" PA01.TYP='P' AND KALKULOVAT='N' ";
      else if("Služební".equals(V)) s1=" PA01.TYP='S' ";
      else if("Služební - neukončené".equals(V)) s1=" PA01.TYP='S' AND DAT_VRA IS NULL ";
      else if("Služební - ukončené".equals(V)) s1=" PA01.TYP='S' AND DAT_VRA IS NOT NULL ";
      else if("Služební - DEMO".equals(V)) s1=" PA01.TYP='S' AND DEMO='A' ";
      else if("Opravy".equals(V)) s1=" PA01.TYP='O'  ";
      else if("Opravy - neukončené".equals(V)) s1=" PA01.TYP='O' AND DAT_VRA IS NULL ";
      else if("Opravy - ukončené".equals(V)) s1=" PA01.TYP='O' AND DAT_VRA IS NOT NULL ";
      else if("Rezervace".equals(V)) s1=" PA01.TYP='R'  ";
      else if("Dispozice".equals(V)) s1=" PA01.TYP='D' ";
      else if("Dispozice - neukončené".equals(V)) s1=" PA01.TYP='D' AND DAT_VRA IS NULL ";
      else if("Dispozice - ukončené".equals(V)) s1=" PA01.TYP='D' AND DAT_VRA IS NOT NULL ";
      else if("Neukončené".equals(V)) s1=" DAT_VRA IS NULL AND PA01.TYP IN ('O','P','S','D') ";
      
    }
    if(!nullStr(D)) {
      ctDateTime d=new ctDateTime(D);
      // Keeps records whose period contains the chosen date: from the date part of DAT_OD to the
      // date part of DAT_VRA, or of DAT_DO when DAT_VRA is null.
      if(d.ok()) 
        s1+=" AND (" + ctDateTime.sDate2SQL(D) + " BETWEEN " + " #datepart[DAT_OD] AND" + " #datepart[#nullvalue[DAT_VRA,DAT_DO]] ) ";
    }
    if(!nullStr(A)) {
      s1+=" AND " + " ( ID_AUTO=" + cApplet.string2int(A) + " ) ";
    }
    if(!nullStr(S)) {
      // The plate is upper-cased and then turned into a loose LIKE pattern by SPZ2SQL.
      S=S.toUpperCase();
      s1+=" AND " + " ( SPZ LIKE '" + SPZ2SQL(S) + "' ) ";
    }
    
    return sel+" AND "+s1;
  }
  /**
   * Keeps only ASCII letters and digits and puts % after each, so "2AB-3" gives "2%A%B%3%" and
   * matches plates with any characters between them. Null returns null; input with no letters or
   * digits gives an empty pattern.
   */
  public static String SPZ2SQL(String value) {
    if(value!=null) {
      String r="";
      for(int i=0;i<value.length();i++) {
        char c=value.charAt(i);
        if((c>='A' && c<='Z') || (c>='a' && c<='z') || (c>='0' && c<='9')) {
          r+=Character.toString(c);
          r+="%";
        }
      }
      return r;
    } else {
      return value;
    }
  }
  /**
   * Row colours keyed by the first letter of the REZERVACE column: P, R, O, D and S.
   */
  static Color colP=new Color(255,224,224); // červená
  static Color colR=new Color(255,255,160);
  static Color colO=new Color(224,224,255);
  static Color colD=new Color(224,224,224);
  static Color colS=new Color(224,255,224);
  public void iEdited(cControl source) {
    // The refresh is queued on the Swing event thread, so it runs after the current edit event has
    // finished.
    SwingUtilities.invokeLater(new Runnable() {       
      public void run() {
        tPA_BASIC_PA01.this.refreshSelect();
      }    
    });
    
  }
  public void iOnFetch(int row) {
    cApplet.string2int(__b.getTableText(row,idkod));
  }
  public void iDrawRowHeader(java.awt.Graphics g, int row, int yofs) {
    __b.iDrawRowHeader(g,row,yofs);
  }
  /**
   * The first five columns take the colour for isVYRAZENE or isODSTAVENE rows first; the type
   * column takes its type colour; all other cells keep the browse's own colour.
   */
  public Color iGetBkColor(boolean bInBlock,int column,int row) {
    Color c=__b.iGetBkColor(bInBlock,column,row);
    if(column<5 && isVYRAZENE(row)) return barvaVYRAZENE;
    if(column<5 && isODSTAVENE(row)) return barvaODSTAVENE;
    if(__b.modelId(column)==idtyp)  {
      String ff=__b.getTableText(row,idtyp);
      if(!nullStr(ff)) {
        if(ff.startsWith("P")) return colP;
        if(ff.startsWith("R")) return colR;
        if(ff.startsWith("D")) return colD;
        if(ff.startsWith("S")) return colS;
        if(ff.startsWith("O")) return colO;
      }
    }
    return c;
  }
  public void iSetObject(cBrowse b){}
  public boolean onMenu(cMenu menu) {
    switch(menu.menuId) {
      case 32:{
        int mi=__b.modelId();
        if(mi>=0) {
          // indexOf tests containment in the comma string, so any column name that is a substring
          // of "ID_AUTO,SPZ,VIN" opens the car form for the row's ID_AUTO.
          if("ID_AUTO,SPZ,VIN".indexOf(__b.cols[__b.modelId()].name)>-1) {
            PF f=applet.pf("pa_basic_auto",false);
            f.setText("A_KOD",__b.getNamedColText("ID_AUTO"));
            f.load();
            return true;
          } else if("PARTNER".indexOf(__b.cols[__b.modelId()].name)>-1) {
            PF f=applet.pf("NZA46",false);
            f.setText("PARTNER",__b.getNamedColText("PARTNER"));
            f.load();
            return true;
          }
        }
        return super.onMenu(menu); //obecna editace nahozena
      }  
      case tAUTA_EA01.MSG_RELS:{
        // Looks up the car's SC_ID and shows the related records; break then falls through to
        // return true.
        sql.SqlImme("SELECT SC_ID FROM PAAUTA WHERE A_KOD=" + __b.getNamedColText("ID_AUTO"),1);
        Services.showAutoRelated(sql.SqlImmeNextInt());
        break;
      } default : return super.onMenu(menu);
    }
    return true;
  }
  /**
   * A search typed into the SPZ column is converted with tZA01.SPZ2SQL; searches in other columns
   * pass through unchanged.
   */
  public String browseConvertSearched(String colName,String value) {
    if("SPZ".equals(colName)) {
      return tZA01.SPZ2SQL(value);
    } else {
      return value;
    }  
  }

}
