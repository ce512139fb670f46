/*
 * Fills link columns for each fetched row by finding, in RE01, the ZL document linked to that
 * row's document. onCreate registers itself as fetcher and caches the key column indices that
 * iOnFetch uses. Menu 32 on any ZL_ column opens the linked document.
 */
package nortanor;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cMenu;
import freelance.iBrowseFetcher;

import juno.cDokBrowseEval;
import juno.cDokForm;

/**
 * Třída určená pro zobrazení záloh v evidenci uhrazených přijatych faktur.
 */
public class tSK11 extends cDokBrowseEval implements iBrowseFetcher {

/**
 * Set only when running in a browse. iOnFetch uses them for every row.
 */
int rokCol;
int ddokCol;
int prefixCol;
int cdokCol;

public void onCreate(String jmeno) {
  super.onCreate(jmeno);
  if (inBrowse()){
    __browse.setFetcher(this);
    rokCol=__browse.colID("ROK");
    ddokCol=__browse.colID("DDOK");
    prefixCol=__browse.colID("PREFIX");
    cdokCol=__browse.colID("CDOK");
  }
}

public void iSetObject(cBrowse b) {
  __browse=b;
}
    
/**
 * Reads the row's ROK, DDOK, PREFIX and CDOK and matches them against the side-2 columns of RE01,
 * limited to DDOK1='ZL'. The four side-1 values of the first result fill ZL_ROK, ZL_DDOK,
 * ZL_PREFIX and ZL_CDOK in that order. If there is no result, those cells are untouched.
 */
public void iOnFetch(int rowno) {
  int rok=cApplet.string2int(__browse.getTableText(rowno,rokCol));
  String ddok=__browse.getTableText(rowno,ddokCol);
  String prefix=__browse.getTableText(rowno,prefixCol);
  int cdok=cApplet.string2int(__browse.getTableText(rowno,cdokCol));
  
  // Rows whose CDOK is not above zero skip the query.
  if (cdok>0){
    sql.SqlImme(
      "SELECT " +
      "ROK1" +
      ","+"DDOK1" +
      ","+"PREFIX1" +
      ","+"CDOK1" +
      " FROM RE01" +
      " WHERE "+
      "ROK2="+rok+" AND DDOK2='"+ddok+"'"+" AND PREFIX2="+"'"+prefix+"'"+" AND CDOK2="+cdok+
      " AND DDOK1='ZL'",4);
      
    if (sql.result()){
      __browse.setColText(rowno,__browse.colID("ZL_ROK"),sql.SqlImmeNext());
      __browse.setColText(rowno,__browse.colID("ZL_DDOK"),sql.SqlImmeNext());
      __browse.setColText(rowno,__browse.colID("ZL_PREFIX"),sql.SqlImmeNext());
      __browse.setColText(rowno,__browse.colID("ZL_CDOK"),sql.SqlImmeNext());
    }
  }
}

public boolean onMenu(cMenu m) {
	
  switch (m.menuId) {
    case 32:
      if (__browse.modelId()>=0){
	    String rokZL=__browse.getNamedColText("ZL_ROK");
        String sloupec=__browse.cols[__browse.modelId()].name;
        // The tildes force an exact column match. ZL_DDOK matches ~ZL_DDOK~, but a bare ZL would
        // not. An empty ZL_ROK means no link was found, so super handles the menu.
        if (("~ZL_ROK~ZL_DDOK~ZL_PREFIX~ZL_CDOK~").indexOf("~"+sloupec+"~")!=-1 && !nullStr(rokZL)){
          cDokForm.edit(cApplet.string2int(rokZL),__browse.getNamedColText("ZL_DDOK"),__browse.getNamedColText("ZL_PREFIX"),cApplet.string2int(__browse.getNamedColText("ZL_CDOK")));
          return true;
        }
        return super.onMenu(m);
      }
	  else 
		return super.onMenu(m);
 
    default:
	return super.onMenu(m);
    }
	
}

}
