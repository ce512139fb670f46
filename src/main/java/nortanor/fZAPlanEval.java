/*
 * Drives a repair-plan form whose work grid (ZA04) and material grid (ZA04_MAT) are summed through
 * the static fZAEval.PLAN_soucty, passing this evaluator and cached column indexes. Entering a
 * work code prices it from NZ258 and expands its bill of components into extra work and material
 * rows. The PB_PRACED and PB_MATED buttons set matEdit, which decides which grid receives browse
 * menu commands. Pasting from an NZ258 form into ZA04 or ZA06 prepares a target row beforehand and
 * hands the row to tNZ258.postCopy afterwards.
 */
package nortanor;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cControl;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import swinglance.FocusHandler;

public class fZAPlanEval extends cUniEval {

    cBrowse ZA06;
    cBrowse ZA04;
    cBrowse ZA04_MAT;
    cBrowse ZA01_MAT;
    JSplitPane planSplit;
    /**
     * True routes browse commands to the material grid, false to the work grid.
     */
    boolean matEdit;
    /**
     * Column indexes cached in onCreate and passed to the static fZAEval helpers.
     */
    private int ZA04_tcid;
    private int ZA04_MAT_tcid;
    private int ZA04_kodid;
    private int ZA04_MAT_kodid;
    private int ZA04_odhadid;

