/*
 * Extends the inherited partner search with two blocks of vehicle criteria, A and B, and turns
 * each block into a SQL subquery that restricts NZA46.KOD. onCreate binds each block's controls by
 * name, and onNew refreshes both tAutoFindExtra pickers. resolveQueries asks resolveEA0 and then
 * resolveEB0 for a condition and passes each non-null one to addToQuery. Both resolvers share the
 * vehicle fields filled by their picker search, the StringBuffer r, and the table prefix EA0 that
 * the DU, VY and SL helpers read. A block adds nothing when its IGNORE field holds "A" or when
 * none of its criteria are filled.
 */
package nortanor;

import fastx.ctDateTime;

import freelance.cCheckBox;
import freelance.cEdit;

import nortanor.auta.tAutoFindExtra;

public class fBUI_PARTNER_SEARCH extends juno.business.fBUI_PARTNER_SEARCH {

  // Forma partnera - Najdi propercie
  tAutoFindExtra EXTRA;
  tAutoFindExtra EB_EXTRA;
  
  // Forma partnera - A0
  cEdit EA_PRODAVAC
        ,U1,U2,U3
        ,DU1,DU2,DU3
        ,DU1D,DU2D,DU3D
        ,V1,V2,V3
        ,S1,S2,S3;
  /**
   * Each group has three rows, and each row pairs an edit with a checkbox. A ticked checkbox turns
   * that row's IN into NOT IN.
   */
  cCheckBox NU1,NU2,NU3
           ,NV1,NV2,NV3
           ,NS1,NS2,NS3;

  /**
   * Block B mirrors block A control by control and is bound to the EB_-prefixed names.
   */
  cEdit EB_PRODAVAC
        ,BU1,BU2,BU3
        ,BDU1,BDU2,BDU3
        ,BDU1D,BDU2D,BDU3D
        ,BV1,BV2,BV3
        ,BS1,BS2,BS3;
  cCheckBox BNU1,BNU2,BNU3
           ,BNV1,BNV2,BNV3
           ,BNS1,BNS2,BNS3;
           
  // Pro sestaveni dotazu
  StringBuffer r;
  /**
   * EA0 is the prefix that DU, VY and SL read. It must be "EA0" while block A is built and is
   * switched to "EB0" only inside resolveEB0. The vehicle fields after it hold the latest picker
   * search, and each resolver overwrites them.
   */
  String EA0="EA0"
         ,VYROBCE,ZMODEL,MODEL,PROVEDENI,ROK1,ROK2,KAROSERIE,MOTOR,PALIVO,PREVODOVKA,VERZE;
  /**
   * Prefix that resolveEB0 uses directly for its own table references; nothing reassigns it.
   */
  String EB0="EB0";

  /**
   * Controls are looked up only when inForm() is true; otherwise every control field stays null.
   */
  public void onCreate(String name){
    super.onCreate(name);
    if(inForm()){
      EXTRA=(tAutoFindExtra)form.getComponent("EA_AUTOFINDEXTRA");
      EA_PRODAVAC=getEdit("EA_PRODAVAC");
      U1=getEdit("EA_U1");
      U2=getEdit("EA_U2");
      U3=getEdit("EA_U3");
      V1=getEdit("EA_V1");
      V2=getEdit("EA_V2");
      V3=getEdit("EA_V3");
      S1=getEdit("EA_S1");
      S2=getEdit("EA_S2");
      S3=getEdit("EA_S3");
      DU1=getEdit("EA_DU1");
      DU2=getEdit("EA_DU2");
      DU3=getEdit("EA_DU3");
      DU1D=getEdit("EA_DU1D");
      DU2D=getEdit("EA_DU2D");
      DU3D=getEdit("EA_DU3D");
      NU1=(cCheckBox)getControl("EA_NU1");
      NU2=(cCheckBox)getControl("EA_NU2");
      NU3=(cCheckBox)getControl("EA_NU3");
      NV1=(cCheckBox)getControl("EA_NV1");
      NV2=(cCheckBox)getControl("EA_NV2");
      NV3=(cCheckBox)getControl("EA_NV3");
      NS1=(cCheckBox)getControl("EA_NS1");
      NS2=(cCheckBox)getControl("EA_NS2");
      NS3=(cCheckBox)getControl("EA_NS3");
      EB_EXTRA=(tAutoFindExtra)form.getComponent("EB_AUTOFINDEXTRA");
      EB_PRODAVAC=getEdit("EB_PRODAVAC");
      BU1=getEdit("EB_U1");
      BU2=getEdit("EB_U2");
      BU3=getEdit("EB_U3");
      BV1=getEdit("EB_V1");
      BV2=getEdit("EB_V2");
      BV3=getEdit("EB_V3");
      BS1=getEdit("EB_S1");
      BS2=getEdit("EB_S2");
      BS3=getEdit("EB_S3");
      BDU1=getEdit("EB_DU1");
      BDU2=getEdit("EB_DU2");
      BDU3=getEdit("EB_DU3");
      BDU1D=getEdit("EB_DU1D");
      BDU2D=getEdit("EB_DU2D");
      BDU3D=getEdit("EB_DU3D");
      BNU1=(cCheckBox)getControl("EB_NU1");
      BNU2=(cCheckBox)getControl("EB_NU2");
      BNU3=(cCheckBox)getControl("EB_NU3");
      BNV1=(cCheckBox)getControl("EB_NV1");
      BNV2=(cCheckBox)getControl("EB_NV2");
      BNV3=(cCheckBox)getControl("EB_NV3");
      BNS1=(cCheckBox)getControl("EB_NS1");
      BNS2=(cCheckBox)getControl("EB_NS2");
      BNS3=(cCheckBox)getControl("EB_NS3");
    }
  }
  
