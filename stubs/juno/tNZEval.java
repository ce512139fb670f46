// Stand-in for the ERP client framework: evaluator base of code-list browses; blocked codes (BLOK='A')
// are hidden unless CB_BLOK is checked.
package juno;

import freelance.cBrowse;
import freelance.cButton;
import freelance.cCheckBox;
import freelance.cUniEval;
import freelance.iBrowseLoader;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class tNZEval extends cUniEval implements ActionListener, iBrowseLoader
{
  public cButton all;
  public cCheckBox CB_BLOK;
  public String blokCommand="(BLOK IS NULL OR BLOK<>'A')";
  cBrowse b;

  public void onCreate(String name)
  {
    if (!inBrowse()) return;
    b=browse;
    browse.prepareToolbar(40);
    CB_BLOK=new cCheckBox();
    CB_BLOK.setName("CB_BLOK");
    CB_BLOK.getControl().setText("Zobrazit blokované");
    toolbarAdd(10,10,190,20,CB_BLOK);
    CB_BLOK.getControl().addActionListener(this);
    browse.setLoader(this);
  }

  public void actionPerformed(ActionEvent e) { b.refreshData(); }

  public String iGetWhere(cBrowse browse) { return CB_BLOK.getState()? null : blokCommand; }

  public String iGetOrderBy(cBrowse browse) { return null; }
}
