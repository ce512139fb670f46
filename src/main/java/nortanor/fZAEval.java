package nortanor;

import fastx.FastX;
import fastx.FastXSql;
import fastx.ctDateTime;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cButton;
import freelance.cControl;
import freelance.cEdit;
import freelance.cForm;
import freelance.cMenu;
import freelance.cText;
import freelance.cUniEval;
import freelance.cibCol;
import freelance.iBrowseVisualiser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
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

import juno.XFunctions;
import juno.cDokEval;
import juno.cDokForm;
import juno.cJunoEval;
import juno.cLocMenu;
import juno.cSkLib;
import juno.cVFEval;
import juno.crm.fCRM_CONTACTS;
import juno.fRE;

import nortanor.auta.Services;
import nortanor.pa.PAApp;

import swinglance.FocusHandler;

public class fZAEval extends cDokEval implements PF.TabbedPaneListener  {
    
    boolean validatingKARTA=false;
    
    boolean EcatImporting=false;
    
    // GUI
    cButton PB_OP;
    
    /** disable check of PARTNER */
    public static boolean disablePARTNERcheck;
    public static void disablePartnerCheck(boolean b) { disablePARTNERcheck=b; }
    
    /** when set, the ZA06 TEXT column is editable */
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
            // The calculation form names its grids with a _KALK suffix; the plan form (fZAPlanEval)
            // has no fluid grid.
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
            if (ZA04_FLUID!=null) ZA04_FLUID_tcid=ZA04_FLUID.colID("TC_KOD");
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
        
    // browses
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
    // sloupec 1: zobrazovaný název, sloupec 2: ukládaný klíč (užívá PrislModel)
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
                int c=ZA06.colID("TEXT");
                // TEXT becomes editable only if that column exists in ZA06; colID returns -1 when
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
    
  // set when a paste is started on ZA06 or ZA04
  private boolean firstPaste = false;
              
  @Override
  public boolean onMenu(cMenu menu)
  {
    if (menu.menuId == 5 && (ZA06 != null && ZA06.isShowing() || ZA04 != null && ZA04.isShowing()))
    {
      firstPaste = true;
      return super.onMenu(menu);
    }
    else if (menu.menuId == 1)
    {
      if (ZA06.isShowing()) // zmena stavu zakazky
      {
        if (nullStr(getFormText("DAT_ZAHAJ")))
        {
          cApplet.errText("Zakázka nebyla zahájena (datum zahájení je prázdné).");
        }
        else if (checkSchvalProt())
          form.handleBrowseMenu(menu, ZA06); 
        return true;
      }
      else if (ZA04_FLUID.isShowing())
      {
        if (fluidEdit)
        {
          if (form.handleBrowseMenu(menu, ZA04_FLUID))
          {
            PLAN_soucty(); // zmena sumy planu
            return true;
          }
        }
        else
          if (form.handleBrowseMenu(menu, matEdit ? ZA04_MAT : ZA04))
          {
            PLAN_soucty(); // zmena sumy planu
            return true;
          }
      }
    }
    else if (menu.menuId == 1004)
    {
      if (ROK != 0)
      {
        // vystaveni realizace
        sql.SqlImme("SELECT B.ROK,B.DDOK,B.PREFIX,B.CDOK FROM ZA02 A,ZA05 B WHERE A.ROK="+ROK+" AND A.DDOK='ZA' AND A.PREFIX='"+sqlLiteral(PREFIX)+"' AND A.CDOK="+CDOK +" AND A.IDOBJ=B.IDOBJ",4);
        fRE.I_ROK = sql.SqlImmeNextInt();
        fRE.I_DDOK = sql.SqlImmeNext();
        fRE.I_PREFIX = sql.SqlImmeNext();
        fRE.I_CDOK = sql.SqlImmeNextInt();
        applet.wfx("RE").load();
      }
      return true;
    }
    else if (menu.menuId == 27)
    {
      String dd = DDOK;
      dokPrint(menu.getVariant(), "ZA", "G".equals(getDataText("TYP")) ? "ZAG" : "ZA");
      DDOK = dd;
      return true;
    }
    else if (menu.menuId == MSG_REAL)
    {
      // Save data!
      if (form.checkModifyAndSave())
      {
        String s = menu.getVariant();
        if (cApplet.nullStr(s)) // orientacni kalkulace realizace
          wro("zlreal\u0007input=Y\u0007IDOBJ="+getInt("IDOBJ"));
        else if (s.startsWith("ZA_GAR_"))
        {
          if (s.equals("ZA_GAR_PRACLIST1"))
          {
            String[] a = applet.inputParams("Parametry", "Jméno mechanika", "~", "NCY");
            if (a != null)
              cJunoEval.report("za_gar_praclist", "za_gar_praclist.xr"+
                par("ROK", ROK)+
                par("DDOK", DDOK)+
                par("PREFIX", PREFIX)+
                par("CDOK", CDOK)+
                par("MECHANIK", a[0])
              );
          }
          else if (s.equals("ZA_GAR_PRACLIST2"))
          {
            String d = null;
            if (ZA10_PRINTED("za_gar_praclist") && (!applet.inputBox("Důvod tisku", "Požadované parametry") || nullStr(d = applet.inputString())))
              ;
            else
              cJunoEval.report("za_gar_praclist", "za_gar_praclist.xr"+
                par("ROK", ROK)+
                par("MODE", "1")+
                par("DDOK", DDOK)+
                par("PREFIX", PREFIX)+
                par("CDOK", CDOK)+
                par("DUVOD", d)
              );
          }
          else if (s.equals("ZA_GAR_PRACLIST3"))
          {
            String d = null;
            if (ZA10_PRINTED("za_gar_praclist") && (!applet.inputBox("Důvod tisku", "Požadované parametry") || nullStr(d = applet.inputString())))
              ;
            else
              cJunoEval.report("za_gar_praclist2", "za_gar_praclist.xr"+
                par("ROK", ROK)+
                par("MODE", "1")+
                par("DDOK", DDOK)+
                par("PREFIX", PREFIX)+
                par("CDOK", CDOK)+
                par("DUVOD", d)
              );
          }
          else if (s.equals("ZA_GAR_PRILOHA"))
          {
            cJunoEval.report("za_gar_priloha", "za_gar_priloha.xr"+
              par("ROK", ROK)+
              par("DDOK", DDOK)+
              par("PREFIX", PREFIX)+
              par("CDOK", CDOK)
            );
          }
          else if (s.equals("ZA_GAR_ZURNAL") || s.equals("ZA_GAR_PREHLED"))
          {
            String[] a = applet.inputParams("Parametry", "Od~Do", "~", "NDY~NDY");
            if (a != null)
            {
              s = s.toLowerCase();
              cJunoEval.report(s, s+".xr"+
                par("OD", a[0])+
                par("DO", a[1])
              );
            }
          }
        }
        else if (s.startsWith("za_storno"))
        {
          if (cApplet.yesNoText("Přejete si zakázku stornovat?"))
          {
            cApplet.fastX().DX("za_storno.xr", 
              par("ROK", ROK)+
              par("DDOK", DDOK)+
              par("PREFIX", PREFIX)+
              par("CDOK", CDOK)
            );
            if (cApplet.fastX().ok())
              form.close(false);
          }
        }
        else if (s.startsWith("subscript:"))
        {
          cJunoEval.runWSubScriptFromServer(s.substring(10,s.length()));
        }
        else if (s.startsWith("za_sv_odx"))
        {
          if (cApplet.yesNoText("Přejete si uvolnit výdejky?"))
          {
            FastX f = cApplet.fastX();
            f.DX("za_sv_odx.xr", par("ROK", ROK) + par("DDOK", DDOK) + par("PREFIX", PREFIX) + par("CDOK", CDOK));
            if (f.ok())
              cApplet.okBox(f.readData, "Info");
          }
        }
        else if (s.startsWith("za_sv_zax"))
        {
          if (cApplet.yesNoText("Přejete si vrátit výdejky do původního stavu?"))
          {
            FastX f = cApplet.fastX();
            f.DX("za_sv_zax.xr", par("ROK", ROK) + par("DDOK", DDOK) + par("PREFIX", PREFIX) + par("CDOK", CDOK));
            if (f.ok())
              cApplet.okBox(f.readData, "Info");
          }
        }
        else if (s.startsWith("bez_cen"))
          // kalkulace realizace s parametrem BEZ_CEN
          wro("zlreal\u0007input=Y\u0007IDOBJ="+getInt("IDOBJ")+"\u0007BEZ_CEN=A");
        else if (s.startsWith("zkarta"))
        {
          cLocMenu.activeForm = form;
          applet.pf("ZKARTA");
          cLocMenu.activeForm = null;
        }
        else if (s.startsWith("sv_sub"))
        {
          String sel = "SELECT S.ROWID FROM RE01 R, SK11 S WHERE R.ROK1=0"+ROK+" AND R.DDOK1='ZL' AND R.PREFIX1='"+sqlLiteral(PREFIX)+"' AND R.CDOK1=0"+CDOK+" "+
            "and R.ROK2=S.ROK AND R.DDOK2=S.DDOK AND R.PREFIX2=S.PREFIX AND R.CDOK2=S.CDOK ";
          sql.SqlImme(sel,1);
          if (sql.result())
            wro("sv\u0007input=Y\u0007DOK_ID_LIST=A.ROWID IN ("+sel+")");
          int idobj = getInt("IDOBJ");
          sel = "SELECT IDOBJ FROM ZA07 WHERE IDOBJ=0"+idobj;
          sql.SqlImme(sel,1);
          if (sql.result())
            wro("subdodavky\u0007input=Y\u0007DOK_ID_LIST=A.IDOBJ = "+idobj);
        }
        else
        {
          String typ = "G".equals(getDataText("TYP")) ? "ZAG" : "ZA";
          String dp = cDokForm.dokPrints.get("ZA");
          if ("report".equals(dp))
          {
            if (s.startsWith("za_"))
              wro(cApplet.strReplace(s, "&", "\u0007")+"\u0007"+
                "input=Y"+"\u0007"+
                "ROK="+ROK+"\u0007"+
                "DDOK="+DDOK+"\u0007"+
                "PREFIX="+PREFIX+"\u0007"+
                "CDOK="+CDOK
              );
            else
              cJunoEval.report(typ, typ+".xr"+"\u0007"+
                "ROK="+ROK+"\u0007"+
                "DDOK="+DDOK+"\u0007"+
                "PREFIX="+PREFIX+"\u0007"+
                "CDOK="+CDOK+"\u0007"+
                cApplet.strReplace(s, "&", "\u0007")
              );
          }
          else if (s.indexOf("_pl=2") > -1)
            openDocument(getURL("/ffs/nortanor_loc/praclist.htm"));
          else if (s.indexOf("_ga=2") > -1)
            openDocument(getURL("/ffs/nortanor_loc/garance.htm"));
          else
          {
            if (typ.equals("ZAG"))
              s = cApplet.strReplace(s, "ZA&", "ZAG&");
            wro(cApplet.strReplace(s, "&", "\u0007")+"\u0007"+
              "input=Y"+"\u0007"+
              "ROK="+ROK+"\u0007"+
              "DDOK="+DDOK+"\u0007"+
              "PREFIX="+PREFIX+"\u0007"+
              "CDOK="+CDOK);
          }
        }
      }
      return true;
    }
    else if (menu.menuId == 32)
    {
      if (browse == ZA01_MAT)
      {
        cDokForm.edit(
            cApplet.string2int(browse.getNamedColText("ROK")),
            browse.getNamedColText("DDOK"), 
            browse.getNamedColText("PREFIX"), 
            cApplet.string2int(browse.getNamedColText("CDOK"))
        );
        return true;
      }
      else if (browse == ZA01_SUB)
      {
        PF F = applet.pf("subdodavky");
        F.setText("ROK", ZA01_SUB.getNamedColText("ROK"));
        F.setText("DDOK", ZA01_SUB.getNamedColText("DDOK"));
        F.setText("PREFIX", ZA01_SUB.getNamedColText("PREFIX"));
        F.setText("CDOK", ZA01_SUB.getNamedColText("CDOK"));
        F.load();
      }
    }
    else if (form != null && form.isBrowseMsg(menu) && !"dok".equals(menu.getVariant()))
    {
      cBrowse b = cForm.getFocusedBrowse(form.getFocusOwner());
      if (b != null)
      {
        if (form.handleBrowseMenu(menu, b))
        {
          chkSums(b);
          return true;
        }
      }
      else if (detail.isShowing())
      {
        if (form.handleBrowseMenu(menu, detail))
          return true;
      }
      else if (ZA04_MAT.isShowing())
      {
        if (fluidEdit)
        {
          if (form.handleBrowseMenu(menu, ZA04_FLUID))
          {
            PLAN_soucty(); // zmena sumy planu
            return true;
          }
        }
        else
        {
          if (form.handleBrowseMenu(menu, matEdit ? ZA04_MAT : ZA04))
          {
            PLAN_soucty(); // zmena sumy planu
            return true;
          }
        }
      }
    }
    return super.onMenu(menu);
  } 
  
  private static String sqlLiteral(String s)
  {
    return s == null ? "" : cApplet.strReplace(s, "'", "''");
  }

  /**
    * Vrati soucet bunek v zadanem sloupci
    *   @param b browse
    *   @param colName nazev sloupce
    *   @return vypocteny soucet
    */
  public static double sumCol(cBrowse b, String colName)
  {
    int cnt = b.totalRows();
    int colid = b.colID(colName);
    if (colid == -1)
      return 0.0;
    double sum = 0.0;
    for (int i = 0; i < cnt; i++)
    { // ignorovat smazane radky
      if ((b.getRowFlags(i) & 4) != 0) 
        continue;
      sum += cApplet.string2double(b.getColText(i, colid));
    }
    return sum;
  }   
  
