/*
 * Drives a vehicle rental record form that covers rentals, repairs, reservations, dispositions and
 * service loans. It derives the rental price from the accounting dates and the chosen tariff, and
 * prices the accessory and surcharge lines, the extra-kilometre charge and fuel. It checks dates
 * against the closed period and warns about vehicles out of operation or already booked. onCreate
 * caches controls, onNew and onLoad set which fields are editable, and onValidate dispatches on
 * the edited control's name; most branches end in kalkSazbaCena, which writes PRON_KC and then
 * SPRON_KC. Fields shared between calls include SAZBA1..SAZBA6 (set by kalkSazbaCena),
 * cenaSAZBA_SELECT and the one-shot flags checkNEUKONPROVOZ and evalZArunned.
 */
package nortanor.pa;

import fastx.FastX;
import fastx.ctDateTime;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cButton;
import freelance.cCheckBox;
import freelance.cControl;
import freelance.cEdit;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.iEditNotification;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import juno.cDokEval;
import juno.cDokForm;
import juno.cJunoEval;

import nortanor.auta.Services;
import nortanor.auta.tAUTA_EA01;

// ---------- fPA_BASIC_PA01
public class fPA_BASIC_PA01 extends cUniEval implements iEditNotification {

  /**
   * Form sections and price columns; updateView shows or hides them depending on TYP and
   * KALKULOVAT.
   */
  Component SECT_SPLKAL, SECT_SERVIS, SECT_KALKULACE, SECT_FAKTURACE, PRIS_SAZBADEN, PRIS_CENA, PRIP_SAZBADEN, PRIP_CENA;
  /**
   * SAZBA_SELECT holds the explicitly chosen rate; onCreate registers this object for its edit
   * notifications, so iEdited recalculates whenever it changes.
   */
  cEdit KALKULOVAT, TYP, RIDIC, SAZBA_SELECT;
  /**
   * SMLUVNI equal to "A" switches the calculations to the C-prefixed rate fields; any other value
   * uses the CC-prefixed fields filled from the vehicle's price list.
   */
  cControl SMLUVNI, FAKT_LIMKM, IS_POJ;
  cButton PB_PREDAUT;
  /**
   * Border taken from C1 in onCreate; setSazbaColor puts it back on every rate field that is not
   * highlighted.
   */
  Border border;
  /**
   * First partner code from the open REGDPH registration, read in onCreate; dispositions, service
   * loans and internal records use it as partner or invoicing partner.
   */
  String dispPARTNER;
  /**
   * Only set when onCreate runs for the browse named PA_BASIC_SPLKAL; onLoad filters it by the
   * record key, and PB_FAKT and menu 32 read it.
   */
  cBrowse PA_BASIC_SPLKAL;


  /**
   * Armed by onLoad and evalID_AUTO and disarmed at the start of checkNEUKONPROVOZ(), so the
   * conflict warnings appear once per load or vehicle change; jePROVOZ also returns null while it
   * is false.
   */
  boolean checkNEUKONPROVOZ;
    
  
  
  /**
   * Makes evalZA return at once after one successful lookup; editing ZAROK, ZAPREFIX or ZACDOK
   * resets it.
   */
  private boolean evalZArunned;
  /**
   * Main form captured in onCreate; postPaste and iEdited select it again with setForm before
   * touching fields.
   */
  cForm __form;
  /**
   * True when the applet parameter PA_SPLATKY_MANUAL is "1". It switches visibility, the default
   * rate text, the instalment invoicing form, the fuel difference rule and the printed report.
   */
  boolean PA_SPLATKY_MANUAL;
  
  /**
   * Title without the record number; onLoad appends " č. " and the id, and onNew puts this text
   * back.
   */
  protected String origTitle;

  /**
   * Price produced by kalkSAZBA_SELECT for an explicitly chosen rate; kalkSazbaCena reads it back
   * right after a true return.
   */
  double cenaSAZBA_SELECT;
  /**
   * Field names of the six standard rates for the current contract mode; kalkSazbaCena assigns
   * them before kalkMesicniSazba reads SAZBA5.
   */
  private String SAZBA1, SAZBA2, SAZBA3, SAZBA4, SAZBA5, SAZBA6;
  
  /**
   * Runs once for the form and once for each browse; inForm() picks the branch.
   */
  public void onCreate(String name) {
    super.onCreate(name);
if (inForm()) {
  __form = form;  
  origTitle = __form.getTitle();
  
  PA_SPLATKY_MANUAL = "1".equals(cApplet.getParamText("PA_SPLATKY_MANUAL"));
  PB_PREDAUT = (cButton) form.getControl("PB_PREDAUT");
  // The same Insets object, with 1-pixel left and right margins, is reused for the two invoicing
  // buttons below.
  Insets insets = PB_PREDAUT.getInsets();
  insets.right = 1;
  insets.left = 1;
  PB_PREDAUT.setMargin(insets);
  ((cButton) form.getControl("PB_PRONFAKT")).setMargin(insets);
  ((cButton) form.getControl("PB_KAUCEFAKT")).setMargin(insets);
  
  SECT_SERVIS = form.getComponent("SECT_SERVIS");
  SECT_KALKULACE = form.getComponent("SECT_KALKULACE");
  SECT_FAKTURACE = form.getComponent("SECT_FAKTURACE");
  SECT_SPLKAL = form.getComponent("SECT_SPLKAL");
  PRIS_SAZBADEN = form.getComponent("PRIS_SAZBADEN");
  PRIS_CENA = form.getComponent("PRIS_CENA");
  PRIP_SAZBADEN = form.getComponent("PRIP_SAZBADEN");
  PRIP_CENA = form.getComponent("PRIP_CENA");
  KALKULOVAT = getEdit("KALKULOVAT");
  TYP = getEdit("TYP");
  RIDIC = getEdit("RIDIC");
  
  SMLUVNI = getControl("SMLUVNI");
  IS_POJ = getControl("IS_POJ");
  FAKT_LIMKM = getControl("FAKT_LIMKM");
  
  border = getEdit("C1").getBorder();

  
// Sorting by REG_OD descending makes the first row, the one taken here, the open registration that
// started last.
sql.SqlImme("SELECT KOD_NZA46 FROM REGDPH WHERE REG_DO IS NULL ORDER BY REG_OD DESC", 1);
dispPARTNER = sql.SqlImmeNext();

// In automatic mode the manual add-instalment button is hidden, and invoicing goes through
// PB_PRONFAKT and PB_KAUCEFAKT instead.
if (!PA_SPLATKY_MANUAL) {
  cControl addspl = getControl("PB_ADDSPL");
  if (addspl != null) addspl.setVisible(false);
}
getControl("INTERNI").setVisible(PA_SPLATKY_MANUAL);
getControl("JE_SPLKAL").setVisible(!PA_SPLATKY_MANUAL);
getControl("PB_PRONFAKT").setVisible(!PA_SPLATKY_MANUAL);
getControl("PB_KAUCEFAKT").setVisible(!PA_SPLATKY_MANUAL);
if (PA_SPLATKY_MANUAL)
  ((cCheckBox)getControl("JE_SPLKAL")).setLabel("ruční tvorba splátek");

((PF.Box.Section) SECT_SPLKAL).defOpen = "Y";


SAZBA_SELECT = getEdit("SAZBA_SELECT");
// Routes edits of the rate selector to iEdited, which recalculates the price at once.
SAZBA_SELECT.editNotification= this;

} 
else 
{
  // Every browse gets a preferred height of 140, but only the instalment browse is kept in a
  // field.
  if ("PA_BASIC_SPLKAL".equals(name)) {
    PA_BASIC_SPLKAL = browse;
  }
  browse.setPreferredHeight(140);
}
  }
  
  /**
   * Loads the service order given by ZAROK/ZAPREFIX/ZACDOK and takes its start date, partner and
   * object id. The partner column is chosen inside the SQL from POV_GAR: either the vehicle
   * operator (falling back to the order partner) or the order partner. It returns false with a
   * message when no row matches or the start date is empty. The local SMLUVNI holds the partner as
   * it was before the lookup, so the user is told when the order replaced it.
   */
  boolean evalZA() {
    if (evalZArunned) return true;
    String SMLUVNI, ROK, PREFIX, CDOK;
    SMLUVNI = getText("PARTNER");
    ROK = getText("ZAROK");
    PREFIX = getText("ZAPREFIX");
    CDOK = getText("ZACDOK");
    // ZADDOK is forced to "ZA" even when the year is empty and the method returns early.
    setText("ZADDOK", "ZA");
    if (cApplet.nullStr(ROK)) {
      return true;
    }
    // Cleared first, so a failed lookup leaves no stale object id behind.
    setText("ZAK_ID", "");
    sql.SqlImme("SELECT Z.DAT_ZAHAJ,#if[Z.POV_GAR,'A',#nullvalue[F.PROVOZOVATEL,Z.PARTNER],Z.PARTNER],A.IDOBJ "
              + " FROM ZA01 Z,ZA02 A,ZA02_FORD F"
              + " WHERE A.IDOBJ=F.IDOBJ AND A.ROK=Z.ROK AND A.DDOK=Z.DDOK AND A.PREFIX=Z.PREFIX AND A.CDOK=Z.CDOK"
              + " AND A.ROK=" + cApplet.string2int(ROK)
              + " AND A.DDOK='ZA'"
              + " AND A.PREFIX='" + sqlStr(PREFIX) + "'"
              + " AND A.CDOK=" + cApplet.string2int(CDOK) + " "
              , 3);

    if (!sql.result()) {
      cApplet.okBox("Zakázka neexistuje.", "Chyba");
      return false;
    }
    // The three SqlImmeNext calls read DAT_ZAHAJ, the partner and IDOBJ in SELECT order;
    // reordering them would put values into the wrong fields.
    if (nullStr(sql.SqlImmeNext())) {
      cApplet.errText("Zakázka nebyla zahájena (datum zahájení je prázdné).");
      return false;
    }
    
    setText("PARTNER", sql.SqlImmeNext());
    setText("ZAK_ID", sql.SqlImmeNext());
    if (!cApplet.nullStr(SMLUVNI) && !SMLUVNI.equals(getText("PARTNER"))) cApplet.okBox("Byl upraven partner dle zakázky.", "Upozornění");
    // Validates the PARTNER relation so the fields that depend on the new partner are filled.
    getEdit("PARTNER").evalRelation();
    evalZArunned = true;
    return true;
  }

  /**
   * Shows or hides each control named in the comma-separated list.
   */
  public void showList(String list, boolean show) {
    String fld[] = cApplet.strTokenize(list, ",");
    for (int i = 0; i < fld.length; i++) {
      getControl(fld[i]).setVisible(show);
    }
  }
  
  /**
   * Copies by position: the n-th name in list goes to the n-th name in dist, so dist needs at
   * least as many entries. A name may repeat, as with DAT_DO going to both DAT_VRA and DAT_DO_UCT.
   */
  public void copyList(String list, String dist) {
    String from[] = cApplet.strTokenize(list, ",");
    String to[] = cApplet.strTokenize(dist, ",");
    for (int i = 0; i < from.length; i++) {
      getControl(to[i]).setText(getControl(from[i]).getText());
    }
  }

  // zvyrazni pouzitou sazbu, ostatni sazby obou ceniku vrati do zakladniho stavu
  void setSazbaColor(String sazba) {
    // The argument needs at least two characters. For "CM", akt is "C" and jina is "CC": CC1
    // through CCV are reset, and CM alone among C1 through CV turns red.
    String sazby[] = cApplet.strTokenize("1;2;3;4;M;READY;T;V", ";");
    String akt, jina;
    if ("CC".equals(sazba.substring(0, 2))) {
      akt = "CC";
      jina = "C";
    } else {
      akt = "C";
      jina = "CC";
    }
    for (int i = 0; i < sazby.length; i++) {
      cEdit ed = getEdit(jina + sazby[i]);
      ed.setBorder(border);
      ed.setForeground(Color.black);
      cEdit edAkt = getEdit(akt + sazby[i]);
      if (sazba.equals(akt + sazby[i])) {
        edAkt.setBorder(BorderFactory.createLineBorder(Color.red, 1));
        edAkt.setForeground(Color.red);
      } else {
        edAkt.setBorder(border);
        edAkt.setForeground(Color.black);
      }
    }
  }

