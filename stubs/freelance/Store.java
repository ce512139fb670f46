// Stand-in for the ERP client framework: writes the rows of forms and browses to their view's table
// (columns of the same name; values as parameters; a new integer key is the next free one).
package freelance;

import fastx.FastXSql;
import fastx.ctDateTime;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store
{
  /** Columns of a table (upper-case name → JDBC type). */
  public static Map<String,Integer> columns(String table)
  {
    Map<String,Integer> m=new LinkedHashMap<String,Integer>();
    try
    {
      DatabaseMetaData md=FastXSql.connection().getMetaData();
      try (ResultSet rs=md.getColumns(null,null,table.toUpperCase(),null))
      {
        while (rs.next()) m.put(rs.getString("COLUMN_NAME"),rs.getInt("DATA_TYPE"));
      }
    }
    catch (Exception e) { throw new RuntimeException(e.getMessage(),e); }
    return m;
  }

  static Object value(String text, int type)
  {
    if (text==null || text.trim().length()==0) return null;
    switch (type)
    {
      case Types.DATE: { ctDateTime d=new ctDateTime(text); return d.ok()? new java.sql.Date(d.getCalendar().getTimeInMillis()) : null; }
      case Types.TIMESTAMP: { ctDateTime d=new ctDateTime(text); return d.ok()? new java.sql.Timestamp(d.getCalendar().getTimeInMillis()) : null; }
      case Types.INTEGER: case Types.BIGINT: case Types.SMALLINT: case Types.TINYINT: return (long)cApplet.string2double(text);
      case Types.DECIMAL: case Types.NUMERIC: case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
        return new java.math.BigDecimal(cApplet.double2string(cApplet.string2double(text)));
    }
    return text;
  }

  static boolean numeric(int type) { return type==Types.INTEGER || type==Types.BIGINT || type==Types.SMALLINT || type==Types.DECIMAL || type==Types.NUMERIC; }

  /** Inserts values (column → text) into table; an empty single integer key gets the next free value, which is returned. */
  public static String insert(String table, String[] keys, Map<String,String> values)
  {
    Map<String,Integer> cols=columns(table);
    Map<String,String> v=new LinkedHashMap<String,String>(values);
    String newKey=null;
    if (keys.length==1 && !"ROWID".equals(keys[0]) && cols.containsKey(keys[0]) && cApplet.nullStr(v.get(keys[0])) && numeric(cols.get(keys[0])))
    {
      newKey=FastXSql.query("SELECT COALESCE(MAX("+keys[0]+"),0)+1 FROM "+table).get(0)[0];
      v.put(keys[0],newKey);
    }
    List<String> names=new ArrayList<String>();
    List<Object> params=new ArrayList<Object>();
    for (Map.Entry<String,String> e : v.entrySet())
    {
      Integer t=cols.get(e.getKey().toUpperCase());
      if (t==null) continue;
      names.add(e.getKey());
      params.add(value(e.getValue(),t));
    }
    String q="INSERT INTO "+table+" ("+String.join(",",names)+") VALUES ("+"?,".repeat(names.size()).replaceAll(",$","")+")";
    try (PreparedStatement ps=FastXSql.connection().prepareStatement(q,java.sql.Statement.RETURN_GENERATED_KEYS))
    {
      for (int i=0;i<params.size();i++) ps.setObject(i+1,params.get(i));
      ps.executeUpdate();
      if (newKey==null && keys.length==1 && "ROWID".equals(keys[0]))
        try (ResultSet k=ps.getGeneratedKeys()) { if (k.next()) newKey=k.getString(1); }
    }
    catch (Exception e) { throw new RuntimeException(e.getMessage(),e); }
    return newKey!=null? newKey : keys.length==1? v.get(keys[0]) : null;
  }

  /** Updates the row whose keys have the given values; a row the query showed but the table lacks is inserted. */
  public static void update(String table, String[] keys, Map<String,String> keyValues, Map<String,String> values)
  {
    Map<String,Integer> cols=columns(table);
    List<String> set=new ArrayList<String>();
    List<Object> params=new ArrayList<Object>();
    for (Map.Entry<String,String> e : values.entrySet())
    {
      Integer t=cols.get(e.getKey().toUpperCase());
      if (t==null || contains(keys,e.getKey())) continue;
      set.add(e.getKey()+"=?");
      params.add(value(e.getValue(),t));
    }
    if (set.isEmpty()) return;
    if (exec("UPDATE "+table+" SET "+String.join(",",set)+where(cols,keys,keyValues,params),params)==0)
    {
      Map<String,String> v=new LinkedHashMap<String,String>(values);
      v.putAll(keyValues);
      insert(table,keys,v);
    }
  }

  public static void delete(String table, String[] keys, Map<String,String> keyValues)
  {
    List<Object> params=new ArrayList<Object>();
    exec("DELETE FROM "+table+where(columns(table),keys,keyValues,params),params);
  }

  static String where(Map<String,Integer> cols, String[] keys, Map<String,String> kv, List<Object> params)
  {
    StringBuilder w=new StringBuilder();
    for (String k : keys)
    {
      w.append(w.length()==0? " WHERE " : " AND ").append("ROWID".equals(k)? "_ROWID_" : k).append("=?");
      Integer t=cols.get(k.toUpperCase());
      params.add(t==null? (Object)(long)cApplet.string2double(kv.get(k)) : value(kv.get(k),t));
    }
    return w.toString();
  }

  static int exec(String q, List<Object> params)
  {
    try (PreparedStatement ps=FastXSql.connection().prepareStatement(q))
    {
      for (int i=0;i<params.size();i++) ps.setObject(i+1,params.get(i));
      return ps.executeUpdate();
    }
    catch (Exception e) { throw new RuntimeException(e.getMessage(),e); }
  }

  static boolean contains(String[] a, String s) { for (String x : a) if (x.equalsIgnoreCase(s)) return true; return false; }
}