  public void onNew(){
    super.onNew();
    if(!inForm())return;
    EXTRA.refresh(false);
    EB_EXTRA.refresh(false);
  }
    
  public void resolveQueries(){
    // Inherited conditions come first. Each block's condition is added only when its resolver
    // returns non-null.
    super.resolveQueries();
    String r=resolveEA0();
    if(r!=null)addToQuery(r);
    r=resolveEB0();
    if(r!=null)addToQuery(r);
  }
  
  String resolveEA0(){
    // The prefix is reset on entry so that DU, VY and SL target EA0 tables even if an earlier
    // resolveEB0 left it at "EB0".
    EA0="EA0";
    if("A".equals(getText("EA_IGNORE")))return null;
    r=new StringBuffer();
    // Fills the vehicle fields from EXTRA; every condition below reads them.
    autoFindExtra_Search();
    String p=EA_PRODAVAC.getText();
    if(!nullStr(p)){
      if(r.length()>0)r.append(" AND ");
      // Single quotes in the seller text are doubled so the value stays inside the SQL literal.
      r.append("("+EA0+"1.KOSO='"+p.replaceAll("'","''")+"')");
    }
    String w=null;
    // Only the most specific vehicle level is set. VERZE or PROVEDENI start w, which is a filter
    // on NZ137 itself. MODEL, ZMODEL or VYROBCE instead add a joined subquery straight to r and
    // leave w null.
    if(VERZE!=null)
      w="KOD='"+sqlStr(VERZE)+"'";
    else if(PROVEDENI!=null)
      w="KPRO='"+sqlStr(PROVEDENI)+"'";
    else if(MODEL!=null){
      if(r.length()>0)r.append(" AND ");
      r.append(EA0+"1.KMOD IN (SELECT A.KOD FROM NZ137 A,NZ192 B WHERE A.KPRO=B.KOD AND B.KZNA='"+sqlStr(MODEL)+"')");
    }
    else if(ZMODEL!=null){
      if(r.length()>0)r.append(" AND ");
      r.append(EA0+"1.KMOD IN (SELECT A.KOD FROM NZ137 A,NZ192 B,NZ136 C WHERE A.KPRO=B.KOD AND B.KZNA=C.KOD AND C.KZMO='"+sqlStr(ZMODEL)+"')");
    }  
    else if(VYROBCE!=null){
      if(r.length()>0)r.append(" AND ");
      r.append(EA0+"1.KMOD IN (SELECT A.KOD FROM NZ137 A,NZ192 B,NZ136 C WHERE A.KPRO=B.KOD AND B.KZNA=C.KOD AND C.KOZN='"+sqlStr(VYROBCE)+"')");
    }    
    if(KAROSERIE!=null){
      // Each extra filter is appended to w with AND, and an empty w is started when none exists
      // yet. For example, PROVEDENI "P1" plus MOTOR "M" gives w = KPRO='P1' AND KMOT='M'.
      w=w!=null ? w+" AND " : "";
      w+="KTKA='"+sqlStr(KAROSERIE)+"'";
    }
    if(MOTOR!=null){
      w=w!=null ? w+" AND " : "";
      w+="KMOT='"+sqlStr(MOTOR)+"'";
    }
    if(PREVODOVKA!=null){
      w=w!=null ? w+" AND " : "";
      // The first character goes to TPRE and the second to PSTU, so PREVODOVKA must be at least
      // two characters long or substring throws. "XY" gives TPRE='X' AND PSTU='Y'.
      w+="TPRE='"+sqlStr(PREVODOVKA.substring(0,1))+"' AND PSTU='"+sqlStr(PREVODOVKA.substring(1,2))+"'";
    }
    if(PALIVO!=null){
      w=w!=null ? w+" AND " : "";
      w+="KMOT IN (SELECT KOD FROM NZ122 WHERE TYPA='"+sqlStr(PALIVO)+"')";
    }
    if(ROK1!=null){
      w=w!=null ? w+" AND " : "";
      w+="ROKM>='"+sqlStr(ROK1)+"'";
    }
    if(ROK2!=null){
      w=w!=null ? w+" AND " : "";
      w+="ROKM<='"+sqlStr(ROK2)+"'";
    }
    // All w filters go into a single NZ137 subquery, so they must all hold on the same row.
    if(w!=null){
      if(r.length()>0)r.append(" AND ");
      r.append(EA0+"1.KMOD IN (SELECT KOD FROM NZ137 WHERE "+w+")");
    }
    StringBuffer sb=new StringBuffer();
    // DU skips rows whose first edit is empty. The remaining rows are ANDed, and the group is
    // wrapped in parentheses before it joins r.
    DU(sb,U1.getText(),DU1.getText(),DU1D.getText(),NU1.getState());
    DU(sb,U2.getText(),DU2.getText(),DU2D.getText(),NU2.getState());
    DU(sb,U3.getText(),DU3.getText(),DU3D.getText(),NU3.getState());
    if(sb.length()>0){
      if(r.length()>0)r.append(" AND ");
      r.append("(");
      r.append(sb);
      r.append(")");
      sb.setLength(0);
    }
    VY(sb,V1.getText(),NV1.getState());
    VY(sb,V2.getText(),NV2.getState());
    VY(sb,V3.getText(),NV3.getState());
    if(sb.length()>0){
      if(r.length()>0)r.append(" AND ");
      r.append("(");
      r.append(sb);
      r.append(")");
      sb.setLength(0);
    }
    SL(sb,S1.getText(),NS1.getState());
    SL(sb,S2.getText(),NS2.getState());
    SL(sb,S3.getText(),NS3.getState());
    if(sb.length()>0){
      if(r.length()>0)r.append(" AND ");
      r.append("(");
      r.append(sb);
      r.append(")");
      sb.setLength(0);
    }
    // With only seller "S" filled, the result is NZA46.KOD IN (SELECT PARU FROM EA01 WHERE
    // (EA01.KOSO='S')). An empty r yields null.
    return r.length()>0 ? " NZA46.KOD IN (SELECT PARU FROM "+EA0+"1 WHERE "+r.toString()+")" : null;
  }
  