  // [0]-PN, [1]-PM, [2]-NM, [3]-PZ, [4]-NZ
  int[] getMesice(ctDateTime od, ctDateTime pdo) {
    // Worked case: a start on day 15 of a 31-day month and an end on day 10 of a 30-day month
    // three months later give [17, 31, 2, 9, 30]. Here [0] counts days from the start to month end
    // inclusive, [1] and [4] are the month lengths, [2] counts the whole months between, and [3]
    // counts days of the last month before the end day.
    int ao[] = new int[5];

    int PN;
    int NZ;

    // prvý mesiac
    ctDateTime aod = new ctDateTime(od);
    PN = 0;
    // Steps one day at a time until the month changes; the start day itself is counted, so
    // starting on day 15 of a 31-day month gives 17.
    while (aod.month() == od.month()) {
      aod.addDays(1);
      PN++;
    }
    ao[0] = PN;
    if (PN > 0) {
      // Steps back one day to the last day of the start month, whose day number is that month's
      // length.
      aod.addDays(-1);
      ao[1] = aod.day();
      aod.addDays(1);
    } else {
      ao[0] = 0;
      aod.addDays(1);
      while (aod.day() != 1) {
        aod.addDays(1);
      }
      aod.addDays(-1);
      ao[1] = aod.day();
    }

    //poslený mesiac
    ctDateTime dpdo = new ctDateTime(pdo);
    NZ = 0;
    // Counts down to the last day of the previous month; the decrement after the loop removes the
    // end day, so ao[3] equals pdo.day() - 1.
    while (dpdo.month() == pdo.month()) {
      dpdo.addDays(-1);
      NZ++;
    }
    NZ--;
    dpdo = new ctDateTime(pdo);
    // Walks forward to the next first of a month and back one day, which gives the length of the
    // end month.
    while (dpdo.day() != 1) {
      dpdo.addDays(1);
    }
    dpdo.addDays(-1);
    ao[4] = dpdo.day();
    ao[3] = NZ;

    //stredné
    int Mst;
    // Whole months strictly between the two months, with years folded in; for consecutive months
    // it is 0 and for the same month it is -1, which kalkMesicniSazba clamps to 0.
    Mst = pdo.month() - od.month() + 12 * (pdo.year() - od.year()) - 1;
    ao[2] = Mst;

    // A start on day 1 covers the whole first month, so that month moves into the whole-month
    // count and its partial part becomes 0.
    if (ao[0] == ao[1]) {
      ao[2]++;
      ao[0] = 0;
    }

    if (ao[3] == ao[4]) {
      ao[2]++;
      ao[3] = 0;
    }

    // Inside one month the partial count is the plain day difference, at least 1, and there is no
    // end part.
    if (pdo.year() == od.year() && pdo.month() == od.month()) {
      // jen jeden mesic
      ao[0] = pdo.day() - od.day();
      if (ao[0] == 0) ao[0] = 1;
      ao[3] = 0;
    }
    return ao;
  }
  
  /**
   * Turns a record type code into the word used in warning texts; every code other than O, R, D
   * and S, null included, reads as a rental.
   */
  static String getTypName(String typ) {
    if ("O".equals(typ)) return "oprava";
    if ("R".equals(typ)) return "rezervace";
    if ("D".equals(typ)) return "dispozice";
    if ("S".equals(typ)) return "služební";
    return "půjčka";
  }

  /**
   * Doubles single quotes so the value can sit inside a quoted SQL literal; null is returned
   * unchanged.
   */
  private static String sqlStr(String s) {
    return s == null ? s : cApplet.strReplace(s, "'", "''");
  }
  
  /**
   * Prices an explicitly selected rate. It returns false for an empty value or "A" (automatic),
   * which makes the caller fall back to the standard bands. Outside contract mode the value gets a
   * "C" prefix, so "CT" becomes "CCT". Rates 1–4 are per day, M is monthly (/30 × days), T is
   * weekly (/7 × days), and READY and V are flat amounts; for example CCT = 700 over 10 days gives
   * 1000.
   */
  boolean kalkSAZBA_SELECT(String SAZBA_SELECT, ctDateTime dateOd, ctDateTime dateDo, int nDni, int mesice[]) {
    if (nullStr(SAZBA_SELECT) || "A".equals(SAZBA_SELECT)) return false;
    if (!"A".equals(SMLUVNI.getText())) SAZBA_SELECT = "C" + SAZBA_SELECT;
    if ("C1".equals(SAZBA_SELECT) || "C2".equals(SAZBA_SELECT) || "C3".equals(SAZBA_SELECT) || "C4".equals(SAZBA_SELECT)
           ||"CC1".equals(SAZBA_SELECT)||"CC2".equals(SAZBA_SELECT)||"CC3".equals(SAZBA_SELECT)||"CC4".equals(SAZBA_SELECT)) {
      // Daily rates are multiplied by the day count that kalkSazbaCena derived from the accounting
      // dates.
      cenaSAZBA_SELECT = getDouble(SAZBA_SELECT) * nDni;
    } else if ("CCM".equals(SAZBA_SELECT) || "CM".equals(SAZBA_SELECT)) {
      cenaSAZBA_SELECT = getDouble(SAZBA_SELECT)/30 * nDni;
    } else if ("CCREADY".equals(SAZBA_SELECT) || "CREADY".equals(SAZBA_SELECT) || "CCV".equals(SAZBA_SELECT) || "CV".equals(SAZBA_SELECT)) {
      cenaSAZBA_SELECT = getDouble(SAZBA_SELECT);
    } else if ("CCT".equals(SAZBA_SELECT) || "CT".equals(SAZBA_SELECT)) {
      cenaSAZBA_SELECT = getDouble(SAZBA_SELECT)/7 * nDni;
    }
    // The chosen rate is highlighted even when it matched none of the branches above.
    setSazbaColor(SAZBA_SELECT);
    return true;
  }

  /**
   * Prorates the monthly rate (SAZBA5, so CM or CCM) over the month split from getMesice. With a
   * rate of 9000 and [17, 31, 2, 9, 30]: the first part is 9000·17/31 = 4935.48, the last part is
   * 9000·9/30 = 2700, and the total is 4935.48 + 2·9000 + 2700 = 25635.48.
   */
  double kalkMesicniSazba(int[] mesice) {
    String SAZBA_SELECT = SAZBA5; //kalkulace podle sazby 5 beze zmeny
    double sazbaAN = getDouble(SAZBA_SELECT);
    setSazbaColor(SAZBA_SELECT);
    if (mesice[2] <= 0)
      mesice[2] = 0;
    // Only the two partial amounts are rounded to 2 decimals; whole months add the plain rate.
    double cAN = cDokEval.round(sazbaAN * mesice[0] / mesice[1], 2);
    double cZN = cDokEval.round(sazbaAN * mesice[3] / mesice[4], 2);
    double ret = cAN + sazbaAN * mesice[2] + cZN;
    
    // CCMN receives the whole-month count; isMESICNI later tests it to choose monthly km limits.
    setDouble("CCM1", cAN);
    setDouble("CCM2", cZN);
    setInt("CCMN", mesice[2]);
    
    return ret;
  }

  /**
   * Central price calculation. It runs the READY check, a vehicle operation warning, the day
   * count, rate selection, PRON_KC and SPRON_KC, and then the one-shot conflict check. Most
   * onValidate branches, updateView and iEdited end up here.
   */
  void kalkSazbaCena() {

    // The monthly breakdown is cleared first, so it stays empty unless kalkMesicniSazba runs
    // below.
    setText("CCM1", "");
    setText("CCM2", "");
    setText("CCMN", "");    

    // canReady may clear READY when the km or time limit is exceeded; its result is ignored here,
    // but the cleared field sends the code to the standard rates.
    canReady(); // nastaví typ sazby

    ctDateTime dateDo = getDateTime("DAT_DO_UCT");
    ctDateTime dateOd = getDateTime("DAT_OD_UCT");

    String PROVOZ = jePROVOZ(getLong("ID_AUTO"), dateOd, dateDo);
    if (PROVOZ != null) {
      cApplet.okBox("Toto vozidlo není v daném termínu v provozu. (" + PROVOZ + " )", "Varování");
    }

    ctDateTime dodt = new ctDateTime(dateOd);
    ctDateTime doodt = new ctDateTime(dateDo);
    
    // clearTime is applied to the copies, and the whole-day difference comes from seconds / 86400;
    // dateOd and dateDo are still read below for their time of day.
    long nDni = dodt.clearTime().secondsBefore(doodt.clearTime()) / 86400;
    
    // Converts the HH:MM time text to minutes since midnight by fixed character positions.
    int OD = cApplet.string2int(dateOd.getShortTimeString().substring(0, 2)) * 60 + cApplet.string2int(dateOd.getShortTimeString().substring(3, 5));
    int DO = cApplet.string2int(dateDo.getShortTimeString().substring(0, 2)) * 60 + cApplet.string2int(dateDo.getShortTimeString().substring(3, 5));
    int minuty = DO - OD;
    // A later time of day on return starts one more charged day: pickup at 08:00 and return three
    // calendar days later at 09:30 gives 4 days, while a return at 08:00 gives 3.
    if (minuty>0) 
      nDni++;
    
    // A return at the same time or earlier on the same day still charges one day.
    if (nDni <1) nDni=1;

    setInt("DNI", (int) nDni);

    int mesice[] = null;
    // The month split is only built when instalments or the monthly selection may need it;
    // otherwise mesice stays null.
    if ("A".equals(getText("JE_SPLKAL")) || "CM".equals(SAZBA_SELECT.getText()) ) {
      mesice = getMesice(dateOd, dateDo);
    }
    
    
    double pronajkc = 0;
    boolean predkalk = false;

    
    if ("A".equals(SMLUVNI.getText())) {
      SAZBA1="C1";SAZBA2="C2";SAZBA3="C3";SAZBA4="C4";SAZBA5="CM";SAZBA6="CREADY";
    } else {
      SAZBA1="CC1";SAZBA2="CC2";SAZBA3="CC3";SAZBA4="CC4";SAZBA5="CCM";SAZBA6="CCREADY";
    }
    // The local String hides the cEdit field of the same name from here to the end of the method.
    String SAZBA_SELECT = this.SAZBA_SELECT.getText();
    if (!nullStr(SAZBA_SELECT) && !"A".equals(SAZBA_SELECT)) {
      if (kalkSAZBA_SELECT(SAZBA_SELECT, dateOd, dateDo, (int) nDni, mesice)) {
        pronajkc = cenaSAZBA_SELECT;
        predkalk = true;
      }
    }
    
    // Without an explicit selection, the order of precedence is: READY flat rate, then monthly
    // proration for instalment billing, then day bands (up to 7, 14 or 25 days, and above)
    // multiplied by the day count; 10 days at C2 = 500 gives 5000.
    if (!predkalk) {
      if ("A".equals(getText("READY"))) {
        pronajkc = getDouble(SAZBA6);
        setSazbaColor(SAZBA6);
      } else { // standardní kalkulace
        if ("A".equals(getText("JE_SPLKAL"))) {
          pronajkc = kalkMesicniSazba(mesice);
        } else if (nDni <= 7) {
          pronajkc = getDouble(SAZBA1) * nDni;
          setSazbaColor(SAZBA1);
        } else if (nDni <= 14) {
          pronajkc = getDouble(SAZBA2) * nDni;
          setSazbaColor(SAZBA2);
        } else if (nDni <= 25) {
          pronajkc = getDouble(SAZBA3) * nDni;
          setSazbaColor(SAZBA3);
        } else {
          pronajkc = getDouble(SAZBA4) * nDni;
          setSazbaColor(SAZBA4);
        }
      }

    }
    setDouble("PRON_KC", pronajkc);
    // SPRON_KC must follow every change of PRON_KC, so the net price is recomputed straight away.
    SPRONKC();
    

    // Runs only while the flag is armed; the check disarms it itself, so the warnings appear once.
    if (checkNEUKONPROVOZ) {
      checkNEUKONPROVOZ(dateOd, dateDo);
    }
  }
  
  /**
   * Sums the ten accessory and surcharge line totals, or returns 0 when the record type is not
   * priced.
   */
  double cenaPrislusenstvi() {
    double ret = 0;
    if (isCeny()) {
      ret = ret + getDouble("PKC1") + getDouble("PKC2") + getDouble("PKC3") + getDouble("PKC4") + getDouble("PKC5");
      ret = ret + getDouble("DKC1") + getDouble("DKC2") + getDouble("DKC3") + getDouble("DKC4") + getDouble("DKC5");
    }
    return ret;
  }
  