  /**
    * Vrati soucet bunek v zadanem sloupci ZA04 bez radku, ktere jsou celkem
    * @param ZA04 browse
    * @param ZA04_kodid sloupec s kodem
    * @param ZA04_MAT browse mat
    * @param colName nazev sloupce
    * 
    * @return vypocteny soucet
    */
  public static double sumPlan(
      cBrowse ZA04, int ZA04_tcid,
      int ZA04_kodid,
      cBrowse ZA04_MAT, int ZA04_MAT_tcid, 
      String colName)
  {
    int cnt = ZA04.totalRows();
    int colid = ZA04.colID(colName);
    if (colid == -1)
      return 0.0;
   
    double sum = 0.0;
    for (int i = 0; i < cnt; i++)
    { // ignorovat smazane radky
      if ((ZA04.getRowFlags(i) & 4) != 0) 
        continue;
      
      if (ZA04_jeCelek(ZA04, ZA04_tcid, ZA04_MAT, ZA04_MAT_tcid, ZA04.getTableText(i, ZA04_kodid)))
        continue; // ignorovat celky
      
      sum += cApplet.string2double(ZA04.getColText(i, colid));
    }
    return sum;  
  }
  
  /**
    * Vrati soucet bunek v zadanem sloupci ZA04 jen za radky, ktere jsou celkem
    * @param ZA04 browse
    * @param ZA04_kodid sloupec s kodem
    * @param ZA04_MAT browse mat
    * @param ZA04_MAT_tcid
    * @param colName nazev sloupce
    * 
    * @return vypocteny soucet
    */
  public static double sumPlan_T(
      cBrowse ZA04, int ZA04_tcid,
      int ZA04_kodid,
      cBrowse ZA04_MAT, int ZA04_MAT_tcid, 
      String colName)
  {
    int cnt = ZA04.totalRows();
    int colid = ZA04.colID(colName);
    if (colid == -1)
      return 0.0;
   
    double sum = 0.0;
    for (int i = 0; i < cnt; i++)
    { // ignorovat smazane radky
      if ((ZA04.getRowFlags(i) & 4) != 0) 
        continue;
      
      if (ZA04_jeCelek(ZA04, ZA04_tcid, ZA04_MAT, ZA04_MAT_tcid, ZA04.getTableText(i, ZA04_kodid)))
      {
        sum += cApplet.string2double(ZA04.getColText(i, colid));
      }
    }
    return sum;  
  }

  
  /**
    * Vrati soucet bunek v zadanem sloupci ZA04 za radky, ktere nejsou celkem a jsou casti
    * @param ZA04 browse
    * @param ZA04_MAT browse mat
    * 
    * @return vypocteny soucet
    */
  public static double sumPlan_C(
      cBrowse ZA04, int ZA04_tcid,
      int ZA04_kodid,
      cBrowse ZA04_MAT, int ZA04_MAT_tcid, 
      String colName)
  {
    int cnt = ZA04.totalRows();
    int colid = ZA04.colID(colName);
    if (colid == -1)
      return 0.0;
   
    double sum = 0.0;
    for (int i = 0; i < cnt; i++)
    { // ignorovat smazane radky
      if ((ZA04.getRowFlags(i) & 4) != 0) 
        continue;
      
      if (ZA04_jeCelek(ZA04, ZA04_tcid, ZA04_MAT, ZA04_MAT_tcid, ZA04.getTableText(i, ZA04_kodid)))
        continue; // ignorovat celky
      
      if (!ZA04_X_jeCast(ZA04, ZA04_kodid, ZA04.getTableText(i, ZA04_tcid)))
        continue; // ignorovat vse, co neni cast
      
      sum += cApplet.string2double(ZA04.getColText(i, colid));
    }
    return sum;  
  } 
 
  /**
    * Vrati soucet bunek v zadanem sloupci ZA04 za radky, ktere nejsou celkem ani casti
    * @param ZA04 browse
    * @param ZA04_MAT browse mat
    * 
    * @return vypocteny soucet
    */
  public static double sumPlan_O(
      cBrowse ZA04, int ZA04_tcid,
      int ZA04_kodid,
      cBrowse ZA04_MAT, int ZA04_MAT_tcid, 
      String colName)
  {
    int cnt = ZA04.totalRows();
    int colid = ZA04.colID(colName);
    if (colid == -1)
      return 0.0;
   
    double sum = 0.0;
    for (int i = 0; i < cnt; i++)
    { // ignorovat smazane radky
      if ((ZA04.getRowFlags(i) & 4) != 0) 
        continue;
      
      if (ZA04_jeCelek(ZA04, ZA04_tcid, ZA04_MAT, ZA04_MAT_tcid, ZA04.getTableText(i, ZA04_kodid)))
        continue; // ignorovat celky
      
      if (ZA04_X_jeCast(ZA04, ZA04_kodid, ZA04.getTableText(i, ZA04_tcid)))
        continue; // ignorovat casti
      
      sum += cApplet.string2double(ZA04.getColText(i, colid));
    }
    return sum;  
  } 
 
  /**
    * Vrati soucet bunek v zadanem sloupci ZA04_MAT za radky, ktere jsou casti
    * @param ZA04 browse
    * @param ZA04_MAT browse mat
    * 
    * @return vypocteny soucet
    */
  public static double sumPlan_MAT_C(
      cBrowse ZA04, int ZA04_tcid,
      int ZA04_kodid, 
      cBrowse ZA04_MAT, int ZA04_MAT_tcid, 
      String colName)
  {
    int cnt = ZA04_MAT.totalRows();
    int colid = ZA04_MAT.colID(colName);
    if (colid == -1)
      return 0.0;
   
    double sum = 0.0;
    for (int i = 0; i < cnt; i++)
    { // ignorovat smazane radky
      if ((ZA04_MAT.getRowFlags(i) & 4) != 0) 
        continue;
      
      if (!ZA04_X_jeCast(ZA04, ZA04_kodid, ZA04_MAT.getTableText(i, ZA04_MAT_tcid)))
        continue; // ignorovat vse, co neni cast
      
      sum += cApplet.string2double(ZA04_MAT.getColText(i, colid));
    }
    return sum;  
  }
  
  /**
    * Vrati soucet bunek v zadanem sloupci ZA04_MAT za radky, ktere nejsou casti
    * @param ZA04 browse
    * @param ZA04_MAT browse mat
    * 
    * @return vypocteny soucet
    */
  public static double sumPlan_MAT_O(
      cBrowse ZA04, int ZA04_tcid,
      int ZA04_kodid, 
      cBrowse ZA04_MAT, int ZA04_MAT_tcid, 
      String colName)
  {
    int cnt = ZA04_MAT.totalRows();
    int colid = ZA04_MAT.colID(colName);
    if (colid == -1)
      return 0.0;
   
    double sum = 0.0;
    for (int i = 0; i < cnt; i++)
    { // ignorovat smazane radky
      if ((ZA04_MAT.getRowFlags(i) & 4) != 0) 
        continue;
      
      if (ZA04_X_jeCast(ZA04, ZA04_kodid, ZA04_MAT.getTableText(i, ZA04_MAT_tcid)))
        continue; // ignorovat casti
      
      sum += cApplet.string2double(ZA04_MAT.getColText(i, colid));
    }
    return sum;  
  }

  /**
    * Vrati soucet bunek v zadanem sloupci ZA04_FLUID za radky, ktere jsou casti
    * @param ZA04 browse
    * @param ZA04_FLUID browse fluid
    * 
    * @return vypocteny soucet
    */
  public static double sumPlan_FLUID_C(
      cBrowse ZA04, int ZA04_tcid,
      int ZA04_kodid, 
      cBrowse ZA04_FLUID, int ZA04_FLUID_tcid,
      String colName)
  {
    int cnt = ZA04_FLUID.totalRows();
    int colid = ZA04_FLUID.colID(colName);
    if (colid == -1)
      return 0.0;
   
    double sum = 0.0;
    for (int i = 0; i < cnt; i++)
    { // ignorovat smazane radky
      if ((ZA04_FLUID.getRowFlags(i) & 4) != 0) 
        continue;
      
      if (!ZA04_X_jeCast(ZA04, ZA04_kodid, ZA04_FLUID.getTableText(i, ZA04_FLUID_tcid)))
        continue; // cast neni
      
      sum += cApplet.string2double(ZA04_FLUID.getColText(i, colid));
    }
    return sum;  
  }
  
  /**
    * Vrati soucet bunek v zadanem sloupci ZA04_FLUID za radky, ktere nejsou casti
    * @param ZA04 browse
    * @param ZA04_FLUID browse fluid
    * 
    * @return vypocteny soucet
    */
  public static double sumPlan_FLUID_O(
      cBrowse ZA04, int ZA04_tcid,
      int ZA04_kodid, 
      cBrowse ZA04_FLUID, int ZA04_FLUID_tcid,
      String colName)
  {
    int cnt = ZA04_FLUID.totalRows();
    int colid = ZA04_FLUID.colID(colName);
    if (colid == -1)
      return 0.0;
   
    double sum = 0.0;
    for (int i = 0; i < cnt; i++)
    { // ignorovat smazane radky
      if ((ZA04_FLUID.getRowFlags(i) & 4) != 0) 
        continue;
      
      if (ZA04_X_jeCast(ZA04, ZA04_kodid, ZA04_FLUID.getTableText(i, ZA04_FLUID_tcid)))
        continue; // cast je
      
      sum += cApplet.string2double(ZA04_FLUID.getColText(i, colid));
    }
    return sum;  
  }
  
