/*
 * Implements PAApp.Impl over the PA01 rental table and the pa_basic forms and browses: it checks
 * rentals and finds them by key or ZAK_ID, and opens vehicle or rental forms.
 */
package nortanor.pa;

import fastx.FastXSql;

import freelance.cApplet;

public class pa_basic implements PAApp.Impl {

  /**
   * True only when a PA01 row has this A_KOD.
   */
  public boolean evalPronajem(String idPronajem) {
    FastXSql sql=cApplet.sql();
    sql.SqlImme("SELECT A_KOD FROM PA01 WHERE A_KOD="+cApplet.string2int(idPronajem),1);
    return sql.result();
  }
  
  public String getAutaBrowse() {
    return "pa_basic_paauta";
  }
  
  public String getPronajmyBrowse() {
    return "pa_basic_pa01";
  }
  
  public void openAuto(String idAuto) {
    cApplet.instance().pf("pa_basic_auto","A_KOD",idAuto);
  }

  public void openPronajem(String idPronajem) {
    cApplet.instance().pf("pa_basic_pa01","A_KOD",idPronajem);
  }

  public String getPronajemByIDOBJ(String idObj) {
    FastXSql sql=cApplet.sql();
    // apostrofy zdvojit, aby hodnota nemohla ukoncit retezec v SQL
    String idSql=idObj==null ? null : idObj.replace("'","''");
    sql.SqlImme("SELECT A_KOD FROM PA01 WHERE ZAK_ID='"+idSql+"'",1);
    return sql.SqlImmeNext();
  }

  public void newPronajemByIDOBJ(String idObj) {
    // Opens a new PA_BASIC_PA01 form with ZAK_ID prefilled.
    cApplet.instance().pf("PA_BASIC_PA01").setText("ZAK_ID",idObj);
  }
}
