// Stand-in for the ERP client framework: CRM contacts of partners (table CRM_CONTACTS).
package juno.crm;

import freelance.cApplet;
import freelance.cEdit;
import freelance.cUniEval;

public class fCRM_CONTACTS extends cUniEval
{
  /** The name edit offers the partner's contacts; a name other than that of the id field's contact empties the id field
   *  (the name's check then looks up the contact chosen). */
  public static void bindOSOBAAutocomplete(cUniEval u, String idField, String nameField)
  {
    cEdit e=u.getEdit(nameField);
    freelance.cForm f=u.getForm();
    if (e!=null && f!=null) e.getDocument().addDocumentListener(new javax.swing.event.DocumentListener()
    {
      public void insertUpdate(javax.swing.event.DocumentEvent d) { removeUpdate(d); }
      public void changedUpdate(javax.swing.event.DocumentEvent d) { }
      public void removeUpdate(javax.swing.event.DocumentEvent d)
      {
        String id=f.getText(idField);
        if (!cApplet.nullStr(id) && !cApplet.nullStr(e.getText())
            && fastx.FastXSql.query("SELECT 1 FROM CRM_CONTACTS WHERE A_KOD=? AND NAZEV=?",cApplet.string2int(id),e.getText()).isEmpty()) f.setText(idField,"");
      }
    });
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
