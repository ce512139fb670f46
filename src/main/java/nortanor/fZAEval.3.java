package nortanor;

import fastx.FastX;
import fastx.FastXSql;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cUniEval;
import java.util.Vector;

import juno.XFunctions;
import juno.cDokEval;

public class fZAEval extends cDokEval implements PF.TabbedPaneListener {
    cBrowse ZA06, ZA04, ZA04_MAT, ZA04_FLUID;
    protected int ZA04_tcid, ZA04_MAT_tcid, ZA04_FLUID_tcid, ZA04_kodid;

    public static void PLAN_soucty(cUniEval u, cBrowse ZA04, int ZA04_tcid, int ZA04_kodid,
        cBrowse ZA04_MAT, int ZA04_MAT_tcid, cBrowse ZA04_FLUID, int ZA04_FLUID_tcid)
    {
        double P, T, T_FIX, C, O, M, MAT_C, MAT_O;
        double FLUID_C=0;
        double FLUID_O=0;
        double FLUID_SUM=0;

        // The fixed-price total uses CENA_FIXNI and every other total uses ODHAD. Each split is
        // computed by a separate helper over the same rows.
        u.setFormDouble("PLAN_PRAC_SUM_T_FIX",T_FIX=sumPlan_T(ZA04,ZA04_tcid,ZA04_kodid,ZA04_MAT,ZA04_MAT_tcid,"CENA_FIXNI"));
        u.setFormDouble("PLAN_PRAC_SUM_T",T=sumPlan_T(ZA04,ZA04_tcid,ZA04_kodid,ZA04_MAT,ZA04_MAT_tcid,"ODHAD"));
        u.setFormDouble("PLAN_PRAC_SUM_C",C=sumPlan_C(ZA04,ZA04_tcid,ZA04_kodid,ZA04_MAT,ZA04_MAT_tcid,"ODHAD"));
        u.setFormDouble("PLAN_PRAC_SUM_O",O=sumPlan_O(ZA04,ZA04_tcid,ZA04_kodid,ZA04_MAT,ZA04_MAT_tcid,"ODHAD"));
        u.setFormDouble("PLAN_PRAC_SUM",P=sumPlan(ZA04,ZA04_tcid,ZA04_kodid,ZA04_MAT,ZA04_MAT_tcid,"ODHAD"));
        u.setFormDouble("PLAN_MAT_SUM_C",MAT_C=sumPlan_MAT_C(ZA04,ZA04_tcid,ZA04_kodid,ZA04_MAT,ZA04_MAT_tcid,"ODHAD"));
        u.setFormDouble("PLAN_MAT_SUM_O",MAT_O=sumPlan_MAT_O(ZA04,ZA04_tcid,ZA04_kodid,ZA04_MAT,ZA04_MAT_tcid,"ODHAD"));
        u.setFormDouble("PLAN_MAT_SUM",M=sumCol(ZA04_MAT,"ODHAD"));
        // Without a fluid browse the fluid terms stay 0, so the grand totals cover only work and
        // material.
        if (ZA04_FLUID!=null) {
            u.setFormDouble("PLAN_FLUID_SUM_C",FLUID_C=sumPlan_FLUID_C(ZA04,ZA04_tcid,ZA04_kodid,ZA04_FLUID,ZA04_FLUID_tcid,"PRICE"));
            u.setFormDouble("PLAN_FLUID_SUM_O",FLUID_O=sumPlan_FLUID_O(ZA04,ZA04_tcid,ZA04_kodid,ZA04_FLUID,ZA04_FLUID_tcid,"PRICE"));
            u.setFormDouble("PLAN_FLUID_SUM",FLUID_SUM=sumCol(ZA04_FLUID,"PRICE"));
        }
        u.setFormDouble("PLAN_SUM_T_FIX",T_FIX);
        u.setFormDouble("PLAN_SUM_T",T);
        // The grand totals add the C and O splits of work, material and fluid. The fixed and T
        // totals come from work only.
        u.setFormDouble("PLAN_SUM_C",C+MAT_C+FLUID_C);
        u.setFormDouble("PLAN_SUM_O",O+MAT_O+FLUID_O);
        u.setFormDouble("PLAN_SUM",M+P+FLUID_SUM);
    }
    public void PLAN_soucty() {
        PLAN_soucty(this,ZA04,ZA04_tcid,ZA04_kodid,ZA04_MAT,ZA04_MAT_tcid,ZA04_FLUID,ZA04_FLUID_tcid);
    }

