// Stand-in for the ERP client framework: CRM contacts of partners (table CRM_CONTACTS).
package juno.crm;

import freelance.cApplet;
import freelance.cEdit;
import freelance.cUniEval;

public class fCRM_CONTACTS extends cUniEval
{
  /** The name edit offers the partner's contacts; choosing one sets the id field. */
  public static void bindOSOBAAutocomplete(cUniEval u, String idField, String nameField)
  {
    cEdit e=u.getEdit(nameField);
    if (e==null || cApplet.nullStr(u.getText("PARTNER"))) return;
    e.setSelectOptions("SELECT NAZEV,NAZEV FROM CRM_CONTACTS WHERE PARTNER='"+u.getText("PARTNER").replace("'","''")+"'",true);
  }

  /** A contact name needs a phone or an e-mail. */
  public static boolean checkKONTAKT(cUniEval u, String name, String phone, String mail)
  {
    if (u.nullField(name) || !u.nullField(phone) || !u.nullField(mail)) return true;
    cApplet.errText("Kontakt "+u.getText(name)+" nemá telefon ani e-mail.");
    return false;
  }
}
