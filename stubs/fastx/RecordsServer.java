// Stand-in for the ERP application server: the services of the tyre storage, the subcontracts, the operations
// catalogue and the contacts of the car inventory, each doing its work in SQL from its parameters.
package fastx;

import static fastx.Server.empty;
import static fastx.Server.next;

import freelance.Store;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordsServer
{
  static void start()
  {
    FastX.register("pneu_vf",RecordsServer::pneuInvoice);
    FastX.register("subdodavky",RecordsServer::subcontract);
    FastX.register("nz258_precen",RecordsServer::reprice);
  }


  /** An empty or zero number (a new document's). */
  static boolean none(String s) { return empty(s) || Double.parseDouble(s.trim())==0; }

  /** pneu_vf (ID): the invoice (VF, prefix PN, today) of a stored tyre set to its partner, with a row for the storage;
   *  its keys go to the record (VFROK, VFDDOK, VFPREFIX, VFCDOK); answers "ROK/DDOK/PREFIX/CDOK". */
  static String pneuInvoice(Map<String,String> p) throws Exception
  {
    Object id=Integer.valueOf(p.get("ID").trim());
    List<String[]> r=FastXSql.query("SELECT PARTNER,SPZ,VFROK FROM PNEU WHERE ID=?",id);
    if (r.isEmpty()) throw new Exception("Záznam uschovny neexistuje.");
    if (r.get(0)[2]!=null) throw new Exception("Záznam je již vyfakturován.");
    int rok=ctDateTime.today().year();
    Object cdok=next("FA01",rok,"VF","PN");
    FastXSql.update("INSERT INTO FA01 (ROK,DDOK,PREFIX,CDOK,DAT_UP,DAT_SPLA,PARTNER) VALUES (?,'VF','PN',?,CURRENT_DATE,CURRENT_DATE,?)",rok,cdok,r.get(0)[0]);
    FastXSql.update("INSERT INTO FA02 (ROK,DDOK,PREFIX,CDOK,ID,POPIS,MNOZSTVI) SELECT ?,'VF','PN',?,COALESCE(MAX(ID),0)+1,?,1 FROM FA02",
                    rok,cdok,"Uschování pneumatik "+(r.get(0)[1]==null? "" : r.get(0)[1]));
    FastXSql.update("UPDATE PNEU SET VFROK=?,VFDDOK='VF',VFPREFIX='PN',VFCDOK=? WHERE ID=?",rok,cdok,id);
    return rok+"/VF/PN/"+cdok;
  }

  /** subdodavky: saves the header of a subcontract (ZA07; a new one, type KO of the year of its date, takes the next
   *  number of its year and prefix) or with _DEL deletes it and its rows (ZA08); answers its "ROK,DDOK,PREFIX,CDOK". */
  static String subcontract(Map<String,String> p) throws Exception
  {
    String[] k={"ROK","DDOK","PREFIX","CDOK"};
    if (empty(p.get("PREFIX"))) throw new Exception("Vyplňte prefix subdodávky.");
    if (empty(p.get("DDOK"))) p.put("DDOK","KO");
    ctDateTime d=new ctDateTime(p.get("DATUM"));
    if (none(p.get("ROK"))) p.put("ROK",Integer.toString((d.ok()? d : ctDateTime.today()).year()));
    Map<String,String> kv=new LinkedHashMap<String,String>();
    if ("A".equals(p.get("_DEL")))
    {
      FastXSql.update("DELETE FROM ZA08 WHERE ROK=? AND DDOK=? AND PREFIX=? AND CDOK=?",p.get("ROK"),p.get("DDOK"),p.get("PREFIX"),p.get("CDOK"));
      FastXSql.update("DELETE FROM ZA07 WHERE ROK=? AND DDOK=? AND PREFIX=? AND CDOK=?",p.get("ROK"),p.get("DDOK"),p.get("PREFIX"),p.get("CDOK"));
    }
    else if (none(p.get("CDOK")))
    {
      p.put("CDOK",Integer.toString(next("ZA07",p.get("ROK"),p.get("DDOK"),p.get("PREFIX"))));
      Store.insert("ZA07",k,p);
    }
    else
    {
      for (String s : k) kv.put(s,p.get(s));
      Store.update("ZA07",k,kv,p);
    }
    return p.get("ROK")+","+p.get("DDOK")+","+p.get("PREFIX")+","+p.get("CDOK");
  }

  /** nz258_precen (KOD): the catalogue rows of the price type take its rates; their price with VAT follows their VAT
   *  group (DPHSK 1 lower, 2 standard, 3 second lower); answers how many were re-priced. */
  static String reprice(Map<String,String> p) throws Exception
  {
    List<String[]> t=FastXSql.query("SELECT CENAHD_BD,CENAHD_BDINT,CENAHD_BDGAR FROM NZ_258_TYPC WHERE KOD=?",p.get("KOD"));
    if (t.isEmpty()) throw new Exception("Typ ceny "+p.get("KOD")+" neexistuje.");
    Object bd=t.get(0)[0];
    int n=FastXSql.update("UPDATE NZ258 SET CENAHD_BD=?,CENAHD_BDINT=?,CENAHD_BDGAR=?,"
                          +"CENAHD_SD=ROUND(CAST(? AS DECIMAL(12,2))*(100+CASE DPHSK WHEN 1 THEN ? WHEN 2 THEN ? WHEN 3 THEN ? ELSE 0 END)/100,2) WHERE TYP_CENY=?",
                          bd,t.get(0)[1],t.get(0)[2],bd,juno.cDokEval.DPHLo(),juno.cDokEval.DPHHi(),juno.cDokEval.DPHLo2(),p.get("KOD"));
    return "Přeceněno úkonů: "+n+".";
  }

  /** crm, _act contactsToInventar (AutaServer.crm): the cars of the inventory take the contact person and phone of their
   *  latest order naming a contact; answers how many cars took one. */
  static String contactsToInventar(Map<String,String> p)
  {
    String last="FROM ZA01 Z WHERE Z.OBJEKT=S.ID AND Z.KONTAKT IS NOT NULL";
    int n=FastXSql.update("UPDATE SC01_FORD S SET (CRM_OSOBA,TELEFON)=(SELECT Z.KONTAKT,Z.TELEFON "+last
                          +" ORDER BY Z.DAT_UP DESC,Z.ROK DESC,Z.CDOK DESC FETCH FIRST ROW ONLY) WHERE EXISTS (SELECT 1 "+last+")");
    return "Načteno kontaktů: "+n+".";
  }
}
