/*
 * Builds a filter toolbar for the browse AUTA_V_EASL with three choice lists: model, discount and
 * kind. Whenever one of them gets a new selection, select rebuilds the browse's persistent WHERE
 * clause. The discount list is filled at creation, while the model list is loaded from NZ137 only
 * when it is first opened. For any other browse name no controls are added, and select does
 * nothing.
 */
package nortanor.auta;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cChoice;
import freelance.cForm;
import freelance.cLabel;
import freelance.cUniEval;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;

import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import swinglance.Control;

public class tSelectionToolbar extends cUniEval implements ItemListener
{

 String BROWSE_NAME;

 cBrowse __browse;
 cForm __form;

 cChoice MODELY;
 cChoice SLEVY;
 cChoice DRUHY;
 /**
  * Set by modelyLoad so the model query runs at most once per toolbar.
  */
 boolean modelyLoaded;

 /**
  * Maps each DRUHY item text to the one-letter STND code used in the filter; keys must match the
  * item texts exactly.
  */
 HashMap DRUHKODY=null;  /* ---> Kódy druhů podle jejich názvu */

 public void onCreate(String browseName)
 { super.onCreate(browseName);
   if (inBrowse())
   {
    __browse=browse;
    __form=browse.getForm();
    BROWSE_NAME=browseName;
    browse.prepareToolbar(30);

         if (browseName.equals("AUTA_V_EASL")) AUTA_V_EASL_INIT();

    // Applied immediately so the default kind shown in DRUHY filters the browse from the start.
    select();
    __form.uniEval=this;
  }
 }

 void modelyLoad()
 {
  if (modelyLoaded) return;  /* ---->  Už načteno  */
  cChoice z=MODELY;
  java.awt.Cursor cc=MODELY.getCursor();
  MODELY.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

  // Items are stored as "KOD - NAZEV", and AUTA_V_EASL_SELECT recovers the code by cutting at the
  // first " - ".
  sql.SqlImmeRows("SELECT DISTINCT KOD,NAZEV FROM NZ137 ORDER BY 1",2,-1);
  while(sql.result())
  { z.addItem(sql.SqlImmeNext()+" - "+sql.SqlImmeNext());
    sql.fetchNext();
  }
  modelyLoaded=true;
  MODELY.setCursor(cc);
  MODELY.updateUI();
  // Loading runs after the popup opened, so the list is reopened to show the new items. The
  // listener is attached only now, so the lazy load does not trigger select.
  MODELY.setPopupVisible(true);
  MODELY.addItemListener(this);
}

  void AUTA_V_EASL_INIT()
  {
   cChoice cmodely =MODELY =new cChoice();

   cChoice z;

   cmodely.addPopupMenuListener(new PopupMenuListener()
   {
    public void popupMenuCanceled(PopupMenuEvent e) { }
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { }
    // Deferred with invokeLater so the loading runs after the popup event has been handled.
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    { SwingUtilities.invokeLater(new Runnable() { public void run() { modelyLoad();}});
    }
   });
   cmodely.addItem("< bez výběru >");
   // Each group takes 218 pixels: label at x, choice at x+58, then 160 more before the next label,
   // placing labels at 2, 220, 438 and choices at 60, 278, 496.
   int x=2,y=2;
   cLabel r=new cLabel();
   toolbarAdd(x,y,56,21,r); r.setText("Model"); x+=58;
   toolbarAdd(x,y,140,21,z=cmodely); z.setText("< bez výběru >"); x+=58;
   SLEVY=z=new cChoice();
   z.addItem("< bez výběru >");
   sql.SqlImmeRows("SELECT DISTINCT KOD,NAZEVC FROM NZ173 ORDER BY 1",2,-1);
   while(sql.result())
   { z.addItem(sql.SqlImmeNext()+" - "+sql.SqlImmeNext());
     sql.fetchNext();
   }
   x+=102;
   toolbarAdd(x,y,56,21,r=new cLabel()); r.setText("Sleva");  x+=58;
   toolbarAdd(x,y,140,21,z); z.setText("< bez výběru >");  x+=58;
   z.addItemListener(this);

   DRUHY=z=new cChoice();
   z.addItem("< bez výběru >");
   z.addItem("Standardní");
   z.addItem("Nadstand.(výrobce)");
   z.addItem("Nadstand.(dealer)");
   z.addItem("Pro vybavení od dealera");
   z.addItem("Nepřípustné");
   z.addItem("Neurčeno");
   DRUHKODY=new HashMap();
   DRUHKODY.put("Standardní","S");
   DRUHKODY.put("Nadstand.(výrobce)","V");
   DRUHKODY.put("Nadstand.(dealer)","D");
   DRUHKODY.put("Pro vybavení od dealera","P");
   DRUHKODY.put("Nepřípustné","N");
   DRUHKODY.put("Neurčeno","X");
   x+=102;
   toolbarAdd(x,y,56,21,r=new cLabel()); r.setText("Druh");  x+=58;
   toolbarAdd(x,y,140,21,z); z.setText("Nadstand.(dealer)");  x+=58;
   z.addItemListener(this);

   // When pasting into an AUTA_EA01 form, the model choice is prefilled with that form's KMOD plus
   // " - ", so the code split in AUTA_V_EASL_SELECT still finds the separator.
   Control pasteTarget=__form.pasteTarget;
   if (pasteTarget!=null)
   { cForm f=cUniEval.getForm((java.awt.Component) pasteTarget);
     if (f!=null && f.getName().equalsIgnoreCase("AUTA_EA01")) cmodely.setText(f.getControl("KMOD").getText()+" - ");
   }
 }

