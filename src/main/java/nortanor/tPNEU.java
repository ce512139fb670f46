/*
 * Shows a browse filtered by three toolbar controls: a checkbox that also shows rows with VYDEJ
 * filled, a type choice, and a hidden FID_AUTO edit. getSelect builds the WHERE text. The loader
 * reads it through iGetWhere, and refreshSelect stores it as the persistent filter whenever the
 * checkbox or the choice changes. The visualiser paints rows that have VYDEJ filled in light
 * yellow.
 */
package nortanor;

import freelance.cBrowse;
import freelance.cCheckBox;
import freelance.cChoice;
import freelance.cEdit;
import freelance.cLabel;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.iBrowseLoader;
import freelance.iBrowseVisualiser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class tPNEU extends cUniEval implements iBrowseLoader, ActionListener, iBrowseVisualiser, ItemListener {
cBrowse brw;
cCheckBox CB_AKT;
public cChoice TYP;
public cEdit FID_AUTO;

public void onCreate(String jmeno) {
  super.onCreate(jmeno);
  
  brw=browse;
  browse.prepareToolbar(40,false);
  
  CB_AKT=new cCheckBox();
  CB_AKT.setName("SHOWACT");
  CB_AKT.ignoreModify();
  CB_AKT.getControl().setText("Zobrazit i neaktivní");
  // spcx is the running x offset. Each control advances it by its width plus 5.
  int spcx=10;
  toolbarAdd(spcx,10,160,20,CB_AKT); spcx+=165;
  CB_AKT.getControl().addActionListener(this);
  
  cLabel l=new cLabel();
  l.setText("Typ");
  toolbarAdd(spcx,10,60,20,l); spcx+=65;
  TYP=new cChoice();
  toolbarAdd(spcx,10,130,20,TYP);  spcx+=135;
  TYP.addItem("Vše");
  TYP.addItem("Firemní - volné");
  TYP.addItem("Firemní");
  TYP.addItem("Zákaznický");
  TYP.addItem("Leasing");
  TYP.setText("Vše");
  TYP.addItemListener(this);
  
  FID_AUTO=new cEdit();
  toolbarAdd(spcx,10,60,20,FID_AUTO);
  FID_AUTO.setName("FID_AUTO");
  // Never shown. Its text matters only through the ID_PAAUTA condition in getSelect.
  FID_AUTO.setVisible(false);
  FID_AUTO.setEnabled(false);
  spcx+=65;
  
  // The visualiser and the loader are installed before refreshData, so the first load already uses
  // the filter.
  brw.setVisualiser(this);
  browse.setLoader(this);
  
  browse.refreshData();
  
}

/**
 * Example: type Zákaznický, FID_AUTO 12, checkbox off gives VYDEJ IS NULL AND TYP='Zákaznický' AND
 * ID_PAAUTA=012. Firemní - volné ignores FID_AUTO. Vše with an empty FID_AUTO gives 1=1.
 */
String getSelect() {
  String typ=TYP.getText();
  String autow=nullStr(FID_AUTO.getText()) ? null : "ID_PAAUTA=0"+FID_AUTO.getText();
  String tw;
  if (typ.equals("Vše")) {
    if (nullStr(autow))
      tw="1=1";
    else
      tw=autow;
  }
  else if (typ.equals("Firemní - volné")) {
    tw="TYP='Firemní' AND ID_PAAUTA IS NULL";
  }
  else {
    if (nullStr(autow))
      tw="TYP='"+typ+"'";
    else
      tw="TYP='"+typ+"' AND "+autow;
  }
  
  String sw;
  if (CB_AKT.getState())
    sw="1=1";
  else
    sw="VYDEJ IS NULL";
  return sw+" AND "+tw;
}

public void itemStateChanged(ItemEvent e) {
  // Item events also fire on deselection. Only SELECTED triggers a refresh.
  if (e.getStateChange()==e.SELECTED)
    refreshSelect();
}

protected void refreshSelect() {
  brw.setPersistantWhereAndOrder(getSelect(),null);
}

public boolean onMenu(cMenu m) {
  if (m.menuId==32)
    browse.openPF("PNEU","ID","ID");
  return super.onMenu(m);
}

public void actionPerformed(ActionEvent ae) {
  refreshSelect();
}

public String iGetWhere(cBrowse b) {
  return getSelect();
}

public String iGetOrderBy(cBrowse b) {
  return null;
}

public void iSetObject(cBrowse b) {
}

public void iDrawRowHeader(Graphics g,int rwid,int y) {
  brw.iDrawRowHeader(g,rwid,y);
}

public Color iGetBkColor(boolean sel,int col,int row) {
  Color c=brw.iGetBkColor(sel,col,row);
  brw.modelId(col);
  // A non-empty VYDEJ overrides the base colour, including on selected cells.
  if (!nullStr(brw.getTableText(row,brw.colID("VYDEJ"))))
    return new Color(0xff,0xff,0xce);
  else
    return c;
}

public String browseConvertSearched(String colname,String searched) {
  // Search text typed into SPZ is converted by tZA01.SPZ2SQL before searching.
  if ("SPZ".equals(colname))
    return tZA01.SPZ2SQL(searched);
  else
    return searched;
}

}
