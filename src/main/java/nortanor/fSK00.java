/*
 * Extends the inherited stock-card form with supplier bonus calculation on the NZ158_DODSJED
 * supplier grid, active only for users granted SK_FORD|DODBON|. Moving to a supplier row reads
 * that supplier's six bonus percentages for the card's KATEGORIE and TYP_CENY, converts the row's
 * contract price to local currency, and computes the bonus amounts and net price, writing them
 * back into the row. Methods that can run outside the form switch to the main form __form first
 * and end that action afterwards only if they switched. When the grid shows for a different card,
 * every row is stepped through and the modified flag is cleared.
 */
package nortanor;

import freelance.cApplet;
import freelance.cButton;
import freelance.cUniEval;

import javax.swing.SwingUtilities;

import juno.cDokEval;
import juno.cJunoEval;

public class fSK00 extends juno.fSK00 {
    /**
     * Gate for all bonus handling, read once in onCreate from the access rights.
     */
    boolean accDODBON;
    boolean accB2B=false;
    String DODBON;
    /**
     * Hidden and disabled at creation; its validation opens the sk00_b2b.hp page for SRCH_CENIK.
     */
    cButton PB_B2B;

    public void onCreate(String name) {
        super.onCreate(name);
        if (inForm()) {
            accDODBON=cUniEval.acmGranted("SK_FORD|DODBON|");
            PB_B2B = (cButton) getControl("PB_B2B");
            if (PB_B2B != null) {
                PB_B2B.setVisible(false);
                PB_B2B.setEnabled(false);
            }
        }
        else {
            if (NZ158_DODSJED!=null) NZ158_DODSJED.setRowheader(0);
        }
    }

    public void checkBrowseVisibility() {
        super.checkBrowseVisibility();
        setForm(__form);
        // Key of the current card built from warehouse and price-list keys, for example "S1/123";
        // the walk runs only when it differs from rwdNZ158_DODSJED.
        String rowid=defStr(prim_key_SKLAD)+"/"+defStr(prim_key_CENIK);
        if (NZ158_DODSJED != null && NZ158_DODSJED.isShowing()&&!rowid.equals(defStr(rwdNZ158_DODSJED))&&accDODBON) {

            // Queued on the Swing event thread, so the walk runs after the current event finishes;
            // the modified flag is cleared afterwards so the walk alone does not count as an edit.
            SwingUtilities.invokeLater(
                    new Runnable(){
                        public void run(){
                            int cnt=NZ158_DODSJED.totalRows();
                            for (int rc=0; rc<cnt;rc++) {
                                NZ158_DODSJED.scrollTo(rc, NZ158_DODSJED.colCurrent());
                            }
                            __form.clearModify();
                        }
                    }
            );
        }
        endAction();
    }

    public void onLoad() {
        super.onLoad();
        if (inForm()) {
            if (cUniEval.acmGranted("SK|KARTY_B2B|")) {
            }
        }
    }

    protected void DOD_onScroll(int rowNo1, int rowNo2) {
        super.DOD_onScroll(rowNo1, rowNo2);
    }

