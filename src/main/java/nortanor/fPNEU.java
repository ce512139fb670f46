/*
 * Form logic for a tyre-storage record that reacts to field validation, menu actions, saving and
 * rows picked from a job-order browse. TYP and PARTNER are kept consistent with the registered
 * partner REG_PARTNER in both directions: choosing type 'Firemní' sets PARTNER to REG_PARTNER and
 * shows the ID_PAAUTA car picker, while entering REG_PARTNER as PARTNER forces that type and locks
 * it. A complete job order (year, prefix, number) is checked by evalZA, which rejects orders
 * already linked to another record and copies partner and vehicle data from the order. Once VFROK
 * is filled the record counts as invoiced: it is locked, cannot be deleted, and PB_FAKT only opens
 * the invoice.
 */
package nortanor;

import fastx.FastX;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cControl;
import freelance.cEdit;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;

import javax.swing.JTextField;

import juno.cDokForm;
import juno.cJunoEval;

public class fPNEU extends cUniEval {
  /**
   * Reloads the record by its own ID so the form shows the stored values, then applies the
   * visibility and lock rules; a record with VFROK set stays disabled except for the PB_FAKT
   * button.
   */
  public void onLoad() {
    super.onLoad();
    if (inForm()) {
      form.refreshWithCondition("ID=" + getInt("ID"));
      getControl("ID_PAAUTA").setVisible(getText("TYP").equals("Firemní"));
      getControl("LID_PAAUTA").setVisible(getText("TYP").equals("Firemní"));
      // REG_PARTNER must be loaded before the PARTNER comparison below, which locks TYP when the
      // partner is the registered one.
      setREG_PARTNER();
      if (nullField("VFROK"))
        enableAll();
      else {
        disableAll();
        setEnabledList(true, "PB_FAKT");
      }
      if (getText("REG_PARTNER").equals(getText("PARTNER")))
        getEdit("TYP").setEnabled(false);
    }
  }

  /**
   * Set after evalZA succeeds, so a second call returns at once without repeating the checks and
   * messages; cleared before each validation of ZLROK, ZLPREFIX or ZLCDOK so that changed order
   * fields are checked again.
   */
  private boolean evalZArunned;
  /**
   * postPaste calls setForm with this value before writing the picked job-order fields, so they
   * land on this record's form.
   */
  cForm __form; // hlavni formular, obnovuje se po navratu z jineho formulare

  public void onCreate(String name) {
    super.onCreate(name);
    if (inForm()) {
      __form = form;
      getEdit("MODEL").setHorizontalAlignment(JTextField.LEFT);
    }
  }

  /**
   * Doubles single quotes so the value can sit inside a quoted SQL literal; for example O'Neil
   * becomes O''Neil, and null stays null.
   */
  private static String sqlQuote(String s) {
    return s == null ? null : s.replace("'", "''");
  }

  /**
   * Reads KOD_NZA46 from the REGDPH row whose REG_DO is empty into REG_PARTNER; every TYP and
   * PARTNER rule in this form compares against that field.
   */
  void setREG_PARTNER() {
    sql.SqlImme("SELECT KOD_NZA46 FROM REGDPH WHERE REG_DO IS NULL", 1);
    setText("REG_PARTNER", sql.SqlImmeNext());
  }

  /**
   * New records start with FAKTURA 'A', ZLROK set to the current year and all controls enabled;
   * visibility of the car picker follows the default TYP.
   */
  public void onNew() {
    super.onNew();
    getControl("ID_PAAUTA").setVisible(getText("TYP").equals("Firemní"));
    getControl("LID_PAAUTA").setVisible(getText("TYP").equals("Firemní"));
    setText("FAKTURA", "A");
    setInt("ZLROK", ctDateTime.now().year());
    setREG_PARTNER();
    enableAll();
  }

  /**
   * After the first save of a new record (ID still 0), the key returned by the server in readData
   * is written back, so later delete and invoice actions address the stored row.
   */
  public void onSaveOk(FastX result) {
    if (getInt("ID") == 0)
      setText("ID", result.readData);
  }

