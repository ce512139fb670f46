package nortanor;

import fastx.FastX;
import fastx.FastXSql;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cControl;
import freelance.cEdit;
import freelance.cForm;
import freelance.cText;
import freelance.cUniEval;
import freelance.iBrowseVisualiser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Vector;
import juno.cDokEval;
import juno.cJunoEval;
import juno.crm.fCRM_CONTACTS;

public class fZAEval extends cDokEval implements PF.TabbedPaneListener  {
    
    boolean validatingKARTA=false;
    
    boolean EcatImporting=false;
    
    cButton PB_OP;
    
    /** disable check of PARTNER */
    public static boolean disablePARTNERcheck;
    public static void disablePartnerCheck(boolean b) { disablePARTNERcheck=b; }
    
    /** when set, the ZA06 POPIS column is editable */
    public static String enabledUKON_POPIS;
    public static void enablePOPIS4UKON(String u) { enabledUKON_POPIS=u; }
    
    /** enable/disable OP */
    public static boolean enableOP; 
    
    cEdit SP;
    cText PLANPOZN;
    String rwdZA06;
    String rwdZA04;
    String rwdZA04_MAT;
    String rwdZA01_MAT;
    String rwdZA01_SUB;
    String rwdZA04_FLUID;
    
    public boolean loadZAOP(boolean fill) {
        return loadZAOP(fill,false);
    }
    /** load, optionally select from OP, optionally fill OP fields */
    public boolean loadZAOP(boolean fill, boolean sel) {
        // The button is disabled first so that every early return leaves it off; it is re-enabled
        // below only for a multi-record reply.
        if (PB_OP!=null) PB_OP.setEnabled(false);
        // With OP switched off the method reports success without contacting the server, after the
        // button has already been disabled.
        if(!enableOP) return true;
        FastX f=cApplet.fastX();                                        
        f.DX("op_read", 
          cUniEval.par2WEB("ROK",getFormText("ROK"))+
          cUniEval.par2WEB("DDOK",getFormText("DDOK"))+
          cUniEval.par2WEB("PREFIX",getFormText("PREFIX"))+
          cUniEval.par2WEB("CDOK",getFormText("CDOK"))+
          cUniEval.par2WEB("PARTNER",getFormText("PARTNER"))+
          cUniEval.par2WEB("TRIDA",getFormText("TRIDA"))+
          cUniEval.par2WEB("AKCE",getFormText("AKCE"))+
          cUniEval.par2WEB("POJISTOVNA",getFormText("POJISTOVNA"))+
          cUniEval.par2WEB("POJIST",getFormText("POJIST"))+
          cUniEval.par2WEB("SLEVA_POJ",getFormText("SLEVA_POJ"))+
          cUniEval.par2WEB("STARY_VUZ",getFormText("STARY_VUZ"))+
          cUniEval.par2WEB("STARY_ENABLE",getFormText("STARY_ENABLE"))+
          cUniEval.par2WEB("RMPROD",getFormText("RMPROD"))+
          cUniEval.par2WEB("RMVYR",getFormText("RMVYR"))+
          cUniEval.par2WEB("DAT_UP",getFormText("DAT_UP"))+
          cUniEval.par2WEB("KM",getFormText("KM"))+
          cUniEval.par2WEB("ZKARTA",getFormText("ZKARTA")) 
        );                                                              
        if (f.ok()) {                                                   
            // records are separated by BEL, fields by ~
            String[] a=cApplet.strTokenize(f.readData,new String(new byte[]{7}));            
            // No matching conditions: with fill set, the OP fields are reset to zero or empty
            // values and the call still counts as a success.
            if (a==null || a.length==0) {
                if (fill) {
                   setFormText("OP_ID",null);
                   setFormText("SLEVA_P","0");
                   setFormText("SLEVA_M","0");
                   setFormText("OP_KATP","");
                   setFormText("OP_KATEG","");
                   setFormText("OP_P_PRIR","0");
                   setFormText("OP_M_PRIR","0");
                   setFormText("SP","");
                }
                return true;
            }
         
            if (a.length==1) {
               if (fill) {
                  a=cApplet.strTokenize(a[0],"~");
                  // Fields 7 and 8 are optional in a record, so they become null when absent;
                  // fields 0 to 6 are read without a length check.
                  String kateg=a.length>7 ? a[7]:null;
                  String sp=a.length>8 ? a[8]:null;
                  setFormText("OP_ID",a[0]);
                  setFormText("SLEVA_P",a[2]);
                  setFormText("SLEVA_M",a[3]);
                  setFormText("OP_KATP",a[6]);
                  setFormText("OP_KATEG",kateg);
                  setFormText("OP_P_PRIR",a[4]);
                  setFormText("OP_M_PRIR",a[5]);
                  setFormText("SP",sp);                   
               }
               return true;
            }
            
            // The OP button is enabled only when more than one record came back, because only then
            // is there something to choose.
            if (PB_OP!=null) PB_OP.setEnabled(editable());
            if (fill) {
               if (sel) {                
                  String s=null;
                  for (int i=0;i<a.length;i++) {
                      String[] b=cApplet.strTokenize(a[i],"~");
                      // Builds the choice list from field 1 of every record, joined by "~"; a
                      // record with fewer than two fields would throw here.
                      s=cApplet.strcat(s,"~",b[1]);
                  }
        
                  // Returns false when the user cancels the choice, leaving the OP fields as they
                  // were; callers must treat false as "not loaded".
                  if (!applet.inputChoice(s,"Vyberte obchodní podmínky")) return false;
                  // inputChoiceItemIndex indexes the records in the order the choice list was
                  // built, so the list and a must stay aligned one to one.
                  a=cApplet.strTokenize(a[applet.inputChoiceItemIndex],"~");
               } 
               else a=cApplet.strTokenize(a[0],"~");
               String kateg=a.length>7 ? a[7]:null;
               String sp=a.length>8 ? a[8]:null;
               setFormText("OP_ID",a[0]);
               setFormText("SLEVA_P",a[2]);
               setFormText("SLEVA_M",a[3]);
               setFormText("OP_KATP",a[6]);
               setFormText("OP_KATEG",kateg);
               setFormText("OP_P_PRIR",a[4]);
               setFormText("OP_M_PRIR",a[5]);
               setFormText("SP",sp);
            } 
            
            return true;
        }                                                               
        // Only a failed server call returns false here; an empty reply is not an error.
        return false;
    }
    
//*************************
    public void asyncTabSwitch() {
       checkBrowseVisibility();
    }
    
