package nortanor;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import java.util.Vector;
import juno.cDokEval;

public class fZAEval extends cDokEval implements PF.TabbedPaneListener
{
    /**
     * Lets the user pick a current ECAT basket and copies its FCJ items, parts, labour and fluids
     * into ZA04, ZA04_MAT and ZA04_FLUID; EcatImporting is true only while rows are being added.
     */
    void loadECAT()
    {
   
        // uz vloadene
        String sql1="SELECT ID,VIN,PARTNER FROM ECAT_ORDER ";
        
        // jen aktualni kosiky
        String add="DATUM>=#today[]";
        // kosiky se vybranym VINem
        String vin=getText("VIN");
        // Single quotes are doubled so the VIN stays one SQL string literal.
        if (!nullStr(vin)) add=cApplet.strcat(add," AND ","VIN='"+vin.replace("'","''")+"'");
        
        if (add!=null) sql1=sql1+" WHERE "+add;
        
        sql.SqlImmeRows(sql1,3,-1);
        sql1=null;
        Vector vec=new Vector();
        while (sql.result())
        {
            String[] item=new String[2]; 
            item[0]=sql.SqlImmeNext();
            item[1]=sql.SqlImmeNext();
            // dopln VIN a PARTNERa
            
            String partner=sql.SqlImmeNext();
          
            // The choice list is "~"-separated PARTNER/VIN pairs in the same order as vec, so the
            // chosen index picks the matching basket id.
            sql1=cApplet.strcat(sql1,"~",partner+"/"+item[1]);
            vec.add(item);
            sql.fetchNext();
        }
        // sql1 stays null only when no basket row was read.
        if (sql1==null)
        {
            cApplet.errText("Nebyly nalezeny \u017e\u00e1dn\u00e9 aktu\u00e1ln\u011b importovan\u00e9 ko\u0161\u00edky.");
            return;
        }
        boolean done=applet.inputChoice(sql1,"Vyberte pros\u00edm ko\u0161\u00edk");
        // Cancelling the choice leaves the browses untouched and EcatImporting false.
        if (!done) return;
        
        
        EcatImporting=true;
        
        String[] item=(String[])vec.get(applet.inputChoiceItemIndex);
        
        String id=item[0];
        String skupina=null;
        
        
        vec.clear();
        sql.SqlImmeRows("SELECT ECAT_ORDER_LABOUR.LON11,ECAT_ORDER_LABOUR.TIME,ECAT_ORDER_LABOUR.PRICE_UNIT,ECAT_ORDER_LABOUR.COMPLEX_CODE,ECAT_ORDER_LABOUR.COMPLEX_RATE,ECAT_ORDER_FCJ.FCJ FROM ECAT_ORDER_LABOUR, ECAT_ORDER_FCJ WHERE #=[ECAT_ORDER_LABOUR.FCJ,ECAT_ORDER_FCJ.ID]  AND ECAT_ORDER_LABOUR.ORDER_ID="+id,6,-1);
        
        while (sql.result())
        {
            String[] item5=new String[6];
            item5[0]=sql.SqlImmeNext(); // LON
            item5[1]=sql.SqlImmeNext(); // TIME
            item5[2]=sql.SqlImmeNext(); // PRICE_UNIT
            item5[3]=sql.SqlImmeNext(); // COMPLEX_CODE
            item5[4]=sql.SqlImmeNext(); // COMPLEX_RATE
            item5[5]=sql.SqlImmeNext(); // FCJ
            
            // oprav LON, aby vypadal jako v ZA
             String lon=item5[0];
            if (lon!=null&&lon.length()==11)
            {
                // skupina keeps the group of the last 11-char LON read and is reused by every
                // setFCJ call below, so it stays null when no labour row has such a LON.
                skupina=lon.substring(6, 8);
                // Rewrites an 11-char LON as first 6 chars, space, chars 6-8, space, last 3, e.g.
                // "ABCDEF12XYZ" becomes "ABCDEF 12 XYZ"; other lengths stay as read.
                lon=lon.substring(0, 6)+" "+skupina+" "+lon.substring(8, 11);
                item5[0]=lon;
            }
            
            vec.add(item5);
            sql.fetchNext();
        }
        // The labour rows are parked here so vec can be reused for the FCJ and parts queries; they
        // are only added to ZA04 after the parts.
        Vector vec5=vec;
        
        vec=new Vector();
        
        vec.clear();
        sql.SqlImmeRows("SELECT FCJ,PRICE FROM ECAT_ORDER_FCJ WHERE ORDER_ID="+id,2,-1);
        
        while (sql.result())
        {
            String[] item2=new String[2];
            item2[0]=sql.SqlImmeNext();
            item2[1]=sql.SqlImmeNext();
            vec.add(item2);
            sql.fetchNext();
        }
        
       int max=vec.size();
        // Each FCJ of the order becomes one ZA04 row priced at one unit of its PRICE, added before
        // the labour rows.
        for (int i=0;i<max;i++)
        {
           
           // A row is filled only when addRow succeeds; otherwise that item is skipped.
           if (ZA04.addRow())
           {
               String[] item2=(String[])vec.get(i);
               setFCJ(item2[0],skupina,ZA04);
               // setFCJ has just filled TC_KOD, so its code is moved into UKON and TC_KOD is
               // cleared for the FCJ summary row.
               ZA04.setNamedColText("UKON",ZA04.getNamedColText("TC_KOD"));
               ZA04.setNamedColText("TC_KOD","");
               ZA04.setNamedColText("ODHAD_MJ",item2[1]);
               ZA04.setNamedColText("POCET","1");
               ZA04.setNamedColText("NORMA","1");
               ZA04.setNamedColText("ODHAD",item2[1]);
           }
        }
        
        vec.clear();
        sql.SqlImmeRows("SELECT ECAT_ORDER_PARTS.SPN,ECAT_ORDER_PARTS.QUANTITY,ECAT_ORDER_PARTS.PRICE_UNIT,ECAT_ORDER_FCJ.FCJ FROM ECAT_ORDER_PARTS, ECAT_ORDER_FCJ   WHERE #=[ECAT_ORDER_PARTS.FCJ,ECAT_ORDER_FCJ.ID] AND   ECAT_ORDER_PARTS.ORDER_ID="+id,4,-1);
        while (sql.result())
        {
            String[] item3=new String[4];
            item3[0]=sql.SqlImmeNext(); // KOD_MAT
            item3[1]=sql.SqlImmeNext(); // POCET 
            item3[2]=sql.SqlImmeNext(); // ODHAD_MJ
            item3[3]=sql.SqlImmeNext(); // FCJ kvuli TC_KOD
            
            
            vec.add(item3);
            sql.fetchNext();
        }
        max=vec.size();
        
        for (int i=0;i<max;i++)
        {
           
           if (ZA04_MAT.addRow())
           {
               String[] item3=(String[])vec.get(i);
               ZA04_MAT.setNamedColText("KOD_MAT",item3[0]);
               ZA04_MAT.setNamedColText("ODHAD_MJ",item3[2]);
               ZA04_MAT.setNamedColText("POCET",item3[1]);
               // ODHAD is quantity times unit price, e.g. 3 x 12.50 gives 37.50, rounded to 2
               // decimals.
               ZA04_MAT.setNamedColText("ODHAD",cApplet.formatDouble((cApplet.string2double(item3[1])*cApplet.string2double(item3[2])),2));
                setFCJ(item3[3],skupina,ZA04_MAT); 
           }
            
        }
        
        vec=vec5; // prace
        
        max=vec.size();
        
        for (int i=0;i<max;i++)
        {
           
           if (ZA04.addRow())
           {
               String[] item4=(String[])vec.get(i);
               ZA04.setNamedColText("UKON",item4[0]);
               ZA04.setNamedColText("ODHAD_MJ",item4[4]);
               ZA04.setNamedColText("POCET","1");
               ZA04.setNamedColText("NORMA",item4[1]);
               ZA04.setNamedColText("ODHAD",item4[2]);
               
                setFCJ(item4[5],skupina,ZA04);
           }
            
        }
        
        
        vec.clear();
        sql.SqlImmeRows("SELECT ECAT_ORDER_FLUID.CODE,ECAT_ORDER_FLUID.FLD,ECAT_ORDER_FLUID.NAME,ECAT_ORDER_FLUID.QUANTITY,ECAT_ORDER_FLUID.PRICE,ECAT_ORDER_FCJ.FCJ FROM ECAT_ORDER_FLUID, ECAT_ORDER_FCJ WHERE ECAT_ORDER_FLUID.FCJ=ECAT_ORDER_FCJ.ID AND ECAT_ORDER_FLUID.ORDER_ID="+id,6,-1);
        while (sql.result())
        {
            String[] item3=new String[6];
            item3[0]=sql.SqlImmeNext(); // CODE
            item3[1]=sql.SqlImmeNext(); // FLD
            item3[2]=sql.SqlImmeNext(); // NAME
            item3[3]=sql.SqlImmeNext(); // QUANTITY
            item3[4]=sql.SqlImmeNext(); // PRICE
            item3[5]=sql.SqlImmeNext(); // FCJ
           
            
            
            vec.add(item3);
            sql.fetchNext();
        }
        max=vec.size();
        
        for (int i=0;i<max;i++)
        {
           
           if (ZA04_FLUID.addRow())
           {
               
               
                String[] item3=(String[])vec.get(i);
                ZA04_FLUID.setNamedColText("CODE",item3[0]);
                ZA04_FLUID.setNamedColText("FLD",item3[1]);
                ZA04_FLUID.setNamedColText("NAME",item3[2]);
                ZA04_FLUID.setNamedColText("QUANTITY",item3[3]);
                // Unit price is total price over quantity, e.g. 100 / 4 gives 25.00000; a zero
                // quantity yields a non-finite value.
                double pu=cApplet.string2double(item3[4])/cApplet.string2double(item3[3]);
                ZA04_FLUID.setNamedColText("PRICE_UNIT",cApplet.formatDouble(pu, 5));
                ZA04_FLUID.setNamedColText("PRICE",item3[4]);
                ZA04_FLUID.setNamedColText("PRICE",item3[4]);
                setFCJ(item3[5],skupina,ZA04_FLUID);
           }
            
        }
        
        
        EcatImporting=false;
    }
    
    /**
     * Writes a TC_KOD into the current row of br; FCJ values that are null or not 8 characters
     * leave the row unchanged.
     */
    void setFCJ(String fcj, String skupina, cBrowse br)
    {
        
        // TC_KOD se nastavi jen z osmimistneho FCJ
        if (fcj==null||fcj.length()!=8) return;
        
        // Builds "T" + first 5 FCJ chars + space + skupina + space + last 3, e.g. "12345678" with
        // group "07" gives "T12345 07 678"; a null skupina is written as the text "null".
        String tcms="T"+fcj.substring(0,5)+" "+skupina+" "+fcj.substring(5,8); 
        
        br.setNamedColText("TC_KOD", tcms);
    }
    boolean EcatImporting=false;
    cBrowse ZA04,ZA04_MAT,ZA04_FLUID;
}
