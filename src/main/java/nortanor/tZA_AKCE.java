/*
 * Adds a button to a tNZEval browse that toggles between rows valid today by DAT_OD and DAT_DO and
 * all rows. The validity condition is combined with the superclass's block condition in iGetWhere.
 */
package nortanor;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;

import java.awt.event.ActionEvent;

import juno.tNZEval;

public class tZA_AKCE extends tNZEval {

  boolean plat=true;

  public void onCreate(String name)
  {
    super.onCreate(name);

    // The button is added only when the form has no paste target.
    if (browse.getForm().pasteTarget==null)
    {
      all=new cButton();
      all.setText("Zobrazit vše");
      toolbarAdd(210, 10, 140, 20, all);
      all.addActionListener(this);
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource()==all)
    {
      // The flag flips before the superclass handles the event, so iGetWhere sees the new state.
      plat=!plat;
    }
    super.actionPerformed(e);
  }


  public String iGetWhere(cBrowse browse1)
  {
        String s2=(plat?
            " (DAT_OD IS NULL OR #today[]>=DAT_OD) AND (DAT_DO IS NULL OR DAT_DO>=#today[])"
        :
            null);
      return cApplet.strcat(CB_BLOK.getState() ? null : blokCommand," AND ",s2);
  }

}