    public static void ZA04_MAT_cenapocet(cUniEval u, cBrowse ZA04, int ZA04_tcid, int ZA04_kodid,
        cBrowse ZA04_MAT, int ZA04_MAT_tcid) {
        ZA04_MAT_cenapocet(u,ZA04,ZA04_tcid,ZA04_kodid,ZA04_MAT,ZA04_MAT_tcid,null);
    }

    public static void ZA04_MAT_cenapocet(cUniEval u, cBrowse ZA04,int ZA04_tcid,int ZA04_kodid, cBrowse ZA04_MAT,int ZA04_MAT_tcid, cBrowse ZA04_FLUID) {
        // Line price = unit price × quantity × (100−discount%) × (100+surcharge%) / 10000; e.g. 50
        // × 2 × 90 × 110 / 10000 = 99.
        u.setDouble("ODHAD", u.getDouble("ODHAD_MJ")*u.getDouble("POCET")*
            ((100-u.getDouble("SLEVA_P"))*(100+u.getDouble("PRIR_P")))/10000);
        // The fluid column index is passed as 0 here, not a stored value, so the fluid subtotals
        // use column 0 of ZA04_FLUID.
        PLAN_soucty(u,ZA04,ZA04_tcid,ZA04_kodid,ZA04_MAT,ZA04_MAT_tcid,ZA04_FLUID,0);
    }

    public static void ZA04_FLUID_cenapocet(cUniEval u, cBrowse ZA04,int ZA04_tcid,int ZA04_kodid, cBrowse ZA04_MAT,int ZA04_MAT_tcid, cBrowse ZA04_FLUID) {
        u.setDouble("PRICE", u.getDouble("PRICE_UNIT")*u.getDouble("QUANTITY")*
                ((100-u.getDouble("SLEVA_P"))*(100+u.getDouble("PRIR_P")))/10000);
        PLAN_soucty(u,ZA04,ZA04_tcid,ZA04_kodid,ZA04_MAT,ZA04_MAT_tcid,ZA04_FLUID,0);
    }

    public void ZA04_MAT_cenapocet() {
        ZA04_MAT_cenapocet(this,ZA04,ZA04_tcid,ZA04_kodid,ZA04_MAT,ZA04_MAT_tcid,ZA04_FLUID);
    }

    protected static double ZA04_zhodnoceni=0;
    private boolean evalPausalVuzError;
    // GUI
    cButton PB_OP;
    private boolean isZA00;

    private static String sqlText(String s) {
        // Doubles every single quote so the text can go inside a quoted SQL literal; e.g. O'Neil
        // becomes O''Neil. Null and quote-free input are returned as they are.
        if (s==null || s.indexOf('\'')<0) return s;
        StringBuffer b=new StringBuffer();
        for (int i=0;i<s.length();i++) {
            char ch=s.charAt(i);
            b.append(ch);
            if (ch=='\'') b.append('\'');
        }
        return b.toString();
    }

    public static boolean ZA04_rekalkSLEVA_P(cBrowse ZA04) {
        String CENIK=ZA04.getNamedColText("KOD_MAT");
        // An empty material code is not an error: there is nothing to look up, so the caller
        // continues.
        if (cApplet.nullStr(CENIK)) return true;
        String opar=null;
        // Only the costing browse passes the form ID as an extra parameter to the discount lookup.
        if ("ZA04_MAT_KALK".equals(ZA04.getName())) {
            opar=FastX.param("IDKALK",ZA04.getForm().getText("ID"));
        }
        XFunctions.XRESULT_SK_SVSLEVA R=XFunctions.SK_SVSLEVA(0,ZA04.getNamedColText("SKLAD"),0,
            null,ZA04.getForm().getText("PARTNER"),CENIK,"???",opar);
        if (R==null) return false;
        ZA04.setNamedColText("SLEVA_P",cApplet.double2string(R.SLEVA_P));
        ZA04.setNamedColText("PRIR_P",cApplet.double2string(R.PRIR_P));
        return true;
    }

