// Stand-in for the ERP application server: the server services and functions the project calls, each
// doing its work in SQL from its parameters and answering in the form its caller reads.
package fastx;

import freelance.Store;
import java.util.List;
import java.util.Map;

public class Server
{
  /** Registers the services (at start, once the database is open). */
  public static void start()
  {
    FastX.register("nortanor.eservis.ZA_realizaceSDPH",Server::realizace);
    FastX.register("pa_basic_auto",p -> { String k=store("PAAUTA",p); p.put("A_KOD",k); store("PATP",p); return k; });
    FastX.register("pa_basic_pa01",p -> store("PA01",p));
    FastX.register("pa_basic_stred_prevod",Server::stredPrevod);
    FastX.register("pa_basic_services",Server::paServices);
    FastX.register("PA_BASIC_PA04",p ->
    {
      if (!empty(p.get("_DEL"))) FastXSql.update("DELETE FROM PA04_DET WHERE PA04_KOD=?",Integer.valueOf(p.get("A_KOD")));
      return store("PA04",p);
    });
    FastX.register("PA_BASIC_FAKT",Server::paFakt);
    FastX.register("pa_basic_splkal_fakt",Server::paSplkalFakt);
    FastX.register("za_plan_form:2049",PlanServer::diarySave);
    FastX.register("ZA_PLAN_FOND_SOUHRN",PlanServer::fondSave);
    FastX.register("op_read",Server::opRead);
    FastX.register("FSA",p -> p.get("VIN")==null || p.get("VIN").isEmpty()? "Error:Není zadáno VIN."
                              : String.join("\n",rows("SELECT VIN,KOD,POPIS FROM FSA WHERE VIN=? ORDER BY KOD","~",p.get("VIN"))));
    FastX.register("za_storno",Server::storno);
    FastX.register("za_sv_odx",p -> "Uvolněno výdejek: "+FastXSql.update("UPDATE SK11 SET STAV=1 WHERE DDOK='SV' AND STAV IS NULL"+ORDER_SV,order(p))+".");
    FastX.register("za_sv_zax",p -> "Vráceno výdejek: "+FastXSql.update("UPDATE SK11 SET STAV=NULL WHERE DDOK='SV' AND STAV=1"+ORDER_SV,order(p))+".");
    FastX.register("za2vf",p -> invoice(p,"VF",null));
    FastX.register("za2zalvf",p -> invoice(p,"ZF","S"));
    FastX.register("crm_koncol",Server::kolekce);
    AutaServer.start();
    RecordsServer.start();
  }

  /** crm_koncol: the working collection of contacts (CRM_KONCOL named Pracovní): _act add (IDS), merge (keeps
   *  only IDS), clear, copy (into the collection dst). */
  static String kolekce(java.util.Map<String,String> p)
  {
    String act=p.get("_act"), work="Pracovní";
    List<String> ids=p.get("IDS")==null? List.of() : List.of(p.get("IDS").split("~"));
    if ("clear".equals(act) || "merge".equals(act))
      for (String[] r : FastXSql.query("SELECT ID FROM CRM_KONCOL WHERE NAZEV=?",work))
        if ("clear".equals(act) || !ids.contains(r[0])) FastXSql.update("DELETE FROM CRM_KONCOL WHERE NAZEV=? AND ID=?",work,r[0]);
    if ("copy".equals(act)) { ids=FastXSql.query("SELECT ID FROM CRM_KONCOL WHERE NAZEV=?",work).stream().map(r -> r[0]).toList(); work=p.get("dst"); }
    if ("add".equals(act) || "copy".equals(act))
      for (String id : ids)
        if (FastXSql.query("SELECT 1 FROM CRM_KONCOL WHERE NAZEV=? AND ID=?",work,id).isEmpty()) FastXSql.update("INSERT INTO CRM_KONCOL (NAZEV,ID) VALUES (?,?)",work,id);
    return "";
  }

  /** The rows of a query, each with its values joined by sep (null as empty). */
  static List<String> rows(String sql, String sep, Object... params)
  {
    List<String> r=new java.util.ArrayList<String>();
    for (String[] row : FastXSql.query(sql,params)) r.add(String.join(sep,java.util.Arrays.stream(row).map(v -> v==null? "" : v).toList()));
    return r;
  }

