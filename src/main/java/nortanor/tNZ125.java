/*
 * Shows a coded list in a browse as a three-level drill-down through the nested tCascade subclass.
 * Level 0 lists classes (KOD equal to TRIDA), level 1 lists codes of the chosen class, and level 2
 * lists items of the chosen code. The two toolbar buttons move one level up or back to level 0. An
 * optional RMVYR date from the paste-target form keeps only rows whose RV_OD..RV_DO range holds
 * it.
 */
package nortanor;

import fastx.ctDateTime;

import freelance.cBrowse;
import freelance.cButton;
import freelance.cForm;
import freelance.cUniEval;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class tNZ125 extends cUniEval
{
  public static class casNZ125 extends tCascade {

    /**
     * Selected class and code per level, kept so that moving up can rebuild the parent level's
     * filter.
     */
    String[] trida = new String[8], kod = new String[8];

    public casNZ125() {
      maxlevel = 2;
    }

    public String getWhere(cBrowse b) {

      String k = "";
      String t = "";
      String RMVYR = ((tNZ125)__b.uniEval).RMVYR;
      // A row passes if the date lies in its range or either bound is NULL; an empty RMVYR drops
      // the condition.
      String dat_wh = RMVYR!=null?" AND (("+RMVYR+" BETWEEN RV_OD AND RV_DO) OR RV_OD IS NULL OR RV_DO IS NULL)":"";

      if (!firstLoad) {
        firstLoad = true;
      }
      // down() has already incremented level, so the selection is stored at the new level.
      // Example: entering level 2 stores kod[2]; going up to level 1 reads trida[1], saved when
      // level 1 was entered from a level-0 class row.
      if (cascadeMove) {
        if (goUp) {
          k = kod[level];
          t = trida[level];
          goUp = false;
        }
        else {
          k = __b.getNamedColText("KOD");
          t = __b.getNamedColText("TRIDA");
          kod[level] = k;
          trida[level] = t;
        }
      }
      if (level == 0) {
        __b.putStaticQuery(null);
        return "KOD=TRIDA AND SKUPINA='**'"+dat_wh;
      }
      if (level == 1) {
        __b.putStaticQuery(null);
        // For FORD only codes shaped as two characters and a colon are listed.
        if ("FORD".equals(t)) return "SKUPINA='**' AND TRIDA='"+quote(t)+"' AND KOD<>TRIDA AND KOD LIKE '__:'"+dat_wh;
        return "SKUPINA='**' AND TRIDA='"+quote(t)+"' AND KOD<>TRIDA"+dat_wh;
      }
      if (level == 2) {
        __b.putStaticQuery(null);
        // VOLVO matches the group to the code from its fourth character, e.g. "AB:12" gives
        // SKUPINA='12'. NISSAN drops the last character and adds a space, e.g. "ABC1" gives 'ABC
        // %'. Other classes match the first two characters, e.g. 'AB%'.
        if ("VOLVO".equals(t)) return "SKUPINA='"+quote(substr(k,3,k.length()))+"' AND TRIDA='"+quote(t)+"'"+dat_wh;
        if ("NISSAN".equals(t)) return "KOD LIKE '"+quote(substr(k,0,k.length()-1))+" %' AND (SKUPINA<>'**') AND TRIDA='"+quote(t)+"'"+dat_wh;
        return "KOD LIKE '"+quote(substr(k,0,2))+"%' AND (SKUPINA<>'**') AND TRIDA='"+quote(t)+"'"+dat_wh;
      }
      return null;
    }

    private static String quote(String s) {
      return s == null ? null : s.replace("'", "''");
    }

    public String iGetOrderBy(cBrowse b) {
      if (level == 2)
        return "#oe[5],#oe[1]";
      return "#oe[1]";
    }
  }

  casNZ125 CASCADE;
  cBrowse.ToolbarPane TOOLBAR;
  static Border roundBorder = BorderFactory.createLineBorder(Color.red);
  cButton PB, PB2;
  String RMVYR = null;

  public void onCreate(String name) {
    super.onCreate(name);
    if (inBrowse() && !isPasteTargetText()) {
      CASCADE = (casNZ125)tCascade.create("nortanor.tNZ125$casNZ125",browse,this);
      browse.prepareToolbar(35,false);

      cForm pf = getPasteTargetForm();
      if (pf != null) {
        RMVYR = pf.getText("RMVYR");
        // A blank date becomes null, which turns the date filter off.
        RMVYR = nullStr(RMVYR) ? null : ctDateTime.sDate2SQL(RMVYR);
      }

      PB = new cButton();
      PB.setName("PB_UP");
      PB.setText("O úroveň výš");
      PB.setBorder(roundBorder);
      toolbarAdd(7, 2, 140, 21, PB);

      PB2 = new cButton();
      PB2.setName("PB_HOME");
      PB2.setText("Na základní úroveň");
      PB2.setBorder(roundBorder);
      toolbarAdd(150, 2, 180, 21, PB2);

      TOOLBAR = browse.getToolbarPane();
      // Attached before the first refresh so that initial load already uses the level-0 filter.
      CASCADE.attach();
      browse.refreshData();
    }
  }

  public boolean onValidate(String id) {
    if (!super.onValidate(id))
      return false;
    // Toolbar button presses arrive here under the button names set in onCreate.
    if ("PB_UP".equals(id))
      CASCADE.up();
    else if ("PB_HOME".equals(id))
      CASCADE.home();
    return true;
  }

}
