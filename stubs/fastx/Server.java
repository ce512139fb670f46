// Stand-in for the ERP application server: the server services and functions the project calls, each
// doing its work in SQL from its parameters and answering in the form its caller reads.
package fastx;

import java.util.List;

public class Server
{
  /** Registers the services (at start, once the database is open). */
  public static void start()
  {
    FastX.register("nortanor.eservis.ZA_realizaceSDPH",Server::realizace);
    AutaServer.start();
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
}
