/*
 * Adds three toolbar buttons to a browse. Each button opens a separate browse form that is
 * filtered to the KOD of the current row. The new form's first column takes that KOD as its
 * default value. Button presses arrive in onValidate under their component names.
 */
package nortanor;

import freelance.WTXTableModel;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cButton;
import freelance.cUniEval;

public class tNZ258_ALL extends cUniEval {
  cBrowse browseTable;
  
  public void onCreate(String jmeno) {
    super.onCreate(jmeno);
    
    if (inBrowse()) {
      browseTable=browse;
      
      browse.prepareToolbar(25,false);
      
      cButton PB;
      PB=new cButton(); PB.setName("PB_TCM"); PB.setText("Tech. celek - materiál"); toolbarAdd(7,2,175,21,PB);
      PB=new cButton(); PB.setName("PB_TCP"); PB.setText("Tech. celek - práce");    toolbarAdd(185,2,180,21,PB);
      PB=new cButton(); PB.setName("PB_TCK"); PB.setText("Tech. celek - kapaliny"); toolbarAdd(370,2,180,21,PB);
    }
  }
  
  public boolean onValidate(String cmp) {
    if (!super.onValidate(cmp))
      return false;

    if ("PB_TCM".equals(cmp)) {
      // noExec is a static flag shared through WTXTableModel. It is raised only around the wtx
      // call and lowered before the opened form's filter is set.
      WTXTableModel.noExec=true;
      cBrowseForm b=applet.wtx("NZ258_KUS_MAT");
      WTXTableModel.noExec=false;
      // KOD is placed inside quotes. For KOD ABC the filter is KOD_CELK='ABC'. The code is also
      // set as the default of the child browse's first column.
      b.browse.setPersistantWhereAndOrder("KOD_CELK='"+browseTable.getNamedColText("KOD")+"'",null);
      b.browse.cols[0].defvalue=browseTable.getNamedColText("KOD");
    }
    else if ("PB_TCP".equals(cmp)) {
      WTXTableModel.noExec=true;
      cBrowseForm b=applet.wtx("NZ258_KUS_PRA");
      WTXTableModel.noExec=false;
      b.browse.setPersistantWhereAndOrder("KOD_CELK='"+browseTable.getNamedColText("KOD")+"'",null);
      b.browse.cols[0].defvalue=browseTable.getNamedColText("KOD");
    }
    else if ("PB_TCK".equals(cmp)) {
      WTXTableModel.noExec=true;
      cBrowseForm b=applet.wtx("NZ258_KUS_FLU");
      WTXTableModel.noExec=false;
      b.browse.setPersistantWhereAndOrder("KOD_CELK='"+browseTable.getNamedColText("KOD")+"'",null);
      b.browse.cols[0].defvalue=browseTable.getNamedColText("KOD");
    }
    // Returns true for every component, including names not handled above.
    return true;
  }
}
