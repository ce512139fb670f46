// Stand-in for the ERP client framework: evaluator of the CRM campaign form CRM_HK.
package juno.crm;

import freelance.cUniEval;

public class fCRM_HK extends cUniEval
{
  /** The campaign works on the working partner collection. */
  public void setParcolPracovni() { setText("PARCOL","pracovní"); }
}
