/*
 * Drives a costing-document form with three grids: work rows (ZA04), material rows (ZA04_MAT) and
 * fluid rows (ZA04_FLUID). Each grid is bound to its field in onCreate as the form builds it.
 * checkBrowseVisibility reloads all three grids by the header's IDPLAN whenever a visible grid
 * last showed a different header ROWID. The discount methods walk each grid row by row, writing a
 * discount into the row's SLEVA_P cell and repricing it. dokCopy forces a load, turns the loaded
 * rows into new rows, and clears the document's identity and plan links so the copy is saved as a
 * fresh document.
 */
package nortanor;

import fastx.FastX;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cForm;
import freelance.cMenu;

import java.awt.Component;
import java.awt.Dimension;

import juno.cJunoEval;

/**
 * Specialises fZAEval for calculations: numbering fields are set on new and load, menu commands
 * are routed to the grid being edited, and several checks are answered with true.
 */
public class fZAKalkEval extends fZAEval {

    // set by dokCopy: the grids are loaded whatever tab is shown
    boolean copying;

    @Override
    public void checkBrowseVisibility() {
        // The header form is made current so that ROWID and IDPLAN are read from the document, not
        // from a grid row.
        setForm(mainForm);
        String rowid = defStr(getText("ROWID"));
        // && binds tighter than ||, so each grid is tested only when it is showing. For example,
        // with ZA04_MAT visible, rwdZA04_MAT = "x" and ROWID "y", all three grids reload. copying
        // lets ZA04 qualify while its tab is hidden, but its marker must still differ.
        if ((copying || ZA04.isShowing()) && !rowid.equals(defStr(rwdZA04))
                || ZA04_MAT.isShowing() && !rowid.equals(defStr(rwdZA04_MAT))
                || ZA04_FLUID.isShowing() && !rowid.equals(defStr(rwdZA04_FLUID))) {
            // ZA04 filters on the table-qualified column, while the material and fluid queries use
            // alias A.
            ZA04.setPersistantWhereAndOrder("ZA04_KALK.IDPLAN=" + getInt("IDPLAN"), null);
            ZA04_MAT.setPersistantWhereAndOrder("A.IDPLAN=" + getInt("IDPLAN"), null);
            ZA04_FLUID.setPersistantWhereAndOrder("A.IDPLAN=" + getInt("IDPLAN"), null);
            PLAN_soucty();
            // All three markers are set together, so switching to another tab of the same document
            // does not reload again.
            rwdZA04_FLUID = rowid;
            rwdZA04_MAT = rowid;
            rwdZA04 = rowid;
        }
        endAction();
    }

    @Override
    public String getIdCond(String pref) {
        // Builds the ID condition with a caller-supplied prefix, e.g. pref "A." and ID 15 give
        // "A.ID=15".
        return pref + "ID=" + getInt("ID");
    }

    @Override
    public void onCreate(String item) {
        super.onCreate(item);
        // These flags are set for every created item, whether form or grid.
        nonUcDok = true;
        denyAutoDetailLoad = true;
        // Each grid item stores the shared browse in its field, caches the column indexes the
        // visualisers and pricing use, and fixes its height at 150 while keeping its width.
        if (inBrowse()) {
            if ("ZA04_KALK".equals(item)) {
                ZA04 = browse;
                ZA04.saveRowIdentifier = "_ZA04=";
                ZA04_kodid = ZA04.colID("UKON");
                ZA04_tcid = ZA04.colID("TC_KOD");
                ZA04_odhadid = ZA04.colID("ODHAD");
                ZA04.setVisualiser(new ZA04_vis(ZA04.getForm()));
                ZA04.setPreferredSize(new Dimension(ZA04.getWidth(), 150));
            } else if ("ZA04_MAT_KALK".equals(item)) {
                ZA04_MAT = browse;
                ZA04_MAT.saveRowIdentifier = "_ZA04_MAT=";
                ZA04_MAT_kodid = ZA04_MAT.colID("KOD_MAT");
                ZA04_MAT_tcid = ZA04_MAT.colID("TC_KOD");
                ZA04_MAT.setVisualiser(new ZA04_MAT_vis(ZA04_MAT.getForm()));
                ZA04_MAT.setPreferredSize(new Dimension(ZA04_MAT.getWidth(), 150));
            } else if ("ZA04_FLUID_KALK".equals(item)) {
                ZA04_FLUID = browse;
                ZA04_FLUID.saveRowIdentifier = "_ZA04_FLUID=";
                ZA04_FLUID_tcid = ZA04_FLUID.colID("TC_KOD");
                ZA04_FLUID.setVisualiser(new ZA04_FLUID_vis(ZA04_FLUID.getForm()));
                ZA04_FLUID.setPreferredSize(new Dimension(ZA04_FLUID.getWidth(), 150));
            }
        }
    }