  static final String ORDER_SV=" AND ZAROK=? AND ZAPREFIX=? AND ZACDOK=?";

  /** The order keys ROK, PREFIX, CDOK of the parameters. */
  static Object[] order(java.util.Map<String,String> p)
  {
    return new Object[]{Integer.valueOf(p.get("ROK")),p.get("PREFIX"),Integer.valueOf(p.get("CDOK"))};
  }

  static java.sql.Date date(String s)
  {
    ctDateTime d=new ctDateTime(s);
    return new java.sql.Date((d.ok()? d : ctDateTime.today()).getCalendar().getTimeInMillis());
  }

  /** op_read: the business conditions (table OP) valid for the order's partner, class, prefix and campaign on its
   *  date; records by BEL: ID~name~SLEVA_P~SLEVA_M~P_PRIR~M_PRIR~KATP~KATEG~SP. */
  static String opRead(java.util.Map<String,String> p)
  {
    java.sql.Date d=date(p.get("DAT_UP"));
    return String.join("\u0007",rows("SELECT ID,NAZEV,SLEVA_P,SLEVA_M,P_PRIR,M_PRIR,KATP,KATEG,SP FROM OP WHERE (PARTNER IS NULL OR PARTNER=?)"
      +" AND (TRIDA IS NULL OR TRIDA=?) AND (PREFIX IS NULL OR PREFIX=?) AND (AKCE IS NULL OR AKCE=?) AND (DAT_OD IS NULL OR DAT_OD<=?)"
      +" AND (DAT_DO IS NULL OR DAT_DO>=?) ORDER BY ID","~",p.get("PARTNER"),p.get("TRIDA"),p.get("PREFIX"),p.get("AKCE"),d,d));
  }

  /** za_storno: cancels an open order (state 8, ended now). */
  static String storno(java.util.Map<String,String> p) throws Exception
  {
    Object[] k=order(p);
    if (FastXSql.update("UPDATE ZA01 SET STAV=8,DAT_UKON=LOCALTIMESTAMP WHERE DDOK='ZA' AND DAT_UKON IS NULL AND ROK=? AND PREFIX=? AND CDOK=?",k)==0)
      throw new Exception("Zakázka neexistuje nebo je již ukončená.");
    return "";
  }

  /** za2vf / za2zalvf: the invoice (VF, rows from the order's work and issued material) or the advance invoice
   *  (ZF, the amount CASTKA; linked with SOFT) of an order; answers "ROK/DDOK/PREFIX/CDOK". */
  static String invoice(java.util.Map<String,String> p, String ddok, String soft) throws Exception
  {
    Object[] k=order(p);
    List<String[]> z=FastXSql.query("SELECT PARTNER,KJ FROM ZA01 WHERE DDOK='ZA' AND ROK=? AND PREFIX=? AND CDOK=?",k);
    if (z.isEmpty()) throw new Exception("Zakázka neexistuje.");
    java.sql.Date d=date(p.get("DAT_UP"));
    int rok=new ctDateTime(d.getTime()).year();
    int cdok=next("FA01",rok,ddok,(String)k[1]);
    Object[] f={rok,ddok,k[1],cdok};
    if (soft==null)
    {
      FastXSql.update("INSERT INTO FA02 (ROK,DDOK,PREFIX,CDOK,ID,POPIS,MNOZSTVI,CENA_MJ,CASTKA) SELECT ?,?,?,?,ROWNUM(),COALESCE(TEXT,UKON),PMJFAKT,CENA_MJ,CENA_FAKT"
                      +" FROM ZA06 WHERE DDOK='ZA' AND ROK=? AND PREFIX=? AND CDOK=?",f[0],f[1],f[2],f[3],k[0],k[1],k[2]);
      FastXSql.update("INSERT INTO FA02 (ROK,DDOK,PREFIX,CDOK,ID,POPIS,MNOZSTVI,CENA_MJ,CASTKA) SELECT ?,?,?,?,1000+ROWNUM(),R.CENIK,R.MNOZSTVI,R.CENA_MJ,R.CENA"
                      +" FROM SK11 S,SK12 R WHERE R.ROK=S.ROK AND R.DDOK=S.DDOK AND R.PREFIX=S.PREFIX AND R.CDOK=S.CDOK"+ORDER_SV,f[0],f[1],f[2],f[3],k[0],k[1],k[2]);
    }
    Object castka=soft==null? FastXSql.query("SELECT COALESCE(SUM(CASTKA),0) FROM FA02 WHERE ROK=? AND DDOK=? AND PREFIX=? AND CDOK=?",f).get(0)[0] : p.get("CASTKA");
    FastXSql.update("INSERT INTO FA01 (ROK,DDOK,PREFIX,CDOK,DAT_UP,DAT_SPLA,PARTNER,UHRADA,CASTKA,KJ) VALUES (?,?,?,?,?,?,?,?,?,?)",
                    f[0],f[1],f[2],f[3],d,date(p.get("DATUM")),z.get(0)[0],p.get("ZPUS_UHR"),castka,z.get(0)[1]);
    FastXSql.update("INSERT INTO RE01 (ROK1,DDOK1,PREFIX1,CDOK1,ROK2,DDOK2,PREFIX2,CDOK2,SOFT) VALUES (?,'ZA',?,?,?,?,?,?,?)",k[0],k[1],k[2],f[0],f[1],f[2],f[3],soft);
    return rok+"/"+ddok+"/"+k[1]+"/"+cdok;
  }

