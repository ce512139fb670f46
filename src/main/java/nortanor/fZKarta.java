/*
 * Backs the card form over the ZKARTY table. onCreate takes the launching form from the static
 * cLocMenu.activeForm slot. onNew uses that form's name prefix to prefill partner, contact, VIN
 * and the issue mode; without a launching form it looks for an open ZA, AUTA_EA01 or AUTA_EB01
 * form instead. onValidate enforces a unique number for new cards, a type valid today and an
 * optional Luhn check. Menu actions cover new, stepping through the open ZKARTY browse, delete and
 * print. onSaveOk refreshes the browses that show the saved card.
 */
package nortanor;

import fastx.FastX;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;

import juno.cDokForm;
import juno.cJunoEval;
import juno.cLocMenu;

public class fZKarta extends cUniEval {
  /**
   * Launching form captured once in onCreate; a null value makes onNew fall back to searching the
   * open forms by name.
   */
  cForm activeForm;

  public void onCreate(String name) {
    super.onCreate(name);
    activeForm = cLocMenu.activeForm;
    // Clearing the static slot makes the hand-over one-shot, so an evaluator created later without
    // a launcher sees null.
    cLocMenu.activeForm = null;
    if (inForm()) {
      setEnabledList(false, "JEDNORAZOVA,PRENOS_PARTNER,PRENOS_VIN");
    }
  }

  public void onNew() {
    super.onNew();
    // The number can be typed only on a new card; onLoad locks it again because the loaded record
    // is keyed by it.
    getControl("CISLO").setEnabled(true);
    if (inForm()) {
      cForm zhd = cApplet.getFocusedForm();
      if (activeForm != null) {
        String myName = activeForm.getName().toUpperCase();
        // Prefixes are tested in order on the upper-cased name, so "za01" takes this branch. A ZA
        // form that is not a cDokForm fills nothing, and the later branches are not tried.
        if (myName.startsWith("ZA")) {
          if (activeForm instanceof cDokForm) {
            setTextAndValidate("PARTNER", activeForm.getText("PARTNER"));
            setText("PRIJMENI", activeForm.getText("KONTAKT"));
            setText("MOBIL", activeForm.getText("TELEFON"));
            setText("MAIL", activeForm.getText("EMAIL"));
            setText("VIN", activeForm.getText("VIN"));
            setText("ZPUSOB_VYDANI", "ZA");
          }
        }
        else if (myName.startsWith("AUTA_EA")) {
          setTextAndValidate("PARTNER", activeForm.getText("PARU"));
          // The VIN joins KAR1, KAR1B and KAR2 in that order, e.g. "AB" + "C" + "123" gives
          // "ABC123".
          setText("VIN", activeForm.getText("KAR1") + activeForm.getText("KAR1B") + activeForm.getText("KAR2"));
          setText("ZPUSOB_VYDANI", "EA");
          // A non-empty EA01_A_KOD makes onSaveOk refresh the ZKARTY browse inside AUTA_EA01.
          setText("EA01_A_KOD", activeForm.getText("A_KOD"));
        }
        else if (myName.startsWith("AUTA_EB")) {
          setTextAndValidate("PARTNER", activeForm.getText("PARU"));
          setText("VIN", activeForm.getText("KAR1") + activeForm.getText("KAR1B") + activeForm.getText("KAR2"));
          setText("ZPUSOB_VYDANI", "EB");
          setText("EB01_A_KOD", activeForm.getText("A_KOD"));
        }
        else if (myName.startsWith("SV")) {
          setTextAndValidate("PARTNER", activeForm.getText("PARTNER"));
          setText("ZPUSOB_VYDANI", "SV");
        }
      }
      else {
        // Fallback lookup tries ZA, then AUTA_EA01, then AUTA_EB01, and the first one open
        // supplies the values. With none open, the fields keep what super.onNew left.
        zhd = this.applet.getFormInsensitive("ZA");
        if (zhd != null) {
          setTextAndValidate("PARTNER", zhd.getText("PARTNER"));
          setText("PRIJMENI", zhd.getText("KONTAKT"));
          setText("MOBIL", zhd.getText("TELEFON"));
          setText("MAIL", zhd.getText("EMAIL"));
          setText("VIN", zhd.getText("VIN"));
          setText("ZPUSOB_VYDANI", "ZA");
        }
        else {
          zhd = this.applet.getFormInsensitive("AUTA_EA01");
          if (zhd != null) {
            setTextAndValidate("PARTNER", zhd.getText("PARU"));
            setText("VIN", zhd.getText("KAR1") + zhd.getText("KAR1B") + zhd.getText("KAR2"));
            setText("ZPUSOB_VYDANI", "EA");
            setText("EA01_A_KOD", zhd.getText("A_KOD"));
          }
          else {
            zhd = this.applet.getFormInsensitive("AUTA_EB01");
            if (zhd != null) {
              setTextAndValidate("PARTNER", zhd.getText("PARU"));
              setText("VIN", zhd.getText("KAR1") + zhd.getText("KAR1B") + zhd.getText("KAR2"));
              setText("ZPUSOB_VYDANI", "EB");
              setText("EB01_A_KOD", zhd.getText("A_KOD"));
            }
          }
        }
      }
      form.setTitle("Nová karta");
    }
  }

