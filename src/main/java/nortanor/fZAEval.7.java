package nortanor;

import fastx.FastX;
import fastx.ctDateTime;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cControl;
import freelance.cEdit;
import freelance.cForm;
import freelance.cText;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import juno.cDokEval;
import juno.crm.fCRM_CONTACTS;
import nortanor.pa.PAApp;

import swinglance.FocusHandler;

public class fZAEval extends cDokEval implements PF.TabbedPaneListener {
    
    public static String enabledUKON_POPIS=null;
    public static boolean enableOP=false;

    cEdit SP;

    cText PLANPOZN;
    String rwdZA06,rwdZA04,rwdZA04_MAT,rwdZA01_SUB,rwdZA01_MAT;
    
    HashMap PRISLUSENSTVI=new HashMap();
    
    cBrowse ZA06,ZA04,ZA04_MAT;

    PrislTable prislTable;
    
    public static String TRIDA="FORD";
    
    // sloupec 1: zobrazovaný název, sloupec 2: ukládaný klíč (užívá PrislModel)
    static String[][] PRISL_DATA;

    cControl PO_PRV;
    
    boolean SVslevyAccess=true;
    boolean ZAslevyAccess=true;
    boolean ZAstartAccess=true;
    cButton PB_OP;
    private boolean isZA00;

    public void onLoad() {
        super.onLoad();
        if (inForm()) {
            animCount=14;
            if (PB_OP!=null) PB_OP.setEnabled(false);
            rwdZA01_SUB=rwdZA01_MAT=rwdZA04_MAT=rwdZA04=rwdZA06=null;
            // A service flag takes priority over warranty. Without either flag, the type is "I".
            if ("A".equals(getText("POV_SER"))) setText("TYP","S");
            else if ("A".equals(getText("POV_GAR"))) setText("TYP","G");
            else setText("TYP","I");
            loadObjekt();
            evalAdr(false,true);
            prislTable.setModel(new PrislModel(this));
            prislTable.setEnabled(editable());
            FocusHandler.doSetFocus(getEdit("PARTNER"));
            if (!ZAslevyAccess) {
                getControl("SLEVA_P").setEnabled(false);
                getControl("PRIR_P").setEnabled(false);
            }
            if (!SVslevyAccess) {
                getControl("SLEVA_M").setEnabled(false);
                getControl("PRIR_M").setEnabled(false);
            }

            setText("TERMIN2",getText("TERMIN"));
            if ("ZA".equals(form.getName())) setEnabledList(true,"PB_FAKTURA,PB_FAKTURA_E,PB_ZALLIST,PB_ZALGEN,PB_SPOKOJENOST,PB_OPRAVY_STATS,PB_CAS_PRACE,PB_SMS,PB_SMS_SEND");
            setText("NAHVUZ_PRON_ID",PAApp.getPronajemByIDOBJ(getText("IDOBJ")));
            loadPartnerTridaOP(false);

            setEnabledList(ZAstartAccess,"DAT_ZAHAJ");
            if (PO_PRV!=null) PO_PRV.setEnabled(false);

            // zakazat editaci PARTNER, pokud to prefix (NEMEN_PART) urcuje
            String prefix=getText("PREFIX");
            // Single quotes in the prefix are doubled so that the value stays inside the SQL
            // literal.
            sql.SqlImme("SELECT NEMEN_PART FROM NZ175 WHERE KOD='"+(prefix==null ? null : prefix.replace("'","''"))+"'",1);
            if (sql.result()) {
                String np=sql.SqlImmeNext();
                if ("A".equals(np)) getControl("PARTNER").setEnabled(false);
            }

            if (enableOP) setText("ENABLE_OP","1");
            
            // PB_SARA aktivni pouze pokud ma uzivatel prirazen esbolcode a neni registrovan
            if (null!=getControl("PB_SARA")) {
                sql.SqlImme("select esbolcode from nz401 where systname=#USER[] and esbolcode is not null",1);
                // Enabled only when the user has an esbolcode and REG_ESBOL is a single space.
                getControl("PB_SARA").setEnabled(sql.result() && " ".equals(getText("REG_ESBOL")));
            }
            
            if (!acmGranted("ES|ZA_NAH")) getControl("POV_NAH").setEnabled(false);
            if (!acmGranted("ES|ZA_PRAC")) getControl("POV_PRAC").setEnabled(false);
            
            if (nullStr(SMS_OPERATOR) && getControl("PB_SMS_SEND")!=null) {
                getControl("PB_SMS_SEND").setEnabled(false);
                getControl("PB_SMS").setEnabled(false);
            }
                
            if (ZA06!=null) {
                // Adding work rows is blocked when POV_PRAC is "N".
                ZA06.addRowDisabled="N".equals(getFormText("POV_PRAC"));
                ZA06.addRowDisabledMsg="Na tuto zakázku je zakázáno přidávat práce.";
            }
            loadZAOP(false);
        }
    }
    