    public void checkBrowseVisibility() {
       setForm(mainForm);
       String rowid=defStr(getText("ROWID"));
       
       // The ZA04 grids are reloaded when any one of them is showing with a stale row; all three
       // then share one filter and one cached ROWID. For example, showing ZA04_MAT for a new row
       // also refreshes ZA04 and ZA04_FLUID.
       if (ZA04.isShowing() && !rowid.equals(defStr(rwdZA04)) ||
           ZA04_MAT.isShowing() && !rowid.equals(defStr(rwdZA04_MAT)) ||
           ZA04_FLUID.isShowing() && !rowid.equals(defStr(rwdZA04_FLUID))) {
          ZA04.setPersistantWhereAndOrder("ZA04.IDPLAN="+getInt("IDPLAN"),null);
          ZA04_MAT.setPersistantWhereAndOrder("A.IDPLAN="+getInt("IDPLAN"),null);
          ZA04_FLUID.setPersistantWhereAndOrder("A.IDPLAN="+getInt("IDPLAN"),null);
          PLAN_soucty();          
          // Remembering the ROWID keeps the grids from reloading again until the master row
          // changes.
          rwdZA04_FLUID=rwdZA04_MAT=rwdZA04=rowid;
       }
       
       if (ZA01_MAT.isShowing() && !rowid.equals(defStr(rwdZA01_MAT))) {
           ZA01_MAT.setPersistantWhereAndOrder(getIdCond("Z."),null);                                    
           rwdZA01_MAT=rowid;
       }
       
       // ZA01_SUB is null-checked because it is set only when its browse was created; the other
       // grids are used unchecked.
       if (ZA01_SUB!=null && ZA01_SUB.isShowing() && !rowid.equals(defStr(rwdZA01_SUB))) {
           ZA01_SUB.setPersistantWhereAndOrder("A.IDOBJ="+getInt("IDOBJ"),null);
           rwdZA01_SUB=rowid;
       }
       
       endAction();                
    }

