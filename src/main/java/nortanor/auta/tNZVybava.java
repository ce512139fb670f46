/*
 * Keeps CENAP and CENAPD linked by a rate picked per row from the DPHSK code, and for the browse
 * auta_nz129_pouzite restricts rows to equipment codes used in EA01/EB01 records with INF_VOLNE
 * 'REZ' or 'VOL'.
 */
package nortanor.auta;

import freelance.cApplet;

import juno.cDokEval;

public class tNZVybava  extends tAutaHierarchie
{

 /**
  * Index of the DPHSK column, checked against -1 so browses without that column fall back to the
  * high rate.
  */
 int colDPHSK;

 public void onCreate(String view)
 { super.onCreate(view);
   if (inBrowse())
   {
    __b=browse;
    colDPHSK=__b.colID("DPHSK");

    if (browse.getName().equalsIgnoreCase("auta_nz129_pouzite"))
    {
     // Codes beginning with WWW are excluded before the subquery match on KVYB.
     String sql="NOT ( KOD LIKE 'WWW%' ) AND KOD IN (SELECT DISTINCT KVYB FROM EA01 A, EA02 B WHERE A.A_KOD=B.A_KOD AND A.INF_VOLNE IN ('REZ','VOL')"+
                  " UNION SELECT DISTINCT KVYB FROM EB01 A, EB02 B WHERE A.A_KOD=B.A_KOD AND A.INF_VOLNE IN ('REZ','VOL'))";
     browse.setPersistantWhereAndOrder(sql,"");  /* ---> Ne pro ostatní tabelu    */
    }
  }
 }

  public boolean onValidate(String col)
  { if (!super.onValidate(col))
      return false;
    if ("CENAP".equals(col))
    {
     double dph=cDokEval.DPHHi();
     // DPHSK "0" means no tax, "1" DPHLo, "3" DPHLo2; an empty cell or any other code keeps DPHHi.
     if (colDPHSK > -1 && !cApplet.nullStr(__b.getNamedColText(__b.rowCurrent(),"DPHSK")))
     {
      String s=getDataText("DPHSK");
      if ("0".equals(s)) dph=0.0; else if ("1".equals(s)) dph=cDokEval.DPHLo(); else if ("3".equals(s)) dph=cDokEval.DPHLo2();
     }
     setDouble("CENAPD",cDokEval.round(getDouble("CENAP")*(100.0+dph)/100.0,2));
    }
    else if ("CENAPD".equals(col))
    {
     double dph=cDokEval.DPHHi();
     if (colDPHSK > -1 && !cApplet.nullStr(__b.getNamedColText(__b.rowCurrent(),"DPHSK")))
     {
      String s=getDataText("DPHSK");
      if ("0".equals(s)) dph=0.0; else if ("1".equals(s)) dph=cDokEval.DPHLo(); else if ("3".equals(s)) dph=cDokEval.DPHLo2();
     }
     setDouble("CENAP",cDokEval.round(getDouble("CENAPD")*100.0/(100.0+dph),2));
    }
    else if ("DPHSK".equals(col))
    {
     // Changing the rate code keeps CENAP and recomputes CENAPD from it with the newly chosen
     // rate.
     double dph=cDokEval.DPHHi();
     if (colDPHSK > -1 && !cApplet.nullStr(__b.getNamedColText(__b.rowCurrent(),"DPHSK")))
     {
      String s=getDataText("DPHSK");
      if ("0".equals(s)) dph=0.0; else if ("1".equals(s)) dph=cDokEval.DPHLo(); else if ("3".equals(s)) dph=cDokEval.DPHLo2();
     }
     setDouble("CENAPD",cDokEval.round(getDouble("CENAP")*(100.0+dph)/100.0,2));
    }

    return true;
  }



}
