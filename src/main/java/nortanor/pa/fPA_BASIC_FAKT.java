/*
 * Checks the ZPUS_UHR payment method against PARTNER, and after a save splits the server reply on
 * "/" into four parts for cDokForm.edit.
 */
package nortanor.pa;

import fastx.FastX;

import freelance.cApplet;
import freelance.cUniEval;

import juno.cDokEval;
import juno.cDokForm;

public class fPA_BASIC_FAKT extends cUniEval {
  public boolean onValidate(String ctlName) {
    if (!super.onValidate(ctlName)) return false;

    if (ctlName.equals("ZPUS_UHR")) return cDokEval.checkUHRADA(getText(),getText("PARTNER") );

    return true;
  }
  public void onSaveOk(FastX fx) {
     String [] arr=cApplet.strTokenize(fx.readData,"/");
  	  
     cDokForm.edit(cApplet.string2int(arr[0]),arr[1],arr[2],cApplet.string2int(arr[3]));
  }
}
