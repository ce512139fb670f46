package nortanor;

import fastx.FastX;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cControl;
import freelance.cEdit;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.cibCol;

import java.awt.Image;

import javax.swing.ImageIcon;

import juno.cDokEval;
import juno.cDokForm;
import juno.cJunoEval;

public class fSubdodavky extends cUniEval 
{
   cForm _suform;
   cBrowse detail;
   public int ROK=0, CDOK=0;
   public  String DDOK=null, PREFIX=null;  
   cButton uzam;
   boolean ed=true;
   
   Image iKey=resImage("iKey");
   Image iZabl=resImage("iAlert");
   
   @Override
   public void onCreate(String name)
   {
       super.onCreate(name);
       
       if (inForm())
       {
          _suform=form;
          getEdit("_DEL").checkModify=false;
          uzam=(cButton)getControl("PB_UZAM");
       }
       else
       {
           detail=browse;
           
           cibCol c=browse.cols[browse.colID("DPHP")];
           double dh=cDokEval.DPHHi();
           double dl=cDokEval.DPHLo();
           double dl2=cDokEval.DPHLo2();
           c.defvalue=""+dh;
           c.selectFrom="0~"+(int)dl+"~"+(int)dh+"~"+(int)dl2;
           c.type='N';
           c.dec=0;
           
           c=browse.cols[browse.colID("CENAPROD")];
           c.type='N';
           c.dec=2;
           
           c=browse.cols[browse.colID("CENAPRODSDPH")];
           c.type='N';
           c.dec=2;
       }
    }
    
   private static String sqlStr(String s)
   {
       return String.valueOf(s).replace("'", "''");
   }
    
   boolean isEditable()
   {
       // FV
        sql.SqlImme("SELECT STAV FROM UC01 WHERE "+cDokEval.buildIdCondition(getInt("FROK"), "VF", getText("FPREFIX"), getInt("FCDOK")), 1);
        if (sql.result())
        {
            String s=sql.SqlImmeNext();

            char c=nullStr(s)?' ':s.charAt(0);
            
            switch (c)
            {
                case '2':
                case '4':
                case '6':
                case '8':
                return false;
            }

            switch (c)
            {                   
                case '7':
                case '8':
                return false;
            }

            switch (c)
            {                   
                case '3':
                case '4':
                return false;
            }                                    
        }
        // ZAKAZKA
        sql.SqlImme("SELECT STAV FROM UC01 WHERE "+cDokEval.buildIdCondition(getInt("ZAROK"), "ZA", getText("ZAPREFIX"), getInt("ZACDOK")), 1);
        if (sql.result())
        {
            String s=sql.SqlImmeNext();

            char c=nullStr(s)?' ':s.charAt(0);
            
            switch (c)
            {
                case '2':
                case '4':
                case '6':
                case '8':
                return false;
            }

            switch (c)
            {                   
                case '7':
                case '8':
                return false;
            }

            switch (c)
            {                   
                case '3':
                case '4':
                return false;
            }                                    
        }
       
       return true;
     }
   
   @Override
   public void onLoad()
   {
        super.onLoad();
        
        if (inForm())
        {
            ROK= getInt("ROK");
            DDOK=getText("DDOK");
            PREFIX=getText("PREFIX");
            CDOK= getInt("CDOK");
                                
            form.refreshWithCondition("("+
                                        "ROK="+ROK+
                                        " AND DDOK='" +sqlStr(DDOK)+ 
                                        "' AND PREFIX='"+sqlStr(PREFIX)+ 
                                        "' AND CDOK="   +CDOK+")");
        
            detail.setPersistantWhereAndOrder("("+
                                                    "ROK="+getInt("ROK")+
                                                    " AND DDOK='"+sqlStr(getText("DDOK"))+ 
                                                    "' AND PREFIX='"+sqlStr(getText("PREFIX"))+ 
                                                    "' AND CDOK="+getInt("CDOK")+")", null);        
            
            
            ed=isEditable();
            if (ed && nullField("DAT_UZAM"))    
            {
                enableAll();
                setEnabledList(false, "PREFIX");
            } 
            else
            {    
                disableAll();
                setEnabledList(true,"PB_ZAK");
                if (cJunoEval.acmGranted("ES|ZASPARC|")) setEnabledList(true,"PARC");  // parcoviště          
            }
            setPB_UZAM();
        }
   }
   
