// Stand-in for the ERP client framework: barcode labels of code lists (the label printer is a device
// and is not rebuilt: the print request is kept).
package juno;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cUniEval;

public class tSK00
{
  public static void selectAndPrintBarcode(String codeCol, String nameCol, String a, String table, String b, cBrowse browse, cUniEval u)
  {
    String codes=browse.selectedValues(codeCol,"~");
    if (codes==null) { cApplet.errText("Vyberte řádky."); return; }
    cApplet.request("barcode",table+" "+codes);
  }
}
