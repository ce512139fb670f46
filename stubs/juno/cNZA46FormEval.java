// Stand-in for the ERP client framework: evaluator base of the partner card NZA46.
package juno;

import freelance.cUniEval;

public class cNZA46FormEval extends cUniEval
{
  /** Business-condition fields of the partner (comma list). */
  public String OP_LIST;
}
