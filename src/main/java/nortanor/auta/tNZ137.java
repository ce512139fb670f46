/*
 * Drives a browse of model versions. On creation it becomes the form's evaluator, builds the extra
 * search panel and adds an image toolbar. For the browse named auta_nz137_pouzite it also fixes a
 * row restriction. autoFindExtra_Search copies the panel's values into fields, and refreshSelect
 * turns them into a WHERE clause. run then applies that clause later on the Swing event thread.
 * onValidate keeps CENAP and CENAPD consistent using a rate read once at construction.
 */
package nortanor.auta;

import freelance.PF;
import freelance.cBrowse;
import freelance.cUniEval;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import juno.ImageToolbar;
import juno.cDokEval;

public class tNZ137 extends cUniEval implements Runnable
{
 cBrowse __b;
 /**
  * Read once when the evaluator is created, so onValidate keeps using this rate for the object's
  * whole lifetime.
  */
 double dphp=cDokEval.DPHHi();

 tAutoFindExtra EXTRA;
 String VYROBCE;
 String MODEL;
 String PROVEDENI;
 String ROK1;
 String ROK2;
 String KAROSERIE;
 String MOTOR;
 String PALIVO;
 String PREVODOVKA;

  /**
   * Written by refreshSelect and read by run, so run must only execute after refreshSelect has
   * rebuilt it.
   */
  StringBuffer where;
  
  public void onCreate(String browseName)
  { 
   super.onCreate(browseName);
   if (inBrowse())
   {
    __b=browse;

    EXTRA=tAutoFindExtra.create(browse.getForm(),false);
    browse.getForm().uniEval=this;

    browse.prepareToolbar(-1,false);

    JPanel bTB=browse.getToolbarPane();
    bTB.setLayout(new BorderLayout());

    ImageToolbar iT=new ImageToolbar(browse,"nortanor_loc/nz137_","NZ|O|");
    bTB.add(new PF.GenSection("Související obrázek",iT),BorderLayout.CENTER);

    if (browse.getName().equalsIgnoreCase("auta_nz137_pouzite"))   /* ---> Ne pro ostatní tabelu    */
    {
     // Keeps only versions whose KOD appears as KMOD in EA01/EA02 or EB01/EB02 joined on A_KOD
     // with INF_VOLNE 'REZ' or 'VOL'; UNION merges both table pairs.
     browse.setPersistantWhereAndOrder("KOD IN (SELECT KMOD FROM EA01 A, EA02 B WHERE A.A_KOD=B.A_KOD AND A.INF_VOLNE IN ('REZ','VOL')"+
                                                     " UNION SELECT KMOD FROM EB01 A, EB02 B WHERE A.A_KOD=B.A_KOD AND A.INF_VOLNE IN ('REZ','VOL'))","");

     SwingUtilities.invokeLater(new Runnable()
     {
      public void run()
       {
         __b.getForm().setTitle("Verze-aktuálně použité");
       }
     });
    }
   }
  }

  private static String quote(String s)
  {
   // Doubles single quotes so a value can sit inside a SQL string literal, for example O'K becomes
   // O''K, and null stays null.
   return s==null ? null : s.replaceAll("'","''");
  }

  void refreshSelect()
  {
   where=new StringBuffer();
   String c=null;

   // PROVEDENI is tested first, then MODEL, then VYROBCE, so only the most specific non-null level
   // filters. The last two go straight into where as subqueries, and where is still empty at that
   // point.
   if (PROVEDENI!=null) 
    c="KPRO='"+quote(PROVEDENI)+"'";
   else if (MODEL!=null)
   {
    if (where.length() > 0) where.append(" AND ");
    where.append("KPRO IN (SELECT KOD FROM NZ192 WHERE KZNA='"+quote(MODEL)+"')");
   }
   else if (VYROBCE!=null)
   {
    if (where.length() > 0) where.append(" AND ");
    where.append("KPRO IN (SELECT B.KOD FROM NZ192 B,NZ136 C WHERE B.KZNA=C.KOD AND C.KOZN='"+quote(VYROBCE)+"')");
   }

   if (KAROSERIE!=null)
   {
    if (c!=null) c+=" AND ";
    else c="";
    c+="KTKA='"+quote(KAROSERIE)+"'";
   }

   if (MOTOR!=null)
   {
    if (c!=null) c+=" AND ";
    else c="";
    c+="KMOT='"+quote(MOTOR)+"'";
   }

   if (PREVODOVKA!=null)
   {
    if (c!=null) c+=" AND ";
    else c="";
    // PREVODOVKA must have at least two characters, or substring throws; "M5" gives TPRE='M' AND
    // PSTU='5'.
    c+="TPRE='"+quote(PREVODOVKA.substring(0,1))+"' AND PSTU='"+quote(PREVODOVKA.substring(1,2))+"'";
   }

   if (PALIVO!=null)
   {
    if (c!=null) c+=" AND ";
    else c="";
    c+="KMOT IN (SELECT KOD FROM NZ122 WHERE TYPA='"+quote(PALIVO)+"')";
   }

   if (ROK1!=null)
   {
    if (c!=null) c+=" AND ";
    else c="";
    c+="ROKM>='"+quote(ROK1)+"'";
   }

    if (ROK2!=null)
    {
     if (c!=null) c+=" AND ";
     else c="";
     c+="ROKM<='"+quote(ROK2)+"'";
    }

   // The attribute conditions collected in c are joined after any hierarchy subquery; c stays null
   // when no attribute is set.
   if (c!=null)
   {
    if (where.length() > 0) where.append(" AND ");
    where.append(c);
   }

    // The wait cursor is set now and the filter applied via invokeLater, so the cursor can show
    // before run does the query and restores the default cursor.
    __b.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
    SwingUtilities.invokeLater(this);
  }

  public void run()
  {
   __b.setPersistantWhereAndOrder(where.toString(),null);
   __b.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
  }


 public void autoFindExtra_Search()
 {
 String z=null;

 PROVEDENI=null;
 MODEL=null;
 VYROBCE=null;

 // The chain copies the first non-null of PROVEDENI, MODEL, VYROBCE into the following fields as
 // well, but refreshSelect's order means only the most specific one takes effect.
 z=EXTRA.getPROVEDENI(); if (z != null) PROVEDENI=z; else z=EXTRA.getMODEL();
 if (z!=null) MODEL=z; else z=EXTRA.getVYROBCE();
 if (z!=null) VYROBCE=z;
 ROK1=EXTRA.getROK1();
 ROK2=EXTRA.getROK2();
 KAROSERIE=EXTRA.getKAROSERIE();
 MOTOR=EXTRA.getMOTOR();
 PALIVO=EXTRA.getPALIVO();
 PREVODOVKA=EXTRA.getPREVODOVKA();

 refreshSelect();
 }



  public boolean onValidate(String col)
  {
    if (!super.onValidate(col))
      return false;
    // Converting with dphp percent and rounding to two decimals; with dphp 21, CENAP 100 gives
    // CENAPD 121.00 and CENAPD 121 gives back CENAP 100.00.
    if ("CENAP".equals(col))
      setDouble("CENAPD",cDokEval.round(getDouble("CENAP")*(100.0+dphp)/100.0,2));
    else if ("CENAPD".equals(col))
      setDouble("CENAP",cDokEval.round(getDouble("CENAPD")*100.0/(100.0+dphp),2));

    return true;
  }


}
