/*
 * Registers itself as the browse's cell editor, keeps SLEVA and SLEVAD linked by the current high
 * rate, and locks certain discount columns depending on each row's K_P value.
 */
package nortanor.auta;

import freelance.cBrowse;
import freelance.iBrowseEditor;

import juno.cDokEval;

public class tNZAuta_Slevy extends tAutaHierarchie implements iBrowseEditor
{

 public void onCreate(String view)
 {
  super.onCreate(view);
  if (inBrowse())
  {
   __b=browse;
   __b.setEditor(this);
  }
 }

 public boolean onValidate(String col)
 {
   if (!super.onValidate(col))
     return false;
   if (col.equals("SLEVA"))
     setDouble("SLEVAD",getDouble("SLEVA")*(100.0+cDokEval.DPHHi())/100.0);
   else if (col.equals("SLEVAD"))
     setDouble("SLEVA",getDouble("SLEVAD")/(100.0+cDokEval.DPHHi())*100.0);
   return true;
 }

 public boolean iOnEditCell(cBrowse browse,java.awt.Component editComp)
 {
  String kP= browse.getTableDataText(browse.rowCurrent(),browse.colID("K_P"));
  String col=browse.cols[browse.modelId()].name;
  // Commas around both the list and the column name make only whole names match; returning false
  // keeps the cell from being edited.
  if ("P".equals(kP) && (",SLEVAD,SLEVA_D,SLEVA,SLEVA_X,".indexOf(","+col+",")!=-1)) return false;
  if ("K".equals(kP) && (",SLEVAP,SLEVAP_D,SLEVAP_X,".indexOf(","+col+",")!=-1)) return false;
  return true;
 }

}