    @Override
    public void onCreate(String item) {
        super.onCreate(item);
        if (inBrowse()) {
            if ("ZA04".equals(item)) {
                ZA04 = browse;
                ZA04.saveRowIdentifier = "_ZA04=";
                ZA04_kodid = ZA04.colID("UKON");
                ZA04_tcid = ZA04.colID("TC_KOD");
                ZA04_odhadid = ZA04.colID("ODHAD");
                ZA04.setVisualiser(new fZAEval.ZA04_vis(ZA04.getForm()));
            } else if ("ZA04_MAT".equals(item)) {
                ZA04_MAT = browse;
                ZA04_MAT.saveRowIdentifier = "_ZA04_MAT=";
                ZA04_MAT_kodid = ZA04_MAT.colID("KOD_MAT");
                ZA04_MAT_tcid = ZA04_MAT.colID("TC_KOD");
                ZA04_MAT.setVisualiser(new fZAEval.ZA04_MAT_vis(ZA04_MAT.getForm()));
            }
        } else {
            // The non-grid branch is the form itself. The split divider is set later because a
            // proportional location has no effect until the split pane is realized and sized.
            form.checkModifyOnCancel = false;
            planSplit = (JSplitPane) form.getComponent("PLAN_SPLIT");
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (planSplit != null) {
                        planSplit.setDividerLocation(0.5);
                    }
                }
            });
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Totals are computed after the rows have loaded.
        fZAEval.PLAN_soucty(this, ZA04, ZA04_tcid, ZA04_kodid, ZA04_MAT, ZA04_MAT_tcid);
    }

    @Override
    public boolean onMenu(cMenu menu) {
        // Browse commands are intercepted only while the plan split is on screen; totals follow a
        // handled command.
        if (form != null && form.isBrowseMsg(menu)) {
            if (planSplit != null && planSplit.isShowing()) {
                if (form.handleBrowseMenu(menu, matEdit ? ZA04_MAT : ZA04)) {
                    fZAEval.PLAN_soucty(this, ZA04, ZA04_tcid, ZA04_kodid, ZA04_MAT, ZA04_MAT_tcid);
                    return true;
                }
            }
        }
        return super.onMenu(menu);
    }

    @Override
    public boolean onValidate(String itemName) {
        // The superclass validation runs first. Grid items go to the grid's validator, and the two
        // buttons switch matEdit and move focus to the chosen grid.
        if (!super.onValidate(itemName)) {
            return false;
        }
        if (browse == ZA04) {
            return ZA04_onValidate(itemName);
        } else if (browse == ZA04_MAT) {
            return ZA04_MAT_onValidate(itemName);
        } else if (itemName.equals("PB_PRACED")) {
            matEdit = false;
            FocusHandler.doSetFocus(ZA04.getTable());
        } else if (itemName.equals("PB_MATED")) {
            matEdit = true;
            FocusHandler.doSetFocus(ZA04_MAT.getTable());
        }
        return true;
    }

    // Doubles single quotes so the value can be embedded in an SQL string literal
    private static String sqlQuote(String s) {
        // For example, a'b becomes a''b.
        return s == null ? null : s.replace("'", "''");
    }

    public void ZA04_cenapocetnorma(boolean soucty) {
        // ODHAD = NORMA × POCET × ODHAD_MJ, e.g. 1.5 × 2 × 400 = 1200.
        setDouble("ODHAD", getDouble("NORMA") * getDouble("POCET") * getDouble("ODHAD_MJ"));
        if (soucty) {
            fZAEval.PLAN_soucty(this, ZA04, ZA04_tcid, ZA04_kodid, ZA04_MAT, ZA04_MAT_tcid);
        }
    }

    boolean ZA04_kalkPracCena(String kod) {
        // The static markup applies to one pricing only, so it is reset before the query. This
        // happens even when the item then proves blocked.
        double zhodnoceni = fZAEval.ZA04_zhodnoceni;
        fZAEval.ZA04_zhodnoceni = 0d;
        sql.SqlImme("SELECT CENAHD_BD,NORMA,BLOK FROM NZ258 WHERE KOD='" + sqlQuote(kod) + "'", 3);
        // CENAHD_BD gets a percentage markup, e.g. 500 with markup 10 gives 500 × 110/100 = 550.
        // Values are read in SELECT order.
        double cena = sql.SqlImmeNextDouble() * ((100.0 + zhodnoceni) / 100.0);
        String norma = sql.SqlImmeNext();
        // A blocked item is rejected before any price or norm is written.
        if ("A".equals(sql.SqlImmeNext())) {
            cApplet.okBox("Položka je zablokovaná.", "Chyba");
            return false;
        }
        setDouble("ODHAD_MJ", cena);
        setText("NORMA", norma);
        ZA04_cenapocetnorma(false);
        return true;
    }

    public boolean ZA04_onValidate(String item) {
        if (item.equals("UKON")) {
            // When the header POJIST is "A", the row discount is zeroed before pricing.
            if ("A".equals(getFormText("POJIST"))) {
                setDouble("SLEVA_P", 0);
            }
            if (!ZA04_kalkPracCena(getText("UKON"))) {
                return false;
            }
            // After pricing, the code's components are added, scaled by the row's POCET.
            ZA04_addComponents(getText("UKON"), getDouble("POCET"));
        } else if (",ODHAD_MJ,NORMA,POCET,".indexOf("," + item + ",") != -1) {
            ZA04_cenapocetnorma(true);
        } else if ("ODHAD".equals(item)) {
            fZAEval.PLAN_soucty(this, ZA04, ZA04_tcid, ZA04_kodid, ZA04_MAT, ZA04_MAT_tcid);
        } else if ("PRAC".equals(item)) {
            // A worker is rejected when the centre (NZ153) of their NZ401 record is blocked.
            sql.SqlImme("SELECT B.BLOK FROM NZ401 A,NZ153 B WHERE A.STRED=B.KOD AND A.SYSTNAME='" + sqlQuote(getText("PRAC")) + "'", 1);
            if ("A".equals(sql.SqlImmeNext())) {
                cApplet.okBox("Pracovník je zablokován.", "Chyba");
                return false;
            }
        }
        return true;
    }

    public boolean ZA04_MAT_onValidate(String item) {
        if (item.equals("KOD_MAT")) {
            // A material code is priced by the static helper; other quantity or price changes only
            // recompute the row.
            return fZAEval.ZA04_MAT_kalkMatCena(this, ZA04, ZA04_tcid, ZA04_kodid, ZA04_MAT, ZA04_MAT_tcid, getText("KOD_MAT"), null);
        } else if (",ODHAD_MJ,POCET,".indexOf("," + item + ",") != -1) {
            fZAEval.ZA04_MAT_cenapocet(this, ZA04, ZA04_tcid, ZA04_kodid, ZA04_MAT, ZA04_MAT_tcid);
        }
        return true;
    }

    void ZA04_addComponents(String kod, double pocet) {
        // ZHODN_PRA and ZHODN_MAT hold the markup in percent; both result sets are read fully
        // before rows are added because the same sql object is reused for pricing.
        sql.SqlImmeRows("SELECT A.KOD_PRACE,B.NAZEV,B.MAT_PROC,A.POCET_UK,A.ZHODN_PRA FROM NZ258_KUS_PRA A,NZ258 B WHERE A.KOD_PRACE=B.KOD AND A.KOD_CELK='"
                + sqlQuote(kod) + "'", 5, -1);
        // PComp fields hold code, name, material percent, quantity per unit and markup; MComp
        // holds code, name, store, quantity and markup.
        fZAEval.PComp comp;
        Vector<fZAEval.PComp> pComps = new Vector<fZAEval.PComp>();
        while (sql.result()) {
            comp = new fZAEval.PComp();
            comp.K = sql.SqlImmeNext();
            comp.N = sql.SqlImmeNext();
            comp.M = sql.SqlImmeNextDouble();
            comp.P = sql.SqlImmeNextDouble();
            comp.Z = sql.SqlImmeNextDouble();
            pComps.add(comp);
            sql.fetchNext();
        }
        sql.SqlImmeRows("SELECT A.KOD_MAT,B.NAZEV,A.SKLAD,A.POCET_MAT,A.ZHODN_MAT FROM NZ258_KUS_MAT A,NZ158 B WHERE A.KOD_MAT=B.KOD AND A.KOD_CELK='" + sqlQuote(kod)
                + "'", 5, -1);
        fZAEval.MComp mcomp;
        Vector<fZAEval.MComp> mComps = new Vector<fZAEval.MComp>();
        while (sql.result()) {
            mcomp = new fZAEval.MComp();
            mcomp.K = sql.SqlImmeNext();
            mcomp.N = sql.SqlImmeNext();
            mcomp.S = sql.SqlImmeNext();
            mcomp.P = sql.SqlImmeNextDouble();
            mcomp.Z = sql.SqlImmeNextDouble();
            mComps.add(mcomp);
            sql.fetchNext();
        }
        // Each work component gets a new row tied to the parent code through TC_KOD. For example,
        // POCET_UK 0.5 with pocet 4 gives POCET 2. The component's markup goes into the static
        // field that ZA04_kalkPracCena consumes.
        int cnt = pComps.size();
        setBrowse(ZA04);
        for (int i = 0; i < cnt; i++) {
            comp = pComps.get(i);
            ZA04.addRow();
            setText("UKON", comp.K);
            setText("TC_KOD", kod);
            setText("N_UKON", comp.N);
            setDouble("MAT_PROC", comp.M);
            setDouble("POCET", comp.P * pocet);
            fZAEval.ZA04_zhodnoceni = comp.Z;
            // A blocked component stops further work rows, and the row just added stays in the
            // grid. The material loop still runs.
            if (!ZA04_kalkPracCena(comp.K)) {
                break;
            }
        }
        // The work-grid action is closed before switching the active browse to the material grid.
        endAction();
        cnt = mComps.size();
        setBrowse(ZA04_MAT);
        for (int i = 0; i < cnt; i++) {
            mcomp = mComps.get(i);
            ZA04_MAT.addRow();
            setText("KOD_MAT", mcomp.K);
            setText("TC_KOD", kod);
            setText("NAZEV", mcomp.N);
            setText("SKLAD", mcomp.S);
            setDouble("POCET", mcomp.P * pocet);
            fZAEval.ZA04_zhodnoceni = mcomp.Z;
            // Material pricing reads the markup stored just above. A failure stops further
            // material rows.
            if (!fZAEval.ZA04_MAT_kalkMatCena(this, ZA04, ZA04_tcid, ZA04_kodid, ZA04_MAT, ZA04_MAT_tcid, mcomp.K, null)) {
                break;
            }
        }
        endAction();
        // Totals are recomputed once after all component rows are in place.
        fZAEval.PLAN_soucty(this, ZA04, ZA04_tcid, ZA04_kodid, ZA04_MAT, ZA04_MAT_tcid);
    }

    @Override
    public boolean onCustomSave() {
        return super.onCustomSave();
    }

    /**
     * The first paste into the evaluator fills the current row. No shown code sets this flag back
     * to true.
     */
    private boolean firstPaste = true;

    @Override
    public boolean prePaste(cForm src, cControl dst) {
        // Only pastes from NZ258 forms into the work grid or ZA06 are prepared. If the grid's
        // unEdit(false) fails, the paste is refused.
        if ((cForm.isPartOf(dst.self(), ZA04) || cForm.isPartOf(dst.self(), ZA06))
            && src.getName().startsWith("NZ258")) {
            cBrowse det = (cBrowse)cForm.getContainerByClass((Component)dst, cBrowse.class);
            if (!det.unEdit(false)) {
                return false;
            }
            // After the first paste, a row that already has a UKON is kept, and a new row is added
            // and made current in the same column.
            if (!cApplet.nullStr(det.getNamedColText("UKON")) && !firstPaste) {
                int col = det.colCurrent();
                det.addRow();
                det.scrollTo(det.rowCurrent(), col);
            }
            firstPaste = false;
        }
        return super.prePaste(src, dst);
    }

    @Override
    public boolean postPaste(cForm src, cControl dst) {
        // After an NZ258 paste, tNZ258.postCopy receives the row's UKON, the grid's unEdit(true)
        // is called, and focus returns to the source form. The method then returns false without
        // calling super.
        if ((cForm.isPartOf(dst.self(), ZA04) || cForm.isPartOf(dst.self(), ZA06))
            && src.getName().startsWith("NZ258")) {
            cBrowse det = (cBrowse)cForm.getContainerByClass((Component)dst, cBrowse.class);
            tNZ258.postCopy(src, det.getNamedColText("UKON"), dst);
            if (!det.unEdit(true)) {
                return false;
            }
            src.setFocus();
            return false;
        }
        return super.postPaste(src, dst);
    }

}
