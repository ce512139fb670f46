/*
 * Edits a ZA09 record and its ZA10 job browse, both limited on load to the current IDOBJ, which is
 * then locked. DEALER, RO_OPEN and ADVISOR_ID must be non-empty; this is checked per field and
 * again in canSave. Buttons save pending changes before adding a job or exporting XML, and menu 15
 * deletes the record by saving with the _DEL flag.
 */
package nortanor.auta;

import fastx.FastX;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.plus.transfers.DataTransfers;

public class fZA09 extends cUniEval {
  protected PF __form;
  cBrowse ZA10;

  public fZA09() {
  }

	/**
	 * In browse mode only the ZA10 browse is kept, because onLoad and onMenu refer to it.
	 */
	public void onCreate(String name) {
		super.onCreate(name);
    if (inForm()) {
      __form= (PF)form;
      cApplet.ToolBar tb0 = form.getToolbar();
      DataTransfers.WCM_addToolButton(tb0);
      } else {
      if (name.equals("ZA10")) {
        ZA10 = browse;
        }
      }
    }

	@Override
	public void onLoad() {
		super.onLoad();
    // The same IDOBJ condition is used for the form and the browse, so only jobs of the loaded
    // object are listed.
    int idobj = getInt("IDOBJ");
    ((PF)form).refreshWithCondition("IDOBJ="+idobj);
    ZA10.setPersistantWhereAndOrder("IDOBJ="+idobj,null);
    getControl("IDOBJ").setEnabled(false);
		}

  /**
   * Only an empty string fails; the user gets a message and false is returned.
   */
  boolean evalDEALER() {
    if ("".equals(getFormText("DEALER"))) {
      cApplet.okBox("Položka DEALER nevyplněna!","Chyba");
      return false;
    }
    return true;
  }

  boolean evalRO_OPEN() {
    if ("".equals(getFormText("RO_OPEN"))) {
      cApplet.okBox("Položka RO_OPEN nevyplněna!","Chyba");
      return false;
    }
    return true;
  }

  boolean evalADVISOR_ID() {
    if ("".equals(getFormText("ADVISOR_ID"))) {
      cApplet.okBox("Položka ADVISOR_ID nevyplněna!","Chyba");
      return false;
    }
    return true;
  }

	@Override
	public boolean onValidate(String fldname) {
		if (!super.onValidate(fldname))
			return false;
    if (fldname.equals("DEALER") && !evalDEALER()) {
      return false;
    }
    if (fldname.equals("RO_OPEN") && !evalRO_OPEN()) {
      return false;
    }
    if (fldname.equals("ADVISOR_ID") && !evalADVISOR_ID()) {
      return false;
    }
    if (fldname.equals("PB_ADDJOB")) {
      // Pending changes are saved first, and the new ZA10 form receives this IDOBJ so the added
      // job belongs to the loaded object.
      boolean saved = form.checkModifyAndSave("ID");
      if (saved) {
        applet.pf("ZA10").setText("IDOBJ",getText("IDOBJ"));
        }
    } else
    if (fldname.equals("PB_XML")) {
      if (form.checkModifyAndSave("ID")) {
        cApplet.wro("ows2xml"+ctlPar("IDOBJ")+par("Embed","Y"));
        }
		}
		return true;
		}

  @Override
  public boolean onMenu(cMenu menu) {
    boolean save;
    switch (menu.menuId) {
      case 15:
        // _DEL is set to "A" only for this one save and is reset afterwards, so later saves are
        // not deletions; the form is cleared only if the save succeeded.
        if (form.checkModifyAndSave() && cApplet.yesNo("stdconfirm|delete")) {
          setText("_DEL","A");
          save = form.save();
          setText("_DEL","");
          if (save) {
            form.clear();
            }
          }
        return true;
      case 32:
        // Menu 32 opens the selected row only from the ZA10 browse, but it is consumed either way.
        if (browse==ZA10) {
          applet.pf("ZA10","ID",browse.getNamedColText("ID"));
          }
        return true;
      default:
        return super.onMenu(menu);
      }
  }

  @Override
  public void onSaveOk(FastX x) {
    form.refresh();
  }




  /**
   * The three field checks are repeated here so a save cannot skip them; the first failure stops
   * the save.
   */
  public boolean canSave() {
    if (!super.canSave())
      return false;
    if (!evalDEALER())
      return false;
    if (!evalRO_OPEN())
      return false;
    if (!evalADVISOR_ID())
      return false;
    return true;
  }
}
