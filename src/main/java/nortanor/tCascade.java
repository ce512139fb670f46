package nortanor;

import freelance.cBrowse;
import freelance.cUniEval;
import freelance.iBrowseController;
import freelance.iBrowseLoader;

import java.awt.event.MouseEvent;

/**
 * Kaskádování číselníkových položek
 */

public class tCascade implements iBrowseLoader, iBrowseController
{
  cBrowse __b;
  cUniEval U;
  iBrowseLoader prevLoader;
  iBrowseController prevController;
  int[] rows;
  boolean resetWhere = true;
  boolean cascadeMove;
  String lastWhere;
  boolean firstLoad;
  boolean goUp;
  int level;
  int maxlevel;

  /**
   * Static creator. Načte objekt tCascade podle jména třídy a vytvoří přiřazení k
   * dodaném objektu cBrowse
   * @param className String
   * @return tCascade
   */
  public static tCascade create(String className, cBrowse B, cUniEval U)
  {
    tCascade C;
    // Returns null when the class cannot be instantiated; init then is not called.
    C = (tCascade) cUniEval.newObject(className);
    if (C != null)
      C.init(B, U);
    return C;
  }

  public tCascade()
  {
  }

  /**
   * Inicializace objektu
   * @param B cBrowse
   * @param U cUniEval
   */
  public void init(cBrowse B, cUniEval U) {
    __b = B;
    this.U = U;
    // Up to 16 nesting levels can remember their row; down() stores rows[level] before
    // incrementing, so maxlevel must stay below 16.
    rows = new int[16];
  }

  /**
   * Vrací masku kódu pro načtení a provedení přímého scroll - obvykle pro jeden znak
   * kód větší
   * @param reference String základ ze kterého je budována maska
   * @param with_percent boolean - má zakončit % ?
   * @return String
   */
  public String nextLikeMask(String reference, boolean with_percent) {
    int len;

    // The mask is one character longer than the reference; for "AB" and true it yields '___%'.
    len = reference == null ? 0 : reference.length();
    len++;
    StringBuffer SB = new StringBuffer();
    while (len > 0) {
      SB.append("_");
      len--;
    }
    if (with_percent)
      SB.append("%");
    return "'" + SB.toString() + "'";
  }

  /**
   * Napojení na browse jako loader a controller
   */
  public void attach() {
    // The previous loader and controller are kept so detach() can restore them.
    prevLoader = __b.getLoader();
    prevController = __b.getController();
    __b.setLoader(this);
    __b.setController(this);
  }

  /**
   * Obnovení původního loaderu a controlleru
   */
  public void detach() {
    __b.setLoader(prevLoader);
    __b.setController(prevController);
  }

  /**
   * Posun o úroveň výš
   */
  public void up() {
    if (level > 0 && iCanUp()) {
      __b.clearFilter();

      level--;
      // cascadeMove is true only during this refresh, so getWhere reads the cascade context only
      // for a level change and not for ordinary reloads.
      cascadeMove = true;
      goUp = true;
      resetWhere = true;
      __b.refreshData();
      cascadeMove = false;
      // The row remembered when descending from this level is restored after the reload.
      __b.scrollTo(rows[level], __b.colCurrent());
    }
  }

  /**
   * Posun o úroveň níž
   */
  public void down() {
    if (level < getMaxLevel() && iCanDown()) {
      // The row is remembered before the refresh, which replaces the rows and moves the cursor.
      rows[level] = __b.rowCurrent();

      __b.clearFilter();

      level++;
      resetWhere = true;
      cascadeMove = true;
      __b.refreshData();
      cascadeMove = false;
    }
  }

  public void home()
  {
    if (level > 0 && iCanUp())
    {
    __b.clearFilter();

    level = 0;
    resetWhere = true;
    cascadeMove = true;
    goUp = true;
    __b.refreshData();
    cascadeMove = false;
    __b.scrollTo(rows[level], __b.colCurrent());
  }
  }

  /**
   * Maximální úroveň zanoření
   * @return int
   */
  public int getMaxLevel() {
    return maxlevel;
  }

  /**
   * Zda je z aktuální pozice povoleno jít nahoru
   * @return boolean
   */
  public boolean iCanUp() {
    return true;
  }

  /**
   * Zda je z aktuální pozice povoleno jít dolů
   * @return boolean
   */
  public boolean iCanDown() {
    return true;
  }

  // Interface impl. iBrowseLoader

  /**
   * Přídavná WHERE klauzule pro iBrowseLoader
   * @param B cBrowse
   * @return String
   */
  public String iGetWhere(cBrowse B) {
    // The WHERE clause is rebuilt only once after a level change; other refreshes reuse the cached
    // lastWhere.
    boolean wOK = resetWhere;
    resetWhere = false;
    if (!wOK)
      return lastWhere;
    lastWhere = getWhere(B);
    return lastWhere;
  }

  /**
   * Sestavení WHERE klauzule, přetěžuje se v potomcích
   * @param B cBrowse
   * @return String
   */
  public String getWhere(cBrowse B){return null;}

  /**
   * Orderby for iBrowseLoader (NE iBrowseController!)
   * @param B cBrowse
   * @return String
   */
  public String iGetOrderBy(cBrowse B) {
    return "#ge[1]";
  }

  /**
   * Ovlivnění načítaného Objektu
   * @param B cBrowse
   */
  public void iSetObject(cBrowse B) {
  }

  // Interface impl. iBrowseController

  /**
   * Ovlivnění chování myši při MOUSE_CLICK
   * @param E MouseEvent
   * @return boolean
   */
  public boolean iOnMouseClicked(MouseEvent E) {
    return false;
  }

  /**
   * Ovlivnení chování myši při MOUSE_DOUBLE_CLICK
   * @param E MouseEvent
   * @return boolean
   */
  public boolean iOnMouseDblClicked(MouseEvent E) {
    // Double-clicking the first column descends one level; the click is always reported as
    // handled.
    if (level < getMaxLevel() && __b.colCurrent() == 0)
      down();
    return true;
  }

  /**
   * Ovlivnění operace scrollTo
   * @param rowid int - řádek
   * @param colid int  - sloupec
   * @return boolean
   */
  public boolean iOnScrollTo(int rowid, int colid) {
    return __b.iOnScrollTo(rowid, colid);
  }

  /**
   * Substring ošetřující null a pozice mimo rozsah
   * @param source String
   * @param beg int - začátek
   * @param rghtLimit int -konec
   * @return String
   */
  public String substr(String source,int beg,int rghtLimit) {
    int p;
    if (source == null)
      return null;
    p = source.length();
    // A start past the end is pulled back to the last character, so substr("ABC", 5, 9) gives "C".
    if (beg >= p) // pokud je překročena délka
      beg = (p - 1);
    if (beg < 0) // pokud je začátek menší než 0
      return "";
    if (rghtLimit > p) // pokud je konec větší než délka
      rghtLimit = p;
    // An empty or reversed range yields ""; substr("ABC", 2, 1) would otherwise throw.
    if (rghtLimit > 0 && beg < rghtLimit) // OK
      return source.substring(beg, rghtLimit);
    else // jinak
      return "";
  }

}
