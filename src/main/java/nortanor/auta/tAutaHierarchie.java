/*
 * Filters a browse over one level of a four-level code hierarchy by the values picked in a
 * tAutoFindExtra search panel, and adds a related-image toolbar. onCreate picks the level from
 * whichever key column the browse has and sets flags naming the panel fields that apply.
 * autoFindExtra_Search copies those fields into shared strings, and refreshSelect builds a WHERE
 * clause from them. That clause is kept in a field and applied later on the Swing event thread
 * through run, with a wait cursor shown in between.
 */
package nortanor.auta;

import freelance.PF;
import freelance.cBrowse;
import freelance.cUniEval;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import juno.ImageToolbar;

public class tAutaHierarchie extends cUniEval implements Runnable{
	
	tAutoFindExtra EXTRA;
	cBrowse browseRef;
	cBrowse __b;
	/**
	 * Set only in onCreate; each deeper level also sets the flags of every level above it, so the
	 * search reads all enclosing fields.
	 */
	boolean is_model,is_prov,is_ver;
	String VYROBCE,MODEL,PROVEDENI,VERZE;
	StringBuffer where;
	
	public void onCreate(String name){
		if (inBrowse()){
			browseRef=browse;
			String opr_mask=","+name.toUpperCase()+",";
			String pic_name=null; 
			String column=null;
			browse.getForm().uniEval=this;
			// The checks run in this order and the first key column found decides the level, so a
			// browse holding several of these columns is treated as the shallowest one.
			if (browseRef.colID("KOZN")!=-1){
				EXTRA=tAutoFindExtra.create(browse.getForm(), false, false, false, false, false, false, false, false);
				pic_name="nz136";
			} else if (browseRef.colID("KZNA")!=-1){
				EXTRA=tAutoFindExtra.create(browse.getForm(), true, false, false, false, false, false, false, false);
				is_model=true;
				pic_name="nz192";
			} else if (browseRef.colID("KPRO")!=-1){
				EXTRA=tAutoFindExtra.create(browse.getForm(), true, true, false, false, false, false, false, false);
				is_model=true;
				is_prov=true;
				pic_name="nz137";
			} else if (browseRef.colID("KMOD")!=-1){
				EXTRA=tAutoFindExtra.create(browse.getForm(), true, true, true, false, false, false, false, false);
				is_ver=true;
				is_model=true;
				is_prov=true;
				column="KMOD";
				pic_name="nz139";
			} else {
				String bname=browseRef.getName();
				// Takes the image name from the browse name minus its first five characters; a
				// name shorter than five characters throws here.
				pic_name=bname.substring(5,bname.length());
			}
			if (pic_name!=null){
			    browse.prepareToolbar(-1,false);
			    JPanel toolb=browse.getToolbarPane();
			    toolb.setLayout(new BorderLayout());
				ImageToolbar pic=new ImageToolbar(browse,"nortanor_loc/"+pic_name+"_","NZ|O|");
				if(column!=null){pic.KEY_COLUMN=column;}
			    PF.GenSection gsec=new PF.GenSection("Souvisej\u00edc\u00ed obr\u00e1zek",pic);
			    toolb.add(gsec, BorderLayout.CENTER);
			}
		}
	}
	public void autoFindExtra_Search(){
		
		// Cleared first so a field whose flag is off stays null instead of keeping a value from an
		// earlier search.
		VYROBCE=MODEL=PROVEDENI=VERZE=null;
		if (is_ver){
			VERZE=EXTRA.getVERZE();
		}
		if (is_model){
			MODEL=EXTRA.getMODEL();
		}
		if (is_prov){
			PROVEDENI=EXTRA.getPROVEDENI();
		}
		VYROBCE=EXTRA.getVYROBCE();
		refreshSelect();
	}
    // doubles apostrophes so a value can be placed inside an SQL string literal
    static String esc(String s){
    	return s.replace("'","''");
    }
    String allzna(String col){
    	if (VYROBCE!=null){
    		return col+" IN (SELECT KOD FROM NZ136 WHERE KOZN='"+esc(VYROBCE)+"')";
    	} else {
    		return col+" IN (SELECT KOD FROM NZ136)";
    	}
    	
    }
    String allpro(String col){
    	if (MODEL!=null){
    		return col+" IN (SELECT KOD FROM NZ192 WHERE KZNA='"+esc(MODEL)+"')";
    	} else {
    		// With MODEL null and VYROBCE A this gives KPRO IN (SELECT KOD FROM NZ192 WHERE KZNA
    		// IN (SELECT KOD FROM NZ136 WHERE KOZN='A') ).
    		return col+" IN (SELECT KOD FROM NZ192 WHERE "+allzna("KZNA")+" )";
    	}
    }
    String allver(String col){
    	if (PROVEDENI!=null){
    		return col+" IN (SELECT KOD FROM NZ137 WHERE KPRO='"+esc(PROVEDENI)+"')";
    	} else {
    		return col+" IN (SELECT KOD FROM NZ137 WHERE "+allpro("KPRO")+" )";
    	}
    }
    void refreshSelect(){
		where=new StringBuffer();
		// Only the most specific flagged level adds a condition, falling back to a subquery chain
		// when its own value is unset.
		if (is_ver){
			if (where.length()>0){
				where.append(" AND ");
			}
			if (VERZE!=null){
				where.append("KMOD='"+esc(VERZE)+"'");
			} else {
				where.append(allver("KMOD"));
			}
		} else if (is_prov){
			if (where.length()>0){
				where.append(" AND ");
			}
			if (PROVEDENI!=null){
				where.append("KPRO='"+esc(PROVEDENI)+"'");
			} else {
				where.append(allpro("KPRO"));
			}
		}else if (is_model){
			if (where.length()>0){
				where.append(" AND ");
			}
			if (MODEL!=null){
				where.append("KZNA='"+esc(MODEL)+"'");
			} else {
				where.append(allzna("KZNA"));
			}
		} else if (!is_model&&!is_prov&&!is_ver){
			if (VYROBCE!=null){
				if (where.length()>0){
					where.append(" AND ");
				}
				where.append("KOZN='"+esc(VYROBCE)+"'");
			}
		}
		browseRef.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    SwingUtilities.invokeLater(this);
    }
    public void run(){
    	// Reads the field when it runs, so a newer refreshSelect call before this one replaces the
    	// clause that gets applied.
    	browseRef.setPersistantWhereAndOrder(where.toString(), null);
    	browseRef.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}
