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
    if (!cApplet.instance().inputBox("Kódy k tisku (oddělené ~)","Tisk čárových kódů",codes==null? "" : codes) || cApplet.nullStr(cApplet.instance().inputString())) return;
    cApplet.request("barcode",table+" "+cApplet.instance().inputString());
  }
}