    /**
     * Walks every ZA06 row and asks whether to continue if any row lacks a worker. The cursor is
     * moved back to the original row on both the early and the normal exit. If scrolling fails,
     * the method returns false without restoring the cursor.
     */
    boolean checkPRAC() {
        int rc=ZA06.totalRows();
        int cc=ZA06.colCurrent();
        int r=ZA06.rowCurrent();
        for (int i=0; i<rc; i++) {
            if (!ZA06.scrollTo(i, cc)) return false;
            if (nullStr(ZA06.getNamedColText(i, "PRAC"))) {
                ZA06.scrollTo(r, cc);
                return cApplet.yesNoText("Není vyplněn pracovník u všech norem, přejete si pokračovat?");
            }
        }
        ZA06.scrollTo(r, cc);
        return true;
    }

    /**
     * Runs the parent checks first, then builds PRISLUS. Returns false and stops at the first
     * failed check, and only the VIN and e-mail checks show their own message here.
     */
    public boolean canSave() {
        if (!super.canSave()) return false;
        // Captured before the save so that onSaveOk can tell, after the save, whether a ZA00 form
        // needs refreshing.
        isZA00=!nullField("ZA00_ROWID");
        // příslušenství
        StringBuffer PRISL=new StringBuffer();
        boolean b=false;
        // Joins the keys of the checked accessories in PRISL_DATA order with "^". If keys A and C
        // are checked, PRISLUS becomes "A^C". If none are checked, it becomes an empty string. The
        // flag b keeps a separator from appearing before the first key.
        for (int i=0; i<PRISL_DATA.length; i++) {
            if (PRISLUSENSTVI.get(PRISL_DATA[i][2])!=null) {
                if (!b) b=true;
                else PRISL.append("^");
                PRISL.append(PRISL_DATA[i][2]);
            }
        }
        setText("PRISLUS",PRISL.toString());
        // třída, pokud není nastavena
        if (nullField("TRIDA")) setText("TRIDA",TRIDA);
        
        if (nullField("VIN")) {
           cApplet.errText("Není zadáno pole VIN."); return false; 
        }
                
        // ověřit záruční kartu
        if (!tZKARTY.verify(getText("ZKARTA"),getText("ZKARTA_TYP"),getText("PARTNER"),getText("VIN"))) return false;
                
        // The flat-rate vehicle check runs only when ZA_PAUSAL is filled in.
        if (!nullField("ZA_PAUSAL") && !evalPausalVuz()) return false;

        if (!fCRM_CONTACTS.checkKONTAKT(this, "KONTAKT", "TELEFON", "EMAIL")) return false;
        // Saving needs either an e-mail address or an explicit refusal marked "A" in NO_EMAIL.
        if (nullField("EMAIL") && !"A".equals(getText("NO_EMAIL"))) {cApplet.errText("Není zadán E-mail ani zaškrtnuto odmítnutí."); return false;}

        return true;
    }

    static class CheckEdit extends DefaultCellEditor {
        public CheckEdit() {super (new JCheckBox());}
    }

    static class CheckRend extends JCheckBox implements TableCellRenderer {
        public CheckRend( JTable table ) {
            setOpaque( true );
            setBackground( table.getBackground() );
        }
        public Component getTableCellRendererComponent( JTable table,
            Object obj, boolean isSelected, boolean hasFocus, int row, int column ) {
            // Column 0 values come from PrislModel.getValueAt, which always returns a Boolean for
            // that column.
            setSelected( ( (Boolean) obj).booleanValue() );
            return this;
        }
    }

