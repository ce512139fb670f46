// Stand-in for the ERP application server: the services of the cars for sale (auta_events and others), each
// doing its work in SQL on the new-car (EA0n) or used-car (EB0n) tables named by the parameter EA0.
package fastx;

import freelance.Store;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AutaServer
{
  static void start()
  {
    FastX.register("auta_events",AutaServer::events);
    FastX.register("carmakerinfo",AutaServer::carmakerInfo);
    FastX.register("vfstorno",AutaServer::vfStorno);
    FastX.register("nortanor_loc.ea.EA_stavAuta",AutaServer::stavAuta);
    FastX.register("crm",AutaServer::crm);
    FastX.register("crm_koncol",p -> add("CRM_KONCOL","ID",p));
  }

  //---------------------------------------------------------------------------- helpers

  /** The table prefix of the call: EB0 for used cars, else EA0. */
  static String ea0(Map<String,String> p) { return "EB0".equals(p.get("EA0"))? "EB0" : "EA0"; }

  static boolean empty(String s) { return s==null || s.trim().length()==0; }

  static int num(String s) { return freelance.cApplet.string2int(s); }

  static double dbl(String s) { return freelance.cApplet.string2double(s); }

  /** A typed date (d.m.yyyy) as an SQL date; null when empty. */
  static java.sql.Timestamp date(String s)
  {
    ctDateTime d=new ctDateTime(s);
    return empty(s) || !d.ok()? null : new java.sql.Timestamp(d.getCalendar().getTimeInMillis());
  }

  /** The numbers of a comma (or '~') list. */
  static List<Integer> ids(String s)
  {
    List<Integer> r=new ArrayList<Integer>();
    if (s!=null) for (String x : s.split("[,~]")) if (!empty(x)) r.add(num(x));
    return r;
  }

  /** The items of a comma list, upper case, as " IN (?,…)" parameters; null when empty. */
  static List<String> list(String s)
  {
    List<String> r=new ArrayList<String>();
    if (s!=null) for (String x : s.split("[,;\\s]+")) if (!empty(x)) r.add(x.trim().toUpperCase());
    return r.isEmpty()? null : r;
  }

  static String in(List<?> l) { return " IN ("+"?,".repeat(l.size()).replaceAll(",$","")+")"; }

  static Object[] args(Object... a)
  {
    List<Object> r=new ArrayList<Object>();
    for (Object x : a) if (x instanceof List) r.addAll((List<?>)x); else r.add(x);
    return r.toArray();
  }

  /** The cars of the table whose tags hold the tag. */
  static List<Integer> tagged(String t, String tag)
  {
    List<Integer> r=new ArrayList<Integer>();
    for (String[] x : FastXSql.query("SELECT A_KOD FROM "+t+"1 WHERE ','||TAGY||',' LIKE ? ORDER BY A_KOD","%,"+tag.trim()+",%")) r.add(num(x[0]));
    return r;
  }

  /** Copies the rows of the table meeting the condition, their column col set to value (and the next ID when
   *  the table is keyed by ID); the count. */
  static int copy(String table, String cond, Object[] cp, String col, Object value)
  {
    List<String> cols=new ArrayList<String>(Store.columns(table).keySet());
    boolean id=cols.contains("ID");
    StringBuilder sel=new StringBuilder();
    for (String c : cols) sel.append(sel.length()==0? "" : ",").append(c.equals(col)? "?" : id && c.equals("ID")? "(SELECT COALESCE(MAX(ID),0)+1 FROM "+table+")" : c);
    String ins="INSERT INTO "+table+" ("+String.join(",",cols)+") SELECT "+sel+" FROM "+table+" WHERE ";
    if (!id) return FastXSql.update(ins+cond,args(value,List.of(cp)));
    int n=0;
    for (String[] r : FastXSql.query("SELECT ID FROM "+table+" WHERE "+cond,cp)) n+=FastXSql.update(ins+"ID=?",value,num(r[0]));
    return n;
  }

  /** A new row of the amounts of a car. */
  static void castka(String t, int akod, String kkat, String varSymb, double castka, String text, Object dvys)
  {
    Map<String,String> v=new LinkedHashMap<String,String>();
    v.put("A_KOD",Integer.toString(akod)); v.put("KKAT",kkat); v.put("VAR_SYMB",varSymb); v.put("MENA","CZK");
    v.put("DEV",freelance.cApplet.double2string(castka)); v.put("CASTKA",v.get("DEV")); v.put("TEXT",text);
    v.put("DVYS",dvys==null? null : new ctDateTime(((java.util.Date)dvys).getTime()).getDateString());
    Store.insert(t+"3",new String[]{"ID"},v);
  }

  /** A new document of a car (EA04 / EB04). */
  static void doklad(String t, int akod, String typ, int rok, String ddok, String prefix, int cdok)
  {
    Map<String,String> v=new LinkedHashMap<String,String>();
    v.put("A_KOD",Integer.toString(akod)); v.put("TYP_D",typ); v.put("ROK",Integer.toString(rok)); v.put("DDOK",ddok);
    v.put("PREFIX",prefix); v.put("CDOK",Integer.toString(cdok));
    Store.insert(t+"4",new String[]{"ID"},v);
  }

  static int next(String table, int rok, String ddok, String prefix)
  {
    return num(FastXSql.query("SELECT COALESCE(MAX(CDOK),0)+1 FROM "+table+" WHERE ROK=? AND DDOK=? AND PREFIX=?",rok,ddok,prefix).get(0)[0]);
  }

  //---------------------------------------------------------------------------- auta_events

  /** Actions on cars (_act); the answer is the count of rows changed. */
  static String events(Map<String,String> p) throws Exception
  {
    String t=ea0(p), act=String.valueOf(p.get("_act"));
    int akod=num(p.get("A_KOD"));
    switch (act)
    {
      case "xTBC0IDP": case "xTBC0IDV":
      {
        // the stock receipt (SP, the car's supplier) or issue (SV, its buyer) of the car
        String typ=act.endsWith("P")? "P" : "V", ddok="S"+typ;
        List<String[]> car=FastXSql.query("SELECT PARD,PARU FROM "+t+"1 WHERE A_KOD=?",akod);
        if (car.isEmpty()) throw new Exception("Vůz "+akod+" neexistuje.");
        if (!FastXSql.query("SELECT 1 FROM "+t+"4 WHERE A_KOD=? AND TYP_D=?",akod,typ).isEmpty()) throw new Exception("Doklad vozu už existuje.");
        int rok=ctDateTime.now().year(), cdok=next("SK11",rok,ddok,t);
        FastXSql.update("INSERT INTO SK11 (ROK,DDOK,PREFIX,CDOK,DAT_UP,PARTNER) VALUES (?,?,?,?,CURRENT_DATE,?)",rok,ddok,t,cdok,car.get(0)["P".equals(typ)? 0 : 1]);
        doklad(t,akod,typ,rok,ddok,t,cdok);
        return "1";
      }
      case "xRekapitulace":
        return Integer.toString(FastXSql.update("UPDATE "+t+"1 SET CENA_CELK=COALESCE(CENM_KC,0)"
          +"+(SELECT COALESCE(SUM(CENV_KC),0) FROM "+t+"2 WHERE A_KOD=? AND AN='A' AND ZAPO='1')"
          +"-(SELECT COALESCE(SUM(CENS_KC),0) FROM "+t+"5 WHERE A_KOD=? AND AN='A' AND ZAPO='1') WHERE A_KOD=?",akod,akod,akod));
      case "xStd":
        return Integer.toString(FastXSql.update("INSERT INTO "+t+"2 (A_KOD,KVYB,STND,AN,ZAPO,FIX,TAG,CENV_KC) SELECT ?,KOD,STND,'A','0','N','N',CENAP"
          +" FROM NZ129 WHERE STND='S' AND KMOD=(SELECT KMOD FROM "+t+"1 WHERE A_KOD=?) AND KOD NOT IN (SELECT KVYB FROM "+t+"2 WHERE A_KOD=?)",akod,akod,akod));
      case "setTags": return setTags(t,p);
      case "xAutaCopy": return autaCopy(t,p);
      case "xInsUvodDF":
      {
        // the opening supplier invoice: a cost row (NVU) for each amount given
        String[] parts={"Mezisoučet DF","Poplatek DHD","Bonus 1","Bonus 2","Bonus 3","Mezisoučet bez DPH","DPH","Dopravní pojištění"};
        if (FastXSql.query("SELECT 1 FROM "+t+"1 WHERE A_KOD=?",akod).isEmpty()) throw new Exception("Vůz "+akod+" neexistuje.");
        int n=0;
        for (int i=0;i<parts.length;i++)
          if (dbl(p.get("CASTKA"+(i+1)))!=0) { castka(t,akod,"NVU",p.get("STAT"),dbl(p.get("CASTKA"+(i+1))),parts[i],date(p.get("DVYS"))); n++; }
        return Integer.toString(n);
      }
    }
    throw new Exception("Neznámá akce "+act+".");
  }

  /** Tags of the cars IDS (all with ALL=A): ADD is added, DEL removed (% removes every tag); the count of cars changed. */
  static String setTags(String t, Map<String,String> p)
  {
    List<String[]> cars="A".equals(p.get("ALL"))? FastXSql.query("SELECT A_KOD,TAGY FROM "+t+"1")
                       : ids(p.get("IDS")).isEmpty()? List.of() : FastXSql.query("SELECT A_KOD,TAGY FROM "+t+"1 WHERE A_KOD"+in(ids(p.get("IDS"))),ids(p.get("IDS")).toArray());
    List<String> add=list(p.get("ADD")), del=list(p.get("DEL"));
    int n=0;
    for (String[] c : cars)
    {
      List<String> tags=list(c[1]);
      if (tags==null) tags=new ArrayList<String>();
      List<String> now=new ArrayList<String>(tags);
      if (del!=null && del.contains("%")) now.clear(); else if (del!=null) now.removeAll(del);
      if (add!=null) for (String a : add) if (!now.contains(a)) now.add(a);
      if (now.equals(tags)) continue;
      FastXSql.update("UPDATE "+t+"1 SET TAGY=? WHERE A_KOD=?",now.isEmpty()? null : String.join(",",now),num(c[0]));
      n++;
    }
    return Integer.toString(n);
  }

  /** COUNT copies of each car IDS with the parts asked for (EA02 equipment, EA03 amounts, EA05 discounts,
   *  EA06 events = A); a copy has no inventory ID, plate, VIN, book or tags. The count of new cars. */
  static String autaCopy(String t, Map<String,String> p)
  {
    int n=0, count=Math.max(1,num(p.get("COUNT")));
    for (int id : ids(p.get("IDS")))
      for (int i=0;i<count;i++)
      {
        int k=num(FastXSql.query("SELECT COALESCE(MAX(A_KOD),0)+1 FROM "+t+"1").get(0)[0]);
        if (copy(t+"1","A_KOD=?",new Object[]{id},"A_KOD",k)==0) continue;
        FastXSql.update("UPDATE "+t+"1 SET SCID=NULL,SPZN=NULL,KAR1=NULL,KAR1B=NULL,KAR2=NULL,KJ=NULL,TAGY=NULL WHERE A_KOD=?",k);
        for (String part : new String[]{"2","3","5","6"}) if ("A".equals(p.get("EA0"+part))) copy(t+part,"A_KOD=?",new Object[]{id},"A_KOD",k);
        n++;
      }
    return Integer.toString(n);
  }

  //---------------------------------------------------------------------------- CRM

  /** CRM collections (_act): add puts the partners IDS into the working partner collection. */
  static String crm(Map<String,String> p) throws Exception
  {
    if ("add".equals(p.get("_act"))) return add("CRM_PARCOL","KOD",p);
    throw new Exception("Neznámá akce "+p.get("_act")+".");
  }

  /** The members IDS ('~') not yet in the working collection of the table; the count added. */
  static String add(String table, String col, Map<String,String> p)
  {
    int n=0;
    if (p.get("IDS")!=null)
      for (String id : p.get("IDS").split("~"))
        if (!empty(id) && FastXSql.query("SELECT 1 FROM "+table+" WHERE NAZEV='pracovní' AND "+col+"=?",id).isEmpty())
          n+=FastXSql.update("INSERT INTO "+table+" (NAZEV,"+col+") VALUES ('pracovní',?)",id);
    return Integer.toString(n);
  }

  //---------------------------------------------------------------------------- others

  /** The carmaker's information on a VIN: the production month of its year code (FORD_VIN); empty when unknown. */
  static String carmakerInfo(Map<String,String> p)
  {
    String vin=p.get("VIN");
    if (vin==null || vin.length()<12) return "";
    List<String[]> r=FastXSql.query("SELECT MESIC,ROK FROM FORD_VIN WHERE VIN=?",vin.substring(10,12));
    return r.isEmpty()? "" : "<p><b>Informace výrobce</b><br>VIN "+vin+": vyrobeno "+r.get(0)[0]+"/"+r.get(0)[1]+"</p>";
  }

  /** Cancels an invoice (SRCWHERE names it in FA01): a VF of the amount with the opposite sign, prefix PREFIX,
   *  due DAT_SPLA, and a document row S for each car the invoice belongs to. */
  static String vfStorno(Map<String,String> p) throws Exception
  {
    List<String[]> r=FastXSql.query("SELECT ROK,DDOK,PREFIX,CDOK,PARTNER,CASTKA FROM FA01 WHERE "+p.get("SRCWHERE"));
    if (r.isEmpty()) throw new Exception("Faktura nenalezena.");
    String[] f=r.get(0);
    int rok=ctDateTime.now().year(), cdok=next("FA01",rok,"VF",p.get("PREFIX"));
    FastXSql.update("INSERT INTO FA01 (ROK,DDOK,PREFIX,CDOK,PARTNER,DAT_VYS,DAT_ZDAN,DAT_SPLA,CASTKA,TEXT) VALUES (?,'VF',?,?,?,CURRENT_DATE,CURRENT_DATE,?,?,?)",
                    rok,p.get("PREFIX"),cdok,f[4],date(p.get("DAT_SPLA")),-dbl(f[5]),"Storno faktury "+f[0]+"/"+f[1]+"/"+f[2]+"/"+f[3]);
    for (String t : new String[]{"EA0","EB0"})
      for (String[] a : FastXSql.query("SELECT A_KOD FROM "+t+"4 WHERE ROK=? AND DDOK=? AND PREFIX=? AND CDOK=?",num(f[0]),f[1],f[2],num(f[3])))
        doklad(t,num(a[0]),"S",rok,"VF",p.get("PREFIX"),cdok);
    return "1";
  }

  /** Function (A_KOD) of a new car: the names of its vehicle and deal status, of the events in force now
   *  with the highest rank (NZ219.PORADI). */
  static String stavAuta(Map<String,String> p)
  {
    List<String> s=new ArrayList<String>();
    for (String k : new String[]{"1","2"})
    {
      List<String[]> r=FastXSql.query("SELECT S.NAZEV FROM EA06 A,NZ190 N,NZ219 S WHERE A.A_KOD=? AND A.KUDA=N.KOD AND S.KOD=N.KST"+k
        +" AND (A.DAUD<=LOCALTIMESTAMP OR A.DAUD IS NULL) AND (A.DAUK>=LOCALTIMESTAMP OR A.DAUK IS NULL) ORDER BY S.PORADI DESC",num(p.get("0")));
      if (!r.isEmpty()) s.add(r.get(0)[0]);
    }
    return String.join(" / ",s);
  }
}