  private static String quote(String s)
  {
   return s==null ? null : s.replaceAll("'","''");
  }

  boolean AUTA_V_EASL_SELECT()
  {
    String where=null;
    String kmod=null,kpro=null,kzna=null,kozn=null;
   cChoice bv =MODELY;
   String z;
  cChoice slevy=SLEVY;
     // The text must contain " - ", or substring gets -1 from indexOf and throws.
     if (!cApplet.nullStr(z=bv.getText()) && !"< bez výběru >".equals(z))
     { /* ---> Provedení, značka a výrobce k vybranému modelu */
       // The three queries run as one batch; each later one refers to the previous result through
       // its BATCH marker, walking from model to KPRO, KZNA and then KOZN.
       String[] batch=sql.SqlImmeBatch(
      "SELECT KPRO FROM NZ137 WHERE KOD='"+quote(kmod=z.substring(0,z.indexOf(" - ")))+"'"+"~"+
             "SELECT KZNA FROM NZ192 WHERE KOD='BATCH{1,1}'~"+
             "SELECT KOZN FROM NZ136 WHERE KOD='BATCH{2,1}'"  ) ;

     sql.SqlImmeSetBatchResult(batch[0]); kpro=sql.SqlImmeNext();
     sql.SqlImmeSetBatchResult(batch[1]); kzna=sql.SqlImmeNext();
     sql.SqlImmeSetBatchResult(batch[2]); kozn=sql.SqlImmeNext();

      where=cApplet.strcat(where," AND ","(KMOD='"+quote(kmod)+"' OR KPRO='"+quote(kpro)+"' OR KZNA='"+quote(kzna)+"' OR KOZN='"+quote(kozn)+"' OR ZDROJ='5')");
    }
    if (!cApplet.nullStr(z=slevy.getText()) && !"< bez výběru >".equals(z))
    { where=cApplet.strcat(where," AND ","KSLE='"+quote(z.substring(0,z.indexOf(" - ")))+"'");}

    if (!cApplet.nullStr(z=DRUHY.getText()) && !"< bez výběru >".equals(z))
    { where=cApplet.strcat(where," AND ","STND='"+DRUHKODY.get(z)+"'"); }

    // When nothing is chosen, where stays null and is passed as null.
    __browse.setPersistantWhereAndOrder(where,null);
    return true;
  }


   void select()
   {
         if (BROWSE_NAME.equals("AUTA_V_EASL")) AUTA_V_EASL_SELECT();
   }

 public void itemStateChanged(ItemEvent e)
 {
  // A change fires both a DESELECTED and a SELECTED event, so filtering only on SELECTED avoids
  // running the query twice.
  if (e.getStateChange()==ItemEvent.SELECTED) select();
 }

}
