/*
 * Drives the NZ125_TRIDY class browse. It hides the age-related columns when cSVEval.enableOP is
 * set and derives a barcode CKOD as "TRIDA" plus KOD. It keeps CKOD unique across classes. Its
 * menu prints barcodes and opens the SVOP browse limited to the current class.
 */
package nortanor;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.cibCol;

import juno.tSK00;

public class tNZ125_TRIDY extends cUniEval {

  cBrowse brw;

  public void onCreate(String name) {
    super.onCreate(name);
    if (inBrowse()) {
      brw = browse;
      if (cSVEval.enableOP) {
        brw.cols[brw.colID("HRANICE_STARI")].visible = 'n';
        brw.cols[brw.colID("STARI_SLEVA_M")].visible = 'n';
        brw.cols[brw.colID("STARI_KAT_M")].visible = 'n';
        brw.showColumns("HRANICE_STARI,STARI_SLEVA_M,STARI_KAT_M",false);
      }
    }
  }

  public boolean onValidate(String id) {
    if (!super.onValidate(id))
      return false;

    if (id.equals("KOD") && !cApplet.nullStr(getText("KOD"))){
        // Example: KOD "X1" gives CKOD "TRIDAX1".
        setText("CKOD","TRIDA"+getText("KOD"));
    }
    else if (id.equals("CKOD")){
      return checkCKOD();
    }
    return true;
  }

  public boolean onMenu(cMenu M) {
          switch (M.menuId){
              case 27:
                  // Without the barcode variant, case 27 falls through into case 32.
                  if ("barcode".equals(M.getVariant())) {
                    tSK00.selectAndPrintBarcode("KOD", "KOD", null, "NZ125_TRIDY", null, browse, this);
                    return true;
                  }
              case 32:
                  if (brw.getForm().checkModifyAndSave()) {
                    // SVOP is limited to the current class with STARY_ENABLE='A'; both columns
                    // default to those values and are locked, so new rows stay inside the filter.
                    String wh = "TRIDA='"+brw.getNamedColText("KOD").replace("'", "''")+"' AND STARY_ENABLE='A'";
                    cBrowseForm svop = applet.wtx("SVOP");
                    svop.browse.setPersistantWhereAndOrder(wh,null);
                    cibCol col = svop.browse.cols[svop.browse.colID("STARY_ENABLE")];
                    col.defvalue = "A";
                    col.editable = 'n';
                    col = svop.browse.cols[svop.browse.colID("TRIDA")];
                    col.defvalue = brw.getNamedColText("KOD");
                    col.editable = 'n';
                    return true;
                  }
          }
      return super.onMenu(M);
  }

  /**
   * An empty code passes, and a missing TRIDA prefix only warns. Otherwise any other row with the
   * same code rejects it. A saved row excludes itself by ROWID, and the message names the class
   * that already holds the code.
   */
  public boolean checkCKOD(){
    String CKOD = getText("CKOD");
    String ROWID = getText("ROWID");
    if (cApplet.nullStr(CKOD)) return true;
    if (!CKOD.startsWith("TRIDA")) applet.warnText("Čárový kód by měl podle konvence začínat slovem 'TRIDA' aby s ním uměla pracovat čtečka ČK.");

    if (cApplet.nullStr(ROWID)) sql.SqlImme("SELECT KOD,CKOD FROM NZ125_TRIDY WHERE  CKOD='"+CKOD.replace("'", "''")+"'",2);
    else sql.SqlImme("SELECT KOD,CKOD FROM NZ125_TRIDY WHERE #toStr[ROWID]!='"+ROWID.replace("'", "''")+"' AND CKOD='"+CKOD.replace("'", "''")+"'",2);
    if (sql.result()){
      String kod = sql.SqlImmeNext();
      cApplet.errText("Čárový kód musí být jedinečný, Tento čárový kód ( "+CKOD+" ) je již použit u třídy '"+kod+"'.");
      return false;
    }
    return true;
  }
}