  public void onLoad() {
    super.onLoad();
    if (inForm()) {
      getControl("CISLO").setEnabled(false);

      if (!nullField("CISLO")) {
        // Quotes are doubled for SQL, e.g. O'1 becomes 'O''1'.
        form.refreshWithCondition("CISLO='" + getText("CISLO").replace("'", "''") + "'");
      }
      form.setTitle("Karta - " + getText("CISLO"));
    }
  }

  public boolean onValidate(String item) {
    if (!super.onValidate(item))
      return false;

    // indexOf is a substring test against the literal: TYP and CISLO match, and so would any id contained
    // in ",TYP,CISLO," (none of the form's controls is).
    if (",TYP,CISLO,".indexOf(item) != -1) {

      // Stays true while either field is empty, so the checks below run once both are filled.
      if (nullField("TYP") || nullField("CISLO"))
        return true;

      String verf = form.getText("VERIFIKACE");
      String cislo = form.getText("CISLO").trim();
      String typ = form.getText("TYP");

      // An empty verification counts as EVIDENCE, which adds no check here; only LUHN does.
      if ("".equals(verf))
        verf = "EVIDENCE";

      // Plati jen pro novy
      if (nullField("ROWID")) {
        // Runs only for an unsaved record (empty ROWID), because a stored card would count its own
        // row.
        sql.SqlImme("SELECT COUNT(*) FROM ZKARTY WHERE CISLO='" + cislo.replace("'", "''") + "'", 1);
        if (sql.SqlImmeNextInt() > 0) {
          cApplet.errText("Karta s číslem " + cislo + " už existuje.");
          return false;
        }
      }

      // Both bounds are open when NULL, so the type must be valid on the current date.
      sql.SqlImme(
              "select typ from zkarty_typy where (PLATNOST_OD IS NULL OR PLATNOST_OD<=#today[])"+
              " AND (PLATNOST_DO IS NULL OR PLATNOST_DO>=#today[]) and TYP='"+typ.replace("'", "''")+"'",1);
      if (!sql.result()){
          cApplet.errText("Typ karty "+typ+" je již neplatný.");
          return false;
      }

      // The trimmed number must pass tZKARTY.isLuhn.
      if (verf.equals("LUHN") && !tZKARTY.isLuhn(cislo)) {
        cApplet.errText("Kartu číslo " + cislo + " se nepodařilo verifikovat.");
        return false;
      }
    }
    return true;
  }

