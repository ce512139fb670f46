/*
 * Builds the vehicle-search toolbar of a browse and turns its filter widgets into one SQL where
 * clause. In a browse, onCreate picks the table prefix EA0 from the browse name and fills six
 * combos from lookup queries. It then lays out three rows of event, equipment and discount edits,
 * and registers itself as listener and loader. A combo change, a search click, an extra-finder
 * search or a partner choice calls refreshSelect. That method rebuilds the shared where buffer and
 * queues run, which hands the buffer to the browse; iGetWhere merges it with the table's static
 * where on every load. onMenu dispatches document, report, tag, copy and partner commands on the
 * selected rows.
 */
package nortanor.auta;

import fastx.ctDateTime;

import freelance.PF;
import freelance.WTXTableModel;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cCheckBox;
import freelance.cChoice;
import freelance.cEdit;
import freelance.cLabel;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.iBrowseLoader;
import freelance.plus.scripting.JavaScripter;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import juno.ImageToolbar;
import juno.cJunoEval;
import juno.crm.fCRM_PARCOL;

import nortanor.tZA01;

public class tAUTA_EA01 extends cUniEval implements ItemListener,ActionListener,iBrowseLoader,Runnable {
 
    /**
     * Menu id for the bulk tag, copy and fleet-claim branch of onMenu.
     */
    static final int MSG_TAGS = 100000;
    /**
     * Menu id that opens records related to the current row's SCID.
     */
    public static final int MSG_RELS = 200001;
 
    cChoice UMISTENI, PRODAVAC;
    cChoice STAV_DOKLADU_SK, STAV_DOKLADU_VF;
    cChoice OSTATUS, SSTATUS;
    /**
     * Row n of the event filter: U holds the event code, DU the from-date and DDU the to-date;
     * addU assigns the slots in call order.
     */
    cEdit U1, U2, U3, DU1, DU2, DU3, DDU1, DDU2, DDU3;
    /**
     * The N checkboxes turn their row's condition into NOT IN. HIDDEN exists only when the access
     * right is granted, so code reads it with a null check.
     */
    cCheckBox NU1, NU2, NU3, HIDDEN, FREE;
    cEdit V1, V2, V3;
    cCheckBox NV1, NV2, NV3;
    cEdit S1, S2, S3;
    cCheckBox NS1, NS2, NS3;
    cButton SEARCH;
    cBrowse browseRef;
    /**
     * Layout cursor for toolbar placement; the add helpers place widgets at (cx,cy) and advance
     * cx.
     */
    int cx,cy;
    /**
     * Table prefix, "EA0" or "EB0"; every table name is built from it plus a digit, e.g. EA01 for
     * vehicles and EA06 for events.
     */
    String EA0;

    /**
     * Places a right-aligned label of width wl and a combo of width w, both 21 high, and advances
     * cx by wl+2+w+4. For example, cx=2, wl=115 and w=170 put the label at 2 and the combo at 119,
     * and leave cx at 293.
     */
    cChoice addCmb(String s, int wl, int w) {
        cLabel l1 = new cLabel(); l1.setHorizontalAlignment(SwingConstants.RIGHT);
        l1.setText(s);
        toolbarAdd(cx,cy,wl,21,l1);
        cx += (wl+2);
        cChoice cmb = new cChoice();
        toolbarAdd(cx,cy,w,21,cmb);
        cx+= (w+4);
        return cmb;
    }

    /**
     * Adds one event-filter row: a code edit, two date edits and a negating checkbox. Slots are
     * taken in order, so the first call fills U1/DU1/DDU1/NU1.
     */
    void addU() {
        cLabel l1 = new cLabel(); l1.setHorizontalAlignment(SwingConstants.RIGHT);
        int wl = 100;
        String sx;
        // Only the first row gets the full label; later rows show just their number.
        if (U1 == null) sx = "Událost/datum 1."; else if(U2 == null) sx=" 2."; else sx=" 3.";
        toolbarAdd(cx,cy,wl,21,l1); l1.setText(sx);
        cx+=wl;
        int w = 35;
        cEdit uda = new cEdit(); uda.ignoreModify();
        toolbarAdd(cx,cy,w,21,uda);
        // The code edit is bound to the event lookup, so its text is the event code that DU
        // compares with KUDA.
        uda.setRelationParams("AUTA_NZ190~0");
        cx+=w;
 
        w = 70;
        cEdit d1 = new cEdit(); d1.ignoreModify();
        toolbarAdd(cx,cy,w,21,d1);
        // The from and to dates are passed to DU as DAUD and DAUK bounds.
        d1.setType('D');
        cx+=w;
 
        cEdit d2 = new cEdit(); d2.ignoreModify();
        toolbarAdd(cx,cy,w,21,d2);
        d2.setType('D');
        cx += w;
 
        cCheckBox cb = new cCheckBox(); cb.getControl().setText("ne"); cb.ignoreModify();
        toolbarAdd(cx,cy,42,21,cb);
        // Stores the widgets in the first empty slot, checked through U1, U2 and U3.
        if (U1 == null) { U1 = uda; DU1 = d1; NU1 = cb; DDU1= d2; }
        else if (U2 == null) { U2 = uda; DU2 = d1; NU2 = cb; DDU2= d2; }
        else if (U3 == null) { U3 = uda; DU3 = d1; NU3 = cb; DDU3 = d2; }
    }

 
    /**
     * Adds one equipment-filter row of 100+50+42 pixels; its code edit feeds VY, and the slots
     * fill V1, V2, V3 in call order.
     */
    void addV() {
        cLabel l1 = new cLabel(); l1.setHorizontalAlignment(SwingConstants.RIGHT);
        l1.setText("Výbava");
        int wl = 100;
        toolbarAdd(cx,cy,wl,21,l1);
        cx+=wl;
        int w = 50;
        cEdit vyb = new cEdit(); vyb.ignoreModify();
        toolbarAdd(cx,cy,w,21,vyb);
        vyb.setRelationParams("AUTA_NZ129~0");
        cx+=w;
        cCheckBox cb = new cCheckBox(); cb.getControl().setText("ne"); cb.ignoreModify();
        toolbarAdd(cx,cy,42,21,cb);
        if (V1 == null) { V1 = vyb; NV1 = cb; }
        else if (V2 == null) { V2 = vyb; NV2 = cb; }
        else if (V3 == null) { V3 = vyb; NV3 = cb; }
    }
 
