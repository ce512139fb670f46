/*
 * Overrides two menu items so they open the local NZA46 form: item 1 opens it plainly, and item 32
 * fills in PARTNER from this record's KOD and loads it.
 */
package nortanor;

import freelance.cMenu;
import freelance.cWFXForm;

public class cNZA46 extends juno.cNZA46
{
  public boolean onMenu(cMenu menu)
  {
    switch (menu.menuId)
    {
      case 1:
        applet.pf("nortanor_loc@NZA46");
        return true;
      case 32:
        cWFXForm f=((cWFXForm)applet.pf("nortanor_loc@NZA46"));
        f.getControl("PARTNER").setText(getText("KOD"));
        f.load();
        return true;
    }


    return super.onMenu(menu);
  } 


}
