/*
 * Lets users book rows in a browse. The PB_KNIH button stamps DAT_KN and USR_KN on each selected
 * row that is not yet booked, then saves the form. Because the class is registered as the browse's
 * editor and deleter, it refuses edits and deletions on rows whose DAT_KN is filled. Adding rows
 * is disabled. On a form, validating SCHVAL_ZAK while VYDAL_ZAK is empty fills DAT_ZAK with
 * today's date and VYDAL_ZAK with the current user.
 */
package nortanor;

import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cUniEval;
import freelance.iBrowseDeleter;
import freelance.iBrowseEditor;

import java.awt.Component;

public class tZA_SCHVALPROT extends cUniEval implements iBrowseEditor,iBrowseDeleter
{
 cBrowse __b;

 @Override
  public void onCreate(String name)
  {
   super.onCreate(name);
   if (inBrowse())
    {
     __b=browse;
     // Registering this object makes the browse consult iOnEditCell and iOnDeleteRow below.
     __b.setEditor(this);
     __b.setDeleter(this);
     browse.prepareToolbar(40,false);
     browse.addRowDisabled=true;

     int x=2;

       cButton bk = new cButton();
       bk.setName("PB_KNIH");
       bk.setText("Zaknihovat označené");
       bk.setToolTipText("Zaknihování uzamkne záznam a zpřístupní jej pro použití na zakázce");
       toolbarAdd(x,10,175,20,bk);
       x+=177;
    }
  }

 @Override
  public boolean onValidate(String control)
  {
   if (!super.onValidate(control)) return false;

   if ("PB_KNIH".equals(control))
    {
     // A null selection does nothing. After confirmation, rows that already carry DAT_KN keep
     // their original date and user.
     int[] rows=__b.getSelectedRows();
     if (rows!=null)
      {
       if (cApplet.yesNoText("Skutečně chcete zaknihovat a uzamknout označené záznamy?"))
        {
         for (int i=0;i<rows.length;i++)
          {
           if (nullStr(__b.getNamedColText(rows[i],"DAT_KN")))
            {
             __b.setNamedColText(rows[i],"DAT_KN",ctDateTime.todayStr());
             __b.setNamedColText(rows[i],"USR_KN",cApplet.USER);
            }
          }
         // A single save covers all stamped rows; it also runs when every selected row was already
         // booked.
         __b.getForm().save();
        }
      }
    }

   else if ("SCHVAL_ZAK".equals(control) && nullStr(getText("VYDAL_ZAK")))
    {
     // These fields are filled only once, because the condition requires VYDAL_ZAK to be empty; a
     // later SCHVAL_ZAK validation keeps the first date and user.
     setText("DAT_ZAK",ctDateTime.todayStr());
     setText("VYDAL_ZAK",cApplet.USER);
    }
   return true;
  }

 // booked rows (DAT_KN filled) are locked against editing and deletion
 @Override
  public boolean iOnEditCell(cBrowse browse,Component cell)
  {
   return nullStr(__b.getNamedColText(__b.rowCurrent(),"DAT_KN"));
  }

 @Override
  public boolean iOnDeleteRow(cBrowse browse,int row)
  {
   return nullStr(__b.getNamedColText(row,"DAT_KN"));
  }
}