   // -----------------------------------------
   public int maxOrd(cBrowse b)
   {
        int rows=b.totalRows();
        int c=b.colID("ORD");
        
        if (c==-1) return 0;
        
        int ord=0;
        
        for (int i=0; i<rows; i++)
        {
            // rows with flag 4 are skipped
            if ((b.getRowFlags(i) & 4)==0)
            {
                int m=cApplet.string2int(b.getTableText(i, c));
                if (ord<m) ord=m;
            }
        }
        
        return ord+10;
    }   
   
    @Override
    public void onNew()
    {
        super.onNew();

        if (inForm())
        {
            ROK=0;
            enableAll();        
            setEnabledList(true, "PREFIX");
            setInt("ZAROK",ctDateTime.today().year());  
            setPB_UZAM();
        }
        else
        {
            setInt("ORD", maxOrd(browse));
        }
    }
    
    boolean evalZA()
    {
        String r=getText("ZAROK");
        String p=getText("ZAPREFIX");
        String c=getText("ZACDOK");            

        if (nullStr(r)) return true;
                                                     
        sql.SqlImme("SELECT Z.DAT_ZAHAJ,Z.STRNAK FROM ZA01 Z,ZA02 A,NZ175 B WHERE A.ROK=Z.ROK AND A.DDOK=Z.DDOK AND A.PREFIX=Z.PREFIX AND A.CDOK=Z.CDOK AND A.ROK="+cApplet.string2int(r)+" AND A.DDOK='ZA' AND A.PREFIX='"+sqlStr(p)+"' AND A.CDOK="+cApplet.string2int(c)+" AND A.PREFIX=B.KOD AND Z.DAT_UKON IS NULL",2);
        
        if (!sql.result()) { cApplet.okBox("Zakázka neexistuje nebo je již ukončená.","Chyba"); return false;}
                
        if (nullStr(sql.SqlImmeNext()))
        {
            cApplet.errText("Zakázka nebyla zahájena (datum zahájení je prázdné).");
            return false;
        } 
        
        setText("STRED", sql.SqlImmeNext());
        return true;
    }    
    
