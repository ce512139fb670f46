/*
 * Drives the vehicle browse. In browse mode it builds a toolbar of filter combos, fills them from
 * NZ153 and PAAUTA, and turns their choices into a WHERE clause through getSelect. refreshSelect
 * sets that clause on the browse at creation and on each selection change, and iGetWhere returns
 * it joined with the table's static condition. The evaluator also tints rows of scrapped or parked
 * vehicles, converts SPZ searches, and handles menu items for the usage-calendar closing date and
 * related records.
 */
package nortanor.pa;

import fastx.FastXSql;
import fastx.ctDateTime;

import freelance.WTXTableModel;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cChoice;
import freelance.cLabel;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.iBrowseLoader;
import freelance.iBrowseVisualiser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;

import nortanor.auta.Services;
import nortanor.auta.tAUTA_EA01;
import nortanor.tZA01;

public class tPA_BASIC_AUTO extends cUniEval implements ItemListener,iBrowseVisualiser,iBrowseLoader {

  static Color barvaVYRAZENE = new Color(224, 224, 224);
  static Color barvaODSTAVENE = new Color(255, 255, 160);
  static Color barvaKONFLIKT = new Color(255, 224, 224);

  /**
   * Set in onCreate only when running in a browse; the filter, colouring and menu methods
   * dereference it, so they rely on that mode.
   */
  protected cBrowse __b;

  protected cChoice
    POBOCKA,
    STRED,
    FORMA_UZ,
    SKRYTE,
    VYRAZENE,
    ODSTAVENE,
    VOLNE,
    ROK;

  /**
   * Pozice kursoru pro pridavani komponent.
   */
  protected int cx=2, cy=2;

  /**
   * Prevod nazvu na jednoznakove kody.
   */
  protected static HashMap ZARAZ=new HashMap();
  long db;

  static {
    // Two pairs of codes differ only in case: FL gives 'F' and FM gives 'f', Půjčovna gives 'P'
    // and převody gives 'p'. The codes are therefore case-sensitive.
    ZARAZ.put("Půjčovna","P");
    ZARAZ.put("Demo","D");
    ZARAZ.put("Na prodej","N");
    ZARAZ.put("Leasing","L");
    ZARAZ.put("OL","O");
    ZARAZ.put("FL","F");
    ZARAZ.put("FM","f");
    ZARAZ.put("převody","p");
  }

  /**
   * Places a right-aligned label and a combo, both 21 high, at the cursor and advances cx. From
   * cx=2 with lw=63 and cw=56, the label sits at 2, the combo at 67, and the next control at 127.
   */
  protected cChoice addCmb(String txt, int lw, int cw) {
    cLabel l=new cLabel(); l.setHorizontalAlignment(cLabel.RIGHT); l.setText(txt);
    toolbarAdd(cx,cy,lw,21,l);
    cx+=lw+2;
    cChoice c=new cChoice();
    toolbarAdd(cx,cy,cw,21,c);
    cx+=cw+4;
    return c;
  }

  protected void prepareToolbar() {
    browse.prepareToolbar(53);
    cx=2;
  }