  String resolveEB0(){
    // Builds the same conditions as resolveEA0, but from EB_EXTRA, the EB_ controls and the EB0
    // tables.
    if("A".equals(getText("EB_IGNORE")))return null;
    r=new StringBuffer();
    EB_autoFindExtra_Search();
    String p=EB_PRODAVAC.getText();
    if(!nullStr(p)){
      if(r.length()>0)r.append(" AND ");
      r.append("("+EB0+"1.KOSO='"+p.replaceAll("'","''")+"')");
    }
    String w=null;
    if(VERZE!=null)
      w="KOD='"+sqlStr(VERZE)+"'";
    else if(PROVEDENI!=null)
      w="KPRO='"+sqlStr(PROVEDENI)+"'";
    else if(MODEL!=null){
      if(r.length()>0)r.append(" AND ");
      r.append(EB0+"1.KMOD IN (SELECT A.KOD FROM NZ137 A,NZ192 B WHERE A.KPRO=B.KOD AND B.KZNA='"+sqlStr(MODEL)+"')");
    }
    else if(ZMODEL!=null){
      if(r.length()>0)r.append(" AND ");
      r.append(EB0+"1.KMOD IN (SELECT A.KOD FROM NZ137 A,NZ192 B,NZ136 C WHERE A.KPRO=B.KOD AND B.KZNA=C.KOD AND C.KZMO='"+sqlStr(ZMODEL)+"')");
    }  
    else if(VYROBCE!=null){
      if(r.length()>0)r.append(" AND ");
      r.append(EB0+"1.KMOD IN (SELECT A.KOD FROM NZ137 A,NZ192 B,NZ136 C WHERE A.KPRO=B.KOD AND B.KZNA=C.KOD AND C.KOZN='"+sqlStr(VYROBCE)+"')");
    }    
    if(KAROSERIE!=null){
      w=w!=null ? w+" AND " : "";
      w+="KTKA='"+sqlStr(KAROSERIE)+"'";
    }
    if(MOTOR!=null){
      w=w!=null ? w+" AND " : "";
      w+="KMOT='"+sqlStr(MOTOR)+"'";
    }
    if(PREVODOVKA!=null){
      w=w!=null ? w+" AND " : "";
      w+="TPRE='"+sqlStr(PREVODOVKA.substring(0,1))+"' AND PSTU='"+sqlStr(PREVODOVKA.substring(1,2))+"'";
    }
    if(PALIVO!=null){
      w=w!=null ? w+" AND " : "";
      w+="KMOT IN (SELECT KOD FROM NZ122 WHERE TYPA='"+sqlStr(PALIVO)+"')";
    }
    if(ROK1!=null){
      w=w!=null ? w+" AND " : "";
      w+="ROKM>='"+sqlStr(ROK1)+"'";
    }
    if(ROK2!=null){
      w=w!=null ? w+" AND " : "";
      w+="ROKM<='"+sqlStr(ROK2)+"'";
    }
    if(w!=null){
      if(r.length()>0)r.append(" AND ");
      r.append(EB0+"1.KMOD IN (SELECT KOD FROM NZ137 WHERE "+w+")");
    }
    StringBuffer sb=new StringBuffer();
    // DU/VY/SL skladaji dotaz nad tabulkami s prefixem EA0
    EA0="EB0";
    DU(sb,BU1.getText(),BDU1.getText(),BDU1D.getText(),BNU1.getState());
    DU(sb,BU2.getText(),BDU2.getText(),BDU2D.getText(),BNU2.getState());
    DU(sb,BU3.getText(),BDU3.getText(),BDU3D.getText(),BNU3.getState());
    if(sb.length()>0){
      if(r.length()>0)r.append(" AND ");
      r.append("(");
      r.append(sb);
      r.append(")");
      sb.setLength(0);
    }
    VY(sb,BV1.getText(),BNV1.getState());
    VY(sb,BV2.getText(),BNV2.getState());
    VY(sb,BV3.getText(),BNV3.getState());
    if(sb.length()>0){
      if(r.length()>0)r.append(" AND ");
      r.append("(");
      r.append(sb);
      r.append(")");
      sb.setLength(0);
    }
    SL(sb,BS1.getText(),BNS1.getState());
    SL(sb,BS2.getText(),BNS2.getState());
    SL(sb,BS3.getText(),BNS3.getState());
    if(sb.length()>0){
      if(r.length()>0)r.append(" AND ");
      r.append("(");
      r.append(sb);
      r.append(")");
      sb.setLength(0);
    }
    // Restores the prefix so that later helper calls target EA0 tables again.
    EA0="EA0";
    return r.length()>0 ? " NZA46.KOD IN (SELECT PARU FROM "+EB0+"1 WHERE "+r.toString()+")" : null;
  }
  
