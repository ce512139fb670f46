/*
 * Shows a filterable list of charge records whose filters sit in a two-row toolbar: branch,
 * centre, year, month, plate text and vehicle id. Any filter change rebuilds the WHERE clause in
 * getSelect and hands it to the browse, either right away from a combo event or later through
 * iEdited for the edit fields. A closing date is read from posted documents by refrDAT_UZAM into
 * the read-only DAT_UZAM field. New, edited and deleted rows are checked against that date, and
 * rows already linked to a document are kept from editing and deletion.
 */
package nortanor.pa;

import fastx.ctDateTime;

import freelance.WTXTableModel;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cChoice;
import freelance.cControl;
import freelance.cEdit;
import freelance.cLabel;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.iBrowseDeleter;
import freelance.iBrowseEditor;
import freelance.iBrowseVisualiser;
import freelance.iEditNotification;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.SwingUtilities;

import juno.cDokForm;

import nortanor.tZA01;

public class tPA_BASIC_CERPANI extends cUniEval implements iBrowseVisualiser, iEditNotification, ItemListener, iBrowseEditor,
    iBrowseDeleter {

  cEdit FSPZ;
  cEdit FID_AUTO;
  cEdit DAT_UZAM;
  cEdit ROK;
  cEdit MESIC;
  cChoice POBOCKA;
  cChoice STRED;
  cBrowse __b;
  /**
   * Running toolbar cursor that addCmb and onCreate move right after each control; cy picks the
   * toolbar row.
   */
  protected int cx = 2;
  protected int cy = 2;

  /**
   * Places a right-aligned label and then a combo at the cursor and advances cx by labelWidth+2
   * and comboWidth+4. From cx=2, a 63/56 call puts the combo at 67 and leaves cx at 127.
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
    browse.prepareToolbar(53);
  }

  public void onCreate(String name) {
    super.onCreate(name);
    if (!inBrowse()) {
      return;
    }
    __b = browse;
    __b.setVisualiser(this);
    __b.setEditor(this);
    __b.setDeleter(this);
    prepareToolbar();
    // Starts the first toolbar row at the left edge, whatever cx held before.
    cx = 2;
    POBOCKA = addCmb("Pobočka", 63, 56);
    STRED = addCmb("Středisko", 63, 105);
    String my_provoz = null;
    // Looks up the current user's branch so it can be preselected in POBOCKA below.
    sql.SqlImme("select ZAVOD from nz153 a, nz401 b where b.stred =a.kod and #USER[]=#upper[B.SYSTNAME]", 1);
    if (sql.result()) {
      my_provoz = sql.SqlImmeNext();
    }

    POBOCKA.addItem("Vše");
    // Each row is read with SqlImmeNext and advanced with fetchNext until result() turns false.
    sql.SqlImmeRows("SELECT DISTINCT ZAVOD FROM NZ153 ORDER BY ZAVOD", 1, -1);
    while (sql.result()) {
      POBOCKA.addItem(sql.SqlImmeNext());
      sql.fetchNext();
    }
    if (my_provoz != null) {
      POBOCKA.setText(my_provoz);
    }

    STRED.addItem("Vše");
    sql.SqlImmeRows("SELECT KOD ## '/ ' ## NAZEV FROM NZ153 ORDER BY KOD", 1, -1);
    while (sql.result()) {
      STRED.addItem(sql.SqlImmeNext());
      sql.fetchNext();
    }

    // Listeners are added only after the combos are filled and preselected, so those changes do
    // not call refreshSelect.
    STRED.addItemListener(this);
    POBOCKA.addItemListener(this);
    // Without this right the branch combo stays on the preselected value and cannot be changed.
    POBOCKA.setEnabled(cUniEval.acmGranted("AUTA_PA|SEL_POB|"));

    cx += 50;
    cLabel tlb;
    toolbarAdd(cx, cy, 125, 21, tlb = new cLabel());
    cx += 127;
    tlb.setText("Uzavřené období do");
    DAT_UZAM = new cEdit();
    DAT_UZAM.setName("ROK");
    DAT_UZAM.setEnabled(false);
    DAT_UZAM.checkModify = false;
    toolbarAdd(cx, cy, 91, 21, DAT_UZAM);
    cx += 91 + 2;
    // Controls from here on go on the second toolbar row, at y 25.
    cy = 25;

    cx = 2;
    cLabel tlb2;
    toolbarAdd(cx, cy, 75, 21, tlb2 = new cLabel());
    cx += 77;
    tlb2.setText("Rok/měsíc");
    ROK = new cEdit();
    ROK.setName("ROK");
    ROK.setType('N');
    toolbarAdd(cx, cy, 91, 21, ROK);
    cx += 91 + 2;
    ctDateTime dtm = new ctDateTime();
    int y = dtm.year();
    String roky = "";
    // Lists the years from next year down to twenty years back, 22 values in all, after a leading
    // "vše" option.
    for (int i = y + 1; i>= y - 20; i--) {
      roky = cApplet.strcat(roky, "~", Integer.toString(i));
    }
    ROK.setSelectOptions("vše~" + roky, null);
    ROK.setText("" + y);

    MESIC = new cEdit();
    MESIC.setName("MESIC");
    MESIC.setType('N');
    toolbarAdd(cx, cy, 91, 21, MESIC);
    // Month values run from 0 to 12, and getSelect treats 0 ("vše") as no month filter.
    MESIC.setSelectOptions("vše~Leden~Únor~Březen~Duben~Květen~Červen~Červenec~Srpen~Září~Říjen~Listopad~Prosinec", "0~1~2~3~4~5~6~7~8~9~10~11~12");
	cx += 91 + 10 + 10;
    MESIC.setText("" + dtm.month());

    cLabel tlba;
    toolbarAdd(cx, cy, 33, 21, tlba = new cLabel());
    tlba.setText("RZ");
    cx += 33 + 2;

    FSPZ = new cEdit();
    FSPZ.setName("FSPZ");
    toolbarAdd(cx, cy, 91, 21, FSPZ);
    cx += 91 + 2;

    FID_AUTO = new cEdit();
    FID_AUTO.setName("FID_AUTO");
    toolbarAdd(cx, cy, 47, 21, FID_AUTO);
    cx += 116;

    // Edits in these fields reach iEdited, which refreshes the list.
    ROK.editNotification = this;
    MESIC.editNotification = this;
    FSPZ.editNotification = this;
    FID_AUTO.editNotification = this;
    FSPZ.checkModify = false;
    FID_AUTO.checkModify = false;
    STRED.ignoreModify();
    POBOCKA.ignoreModify();
    ROK.ignoreModify();
    MESIC.ignoreModify();
    refrDAT_UZAM();
    // The first list refresh is skipped when WTXTableModel.noExec is set.
    if (!WTXTableModel.noExec) {
      refreshSelect();
    }
  }

  public void onLoad() {
    super.onLoad();
  }

  public boolean onValidate(String tag) {
    if (!super.onValidate(tag)) {
      return false;
    }
    if ("FID_AUTO".equals(tag)) {
      // string2int keeps the vehicle id numeric in the query, and the plate found is copied into
      // the plate filter.
      sql.SqlImme("SELECT SPZ FROM PATP WHERE A_KOD=" + cApplet.string2int(getText("FID_AUTO")), 1);
      setText("FSPZ", sql.SqlImmeNext());
    }
    else if ("FSPZ".equals(tag)) {
      // A typed plate clears the vehicle id so the two filters do not contradict each other.
      setText("FID_AUTO", "");
    }

    else if (inBrowse() && ",CENA_MJ,POCET_MJ,".indexOf("," + tag + ",") > -1) {
    	double cena=cApplet.string2double(getText("CENA_KC"));
        double cena_mj, pocet_mj;
        cena_mj = cApplet.string2double(getText("CENA_MJ"));
        pocet_mj = cApplet.string2double(getText("POCET_MJ"));
        // The total is unit price times count: 12.5 × 4 gives 50.0 in both CENA and CENA_KC.
        cena=cena_mj*pocet_mj;
        setText("CENA",""+cena);
        setText("CENA_KC",""+cena);
      }
      // Cena za MJ
    else if (inBrowse() && "CENA_KC".equals(tag)) {
      double cena = cApplet.string2double(getText("CENA_KC"));
      double cena_mj = cApplet.string2double(getText("CENA_MJ"));
      double pocet_mj = cApplet.string2double(getText("POCET_MJ"));
      if (pocet_mj == 0) {
        // Nastav aspon 1
        pocet_mj = 1;
        cena_mj = cena;
      }
      else
        cena_mj = Math.round(cena / pocet_mj * 100) / 100.0;
      setText("POCET_MJ", "" + pocet_mj);
      setText("CENA_MJ", "" + cena_mj);
    }
    else if (inBrowse() && "DATUM".equals(tag) && !nullField("DATUM")) {
      // The closing date is reloaded first so the check below uses its current value.
      refrDAT_UZAM();
      ctDateTime dt = getDateTime("DATUM");
      if (!nullStr(DAT_UZAM.getText())) {
        ctDateTime dt2 = new ctDateTime(DAT_UZAM.getText());
        if (dt2.daysBefore(dt) <= 0) {
          cApplet.errText( "Čerpání s datumem "
                           + dt.getDateString() + " nelze založit, protože období do <b>" +
                         dt2.getDateString() +
                         "</b> je již uzavřené.");

          return false;
        }
      }

      ctDateTime dt_td = ctDateTime.today();
      if (dt.daysBefore(dt_td) < 0) {
        cApplet.errText("Datum čerpání je větší než povolené (dnešní).");
        return false;
      }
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
    String rok = ROK.getText();
    String pm = MESIC.getText();
    String fa = FID_AUTO.getText();
    String fs = FSPZ.getText();
    String st = STRED.getText();
    String po = POBOCKA.getText();
    String r = "";
    // Each filter yields either a condition or "1=1", so all six can always be joined with AND.
    if (!nullStr(rok) && !rok.equals("vše") && !"0".equals(rok)) {
      r = " #year[DATUM]=" + cApplet.string2int(rok);
    }
    else {
      r = " 1=1 ";
    }
    String m;
    if (!nullStr(pm) && cApplet.string2int(pm) > 0) {
      m = " #month[DATUM]=" + cApplet.string2int(pm);
    }
    else {
      m = " 1=1 ";
    }
    String a;
    if (!nullStr(fa)) {
      a = " ID_AUTO=" + cApplet.string2int(fa);
    }
    else {
      a = " 1=1 ";
    }
    String s;
    if (!nullStr(fs)) {
      String fs_upper = fs.toUpperCase();
      // Plate text is uppercased, converted by tZA01.SPZ2SQL, quote-escaped and matched as a
      // substring. It matches either the linked vehicle's plate or the row's own SPZ.
      String fs_like = sqlText(tZA01.SPZ2SQL(fs_upper));
      s = " (ID_AUTO IN (SELECT A_KOD FROM PATP WHERE #upper[SPZ] LIKE '%"+fs_like+"%') OR #upper[A.SPZ] LIKE '%"+fs_like+"%')";
    }
    else {
      s = " 1=1 ";
    }
    String strd;
    if ("Vše".equals(po)) {
      strd = "1=1";
    }
    else {
      // A branch matches rows whose centre belongs to it or whose card has it as PROVOZ.
      strd = "(A.STRED IN (SELECT KOD FROM NZ153 WHERE ZAVOD='" +sqlText(po)+
	  "') OR (A.CIS_KARTY IN (SELECT CIS_KARTY FROM PAAUTA_KARTY WHERE PROVOZ='"+sqlText(po)+"')))";
    }
    String stred;
    if ("Vše".equals(st)) {
      stred = "1=1";
    }
    else {
      // The centre code is the text before the first '/', which matches how onCreate built the
      // items as code, "/ " and name.
      int ix = st.indexOf('/');
      String kod = sqlText(st.substring(0, ix));

      stred = "(A.STRED='" + kod+"'" +
          " OR  (A.CIS_KARTY IN (SELECT K.CIS_KARTY FROM PAAUTA_KARTY K, NZ153 S WHERE K.PROVOZ=S.ZAVOD AND S.KOD='" +
          kod + "')))";
    }

    return r + " AND " + m + " AND " + a + " AND " + s + " AND " + stred+
	" AND " + strd;
  }

  private static String sqlText(String v) {
    // Doubles single quotes so a value can sit inside a quoted SQL literal. A null value is
    // returned as null.
    return v == null ? null : v.replace("'", "''");
  }

  public void onNew() {
    super.onNew();

    // Defaults are filled in only when the new row is created in the list and not in a form.
    if (!inForm()) {
      onNewRow();
    }
  }

  protected void onNewRow() {
    String fa = FID_AUTO.getText();
    String user = cApplet.USER.toUpperCase();
    String da = DAT_UZAM.getText();
    setText("USR_AK", user);
    setText("USR_EV", user);
    if (!nullStr(fa)) {
      // A vehicle id typed in the toolbar filter becomes the new row's vehicle.
      setText("ID_AUTO", "" + fa);
    }
    ctDateTime dt = getDateTime("DATUM");
    ctDateTime dt_n;

    if (nullStr(da)) {
      dt_n = new ctDateTime(ctDateTime.nowStr());
    }
    else {
      dt_n = new ctDateTime(da);

      // When daysBefore reports zero or less against the row date, the default is the day after
      // the closing date; otherwise it is now.
      if (dt_n.daysBefore(dt) <= 0) {
        //plus 1 den nebo dnesni datum
        dt_n.addDays(1);
      }
      else {
        dt_n = ctDateTime.now();
      }
    }

    setText("DATUM", dt_n.getDateString());
    // The document link columns are cleared, so a new row starts unlinked and stays editable and
    // deletable.
    setText("ROK","");
    setText("DDOK","");
    setText("PREFIX","");
    setText("CDOK","");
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
    // The refresh is queued to run after the current edit event has finished.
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
    String typ=getText("CERPANI");
    // The first letter of CERPANI and UHRADA chooses which field is required: A needs ID_AUTO, J
    // needs SPZ, and K in UHRADA needs CIS_KARTY.
    if(typ.startsWith("A")&&nullField("ID_AUTO"))
    {
      cApplet.okBox("Pro čerpání do 'Auta' musíte vyplnit ID vozidla.","Chyba");
      return false;
    }
    if(typ.startsWith("J")&&nullField("SPZ"))
    {
      cApplet.okBox("Pro čerpání 'Jiné' musíte vyplnit RZ vozidla.","Chyba");
      return false;
    }
    String upr=getText("UHRADA");
    if(upr.startsWith("K")&&nullField("CIS_KARTY"))
    {
      cApplet.okBox("Pro platbu 'Kartou' musíte vyplnit číslo karty.","Chyba");
      return false;
    }
    return true;
  }

  public boolean onMenu(cMenu m) {
    switch (m.menuId) {
      case menuID:
        openID();
        return true;
    }
    return super.onMenu(m);
  }
  static final int menuID=32;
  /**
   * Opens the linked document, but only when the current column is ROK, DDOK, PREFIX or CDOK and
   * the row's ROK is not empty.
   */
  void openID()
  {
    String rok;
    rok=__b.getNamedColText("ROK");
    String n= __b.cols[__b.modelId()].name;
    if("~ROK~DDOK~PREFIX~CDOK~".indexOf("~"+n+"~")!=-1 && !nullStr(rok))
        cDokForm.edit(cApplet.string2int(rok),
                      __b.getNamedColText("DDOK"),
                      __b.getNamedColText("PREFIX"),
                      cApplet.string2int(__b.getNamedColText("CDOK"))
                     );
  }
  public void iSetObject(cBrowse cb) {
    __b = cb;
  }

  /**
   * Editing is refused when the row date fails the closing-date check or when the row has a
   * document year in ROK. endAction runs before either result is returned.
   */
  public boolean iOnEditCell(cBrowse cb, Component component) {
    boolean res = true;
    refrDAT_UZAM();
    // setBrowse makes getText read the row being edited.
    setBrowse(cb);
    ctDateTime dt = getDateTime("DATUM");
    if (!nullStr(getText("DATUM")) && !nullStr(DAT_UZAM.getText())) {
      ctDateTime dt2 = new ctDateTime(DAT_UZAM.getText());
      if (dt2.daysBefore(dt) <= 0) {
        cApplet.errText("Záznam s datumem "
                         + dt.getDateString() + " nelze editovat, protože období do <b>" +
                         dt2.getDateString() +
                         "</b> je již uzavřené.");

        res = false;
      }
    }
    String s =  cb.getNamedColText("ROK");
    if(!"".equals(s) && !nullStr(s))
    {
      //nelze editovat radek je navazany na doklad
      res = false;

    }
    endAction();
    return res;
  }

  /**
   * The same two checks as iOnEditCell decide whether the row may be deleted.
   */
  public boolean iOnDeleteRow(cBrowse cb, int i) {

    boolean res = true;
    refrDAT_UZAM();
    setBrowse(cb);
    ctDateTime dt = getDateTime("DATUM");
    if (!nullStr(getText("DATUM")) && !nullStr(DAT_UZAM.getText())) {
      ctDateTime dt2 = new ctDateTime(DAT_UZAM.getText());
      if (dt2.daysBefore(dt) <= 0) {
        cApplet.errText("Záznam s datumem "
                        + dt.getDateString() + " nelze smazat, protože období do <b>" +
                        dt2.getDateString() +
                        "</b> je již uzavřené.");
        res = false;
      }
    }
    String s = cb.getNamedColText("ROK");
    if (!"".equals(s) && !nullStr(s)) {
      //nelze smazat radek je navazany na doklad
      res = false;

      }
      endAction();
      return res;
  }
  public void refrDAT_UZAM()
  {
    // The closing date is the latest DAT_UP among the documents that rows of PAAUTA_PHM are linked
    // to, and it is blank when no row comes back.
    sql.SqlImme("SELECT MAX(U.DAT_UP) FROM UC01 U, PAAUTA_PHM A WHERE U.ROK=A.ROK AND U.DDOK=A.DDOK AND U.PREFIX=A.PREFIX AND U.CDOK=A.CDOK AND A.ROK IS NOT NULL",1);
    if(sql.result())
    {
      DAT_UZAM.setText(sql.SqlImmeNext());
    }
    else
    {
      DAT_UZAM.setText("");
    }
  }
  /**
   * Jak hledat ve sloupci SPZ?
   *
   * @param col String
   * @param s String
   * @return String
   */
  public String browseConvertSearched(String col, String s){
		// Search text for the SPZ column is converted the same way as the plate filter; other
		// columns are searched as typed.
		if ("SPZ".equals(col)){
			return tZA01.SPZ2SQL(s);
		}

  	return s;
  }

}
