// Stand-in for the ERP client framework: the application. It loads the app's resources, builds the
// main window in the app's font, logs in, applies the schema, creates the application evaluator named
// in the settings and calls its onLogin.
package juno;

import fastx.FastXSql;
import fastx.Resource;
import freelance.cApplet;
import freelance.cMenu;
import freelance.cUniEval;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class JUNO extends cApplet
{
  /** The application evaluator (settings|appEval). */
  public static cJunoEval appEval;

  public JUNO(String title, String appName, String appPath)
  {
    super(title);
    APP=appName;
    cUniEval.applet=this;
    resources=cUniEval.resources=loadResources(appName,appPath);
    buildWindow(createAppFont());
    initializeApp();
    USER=FastXSql.userName();
    String db=resources.get("settings|dbUrl");
    FastXSql.settingsUrl=db!=null? db : "jdbc:h2:./"+appName;
    FastXSql.schemaResource="/"+appName+"/schema.sql";
    FastXSql.open();
    fastx.Server.start();
    setVisible(true);
    String eval=resources.get("settings|appEval");
    appEval=eval==null? new cJunoEval() : (cJunoEval)cUniEval.loadUniEval(eval);
    if (appEval==null) { errText("Evaluátor aplikace "+eval+" nelze vytvořit."); appEval=new cJunoEval(); }
    appEval.onLogin();
  }

  /** The app's resources from the classpath folder /appName/, else from the folder appPath. */
  static Resource loadResources(String appName, String appPath)
  {
    try
    {
      InputStream in=JUNO.class.getResourceAsStream("/"+appName+"/resources");
      if (in==null && appPath!=null && new File(appPath,"resources").exists()) in=new FileInputStream(new File(appPath,"resources"));
      return Resource.load(in);
    }
    catch (Exception e) { throw new RuntimeException("Zdroje aplikace "+appName+": "+e.getMessage(),e); }
  }

  protected boolean menu(cMenu m) { return appEval!=null && appEval.onMenu(m); }

  protected boolean documentList(String ddok)
  {
    String table=cDokForm.tables.get(ddok.toUpperCase());
    return cJunoEval.dokBrowseWithCond(table!=null? table : ddok+"01",null)!=null;
  }

  /** "DDOK ROK PREFIX CDOK [subtype]" (or "rok/ddok/prefix/cdok [subtype]"): a document; with a subtype
   *  handleSpecDokCommand decides first. */
  protected boolean specialCommand(String cmd)
  {
    String[] s=cmd.split("\\s+");
    if ((s.length==4 || s.length==5) && string2int(s[1])!=0) cmd=s[1]+"/"+s[0]+"/"+s[2]+"/"+s[3]+(s.length==5? " "+s[4] : "");
    String[] w=cmd.split("\\s+",2);
    String[] d=w[0].split("/",-1);
    if (d.length!=4 || string2int(d[0])==0) return false;
    if (w.length>1 && handleSpecDokCommand(string2int(d[0]),d[1].toUpperCase(),d[2],string2int(d[3]),w[1])) return true;
    cDokForm.edit(string2int(d[0]),d[1].toUpperCase(),d[2],string2int(d[3]));
    return true;
  }

  protected boolean handleSpecDokCommand(int rok, String ddok, String prefix, int cdok, String subtype) { return false; }
}