    /**
     * Adds one discount-filter row laid out like addV; its code edit feeds SL, and the slots fill
     * S1, S2, S3 in call order.
     */
    void addS() {
        cLabel l1 = new cLabel(); l1.setHorizontalAlignment(SwingConstants.RIGHT);
        l1.setText("Sleva");
        int wl = 100;
        toolbarAdd(cx,cy,wl,21,l1);
        cx+=wl;
        int w = 50;
        cEdit sle = new cEdit(); sle.ignoreModify();
        toolbarAdd(cx,cy,w,21,sle);
        sle.setRelationParams("AUTA_NZ173~0");
        cx+=w;
        cCheckBox cb = new cCheckBox(); cb.getControl().setText("ne"); cb.ignoreModify();
        toolbarAdd(cx,cy,42,21,cb);
        if (S1 == null) { S1 = sle; NS1 = cb; }
        else if (S2 == null) { S2 = sle; NS2 = cb; }
        else if (S3 == null) { S3 = sle; NS3 = cb; }
    }

    /**
     * Maps a status name shown in the combo to its code, so statCond can turn the selected text
     * back into a code. If two rows share a name, the later row wins.
     */
    HashMap SSTAT = new HashMap();
    HashMap OSTAT = new HashMap();
    /**
     * Source of the model, body, engine, fuel, gearbox and year criteria read by
     * autoFindExtra_Search.
     */
    tAutoFindExtra EXTRA;
    /**
     * Builds the toolbar only when hosted in a browse; otherwise every widget field stays null.
     */
    public void onCreate(String name) {
        super.onCreate(name);
        if (inBrowse()) {
        // The prefix must be set before the queries below, because they concatenate it into table
        // names.
        if (browse.getName().toUpperCase().equals("AUTA_EB01")) EA0 = "EB0"; else EA0 = "EA0";
 
        browseRef = browse;
        browseRef.allowORDER_AND_FIND = "*";
        browse.deleteRowDisabled = false;
        browse.addRowDisabled = false;
        browse.prepareToolbar(148);
        // The first combo row sits at y=2 and the second at y=25; the filter rows below are spaced
        // 23 apart.
        cx = cy = 2;
        SSTATUS = addCmb("Status",115,170);
        UMISTENI = addCmb("Umístění",90,170);
        STAV_DOKLADU_SK = addCmb("Stav dokladu",100,170);
 
        cx = 2; cy = 25;
        OSTATUS = addCmb("Stav obch. jednání",115,170);
        PRODAVAC = addCmb("Prodejce",90,170);
        STAV_DOKLADU_VF = addCmb("Stav dokladů VF",100,170);

        UMISTENI.addItem("Vše");
        // Each entry's text joins code and name with " : "; refreshSelect splits it on that
        // separator and uses the first token as the code.
        sql.SqlImmeRows("SELECT DISTINCT KOD ## ' : ' ## NAZEV FROM NZ172 ORDER BY 1",1,-1);
        while (sql.result()) {
            UMISTENI.addItem(sql.SqlImmeNext());
            sql.fetchNext();
        }
        PRODAVAC.addItem("Vše");
        // Lists only sellers referenced by some vehicle's KOSO, so the combo never offers a seller
        // without vehicles.
        sql.SqlImmeRows("SELECT DISTINCT A.KOD ## ' : ' ## A.PRIJMENI ## ' ' ## A.JMENO FROM NZ401 A,"+EA0+"1 B WHERE A.KOD=B.KOSO ORDER BY 1",1,-1);
        while (sql.result()) {
            PRODAVAC.addItem(sql.SqlImmeNext());
            sql.fetchNext();
        }
        // Item order matters: refreshSelect switches on the selected index, where 0 means no
        // filter and 1 to 4 select the document cases.
        STAV_DOKLADU_SK.addItem("Vše");
        STAV_DOKLADU_SK.addItem("Bez dokladu");
        STAV_DOKLADU_SK.addItem("Příjemka");
        STAV_DOKLADU_SK.addItem("Výdejka");
        STAV_DOKLADU_SK.addItem("Oboje");

        // Indices 1 to 3 match the cases of the invoice switch in refreshSelect.
        STAV_DOKLADU_VF.addItem("Vše");
        STAV_DOKLADU_VF.addItem("Bez dokladu");
        STAV_DOKLADU_VF.addItem("Jen zálohová faktura");
        STAV_DOKLADU_VF.addItem("Konečná faktura");

        SSTATUS.addItem("Vše");
        // Ordered by PORADI, the same rank statCond uses to exclude vehicles that reached a later
        // status.
        sql.SqlImmeRows("SELECT KOD,NAZEV FROM NZ219 WHERE TYP='S' ORDER BY PORADI",2,-1);
        String key;
        while (sql.result()) {
            key = sql.SqlImmeNext();
            String val = sql.SqlImmeNext();
            SSTAT.put(val,key);
            SSTATUS.addItem(val);
            sql.fetchNext();
        }
        OSTATUS.addItem("Vše");
        sql.SqlImmeRows("SELECT KOD,NAZEV FROM NZ219 WHERE TYP='O' ORDER BY PORADI",2,-1);
        while (sql.result()) {
            key = sql.SqlImmeNext();
            String val = sql.SqlImmeNext();
            OSTAT.put(val,key);
            OSTATUS.addItem(val);
            sql.fetchNext();
        }
        EXTRA = tAutoFindExtra.create(browse.getForm(),true);

        // Three columns at x=19, 285 and 561; rows at y=48, 71 and 94 hold the events, equipment
        // and discounts.
        cx = 19; cy = 48; addU();
        cx = 285; addU();
        cx = 561; addU();
        cx = 19; cy = 48 + 23; addV();
        cx = 285; addV();
        cx = 561; addV();
        cx = 19;   cy = 48+23+23; addS();
        cx = 285; addS();
        cx = 561; addS();

        SEARCH = new cButton();
        SEARCH.setText("Vyhledat vozy");
        // The search button and the checkboxes form the last row at y=117.
        toolbarAdd(119,117,175,21,SEARCH);
        SEARCH.addActionListener(this);

        // Without the right, HIDDEN stays null and refreshSelect always limits the list to rows
        // where HIDDEN_USR is null.
        if (cJunoEval.acmGranted("AUTA_EA|HIDDEN_EA|")) {
            HIDDEN = new cCheckBox();
            HIDDEN.getControl().setText("Zobrazit i skryté");
            toolbarAdd(295,117,175,21,HIDDEN);
            HIDDEN.ignoreModify();
        }

        FREE = new cCheckBox();
        FREE.getControl().setText("Zobrazit jen volné");
        toolbarAdd(470,117,175,21,FREE);
        FREE.ignoreModify();

        // The filter toolbar is wrapped in a collapsible section at the top, with the photo
        // toolbar below it, and the pair replaces the browse toolbar.
        cBrowse.ToolbarPane tp = browse.getToolbarPane();
        JPanel top = new JPanel();
        top.setLayout(new BorderLayout());
        PF.GenSection sect;
        top.add(sect = new PF.GenSection("Výběr vozů",tp),"North");
        sect.open();

        ImageToolbar tf = new ImageToolbar(browse,cApplet.APP+"/"+EA0+"1_","AUTA_EA|EA|");
        // Photos are keyed by the browse's A_KOD column.
        tf.KEY_COLUMN = "A_KOD";
        top.add(new PF.GenSection("Fotografie vozu",tf),"Center");
        browse.setToolbar(top,false);

        // From here the browse asks this object for its where and order on every load, through
        // iGetWhere and iGetOrderBy.
        browse.setLoader(this);
        // Listeners are added only after the combos are filled, so filling them does not trigger
        // refreshSelect.
        for (cChoice c : new cChoice[]{SSTATUS,UMISTENI,STAV_DOKLADU_SK,OSTATUS,PRODAVAC,STAV_DOKLADU_VF}) c.addItemListener(this);
        }
        // Outside a browse the combos stay null, so only a browse that is no picker refreshes its select.
        if (inBrowse() && getPasteTargetForm() == null) refreshSelect();
    }
 
 
    /**
     * Handles browse menu commands; variants that are not recognised, and ids not listed, go to
     * the superclass.
     */
    public boolean onMenu(cMenu menu) {
        switch (menu.menuId) {
        case MSG_RELS: Services.showAutoRelated(getInt("SCID")); return true;
        case 27:
          {
            if ("protokol".equals(menu.getVariant())) {
                // Looks for a stored protocol document of type PPR or PRV linked through DMSA. The
                // leading "0" keeps the SQL valid when A_KOD is empty; "15" becomes 015.
                sql.SqlImme("SELECT B.A_KOD FROM MRDETAIL B,"+EA0+"1 A, MRTYP C WHERE B.ROOT=A.DMSA AND B.TYP=C.TKOD AND C.ZKR IN ('PPR','PRV') AND A.A_KOD=0"+browse.getNamedColText("A_KOD"),1);
                // When a stored document exists, it opens the first one found and does not
                // generate a new one.
                if (sql.result()) cApplet.hp("../../dms/forms/show_dok.hp"+par("A_KOD",sql.SqlImmeNextInt()));
                else 
                    {
                      String zak= "";
                      // If the vehicle has a PARO value, the user can choose the leasing-company
                      // variant, which sends ZAK_LEAS=A.
                      if (!nullStr(browse.getNamedColText("PARO"))) {
                            if (cApplet.yesNoText("Chcete tisknout protokol pro leasingovou společnost?")) zak = "A";
                      }
                      cApplet.hp("dms","ea_protokol.hp"+
                         par("EAB",EA0.substring(0,2))+
                         par("EA01_AKOD",browse.getNamedColText("A_KOD"))+
                         par("ZAK_LEAS",zak));
                    }
                return true;
            }
            else 
            if ("rekap".equals( menu.getVariant())) {
                wro("auta_rekap.wro"+par("input","Y")+par("A_KOD",browse.getNamedColText("A_KOD"))+par("EA0",EA0));
                return true;
            }
            else if ("smlouva".equals( menu.getVariant())) {
                   // Contract documents of type BPR or PRO with state X are excluded; only the
                   // first match is opened, and nothing happens when none is found.
                   sql.SqlImme("SELECT B.A_KOD FROM MRDETAIL B,"+EA0+"1 A, MRTYP C WHERE B.ROOT=A.DMSA AND B.TYP=C.TKOD AND C.ZKR IN ('BPR','PRO') AND (B.STAV!='X' OR B.STAV IS NULL) AND A.A_KOD=0"+getInt("A_KOD"),1);
                   if (sql.result()) cApplet.hp("../../dms/forms/show_dok.hp"+par("A_KOD",sql.SqlImmeNextInt()));
                   return true;
            }
            else if ("dodatky".equals( menu.getVariant())) {
                // Opens every addendum of type DOD or DOS, one viewer per row.
                sql.SqlImmeRows("SELECT B.A_KOD FROM MRDETAIL B,"+EA0+"1 A, MRTYP C WHERE B.ROOT=A.DMSA AND B.TYP=C.TKOD AND C.ZKR IN ('DOD','DOS') AND A.A_KOD=0"+getInt("A_KOD"),1,-1);
                while (sql.result()) {
                      cApplet.hp("../../dms/forms/show_dok.hp"+par("A_KOD",sql.SqlImmeNextInt()));
                      sql.fetchNext();
                }
                return true;
            }
            else {
                // Generic variants carry a target after a prefix: "hp:" and "dx:" strip 3
                // characters and "wro:" strips 4. The target receives the selected rows' A_KOD
                // values joined by commas, plus EA0.
                String s = menu.getVariant();
                if (!nullStr(s)) {
                    if (s.startsWith("hp:")) {
                        hp( s.substring(3,s.length())+
                            par("A_KOD",browse.selectedValues("A_KOD",","))+
                            par("EA0",EA0));
                        return true;
                    }
                    else if (s.startsWith("dx:")) {
                        applet.viewdx( s.substring(3,s.length())+
                            par("A_KOD",browse.selectedValues("A_KOD",","))+
                            par("EA0",EA0));
                        return true;
                    }
                    else if (s.startsWith("wro:")) {
                        wro( s.substring(4,s.length())+
                            par("input","Y")+
                            par("A_KOD",browse.selectedValues("A_KOD",",")+par("EA0",EA0)));
                        return true;
                    }
                }
            }
          } return super.onMenu(menu);
	  
 	      case 32:
			// Opens the vehicle detail form for the current prefix, auta_ea01 or auta_eb01, keyed
			// by A_KOD.
			browse.openPF("auta_"+EA0.toLowerCase()+"1" , "A_KOD", "A_KOD"); return true;
        case MSG_TAGS: 
            // Both branches below act on every selected row's A_KOD, joined by commas.
            String ids = browse.selectedValues("A_KOD", ",");
            String variant = menu.getVariant(); 
            if (variant.startsWith("xAutaCopy")) {
                // Labels, field names, defaults and types are parallel lists split on "~". The
                // defaults tick equipment and discount copying and set one copy per vehicle.
                String labels_inp = "Kopírovat výbavu~Kopírovat částky~Kopírovat slevy~Kopírovat události~Počet kopií každého vozu";
                String field_inp =  "EA02~EA03~EA05~EA06~COUNT";
                String default_inp =   "A~~A~~1";
                String type_inp = ":x~:x~:x~:x";
                String title_inp = "Zkopírovat vybrané vozy";
                String label_right_inp = "<html><b>Tip:</b> funkce umožňuje zkopírovat jeden nebo více označených vozů jednou nebo vícekrát.";
                String data_inp = par("File", "auta_events.xr") + AutaAkce.ea0(browse) + par("sCo",defStr(variant)) + 
                                   par("IDS",defStr(ids))+par("_act","xAutaCopy");
                if (applet.inputFX(title_inp, labels_inp,field_inp, default_inp,type_inp, 
                        "dx",data_inp,label_right_inp)) {
                   // Refreshes only when the server call reports success; a cancelled dialog
                   // leaves the browse untouched.
                   if (cApplet.fastX().ok()) browse.refreshData();                
                }                
            } else if("fleet_claim".equals(variant)){
                // Loads the script from the local folder first and falls back to the shared one.
                byte[] ba = cApplet.loadFastXURL("nortanor_loc/fleet_claim.vbs");   
                if (ba == null) ba = cApplet.loadFastXURL("nortanor/fleet_claim.vbs");
                String scr = new String(ba);
                cJunoEval.runWScript(new JavaScripter(scr).runSubscript());
            } else {
                // A bulk tag change with add and remove fields plus an all-records checkbox; the
                // result shows how many records changed.
                String labels_inp = "Doplnit do tagů~Odebrat z tagů~Všechny záznamy";
                String field_inp = "ADD~DEL~ALL";
                String default_inp = "";
                String type_inp = "~~:x";
                String title_inp = "Hromadná změna tagů";
                String label_right_inp = "<html><b>Tip:</b> chcete-li tagy vyprázdnit, zapište do dolního pole znak %.";
                String data_inp = par("File", "auta_events.xr") + AutaAkce.ea0(browse) + par("IDS", defStr(ids)) + par("_act", "setTags");
                if (applet.inputFX(title_inp, labels_inp,field_inp, default_inp,type_inp, "dx",data_inp,label_right_inp)) {
                   if (cApplet.fastX().ok()) {
                      // readData holds the server's count of updated records.
                      cApplet.okBox("Počet upravených záznamů: "+cApplet.fastX().readData+".","Informace");
                      browse.refreshData();
                   }                
                }
            }
            return true;
        case 100009:
          {
            // S picks partners to filter on and RS clears the filter; any other variant is passed
            // to the standard partner operations on PARU.
            String v = menu.getVariant();
            if (v.equals("S")) setPARCOL(fCRM_PARCOL.selectPartners());
            else if (v.equals("RS")) setPARCOL(null);
            else fCRM_PARCOL.stdOperations(browseRef, v,"PARU");
            return true;
          }
        } return super.onMenu(menu);
    } 
 
