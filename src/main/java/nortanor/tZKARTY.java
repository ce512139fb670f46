/*
 * Handles customer-card records. It provides a browse with buttons that open the partner and VIN
 * tables restricted to the current card, checks card numbers, and prints the report set for a
 * card's type. verify() and printZKARTA() are static and take all their input as arguments. Here
 * verify() is called with only the number and type when TYP or CISLO is validated. onMenu restores
 * the form that had focus at creation as cLocMenu.activeForm before opening ZKARTA or passing the
 * menu on.
 */
package nortanor;

import fastx.FastXSql;

import freelance.WTXTableModel;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.cibCol;

import juno.cJunoEval;
import juno.cLocMenu;

public class tZKARTY extends cUniEval
{
 cBrowse __b;
 cForm zformu;
 cButton PB_PARTNERI,PB_VIN;

 /**
  * Luhn check: walking from the rightmost digit, every second digit is doubled, and a result of 10
  * or more adds 1 plus z-10. For example, 79927398713 sums to 70 and passes. Any non-digit returns
  * false; null or empty gives a sum of 0 and returns true.
  */
 public static boolean isLuhn(String n)
  {
   int sum=0, i, len = (n!=null) ? n.length() : 0, z;
   for (i=len-1; i>=0; i--)
    {
     z=n.charAt(i)-'0';
     if (z<0 || z>9) return false;
     if (((len-i)%2)==0)
      {
       z*=2; if (z>=10) { sum++; z-=10; }
      }
     sum+=z;
    }
   return (sum%10)==0;
  }

 /**
  * An empty number returns true. A card found in ZKARTY must be inside its PLATNOST_OD to
  * PLATNOST_DO range (either end may be null) and have no BLOKACE. Unless PRENOS_PARTNER or
  * PRENOS_VIN is 'A', the given partner or VIN must also be listed for the card; a null partner or
  * VIN skips that check.
  */
 public static boolean verify(String cislo,String typ,String partner,String vin)
  {
   if (!nullStr(cislo))
    {
     FastXSql sql=cApplet.sql();
     sql.SqlImme("SELECT PRENOS_PARTNER,PRENOS_VIN,TYP FROM ZKARTY WHERE (PLATNOST_OD IS NULL OR PLATNOST_OD<=#today[]) AND (PLATNOST_DO IS NULL OR PLATNOST_DO>=#today[]) AND (BLOKACE IS NULL) AND CISLO='"+cislo.replace("'","''")+"'",3);
     if (sql.result())
      {
       String prenosPartner=sql.SqlImmeNext();
       String prenosVin=sql.SqlImmeNext();
       // Reads TYP only to step past the third column.
       sql.SqlImmeNext();
       if (!nullStr(partner) && !"A".equals(prenosPartner))
        {
         sql.SqlImme("SELECT PARTNER FROM ZKARTA_PARTNER WHERE PARTNER='"+partner.replace("'","''")+"' AND KARTA='"+cislo.replace("'","''")+"'",1);
         if (!sql.result())
          {
           cApplet.errText("Kartu "+cislo+" nelze použít pro partnera "+partner);
           return false;
          }
        }
       if (!nullStr(vin) && !"A".equals(prenosVin))
        {
         sql.SqlImme("SELECT VIN FROM ZKARTA_VIN WHERE VIN='"+vin.replace("'","''")+"' AND KARTA='"+cislo.replace("'","''")+"'",1);
         if (!sql.result())
          {
           cApplet.errText("Kartu "+cislo+" nelze použít pro VIN "+vin);
           return false;
          }
        }
       return true;
      }
     else if (!nullStr(typ))
      {
       // For a card that is not on record, the type's VERIFIKACE decides. LUHN accepts a number
       // that passes isLuhn, and EVIDENCE reports its own error. Anything else falls through to
       // the general error below, including a failed Luhn check or an unknown type.
       sql.SqlImme("SELECT VERIFIKACE FROM ZKARTY_TYPY WHERE TYP='"+typ.replace("'","''")+"'",1);
       if (sql.result())
        {
         String verifikation=sql.SqlImmeNext();
         if ("LUHN".equals(verifikation))
          {
           if (isLuhn(cislo)) return true;
          }
         else if ("EVIDENCE".equals(verifikation))
          {
           cApplet.errText("Karta neexistuje v evidenci.");
           return false;
          }
        }
      }
    }
   else return true;
   // Reached when a non-empty number was neither found nor accepted by its type's rule.
   cApplet.errText("Kartu se nepodařilo verifikovat anebo je neplatná.");
   return false;
  }

