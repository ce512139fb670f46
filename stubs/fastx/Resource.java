// Stand-in for the ERP client framework: resource tree (sections and keys, read as "section|key").
package fastx;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Resource
{
  public String sName, sData;
  public Object cargo;
  public Resource child, next, parent;

  public Resource() { }

  public Resource(String name, String data) { sName=name; sData=data; }

  public Resource addChild(String name, String data, Object cargo)
  {
    Resource r=new Resource(name,data);
    r.cargo=cargo; r.parent=this;
    if (child==null) child=r;
    else { Resource l=child; while (l.next!=null) l=l.next; l.next=r; }
    return r;
  }

  /** The resource at path "a|b|c" below this one, names compared without case; null if absent. */
  public Resource findResource(String path)
  {
    Resource r=this;
    for (String p : path.split("\\|"))
    {
      Resource c=r.child;
      while (c!=null && !p.equalsIgnoreCase(c.sName)) c=c.next;
      if (c==null) return null;
      r=c;
    }
    return r;
  }

  public String get(String path)
  {
    Resource r=findResource(path);
    return r==null? null : r.sData;
  }

  /** Reads INI text: [section] lines and key=value lines. */
  public static Resource load(InputStream in) throws Exception
  {
    Resource root=new Resource("","");
    if (in==null) return root;
    Resource sec=root;
    BufferedReader r=new BufferedReader(new InputStreamReader(in,StandardCharsets.UTF_8));
    for (String l; (l=r.readLine())!=null; )
    {
      String t=l.trim();
      if (t.length()==0 || t.startsWith(";") || t.startsWith("#")) continue;
      if (t.startsWith("[") && t.endsWith("]")) { String n=t.substring(1,t.length()-1); sec=root.findResource(n); if (sec==null) sec=root.addChild(n,null,null); continue; }
      int eq=t.indexOf('=');
      if (eq>0) sec.addChild(t.substring(0,eq).trim(),t.substring(eq+1).trim(),null);
    }
    r.close();
    return root;
  }
}
