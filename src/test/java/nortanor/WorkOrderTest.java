package nortanor;

import static nortanor.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;
import freelance.cMenu;
import java.util.List;
import juno.cDokForm;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** J4: the work order form ZA: new, from a booking, save and reopen, checks, copy, delete, print, linked rows. */
@ExtendWith(TestApp.class)
class WorkOrderTest
{
  static final String VIN="WF0AXXGAJA1234567";

  @BeforeEach
  void rows()
  {
    start();
    sql("DELETE FROM ZA01","DELETE FROM ZA06","DELETE FROM ZA00","DELETE FROM SK11","DELETE FROM ZA07","DELETE FROM NZ401",
        "DELETE FROM NZ175","DELETE FROM NZA46","DELETE FROM NZA47","DELETE FROM SC01","DELETE FROM SC01_FORD","DELETE FROM NZ125_PV",
        "DELETE FROM ZA04",
        "INSERT INTO NZ401 (KOD,SYSTNAME) VALUES ('NOVAK','"+cApplet.USER.toUpperCase()+"')",
        "INSERT INTO NZ175 (KOD,NAZEV,POV_SER) VALUES ('S1','Servis','A')",
        "INSERT INTO NZ175 (KOD,NAZEV,POV_GAR) VALUES ('G1','Záruka','A')",
        "INSERT INTO NZA46 (KOD,NAZEV,SIDLO,ADRESA,SPLAT) VALUES ('P1','Petr Malý',1,2,10)",
        "INSERT INTO NZA47 (A_KOD,PARTNER,ULICE,PSC,MISTO) VALUES (1,'P1','Dlouhá 1','11000','Praha'),(2,'P1','Krátká 2','60200','Brno')",
        "INSERT INTO SC01 (ID,VYR_CIS,MAJITEL,TYP) VALUES (7,'"+VIN+"','P1','FOCUS')",
        "INSERT INTO SC01_FORD (ID,FORD,KM,PRISLUS) VALUES (7,'1A2 3456',12000,'TRO')",
        "INSERT INTO NZ125_PV VALUES ('LEK','Lékárnička'),('TRO','Trojúhelník')");
    fZAEval.initPRISL_DATA();
    cApplet.messages.clear();
  }

  /** A new order of prefix S1 for the vehicle of VIN, with one work row. */
  static cForm newOrder()
  {
    cForm f=open("ZA");
    f.setText("PREFIX","S1");
    assertTrue(f.getControl("PREFIX").onValidate());
    f.setText("VIN",VIN);
    f.getControl("VIN").onValidate();
    f.setText("NO_EMAIL","A");
    cBrowse za06=(cBrowse)f.getControl("ZA06");
    za06.addRow();
    edit(za06,0,"POCET_MJ","2");
    return f;
  }

  @Test
  void newOrderSavesAndReopensWithItsRows()
  {
    cForm f=newOrder();
    assertEquals("ZA",f.getName());
    assertEquals("NOVAK",f.getText("PRAC"));
    assertEquals("S",f.getText("TYP"));
    assertEquals("P1",f.getText("PARTNER"));
    assertEquals("Krátká 2, 60200 Brno",f.getText("N_ADRESA"),cApplet.messages.toString());
    fZAEval.PrislTable p=(fZAEval.PrislTable)f.getComponent("PRISL_TABLE");
    assertEquals(Boolean.TRUE,p.table.getValueAt(1,0),"the accessories of the vehicle are checked");
    p.table.setValueAt(Boolean.TRUE,0,0);
    assertTrue(f.save());
    List<String[]> r=FastXSql.query("SELECT ROK,DDOK,PREFIX,CDOK,PARTNER,PRAC,PRISLUS,IDOBJ FROM ZA01");
    assertEquals(1,r.size());
    assertEquals(List.of("ZA","S1","1","P1","NOVAK","LEK^TRO"),List.of(r.get(0)).subList(1,7));
    assertEquals(r.get(0)[7],f.getText("IDOBJ"),"the order has its object number");
    f.dispose();

    cForm o=cDokForm.edit(cApplet.string2int(r.get(0)[0]),"ZA","S1",1);
    assertEquals("P1",o.getText("PARTNER"));
    assertEquals(1,((cBrowse)o.getControl("ZA06")).totalRows());
    assertEquals("2",((cBrowse)o.getControl("ZA06")).getNamedColText(0,"POCET_MJ"));
    o.dispose();
  }
}