    /**
     * Appends the condition for one status combo: st "O" reads OSTATUS and INF_VOLNE, anything
     * else reads SSTATUS and the event history. The combo's first entry adds nothing.
     */
    void statCond(StringBuffer whr,String st) {
        boolean isOSTAT = "O".equals(st);
        String eml = isOSTAT ? OSTATUS.getText() : SSTATUS.getText();
        String tk; // typ
        // tk selects column KST2 of NZ190 for business state or KST1 for status.
        if (isOSTAT) tk = "2"; else tk = "1";

        if (!"Vše".equals(eml)) {
            java.util.HashMap stt = isOSTAT ? OSTAT : SSTAT;
            String skod = (String)stt.get(eml);
            if (whr.length() > 0) whr.append(" AND ");
            if (isOSTAT) {
                if ("VOL".equals(skod)) {
                    // For VOL, a vehicle qualifies when it is marked VOL with no reservation or an
                    // expired one, or when INF_VOLNE is empty.
                    whr.append("((" + EA0 + "1.INF_VOLNE='VOL' AND (INF_REZDO IS NULL OR INF_REZDO<#now[])) OR " + EA0 + "1.INF_VOLNE IS NULL)");
                }
                else if ("REZ".equals(skod)) {
                    // AND binds tighter than OR here, so this reads REZ, or VOL with a reservation
                    // date still in the future.
                    whr.append("(" + EA0 + "1.INF_VOLNE='REZ' OR " + EA0 + "1.INF_VOLNE='VOL' AND " + EA0 + "1.INF_REZDO>#now[])");
                }
                else whr.append("(" + EA0 + "1.INF_VOLNE='" + skod + "')");
                return;
            }
            // For EVI and VOL, a vehicle qualifies when no event valid now maps to a different
            // status. A vehicle with no events therefore matches as well.
            if (",EVI,VOL,".indexOf(","+skod+",") != -1) {
                whr.append(EA0 + "1.A_KOD NOT IN (SELECT A.A_KOD FROM " + EA0 + "6 A,NZ190 B WHERE "+
                           "A.KUDA=B.KOD AND B.KST"+tk+"<>'" + skod + "' AND "+
                           "(A.DAUD<=#now[] OR A.DAUD IS NULL) AND (A.DAUK>=#now[] OR A.DAUK IS NULL))");
            } else {
                // Otherwise the vehicle needs an event valid now that maps to the chosen status,
                // and no event valid now whose status has a higher PORADI. For example, status
                // ranks 1<2<3 with 2 chosen exclude vehicles already at 3.
                whr.append(EA0 + "1.A_KOD     IN (SELECT A.A_KOD FROM " + EA0 + "6 A,NZ190 N WHERE "+
                           "A.KUDA=N.KOD AND N.KST"+tk+"='"+skod + "' AND " +
                           "(A.DAUD<=#now[] OR A.DAUD IS NULL) AND (A.DAUK>=#now[] OR A.DAUK IS NULL)) AND ");
                // bere se aktualni stav, neva zda je evidovano
                whr.append(EA0 + "1.A_KOD NOT IN (SELECT A_KOD FROM " + EA0 + "6 WHERE "+
                           "KUDA IN (SELECT A.KOD FROM NZ190 A,NZ219 S WHERE " +
                           "A.KST"+tk+"=S.KOD AND S.TYP='" + st + "' AND S.PORADI>" +
                           "(SELECT PORADI FROM NZ219 WHERE KOD = '"+skod+"')) AND "+
                           "(DAUD<=#now[] OR DAUD IS NULL) AND (DAUK>=#now[] OR DAUK IS NULL))");
            }
        }
    }

