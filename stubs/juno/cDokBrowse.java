// Stand-in for the ERP client framework: the list of documents of a header table.
package juno;

import freelance.cBrowseForm;
import java.util.HashMap;
import java.util.Map;

public class cDokBrowse extends cBrowseForm
{
  /** Browse view → resource key of its commander list. */
  static final Map<String,String> commanders=new HashMap<String,String>();

  public static void registerCommander(String view, String resKey) { commanders.put(view.toUpperCase(),resKey); }
}