    protected void DODSJED_onScroll(int oldRow, int row) {
        super.DODSJED_onScroll(oldRow, row);
        // Skipped without access or while the odberatele grid is showing. The order matters:
        // setKKurz provides the rate and KKC that kalkBON needs, and loadBON provides the
        // percentages.
        if (accDODBON && !odberatele.isShowing()) {
            try {
                DODBON=NZ158_DODSJED.getNamedColText("PARTNER");
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // The modified state before the recalculation is restored, so only moving between rows
            // does not mark the card as changed.
            boolean mod=form.modified();
            setKKurz();
            loadBON();
            kalkBON();
            if (!mod) form.clearModify();
        }
    }

    private static String sqlQuote(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * Computes one row without touching form fields: FAB and CB are percentages of the base price
     * from getCENA_BD, A1 to A4 of the row's CENAKC. With FAB 2, CB 1, A1 3, others 0, base 1000
     * and CENAKC 800 the bonus is 20+10+24 = 54 and CENAKCCEL 746.
     */
    public void kalkRowBONUSY(int row) {
        String kod=NZ158_DODSJED.getNamedColText(row, "PARTNER");
        if (!nullStr(kod)) {
            sql.SqlImme("SELECT FAB,A1,A2,CB,A3,A4 FROM NZ158_DODBON WHERE KATEGORIE='"+sqlQuote(getFormText("KATEGORIE"))+"' AND KOD_DOD='"+sqlQuote(kod)+"' AND TYP_CENY='"+sqlQuote(getFormText("TYP_CENY"))+"'", 6);
            double FAB=sql.SqlImmeNextDouble();
            double A1=sql.SqlImmeNextDouble();
            double A2=sql.SqlImmeNextDouble();
            double CB=sql.SqlImmeNextDouble();
            double A3=sql.SqlImmeNextDouble();
            double A4=sql.SqlImmeNextDouble();
            double cenabd=getCENA_BD(getFormText("TYP_CENY"));
            double kkc=cApplet.string2double(NZ158_DODSJED.getNamedColText(row, "CENAKC"));
            double bonus=FAB*cenabd/100.0+
                A1*kkc/100.0+
                A2*kkc/100.0+
                A3*kkc/100.0+
                A4*kkc/100.0+
                CB*cenabd/100.0;
            NZ158_DODSJED.setNamedColText(row, "BONUS",cApplet.double2string(bonus));
            NZ158_DODSJED.setNamedColText(row, "CENAKCCEL",cApplet.double2string(kkc-bonus));
        }
        else {
            NZ158_DODSJED.setNamedColText(row, "BONUS","");
            NZ158_DODSJED.setNamedColText(row, "CENAKCCEL","");
        }
    }

    /**
     * Linear search of the ceny grid for the first row whose TYP_CENY equals TC; returns 0 when
     * the grid is null or no row matches.
     */
    double getCENA_BD(String TC) {
        if (ceny==null) return 0.0d;
        int cnt=ceny.totalRows();
        int rc=0;
        while (rc<cnt && !TC.equals(ceny.getNamedColText(rc, "TYP_CENY"))) rc++;
        if (rc<cnt)
            return cApplet.string2double(ceny.getNamedColText(rc, "CENA_BD"));
        else
            return 0.0d;
    }

    /**
     * Loads the six percentages for DODBON, or clears them when no supplier is set, and always
     * clears the six derived KC amounts so no stale value stays until kalkBON recomputes them.
     * Exceptions are ignored.
     */
    void loadBON() {
        boolean inf=inForm();
        if (!inf) setForm(__form);
        try {
            if (!nullStr(DODBON)) {
                sql.SqlImme("SELECT FAB,A1,A2,CB,A3,A4 FROM NZ158_DODBON WHERE KATEGORIE='"+sqlQuote(getText("KATEGORIE"))+"' AND KOD_DOD='"+sqlQuote(DODBON)+"' AND TYP_CENY='"+sqlQuote(getText("TYP_CENY"))+"'", 6);
                setText("FAB", sql.SqlImmeNext());
                setText("A1", sql.SqlImmeNext());
                setText("A2", sql.SqlImmeNext());
                setText("CB", sql.SqlImmeNext());
                setText("A3", sql.SqlImmeNext());
                setText("A4", sql.SqlImmeNext());
            }
            else {
                setText("FAB", null);
                setText("A1", null);
                setText("A2", null);
                setText("CB", null);
                setText("A3", null);
                setText("A4", null);
            }
            setText("FABKC", null);
            setText("A1KC", null);
            setText("A2KC", null);
            setText("CBKC", null);
            setText("A3KC", null);
            setText("A4KC", null);
        }
        catch (Exception ex) {
        }
        finally {
            if (!inf) endAction();
        }
    }

    /**
     * Same formula as kalkRowBONUSY but on form fields: FAB and CB applied to the base price, A1
     * to A4 to KKC; BONUS is their sum and KCENAKC is KKC minus BONUS. Rate, price, bonus and net
     * price are then copied into the current grid row.
     */
    void kalkBON() {
        boolean inf=inForm();
        if (!inf) setForm(__form);
        try {
            double CENA_BD=getCENA_BD(getText("TYP_CENY"));
            setDouble("FABKC", getDouble("FAB")*CENA_BD/100.0);
            setDouble("A1KC", getDouble("A1")*getDouble("KKC")/100.0);
            setDouble("A2KC", getDouble("A2")*getDouble("KKC")/100.0);
            setDouble("A3KC", getDouble("A3")*getDouble("KKC")/100.0);
            setDouble("A4KC", getDouble("A4")*getDouble("KKC")/100.0);
            setDouble("CBKC", getDouble("CB")*CENA_BD/100.0);
            setDouble("BONUS", getDouble("FABKC")+getDouble("A1KC")+getDouble("A2KC")+getDouble("CBKC")+getDouble("A3KC")+getDouble("A4KC"));
            setDouble("KCENAKC", getDouble("KKC")-getDouble("BONUS"));
            NZ158_DODSJED.setNamedColText("KURZ", getFormText("KKURZ"));
            NZ158_DODSJED.setNamedColText("CENAKC", getFormText("KKC"));
            NZ158_DODSJED.setNamedColText("BONUS", getFormText("BONUS"));
            NZ158_DODSJED.setNamedColText("CENAKCCEL", getFormText("KCENAKC"));
            NZ158_DODSJED.getTable().repaint();
        }
        catch (Exception ex) {
            cApplet.errText(""+ex);
        }
        finally {
            if (!inf) endAction();
        }
    }

    /**
     * Copies contract price, currency, rate and net price from the current row. An empty rate
     * becomes 1.0 without a currency, otherwise the purchase rate of that currency; KKC is
     * SML_CENA times KKURZ, e.g. 100 at rate 25.5 gives 2550.
     */
    void setKKurz() {
        boolean inf=inForm();
        if (!inf) setForm(__form);
        try {
            setFormText("SML_CENA", NZ158_DODSJED.getNamedColText("CENA_SJED"));
            setFormText("SML_MENA", NZ158_DODSJED.getNamedColText("MENA_SJED"));
            setFormText("KKURZ", NZ158_DODSJED.getNamedColText("KURZ"));
            setFormText("KCENAKC", NZ158_DODSJED.getNamedColText("CENAKCCEL"));
            if (nullField("KKURZ")) {
                String tmp=getText("SML_MENA");
                if (nullStr(tmp)) {
                    setDouble("KKURZ", 1.0);
                }
                else
                    setDouble("KKURZ", cDokEval.getKurz_OB(tmp, "SK", "NAKUP"));
            }
            setFormDouble("KKC", getFormDouble("SML_CENA")*getFormDouble("KKURZ"));
        }
        catch (Exception ex) {
        }
        finally {
            if (!inf) endAction();
        }
    }

    public boolean onValidate(String pItemName) {
        if (!super.onValidate(pItemName)) return false;
        if (pItemName.equals("KKURZ")) {
            if (accDODBON) {
                // A changed rate first recomputes KKC, since the bonuses in kalkBON are based on
                // it.
                setDouble("KKC", getDouble("SML_CENA")*getDouble("KKURZ"));
                kalkBON();
            }
        }
        else if (pItemName.equals("KKC")) {
            kalkBON();
        }
        else if (pItemName.equals("PB_ATDILY")) {
            cJunoEval.report("vrat_dil", "vrat_dil.xr" + ctlPar("CENIK"));
        }
        else if (pItemName.equals("MENA_SJED")||pItemName.equals("SML_MENA")){
            // Clearing the row's rate makes setKKurz fetch a fresh one for the new currency before
            // bonuses are recomputed.
            NZ158_DODSJED.setNamedColText("KURZ", "");
            setKKurz();
            kalkBON();
        }
        else if (pItemName.equals("PB_B2B")){
            // otevrit webovou kartu v b2b
           cApplet.hp("sk00_b2b.hp"+par2WEB("CENIK",getText("SRCH_CENIK")));
        }
        return true;
    }


}
