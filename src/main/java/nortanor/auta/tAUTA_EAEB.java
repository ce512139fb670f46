/*
 * Adds a toolbar choice to a browse that switches the listed rows between two table families, and
 * opens a detail form from the menu. onCreate saves the browse's select and builds the toolbar,
 * and each selection rebuilds and reruns the query from that saved text.
 */
package nortanor.auta;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cChoice;
import freelance.cLabel;
import freelance.cMenu;
import freelance.cUniEval;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.SwingConstants;

public class tAUTA_EAEB extends cUniEval implements ItemListener
{
  int cx,cy;
  cBrowse browser;
  cChoice VYBER;
  String query;

  /**
   * Puts a right-aligned label and a choice side by side at cx,cy, advancing cx 2 pixels past the
   * label and 4 past the choice so later calls line up to the right.
   */
  cChoice addCmb(String l,int w1, int w2)
  {
    cChoice c = null;
    cLabel ctl = new cLabel();
    ctl.setHorizontalAlignment(SwingConstants.RIGHT);
    ctl.setText(l);
    toolbarAdd(cx,cy,w1,21,ctl);
    cx = cx + w1 + 2;
    c = new cChoice();
    toolbarAdd(cx,cy,w2,21,c);
    cx = cx + w2 + 4;
    return c;
  }


  public void onCreate( String formName )
  {
    super.onCreate( formName );
    if ( inBrowse() )
    {
      browser=browse;
      browse.prepareToolbar(25);
      cy=2;
      cx=2;

      // nový výběr
      VYBER=addCmb("Výběr",77,170);
      VYBER.addItem("Nové vozy");
      VYBER.addItem("Ojeté vozy");

      query=browser.getSelect();
      // Keeps only the text before "ORDER", so the sort clause is dropped from the stored query; a
      // select without "ORDER" is kept whole.
      if (query.indexOf("ORDER")>-1) query=query.substring(0,query.indexOf("ORDER"));
      VYBER.addItemListener(this);
    }
  }

  public void itemStateChanged(ItemEvent e)
  {
    if (e.getStateChange() == ItemEvent.SELECTED)
      refreshSelect();
  }

  void refreshSelect()
  {
    String sQ;
    // Index 1 swaps every "EA0" for "EB0" in the saved query, so EA01 becomes EB01; any other
    // index restores the saved query.
    boolean b = VYBER.getSelectedIndex()==1;
    if (b)
      sQ=cApplet.strReplace(query,"EA0","EB0");
    else
      sQ=query;
    browser.putStaticQuery(sQ);
    browser.refreshData();
  }

  public boolean onMenu( cMenu menu )
  {
    switch ( menu.menuId )
    {
      case 32:
      {
        // Reads the live select, so menu 32 opens "auta_EB01" when EB01 is shown and "auta_EA01"
        // otherwise.
        String s=browser.getSelect();
        int i=s.indexOf("EB01");
        String tabname="EA01";
        if (i>-1) tabname="EB01";
        browser.openPF( "auta_"+tabname, "A_KOD","A_KOD" );
        return true;
      }
    }
    return false;
  }
}