  static double number(String sql, Object... params)
  {
    List<String[]> r=FastXSql.query(sql,params);
    return r.isEmpty() || r.get(0)[0]==null? 0 : Double.parseDouble(r.get(0)[0]);
  }

  /** Function (ROK, PREFIX, CDOK) of a work order: appends its estimate (the plan without the kits
   *  expanded into rows), its work (invoiced price of the work rows) and its material (stock issues of the order). */
  static String realizace(java.util.Map<String,String> p)
  {
    Object rok=Integer.valueOf(p.get("0")), prefix=p.get("1"), cdok=Integer.valueOf(p.get("2"));
    List<String[]> z=FastXSql.query("SELECT IDPLAN FROM ZA01 WHERE ROK=? AND DDOK='ZA' AND PREFIX=? AND CDOK=?",rok,prefix,cdok);
    Object plan=z.isEmpty()? null : z.get(0)[0];
    double odhad=number("SELECT SUM(ODHAD) FROM ZA04 WHERE IDPLAN=? AND (UKON IS NULL OR UKON NOT IN"
                        +" (SELECT TC_KOD FROM ZA04 WHERE IDPLAN=? AND TC_KOD IS NOT NULL UNION SELECT TC_KOD FROM ZA04_MAT WHERE IDPLAN=? AND TC_KOD IS NOT NULL))",plan,plan,plan)
                 +number("SELECT SUM(ODHAD) FROM ZA04_MAT WHERE IDPLAN=?",plan)+number("SELECT SUM(PRICE) FROM ZA04_FLUID WHERE IDPLAN=?",plan);
    double prace=number("SELECT SUM(CENA_FAKT) FROM ZA06 WHERE ROK=? AND DDOK='ZA' AND PREFIX=? AND CDOK=?",rok,prefix,cdok);
    double material=number("SELECT SUM(R.CENA) FROM SK11 S,SK12 R WHERE S.ZAROK=? AND S.ZAPREFIX=? AND S.ZACDOK=?"
                           +" AND R.ROK=S.ROK AND R.DDOK=S.DDOK AND R.PREFIX=S.PREFIX AND R.CDOK=S.CDOK",rok,prefix,cdok);
    return p.get("0")+"\u0007"+prefix+"\u0007"+p.get("2")+"\u0007"+odhad+"\u0007"+prace+"\u0007"+material;
  }

  static boolean empty(String s) { return s==null || s.trim().length()==0; }

  /** The next free number (CDOK) of a document of the table in its year, type and prefix. */
  static int next(String table, Object rok, String ddok, String prefix)
  {
    return Integer.parseInt(FastXSql.query("SELECT COALESCE(MAX(CDOK),0)+1 FROM "+table+" WHERE ROK=? AND DDOK=? AND PREFIX=?",rok,ddok,prefix).get(0)[0]);
  }