  /**
   * Single-date form: matches KUDA rows whose period contains db, meaning DAUD on or before db and
   * DAUK on or after db or null. Both bounds pass through ctDateTime.sDate2SQL.
   */
  void DU(StringBuffer sb,String kuda,String db,boolean negace){
    if(nullStr(kuda))return;
    if(sb.length()>0)sb.append(" AND ");
    String n=negace ? " NOT " : "";
    if(nullStr(db))
      sb.append(EA0+"1.A_KOD "+n+" IN (SELECT DISTINCT A_KOD FROM "+EA0+"6 WHERE KUDA='"+kuda.replaceAll("'","''")+"')");
    else
      sb.append(EA0+"1.A_KOD "+n+" IN (SELECT DISTINCT A_KOD FROM "+EA0+"6 WHERE (KUDA='"+kuda.replaceAll("'","''")+"' AND #datepart[DAUD]<="+ctDateTime.sDate2SQL(db)+" AND (DAUK>="+ctDateTime.sDate2SQL(db)+" OR DAUK IS NULL)))");
  }

  /**
   * Range form. An empty kuda adds nothing. A from date adds DAUD>=from. A to date adds DAUD<=to
   * and requires DAUK to be after that date or null. With no dates, only KUDA is matched, as in
   * EA01.A_KOD IN (SELECT DISTINCT A_KOD FROM EA06 WHERE KUDA='k').
   */
  void DU(StringBuffer sb,String kuda,String dbd,String dbk,boolean negace){
    if(nullStr(kuda))return;
    if(sb.length()>0)sb.append(" AND ");
    String n=negace ? " NOT " : "";
    String w="";
    if(!nullStr(dbd))
      w=" AND #datepart[DAUD]>="+ctDateTime.sDate2SQL(dbd);
    if(!nullStr(dbk)){
      w+=" AND #datepart[DAUD]<="+ctDateTime.sDate2SQL(dbk);
      w+=" AND (DAUK>"+ctDateTime.sDate2SQL(dbk)+" OR DAUK IS NULL)";
    }  
    sb.append(EA0+"1.A_KOD "+n+" IN (SELECT DISTINCT A_KOD FROM "+EA0+"6 WHERE KUDA='"+kuda.replaceAll("'","''")+"'");
    sb.append(w);
    sb.append(")");
  }