  public void onCreate(String name) {
    super.onCreate(name);
    if (inBrowse()) {
      __b=browse;
      __b.setVisualiser(this);
      __b.setLoader(this);

      prepareToolbar();
      POBOCKA=addCmb("Pobočka",63,56); POBOCKA.setToolTipText("Vybere vozy na této pobočce a vozy, které má tato pobočka k Dispozici.");
      STRED=addCmb("Středisko",63,105); STRED.setToolTipText("Vybere vozy na tomto středisku a vozy, které má toto středisko k Dispozici.");
      FORMA_UZ=addCmb("Forma užívání",84,140);
      SKRYTE=addCmb("Skryté",49,49);
      ODSTAVENE=addCmb("Odstavené",70,49);
      VYRAZENE=addCmb("Vyřazené",63,49);
      VOLNE=addCmb("Volné",49,49);
      ROK=addCmb("Rok",42,56);

      // SKRYTE can be changed only by users holding one of these two rights.
      if (!cUniEval.acmGranted("AUTA_PA|SPEA|")&&!cUniEval.acmGranted("AUTA_PA|SVEA|")) {
        SKRYTE.setEnabled(false);
      } else {
        SKRYTE.setEnabled(true);
      }
      String zavod=null;
      // The user's branch, found through the cost centre tied to their system name, preselects
      // POBOCKA when a match exists.
      sql.SqlImme("select ZAVOD from nz153 a, nz401 b where b.stred =a.kod and #USER[]=#upper[B.SYSTNAME]",1);
      if (sql.result()) {
        zavod=sql.SqlImmeNext();
      }
      POBOCKA.addItem("Vše");
      sql.SqlImmeRows("SELECT DISTINCT ZAVOD FROM NZ153 ORDER BY ZAVOD",1,-1);
      while (sql.result()) {
        POBOCKA.addItem(sql.SqlImmeNext());
        sql.fetchNext();
      }
      if (zavod!=null) POBOCKA.setText(zavod);
      STRED.addItem("Vše");
      // getSelect takes the text before the first '/' of the chosen item as the cost-centre code.
      sql.SqlImmeRows("SELECT KOD ## '/ ' ## NAZEV FROM NZ153 ORDER BY KOD",1,-1);
      while (sql.result()) {
        STRED.addItem(sql.SqlImmeNext());
        sql.fetchNext();
      }
      FORMA_UZ.addItem("Vše");
      sql.SqlImmeRows("SELECT DISTINCT FORMA_UZIV FROM PAAUTA ORDER BY FORMA_UZIV",1,-1);
      while (sql.result()) {
        FORMA_UZ.addItem(sql.SqlImmeNext());
        sql.fetchNext();
      }
      SKRYTE.addItem("Ne");
      SKRYTE.addItem("Vše");
      SKRYTE.addItem("Ano");
      VYRAZENE.addItem("Ne");
      VYRAZENE.addItem("Vše");
      VYRAZENE.addItem("Ano");
      ODSTAVENE.addItem("Ne");
      ODSTAVENE.addItem("Vše");
      ODSTAVENE.addItem("Ano");
      VOLNE.addItem("Vše");
      VOLNE.addItem("Ano");
      VOLNE.addItem("Ne");
      ROK.addItem("Vše");
      // Lists ten years downward from two years ahead: for current year Y, the items run from Y+2
      // to Y-7.
      ctDateTime d=ctDateTime.today();
      int y=d.year()+2;
      for (int i=0;i<10;i++) ROK.addItem(Integer.toString(y--));
      
      // Listeners are attached only after the combos are filled and preset, so that filling and
      // presetting do not each trigger refreshSelect. When a paste target exists, no filter is set
      // at this point.
      if (getPasteTargetForm()==null) refreshSelect();

      SKRYTE.addItemListener(this);
      POBOCKA.addItemListener(this);
      FORMA_UZ.addItemListener(this);
      STRED.addItemListener(this);
      ODSTAVENE.addItemListener(this);
      VYRAZENE.addItemListener(this);
      VOLNE.addItemListener(this);
      ROK.addItemListener(this);

    }
  }

  public void itemStateChanged(ItemEvent e) {
    if (e.getStateChange()==ItemEvent.SELECTED) refreshSelect();
  }

