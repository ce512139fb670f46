/*
 * Adds a price-recalculation button to the toolbar. When it is pressed, pending changes are saved
 * and the user is asked to confirm. Then the server script nz258_precen.xr runs with the KOD of
 * the current row.
 */
package nortanor;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cUniEval;

public class tNZ_258_TYPC extends cUniEval {
cBrowse browseTable;

public void onCreate(String jmeno) {
  super.onCreate(jmeno);
  if (inBrowse()) {
    browseTable=browse;
    
    browse.prepareToolbar(25,false);
    cButton b=new cButton(); b.setName("PB_RECALC"); b.setText("Přepočet cen"); b.setToolTipText("pracuje s aktuálním řádkem (typem ceny)"); toolbarAdd(2,2,140,20,b);
  }
}

public boolean onValidate(String jmeno) {
  if (!super.onValidate(jmeno))
    return false;
  if ("PB_RECALC".equals(jmeno)) {
    // KOD is read before checkModifyAndSave runs, so the row that was current when the button was
    // pressed is the one sent.
    String typc=browseTable.getNamedColText("KOD");
    // Short-circuits: if saving fails, no question is asked and nothing runs.
    if (browseTable.getForm().checkModifyAndSave() && cApplet.yesNoText("Přejete si provést přepočet aktuálního typu ceny?")) {
      cApplet.fastX().DX("nz258_precen.xr",par("KOD",typc));
    }
  }
  return true;
}

}
