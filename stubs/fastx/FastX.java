// Stand-in for the ERP client framework: calls to the application server. Services are registered by
// name (see fastx.Server) and do their work in SQL from their parameters; an unknown service
// answers not ok with an error text.
package fastx;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FastX
{
  /** A server service: parameters in, the reply text (readData) out; an exception answers not ok. */
  public interface Service { String run(Map<String,String> params) throws Exception; }

  public static final Map<String,Service> services=new TreeMap<String,Service>(String.CASE_INSENSITIVE_ORDER);

  public String readData;
  boolean ok;

  public static class XRESULT
  {
    public String data;
    XRESULT(String d) { data=d; }
  }

  public static void register(String name, Service s) { services.put(name,s); }

  /** "\u0007N=V\u0007…" into a map (names as written). */
  public static Map<String,String> params(String s)
  {
    Map<String,String> m=new LinkedHashMap<String,String>();
    if (s==null) return m;
    for (String p : s.split("\u0007"))
    {
      int eq=p.indexOf('=');
      if (eq>0) m.put(p.substring(0,eq),p.substring(eq+1));
    }
    return m;
  }

  public static String param(String name, String value) { return "\u0007"+name+"="+(value==null? "" : value); }

  public static String string2WEB(String s) { return s==null? "" : s.replace('\u0007',' '); }

  /** Service name from a script path: "../reports/x.xr" → "x". */
  static String serviceName(String name)
  {
    String n=name.replace('\\','/');
    n=n.substring(n.lastIndexOf('/')+1);
    return n.toLowerCase().endsWith(".xr")? n.substring(0,n.length()-3) : n;
  }

  public XRESULT DX(String name, String params)
  {
    Service s=services.get(serviceName(name));
    ok=false;
    if (s==null) { readData="Služba "+name+" na serveru neexistuje."; return null; }
    try { readData=s.run(params(params)); ok=true; return new XRESULT(readData); }
    catch (Exception e) { readData="Chyba služby "+name+": "+e.getMessage(); return null; }
  }

  public XRESULT DX(String app, String name, String params) { return DX(name,params); }

  /** Command "dx": data starts with File=script. */
  public XRESULT fastx(String cmd, String data)
  {
    Map<String,String> p=params("\u0007"+data);
    String file=p.get("File");
    if (!"dx".equalsIgnoreCase(cmd) || file==null) { ok=false; readData="Neznámý příkaz "+cmd+"."; return null; }
    return DX(file,data);
  }

  /** Command "x": a form function, Name=wfo, wfx=form, FnId=n; served as service "form:fnid". */
  public XRESULT fastxNoCompressed(String cmd, String data)
  {
    Map<String,String> p=params("\u0007"+data);
    return DX(p.get("wfx")+":"+p.get("FnId"),"\u0007"+data);
  }

  public boolean ok() { return ok; }

  /** Call of a server function with typed arguments; results come back in the argument list. */
  public static class XFCALL
  {
    List<Object> args=new ArrayList<Object>();
    List<String> ret=new ArrayList<String>();
    boolean ok;

    public XFCALL(int n) { }

    public XFCALL INT(int i) { args.add(i); return this; }

    public XFCALL STRING(String s) { args.add(s); return this; }

    public void CALL(String fn)
    {
      Service s=services.get(fn);
      ok=false;
      if (s==null) return;
      Map<String,String> p=new LinkedHashMap<String,String>();
      for (int i=0;i<args.size();i++) p.put(Integer.toString(i),String.valueOf(args.get(i)));
      try
      {
        String r=s.run(p);
        ret=new ArrayList<String>(List.of((r==null? "" : r).split("\u0007",-1)));
        ok=true;
      }
      catch (Exception e) { }
    }

    public boolean ok() { return ok; }

    public String RETSTRING() { return ret.isEmpty()? null : ret.get(0); }

    public double ARGDOUBLE(int i)
    {
      try { return Double.parseDouble(ret.get(i)); } catch (Exception e) { return 0; }
    }
  }
}