    @Override
    public boolean postPaste(cForm src,cControl src_c)
    {
        if (src_c!=detail)
        {            
            String table=src.getName();

            if (table.startsWith("ZA01")) // zakázka
            {
                cBrowse zb=(cBrowse)src.getControl("ZA01");

                setForm(_suform);
                
                getText("ZAROK");
                setText("ZADDOK", "ZA");
                setText("ZAPREFIX", zb.getNamedColText("PREFIX"));
                setText("ZACDOK", zb.getNamedColText("CDOK"));
                setText("STRED", zb.getNamedColText("STRNAK"));
                getEdit("STRED").evalRelation();
                
                if (!evalZA()) return false;
                
                endAction();
            } 
        }
        
        return super.postPaste(src, src_c);
    }
   
   
   @Override
   public boolean onValidate(String item)
   {
       if (!super.onValidate(item)) return false;
       
       if (inBrowse()) return ZA08_onValidate(item);
       
       if (item.equals("PB_UZAM"))
       {
           if (nullField("DAT_UZAM"))
            {
               _suform.validate();
               if (canSave())
               {
                    if (cApplet.yesNoText("Skutečně chcete subdodávku uzamknout?"))
                    {
                        setText("USER_UZAM",applet.USER); 
                        setText("DAT_UZAM",ctDateTime.nowStr());
                        _suform.modify(getControl("DAT_UZAM"));                        
                        form.checkModifyAndSave();
                    }
                }
            }
            else 
            {
                setText("USER_UZAM","");
                setText("DAT_UZAM","");
                _suform.modify(getControl("DAT_UZAM"));
                form.checkModifyAndSave();
            }
           
       }
       else
       if (item.equals("PB_ZAK"))
       {                    
            cEdit e=getEdit("ZAROK");
            
            if (nullStr(e.getText()) || nullField("ZAPREFIX") || nullField("ZACDOK"))
            {
                String r =nullStr(e.getText())?"":" AND A.ROK="+cApplet.string2int(e.getText());                                
                String q = "ZA01[A.DAT_UKON IS NULL"+r+" AND A.DDOK='ZA' AND A.PREFIX LIKE '"+sqlStr(defStr(getText("ZAPREFIX")))+"%']~0~ZA01~ROK";        
                e.setRelationParams(q);
                cApplet.openRelation(e);
                e.setRelationParams(null);
            }
            else
                cDokForm.edit(getInt("ZAROK"), getText("ZADDOK"), getText("ZAPREFIX"), getInt("ZACDOK"));
        }  
        else
        if (item.equals("DATUM"))
        {
            int y=getDateTime("DATUM").year();
            int ty=ctDateTime.today().year();
            
            if (ty-10>y || ty+1<y)
            {
               cApplet.errText("Chybný rok dokladu.");
               return false;
            }
            
            if (y!=getInt("ROK"))
            {
               if (this.ROK!=0)
               {
                   cApplet.errText("Rok v identifikaci dokladu nesouhlasí s rokem v datumu subdodávky.");
                   return false;
               }
               
               setInt("ROK", y);
            }
        }        
       
       return true;
   }
   
   public boolean ZA08_onValidate(String item)
   {
       if (item.equals("POCET_MJ") || item.equals("DPHP"))
           kalkPROD();
       else
       if (item.equals("CENADOD") || item.equals("KOEF"))
       {
           setDouble("CENAP", getDouble("CENADOD")*(1+getDouble("KOEF")/100));
           kalkPROD();
       }
       else
       if (item.equals("CENAP"))
       {
           if (getDouble("CENADOD")!=0)
           setDouble("KOEF", (   (getDouble("CENAP") /  getDouble("CENADOD")  )-1 )*100);
           kalkPROD();
       }
       else
       if (item.equals("CENAPROD"))
       {
           setDouble("CENAPRODSDPH", getDouble("CENAPROD")*(1+getDouble("DPHP")/100));
           kalkCENAPROD();
       }
       else
       if (item.equals("CENAPRODSDPH"))
       {
           setDouble("CENAPROD", getDouble("CENAPRODSDPH")/(1+getDouble("DPHP")/100));
           kalkCENAPROD();
       }
    
       return true;
   }

   void kalkPROD()
   {
       setDouble("CENAPROD",    getDouble("CENAP")*getDouble("POCET_MJ"));
       setDouble("CENAPRODSDPH",    getDouble("CENAPROD")*(1+getDouble("DPHP")/100));

   }

   void kalkCENAPROD()
   {
       if (getDouble("POCET_MJ")!=0)
       setDouble("CENAP",    getDouble("CENAPROD")/getDouble("POCET_MJ"));
       double k=getDouble("KOEF");
       if (getDouble("CENADOD")==0) setDouble("CENADOD", (100*getDouble("CENAP")) / (100+k) );
       else setDouble("KOEF",  cDokEval.round( (  getDouble("CENAP") /  getDouble("CENADOD")  -1 )*100,2) );
       
   }

   
   @Override
   public void onSaveOk(FastX r)
   {      
        try
        {
           String[] s=cApplet.strTokenize(r.readData, ",");
           setText("ROK", s[0]);
           setText("DDOK", s[1]);
           setText("PREFIX", s[2]);
           setText("CDOK", s[3]);
           form.refresh();
        }
        catch (Exception e)
        {            
            System.out.println(e);
        }
    }
   
