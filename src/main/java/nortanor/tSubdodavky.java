/*
 * Filters a browse by DATUM through year and month choices on the toolbar. It draws a key icon in
 * the header of rows whose DAT_UZAM is filled. Menu 32 on a column whose name starts with ZA opens
 * the linked ZA document. Other columns open the subdodavky form.
 */
package nortanor;

import fastx.Utils;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cChoice;
import freelance.cLabel;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.iBrowseVisualiser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import juno.cDokForm;

public class tSubdodavky extends cUniEval implements ItemListener, iBrowseVisualiser {
cChoice ROK;
cChoice MESIC;
cBrowse browseTable;
Image iKey=cUniEval.resImage("iKey");

public void onCreate(String browseId) {
  super.onCreate(browseId);
  if (inBrowse()) {
    browseTable=browse;
    
    browse.prepareToolbar(40,false);
    
    ROK=new cChoice();
    MESIC=new cChoice();
    cLabel L=new cLabel(); L.setText("Rok"); toolbarAdd(10,10,25,20,L);
    toolbarAdd(37,10,60,20,ROK);
    
    L=new cLabel(); L.setText("Měsíc"); toolbarAdd(100,10,35,20,L);
    toolbarAdd(137,10,70,20,MESIC);
    
    // rok is next year. For current year Y, the list runs from Y+1 down to Y-9 after Vše.
    int rok=new ctDateTime().year()+1;
    ROK.addItem("Vše");
    for (int i=0;i<11;i++)
      ROK.addItem(rok-i+"");
    MESIC.addItem("Vše");
    for (int i=1;i<=12;i++)
      MESIC.addItem(i+"");
    
    ROK.addItemListener(this);
    MESIC.addItemListener(this);
    
    // The current year is preselected only when the form is not a paste target.
    if (getPasteTargetForm()==null)
      ROK.setText(Utils.int2string(rok-1));

    browseTable.setVisualiser(this);
    
  }
}

public boolean onMenu(cMenu m) {
  if (m.menuId==32) {
    if (browseTable.modelId()>-1 && browseTable.cols[browseTable.modelId()].name.startsWith("ZA")) {
      cDokForm.edit(getInt("ZAROK"),getText("ZADDOK"),getText("ZAPREFIX"),getInt("ZACDOK"));
      return true;
    }
    // Without a return, super.onMenu is also called after openPF.
    browse.openPF("subdodavky","ROK,DDOK,PREFIX,CDOK","ROK,DDOK,PREFIX,CDOK"); 
  }
  return super.onMenu(m);
}

/**
 * A year of Vše forces the month to Vše, so a month never filters on its own. Year Y with month 5
 * gives #year[DATUM]=Y AND #month[DATUM]=5. Vše for both passes null.
 */
void select() {
  String rok=(String)ROK.getSelectedItem();
  String mesic=(String)MESIC.getSelectedItem();
  String sel=null;
  if (rok.equals("Vše"))
    mesic="Vše";
  else
    sel=cApplet.strcat(sel," AND ","#year[DATUM]="+rok);
  if (!mesic.equals("Vše"))
    sel=cApplet.strcat(sel," AND ","#month[DATUM]="+mesic);
  browseTable.setPersistantWhereAndOrder(sel,null);
}

public void itemStateChanged(ItemEvent e) {
  // Deselection events are ignored, so each change reloads once.
  if (e.getStateChange()==e.SELECTED)
	select();
}

public void iSetObject(cBrowse b) {
}

public void iDrawRowHeader(Graphics g,int rwid,int y) {
  browseTable.iDrawRowHeader(g,rwid,y);
  // rwid is used as the row index. The 16x16 icon sits 2 pixels inside the header at that row's y.
  if (!cApplet.nullStr(browseTable.getColText(rwid,browseTable.colID("DAT_UZAM"))))
    g.drawImage(iKey,2,2+y,16,16,browse);
}

public Color iGetBkColor(boolean sel,int col,int row) {
  return browseTable.iGetBkColor(sel,col,row);
}

}