  public boolean onValidate(String pItemName) {
    if (!super.onValidate(pItemName))
      return false;
    // Copies brand, LZ, size, tread and the five ROZ values of tyre 1 to tyres 2, 3 and 4 (the
    // bound 5 is exclusive), then flags the form as modified so the copy is saved.
    if (pItemName.equals("PB_COPY")) {
      for (int n = 2; n < 5; n++) {
        setText("ZNACKA" + n, getText("ZNACKA1"));
        setText("LZ" + n, getText("LZ1"));
        setText("ROZMER" + n, getText("ROZMER1"));
        setText("DEZEN" + n, getText("DEZEN1"));
        setText("ROZ" + n + "_1", getText("ROZ1_1"));
        setText("ROZ" + n + "_2", getText("ROZ1_2"));
        setText("ROZ" + n + "_3", getText("ROZ1_3"));
        setText("ROZ" + n + "_4", getText("ROZ1_4"));
        setText("ROZ" + n + "_5", getText("ROZ1_5"));

      }
      form.modified();
    }
    else if (pItemName.equals("TYP")) {
      // Leaving type 'Firemní' clears the car link and, when the partner was REG_PARTNER, clears
      // PARTNER too; choosing it sets PARTNER to REG_PARTNER. Re-validating PARTNER then applies
      // its own rules to TYP.
      if (!getText("TYP").equals("Firemní")) {
        setText("ID_PAAUTA", "");
        if (getText("PARTNER").equals(getText("REG_PARTNER"))) {
          setText("PARTNER", "");
          getControl("PARTNER").onValidate();
        }
      }
      else if (getText("TYP").equals("Firemní")
               && !getText("PARTNER").equals(getText("REG_PARTNER"))) {
        setText("PARTNER", getText("REG_PARTNER"));
        getControl("PARTNER").onValidate();
      }
      // With any job-order field empty, the car fields are refreshed from the current ID_PAAUTA
      // (possibly just cleared), so SPZ, VIN, MODEL and PROVOZOVATEL follow the type change; with
      // a complete order they keep the values taken from the order.
      if (nullField("ZLROK") || nullField("ZLCDOK") || nullField("ZLPREFIX"))
        onValidate("ID_PAAUTA");
      getControl("ID_PAAUTA").setVisible(getText("TYP").equals("Firemní"));
      getControl("LID_PAAUTA").setVisible(getText("TYP").equals("Firemní"));
    }
    else if (pItemName.equals("ID_PAAUTA")) {
      // The four query columns go in order to SPZ, VIN, MODEL and PROVOZOVATEL; an empty car code
      // clears all four instead.
      String tmp = getText("ID_PAAUTA");
      if (!nullStr(tmp) && !tmp.equals("")) {
        sql.SqlImme(
            "SELECT T.SPZ,T.KAROS_ID,T.TPMODEL,A.PROVOZOVATEL FROM PATP T,PAAUTA A WHERE A.A_KOD=T.A_KOD AND A.A_KOD=?",
            4, tmp);
        setText("SPZ", sql.SqlImmeNext());
        setText("VIN", sql.SqlImmeNext());
        setText("MODEL", sql.SqlImmeNext());
        setText("PROVOZOVATEL", sql.SqlImmeNext());
      }
      else {
        setText("SPZ", "");
        setText("VIN", "");
        setText("MODEL", "");
        setText("PROVOZOVATEL", "");
      }
    }
    else if (pItemName.equals("PB_ZAK")) {
      // default condition pro zakazku
      cEdit yearEdit = getEdit("ZLROK");
      // Without a full identification, the year field's relation is pointed at open ZA01 orders
      // (DAT_UKON empty, DDOK 'ZA'), of the entered year if any, whose prefix starts with
      // ZLPREFIX; for prefix 'AB' the filter ends in LIKE 'AB%'. A row picked there is handled in
      // postPaste.
      if (cApplet.nullStr(yearEdit.getText()) || nullField("ZLPREFIX")
          || nullField("ZLCDOK")) { // neuplna identifikace zakazky, vyber ze seznamu
        String coRok = (nullStr(yearEdit.getText())) ? "" : (" AND A.ROK=" + getInt("ZLROK"));
        yearEdit.setRelationParams(
            "ZA01[A.DAT_UKON IS NULL" + coRok
            + " AND A.DDOK='ZA' AND A.PREFIX LIKE '" + sqlQuote(defStr(getText("ZLPREFIX"))) +
            "%']~0~ZA01~ROK");
        cApplet.openRelation(yearEdit);
        // Resets the relation parameters so the year field's normal relation is unaffected after
        // the browse.
        yearEdit.setRelationParams(null);
      }
      else { // jsou podminky na zakazku, pouzij je
        cDokForm.edit(getInt("ZLROK"), getText("ZLDDOK"), getText("ZLPREFIX"),
                      getInt("ZLCDOK"));
      }
    }
    else if (",ZLROK,ZLPREFIX,ZLCDOK,".indexOf(
        "," + pItemName + ",") != -1) {
      // The order is checked only when all three parts are filled; the flag is cleared first so
      // evalZA runs again, and its rejection fails this validation.
      if (!nullField("ZLROK") && !nullField("ZLPREFIX") && !nullField("ZLCDOK")) {
        evalZArunned = false;
        return evalZA();
      }
    }
    else if (pItemName.equals("PB_FAKT")) {
      // The record must be saved and reloaded first, so faktura sees the current ID and VFROK.
      if (form.checkModifyAndSave("ID")) {
        form.refresh();
        faktura();
      }
    }
    else if (pItemName.equals("PARTNER")) {
      // Partner equal to REG_PARTNER forces type 'Firemní' and locks TYP; any other partner drops
      // that type, unlocks TYP and re-runs its validation, which clears ID_PAAUTA and hides the
      // car picker.
      if (getText("REG_PARTNER").equals(getText("PARTNER"))) {
        setText("TYP", "Firemní");
        getEdit("TYP").setEnabled(false);
        getControl("ID_PAAUTA").setVisible(true);
        getControl("LID_PAAUTA").setVisible(true);
      }
      else {
        if (getText("TYP").equals("Firemní"))
          setText("TYP", "");
        getControl("TYP").setEnabled(true);
        onValidate("TYP");
      }
    }
    else if (pItemName.equals("VIN")) { // dohledani vozu podle VIN
      // Looks up a vehicle whose production number equals VIN and, only on a hit, fills SPZ, VIN
      // and MODEL from the three columns; with no match the typed values stay.
      sql.SqlImme("SELECT B.FORD,A.VYR_CIS,A.NAZEV FROM SC01 A,SC01_FORD B WHERE A.ID=B.ID AND "
                  + "A.VYR_CIS='" + (nullField("VIN") ? "Q=Q!=Q" : sqlQuote(getText("VIN"))) + "'", 3);
      if (sql.result()) {
        setText("SPZ", sql.SqlImmeNext());
        setText("VIN", sql.SqlImmeNext());
        setText("MODEL", sql.SqlImmeNext());
      }
    }
    return true;
  }

