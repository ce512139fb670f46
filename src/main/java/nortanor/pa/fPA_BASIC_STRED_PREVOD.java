/*
 * Form evaluation for transferring one vehicle, identified by AUTO_KOD, to a cost centre. onLoad
 * limits the form to that vehicle and proposes DATUM from the latest DAT_OD in PAAUTA_STRED for
 * it. onValidate and canSave reject the transfer while the vehicle has unfinished PA01 records,
 * and onValidate also refuses a DATUM not after the last transfer. After a successful save, an
 * open pa_basic_auto form for the vehicle is refreshed.
 */
package nortanor.pa;

import fastx.FastX;
import fastx.ctDateTime;

import freelance.PF;
import freelance.cApplet;
import freelance.cUniEval;

/**
 * Evaluace 'PA převod do střediska'
 */
public class fPA_BASIC_STRED_PREVOD extends cUniEval {
  ctDateTime maxdat;
  ctDateTime dnes;
  long dif;
  String auto;
  
  public fPA_BASIC_STRED_PREVOD() { dnes=ctDateTime.today(); dif=0; }

  public void onSaveOk(FastX f) {
    PF p=(PF) applet.getTypedForm("pa_basic_auto", PF.class, false, "A_KOD", getText("AUTO_KOD"));
    if (p!=null) p.refresh();
  }

  public void onLoad() {
    // AUTO_KOD is read before super.onLoad() and the refresh, and written back after them, so the
    // field ends up holding the value the form was opened with.
    auto=getText("AUTO_KOD");
    super.onLoad();
    form.refreshWithCondition(" A_KOD="+cApplet.string2int(auto));
    setText("AUTO_KOD",auto);
//--- posledni datum prevodu na stredisko
    sql.SqlImme("SELECT MAX(DAT_OD) FROM PAAUTA_STRED WHERE A_KOD="+cApplet.string2int(auto)+" HAVING MAX(DAT_OD) IS NOT NULL",1);
    // The HAVING clause yields no row for a vehicle without transfers, so result() is false and
    // maxdat keeps its earlier value, which is null on first load and leads to today.
    if (sql.result()) maxdat=new ctDateTime(sql.SqlImmeNext());
    if (maxdat!=null) {
      // A negative difference puts the last transfer before today. The proposed date then falls
      // back to today; otherwise it is the day after the last transfer.
      dif=dnes.daysBefore(maxdat);
      if (dif<0) maxdat=dnes; else
        maxdat.addDays(1);
    } else {
      maxdat=dnes;
    }
    setText("DATUM",maxdat.getDateString());
  }

  public void onCreate(String name) {
    super.onCreate(name);
  }

  public void onNew() {
    super.onNew();
  }

  public boolean onValidate(String ctlName) {
    if (!super.onValidate(ctlName)) return false;
    auto=getText("AUTO_KOD");
    if (ctlName.equals("DATUM")) {
      if (ma_otevrene(auto)) return false;
      sql.SqlImme("SELECT MAX(DAT_OD) FROM PAAUTA_STRED WHERE A_KOD="+cApplet.string2int(auto)+" HAVING MAX(DAT_OD) IS NOT NULL",1);
      // With no earlier transfer, any date is accepted.
      if (!sql.result()) return true;
      maxdat=new ctDateTime(sql.SqlImmeNext());
// kontrolujeme, ze datum prevodu je VETSI (>0) nez posledni prevod na stredisko
      dif=maxdat.daysBefore(new ctDateTime(getText("DATUM")));
      if (dif<=0) { cApplet.okBox("Datum musí být větší než poslední datum v převodech na střediska tj. "+maxdat.getDateString()+".","Chyba"); return false; }
    }
    return true;
  }

  boolean ma_otevrene(String a) {
    // Open records are PA01 rows of this vehicle with no return date and TYP other than 'R'; the
    // message then shows the vehicle's SPZ from PATP.
    sql.SqlImme("SELECT A_KOD FROM PA01 WHERE TYP!='R' AND DAT_VRA IS NULL AND ID_AUTO="+cApplet.string2int(a),1);
    if (sql.result()) {
      sql.SqlImme("SELECT SPZ FROM PATP WHERE A_KOD="+cApplet.string2int(a),1);
      cApplet.okBox("Na vozidlo "+a+" / <b>"+sql.SqlImmeNext()+"</b> existují neukončené záznamy v kalendáři využití. Vozidlo nelze převést na jiné středisko.","Chyba");
      return true;
    }
    return false;
  }

  public boolean canSave() {
    if (!super.canSave()) return false;
    // auto holds the code read in onLoad or in the last onValidate.
    if (ma_otevrene(auto)) return false;
    return true;
  }

}
