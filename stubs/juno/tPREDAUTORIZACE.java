// Stand-in for the ERP client framework: evaluator base of the card pre-authorisation list.
package juno;

import freelance.cBrowse;
import freelance.cUniEval;

public class tPREDAUTORIZACE extends cUniEval
{
  public cBrowse __b;

  public void onCreate(String name) { if (inBrowse()) __b=browse; }
}
