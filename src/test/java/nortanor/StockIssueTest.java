/*
 * Puts a saved work order and a store SK1 on top of the shared work-order rows, then drives the SV
 * issue. The cases fill it from an order number, hit the checks that refuse an order, pick and
 * open the order, refresh it on save, and create an issue from the SV_OD_ADV dialog. rows() keeps
 * the order form and its year in fields. orderNo() and validate() type a value and run the
 * control's validation the way leaving the field does. Outcomes are read from form texts, the
 * message log and the database.
 */
package nortanor;

import static nortanor.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cChoice;
import freelance.cForm;
import freelance.cMenu;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J31: the stock issue SV of a work order (cSVEval) and the SV made from another document (fSV_OD_ADV). */
@ExtendWith(TestApp.class)
class StockIssueTest
{
  cForm order;
  String rok;

  @BeforeEach
  void rows()
  {
    WorkOrderTest.baseRows();
    sql("DELETE FROM SK12","DELETE FROM NZ178V","DELETE FROM SKLADY","DELETE FROM SK00","DELETE FROM ZA_PAUSALY",
        "UPDATE NZ175 SET STRSV='D2',DRVYD='V1' WHERE KOD='S1'",
        "INSERT INTO NZA46 (KOD,NAZEV,M_SLEVA,M_PRIR) VALUES ('P2','Auto Dvořák',9,2)",
        "INSERT INTO NZ178V (KOD,NAZEV,KONT_ZAK) VALUES ('V1','Na zakázku','A'),('V2','Prodej',NULL)",
        "INSERT INTO SKLADY VALUES ('SK1','Hlavní','D9')",
        "INSERT INTO SK00 (SKLAD,KOD,CENA) VALUES ('SK1','FILTR',250)");
    // The UPDATE gives the order the key, discount, surcharge, category and action values that the
    // issue later shows.
    order=WorkOrderActionsTest.savedOrder();
    rok=order.getText("ROK");
    sql("UPDATE ZA01 SET KJ='KJ1',OB_KEY='K7',SLEVA_M=4,OP_M_PRIR=1,OP_KATEG='B',CRM_AKCE_ID=33");
  }

  /** Types the order number into the issue; true when the order was taken. */
  boolean orderNo(cForm v, String cdok)
  {
    // Clearing the number first keeps the year and prefix validations from acting on a number left
    // from an earlier call.
    v.setText("ZACDOK","");
    v.setText("ZAROK",rok);
    assertTrue(v.getControl("ZAROK").onValidate());
    v.setText("ZAPREFIX","S1");
    assertTrue(v.getControl("ZAPREFIX").onValidate());
    v.setText("ZACDOK",cdok);
    return v.getControl("ZACDOK").onValidate();
  }

  static void validate(cForm f, String name, String value)
  {
    f.setText(name,value);
    f.getControl(name).onValidate();
  }

  @Test
  void orderNumberFillsTheIssue()
  {
    cForm v=open("SV");
    validate(v,"PREFIX","SK1");
    validate(v,"PARTNER","P2");
    assertEquals(List.of("D9",""),List.of(v.getText("STRED"),v.getText("SLEVA_P")),"the store's centre; the partner's conditions are not loaded");
    assertTrue(orderNo(v,"1"));
    assertEquals("ok: Byl upraven partner dle zakázky.",lastMessage());
    // Taking order 1 replaces partner P2 with the order's P1, hence the ok message. Centre D2 and
    // kind V1 come from prefix S1 in NZ175, and the rest from the order.
    assertEquals(List.of("P1","D2","KJ1","V1","K7",order.getText("IDOBJ"),"33","4","1","B","ZA"),List.of(v.getText("PARTNER"),v.getText("STRED"),
                 v.getText("KJ"),v.getText("DRUH"),v.getText("OB_KEY"),v.getText("IDOBJ"),v.getText("CRM_AKCE_ID"),v.getText("SLEVA_P"),
                 v.getText("PRIR_P"),v.getText("KATEG"),v.getText("ZADDOK")));
    validate(v,"PREFIX","SK1");
    assertEquals("D2",v.getText("STRED"),"the order's centre stays");
    v.menu(new cMenu(1,null),v.currentBrowse());
    cBrowse d=(cBrowse)v.getControl("detail");
    edit(d,0,"CENIK","FILTR");
    edit(d,0,"MNOZSTVI","2");
    // Price 250 for 2 pieces is 500; the order's 4 % discount and 1 % surcharge bring the row to
    // 485.
    assertEquals(List.of("4","1","250","485"),List.of(d.getNamedColText(0,"SLEVA_P"),d.getNamedColText(0,"PRIR_P"),d.getNamedColText(0,"CENA_MJ"),
                 d.getNamedColText(0,"CENA")),"the order's discount for the item");
    v.dispose();
  }

