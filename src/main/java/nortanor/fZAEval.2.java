package nortanor;

import fastx.FastX;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;
import juno.cDokEval;
import juno.cDokForm;
import juno.cJunoEval;
import juno.cLocMenu;
import juno.fRE;

public class fZAEval extends cDokEval implements PF.TabbedPaneListener
{
  // browses
  cBrowse ZA06;
  cBrowse ZA04;
  cBrowse ZA04_MAT;
  cBrowse ZA04_FLUID;
  cBrowse ZA01_MAT;
  cBrowse ZA01_SUB;
  
  boolean matEdit;
  boolean fluidEdit;
  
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
    else if (menu.menuId == 70000)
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
          String dp = (String) cDokForm.dokPrints.get("ZA");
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
            
}
