/*
 * Runs a vehicle search browse with two toolbar buttons and extra menu actions. The info button
 * and menu 200001 both pass the row ID to Services.showAutoRelated. The contacts button calls the
 * crm server action and reloads the browse only if the call returns non-null. Menu 27 with a
 * pick-up variant prefills a four-field dialog from the current user and the row, then prints
 * pickup.xr.
 */
package nortanor;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cMenu;
import freelance.cUniEval;

import juno.cJunoEval;

import nortanor.auta.Services;

public class tSC01_SRCH_FORD extends cUniEval {
cBrowse browseTable;
String browseTableName;

public String browseConvertSearched(String col,String searched) {
  if ("SPECIFIKACE".equals(col))
    return tZA01.SPZ2SQL(searched);
  else
    return searched;
}

public void onCreate(String browseName) {
  super.onCreate(browseName);
  if (inBrowse()) {
    browseTable=browse;
    // Upper-cased so that the name comparison below ignores case.
    browseTableName=browseTable.getName().toUpperCase();
    browse.prepareToolbar(30);
    
    cButton P;
    toolbarAdd(10,5,145,21,P=new cButton());
    P.setText("Více info o voze...");
    P.setName("PB_AUTA_SHOWRELATED");
    P.setToolTipText("Zobrazí informace o voze z jednotlivých agend.");

    toolbarAdd(165,5,145,21,P=new cButton());
    P.setText("Načíst kontakty");
    P.setName("PB_INS_CONTACTS");
    P.setToolTipText("Načte kontakty ze zakázek a prodeje vozů.");
    
    // The browse is disabled while the form is opened as a paste target.
    browseTable.setEnabled(browse.getForm().pasteTarget==null);

    if ("SC01_SRCH_FORD".equals(browseTableName))
      browseTable.moveColumns("ID-MODEL");
    
  }
}

public boolean onValidate(String colname) {
  if (!super.onValidate(colname))
    return false;
  if (colname.equals("PB_AUTA_SHOWRELATED"))
    Services.showAutoRelated(cApplet.string2int(browseTable.getNamedColText("ID")));
  else if (colname.equals("PB_INS_CONTACTS")) {
    if (cApplet.fastX().DX("crm",par("_act","contactsToInventar"))!=null)
      browseTable.refreshData();
  }
  return true;
}

public boolean onMenu(cMenu m) {
  if (m.menuId==27) {
    String variant=m.getVariant();
    // Only non-empty variants found in the list text reach the dialog. Others fall through to
    // super.onMenu.
    if (!nullStr(variant) && "predani,prevzeti".indexOf(variant)>-1) {
      
      String prac="";
      String mob="";
      // Looks up the logged-in user's name and mobile in nz401, comparing systname
      // case-insensitively. If no row matches, both prefills stay empty.
      sql.SqlImme("select jmeno##' '##prijmeni, mobil from nz401 where #upper[systname]=#upper[#user[]]",2);
      if (sql.result()) {
        prac=sql.SqlImmeNext();
        mob=sql.SqlImmeNext();
      }
      
      // The labels, prefills and field settings are each joined by ~ in the order worker, mobile,
      // contact, phone. The answers come back in that order, and null means the dialog was
      // cancelled.
      String[] inputs=applet.inputParams("Pick-Up : "+("predani".equals(variant) ? "předání" : "převzetí"),
        "Pracovník~  - mobil~Kontaktní osoba~  - mobil",
        prac+"~"+mob+"~"+
          browseTable.getNamedColText("CRM_OSOBA")+"~"+
          browseTable.getNamedColText("TELEFON")+"",
        "~~~","Vytiskne Pick-Up protokol o předání/převzetí vozidla.");
      if (inputs!=null) {
        cJunoEval.report(
          "pickup",
          "pickup.xr"+
          par("ID",browseTable.getNamedColText("ID"))+
          par("VAR",variant)+
          par("PRAC",inputs[0])+
          par("MOB",inputs[1])+
          par("OSOBA",inputs[2])+
          par("TEL",inputs[3]));
      }

      // Returns true even after a cancel, so super.onMenu is skipped for these variants.
      return true;
      
    }
  }
  else if (m.menuId==200001) {
    Services.showAutoRelated(browseTable.getNamedColInt("ID"));
    return true;
  }

  return super.onMenu(m);
}

}