  @Test
  void orderIsCheckedAndTheKindAllowed()
  {
    cForm v=open("SV");
    // Each refusal comes from one change that is undone before the next: blocked material, no
    // start date, a flat-rate car lacking an approval number, then number 2, which does not exist.
    sql("UPDATE ZA01 SET POV_NAH='N'");
    assertFalse(orderNo(v,"1"));
    assertEquals("err: Na tuto zakázku je zakázáno přidávat materiál.",lastMessage());
    sql("UPDATE ZA01 SET POV_NAH=NULL,DAT_ZAHAJ=NULL");
    assertFalse(orderNo(v,"1"));
    assertEquals("err: Zakázka nebyla zahájena (datum zahájení je prázdné).",lastMessage());
    sql("UPDATE ZA01 SET DAT_ZAHAJ=CURRENT_DATE,ZA_PAUSAL_INFO=5","INSERT INTO ZA_PAUSALY (ID,SCHVAL_CIS) VALUES (5,'A')");
    assertFalse(orderNo(v,"1"));
    assertEquals("err: Zakázka na tento paušálně servisovaný vůz musí mít schvalovací číslo (1).",lastMessage());
    sql("UPDATE ZA01 SET ZA_PAUSAL_INFO=NULL");
    assertFalse(orderNo(v,"2"));
    assertEquals("ok: Zakázka neexistuje nebo je již ukončená.",lastMessage());

    // Prefix S1 now allows only V2 and V3, so the order's kind V1 is refused on entry and again on
    // save. With V2, the save asks whether to take the order's kind, and the queued false keeps
    // V2.
    sql("UPDATE NZ175 SET DRUH_SV='V2,V3' WHERE KOD='S1'");
    v.setText("PREFIX","SK1");
    assertFalse(orderNo(v,"1"));
    assertEquals("ok: Nepovolený druh výdeje.",lastMessage());
    assertFalse(v.save(),"a kind the order's prefix does not allow is not saved");
    assertEquals("ok: Nepovolený druh výdeje.",lastMessage());
    validate(v,"DRUH","V2");
    cApplet.answers.add(false);
    assertTrue(v.save());
    assertEquals("yesNo: Druh zakázky definuje jiný druh výdeje. Chcete jím stávající nahradit?",lastMessage());
    assertArrayEquals(new String[]{"V2","1"},FastXSql.query("SELECT DRUH,ZACDOK FROM SK11 WHERE DDOK='SV'").get(0));
    v.dispose();

    v=open("SV");
    validate(v,"DRUH","V1");
    // V1 has KONT_ZAK 'A' in NZ178V, and choosing it pre-fills the order year.
    assertEquals(""+fastx.ctDateTime.now().year(),v.getText("ZAROK"),"a kind kept by order asks for the order");
    v.dispose();
  }

