/*
 * Builds a toolbar with year and month fields and three buttons above a browse, and reloads the
 * browse for the chosen month. search() turns the month into its first and last day and passes
 * them as two named filter parameters. One parameter keeps rows whose validity span touches the
 * month, and the other keeps invoices dated within it. onValidate dispatches the buttons by name:
 * it searches, opens the invoicing form prefilled from the toolbar and current row, or hands a
 * page name to cApplet.hp.
 */
package nortanor;

import fastx.ctDateTime;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cEdit;
import freelance.cLabel;
import freelance.cUniEval;

public class tZA_PAUSALY_FAKTURACE extends  cUniEval
{
  cBrowse listBrowse;
  cEdit ROK;
  cEdit MESIC;
  cButton PB_SEARCH;
  cButton PB_FAKT;
  cButton PB_NEDOFAKT;

  @Override
  public void onCreate(String name)
  {
    super.onCreate(name);
    if(!inBrowse())
      return;
    int x=2,y=5;
    listBrowse=browse;
    ctDateTime today=new ctDateTime();

    browse.prepareToolbar(35,false);

    cLabel L;L=new cLabel();L.setHorizontalAlignment(cLabel.RIGHT);
    L.setText("Rok");toolbarAdd(x,y,42,21,L);x+=42+1;
    ROK=new cEdit();ROK.setType('N');
    ROK.setText(Integer.toString(today.year()));toolbarAdd(x,y,100,21,ROK);x+=100;
    L=new cLabel();L.setHorizontalAlignment(cLabel.RIGHT);
    L.setText("Měsíc");toolbarAdd(x,y,70,21,L);x+=70+1;
    MESIC=new cEdit();MESIC.setType('N');
    MESIC.setText(Integer.toString(today.month()));toolbarAdd(217,y,100,21,MESIC);x+=100;
    
    
    PB_SEARCH=new cButton();PB_SEARCH.setName("PB_SEARCH");PB_SEARCH.setText("Vyhledat");
    toolbarAdd(x,5,140,21,PB_SEARCH);x+=140;
    PB_FAKT=new cButton();PB_FAKT.setName("PB_FAKT");PB_FAKT.setText("Fakturovat paušál");
    toolbarAdd(x,5,168,21,PB_FAKT);x+=168;
    PB_NEDOFAKT=new cButton();PB_NEDOFAKT.setName("PB_NEDOFAKT");PB_NEDOFAKT.setText("Nedofakturovaná období...");
    toolbarAdd(x,5,210,21,PB_NEDOFAKT);x+=210;
    
    // Runs an initial load so the browse opens filtered to the month shown in the toolbar.
    search();
  }
  void search()
  {
    ctDateTime temp=new ctDateTime();
    int year=cApplet.string2int(ROK.getText());
    // A year or month of 0 falls back to the current one.
    if(year==0) year=temp.year();
    int month=cApplet.string2int(MESIC.getText());
    if(month==0) month=temp.month();
    String dateFrom=year+"-"+month+"-01";
    temp.setString("01."+month+"."+year);
    while(temp.month()==month) temp.addDays(1);
    temp.addDays(-1);
    String dateTo=year+"-"+month+"-"+temp.day();
    // Rows pass when BLOK_OD is null or after the first day, and their DAT_OD to DAT_DO span
    // overlaps the month, with a null bound counting as open.
    listBrowse.refreshWithParams(
      par("_ZA_PAUSALY_WH","AND (A.BLOK_OD IS NULL OR A.BLOK_OD>#CD["+dateFrom+"]) AND (A.DAT_OD IS NULL OR A.DAT_OD<=#CD["+dateTo+"]) AND (A.DAT_DO IS NULL OR A.DAT_DO>=#CD["+dateFrom+"])")+
      par("FA02_WH","AND (B.ZA_PAUSAL_DATUM BETWEEN #CD["+dateFrom+"] AND #CD["+dateTo+"])"));
  }
  @Override
  public boolean onValidate(String fld)
  {
    if(!super.onValidate(fld)) return false;
    if(fld.equals("PB_SEARCH"))search();
    else if(fld.equals("PB_FAKT"))
    {
      // ROK and MESIC come from the toolbar, while FAKT_DEN, PARTNER and SMLOUVA are read from the
      // browse's current row.
      PF pf=applet.pf("ZA_PAUSALY_FAKTURACE");
      pf.setText("ROK",ROK.getText());
      pf.setText("MESIC",MESIC.getText());
      pf.setText("FAKT_DEN",listBrowse.getNamedColText("FAKT_DEN"));
      pf.setText("PARTNER",listBrowse.getNamedColText("PARTNER"));
      pf.setText("SMLOUVA",listBrowse.getNamedColText("SMLOUVA"));
    }
    else if(fld.equals("PB_NEDOFAKT"))cApplet.hp("za_pausaly_nedofakt.hp");
    return true;
  }
}