    public static class PrislTable extends JScrollPane {
        TableColumn column = null;
        CheckEdit checkEdit;
        CheckRend checkRend;
        TT table;
        class TT extends JTable{
            /**
             * A null model is replaced by an empty one. A real model gets fixed widths of 30 for
             * the checkbox column and 110 for the name column.
             */
            public void setModel(PrislModel m) {
                if (m!=null) {
                super.setModel(m);
                getColumnModel().getColumn(0).setPreferredWidth(30);
                getColumnModel().getColumn(1).setPreferredWidth(110);
                } else super.setModel(new DefaultTableModel());
            }
            public TableCellEditor getCellEditor( int row, int column ) {
                return column == 0 ? checkEdit :
                    super.getCellEditor( row, column );
            }
            public TableCellRenderer getCellRenderer( int row,
                int column ) {
                return column == 0 ? checkRend :
                    super.getCellRenderer( row, column );
            } }

        public PrislTable() {
            table = new TT();
            getViewport().setView( table );
            checkEdit = new CheckEdit();
            checkRend = new CheckRend( table );             
        }

        public void setModel(PrislModel m) {
            table.setModel(m);
        }

        public void setEnabled(boolean b) {
            table.setEnabled(b);
        }
        
        /**
         * The table is null until the constructor body runs, so listeners added earlier attach to
         * the scroll pane itself.
         */
        public void addFocusListener(FocusListener f) {
            if (table!=null) table.addFocusListener(f);
            else super.addFocusListener(f);
        }
    }
    
    static String[] columns=new String[] {"Je","Příslušenství"};
    protected static class PrislModel extends DefaultTableModel {
        fZAEval eval;

        public PrislModel(fZAEval e) {
            eval=e;
        }

        public boolean isCellEditable(int row,int column) {return column==0;}

        public String getColumnName(int column) {return fZAEval.columns[column];}

        public int getColumnCount() {return 2;}

        /**
         * Without an owning form, the model shows no rows.
         */
        public int getRowCount() {
            if (eval==null) return 0;
            return fZAEval.PRISL_DATA.length;
        }

        /**
         * A checked box stores the key under itself, and an unchecked box stores null. Both
         * canSave and getValueAt treat a non-null entry as selected.
         */
        public void setValueAt(Object aValue,int row,int column) {
            if (eval==null) return;
            String k=fZAEval.PRISL_DATA[row][2];
            eval.PRISLUSENSTVI.put(k,((Boolean) aValue).equals(Boolean.TRUE) ? k : null);
        }

        public Object getValueAt(int row,int column) {
            if (eval==null) return null;
            if (column==1) return fZAEval.PRISL_DATA[row][1];
            return eval.PRISLUSENSTVI.get(fZAEval.PRISL_DATA[row][2])!=null ? Boolean.TRUE : Boolean.FALSE;
        }
    }
    
    private boolean firstPaste=false; 
    
    /**
     * When pasting from an NZ258 form into ZA04 or ZA06, a new row is added if the current row
     * already has a UKON. This keeps the paste from overwriting an existing operation. The pending
     * edit must be committed first, or the paste is refused.
     */
    public boolean prePaste(cForm src, cControl dst) {
        if ((cForm.isPartOf(dst.self(),ZA04) || cForm.isPartOf(dst.self(),ZA06)) && src.getName().startsWith("NZ258")) {
            cBrowse det=(cBrowse) cForm.getContainerByClass((Component) dst, cBrowse.class);
            if (!det.unEdit(false)) return false;
            if (!cApplet.nullStr(det.getNamedColText("UKON")) && !firstPaste) {
                int c=det.colCurrent();
                det.addRow();
                det.scrollTo(det.rowCurrent(), c);
            }    
            firstPaste=false;            
        }
        return super.prePaste(src,dst);
    }

    /**
     * After handling an NZ258 paste, it returns false so that the parent postPaste is not run for
     * it. Focus goes back to the source form.
     */
    public boolean postPaste(cForm src, cControl dst) {
        if ((cForm.isPartOf(dst.self(),ZA04) || cForm.isPartOf(dst.self(),ZA06)) && src.getName().startsWith("NZ258")) {
            cBrowse det=(cBrowse) cForm.getContainerByClass((Component) dst, cBrowse.class);
            tNZ258.postCopy(src, det.getNamedColText("UKON"),dst);
            if (!det.unEdit(true)) return false;
            src.setFocus();
            return false;
        }
        return super.postPaste(src,dst);
    }

