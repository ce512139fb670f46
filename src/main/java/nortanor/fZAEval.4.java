package nortanor;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import juno.cDokEval;
import juno.cDokForm;
import juno.cSkLib;

public class fZAEval extends cDokEval implements PF.TabbedPaneListener {
  boolean EcatImporting = false;
  cBrowse ZA06;

  private static String sqlText(String s) {
    return s == null ? null : s.replace("'", "''");
  }
  
  // ---------------------------------- ZALOZKA 1 
  public boolean ZA04_onValidate(String item) {
    if (item.equals("UKON")) {
      // Insured orders get no discount on the item.
      if ("A".equals(getFormText("POJIST")))
        setDouble("SLEVA_P",0);
      setDouble("PRIR_P",getFormDouble("OP_P_PRIR"));
      // The price is loaded before components are added. The component step is skipped during an
      // ECAT import.
      if (!ZA06_kalkCena(getText("UKON"), true, false, true)) return false;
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
    // price and the flags.
    std_cena = sql.SqlImmeNextDouble();
    String mj = sql.SqlImmeNext();
    setDouble(colCENA_MJ, std_cena);
    if (!_za04) setText("MJ", mj);
    if (!keepnorma) setDouble("NORMA", sql.SqlImmeNextDouble());
    else            sql.SqlImmeNextDouble();
    if (!_za04) {
      setDouble("DPHP", DPHskup2proc(sql.SqlImmeNextInt()));
      setText("MJFA", sql.SqlImmeNext());
    } else {
      sql.SqlImmeNext();
      sql.SqlImmeNext();
    }  
    if ("A".equals(sql.SqlImmeNext())) {
      applet.okBox("Položka '<b>"+u+"</b>' je zablokována.","Chyba");
      return false;  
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
        if (d != 0.0) setDouble("CENA_HD_VYK",d);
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
      setDouble("PRIR_P",getFormDouble("OP_P_PRIR"));
      return ZA06_kalkCena(getText("UKON"),true,false,false);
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
      // avoid dividing by zero. SLEVA_P of 100 still divides by zero here.
      setDouble("CENA_MJ", getDouble("CENA_SKUT")*10000/((100+getDouble("PRIR_P"))*(100-getDouble("SLEVA_P"))) / d);
      ZA06_cenapocet();
    }
    else if ("CENA_FAKT".equals(item)) {
      double d;
      if ((d = getDouble("PMJFAKT")) == 0) {
        setDouble("PMJFAKT",1);
        d = 1;
      }
      // Same back-calculation as for CENA_SKUT, but based on the invoiced quantity PMJFAKT.
      setDouble("CENA_MJ", getDouble("CENA_FAKT")*10000/((100+getDouble("PRIR_P"))*(100-getDouble("SLEVA_P"))) / d);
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
        String TP = getText("PLAN");
        TP.indexOf(tp);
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
    
  private boolean evalPausalVuzError;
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
    "A".equals(getFormText("POJIST"));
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

}