  /** Stores the values of a form as the record of table keyed A_KOD (a new one numbered next, _DEL set deletes it);
   *  answers the key. */
  static String store(String table, Map<String,String> p)
  {
    String[] key={"A_KOD"};
    String k=p.get("A_KOD");
    Map<String,String> kv=java.util.Collections.singletonMap("A_KOD",k);
    boolean exists=!empty(k) && !FastXSql.query("SELECT 1 FROM "+table+" WHERE A_KOD=?",Integer.valueOf(k.trim())).isEmpty();
    if (!empty(p.get("_DEL"))) { if (exists) Store.delete(table,key,kv); return k; }
    if (exists) { Store.update(table,key,kv,p); return k; }
    return Store.insert(table,key,p);
  }

  /** Rental services by _act: uzavri_kalendar closes the usage calendar at DATUM (a new PA00 row). */
  static String paServices(Map<String,String> p)
  {
    ctDateTime d=new ctDateTime(p.get("DATUM"));
    if (!"uzavri_kalendar".equals(p.get("_act")) || !d.ok()) throw new IllegalArgumentException("Neznámá akce nebo datum.");
    FastXSql.update("INSERT INTO PA00 (ID,DATUM) SELECT COALESCE(MAX(ID),0)+1,? FROM PA00",new java.sql.Timestamp(d.getCalendar().getTimeInMillis()));
    return d.getString();
  }

  static double num(String s) { return s==null? 0 : Double.parseDouble(s); }

  /** A new rental invoice VF of the partner, its rows {text, quantity, unit price, VAT %} (a text row has no price):
   *  prefix DR_FAKT (else the first of PA_VF), payment ZPUS_UHR due in SPLATNOST days, all unpaid; answers
   *  "rok/VF/prefix/cdok". */
  static String vf(Map<String,String> p, String partner, List<Object[]> rows)
  {
    String prefix=!empty(p.get("DR_FAKT"))? p.get("DR_FAKT") : FastXSql.query("SELECT COALESCE(MIN(KOD),'PA') FROM PA_VF").get(0)[0];
    int rok=ctDateTime.today().year();
    int cdok=next("FA01",rok,"VF",prefix);
    double sum=0;
    for (int i=0;i<rows.size();i++)
    {
      Object[] r=rows.get(i);
      Double c=r[2]==null? null : ((Number)r[1]).doubleValue()*((Number)r[2]).doubleValue();
      sum+=c==null? 0 : c;
      FastXSql.update("INSERT INTO FA02 (ROK,DDOK,PREFIX,CDOK,ID,POPIS,MNOZSTVI,CENA_MJ,CASTKA,DPHP) VALUES (?,'VF',?,?,?,?,?,?,?,?)",rok,prefix,cdok,i+1,r[0],r[1],r[2],c,r[3]);
    }
    FastXSql.update("INSERT INTO FA01 (ROK,DDOK,PREFIX,CDOK,DAT_UP,DAT_SPLA,PARTNER,UHRADA,CASTKA,NEZAPLA,PARC) VALUES (?,'VF',?,?,CURRENT_DATE,"
                    +"DATEADD(DAY,?,CURRENT_DATE),?,?,?,?,?)",rok,prefix,cdok,(int)num(empty(p.get("SPLATNOST"))? null : p.get("SPLATNOST")),partner,p.get("ZPUS_UHR"),sum,sum,rok+prefix+cdok);
    return rok+"/VF/"+prefix+"/"+cdok;
  }

