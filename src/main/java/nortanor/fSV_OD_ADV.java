/*
 * Adds a "Na zakázku" choice to the DOKLAD list and lets DRUH be left empty on entry, so checkDRUH
 * can fill it from the linked ZA job's NZ175 row. When a header is copied from another form or
 * browse and the document type contains "zak", the ZA job key is pushed into the target form and
 * the job is re-evaluated there.
 */
package nortanor;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cForm;

public class fSV_OD_ADV extends juno.fSV_OD_ADV
{
    @Override
    public void onCreate(String name)
    {
        super.onCreate(name);
        DOKLAD.addItem("Na zakázku");
        getEdit("DRUH").setNotNull(false);
    }
    
    protected boolean checkDRUH()
    {
        if (nullField("DRUH"))
        {
            int R=getInt("ZAROK");
            String P=getText("ZAPREFIX");
            int C=getInt("ZACDOK");
            
            // The lookup runs only when both year and number are non-zero, and the prefix is
            // quoted through sqlStr.
            if (R!=0 && C!=0)
            {
                sql.SqlImme("SELECT B.DRVYD FROM ZA01 Z,ZA02 A,NZ175 B WHERE A.ROK=Z.ROK AND A.DDOK=Z.DDOK AND A.PREFIX=Z.PREFIX AND A.CDOK=Z.CDOK AND A.ROK="+R+" AND A.DDOK='ZA' AND A.PREFIX='"+sqlStr(P)+"' AND A.CDOK="+C+" AND A.PREFIX=B.KOD",1);
                setText("DRUH", sql.SqlImmeNext());
            }
            
            // This runs after the lookup, so the error appears only if the lookup also found no
            // value.
            if (nullField("DRUH"))
            {
                cApplet.errText("Vyplňte druh SV.");
                return false;
            }
        }
        
        return true;
    }
    
    private static String sqlStr(String s)
    {
        return String.valueOf(s).replace("'", "''");
    }
    
    boolean jeNaZak()
    {
        // Any text containing "zak" matches, such as the added "Na zakázku" item.
        return DOKLAD.getText().indexOf("zak")!=-1;
    }
    
    void checkZak(cForm f)
    {
        if (jeNaZak())
        {            
            f.getControl("ZAROK").setText(getText("ZAROK"));
            f.getControl("ZADDOK").setText(getText("ZADDOK"));
            f.getControl("ZAPREFIX").setText(getText("ZAPREFIX"));        
            f.getControl("ZACDOK").setText(getText("ZACDOK"));
            f.uniEval.setForm(f);
            ((cSVEval)f.uniEval).evalZA();
            f.uniEval.endAction();            
        }
    }
    
    @Override
    protected void copyHeader(cForm f, cForm od)
    {
        super.copyHeader(f, od);
        checkZak(f);
    }
    
    @Override
    protected void copyHeader(cForm f, cBrowse od)
    {
        super.copyHeader(f, od);
        checkZak(f);
    }    
}
