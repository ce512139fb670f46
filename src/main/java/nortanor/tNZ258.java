/*
 * Drives a browse over table NZ258 that can be drilled through a code hierarchy one level at a
 * time, and shows what was copied out of it. onCreate adds two toolbar buttons. It looks up the
 * class of the paste-target form's MODEL in NZ125 and installs a tCascade subclass chosen through
 * TRIDA_MAP. For each level, that subclass builds a SQL WHERE fragment from the KOD,
 * KOD_OD/KOD_DO, KOD_LIKE and TRIDA of the row the user left, keeping those values per level so
 * that going up can restore them. Static flags shared by every instance decide whether the buttons
 * appear and at which level a tree opens to full detail. After each copy, postCopy either
 * refreshes a fixed-height table bound to the detail browse or adds the function name to a hidden
 * edit line, and onValidate keeps the prices with and without VAT in step.
 */
package nortanor;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cButton;
import freelance.cControl;
import freelance.cEdit;
import freelance.cForm;
import freelance.cLabel;
import freelance.cUniEval;
import freelance.iBrowseVisualiser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.EventObject;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import juno.cDokEval;

/**
 * <p>
 * Titulek: EvalNZ258
 * </p>
 * <p>
 * Popis: Eval k orcu (rozpady ukonu)
 * </p>
 */

public class tNZ258 extends cUniEval implements iBrowseVisualiser {

    /** uroven kaskady, na ktere se rozpad ukonci do podrobnosti */
    static public int levelDetailed = -1;

    /**
     * Switching detail on makes level 1 the break level tested by every getWhere; switching it off
     * stores -1, which no getWhere branch handles as a level.
     */
    static public void setLevel2Detailed(boolean on) {
        levelDetailed = on ? 1 : -1;
    }

    /**
     * Read only by the default cascade at level 1: when true and the level-1 class has no
     * registered cascade, nextLikeMask receives true instead of false.
     */
    public static boolean unknownOpen = false;

    static public void setUnknownOpen(boolean on) {
        unknownOpen = on;
    }

    /**
     * Stores one less than the argument, so a value of 3 sets levelDetailed to 2, and the break
     * then happens while a cascade sits at level 2.
     */
    static public void setUnknownTRIDALevels(int level) {
        levelDetailed = level - 1;
    }

    /**
     * Maps a class code from NZ125 to the binary name of a nested tCascade subclass; onCreate uses
     * it to pick the cascade, and TRIDA_NOT_FOUND uses it to decide whether a tree breaks to
     * detail.
     */
    static HashMap TRIDA_MAP = new HashMap();

    /**
     * A null code also gives true unless registerTrida has stored a null key, since HashMap
     * accepts one.
     */
    public static boolean TRIDA_NOT_FOUND(String trida) {
        return TRIDA_MAP.get(trida) == null;
    }

    static {
        // Values use the $ separator that nested classes carry in their binary names, and they are
        // handed unchanged to tCascade.create.
        TRIDA_MAP.put("FORD", "nortanor.tNZ258$casFORD");
        TRIDA_MAP.put("VOLVO", "nortanor.tNZ258$casVOLVO");
        TRIDA_MAP.put("NISSAN", "nortanor.tNZ258$casNISSAN");
        TRIDA_MAP.put("JAGUAR", "nortanor.tNZ258$casJAGUAR");
        TRIDA_MAP.put("LANDRO", "nortanor.tNZ258$casLANDRO");
    }

    /**
     * Checked only in onCreate, so changing it affects forms created afterwards, not cascades
     * already attached.
     */
    static public void setCascadeAlways(boolean on) {
        cascadeAlways = on;
    }

    static public void setCascadeNever(boolean on) {
        cascadeNever = on;
    }

    /**
     * A later call with the same code replaces the earlier entry, including the built-in ones.
     */
    public static void registerTrida(String trida, String fullCasClassName) {
        TRIDA_MAP.put(trida, fullCasClassName);
    }

    /**
     * cascadeNever suppresses the buttons and the cascade outright; cascadeAlways adds them even
     * on a paste-target form, which would otherwise go without them.
     */
    public static boolean cascadeAlways;
    public static boolean cascadeNever;

    /**
     * Wraps the preview table so that it sits in the NORTH region of a BorderLayout without
     * growing with its row count.
     */
    class FixedHeightScrollPane extends JScrollPane {
        public FixedHeightScrollPane(Component content) {
            super(content);
        }

