/*
 * Closes the form on PB_OK; after a save it shows any HTML the server returned and opens the saved
 * document for editing.
 */
package nortanor.auta;

import fastx.FastX;

import freelance.cApplet;
import freelance.cUniEval;

import juno.cDokForm;

public class fAUTA_ZAKAZKA extends cUniEval {
  
  public boolean onValidate(String item){
    if(!super.onValidate(item)) return false;  
    if( item.equals("PB_OK") ) return this.form.close(true);
    return true;
  }

  public void onSaveOk(FastX x) {
    super.onSaveOk(x);
    String readData = x.readData;
    int tilde;
    // anything after '~' is html to show, the rest are the document keys
    if( (tilde=readData.indexOf('~'))!=-1 ) {
      setHtmlResult(readData.substring(tilde+1,readData.length()));
      readData = readData.substring(0,tilde);
    }
    // Needs at least four fields, the first and fourth numeric: "12,A,B,3" calls
    // edit(12,"A","B",3).
    String[] ss = cApplet.strTokenize(readData, ",");
    cDokForm.edit(Integer.parseInt(ss[0]), ss[1], ss[2], Integer.parseInt(ss[3]));  
  }
}