  public boolean onMenu(cMenu menu) {
    switch (menu.menuId) {
      // Menu 15 deletes: invoiced records are refused; otherwise the record is saved with _DEL set
      // to 'A' and the form is cleared only if that save succeeds. _DEL is reset right after so a
      // later save is an ordinary one.
      case 15:
        if (!nullField("VFROK")) {
          cApplet.okBox("Záznam je vyfakturován - nelze mazat.", "Chyba");
          return true;
        }
        if (form.checkModifyAndSave("ID")) {
          if (cApplet.yesNo("stdconfirm|delete")) {
            setText("_DEL", "A");
            boolean saveResult = form.save();
            setText("_DEL", "");
            if (saveResult)
              form.clear();
            return true;
          }
          return true;
        }
        return true;
      case 27:
        // Menu 27 prints the pneu.xr report with this record's ID as parameter.
        cJunoEval.report("pneu","pneu.xr"+ctlPar("ID"));
        return true;
      default:
        break;
    }
    return super.onMenu(menu);
  }

  public boolean canSave() {
    if (!super.canSave())
      return false;
    // Blocks saving type 'Firemní' with any partner other than REG_PARTNER, even if the field
    // validation was bypassed.
    if (getText("TYP").equals("Firemní")
        && !getText("PARTNER").equals(getText("REG_PARTNER"))) {
      cApplet.okBox("Nesouhlasí typ 'Firemní' a partner '" + getText("PARTNER") + "'.",
                    "Chyba");
      return false;
    }
    return true;
  }

  /**
   * Without an invoice yet, asks the server action pneu_vf to create one for this ID and reloads
   * to obtain VFROK and the other invoice keys; a null reply stops before opening anything.
   */
  void faktura() {
    if (nullField("VFROK")) {
      if (cApplet.fastX().DX("pneu_vf", ctlPar("ID")) == null)
        return;
      form.refresh();
    }
    cDokForm.edit(getInt("VFROK"), getText("VFDDOK"), getText("VFPREFIX"),
                  getInt("VFCDOK"));
  }

  public boolean postPaste(cForm pForm, cControl pControl) {
    // A row picked in a ZA01 browse fills prefix and number on the main form with DDOK 'ZA'; the
    // year stays as entered. The order is validated by evalZA, and a rejected order returns false
    // without ending the action.
    if (pForm.getName().startsWith("ZA01")) { // priruceni zakazky
      cBrowse brow = (cBrowse) pForm.getControl("ZA01");
      setForm(__form);
      getText("ZLROK");
      setText("ZLDDOK", "ZA");
      setText("ZLPREFIX", brow.getNamedColText("PREFIX"));
      setText("ZLCDOK", brow.getNamedColText("CDOK"));
      if (!evalZA())
        return false;
      endAction();
    }
    return super.postPaste(pForm, pControl);
  }