    public static class ZA04_vis implements iBrowseVisualiser {
        cBrowse ZA04;
        int ZA04_kodid;
        int ZA04_odhadid;
        int ZA04_tcid;
        
        cBrowse ZA04_MAT;
        int ZA04_MAT_tcid;
        
        cBrowse ZA04_FLUID;
        int ZA04_FLUID_tcid;
        
        Color lastcol;
        public ZA04_vis(cForm f) {
            // The calculation form names its grids with a _KALK suffix; if neither name exists,
            // the colID calls throw.
            ZA04=(cBrowse)f.getControl("ZA04");  
            if (ZA04==null) ZA04=(cBrowse)f.getControl("ZA04_KALK");
            ZA04_kodid=ZA04.colID("UKON");
            ZA04_odhadid=ZA04.colID("ODHAD");
            ZA04_tcid=ZA04.colID("TC_KOD");
            
            ZA04_MAT=(cBrowse)f.getControl("ZA04_MAT");
            if (ZA04_MAT==null) ZA04_MAT=(cBrowse)f.getControl("ZA04_MAT_KALK");
            ZA04_MAT_tcid=ZA04_MAT.colID("TC_KOD");
            
            ZA04_FLUID=(cBrowse)f.getControl("ZA04_FLUID");
            if (ZA04_FLUID==null) ZA04_FLUID=(cBrowse)f.getControl("ZA04_FLUID_KALK");
            ZA04_FLUID_tcid=ZA04_FLUID.colID("TC_KOD");
        }
  
        public void iSetObject(cBrowse b) {} 
        public void iDrawRowHeader(Graphics g,int row,int yofs) { ZA04.iDrawRowHeader(g,row,yofs); }
        
        int lastrow=-1;
        public Color iGetBkColor(boolean bInBlock,int column,int row) {
            // Columns 0 and 1 reset the row cache, so each row's colour is worked out again when
            // painting starts a new row.
            if (column<=1) lastrow=-1;
            else if (ZA04.modelId(column)==ZA04_odhadid &&
                     ZA04_jeCelek(ZA04,ZA04_tcid,ZA04_MAT,ZA04_MAT_tcid,ZA04.getTableText(row,ZA04_kodid))) {
                   ZA04.paintedTextColor=Color.gray;                            
                   return ZA04.iGetBkColor(bInBlock,column,row);
            }
            
            // Repeat cells of the same row reuse the colour found for its first cell, so the row
            // lookups run once per row.
            if (row==lastrow) ZA04.paintedTextColor=lastcol;
            else {
               lastrow=row; 
               // Row colour rule: a row with TC_KOD is blue, a whole-unit row is red, and anything
               // else keeps the browse's current colour.
               if (!cApplet.nullStr(ZA04.getTableText(row,ZA04_tcid))) lastcol=Color.blue;
               else if (ZA04_jeCelek(ZA04,ZA04_tcid,ZA04_MAT,ZA04_MAT_tcid,ZA04.getTableText(row,ZA04_kodid))) {
                   lastcol=Color.red;
               } else lastcol=ZA04.paintedTextColor;
               ZA04.paintedTextColor=lastcol;
            }
            
            return ZA04.iGetBkColor(bInBlock,column,row);
        }     
       
    }
    
    
    public static class ZA04_MAT_vis implements iBrowseVisualiser {
        cBrowse ZA04_MAT;
        int ZA04_MAT_tcid;
        Color lastcol;
        public ZA04_MAT_vis(cForm f) {
            ZA04_MAT=(cBrowse)f.getControl("ZA04_MAT");
            if (ZA04_MAT==null) ZA04_MAT=(cBrowse)f.getControl("ZA04_MAT_KALK");
            ZA04_MAT_tcid=ZA04_MAT.colID("TC_KOD");
        }
  