  void SPRONKC() {
    // Net price = PRON_KC × (100 − SLEVA)/100 × (100 + PRIRAZKA)/100; 10000 with 10 % discount and
    // 5 % surcharge gives 9450.
    setDouble("SPRON_KC", getDouble("PRON_KC") * ((100 - getDouble("SLEVA")) / 100) * ((100 + getDouble("PRIRAZKA")) / 100));
  }
  
  /**
   * Sets up a new record: pickup now unless DAT_OD is already set, return one day later, and
   * accounting dates equal to those. Rights then limit what can be edited.
   */
  public void onNew() {
    super.onNew();
    if (inForm()) {
      __form.setTitle(origTitle);
      ctDateTime date = new ctDateTime();
      date.setString(ctDateTime.nowStr());
      if (nullField("DAT_OD")) {
        setDateTime("DAT_OD", date);
      }
      // The dates are filled before updateView, because updateView ends in kalkSazbaCena, which
      // reads DAT_OD_UCT and DAT_DO_UCT.
      setDateTime("DAT_DO", new ctDateTime(getText("DAT_OD")).addDays(1));
      setText("DAT_OD_UCT", getText("DAT_OD"));
      setText("DAT_DO_UCT", getText("DAT_DO"));
      updateView();
      updateSmluvni();
      enableAll();
      setEnabledList(false, "PRON_KC,SPRON_KC,KAUCE_KC");
      // Without the DAT_UCT right the accounting dates and day count stay locked; without SMLUVNI
      // the contract prices and deposit stay locked.
      if (!cUniEval.acmGranted("AUTA_PA|DAT_UCT|"))
        setEnabledList(false, "DAT_DO_UCT,DAT_OD_UCT,PB_DNI,DNI");
      if (!cUniEval.acmGranted("AUTA_PA|SMLUVNI|"))
        setEnabledList(false, "SMLUVNI,C1,C2,C3,C4,CM,CV,CT,KAUCE");
      setText("FAKT_LIMKM", "A");
      setText("FAKT_PHM", "A");

      getControl("JE_SPLKAL").setEnabled(!PA_SPLATKY_MANUAL);
      // Manual mode presets and locks instalment billing and starts from the daily rate; automatic
      // mode starts with no instalments and automatic rate choice.
      setText("JE_SPLKAL", PA_SPLATKY_MANUAL ? "A" : "");

      SAZBA_SELECT.setText(PA_SPLATKY_MANUAL ? "Denní" : "Automatická");

    }
  }
  
  
   /**
    * Reloads the record by A_KOD and sets editability. Returned records are locked except the
    * invoicing controls, and an issued rental invoice blocks editing without the SPEA right. Open
    * records are unlocked per TYP. It then looks up the cost centre, closing date and project
    * shown on the form, and filters the instalment browse.
    */
   public void onLoad() {
      super.onLoad();
      // Arms the one-shot conflict warning for the first calculation after loading.
      checkNEUKONPROVOZ = true;
      if (inForm()) {
        int id = getInt("A_KOD");
        form.refreshWithCondition("A_KOD=" + id);

        form.setTitle(origTitle + " č. " + id);
        
        
        enableAll();
        updateView();
        updateSmluvni();
        // The discount can only change while no rental invoice year is stored.
        setEnabledList(nullField("PRON_ROK"), "SLEVA");
        if (id > 0) {
          if (!nullField("DAT_VRA")) {
            
            // A filled return date locks the record apart from the invoicing buttons; DAT_VRA
            // itself is reopened below unless an invoice exists and the user lacks SPEA.
            disableAll();
            setEnabledList(true, "PB_PRONFAKT,PB_KAUCEFAKT,PB_ADDSPL,PB_FAKT");
            PB_PREDAUT.setEnabled(getText("PREDAUT").equals("A"));
            
            //pokud je faktura pronajmu, nejde upravit
            if (getLong("PRON_ROK") > 0) {
              if (!cUniEval.acmGranted("AUTA_PA|SPEA|")) {
                cApplet.okBox("Zakázka je již vyfakturovaná, pro editaci nejprve zrušte fakturu.", "Varování");
              } else {
                cApplet.okBox("Zakázka je již vyfakturovaná, jako správce PA můžete po zrušení datumu vrácení záznam editovat.<br>Po editaci zkontrolujte/upravte fakturu.", "Varování");
                setEnabledList(true, "DAT_VRA");
              }
            } else {
              setEnabledList(true, "DAT_VRA");
            }
          } else {
            enableAll();
            setEnabledList(false, "PRON_KC,SPRON_KC,KAUCE_KC");
            boolean sml = "A".equals(SMLUVNI.getText());
            setEnabledList(sml, "PS1,PS2,PS3,PS4,PS5,DS1,DS2,DS3,DS4,DS5,C1,C2,C3,C4,CM,CV,CT,LIM_KM,LIM_KMKC");
            setEnabledList(sml && getInt("KAUCE_ROK") == 0, "KAUCE");
            if (!cUniEval.acmGranted("AUTA_PA|DAT_UCT|"))
              setEnabledList(false, "DAT_DO_UCT,DAT_OD_UCT,PB_DNI,DNI");
            if (!cUniEval.acmGranted("AUTA_PA|SMLUVNI|"))
              setEnabledList(false, "SMLUVNI,C1,C2,C3,C4,CM,CV,CT,KAUCE");
            // Vehicle, pickup date and type are fixed on saved open records; the TYP branches
            // below reopen DAT_OD and TYP for reservations, and DAT_OD (plus KALKULOVAT unless it
            // is F) for dispositions.
            setEnabledList(false, "ID_AUTO,DAT_OD,TYP");
            if ("O".equals(getText("TYP"))) {
              setEnabledList(false, "KALKULOVAT");
            } else if ("R".equals(getText("TYP"))) {
              setEnabledList(true, "DAT_OD,TYP");
            } else if (getText("TYP").equals("P")) {
            } else if (getText("TYP").equals("S")) {
            } else if ("D".equals(getText("TYP"))) {
              if (getText("KALKULOVAT").equals("F")) {
                setEnabledList(false, "KALKULOVAT");
              } else {
                setEnabledList(true, "KALKULOVAT");
              }
              setEnabledList(true, "DAT_OD");
            }

            setEnabledList(sml, "PS1,PS2,PS3,PS4,PS5,DS1,DS2,DS3,DS4,DS5,C1,C2,C3,C4,CM,CV,CT,LIM_KM,LIM_KMKC");
            setEnabledList(sml && getInt("KAUCE_ROK") == 0, "KAUCE");
            // The invoice warning applies to P, S, O and D types; reservations are not checked
            // here.
            if (getLong("PRON_ROK") > 0 && "PSOD".indexOf(getText("TYP")) != -1) {
              if (cUniEval.acmGranted("AUTA_PA|SPEA|")) {
                cApplet.okBox("Zakázka je již vyfakturovaná, jako správce PA můžete záznam editovat.<br>Po editaci zkontrolujte/upravte fakturu.", "Varování");
              } else {
                disableAll();
                setEnabledList(true, "PB_PRONFAKT,PB_KAUCEFAKT,DAT_VRA");
                cApplet.okBox("Zakázka je již vyfakturovaná, pro editaci nejprve zrušte fakturu.", "Varování");
              }
            }
            PB_PREDAUT.setEnabled(getText("PREDAUT").equals("A"));
            // The pre-authorisation checkbox is only usable when KAUCE_PREDAUT is "A".
            form.getControl("PREDAUT").setEnabled(getText("KAUCE_PREDAUT").equals("A"));
            SAZBA_SELECT.setEnabled(PA_SPLATKY_MANUAL);
            getControl("JE_SPLKAL").setEnabled(!PA_SPLATKY_MANUAL);
          }

          String STREDold = "";
          // The default cost centre comes from the vehicle; a disposition of the same vehicle
          // whose date range contains this DAT_OD overrides it.
          sql.SqlImme("SELECT STRED FROM PAAUTA WHERE A_KOD="+getInt("ID_AUTO"),1);
          if (sql.result()) {
            STREDold = sql.SqlImmeNext();
          }
          
          sql.SqlImme("SELECT STRED FROM PA01 WHERE ID_AUTO=" + getInt("ID_AUTO") + " AND TYP='D' and " + ctDateTime.sDate2SQL(getText("DAT_OD")) + " between DAT_OD AND DAT_DO AND STRED is not null", 1);
          if (sql.result()) {
            STREDold = sql.SqlImmeNext();
          }
          
          setText("STRED_VYNOS", STREDold);
          // DAT_UZAV shows the date of the newest PA00 row, the same closing date that uzavrene
          // compares against.
          sql.SqlImme("SELECT DATUM FROM PA00 WHERE ID=(SELECT MAX(ID) FROM PA00)", 1);
          setText("DAT_UZAV", sql.SqlImmeNext());
          // Project code and name come from MRROOT through the linked MRDETAIL row, only when
          // MRDETAIL_AKOD is set.
          if (!nullField("MRDETAIL_AKOD")) {
            sql.SqlImme("select A.PR_KOD,A.NAZEV from MRROOT A, MRDETAIL B where A.MRROOT=B.PR_KOD AND B.A_KOD=" + getLong("MRDETAIL_AKOD"), 2);
            if (sql.result()) {
              setText("PR_KOD", sql.SqlImmeNext());
              setText("PR_NAZEV", sql.SqlImmeNext());
            }
          }

          
        } else { //record not saved
          enableAll();
          setEnabledList(false, "PRON_KC,SPRON_KC,KAUCE_KC");
          if (!cUniEval.acmGranted("AUTA_PA|DAT_UCT|"))
            setEnabledList(false, "DAT_DO_UCT,DAT_OD_UCT,PB_DNI");
          if (!cUniEval.acmGranted("AUTA_PA|SMLUVNI|"))
            setEnabledList(false, "SMLUVNI,C1,C2,C3,C4,CM,CV,CT,KAUCE");
          if (!cUniEval.acmGranted("AUTA_PA|SPL_FAK|"))
            setEnabledList(false, "JE_SPLKAL");
        }

        setEnabledList(true, "PB_AUTA_SHOWRELATED");

        
        // Shows only the instalments whose PP_KOD is this record's key.
        PA_BASIC_SPLKAL.setPersistantWhereAndOrder("PP_KOD=" + id, null);        
        
        // Cost centre fields are visible only for internal records.
        getControl("STRED").setVisible("A".equals(getText("INTERNI")));
        getControl("S_STRED").setVisible("A".equals(getText("INTERNI")));        
        
      } // in form
   }    
    
   /**
    * Loads the selected vehicle's price list (PAAUTA.CENIK → PAC01) and fuel type. Both the
    * price-list (CC) and contract (C) fields get the same values, so the contract prices start as
    * a copy. It then refreshes fuel price, limits, discount, price, handover states and the km
    * charge.
    */
   void evalID_AUTO() {
     checkNEUKONPROVOZ = true;
     sql.SqlImme("SELECT C.C1,C.C2,C.C3,C.KAUCE,C.LIM_KM,C.LIM_KMKC,C.C4,C.CM,C.CREADY,C.LIM_KM_READY,C.LIM_TIME_READY,C.KAT,C.LIM_KM_MES,C.LIM_KMKC_MES,C.CV,C.CT,T.PALIVO "
                 + " FROM PAAUTA A,PATP T, PAC01 C"
                 + " WHERE A.A_KOD=T.A_KOD AND A.A_KOD=" + getInt("ID_AUTO") + " AND A.CENIK=C.KOD",17);
     double c1,c2,c3,ckauce,c4,cm,cr,cv,ct;
     double lmkm_mes,lmkmkc_mes;
     // The 17 columns are consumed strictly in SELECT order; any read added or removed shifts
     // every value after it.
     setDouble("CC1",  c1=sql.SqlImmeNextDouble() );
     setDouble("CC2",  c2=sql.SqlImmeNextDouble() );
     setDouble("CC3",  c3=sql.SqlImmeNextDouble() );
     setDouble("CKAUCE", ckauce=sql.SqlImmeNextDouble());    
     // In contract mode the two limit columns are read and discarded, which keeps the column
     // position in step while the agreed limits stay.
     if ("A".equals(getText("SMLUVNI"))) {
       sql.SqlImmeNextDouble();
       sql.SqlImmeNextDouble();
     } else {
       setDouble("LIM_KM",  sql.SqlImmeNextDouble() );
       setDouble("LIM_KMKC",  sql.SqlImmeNextDouble() );
     }
     setDouble("C4",  c4=sql.SqlImmeNextDouble() );
     setDouble("CM",  cm=sql.SqlImmeNextDouble() );
     setDouble("CREADY",  cr=sql.SqlImmeNextDouble() );
     setText("LIM_KM_READY", sql.SqlImmeNext());
     setText("LIM_TIME_READY", sql.SqlImmeNext());
     setText("KAT_CEN", sql.SqlImmeNext());
         setDouble("C1", c1);
         setDouble("C2", c2);
         setDouble("C3", c3);
         setDouble("CC4", c4);
         setDouble("CCM", cm);
         setDouble("KAUCE", ckauce);
         
         // The deposit amount starts at the price-list deposit in both modes.
         setDouble("KAUCE_KC", ckauce);         
         
         setDouble("CCREADY", cr);
         lmkm_mes = sql.SqlImmeNextDouble();
         lmkmkc_mes = sql.SqlImmeNextDouble();
         cv = sql.SqlImmeNextDouble();
         ct = sql.SqlImmeNextDouble();
         setDouble("CCV", cv);
         setDouble("CCT", ct);
         setDouble("CV", cv);
         setDouble("CT", ct);
         
     // The last column, PALIVO, is read while building this query's text, before the new SqlImme
     // replaces the result set.
     sql.SqlImme("SELECT CENA FROM PAC_PHM WHERE PALIVO='" + sqlStr(sql.SqlImmeNext()) + "'", 1);     
     if (sql.result()) {
     double phmcen;
     setDouble("PHM_CEN", phmcen = sql.SqlImmeNextDouble());
     setDouble("PHM_KC", phmcen);
     }
     // isMESICNI still reflects the previous calculation here, because kalkSazbaCena runs only
     // afterwards; monthly limits are used when that calculation had whole months and the record
     // is not contract-priced.
     if (isMESICNI() && !"A".equals(getText("SMLUVNI"))) {
       setDouble("LIM_KM",  lmkm_mes);
       setDouble("LIM_KMKC",  lmkmkc_mes);
     }
     if (!nullField("KAT_SLEV")) setKATSLEVA();
     kalkSazbaCena();
     updateStavy();
     updateLimKM();
   }
    
