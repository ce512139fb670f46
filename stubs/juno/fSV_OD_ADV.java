// Stand-in for the ERP client framework: evaluator of the form that makes a stock issue SV from another
// document (DOKLAD names the source kind); the header of the source is copied into the new SV form.
package juno;

import freelance.cBrowse;
import freelance.cChoice;
import freelance.cForm;
import freelance.cUniEval;

public class fSV_OD_ADV extends cUniEval
{
  public cChoice DOKLAD;

  public void onCreate(String name) { if (inForm()) DOKLAD=(cChoice)getControl("DOKLAD"); }

  /** The issue kind must be known before the SV is made. */
  protected boolean checkDRUH() { return !nullField("DRUH"); }

  public boolean canSave() { return checkDRUH(); }

  /** PB_OK: a new SV of the store (PREFIX) with this header (copyHeader); the form closes. */
  public boolean onValidate(String name)
  {
    if (!inForm() || !"PB_OK".equals(name) || !checkDRUH()) return true;
    cForm f=cJunoEval.dokForm("SV");
    f.setText("PREFIX",getText("PREFIX"));
    copyHeader(f,form);
    form.dispose();
    return true;
  }

  /** Copies the partner and the kind of this form into the SV form. */
  protected void copyHeader(cForm f, cForm od)
  {
    f.setText("PARTNER",od.getText("PARTNER"));
    f.setText("DRUH",od.getText("DRUH"));
  }

  protected void copyHeader(cForm f, cBrowse od)
  {
    f.setText("PARTNER",od.getNamedColText("PARTNER"));
    f.setText("DRUH",getText("DRUH"));
  }
}
