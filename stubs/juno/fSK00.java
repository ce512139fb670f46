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

  /** The card's browses; a tab switch checks what is shown, scrolling the supplier rows tells DODSJED_onScroll. */
  public void onCreate(String name)
  {
    if (inForm())
    {
      __form=form;
      NZ158_DODSJED=(cBrowse)form.getControl("NZ158_DODSJED");
      ceny=(cBrowse)form.getControl("SK00_CENY");
      odberatele=form.getComponent("ODBERATELE");
      if (form.getComponent("STRANY") instanceof javax.swing.JTabbedPane)
        ((javax.swing.JTabbedPane)form.getComponent("STRANY")).addChangeListener(e -> { setForm(__form); try { checkBrowseVisibility(); } finally { endAction(); } });
      if (NZ158_DODSJED!=null) NZ158_DODSJED.setController(new freelance.iBrowseController()
      {
        int last=-1;
        public void iSetObject(cBrowse b) { }
        public boolean iOnMouseClicked(java.awt.event.MouseEvent e) { return false; }
        public boolean iOnMouseDblClicked(java.awt.event.MouseEvent e) { return false; }
        public boolean iOnScrollTo(int row, int col)
        {
          if (row<0) return true;
          setForm(__form);
          try { DODSJED_onScroll(last,row); } finally { endAction(); last=row; }
          return true;
        }
      });
    }
  }

  /** The card's keys; each supplier row's bonus (kalkRowBONUSY); then the shown browses. */
  public void onLoad()
  {
    if (!inForm()) return;
    prim_key_SKLAD=getText("SKLAD");
    prim_key_CENIK=getText("CENIK");
    if (NZ158_DODSJED!=null) for (int r=0;r<NZ158_DODSJED.totalRows();r++) kalkRowBONUSY(r);
    checkBrowseVisibility();
  }

  /** Loads the browses that are shown and not yet loaded for this card (here the load of the card loads them all). */
  public void checkBrowseVisibility() { }

  protected void DOD_onScroll(int oldRow, int row) { }

  protected void DODSJED_onScroll(int oldRow, int row) { }

  public void kalkRowBONUSY(int row) { }
}