        public void iSetObject(cBrowse b) {} 
        public void iDrawRowHeader(Graphics g,int row,int yofs) { ZA04_MAT.iDrawRowHeader(g,row,yofs); }
        
        int lastrow=-1;
        public Color iGetBkColor(boolean bInBlock,int column,int row) {
            // Same per-row colour cache as ZA04_vis, but only TC_KOD drives the colour.
            if (column<=1) lastrow=-1;
            if (row==lastrow) ZA04_MAT.paintedTextColor=lastcol;
            else {
               lastrow=row; 
               if (!cApplet.nullStr(ZA04_MAT.getTableText(row,ZA04_MAT_tcid))) lastcol=Color.blue;
               else lastcol=ZA04_MAT.paintedTextColor;
               ZA04_MAT.paintedTextColor=lastcol;
            }
            
            
            return ZA04_MAT.iGetBkColor(bInBlock,column,row);
        }     
       
    }
    
    
    public static class ZA04_FLUID_vis implements iBrowseVisualiser {
        cBrowse ZA04_FLUID;
        int ZA04_FLUID_tcid;
        Color lastcol;
        public ZA04_FLUID_vis(cForm f) {
            ZA04_FLUID=(cBrowse)f.getControl("ZA04_FLUID");
            if (ZA04_FLUID==null) ZA04_FLUID=(cBrowse)f.getControl("ZA04_FLUID_KALK");
            ZA04_FLUID_tcid=ZA04_FLUID.colID("TC_KOD");
        }
  
        public void iSetObject(cBrowse b) {} 
        public void iDrawRowHeader(Graphics g,int row,int yofs) { ZA04_FLUID.iDrawRowHeader(g,row,yofs); }
        
        int lastrow=-1;
        public Color iGetBkColor(boolean bInBlock,int column,int row) {
            if (column<=1) lastrow=-1;
            if (row==lastrow) ZA04_FLUID.paintedTextColor=lastcol;
            else {
               lastrow=row; 
               if (!cApplet.nullStr(ZA04_FLUID.getTableText(row,ZA04_FLUID_tcid))) lastcol=Color.blue;
               else lastcol=ZA04_FLUID.paintedTextColor;
               ZA04_FLUID.paintedTextColor=lastcol;
            }
            
            
            return ZA04_FLUID.iGetBkColor(bInBlock,column,row);
        }     
       
    }
       
    
    HashMap PRISLUSENSTVI=new HashMap();
        
    cBrowse ZA06;
    cBrowse ZA04;    
    cBrowse ZA04_MAT;
    cBrowse ZA04_FLUID;
    cBrowse ZA01_MAT;
    cBrowse ZA01_SUB;
    PrislTable prislTable;
    boolean matEdit;
    boolean fluidEdit;
    
    public  static String TRIDA="FORD";
 
    
//***
    /** prisl data table */
    static String[][] PRISL_DATA;
    /**
     * Builds rows of {null, NAZEV, KOD} in KOD order; each row is read with two SqlImmeNext calls,
     * first KOD and then NAZEV.
     */
    public static void initPRISL_DATA() {
       FastXSql sql=cApplet.sql();
       sql.SqlImmeRows("SELECT KOD,NAZEV FROM NZ125_PV ORDER BY KOD",2,-1);
       Vector k=new Vector();
       Vector n=new Vector();
       while (sql.result()) {
            k.add(sql.SqlImmeNext());
            n.add(sql.SqlImmeNext());
            sql.fetchNext();
       }
       int cnt=k.size();
       PRISL_DATA=new String[cnt][];
       for (int i=0;i<cnt;i++) {
           PRISL_DATA[i]=new String[3];
           PRISL_DATA[i][0]=null;
           PRISL_DATA[i][1]=(String)n.get(i);
           PRISL_DATA[i][2]=(String)k.get(i);
      }
    }
    
    
    protected int ZA04_tcid;
    protected int ZA04_MAT_tcid;
    protected int ZA04_FLUID_tcid;
    
    protected int ZA04_kodid;
    protected int ZA04_MAT_kodid;
    protected int ZA04_odhadid;
    
