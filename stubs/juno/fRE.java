// Stand-in for the ERP client framework: the realization document form RE; its inputs name the document.
package juno;

import freelance.cUniEval;

public class fRE extends cUniEval
{
  public static int I_ROK, I_CDOK;
  public static String I_DDOK, I_PREFIX;

  /** The form opened by wfx("RE") takes the document of the inputs; its load() shows it. */
  public void onNew()
  {
    if (!inForm() || I_DDOK==null) return;
    setInt("ROK",I_ROK);
    setText("DDOK",I_DDOK);
    setText("PREFIX",I_PREFIX);
    setInt("CDOK",I_CDOK);
  }
}
