/*
 * Adds two toolbar buttons to a browse of flat-rate packages that act on the current row. PB_N
 * finds the package currently valid and not blocked for the row's VIN and adds a prefilled
 * approval row in ZA_SCHVALPROT. PB_E opens that browse filtered to the row's package.
 */
package nortanor;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cButton;
import freelance.cUniEval;

public class tZA_PAUSALY extends cUniEval
{
     cBrowse __b;

     public void onCreate(String name)
     {
       super.onCreate(name);
	   if(inBrowse())
       {
       __b=browse;
       browse.prepareToolbar(40,false);

       int posit=2; cButton PB;
       toolbarAdd(posit,10,175,20,PB=new cButton());
       PB.setName("PB_N");
       PB.setText("Nové schvalovací číslo...");
       posit+=177;toolbarAdd(posit,10,210,20,PB=new cButton());
       PB.setName("PB_E");
       PB.setText("Schvalovací čísla paušálu...");
       // Each button starts its width plus 2 pixels after the previous one.
       posit+=212;
       }
     }

   @Override
   public boolean onValidate(String item){
     if(!super.onValidate(item)) return false;
     if("PB_N".equals(item)){
         String pausal_id=__b.getNamedColText("ID");
         String vin=__b.getNamedColText("VIN");
         if(!nullStr(pausal_id) && !nullStr(vin)){
            // A package counts as valid when it is not blocked yet and today lies within DAT_OD to
            // DAT_DO; it is looked up by VIN, so its ID may differ from the row's.
            sql.SqlImme("SELECT ID FROM ZA_PAUSALY WHERE VIN='"+vin.replace("'","''")+"' AND (BLOK_OD IS NULL OR BLOK_OD>#today[])" +
                   " AND (DAT_OD IS NULL OR DAT_OD<=#today[]) AND (DAT_DO IS NULL OR DAT_DO>=#today[])",1);
            int pausal=sql.SqlImmeNextInt();
            // 0 is taken as no valid package and only shows an error.
            if(pausal==0){
               cApplet.errText("Toto vozidlo již nemá platný paušál."); return true;
            }
            cBrowseForm bf=applet.wtx("ZA_SCHVALPROT");
            // Adding is allowed just for this one row and disabled again, so the user cannot add
            // further rows there.
            bf.browse.addRowDisabled=false;
            bf.browse.addRow();
            bf.browse.addRowDisabled=true;
            bf.browse.setNamedColText("PAUSAL_ID",Integer.toString(pausal));
            bf.browse.setNamedColText("VIN",vin);
         }

     } else if("PB_E".equals(item)){
         int pausal=cApplet.string2int(__b.getNamedColText("ID"));
         if(pausal!=0){
             cBrowseForm bf=applet.wtx("ZA_SCHVALPROT");
             // The browse is restricted to approvals of this package, and adding stays disabled.
             bf.browse.setPersistantWhereAndOrder("PAUSAL_ID="+pausal,null);
             bf.browse.addRowDisabled=true;
         }
     }
     return true;
   }
}
