/*
 * Stops a save until every inserted or modified row in the browse passes two checks on its
 * partner. onCreate keeps the browse only when the evaluator runs in a browse, and canSave relies
 * on that reference.
 */
package nortanor;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cUniEval;

import juno.cDokEval;

public class tNZ175 extends cUniEval {
cBrowse browseTable;

public void onCreate(String jmeno) {
  super.onCreate(jmeno);
  if (inBrowse()) {
    browseTable=browse;
  }
}

public boolean canSave() {
  if (!super.canSave())
    return false;
  
  String NEMEN_PART,EXTONLY,PARTNER;
  
  browseTable.rowCurrent();
  for (int r=0;r<browseTable.totalRows();r++) {
    int i=browseTable.getRowFlags(r);
    // flag 4 = row cleared, 1/2 = row inserted/modified
    if (!((i & 4) != 0) && ((i & 1) != 0 || (i & 2) != 0)) {
      
      // getNamedColText takes no row index, so the cursor is moved to row r, keeping the current
      // column, before the cells are read.
      browseTable.scrollTo(r,browseTable.colCurrent());
      
      NEMEN_PART=browseTable.getNamedColText("NEMEN_PART").toUpperCase();
      EXTONLY=browseTable.getNamedColText("EXTONLY").toUpperCase();
      PARTNER=browseTable.getNamedColText("PARTNER");

      // A NEMEN_PART beginning with A, in either case, needs a PARTNER. The first row that fails
      // shows a message and returns false, so later rows go unchecked.
      if (NEMEN_PART.startsWith("A") && nullStr(PARTNER)) {
        cApplet.okBox("Při zakázané změně partnera musí být zadán 'partner'","Chyba");
        return false;
      }
      // When EXTONLY begins with A, a partner that cDokEval.partnerInREGDPH accepts is rejected.
      if (EXTONLY.startsWith("A") && !nullStr(PARTNER) && cDokEval.partnerInREGDPH(PARTNER)) {
        cApplet.okBox("Pro druh 'Externí' musí být zadán jiný 'partner' - ne vlastní.","Chyba");
        return false;
      }
    }
  }
  
  return true;
}

}
