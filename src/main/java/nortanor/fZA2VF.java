/*
 * Prepares an invoice from a ZA job selected in the form that was active when this form opened.
 * onCreate takes that form from the shared cLocMenu.activeForm slot. onNew reads the job key from
 * it, loads payment method, partner, due days and insurer flag from ZA01, and proposes a due date.
 * Later edits to the payment method or DAT_UP recompute that date. After a save, the created
 * document is opened.
 */
package nortanor;

import fastx.FastX;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cForm;
import freelance.cUniEval;

import juno.cDokBrowse;
import juno.cDokEval;
import juno.cDokForm;
import juno.cLocMenu;
import juno.cVFEval;

public class fZA2VF extends cUniEval 
{
    int ROK=0,CDOK=0;
    String DDOK=null, PREFIX=null;
    cForm activeForm;    
    String ZPUS_UHR="", PARC="";
    String PARTNER;
    String POJISTOVNA;
    
    @Override
    public void onCreate(String name)
    {
        super.onCreate(name);
                
        activeForm=cLocMenu.activeForm;
        // The static slot is cleared so that a later form cannot pick up the same source again.
        cLocMenu.activeForm=null;        
        
        form.checkModifyOnCancel=false;        
    }

    @Override
    public void onNew()
    {
        super.onNew();
    
        if (activeForm!=null)
        {
            if (activeForm instanceof cDokForm)
            {
                cDokForm f=(cDokForm)activeForm;                            
                ROK=((cDokEval)f.uniEval).ROK;
                DDOK=((cDokEval)f.uniEval).DDOK;
                PREFIX=((cDokEval)f.uniEval).PREFIX;
                CDOK=((cDokEval)f.uniEval).CDOK;
            }
            // A browse source gives the key from its current row, with DDOK fixed to "ZA".
            if (activeForm instanceof cDokBrowse)
            {
                cDokBrowse f=(cDokBrowse)activeForm;                            
                ROK=cApplet.string2int(f.browse.getNamedColText("ROK"));
                DDOK="ZA";
                PREFIX=f.browse.getNamedColText("PREFIX");
                CDOK=cApplet.string2int(f.browse.getNamedColText("CDOK"));
            }

            setInt("ROK", ROK);
            setText("DDOK", DDOK);
            setText("PREFIX", PREFIX);
            setInt("CDOK", CDOK);

            sql.SqlImme("SELECT UHRADA,PARTNER,SPLATNOST,POJIST FROM ZA01 WHERE ROK="+ROK+" AND DDOK='"+sqlStr(DDOK)+"' AND PREFIX='"+sqlStr(PREFIX)+"' AND CDOK="+CDOK, 4);
            // Each SqlImmeNext call returns the next of the four selected columns, in select
            // order.
            setText("ZPUS_UHR",  ZPUS_UHR=sql.SqlImmeNext());
            PARTNER=sql.SqlImmeNext();
            String sp=sql.SqlImmeNext();
            POJISTOVNA=sql.SqlImmeNext();

            // For insurer jobs, the DB parameters override the due days and payment method. A
            // parameter is skipped when it is empty or equals "ZA" ignoring case, which keeps the
            // job's own value.
            if (POJISTOVNA.equals("A"))
            {
                String s;
                s=cApplet.instance().getDBParamText("ZA_POJ_SPLAT"); if (!nullStr(s) && !s.equalsIgnoreCase("ZA")) sp=s;
                s=cApplet.instance().getDBParamText("ZA_POJ_UHRADA"); if (!nullStr(s) && !s.equalsIgnoreCase("ZA")) setText("ZPUS_UHR",  ZPUS_UHR=s);
            }
            
            // When sp is "14", the due date becomes today plus 14 days. When sp is empty, the date
            // comes from the partner and the payment method.
            if (!nullStr(sp))
                setText("DATUM", ctDateTime.today().addDays(cApplet.string2int(sp)).getDateString());
            else
                setText("DATUM", cVFEval.getDAT_SPLA(ctDateTime.todayStr(), PARTNER, ZPUS_UHR));
       }
       else
       {
           cApplet.errText("Chyba při inicializaci formuláře, zakázku nelze načíst a fakturovat.");
        }
     }
    
    private static String sqlStr(String s)
    {
        return String.valueOf(s).replace("'", "''");
    }
    
    @Override
    public boolean canSave()
    {
        // ROK stays 0 when no source form was available, so saving is refused.
        return ROK!=0 && super.canSave();
    }

    @Override
    public void onSaveOk(FastX saveRequest)
    {
        // readData is split on "/" into the year, type, prefix and number of the created document.
        String[] a=cApplet.strTokenize(saveRequest.readData, "/");
        
        cDokForm.edit(cApplet.string2int(a[0]), a[1], a[2], cApplet.string2int(a[3]));
        
        // Only a form source is refreshed; a browse source is left as it is.
        if (activeForm instanceof cDokForm) activeForm.refresh();
      }    

    public @Override boolean onValidate(String item) 
    {
        if (!super.onValidate(item)) return false;  
        
        if (item.equals("ZPUS_UHR"))
        {
            if (!checkUHRADA(getText())) return false;
            
            // The new method is also stored in ZPUS_UHR, so a later DAT_UP change uses it.
            setText("DATUM", cVFEval.getDAT_SPLA(ctDateTime.todayStr(), PARTNER, ZPUS_UHR=getText()));
        }
        else
            if (item.equals("DAT_UP"))
            {
                
               setText("DATUM", cVFEval.getDAT_SPLA(getText(), PARTNER, ZPUS_UHR));
            }
          else
             if (item.equals("PB_OK"))
             {
                 form.close(true);
             }
        
        return true;
    }
    
    public boolean checkUHRADA(String s)
    {
        if (!POJISTOVNA.equals("A")) return cDokEval.checkUHRADA(s,PARTNER);

        String p=cDokEval.publicUHRADY_LIST;
        
        // "Převodním příkazem" is appended to the shared list only for the duration of this check.
        // The list is then restored, so other checks never see the extra option.
        cDokEval.publicUHRADY_LIST+=",Převodním příkazem";
        
        boolean b=cDokEval.checkUHRADA(getText(),PARTNER);
        
        cDokEval.publicUHRADY_LIST=p;
        
        return b;
    }
}
