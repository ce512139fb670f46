// Stand-in for the ERP application server: the services of the cars for sale (auta_events and others), each
// doing its work in SQL on the new-car (EA0n) or used-car (EB0n) tables named by the parameter EA0.
package fastx;

import static fastx.Server.empty;
import static fastx.Server.next;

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
    FastX.register("auta_uroky",AutaServer::uroky);
    FastX.register("ea_carstatus",p -> FastXSql.query("SELECT COUNT(*) FROM (SELECT A_KOD FROM EA01 WHERE HIDDEN_USR IS NULL AND COALESCE(INF_VOLNE,'')<>'PRO'"
                                                     +" UNION ALL SELECT A_KOD FROM EB01 WHERE HIDDEN_USR IS NULL AND COALESCE(INF_VOLNE,'')<>'PRO')").get(0)[0]);
    FastX.register("file_upload",AutaServer::upload);
    FastX.register("auta_faktura_calc",p -> faktura("EA0",p));
    FastX.register("bazar_faktura_calc",p -> faktura("EB0",p));
    FastX.register("read_pv_param",p -> { List<String[]> r=FastXSql.query("SELECT HODNOTA FROM PARAMETRY WHERE KLIC=?",p.get("KLIC")); return r.isEmpty() || r.get(0)[0]==null? "" : r.get(0)[0]; });
    FastX.register("auta_zakazka",AutaServer::zakazka);
    FastX.register("crm_auto_akce",AutaServer::autoAkce);
    FastX.register("crm",AutaServer::crm);
  }

  //---------------------------------------------------------------------------- helpers

  /** The table prefix of the call: EB0 for used cars, else EA0. */
  static String ea0(Map<String,String> p) { return "EB0".equals(p.get("EA0"))? "EB0" : "EA0"; }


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
    for (String[] x : FastXSql.query("SELECT A_KOD FROM "+t+"1 WHERE ','||TAGY||',' LIKE ? ORDER BY A_KOD","%,"+tag.trim().toUpperCase()+",%")) r.add(num(x[0]));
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

  /** A new row of the amounts of a car; its ID. */
  static String castka(String t, int akod, String kkat, String varSymb, double castka, String text, Object dvys)
  {
    Map<String,String> v=new LinkedHashMap<String,String>();
    v.put("A_KOD",Integer.toString(akod)); v.put("KKAT",kkat); v.put("VAR_SYMB",varSymb); v.put("MENA","CZK");
    v.put("DEV",freelance.cApplet.double2string(castka)); v.put("CASTKA",v.get("DEV")); v.put("TEXT",text);
    v.put("DVYS",dvys==null? null : new ctDateTime(((java.util.Date)dvys).getTime()).getDateString());
    return Store.insert(t+"3",new String[]{"ID"},v);
  }

  /** A new document of a car (EA04 / EB04). */
  static void doklad(String t, int akod, String typ, int rok, String ddok, String prefix, int cdok)
  {
    Map<String,String> v=new LinkedHashMap<String,String>();
    v.put("A_KOD",Integer.toString(akod)); v.put("TYP_D",typ); v.put("ROK",Integer.toString(rok)); v.put("DDOK",ddok);
    v.put("PREFIX",prefix); v.put("CDOK",Integer.toString(cdok));
    Store.insert(t+"4",new String[]{"ID"},v);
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
      case "xPolUCastek":
      {
        // new issue, due and paid dates (those given) of the amounts of the categories of the tagged cars
        List<Integer> cars=tagged(t,p.get("TAG"));
        List<String> kat=list(p.get("KATEG_LIST"));
        if (cars.isEmpty() || kat==null) return "0";
        return Integer.toString(FastXSql.update("UPDATE "+t+"3 SET DVYS=COALESCE(?,DVYS),DSPL=COALESCE(?,DSPL),DZAP=COALESCE(?,DZAP) WHERE A_KOD"+in(cars)+" AND KKAT"+in(kat),
                                                args(date(p.get("DVYS")),date(p.get("DSPL")),date(p.get("DZAP")),cars,kat)));
      }
      case "xCopyVybaveni": return copyFrom(t,p,"2","STND",p.get("DRUH_LIST"),"KVYB");
      case "xCopyUdalosti": return copyFrom(t,p,"6","KUDA",p.get("UDAL_LIST"),null);
      case "xCopyCastky": return copyFrom(t,p,"3","KKAT",p.get("KATEG_LIST"),null);
      case "xCopySlevy": return copyFrom(t,p,"5","KSLE",p.get("SLEV_LIST"),"KSLE");
      case "xZrusRez":
      {
        // reservations made before DAUD end now and their cars are free again
        int n=0;
        for (String[] c : FastXSql.query("SELECT A_KOD FROM "+t+"1 A WHERE INF_VOLNE='REZ' AND (SELECT MAX(DAUD) FROM "+t+"6 WHERE A_KOD=A.A_KOD AND KUDA='REZ')<?",date(p.get("DAUD"))))
        {
          FastXSql.update("UPDATE "+t+"6 SET DAUK=LOCALTIMESTAMP WHERE A_KOD=? AND KUDA='REZ' AND DAUK IS NULL",num(c[0]));
          n+=FastXSql.update("UPDATE "+t+"1 SET INF_VOLNE='VOL',INF_REZDO=NULL WHERE A_KOD=?",num(c[0]));
        }
        return Integer.toString(n);
      }
      case "xInsDobr":
      {
        // a supplier's credit note: negative cost rows of the car (by its code or VIN)
        List<String[]> c=FastXSql.query("SELECT A_KOD FROM "+t+"1 WHERE A_KOD=? OR (? IS NOT NULL AND KAR1||KAR1B||KAR2=?)",akod,p.get("VIN"),p.get("VIN"));
        if (c.isEmpty()) throw new Exception("Vůz nenalezen.");
        String[] parts={"Dobropis","DPH dobropisu","Dopravní pojištění dobropisu"};
        int n=0;
        for (int i=0;i<parts.length;i++)
          if (dbl(p.get("CASTKA"+(i+1)))!=0) { castka(t,num(c.get(0)[0]),"NVU",p.get("CDOB"),-dbl(p.get("CASTKA"+(i+1))),parts[i],date(p.get("DVYS"))); n++; }
        return Integer.toString(n);
      }
      case "xNDF":
      {
        // a new supplier invoice (NDF) of the amount for each tagged car
        int n=0;
        for (int c : tagged(t,p.get("TAG")))
          n+=FastXSql.update("UPDATE "+t+"3 SET DSPL=?,DZAP=? WHERE ID=?",date(p.get("DSPL")),date(p.get("DZAP")),
                             num(castka(t,c,"NDF",p.get("VAR_SYMB"),dbl(p.get("DEV")),p.get("TEXT"),date(p.get("DVYS")))));
        return Integer.toString(n);
      }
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

  /** Copies to the tagged cars the rows of the template car A_KOD (table t+part) whose column col is in the
   *  list (all when none), leaving out the rows whose column unique the car has already; the count. */
  static String copyFrom(String t, Map<String,String> p, String part, String col, String values, String unique)
  {
    int from=num(p.get("A_KOD")), n=0;
    List<String> l=list(values), lp=l==null? List.of() : l;
    for (int c : tagged(t,p.get("TAG")))
      if (c!=from)
        n+=copy(t+part,"A_KOD=?"+(l==null? "" : " AND "+col+in(l))+(unique==null? "" : " AND "+unique+" NOT IN (SELECT "+unique+" FROM "+t+part+" WHERE A_KOD=?)"),
                unique==null? args(from,lp) : args(from,lp,c),"A_KOD",c);
    return Integer.toString(n);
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

  /** Financing interest (rate AUTA_UROK % a year of PARAMETRY) on the cost rows (NVU) of the cars IDS (all when
   *  none; BAZAR 1 = used cars) from their issue to the day DO or the end of the month ROK/MESIC: a row URO of
   *  that day for each car (replacing one made before); the count. */
  static String uroky(Map<String,String> p) throws Exception
  {
    String t="1".equals(p.get("BAZAR"))? "EB0" : "EA0";
    List<String[]> r=FastXSql.query("SELECT HODNOTA FROM PARAMETRY WHERE KLIC='AUTA_UROK'");
    double rate=r.isEmpty()? 0 : dbl(r.get(0)[0]);
    if (rate==0) throw new Exception("Není nastavena úroková sazba AUTA_UROK.");
    java.sql.Timestamp end=date(p.get("DO"));
    if (empty(p.get("DO"))) { ctDateTime m=new ctDateTime("1."+num(p.get("MESIC"))+"."+num(p.get("ROK"))).addDays(31); end=date(m.addDays(-m.day()).getDateString()); }
    if (end==null) throw new Exception("Chybí datum.");
    List<Integer> cars=ids(p.get("IDS"));
    int n=0;
    for (String[] c : FastXSql.query("SELECT A_KOD,ROUND(SUM(CASTKA*?/100*DATEDIFF(DAY,DVYS,?)/365),2) FROM "+t+"3 WHERE KKAT='NVU' AND DVYS<=?"
                                     +(cars.isEmpty()? "" : " AND A_KOD"+in(cars))+" GROUP BY A_KOD ORDER BY A_KOD",args(rate,end,end,cars)))
    {
      FastXSql.update("DELETE FROM "+t+"3 WHERE A_KOD=? AND KKAT='URO' AND DVYS=?",num(c[0]),end);
      castka(t,num(c[0]),"URO","URO",dbl(c[1]),"Úroky do "+new ctDateTime(end.getTime()).getDateString(),end);
      n++;
    }
    return Integer.toString(n);
  }

  /** A file uploaded to the server: NAME in the folder DIR under the temporary folder; the count of bytes. */
  static String upload(Map<String,String> p) throws Exception
  {
    java.io.File d=new java.io.File(System.getProperty("java.io.tmpdir"),p.get("DIR").replace('\\','/'));
    d.mkdirs();
    byte[] b=java.util.Base64.getDecoder().decode(p.get("BASE64DATA"));
    java.nio.file.Files.write(new java.io.File(d,new java.io.File(p.get("NAME")).getName()).toPath(),b);
    return Integer.toString(b.length);
  }

  /** Invoicing of a car (t EA0 new, EB0 used). ACTION CHECKPRO: "OK:" and the car's advance documents to deduct.
   *  Otherwise the invoice sParV (VFx; x: Z/D/A advance, P/G additional, J rental for DNI_PUJC days, I commission,
   *  else final with the accessories DOPL V all / O marked / F the maker's, less the chosen discounts) of the car's
   *  buyer: header FA01, document row of the car, accessories marked invoiced; "OK:1" and ROK, DDOK, PREFIX, CDOK,
   *  a warning. */
  static String faktura(String t, Map<String,String> p) throws Exception
  {
    int akod=num(p.get("A_KOD"));
    if ("CHECKPRO".equals(p.get("ACTION")))
    {
      StringBuilder b=new StringBuilder();
      for (String[] d : FastXSql.query("SELECT ROK||'/'||DDOK||'/'||PREFIX||'/'||CDOK FROM "+t+"4 WHERE A_KOD=? AND TYP_D IN ('Z','D') ORDER BY ID",akod))
        b.append(b.length()==0? "Vůz má zálohové doklady " : ", ").append(d[0]);
      return "OK:"+b;
    }
    List<String[]> car=FastXSql.query("SELECT PARU,PARO,COALESCE(CENM_KC,0) FROM "+t+"1 WHERE A_KOD=?",akod);
    if (car.isEmpty()) throw new Exception("Vůz "+akod+" neexistuje.");
    String kind=p.get("sParV"), k=kind.substring(2,3), dopl=p.get("DOPL");
    String acc=" FROM "+t+"2 WHERE A_KOD=? AND ROK IS NULL AND "+("O".equals(dopl)? "TAG='A'" : "F".equals(dopl)? "STND='V'" : "V".equals(dopl)? "STND IN ('D','V')" : "1=0");
    double castka;
    if ("ZDAPG".contains(k)) castka=dbl(p.get("ZALOHA"))!=0 || !"PG".contains(k)? dbl(p.get("ZALOHA")) : dbl(car.get(0)[2])*dbl(p.get("PROC"))/100;
    else if ("J".equals(k)) castka=dbl(p.get("ZALOHA"))*num(p.get("DNI_PUJC"));
    else if ("I".equals(k)) castka=dbl(p.get("ZALOHA"));
    else castka=dbl(car.get(0)[2])+dbl(FastXSql.query("SELECT COALESCE(SUM(CENV_KC),0)"+acc,akod).get(0)[0])
                -dbl(FastXSql.query("SELECT COALESCE(SUM(CENS_KC),0) FROM "+t+"5 WHERE A_KOD=? AND AN='A' AND ZAPO='1'",akod).get(0)[0]);
    String partner=car.get(0)["VFL".equals(kind)? 1 : 0];
    java.sql.Timestamp vys=date(p.get("DAT_VYS"));
    int rok=vys==null? ctDateTime.now().year() : new ctDateTime(vys.getTime()).year(), cdok=next("FA01",rok,"VF",kind);
    FastXSql.update("INSERT INTO FA01 (ROK,DDOK,PREFIX,CDOK,PARTNER,DAT_UP,DAT_ZDAN,DAT_SPLA,UHRADA,CASTKA,TEXT) VALUES (?,'VF',?,?,?,?,?,?,?,?,?)",
                    rok,kind,cdok,partner,vys,date(p.get("DAT_ZDAN")),date(p.get("DAT_SPLA")),p.get("ZPUS_UHR"),castka,
                    ((empty(p.get("TEXT_PRE"))? "" : p.get("TEXT_PRE")+" ")+"Vůz "+akod+(empty(p.get("TEXT_POST"))? "" : " "+p.get("TEXT_POST"))));
    doklad(t,akod,k,rok,"VF",kind,cdok);
    if (!"ZDAPGJI".contains(k)) FastXSql.update("UPDATE "+t+"2 SET ROK=?"+acc.substring(acc.indexOf(" WHERE")),rok,akod);
    return "OK:1\u0007ROK="+rok+"\u0007DDOK=VF\u0007PREFIX="+kind+"\u0007CDOK="+cdok+(partner==null? "\u0007Vůz nemá odběratele, faktura je bez partnera." : "");
  }

  /** The PDI order of a car (A_KOD of EA0): a work order of PREFIX for PARTNER with the car's VIN, plate RZ, km
   *  KM, colour BARVA, body TYP_KAROSERIE, the equipment VYBAVENI to fit as its plan and a work row of CENA;
   *  the dealer's equipment is marked fitted. Answers "ROK,ZA,PREFIX,CDOK". */
  static String zakazka(Map<String,String> p) throws Exception
  {
    String t=ea0(p), prefix=p.get("PREFIX");
    int akod=num(p.get("A_KOD"));
    if (empty(prefix)) throw new Exception("Vyplňte prefix zakázky.");
    List<String[]> car=FastXSql.query("SELECT KAR1||KAR1B||KAR2,SCID FROM "+t+"1 WHERE A_KOD=?",akod);
    if (car.isEmpty()) throw new Exception("Vůz "+akod+" neexistuje.");
    int rok=ctDateTime.now().year(), cdok=next("ZA01",rok,"ZA",prefix);
    FastXSql.update("INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,DAT_UP,DAT_ZAHAJ,TYP,PARTNER,VIN,OBJEKT,SPZ,KM,BARVA,TYP_KAROS,POPIS,PLAN) VALUES"
                    +" (?,'ZA',?,?,CURRENT_DATE,LOCALTIMESTAMP,'I',?,?,?,?,?,?,?,'PDI vozu "+akod+"',?)",rok,prefix,cdok,p.get("PARTNER"),car.get(0)[0],car.get(0)[1],
                    p.get("RZ"),empty(p.get("KM"))? null : num(p.get("KM")),p.get("BARVA"),p.get("TYP_KAROSERIE"),p.get("VYBAVENI"));
    FastXSql.update("INSERT INTO ZA06 (ID,ROK,DDOK,PREFIX,CDOK,ORD,TEXT,POCET_MJ,CENA_FAKT) VALUES ((SELECT COALESCE(MAX(ID),0)+1 FROM ZA06),?,'ZA',?,?,1,'Montáž výbavy (PDI)',1,?)",
                    rok,prefix,cdok,dbl(p.get("CENA")));
    FastXSql.update("UPDATE "+t+"2 SET PDI='A' WHERE A_KOD=? AND STND='D' AND PDI IS NULL",akod);
    return rok+",ZA,"+prefix+","+cdok;
  }

  /** A CRM action N_AKCE for the cars IDLIST (comma list); its ID. */
  static String autoAkce(Map<String,String> p) throws Exception
  {
    if (empty(p.get("N_AKCE")) || ids(p.get("IDLIST")).isEmpty()) throw new Exception("Chybí název akce nebo vozy.");
    int id=num(FastXSql.query("SELECT COALESCE(MAX(ID),0)+1 FROM CRM_AKCE").get(0)[0]);
    FastXSql.update("INSERT INTO CRM_AKCE (ID,NAZEV,DATUM) VALUES (?,?,CURRENT_DATE)",id,p.get("N_AKCE"));
    for (int a : ids(p.get("IDLIST"))) FastXSql.update("INSERT INTO CRM_AKCE_AUTA (AKCE_ID,A_KOD) VALUES (?,?)",id,a);
    return Integer.toString(id);
  }

  //---------------------------------------------------------------------------- CRM

  /** CRM collections (_act): add puts the partners IDS into the working partner collection; crm_fill_parcol
   *  SELECT SMS_ZAKFROM fills it with the partners of the work orders of the day DEN that asked for an SMS. */
  static String crm(Map<String,String> p) throws Exception
  {
    if ("add".equals(p.get("_act"))) return add("CRM_PARCOL","KOD",p);
    if ("contactsToInventar".equals(p.get("_act"))) return RecordsServer.contactsToInventar(p);
    if ("crm_fill_parcol".equals(p.get("_act")) && "SMS_ZAKFROM".equals(p.get("SELECT")))
    {
      FastXSql.update("DELETE FROM CRM_PARCOL WHERE NAZEV='Pracovní'");
      return Integer.toString(FastXSql.update("INSERT INTO CRM_PARCOL (NAZEV,KOD) SELECT DISTINCT 'Pracovní',PARTNER FROM ZA01 WHERE DAT_UP=?"
                                              +" AND SMS_NOTIFY='A' AND PARTNER IS NOT NULL",date(p.get("DEN"))));
    }
    throw new Exception("Neznámá akce "+p.get("_act")+".");
  }

  /** The members IDS ('~') not yet in the working collection (Pracovní) of the table; the count added. */
  static String add(String table, String col, Map<String,String> p)
  {
    int n=0;
    if (p.get("IDS")!=null)
      for (String id : p.get("IDS").split("~"))
        if (!empty(id) && FastXSql.query("SELECT 1 FROM "+table+" WHERE NAZEV='Pracovní' AND "+col+"=?",id).isEmpty())
          n+=FastXSql.update("INSERT INTO "+table+" (NAZEV,"+col+") VALUES ('Pracovní',?)",id);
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
    FastXSql.update("INSERT INTO FA01 (ROK,DDOK,PREFIX,CDOK,PARTNER,DAT_UP,DAT_ZDAN,DAT_SPLA,CASTKA,TEXT) VALUES (?,'VF',?,?,?,CURRENT_DATE,CURRENT_DATE,?,?,?)",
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
