package nortanor;
import fastx.FastXSql;
import fastx.ctDateTime;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cControl;
import freelance.cEdit;
import freelance.cForm;
import java.util.HashMap;
import juno.cDokEval;
import juno.cLocMenu;
import juno.cVFEval;

public class fZAEval extends cDokEval implements PF.TabbedPaneListener
{
  public static boolean enableOP;
  String rwdZA06;
  String rwdZA04;
  String rwdZA04_MAT;
  String rwdZA01_MAT;
  String rwdZA01_SUB;
  HashMap PRISLUSENSTVI=new HashMap();
  cBrowse ZA06;
  cBrowse ZA04;
  cBrowse ZA04_MAT;
  cBrowse ZA01_MAT;
  cBrowse ZA01_SUB;
  PrislTable prislTable;
  cEdit KONTAKT;
  cControl PO_PRV;
  boolean SVslevyAccess=true;
  boolean ZAslevyAccess=true;
  boolean ZAstartAccess=true;
  private boolean evalPausalVuzError;
  cButton PB_OP;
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
    int MAX_KM=sql.SqlImmeNextInt();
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
    String[] a;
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
    setPRIR_MP();
    String partner=getFormText("PARTNER");
    sql.SqlImme("SELECT PRODEJ,P_SLEVA,M_SLEVA,POZN FROM NZA46 WHERE KOD='"+sqlText(partner)+"'",4);
    String prod=sql.SqlImmeNext();
    setText("SLEVA_P",sql.SqlImmeNext()); 
    setText("SLEVA_M",sql.SqlImmeNext());
    String pozn=sql.SqlImmeNext();
    // Partner discounts are read first, then loadPartnerTridaOP overwrites them with the class,
    // campaign and insurance rules.
    if (!loadPartnerTridaOP(true))
      return false;
    if ("N".equals(prod))
    {
      cApplet.errMsg("vf_prodzak");
      return false;
    }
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
   * Sets every ZA06 row's SLEVA_P to the form default, skipping rows that already match. On a
   * failed scroll or write it stops, leaves the cursor there and returns false; endAction always
   * runs.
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
    // The strReplace results are not assigned, so these calls leave s as it was and the mask is
    // built from the text as typed.
    cApplet.strReplace(s,"-","");
    cApplet.strReplace(s," ","");
    cApplet.strReplace(s,"/","");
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
}
