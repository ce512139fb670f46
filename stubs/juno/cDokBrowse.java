// Stand-in for the ERP client framework: the list of documents of a header table; its commands (menu ids with
// variants) come from the resource its view is registered with, and menu 32 opens the row's document.
package juno;

import freelance.View;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cMenu;
import java.util.HashMap;
import java.util.Map;

public class cDokBrowse extends cBrowseForm
{
  /** Browse view → resource key of its commander list. */
  static final Map<String,String> commanders=new HashMap<String,String>();

  public static void registerCommander(String view, String resKey) { commanders.put(view.toUpperCase(),resKey); }

  /** The commands of the resource ("id[:variant]|label" entries joined by '~') go to the toolbar. */
  public void build(View v)
  {
    super.build(v);
    String key=commanders.get(v.name), cmds=key==null || cApplet.resources==null? null : cApplet.resources.get(key);
    if (cmds!=null) for (String c : cmds.split("~")) addMenuButton(c.split("\\|"));
  }

  public boolean handleBrowseMenu(cMenu m, cBrowse b)
  {
    if (m.menuId!=32 || b==null || b.rowCurrent()<0 || b.colID("CDOK")<0 || pasteTarget!=null) return super.handleBrowseMenu(m,b);
    cDokForm.edit(cApplet.string2int(b.getNamedColText("ROK")),b.getNamedColText("DDOK"),b.getNamedColText("PREFIX"),cApplet.string2int(b.getNamedColText("CDOK")));
    return true;
  }
}
