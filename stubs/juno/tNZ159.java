// Stand-in for the ERP client framework: the list of browses offered by the code list NZ159.
package juno;

import java.util.LinkedHashMap;
import java.util.Map;

public class tNZ159
{
  public static final Map<String,String> WTX=new LinkedHashMap<String,String>();

  public static void addWTX(String label, String view) { WTX.put(label,view); }
}