   /**
    * Copies the return states (V_*) of the vehicle's finished P, O or S record with the latest
    * DAT_DO into this record's pickup states (P_*). The 17 names passed to sqlReadInto match the
    * 17 columns by position.
    */
   void updateStavy() {
     sql.SqlImme("SELECT V_TACH,V_PHM,V_PP,V_PZ,V_LP,V_LZ,V_REZ,V_TROJ,V_LEK,V_LANO,V_HEVER,V_KLIC,V_RADIO,V_ZAROV,V_KOBER,V_ZAVADY,V_VESTA"
                 + " FROM PA01 WHERE A_KOD IN (SELECT A_KOD FROM PA01 WHERE ID_AUTO=" + getInt("ID_AUTO") + " AND TYP IN ('P','O','S') AND  "
                 + "DAT_DO=(SELECT MAX(DAT_DO) FROM PA01 WHERE ID_AUTO=" + getInt("ID_AUTO") + " AND TYP IN ('P','O','S') AND DAT_VRA IS NOT NULL))",17);
     this.sqlReadInto("P_TACH,P_PHM,P_PP,P_PZ,P_LP,P_LZ,P_REZ,P_TROJ,P_LEK,P_LANO,P_HEVER,P_KLIC,P_RADIO,P_ZAROV,P_KOBER,P_ZAVADY,P_VESTA");
   }
   
   /**
    * With fuel billing on, the fuel price follows PHM_CEN, except in contract mode when a non-zero
    * agreed price is already present; with billing off the price is 0.
    */
   void douctPHM() {
     if ("A".equals(getText("FAKT_PHM"))) {
       if (!"A".equals(SMLUVNI.getText()) || getDouble("PHM_KC") == 0) {
         setText("PHM_KC", getText("PHM_CEN"));
       }               
     } else setText("PHM_KC", "0");
   }
  
   /**
    * For a paste from a ZA01* picker form, takes PREFIX and CDOK from the selected order row and
    * runs evalZA on the main form. endAction is called on both the failure and success paths
    * before returning.
    */
   public boolean postPaste(cForm from, cControl sender) {
     if (from.getName().startsWith("ZA01")) { 
        cBrowse b = (cBrowse) from.getControl("ZA01");
        setForm(__form);
        String ROK = getText("ZAROK");
        setText("ZADDOK", "ZA");
        setText("ZAPREFIX", b.getNamedColText("PREFIX"));
        setText("ZACDOK", b.getNamedColText("CDOK"));
        if (!evalZA()) {
          endAction();
          return false;
        }
        endAction();
     }
    return super.postPaste(from, sender);
  }   
 