  /**
    * Soucty planu bez browse fluid.
    */
  public static void PLAN_soucty(cUniEval u, 
      cBrowse ZA04, int ZA04_tcid, int ZA04_kodid, 
      cBrowse ZA04_MAT, int ZA04_MAT_tcid)
  {
    PLAN_soucty(u, ZA04, ZA04_tcid, ZA04_kodid, ZA04_MAT, ZA04_MAT_tcid, null, 0);
  }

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
        PLAN_soucty(u,ZA04,ZA04_tcid,ZA04_kodid,ZA04_MAT,ZA04_MAT_tcid,ZA04_FLUID,ZA04_FLUID==null ? 0 : ZA04_FLUID.colID("TC_KOD"));
    }

    public static void ZA04_FLUID_cenapocet(cUniEval u, cBrowse ZA04,int ZA04_tcid,int ZA04_kodid, cBrowse ZA04_MAT,int ZA04_MAT_tcid, cBrowse ZA04_FLUID) {
        u.setDouble("PRICE", u.getDouble("PRICE_UNIT")*u.getDouble("QUANTITY")*
                ((100-u.getDouble("SLEVA_P"))*(100+u.getDouble("PRIR_P")))/10000);
        PLAN_soucty(u,ZA04,ZA04_tcid,ZA04_kodid,ZA04_MAT,ZA04_MAT_tcid,ZA04_FLUID,ZA04_FLUID.colID("TC_KOD"));
    }

    public void ZA04_MAT_cenapocet() {
        ZA04_MAT_cenapocet(this,ZA04,ZA04_tcid,ZA04_kodid,ZA04_MAT,ZA04_MAT_tcid,ZA04_FLUID);
    }

    protected static double ZA04_zhodnoceni=0;
    private boolean evalPausalVuzError;
    private boolean isZA00;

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
            s.append("\n");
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
            s.append("\n");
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

            // Without the approval protocol no row is copied (the check reports it once).
            if (!checkSchvalProt()) break;
            
            if (!ZA06.addRow()) continue;
            ZA06.setNamedColText("UKON",u=ZA04.getTableText(i,ZA04_kodid));
            ZA06.setNamedColText("TEXT",ZA04.getTableText(i,nid));
            String s;
            ZA06.setNamedColText("POCET_MJ",ZA04.getTableText(i,pocid));
            ZA06.setNamedColText("PMJSKUT",ZA04.getTableText(i,pocid));
            ZA06.setNamedColText("PMJFAKT",ZA04.getTableText(i,pocid));
            ZA06.setNamedColText("NORMA",s=ZA04.getTableText(i,norid));
            
            s=ZA04.getNamedColText(i,"PRIR_P");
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
        // The ZHODN_* columns hold the markup in percent. It is stored for each row just before
        // that row is priced.
        sql.SqlImmeRows("SELECT A.KOD_PRACE,B.NAZEV,B.MAT_PROC,A.POCET_UK,A.ZHODN_PRA FROM NZ258_KUS_PRA A,NZ258 B WHERE A.KOD_PRACE=B.KOD AND A.KOD_CELK='"+sqlText(kod)+"'",5,-1);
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
        
        sql.SqlImmeRows("SELECT A.KOD_MAT,B.NAZEV,A.SKLAD,A.POCET_MAT,A.ZHODN_MAT FROM NZ258_KUS_MAT A,NZ158 B WHERE A.KOD_MAT=B.KOD AND A.KOD_CELK='"+sqlText(kod)+"'",5,-1);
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
            setText("NAME",f.NAME);
            // Fluid rows get only code, name and quantity (per assembly, scaled as work and
            // material are) here; their price fields are not filled in.
            setDouble("QUANTITY",cApplet.string2double(f.QUANTITY)*pocet);
        }
        endAction();
        
        // The totals are recomputed once after all three browses are filled.
        PLAN_soucty();
    }

  // ---------------------------------- ZALOZKA 1 
  public boolean ZA04_onValidate(String item) {
    if (item.equals("UKON")) {
      String sleva = getText("SLEVA_P"), prir = getText("PRIR_P");
      // Insured orders get no discount on the item.
      if ("A".equals(getFormText("POJIST")))
        setDouble("SLEVA_P",0);
      setDouble("PRIR_P",getFormDouble("OP_P_PRIR"));
      // The price is loaded before components are added. The component step is skipped during an
      // ECAT import. A refused code leaves the row's own discount and surcharge.
      if (!ZA06_kalkCena(getText("UKON"), true, false, true)) {
        setText("SLEVA_P", sleva); setText("PRIR_P", prir);
        return false;
      }
      if (!EcatImporting)
        ZA04_addComponents(getText("UKON"), getDouble("POCET"));
    } else if (",ODHAD_MJ,NORMA,POCET,SLEVA_P,PRIR_P,".indexOf(","+item+",") != -1) {
      ZA04_cenapocetnorma(true);
    } else if ("ODHAD".equals(item)) {
      // zpetny prepocet ceny za MJ z odhadu
      double norma = getDouble("NORMA");
      double pocet = getDouble("POCET");
      double sleva = getDouble("SLEVA_P");
      // Zero quantity or norm would make the back-calculation divide by zero, so both are forced
      // to 1 and written back to the form.
      if (pocet == 0) {
        pocet = 1; setDouble("POCET",1);
      }
      if (norma == 0) {
        norma = 1; setDouble("NORMA",1);
      }
      // A 100 % discount makes the divisor zero, so the unit estimate is set to 0 instead of
      // dividing.
      if (sleva == 100) setDouble("ODHAD_MJ",0);
      else {
        // Inverse of the forward price formula: ODHAD =
        // ODHAD_MJ*NORMA*POCET*(100+PRIR_P)*(100-SLEVA_P)/10000. Example: ODHAD 1100, PRIR_P 10,
        // SLEVA_P 0, NORMA 1, POCET 1 gives 11000000/11000 = 1000.
        setDouble("ODHAD_MJ", 10000*getDouble("ODHAD")/(((100+getDouble("PRIR_P"))*(100-sleva)*norma*pocet)));
      }
      PLAN_soucty();
    } else if ("PRAC".equals(item)) {
      // Blocks the choice of a worker whose centre is blocked. Tab 1 matches the worker by
      // SYSTNAME, while tab 2 matches by KOD.
      sql.SqlImme("SELECT B.BLOK FROM NZ401 A,NZ153 B WHERE A.STRED=B.KOD AND A.SYSTNAME='"+sqlText(getText("PRAC"))+"'",1);
      if ("A".equals(sql.SqlImmeNext())) {
        applet.okBox("Pracovník je zablokován.","Chyba");
        return false;  
      }
    }
    return true;
  }

  // ---------------------------------- ZALOZKA 2 
  public void ZA06_cenapocet() {
    double sp = getDouble("SLEVA_P");
    double d = 100-sp;
    double cmj = getDouble("CENA_MJ");
    double p = 100+getDouble("PRIR_P");
    // Percent surcharge and discount are both scaled by 100, hence /10000. Example: PMJ 2, CENA_MJ
    // 500, PRIR_P 10, SLEVA_P 20 gives 110*80*1000/10000 = 880.
    setDouble("CENA_SKUT", p*d*(getDouble("PMJSKUT")*cmj)/10000);
    setDouble("CENA_FAKT", p*d*(getDouble("PMJFAKT")*cmj)/10000);
  }

  boolean ZA06_kalkCena(String u, boolean cenapocet, boolean keepnorma, boolean _za04) {
    String sel;
    String typ     = getFormText("TYP");
    boolean jepoj = "A".equals(getFormText("POJIST"));
    boolean sleva_poj = "A".equals(getFormText("SLEVA_POJ"));
    boolean byKATP = !jepoj;
    // Tab 1 (ZA04) keeps the unit price in ODHAD_MJ and tab 2 (ZA06) keeps it in CENA_MJ. Fields
    // that exist only on tab 2 are skipped when _za04 is set.
    String colCENA_MJ = _za04 ? "ODHAD_MJ" : "CENA_MJ";
    double std_cena;
    String uq = sqlText(u);
    if ("I".equals(typ)) {
      sel = "SELECT CENAHD_BDINT,MJ,NORMA,DPHSK,MJFA,BLOK,CENAHD_BDINT,CENA_HD_VYK,NENI_SLEVA,TYP_CENY,ZAKAZ_REGCENY FROM NZ258 WHERE KOD='"+uq+"'";
      byKATP = false;
    }
    else if ("G".equals(typ)) {
      sel = "SELECT CENAHD_BDGAR,MJ,NORMA,DPHSK,MJFA,BLOK,CENAHD_BDGAR,CENA_HD_VYK,NENI_SLEVA,TYP_CENY,ZAKAZ_REGCENY FROM NZ258 WHERE KOD='"+uq+"'";
      byKATP = false;
    } else {
      sel = "SELECT A.CENAHD_BD,B.MJ,B.NORMA,B.DPHSK,B.MJFA,B.BLOK,B.CENAHD_BD2,B.CENA_HD_VYK2,B.NENI_SLEVA,TYP_CENY,ZAKAZ_REGCENY FROM NZ258_CENY A,NZ258 B WHERE A.KOD='"+uq+"' AND B.KOD=A.KOD AND A.KATP='"+sqlText(getFormText("OP_KATP"))+"'";
      byKATP = true;
    }
    sql.SqlImme(sel,11);
    // pokud nebyla nalezena katp, bude pouzita DEFAULT cena
    if ((!sql.result() || jepoj && !sleva_poj) && "S".equals(typ)) {
      // Fallback for type "S" when no price row exists for the OP_KATP category, or when the order
      // is insured without SLEVA_POJ: the price is read from NZ258 alone. byKATP is cleared, so
      // the NZ_175_TYPC override and the default discount can still apply.
      sel = "SELECT CENAHD_BD,MJ,NORMA,DPHSK,MJFA,BLOK,CENAHD_BD2,CENA_HD_VYK2,NENI_SLEVA,TYP_CENY,ZAKAZ_REGCENY FROM NZ258 WHERE KOD='"+uq+"'";
      sql.SqlImme(sel,11);
      byKATP = false;
    }
    // The reads below must follow the SELECT column order exactly, 11 columns. Every column is
    // consumed even when its value is not used, so that the cursor stays aligned for BLOK, the old
    // price and the flags; a blocked item leaves the row as it was.
    std_cena = sql.SqlImmeNextDouble();
    String mj = sql.SqlImmeNext();
    double norma = sql.SqlImmeNextDouble();
    int dphsk = sql.SqlImmeNextInt();
    String mjfa = sql.SqlImmeNext();
    if ("A".equals(sql.SqlImmeNext())) {
      applet.okBox("Položka '<b>"+u+"</b>' je zablokována.","Chyba");
      return false;  
    }
    setDouble(colCENA_MJ, std_cena);
    if (!_za04) setText("MJ", mj);
    if (!keepnorma) setDouble("NORMA", norma);
    if (!_za04) {
      setDouble("DPHP", DPHskup2proc(dphsk));
      setText("MJFA", mjfa);
    }
    double stara_cena = sql.SqlImmeNextDouble();
    double  cena_vykon = sql.SqlImmeNextDouble();
    // A zero old-vehicle price falls back to the standard price.
    if (stara_cena == 0.0) stara_cena = std_cena;
    String NENI_SLEVA = sql.SqlImmeNext();
    String TYP_CENY = sql.SqlImmeNext();
    String ZAKAZ_REGCENY = sql.SqlImmeNext();
    
    // The per-prefix price type table overrides a price only where its value is nonzero. It is
    // skipped for category prices and for items flagged ZAKAZ_REGCENY.
    if (!byKATP && !"A".equals(ZAKAZ_REGCENY)) {
      if ("I".equals(typ))
        sel = "CENAHD_BDINT";
      else if ("G".equals(typ))
        sel = "CENAHD_BDGAR";
      else 
        sel = "CENAHD_BD";
      sql.SqlImme("SELECT "+sel+",CENAHD_BD2,CENAHD_VYK,CENAHD_VYK2 FROM NZ_175_TYPC WHERE KOD='"+
                  sqlText(getFormText("PREFIX"))+"' AND TYP_CENY='"+sqlText(TYP_CENY)+"'",4);
      if (sql.result()) {
        double d = sql.SqlImmeNextDouble();
        if (d != 0.0) {
          std_cena = d;
          setDouble(colCENA_MJ, d);
        }
        d = sql.SqlImmeNextDouble();
        if (d != 0.0) stara_cena = d;
        d = sql.SqlImmeNextDouble();
        if (d != 0.0 && !_za04) setDouble("CENA_HD_VYK",d);
        d = sql.SqlImmeNextDouble();
        if (d != 0.0) cena_vykon = d;
      }
    }

    // For an uninsured order with an old vehicle enabled, the old-vehicle prices replace the
    // standard ones.
    boolean stary_vuz = !nullStr(getFormText("STARY_VUZ")) && "A".equals(getFormText("STARY_ENABLE")) && !jepoj;
    if (stary_vuz) {
      setDouble(colCENA_MJ,stara_cena);
      if (!_za04) setDouble("CENA_HD_VYK",cena_vykon);
    }
    // The default discount applies only to non-category prices of items not flagged NENI_SLEVA.
    // Otherwise the discount is 0.
    if (!byKATP && !"A".equals(NENI_SLEVA)) {
      setDouble("SLEVA_P", getDefaultSleva_P());
    } else {
      setText("SLEVA_P","0");
    }
    if (cApplet.nullStr(getText("SLEVA_P"))) setText("SLEVA_P","0");
    if (!_za04) {
      setDouble("MJ_HOD", cSkLib.SkGetZJ_VJ(getText("MJ"), "h", null, null));
      double d;
      setDouble("PMJSKUT", d = getDouble("NORMA") * getDouble("POCET_MJ"));
      setDouble("PMJFAKT", d);
    }
    if (cenapocet) {
      if (_za04) ZA04_cenapocetnorma(true);
      else ZA06_cenapocet();
    }
    return true;
  }
  
  public boolean ZA06_onValidate(String item) {
    if (item.equals("UKON")) {
      String prir = getText("PRIR_P");
      setDouble("PRIR_P",getFormDouble("OP_P_PRIR"));
      if (ZA06_kalkCena(getText("UKON"),true,false,false)) return true;
      setText("PRIR_P", prir); // a refused code leaves the row's own surcharge
      return false;
    } else if (",SLEVA_P,PMJSKUT,PMJFAKT,CENA_MJ,PRIR_P,".indexOf(","+item+",") != -1) {
      ZA06_cenapocet();
    } else if (",POCET_MJ,NORMA,".indexOf(","+item+",") != -1) {
      double d;
      setDouble("PMJSKUT", d = getDouble("NORMA") * getDouble("POCET_MJ"));
      setDouble("PMJFAKT", d);
      ZA06_cenapocet();
    } else if ("PRAC".equals(item)) {
      sql.SqlImme("SELECT B.BLOK FROM NZ401 A,NZ153 B WHERE A.STRED=B.KOD AND A.KOD='"+sqlText(getText("PRAC"))+"'",1);
      if ("A".equals(sql.SqlImmeNext())) {
        applet.okBox("Pracovník je zablokován.","Chyba");
        return false;  
      }
    }
    else if ("CENA_SKUT".equals(item)) {
      double d;
      if ((d = getDouble("PMJSKUT")) == 0) {
        setDouble("PMJSKUT",1);
        d = 1;
      }
      // Back-calculates the unit price from the entered total. A zero PMJSKUT is replaced by 1 to
      // avoid dividing by zero; with SLEVA_P of 100 the unit price is 0, as on the plan rows.
      if (getDouble("SLEVA_P") == 100) setDouble("CENA_MJ",0);
      else setDouble("CENA_MJ", getDouble("CENA_SKUT")*10000/((100+getDouble("PRIR_P"))*(100-getDouble("SLEVA_P"))) / d);
      ZA06_cenapocet();
    }
    else if ("CENA_FAKT".equals(item)) {
      double d;
      if ((d = getDouble("PMJFAKT")) == 0) {
        setDouble("PMJFAKT",1);
        d = 1;
      }
      // Same back-calculation as for CENA_SKUT, but based on the invoiced quantity PMJFAKT.
      if (getDouble("SLEVA_P") == 100) setDouble("CENA_MJ",0);
      else setDouble("CENA_MJ", getDouble("CENA_FAKT")*10000/((100+getDouble("PRIR_P"))*(100-getDouble("SLEVA_P"))) / d);
      ZA06_cenapocet();
    }
    return true;
  }
  
  void setPRIR_MP() {
    String p;
    String m;
    String pn;
    String mn;
    String pa = getText("PARTNER");
    String pr = getText("PREFIX");
    if (nullStr(pa) || nullStr(pr)) return;

    // Partner surcharges take precedence per field. An empty value falls back to the prefix's
    // value, and a value still empty becomes "0".
    sql.SqlImme("select prir_p, prir_m from nza46 where kod='"+sqlText(pa)+"'",2);
    p = sql.SqlImmeNext(); m = sql.SqlImmeNext();
    sql.SqlImme("select prir_p, prir_m from nz175 where kod='"+sqlText(pr)+"'",2);
    pn = sql.SqlImmeNext(); mn = sql.SqlImmeNext();
    if (nullStr(p)) p = pn;
    if (nullStr(m)) m = mn;
    setText("PRIR_P", p);
    setText("PRIR_M", m);
    if (nullField("PRIR_M")) setText("PRIR_M","0");
    if (nullField("PRIR_P")) setText("PRIR_P","0");
  }
  
  @Override
  public boolean evalPREFIX() {
    if (!super.evalPREFIX()) return false;
    if (nullField("PREFIX")) return true;
    String pr = getText("PREFIX");
    String np;
    String p;
    String tp;
    if (!getEdit("PREFIX").evalRelationSilent()) return false;
    // When copying a document, missing service or warranty modes are taken from the partner's
    // default mode.
    if (iCopyDok && (nullField("DREZIMS") || nullField("DREZIMG")) && !nullField("PARTNER")) {
      sql.SqlImme("select drezim_o from nza46 where kod='"+sqlText(getText("PARTNER"))+"'",1);
      String dr = sql.SqlImmeNext();
      if (nullField("DREZIMG")) setText("DREZIMG", dr);
      if (nullField("DREZIMS")) setText("DREZIMS", dr);
    }
    // Document type by priority: service S, then warranty G, otherwise I.
    if ("A".equals(getText("POV_SER"))) {
      setText("TYP", "S");
    } else if ("A".equals(getText("POV_GAR"))) {
      setText("TYP", "G");
    } else {
      setText("TYP", "I");
    }
    setPRIR_MP();
    if (!nullStr(pr)) {
      sql.SqlImme("SELECT PARTNER,NEMEN_PART,TEXT_PLAN FROM NZ175 WHERE KOD='"+sqlText(pr)+"'",3);
      p = sql.SqlImmeNext();
      np = sql.SqlImmeNext();
      tp = sql.SqlImmeNext();
      // The prefix plan text is prepended only if PLAN does not already contain it, so repeated
      // evaluation does not duplicate it.
      if (!nullStr(tp)) {
        String TP = cApplet.defStr(getText("PLAN"));
        if (nullStr(TP) || TP.indexOf(tp) == -1)
          setText("PLAN", tp+"\n"+TP);
      }
      String partner = getText("PARTNER");
      getFormControl("PARTNER").setEnabled(!"A".equals(np));
      // The partner is replaced by the prefix's partner without asking when NEMEN_PART is "A" or
      // the field is empty. Otherwise the user is asked. Each branch ends by returning
      // evalPARTNER, which skips evalMENA.
      if (!nullStr(p)) {
        if ("A".equals(np)) {
          setText("PARTNER", p);
          getEdit("PARTNER").evalRelation();
          return evalPARTNER();
        }
        if (nullStr(partner)) {
          setText("PARTNER", p);
          getEdit("PARTNER").evalRelation();
          return evalPARTNER();
        }
        if (!p.equals(partner) && applet.yesNoText("Přejete si změnit hodnotu pole Partner podle prefixu na '"+p+"' ?")) {
          setText("PARTNER", p);
          getEdit("PARTNER").evalRelation();
          return evalPARTNER();
        }
      }  
    }
    if (!evalMENA()) return false;
    return true;
  }
  
  boolean evalSP() {
    String sp;
    String VIN = sqlText(getText("VIN"));
    String PARTNER = sqlText(getText("PARTNER"));
    // SP dle VIN ma prednost pred SP partnera
    sql.SqlImmeRows("SELECT SP,1 FROM NZA46_VIN WHERE VIN='"+VIN+"' AND KOD='"+PARTNER+
                    "' UNION SELECT SP,2 FROM NZA46 WHERE KOD='"+PARTNER+"' ORDER BY 2",1,-1);
    sp = null;
    while (sql.result()) {
      if (sp == null) sp = sql.SqlImmeNext(); else sql.SqlImmeNext();
      sql.fetchNext();
    }
    setText("SP", sp);
    return true;
  }
  
  void fetchPrevKontakt(String VIN) {
    String PART = getText("PARTNER");
    if (!nullStr(PART)) PART = " AND A.PARTNER='"+sqlText(PART)+"'"; else PART = "";
    String VINQ = sqlText(VIN);
    // Reads contact data from the order with the latest DAT_UP for this VIN, limited to the
    // current partner when one is set.
    sql.SqlImme("SELECT A.ROK,A.PREFIX,A.CDOK,A.CRM_CONTACT_ID,A.TELEFON,A.KONTAKT,A.EMAIL,A.SMS_NOTIFY,A.NO_EMAIL,F.PROVOZOVATEL,B.PLAN_DOPORUC,A.DAT_UKON FROM ZA01 A,ZA02 B,ZA02_FORD F,SC01 C" +
                " WHERE A.ROK=B.ROK AND A.DDOK=B.DDOK AND A.PREFIX=B.PREFIX AND A.CDOK=B.CDOK AND B.IDOBJ=F.IDOBJ AND B.OBJEKT=C.ID AND C.VYR_CIS='"+VINQ+"'"+PART+
                  " AND A.DAT_UP=(SELECT MAX(A.DAT_UP) FROM ZA01 A,ZA02 B,SC01 C WHERE A.ROK=B.ROK AND A.DDOK=B.DDOK AND A.PREFIX=B.PREFIX AND A.CDOK=B.CDOK AND B.OBJEKT=C.ID AND C.VYR_CIS='"+VINQ+"'"+PART+")",12);
    if (sql.result()) {
      String R = sql.SqlImmeNext();
      String P = sql.SqlImmeNext();
      String C = sql.SqlImmeNext();
      String CC = sql.SqlImmeNext();
      String T = sql.SqlImmeNext();
      String KON = sql.SqlImmeNext();
      String EM = sql.SqlImmeNext();
      String SMS = sql.SqlImmeNext();
      String NE = sql.SqlImmeNext();
      String PROV = sql.SqlImmeNext();
      String K = sql.SqlImmeNext();
      String DAT_UKON = sql.SqlImmeNext();

      setText("CRM_CONTACT_ID",CC);
      setText("TELEFON",T);
      // formNewing is raised only around KONTAKT.
      form.formNewing = true;
      setText("KONTAKT",KON);
      form.formNewing = false;
      setText("EMAIL",EM);
      setText("SMS_NOTIFY",SMS);
      setText("NO_EMAIL",NE);
      setText("PROVOZOVATEL",PROV);
      if (!nullStr(K)) {
        if (!nullField("PLAN")) K += "\n"+getText("PLAN");
        setText("PLAN","Doporučení z předchozí zakázky "+R+"/ZA/"+P+"/"+C+"\n--------------------------------------------------------\n"+K);
      }
      // An empty DAT_UKON means the previous order is still open. Opening it clears VIN on this
      // form first.
      if (nullStr(DAT_UKON)) {
        if (applet.yesNoText("Na toto VIN <b>"+VIN+"</b> existuje neukončená zakázka <b>"+R+"/ZA/"+P+"/"+C+"</b><br>Chcete ji otevřít?")) {
          setText("VIN","");
          cDokForm.edit(cApplet.string2int(R),"ZA",P,cApplet.string2int(C));
        }
      }
    }
  }
    
  boolean evalVINSPZ(String KOD, String name) {
    evalPausalVuzError = false;
    boolean spz = name.equals("SPZ");
    if (spz) {
      // A lookup by SPZ runs only while KM is empty, so an already filled vehicle is not reloaded.
      if (!nullField("KM")) return true;
      KOD = tZA01.SPZ2SQL(KOD);
    }
    sql.SqlImme("SELECT A.MAJITEL,A.TYP,A.RMVYR,B.PRISLUS,B.KM,B.PHM,B.POJIST,B.SPOLUUC,B.RMPROD,B.DEALER,B.FORD,A.VYR_CIS,A.ID"
                + ",B.STK,B.MODEL_POPIS,B.BARVA,B.TYP_KAROS,B.EMAIL,B.TELEFON"
                + ",B.PREVODOVKA,B.KLIC1,B.KLIC2,B.RADIO,B.ASS,A.INFO FROM SC01 A,SC01_FORD B WHERE A.ID=B.ID AND "+
                (spz ? "B.FORD LIKE " : "A.VYR_CIS=")+"'"+sqlText(KOD)+"'",25);
    if (sql.result()) {
      String OPART = getText("PARTNER");
      String sc01_info;
      String VIN;
      String rmvyr;
      String s1;
      // The partner comes from the vehicle owner only when the field is empty. OPART lets the code
      // re-run the partner evaluation only when the value actually changed.
      s1 = sql.SqlImmeNext(); if (nullField("PARTNER")) setText("PARTNER",s1);
      s1 = sql.SqlImmeNext(); setText("MODEL",s1);
      rmvyr = sql.SqlImmeNext();
      s1 = sql.SqlImmeNext(); setText("PRISLUS",s1);
      s1 = sql.SqlImmeNext(); setText("KM",s1);
      s1 = sql.SqlImmeNext(); setText("PHM",s1);
      s1 = sql.SqlImmeNext(); setText("POJIST",s1);
      s1 = sql.SqlImmeNext(); setText("SPOLUUC",s1);
      s1 = sql.SqlImmeNext(); setText("RMPROD",s1);
      s1 = sql.SqlImmeNext(); setText("DEALER",s1);
      s1 = sql.SqlImmeNext(); setText("SPZ",s1);
      s1 = sql.SqlImmeNext(); setText("VIN",VIN = s1);
      s1 = sql.SqlImmeNext(); setText("OBJEKT",s1);
      s1 = sql.SqlImmeNext(); setText("STK",s1);
      s1 = sql.SqlImmeNext(); setText("MODEL_POPIS",s1);
      s1 = sql.SqlImmeNext(); setText("BARVA",s1);
      s1 = sql.SqlImmeNext(); setText("TYP_KAROS",s1);
      
      s1 = sql.SqlImmeNext(); setText("EMAIL",s1);
      s1 = sql.SqlImmeNext(); setText("TELEFON",s1);
      s1 = sql.SqlImmeNext(); setText("PREVODOVKA",s1);
      s1 = sql.SqlImmeNext(); setText("KLIC1",s1);
      s1 = sql.SqlImmeNext(); setText("KLIC2",s1);
      s1 = sql.SqlImmeNext(); setText("RADIO",s1);
      s1 = sql.SqlImmeNext(); setText("ASS",s1);
      sc01_info = sql.SqlImmeNext();
      setText("OB_KEY", VIN);
      // Without a recorded production date, characters 11–12 of the VIN are looked up in FORD_VIN
      // and the date becomes the first day of the found month and year.
      if (nullStr(rmvyr) && VIN != null && VIN.length() > 11) {
        s1 = VIN.substring(10,12);
        sql.SqlImme("SELECT MESIC,ROK FROM FORD_VIN WHERE VIN='"+sqlText(s1)+"'",2);
        if (sql.result()) rmvyr = "01."+sql.SqlImmeNext()+"."+sql.SqlImmeNext();
      }
      setText("RMVYR",rmvyr);
      // When the flat-rate vehicle check fails, contacts are still filled in, but the rest of the
      // loading is skipped.
      if (!evalPausalVuz()) {
        fetchPrevKontakt(VIN);
        return false;
      }
      if (!getText("PARTNER").equals(OPART)) {
        getEdit("PARTNER").evalRelation();
        if (!evalPARTNER()) return false;
      }
      getEdit("MODEL").evalRelation();
      loadPrislusenstvi();
      if (!loadPartnerTridaOP(true)) return false;
      fetchPrevKontakt(VIN);
      rekalkSLEVA_P();
      evalSP();
      if (!nullStr(sc01_info))
        applet.okBox(sc01_info,"Upozornění dle VIN");
      return true;
    }
    if (!spz){
      String s1 = getText("VIN");
      if (!evalPausalVuz()) return false;
      if (s1 != null && s1.length() > 11) {
        s1 = s1.substring(10,12);
        sql.SqlImme("SELECT MESIC,ROK FROM FORD_VIN WHERE VIN='"+sqlText(s1)+"'",2);
        if (sql.result()) 
          setText("RMVYR", "01."+sql.SqlImmeNext()+"."+sql.SqlImmeNext());
      }  
      setText("OBJEKT","");
      evalSP();
    }
    // Returns false whenever no vehicle record was found, after filling what it can from the VIN.
    return false;
  }
  
  public boolean rekalkSLEVA_P() {
    double sp = getFormDouble("SLEVA_P");
    // Applies the header discount to every row of ZA06 and recalculates each row. The first
    // failing scroll or set aborts, leaving the remaining rows unchanged and endAction not called.
    int r = ZA06.totalRows();  
    setBrowse(ZA06);
    int c = ZA06.colCurrent();  
    for (int i = 0; i < r; i++) {  
      if (!ZA06.scrollTo(i,c)) return false;
      if (!setDouble("SLEVA_P",sp)) return false;
      ZA06_cenapocet();
    }
    endAction();
    ZA06.getTable().repaint();
    return true;
  }

