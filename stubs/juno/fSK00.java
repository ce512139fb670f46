// Stand-in for the ERP client framework: evaluator base of the stock card SK00 (suppliers, prices).
package juno;

import freelance.cBrowse;
import freelance.cForm;
import freelance.cUniEval;

public class fSK00 extends cUniEval
{
  public cBrowse NZ158_DODSJED, ceny;
  public java.awt.Component odberatele;
  public cForm __form;
  public String prim_key_SKLAD, prim_key_CENIK, rwdNZ158_DODSJED;

  public void onCreate(String name)
  {
    if (inForm())
    {
      __form=form;
      NZ158_DODSJED=(cBrowse)form.getControl("NZ158_DODSJED");
      ceny=(cBrowse)form.getControl("SK00_CENY");
      odberatele=form.getComponent("ODBERATELE");
    }
  }

  public void onLoad() { if (inForm()) { prim_key_SKLAD=getText("SKLAD"); prim_key_CENIK=getText("CENIK"); checkBrowseVisibility(); } }

  /** Loads the browses that are shown and not yet loaded for this card. */
  public void checkBrowseVisibility() { }

  protected void DOD_onScroll(int oldRow, int row) { }

  protected void DODSJED_onScroll(int oldRow, int row) { }

  public void kalkRowBONUSY(int row) { }
}
