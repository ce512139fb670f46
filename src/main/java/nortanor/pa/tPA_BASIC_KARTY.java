/*
 * Shows a list of cards filtered by one branch combo in the toolbar, preselected with the current
 * user's branch. Picking another branch rebuilds the PROVOZ condition and hands it to the browse
 * as its persistent WHERE clause.
 */
package nortanor.pa;

import freelance.cBrowse;
import freelance.cChoice;
import freelance.cControl;
import freelance.cLabel;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.iBrowseVisualiser;
import freelance.iEditNotification;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.SwingUtilities;

import nortanor.tZA01;

public class tPA_BASIC_KARTY extends cUniEval implements iBrowseVisualiser, iEditNotification, ItemListener {

  cChoice POBOCKA;
  cBrowse __b;
  protected int cx = 2;
  protected int cy = 2;

  /**
   * Places a label and a combo at the cursor. From cx=2 with widths 63 and 56 the combo lands at
   * 67 and cx ends at 127.
   */
  protected cChoice addCmb(String label, int labelWidth, int comboWidth) {
    cLabel tlb = new cLabel();
    tlb.setHorizontalAlignment(cLabel.RIGHT);
    tlb.setText(label);
    toolbarAdd(cx, cy, labelWidth, 21, tlb);
    cx += labelWidth + 2;
    cChoice cmb = new cChoice();
    toolbarAdd(cx, cy, comboWidth, 21, cmb);
    cx += comboWidth + 2 + 2;
    return cmb;
  }

  protected void prepareToolbar() {
    browse.prepareToolbar(40);
  }

  public void onCreate(String name) {
    super.onCreate(name);
    if (!inBrowse()) {
      return;
    }
    __b = browse;
    __b.setVisualiser(this);
    prepareToolbar();
    cx = 2;
    POBOCKA = addCmb("Pobočka", 63, 56);
    String my_provoz = null;
    // Finds the user's branch through the centre linked to their system name, for preselection.
    sql.SqlImme("select ZAVOD from nz153 a, nz401 b where b.stred =a.kod and #USER[]=#upper[B.SYSTNAME]", 1);
    if (sql.result()) {
      my_provoz = sql.SqlImmeNext();
    }

    POBOCKA.addItem("Vše");
    sql.SqlImmeRows("SELECT DISTINCT ZAVOD FROM NZ153 ORDER BY ZAVOD", 1, -1);
    while (sql.result()) {
      POBOCKA.addItem(sql.SqlImmeNext());
      sql.fetchNext();
    }
    if (my_provoz != null) {
      POBOCKA.setText(my_provoz);
    }

    // The listener is added after filling and preselecting, so setup triggers only the explicit
    // refresh at the end.
    POBOCKA.addItemListener(this);
    // Without the SEL_POB right the combo is disabled and the user stays on the preselected
    // branch.
    POBOCKA.setEnabled(cUniEval.acmGranted("AUTA_PA|SEL_POB|"));

    refreshSelect();
  }

  public void onLoad() {
    super.onLoad();
  }

  public boolean onValidate(String tag) {
    if (!super.onValidate(tag)) {
      return false;
    }

    return true;
  }

  public void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      refreshSelect();
    }
  }

  protected void refreshSelect() {
    __b.setPersistantWhereAndOrder(
        getSelect(), null);
  }

  protected String getSelect() {
    String strd;
    String po = POBOCKA.getText();
    if ("Vše".equals(po)) {
      strd = "1=1";
    }
    else {
      // Single quotes in the branch name are doubled inside the SQL literal, and "Vše" gives no
      // condition.
      strd = "(PROVOZ= '"+po.replace("'", "''")+ "')";
    }
    return  strd;
  }

  public void onNew() {
    super.onNew();
  }

  public void iDrawRowHeader(Graphics g, int row, int y) {
    __b.iDrawRowHeader(g, row, y);
  }

  public Color iGetBkColor(boolean isSelected, int col,
                                    int row) {
    Color res = __b.iGetBkColor(isSelected, col, row);
    return res;
  }

  public void iEdited(cControl control) {
    // The refresh is deferred until the current event has finished.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        refreshSelect();
      }
    });

  }

  public boolean canSave() {
    if (!super.canSave()) {
      return false;
    }

    return true;
  }

  public boolean onMenu(cMenu m) {
    return super.onMenu(m);
  }

  public void iSetObject(cBrowse cb) {
    __b = cb;
  }
  /**
   * Jak hledat ve sloupci SPZ?
   *
   * @param col String
   * @param s String
   * @return String
   */
  public String browseConvertSearched(String col, String s){
		// Only SPZ searches go through tZA01.SPZ2SQL; other columns are searched as typed.
		if ("SPZ".equals(col)){
			return tZA01.SPZ2SQL(s);
		}

    return s;
  }

}