  /**
   * Returns true without checks while ZLROK is empty. Otherwise it fails if other PNEU rows
   * already use the same order, excluding this record once it has an ID, or if the order is
   * missing, closed or not started; on success it copies the order's partner and vehicle data.
   */
  boolean evalZA() {
    if (evalZArunned)
      return true;
    // Values before the copy, used at the end to tell the user what the order overwrote.
    String origPARTNER = getText("PARTNER");
    String origVIN = getText("VIN");

    String ROK = getText("ZLROK");
    String PREFIX = getText("ZLPREFIX");
    String CDOK = getText("ZLCDOK");
    String ID = getText("ID");
    setText("ZLDDOK", "ZA");
    if (cApplet.nullStr(ROK))
      return true;
    String SQL = "";
    if (cApplet.nullStr(ID)) {
      SQL = "SELECT ID FROM PNEU WHERE ZLROK=" + getInt("ZLROK") + " AND ZLPREFIX='" + sqlQuote(PREFIX) +
          "' AND ZLCDOK=" + getInt("ZLCDOK");
    }
    else {
      SQL = "SELECT ID FROM PNEU WHERE ZLROK=" + getInt("ZLROK") + " AND ZLPREFIX='" + sqlQuote(PREFIX) +
          "' AND ZLCDOK=" + getInt("ZLCDOK") + " AND ID!=" + getInt("ID");
    }
    sql.SqlImmeRows(SQL, 1, -1);
    String ids = "";
    // Collects the ID of every conflicting row into ids, separated by commas, for the error
    // message.
    while (sql.result()) {
      ids = cApplet.strcat(ids, ",", sql.SqlImmeNext());
      sql.fetchNext();
    }
    if (ids != "") {
      cApplet.okBox("Zakázka " + ROK + "/" + PREFIX + "/" + CDOK +
                    " je již svázaná s uschovnou pneu [" + ids + "] .", "Chyba");
      return false;
    }
    SQL =
        "SELECT ZA01.DAT_ZAHAJ,ZA01.PARTNER,SC01.VYR_CIS,ZA02_FORD.FORD,NZ125.NAZEV " +
        " FROM ZA01,ZA02,SC01,ZA02_FORD,NZ125" +
        " WHERE ZA01.ROK=ZA02.ROK AND ZA01.DDOK=ZA02.DDOK AND ZA01.PREFIX=ZA02.PREFIX AND ZA01.CDOK=ZA02.CDOK" +
        " AND ZA02.OBJEKT=SC01.ID AND ZA02.IDOBJ=ZA02_FORD.IDOBJ AND ZA02.TYP=NZ125.KOD AND " +
        " ZA01.ROK=" + getInt("ZLROK") + " AND ZA01.DDOK='ZA' AND ZA01.PREFIX='" + sqlQuote(PREFIX) +
        "' AND ZA01.CDOK=" + getInt("ZLCDOK") + " AND ZA01.DAT_UKON IS NULL";
    // Five columns read in order: start date, partner, production number, plate and model name;
    // the start date is checked before anything is copied.
    sql.SqlImme(SQL, 5);
    if (!sql.result()) {
      cApplet.okBox("Zakázka neexistuje nebo je již ukončená.", "Chyba");
      return false;
    }
    if (nullStr(sql.SqlImmeNext())) {
      cApplet.errText("Zakázka nebyla zahájena (datum zahájení je prázdné).");
      return false;
    }
    setText("PARTNER", sql.SqlImmeNext());
    // Running the relation and the PARTNER validation after setting the partner lets TYP and the
    // car picker follow the order's partner.
    getEdit("PARTNER").evalRelation();
    onValidate("PARTNER");
    setText("VIN", sql.SqlImmeNext());
    setText("SPZ", sql.SqlImmeNext());
    setText("MODEL", sql.SqlImmeNext());
    // An originally empty field counts as unchanged, so only a real replacement of partner,
    // vehicle or both produces a warning; with neither replaced no message appears.
    if (cApplet.nullStr(origPARTNER) || origPARTNER.equals(getText("PARTNER")))
      if (cApplet.nullStr(origVIN) || origVIN.equals(getText("VIN")))
        ;
      else
        cApplet.okBox("Byl upraven vůz dle zakázky.", "Upozornění");
    else if (cApplet.nullStr(origVIN) || origVIN.equals(getText("VIN")))
      cApplet.okBox("Byl upraven partner dle zakázky.", "Upozornění");
    else
      cApplet.okBox("Byl upraven partner a vůz dle zakázky.", "Upozornění");
    evalZArunned = true;
    return true;
  }

}