   protected int ZA04_FLUID_kodid;
//***    

    // ----------------------------------------------------------------------
    cEdit KONTAKT;
    cControl PO_PRV;
    static String TEXT_NAME_LIST;
    
    @Override public void onCreate(String item) { 
       super.onCreate(item);
       // Detail grids are filled by checkBrowseVisibility when their tab shows, not loaded
       // automatically.
       denyAutoDetailLoad=true;


       if (inBrowse()) {
          if ("ZA01_SUB".equals(item)) ZA01_SUB=browse;
          else if ("ZA06".equals(item)) {
             ZA06=browse;
             setAccess();
             if (enabledUKON_POPIS!=null) {
                int c=ZA06.colID("POPIS");
                // POPIS becomes editable only if that column exists in ZA06; colID returns -1 when
                // it is missing.
                if (c!=-1) ZA06.cols[c].editable='Y';
                ZA06.setEditor(this);               
             } 
          }
          else if ("ZA04".equals(item)) {
             ZA04=browse; 
             ZA04.saveRowIdentifier="_ZA04=";
             ZA04_kodid=ZA04.colID("UKON");
             ZA04_tcid=ZA04.colID("TC_KOD");
             ZA04_odhadid=ZA04.colID("ODHAD");
             ZA04.setVisualiser(new fZAEval.ZA04_vis(ZA04.getForm()));
             ZA04.setPreferredSize(new Dimension(ZA04.getWidth(),150));
             
          }  
          else if ("ZA04_MAT".equals(item)) {
             ZA04_MAT=browse;      
             ZA04_MAT.saveRowIdentifier="_ZA04_MAT=";
             ZA04_MAT_kodid=ZA04_MAT.colID("KOD_MAT");
             ZA04_MAT_tcid=ZA04_MAT.colID("TC_KOD");
             ZA04_MAT.setVisualiser(new fZAEval.ZA04_MAT_vis(ZA04_MAT.getForm()));
             ZA04_MAT.setPreferredSize(new Dimension(ZA04_MAT.getWidth(),150));
             
             
          }
          else if ("ZA04_FLUID".equals(item)) {
             ZA04_FLUID=browse;       
             ZA04_FLUID.saveRowIdentifier="_ZA04_FLUID=";
             ZA04_FLUID_kodid=ZA04_FLUID.colID("CODE");
             ZA04_FLUID_tcid=ZA04_FLUID.colID("TC_KOD");
             ZA04_FLUID.setVisualiser(new fZAEval.ZA04_FLUID_vis(ZA04_FLUID.getForm()));
             ZA04_FLUID.setPreferredSize(new Dimension(ZA04_FLUID.getWidth(),150));
             
          }
          else if ("ZA01_MAT".equals(item))    ZA01_MAT=browse;      
       } else {
             prislTable=(PrislTable)form.getComponent("PRISL_TABLE");
             // The template name list is read once and kept static, so every later form reuses it
             // without a database query.
             if (TEXT_NAME_LIST==null) {
                 StringBuffer sb=new StringBuffer();
                 sql.SqlImmeRows("SELECT NAZEV FROM ZXPROG WHERE TYPE='z' ORDER BY NAZEV",1,-1);
                 boolean any=false;
                 while (sql.result()) {
                    // Names are joined by "~" with no leading separator; an empty result gives an
                    // empty list.
                    if (any) sb.append("~");
                    else any=true;
                    sb.append(sql.SqlImmeNext());
                    sql.fetchNext();
                 }
                 TEXT_NAME_LIST=sb.toString();
             }
             getEdit("TEXTY").setSelectOptions(TEXT_NAME_LIST,TEXT_NAME_LIST);
             ZAstartAccess=cJunoEval.acmGranted("ES|ZADAT_ZAHAJ|");
             PO_PRV=form.getControl("PO_PRV");
             PF.TabbedPane TABBEDPANE=(PF.TabbedPane)form.getComponent("TABBEDPANE");
             // Tab switches call asyncTabSwitch, which fills the grid on the newly visible tab.
             TABBEDPANE.tabbedPaneListener=this;                        
             KONTAKT=getEdit("KONTAKT");
             fCRM_CONTACTS.bindOSOBAAutocomplete(this,"CRM_CONTACT_ID","KONTAKT");
             
             PB_OP=(cButton)getControl("PB_OP");
             SP=getEdit("SP");
             PLANPOZN=(cText)getControl("PLANPOZN");
             if (PLANPOZN!=null) {
                // Scroll bars are turned off on both axes of PLANPOZN.
                PLANPOZN.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                PLANPOZN.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
             }   
       }
    }
    