 @Override
  public void onCreate(String header)
  {
   super.onCreate(header);
   if (inBrowse())
    {
     // zformu records the form that has focus when the browse is created; onMenu makes it the
     // active form again.
     zformu=cApplet.getFocusedForm();     
     __b=browse;

     browse.prepareToolbar(25,false);

     PB_PARTNERI = new cButton();
     PB_PARTNERI.setName("PB_PARTNERI");
     PB_PARTNERI.setText("Karta - partneři");
     toolbarAdd(7,2,140,21,PB_PARTNERI);

     PB_VIN = new cButton();
     PB_VIN.setName("PB_VIN");
     PB_VIN.setText("Karta - VIN");
     toolbarAdd(150,2,140,21,PB_VIN);
    }
  }

 /**
  * WTXTableModel.noExec is true only while applet.wtx(tab) runs. The opened browse then gets the
  * current CISLO as KARTA's defvalue and a KARTA filter; a null CISLO filters on KARTA=''.
  */
 void ctxt2browse(String tab)
  {
   WTXTableModel.noExec=true;
   cBrowse b=applet.wtx(tab).browse;
   WTXTableModel.noExec=false;
   cibCol col=b.cols[b.colID("KARTA")];
   col.defvalue=__b.getNamedColText("CISLO");
   b.setPersistantWhereAndOrder("KARTA='"+(col.defvalue==null ? "" : col.defvalue.replace("'","''"))+"'",null);
  }

 @Override
  public boolean onValidate(String control)
  {
   if (!super.onValidate(control)) return false;
   if ("PB_PARTNERI".equals(control)) ctxt2browse("ZKARTA_PARTNER");
   else if ("PB_VIN".equals(control)) ctxt2browse("ZKARTA_VIN");
   else if (",TYP,CISLO,".indexOf(control)!=-1) verify(__b.getNamedColText("CISLO"),__b.getNamedColText("TYP"),null,null);
   return true;
  }

 @Override
  public boolean onMenu(cMenu menu)
  {
   switch (menu.menuId)
    {
     // Menu 1 saves pending changes first and opens ZKARTA only if that succeeds; otherwise it
     // breaks to the default handling.
     case 1:
      if (__b.getForm().checkModifyAndSave())
       {
        cLocMenu.activeForm=zformu;
        applet.pf("ZKARTA");
        return true;
       }
      break;
     // Only the 'zkarta' variant prints, and only after a successful save; any other case
     // continues to the default handling after the switch.
     case 27:
      String s=menu.getVariant();
      if (s!=null && s.equals("zkarta") && __b.getForm().checkModifyAndSave())
       {
        printZKARTA(__b);
        return true;
       }
    }
   cLocMenu.activeForm=zformu;
   return super.onMenu(menu);
  }

 /**
  * Does nothing unless CISLO and TYP are both set. It runs the type's REPORT as report+".xr" with
  * the KARTA parameter appended, or shows an error box when the type has no report.
  */
 public static void printZKARTA(cBrowse browse)
  {
   String cislo=browse.getNamedColText("CISLO"),typ=browse.getNamedColText("TYP");
   if (nullStr(cislo) || nullStr(typ)) return;
   FastXSql sql=cApplet.sql();
   sql.SqlImme("SELECT REPORT FROM ZKARTY_TYPY WHERE REPORT IS NOT NULL AND TYP='"+typ.replace("'","''")+"'",1);
   if (sql.result())
    {
     String report=sql.SqlImmeNext();
     cJunoEval.report(report,report+".xr"+par("KARTA",cislo));
    }
   else cApplet.okBox("V 'Typech zákaznickych karet' není pro typ='"+typ+"' definována šablona pro tisk předání zák. karty.","Chyba");
  }
}