  /**
   * Dispatches on the validated control's name after the base validation has passed. The first
   * matching branch wins and later branches are skipped; a false return rejects the value, and the
   * end returns true. Some tests are substring searches in a list, so the comma framing of each
   * list decides which names match.
   */
  public boolean onValidate(String ctlName) {
      
    if (!super.onValidate(ctlName)) return false;
  
  if (",KALKULOVAT,TYP,".indexOf(ctlName)!=-1) {
    
    // Changing TYP sets the default calculation kind: P invoiced (F), D invoiced and locked with
    // the registration partner, S not calculated (N) with the registration partner. Leaving a
    // reservation on a saved record reloads the handover states.
    String TYP = getText("TYP");
    if ("TYP".equals(ctlName)) {
      if (",S,P,O,D,".indexOf(TYP)!=-1 && getInt("A_KOD")>0 && "R".equals(getText("TYP_O"))) updateStavy();
      setEnabledList(true, "KALKULOVAT");
      if ("P".equals(TYP)) {
        setText("KALKULOVAT", "F");
      } else if ("D".equals(TYP)) {
        setText("KALKULOVAT", "F");
        setEnabledList(false, "KALKULOVAT");
        setText("PARTNER", dispPARTNER);getEdit("PARTNER").onValidate();
        setText("F_PARTNER", dispPARTNER);getEdit("F_PARTNER").onValidate();
      } else if ("S".equals(TYP)) {
        if ("S".equals(TYP)) setText("KALKULOVAT", "N");
        setText("PARTNER", dispPARTNER);getEdit("PARTNER").onValidate();
        setText("F_PARTNER", dispPARTNER);getEdit("F_PARTNER").onValidate();
      }
    }
    
    // Resynchronises the accounting dates only when DAT_OD differs from DAT_OD_UCT while DAT_DO
    // still equals DAT_DO_UCT.
    if ("KALKULOVAT".equals(ctlName) && !getText("DAT_OD").equals(getText("DAT_OD_UCT")) && getText("DAT_DO").equals(getText("DAT_DO_UCT"))) {
        setText("DAT_OD_UCT",getText("DAT_OD"));
        setText("DAT_DO_UCT",getText("DAT_DO"));
        kalkSazbaCena();
    }
    // updateView also ends in kalkSazbaCena, so every type or calculation change reprices the
    // record.
    updateView();

  } else if (ctlName.equals("PB_AUTA_SHOWRELATED")) {
      // Takes the vehicle's SC_ID and opens its related records.
      sql.SqlImme("SELECT SC_ID FROM PAAUTA WHERE A_KOD="+getInt("ID_AUTO"),1);
      Services.showAutoRelated(sql.SqlImmeNextInt());
      return true;
  } else if (ctlName.equals("PB_FAKT")) {
    // Saves first; when instalments exist, opens the instalment invoicing form matching the mode
    // and passes the selected instalment keys comma-separated in IDS.
    if(form.checkModifyAndSave("A_KOD")) {
      if(PA_BASIC_SPLKAL.totalRows()>0) {
        cForm fakt = applet.pf(PA_SPLATKY_MANUAL ? "pa_basic_splkal_fakt2" : "pa_basic_splkal_fakt");
        // The first PA_VF code containing INT becomes the document range, used for internal
        // records in manual mode.
        sql.SqlImme("SELECT KOD FROM PA_VF WHERE KOD LIKE '%INT%'",1);
        if (PA_SPLATKY_MANUAL && "A".equals(getText("INTERNI"))) {
            fakt.setText("DR_FAKT", sql.SqlImmeNext());
        }
          fakt.setText("IDS", PA_BASIC_SPLKAL.selectedValues("A_KOD", ","));
        }
      }
  } else if ("PB_VYBREAD".equals(ctlName)) {
      // Quick return: pickup states become return states, and the planned end becomes both the
      // return date and the accounting end; the price is then recalculated for those dates.
      copyList("P_LP,P_PP,P_LZ,P_PZ,P_REZ,P_TROJ,P_LEK,P_LANO,P_HEVER,P_KLIC,P_ZAROV,P_VESTA,P_KOBER,P_RADIO,P_ZAVADY,DAT_DO,DAT_DO",
               "V_LP,V_PP,V_LZ,V_PZ,V_REZ,V_TROJ,V_LEK,V_LANO,V_HEVER,V_KLIC,V_ZAROV,V_VESTA,V_KOBER,V_RADIO,V_ZAVADY,DAT_VRA,DAT_DO_UCT");
      kalkSazbaCena();
      // Odometer and fuel are copied only when no return value was entered yet.
      if (nullField("V_TACH")) copyList("P_TACH", "V_TACH");
      if (nullField("V_PHM")) copyList("P_PHM", "V_PHM");
      setText("UKONCIL", sql.USER.toUpperCase());
      setDouble("PHM_L",0);
      updateLimKM();      
      // In manual mode the return date is overwritten with the current time instead of the planned
      // end.
      if (PA_SPLATKY_MANUAL) setText("DAT_VRA", ctDateTime.nowStr());
      else copyList("DAT_DO", "DAT_VRA");
  } else if (ctlName.equals("PB_ZAK")){
      // Without a complete order key, opens a picker of unfinished ZA orders filtered by year,
      // number, prefix start and, for guarantee loans (G), guarantee orders only; with a complete
      // key, opens that order. The year defaults to the current one.
      cEdit ZAROK = getEdit("ZAROK");
      if (cApplet.nullStr( ZAROK.getText())) ZAROK.setText(Integer.toString(ctDateTime.now().year()));
      if(cApplet.nullStr( ZAROK.getText()) || nullField("ZAPREFIX") || nullField("ZACDOK")) {
        String cStar = nullStr(ZAROK.getText()) ? "" :" AND A.ROK="+cApplet.string2int(ZAROK.getText());
        String cCD = nullStr(getText("ZACDOK")) ? "" :" AND A.CDOK="+cApplet.string2int(getText("ZACDOK"));
        String cGAR = "G".equals(KALKULOVAT.getText()) ? " AND A.POV_GAR='A'" : "";
        ZAROK.setRelationParams("ZA01[A.DAT_UKON IS NULL " + cGAR + cStar + " AND A.DDOK='ZA' AND A.PREFIX LIKE '"+sqlStr(defStr(getText("ZAPREFIX")))+"%']~0~ZA01~ROK");
        cApplet.openRelation(ZAROK);
        // The temporary relation parameters are removed after the picker opens.
        ZAROK.setRelationParams(null);
      }
      else cDokForm.edit(getInt("ZAROK"), getText("ZADDOK"), getText("ZAPREFIX"), getInt("ZACDOK"));
  } else if (",ZAROK,ZAPREFIX,ZACDOK,".indexOf(","+ctlName+",")!=-1){
      // An incomplete order key clears ZAK_ID; a complete key resets the guard and makes evalZA's
      // result the validation result.
      if (nullField("ZAROK") || nullField("ZAPREFIX") || nullField("ZACDOK")) {
        setText("ZAK_ID", "");
      }
      else {
        evalZArunned = false;
        return evalZA();
      }
  } else if ("SMLUVNI".equals(ctlName)) {
      updateSmluvni();
      kalkSazbaCena();
      updateLimKM();
  } else if ("JE_SPLKAL".equals(ctlName)) {
      kalkSazbaCena();
      updateLimKM();
  } else if ("READY".equals(ctlName)) {
      // A READY rate over its km or time limit is rejected; canReady has already cleared READY.
      if (!canReady()) return false;
      kalkSazbaCena();
      updateLimKM();
  } else if (",C1,C2,C3,C4,CM,CT,CV,CA,".indexOf(ctlName)!=-1) {
      // C1–C4, CM, CT and CV are caught by this earlier branch, so the later branch that also
      // lists them is reached only by PS*, DS* and SAZBA_SELECT.
      kalkSazbaCena();
  } else if ("P_PHM".equals(ctlName) || "V_PHM".equals(ctlName) || "FAKT_PHM".equals(ctlName)) {
      // Fuel needs both levels. The consumed amount is pickup minus return; outside manual mode a
      // negative result becomes 0, and otherwise it is scaled by NADRZ/100: NADRZ 50 with 100 → 75
      // gives 12.5.
      if (nullField("P_PHM") || nullField("V_PHM")) return true;
      if ("A".equals(getText("FAKT_PHM"))) {
        double phml = getDouble("P_PHM")-getDouble("V_PHM");
        if (PA_SPLATKY_MANUAL) {
          setDouble("PHM_L", phml);
        } else if (phml < 0) {
          setDouble("PHM_L", 0);
        } else {
          sql.SqlImme("SELECT NADRZ FROM PATP WHERE A_KOD="+getInt("ID_AUTO"),1);
          double nadrz = sql.SqlImmeNextDouble();
          if (nadrz != 0) setDouble("PHM_L", (nadrz * phml) / 100);
          else setDouble("PHM_L", phml);
        }
         douctPHM();
      } else {
        setDouble("PHM_L", 0);
        setDouble("PHM_KC", 0);
      }      
  } else if ("DAT_VRA".equals(ctlName)) {
      // A return date must include a time (at least 12 characters), must not fall in the closed
      // period, and must not be before DAT_OD. It then becomes the planned and accounting end, and
      // price and fuel are recalculated.
      ctDateTime dateOd;
      
      // check uzavrene obdobi
      if (!nullField("DAT_VRA")) {
        if (getText("DAT_VRA").length()<12) {
          cApplet.errText("Vyplňte datum a čas.");
          return false;
        }              
        if (uzavrene("DAT_VRA")) {
          cApplet.errText("Datum zasahuje do uzavřeného období.");
          return false;
        }
        
        ctDateTime dateVra = getDateTime("DAT_VRA");
        dateOd = getDateTime("DAT_OD");
        if (dateOd.secondsBefore(dateVra)<0) {
          cApplet.errText("Datum vrácení musí být větší než datum OD.");
          return false;
        }
        
        setText("DAT_DO",getText("DAT_VRA"));
        setText("DAT_DO_UCT",getText("DAT_VRA"));
      }
      
      kalkSazbaCena();
      
      douctPHM();
      
      setText("UKONCIL",   cApplet.USER.toUpperCase());

      } else if ("PRON_KC".equals(ctlName) || "SLEVA".equals(ctlName) || "PRIRAZKA".equals(ctlName)) {
      SPRONKC(); 
      } else if ("SPRON_KC".equals(ctlName)) {
        // Inverse of SPRONKC: 9450 with 10 % discount and 5 % surcharge gives back 10000.
        setDouble("PRON_KC", getDouble("SPRON_KC")/((100 - getDouble("SLEVA"))/100)/((100 + getDouble("PRIRAZKA"))/100));
      } else if ("DAT_OD,DAT_DO,DNI".indexOf(ctlName)!=-1) {

      // check uzavrene obdobi
      if ("DAT_DO".equals(ctlName) && !nullField("DAT_DO")) {
        // Dates need a time as well (length at least 12) and must lie after the closing date.
        if (getText("DAT_DO").length()<12) {
          cApplet.errText("Vyplňte datum a čas ... DO.");
          return false;
        }
        if (uzavrene("DAT_DO")) {
          cApplet.errText("Datum zasahuje do uzavřeného období.");
          return false;
        }
      }
      if ("DAT_OD".equals(ctlName) && !nullField("DAT_OD")) {
        if (getText("DAT_OD").length()<12) {
          cApplet.errText("Vyplňte datum a čas ... OD.");
          return false;
        }
        if (uzavrene("DAT_OD")) {
          cApplet.errText("Datum zasahuje do uzavřeného období.");
          return false;
        }
      }
      ctDateTime dateDtmp = getDateTime("DAT_DO");
      ctDateTime dateOdtmp = getDateTime("DAT_OD");
      
      // check chronologie
      if (dateOdtmp.secondsBefore(dateDtmp)<=0) {
        setDateTime("DAT_DO", new ctDateTime(getText("DAT_OD")).addDays(1));
        setText("DAT_DO_UCT", getText("DAT_DO"));
        cApplet.errText("Datum DO musí být větší než datum OD. DO bylo posunuto.");
      }
      
      if ("DAT_DO".equals(ctlName)) {
        setText("DAT_DO_UCT",getText("DAT_DO"));
        if (!nullField("DAT_VRA")) setText("DAT_VRA", getText("DAT_DO"));
      } else if ("DAT_OD".equals(ctlName)) {
        setText("DAT_OD_UCT",getText("DAT_OD"));        
      } else if ("DNI".equals(ctlName)) {
        if (getInt("DNI")<=0) {
          cApplet.errText("Nepřípustná hodnota 'DNY' " +getInt("DNI")+  ".");
          return false;
        }
        // Entering a day count moves the end to DAT_OD + DNI days. The accounting end always
        // follows, while DAT_DO and a filled DAT_VRA follow only if the user agrees.
        ctDateTime tmp = new ctDateTime(getText("DAT_OD")).addDays(getInt("DNI"));
        // check uzavrene obdobi
        if (uzavrene(tmp.toString())) {
          cApplet.errText("Datum zasahuje do uzavřeného období.");
          return false;
        }
        boolean yes = cApplet.yesNoText("Přejete si přepočítat Datum do?");
        if (yes) setDateTime("DAT_DO",  tmp);
        setDateTime("DAT_DO_UCT",  tmp);
        if (!nullField("DAT_VRA")) {
          if (yes) setDateTime("DAT_VRA",  tmp);          
        }   
      }    // else if DNI

      // The price comes first so DNI is current when the km charge and the ten price lines, which
      // read DNI, are recomputed.
      kalkSazbaCena();
      
      updateLimKM();    

      evalDN("1");evalDN("2");evalDN("3");evalDN("4");evalDN("5");
      evalPN("1");evalPN("2");evalPN("3");evalPN("4");evalPN("5");

  } else if ("ID_AUTO".equals(ctlName)) {
       evalID_AUTO();
      

    } else if (",C1,C2,C3,C4,CT,CV,CM,PS1,PS2,PS3,PS4,PS5,DS1,DS2,DS3,DS4,DS5,SAZBA_SELECT,".indexOf(ctlName)!=-1) {
        // Editing a rate or line price reprices the whole record, including the km charge and all
        // accessory and surcharge lines.
        kalkSazbaCena();
        
        updateLimKM();
        
        evalDN("1");evalDN("2");evalDN("3");evalDN("4");evalDN("5");
        evalPN("1");evalPN("2");evalPN("3");evalPN("4");evalPN("5");

    } else if ("KAUCE".equals(ctlName)) {
      // Until the deposit is invoiced, its amount follows KAUCE in contract mode or the price-list
      // CKAUCE otherwise.
      if (getDouble("KAUCE_ROK")==0) setDouble("KAUCE_KC", "A".equals(SMLUVNI.getText()) ? getDouble("KAUCE") : getDouble("CKAUCE") );

    } else if (",LIM_KM,LIM_KMKC,FAKT_LIMKM,P_TACH,V_TACH,".indexOf(ctlName)!=-1) {
      updateLimKM();

    }  else if ("PB_PRONFAKT".equals(ctlName)) {
      faktura(false);      
    }  else if ("PB_KAUCEFAKT".equals(ctlName)) {
      faktura(true);      
    } else if (",P1,P2,P3,P4,P5,".indexOf(ctlName)!=-1) {
      evalPN(ctlName.substring(ctlName.length() - 1, ctlName.length()));
    } else if (",D1,D2,D3,D4,D5,".indexOf(ctlName)!=-1) {
      evalDN(ctlName.substring(ctlName.length() - 1, ctlName.length()));
    } else if ("PRON_UHR,KAUCE_UHR".indexOf(ctlName)!=-1) {
      // A payment method that the partner check rejects is replaced by cash.
      if (!cDokEval.checkUHRADA(getText(ctlName), getText("F_PARTNER"))) setText(ctlName, "Hotově");
        if ("KAUCE_UHR".equals(ctlName)) {
          // Pre-authorisation is allowed only when the deposit payment method sets KAUCE_PREDAUT
          // to "A"; otherwise PREDAUT is reset to "N".
          boolean show = getText("KAUCE_PREDAUT").equals("A");
          getControl("PREDAUT").setEnabled(show);
          if (!show) setText("PREDAUT", "N");
          PB_PREDAUT.setEnabled(getText("PREDAUT").equals("A"));
        }
    } else if ("PREDAUT".equals(ctlName)) {
      PB_PREDAUT.setEnabled(getText("PREDAUT").equals("A"));

    } else if ("DAT_OD_UCT,DAT_DO_UCT".indexOf(ctlName)!=-1) {    
      // Empty accounting dates fall back to the planned dates. Unlike DAT_DO, an accounting end
      // equal to the start is accepted; only an earlier end is rejected.
      if (nullStr(getText("DAT_DO_UCT"))) setText("DAT_DO_UCT", getText("DAT_DO"));
      if (nullStr(getText("DAT_OD_UCT"))) setText("DAT_OD_UCT", getText("DAT_OD"));
        
        // check uzavrene obdobi
        if ("DAT_DO_UCT".equals(ctlName) && !nullField("DAT_DO_UCT")) {
            if (uzavrene("DAT_DO_UCT")) {
            cApplet.errText("Datum zasahuje do uzavřeného období.");
            return false;
          }
        }
        if ("DAT_OD_UCT".equals(ctlName) && getText("DAT_OD_UCT") != "" && uzavrene("DAT_OD_UCT")) {
            cApplet.errText("Datum zasahuje do uzavřeného období.");
            return false;
          }
        ctDateTime dateDtmp = getDateTime("DAT_DO_UCT");
        ctDateTime dateOdtmp = getDateTime("DAT_OD_UCT");
        
        // check chronologie
        if (dateOdtmp.secondsBefore(dateDtmp)<0) {
          cApplet.errText("Datum účtovat DO musí být větší než datum OD.");
          return false;
        }
        
        kalkSazbaCena();
        updateLimKM();
        
        evalDN("1");evalDN("2");evalDN("3");evalDN("4");evalDN("5");
        evalPN("1");evalPN("2");evalPN("3");evalPN("4");evalPN("5");

    } else if ("PB_DNI".equals(ctlName)) {
      // Resets the accounting period to the planned dates and reprices.
      setText("DAT_OD_UCT", getText("DAT_OD"));
      setText("DAT_DO_UCT", getText("DAT_DO"));
      kalkSazbaCena();

    } else if ("IS_POJ".equals(ctlName)) {
        // An insurer-paid loan is paid by bank transfer for both rental and deposit; otherwise
        // both take the invoicing partner's default method from NZA46.
        if (IS_POJ.getText().equals("A")) {
          setText("PRON_UHR", "Převodním příkazem");
          setText("KAUCE_UHR", "Převodním příkazem");
        } else {
          sql.SqlImme("SELECT UHRADA FROM NZA46 WHERE KOD='"+sqlStr(getText("F_PARTNER"))+"'",1);
          String UHR = sql.SqlImmeNext();
          setText("PRON_UHR", UHR);
          setText("KAUCE_UHR", UHR);
      }
    } else if ("RIDIC".equals(ctlName)) {
      // With no partner yet, the driver's personal number looks up their partner in NZA46_RID and
      // validates it.
      if (!nullField("RIDIC") && nullField("PARTNER")) {
        sql.SqlImme("select partner from nza46_rid where rc='"+sqlStr(getText("RIDIC"))+"'", 1);
        if (sql.result()) {
          setText("PARTNER", sql.SqlImmeNext());
          getEdit("PARTNER").onValidate();
        }
      }
    } else if (ctlName.equals("PARTNER")) {
      return evalPartner();      
      
    } else if (ctlName.equals("PB_ADDSPL")) {
      // Opens a new instalment for this record after saving it. The start is the day after the
      // latest non-deposit instalment end, or DAT_OD when there is none. A returned record gets a
      // settlement instalment up to DAT_DO; otherwise an ongoing one up to the end of the start
      // month, capped at DAT_DO.
      if (!form.checkModifyAndSave("A_KOD")) return false;
      PF splkal = applet.pf("PA_BASIC_PA04");
      splkal.setText("PP_KOD", getText("A_KOD"));
      // HAVING makes the query return no row when no instalment exists, so the else branch starts
      // at DAT_OD; the leading 0 keeps the key a numeric literal.
      sql.SqlImme("SELECT MAX(DATUM_DO) FROM PA04 WHERE TYP!='K' AND PP_KOD=0"+getText("A_KOD")+" HAVING MAX(DATUM_DO) IS NOT NULL",1);
      ctDateTime dateDo;
      if(sql.result()) {
        dateDo = new ctDateTime(sql.SqlImmeNext()).addDays(1);
        splkal.setText("DATUM", dateDo.getDateString());
      }else {
        splkal.setText("DATUM", getText("DAT_OD"));
        dateDo = new ctDateTime(getText("DAT_OD"));
      }
      if (!nullField("DAT_VRA")) {
        splkal.setText("TYP", "Vyúčtování");
        splkal.setText("DATUM_DO", getText("DAT_DO"));
      }
      else {
        splkal.setText("TYP", "Průběžná");
        // Walks to the first day of the next month and steps back, giving the start month's last
        // day; a start on day 15 ends on that month's last day unless DAT_DO is earlier.
        ctDateTime mesicDo = new ctDateTime(dateDo);
        while(dateDo.month()==mesicDo.month()) {
          mesicDo = mesicDo.addDays(1);
        }
        mesicDo=mesicDo.addDays(-1);
        
        if (mesicDo.daysBefore(getDateTime("DAT_DO"))<0) mesicDo=getDateTime("DAT_DO");
        if (getDateTime("DAT_DO").daysBefore(mesicDo)>0) {
          mesicDo=getDateTime("DAT_DO");
        } 
        
        splkal.setText("DATUM_DO", mesicDo.getDateString());
      }
    } else if (ctlName.equals("PB_PREDAUT")) {
      // Offers to save when the form is modified or new; it aborts only if the user agreed and the
      // save failed.
      if ((__form.modified() || nullField("A_KOD")) && cApplet.yesNoText("Chcete uložit případné změny?") && !__form.save()) return false;
      cBrowseForm plat = applet.wtx("PREDAUTORIZACE");
      // Lists pre-authorisations keyed "PA01:" plus the record key, and new rows get the same key
      // as default.
      plat.browse.setPersistantWhereAndOrder("#cite[_KEY] = 'PA01:"+getText("A_KOD")+"'", null);
      plat.browse.cols[plat.browse.colID("_KEY")].defvalue = "PA01:"+getText("A_KOD");
    } else if (ctlName.equals("INTERNI")) {
      // getText() without a name reads the control being validated.
      showList("STRED,S_STRED", "A".equals(getText()));
      
      // Turning internal off on a non-disposition clears the cost centre and makes the invoicing
      // partner follow PARTNER. Otherwise the registration partner is invoiced with discount and
      // surcharge reset to 0.
      if (!"A".equals(getText()) && !"D".equals(getText("TYP"))) {
        if (!nullField("STRED")) setText("STRED", "");
        if (!getText("PARTNER").equals(getText("F_PARTNER"))) {
          setTextAndValidate("F_PARTNER", getText("PARTNER"));
        }
      }
      else {
        if (!dispPARTNER.equals(getText("F_PARTNER"))) {
          setText("SLEVA", "0"); setText("PRIRAZKA", "0");
          setTextAndValidate("F_PARTNER", dispPARTNER);
        }
      }
      
    } else if (ctlName.equals("STRED")) {
      // Filling a cost centre bills the registration partner and zeroes discount and surcharge.
      if (!nullField("STRED") &&!dispPARTNER.equals(getText("F_PARTNER"))) {
        setText("SLEVA", "0"); setText("PRIRAZKA", "0");
        setTextAndValidate("F_PARTNER", dispPARTNER);
      }
    }
    else if (ctlName.equals("CENIK_SELECT")) {
      // Clearing the price-list choice reloads the vehicle's own price list before the km charge
      // and price are recomputed.
      if(nullField("CENIK_SELECT")) evalID_AUTO();
      updateLimKM();
      kalkSazbaCena();
    }
    
  return true;
  }
  
