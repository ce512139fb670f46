/*
 * Handles _KEY values of the form PA01:code on top of juno.tPREDAUTORIZACE. Menu 32 on the _KEY
 * column opens the pa_basic_pa01 form loaded with that code. Validating _KEY with a numeric code
 * fills CASTKA and PARTNER from PA01.
 */
package nortanor;

import freelance.PF;
import freelance.cApplet;
import freelance.cMenu;

public class tPREDAUTORIZACE extends juno.tPREDAUTORIZACE {

public boolean onMenu(cMenu m) {
  switch (m.menuId) {
    case 32:
      // Acts only when the focused column is _KEY. Otherwise the break leads to super.onMenu.
      if (__b.modelId()>-1 && "_KEY".equals(__b.cols[__b.modelId()].name)) {
        String t=getText("_KEY");
        if (!nullStr(t) && t.startsWith("PA01:")) {
          String[] tt=cApplet.strTokenize(t,":");
          // PA01:1234 yields the tokens PA01 and 1234. Any other token count is skipped.
          if (tt!=null && tt.length==2 && tt[0].equals("PA01")) {
            PF k=applet.pf("pa_basic_pa01");
            k.setText("A_KOD",tt[1]);
            k.load();
            return true;
          }
        }
      }
      break;
  }
  return super.onMenu(m);
}

public boolean onValidate(String colname) {
  if (!super.onValidate(colname))
    return false;
  if (colname.equals("_KEY")){
    String t=getText("_KEY");
    if (!nullStr(t)) {
      String[] tt=cApplet.strTokenize(t,":");
      // The isDigits check keeps the appended code numeric. For 1234 the condition becomes
      // A_KOD=01234.
      if (tt!=null && tt.length==2 && tt[0].equals("PA01") && isDigits(tt[1])) {
        // Two result columns are read in order. The #if amount goes to CASTKA and PARTNER goes to
        // PARTNER. If there is no result, the fields are left as they are.
        sql.SqlImme(
          "SELECT "+
          "#if[SMLUVNI,'A',KAUCE,CKAUCE]"+
          ", PARTNER "+
          "FROM PA01 WHERE A_KOD=0"+tt[1],2);
        if (sql.result()) {
          setText("CASTKA",sql.SqlImmeNext());
          setText("PARTNER",sql.SqlImmeNext());
        }
      }
    }
  }
  return true;
}

/**
 * Accepts only ASCII 0 to 9. An empty string returns true.
 */
private static boolean isDigits(String s) {
  for (int i=0;i<s.length();i++) {
    if (s.charAt(i)<'0' || s.charAt(i)>'9')
      return false;
  }
  return true;
}

}