    public void itemStateChanged(ItemEvent evt) {
        // Only SELECTED events count, so the deselect event of the previous item does not cause a
        // second refresh.
        if (evt.getStateChange()==ItemEvent.SELECTED || (evt.getSource() == SEARCH)) refreshSelect();
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == SEARCH) refreshSelect();
    }

    /**
     * Criteria copied from EXTRA; null means no filter. After autoFindExtra_Search, at most one of
     * VERZE, PROVEDENI, MODEL, ZMODEL and VYROBCE is set.
     */
    String VYROBCE;
    String ZMODEL;
    String MODEL;
    String PROVEDENI;
    String ROK1;
    String ROK2;
    String KAROSERIE;
    String MOTOR;
    String PALIVO;
    String PREVODOVKA;
    String VERZE;
 
    /**
     * Shared by refreshSelect, which writes it, run, and iGetWhere, which read it. It stays null
     * until the first refresh.
     */
    StringBuffer where;
    /**
     * Rebuilds the whole where from scratch on each call, so filters are never carried over from
     * an earlier search. The first clause is always present, so each later clause is joined with "
     * AND ".
     */
    void refreshSelect() {
        where = new StringBuffer();
        if (HIDDEN != null && HIDDEN.getControl().isSelected())
            where.append("1=1");
        else 
            where.append("("+EA0+"1.HIDDEN_USR IS NULL)");
 
        if (FREE != null && FREE.getControl().isSelected()) {
            if (where.length() > 0) where.append(" AND ");
            where.append("("+EA0+"1.INF_VOLNE IN ('VOL','REZ'))");
        } else {
            if (where.length() > 0) where.append(" AND ");
            where.append("1=1");
        }
        // Keeps vehicles whose latest event that has a location (the highest DAUD among rows with
        // KUMI) carries the chosen location code.
        String eml = UMISTENI.getText();
        if (!"Vše".equals(eml)) {
            String[] stk = cApplet.strTokenize(eml," : ");
            if (where.length() > 0) where.append(" AND ");
            where.append("("+EA0+"1.A_KOD IN (SELECT DISTINCT A.A_KOD FROM "+EA0+"6 A WHERE "+EA0+"1.A_KOD=A.A_KOD AND KUMI='"+sqlStr(stk[0])+"' AND "+
              "A.DAUD=(SELECT MAX(B.DAUD) FROM "+EA0+"6 B WHERE "+EA0+"1.A_KOD=B.A_KOD AND B.KUMI IS NOT NULL)))");
        }
        eml = PRODAVAC.getText();
        if (!"Vše".equals(eml)) {
            // The seller code is the token before " : " and is matched against KOSO.
            String[] stk = cApplet.strTokenize(eml," : ");
            if (where.length() > 0) where.append(" AND ");
            where.append("("+EA0+"1.KOSO='"+sqlStr(stk[0])+"')");
        }
 
        int statDokla = STAV_DOKLADU_SK.getSelectedIndex();
        if (statDokla > 0) {
            if (where.length() > 0) where.append(" AND ");
            // 1: no P or V document; 2: P but no V; 3: V but no P; 4: both.
            switch (statDokla)
            {
            case 1: // bezdokladu
                where.append("("+EA0+"1.A_KOD NOT IN (SELECT A_KOD FROM "+EA0+"4 WHERE TYP_D IN ('P','V')))");
                break;
            case 2: // jenprijemky
                where.append("(("+EA0+"1.A_KOD IN (SELECT A_KOD FROM "+EA0+"4 WHERE TYP_D='P')) AND ("+EA0+"1.A_KOD NOT IN (SELECT A_KOD FROM "+EA0+"4 WHERE TYP_D='V')))");
                break;
            case 3:// jenvydejky
                where.append("(("+EA0+"1.A_KOD IN (SELECT A_KOD FROM "+EA0+"4 WHERE TYP_D='V')) AND ("+EA0+"1.A_KOD NOT IN (SELECT A_KOD FROM "+EA0+"4 WHERE TYP_D='P')))");
                break;
            case 4: // obe
                where.append("(("+EA0+"1.A_KOD IN (SELECT A_KOD FROM "+EA0+"4 WHERE TYP_D='P')) AND ("+EA0+"1.A_KOD IN (SELECT A_KOD FROM "+EA0+"4 WHERE TYP_D='V')))");
                break;
            default:
                where.append("1=1");
            }
        }

        statDokla = STAV_DOKLADU_VF.getSelectedIndex();
        if (statDokla > 0) {
            if (where.length() > 0) where.append(" AND ");
            // 1: none of types Z, D, L, F, U, I; 2: some Z or D but no L, F, U or I; 3: at least
            // one L, F, U or I.
            switch (statDokla)
            {
            case 1: // bezdokladu
                where.append("("+EA0+"1.A_KOD NOT IN (SELECT A_KOD FROM "+EA0+"4 WHERE TYP_D IN ('Z','D','L','F','U','I')))");
                break;
            case 2: // jenzalohova
                where.append("(("+EA0+"1.A_KOD IN (SELECT A_KOD FROM "+EA0+"4 WHERE TYP_D IN ('Z','D'))) AND ("+EA0+"1.A_KOD NOT IN (SELECT A_KOD FROM "+EA0+"4 WHERE TYP_D IN ('L','F','U','I'))))");
                break;
            case 3:// konecna
                where.append("("+EA0+"1.A_KOD IN (SELECT A_KOD FROM "+EA0+"4 WHERE TYP_D IN ('L','F','U','I')))");
                break;
            default:
                where.append("1=1");
            }
        }

        statCond(where,"O");
        statCond(where,"S");
        // The most specific model level wins. VERZE and PROVEDENI become conditions on NZ137
        // itself in qtext, while MODEL, ZMODEL and VYROBCE add their own subquery through NZ192
        // and NZ136.
        String qtext = null;
        if (this.VERZE != null) qtext= "KOD='"+sqlStr(this.VERZE)+"'";
        else
        if (this.PROVEDENI != null) qtext = "KPRO='"+sqlStr(this.PROVEDENI)+"'";
        else
        if (MODEL != null)
        {
            if (where.length() > 0) where.append(" AND ");
            where.append(EA0+"1.KMOD IN (SELECT A.KOD FROM NZ137 A,NZ192 B WHERE A.KPRO=B.KOD AND B.KZNA='"+sqlStr(MODEL)+"')");
        }
        else
        if (ZMODEL != null) 
        {
            if (where.length() > 0) where.append(" AND ");
            where.append(EA0+"1.KMOD IN (SELECT A.KOD FROM NZ137 A,NZ192 B,NZ136 C WHERE A.KPRO=B.KOD AND B.KZNA=C.KOD AND C.KZMO='"+sqlStr(ZMODEL)+"')");
        }
        else
        if (VYROBCE != null) 
        {
            if (where.length() > 0) where.append(" AND ");
            where.append(EA0+"1.KMOD IN (SELECT A.KOD FROM NZ137 A,NZ192 B,NZ136 C WHERE A.KPRO=B.KOD AND B.KZNA=C.KOD AND C.KOZN='"+sqlStr(VYROBCE)+"')");
        }
 
        // Each set criterion is ANDed into qtext, which starts as "" when no model level set it.
        if (KAROSERIE != null) {
            if (qtext != null) qtext += " AND "; else qtext = "";
            qtext += "KTKA='"+sqlStr(KAROSERIE)+"'";
        }
        if (MOTOR != null) {
            if (qtext != null) qtext += " AND "; else qtext = "";
            qtext += "KMOT='"+sqlStr(MOTOR)+"'";
        }
        if (PREVODOVKA != null) {
            if (qtext != null) qtext += " AND "; else qtext = "";
            // PREVODOVKA must hold at least two characters: the first is matched to TPRE and the
            // second to PSTU.
            qtext += "TPRE='"+sqlStr(PREVODOVKA.substring(0,1))+"' AND PSTU='"+sqlStr(PREVODOVKA.substring(1,2))+"'";
        }
        if (PALIVO != null) {
            if (qtext != null) qtext += " AND "; else qtext = "";
            qtext += "KMOT IN (SELECT KOD FROM NZ122 WHERE TYPA='"+sqlStr(PALIVO)+"'"+")";
        }
        if (ROK1 != null) {
            if (qtext != null) qtext += " AND "; else qtext = "";
            qtext += "ROKM>='"+sqlStr(ROK1)+"'";
        }
        if (ROK2 != null) {
            if (qtext != null) qtext += " AND "; else qtext = "";
            qtext += "ROKM<='"+sqlStr(ROK2)+"'";
        }
        // Every qtext condition applies to the model table, so the vehicle must have a KMOD among
        // the matching NZ137 rows.
        if (qtext!=null) {
           if (where.length() > 0) where.append(" AND ");
           where.append(EA0+"1.KMOD IN (SELECT KOD FROM NZ137 WHERE "+qtext+")");
        }
      {
       StringBuffer wr = new StringBuffer();
       // All three event rows are ANDed together; a row with an empty code adds nothing, even when
       // its dates are filled.
       DU(wr,U1.getText(), DU1.getText(),DDU1.getText(), NU1.getState());
       DU(wr,U2.getText(), DU2.getText(),DDU2.getText(), NU2.getState());
       DU(wr,U3.getText(),DU3.getText(),DDU3.getText(),NU3.getState());
       if (wr.length() > 0) {
         if (where.length() > 0) where.append(" AND ");
         where.append("(");
         where.append(wr);
         where.append(")");
         wr.setLength(0);
       }
      }

      {
       StringBuffer wr = new StringBuffer();
       VY(wr,V1.getText(), NV1.getState());
       VY(wr,V2.getText(), NV2.getState());
       VY(wr,V3.getText(), NV3.getState());
       if (wr.length() > 0) {
          if (where.length() > 0) where.append(" AND ");
          where.append("(");
          where.append(wr);
          where.append(")");
          wr.setLength(0);
       }
      }

      {
       StringBuffer wr = new StringBuffer();
       SL(wr,S1.getText(), NS1.getState());
       SL(wr,S2.getText(), NS2.getState());
       SL(wr,S3.getText(), NS3.getState());
       if (wr.length() > 0) {
          if (where.length() > 0) where.append(" AND ");
          where.append("(");
          where.append(wr);
          where.append(")");
          wr.setLength(0);
       }
      }

     // The partner condition from setPARCOL, or null when no partner filter is set.
     if (whCol != null) {
          if (where.length() > 0) where.append(" AND ");
          where.append(whCol);
     }
 
     // The query runs later in run, queued on the event thread; the wait cursor shows until run
     // resets it.
     browseRef.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
     SwingUtilities.invokeLater(this);
  }
 
     /**
      * Appends one event condition: the vehicle has (or, with bezu, lacks) an event with code
      * UDALOST. A from-date requires the event to start on or after it. A to-date requires a start
      * on or before it and an end that is empty or not before it.
      */
     void DU(StringBuffer where,String UDALOST,String DAUD,String DAUK,boolean bezu) {
         if (!nullStr(UDALOST))
         {
             if (where.length() > 0) where.append(" AND ");
             String cn = bezu ? " NOT " : "";
             where.append(EA0+"1.A_KOD "+cn+" IN (SELECT DISTINCT A_KOD FROM "+EA0+"6 WHERE KUDA='"+UDALOST.replace("'", "''")+"' ");
             if (!nullStr(DAUD))
                 where.append(" AND ( #datepart[DAUD]>="+ctDateTime.sDate2SQL(DAUD)+")");
             if (!nullStr(DAUK))
                 where.append(" AND ( #datepart[DAUD]<="+ctDateTime.sDate2SQL(DAUK)+") AND (DAUK IS NULL OR #datepart[DAUK]>="+ctDateTime.sDate2SQL(DAUK)+")");
             where.append(")");
         }
     }
 
     private static String sqlStr(String s) {
         // Doubles single quotes, so O'B becomes O''B; s must not be null.
         return s.replace("'", "''");
     }
 
     /**
      * Appends one equipment condition on table 2 with KVYB; an empty code adds nothing.
      */
     void VY(StringBuffer where,String KVYB,boolean bezu) {
         if (!nullStr(KVYB))
         {
             if (where.length() > 0) where.append(" AND ");
             String cn = bezu ? " NOT " : "";
             where.append(EA0+"1.A_KOD "+cn+" IN (SELECT DISTINCT A_KOD FROM "+EA0+"2 WHERE KVYB='"+KVYB.replace("'", "''")+"')");
         }
     }
 
     /**
      * Appends one discount condition on table 5 with KSLE; an empty code adds nothing.
      */
     void SL(StringBuffer where,String KV,boolean bezu) {
         if (!nullStr(KV))
         {
             if (where.length() > 0) where.append(" AND ");
             String cn = bezu ? " NOT " : "";
             where.append(EA0+"1.A_KOD "+cn+" IN (SELECT DISTINCT A_KOD FROM "+EA0+"5 WHERE KSLE='"+KV.replace("'", "''")+"')");
         }
     }
 
     /**
      * Runs on the event thread after refreshSelect. It applies the current where with no explicit
      * order, then resets the cursor.
      */
     public void run() {
         browseRef.refreshWithWhereAndOrder(where.toString(),null);
         browseRef.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
     }
 
     /**
      * Clears all five model-hierarchy fields, then takes only the most specific level EXTRA
      * provides, so refreshSelect never combines two levels. Years and the other criteria are read
      * whatever level was found.
      */
     public void autoFindExtra_Search() {
         VERZE = 
         this.PROVEDENI = 
         MODEL =
         ZMODEL =
         VYROBCE = null;                
         VERZE = EXTRA.getVERZE();
         if (VERZE == null)
         {
          PROVEDENI=  EXTRA.getPROVEDENI();
          if (PROVEDENI == null) {
           MODEL = EXTRA.getMODEL();
           if (MODEL == null) {
            ZMODEL = EXTRA.getZMODEL();
            if (ZMODEL == null)
               VYROBCE = EXTRA.getVYROBCE();
           }
          }
         }
         ROK1 = EXTRA.getROK1();
         ROK2 = EXTRA.getROK2(); 

             KAROSERIE = EXTRA.getKAROSERIE();
             MOTOR = EXTRA.getMOTOR();
             PALIVO = EXTRA.getPALIVO();
             PREVODOVKA = EXTRA.getPREVODOVKA();
         refreshSelect();
     }

    /**
     * Merges the toolbar filter with the table's static where, skipping the static part when it
     * already appears as text inside the filter; a picker, which has no filter, gets the static where.
     */
    public String iGetWhere(cBrowse browse) { 
		String bwh = ((WTXTableModel)browse.getTable().getModel()).staticWhere;
        String swh = where == null ? bwh : where.toString();
 
		if (nullStr(bwh) && nullStr(swh)) return null;
        if (nullStr(bwh)) return swh;
        // An example: if the filter text already contains the static where as a substring, the
        // filter alone is returned.
        if (swh.indexOf(bwh) > -1) return swh; // static where already included
 
		return swh + " AND " + bwh;
    }
 
    /**
     * Null leaves the browse's own order in place.
     */
    public String iGetOrderBy(cBrowse browse) { return null; }
    /**
     * Search values typed for the SPZN column are converted by tZA01.SPZ2SQL; values for other
     * columns pass through unchanged.
     */
    public String browseConvertSearched(String cn,String vl) {
        if ("SPZN".equals(cn))
            return tZA01.SPZ2SQL(vl);
        else 
            return vl;
    }
    String whCol;
    /**
     * A null or empty selection clears the partner filter; either way the list is re-queried at
     * once.
     */
    void setPARCOL(String V)
    {
       if (!cApplet.nullStr(V))
       {
           whCol = EA0+"1.PARU "+fCRM_PARCOL.partnersIN(V);
       }
       else whCol=null;
       refreshSelect();       
    }
}