    public void onSaveOk(fastx.FastX r) {
        super.onSaveOk(r);
        if (isZA00) {
            cForm f=applet.getFormInsensitive("ZA00"); // dohledat ZA00
            if (f!=null) f.refresh(); // refreshnout ZA00
        }
        warnODHAD(ROK,PREFIX,CDOK);
    }
    
    
    /**
     * Warns when work plus material exceed the estimate. The percentage is
     * 100*(work+material-estimate)/estimate. For an estimate of 1000, work of 900 and material of
     * 300, it reports 20%. The odhad>0 test keeps a zero estimate out of the division. No warning
     * is shown if the call fails.
     */
    public static void warnODHAD(int ROK,String PREFIX, int CDOK) {
            FastX.XFCALL XF=applet.XFCALL(1);
            XF.INT(ROK).STRING(PREFIX).INT(CDOK)
                .CALL("nortanor.eservis.ZA_realizaceSDPH");
            if (XF.ok()) {
                double odhad=XF.ARGDOUBLE(3);
                double servisPrace=(double) XF.ARGDOUBLE(4);
                double servisMaterial=(double) XF.ARGDOUBLE(5);
                servisPrace+=servisMaterial;
                if (odhad>0 && odhad<servisPrace) applet.warnText("Odhadovaná cena zakázky je překročena o "+cDokEval.round(100*(servisPrace-odhad)/odhad,2)+"%."); 
            }
    }

    /**
     * When enabledUKON_POPIS is set, the ZA06 TEXT column is editable only if the value is "*" or
     * contains the row's UKON code as a substring. Other columns are unaffected.
     */
    public boolean iOnEditCell(cBrowse b, Component editor) {
        if (!super.iOnEditCell(b,editor)) return false;
        if (b==ZA06 && enabledUKON_POPIS!=null) {
            if ("TEXT".equals(editor.getName())) return enabledUKON_POPIS.equals("*") || enabledUKON_POPIS.indexOf(defStr(b.getNamedColText("UKON")))!=-1;
            else return true;
        }
        return true;
    }

    /**
     * A copied document drops its links to the object, plan and rental, along with its completion
     * dates. Start and deadline dates become the current time, and work and material rows lose
     * their CDOK or IDPLAN.
     */
    public void onDokCopy() {                        
        setText("IDOBJ","");
        setText("IDPLAN","");
        setText("NAHVUZ_PRON_ID","");
        setText("IDZA_PLAN","");
        setText("DAT_HOTOVO","");
        setText("DAT_UKON","");
        setText("DAT_ZAHAJ",ctDateTime.nowStr());
        setText("TERMIN",ctDateTime.nowStr());
        setText("TERMIN2",ctDateTime.nowStr());

        if (ZA06!=null) {
            int rc=ZA06.totalRows();
            for (int i=0; i<rc; i++) {
                ZA06.setNamedColText(i, "CDOK", "");
            }
        }
        int rc=ZA04.totalRows();
        for (int i=0; i<rc; i++) {
            ZA04.setNamedColText(i, "IDPLAN", "");
        }
        rc=ZA04_MAT.totalRows();
        for (int i=0; i<rc; i++) {
            ZA04_MAT.setNamedColText(i, "IDPLAN", "");
        }
    }

    int lc=0;
    int animCount;
    static Border stdBorder;
    static Border[] borders=new Border[] {
        BorderFactory.createLineBorder(Color.red, 2),
        BorderFactory.createLineBorder(Color.black,1)
    };
    