/*
 * Field validation and button handling for the work order form, plus the
 * helpers that recalculate prices and discounts.
 */

	public boolean rekalkCenaSLEVA_P() {
		int r= ZA06.totalRows();
		setBrowse(ZA06);
		int c= ZA06.colCurrent();
		for (int i= 0; i< r; i++) {
			// If a row cannot be scrolled to, the loop stops and returns false; rows already
			// processed keep their new PRIR_P and price.
			if (!ZA06.scrollTo(i,c)) return false;
			String s= getFormText("OP_P_PRIR");
	    // An empty OP_P_PRIR is written to each row as "0" rather than as blank text.
	    if (nullStr(s)) {
	    	s= "0";
	    }
      ZA06.setNamedColText(i,"PRIR_P", s);
      // A failed row recalculation returns at once, so endAction and the repaint are skipped.
      if (!ZA06_kalkCena(ZA06.getNamedColText(i,"UKON"),true,false,false)) return false;
		}
    endAction();
    ZA06.getTable().repaint();
    return true;
	}

	// Doubles single quotes so that text can be put into an SQL string literal.
	private static String quoteSqlText(String s) {
		// Null passes through unchanged, so callers concatenating the result get the text "null".
		return s == null ? null : s.replace("'", "''");
	}

	@Override
	public boolean onValidate(String itemName) {
		// The inherited validation runs first; if it rejects the item, nothing below runs.
		if (!super.onValidate(itemName)) return false;
    if (itemName.equals("PRIR_P")) {
    	// A negative PRIR_P is rejected, while zero is accepted.
    	int prir= getInt("PRIR_P");
      if (prir< 0) return false;
    }
		// While one of these browses is active, its handler's result is returned directly, so the
		// form-field branches below are never reached.
		if (browse!= null) {
			if (browse== ZA06) {
			  return ZA06_onValidate(itemName);
			}
			else if (browse== ZA04) {
			  return ZA04_onValidate(itemName);
			}
			else if (browse== ZA04_MAT) {
			  return ZA04_MAT_onValidate(itemName);
			}
			else if (browse== ZA04_FLUID) {
			  return ZA04_FLUID_onValidate(itemName);
			}
		}
    if (itemName.equals("PARTNER")) {
      return evalPartner();
    }
    else if (",SPZ,VIN,".indexOf(","+itemName+",")!= -1) {
    	String s= getText();
    	// A VIN starting with "%" is used as a LIKE pattern. With exactly one match, VIN is
    	// replaced and validated again, and false discards this input. Otherwise the remaining
    	// rows are read off and the relation list is opened so the user can pick one.
    	if ("VIN".equals(itemName) && !nullStr(s) && s.startsWith("%")) {
    		sql.SqlImmeRows("SELECT VYR_CIS FROM SC01 WHERE VYR_CIS LIKE '"+ quoteSqlText(s)+ "'",1,-1);
    		if (sql.result()) {
    			if (sql.rowcount()== 1) {
    				setTextAndValidate("VIN",sql.SqlImmeNext());
    				return false;
    			}
    			else {
      			while (sql.result()) {
      				sql.fetchNext();
    				}
    			}
    		}
    		getEdit("VIN").requestFocus();
    		cApplet.openRelation(getControl("VIN"));
    		return true;
    	}
    	else if ("VIN".equals(itemName) && !nullStr(s) && s.length()!= 17) {
        if (!cApplet.yesNoText("Chybná délka VIN "+ s.length()+ ", přejete si pokračovat?")) {
        	return false;
        }
    	}
      evalVINSPZ(getText(),itemName);
      // evalVINSPZ can set this flag, and the field is then rejected.
      if (evalPausalVuzError) return false;
    }
    else if ("MODEL".equals(itemName)) {
    	if (!loadPartnerTridaOP(true)) return false;
    	rekalkSLEVA_P();
    }
    else if ("STARY_ENABLE".equals(itemName)) {
    	if (!loadPartnerTridaOP(true)) return false;
      rekalkCenaSLEVA_P();
    }
    else if ("DAT_ZAHAJ".equals(itemName)) {
    	// The start date may only be empty while there are no work, material or subcontract rows.
    	if (nullField("DAT_ZAHAJ") && (ZA06.totalRows()> 0 || ZA01_MAT.totalRows()> 0 || ZA01_SUB.totalRows()> 0)) {
    		cApplet.errText("Datum zahájení nesmí být prázdné, pokud již byla zapsána práce, materiál či subdodávky.");
    		return false;
    	}
    }
    else if (itemName.startsWith("TERMIN")) {
    	// TERMIN and TERMIN2 mirror each other, whichever of the two was edited.
    	if (itemName.endsWith("2")) {
    		setText("TERMIN",getText("TERMIN2"));
    	}
    	else {
    		setText("TERMIN2",getText("TERMIN"));
    	}
    }
    else if (itemName.equals("PREFIX")) {
    }
    else if (itemName.equals("ADRESA")) {
    	evalAdr(true,false);
    }
    else if (itemName.equals("KONTAKT")) {
    	// The contact is looked up only when no contact id is set yet. The phone is MOBIL, or
    	// TELEFON when MOBIL is null. An empty phone or email from the lookup leaves the existing
    	// field as it is.
    	if (nullField("CRM_CONTACT_ID")) {
    		sql.SqlImme("SELECT A_KOD,#nullvalue[MOBIL,TELEFON],EMAIL FROM CRM_CONTACTS WHERE PARTNER='"+ quoteSqlText(getText("PARTNER"))+ "' AND NAZEV='"+ quoteSqlText(getText())+ "'",3);
    		if (sql.result()) {
    			setText("CRM_CONTACT_ID",sql.SqlImmeNext());
    			String te= sql.SqlImmeNext();
    			String em= sql.SqlImmeNext();
    			if (!nullStr(te)) {
    				setText("TELEFON",te);
    			}
    			if (!nullStr(em)) {
    				setText("EMAIL",em);
    			}
    		}
    	}
    }
    else if (itemName.equals("PB_OPRAVY")) {
      int id= getInt("IDOBJ");
      if (id!= 0) {
        cBrowseForm f= applet.wtx("ZA10_ZA");
        // The repair browse is limited to this order's IDOBJ, and new rows default to it.
        f.browse.setPersistantWhereAndOrder("IDOBJ="+ id,null);
        cibCol c= f.browse.cols[f.browse.colID("IDOBJ")];
        c.defvalue= id+ "";
      }
    }
    else if (itemName.equals("PB_LOADECAT")) {
    	loadECAT();
    }
    else if (itemName.equals("PB_OPRAVY_STATS")) {
    	setHtmlResult(getCKStats());
    }
    else if (itemName.equals("PB_CAS_PRACE")) {
      if (!nullField("CDOK") && !nullField("PREFIX")) {
    	  cBrowseForm br= applet.wtx("ZA10_PRACE");
    	  // The "0" prefix keeps the condition valid SQL when IDOBJ is empty: an empty IDOBJ gives
    	  // "0", and "123" gives "0123", which still equals 123.
    	  br.browse.setPersistantWhereAndOrder(" P.IDOBJ=0"+ getFormText("IDOBJ"),null);
      }
    }
    else if (itemName.equals("PB_OP")) {
    	loadZAOP(true,true);
    }
    else if (itemName.equals("PB_PRACED")) {
    	// These two flags record which item browse (work, material or fluid) is being edited.
    	fluidEdit= false;
    	matEdit= false;
    	FocusHandler.doSetFocus(ZA04.getTable());
    }
    else if (itemName.equals("PB_EDITNV")) {
    	if (form.checkModifyAndSave("CDOK")) {
    		String s= getText("NAHVUZ_PRON_ID");
    		if (!cApplet.nullStr(s)) {
    	   	PAApp.openPronajem(s);
    		}
    		else {
    			s= PAApp.getPronajemByIDOBJ(getText("IDOBJ"));
    			if (!cApplet.nullStr(s)) {
    	    	PAApp.openPronajem(s);
    			}
    			else {
    				if (cApplet.yesNoText("Přejete si založit pronájem náhradního vozu?")) {
    		    	PAApp.newPronajemByIDOBJ(getText("IDOBJ"));
        	  }
    			}
    		}
    	}
    }
    else if (itemName.equals("PB_FSA")) {
    	FSAClient.lookup(getText("VIN"));
    }
    else if (itemName.equals("PB_PRIPR")) {
      setDateTime("DAT_PRIPRAVENO",ctDateTime.now());
    }
    else if (itemName.equals("PB_ODJELO")) {
      setDateTime("DAT_ODJELO",ctDateTime.now());
    }
    else if (itemName.equals("PB_MATED")) {
    	matEdit= true;
    	fluidEdit= false;
  		FocusHandler.doSetFocus(ZA04_MAT.getTable());
    }
    else if (itemName.equals("PB_FLUIDED")) {
    	matEdit= false;
    	fluidEdit= true;
  		FocusHandler.doSetFocus(ZA04_FLUID.getTable());
    }
    else if (itemName.equals("PB_AUTA_SHOWRELATED")) {
   		Services.showAutoRelated(getText("VIN"));
    }
    else if (itemName.equals("PB_NEWSUB")) {
    	// A subcontract needs a started order. The order is saved first so that its keys exist
    	// before they are copied.
    	if (nullField("DAT_ZAHAJ")) {
    		cApplet.errText("Zakázka nebyla zahájena (datum zahájení je prázdné).");
    		return false;
    	}
    	if (form.checkModifyAndSave()) {
        PF F= applet.pf("subdodavky");
        F.setText("IDOBJ",getText("IDOBJ"));
        F.setText("ZAROK",getText("ROK"));
        F.setText("ZAPREFIX",getText("PREFIX"));
        F.setText("ZACDOK",getText("CDOK"));
    	}
    }
    else if (itemName.equals("PB_SP")) {
    	if (!nullField("SP")) {
        applet.pf("SP00","SP",getText("SP"));
      }
    }
    else if (itemName.startsWith("PB_NEWSV")) {
    	// When POV_NAH is "N", material may not be added to this order.
    	if ("N".equals(getText("POV_NAH"))) {
    		cApplet.errText("Na tuto zakázku je zakázáno přidávat materiál.");
    		return false;
    	}
    	if (nullField("DAT_ZAHAJ")) {
    		cApplet.errText("Zakázka nebyla zahájena (datum zahájení je prázdné).");
    		return false;
    	}
    	// Stops here if checkSchvalProt returns false.
    	if (!checkSchvalProt()) return false;
      if (form.checkModifyAndSave("ROWID")) {
        cDokForm f= cJunoEval.dokForm("SV");
        cEdit e= (cEdit)f.getControl("PARTNER");
        e.setText(getText("PARTNER"));
        e.modify();
        // PARTNER is validated before the other fields are set, and MENA is validated after them,
        // so that partner defaults run before the copied values are in place.
        f.validate(e);
        f.getControl("KJ").setText(getText("KJ"));
        f.getControl("ZAROK").setText(getText("ROK"));
        f.getControl("ZADDOK").setText(getText("DDOK"));
        f.getControl("ZAPREFIX").setText(getText("PREFIX"));
        f.getControl("ZACDOK").setText(getText("CDOK"));
        e= (cEdit)f.getControl("MENA");
        e.setText(getText("MENA"));
        e.modify();
        f.validate(e);
        f.uniEval.setForm(f);
        ((cSVEval)f.uniEval).evalZA();
        f.uniEval.endAction();
      }
    }
    else if (itemName.startsWith("PB_SPOKOJENOST")) {
      if (nullField("ROWID")) {
        cApplet.okBox("Nejprve zakázku uložte.","Info");
      }
      else {
      	// The survey record is keyed as "Dok:ROK/ZA/PREFIX/CDOK". If one exists, the highest id is
      	// opened; otherwise a new record is prefilled. The "0" prefix keeps the id numeric.
      	sql.SqlImme("select max(id) from crm_spokojen where #cite[_KEY]='Dok:"+ROK+"/ZA/"+PREFIX+"/"+CDOK+"' having max(id) is not null",1);
        if (sql.result()) {
        	applet.pf("CRM_SPOKOJEN","ID","0"+sql.SqlImmeNext());
        }
        else {
          cForm sp= applet.pf("CRM_SPOKOJEN");
          sp.setText("NAZEV","Volání - spokojenost se servisem");
          sp.setText("FORMA","telefon");
          sp.setText("TYP","Hodnocení");
          sp.setText("_KEY","Dok:"+ROK+"/ZA/"+PREFIX+"/"+CDOK);
          cControl pa= sp.getControl("PARTNER");
          // The survey form may not have a PARTNER control; in that case only the partner name is
          // copied.
          if (pa!= null) {
            sp.setText("PARTNER",form.getText("PARTNER"));
            ((cEdit)pa).modify();
            ((cEdit)pa).evalRelation();
            sp.controlValidate(pa);
          }
          else {
            sp.setText("PARTNER_NAZEV",form.getText("N_PARTNER"));
          }
          sp.setText("CRM_CONTACT_ID1",form.getText("CRM_CONTACT_ID"));
          sp.setText("PARTNER_OSOBA1",form.getText("KONTAKT"));
          sp.setText("PARTNER_TEL1",form.getText("TELEFON"));
        }
      }
    }
    else if (itemName.startsWith("PB_SMS")) {
      if (nullField("ROWID")) {
        cApplet.okBox("Nejprve zakázku uložte.","Info");
      }
      else {
        if (itemName.equals("PB_SMS_SEND")) {
          cForm sp= applet.pf("SMS_SEND");
          sp.setText("KLIC","Dok:"+ROK+"/ZA/"+PREFIX+"/"+CDOK);
          sp.setText("DAT_POZADOVANE",form.getText("DAT_PRIPRAVENO"));
          sp.setText("CISLA",form.getText("TELEFON"));
          cControl ci= sp.getControl("CISLA");
          sp.controlValidate(ci);
        }
        else {
        	if (itemName.equals("PB_SMS") && !nullStr(SMS_OPERATOR)) {
            cBrowseForm bf= applet.wtx("SMS_"+SMS_OPERATOR);
            bf.browse.setPersistantWhereAndOrder("KLIC='Dok:"+ROK+"/ZA/"+PREFIX+"/"+CDOK+"'","DAT_ODESL");
        	}
        }
      }
    }
    else if (itemName.startsWith("PB_FAKTURA")) {
      if (form.checkModifyAndSave("ROWID")) {
        // Looks for a VF document linked to this order through ZA05 and RE01. The four columns
        // must be read in the order ROK2, DDOK2, PREFIX2, CDOK2.
        sql.SqlImme("SELECT F.ROK2,F.DDOK2,F.PREFIX2,F.CDOK2 FROM ZA02 A,ZA05 B,RE01 F WHERE A.ROK="+ROK+" AND A.DDOK='ZA' AND A.PREFIX='"+PREFIX+"' AND A.CDOK="+CDOK+" AND A.IDOBJ=B.IDOBJ AND B.ROK=F.ROK1 AND B.DDOK=F.DDOK1 AND B.PREFIX=F.PREFIX1 AND B.CDOK=F.CDOK1 AND F.DDOK2='VF'",4);
        if (sql.result()) {
          if (itemName.equals("PB_FAKTURA_E")) {
            if (cApplet.yesNoText("Faktura již existuje, chcete ji vytvořit znovu?")) {
              createFaktura();
            }
            else {
              cDokForm.edit(sql.SqlImmeNextInt(),sql.SqlImmeNext(),sql.SqlImmeNext(),sql.SqlImmeNextInt());
            }
          }
          else {
            String s= cDokForm.dokPrints.get("VF");
            // A missing print setting for VF, or "wro", uses wro; any other value uses the report.
            if ("wro".equals(s) || nullStr(s)) {
              wro("VF\007input=Y\007ROK="+sql.SqlImmeNext()+"\007DDOK="+sql.SqlImmeNext()+"\007PREFIX="+sql.SqlImmeNext()+"\007CDOK="+sql.SqlImmeNext());
            }
            else {
              cJunoEval.report("vf",
                      "vf.xr\007input=Y\007"+
                      "ROK="+sql.SqlImmeNext()+"\007"+
                      "DDOK="+sql.SqlImmeNext()+"\007"+
                      "PREFIX="+sql.SqlImmeNext()+"\007"+
                      "CDOK="+sql.SqlImmeNext());
            }
          }
        }
        else {
          if (cApplet.yesNoText("Faktura neexistuje, chcete ji vytvořit?")) {
            createFaktura();
          }
        }
      }
    }
    else if (itemName.equals("PB_ZALLIST")) {
      if (form.checkModifyAndSave("ROWID")) {
        cJunoEval.dokBrowseWithCond("FA01","A.ROWID IN (SELECT F.ROWID FROM RE01 R,FA01 F WHERE R.ROK1="+ROK+" AND R.DDOK1='ZA' AND R.PREFIX1='"+PREFIX+"' AND R.CDOK1="+CDOK+" AND R.SOFT='S' AND R.ROK2=F.ROK AND R.DDOK2=F.DDOK AND R.PREFIX2=F.PREFIX AND R.CDOK2=F.CDOK)");
      }
    }
    else if (itemName.equals("PB_ZALGEN")) {
      if (form.checkModifyAndSave()) {
        cLocMenu.activeForm= form;
        applet.wfx("ZA2ZALVF");
      }
    }
    else if ("PB_PLAN2ZA".equals(itemName)) {
      plan2za();
    }
    else if ("PB_PLAN2ZL".equals(itemName)) {
      plan2zl();
    }
    else if (itemName.equals("PB_TEXT")) {
      String s= getText("TEXTY");
      if (!cApplet.nullStr(s)) {
        // The first column is read and discarded; the second is the template text. It is appended
        // to PLAN on a new line, or becomes PLAN when PLAN is empty.
        sql.SqlImme("SELECT NAZEV,#cite[TEXT] FROM ZXPROG WHERE TYPE='z' AND NAZEV='"+quoteSqlText(s)+"' ORDER BY NAZEV",2);
        sql.SqlImmeNext();
        String p= getText("PLAN");
        String t= sql.SqlImmeNext();
        setText("PLAN",cApplet.nullStr(p) ? t : p+"\n"+t);
      }
    }
    else if (itemName.equals("PB_SARA")) {
      if (form.checkModifyAndSave("CDOK")) {
        PF pf= applet.pf("ZL2ESBOL");
        pf.setText("ROK",getFormText("ROK"));
        pf.setText("PREFIX",getFormText("PREFIX"));
        pf.setText("CDOK",getFormText("CDOK"));
        pf.load();
      }
    }
    else if (itemName.equals("SLEVA_P")) {
      return evalSLEVA_P();
    }
    else if (itemName.equals("POJIST") || itemName.equals("POJISTOVNA")) {
    	boolean jepoj= "A".equals(getText("POJIST"));
      if (!evalPARTNER()) return false;
      if (!loadPartnerTridaOP(true)) return false;
      rekalkCenaSLEVA_P();
      // An order that is not insured, and whose payment method fails the partner check, falls back
      // to cash with 0 days to pay.
      if (!jepoj && !cDokEval.checkUHRADA(getText("UHRADA"),getText("PARTNER"))) {
      	setText("UHRADA", "Hotově");
      	setText("SPLATNOST", "0");
      }
    }
    else if ("KM".equals(itemName)) {
    	// The pausal is evaluated for the mileage only when ZA_PAUSAL is set.
    	if (!nullField("ZA_PAUSAL")) {
    		evalPausalVuz();
    	}
    }
    else if (itemName.equals("UHRADA")) {
      setInt("SPLATNOST",cVFEval.getSPLAT(getText("PARTNER"),getText("UHRADA")));
    }
    else if (itemName.equals("RMVYR")) {
    	// The production date may only be empty while there are no work, material or subcontract
    	// rows.
    	if (nullField("RMVYR") && (ZA06.totalRows()> 0 || ZA01_MAT.totalRows()> 0 || ZA01_SUB.totalRows()> 0)) {
    		cApplet.errText("Datum výroby nesmí být prázdné, pokud již byla zapsána práce, materiál či subdodávky.");
    		return false;
    	}
    	if (!loadPartnerTridaOP(true)) return false;
    }
    else if (itemName.equals("AKCE") || itemName.equals("DAT_UP")) {
      return evalAkce(getText("AKCE"));
    }
    else if (itemName.equals("ZKARTA")) {
      sql.SqlImme("SELECT TYP FROM ZKARTY WHERE CISLO='"+quoteSqlText(getText("ZKARTA"))+"'",1);
      if (sql.result()) {
        setText("ZKARTA_TYP",sql.SqlImmeNext());
      }
      if (nullField("PARTNER")) {
        // validatingKARTA stays true only while the partner is filled from the card, and is reset
        // on every exit path.
        validatingKARTA= true;
        sql.SqlImme("SELECT COUNT(*),MAX(B.PARTNER) FROM ZKARTY A,ZKARTA_PARTNER B WHERE A.CISLO=B.KARTA AND (A.PLATNOST_OD IS NULL OR A.PLATNOST_OD<=#today[]) AND (A.PLATNOST_DO IS NULL OR A.PLATNOST_DO>=#today[]) AND A.CISLO='"+quoteSqlText(getFormText("ZKARTA"))+"' HAVING MAX(B.PARTNER) IS NOT NULL",2);
        // HAVING drops the row when no partner is linked, so a partner is filled only when exactly
        // one is linked to a card that is valid today.
        if (sql.result() && sql.SqlImmeNextInt()==1) {
          setText("PARTNER",sql.SqlImmeNext());
          getEdit("PARTNER").evalRelation();
          if (!evalPARTNER()) {
            validatingKARTA= false;
            return false;
          }
          cEdit e= (cEdit)getControl("ADRESA");
          if (!e.evalRelation()) {
            validatingKARTA= false;
            return false;
          }
          validatingKARTA= false;
          evalAdr(true,true);
        }
        validatingKARTA= false;
      }
      if (nullField("VIN")) {
        sql.SqlImme("SELECT COUNT(*),MAX(B.VIN) FROM ZKARTY A,ZKARTA_VIN B WHERE A.CISLO=B.KARTA AND (A.PLATNOST_OD IS NULL OR A.PLATNOST_OD<=#today[]) AND (A.PLATNOST_DO IS NULL OR A.PLATNOST_DO>=#today[]) AND A.CISLO='"+quoteSqlText(getFormText("ZKARTA"))+"' HAVING MAX(B.VIN) IS NOT NULL",2);
        // Same rule for the VIN: it is filled only when exactly one VIN is linked to a card that
        // is valid today.
        if (sql.result() && sql.SqlImmeNextInt()==1) {
        	String vin= sql.SqlImmeNext();
        	setText("VIN",vin);
          getEdit("VIN").evalRelation();
          evalVINSPZ(vin,"VIN");
			    if (evalPausalVuzError) return false;
        }
      }
      // The card result depends on reloading the order data.
      return loadZAOP(true);
    }
    else if (itemName.equals("POV_PRAC")) {
    	if (ZA06!= null) {
      	// When POV_PRAC is "N", adding work rows is blocked and the message is shown instead.
      	ZA06.addRowDisabled= "N".equals(getFormText("POV_PRAC"));
      	ZA06.addRowDisabledMsg= "Na tuto zakázku je zakázáno přidávat práce.";
    	}
    }
    return true;
  }

  boolean evalAkce(String akce) {
  	// The discount is recalculated only if the partner class data loaded.
  	return (loadPartnerTridaOP(true) && rekalkSLEVA_P());
  }

  int animCount;

  /**
   * Doubles every single quote so the value can sit inside a '...' SQL literal, e.g. O'Neil
   * becomes O''Neil. Null and quote-free strings come back unchanged without copying.
   */
  private static String sqlText(String s)
  {
    if (s==null || s.indexOf('\'')==-1)
      return s;
    StringBuffer b=new StringBuffer(s.length()+8);
    for (int i=0; i<s.length(); i++)
    {
      char c=s.charAt(i);
      if (c=='\'')
        b.append(c);
      b.append(c);
    }
    return b.toString();
  }

  private void createFaktura()
  {
    cForm f=form;
    if (!checkPRAC()) return;
    cLocMenu.activeForm=f;
    applet.wfx("ZA2VF");
  }

  private void loadTridaInfo()
  {
    String trida=getFormText("TRIDA");
    String st=getFormText("STARY_VUZ");
    if (nullStr(st))
      return;
    String STARI_KAT_M;
    if ("A".equals(getFormText("STARY_ENABLE")))
    {
      sql.SqlImme("SELECT STARI_KAT_M,HRANICE_STARI FROM NZ125_TRIDY WHERE KOD='"+sqlText(trida)+"'",2);
      if (sql.result())
      {
        STARI_KAT_M=sql.SqlImmeNext();
        if (!nullStr(STARI_KAT_M))
          setText("OP_KATEG",STARI_KAT_M);
        form.setTitle(origTitle+" - "+ROK+"/"+DDOK+"/"+PREFIX+"/"+CDOK+"  ...vůz starší "+st+" let...");
      }
    }
  }

  /**
   * Vrati ID pausalu k danemu vozidly v den datum POKUD KE DNY AKT.KM NEPREKROCIL DAT.KM!!!
   */
  public static int getPAUSAL(String vin,String datum,int km)
  {
    FastXSql sql=cApplet.sql();
    // A zero mileage is treated as unknown and replaced by a large value, so a pausal with a
    // MAX_KM limit then never qualifies; only rows with MAX_KM null can match.
    if (km==0) km=99999999;
    // An empty date means today; the date is converted to SQL form before being put into the WHERE
    // clause.
    if (nullStr(datum))
      datum=ctDateTime.todayStr();
    datum=ctDateTime.sDate2SQL(datum);
    sql.SqlImme("SELECT ID FROM ZA_PAUSALY WHERE VIN='"+sqlText(vin)+"' AND (MAX_KM IS NULL OR MAX_KM>"+km+") AND (BLOK_OD IS NULL OR BLOK_OD>"+datum+") AND (DAT_OD IS NULL OR DAT_OD<="+datum+") AND (DAT_DO IS NULL OR DAT_DO>="+datum+")",1);
    // Returns the ID of the first matching row; the value when no row matches depends on
    // SqlImmeNextInt.
    return sql.SqlImmeNextInt();
  }

  /**
   * Returns false only when the prefix requires a pausal and none is valid, or when evaluating the
   * pausal partner fails; evalPausalVuzError records which case it was.
   */
  private boolean evalPausalVuz()
  {
    evalPausalVuzError=false;
    String vin=getText("VIN");
    boolean pausal_prefix="A".equals(getText("JE_ZA_PAUSAL"));
    boolean nullvin=nullStr(vin);
    if (!nullvin && pausal_prefix)
    { // >testuje správnost VIN k tomuto prefixu
      int km=getInt("KM");
      // > Neexistuje pausal
      sql.SqlImme("SELECT PARTNER,ID FROM ZA_PAUSALY WHERE VIN='"+sqlText(vin)+"' AND (MAX_KM IS NULL OR MAX_KM>"+km+") AND (BLOK_OD IS NULL OR BLOK_OD>#today[]) AND (DAT_OD IS NULL OR DAT_OD<=#today[]) AND (DAT_DO IS NULL OR DAT_DO>=#today[])",2);
    	String partner=sql.SqlImmeNext(); 
      if (nullStr(partner))
      {
        cApplet.errText("Prefix zakázky je určen pro vozy fakturované paušálem. <br>Tento vůz buď není v paušálech evidován, nebo překročil počet km, anebo je paušál již neplatný.");
        evalPausalVuzError=true;
        return false;
      }
      String s1;
      setText("ZA_PAUSAL",s1=sql.SqlImmeNext());
      setText("ZA_PAUSAL_INFO",s1);
      setText("PROVOZOVATEL",partner);
      getEdit("PROVOZOVATEL").evalRelation();
      // Assigns the error flag and returns its negation, so the flag is true exactly when false is
      // returned.
      return !(evalPausalVuzError=!evalPARTNER());
    }

    // Clears any pausal left from an earlier evaluation before the non-pausal path runs.
    setText("ZA_PAUSAL",null);
    setText("ZA_PAUSAL_INFO",null);

    if (nullvin) 
      return true; 
    // > existuje docasny pausal
    int km=getInt("KM");
    sql.SqlImme("SELECT PARTNER,ID,MAX_KM FROM ZA_PAUSALY WHERE VIN='"+sqlText(vin)+"' AND (BLOK_OD IS NULL OR BLOK_OD>#today[]) AND (DAT_OD IS NULL OR DAT_OD<=#today[]) AND (DAT_DO IS NULL OR DAT_DO>=#today[])",3);
    String partner=sql.SqlImmeNext();
    String id=sql.SqlImmeNext();
    String maxKm=sql.SqlImmeNext();
    // an empty MAX_KM is a pausal without a km limit
    int MAX_KM=nullStr(maxKm) ? Integer.MAX_VALUE : cApplet.string2int(maxKm);
    if (!nullStr(partner))
    {
      // Only warns; the order is still accepted with a non-pausal prefix.
      if (km<=MAX_KM)
        applet.warnText("Tento vůz je servisován za paušální úhrady, měl by být použit prefix pro paušální servis.");
      setText("ZA_PAUSAL_INFO",id);
    }
    return true;
  }

  public boolean loadPartnerTridaOP(boolean reloadSlevy)
  {
    // Without reloadSlevy nothing is loaded, so every later "!reloadSlevy ||" always yields
    // loadZAOP(true) in practice.
    if (!reloadSlevy) return true;
    String partner=getFormText("PARTNER");
    sql.SqlImme("SELECT P_SLEVA,M_SLEVA,KATEG,KATP,P_PRIR FROM NZA46 WHERE KOD='"+sqlText(partner)+"'",5);
    setText("SLEVA_P",sql.SqlImmeNext()); 
    setText("SLEVA_M",sql.SqlImmeNext());
    String PAR_KATEG=sql.SqlImmeNext();
    String PAR_KATP=sql.SqlImmeNext();
    if (!enableOP)
    {
      setText("OP_KATEG",PAR_KATEG);
      setText("OP_KATP",PAR_KATP);
      // P_PRIR is the fifth column and is read only in this branch; with enableOP the value stays
      // unread in the result.
      setText("OP_P_PRIR",sql.SqlImmeNext());
    }

    String trida=getFormText("TRIDA");
    String pojistovna=getFormText("POJISTOVNA");
    String pojist=getFormText("POJIST");
    // An insurance case (POJIST "A") ignores the campaign entirely.
    String akce="A".equals(pojist) ? null : getFormText("AKCE");
    String sleva_poj=getFormText("SLEVA_POJ");
    boolean sleva_p_akce=false;
    boolean kat_p_akce=false;
    double p_sleva_poj=0;
    String s1,s2,s3,s4;
    if (!nullStr(pojistovna) && "A".equals(pojist))
    { // sleva prace pojistovny
      sql.SqlImme("SELECT P_SLEVA_POJ FROM NZA46 WHERE KOD='"+sqlText(pojistovna)+"'",1);
      p_sleva_poj=sql.SqlImmeNextDouble();
    }
    if (!nullStr(akce))
    {
      // DAT_UP is the reference date; nullvalue makes a missing DAT_OD or DAT_DO act as an open
      // bound.
      s1="#toDate["+ctDateTime.sDate2SQL(getFormText("DAT_UP"))+"]";
      sql.SqlImme("SELECT SLEVA_PRACE,KATP,PREFIXY,TRIDA FROM ZA_AKCE WHERE ("+s1+" between #nullvalue[DAT_OD,"+s1+"] AND #nullvalue[DAT_DO,"+s1+"]) AND KOD='"+sqlText(akce)+"'",4);
      if (sql.result())
      {
        s1=sql.SqlImmeNext();
        s2=sql.SqlImmeNext();
        s3=sql.SqlImmeNext();
        s4=sql.SqlImmeNext();
        // PREFIXY is a comma list; wrapping both sides in commas stops partial matches, e.g.
        // prefix "1" is not found in "11,12".
        if (!nullStr(s3) && ((","+s3+",").indexOf(","+getFormText("PREFIX")+",")==-1))
        {
          cApplet.errText("Akce není pro tento prefix povolena.");
          return false;
        }
        if (!nullStr(s4) && !s4.equals(trida))
        {
          cApplet.errText("Akce není pro tuto třídu povolena.");
          return false;
        }
        // Campaign values win over class discounts below: SLEVA_P and OP_KATP from the class are
        // applied only when the campaign gave none.
        sleva_p_akce=!nullStr(s1);
        kat_p_akce=!nullStr(s2);
        setText("SLEVA_P",s1);
        setText("OP_KATP",s2);
      }
    }

    if (!nullStr(trida))
    { // v prodeji je zadaná třída vozu, takže musíme mít zadanou i slevy dle těchto tříd
      sql.SqlImme("SELECT P_SLEVA,M_SLEVA,KATEG,KATP FROM NZA46_TRIDA WHERE PARTNER='"+sqlText(partner)+"' AND TRIDA='"+sqlText(trida)+"'",4);
      s1=sql.SqlImmeNext();
      s2=sql.SqlImmeNext();
      s3=sql.SqlImmeNext();
      s4=sql.SqlImmeNext();
      if (!nullStr(s1))
      {
        if (!sleva_p_akce)
          setText("SLEVA_P",s1);
      }
      if (!nullStr(s2))
        setText("SLEVA_M",s2);
      if (!nullStr(s3))
        setText("OP_KATEG",s3);
      if (!nullStr(s4))
      {
        if (!kat_p_akce)
          setText("OP_KATP",s4);
      }
    }
    // Type G forces both discounts to zero and skips the insurance discount.
    if ("G".equals(getText("TYP")))
    {
      setText("SLEVA_P","0");
      setText("SLEVA_M","0");
    }
    else
    {
      if ("A".equals(pojist))
      {
        if ("A".equals(sleva_poj))
        {
          // With SLEVA_POJ "A" the insurer discount is only a floor; otherwise it replaces
          // SLEVA_P, even when it is zero.
          if (p_sleva_poj>0 && p_sleva_poj>getDouble("SLEVA_P"))
            setDouble("SLEVA_P",p_sleva_poj);
        }
        else
          setDouble("SLEVA_P",p_sleva_poj);
      }
      if (nullField("SLEVA_P"))
        setText("SLEVA_P","0");
      if (nullField("SLEVA_M"))
        setText("SLEVA_M","0");
    }

    final String title=CDOK==0 ? origTitle : (origTitle+" - "+ROK+"/"+DDOK+"/"+PREFIX+"/"+CDOK);
    form.setTitle(title);

    // STARY_VUZ is cleared first so it is set again only when the age check below succeeds; the
    // test after it depends on that.
    setFormText("STARY_VUZ",null);
    if (!"A".equals(getFormText("STARY_ENABLE")) || "A".equals(pojist))
      return !reloadSlevy || loadZAOP(true);

    sql.SqlImme("SELECT CHK_STARY_VUZ FROM NZ175 WHERE KOD='"+sqlText(getFormText("PREFIX"))+"'",1);
    boolean chk_stary="A".equals(sql.SqlImmeNext());
    if (!chk_stary)
      return !reloadSlevy || loadZAOP(true);
    sql.SqlImme("SELECT HRANICE_STARI,STARI_SLEVA_M,STARI_KAT_M FROM NZ125_TRIDY WHERE KOD='"+sqlText(trida)+"'",3);
    if (sql.result())
    {
      double HRANICE_STARI=sql.SqlImmeNextDouble();
      String STARI_SLEVA_M=sql.SqlImmeNext();
      String STARI_KAT_M=sql.SqlImmeNext();
      if (!nullField("RMVYR") && HRANICE_STARI>0)
      {
        ctDateTime d1=new ctDateTime();
        ctDateTime d2=getDateTime("RMVYR");
        // Age in years using the mean year length, e.g. 1826 days gives about 5.0 years against
        // HRANICE_STARI.
        double years=d2.daysBefore(d1)/365.242;
        if (years>=HRANICE_STARI)
        {
          setFormDouble("STARY_VUZ",HRANICE_STARI);
          if (!nullStr(STARI_KAT_M))
            setText("OP_KATEG",STARI_KAT_M);
          if (!nullStr(STARI_SLEVA_M))
            setText("SLEVA_M",STARI_SLEVA_M);
          form.setTitle(title+" ...vůz starší "+(int)HRANICE_STARI+" let...");
        }
      }
    }
    // An old vehicle falls back to the insurer labour discount, which is zero when no insurer
    // applies.
    if (!nullStr(getFormText("STARY_VUZ")))
      setDouble("SLEVA_P",p_sleva_poj);
    return !reloadSlevy || loadZAOP(true);
  }

  public boolean evalPARTNER()
  {
    if (nullField("PARTNER"))
      return true;
    return evalPARTNER_JUNO() && evalPartner();
  }

  protected boolean evalPartner()
  {
    String partner=getFormText("PARTNER");
    sql.SqlImme("SELECT PRODEJ,P_SLEVA,M_SLEVA,POZN FROM NZA46 WHERE KOD='"+sqlText(partner)+"'",4);
    String prod=sql.SqlImmeNext();
    if ("N".equals(prod))
    {
      cApplet.errMsg("vf_prodzak");
      return false;
    }
    setText("SLEVA_P",sql.SqlImmeNext()); 
    setText("SLEVA_M",sql.SqlImmeNext());
    String pozn=sql.SqlImmeNext();
    setPRIR_MP();
    // Partner discounts are read first, then loadPartnerTridaOP overwrites them with the class,
    // campaign and insurance rules.
    if (!loadPartnerTridaOP(true))
      return false;
    if ("V".equals(prod))
    {
      applet.warnText("Prodej s varováním: "+pozn+".");
    }
    cEdit e=(cEdit)getControl("ADRESA");
    if (!e.evalRelation()) return false;
    evalAdr(true,true);
    setInt("SPLATNOST",cVFEval.getSPLAT(partner,getText("UHRADA")));
    KONTAKT.setSelectOptions("SELECT NAZEV FROM CRM_CONTACTS WHERE PARTNER='"+sqlText(partner)+"'",false);
    // Short-circuits: the credit check runs only after row discounts are updated, and evalSP only
    // if credit passes.
    return evalSLEVA_P() && checkPartnerKredit(getText("PARTNER"),getText("UHRADA")) && evalSP();
  }

  /**
   * Sets every ZA06 row's SLEVA_P to the form default and recomputes its prices, skipping rows that
   * already match. On a failed scroll or write it stops, leaves the cursor there and returns false;
   * endAction always runs.
   */
  boolean evalSLEVA_P()
  {
    boolean res=true;
    setBrowse(ZA06);
    try
    {
      double S=getDefaultSleva_P();
      
      int r=ZA06.totalRows();
      int c=ZA06.colID("SLEVA_P");
      int rc=ZA06.rowCurrent();
      int cc=ZA06.colCurrent();
      for (int i=0; i<r; i++)
      {
        if (S==cApplet.string2double(ZA06.getTableText(i,c)))
          continue;
        if (!ZA06.scrollTo(i,cc))
        {
          res=false;
          break;
        }
        if (!ZA06.setColText(c,""+S))
        {
          res=false;
          break;
        }
        ZA06_cenapocet();
      }
      if (res)
        ZA06.scrollTo(rc,cc);
      ZA06.getTable().repaint();
    }
    catch (Exception e)
    {
      res=false;
    }
    finally
    {
      endAction();
    }
    return res;
  }

  void evalAdr(boolean kont,boolean sid)
  {
    String a[];
    if (sid)
    {
      // Two queries separated by ~ in one batch: the seat address first, then the delivery address
      // with the contact name.
      a=sql.SqlImmeBatch("SELECT ULICE,PSC,MISTO FROM NZA47 WHERE A_KOD="+getInt("SIDLO")+"~SELECT ULICE,PSC,MISTO,B.JMENO FROM NZA47 A,NZA48 B WHERE #=[A.KONTAKT,B.A_KOD] AND A.A_KOD="+getInt("ADRESA"));
      sql.SqlImmeSetBatchResult(a[0]);
      setText("N_SIDLO",sql.SqlImmeNext()+", "+sql.SqlImmeNext()+" "+sql.SqlImmeNext());
      sql.SqlImmeSetBatchResult(a[1]);
    }
    else
      sql.SqlImme("SELECT ULICE,PSC,MISTO,B.JMENO FROM NZA47 A,NZA48 B WHERE #=[A.KONTAKT,B.A_KOD] AND A.A_KOD="+getInt("ADRESA"),4);
    // Only the first three columns go into N_ADRESA; the contact name JMENO is fetched but not
    // read here.
    setText("N_ADRESA",sql.SqlImmeNext()+", "+sql.SqlImmeNext()+" "+sql.SqlImmeNext());
  }

  boolean evalSPZ()
  { // vraci true pro prazdnou nebo nalezenou spz, false pokud nenalezena
    String s=getText("SPZ");
    if (nullStr(s))
      return true;
    // Separators are removed, so the mask matches a stored plate written with or without them.
    s=cApplet.strReplace(s,"-","");
    s=cApplet.strReplace(s," ","");
    s=cApplet.strReplace(s,"/","");
    if (nullStr(s))
      return true;
    int len=s.length();
    // Capacity 2*len fits len characters plus len-1 separators, so the buffer never overflows even
    // though the last slot stays unused.
    char[] ns=new char[2*len]; // aby tam byly %
    char[] os=s.toCharArray();
    int j=0;
    for (int i=0; i<len; i++)
    {
      if (i>0) ns[j++]='%';
      ns[j++]=os[i];
    }
    String mask=new String(ns,0,j);
    sql.SqlImme("SELECT B.VYR_CIS FROM SC01_FORD A, SC01 B WHERE A.FORD LIKE '"+sqlText(mask)+"' AND (A.ID=B.ID)",1);
    if (sql.result())
    {
      setText("VIN",sql.SqlImmeNext());
      setText("OB_KEY",getText("VIN"));
      return true;
    }
    return false;
  }

  boolean loadObjekt()
  {
    // All child browses are emptied before the new object filter is set, so rows of the previous
    // object never remain.
    ZA06.clear();
    ZA04.clear();
    ZA04_MAT.clear();
    ZA01_MAT.clear();
    ZA01_SUB.clear();
    checkBrowseVisibility();
    ZA06.setPersistantWhereAndOrder("ZA05.IDOBJ="+getInt("IDOBJ"),"A.ORD");
    loadPrislusenstvi();
    return true;
  }

  boolean evalObjektSPEC(long cur)
  {
    sql.SqlImme("SELECT FORD,PRISLUS,RMPROD,RMVYR,KM,PHM,STK,MODEL_POPIS,BARVA,TYP_KAROS,EMAIL,TELEFON FROM SC01_FORD WHERE ID="+getInt("OBJEKT"),12);
    boolean f=sql.result();
    setText("SPZ",    sql.SqlImmeNext());
    setText("PRISLUS",sql.SqlImmeNext());
    setText("RMPROD", sql.SqlImmeNext());
    setText("RMVYR",  sql.SqlImmeNext());
    setText("KM",     sql.SqlImmeNext());
    setText("PHM",    sql.SqlImmeNext());
    setText("STK",    sql.SqlImmeNext());
    setText("MODEL_POPIS",sql.SqlImmeNext());
    setText("BARVA",sql.SqlImmeNext());
    setText("TYP_KAROS",sql.SqlImmeNext());
    setText("EMAIL",sql.SqlImmeNext());
    setText("TELEFON",sql.SqlImmeNext());
    loadPrislusenstvi();
    return f;
  }

  void loadPrislusenstvi()
  {
    PRISLUSENSTVI.clear();
    // PRISLUS holds accessory codes separated by ^; each code is stored as both key and value, so
    // duplicates collapse.
    String[] a=cApplet.strTokenize(getText("PRISLUS"),"^");
    if (a!=null) 
    {
      for (int i=0; i<a.length; i++)
        PRISLUSENSTVI.put(a[i],a[i]);
    }
    prislTable.setModel(new PrislModel(this));
  }

  public void onNew()
  {
    super.onNew();
    if (inForm())
    {
      // Starting value for a counter kept on the instance.
      animCount=14;

      // Cached row identifiers are reset so a new document does not reuse the previous one's
      // browse state.
      rwdZA01_SUB=null;
      rwdZA01_MAT=null;
      rwdZA04_MAT=null;
      rwdZA04=null;
      rwdZA06=null;

      PRISLUSENSTVI.clear();
      prislTable.setModel(new PrislModel(this));
      prislTable.setEnabled(true);

      sql.SqlImme("SELECT KOD FROM NZ401 WHERE SYSTNAME='"+sqlText(cApplet.USER.toUpperCase())+"'",1);
      setText("PRAC",sql.SqlImmeNext()); 
      if (enableOP)
        setText("ENABLE_OP","1");

      // When opened from a ZA00 record, the VIN is preferred over the plate to find the vehicle; a
      // failure only shows a message and filling continues.
      String ZR=getText("ZA00_ROWID");
      if (!nullStr(ZR))
      {
        sql.SqlImme("SELECT PARTNER,MODEL,VIN,SPZ,OPRAVA,RMVYR,KM FROM ZA00 WHERE #toStr[ROWID]='"+sqlText(ZR)+"'",7);
        String _p=sql.SqlImmeNext();
        String _m=sql.SqlImmeNext();
        String _v=sql.SqlImmeNext();
        String _s=sql.SqlImmeNext();
        String _o=sql.SqlImmeNext();
        String _r=sql.SqlImmeNext();
        String _k=sql.SqlImmeNext();
        if (!nullStr(_v))
        {
          setText("VIN",_v);
          getEdit("VIN").evalRelation();
          if (!evalVINSPZ(_v,"VIN"))
            cApplet.okBox("VIN nebyl nalezen.","Chyba");
        }
        else
        {
          setText("SPZ",_s);
          if (!evalVINSPZ(_s,"SPZ"))
            cApplet.okBox("VIN nebyl nalezen.","Chyba");
        }
        setText("RMVYR",_r);
        setText("KM",_k);
        setText("PARTNER",_p);
        getEdit("PARTNER").evalRelation();
        evalPARTNER();
        setText("MODEL",_m);
        getEdit("MODEL").evalRelation();
        setText("POPIS",_o);
        loadPrislusenstvi();
        getEdit("ADRESA").evalRelation();
        evalAdr(false,false);
      }

      if (!ZAslevyAccess)
      {
        getControl("SLEVA_P").setEnabled(false);
        getControl("PRIR_P").setEnabled(false);
      }
      if (!SVslevyAccess)
      {
        getControl("SLEVA_M").setEnabled(false);
        getControl("PRIR_M").setEnabled(false);
      }
      setEnabledList(ZAstartAccess,"DAT_ZAHAJ");
      if (PO_PRV!=null)
        PO_PRV.setEnabled(false);
      if (PB_OP!=null)
        PB_OP.setEnabled(false);
      if (!acmGranted("ES|ZA_NAH"))
        getControl("POV_NAH").setEnabled(false);
      if (!acmGranted("ES|ZA_PRAC"))
        getControl("POV_PRAC").setEnabled(false);
    }
    else if (browse==ZA06)
    {
      // For a new work row with no operation code, the row discount starts from the form discount.
      if (browse!=null && cApplet.nullStr(getText("UKON")))
        setDouble("SLEVA_P",getDefaultSleva_P());
    }
  }

  double getDefaultSleva_P() 
  {
    return getFormDouble("SLEVA_P");
  }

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
        CheckTable table;
        class CheckTable extends JTable{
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
            table = new CheckTable();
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
                double servisPrace=XF.ARGDOUBLE(4);
                double servisMaterial=XF.ARGDOUBLE(5);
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

    /**
     * Lets the user pick a current ECAT basket and copies its FCJ items, parts, labour and fluids
     * into ZA04, ZA04_MAT and ZA04_FLUID; EcatImporting is true only while rows are being added.
     */
    void loadECAT()
    {
   
        // uz vloadene
        String sql1="SELECT ID,VIN,PARTNER FROM ECAT_ORDER ";
        
        // jen aktualni kosiky
        String add="DATUM>=#today[]";
        // kosiky se vybranym VINem
        String vin=getText("VIN");
        // Single quotes are doubled so the VIN stays one SQL string literal.
        if (!nullStr(vin)) add=cApplet.strcat(add," AND ","VIN='"+vin.replace("'","''")+"'");
        
        if (add!=null) sql1=sql1+" WHERE "+add;
        
        sql.SqlImmeRows(sql1,3,-1);
        sql1=null;
        Vector vec=new Vector();
        while (sql.result())
        {
            String[] item=new String[2]; 
            item[0]=sql.SqlImmeNext();
            item[1]=sql.SqlImmeNext();
            // dopln VIN a PARTNERa
            
            String partner=sql.SqlImmeNext();
          
            // The choice list is "~"-separated PARTNER/VIN pairs in the same order as vec, so the
            // chosen index picks the matching basket id.
            sql1=cApplet.strcat(sql1,"~",partner+"/"+item[1]);
            vec.add(item);
            sql.fetchNext();
        }
        // sql1 stays null only when no basket row was read.
        if (sql1==null)
        {
            cApplet.errText("Nebyly nalezeny \u017e\u00e1dn\u00e9 aktu\u00e1ln\u011b importovan\u00e9 ko\u0161\u00edky.");
            return;
        }
        boolean done=applet.inputChoice(sql1,"Vyberte pros\u00edm ko\u0161\u00edk");
        // Cancelling the choice leaves the browses untouched and EcatImporting false.
        if (!done) return;
        
        
        EcatImporting=true;
        
        String[] item=(String[])vec.get(applet.inputChoiceItemIndex);
        
        String id=item[0];
        String skupina=null;
        
        
        vec.clear();
        sql.SqlImmeRows("SELECT ECAT_ORDER_LABOUR.LON11,ECAT_ORDER_LABOUR.TIME,ECAT_ORDER_LABOUR.PRICE_UNIT,ECAT_ORDER_LABOUR.COMPLEX_CODE,ECAT_ORDER_LABOUR.COMPLEX_RATE,ECAT_ORDER_FCJ.FCJ FROM ECAT_ORDER_LABOUR, ECAT_ORDER_FCJ WHERE #=[ECAT_ORDER_LABOUR.FCJ,ECAT_ORDER_FCJ.ID]  AND ECAT_ORDER_LABOUR.ORDER_ID="+id,6,-1);
        
        while (sql.result())
        {
            String[] labourItem=new String[6];
            labourItem[0]=sql.SqlImmeNext(); // LON
            labourItem[1]=sql.SqlImmeNext(); // TIME
            labourItem[2]=sql.SqlImmeNext(); // PRICE_UNIT
            labourItem[3]=sql.SqlImmeNext(); // COMPLEX_CODE
            labourItem[4]=sql.SqlImmeNext(); // COMPLEX_RATE
            labourItem[5]=sql.SqlImmeNext(); // FCJ
            
            // oprav LON, aby vypadal jako v ZA
             String lon=labourItem[0];
            if (lon!=null&&lon.length()==11)
            {
                // skupina keeps the group of the last 11-char LON read and is reused by every
                // setFCJ call below, so it stays null when no labour row has such a LON.
                skupina=lon.substring(6, 8);
                // Rewrites an 11-char LON as first 6 chars, space, chars 6-8, space, last 3, e.g.
                // "ABCDEF12XYZ" becomes "ABCDEF 12 XYZ"; other lengths stay as read.
                lon=lon.substring(0, 6)+" "+skupina+" "+lon.substring(8, 11);
                labourItem[0]=lon;
            }
            
            vec.add(labourItem);
            sql.fetchNext();
        }
        // The labour rows are parked here so vec can be reused for the FCJ and parts queries; they
        // are only added to ZA04 after the parts.
        Vector labourItems=vec;
        
        vec=new Vector();
        
        sql.SqlImmeRows("SELECT FCJ,PRICE FROM ECAT_ORDER_FCJ WHERE ORDER_ID="+id,2,-1);
        
        while (sql.result())
        {
            String[] fcjItem=new String[2];
            fcjItem[0]=sql.SqlImmeNext();
            fcjItem[1]=sql.SqlImmeNext();
            vec.add(fcjItem);
            sql.fetchNext();
        }
        
       int max=vec.size();
        // Each FCJ of the order becomes one ZA04 row priced at one unit of its PRICE, added before
        // the labour rows.
        for (int i=0;i<max;i++)
        {
           
           // A row is filled only when addRow succeeds; otherwise that item is skipped.
           if (ZA04.addRow())
           {
               String[] fcjItem=(String[])vec.get(i);
               setFCJ(fcjItem[0],skupina,ZA04);
               // setFCJ has just filled TC_KOD, so its code is moved into UKON and TC_KOD is
               // cleared for the FCJ summary row.
               ZA04.setNamedColText("UKON",ZA04.getNamedColText("TC_KOD"));
               ZA04.setNamedColText("TC_KOD","");
               ZA04.setNamedColText("ODHAD_MJ",fcjItem[1]);
               ZA04.setNamedColText("POCET","1");
               ZA04.setNamedColText("NORMA","1");
               ZA04.setNamedColText("ODHAD",fcjItem[1]);
           }
        }
        
        vec.clear();
        sql.SqlImmeRows("SELECT ECAT_ORDER_PARTS.SPN,ECAT_ORDER_PARTS.QUANTITY,ECAT_ORDER_PARTS.PRICE_UNIT,ECAT_ORDER_FCJ.FCJ FROM ECAT_ORDER_PARTS, ECAT_ORDER_FCJ   WHERE #=[ECAT_ORDER_PARTS.FCJ,ECAT_ORDER_FCJ.ID] AND   ECAT_ORDER_PARTS.ORDER_ID="+id,4,-1);
        while (sql.result())
        {
            String[] partItem=new String[4];
            partItem[0]=sql.SqlImmeNext(); // KOD_MAT
            partItem[1]=sql.SqlImmeNext(); // POCET 
            partItem[2]=sql.SqlImmeNext(); // ODHAD_MJ
            partItem[3]=sql.SqlImmeNext(); // FCJ kvuli TC_KOD
            
            
            vec.add(partItem);
            sql.fetchNext();
        }
        max=vec.size();
        
        for (int i=0;i<max;i++)
        {
           
           if (ZA04_MAT.addRow())
           {
               String[] partItem=(String[])vec.get(i);
               ZA04_MAT.setNamedColText("KOD_MAT",partItem[0]);
               ZA04_MAT.setNamedColText("ODHAD_MJ",partItem[2]);
               ZA04_MAT.setNamedColText("POCET",partItem[1]);
               // ODHAD is quantity times unit price, e.g. 3 x 12.50 gives 37.50, rounded to 2
               // decimals.
               ZA04_MAT.setNamedColText("ODHAD",cApplet.formatDouble((cApplet.string2double(partItem[1])*cApplet.string2double(partItem[2])),2));
                setFCJ(partItem[3],skupina,ZA04_MAT); 
           }
            
        }
        
        vec=labourItems; // prace
        
        max=vec.size();
        
        for (int i=0;i<max;i++)
        {
           
           if (ZA04.addRow())
           {
               String[] labourItem=(String[])vec.get(i);
               ZA04.setNamedColText("UKON",labourItem[0]);
               ZA04.setNamedColText("ODHAD_MJ",labourItem[4]);
               ZA04.setNamedColText("POCET","1");
               ZA04.setNamedColText("NORMA",labourItem[1]);
               ZA04.setNamedColText("ODHAD",labourItem[2]);
               
                setFCJ(labourItem[5],skupina,ZA04);
           }
            
        }
        
        
        vec.clear();
        sql.SqlImmeRows("SELECT ECAT_ORDER_FLUID.CODE,ECAT_ORDER_FLUID.FLD,ECAT_ORDER_FLUID.NAME,ECAT_ORDER_FLUID.QUANTITY,ECAT_ORDER_FLUID.PRICE,ECAT_ORDER_FCJ.FCJ FROM ECAT_ORDER_FLUID, ECAT_ORDER_FCJ WHERE ECAT_ORDER_FLUID.FCJ=ECAT_ORDER_FCJ.ID AND ECAT_ORDER_FLUID.ORDER_ID="+id,6,-1);
        while (sql.result())
        {
            String[] fluidItem=new String[6];
            fluidItem[0]=sql.SqlImmeNext(); // CODE
            fluidItem[1]=sql.SqlImmeNext(); // FLD
            fluidItem[2]=sql.SqlImmeNext(); // NAME
            fluidItem[3]=sql.SqlImmeNext(); // QUANTITY
            fluidItem[4]=sql.SqlImmeNext(); // PRICE
            fluidItem[5]=sql.SqlImmeNext(); // FCJ
           
            
            
            vec.add(fluidItem);
            sql.fetchNext();
        }
        max=vec.size();
        
        for (int i=0;i<max;i++)
        {
           
           if (ZA04_FLUID.addRow())
           {
               
               
                String[] fluidItem=(String[])vec.get(i);
                ZA04_FLUID.setNamedColText("CODE",fluidItem[0]);
                ZA04_FLUID.setNamedColText("FLD",fluidItem[1]);
                ZA04_FLUID.setNamedColText("NAME",fluidItem[2]);
                ZA04_FLUID.setNamedColText("QUANTITY",fluidItem[3]);
                // Unit price is total price over quantity, e.g. 100 / 4 gives 25.00000; a zero
                // quantity yields a non-finite value.
                double pu=cApplet.string2double(fluidItem[4])/cApplet.string2double(fluidItem[3]);
                ZA04_FLUID.setNamedColText("PRICE_UNIT",cApplet.formatDouble(pu, 5));
                ZA04_FLUID.setNamedColText("PRICE",fluidItem[4]);
                setFCJ(fluidItem[5],skupina,ZA04_FLUID);
           }
            
        }
        
        
        EcatImporting=false;
        PLAN_soucty();
    }
    
    /**
     * Writes a TC_KOD into the current row of br; FCJ values that are null or not 8 characters
     * leave the row unchanged.
     */
    void setFCJ(String fcj, String skupina, cBrowse br)
    {
        
        // TC_KOD se nastavi jen z osmimistneho FCJ
        if (fcj==null||fcj.length()!=8) return;
        
        // Builds "T" + first 5 FCJ chars + space + skupina + space + last 3, e.g. "12345678" with
        // group "07" gives "T12345 07 678"; with no group (null) the group part is empty.
        String tcms="T"+fcj.substring(0,5)+" "+cApplet.defStr(skupina)+" "+fcj.substring(5,8); 
        
        br.setNamedColText("TC_KOD", tcms);
    }
}