    public static boolean ZA04_MAT_kalkMatCena(cUniEval u,cBrowse ZA04,int ZA04_tcid,int ZA04_kodid,
        cBrowse ZA04_MAT,int ZA04_MAT_tcid,String celek, cBrowse ZA04_FLUID)
    {
        FastXSql sql=cUniEval.sql();
        // The markup percentage is a one-shot value set by the caller just before this call; it is
        // read and reset first so it applies to this row only, even when the method returns early.
        double zh=ZA04_zhodnoceni;
        ZA04_zhodnoceni=0;
        // A failed discount lookup aborts pricing and leaves the unit price unchanged.
        if (!ZA04_rekalkSLEVA_P(ZA04_MAT)) return false;
        // The stock price calculation takes precedence; the price-list query below runs only when
        // it returns false.
        if (cSVEval.SV_kalkCena(ZA04_MAT.getNamedColText("SKLAD"), ZA04_MAT.getNamedColText("KOD_MAT"),"$",true,
                ZA04_MAT.getNamedColText("MJ"),
                u.getFormText("PARTNER"), false, u, null)) {
            u.setDouble("ODHAD_MJ",cSVEval.SV_kalkCena_CMZJ);
            ZA04_MAT_cenapocet(u,ZA04,ZA04_tcid,ZA04_kodid,ZA04_MAT,ZA04_MAT_tcid,ZA04_FLUID);
            return true;
        }
        sql.SqlImme("SELECT B.CENA_BD FROM NZ158 A,NZ158_CENY B WHERE (A.KOD='"+sqlText(celek)+"') AND (A.KOD=B.KOD AND B.TYP_CENY=A.TYP_CENY)",1);
        if (!sql.result()) {
            applet.okBox("Není správný typ ceny v ceníku.","Chyba");
            return false;
        }
        // The markup raises the price-list price by zh percent; e.g. 200 with zh 5 gives 210.
        u.setDouble("ODHAD_MJ",sql.SqlImmeNextDouble()*((100+zh)/100));
        ZA04_MAT_cenapocet(u,ZA04,ZA04_tcid,ZA04_kodid,ZA04_MAT,ZA04_MAT_tcid,ZA04_FLUID);
        return true;
    }
    public boolean ZA04_MAT_kalkMatCena(String celek) {
        return ZA04_MAT_kalkMatCena(this,ZA04,ZA04_tcid,ZA04_kodid,ZA04_MAT,ZA04_MAT_tcid,celek,ZA04_FLUID);
    }
    
    public boolean ZA04_MAT_onValidate(String item) {
        if (item.equals("KOD_MAT") || item.equals("SKLAD")) {
            return ZA04_MAT_kalkMatCena(getText("KOD_MAT"));
        }
        // The commas around both the list and the item keep a name from matching part of a longer
        // name.
        if (",ODHAD_MJ,POCET,SLEVA_P,PRIR_P,".indexOf(","+item+",")!=-1) {
            ZA04_MAT_cenapocet();
        } else
        if (item.equals("ODHAD")) {
            double sleva=getDouble("SLEVA_P"), pocet=getDouble("POCET");
            // A quantity of 0 would make the divisor zero, so it is forced to 1 and written back
            // to the row before dividing.
            if (pocet==0) {
                pocet=1;
                setDouble("POCET",1);
            }
            if (sleva>=100) {
                setDouble("ODHAD_MJ",0);
            } else {
                // Inverts the line-price formula to get the unit price back from a typed total;
                // e.g. total 99, quantity 2, discount 10, surcharge 10 gives 10000×99/(2×90×110) =
                // 50. A discount of 100 or more would zero or flip the divisor, so the unit price
                // is set to 0 instead.
                setDouble("ODHAD_MJ",10000*getDouble("ODHAD")/
                    (pocet*(100-sleva)*(100+getDouble("PRIR_P"))));
            }
            
            PLAN_soucty();
        }
        return true;
    }
    
