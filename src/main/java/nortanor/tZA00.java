/*
 * Handles a browse of bookings, each keyed by a date and a time code. When it is created in a
 * browse, it registers itself as the browse cell editor and adds a toolbar button. Editing the
 * first column fills the editor with the time codes still free on the row's date. Validating a
 * time rejects it once that date's bookings reach the code's POCET in ZA00_1. Changing DATUM
 * clears CAS, so the time must be picked and checked again. The button opens the row's document,
 * or offers to create it when the row has no ROK.
 */
package nortanor;

import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cEdit;
import freelance.cForm;
import freelance.cUniEval;
import freelance.iBrowseEditor;

import java.awt.Component;

import juno.cDokForm;
import juno.cJunoEval;

public class tZA00 extends cUniEval implements iBrowseEditor {

    //--------------------------------- BROWSE ----------------------------------
    cBrowse browseRef;
    
    public void onCreate(String name) {
        super.onCreate(name);
        if (inBrowse()) {
            // The browse is kept for openZak and iOnEditCell; setEditor(this) routes cell editing
            // to iOnEditCell.
            browseRef=browse;
            browse.setMaxLength(browse.colID("DATUM"),10);
            browseRef.setEditor(this);

            browseRef.prepareToolbar(30);         

            // Toolbar
            cButton PB_ZAK;
            
            toolbarAdd(5,2,100,21,PB_ZAK=new cButton());
            PB_ZAK.setName("PB_ZAK");
            PB_ZAK.setText("Zakázka");
        }
    }

    //------------------------------ PRIVATE --------------------------------

    private static String sqlText(String s) {
        // Doubles single quotes so the value can sit inside a quoted SQL literal, e.g. O'B becomes
        // O''B; null stays null.
        return s==null ? null : s.replace("'","''");
    }
    
    void setTimeTable(cEdit editor) {
        String cas;
        ctDateTime datum;
        StringBuffer sb=new StringBuffer();
        boolean flag=false;

        datum=getDateTime("DATUM");
        // The time part is dropped before the date is turned into the SQL literal compared with
        // B.DATUM.
        datum.clearTime();
        
        // The subquery finds codes whose bookings on that date have reached the largest POCET; the
        // outer query returns every other code, including codes with no booking that day.
        sql.SqlImmeRows("SELECT KOD FROM ZA00_1 WHERE NOT KOD IN (" +
          "SELECT B.CAS FROM ZA00 B,ZA00_1 A WHERE B.CAS=A.KOD "+
          "AND B.DATUM="+ctDateTime.date2SQL(datum)+
          "GROUP BY B.CAS HAVING COUNT(B.CAS)>=MAX(A.POCET))",1,-1);
        
        // Builds a "~" separated list, and the flag stops a leading separator: codes 08 and 09
        // give "08~09", and no rows give an empty string.
        while (sql.result()) {
            if (flag) sb.append("~");
            else flag=true;
            sb.append(sql.SqlImmeNext());
            sql.fetchNext();
        } 

        cas=sb.toString();
        editor.setSelectOptions(cas,cas);
    }
    
    public void openZak(){
      int rok=cApplet.string2int(browseRef.getNamedColText("ROK"));
      String ddok=browseRef.getNamedColText("DDOK");
      String prefix=browseRef.getNamedColText("PREFIX");
      int cdok=cApplet.string2int(browseRef.getNamedColText("CDOK"));
      String rowid=browseRef.getNamedColText("ROWID");
      // ROK 0 with a ROWID means the row has no document yet, so the user is asked whether to
      // create one instead of editing it.
      if(rok==0 && !cApplet.nullStr(rowid)){
         if (applet.yesNoText("Zakázka dosud neexistuje, přejete si ji založit?")){
            cForm zakForm= cJunoEval.dokForm("ZA");
            // The new ZA form gets the row's ROWID before onNew and endAction run on its
            // evaluator.
            zakForm.getControl("ZA00_ROWID").setText(rowid);
            zakForm.uniEval.setForm(zakForm); // pouze pro nastaveni fcontently 
            zakForm.uniEval.onNew();
            zakForm.uniEval.endAction();
         }
         return;
      }
      cDokForm.edit(rok,ddok,prefix,cdok);
    }
    
    //------------------------------- cBrowse.iEditor ----------------------------------

    public boolean onValidate(String item) {
        if (!super.onValidate(item)) return false;

        if (item.equals("DATUM")) {
            // Clearing CAS makes the time be chosen and validated again against the new date.
            setText("CAS",null);
        }
        else if (item.equals("CAS")) {
            sql.SqlImme("SELECT POCET FROM ZA00_1 WHERE KOD='"+sqlText(getText())+"'",1);
            int pocet=sql.SqlImmeNextInt();
            sql.SqlImme("SELECT COUNT(*) FROM ZA00 WHERE DATUM="+ctDateTime.sDate2SQL(getText("DATUM"))+" AND CAS='"+sqlText(getText()) +"'",1);
            // The booking is rejected when the bookings of that date and time already fill the
            // POCET of the time code.
            if (sql.SqlImmeNextInt()>=pocet) {
                applet.okBox("Tento termín je již obsazen.","Chyba");
                return false;
            }
        }
        else if(item.equals("PB_ZAK")){
           openZak();
        }
        return true;
    }

    public boolean iOnEditCell(cBrowse browse1,Component editor) {
        // v prvnim sloupci nabidnu jen volne terminy
        if(browseRef.colCurrent()==1){
            // The evaluator is bound to the browse so that DATUM read in setTimeTable comes from
            // the current row.
            setBrowse(browseRef);
            setTimeTable((cEdit)editor);
            endAction();
        }
        return true;
    }
}