  protected void refreshSelect() {
    __b.setPersistantWhereAndOrder(getSelect(),null);
  }
  protected String getSelect() {
    String ch1,ch2,ch3,ch4,ch5,ch6;
    String skryte = SKRYTE.getText();
    String odstavene = ODSTAVENE.getText();
    String vyrazene = VYRAZENE.getText();
    String formauz = FORMA_UZ.getText();
    String pobocka = POBOCKA.getText();
    String stred = STRED.getText();
    String volne = VOLNE.getText();
    String rok = ROK.getText();

    // Each filter set to Vše becomes 1=1, so the AND chain at the end stays valid whatever is
    // chosen; "Ne" also matches NULL flags.
    if ("Vše".equals(skryte))
      ch1="1=1";
    else if ("Ano".equals(skryte))
      ch1=" A.SKRYT='A'";
    else
      ch1="(A.SKRYT='N' OR A.SKRYT IS NULL)";

    if ("Vše".equals(odstavene))
      ch2="1=1";
    else if ("Ano".equals(odstavene))
      ch2=" A.ODSTAVENE='A'";
    else
      ch2="(A.ODSTAVENE='N' OR A.ODSTAVENE IS NULL)";

    // Scrapped means PREV_DAT or PROD_DAT is set, the same test that isVYRAZENE applies to a shown
    // row for colouring.
    if ("Vše".equals(vyrazene))
      ch3="1=1";
    else if ("Ano".equals(vyrazene))
      ch3=" (A.PREV_DAT IS NOT NULL OR A.PROD_DAT IS NOT NULL)";
    else
      ch3="(A.PREV_DAT IS NULL AND A.PROD_DAT IS NULL)";
    
    // A vehicle counts as busy if any of its PA01 records has no return date or has TYP 'D'; "Ano"
    // selects the vehicles outside that set.
    if ("Vše".equals(volne))
      ch4="1=1";
    else if ("Ne".equals(volne))
      ch4=" A.A_KOD IN (SELECT DISTINCT ID_AUTO FROM PA01 WHERE DAT_VRA IS NULL OR TYP='D')";
    else
      ch4=" NOT A.A_KOD IN (SELECT DISTINCT ID_AUTO FROM PA01 WHERE DAT_VRA IS NULL OR TYP='D')";
    
    if ("Vše".equals(rok)) {
      ch5="1=1";
    } else {
      // Matches vehicles that have a PA01 record whose year span, from DAT_OD to DAT_DO, includes
      // the chosen year.
      ch5=" A.A_KOD IN (SELECT DISTINCT ID_AUTO FROM PA01 WHERE "+rok+" BETWEEN #year[DAT_OD] AND #year[DAT_DO])";
    }
    
    if ("Vše".equals(formauz))
      ch6="1=1";
    else
      ch6="A.FORMA_UZIV='"+formauz+"'";

    String ch7;
    // A branch matches vehicles whose cost centre belongs to it, and also vehicles currently out
    // on an unreturned TYP 'D' or 'S' record whose cost centre belongs to it.
    if ("Vše".equals(pobocka))
      ch7="1=1";
    else
      ch7=
        "(A.STRED IN (SELECT KOD FROM NZ153 WHERE ZAVOD='"+pobocka+"')"+
        " OR "+
        "(A.A_KOD IN (SELECT ID_AUTO FROM PA01 WHERE TYP in ('D','S') AND DAT_VRA IS NULL AND STRED IN (SELECT KOD FROM NZ153 WHERE ZAVOD='"+pobocka+"')))"+
        ")";

    String ch8;
    if ("Vše".equals(stred))
      ch8="1=1";
    else {
      // For the item "120/ X" the code is "120"; Vše never reaches this line, since it has no '/'.
      String kod=stred.substring(0,stred.indexOf('/'));
      ch8=
        "( A.STRED='"+kod+"' OR A.A_KOD IN (SELECT ID_AUTO FROM PA01 WHERE TYP in ('D','S') AND DAT_VRA IS NULL AND STRED='"+kod+"' ))";
    }
    return
      ch3+" AND "+
      ch2+" AND "+
      ch1+" AND "+
      ch6+" AND "+
      ch7+" AND "+
      ch8+" AND "+
      ch4+" AND "+
      ch5;
  }

  protected void copySetupFrom(tPA_BASIC_AUTO ev) {
    POBOCKA.setText(ev.POBOCKA.getText());
    STRED.setText(ev.STRED.getText());
    FORMA_UZ.setText(ev.FORMA_UZ.getText());
    SKRYTE.setText(ev.SKRYTE.getText());
    VYRAZENE.setText(ev.VYRAZENE.getText());
    ODSTAVENE.setText(ev.ODSTAVENE.getText());
    VOLNE.setText(ev.VOLNE.getText());
    ROK.setText(ev.ROK.getText());
  }

  public void iSetObject(cBrowse b) {
  }

  public void iDrawRowHeader(Graphics g, int row, int y) {
  }

