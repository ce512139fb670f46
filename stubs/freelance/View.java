// Stand-in for the ERP client framework: a view definition read from the app's views/ folder
// (format: README of the app's views/ folder).
package freelance;

import fastx.Resource;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class View
{
  public String name, kind="form", eval, formeval, formsql, title, table, key, sql, order, save, form;
  /** ctl lines: name|kind|label[|extra…] (forms), col lines: name|label[|flags] (browses). */
  public final List<String[]> ctls=new ArrayList<String[]>(), cols=new ArrayList<String[]>(), menus=new ArrayList<String[]>();
  /** at lines: control name → x,y,w,h; default lines: control name → value of a new record. */
  public final java.util.Map<String,int[]> at=new java.util.HashMap<String,int[]>();
  public final java.util.Map<String,String> defaults=new java.util.HashMap<String,String>();
  /** menu lines of a browse view opened as a form (its menu lines when none). */
  public final List<String[]> formmenus=new ArrayList<String[]>();
  /** bind lines: control name → the column it holds (when they are named differently). */
  public final java.util.Map<String,String> binds=new java.util.HashMap<String,String>();

  public static View get(String name)
  {
    name=Views.normalize(name);
    try (InputStream in=View.class.getResourceAsStream("/"+cApplet.APP+"/views/"+name))
    {
      if (in==null) return null;
      View v=new View();
      v.name=name;
      for (Resource r=Resource.load(in).child; r!=null; r=r.next)
      {
        String k=r.sName, d=r.sData;
        switch (k)
        {
          case "kind": v.kind=d; break;
          case "eval": v.eval=d; break;
          case "title": v.title=d; break;
          case "table": v.table=d; break;
          case "key": v.key=d; break;
          case "sql": v.sql=d; break;
          case "order": v.order=d; break;
          case "save": v.save=d; break;
          case "formeval": v.formeval=d; break;
          case "formsql": v.formsql=d; break;
          case "form": v.form=d; break;
          case "ctl": v.ctls.add(d.split("\\|",-1)); break;
          case "col": v.cols.add(d.split("\\|",-1)); break;
          case "menu": v.menus.add(d.split("\\|",-1)); break;
          case "formmenu": v.formmenus.add(d.split("\\|",-1)); break;
          case "bind": String[] bd=d.split("\\|"); v.binds.put(bd[0],bd[1]); break;
          case "at": String[] a=d.split("[|,]"); v.at.put(a[0],new int[]{cApplet.string2int(a[1]),cApplet.string2int(a[2]),cApplet.string2int(a[3]),cApplet.string2int(a[4])}); break;
          case "default": String[] df=d.split("\\|",2); v.defaults.put(df[0],df.length>1? df[1] : ""); break;
        }
      }
      if (v.title==null) v.title=name;
      return v;
    }
    catch (Exception e) { throw new RuntimeException("Pohled "+name+": "+e.getMessage(),e); }
  }

  public String[] keys() { return key==null? new String[0] : key.split(","); }
}
