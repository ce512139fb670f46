package fastx;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server's SQL macros, each once, on real queries on H2. */
class MacroTest
{
  static FastXSql sql;

  @BeforeAll
  static void data()
  {
    System.setProperty("fastx.url","jdbc:h2:mem:nortanor;DB_CLOSE_DELAY=-1");
    System.setProperty("juno.user","tester");
    FastXSql.update("CREATE TABLE MACRO_P (KOD VARCHAR(10), NAZEV VARCHAR(30), MOBIL VARCHAR(20), TELEFON VARCHAR(20), DAUD TIMESTAMP, \"_KEY\" VARCHAR(20), OSOBA VARCHAR(10))");
    FastXSql.update("CREATE TABLE MACRO_O (KOD VARCHAR(10), JMENO VARCHAR(20))");
    FastXSql.update("INSERT INTO MACRO_P VALUES ('A1','alfa',NULL,'555',TIMESTAMP '2024-03-05 14:30:00','k1','O1')");
    FastXSql.update("INSERT INTO MACRO_P VALUES ('B2','beta','777',NULL,NULL,'k2','O9')");
    FastXSql.update("INSERT INTO MACRO_O VALUES ('O1','Jan')");
    sql=new FastXSql();
  }

  String one(String q)
  {
    sql.SqlImme(q,1);
    assertTrue(sql.ok(),q);
    return sql.SqlImmeNext();
  }

  @Test
  void macrosTranslateToH2()
  {
    assertEquals(ctDateTime.todayStr(),one("SELECT #today[] FROM MACRO_P WHERE KOD='A1'"));
    assertEquals(ctDateTime.todayStr(),new ctDateTime(one("SELECT #now[] FROM MACRO_P WHERE KOD='A1'")).getDateString());
    assertEquals("555",one("SELECT #nullvalue[MOBIL,TELEFON] FROM MACRO_P WHERE KOD='A1'"));
    assertEquals("05.03.2024",one("SELECT #datepart[DAUD] FROM MACRO_P WHERE KOD='A1'"));
    assertEquals("k2",one("SELECT #cite[_KEY] FROM MACRO_P WHERE KOD='B2'"));
    assertEquals("A1",one("SELECT KOD FROM MACRO_P WHERE #datepart[DAUD]=#CD[2024-3-5]"));
    assertEquals("ALFA",one("SELECT #upper[NAZEV] FROM MACRO_P WHERE KOD='A1'"));
    assertEquals("2024/3/5",one("SELECT #year[DAUD] ## '/' ## #month[DAUD] ## '/' ## #day[DAUD] FROM MACRO_P WHERE KOD='A1'"));
    assertEquals("B2",one("SELECT KOD FROM MACRO_P WHERE #upper[#user[]]='TESTER' AND #USER[]='TESTER' AND KOD='B2'"));
    assertEquals("bez",one("SELECT #if[#isnull[DAUD],1,'bez',NAZEV] FROM MACRO_P WHERE KOD='B2'"));
    assertEquals("alfa",one("SELECT NAZEV FROM MACRO_P WHERE #toStr[ROWID]='1' AND #toDate[DAUD]=#CD[2024-3-5]"));
    assertEquals("lf",one("SELECT #substring[NAZEV,2,2] ## #length[NAZEV] FROM MACRO_P WHERE KOD='A1'").substring(0,2));
    assertEquals("B2",one("SELECT KOD FROM MACRO_P ORDER BY #oe[1] DESC"));
    sql.SqlImmeRows("SELECT #substring[KOD,1,1],COUNT(*) FROM MACRO_P GROUP BY #ge[1] ORDER BY 1",2,-1);
    assertEquals(2,sql.rowcount());
    sql.SqlImmeRows("SELECT A.KOD,B.JMENO FROM MACRO_P A,MACRO_O B WHERE #=[A.OSOBA,B.KOD] ORDER BY A.KOD",2,-1);
    assertEquals(2,sql.rowcount(),"the outer join keeps the row without a person");
    assertEquals("A1",sql.SqlImmeNext());
    assertEquals("Jan",sql.SqlImmeNext());
    sql.fetchNext();
    assertEquals("B2",sql.SqlImmeNext());
    assertNull(sql.SqlImmeNext());
  }
}
