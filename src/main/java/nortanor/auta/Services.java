/*
 * Builds an HTML page listing what is recorded about one car, found by VIN or by SC01 ID, plus
 * carmaker info fetched through a FastX call. The VIN and ID entry points each look up the missing
 * key and pass on to showAutoRelated(int,String). That method runs one batch of permission-gated
 * queries and adds a link for each that returns a value. The static lastOk flag is shared between
 * addLink and that method.
 */
package nortanor.auta;

import fastx.FastX;
import fastx.FastXSql;

import freelance.cApplet;
import freelance.cUniEval;

import juno.cJunoEval;

import nortanor.pa.PAApp;

// Shows what is recorded about a car (by VIN or SC01.ID), plus the carmaker info
public class Services {

  /**
   * Set by addLink whenever it appends a link; it is reset just before the service-order link, so
   * afterwards it tells only whether that query found anything.
   */
  static boolean lastOk;
  
  /**
   * Returns the readData of the carmakerinfo.xr call, or an empty string when the VIN is blank or
   * the call fails.
   */
  public static String CarmakerInfo( String VIN ){
    String res = "";
    if( !cApplet.nullStr(VIN) ) {
      FastX f = cApplet.fastX();
      f.DX("carmakerinfo.xr",cUniEval.par("VIN",VIN));
      if(f.ok()) res = f.readData;
    }
    return res;
  }
  
  public static void showAutoRelated( String VIN ){
    if( cApplet.nullStr(VIN) ) return;
    int SCID=0;
    String infCar = CarmakerInfo(VIN);
    if( !cApplet.nullStr(infCar) ) SCID=-1;
    FastXSql sql = cApplet.sql();

    // Single quotes are doubled so the VIN stays inside the SQL literal; only the first matching
    // row is read.
    sql.SqlImme("SELECT ID FROM SC01 WHERE VYR_CIS='"+VIN.replace("'","''")+"'",1);
    if( sql.result() ) {
      if( cApplet.nullStr(infCar) ) showAutoRelated(sql.SqlImmeNextInt(),null);
      else showAutoRelated(sql.SqlImmeNextInt(),infCar);
    }
    else {
      // No SC01 row: an error only when there is no carmaker info either, otherwise SCID -1 shows
      // that info alone.
      if( cApplet.nullStr(infCar) ) cApplet.errText("Záznam o voze nenalezen.");
      else showAutoRelated(-1,infCar);
    }
    
  }
  
  /**
   * Only a positive SCID builds the full page; otherwise just the carmaker info is set, or nothing
   * when it is blank.
   */
  public static void showAutoRelated( int SCID, String infCAR ){
    if( SCID>0 ) {
      FastXSql sql = cApplet.sql();
      
      // queries without access rights are replaced by one that returns nothing
      String[] batch = sql.SqlImmeBatch(
            "SELECT VYR_CIS,INFO FROM SC01 WHERE ID="+SCID+
            (cJunoEval.acmGranted("AUTA_EA|EA|") ? "~SELECT MAX(A_KOD) FROM EA01 WHERE SCID="+SCID+" HAVING MAX(A_KOD) IS NOT NULL": "~SELECT ROK1 FROM UC00 WHERE 1=2")+
            (cJunoEval.acmGranted("AUTA_EA|EB|") ? "~SELECT MAX(A_KOD) FROM EB01 WHERE SCID="+SCID+" HAVING MAX(A_KOD) IS NOT NULL": "~SELECT ROK1 FROM UC00 WHERE 1=2")+
            (cJunoEval.acmGranted("AUTA_PA|EP|") ? "~SELECT MAX(A.A_KOD) FROM PA01 A,PAAUTA B WHERE A.ID_AUTO=B.A_KOD AND B.SC_ID="+SCID+" HAVING MAX(A.A_KOD) IS NOT NULL": "~SELECT ROK1 FROM UC00 WHERE 1=2")+
            (cJunoEval.acmGranted("ES|ZA|") ? "~SELECT MAX(ROK) FROM ZA02 WHERE OBJEKT="+SCID+" HAVING MAX(ROK) IS NOT NULL": "~SELECT ROK1 FROM UC00 WHERE 1=2"));

      // batch[0] holds the SC01 row; batch[1] to batch[4] follow the order of the queries above.
      sql.SqlImmeSetBatchResult(batch[0]);
      String VIN = sql.SqlImmeNext();
      String SC01_INFO = sql.SqlImmeNext();
      
      String s = null;
      s = addLink(sql,batch[1],"Záznamy v evidenci nových vozů",s,"wtx:auta_ea01@@SCID="+SCID);
      s = addLink(sql,batch[2],"Záznamy v evidenci ojetých vozů",s,"wtx:auta_eb01@@SCID="+SCID);
      s = addLink(sql,batch[3],"Záznamy v evidenci pronájmů",s,"wtx:"+PAApp.getPronajmyBrowse()+"@@PA01.ID_AUTO IN (SELECT A_KOD FROM PAAUTA WHERE SC_ID="+SCID+")");
      // Reset here so lastOk reflects only the service-order query below.
      lastOk=false;
      s = addLink(sql,batch[4],"Servisní zakázky",s,"wtx:ZA01@@Z.OBJEKT="+SCID);
      if( lastOk ) s = cApplet.strcat(s, "<br>", "<a href=\"hp:ser2_zavin.hp&KOD="+htmlText(VIN)+"\">Zakázky - historie VIN</a>");
      if( !cApplet.nullStr(infCAR) ) s = cApplet.strcat(s, "<br>", infCAR);
      // s is still null only when no link was added and there is no carmaker info.
      if( s==null ) s = "<h2>Informace o voze "+"ID "+SCID+" neexistují nebo nejsou k dispozici</h2>";
      else s = "<h2>Evidované informace o voze"+" ID: "+SCID+", VIN: "+htmlText(VIN)+"</h2>"+(cApplet.nullStr(SC01_INFO)?"":SC01_INFO+"<br>")+s;
      cUniEval.setHtmlResult(s);
    }
    else if( !cApplet.nullStr(infCAR) ) cUniEval.setHtmlResult(infCAR);
  }
  
  public static void showAutoRelated( int SCID ) {
    FastXSql sql = cApplet.sql();
    // The leading 0 keeps the literal numeric, e.g. SCID 15 gives ID=015, which compares as 15.
    sql.SqlImme("SELECT VYR_CIS FROM SC01 WHERE ID=0"+SCID,1);
    if( sql.result() ) showAutoRelated(SCID, CarmakerInfo(sql.SqlImmeNext()));
    else showAutoRelated(SCID,null);
  }
  
  private static String htmlText(String v) {
    if( v==null ) return null;
    // The ampersand is replaced first so the entities added afterwards are not escaped again.
    return v.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&#39;");
  }
  
  /**
   * Points sql at one batch result and appends a link when its first value is non-empty; otherwise
   * returns s unchanged.
   */
  private static String addLink(FastXSql sql, String batchResult, String label, String s, String link) {
    sql.SqlImmeSetBatchResult(batchResult);
    if( !cApplet.nullStr(sql.SqlImmeNext()) ) {
      lastOk=true;
      s = cApplet.strcat(s, "<br>", "<a href=\""+link+"\">"+label+"</a>");
    }
    return s;
  }
  
}