    @Override
    protected void setAccess() {
        // Either of two SK rights grants SVslevyAccess. ZACSL alone grants both the ZA discount
        // right and the ZA price right.
        SVslevyAccess = cJunoEval.acmGranted("SK|SVCSL|") || cJunoEval.acmGranted("SK|SVSLE|");
        boolean zaCslAccess = cJunoEval.acmGranted("ES|ZACSL|");
        ZAslevyAccess = zaCslAccess || cJunoEval.acmGranted("ES|ZASLE|");
        ZAcenyAccess = zaCslAccess || cJunoEval.acmGranted("ES|ZACMZJ|");
        // Without the ZA discount right, the header SLEVA_P field cannot be edited.
        if (!ZAslevyAccess) {
            getFormControl("SLEVA_P").setEnabled(false);
        }
    }

    @Override
    protected boolean checkSchvalProt() {
        // The approval-protocol check passes unconditionally for calculations.
        return true;
    }

    @Override
    public boolean onMenu(cMenu menu) {
        // Menu 1 goes to the grid being edited: fluid when fluidEdit is set, otherwise material or
        // work by matEdit. Totals are recomputed only when the grid handled the command.
        if (menu.menuId == 1) {
            if (fluidEdit) {
                if (form.handleBrowseMenu(menu, ZA04_FLUID)) {
                    PLAN_soucty();
                    return true;
                }
            } else if (form.handleBrowseMenu(menu, matEdit ? ZA04_MAT : ZA04)) {
                PLAN_soucty();
                return true;
            }
            return super.onMenu(menu);
        } else if (menu.menuId == 1004) {
            return true;
        } else if (menu.menuId == 27) {
            cApplet.wro("za_kalk" + par("IDOBJ", getText("ID")) + par("input", "Y"));
            return true;
        } else if (menu.menuId == 70000) {
            return true;
        } else if (menu.menuId != 32 && form != null && form.isBrowseMsg(menu)) {
            cBrowse b = cForm.getFocusedBrowse(form.getFocusOwner());
            if (b != null) {
                if (form.handleBrowseMenu(menu, b)) {
                    chkSums(b);
                    return true;
                }
            } else if (detail.isShowing()) {
                if (form.handleBrowseMenu(menu, detail)) {
                    return true;
                }
            } else if (ZA04_MAT.isShowing()) {
                if (fluidEdit) {
                    if (form.handleBrowseMenu(menu, ZA04_FLUID)) {
                        PLAN_soucty();
                        return true;
                    }
                } else if (form.handleBrowseMenu(menu, matEdit ? ZA04_MAT : ZA04)) {
                    PLAN_soucty();
                    return true;
                }
            }
        }
        return super.onMenu(menu);
    }

    @Override
    public boolean rekalkSLEVA_P() {
        // Work rows take the header SLEVA_P and material rows take the header SLEVA_M. Any failed
        // scroll or write ends the action and returns false, leaving the rows already processed
        // changed.
        double sleva = getFormDouble("SLEVA_P");
        int rows = ZA04.totalRows();
        setBrowse(ZA04);
        // The current column is kept so scrollTo moves only the row.
        int col = ZA04.colCurrent();
        for (int row = 0; row < rows; row++) {
            if (!ZA04.scrollTo(row, col)) {
                endAction();
                return false;
            }
            if (!setDouble("SLEVA_P", sleva)) {
                endAction();
                return false;
            }
            // Each work row gets the form-level SLEVA_P and is repriced with the plan totals.
            ZA04_cenapocetnorma(true);
        }
        endAction();
        ZA04.getTable().repaint();

        // MATERIAL ...
        sleva = getFormDouble("SLEVA_M");
        int rows1 = ZA04_MAT.totalRows();
        setBrowse(ZA04_MAT);
        int col1 = ZA04_MAT.colCurrent();
        for (int row = 0; row < rows1; row++) {
            if (!ZA04_MAT.scrollTo(row, col1)) {
                endAction();
                return false;
            }
            // Material rows also keep their discount in the SLEVA_P column; only the source value
            // differs.
            if (!setDouble("SLEVA_P", sleva)) {
                endAction();
                return false;
            }
            ZA04_MAT_cenapocet();
        }
        endAction();
        ZA04_MAT.getTable().repaint();

        return true;
    }

