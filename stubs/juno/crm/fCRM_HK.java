// Stand-in for the ERP client framework: evaluator of the CRM campaign form CRM_HK.
package juno.crm;

import freelance.cForm;
import freelance.cUniEval;

public class fCRM_HK extends cUniEval
{
  cForm hk;

  public void onCreate(String name) { if (inForm()) hk=form; }

  /** The campaign works on the working partner collection. */
  public void setParcolPracovni() { if (hk!=null) hk.setText("PARCOL","Pracovní"); }
}
