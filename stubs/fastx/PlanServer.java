// Stand-in for the ERP application server: the planning services (the save of the diary and of the time fund grid).
package fastx;

import static fastx.Server.empty;

import freelance.Store;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlanServer
{
  static final String[] ITEM={"KONTAKT","POPIS","ZAROK","ZAPREFIX","ZACDOK","POBOCKA","MODEL","SPZ","DAT_VYROBY","TELEFON","EMAIL",
    "PLAN","PARTNER","VIN","NAH_VUZ","PROVOZOVATEL","PROHLIDKA","STK","VYM_PNEU","CRM_AKCE_ID","CRM_CONTACT_ID"};
  static final String[] SLOT={"CAS_OD","CAS_DO","STROJ","OSOBA"};

  static int num(String s) { try { return (int)Double.parseDouble(s.trim()); } catch (Exception e) { return 0; } }


  static Map<String,String> values(Map<String,String> p, String prefix, String[] names)
  {
    Map<String,String> m=new LinkedHashMap<String,String>();
    for (String n : names) m.put(n,p.get(prefix+n));
    return m;
  }

  static void history(String idtime, String column, String oldValue, String newValue)
  {
    FastXSql.update("INSERT INTO UPDATE_HISTORY (TABLE_NAME,TABLE_COLUMN,TABLE_KEY,OLD_VALUE,NEW_VALUE,DATUM,USR) VALUES ('ZA_PLAN_TIMES',?,?,?,?,LOCALTIMESTAMP,?)",
                    column,idtime,oldValue,newValue,FastXSql.userName());
  }

  /** Function 2049 of the form za_plan_form: the items p{i}… (i below DIARY_COUNT) with their slot; an empty ID inserts the
   *  item, an empty IDTIME the slot; _DEL=A deletes the slot (and the item with its last slot). A changed or deleted slot
   *  leaves its old values in UPDATE_HISTORY. */
  static String diarySave(Map<String,String> p)
  {
    int n=num(p.get("DIARY_COUNT"));
    for (int i=0;i<n;i++)
    {
      String k="p"+i, id=p.get(k+"ID"), idtime=p.get(k+"IDTIME");
      if ("A".equals(p.get(k+"_DEL")))
      {
        if (!empty(idtime)) { FastXSql.update("DELETE FROM ZA_PLAN_TIMES WHERE IDTIME=?",num(idtime)); history(idtime,"SMAZÁNO",null,"*deleted*"); }
        if (!empty(id)) FastXSql.update("DELETE FROM ZA_PLAN_ITEM WHERE ID=? AND NOT EXISTS (SELECT 1 FROM ZA_PLAN_TIMES WHERE IDITEM=?)",num(id),num(id));
        continue;
      }
      Map<String,String> item=values(p,k,ITEM), slot=values(p,k,SLOT);
      if (empty(id)) id=Store.insert("ZA_PLAN_ITEM",new String[]{"ID"},item);
      else Store.update("ZA_PLAN_ITEM",new String[]{"ID"},Map.of("ID",id),item);
      slot.put("IDITEM",id);
      slot.put("USR_AK",FastXSql.userName());
      if (empty(idtime)) { Store.insert("ZA_PLAN_TIMES",new String[]{"IDTIME"},slot); continue; }
      List<String[]> old=FastXSql.query("SELECT CAS_OD,CAS_DO,STROJ,OSOBA FROM ZA_PLAN_TIMES WHERE IDTIME=?",num(idtime));
      for (int c=0;c<SLOT.length && !old.isEmpty();c++)
        if (!(empty(old.get(0)[c])? empty(slot.get(SLOT[c])) : old.get(0)[c].equals(slot.get(SLOT[c])))) history(idtime,SLOT[c],old.get(0)[c],slot.get(SLOT[c]));
      Store.update("ZA_PLAN_TIMES",new String[]{"IDTIME"},Map.of("IDTIME",idtime),slot);
    }
    return Integer.toString(n);
  }

  /** Trigger ZA01_PLAN of the schema: a saved work order with IDZA_PLAN is the order of that plan item (ZAROK, ZAPREFIX, ZACDOK). */
  public static class OrderLink extends org.h2.tools.TriggerAdapter
  {
    public void fire(java.sql.Connection c, java.sql.ResultSet o, java.sql.ResultSet n) throws java.sql.SQLException
    {
      if (n.getObject("IDZA_PLAN")==null || !"ZA".equals(n.getString("DDOK"))) return;
      try (java.sql.PreparedStatement u=c.prepareStatement("UPDATE ZA_PLAN_ITEM SET ZAROK=?,ZAPREFIX=?,ZACDOK=? WHERE ID=?"))
      {
        u.setInt(1,n.getInt("ROK")); u.setString(2,n.getString("PREFIX")); u.setInt(3,n.getInt("CDOK")); u.setInt(4,n.getInt("IDZA_PLAN"));
        u.executeUpdate();
      }
    }
  }

  /** Save of the form ZA_PLAN_FOND_SOUHRN: the cells OD{d}H{s}, OD{d}M{s}, DO{d}H{s}, DO{d}M{s}, OSOBA{d}_{s} of the days
   *  1..MAXDAY of ROK/MESIC and the subjects 1..MAXSTROJ of the group STROJ (its subjects by PORADI, as the form shows
   *  them) become the day rows of ZA_PLAN_FOND (from 0:00 to 23:59:59 of the day); an empty cell has none. */
  static String fondSave(Map<String,String> p)
  {
    int rok=num(p.get("ROK")), mesic=num(p.get("MESIC"));
    List<String[]> s=FastXSql.query("SELECT KOD FROM ZA_PLAN_STROJE WHERE LINKED_TO=? ORDER BY PORADI",p.get("STROJ"));
    for (int j=1;j<=num(p.get("MAXSTROJ")) && j<=s.size();j++)
      for (int d=1;d<=num(p.get("MAXDAY"));d++)
      {
        LocalDate day=LocalDate.of(rok,mesic,d);
        FastXSql.update("DELETE FROM ZA_PLAN_FOND WHERE KOD=? AND DAT_OD=? AND DAT_DO=?",s.get(j-1)[0],
                        Timestamp.valueOf(day.atStartOfDay()),Timestamp.valueOf(day.atTime(23,59,59)));
        Map<String,String> v=new LinkedHashMap<String,String>();
        v.put("OD_H",p.get("OD"+d+"H"+j)); v.put("OD_M",p.get("OD"+d+"M"+j)); v.put("DO_H",p.get("DO"+d+"H"+j));
        v.put("DO_M",p.get("DO"+d+"M"+j)); v.put("OSOBA",p.get("OSOBA"+d+"_"+j));
        if (v.values().stream().allMatch(Server::empty)) continue;
        v.put("KOD",s.get(j-1)[0]); v.put("DAT_OD",d+"."+mesic+"."+rok); v.put("DAT_DO",d+"."+mesic+"."+rok+" 23:59:59");
        Store.insert("ZA_PLAN_FOND",new String[]{"ID"},v);
      }
    return "";
  }
}
