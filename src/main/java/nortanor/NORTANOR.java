/*
 * Starts the desktop application on the JUNO base and customises it. main picks the application
 * name and path from the arguments or falls back to the default local identity. createAppFont
 * reads the font from resources, and initializeApp registers extra command texts.
 * handleSpecDokCommand intercepts two document commands, ZA with subtype sv and VF with subtype
 * PP, reads partner data from the source document and pre-fills the form it opens.
 */
package nortanor;

import fastx.FastXSql;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cUniEval;

import java.awt.Font;

import javax.swing.JFrame;

import juno.JUNO;
import juno.cDokBrowse;
import juno.cDokForm;
import juno.cJunoEval;
import juno.cPOEval;

public class NORTANOR extends JUNO
{
  static
  {
    // Set in a static block, so the flag is in place before any instance is constructed.
    cApplet.mutuableSplit = true;
  }


  public NORTANOR()
  {
    // Default identity, used when main gets no argument starting with "juno".
    this("Freelance:JUNO.FORD","nortanor_loc","nortanor_loc");

    // Runs after the base constructor has finished.
    cDokForm.setDefaultJunoApplication("nortanor_loc");
    cDokBrowse.registerCommander("ZA01","FordCommanders|dokBrZA");
  }


  //=======================================================================================

  public NORTANOR(String title, String appName, String appPath)
  {
    super(title, appName, appPath);
  }

  //=======================================================================================

  public static void main(String[] args)
  {
    JFrame.setDefaultLookAndFeelDecorated(false);
    if (args!=null && 0<args.length && args[0]!=null && args[0].startsWith("juno"))
    {
      // When the second argument is missing or null, the path is derived from the first, so
      // "junoX" gives "../junoX/junoX".
      String appPath=(1<args.length && args[1]!=null)? args[1] : "../"+args[0]+"/"+args[0];
      new NORTANOR("Freelance:JUNO",args[0],appPath);
    }
    else new NORTANOR();
  }

   //====================================================================================

  public Font createAppFont()
  {
    String name=null;
    String size=null;

    if (cUniEval.resources!=null)
    {   
      name=cUniEval.resources.get("settings|fontName");
      size=cUniEval.resources.get("settings|fontSize");
    }

    // Missing settings fall back to plain Verdana at size 11.
    if (name==null) name="Verdana";
    if (size==null) size="11";

    return new Font(name,Font.PLAIN,string2int(size));
  }

  //==========================================================================================================
 
  public void initializeApp()
  {
    super.initializeApp();
    // Maps typed command words to targets; "auta" and "bazar" both open AUTA_EA01.
    putCmdText("auta","AUTA_EA01");
    putCmdText("bazar","AUTA_EA01");
    putCmdText("zakázky","ZA*");
  }

  //==========================================================================================================

   protected boolean handleSpecDokCommand(int rok, String ddok, String prefix, int cdok, String subtype)
   {
     // A null subtype becomes "" so that the case conversions below cannot throw.
     if (nullStr(subtype)) subtype="";

     if ("ZA".equals(ddok) && "sv".equals(subtype.toLowerCase()))
       {
         FastXSql fsql=cApplet.sql();
         // Joins the order header ZA01 with ZA02 on the four-part document key and asks for two
         // columns, which the two SqlImmeNext calls read in order as partner and KJ.
         fsql.SqlImme("SELECT A.PARTNER,B.KJ FROM ZA01 A,ZA02 B WHERE A.ROK=B.ROK AND A.DDOK=B.DDOK AND A.PREFIX=B.PREFIX AND A.CDOK=B.CDOK AND A.ROK="+rok+" AND A.DDOK='ZA' AND A.PREFIX='"+quoteSqlText(prefix)+"' AND A.CDOK="+cdok,2);
         String partner=fsql.SqlImmeNext();
         String kj=fsql.SqlImmeNext();

         cDokForm f=cJunoEval.dokForm("SV");
         f.getControl("PARTNER").setText(partner);
         f.getControl("KJ").setText(kj);
         f.getControl("ZAROK").setText(Integer.toString(rok));
         f.getControl("ZADDOK").setText(ddok);
         f.getControl("ZAPREFIX").setText(prefix);
         f.getControl("ZACDOK").setText(Integer.toString(cdok));
         // The form is bound to its evaluator before evalZA runs, and endAction follows it.
         f.uniEval.setForm(f);
         ((cSVEval)f.uniEval).evalZA();
         f.uniEval.endAction();
         return true;
       }
       if ("VF".equals(ddok) && "PP".equals(subtype.toUpperCase()))
       {
         FastXSql fsql=cApplet.sql();
         fsql.SqlImme("SELECT A.PARTNER,A.PARC FROM FA01 A WHERE A.ROK="+rok+" AND A.DDOK='VF' AND A.PREFIX='"+quoteSqlText(prefix)+"' AND A.CDOK="+cdok,2);
         String partner=fsql.SqlImmeNext();
         String parc=fsql.SqlImmeNext();

         cDokForm f=cJunoEval.dokForm("PP");
         // A row is added to the PO02 grid only when the PP form's evaluator is a cPOEval and the
         // grid exists.
         if (f.uniEval instanceof cPOEval)
         {
           cBrowse po02=(cBrowse)f.getControl("PO02");
           if (po02!=null)
           {
             po02.addRow();
             po02.setNamedColText("PARTNER",partner);
             po02.setNamedColText("PARC",parc);
           }
         }

         // Reports the command as handled even when no row was added.
         return true;
       }
       // Any other document or subtype goes back to the caller as not handled.
       return false;
    }

   private static String quoteSqlText(String value)
   {
     // Doubles single quotes so the value stays inside an SQL string literal, for example O'Neil
     // becomes O''Neil; null stays null.
     return value==null? null : value.replace("'","''");
   }

   //==========================================================================================================
}
