/*
 * Handles context menu commands for ZA document browses; each case either handles the command or
 * passes it to the superclass. Menu 32 opens or creates a satisfaction record in CRM keyed by the
 * document, or, on certain columns, opens the operator's partner form or an invoice browse. Menu
 * 1004 looks up the linked document through ZA02 and ZA05 and hands it to the RE form through
 * static fields. Menu 100002 prints with a context that depends on the warranty flag, 100009
 * manages a contact collection, and 200001 shows related services. Searched values in the FORD
 * column become loose LIKE patterns.
 */
package nortanor;

import freelance.PF;
import freelance.cApplet;
import freelance.cControl;
import freelance.cEdit;
import freelance.cForm;
import freelance.cMenu;

import juno.cDokBrowseEval;
import juno.cJunoEval;
import juno.crm.fCRM_KONCOL;
import juno.fRE;

import nortanor.auta.Services;

public class tZA01 extends cDokBrowseEval {

   @Override
   public boolean onMenu(cMenu menu){
     switch(menu.menuId){
        case 32:
            if ("SPOK".equals(menu.getVariant())) {
                // The _KEY has the form Dok:ROK/ZA/PREFIX/CDOK, so there is at most one lookup per
                // document; an existing record is opened by its id.
                sql.SqlImme("select id from crm_spokojen where #cite[_KEY]='"+sqlText("Dok:"+getText("ROK")+"/ZA/"+getText("PREFIX")+"/"+getText("CDOK"))+"'",1);
                if (sql.result()) {
                    applet.pf("CRM_SPOKOJEN","ID","0"+sql.SqlImmeNext());
                } else {
                    // No record was found, so a new satisfaction form is filled from the current
                    // document's partner and contact fields.
                    cForm sp=applet.pf("CRM_SPOKOJEN");
                    sp.setText("NAZEV","Volání - spokojenost se servisem");
                    sp.setText("FORMA","telefon");
                    sp.setText("TYP","Hodnocení");
                    sp.setText("_KEY","Dok:"+getText("ROK")+"/ZA/"+getText("PREFIX")+"/"+getText("CDOK"));
                    cControl pa=sp.getControl("PARTNER");
                    // With a PARTNER control, the value is marked modified, its relation is
                    // evaluated and the control is validated, so that dependent fields fill in;
                    // otherwise only the name is copied as text.
                    if (pa!=null) {
                        sp.setText("PARTNER",getText("PARTNER"));
                        ((cEdit)pa).modify();
                        ((cEdit)pa).evalRelation();
                        sp.controlValidate(pa);
                    } else {
                        sp.setText("PARTNER_NAZEV",getText("N_PARTNER"));
                    }
                    sp.setText("CRM_CONTACT_ID1",getText("CRM_CONTACT_ID"));
                    sp.setText("PARTNER_OSOBA1",getText("KONTAKT"));
                    sp.setText("PARTNER_TEL1",getText("TELEFON"));
                }
                return true;

            }
            
            // Column-specific actions apply only when the browse reports a current column.
            if (__browse.modelId()>-1 ){
               // indexOf is a substring test, so any column whose name occurs inside
               // "PROVOZOVATEL" matches, not only that exact name.
               if ( !disableNZA46form && "PROVOZOVATEL".indexOf(__browse.cols[__browse.modelId()].name)>-1){
                 if(!nullStr(__browse.getNamedColText("PROVOZOVATEL"))){
                   PF f=applet.pf("NZA46",false);
                   f.setText("PARTNER", __browse.getNamedColText("PROVOZOVATEL") );
                   f.load();
                   return true;
                 }                 
               }
               else if("ZA_FAKTURA".indexOf(__browse.cols[__browse.modelId()].name)>-1){
                  String zafaktura=__browse.getNamedColText("ZA_FAKTURA");
                  if(!nullStr(zafaktura)){
                     // The invoice browse is filtered by the row's KJ, while ZA_FAKTURA only
                     // decides whether it opens.
                     cJunoEval.dokBrowseWithCond("FA01","A.KJ='"+sqlText(__browse.getNamedColText("KJ"))+"' ");
                     return true;
                  }
               }
            }
            return super.onMenu(menu);

        case 1004:
            if (getInt("ROK")!=0) {
                // Four values are read in order into the static fRE inputs, and the RE form loads
                // them.
                sql.SqlImme("SELECT B.ROK,B.DDOK,B.PREFIX,B.CDOK FROM ZA02 A,ZA05 B WHERE A.ROK="+getInt("ROK")+" AND A.DDOK='ZA' AND A.PREFIX='"+sqlText(getText("PREFIX"))+"' AND A.CDOK="+getInt("CDOK")+" AND A.IDOBJ=B.IDOBJ",4);
                fRE.I_ROK=sql.SqlImmeNextInt();
                fRE.I_DDOK=sql.SqlImmeNext();
                fRE.I_PREFIX=sql.SqlImmeNext();
                fRE.I_CDOK=sql.SqlImmeNextInt();
                applet.wfx("RE").load();
            }
            return true;
            
        case 100002:
            if (getInt("ROK")!=0) {
               // POV_GAR "A" selects the ZAG print context; any other value selects ZA.
               String context = "A".equals(getText("POV_GAR")) ? "ZAG" : "ZA";
               dokPrint(context);
            }
            return true;
            
        case 100009:
            String op=menu.getVariant();
               if (op.equals("SK"))
               {
                   // SK picks contacts and filters this browse to them through setKONCOL.
                   setKONCOL(fCRM_KONCOL.selectKontakts());
               }
               else if (op.equals("AK"))
               {
                   // The selected CRM_CONTACT_ID values are joined with "~"; nothing is sent when
                   // no list is returned.
                   String s=browse.selectedValues("CRM_CONTACT_ID","~");
                   if (s!=null) 
                   {
                       cApplet.fastX().DX("crm_koncol",par("_act","add")+par2WEB("IDS",s));
                   }
               }
               else if (op.equals("MK"))
               {
                   String s=browse.selectedValues("CRM_CONTACT_ID","~");
                   if (s!=null)
                       cApplet.fastX().DX("crm_koncol",par("_act","merge")+par2WEB("IDS",s));
               }
               else if (op.equals("CK"))
               {
                   if (applet.yesNoText("Opravdu si přejete vyprázdnit "+fCRM_KONCOL.pracovniTitle()+"?")) cApplet.fastX().DX("crm_koncol",par("_act","clear"));
               }
               else if (op.equals("STK"))
               {
                   String s=fCRM_KONCOL.selectKontakts(false,true);
                   if (s!=null)
                       cApplet.fastX().DX("crm_koncol",par("_act","copy")+par2WEB("dst",s));
               }
               else return super.onMenu(menu);
        
          // After a handled variant, control still reaches the super.onMenu call below.
          break;

       case 200001:
             Services.showAutoRelated(getInt("SCID"));
             return true;
         default: break;
     }
     return super.onMenu(menu);
   }


   private static String sqlText(String s) {
       return s==null ? null : s.replace("'","''");
   }

   void setKONCOL(String IDS) {
       String p_w=null;
       // An empty or null IDS leaves the where clause null, which clears the contact filter.
       if (!cApplet.nullStr(IDS)) p_w=" A.CRM_CONTACT_ID "+fCRM_KONCOL.kontaktsIN(IDS);      // vyfiltruju jen potřebné kontakty
       browse.setPersistantWhereAndOrder(p_w,null);
   }
    
    /**
     * Keeps ASCII letters and digits and appends "%" after every input character, e.g. "1A-2"
     * gives "1%A%%2%"; null returns null and an empty string returns "".
     */
    static public String SPZ2SQL(String orig) {
        char c;
        String s="";
        if (orig!=null) {
            for(int i=0;i<orig.length();i++) {
                c=orig.charAt(i);
                if (c>='A' && c<='Z' || c>='a' && c<='z' || c>='0' && c<='9') s+=Character.toString(c);
                s+="%";
            }
            return s;
        } else return orig;
    }
    
    public String browseConvertSearched(String name,String src) {
        // Only searches in FORD are converted; other columns pass through unchanged.
        return "FORD".equals(name)?SPZ2SQL(src):src;
    }

}