    public boolean doAnimation() {
        try {
            Thread.sleep(420);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        return true;
    }
    
    // blikání rámečku u SP a PLANPOZN, dokud animCount nedoběhne
    public void animate() {
        super.animate();
        setForm(mainForm);
        cEdit e=SP;
        // On the first tick, the field's own border replaces the second entry, so blinking
        // alternates between a red border and the normal one.
        if (stdBorder==null) {
            stdBorder=e.getBorder();
            borders[1]=stdBorder;
        }
        if (animCount>0) --animCount;
        // While animCount is above zero and the field has text, the border alternates through
        // borders by lc. Otherwise the field's original border is restored.
        Border c=(animCount<1 || e==null || cApplet.nullStr(e.getText())) ? stdBorder : borders[lc];
        e.setBorder(c);
        if (PLANPOZN!=null) {
            c=(animCount<1 || e==null || cApplet.nullStr(PLANPOZN.getText())) ? stdBorder : borders[lc];
            PLANPOZN.setBorder(c);
        }
        // lc cycles 0,1,0,… over the borders array.
        ++lc;
        if (lc>=borders.length) lc=0;
        
        endAction();
    }    
    
    class CKStat {
        public String ID,REPAIR;
        public String MECHANIK;
        public double CAS_CK,CAS_ZA06;
    }
    
    /**
     * Merges two hour sources per repair ID and mechanic key "id/mechanic". Hours loaded from
     * ZA10_PRAC go into CAS_CK, and hours from the PMJFAKT rows of ZA06 go into CAS_ZA06. A key
     * present in only one source shows 0 for the other. The rows are listed in HashMap iteration
     * order.
     */
    protected String getCKStats() {
        HashMap stats=new HashMap();
        int IDOBJ=getInt("IDOBJ");
        String html=null;
        // Only rows with positive hours are read. Several jobs with the same ID and mechanic are
        // summed.
        sql.SqlImmeRows("SELECT A.ID,A.REPAIR,B.MECHANIK,B.HODIN FROM ZA10 A,ZA10_PRAC B WHERE B.JOBID=A.ID AND A.IDOBJ="+IDOBJ+" AND B.HODIN>0 ORDER BY A.REPAIR,B.MECHANIK",4,-1);
        while (sql.result()) {
            String id=sql.SqlImmeNext();
            String repair=sql.SqlImmeNext();
            String mechanik=sql.SqlImmeNext();
            double hours=sql.SqlImmeNextDouble();
            String key=id+"/"+mechanik;
            CKStat stat=(CKStat) stats.get(key);
            if (stat==null) {
                stat=new CKStat();
                stat.ID=id;
                stat.REPAIR=repair;
                stat.MECHANIK=mechanik;
                stats.put(key,stat);
            }
            stat.CAS_CK+=hours;
            sql.fetchNext();
        }
        int tc=ZA06.totalRows();
        for (int i=0; i<tc; i++) {
            String id=ZA06.getTableText(i,ZA06.colID("OPRAVA_ID")); 
            String repair=ZA06.getTableText(i,ZA06.colID("OPRAVA_ORD")); 
            String mechanik=ZA06.getTableText(i,ZA06.colID("PRAC")); 
            double hours=cApplet.string2double(ZA06.getTableText(i,ZA06.colID("PMJFAKT"))); 
            String key=id+"/"+mechanik;
            CKStat stat=(CKStat) stats.get(key);
            if (stat==null) {
                stat=new CKStat();
                stat.ID=id;
                stat.REPAIR=repair;
                stat.MECHANIK=mechanik;
                stats.put(key,stat);
            }
            stat.CAS_ZA06+=hours;
            sql.fetchNext();
        }
        
        html=cApplet.strcat(html,"","<table width=700>");
        html+="<div style='padding:5;' align=left width=700><tr bgcolor='#C0C0FF'><td><b>Č. opravy</b></td><td><b>Mechanik</b></td><td align=right><b>Načtený čas (h)</b></td><td align=right><b>Fakturovaný čas (h)</b></td></tr>";
        Iterator I=stats.entrySet().iterator();
        double sum1=0,sum2=0;
        while (I.hasNext()) {
            Map.Entry e=(Map.Entry) I.next();
            CKStat stat=(CKStat) e.getValue();
            html+="<tr><td valign=top nowrap>"+stat.REPAIR+"</td><td valign=top nowrap>"+stat.MECHANIK+"</td><td align=right nowrap>"+cApplet.formatDouble(stat.CAS_CK,2)+"</td><td align=right nowrap>"+cApplet.formatDouble(stat.CAS_ZA06,2)+"</td></tr>";
            sum1+=stat.CAS_CK;
            sum2+=stat.CAS_ZA06;
        }
        // The total row is the sum of the two columns over all listed keys.
        html+="<tr bgcolor='#C0C0FF'><td valign=top nowrap colspan=2><b>Celkem</b></td><td align=right nowrap><b>"+cApplet.formatDouble(sum1,2)+"</td><td align=right nowrap><b>"+cApplet.formatDouble(sum2,2)+"</td></tr>";
        html+="</table></div>";
        
        return html;
    }

    
}
