/*
 * Does nothing for every PAApp.Impl call: checks return false, lookups and browse names return
 * null, and the open and create methods are empty.
 */
package nortanor.pa;

public class pa_null implements PAApp.Impl {

  public boolean evalPronajem(String idPronajem){ return false; }
  
  public String getAutaBrowse() { return null; }
  
  public String getPronajmyBrowse() { return null; }
  
  public void openAuto(String idAuto) {}

  public void openPronajem(String idPronajem) {}

  public String getPronajemByIDOBJ(String idObj) { return null;}

  public void newPronajemByIDOBJ(String idObj) {}
}