        /**
         * Keeps the width the layout computes and replaces only the height; NORTH honours the
         * preferred height, so the table scrolls instead of pushing the browse down.
         */
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            size.height = 210; // pevna vyska nahledu
            return size;
        }
    }

    cBrowse __b;
    cButton PB;
    cButton PB2;
    cEdit list;
    cLabel label;
    int copyCount;
    /**
     * Non-null only on forms whose name contains 258; postCopy branches on it to choose between
     * the table and the edit line.
     */
    JScrollPane copiedPane;
    JTable table;
    cBrowse.ToolbarPane TOOLBAR;
    tCascade CASCADE;
    /**
     * Holds MODEL from the paste-target form at first, then the class column read from NZ125;
     * every cascade filter embeds it as TRIDA='...' OR TRIDA IS NULL.
     */
    String TRIDA;
    /**
     * Second column of the NZ125 lookup; one cascade builds its level-0 code pattern from it.
     */
    String typ;
    /**
     * A single red line border shared by both cascade buttons.
     */
    static Border roundBorder = BorderFactory.createLineBorder(Color.red);

    private class Renderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                Object obj, boolean isSelected, boolean hasFocus, int row,
                int column) {
            super.getTableCellRendererComponent(table, obj, isSelected,
                    hasFocus, row, column);
            // Columns 0 and 1 hold code and name text, while columns 2 to 4 hold count, price and
            // norm, so numbers line up on the right.
            setHorizontalAlignment(column >= 2 ? RIGHT : LEFT);
            return this;
        }
    }

    /**
     * Editor for the only editable column; its text field follows the renderer's alignment, so a
     * cell does not jump sideways when editing starts.
     */
    private class Editor extends DefaultCellEditor {
        public Editor() {
            super(new JTextField());
        }

        /**
         * Returning true lets the click that starts editing also select the row.
         */
        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {
            JTextField edit = (JTextField) super.getTableCellEditorComponent(
                    table, value, isSelected, row, column);
            edit.setHorizontalAlignment(column >= 2 ? JTextField.RIGHT : JTextField.LEFT);
            // Selecting the whole text means the first keystroke replaces the old value instead of
            // adding to it.
            edit.selectAll();
            return edit;
        }
    }

    /**
     * Returns right after super when the form is not a browse, so every GUI field, __b included,
     * stays null for such forms.
     */
    public void onCreate(String formName) {
        super.onCreate(formName);
        if (!inBrowse())
            return;

        // GUI additions --- rozpady

        __b = browse;
        // toolbar extension
        browse.prepareToolbar(35, false);
        // Computed once because it drives both the button decision and the final reset of the
        // persistent where and order.
        boolean isTarget = isPasteTargetText();
        TOOLBAR = __b.getToolbarPane();
        // Builds the buttons and cascade unless cascadeNever is set or the form is a paste target
        // with cascadeAlways off; for example, with both flags false, a paste target gets neither,
        // and any other form gets both.
        if (!(cascadeNever || (!cascadeAlways && isTarget))) {
            // tlacitka rozpadu
            {
                PB = new cButton();
                PB.setName("PB_UP");
                PB.setText("O úroveň výš");
                PB.setBorder(roundBorder);
                // Placed at x=7 with width 140, so it ends at x=147 and leaves a three-pixel gap
                // before the second button at x=150; both are 21 pixels high at y=2.
                toolbarAdd(7, 2, 140, 21, PB);
            }
            {
                PB2 = new cButton();
                PB2.setName("PB_HOME");
                PB2.setText("Na základní úroveň");
                PB2.setBorder(roundBorder);
                toolbarAdd(150, 2, 180, 21, PB2);
            }
            {
                //tCascade fabrika
                cForm pasteForm = getPasteTargetForm();
                // With no paste-target form, TRIDA stays null, and the lookup below is skipped.
                TRIDA = pasteForm != null ? pasteForm.getText("MODEL") : null;
                // Single quotes in the model code are doubled so that the value stays one SQL
                // string literal.
                if (!nullStr(TRIDA)) {
                    //nalezni tridu a typ vozidla v tabulce NZ125
                    sql.SqlImme("SELECT TRIDA,#cite[_TYP] FROM NZ125 WHERE KOD='"
                            + TRIDA.replace("'", "''") + "'", 2);
                    // The two values are read in select order: the class column first, then the
                    // type column.
                    TRIDA = sql.SqlImmeNext();
                    typ = sql.SqlImmeNext();
                }
                // Passed through defStr before the map lookup, so a failed lookup or a missing
                // form goes through the same fallback path.
                TRIDA = defStr(TRIDA);
                String fullCasClassName = (String) TRIDA_MAP.get(TRIDA);
                // An unmapped or empty class falls back to the default cascade, the same class the
                // map returns for its first built-in key.
                if (nullStr(fullCasClassName))
                    fullCasClassName = "nortanor.tNZ258$casFORD";
                //vytvor a namontuj novou tridu
                CASCADE = tCascade.create(fullCasClassName, browse, this);
                // The cascade is attached only after create has been given the browse and this
                // eval.
                CASCADE.attach();
            }
        }

        // copiedPane to see copied grouped data
        cForm f = browse.getForm();
        f.checkModifyOnCancel = false;

        // Forms whose name contains 258 get the preview table; all others get the single-line edit
        // list instead.
        if (formName.indexOf("258") != -1) {
            JPanel p = (JPanel) browse.getForm().getContentPane();
            copiedPane = new FixedHeightScrollPane(table = new JTable());
            table.setDefaultEditor(Object.class, new Editor());
            table.setDefaultRenderer(Object.class, new Renderer());
            JPanel hdr = new JPanel();
            hdr.setLayout(new BorderLayout());
            hdr.add(copiedPane, BorderLayout.CENTER);
            // Adding the toolbar to the header panel moves it from its former Swing parent, so the
            // preview and the toolbar stack together in the NORTH region.
            hdr.add(TOOLBAR, BorderLayout.SOUTH);
            p.add(hdr, BorderLayout.NORTH);
            // Registers this eval as the browse's visualiser; iGetBkColor depends on the inval and
            // blok indices set on the next lines.
            browse.setVisualiser(this);
            inval = browse.colID("INVAL");
            blok = browse.colID("BLOK");
            // Stays hidden until the first postCopy builds the model and shows it.
            copiedPane.setVisible(false);
        }
        else {
            // Starts at x=335 and is as wide as the form minus 20; it stays hidden and disabled
            // until postCopy writes to it.
            list = new cEdit(f, 335, 5, f.getSize().width - 20, 21);
            list.setVisible(false);
            list.setEnabled(false);
        }
        // Only a form that is not a paste target gets its persistent where and order reset to
        // null.
        if (!isTarget)
            browse.setPersistantWhereAndOrder(null, null);
    }

    /**
     * Stops and returns false as soon as super rejects the item; otherwise it handles the item and
     * always returns true.
     */
    public boolean onValidate(String item) {
        if (!super.onValidate(item))
            return false;
        // The item names match the names given to the two buttons in onCreate.
        if ("PB_UP".equals(item))
            CASCADE.up();
        else if ("PB_HOME".equals(item))
            CASCADE.home();
        else if (item.equals("CENAOD_BD") || item.equals("DPHSK")) {
            //pri zmene ceny bez dph nebo sazby dph prepocti cenu s dph
            int dphp = cApplet.string2int(getDataText("DPHSK"));
            // DPHSK selects the rate: 2 the high rate, 1 the low rate, 3 the second low rate, and
            // any other value 0.
            double dph = (dphp == 2) ? cDokEval.DPHHi() : (dphp == 1) ? cDokEval
                    .DPHLo()
                    : (dphp == 3) ? cDokEval.DPHLo2() : 0;
            // Adds the rate as a percentage; for example, with a rate of 20 and a net price of
            // 100, the gross price becomes 120 * 100 / 100 = 120.
            setDouble("CENAOD_SD", (100 + dph) * getDouble("CENAOD_BD") / 100);
        }
        else if (item.equals("CENAOD_SD")) {
            //pri zmene ceny s dph prepocti cenu bez dph podle sazby dph
            int dphp = cApplet.string2int(getDataText("DPHSK"));
            double dph = (dphp == 2) ? cDokEval.DPHHi() : (dphp == 1) ? cDokEval
                    .DPHLo()
                    : (dphp == 3) ? cDokEval.DPHLo2() : 0;
            // Inverse of the formula above: a gross price of 120 at a rate of 20 gives 100 * 120 /
            // 120 = 100, so editing either field round-trips.
            setDouble("CENAOD_BD", 100 * getDouble("CENAOD_SD") / (100 + dph));
        }
        return true;
    }

    public void iSetObject(cBrowse b) {

    }

    /**
     * The form has either the preview table or the edit list, never both, and the branch follows
     * the choice made in onCreate.
     */
    public void postCopy(String funcName, cControl dst) {
        if (copiedPane != null) {
            // The model is built lazily on the first copy from the cBrowse that contains the
            // destination control, and it stays bound to that browse afterwards.
            if (model == null) {
                cBrowse detail = (cBrowse) cForm.getContainerByClass(
                        (Component) dst, cBrowse.class);
                model = new BrowseTableModel(detail);
                table.setModel(model);
                TableColumnModel columns = table.getColumnModel();
                // Widths follow the five columnNames: code, name, then three numeric columns of
                // equal width.
                columns.getColumn(0).setPreferredWidth(77);
                columns.getColumn(1).setPreferredWidth(340);
                columns.getColumn(2).setPreferredWidth(70);
                columns.getColumn(3).setPreferredWidth(70);
                columns.getColumn(4).setPreferredWidth(70);
                // Shown only once a model exists; updateUI then lays the content pane out again so
                // the newly visible header takes its space.
                copiedPane.setVisible(true);
                ((JPanel) __b.getForm().getContentPane()).updateUI();
            }
            // Ends any open cell edit first, so that a count being typed is written back through
            // setValueAt before all rows are reloaded.
            tblUnedit();
            // An event built from just the model reports that all rows may have changed, so the
            // table rereads row count and values.
            model.fireTableChanged(new TableModelEvent(model));
        }
        else {
            // copiedPane is not visible, using edit list
            String text = list.getText();
            // Empty text becomes null, so the first name is joined through strcat the same way the
            // cascade where lists are started from null.
            if ("".equals(text))
                text = null;
            list.setText(cApplet.strcat(funcName, ", ", text));
            list.self().setVisible(true);
        }
    }

    /**
     * True when there is no table, no edit is in progress, or the editor accepts the value; false
     * only when stopCellEditing refuses it.
     */
    boolean tblUnedit() {
        return table == null || !table.isEditing()
                || table.getDefaultEditor(Object.class).stopCellEditing();
    }

    /**
     * Saving is blocked while a cell edit in the preview cannot be committed.
     */
    public boolean canSave() {
        return super.canSave() && tblUnedit();
    }

    /**
     * Forwards only when the form's eval is a tNZ258; the form must be a cBrowseForm, or the cast
     * throws.
     */
    public static void postCopy(cForm form, String funcName, cControl dst) {
        if (((cBrowseForm) form).uniEval instanceof tNZ258) // not NZ258_ALL, NZ258_KUS_*
            ((tNZ258) ((cBrowseForm) form).uniEval).postCopy(funcName, dst);
    }

    /**
     * Column indices in the main browse, read in onCreate and used by iGetBkColor to recolour
     * rows.
     */
    private int inval, blok; // indice of columns INVAL & BLOK

    public void iDrawRowHeader(Graphics g, int rowIndex, int pos) {
    }

    /**
     * Text colours: bg and bgb are used in normal painting, and both are black while a block is
     * painted.
     */
    static final Color bg = new Color(16, 64, 240);
    static final Color bgb = new Color(0xe8, 0x40, 0x10);
    static final Color bg2 = Color.black;
    static final Color bgb2 = Color.black;

    /**
     * Always returns the browse's own background and changes only paintedTextColor. Column 0 keeps
     * its colour. BLOK is tested before INVAL, so a row with both set to A gets the blocked
     * colour.
     */
    public Color iGetBkColor(boolean paintingBlock, int column, int rowIndex) {
        Color bc = __b.iGetBkColor(paintingBlock, column, rowIndex);

        if (column > 0 && blok >= 0) {
            if ("A".equals(__b.getTableDataText(rowIndex, blok))) {
                __b.paintedTextColor = paintingBlock ? bgb2 : bgb;
                return bc;
            }
            if ("A".equals(__b.getTableDataText(rowIndex, inval))) {
                __b.paintedTextColor = paintingBlock ? bg2 : bg;
                return bc;
            }
        }
        return bc;
    }

    /**
     * Header order matches the five entries of BrowseTableModel.cols.
     */
    static String[] columnNames = new String[] { "Kód", "Název", "Počet",
            "Cena/MJ", "Norma" };

    /**
     * Reads every value live from the source browse through cols, which maps the five view columns
     * to source column indices; the model holds no row data of its own.
     */
    static class BrowseTableModel extends DefaultTableModel {
        int cols[] = new int[5];
        cBrowse source;

        public BrowseTableModel(cBrowse browse) {
            source = browse;
            // A source whose name ends in 04 exposes count and price under different column names,
            // so it gets a different mapping.
            if (browse.getName().endsWith("04")) {
                cols[0] = source.colID("UKON");
                cols[1] = source.colID("N_UKON");
                cols[2] = source.colID("POCET");
                cols[3] = source.colID("ODHAD_MJ");
                cols[4] = source.colID("NORMA");
            }
            else {
                cols[0] = source.colID("UKON");
                cols[1] = source.colID("TEXT");
                cols[2] = source.colID("POCET_MJ");
                cols[3] = source.colID("CENA_MJ");
                cols[4] = source.colID("NORMA");
            }
        }

        public int getColumnCount() {
            return 5;
        }

        public int getRowCount() {
            // Row count follows the source's total rows, and 0 when there is no source.
            return source != null ? source.totalRows() : 0;
        }

        public String getColumnName(int i) {
            return columnNames[i];
        }

        public Object getValueAt(int r, int c) {
            // Column 3 shows the product of the source's price and norm columns with two decimals;
            // for example, 12.5 and 2 give 25.00.
            if (c == 3) {
                double d = cApplet.string2double(source.getTableText(r,
                        cols[3]))
                        * cApplet.string2double(source.getTableText(r, cols[4]));
                return cApplet.formatDouble(d, 2);
            }
            return source != null ? source.getTableText(r, cols[c]) : null;
        }

        public boolean isCellEditable(int r, int c) {
            // Only the count column can be edited, which is why Editor and setValueAt deal with
            // one column only.
            return c == 2;
        }

        /**
         * Saves the source cursor, moves to the target cell, writes the text, and then moves back;
         * if scrollTo fails, the value is dropped.
         */
        public void setValueAt(Object v, int r, int c) {
            if (source != null) {
                int rowCur = source.rowCurrent();
                int colCur = source.colCurrent();
                if (source.scrollTo(r, c)) {
                    source.setColText(r, cols[c], (String) v);
                    source.scrollTo(rowCur, colCur);
                }
            }
        }
    } // class BrowseTableModel

    /**
     * Null until the first postCopy on a form that has the preview table.
     */
    BrowseTableModel model;

    /**
     * Static query that folds the NZ258 rows into one row per grouping key, taking MAX of every
     * other column; the cascades install it at their grouping levels.
     */
    static String GRUPPED_SELECT = "SELECT #substring[KOD,0,6],MAX(NAZEV),SKUPINA,MAX(KATEGORIE),MAX(DPHSK),MAX(TYP_CENY),MAX(MJ),MAX(MJFA),MAX(NORMA),MAX(CENAHD_BD),MAX(CENAHD_SD),MAX(CENAOD_BD),MAX(CENAOD_SD),MAX(MAT_PROC),MAX(NENI_SLEVA),MAX(AUTOPREP),MAX(POPIS),MAX(KOD_OD),MAX(KOD_DO),MAX(NZ258_1),MAX(INVAL),MAX(CENAHD_BDINT),MAX(CENAHD_BDGAR),MAX(FAKT_UKON),MAX(BLOK),MAX(ROWID),MAX(CENA_HD_VYK),MAX(KAPITOLA),MAX(TRIDA),MAX(KOD_LIKE) FROM NZ258 GROUP BY #ge[1],#ge[3]";

    ///////////////// pomocná stat. funkce 
    static String TRIDA_COND(String trida) {
        // The trailing ) closes the "(KOD LIKE" opened by each breakCond; for example, a class X
        // gives "TRIDA='X')", and an empty class gives "TRIDA IS NULL)".
        return nullStr(trida)?"TRIDA IS NULL)":"TRIDA='" + trida + "')"; 
    }

    /////////////////  KASKADA VOZIDEL  //////////////////////////////////////////////////////////////////////////////////////////// 
    //////////////////////  Ford je rezerva pokud neni definovana trida a typ (v pohledu NZ125)
    /**
     * Kaskada Fordovska 
     */
    public static class casFORD extends tCascade {

        /**
         * konstruktor
         */
        public casFORD() {
            // Default cascade, used for its own key and for any class TRIDA_MAP does not know,
            // with levels 0 to 3.
            maxlevel = 3;
        }

        /**
         * @return odstupnovani
         */
        public int getMaxLevel() {
            // Once a tree has broken to detail, the current level becomes the maximum, so it
            // cannot go deeper.
            return breaked ? level : maxlevel;
        }

        /**
         * Values saved per level (indices 0 to 3) when going down and restored when going up.
         */
        String kod_od[] = new String[4];
        String kod_do[] = new String[4];
        String kod[] = new String[4];
        String trida[] = new String[4];
        String from, to, kodNow, tridaNow;
        boolean breaked;

        /**
         * filtr
         * @return filtr
         * @param b zdroj
         */
        public String getWhere(cBrowse b) {
            if (!firstLoad) {
                firstLoad = true;
            }
            // Saved before goUp is cleared below, so the level branches can still tell that the
            // user just went up.
            boolean wasGoUp = goUp;
            // je-li aktivni ridici sloupec, potat si hodnoty
            // je-li aktivni nastavovani stromu, musime je taky
            if (cascadeMove) {
                // Going up restores the values saved for this level; going down reads them from
                // the current row and stores them under the current level.
                if (goUp) {
                    from = kod_od[level];
                    to = kod_do[level];
                    kodNow = kod[level];
                    tridaNow = trida[level];
                    goUp = false;
                }
                else {
                    from = __b.getNamedColText("KOD_OD");
                    to = __b.getNamedColText("KOD_DO");
                    kodNow = __b.getNamedColText("KOD");
                    tridaNow = __b.getNamedColText("TRIDA");
                    kod_od[level] = from;
                    kod_do[level] = to;
                    kod[level] = kodNow;
                    trida[level] = tridaNow;
                }
            }

            // A tree breaks only at levelDetailed, and only when the level-1 class is empty or has
            // no registered cascade.
            breaked = (level == levelDetailed)
                    && (cUniEval.nullStr(trida[1]) || TRIDA_NOT_FOUND(trida[1]));

            // For example, code G1 with class X gives " OR (KOD LIKE 'G1_%' AND TRIDA='X')", which
            // adds all deeper codes of that class.
            String breakCond = breaked ? " OR (KOD LIKE '" + kodNow
                    + "_%' AND " + TRIDA_COND(tridaNow) : ""; 
            // Decides whether level 1 passes true to nextLikeMask.
            boolean doOpen = unknownOpen && TRIDA_NOT_FOUND(trida[1]);

            // Level 0 shows two-character codes in group ** or ++, for this class or for no class,
            // with the grouping query removed.
            if (level == 0) {
                // --
                // level 0, ala Ford, GXXX, ..., EXXX, SU
                // (jen maskovaci prvni ridek nekategorizovanych a povinna kategorie SU s vahou jeden 1)

                __b.putStaticQuery(null);
                return "KOD LIKE '__' AND SKUPINA IN ('**','++') AND (TRIDA='"
                        + ((tNZ258) U).TRIDA + "' OR TRIDA IS NULL)"; // druha skupina ma ++ (standardy 1+)
            }
            else if (level == 1) { 
                // --
                // level 1, ala G000, ..., GXXXX, G***
                // (navic vyborovy ridek skupin, vyfiltrovat caste skupinky XX a brat jen G***)
                if (wasGoUp)
                    __b.scrollTo(__b.rowCurrent(), 1);
                __b.putStaticQuery(null);
                // Without a code range, level 1 lists codes one character longer in group **.
                if (cApplet.nullStr(from) || cApplet.nullStr(to))
                    return "(((KOD LIKE '" + kodNow + "_' AND SKUPINA='**'))"
                            + breakCond + ") AND (TRIDA='"
                            + ((tNZ258) U).TRIDA + "' OR TRIDA IS NULL)";
                // With a range, it lists codes matched by the two nextLikeMask patterns inside
                // KOD_OD to KOD_DO, still limited to group **.
                return "((((KOD LIKE " + nextLikeMask(kodNow, doOpen)
                        + " OR KOD LIKE "
                        + nextLikeMask(kodNow + "_", doOpen)
                        + ")  AND KOD BETWEEN '" + from + "' AND '" + to
                        + "' AND SKUPINA='**'))" + breakCond + ") AND (TRIDA='"
                        + ((tNZ258) U).TRIDA + "' OR TRIDA IS NULL)";
            }
            else if (level == 2) {
                // --
                // level 2, G000, ala GXXXXX, GXXXXX_, GXXXXX__
                // nebo zvlastni jedinecna polozka N....
                if (wasGoUp)
                    __b.scrollTo(__b.rowCurrent(), 1);
                else
                    __b.scrollTo(__b.rowCurrent(), 1);
                // A code starting with N lists every longer code below it, without the class
                // filter and without changing the static query.
                if (cApplet.defStr(kodNow).startsWith("N"))
                    return "((KOD LIKE '" + kodNow + "_%')" + breakCond + ")";
                // Trims the code to three characters, for example G1234 to G12, and keeps the
                // trimmed value for later queries.
                if (kodNow.length() > 3)
                    kodNow = kodNow.substring(0, 3); // nactu opet substring aby si query pamatoval 
                // Groups the rows with GRUPPED_SELECT unless the tree has broken to detail.
                if (!breaked)
                    __b.putStaticQuery(GRUPPED_SELECT);
                else
                    __b.putStaticQuery(null);
                // Without a range, the code prefix alone selects the children.
                if (cApplet.nullStr(from) || cApplet.nullStr(to))
                    return "((KOD LIKE '" + kodNow + "_%')" + breakCond
                            + ") AND (TRIDA='" + ((tNZ258) U).TRIDA
                            + "' OR TRIDA IS NULL)";
                return "((KOD LIKE " + nextLikeMask(kodNow, true)
                        + " AND KOD BETWEEN '" + from + "' AND '" + to + "')"
                        + breakCond + ") AND (TRIDA='" + ((tNZ258) U).TRIDA
                        + "' OR TRIDA IS NULL)";
            }
            else if (level == 3) {
                // --
                // level 3,         GXXXXX00 ... GXXXXX99 
                __b.putStaticQuery(null);
                // Level 3 trims the code to six characters and shows the leaf rows without
                // grouping.
                if (kodNow.length() > 6)
                    kodNow = kodNow.substring(0, 6); // nactu opet substring aby si query pamatoval 
                if (cApplet.nullStr(from) || cApplet.nullStr(to))
                    return "(KOD LIKE '" + kodNow + "_%') AND (TRIDA='"
                            + ((tNZ258) U).TRIDA + "' OR TRIDA IS NULL)";
                return "(KOD LIKE " + nextLikeMask(kodNow, true)
                        + " AND KOD BETWEEN '" + from + "' AND '" + to
                        + "') AND (TRIDA='" + ((tNZ258) U).TRIDA
                        + "' OR TRIDA IS NULL)";
            }
            // pri dalsich levelech se nemeni where clause
            return null;
        }

    } // class casFORD

    /**
     * Kaskada Volvo
     */
    public static class casVOLVO extends tCascade {

        /**
         * konstruktor
         */
        public casVOLVO() {
            // Cascade with levels 0 to 6, keyed on KOD and KAPITOLA; there are no code ranges.
            maxlevel = 6;
        }

        /**
         * @return odstupnovani
         */
        public int getMaxLevel() {
            return breaked ? level : maxlevel;
        }

        String kod[] = new String[8];
        String trida[] = new String[8];
        String kodNow, tridaNow;
        boolean breaked;

        /**
         * filtr
         * @return filtr
         * @param b zdroj
         */
        public String getWhere(cBrowse b) {
            if (!firstLoad) {
                firstLoad = true;
            }
            boolean wasGoUp = goUp;
            // Reset on every call, so a break only holds while the cascade stays at levelDetailed.
            breaked = false;
            // je-li aktivni ridici sloupec, potat si hodnoty
            // je-li aktivni nastavovani stromu, musime je taky
            if (cascadeMove) {
                if (goUp) {
                    kodNow = kod[level];
                    tridaNow = trida[level];
                    goUp = false;
                }
                else {
                    kodNow = __b.getNamedColText("KOD");
                    kod[level] = kodNow;
                    tridaNow = __b.getNamedColText("TRIDA");
                    trida[level] = tridaNow;
                }
            }
            //zkus rozkaskadovat listy pokud je definovana kolna TRIDA
            // v protivnem pripade staci default kod like 'xx_'
            breaked = (level == levelDetailed)
                    && (cUniEval.nullStr(trida[1]) || TRIDA_NOT_FOUND(trida[1]));

            // Built the same way as in the default cascade, closed by the parenthesis from
            // TRIDA_COND.
            String breakCond = breaked ? " OR (KOD LIKE '" + kodNow
                    + "_%' AND " + TRIDA_COND(tridaNow) : ""; 

            // Level 0 uses the same filter as the default cascade.
            if (level == 0) {
                __b.putStaticQuery(null);
                return "KOD LIKE '__' AND SKUPINA IN ('**','++') AND (TRIDA='"
                        + ((tNZ258) U).TRIDA + "' OR TRIDA IS NULL)"; // druha skupina ma ++ (standardy 1+)
            }

            if (wasGoUp)
                __b.scrollTo(__b.rowCurrent(), 1);
            // When broken, breakCond widens the children to every deeper code of the row's class.
            if (breaked)
                return "((KOD LIKE '" + kodNow + "_' OR KAPITOLA='" + kodNow
                        + "')" + breakCond + ") AND (TRIDA='"
                        + ((tNZ258) U).TRIDA + "' OR TRIDA IS NULL)";

            // Only level 5 shows grouped rows; every other level clears the static query.
            if (level == 5 && !breaked)
                __b.putStaticQuery(GRUPPED_SELECT);
            else
                __b.putStaticQuery(null);
            // Children are codes one character longer, plus rows whose KAPITOLA equals the current
            // code.
            return "(KOD LIKE '" + kodNow + "_' OR KAPITOLA='" + kodNow
                    + "') AND (TRIDA='" + ((tNZ258) U).TRIDA + "' OR TRIDA IS NULL)";
        }

    }// casVOLVO

    //////////////////////  NISSAN classa
    /**
     * Kaskada pro Nissan
     */
    public static class casNISSAN extends tCascade {

        /**
         * konstruktor
         */
        public casNISSAN() {
            maxlevel = 3;
        }

        /**
         * @return odstupnovani
         */
        public int getMaxLevel() {
            return breaked ? level : maxlevel;
        }

        String kod[] = new String[8];
        String kod_like[] = new String[8];
        String trida[] = new String[8];
        String kodNow;
        String tridaNow;
        boolean breaked;

        /**
         * filtr
         * @return filtr
         * @param b zdroj
         */
        public String getWhere(cBrowse b) {
            if (!firstLoad) {
                firstLoad = true;
            }
            boolean wasGoUp = goUp;
            // Stays empty when cascadeMove is off and is turned into null below, so the KOD_LIKE
            // branch is not taken.
            String likeMask = "";
            breaked = false;
            // je-li aktivni ridici sloupec, potat si hodnoty
            // je-li aktivni nastavovani stromu, musime je taky
            if (cascadeMove) {
                if (goUp) {
                    likeMask = kod_like[level];
                    kodNow = kod[level];
                    tridaNow = trida[level];
                    goUp = false;
                }
                else {
                    likeMask = __b.getNamedColText("KOD_LIKE");
                    kodNow = __b.getNamedColText("KOD");
                    kod_like[level] = likeMask;
                    kod[level] = kodNow;
                    tridaNow = __b.getNamedColText("TRIDA");
                    trida[level] = tridaNow;
                }
            }
            //zkus rozkaskadovat listy pokud je definovana kolna TRIDA
            // v protivnem pripade staci default kod like 'xx_'
            breaked = (level == levelDetailed)
                    && (cUniEval.nullStr(trida[1]) || TRIDA_NOT_FOUND(trida[1]));

            String breakCond = breaked ? " OR (KOD LIKE '" + kodNow
                    + "_%' AND " + TRIDA_COND(tridaNow) : "";

            // An empty KOD_LIKE is treated like a missing one, so levels 1 and 2 use the padded
            // KOD patterns instead.
            if ("".equals(likeMask))
                likeMask = null;
            if (level == 0) {
                __b.putStaticQuery(null);
                // Level 0 adds codes made of N, the NZ125 type and three more characters; for
                // example, the type AB gives 'NAB___'.
                return "(KOD LIKE 'N" + ((tNZ258) U).typ
                        + "___' OR KOD LIKE '__') AND SKUPINA IN ('**','++') AND (TRIDA='"
                        + ((tNZ258) U).TRIDA + "' OR TRIDA IS NULL)"; // druha skupina ma ++ (standardy 1+)
            }
            //cascade_mode in action
            if (wasGoUp)
                __b.scrollTo(__b.rowCurrent(), 1);
            // At level 1 with no KOD_LIKE, a row without a class lists codes one character longer
            // in group **; otherwise the code is padded to seven characters.
            if (level == 1 && likeMask == null) {
                __b.putStaticQuery(null);
                if (cUniEval.nullStr(trida[1])) {
                    return "(((KOD LIKE '" + kodNow + "_' AND SKUPINA='**'))"
                            + breakCond + ") AND (TRIDA='"
                            + ((tNZ258) U).TRIDA + "' OR TRIDA IS NULL)";
                }
                else {
                    // Pads with underscore wildcards to exactly seven characters; for example,
                    // NAB12 (five characters) becomes NAB12__, and longer codes are left
                    // unchanged.
                    int i = kodNow.length();
                    while (i++<7) kodNow+="_";
                    return "((KOD LIKE '" + kodNow + "')" + breakCond 
                         + ") AND (TRIDA='" + ((tNZ258) U).TRIDA 
                         + "' OR TRIDA IS NULL)";
                }
            }
            else if (level == 2 && likeMask == null) {
                __b.putStaticQuery(null);
                if (cUniEval.nullStr(trida[1]))
                    return "((KOD LIKE '" + kodNow + "_%')" + breakCond + ")"
                            + " AND (TRIDA='" + ((tNZ258) U).TRIDA
                            + "' OR TRIDA IS NULL)";
                else {
                    // Pads to ten characters in the same way, so level 2 matches codes of exactly
                    // that length.
                    int i = kodNow.length();
                    while (i++<10) kodNow+="_";
                    return "((KOD LIKE '" + kodNow + "')" + breakCond + ")";
                }
            }
            else {
                // Each comma-separated KOD_LIKE section becomes one OR term; for example, 12,34
                // gives KOD LIKE 'N12%' OR KOD LIKE 'N34%'.
                String sections[] = cApplet.strTokenize(likeMask, ",");
                if (sections != null) {
                    String where = null;
                    for (int i = 0; i < sections.length; i++) {
                        where = cApplet.strcat(where, " OR ",
                                "KOD LIKE 'N" 
                                + sections[i] + "%'");
                    }
                    __b.putStaticQuery(null);
                    return "((" + where + ")" + breakCond + ")";
                }
                else {
                    // When strTokenize gives null, the children are codes one character longer.
                    return "((KOD LIKE '" + kodNow + "_')" + breakCond + ")";
                }
            }
        }

    } // class casNISSAN

    //////////////////////  JAGUAR
    /**
     * Kaskada Jaguar
     */
    public static class casJAGUAR extends tCascade {

        /**
         * konstruktor
         */
        public casJAGUAR() {
            // Cascade with levels 0 to 3, whose level 0 also shows codes of J and two more
            // characters.
            maxlevel = 3;
        }

        /**
         * @return odstupnovani
         */
        public int getMaxLevel() {
            return breaked ? level : maxlevel;
        }

        String kod[] = new String[8];
        String kod_like[] = new String[8];
        String trida[] = new String[8];
        String kodNow, tridaNow;
        boolean breaked;

        /**
         * filter
         * @return filtr
         * @param b zdroj
         */
        public String getWhere(cBrowse b) {
            if (!firstLoad) {
                firstLoad = true;
            }
            // Saved before goUp is cleared, so the scroll below still runs after a move up.
            boolean wasGoUp = goUp;
            String likeMask = "";
            breaked = false;
            // je-li aktivni ridici sloupec, potat si hodnoty
            // je-li aktivni nastavovani stromu, musime je taky
            if (cascadeMove) {
                if (goUp) {
                    likeMask = kod_like[level];
                    kodNow = kod[level];
                    tridaNow = trida[level];
                    goUp = false;
                }
                else {
                    likeMask = __b.getNamedColText("KOD_LIKE");
                    kodNow = __b.getNamedColText("KOD");
                    kod_like[level] = likeMask;
                    kod[level] = kodNow;
                    tridaNow = __b.getNamedColText("TRIDA");
                    trida[level] = tridaNow;
                }
            }
            //zkus rozkaskadovat listy pokud je definovana kolna TRIDA
            // v protivnem pripade staci default kod like 'xx_'
            breaked = (level == levelDetailed)
                    && (cUniEval.nullStr(trida[1]) || TRIDA_NOT_FOUND(trida[1]));

            // Also used by the padded branches at levels 1 and 2.
            String breakCond = breaked ? " OR (KOD LIKE '" + kodNow
                    + "_%' AND " + TRIDA_COND(tridaNow) : "";

            // "" -> null
            if ("".equals(likeMask))
                likeMask = null;
            if (level == 0) {
                __b.putStaticQuery(null);
                // Codes of J plus two characters, or any two characters, in group ** or ++, for
                // this class or for no class.
                return "(KOD LIKE 'J__' OR KOD LIKE '__') AND SKUPINA IN ('**','++') AND (TRIDA='"
                        + ((tNZ258) U).TRIDA
                        + "' OR TRIDA IS NULL)"; // druha skupina ma ++ (standardy 1+)
            }
            //cascade_mode in action
            if (wasGoUp)
                __b.scrollTo(__b.rowCurrent(), 1);
            // At level 1 with no KOD_LIKE, a row without a class lists codes one character longer,
            // without breakCond.
            if (level == 1 && likeMask == null) {
                __b.putStaticQuery(null);
                if (cUniEval.nullStr(trida[1])) {
                    return "(KOD LIKE '" + kodNow
                            + "_') AND (TRIDA='" + ((tNZ258) U).TRIDA 
                            + "' OR TRIDA IS NULL)";
                }
                else {
                    // Pads with underscores to seven characters, for example J1234 to J1234__.
                    int i = kodNow.length();
                    while (i++<7) kodNow+="_";
                    return "((KOD LIKE '" + kodNow + "')" + breakCond + ")"
                         + " AND (TRIDA='" + ((tNZ258) U).TRIDA 
                         + "' OR TRIDA IS NULL)";
                }
            }
            else if (level == 2 && likeMask == null) {
                __b.putStaticQuery(null);
                if (cUniEval.nullStr(trida[1])) {
                    return "((KOD LIKE '" + kodNow + "_%')" + breakCond + ")"
                            + " AND (TRIDA='" + ((tNZ258) U).TRIDA
                            + "' OR TRIDA IS NULL)";
                }
                else {
                    // Pads to ten characters before matching.
                    int i = kodNow.length();
                    while (i++<10) kodNow+="_";
                    return "((KOD LIKE '" + kodNow + "')" + breakCond + ")";
                }
            }
            else {
                // Every section adds the same KAPITOLA = current code term, so the result is the
                // rows filed under the current code; breakCond is not added here.
                String sections[] = cApplet.strTokenize(likeMask, ",");
                if (sections != null) {
                    String where = null;
                    for (int i = 0; i < sections.length; i++)
                        where = cApplet.strcat(where, " OR ", "KAPITOLA"
                                + " = '" + kodNow + "'");
                    __b.putStaticQuery(null);
                    return "(" + where + ")";
                }
                else {
                    // When strTokenize gives null, the children are codes one character longer.
                    return "((KOD LIKE '" + kodNow + "_')" + breakCond + ")";
                }
            }
        }

    } // class casJAGUAR



    //////////////////////  LAND_ROVER
    /**
     * Kaskada Land Rover
     */
    public static class casLANDRO extends tCascade {

        /**
         * konstruktor
         */
        public casLANDRO() {
            // Cascade with levels 0 to 3, whose level 0 also shows codes of L and two more
            // characters.
            maxlevel = 3;
        }

        /**
         * @return odstupnovani
         */
        public int getMaxLevel() {
            return breaked ? level : maxlevel;
        }

        String kod[] = new String[8];
        String kod_like[] = new String[8];
        String trida[] = new String[8];
        String kodNow, tridaNow;
        boolean breaked;

        /**
         * filtr
         * @return filtr
         * @param b zdroj
         */
        public String getWhere(cBrowse b) {
            if (!firstLoad) {
                firstLoad = true;
            }
            // Saved before goUp is cleared so that the scroll below can react to a move up.
            boolean wasGoUp = goUp;
            String likeMask = "";
            breaked = false;
            // je-li aktivni ridici sloupec, potat si hodnoty
            // je-li aktivni nastavovani stromu, musime je taky
            if (cascadeMove) {
                if (goUp) {
                    likeMask = kod_like[level];
                    kodNow = kod[level];
                    tridaNow = trida[level];
                    goUp = false;
                }
                else {
                    likeMask = __b.getNamedColText("KOD_LIKE");
                    kodNow = __b.getNamedColText("KOD");
                    kod_like[level] = likeMask;
                    kod[level] = kodNow;
                    tridaNow = __b.getNamedColText("TRIDA");
                    trida[level] = tridaNow;
                }
            }
            //zkus rozkaskadovat listy pokud je definovana kolna TRIDA
            // v protivnem pripade staci default kod like 'xx_'
             breaked = (level == levelDetailed)
                    && (cUniEval.nullStr(trida[1]) || TRIDA_NOT_FOUND(trida[1]));

            // Appended only by the padded branches of levels 1 and 2.
            String breakCond =  breaked ? " OR (KOD LIKE '" + kodNow
                    + "_%' AND " + TRIDA_COND(tridaNow) : "";

            // "" -> null
            if ("".equals(likeMask))
                likeMask = null;
            if (level == 0) {
                __b.putStaticQuery(null);
                // Codes of L plus two characters, or any two characters, in group ** or ++, for
                // this class or for no class.
                return "(KOD LIKE 'L__' OR KOD LIKE '__')"
                          + " AND SKUPINA IN ('**','++') AND (TRIDA='"
                          + ((tNZ258) U).TRIDA+ "' OR TRIDA IS NULL)"; 
            }
            //cascade_mode in action
            if (wasGoUp)
                __b.scrollTo(__b.rowCurrent(), 1);
            // At level 1 with no KOD_LIKE, a row without a class lists codes one character longer,
            // without breakCond.
            if (level == 1 && likeMask == null) {
                __b.putStaticQuery(null);
                if (cUniEval.nullStr(trida[1])) {
                    return "(KOD LIKE '" + kodNow
                            + "_') AND (TRIDA='" + ((tNZ258) U).TRIDA
                            + "' OR TRIDA IS NULL)";
                }
                else {
                    // Pads with underscores to seven characters, for example L1234 to L1234__.
                    int i = kodNow.length();
                    while (i++<7) kodNow+="_";
                    return "((KOD LIKE '" + kodNow + "')" + breakCond + ")"
                        + " AND (TRIDA='" + ((tNZ258) U).TRIDA 
                        + "' OR TRIDA IS NULL)";
                }
            }
            else if (level == 2 && likeMask == null) {
                __b.putStaticQuery(null);
                if (cUniEval.nullStr(trida[1])) {
                    return "((KOD LIKE '" + kodNow + "_%')" + breakCond + ")"
                        + " AND (TRIDA='" + ((tNZ258) U).TRIDA 
                        + "' OR TRIDA IS NULL)";
                }
                else {
                    // Pads to ten characters, and the class filter is left out here.
                    int i = kodNow.length();
                    while (i++<10) kodNow+="_";
                    return "((KOD LIKE '" + kodNow + "')" + breakCond + ")";
                }
            }
            else {
                // KOD_LIKE only sets how many identical KAPITOLA terms are joined, so rows filed
                // under the current code are selected.
                String sections[] = cApplet.strTokenize(likeMask, ",");
                if (sections != null) {
                    String where = null;
                    for (int i = 0; i < sections.length; i++)
                       where = cApplet.strcat(where, " OR ", "KAPITOLA"
                                + " = '" + kodNow + "'");
                    __b.putStaticQuery(null);
                    return "(" + where + ")";
                }
                else {
                    // When strTokenize gives null, the children are codes one character longer.
                    return "((KOD LIKE '" + kodNow + "_')" + breakCond + ")";
                }
            }
        }
    } // class casLAND
}