    boolean SVslevyAccess=true;
    boolean ZAslevyAccess=true;
    boolean ZAcenyAccess=true;
    boolean ZAstartAccess=true;
    protected void setAccess() {
       SVslevyAccess=cJunoEval.acmGranted("SK|SVCSL|")||cJunoEval.acmGranted("SK|SVSLE|");           
       // The ZACSL right grants both the discount right and the price right at once.
       boolean zc=cJunoEval.acmGranted("ES|ZACSL|");
       ZAslevyAccess=zc||cJunoEval.acmGranted("ES|ZASLE|");
       ZAcenyAccess=zc||cJunoEval.acmGranted("ES|ZACMZJ|");
       // Without price rights, every price and norm column of ZA06 is locked.
       if (!ZAcenyAccess) {
          ZA06.enableNamedCol("CENA_MJ",false);
          ZA06.enableNamedCol("CENA_SKUT",false);
          ZA06.enableNamedCol("CENA_FAKT",false);
          ZA06.enableNamedCol("NORMA",false);
          ZA06.enableNamedCol("PMJSKUT",false);
          ZA06.enableNamedCol("PMJFAKT",false);            
       }
       if (!ZAslevyAccess) {
          ZA06.enableNamedCol("SLEVA_P",false);        
          getFormControl("SLEVA_P").setEnabled(false);        
       }
    }       
    
    void chkSums(cBrowse b) {
       if (b==ZA04||b==ZA04_MAT||b==ZA04_FLUID) PLAN_soucty();
    }   
    

    
    final int MSG_REAL=70000;
    
    
    public static boolean checkSchvalProtokol(int ZA_PAUSAL_INFO,int SCHVALPROT_ID) {
      // A fixed-service car (ZA_PAUSAL_INFO>0) whose ZA_PAUSALY row has SCHVAL_CIS 'A' needs an
      // approval protocol id; zero means none.
      if (ZA_PAUSAL_INFO>0 && SCHVALPROT_ID==0) {
         FastXSql sql=cApplet.sql();
         sql.SqlImme("SELECT SCHVAL_CIS FROM ZA_PAUSALY WHERE ID="+ZA_PAUSAL_INFO,1);
         if ("A".equals(sql.SqlImmeNext())) {
            cApplet.errText("Zakázka na tento paušálně servisovaný vůz musí mít schvalovací číslo (1).");
            return false;
         }
      }
      return true;        
    }
    
    protected boolean checkSchvalProt() {
      int i=getFormInt("ZA_PAUSAL_INFO");
      // Same rule as checkSchvalProtokol, but it reads the form fields and reports message (2).
      if (i>0 && getFormInt("SCHVALPROT_ID")==0) {
         sql.SqlImme("SELECT SCHVAL_CIS FROM ZA_PAUSALY WHERE ID="+i,1);
         if ("A".equals(sql.SqlImmeNext())) {
            cApplet.errText("Zakázka na tento paušálně servisovaný vůz musí mít schvalovací číslo (2).");
            return false;
         }
      }
      return true;
    }
    
    
    
    boolean ZA10_PRINTED(String REPORT) {
       int idobj=getInt("IDOBJ");
       if (idobj>0) {
          // REPORT is placed into the SQL text without escaping. The method returns true when any
          // print record exists for this object, and always false when IDOBJ is not positive.
          sql.SqlImme("SELECT MAX(ID) FROM ZA10_PRINT WHERE REPORT='"+REPORT+"' AND IDOBJ="+idobj,1);
          return sql.SqlImmeNextInt()>0;
       } else return false;
    }
    
}