  public Color iGetBkColor(boolean selected, int col, int row) {
    // The browse's own colour stays for columns 3 and up and for unflagged rows; scrapped takes
    // precedence over parked when both apply.
    Color c = __b.iGetBkColor(selected, col, row);
    if (col<3 && isVYRAZENE(row)) return barvaVYRAZENE;
    if (col<3 && isODSTAVENE(row)) return barvaODSTAVENE;
    return c;
  }

  public boolean isVYRAZENE(int row) {
    String x=__b.getTableText(row,__b.colID("PROD_DAT"));
    String y=__b.getTableText(row,__b.colID("PREV_DAT"));
    if (!nullStr(x) || !nullStr(y)) return true;
    return false;
  }
  public boolean isODSTAVENE(int row) {
    String x=__b.getTableText(row,__b.colID("ODSTAVENE"));
    if ("A".equals(x)) return true;
    return false;
  }

  public String iGetWhere(cBrowse b) {
    String oldstaticwhere=((WTXTableModel)b.getTable().getModel()).staticWhere;
    String whereClause=getSelect();
    // The table's static condition is appended unless its text already appears inside the filter,
    // so it is never added twice.
    if ((oldstaticwhere!=null) && (whereClause.indexOf(oldstaticwhere)>-1)) oldstaticwhere=null; else
      if (oldstaticwhere!=null) whereClause=whereClause+" AND "+oldstaticwhere;
    return whereClause;
  }

  public String iGetOrderBy(cBrowse b) {
    return null;
  }

  public String browseConvertSearched(String col, String text) {
    if ("SPZ".equals(col)) return tZA01.SPZ2SQL(text);
    return text;
  }

  public boolean onMenu(cMenu m) {
    switch (m.menuId) {
      case 100000:
        // If PA00() returns false, execution falls through into case MSG_RELS. As written, PA00()
        // always returns true.
        if (PA00()) return true;
      case tAUTA_EA01.MSG_RELS:
        // Looks up SC_ID of the vehicle in the current row and shows its related records.
        sql.SqlImme("SELECT SC_ID FROM PAAUTA WHERE A_KOD="+__b.getNamedColText("A_KOD"),1);
        Services.showAutoRelated(sql.SqlImmeNextInt());
        return true;
      default:
        return super.onMenu(m);
    }
  }

  public static boolean PA00() {
    FastXSql sql=cApplet.sql();
    // The proposed new closing time keeps the first 14 characters of the current timestamp string
    // and appends "00".
    String
     akt=ctDateTime.nowStr(),
     posledni="",
     nove=akt.substring(0,14)+"00";
    // The latest closing date is the DATUM of the PA00 row with the highest ID; it stays empty if
    // no row exists.
    sql.SqlImme("SELECT DATUM FROM PA00 WHERE ID=(SELECT MAX(ID) FROM PA00)",1);
    if (sql.result()) posledni=sql.SqlImmeNext();
    // Only holders of this right may set a new date, which is sent with the previous one to the
    // pa_basic_services call; a non-null reply counts as success. Other users only see the current
    // state.
    if (cUniEval.acmGranted("AUTA_PA|SPEA|")) {
      String[] pars;
      pars=applet.inputParams("PA - Datum uzavření kalendáře","aktuální~nové",posledni+"~"+nove,"NDN~ND","OK uloží nové datum uzavření kalendáře využití.Před toto datum nepůjde pořídit nový záznam do kalendáře využití.");
      if (pars!=null) {
        Object r=null;
        r=cApplet.fastX().DX("..\\..\\juno_ford\\x\\pa_basic_services",par("_act","uzavri_kalendar")+par("DATUM",pars[1])+par("POSLEDNI_DATUM",pars[0]));
        if (r!=null) cApplet.okBox("Kalendář uzavřen k "+pars[1]+".","PA - Informace");
      }
    } else {
      if ("".equals(posledni)) cApplet.okBox("Kalendář využití není uzavřen.","PA - Informace"); else
        cApplet.okBox("Kalendář využití je k <b>"+posledni+"</b> uzavřen.","PA - Informace");
    }
    return true;
  }


}
