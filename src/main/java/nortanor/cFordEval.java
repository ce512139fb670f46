/*
 * Sets up the application after login and routes its own menu commands. A static block sets the
 * ecotron library prefix and adds three tabs to tNZ158. onLogin sets shared flags, runs an
 * optional script from resources and loads the optional AutaAkce extension. onMenu uses that
 * extension. The conf methods forward settings to tNZ258, fZAEval, cSVEval and PlanChart; the
 * login script receives this object as L and can call them.
 */
package nortanor;

import freelance.cApplet;
import freelance.cEdit;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.plus.scripting.JavaScripter;

import juno.cDokEval;
import juno.cDokForm;
import juno.cJunoEval;
import juno.tNZ159;

public class cFordEval extends cJunoEval
{
  static
  {
    ECOTRON_LIB="nortanor.ecotron.";
    tNZ159.addWTX("Nové vozy", "NZ159_EA");
    tNZ159.addWTX("Ojeté vozy", "NZ159_EB");
    tNZ159.addWTX("Servisní zakázky", "NZ159_ZA");
  }

  /**
   * Stays null when the extension class cannot be loaded, and the menu handling below checks for
   * that.
   */
  protected cUniEval EXT_AUTA_AKCE;

  public cFordEval()
  {
    acmProfilList = "NORTANOR|PROFIL_list";
  }

  public static final int MSG_NORTANOR=150000;
  public static final int MSG_AUTA_AKCE=150001;
  public static final int MSG_AKCE     =150002;

  //===========================================================================

  @Override
  public void onLogin()
  {
    super.onLogin();

    cEdit.bRelateWithCurrentValue=true;
    cDokForm.registerDDOK("ZA","ZA",true,"ZA01");
    fZAEval.initPRISL_DATA();
    cDokEval.enableAllUHRADY=cJunoEval.acmGranted("ES|ZU|");
    fZAEval.TEXT_NAME_LIST=null;

    cSVEval.setCheckCMZJ_NONZERO(true);

    // The script is trimmed, and a blank one is skipped; otherwise imports of the framework
    // packages are prepended so the script can use their classes unqualified.
    String onLoginScript=cApplet.resources.get("junoFordScripts|onLogin");
    if (onLoginScript!=null) onLoginScript=onLoginScript.trim();
    if (!nullStr(onLoginScript))
    {
      onLoginScript="import freelance.*;\n"+
                    "import fastx.*;\n"+
                    "import juno.*;\n"+
                    "import nortanor.*;\n"+
                    onLoginScript;
      JavaScripter js=new JavaScripter(onLoginScript);
      // The script sees the applet as "applet" and this evaluator as "L".
      js.setVariable("applet",applet);
      js.setVariable("L",this);
      js.run();
    }

    EXT_AUTA_AKCE=cUniEval.loadUniEval("nortanor.auta.AutaAkce");
    if (EXT_AUTA_AKCE!=null) EXT_AUTA_AKCE.initBy(this);

    tNZ258.setUnknownTRIDALevels(3);

    cApplet.addTips("nortanorTips");
    cApplet.addTips("nortanor_locTips");
    if (cApplet.APP.equals("nortanor") || cApplet.APP.equals("nortanor_loc")) applet.showTodoList(false);

  }

  //===========================================================================

  public boolean onMenu(cMenu menu)
  {
    switch (menu.menuId)
    {
      case MSG_AUTA_AKCE:
        // Without the extension this menu reports not handled instead of reaching the base
        // handler.
        return EXT_AUTA_AKCE!=null? EXT_AUTA_AKCE.onMenu(menu) : false;
      case MSG_AKCE:
      {
        String var=menu.getVariant();
        if ("ZA_GAR_ZURNAL".equals(var) || "ZA_GAR_PREHLED".equals(var))
        {
          // Asks for the from and to dates; a null result means the dialog was cancelled and no
          // report runs.
          String[] sa=applet.inputParams("Parametry","Od~Do","~","NDY~NDY");
          if (sa!=null)
          {
            var=var.toLowerCase();
            // The variant is lowercased to form the report name and file, so ZA_GAR_ZURNAL runs
            // "za_gar_zurnal" from "za_gar_zurnal.xr" with OD and DO parameters.
            report(var,var+".xr"+par("OD",sa[0])+par("DO",sa[1]));
          }
        }
        else report(var,null);
      } break;
    }

    // MSG_AKCE leaves the switch by break, so it also reaches the base handler here.
    return super.onMenu(menu);
  }

  //===========================================================================

 public String localizedServerPath(String relativePath)
 {
   // Tries the local folder, then the core folder, then falls back to juno without checking it, so
   // "x.xr" ends as "juno/x.xr" when neither exists.
   String localImplPath="nortanor_loc/"+relativePath;
   if (cApplet.serverPathValid(localImplPath)) return localImplPath;
   String corImplPath="nortanor/"+relativePath;
   if (cApplet.serverPathValid(corImplPath)) return corImplPath;
   return "juno/"+relativePath;
 }

  //=======================================================================================

  public void confNZ258_setLevel2Detailed(boolean value){tNZ258.setLevel2Detailed(value);}
  public void confNZ258_setUnknownOpen(boolean value){tNZ258.setUnknownOpen(value);}
  public void confNZ258_setUnknownTRIDALevels(int levelCount){tNZ258.setUnknownTRIDALevels(levelCount);}
  public void confNZ258_setCascadeAlways(boolean value){tNZ258.setCascadeAlways(value);}
  public void confNZ258_setCascadeNever(boolean value){tNZ258.setCascadeNever(value);}
  public void confZAEval_disablePartnerCheck(boolean value){fZAEval.disablePartnerCheck(value);}
  public void confZAEval_enablePOPIS4UKON(String value){fZAEval.enablePOPIS4UKON(value);}
  /**
   * A chained assignment keeps the OP switch the same in fZAEval and cSVEval.
   */
  public void confZAEval_enableOP(boolean value){fZAEval.enableOP=cSVEval.enableOP=value;}
  public void confPlanChart_setStatusColors(String stsColors){PlanChart.setStatusColors(stsColors);}

//===========================================================================
}
