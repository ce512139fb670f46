// Stand-in for the ERP client framework: inputs of the linked-document form RE.
package juno;

import freelance.cUniEval;

public class fRE extends cUniEval
{
  public static int I_ROK, I_CDOK;
  public static String I_DDOK, I_PREFIX;
}