  /**
   * Applies the category discount only while no discount has been entered; always returns true.
   */
  boolean evalPartner() {
    if (!nullField("PARTNER")) {
        if (getDouble("SLEVA")==0 && !nullField("KAT_SLEV")) {
          setKATSLEVA();
        }
    }
      return true;
  }
  
  void setKATSLEVA() {
    double ret = 0;
    // Discount for the category of the vehicle's price list; when no row matches, the row with no
    // category serves as the general default.
    sql.SqlImme("select s.sleva from pa_katslev s, pac01 c, paauta a where s.ckat=c.kat and a.cenik=c.kod and a.a_kod="+getInt("ID_AUTO"),1);
    if (sql.result()) {ret = sql.SqlImmeNextDouble();}
    else {
      sql.SqlImme("select s.sleva from pa_katslev s where s.ckat is null",1);
      if (sql.result()) ret = sql.SqlImmeNextDouble();
    }
    // Only a positive discount is applied, followed by a net price update.
    if (ret > 0) {setDouble("SLEVA", ret);SPRONKC();}
  }
  
  /**
   * Prices accessory line index (1–5): P<i> is the accessory code, PS<i> the day rate, PKC<i> the
   * total. An empty code clears the line, and a non-zero contract price is kept. Otherwise the
   * rate comes from the accessory's PAC01 row, following the selected rate or the day bands, and
   * the total is the rate × DNI; 10 days with C2 = 80 gives 80 and 800.
   */
  void evalPN(String index) {
    if (nullField("P"+index)) {
  setText("PS" + index, "");
  setText("PKC" + index, "");
  return;
}
double val = 0;
// DNI is the field written by kalkSazbaCena, so callers reprice lines only after the main price.
int nDni = getInt("DNI");
if ("A".equals(SMLUVNI.getText()) && !nullField("PS" + index) && getDouble("PS" + index) != 0) val = getDouble("PS" + index);
else {
  sql.SqlImme("SELECT C1,C2,C3,C4,CV,CT,CM FROM PAC01 WHERE PRISL='A' AND KOD='" + sqlStr(getText("P" + index)) + "'",7);
  double c1 = sql.SqlImmeNextDouble();
  double c2 = sql.SqlImmeNextDouble();
  double c3 = sql.SqlImmeNextDouble();
  double c4 = sql.SqlImmeNextDouble();
  double cv = sql.SqlImmeNextDouble();
  double ct = sql.SqlImmeNextDouble();
  double cm = sql.SqlImmeNextDouble();
  // CV is taken as is, CT as a weekly rate /7 and CM as a monthly rate /30; instalment billing
  // also uses CM/30. Above 25 days the day rate is C4/30.
  if ("CV".equals(SAZBA_SELECT.getText())) { val = cv;
  } else if ("CT".equals(SAZBA_SELECT.getText())) { val = ct/7;
  } else if ("CM".equals(SAZBA_SELECT.getText())) { val = cm/30;
  } else if ("A".equals(getText("JE_SPLKAL"))) {
    val = cm/30;
  } else if (nDni == 0) {
    val = 0;
  } else if (nDni <= 7) {
    val = c1;
  } else if (nDni > 7 && nDni <= 14) {
    val = c2;
  } else if (nDni > 14 && nDni <= 25) {
    val = c3;
  } else val = c4/30;
}  
setDouble("PS" + index, val);
setDouble("PKC" + index, val * nDni);
}

/**
 * Prices surcharge line index (1–5) from PAC_PRIPL: DENNI "A" multiplies the price by DNI,
 * otherwise it is charged once; 150 daily over 4 days gives 600. A non-zero contract price in
 * DS<i> replaces the list price.
 */
void evalDN(String index) {
if (nullField("D" + index)) {
  setText("DS" + index, "");
  setText("DKC" + index, "");
  return;
}
sql.SqlImme("SELECT CENA,DENNI FROM PAC_PRIPL WHERE KOD='" + sqlStr(getText("D" + index)) + "'",2);
double val = sql.SqlImmeNextDouble();
int nDni;
if ("A".equals(sql.SqlImmeNext())) nDni = getInt("DNI"); 
else nDni = 1;
if ("A".equals(SMLUVNI.getText()) && !nullField("DS" + index) && getDouble("DS" + index) != 0) val = getDouble("DS" + index);
setDouble("DS" + index, val);
setDouble("DKC" + index, val * nDni);
}

/**
 * K, F and G are the calculation kinds that carry prices; any other value hides the price
 * sections.
 */
boolean isCeny() {
  String KALKULOVAT = this.KALKULOVAT.getText();
  return ("K".equals(KALKULOVAT) || "F".equals(KALKULOVAT)|| "G".equals(KALKULOVAT));
}

/**
 * Normalises KALKULOVAT for the type (repairs never priced, reservations not invoiced), then shows
 * or hides sections and fields. It switches the driver lookup source and finishes with a price
 * recalculation.
 */
void updateView() {

String TYP = this.TYP.getText();
String KALKULOVAT = this.KALKULOVAT.getText();

if ("O".equals(TYP)) {
  this.KALKULOVAT.setText("N");
} else if ("R".equals(TYP) && "F".equals(KALKULOVAT)) {
  this.KALKULOVAT.setText("K");
}
// Re-read after the normalisation so visibility uses the corrected value.
KALKULOVAT = this.KALKULOVAT.getText();
boolean isCeny = isCeny();
SECT_SERVIS.setVisible("O".equals(TYP));
SECT_KALKULACE.setVisible(isCeny);
SECT_FAKTURACE.setVisible("F".equals(KALKULOVAT));
PRIS_SAZBADEN.setVisible(isCeny);
PRIS_CENA.setVisible(isCeny);
PRIP_SAZBADEN.setVisible(isCeny);
PRIP_CENA.setVisible(isCeny);
showList("PS1,PS2,PS3,PS4,PS5,PKC1,PKC2,PKC3,PKC4,PKC5", isCeny);
showList("DS1,DS2,DS3,DS4,DS5,DKC1,DKC2,DKC3,DKC4,DKC5", isCeny);
showList("STRED,S_STRED", "D".equals(TYP));
showList("DEMO,DEMO_ZAKAZNIK", "S".equals(TYP));
// A cost centre is kept only for dispositions or internal records.
if (!nullStr(getText("STRED")) && !("D".equals(TYP)) && !("A".equals(getText("INTERNI")))) setText("STRED", "");
showList("IS_POJ,PARTNER_POJ", "P".equals(TYP));
if ("A".equals(IS_POJ.getText()) && !"P".equals(TYP)) { IS_POJ.setText("N"); }
// nastaveni selectu pro spravu ridicu
if("S".equals(TYP) || "D".equals(TYP)) {
  // Service loans and dispositions pick the driver from NZ401 by KOD; other types pick from the
  // driver list of the partner currently in PARTNER, keyed by RC.
  RIDIC.setRelated("NZ401","", 0, "NZ401", "","KOD","PRIJMENI ## ' ' ## JMENO ## ' ' ## TITUL_P","N_RIDIC");
}else {
  RIDIC.setRelated("PA_BASIC_NZA46_RID","(PARTNER='::(form.PARTNER)' )", 0, "NZA46_RID","","RC","PRIJMENI ## ' ' ## JMENO ## ' ' ## TITUL","N_RIDIC");
}
// The approver fields appear for P and S types that are not invoiced.
showList("SCHVALIL,S_SCHVALIL,N_SCHVALIL", "P,S".indexOf(TYP) > -1 && !"F".equals(KALKULOVAT));

kalkSazbaCena();

}

/**
 * Contract prices, limits and the deposit are editable only in contract mode, the deposit only
 * before it is invoiced. The deposit amount and all ten price lines are then refreshed for the
 * mode.
 */
void updateSmluvni() {
String SML = SMLUVNI.getText();
setEnabledList("A".equals(SML), "PS1,PS2,PS3,PS4,PS5,DS1,DS2,DS3,DS4,DS5,C1,C2,C3,C4,CM,CV,CT,CREADY,LIM_KM,LIM_KMKC");
setEnabledList("A".equals(SML) && getInt("KAUCE_ROK") == 0, "KAUCE");
if (getDouble("KAUCE_ROK") == 0) setDouble("KAUCE_KC", "A".equals(SML) ? getDouble("KAUCE") : getDouble("CKAUCE"));
evalDN("1");evalDN("2");evalDN("3");evalDN("4");evalDN("5");
evalPN("1");evalPN("2");evalPN("3");evalPN("4");evalPN("5");
}

/**
 * True when the last kalkSazbaCena ran the monthly proration with at least one whole month;
 * kalkSazbaCena clears CCMN first.
 */
boolean isMESICNI() {
  return getInt("CCMN") > 0;
}

/**
 * Computes the extra-kilometre charge. With SMLUVNI "N" the limits are reloaded from the price
 * list (monthly limits when isMESICNI); otherwise the entered limits are used. READY uses its own
 * per-day km limit with no per-km price. Example: 10000 → 11500 km over 5 days at 200 km/day and 3
 * per km gives (1500 − 1000) × 3 = 1500.
 */
void updateLimKM() {
  String SML = SMLUVNI.getText();
  setEnabledList("A".equals(SML), "LIM_KM,LIM_KMKC");
  double limkm, limkc;
  if ("N".equals(SML)) {
    sql.SqlImme("SELECT C.LIM_KM,C.LIM_KMKC,C.LIM_KM_MES,C.LIM_KMKC_MES FROM PAAUTA A,PAC01 C WHERE A.A_KOD=" + getInt("ID_AUTO") + " AND A.CENIK=C.KOD",4);      
    limkm = sql.SqlImmeNextDouble();
    limkc = sql.SqlImmeNextDouble();
    if (isMESICNI()) {
      limkm = sql.SqlImmeNextDouble();
      limkc = sql.SqlImmeNextDouble();    
    }
    setDouble("LIM_KM", limkm);
    setDouble("LIM_KMKC", limkc);
  } else {
    limkm = getDouble("LIM_KM");
    limkc = getDouble("LIM_KMKC");
  }

  if ("A".equals(getText("READY"))) {
    limkm = getDouble("LIM_KM_READY");
    limkc = 0;
  }
  
  // RECALC
  double vTach = getDouble("V_TACH"), pTach = getDouble("P_TACH"), dni = getDouble("DNI");
  // No charge when km billing is off, the per-km price is 0 or the distance stays within the
  // limit.
  if ("N".equals(FAKT_LIMKM.getText()) || limkc == 0 || vTach-pTach-dni*limkm <=0) {
    setDouble("FAKT_LIMKC",  0);
  } else {
    double tmp = (vTach-pTach-dni*limkm)*limkc;
    setDouble("FAKT_LIMKC",  tmp<0 ? 0 : tmp);
  }  
}  
  