  public boolean onMenu(cMenu M) {
    switch (M.menuId) {
      // Clearing ROWID makes the form treat the next save as an insert; onNew then reruns the
      // prefill.
      case 6:
        setText("ROWID", "");
        setForm(form);
        onNew();
        endAction();
        return true;
      case 8:
        // Cases 8 to 11 map to first, previous, next and last; after the break the menu also
        // reaches super.onMenu.
        skip(0);
        break;
      case 9:
        skip( -1);
        break;
      case 10:
        skip(1);
        break;
      case 11:
        skip(2);
        break;
      case 15:
        if (form.checkModifyAndSave("ROWID")) {
          if (cApplet.yesNo("stdconfirm|delete")) {
            // The delete flag is set only around this save and reset afterwards, so later saves
            // are ordinary updates. The form is cleared only if the save succeeded.
            setText("_DEL","A");
            boolean saved = form.save();
            setText("_DEL","");
            if (saved) form.clear();
          }
        }
        return true;

      case 27: {
          String V = M.getVariant();
          // Any variant other than zkarta, or a failed save, is consumed here without reaching
          // super.onMenu.
          if (V != null && V.equals("zkarta") && form.checkModifyAndSave()) {
            String CISLO = getText("CISLO");
            String TYP = getText("TYP");
            if (nullStr(CISLO) || nullStr(TYP))
              return true;
            else {
            sql.SqlImme("SELECT REPORT FROM ZKARTY_TYPY WHERE REPORT IS NOT NULL AND TYP='"+TYP.replace("'", "''")+"'",1);
            if (sql.result()){
              String sablona = sql.SqlImmeNext();
              // The template name comes from the type's REPORT column, and the report file is that
              // name plus ".xr" plus the KARTA parameter.
              cJunoEval.report(sablona,sablona+".xr" + par("KARTA",CISLO));
            }
            else cApplet.okBox("V 'Typech zákaznickych karet' není pro typ='"+TYP+"' definována šablona pro tisk předání zák. karty.", "Chyba");
          }
          return true;
        }
      }
    }
    return super.onMenu(M);
  }

  /**
   * co selects 0 first, -1 previous, 1 next, 2 last. Nothing happens if the save check fails or no
   * ZKARTY browse form is open. Example: on row 3 of 10, -1 goes to row 2. On row 9 of 10, next
   * stops because 10 < 10 is false. Last has no bound check.
   */
  void skip(int co) {
    cBrowse br;

    if (!form.checkModifyAndSave("ROWID"))
      return;
    cBrowseForm bf = (cBrowseForm) applet.getTypedForm("ZKARTY", cBrowseForm.class, false);

    if (bf != null) {
      br = bf.browse;
      int c = br.colCurrent(), r = br.rowCurrent();

      switch (co) {
        case 0:
          if (r > 0)
            if (br.scrollTo(0, c))
              refr(br);
          break;
        case -1:
          if (r > 0)
            if (br.scrollTo(r - 1, c))
              refr(br);
          break;
        case 1:
          if (r + 1 < br.totalRows())
            if (br.scrollTo(r + 1, c))
              refr(br);
          break;
        case 2:
          if (br.scrollTo(br.totalRows() - 1, c))
            refr(br);
          break;
      }
    }
  }

  /**
   * Loading after setting CISLO goes through onLoad, which reloads the form by that number.
   */
  void refr(cBrowse r) {
    form.clear();
    setText("CISLO", r.getNamedColText("CISLO"));
    form.load();
  }

  public void onSaveOk(FastX X) {
    PF xform;
    cBrowse xbrw = null;
    // Each vehicle form's card list is refreshed only when this card is linked to it through its
    // A_KOD field.
    if (!nullField("EA01_A_KOD")) {
      xform = (PF) applet.getFormInsensitive("AUTA_EA01");
      if (xform != null)
      {
        xbrw = (cBrowse) xform.getComponent("ZKARTY");
        if (xbrw != null)
          xbrw.refreshData();
      }
    }
    if (!nullField("EB01_A_KOD")) {
      xform = (PF) applet.getFormInsensitive("AUTA_EB01");
      if (xform != null)
      {
        xbrw = (cBrowse) xform.getComponent("ZKARTY");
        if (xbrw != null)
          xbrw.refreshData();
      }
    }
    // Narrows the ZKARTY browse to the saved card's number.
    cBrowseForm bf = (cBrowseForm) applet.getFormInsensitive("ZKARTY");
    if (bf != null)
      bf.browse.refreshWithWhereAndOrder("CISLO='"+getText("CISLO").replace("'", "''")+"'",null);

  }
}
