// Stand-in for the ERP client framework: SQL channel of the application server, run over JDBC on H2.
package fastx;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FastXSql
{
  static Connection conn;
  /** Database URL of the application (settings, else a file database named like the app), used when the system property fastx.url is not set. */
  public static String settingsUrl;
  /** Schema script applied when the connection opens. */
  public static String schemaResource;

  public String USER;

  List<String[]> rows=new ArrayList<String[]>();
  String[] labels=new String[0];
  int row, col;
  boolean ok=true;
  String error;
  static Map<String,Object[]> batches=new HashMap<String,Object[]>();
  static int batchSeq;

  public FastXSql() { USER=userName(); }

  public static String userName()
  {
    String u=System.getProperty("juno.user");
    return u!=null? u : System.getProperty("user.name");
  }

  /** Opens the database anew (settings may have changed) and applies the schema. */
  public static synchronized void open()
  {
    try { if (conn!=null) conn.close(); } catch (Exception e) { }
    conn=null;
    connection();
  }

  public static synchronized Connection connection()
  {
    try
    {
      if (conn==null || conn.isClosed())
      {
        String url=System.getProperty("fastx.url");
        if (url==null) url=settingsUrl;
        if (url==null) url="jdbc:h2:mem:fastx;DB_CLOSE_DELAY=-1";
        conn=DriverManager.getConnection(url,"sa","");
        if (schemaResource!=null) runScript(FastXSql.class.getResourceAsStream(schemaResource));
      }
      return conn;
    }
    catch (Exception e) { throw new RuntimeException("Databáze není dostupná: "+e.getMessage(),e); }
  }

  /** Runs the statements of a script separated by ';' at line ends. */
  public static void runScript(InputStream in) throws Exception
  {
    if (in==null) return;
    String text=new String(in.readAllBytes(),StandardCharsets.UTF_8);
    in.close();
    try (Statement st=conn.createStatement())
    {
      for (String s : text.split(";\\s*(\\r?\\n|$)"))
      {
        StringBuilder b=new StringBuilder();
        for (String line : s.split("\n")) if (!line.trim().startsWith("--")) b.append(line).append('\n');
        if (b.toString().trim().length()>0) st.execute(b.toString());
      }
    }
  }

  //---------------------------------------------------------------------------- macros

  static final Pattern MACRO=Pattern.compile("#([A-Za-z=]+)\\[");
  static final String PART="(?:'(?:[^']|'')*'|[\\w.]+(?:\\([^()]*\\))?)";
  static final Pattern CHAIN=Pattern.compile(PART+"(?:\\s*##\\s*"+PART+")+");

  /** Translates the server's SQL macros into H2 SQL. */
  public static String translate(String sql)
  {
    if (sql==null) return null;
    // a date less the present time is a number of days
    sql=sql.replaceAll("([\\w.]+)\\s*-\\s*#now\\[\\]","DATEDIFF(DAY,LOCALTIMESTAMP,$1)");
    Matcher m=MACRO.matcher(sql);
    while (m.find())
    {
      int open=m.end()-1, close=matching(sql,open);
      if (close<0) break;
      String name=m.group(1);
      List<String> a=args(translate(sql.substring(open+1,close)));
      String joined="=".equals(name)? outerJoin(sql.substring(0,m.start())+"1=1"+sql.substring(close+1),a.get(0).trim(),a.get(1).trim()) : null;
      sql=joined!=null? joined : sql.substring(0,m.start())+macro(name,a,sql)+sql.substring(close+1);
      m=MACRO.matcher(sql);
    }
    // ## joins texts as on the server: a NULL part leaves the others (CONCAT); what is not a plain chain of names and strings takes ||
    Matcher c=CHAIN.matcher(sql);
    StringBuffer b=new StringBuffer();
    while (c.find()) c.appendReplacement(b,Matcher.quoteReplacement("CONCAT("+String.join(",",c.group().split("\\s*##\\s*"))+")"));
    sql=c.appendTail(b).toString().replace("##","||");
    // text searches do not regard case, as on the server
    sql=sql.replaceAll("(?i)(?<![\\w\"])LIKE(?![\\w\"])","ILIKE");
    return sql.replaceAll("(?<![\\w\"])ROWID(?![\\w\"])","_ROWID_");
  }

  static String macro(String name, List<String> a, String sql)
  {
    String n=name.toLowerCase();
    switch (n)
    {
      case "today": return "CURRENT_DATE";
      case "now": return "LOCALTIMESTAMP";
      case "user": return "'"+userName().toUpperCase().replace("'","''")+"'";
      case "nullvalue": return "COALESCE("+a.get(0)+","+a.get(1)+")";
      case "datepart": return "CAST("+a.get(0)+" AS DATE)";
      case "cite": return "\""+a.get(0).trim()+"\"";
      case "upper": return "UPPER("+a.get(0)+")";
      case "year": return "YEAR("+a.get(0)+")";
      case "month": return "MONTH("+a.get(0)+")";
      case "day": return "DAY_OF_MONTH("+a.get(0)+")";
      case "if": return "CASE WHEN "+a.get(0)+"="+a.get(1)+" THEN "+ifText(a.get(2),a.get(3))+" ELSE "+ifText(a.get(3),a.get(2))+" END";
      case "isnull": return "CASE WHEN "+a.get(0)+" IS NULL THEN 1 ELSE 0 END";
      case "tostr": return "CAST("+a.get(0)+" AS VARCHAR)";
      case "todate": return "CAST("+a.get(0)+" AS DATE)";
      case "substring": return "SUBSTRING("+a.get(0)+","+a.get(1)+","+a.get(2)+")";
      case "length": return "LENGTH("+a.get(0)+")";
      case "oe": return a.get(0).trim();
      case "ge": return selectItem(sql,string2int(a.get(0)));
      case "=": return a.get(0)+"="+a.get(1);
      case "cd": return cd(a.get(0));
    }
    throw new IllegalArgumentException("Neznámé makro #"+name);
  }

  /** A branch of #if as text (ISO form for dates) when the other branch is a text constant. */
  static String ifText(String x, String other) { return other.trim().startsWith("'") && !x.trim().startsWith("'")? "CAST("+x+" AS VARCHAR)" : x; }

  static int string2int(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; } }

  /** #CD[y-m-d[ h:m]] date constant, parts not zero-padded. */
  static String cd(String s)
  {
    String[] dt=s.trim().split("\\s+");
    String[] d=dt[0].split("-");
    String date=String.format("%04d-%02d-%02d",string2int(d[0]),string2int(d[1]),string2int(d[2]));
    if (dt.length<2) return "DATE '"+date+"'";
    String[] t=dt[1].split(":");
    return "TIMESTAMP '"+date+String.format(" %02d:%02d:%02d'",string2int(t[0]),t.length>1?string2int(t[1]):0,t.length>2?string2int(t[2]):0);
  }

  /** The n-th expression of the select list of the statement (for #ge[n]). */
  static String selectItem(String sql, int n)
  {
    String u=sql.toUpperCase();
    int s=u.indexOf("SELECT")+6, f=topLevel(u,"FROM",s);
    List<String> items=args(translate(sql.substring(s,f<0?sql.length():f)));
    String it=items.get(n-1).trim();
    if (it.toUpperCase().startsWith("DISTINCT ")) it=it.substring(9);
    return it;
  }

  /** #=[a,b]: b's table joins a's table as a left outer join; null when the FROM list does not show both. */
  static String outerJoin(String sql, String left, String right)
  {
    String alias=qualifier(right), lalias=qualifier(left);
    String u=sql.toUpperCase();
    int from=topLevel(u,"FROM",0), where=topLevel(u,"WHERE",from);
    if (alias==null || lalias==null || from<0 || where<0) return null;
    List<String> tables=args(sql.substring(from+4,where));
    int ri=-1, li=-1;
    for (int i=0;i<tables.size();i++)
    {
      String[] w=tables.get(i).trim().split("\\s+");
      if (w.length==2 && w[1].equalsIgnoreCase(alias)) ri=i;
    }
    for (int i=0;i<tables.size();i++)
      if (i!=ri && (" "+tables.get(i).toUpperCase()+" ").matches(".*[\\s,]"+Pattern.quote(lalias.toUpperCase())+"\\s.*")) li=i;
    if (ri<0 || li<0) return null;
    tables.set(li,tables.get(li).trim()+" LEFT JOIN "+tables.get(ri).trim()+" ON "+left+"="+right);
    tables.remove(ri);
    return sql.substring(0,from+4)+" "+String.join(", ",tables)+" "+sql.substring(where);
  }

  static String qualifier(String col)
  {
    int d=col.trim().lastIndexOf('.');
    return d<0? null : col.trim().substring(0,d);
  }


  /** Position of a keyword at bracket depth 0 and outside quotes, or -1. */
  public static int topLevel(String u, String word, int from)
  {
    int depth=0; boolean q=false;
    for (int i=Math.max(from,0);i<u.length();i++)
    {
      char c=u.charAt(i);
      if (c=='\'') q=!q;
      if (q) continue;
      if (c=='(' || c=='[') depth++;
      else if (c==')' || c==']') depth--;
      else if (depth==0 && u.startsWith(word,i) && (i==0 || !Character.isLetterOrDigit(u.charAt(i-1)))
               && (i+word.length()>=u.length() || !Character.isLetterOrDigit(u.charAt(i+word.length())))) return i;
    }
    return -1;
  }

  static int matching(String s, int open)
  {
    int depth=0; boolean q=false;
    for (int i=open;i<s.length();i++)
    {
      char c=s.charAt(i);
      if (c=='\'') q=!q;
      if (q) continue;
      if (c=='[') depth++;
      else if (c==']' && --depth==0) return i;
    }
    return -1;
  }

  /** Splits on commas at depth 0 (brackets, parentheses, quotes). */
  static List<String> args(String s)
  {
    List<String> r=new ArrayList<String>();
    int depth=0, start=0; boolean q=false;
    for (int i=0;i<s.length();i++)
    {
      char c=s.charAt(i);
      if (c=='\'') q=!q;
      if (q) continue;
      if (c=='(' || c=='[') depth++;
      else if (c==')' || c==']') depth--;
      else if (c==',' && depth==0) { r.add(s.substring(start,i)); start=i+1; }
    }
    r.add(s.substring(start));
    return r;
  }

  //---------------------------------------------------------------------------- execution

  /** Runs a statement with parameters (new code); returns the rows read, each as text. */
  public static List<String[]> query(String sql, Object... params)
  {
    FastXSql f=new FastXSql();
    f.exec(sql,-1,-1,params);
    if (!f.ok) throw new RuntimeException(f.error);
    return f.rows;
  }

  /** Runs an update with parameters; returns the count of rows changed. */
  public static int update(String sql, Object... params)
  {
    try (PreparedStatement ps=connection().prepareStatement(translate(sql)))
    {
      for (int i=0;i<params.length;i++) ps.setObject(i+1,params[i]);
      return ps.executeUpdate();
    }
    catch (Exception e) { throw new RuntimeException(e.getMessage(),e); }
  }

  public String[] labels() { return labels; }
  public List<String[]> rows() { return rows; }

  void exec(String sql, int ncols, int max, Object... params)
  {
    rows=new ArrayList<String[]>(); row=0; col=0; ok=true; error=null; labels=new String[0];
    String t=translate(sql);
    try (PreparedStatement ps=connection().prepareStatement(t))
    {
      for (int i=0;i<params.length;i++) ps.setObject(i+1,params[i]);
      if (ps.execute())
      {
        ResultSet rs=ps.getResultSet();
        ResultSetMetaData md=rs.getMetaData();
        int n=md.getColumnCount();
        labels=new String[n];
        for (int i=0;i<n;i++) labels[i]="_ROWID_".equals(md.getColumnLabel(i+1))? "ROWID" : md.getColumnLabel(i+1);
        while ((max<0 || rows.size()<max) && rs.next())
        {
          String[] r=new String[n];
          for (int i=0;i<n;i++) r[i]=text(rs,md,i+1);
          rows.add(r);
        }
      }
    }
    catch (Exception e)
    {
      ok=false; error=e.getMessage();
      System.err.println("SQL: "+t+"\n  "+error);
    }
  }

  /** Column value as the client shows it: dates d.m.yyyy, numbers without a needless fraction. */
  static String text(ResultSet rs, ResultSetMetaData md, int i) throws Exception
  {
    int type=md.getColumnType(i);
    switch (type)
    {
      case Types.DATE:
        java.sql.Date d=rs.getDate(i);
        return d==null? null : new ctDateTime(d.getTime()).getDateString();
      case Types.TIMESTAMP:
        Timestamp ts=rs.getTimestamp(i);
        return ts==null? null : new ctDateTime(ts.getTime()).getString();
      case Types.DECIMAL: case Types.NUMERIC: case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
        java.math.BigDecimal b=rs.getBigDecimal(i);
        if (b==null) return null;
        b=b.stripTrailingZeros();
        return b.scale()<0? b.setScale(0).toPlainString() : b.toPlainString();
    }
    return rs.getString(i);
  }

  public void SqlImme(String sql, int ncols) { exec(sql,ncols,-1); }

  /** SqlImme with the values of its ? marks as parameters. */
  public void SqlImme(String sql, int ncols, Object... params) { exec(sql,ncols,-1,params); }

  public void SqlImmeRows(String sql, int ncols, int max) { exec(sql,ncols,max); }

  public boolean result() { return ok && row<rows.size(); }

  public boolean ok() { return ok; }

  public String error() { return error; }

  public int rowcount() { return rows.size(); }

  public void fetchNext() { row++; col=0; }

  public String SqlImmeNext()
  {
    if (!result()) return null;
    String[] r=rows.get(row);
    return col<r.length? r[col++] : null;
  }

  public int SqlImmeNextInt()
  {
    String s=SqlImmeNext();
    try { return s==null? 0 : (int)Double.parseDouble(s); } catch (Exception e) { return 0; }
  }

  public double SqlImmeNextDouble()
  {
    String s=SqlImmeNext();
    try { return s==null? 0 : Double.parseDouble(s); } catch (Exception e) { return 0; }
  }

  public ctDateTime SqlImmeNextDateTime()
  {
    String s=SqlImmeNext();
    return s==null? null : new ctDateTime(s);
  }

  /** Runs the '~'-separated queries; each handle selects its result with SqlImmeSetBatchResult. BATCH{n,c} in a
   *  query is the value of column c in the first row of query n (from 1) of the batch. */
  public String[] SqlImmeBatch(String queries)
  {
    String[] q=queries.split("~");
    String[] h=new String[q.length];
    List<List<String[]>> done=new ArrayList<List<String[]>>();
    for (int i=0;i<q.length;i++)
    {
      Matcher m=Pattern.compile("BATCH\\{(\\d+),(\\d+)\\}").matcher(q[i]);
      StringBuffer b=new StringBuffer();
      while (m.find())
      {
        int n=string2int(m.group(1))-1, c=string2int(m.group(2))-1;
        String v=n<0 || n>=done.size() || done.get(n).isEmpty() || c<0 || c>=done.get(n).get(0).length? "" : done.get(n).get(0)[c];
        m.appendReplacement(b,Matcher.quoteReplacement(v==null? "" : v));
      }
      m.appendTail(b);
      exec(b.toString(),-1,-1);
      done.add(rows);
      h[i]="B"+(++batchSeq);
      batches.put(h[i],new Object[]{rows,labels,ok});
    }
    return h;
  }

  @SuppressWarnings("unchecked")
  public void SqlImmeSetBatchResult(String handle)
  {
    Object[] b=batches.remove(handle);
    rows=b==null? new ArrayList<String[]>() : (List<String[]>)b[0];
    labels=b==null? new String[0] : (String[])b[1];
    ok=b!=null && (Boolean)b[2];
    row=0; col=0;
  }

  public void SqlCommit() { }

  public int[] SqlGetLengths(String sql)
  {
    try (Statement st=connection().createStatement(); ResultSet rs=st.executeQuery(translate(sql)))
    {
      ResultSetMetaData md=rs.getMetaData();
      int[] r=new int[md.getColumnCount()];
      for (int i=0;i<r.length;i++) r[i]=md.getPrecision(i+1);
      return r;
    }
    catch (Exception e) { return new int[0]; }
  }
}
