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

  static java.sql.Date date(String s)
  {
    ctDateTime d=new ctDateTime(s);
    return d.ok()? new java.sql.Date(d.getCalendar().getTimeInMillis()) : null;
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

  /** Transfer of the car AUTO_KOD to the centre STRED from DATUM: a row of PAAUTA_STRED and the car's centre. */
  static String stredPrevod(Map<String,String> p)
  {
    Object auto=Integer.valueOf(p.get("AUTO_KOD")), datum=date(p.get("DATUM"));
    if (empty(p.get("STRED")) || datum==null) throw new IllegalArgumentException("Vyplňte středisko a datum převodu.");
    FastXSql.update("INSERT INTO PAAUTA_STRED (ID,A_KOD,DAT_OD,STRED) SELECT COALESCE(MAX(ID),0)+1,?,?,? FROM PAAUTA_STRED",auto,datum,p.get("STRED"));
    FastXSql.update("UPDATE PAAUTA SET STRED=? WHERE A_KOD=?",p.get("STRED"),auto);
    return p.get("AUTO_KOD");
  }
}