  /**
   * Same pattern against the prefix's table 2 on KVYB; an empty value adds nothing and leaves sb
   * unchanged.
   */
  void VY(StringBuffer sb,String vyb,boolean negace){
    if(nullStr(vyb))return;
    if(sb.length()>0)sb.append(" AND ");
    String n=negace ? " NOT " : "";
    sb.append(EA0+"1.A_KOD "+n+" IN (SELECT DISTINCT A_KOD FROM "+EA0+"2 WHERE KVYB='"+vyb.replaceAll("'","''")+"')");
  }

  /**
   * Same pattern against the prefix's table 5 on KSLE; an empty value adds nothing.
   */
  void SL(StringBuffer sb,String sle,boolean negace){
    if(nullStr(sle))return;
    if(sb.length()>0)sb.append(" AND ");
    String n=negace ? " NOT " : "";
    sb.append(EA0+"1.A_KOD "+n+" IN (SELECT DISTINCT A_KOD FROM "+EA0+"5 WHERE KSLE='"+sle.replaceAll("'","''")+"')");
  }

  /**
   * Doubles single quotes, so a'b becomes a''b. A null s throws NullPointerException, so callers
   * pass only fields they have already checked for null.
   */
  private static String sqlStr(String s){
    return s.replaceAll("'","''");
  }

  public void run(){}
  
  /**
   * Clears the five vehicle levels, then reads them from EXTRA from most to least specific and
   * stops at the first non-null one, so at most one level is set. The year, KAROSERIE, MOTOR,
   * PALIVO and PREVODOVKA values are read every time.
   */
  public void autoFindExtra_Search(){
    VERZE=PROVEDENI=MODEL=ZMODEL=VYROBCE=null;
    VERZE=EXTRA.getVERZE();
    if(VERZE==null){
      PROVEDENI=EXTRA.getPROVEDENI();
      if(PROVEDENI==null){
        MODEL=EXTRA.getMODEL();
        if(MODEL==null){
          ZMODEL=EXTRA.getZMODEL();
          if(ZMODEL==null)
            VYROBCE=EXTRA.getVYROBCE();
        }
      }
    }
    ROK1=EXTRA.getROK1();
    ROK2=EXTRA.getROK2();
    KAROSERIE=EXTRA.getKAROSERIE();
    MOTOR=EXTRA.getMOTOR();
    PALIVO=EXTRA.getPALIVO();
    PREVODOVKA=EXTRA.getPREVODOVKA();
  }
  
  /**
   * Same cascade over EB_EXTRA. MODEL is not in the reset list, but resolveEB0 reads it only when
   * VERZE and PROVEDENI are null, and in that case it has just been assigned here.
   */
  public void EB_autoFindExtra_Search(){
    VERZE=PROVEDENI=ZMODEL=VYROBCE=null;
    VERZE=EB_EXTRA.getVERZE();
    if(VERZE==null){
      PROVEDENI=EB_EXTRA.getPROVEDENI();
      if(PROVEDENI==null){
        MODEL=EB_EXTRA.getMODEL();
        if(MODEL==null){
          ZMODEL=EB_EXTRA.getZMODEL();
          if(ZMODEL==null)
            VYROBCE=EB_EXTRA.getVYROBCE();
        }
      }
    }
    ROK1=EB_EXTRA.getROK1();
    ROK2=EB_EXTRA.getROK2();
    KAROSERIE=EB_EXTRA.getKAROSERIE();
    MOTOR=EB_EXTRA.getMOTOR();
    PALIVO=EB_EXTRA.getPALIVO();
    PREVODOVKA=EB_EXTRA.getPREVODOVKA();
  }
}