   @Override
   public boolean onMenu(cMenu m)
   {
        switch (m.menuId)
        {           
            case 6: // kopie	            
                if (!"dok".equals(m.getVariant()))
                {
                    cBrowse brc=form.getFocusedBrowse(form.getFocusOwner());
                    if (brc!=null  && brc.isShowing())
                    {
                        brc.copyRow();
                        brc.edit();
                    }
                }
                else
                    dokCopy();
            
            return true;
            case 15:  // ruseni
                if (form.checkModifyAndSave("ROWID"))  // uloz
                {                
                    ed=isEditable();
                        
                    if (!ed || !nullField("DAT_UZAM")) 
                    {
                        cApplet.okBox("Subdodávka nelze rušit protže svázaná faktura nebo zakázka je zaknihovaná.","Chyba");
                        return true;
                    }
                    
                    if (cApplet.yesNo("stdconfirm|delete"))
                    {                    
                        setText("_DEL", "A");

                        boolean ok=form.save();

                        setText("_DEL", "");
                    
                        if (ok) form.clear();                    
                    }
                }
            return true;
            
            case 27: // Protokol
                if (form.checkModifyAndSave("ROWID"))  // uloz                
                    wro("subdodavky"+"\u0007"+
                        "input=Y"+"\u0007"+                           
                        "ROK="+getInt("ROK")+"\u0007"+
                        "DDOK=KO"+"\u0007"+
                        "PREFIX="+getText("PREFIX")+"\u0007"+
                        "CDOK="+getInt("CDOK"));
                
            return true;

        }
        
        if (form!=null) return form.handleBrowseMenu(m,(detail!=null && detail.isShowing())?detail:null);   

        return false;   
    }
    
    public void dokCopy()
    {
        if (!cApplet.yesNoText("Přejete si vytvořit kopii subdodávky?")) return;
        
        setForm(_suform);
        
        this.setText("ROWID", "");
        setText("CDOK", "");    
        
        setText("FROK", "");
        setText("FPREFIX", "");
        setText("FCDOK", "");
        setText("ZACDOK", "");    
        setText("ZAPREFIX", "");    
        
        setText("USER_UZAM", "");        
        setText("DAT_UZAM", "");    
        setText("PARC", "");    
        
        setText("DATUM", ctDateTime.nowStr());  
        
        this.onNew();

        detail.novelize();
        
        endAction();         
    }
    
    @Override
    public boolean canSave()
    {
        if (!super.canSave()) return false;
        
        String r=getText("ZAROK");
        String p=getText("ZAPREFIX");
        String c=getText("ZACDOK");    
        
        if (nullStr(r)) return true;
        
        this.setText("ZADDOK", "ZA");
        
        sql.SqlImme("SELECT DAT_ZAHAJ FROM ZA01 WHERE ROK="+cApplet.string2int(r)+" AND DDOK='ZA' AND PREFIX='"+sqlStr(p)+"' AND CDOK="+cApplet.string2int(c),2);
        
        if (!sql.result()) { cApplet.okBox("Zakázka neexistuje.","Chyba"); return false;}
                
        if (nullStr(sql.SqlImmeNext()))
        {
            cApplet.errText("Zakázka nebyla zahájena (datum zahájení je prázdné).");
            return false;
        }        
        
        return true;
    }    
    
    public void setPB_UZAM()
    {
        cButton cstav=(cButton)form.getControl("ZA07_STAV_ICON");
                            
        String duzam=getText("DAT_UZAM");                        
        boolean canodem=cJunoEval.acmGranted("ES|ZASODEM|");
        
        if (!nullStr(duzam)) 
        {
            uzam.setText("Odemknout");            
            uzam.setEnabled(canodem);                
            cstav.setIcon(new ImageIcon(iKey));
            cstav.setToolTipText("uzamčeno");
        }
        else
        {
            uzam.setText("Uzamknout");            
            uzam.setEnabled(form.isEnabled());
            cstav.setToolTipText(ed?"":"svázaná faktura nebo zakázka je zaknihovaná");
            cstav.setIcon(ed?null:new ImageIcon(iZabl));
        }
        
        cstav.setEnabled(true);
    }
}