  @Test
  void orderIsPickedOpenedAndRefreshedOnSave()
  {
    // Order 7 has DAT_UKON set; the picker's single row shows that it is left out.
    sql("INSERT INTO ZA01 (ROK,DDOK,PREFIX,CDOK,PARTNER,DAT_UKON) VALUES ("+rok+",'ZA','S1',7,'P2',CURRENT_TIMESTAMP)");
    cForm v=open("SV");
    v.setText("PREFIX","SK1");
    press(v,"PB_ZAK");
    cBrowseForm p=(cBrowseForm)app.selectedForm();
    assertEquals(List.of("ZA01",1),List.of(p.getName(),p.browse.totalRows()),"open orders to pick");
    p.menu(new cMenu(32,null),p.browse);
    assertEquals(List.of(rok,"S1","1","P1","V1",order.getText("MENA")),List.of(v.getText("ZAROK"),v.getText("ZAPREFIX"),v.getText("ZACDOK"),
                 v.getText("PARTNER"),v.getText("DRUH"),v.getText("MENA")));
    // With an order already filled in, PB_ZAK opens that order's form, which is the same object,
    // instead of the picker.
    press(v,"PB_ZAK");
    assertSame(order,app.selectedForm(),"the order opens");

    v.setFocus();
    v.menu(new cMenu(1,null),v.currentBrowse());
    cBrowse d=(cBrowse)v.getControl("detail");
    edit(d,0,"CENIK","FILTR");
    edit(d,0,"MNOZSTVI","3");
    // An estimate of 1000 makes the save warn, and the queued true answers its question. KM, set
    // only in the database, then shows in the open order.
    sql("INSERT INTO ZA04 (ID,IDPLAN,ODHAD) SELECT 1,IDPLAN,1000 FROM ZA01 WHERE CDOK=1","UPDATE ZA01 SET KM=5000 WHERE CDOK=1");
    cApplet.answers.add(true);
    assertTrue(v.save());
    assertEquals("warn: Odhadovaná cena zakázky je překročena o 72.75%.",lastMessage());
    assertEquals("5000",order.getText("KM"),"the open order is refreshed");
    v.dispose();

    v=open("SV");
    ((cSVEval)v.uniEval).JE_STORNO=true;
    v.setText("PARTNER","P1");
    press(v,"PB_ZAK");
    p=(cBrowseForm)app.selectedForm();
    p.menu(new cMenu(32,null),p.browse);
    assertEquals(List.of(rok,"S1","1"),List.of(v.getText("ZAROK"),v.getText("ZAPREFIX"),v.getText("ZACDOK")),"a reversal keeps its order");
    v.dispose();
  }

  @Test
  void issueFromAnotherDocument()
  {
    cForm a=open("SV_OD_ADV");
    cChoice k=(cChoice)a.getControl("DOKLAD");
    assertEquals(List.of("Bez dokladu","Na zakázku"),List.of(k.getItemAt(0),k.getItemAt(1)));
    // OK with no kind chosen reports an error and keeps the dialog selected.
    press(a,"PB_OK");
    assertEquals("err: Vyplňte druh SV.",lastMessage());
    assertSame(a,app.selectedForm());
    k.setText("Na zakázku");
    a.setText("PREFIX","SK1");
    a.setText("ZAROK",rok);
    a.setText("ZAPREFIX","S1");
    a.setText("ZACDOK","1");
    // With an order given, the new SV takes kind V1 from prefix S1 and its partner and centre from
    // the order, and the dialog closes.
    press(a,"PB_OK");
    cForm v=app.selectedForm();
    assertEquals(List.of("SV","SK1","V1","P1",rok,"ZA","S1","1","D2"),List.of(v.getName(),v.getText("PREFIX"),v.getText("DRUH"),v.getText("PARTNER"),
                 v.getText("ZAROK"),v.getText("ZADDOK"),v.getText("ZAPREFIX"),v.getText("ZACDOK"),v.getText("STRED")),"the prefix's kind and the order");
    assertTrue(a.isClosed());
    v.dispose();

    a=open("SV_OD_ADV");
    a.setText("DRUH","V2");
    a.setText("PARTNER","P2");
    a.setText("ZAROK",rok);
    press(a,"PB_OK");
    v=app.selectedForm();
    assertEquals(List.of("SV","V2","P2",""),List.of(v.getName(),v.getText("DRUH"),v.getText("PARTNER"),v.getText("ZAROK")),"without an order");
    v.menu(new cMenu(1,null),v.currentBrowse());
    cBrowse d=(cBrowse)v.getControl("detail");
    edit(d,0,"CENIK","FILTR");
    // Without an order, the row takes P2's discount 9 and surcharge 2 from NZA46 instead of the
    // order's 4 and 1.
    assertEquals(List.of("9","2"),List.of(d.getNamedColText(0,"SLEVA_P"),d.getNamedColText(0,"PRIR_P")),"the partner's material discount");
    v.dispose();
  }
}
