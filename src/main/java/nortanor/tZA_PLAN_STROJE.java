/*
 * Adds two buttons above a browse of machines, and each opens a related browse, time fund or order
 * limits, for the current row's KOD. Both branches set WTXTableModel.noExec only while the window
 * is opened and reset it right after. They then give new rows KOD as their default value and
 * filter the opened browse to that KOD, doubling any quotes in it.
 */
package nortanor;

import freelance.WTXTableModel;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cUniEval;
import freelance.cibCol;

public class tZA_PLAN_STROJE extends cUniEval 
{
  cBrowse listBrowse;

  @Override
  public void onCreate(String name)
  {
    super.onCreate(name);
    if(!inBrowse()) return;
    cButton b;

    listBrowse=browse;
    browse.prepareToolbar(35,false);
    b=new cButton();b.setName("PB_FOND");b.setText("Časový fond...");toolbarAdd(7,2,140,21,b);
    b=new cButton();b.setName("PB_LIMIT");b.setText("Limity počtu zakázek...");toolbarAdd(148,2,140,21,b);
    
  }
  @Override
  public boolean onValidate(String fld)
  {
    if(!super.onValidate(fld))return false;
    if("PB_FOND".equals(fld))
    {
      WTXTableModel.noExec=true;
      cBrowse browse=applet.wtx("ZA_PLAN_FOND").browse;
      WTXTableModel.noExec=false;
      cibCol col=browse.cols[browse.colID("KOD")];
      String kod=listBrowse.getNamedColText("KOD");
      // New rows in the opened browse default to the selected machine, matching the filter set
      // below.
      col.defvalue=kod;
      browse.setPersistantWhereAndOrder("KOD='"+String.valueOf(kod).replace("'","''")+"'",null);
    }
    else if("PB_LIMIT".equals(fld))
    {
      WTXTableModel.noExec=true;
      cBrowse browse=applet.wtx("ZA_PLAN_LIMIT").browse;
      WTXTableModel.noExec=false;
      cibCol col=browse.cols[browse.colID("KOD")];
      String kod=listBrowse.getNamedColText("KOD");
      col.defvalue=kod;
      browse.setPersistantWhereAndOrder("KOD='"+String.valueOf(kod).replace("'","''")+"'",null);
    }
    return true;
  }
}