  /** PA_BASIC_FAKT: the invoice of a rental's (PP_KOD) deposit (KAUCE 1) or rent (the price after the discount, the
   *  accessories and supplements, the km over the limit, the fuel), noted on the rental. */
  static String paFakt(Map<String,String> p)
  {
    Object id=Integer.valueOf(p.get("PP_KOD"));
    boolean kauce="1".equals(p.get("KAUCE"));
    List<String[]> r=FastXSql.query("SELECT SPRON_KC,KAUCE_KC,FAKT_LIMKC,PHM_L,PHM_KC,PKC1,PKC2,PKC3,PKC4,PKC5,DKC1,DKC2,DKC3,DKC4,DKC5,"
                                    +"P1,P2,P3,P4,P5,D1,D2,D3,D4,D5 FROM PA01 WHERE A_KOD=?",id);
    if (r.isEmpty()) throw new IllegalArgumentException("Pronájem "+id+" neexistuje.");
    String[] a=r.get(0);
    double dph=juno.cDokEval.DPHHi();
    List<Object[]> rows=new java.util.ArrayList<Object[]>();
    if (kauce) rows.add(new Object[]{"Kauce k pronájmu č. "+id,1,num(a[1]),0});
    else
    {
      rows.add(new Object[]{"Pronájem vozu, smlouva č. "+id,1,num(a[0]),dph});
      for (int i=0;i<5;i++)
      {
        if (num(a[5+i])!=0) rows.add(new Object[]{"Příslušenství "+a[15+i],1,num(a[5+i]),dph});
        if (num(a[10+i])!=0) rows.add(new Object[]{"Příplatek "+a[20+i],1,num(a[10+i]),dph});
      }
      if (num(a[2])!=0) rows.add(new Object[]{"Kilometry nad limit",1,num(a[2]),dph});
      if (num(a[3])*num(a[4])!=0) rows.add(new Object[]{"Doplnění PHM (l)",num(a[3]),num(a[4]),dph});
    }
    String f=vf(p,p.get("PARTNER"),rows), c=kauce? "KAUCE" : "PRON";
    String[] k=f.split("/");
    FastXSql.update("UPDATE PA01 SET "+c+"_ROK=?,"+c+"_PREFIX=?,"+c+"_CDOK=? WHERE A_KOD=?",Integer.valueOf(k[0]),k[2],Integer.valueOf(k[3]),id);
    return f;
  }

  /** pa_basic_splkal_fakt: an invoice for each instalment of IDS not invoiced yet, of its rows (PA04_DET), to PARTNER or
   *  the rental's partner; answers "rok/VF/prefix/last cdok/count". */
  static String paSplkalFakt(Map<String,String> p)
  {
    String last="0/VF//0";
    int n=0;
    for (String s : (p.get("IDS")==null? "" : p.get("IDS")).split(","))
    {
      if (empty(s)) continue;
      Object id=Integer.valueOf(s.trim());
      List<String[]> h=FastXSql.query("SELECT COALESCE(CAST(? AS VARCHAR),B.F_PARTNER,B.PARTNER) FROM PA04 A, PA01 B WHERE B.A_KOD=A.PP_KOD"
                                      +" AND A.ROK IS NULL AND A.A_KOD=?",empty(p.get("PARTNER"))? null : p.get("PARTNER"),id);
      if (h.isEmpty()) continue;
      List<Object[]> rows=new java.util.ArrayList<Object[]>();
      for (String[] d : FastXSql.query("SELECT TEXT,POCET_MJ,CENA_MJ,DPHP FROM PA04_DET WHERE PA04_KOD=? ORDER BY ID",id))
        rows.add(new Object[]{d[0],d[1]==null? 1 : num(d[1]),d[2]==null? null : num(d[2]),d[3]==null? null : num(d[3])});
      String[] k=(last=vf(p,h.get(0)[0],rows)).split("/");
      FastXSql.update("UPDATE PA04 SET ROK=?,DDOK='VF',PREFIX=?,CDOK=? WHERE A_KOD=?",Integer.valueOf(k[0]),k[2],Integer.valueOf(k[3]),id);
      n++;
    }
    return last+"/"+n;
  }

  /** Transfer of the car AUTO_KOD to the centre STRED from DATUM: a row of PAAUTA_STRED and the car's centre. */
  static String stredPrevod(Map<String,String> p)
  {
    Object auto=Integer.valueOf(p.get("AUTO_KOD")), datum=date(p.get("DATUM"));
    if (empty(p.get("STRED")) || !new ctDateTime(p.get("DATUM")).ok()) throw new IllegalArgumentException("Vyplňte středisko a datum převodu.");
    FastXSql.update("INSERT INTO PAAUTA_STRED (ID,A_KOD,DAT_OD,STRED) SELECT COALESCE(MAX(ID),0)+1,?,?,? FROM PAAUTA_STRED",auto,datum,p.get("STRED"));
    FastXSql.update("UPDATE PAAUTA SET STRED=? WHERE A_KOD=?",p.get("STRED"),auto);
    return p.get("AUTO_KOD");
  }
}
