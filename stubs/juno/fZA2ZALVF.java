// Stand-in for the ERP client framework: evaluator of the advance invoice dialog ZA2ZALVF of a work order.
package juno;

import freelance.cForm;
import freelance.cUniEval;

public class fZA2ZALVF extends cUniEval
{
  cForm order;

  /** The order is the form that opened the dialog (cLocMenu.activeForm). */
  public void onCreate(String name)
  {
    order=cLocMenu.activeForm;
    cLocMenu.activeForm=null;
  }

  public void onNew()
  {
    if (order==null) return;
    for (String k : new String[]{"ROK","DDOK","PREFIX","CDOK"}) setText(k,order.getText(k));
    setText("DAT_UP",fastx.ctDateTime.todayStr());
    setText("ZPUS_UHR",order.getText("UHRADA"));
  }

  /** The advance invoice is made: the dialog closes. */
  public void onSaveOk(fastx.FastX reply) { form.dispose(); }
}