    public boolean ZA04_FLUID_onValidate(String item) {
        if (",QUANTITY,PRICE_UNIT,SLEVA_P,PRIR_P,".indexOf(","+item+",")!=-1) {
            ZA04_FLUID_cenapocet(this,ZA04,ZA04_tcid,ZA04_kodid,ZA04_MAT,ZA04_MAT_tcid,ZA04_FLUID);
        } else
        if (item.equals("PRICE")) {
            double sleva=getDouble("SLEVA_P"), pocet=getDouble("QUANTITY");
            if (pocet==0) {
                pocet=1;
                setDouble("QUANTITY",1);
            }
            if (sleva>=100) {
                setDouble("PRICE_UNIT",0);
            } else {
                setDouble("PRICE_UNIT",10000*getDouble("PRICE")/
                    (pocet*(100-sleva)*(100+getDouble("PRIR_P"))));
            }
            PLAN_soucty();
        }
        return true;
    }
    
    public void ZA04_cenapocetnorma(boolean soucty) {
        double sp=getDouble("SLEVA_P"), d=100-sp;
        setDouble("ODHAD",(100+getDouble("PRIR_P"))*d*
            (getDouble("NORMA")*getDouble("POCET")*getDouble("ODHAD_MJ"))/10000);
        if (soucty) PLAN_soucty();
    }

    /**
     * Returns true if the code is the group code of any work or material row, meaning that row was
     * produced by expanding an assembly.
     */
    public static boolean ZA04_jeCelek(cBrowse ZA04, int ZA04_tcid,
        cBrowse ZA04_MAT, int ZA04_MAT_tcid,
        String kod)
    {
        if (cApplet.nullStr(kod)) return false;
        // Linear scan over all rows of both browses; empty or null code is never a group.
        int cnt=ZA04.totalRows();
        for (int i=0;i<cnt;i++) {
            if (kod.equals(ZA04.getTableText(i,ZA04_tcid))) return true;
        }
        cnt=ZA04_MAT.totalRows();
        for (int i=0;i<cnt;i++) {
            if (kod.equals(ZA04_MAT.getTableText(i,ZA04_MAT_tcid))) return true;
        }
        return false;
    }
    public static boolean ZA04_X_jeCast(cBrowse ZA04, int ZA04_kodid,
        String kod)
    {
        if (cApplet.nullStr(kod)) return false;
        int cnt=ZA04.totalRows();
        for (int i=0;i<cnt;i++) {
            if (kod.equals(ZA04.getTableText(i,ZA04_kodid))) return true;
        }
        return false;
    }

    boolean ZA04_kalkPracCena(String u) {
        // Same one-shot markup as for material: consumed and cleared before the query.
        double zh=ZA04_zhodnoceni;
        ZA04_zhodnoceni=0;
        String typ=getFormText("TYP");
        String sel;
        if ("I".equals(typ)) {
            sel="SELECT CENAHD_BDINT,NORMA,BLOK FROM NZ258 WHERE KOD='"+sqlText(u)+"'";
        } else if ("G".equals(typ)) {
            sel="SELECT CENAHD_BDGAR,NORMA,BLOK FROM NZ258 WHERE KOD='"+sqlText(u)+"'";
        } else {
            sel="SELECT A.CENAHD_BD,B.NORMA,B.BLOK FROM NZ258_CENY A,NZ258 B WHERE A.KOD='"+sqlText(u)+
                "' AND B.KOD=A.KOD AND A.KATP='"+sqlText(getFormText("OP_KATP"))+"'";
        }
        // The result has three columns read in order: price, norm, then block flag.
        sql.SqlImme(sel,3);
        // no price for the customer category: fall back to the base price of the work item
        if (!sql.result() && "S".equals(typ)) {
            sel="SELECT CENAHD_BD,NORMA,BLOK FROM NZ258 WHERE KOD='"+sqlText(u)+"'";
            sql.SqlImme(sel,3);
        }
        // These reads happen even when neither query returned a row.
        setDouble("ODHAD_MJ",sql.SqlImmeNextDouble()*((100+zh)/100));
        setText("NORMA",sql.SqlImmeNext());
        // A blocked item ("A") stops pricing after the unit price and norm are already written to
        // the row.
        if ("A".equals(sql.SqlImmeNext())) {
            applet.okBox("Položka je zablokovaná.","Chyba");
            return false;
        }
        ZA04_cenapocetnorma(false);
        return true;
    }
    
