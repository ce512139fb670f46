/*
 * Builds a panel whose read-only rich text renders HTML with a column of labelled drop-down
 * choices and one edit field, fills most choices from database queries when they are opened, and
 * returns the selected codes through getters. The constructor assembles the HTML in t, and refresh
 * renders it, looks each component up by its name attribute and wires this panel as listener.
 * Opening a choice's popup sets LOADMENU and defers choiceLoad, which queries that choice once
 * until its INI_ flag is cleared. Selecting a choice that others depend on clears their flags and
 * lists, so their next popup reloads them. Each KOD_ vector holds the codes for its choice's
 * database items.
 */
package nortanor.auta;

import fastx.FastXSql;

import freelance.cApplet;
import freelance.cChoice;
import freelance.cEdit;
import freelance.cForm;
import freelance.plus.controls.cRichText;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import swinglance.Form;

public class tAutoFindExtra extends JPanel implements PopupMenuListener,ItemListener
{
/**
 * Static, so one value serves every instance; refresh uses it to preselect the manufacturer choice
 * when it matches a loaded code.
 */
public static String DEFAULT_VYROBCE=null;              public static void setDEFAULT_VYROBCE(String s)                  { DEFAULT_VYROBCE=s; }

public cRichText T;

 CCH SRCH_VYROBCE;
 CCH SRCH_ZMODEL;
 CCH SRCH_MODEL;
 CCH SRCH_ROK1;
 cEdit SRCH_ROK2;
 CCH SRCH_PROVEDENI;
 CCH SRCH_VERZE;
 CCH SRCH_PREVODOVKA;
 CCH SRCH_KAROSERIE;
 CCH SRCH_PALIVO;
 CCH SRCH_MOTOR;
 /**
  * An INI_ flag is true once its choice has been filled; refresh and itemStateChanged clear them
  * so the next popup queries again.
  */
 boolean INI_VYROBCE,INI_ZMODEL,INI_MODEL,INI_PROVEDENI,INI_KAROSERIE,INI_MOTOR,INI_ROK1;
 boolean INI_VERZE,IS_VERZE;
/**
 * Code at index i belongs to choice item i+1, because item 0 is "Vše"; the getters and queries
 * rely on this offset.
 */
Vector KOD_VYROBCE=new Vector(),
       KOD_ZMODEL=new Vector(),
       KOD_MODEL=new Vector(),
       KOD_PROVEDENI=new Vector(),
       KOD_VERZE=new Vector(),
       KOD_KAROSERIE=new Vector(),
       KOD_MOTOR=new Vector(),
       KOD_ROK1=new Vector();

/**
 * Kept without the closing table tag, so refresh can append the optional search row before closing
 * it.
 */
String t;
String srch=         "<tr><td><br>&nbsp;&nbsp;<a href=\"unieval:autoFindExtra_Search\">[Vyhledat]</a></td></tr>";
/**
 * Tells choiceLoad which choice to fill; set just before each call.
 */
CCH LOADMENU;

/**
 * Indexed by the selected item of the matching fixed choice, in the order refresh adds them; index
 * 0 ("Vše") maps to null.
 */
String []pal={null,"B","N","X","L"};
String []pre={null,"M5","M6","A4","A5","A6"};

/**
 * Shows every row and decides only whether the row keyed by verze appears.
 */
public tAutoFindExtra(boolean verze)
{this(true,true,verze,true,true,true,true,true);}

public tAutoFindExtra()
{this(true,true,true,true,true,true,true,true);}

public void refresh(boolean srch_button)
{
 // Each call rebuilds the panel from t, so the choices are new, empty objects whose lists load anew. They
 // are fetched again by their object names, and the listeners and fixed items are added to them.
 T.setText(t+(srch_button?srch:"")+"</table>");
 // A flag left true would make choiceLoad skip filling the new, empty choice.
 INI_VYROBCE=INI_ZMODEL=INI_MODEL=INI_PROVEDENI=INI_KAROSERIE=INI_MOTOR=INI_ROK1=INI_VERZE=false;
 for (Vector k : new Vector[]{KOD_VYROBCE,KOD_ZMODEL,KOD_MODEL,KOD_PROVEDENI,KOD_VERZE,KOD_KAROSERIE,KOD_MOTOR,KOD_ROK1}) k.clear();
 SRCH_VYROBCE=(CCH)Form.getComponent(T,"SRCH_VYROBCE");
 SRCH_ZMODEL=(CCH)Form.getComponent(T,"SRCH_ZMODEL");
 SRCH_MODEL=(CCH)Form.getComponent(T,"SRCH_MODEL");
 SRCH_ROK1=(CCH)Form.getComponent(T,"SRCH_ROK1");
 SRCH_ROK2=(cEdit)Form.getComponent(T,"SRCH_ROK2");
 SRCH_PROVEDENI=(CCH)Form.getComponent(T,"SRCH_PROVEDENI");
 SRCH_PREVODOVKA=(CCH)Form.getComponent(T,"SRCH_PREVODOVKA");
 SRCH_KAROSERIE=(CCH)Form.getComponent(T,"SRCH_KAROSERIE");
 SRCH_PALIVO=(CCH)Form.getComponent(T,"SRCH_PALIVO");
 SRCH_MOTOR=(CCH)Form.getComponent(T,"SRCH_MOTOR");
 if (IS_VERZE) SRCH_VERZE=(CCH)Form.getComponent(T,"SRCH_VERZE");
 // Added first so index 0 means no filter and loaded items start at index 1.
 SRCH_VYROBCE.addItem("Vše");
 SRCH_VYROBCE.addItemListener(this);
 // Only choices whose selection narrows others get an item listener here; ROK1 and VERZE get
 // theirs in choiceLoad.
 if (SRCH_ZMODEL  !=null) SRCH_ZMODEL.addItemListener(this);
 if (SRCH_MODEL  !=null) SRCH_MODEL.addItemListener(this);
 if (SRCH_PROVEDENI  !=null) SRCH_PROVEDENI.addItemListener(this);
 // Popup listeners go only on database-filled choices; PALIVO and PREVODOVKA get fixed items below
 // instead.
 SRCH_VYROBCE.addPopupMenuListener(this);
 if (SRCH_ZMODEL  !=null) SRCH_ZMODEL.addPopupMenuListener(this);
 if (SRCH_MODEL  !=null) SRCH_MODEL.addPopupMenuListener(this);
 if (SRCH_PROVEDENI  !=null) SRCH_PROVEDENI.addPopupMenuListener(this);
 if (SRCH_KAROSERIE  !=null) SRCH_KAROSERIE.addPopupMenuListener(this);
 if (SRCH_MOTOR  !=null) SRCH_MOTOR.addPopupMenuListener(this);
 if (SRCH_ROK1  !=null) SRCH_ROK1.addPopupMenuListener(this);
 if (IS_VERZE) {SRCH_VERZE.addItem("Vše");SRCH_VERZE.addPopupMenuListener(this);}
 if (SRCH_KAROSERIE  !=null) SRCH_KAROSERIE.addItem("Vše");
 if (SRCH_PALIVO  !=null) {
                           SRCH_PALIVO.addItem("Vše");
                           SRCH_PALIVO.addItem("Benzin");
                           SRCH_PALIVO.addItem("Diesel");
                           SRCH_PALIVO.addItem("Super 98");
                           SRCH_PALIVO.addItem("LPG");}
 if (SRCH_PREVODOVKA  !=null) {
                           SRCH_PREVODOVKA.addItem("Vše");
                           SRCH_PREVODOVKA.addItem("Manuál 5 st.");
                           SRCH_PREVODOVKA.addItem("Manuál 6 st.");
                           SRCH_PREVODOVKA.addItem("Automat 4 st.");
                           SRCH_PREVODOVKA.addItem("Automat 5 st.");
                           SRCH_PREVODOVKA.addItem("Automat 6 st.");
                           }

 // Loads the manufacturer list at once so the default can be found. If its code sits at
 // KOD_VYROBCE index 2, item 3 is selected; choiceLoad has re-added the item listener by then, so
 // this selection triggers the same resets as a user choice.
 if (DEFAULT_VYROBCE!=null)
 {
  LOADMENU=SRCH_VYROBCE;
  choiceLoad(false);
  LOADMENU=null;
  int idx=KOD_VYROBCE.size(),ii;
  for (ii=0; ii<idx; ii++) if (DEFAULT_VYROBCE.equals(KOD_VYROBCE.get(ii))) break;
  if (ii<idx) SRCH_VYROBCE.setSelectedIndex(ii+1);
 }
}

public tAutoFindExtra(
    boolean zmodel,
    boolean proveden,
    boolean verze,
    boolean motor,
    boolean prevodovka,
    boolean karoserie,
    boolean rok,
    boolean palivo
    )
 {
 setLayout(new BorderLayout());

 IS_VERZE=verze;
 T=new cRichText();
 T.setEditable(false);
 add(T,BorderLayout.CENTER);
 // Each object tag names an inner class as classid and a name that refresh looks up; the zmodel
 // flag adds both model rows and rok adds both year rows.
 t=
       "<table cellpadding=0 width=\"100%\">"+
       "<tr><td><b>Značka</b><br><object classid=nortanor.auta.tAutoFindExtra$CCH name=SRCH_VYROBCE></td></tr>"+
        (zmodel?"<td><b>Základní model</b><br><object classid=nortanor.auta.tAutoFindExtra$CCH name=SRCH_ZMODEL></td></tr>":"")+
        (zmodel?"<td><b>Model</b><br><object classid=nortanor.auta.tAutoFindExtra$CCH name=SRCH_MODEL></td></tr>":"")+
        (proveden?"<tr><td><b>Provedení</b><br><object classid=nortanor.auta.tAutoFindExtra$CCH name=SRCH_PROVEDENI></td></tr>":"")+
        (IS_VERZE?"<tr><td><b>Verze</b><br><object classid=nortanor.auta.tAutoFindExtra$CCH name=SRCH_VERZE></td></tr>":"")+
        (motor?"<tr><td><b>Motor</b><br><object classid=nortanor.auta.tAutoFindExtra$CCH name=SRCH_MOTOR></td></tr>":"")+
        (prevodovka?"<tr><td><b>Převodovka</b><br><object classid=nortanor.auta.tAutoFindExtra$CCH name=SRCH_PREVODOVKA></td></tr>":"")+
        (karoserie?"<tr><td><b>Karoserie</b><br><object classid=nortanor.auta.tAutoFindExtra$CCH name=SRCH_KAROSERIE></td></tr>":"")+
        (rok?"<td><b>Rok od</b><br><object classid=nortanor.auta.tAutoFindExtra$CCH name=SRCH_ROK1></td></tr>":"")+
        (rok?"<td><b>Rok do</b><br><object classid=nortanor.auta.tAutoFindExtra$CE name=SRCH_ROK2></td></tr>":"")+
        (palivo?"<tr><td><b>Palivo</b><br><object classid=nortanor.auta.tAutoFindExtra$CCH name=SRCH_PALIVO></td></tr>":"");
  refresh(true);
 }//end of "tAutoFindExtra"


// builds the model condition; item 0 of each choice is "Vše", so codes are offset by one
String KZNA_modelPodm(String tab)
{
if (tab==null) tab="";
// A selected model takes precedence: with SRCH_MODEL at index 3 the condition is on
// KOD_MODEL.get(2); otherwise the model line's codes are used through a subquery.
int modIdx=SRCH_MODEL!=null?SRCH_MODEL.getSelectedIndex():0;
if (modIdx>0) return tab+"KZNA='"+KOD_MODEL.get(modIdx-1)+"'";
int gmodIdx=SRCH_ZMODEL!=null?SRCH_ZMODEL.getSelectedIndex():0;
if (gmodIdx>0) return tab+"KZNA IN (SELECT KOD FROM NZ136 WHERE KZMO='"+KOD_ZMODEL.get(gmodIdx-1)+"')";
// An always-false condition, so dependent queries return no rows until a model or model line is
// chosen.
return "1=2";
}

// fills LOADMENU from the database once, until its INI_ flag is reset
void choiceLoad(boolean skipLoad)
{
 boolean DONE=false;
 String q=null;
 Vector K=null;

 // Listeners are detached while items are added, so changes made by filling never reach
 // itemStateChanged and clear dependent choices.
 SRCH_VYROBCE.removeItemListener(this);
 if (SRCH_MODEL!=null) SRCH_MODEL.removeItemListener(this);

 if (LOADMENU==SRCH_VYROBCE)
  {
   q="SELECT KOD,NAZEV FROM NZ135 ORDER BY NAZEV";
   K=KOD_VYROBCE;
   // DONE keeps the old flag, and the flag is set before loading, so a second popup on the same
   // choice adds no duplicates.
   DONE=INI_VYROBCE;INI_VYROBCE=true;
  }
 else
  if (LOADMENU==SRCH_ZMODEL)
  {
   int lmindex=SRCH_VYROBCE.getSelectedIndex();
   // With no manufacturer chosen the code is empty, so the query uses an empty key.
   String m=lmindex>0?(String)KOD_VYROBCE.get(lmindex-1):"";
   q="SELECT KOD,NAZEV FROM NZ241 WHERE KOZN='"+m+"' ORDER BY NAZEV";
   K=KOD_ZMODEL;
   DONE=INI_ZMODEL;INI_ZMODEL=true;
  }
 else
  if (LOADMENU==SRCH_MODEL)
   {
    String poddoq;
    // The model list is narrowed by model line when that row exists, else directly by
    // manufacturer.
    if (SRCH_ZMODEL!=null)
    {
     int gmodIdx=SRCH_ZMODEL.getSelectedIndex();
     String gm=gmodIdx>0?(String)KOD_ZMODEL.get(gmodIdx-1):"";
     poddoq="KZMO='"+gm+"'";
    }
    else
    {
     int lmindex=SRCH_VYROBCE.getSelectedIndex();
     String m=lmindex>0?(String)KOD_VYROBCE.get(lmindex-1):"";
     poddoq="KOZN='"+m+"'";
    }
    q="SELECT KOD,NAZEV FROM NZ136 WHERE "+poddoq+" ORDER BY NAZEV";
    K=KOD_MODEL;
    DONE=INI_MODEL;INI_MODEL=true;
   }
  else
   if (LOADMENU==SRCH_PROVEDENI)
    {
     String q2=KZNA_modelPodm(null);
     q="SELECT KOD,NAZEV FROM NZ192 WHERE "+q2+" ORDER BY NAZEV";
     K=KOD_PROVEDENI;
     DONE=INI_PROVEDENI;INI_PROVEDENI=true;
    }
   else
   if (LOADMENU==SRCH_ROK1)
   {
    String q2=KZNA_modelPodm("B.");
    // Both columns are the year, so the stored code and the shown text are the same.
    q="SELECT DISTINCT A.ROKM,A.ROKM FROM NZ137 A,NZ192 B WHERE A.KPRO=B.KOD AND "+q2+" ORDER BY A.ROKM";
    K=KOD_ROK1;
    DONE=INI_ROK1;INI_ROK1=true;
   }
  else
      if (LOADMENU==SRCH_VERZE)
        {
           int lindex=SRCH_PROVEDENI.getSelectedIndex();
           String b=lindex>0?(String)KOD_PROVEDENI.get(lindex-1):"";
           q="SELECT KOD,NAZEV FROM NZ137 WHERE KPRO='"+b+"' ORDER BY NAZEV";
           K=KOD_VERZE;
           DONE=INI_VERZE;INI_VERZE=true;
         }
       else
        if (LOADMENU==SRCH_MOTOR)
            {
             String q2;
             q2=KZNA_modelPodm("PRO.");
             q="SELECT DISTINCT M.KOD,M.NAZEV FROM NZ122 M,NZ137 A,NZ192 PRO where M.KOD=A.KMOT AND A.KPRO=PRO.KOD AND "+q2+" ORDER BY M.NAZEV";
             K=KOD_MOTOR;
             DONE=INI_MOTOR;INI_MOTOR=true;
            }
         else
          if (LOADMENU==SRCH_KAROSERIE)
          {
            q="SELECT KOD,NAZEV FROM NZ171 ORDER BY NAZEV";
            K=KOD_KAROSERIE;
            DONE=INI_KAROSERIE;INI_KAROSERIE=true;
          }

 if (!DONE)
 {
  // With skipLoad true the flag is still set but no rows are added, so later popups also load
  // nothing until the flag is cleared.
  if (!skipLoad) {
                  FastXSql sql=cApplet.sql();
                  // Each row gives two values in order: the code goes into K and the name into the
                  // choice, keeping them aligned at offset one.
                  sql.SqlImmeRows(q,2,-1);
                  while (sql.result())
                  {
                   String kod=sql.SqlImmeNext();
                   String naz=sql.SqlImmeNext();
                   K.add(kod);
                   LOADMENU.addItem(naz);
                   sql.fetchNext();
                  }
                  }
  LOADMENU.updateUI();
 }
 SRCH_VYROBCE.addItemListener(this);
 if (SRCH_MODEL!=null) SRCH_MODEL.addItemListener(this);
 // The ROK1 and VERZE item listeners are added on every load, each after removing the one an
 // earlier load added, so this panel is registered once on those two choices.
 if (SRCH_ROK1!=null) { SRCH_ROK1.removeItemListener(this); SRCH_ROK1.addItemListener(this); }
 if (IS_VERZE) { SRCH_VERZE.removeItemListener(this); SRCH_VERZE.addItemListener(this); }
}//end of "choiceLoad"

public void popupMenuWillBecomeVisible(PopupMenuEvent e)
{
 // Only the source is stored now; loading runs later on the event thread, after the popup event
 // has been handled.
 LOADMENU=(CCH)e.getSource();
 SwingUtilities.invokeLater(new Runnable() {public void run() { choiceLoad(false); }});
}
public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
public void popupMenuCanceled(PopupMenuEvent e) {}

/**
 * Leaves a null choice alone; otherwise empties it and its codes and restores "Vše" at index 0.
 */
void resetChoice(cChoice a,Vector b) { if (a!=null) { a.clear();a.addItem("Vše");b.clear(); } }

public void itemStateChanged(ItemEvent e)
{
 Object ob=e.getSource();
 // Deselection events are ignored; only a new selection triggers a reset.
 if (e.getStateChange()==ItemEvent.SELECTED)
 {
  if (SRCH_VYROBCE==ob)
  {
   // Flags are cleared at once so the next popup reloads, while the lists are emptied later on the
   // event thread; KAROSERIE is not cleared because its query depends on no other choice.
   INI_VERZE=INI_ROK1=INI_MOTOR=INI_PROVEDENI=INI_MODEL=INI_ZMODEL=false;
   SwingUtilities.invokeLater(new Runnable() {public void run()
   { resetChoice(SRCH_ZMODEL,KOD_ZMODEL);
     resetChoice(SRCH_MODEL,KOD_MODEL);
     resetChoice(SRCH_PROVEDENI,KOD_PROVEDENI);
     resetChoice(SRCH_MOTOR,KOD_MOTOR);
     // ROK1 is emptied without adding "Vše", unlike the other choices.
     if (SRCH_ROK1!=null) { SRCH_ROK1.clear();KOD_ROK1.clear(); }
     if (IS_VERZE) { SRCH_VERZE.clear();SRCH_VERZE.addItem("Vše");KOD_VERZE.clear(); }
    }});
  }
  else if (SRCH_ZMODEL==ob)
  {
   // Same cascade one level down: manufacturer and model line keep their lists.
   INI_VERZE=INI_ROK1=INI_MOTOR=INI_PROVEDENI=INI_MODEL=false;
   SwingUtilities.invokeLater(new Runnable() {public void run()
   { resetChoice(SRCH_MODEL,KOD_MODEL);
     resetChoice(SRCH_PROVEDENI,KOD_PROVEDENI);
     resetChoice(SRCH_MOTOR,KOD_MOTOR);
     if (SRCH_ROK1!=null) { SRCH_ROK1.clear();KOD_ROK1.clear(); }
     if (IS_VERZE) { SRCH_VERZE.clear();SRCH_VERZE.addItem("Vše");KOD_VERZE.clear(); }
    }});
  }
  else if (SRCH_MODEL==ob)
  {
   INI_VERZE=INI_ROK1=INI_MOTOR=INI_PROVEDENI=false;
   SwingUtilities.invokeLater(new Runnable() {public void run()
    {resetChoice(SRCH_PROVEDENI,KOD_PROVEDENI);
     resetChoice(SRCH_MOTOR,KOD_MOTOR);
     if (SRCH_ROK1!=null) { SRCH_ROK1.clear();KOD_ROK1.clear(); }
     if (IS_VERZE) { SRCH_VERZE.clear();SRCH_VERZE.addItem("Vše");KOD_VERZE.clear(); }
    }});
  }
  else if (SRCH_PROVEDENI==ob)
      { INI_VERZE=false;
       SwingUtilities.invokeLater(new Runnable() {public void run()
        { if (IS_VERZE) { SRCH_VERZE.clear();SRCH_VERZE.addItem("Vše");KOD_VERZE.clear(); }
        }});
      }
      else if (SRCH_ROK1==e.getSource()) { if (SRCH_ROK2!=null) SRCH_ROK2.setText(SRCH_ROK1.getText()); }
 }//end of SELECTED

}//end of "itemStateChanged"


/**
 * Wraps a new panel in a cForm.Extra on the form's content pane and returns the panel so the
 * caller can read selections through the getters.
 */
static public tAutoFindExtra create(cForm f,boolean verze)
{
 tAutoFindExtra eb=new tAutoFindExtra(verze);

 cForm.Extra extr=new cForm.Extra(f,f.getContentPane(),"Výběr vozů",210,false);
 extr.internalFrameActivated(null);
 extr.setLayout(new BorderLayout());
 extr.add(eb,BorderLayout.CENTER);
 return eb;
}

/**
 * Same as the shorter create, but passes every row flag through to the constructor.
 */
static public tAutoFindExtra create(cForm f,boolean zmodel,boolean proveden,boolean verze,
                                            boolean motor,boolean prevodovka,boolean karoserie,boolean rok,boolean palivo)
{
 tAutoFindExtra eb=new tAutoFindExtra(zmodel,proveden,verze,motor,prevodovka,karoserie,rok,palivo);
 cForm.Extra extr=new cForm.Extra(f,f.getContentPane(),"Výběr vozů",210,false);
 extr.internalFrameActivated(null);
 extr.setLayout(new BorderLayout());
 extr.add(eb,BorderLayout.CENTER);
 return eb;
}

/**
 * Each code getter returns null for "Vše" (index 0) or no selection (-1); otherwise it applies the
 * offset, so index 4 returns KOD_ZMODEL.get(3). Only the ZMODEL and VERZE getters check for a null
 * choice.
 */
public String getZMODEL(){int selectedIndex =SRCH_ZMODEL!=null?SRCH_ZMODEL.getSelectedIndex():-1; return selectedIndex >0?(String)KOD_ZMODEL.get(selectedIndex -1):null;}
public String getMODEL(){int selectedIndex =SRCH_MODEL.getSelectedIndex(); return selectedIndex >0?(String)KOD_MODEL.get(selectedIndex -1):null;}
public String getPROVEDENI(){int selectedIndex =SRCH_PROVEDENI.getSelectedIndex(); return selectedIndex >0?(String)KOD_PROVEDENI.get(selectedIndex -1):null;}
public String getMOTOR(){int selectedIndex =SRCH_MOTOR.getSelectedIndex(); return selectedIndex >0?(String)KOD_MOTOR.get(selectedIndex -1):null;}
public String getVERZE(){int selectedIndex =SRCH_VERZE!=null?SRCH_VERZE.getSelectedIndex():-1; return selectedIndex >0?(String)KOD_VERZE.get(selectedIndex -1):null;}
public String getKAROSERIE(){int selectedIndex =SRCH_KAROSERIE.getSelectedIndex(); return selectedIndex >0?(String)KOD_KAROSERIE.get(selectedIndex -1):null;}
public String getVYROBCE(){int selectedIndex =SRCH_VYROBCE.getSelectedIndex(); return selectedIndex >0?(String)KOD_VYROBCE.get(selectedIndex -1):null;}
/**
 * Reads the shown text rather than a code; an empty string becomes null.
 */
public String getROK1(){String s=SRCH_ROK1.getText();if ("".equals(s)) s=null;return s;}
public String getROK2(){String s=SRCH_ROK2.getText();if ("".equals(s)) s=null;return s;}
/**
 * The fixed items map straight to the array, so the third item (index 2) returns pal[2], which is
 * "N", and index 0 returns null.
 */
public String getPALIVO(){int selectedIndex =SRCH_PALIVO.getSelectedIndex(); return selectedIndex >=0?pal[selectedIndex]:null;}
public String getPREVODOVKA(){int selectedIndex =SRCH_PREVODOVKA.getSelectedIndex(); return selectedIndex >=0?pre[selectedIndex]:null;}

/**
 * Named by the classid in the HTML so the rich text can create it as an embedded choice.
 */
static public class CCH extends cChoice {}
/**
 * Used for the second year field; it keeps the width at 190 for preferred, maximum and minimum
 * size and leaves the height to the superclass.
 */
static public class CE extends cEdit
{
public Dimension getPreferredSize() { Dimension d=super.getPreferredSize();d.width=190;return d; }
public Dimension getMaximumSize() { Dimension d=super.getMaximumSize();d.width=190;return d; }
public Dimension getMinimumSize() { Dimension d=super.getMinimumSize();d.width=190;return d; }
}

}//end of tAutoFindExtra