    @Override
    public boolean rekalkCenaSLEVA_P() {
        // Re-prices every row from its code: work rows through ZA06_kalkCena with the row's UKON,
        // material rows through ZA04_MAT_kalkMatCena. The first failure stops the pass and returns
        // false.
        int rows = ZA04.totalRows();
        setBrowse(ZA04);
        int col = ZA04.colCurrent();
        for (int row = 0; row < rows; row++) {
            if (!ZA04.scrollTo(row, col)) {
                endAction();
                return false;
            }
            if (!ZA06_kalkCena(ZA04.getNamedColText(row, "UKON"), true, false, true)) {
                endAction();
                return false;
            }
        }
        endAction();
        ZA04.getTable().repaint();

        // MATERIAL ...
        rows = ZA04_MAT.totalRows();
        setBrowse(ZA04_MAT);
        col = ZA04_MAT.colCurrent();
        for (int row = 0; row < rows; row++) {
            if (!ZA04_MAT.scrollTo(row, col)) {
                endAction();
                return false;
            }
            // getText reads the material row that scrollTo just made current, because ZA04_MAT is
            // the active browse.
            if (!ZA04_MAT_kalkMatCena(getText("KOD_MAT"))) {
                endAction();
                return false;
            }
        }
        endAction();
        ZA04_MAT.getTable().repaint();
        return true;
    }

    @Override
    boolean evalSLEVA_P() {
        // Applies the default discounts only where they differ. For example, with default 10, a
        // cell "10" is skipped and a cell "5" is rewritten to "10.0" and repriced. An exception
        // returns false, and the finally block still calls endAction.
        boolean res = true;
        try {
            double sleva = getDefaultSleva_P();
            int rows = ZA04.totalRows();
            int col = ZA04.colID("SLEVA_P");
            setBrowse(ZA04);
            for (int row = 0; row < rows; row++) {
                // Only cells whose parsed value differs are written and repriced, so unchanged rows
                // are not marked modified.
                if (sleva != cApplet.string2double(ZA04.getTableText(row, col))) {
                    // If a write fails, res becomes false and only the work loop stops; the
                    // material pass still runs.
                    if (!ZA04.setColText(row, col, "" + sleva)) {
                        res = false;
                        break;
                    }
                    // The row is made current after the write so the repricing reads the value
                    // just stored.
                    ZA04.scrollTo(row, col);
                    ZA04_cenapocetnorma(true);
                }
            }
            endAction();
            ZA04.getTable().repaint();

            // MATERIAL ...
            setBrowse(ZA04_MAT);
            sleva = getDefaultSleva_M();
            rows = ZA04_MAT.totalRows();
            col = ZA04_MAT.colID("SLEVA_P");
            for (int row = 0; row < rows; row++) {
                if (sleva != cApplet.string2double(ZA04_MAT.getTableText(row, col))) {
                    if (!ZA04_MAT.setColText(row, col, "" + sleva)) {
                        res = false;
                        break;
                    }
                    ZA04_MAT.scrollTo(row, col);
                    ZA04_MAT_cenapocet();
                }
            }
            ZA04_MAT.getTable().repaint();
        } catch (Exception e) {
            res = false;
        } finally {
            endAction();
        }
        return res;
    }

    @Override
    boolean loadObjekt() {
        // The grids are emptied before checkBrowseVisibility so stale rows of the previous object
        // are not shown.
        ZA04.clear();
        ZA04_MAT.clear();
        ZA04_FLUID.clear();
        // The grids reload for the new object, and the accessory table is rebuilt from its
        // PRISLUS. The method reports success unconditionally.
        checkBrowseVisibility();
        loadPrislusenstvi();
        return true;
    }

    @Override
    boolean evalObjektSPEC(long cur) {
        // The twelve columns are read in SELECT order, so the setText calls must keep that order.
        // The first column, FORD, fills the SPZ field. The fields are assigned whether or not a
        // row was found; found is only returned.
        sql.SqlImme("SELECT FORD,PRISLUS,RMPROD,RMVYR,KM,PHM,STK,MODEL_POPIS,BARVA,TYP_KAROS,EMAIL,TELEFON FROM SC01_FORD WHERE ID=" + getInt("OBJEKT"),
                12);
        boolean found = sql.result();
        setText("SPZ", sql.SqlImmeNext());
        setText("PRISLUS", sql.SqlImmeNext());
        setText("RMPROD", sql.SqlImmeNext());
        setText("RMVYR", sql.SqlImmeNext());
        setText("KM", sql.SqlImmeNext());
        setText("PHM", sql.SqlImmeNext());
        setText("STK", sql.SqlImmeNext());
        setText("MODEL_POPIS", sql.SqlImmeNext());
        setText("BARVA", sql.SqlImmeNext());
        setText("TYP_KAROS", sql.SqlImmeNext());
        setText("EMAIL", sql.SqlImmeNext());
        setText("TELEFON", sql.SqlImmeNext());
        // Accessories are rebuilt because PRISLUS has just been replaced.
        loadPrislusenstvi();
        return found;
    }