  public void onSaveOk(FastX fx) {
    
    // readData carries the saved record's key, which becomes A_KOD.
    setText("A_KOD", fx.readData);
    
    // A delete save sets _DEL, so the refresh of a record that no longer exists is skipped.
    if (nullField("_DEL")) {
      form.refresh();
    }
    
  }
  
  /**
   * Reloads the form with the record under the browse's current row.
   */
  void refr(cBrowse b) {
    form.clear();
    setText("A_KOD", b.getNamedColText("A_KOD"));
    form.load();
  }

  /**
   * Moves to the first (0), previous (-1), next (1) or last (2) row of the open PA_BASIC_PA01 list
   * and loads that record after saving pending changes. It does nothing without the list or when
   * already at that edge.
   */
  void skip(int kam) {
    if(!form.checkModifyAndSave("A_KOD")) return;
    cBrowseForm bf = (cBrowseForm) (applet.getTypedForm("PA_BASIC_PA01",cBrowseForm.class,false));
    if (bf!=null) {
      cBrowse b = bf.browse;
      int col = b.colCurrent();
      int row = b.rowCurrent();
      switch(kam) {
        case -1: //backward
          if (row<=0) break;
          if (b.scrollTo(row-1, col)) refr(b);
          break;
        case 0: //first
          if (row<=0) break;
          if (b.scrollTo(0, col)) refr(b);
          break;
        case 1: //forward
          if (row+1>=b.totalRows()) break;
          if (b.scrollTo(row+1, col)) refr(b);
          break;
        case 2: //last
          if (b.scrollTo(b.totalRows()-1, col)) refr(b);
          break;
      }
    }
  }  

  public boolean onMenu(cMenu menu) {
    switch (menu.menuId) {
      case 6:
        // Menu 6 copies the record: with the key cleared, the next save inserts a new row, and
        // vehicle, pickup date and type become editable again.
        setText("A_KOD", "");
        setEnabledList(true, "ID_AUTO,DAT_OD,TYP");
        __form.modified();
        break;
    case 8:
      skip(0);

      break;
      
    case 9:
      skip(-1);
      
      break;
    case 10:
      skip(1);
      
    break;
    case 11:
      skip(2);
      
    break;
      case 15:
        // Deletes by saving with the _DEL flag set; the flag is cleared straight afterwards and
        // the form cleared only on success.
        if (form.checkModifyAndSave("A_KOD") && cApplet.yesNo("stdconfirm|delete")) {
          setText("_DEL", "A");
          boolean save = __form.save();
          setText("_DEL", "");
          if (save) __form.clear();
        }
        return true;
      // Menu 27 prints the handover protocol after saving. For an invoiced, not yet returned
      // rental with a non-zero deposit not paid by card, it first checks that the deposit was
      // invoiced and paid, and refuses with the reason otherwise.
      case 27:
        if (form.checkModifyAndSave("A_KOD")) { 
          String prt = "";
          // The third condition, given TYP "P", requires KALKULOVAT "F".
          if (getText("KAUCE_UHR").toUpperCase().indexOf("KARTOU")<=-1 
              && "P".equals(getText("TYP")) && nullField("DAT_VRA") 
              && !("P".equals(getText("TYP")) && !"F".equals(getText("KALKULOVAT"))) 
              && !nullField("KAUCE_KC") && getDouble("KAUCE_KC")!=0) 
          {  
            if ("A".equals(getText("JE_SPLKAL"))) {
              // In instalment billing, deposit instalments with no invoice year, or unpaid deposit
              // invoices, beyond 1 in absolute value block printing; smaller differences are
              // tolerated.
              sql.SqlImme("SELECT SUM(P.KC) FROM PA04 P WHERE P.TYP='K' AND P.ROK is null AND P.PP_KOD=0"+getText("A_KOD"),1);
              if(sql.result()) { if(Math.abs(sql.SqlImmeNextDouble())>1) prt = "Předepsaná kauce není vyfakturovaná.(S)"; }
              
              if (nullStr(prt)) {
                sql.SqlImme("SELECT SUM(NEZAPLA) FROM FA01 F, PA04 P WHERE P.TYP='K' AND P.ROK=F.ROK AND P.DDOK=F.DDOK AND P.PREFIX=F.PREFIX "
                     + "AND P.CDOK=F.CDOK AND P.PP_KOD=0"+getText("A_KOD"),1);
                if(sql.result()) { 
                  double nez = sql.SqlImmeNextDouble();
                  if(Math.abs(nez)>1) prt = "Předepsaná kauce je neuhrazená. ("+nez+")"; 
                }
              }
            } else if (nullField("KAUCE_ROK") || getLong("KAUCE_ROK")==0) prt = "Předepsaná kauce není vyfakturovaná.";
              else {
                // Without instalments, the deposit invoice stored in
                // KAUCE_ROK/KAUCE_PREFIX/KAUCE_CDOK must exist and be paid to within 1.
                sql.SqlImme("SELECT NEZAPLA FROM FA01 WHERE ROK=0"+getText("KAUCE_ROK")+" AND DDOK='VF' "
                          + "AND PREFIX='" + sqlStr(getText("KAUCE_PREFIX")) + "' AND CDOK=0"+getText("KAUCE_CDOK"),1);
                if(sql.result()) { if(Math.abs(sql.SqlImmeNextDouble())>1) prt = "Faktura "+getText("KAUCE_ROK")+"/VF/"+getText("KAUCE_PREFIX")+"/"+getText("KAUCE_CDOK")+" za kauci je neuhrazená."; }
                else prt = "Faktura za kauci nebyla nalezena.";
              }
          }
          
          if (nullStr(prt)) {
            // The protocol report variant follows the mode, with A_KOD as parameter.
            if (PA_SPLATKY_MANUAL) cJunoEval.report("pa_basic_ppcar", "pa_basic_ppcar.xr"+ctlPar("A_KOD")); 
            else cJunoEval.report("pa_basic_pp", "pa_basic_pp.xr"+ctlPar("A_KOD"));
          }
          else cApplet.okBox("Předávací protokol nelze vytisknout.<br>"+prt, "Chyba");
        }
        
        return true;
      case 100000:
        // When PA00() returns false, control falls through into case 32.
        if(tPA_BASIC_AUTO.PA00()) return true;
      case 32:
        // On the instalment browse: from column 6 onward, an instalment with an invoice year opens
        // its VF invoice; otherwise, in manual mode, it opens the instalment form after saving the
        // record.
        if (PA_BASIC_SPLKAL==browse) {
          if (!"".equals(PA_BASIC_SPLKAL.getNamedColText("ROK")) && PA_BASIC_SPLKAL.colCurrent()>=6)  
            cDokForm.edit(cApplet.string2int(PA_BASIC_SPLKAL.getNamedColText("ROK")), "VF", PA_BASIC_SPLKAL.getNamedColText("PREFIX"), cApplet.string2int(PA_BASIC_SPLKAL.getNamedColText("CDOK")));
          else if (PA_SPLATKY_MANUAL) {
            if (!__form.checkModifyAndSave("A_KOD")) return false;
            PA_BASIC_SPLKAL.openPF("PA_BASIC_PA04", "A_KOD", "A_KOD");
          }
          return true;
        }
        break;
      case tAUTA_EA01.MSG_RELS:
        // Same related-records view as PB_AUTA_SHOWRELATED.
        sql.SqlImme("SELECT SC_ID FROM PAAUTA WHERE A_KOD="+getInt("ID_AUTO"),1);
        Services.showAutoRelated(sql.SqlImmeNextInt());
        return true;
      default:
    }
    return super.onMenu(menu);
  }


  
  
  /**
   * Opens or creates the rental (kauce false) or deposit (kauce true) invoice. Records billed by
   * instalments are refused. The stored invoice key is read from PA01 rather than from the form;
   * with year 0 a new invoice form is prefilled after checks and confirmation, otherwise the
   * existing VF invoice is opened.
   */
  void faktura(boolean kauce) {
    if(!this.form.checkModifyAndSave("A_KOD")) return;
    if ("A".equals(getText("JE_SPLKAL"))) {
      cApplet.okBox("Tento pronájem je fakturován splátkově.", "Info");
      return;
    }
    String id = getText("A_KOD");
    String fldRok, fldPref, fldCd;
    if (kauce) {
      fldRok = "KAUCE_ROK";
      fldPref = "KAUCE_PREFIX";
      fldCd = "KAUCE_CDOK";
    }
    else {
      fldRok = "PRON_ROK";
      fldPref = "PRON_PREFIX";
      fldCd = "PRON_CDOK";
    }
    sql.SqlImme("SELECT "+fldRok+","+fldPref+","+fldCd+" FROM PA01 WHERE A_KOD="+id, 3);
    int rok = sql.SqlImmeNextInt();
    String prefix = sql.SqlImmeNext();
    int cd = sql.SqlImmeNextInt();
    
    if (rok==0) {
      // A rental invoice needs the return to be recorded.
      if (!kauce && nullField("DAT_VRA")) {
        cApplet.errText("Nejsou vyplněny údaje o vrácení.");
        return;
      }      
      // Contract deposits use KAUCE; everything else, including the rental case, uses the
      // price-list CKAUCE.
      double kaucekc = "A".equals(SMLUVNI.getText()) && kauce ? getDouble("KAUCE") : getDouble("CKAUCE");
      
      if (kauce && kaucekc==0) {
        cApplet.errText("Kauce je nulová, není co fakturovat.");
        return;
      }  
      
      // Once the rental settlement invoice exists, the deposit can no longer be invoiced
      // separately.
      if (getLong("PRON_ROK")>0 && kauce) {
        cApplet.errText("Kauce již nelze fakturovat, protože existuje faktura s vyúčtováním.");
        return;
      }
      
      if (cApplet.yesNoText("Faktura dosud neexistuje, přejete si ji vytvořit?")) {
        // A zero deposit amount ends the action after confirmation without opening the form.
        if (kauce && getDouble("KAUCE_KC")==0) return;
        PF fakt = applet.pf("PA_BASIC_FAKT");
        fakt.setText("PP_KOD", id);
        fakt.setText("KAUCE", kauce ? "1" : "0");
        fakt.setText("PARTNER", getText("F_PARTNER"));
        // Insurer-paid loans are invoiced by bank transfer with 30 days' maturity; others use the
        // record's payment method.
        if ("A".equals(IS_POJ.getText())) {
          fakt.setText("ZPUS_UHR", "Převodním příkazem");
          fakt.setText("SPLATNOST", "30");
        }else 
          fakt.setText("ZPUS_UHR", getText(kauce ? "KAUCE_UHR" : "PRON_UHR"));
        fakt.setText("CB_ZAKNIHOVAT", "A");
      } 
    }
    else {
      cDokForm.edit(rok, "VF", prefix, cd);
    }
  }  
    
