/*
 * Lists records in a browse with a filter choice and a button that opens an invoicing form for the
 * marked rows. The PA_SPLATKY_MANUAL parameter, read once in onCreate, picks between a per-row
 * form and a multi-row form and changes where menu 32 leads. Picking a filter item rebuilds the
 * persistent WHERE clause through getSelect.
 */
package nortanor.pa;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cChoice;
import freelance.cLabel;
import freelance.cMenu;
import freelance.cUniEval;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import juno.cDokForm;

public class tPA_BASIC_PA04ALL extends cUniEval implements ItemListener {
  cBrowse __b;
  cChoice CH;
  boolean PA_SPLATKY_MANUAL;
  public void onCreate(String name) {
    super.onCreate(name);
    // Manual mode is on only when the parameter text is exactly "1".
    PA_SPLATKY_MANUAL="1".equals(cApplet.getParamText("PA_SPLATKY_MANUAL"));
    if(inBrowse()) {
      __b=browse;
      browse.prepareToolbar(35,false);
      int cy=2;
      int cx=7;
      cButton BFakt=new cButton();
      BFakt.setName("PB_FAKT");
      BFakt.setText("Fakturovat označené");
      toolbarAdd(cx,cy,180,21,BFakt);
      cx+=182;
      cLabel L=new cLabel(); L.setText("Výběr"); toolbarAdd(cx,cy,50,21,L); cx+=52;
      CH=new cChoice();
      CH.addItem("Vše");
      CH.addItem("K fakturaci");
      CH.addItem("Nevyfakturované");
      CH.addItem("Vyfakturované");
      CH.addItem("Vyfakturované (dnes)");
      CH.addItem("Uhrazené");
      CH.addItem("Neuhrazené");
      // The default filter is set before the first refreshSelect, so the browse opens showing rows
      // due for invoicing.
      CH.setTextDirect("K fakturaci");
      toolbarAdd(cx,cy,100,21,CH);
      cx+=102;
      CH.addItemListener(this);
      refreshSelect();
    }
  }
  /**
   * Static, so the marked A_KOD list saved by the last PB_FAKT click is shared by all instances
   * and read through getSelectedList.
   */
  static String selectedList;
  public static String getSelectedList() { return selectedList; }
  public boolean onValidate(String item) { 
    if(!super.onValidate(item)) return false;
    if("PB_FAKT".equals(item)) {
      selectedList=__b.selectedValues("A_KOD",",");
      // In manual mode only the current row's A_KOD is passed; otherwise the comma-separated A_KOD
      // values of all marked rows are passed.
      applet.pf(PA_SPLATKY_MANUAL?"pa_basic_splkal_fakt2":"pa_basic_splkal_fakt").setText("IDS",PA_SPLATKY_MANUAL?__b.getNamedColText("A_KOD"):__b.selectedValues("A_KOD",","));
    }
    return true; 
  }
  public void itemStateChanged(ItemEvent event) {
    // Only SELECTED events refresh, so one choice change does not reload the browse twice.
    if(event.getStateChange()==ItemEvent.SELECTED) refreshSelect();
  }
  protected void refreshSelect() {
    __b.setPersistantWhereAndOrder(getSelect(),null);
  }
  protected String getSelect() {
    String r=CH.getText();
    if("Vše".equals(r)) r="1=1";
    else {
      // Not yet invoiced and DATUM_DO at most 14 days after now, which includes dates already
      // past.
      if("K fakturaci".equals(r)) r=" A.ROK IS NULL AND DATUM_DO-#now[]<=14";
      if("Nevyfakturované".equals(r)) r=" A.ROK IS NULL ";
      if("Vyfakturované".equals(r)) r=" A.ROK IS NOT NULL ";
      if("Vyfakturované (dnes)".equals(r)) r=" A.ROK IS NOT NULL AND #datepart[F.DAT_VYS]=#datepart[#now[]]";
      if("Neuhrazené".equals(r)) r="  A.ROK IS NOT NULL AND F.NEZAPLA<>0 ";
      if("Uhrazené".equals(r)) r="  A.ROK IS NOT NULL AND F.NEZAPLA=0 ";
    }
    return  r;
  }
  public boolean onMenu(cMenu menu) {
    switch(menu.menuId) {
      case 32: {
        String rok=__b.getNamedColText("ROK");
        String col=__b.cols[__b.modelId()].name;
        // Columns are matched as "~name~" in a tilde-delimited list, so only exact names match;
        // the document opens only when ROK is not empty.
        if("~ROK~DDOK~PREFIX~CDOK~FA_NEZAPLA~FA_KC~".indexOf("~"+col+"~")!=-1 && !nullStr(rok)) {
          cDokForm.edit(cApplet.string2int(rok),__b.getNamedColText("DDOK"),__b.getNamedColText("PREFIX"),cApplet.string2int(__b.getNamedColText("CDOK")));        
        } else if("~ID_AUTO~SPZ~VIN~".indexOf("~"+col+"~")!=-1  && cApplet.string2double(__b.getNamedColText("ID_AUTO"))>0) {
          PAApp.openAuto(__b.getNamedColText("ID_AUTO"));
        } else if(PA_SPLATKY_MANUAL && "~PP_KOD~".indexOf("~"+col+"~")==-1) {
          // NE PP_KOD, ale PA04
          __b.openPF("PA_BASIC_PA04","A_KOD","A_KOD"); 
        } else {
          // Reached for PP_KOD in manual mode and for every remaining column otherwise.
          PAApp.openPronajem(__b.getNamedColText("PP_KOD"));
        }
        break;
      } default:  return super.onMenu(menu);
    }
    return true;
  }
}