    // ------- PLAN <-> ZA04 / ZA06 --------------------------------
    public static class PComp {
        String K;
        String N;
        double M;
        double P;
        double Z;
    }
    public static class MComp {
        String K;
        String N;
        String S;
        double P;
        double Z;
    }
    
    public static class FComp {
        String CODE;
        String FLD;
        String NAME;
        String PRICE_UNIT;
        String QUANTITY;
        String PRICE;
        String SLEVA_P;
        String PRIR_P;
    }
    
    void plan2za() {
        int cnt=ZA04.totalRows();
        StringBuffer s=new StringBuffer();
        boolean any=false;
        int nid=ZA04.colID("N_UKON"),oid=ZA04.colID("ODHAD");
        
        for (int i=0;i<cnt;i++) {
            // Rows that belong to an expanded assembly are left out of the plan text.
            if (ZA04_jeCelek(ZA04,ZA04_tcid,ZA04_MAT,ZA04_MAT_tcid,
                ZA04.getTableText(i,ZA04_kodid))) continue;
            if (!any) {
                any=true;
                s.append("Práce:\n");
            }
            s.append(ZA04.getTableText(i,nid));
            s.append("\t");
            s.append(cApplet.formatDoubleString(ZA04.getTableText(i,oid),2," "));
        }
        
        nid=ZA04_MAT.colID("NAZEV"); oid=ZA04_MAT.colID("ODHAD");
        boolean anyprac=any;
        any=false;
        cnt=ZA04_MAT.totalRows();
        for (int i=0;i<cnt;i++) {
            if (!any) {
                if (anyprac) s.append("\n");
                any=true;
                s.append("Materiál:\n");
            }
            s.append(ZA04_MAT.getTableText(i,nid));
            s.append("\t");
            s.append(cApplet.formatDoubleString(ZA04_MAT.getTableText(i,oid),2," "));
        }
        
        // Appends to the existing plan text rather than replacing it, so running this twice
        // repeats the block.
        setFormText("PLAN",getFormText("PLAN")+"\n\n"+s.toString()+"\n");
        setFormText("PLAN",getFormText("PLAN")+"--- celkem --- :\t"+
            cApplet.formatDouble(getFormDouble("PLAN_SUM"),2));
    }

    void plan2zl() {
        String u;
        int cnt=ZA04.totalRows();
        int nid=ZA04.colID("N_UKON");
        int pocid=ZA04.colID("POCET"), cenid=ZA04.colID("ODHAD_MJ");
        int norid=ZA04.colID("NORMA");
        
        setBrowse(ZA06);
        // Row events are switched off while rows are copied and switched back on afterwards; the
        // first failed price calculation stops the copy.
        ZA06.uniEval=null;
        for (int i=0;i<cnt;i++) {
            if (ZA04_jeCelek(ZA04,ZA04_tcid,ZA04_MAT,ZA04_MAT_tcid,
                ZA04.getTableText(i,ZA04_kodid))) continue;

            // Rows that fail the protocol check are skipped, not an error.
            if (!checkSchvalProt()) continue;
            
            if (!ZA06.addRow()) continue;
            ZA06.setNamedColText("UKON",u=ZA04.getTableText(i,ZA04_kodid));
            ZA06.setNamedColText("TEXT",ZA04.getTableText(i,nid));
            String s;
            ZA06.setNamedColText("POCET_MJ",ZA04.getTableText(i,pocid));
            ZA06.setNamedColText("PMJSKUT",ZA04.getTableText(i,pocid));
            ZA06.setNamedColText("PMJFAKT",ZA04.getTableText(i,pocid));
            ZA06.setNamedColText("NORMA",s=ZA04.getTableText(i,norid));
            
            s=ZA04.getNamedColText(i,"P_PRIR");
            if (nullStr(s)) s="0";

            ZA06.setNamedColText("PRIR_P",s);
            if (!ZA06_kalkCena(u,false,true,false)) break;
            // The work-order unit price is overwritten with the planned one after its own
            // calculation, so the plan price wins.
            ZA06.setNamedColText("CENA_MJ",ZA04.getTableText(i,cenid));
            ZA06_cenapocet();
        }
        ZA06.uniEval=this;
        endAction();
    }
    