    @Override
    void loadPrislusenstvi() {
        PRISLUSENSTVI.clear();
        // PRISLUS holds codes separated by "^"; for example "A^B" adds keys A and B, each mapped
        // to itself. A null token result leaves the collection empty.
        String[] tokens = cApplet.strTokenize(getText("PRISLUS"), "^");
        if (tokens != null) {
            for (int i = 0; i < tokens.length; i++) {
                PRISLUSENSTVI.put(tokens[i], tokens[i]);
            }
        }
        // A fresh model is set so the table shows the rebuilt collection.
        prislTable.setModel(new PrislModel(this));
    }

    @Override
    public void onNew() {
        if (inForm()) {
            // A new document takes the current year, while a loaded one takes the year of DAT_UP.
            // Both happen before super runs.
            ROK = ctDateTime.now().year();
            DDOK = "ZAKALK";
            PREFIX = getText("PREFIX");
            CDOK = 0;
        }
        super.onNew();
    }

    @Override
    public void onLoad() {
        if (inForm()) {
            ROK = getDateTime("DAT_UP").year();
            DDOK = "ZAKALK";
            PREFIX = getText("PREFIX");
            CDOK = 0;
        }
        super.onLoad();
    }

    double getDefaultSleva_M() {
        return getFormDouble("SLEVA_M");
    }

    @Override
    boolean checkPRAC() {
        return true;
    }

    @Override
    public void onSaveOk(FastX result) {
        // The ID returned by the save is written back before the form is refreshed.
        setText("ID", result.readData);
        form.refresh();
    }

    @Override
    public boolean iOnEditCell(cBrowse browseArg, Component editor) {
        // The superclass check runs first. On ZA06, when a restriction list exists, the TEXT
        // editor opens only for "*" or when the row's UKON appears in the list. This is a
        // substring test, e.g. "A1,B2" admits B2.
        if (!super.iOnEditCell(browseArg, editor)) {
            return false;
        }
        if (browseArg == ZA06 && enabledUKON_POPIS != null) {
            if ("TEXT".equals(editor.getName())) {
                return enabledUKON_POPIS.equals("*") || enabledUKON_POPIS.indexOf(defStr(browseArg.getNamedColText("UKON"))) != -1;
            }
        }
        return true;
    }

    @Override
    public void onDokCopy() {
        // The object and plan links are cleared, as is IDPLAN in every work and material row, so
        // the copy is not tied to the source plan. Fluid rows are not touched here.
        setText("IDOBJ", "");
        setText("IDPLAN", "");
        setText("NAHVUZ_PRON_ID", "");
        setText("IDZA_PLAN", "");
        int rc = ZA04.totalRows();
        for (int i = 0; i < rc; i++) {
            ZA04.setNamedColText(i, "IDPLAN", "");
        }
        rc = ZA04_MAT.totalRows();
        for (int i = 0; i < rc; i++) {
            ZA04_MAT.setNamedColText(i, "IDPLAN", "");
        }
    }

    public void dokCopy() {
        // The copy proceeds only after the user confirms.
        if (!cApplet.yesNoText("Přejete si vytvořit kopii kalkulace?")) {
            return;
        }
        // copying is set just for this call, so ZA04 loads even if its tab is hidden. It is reset
        // at once so later visibility checks behave normally.
        copying = true;
        checkBrowseVisibility();
        copying = false;
        // Numbering, ID and ROWID are cleared and the date is set to today, so the save creates a
        // new document.
        CDOK = 0;
        ROK = 0;
        setForm(mainForm);
        setText("ID", "");
        setText("ROWID", "");
        setText("DAT_UP", ctDateTime.todayStr());
        ZA04.novelize();
        ZA04_MAT.novelize();
        ZA04_FLUID.novelize();
        onDokCopy();
        // The title marks the form as an unsaved copy.
        mainForm.setTitle(mainForm.getTitle() + " - neuložená kopie");
        endAction();
    }

    @Override
    public boolean loadPartnerTridaOP(boolean reloadSlevy) {
        // After the partner data loads, a saved document shows origTitle followed by " -
        // ROK/DDOK/PREFIX/ID" in the title.
        boolean ok = super.loadPartnerTridaOP(reloadSlevy);
        if (!nullField("ID")) {
            mainForm.setTitle(origTitle + " - " + ROK + "/" + DDOK + "/" + getText("PREFIX") + "/" + getText("ID"));
        }
        return ok;
    }

}