  /**
   * Save-time rules on top of the base ones: READY limits, approver, note, driver, service order
   * for guarantee and insurer loans, return states and cost centre.
   */
  public boolean canSave() {
      if (!super.canSave()) return false;
      // canReady may clear READY; the save is refused so the user can see the recalculated price.
      if (!canReady()) return false;
      
      // A missing approver for P/S records calculated K or N only warns, unless the vehicle is
      // already returned.
      if (nullField("SCHVALIL") && ",P,S,".indexOf(TYP.getText())>-1 && ",K,N,".indexOf(KALKULOVAT.getText())>-1) {
      cApplet.errText("Uveďte kdo schválil <b>'"+TYP.getTextDirect()+" / "+KALKULOVAT.getTextDirect()+"</b>'.");
      if (!nullField("DAT_VRA")) return false;
      }
      
      // && binds tighter than ||: a note is required for P with N or K, and for any S.
      if (("P".equals(getText("TYP")) && ",N,K,".indexOf(getText("KALKULOVAT"))!=-1 || "S".equals(getText("TYP"))) && "".equals(getText("POZN"))) {
        cApplet.errText("Pro typ záznamu '"+TYP.getTextDirect()+" / "+KALKULOVAT.getTextDirect()+"' je třeba vyplnit pole Poznámky.");
        return false;
      }
      if ((",P,D,S,".indexOf(getText("TYP"))!=-1) && nullField("RIDIC")  && nullField("N_RIDIC")) {
        cApplet.errText("Vyplňte pole Řidič.");
        return false;
      }
      
      // Guarantee loans need a chosen service order whose prefix is marked POV_GAR = 'A' in NZ175.
      if(KALKULOVAT.getText().equals("G")) {
        String prefix = getText("ZAPREFIX");
        if(nullField("ZAK_ID") || nullStr(prefix)) {
          cApplet.errText("Pro garanční půjčku vyberte servisní zakázku.");
          return false;
        }
        else {
          sql.SqlImme("SELECT KOD FROM NZ175 WHERE POV_GAR='A' AND KOD='"+sqlStr(prefix)+"'", 1);
          if(!sql.result()){
            cApplet.errText("Pro garanční půjčku vyberte servisní zakázku v <b>garančním</b> prefixu.");
            return false;
          }
        }
      }
      if(IS_POJ.getText().equals("A") && nullField("ZAK_ID") && KALKULOVAT.getText().equals("F")) {
        cApplet.errText("Pro fakturovanou půjčku na pojišťovnu vyberte servisní zakázku.");
        return false;
      }
      
      // A returned vehicle needs faults, odometer and fuel level on return.
      if(!nullField("DAT_VRA") && (nullField("V_ZAVADY") || nullField("V_TACH") || nullField("V_PHM"))) {
        cApplet.errText("Vyplňte stavová pole Vrácení vozu (závady, PHM, KM).");
        return false;
      }
      
      if("A".equals(getText("INTERNI")) && nullField("STRED")) {
        cApplet.errText("Pro INTERNÍ půjčku vyplňte středisko.");
        return false;
      }
      
      return true;
  }

    /**
     * True when the given moment is before the closing date of the newest PA00 row. The argument
     * counts as date text when it contains a space and as a field name otherwise. An empty value,
     * no PA00 row or a NULL closing date gives false.
     */
    boolean uzavrene(String DATnew){ //DATnew je bud datum s casem, nebo nazev pole s datem
        boolean nalezena = false;
        boolean jeDatum = (DATnew.indexOf(" ")>-1);
        if (!jeDatum) DATnew = getText(DATnew);
        if (!nullStr(DATnew)) {
        String DATold; 
        String Y,M,D,HM;
        ctDateTime DODnew, DOLDnew;
        sql.SqlImme("SELECT #if[#isnull[DATUM],1,'NULL',DATUM] FROM PA00 WHERE ID=(SELECT MAX(ID) FROM PA00)",1);
          if (sql.result()) {
            DATold = sql.SqlImmeNext();
            if (!DATold.equals("NULL")) {
                // The stored closing timestamp is cut at fixed positions (year, month, day, time)
                // and rebuilt as day.month.year with a colon-separated time for ctDateTime.
                Y = DATold.substring(0,4);
                M = DATold.substring(5,7);
                D = DATold.substring(8,10);
                HM = cApplet.strReplace(DATold.substring(11,19),".",":");
                DOLDnew = new ctDateTime(D + "." + M + "." + Y + " " + HM);
                DODnew = new ctDateTime(DATnew);
                // secondsBefore is positive when the closing date lies after the checked moment.
                if (DODnew.secondsBefore (DOLDnew)>0) nalezena = true;
            }
          }
        }
        return (nalezena);
    }

  /**
   * Returns why the vehicle is not in operation for the period, or null when it is. The reasons
   * are: taken out of service; no in-service date; period start before the in-service date; period
   * end after the transfer date or the sale date. Without a vehicle, or while the conflict check
   * is disarmed, it returns null.
   */
  String jePROVOZ(long pPAAUTAAKOD, ctDateTime Odatum, ctDateTime Ddatum)  {
    String retval = null;
    if (pPAAUTAAKOD <= 0) {
      return retval;
    }

    if (!checkNEUKONPROVOZ) return null;
    
    sql.SqlImme("SELECT PROVOZ_DAT, PREV_DAT, PROD_DAT,ODSTAVENE "
                 + "FROM PAAUTA A, PATP T "
                 + "WHERE A.A_KOD=T.A_KOD AND A.A_KOD=0" + pPAAUTAAKOD, 4);
    ctDateTime DODnew;
    // Columns are read in SELECT order: in-service, transfer, sale date, then the taken-out flag.
    ctDateTime DODold  = sql.SqlImmeNextDateTime();
    ctDateTime DOPREnew = sql.SqlImmeNextDateTime();
    ctDateTime DOPRODnew = sql.SqlImmeNextDateTime();
    String ODSTA = sql.SqlImmeNext();
    
    if (ODSTA.equals("A")) return "je odstavené";
    if (DODold==null) return "uvedení do provozu ?? ";
    
    DODnew = Odatum;
    if (DODnew.secondsBefore (DODold) > 0) {
        return "v provozu od " + ctDateTime.todayStr();
    }
    if (DOPREnew != null) {
      DODnew = Ddatum;
      if (DODnew.secondsBefore (DOPREnew) < 0) {
          return "převedené " + ctDateTime.todayStr();
      }
    }
    if (DOPRODnew != null) {
      DODnew = Ddatum;
        if (DODnew.secondsBefore (DOPRODnew) < 0) {
            return "prodané " + ctDateTime.todayStr();
        }
    }
    return retval;
  }  
  
  /**
   * Warns about other records of the same vehicle, once per arming. For non-reservations it lists
   * other unreturned records: only dispositions when this one is a disposition, otherwise only
   * non-dispositions. It then lists records whose dates overlap this period. The message is worded
   * for one or several hits.
   */
  void checkNEUKONPROVOZ(ctDateTime DOD, ctDateTime DODO) {

    String VETA = "";
    String VETA2 = "";
    int pocet = 0;

    // Disarmed first so the warnings are not shown again on the next recalculation.
    checkNEUKONPROVOZ = false;
    
    if (!"R".equals(getText("TYP"))) {
      sql.SqlImmeRows("SELECT TYP,A_KOD FROM PA01 WHERE A_KOD!=" + getInt("A_KOD") + " AND ID_AUTO=" + getInt("ID_AUTO") + " AND TYP IN ('P','O','S','D') AND  "
              + "DAT_VRA IS NULL", 2, -1);
      while (sql.result()) {  
        String TYP = sql.SqlImmeNext();
        // The record key column is read only for listed rows; fetchNext moves to the next row
        // either way.
        if ("D".equals(getText("TYP"))) { 
          if (TYP.equals("D")) {
              if (!nullStr(VETA)) VETA += ",<br>";
              VETA+= getTypName(TYP)+" č. <b>"+sql.SqlImmeNext()+"</b>";
              pocet++;
          }
        } else {
            if (!TYP.equals("D")) {           
              if (!nullStr(VETA)) VETA += ",<br>";
              VETA+= getTypName(TYP)+" č. <b>"+sql.SqlImmeNext()+"</b>";
              pocet++;
            }
        }
        sql.fetchNext();
      }
      VETA += ".";
      if (pocet>1)
        cApplet.okBox("Na toto vozidlo existují NEukončené záznamy  " + VETA, "Varování");
      else if (pocet>0)
        cApplet.okBox("Na toto vozidlo existuje NEukončená " + VETA, "Varování");
    }

    if (DOD.getString()!="" && DODO.getString()!="")
    {

      pocet = 0;

      // Overlap means the other record starts or ends inside this period, or this period's end
      // lies inside it.
      sql.SqlImmeRows("SELECT TYP,A_KOD,TYP FROM PA01 WHERE ID_AUTO=" + getInt("ID_AUTO") + " AND"
              + " (  (DAT_OD BETWEEN " + ctDateTime.date2SQL(DOD) + " AND " + ctDateTime.date2SQL(DODO) + ") OR"
              + "    (DAT_DO BETWEEN " + ctDateTime.date2SQL(DOD) + " AND " + ctDateTime.date2SQL(DODO) + ") OR"
              + "    (" + ctDateTime.date2SQL(DODO) + " BETWEEN DAT_OD AND DAT_DO) ) AND A_KOD<>" + getInt("A_KOD"), 3, -1);
      while (sql.result()) {
          String TYP = getTypName(sql.SqlImmeNext());
          String A_KOD = sql.SqlImmeNext();
          String AA_TYP = sql.SqlImmeNext();
          // The same type always counts as a conflict; different types count unless either side is
          // a disposition.
          if (AA_TYP.equals(getText("TYP"))) {
              if (!nullStr(VETA2)) VETA2 += ",<br>";              
              VETA2+= TYP+" č. <b>"+A_KOD+"</b>";
              pocet++;
          } else {
              if ("D".equals(getText("TYP")) || "D".equals(AA_TYP)) {
              } else {
                  if (!nullStr(VETA2)) VETA2 += ",<br>";                   
                  VETA2+= TYP+" č. <b>"+A_KOD+"</b>";
                  pocet++;                  
              }
          }
          sql.fetchNext();
      }
      if (pocet>1)
        cApplet.okBox("V tomto termínu existují na toto vozidlo záznamy " + VETA2, "Varování");
      else if (pocet>0)
        cApplet.okBox("V tomto termínu existuje na toto vozidlo " + VETA2, "Varování");
        
    }
  } 

      /**
       * With READY set, checks its km limit (only when positive) and its time limit in hours
       * against DAT_OD/DAT_DO. Exceeding either clears READY and returns false. Example: a 24-hour
       * limit and a 30-hour loan give 108000 s > 86400 s.
       */
      boolean canReady() { //kontrola Ready sazby pro km a cas
    if ("A".equals(getText("READY"))) {
      double VT = getDouble("V_TACH"), PT = getDouble("P_TACH"), LR, LT;
      if (!nullField("LIM_KM_READY")) {
        LR =  getDouble("LIM_KM_READY");
        if (VT-PT>LR && LR >0) {
          cApplet.errText("Byl překročen kilometrový limit Ready sazby, bude použita standardní.");
          setText("READY", "");
          return false;
        }
      }
      if (!nullField("LIM_TIME_READY")) {
        LT = getDouble("LIM_TIME_READY");
        ctDateTime DO, OD;
        DO = getDateTime("DAT_DO");
        OD = getDateTime("DAT_OD");
        
        if (OD.secondsBefore(DO)>LT*3600) {
          cApplet.errText("Byl překročen časový limit Ready sazby, bude použita standardní.");
          setText("READY", "");
          return false;
        }      
      }
    }
    return true;
  }  // end of can ready
      
      
      
      
      
  public void iEdited(cControl ctl) {
  // Recalculates on the main form when the rate selector is edited, and closes the action
  // afterwards.
  if (SAZBA_SELECT==ctl) { setForm(__form);
    kalkSazbaCena();
    endAction();
  }
}


  /**
   * Goes through every open registration and returns the partner code of the last row fetched, or
   * an empty string when there is none.
   */
  String getREG_PARTNER()
{
    String kod="";
    sql.SqlImme("SELECT KOD_NZA46 FROM REGDPH WHERE REG_DO IS NULL", 1);
  while(sql.result())
  {
    kod = sql.SqlImmeNext();
    sql.fetchNext();
  }
return kod;
}
  
      
} //fPA_BASIC_PA01 end of class
