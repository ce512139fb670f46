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
    String cdok=FastXSql.query("SELECT COALESCE(MAX(CDOK),0)+1 FROM FA01 WHERE ROK=? AND DDOK=? AND PREFIX=?",rok,ddok,k[1]).get(0)[0];
    Object[] f={rok,ddok,k[1],Integer.valueOf(cdok)};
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
