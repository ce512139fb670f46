/*
 * Adds a toolbar choice to a browse that switches between all rows and rows whose object belongs
 * to a document not yet booked. The choice becomes the browse's persistent where clause. Menu 32
 * on a document key column opens that document.
 */
package nortanor;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cChoice;
import freelance.cLabel;
import freelance.cMenu;
import freelance.cUniEval;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import juno.cDokForm;

public class tZA10_PRAC extends cUniEval implements ItemListener
{
     cBrowse __b;

     cChoice ZA;
     public void onCreate(String name)
     {
       super.onCreate(name);
	   if(inBrowse())
       {
       // __b is kept for select and onMenu, which run after creation.
       __b=browse;
       browse.prepareToolbar(40,false);

       // vyber zakazky
       ZA=new cChoice(); cLabel l;
       toolbarAdd(10,10,100,20,l=new cLabel());
         l.setText("Výběr zakázky");
       toolbarAdd(115,10,120,20,ZA);
         ZA.addItem("Nezaknihované");
         // The choice starts at "Vše"; a later selection fires itemStateChanged.
         ZA.addItem("Vše"); ZA.setText("Vše");
         ZA.addItemListener(this);
       }
     }

     void select()
     {
       String s=null;
       // "1=1" means no filter; the other branch keeps objects whose UC01 document has STAV null
       // or below 6, correlated to aliases p and C of the browse's own query.
       if(((String)ZA.getSelectedItem()).equals("Vše")) s="1=1";
       else s=" (p.idobj IN "+
                     "  (SELECT z.idobj FROM ZA02 Z, UC01 A "+
                     "WHERE  A.ROK=Z.ROK AND A.DDOK=Z.DDOK AND A.PREFIX=Z.PREFIX AND A.CDOK=Z.CDOK  "+
                     "AND A.ROK=C.ROK AND A.DDOK=C.DDOK AND A.PREFIX=C.PREFIX AND A.CDOK=C.CDOK  "+
                     "AND (A.STAV IS NULL OR A.STAV<6)))";
       __b.setPersistantWhereAndOrder(s,null);
     }
     //------------------------------- Editor -----------------------------------

     public void itemStateChanged(ItemEvent e)
     {
       // reaguji jen na vyber polozky
       if (e.getStateChange()!=ItemEvent.SELECTED) return;
       // The new where clause is applied through select on every selection.
       select();
     }
   @Override
   public boolean onMenu(cMenu menu)
   {
     switch(menu.menuId)
     {
       case 32:
           if(!nullStr(__b.getNamedColText("ROK")) && (__b.modelId()>=0) )
           {
              // A substring test on the comma list, so ROK, DDOK, PREFIX or CDOK, and any part of
              // the list, counts as a document column.
              if("ROK,DDOK,PREFIX,CDOK".indexOf(__b.cols[__b.modelId()].name)>-1){
                 cDokForm.edit(cApplet.string2int(__b.getNamedColText("ROK")),__b.getNamedColText("DDOK"),__b.getNamedColText("PREFIX"),cApplet.string2int(__b.getNamedColText("CDOK")));
                 return true;
              }
           }
           break;
       default: break;
     }
     return super.onMenu(menu);
   }
}