    void ZA04_addComponents(String kod,double pocet) {
        // The ZHODN_* columns are divided by 100 in SQL. The result is stored as a markup
        // percentage for each row, just before that row is priced.
        sql.SqlImmeRows("SELECT A.KOD_PRACE,B.NAZEV,B.MAT_PROC,A.POCET_UK,A.ZHODN_PRA/100 FROM NZ258_KUS_PRA A,NZ258 B WHERE A.KOD_PRACE=B.KOD AND A.KOD_CELK='"+sqlText(kod)+"'",5,-1);
        Vector cl=new Vector();
        // All three result sets are read into lists first, because pricing each row runs its own
        // queries on the same connection.
        while (sql.result()) {
            PComp c=new PComp();
            cl.add(c);
            c.K=sql.SqlImmeNext();
            c.N=sql.SqlImmeNext();
            c.M=sql.SqlImmeNextDouble();
            c.P=sql.SqlImmeNextDouble();
            c.Z=sql.SqlImmeNextDouble();
            sql.fetchNext();
        }
        
        sql.SqlImmeRows("SELECT A.KOD_MAT,B.NAZEV,A.SKLAD,A.POCET_MAT,A.ZHODN_MAT/100 FROM NZ258_KUS_MAT A,NZ158 B WHERE A.KOD_MAT=B.KOD AND A.KOD_CELK='"+sqlText(kod)+"'",5,-1);
        Vector ml=new Vector();
        while (sql.result()) {
            MComp m=new MComp();
            ml.add(m);
            m.K=sql.SqlImmeNext();
            m.N=sql.SqlImmeNext();
            m.S=sql.SqlImmeNext();
            m.P=sql.SqlImmeNextDouble();
            m.Z=sql.SqlImmeNextDouble();
            sql.fetchNext();
        }

        sql.SqlImmeRows("SELECT A.KOD_FLU,B.NAZEV,A.MNOZSTVI FROM NZ258_KUS_FLU A,LEXFLUID B WHERE A.KOD_FLU=B.KOD AND A.KOD_CELK='"+sqlText(kod)+"'",3,-1);
        Vector fl=new Vector();
        while (sql.result()) {
            FComp f=new FComp();
            fl.add(f);
            f.CODE=sql.SqlImmeNext();
            f.NAME=sql.SqlImmeNext();
            f.QUANTITY=sql.SqlImmeNext();
            sql.fetchNext();
        }

        
        PComp c;
        MComp m;
        FComp f;
        int cnt=cl.size();
        setBrowse(ZA04);
        for (int i=0;i<cnt;i++) {
            c=(PComp)cl.get(i);
            ZA04.addRow();
            setText("UKON",c.K);
            setText("TC_KOD",kod);
            setText("N_UKON",c.N);
            setDouble("MAT_PROC",c.M);
            // Component quantities are per assembly and are scaled by the number of assemblies
            // ordered.
            setDouble("POCET",c.P*pocet);
            ZA04_zhodnoceni=c.Z;
            // The first work or material row that fails pricing stops the rest of that list; rows
            // already added stay.
            if (!ZA04_kalkPracCena(c.K)) break;
        }
        endAction();

        cnt=ml.size();
        setBrowse(ZA04_MAT);
        for (int i=0;i<cnt;i++) {
            m=(MComp)ml.get(i);
            ZA04_MAT.addRow();
            setText("KOD_MAT",m.K);
            setText("TC_KOD",kod);
            setText("NAZEV",m.N);
            setText("SKLAD",m.S);
            setDouble("POCET",m.P*pocet);
            ZA04_zhodnoceni=m.Z;
            if (!ZA04_MAT_kalkMatCena(m.K)) break;
        }
        endAction();
        
        cnt=fl.size();
        setBrowse(ZA04_FLUID);
        for (int i=0;i<cnt;i++) {
            f=(FComp)fl.get(i);
            ZA04_FLUID.addRow();
            setText("CODE",f.CODE);
            setText("TC_KOD",kod);
            setText("NAZEV",f.NAME);
            // Fluid rows get only code, name and quantity here; their price fields are not filled
            // in.
            setText("QUANTITY",f.QUANTITY);
        }
        endAction();
        
        // The totals are recomputed once after all three browses are filled.
        PLAN_soucty();
    }
}
