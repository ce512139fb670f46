/*
 * Static facade that lazily loads one Impl, chosen by the PA_MODULE applet parameter, and forwards
 * each call to it. When no Impl is available, each method falls back to null, no action, or a
 * default.
 */
package nortanor.pa;

import freelance.cApplet;
import freelance.cUniEval;

public class PAApp
{
  /**
   * implName doubles as the init flag, so _init runs its body once; impl may still end up null,
   * which every caller checks.
   */
  static String module, implName;

  static Impl impl;

  public interface Impl
  {
    String getAutaBrowse();

    String getPronajmyBrowse();

    void openAuto(String id);

    void openPronajem(String id);

    boolean evalPronajem(String pronajimatel);

    String getPronajemByIDOBJ(String idobj);

    void newPronajemByIDOBJ(String idobj);
  }

  static void _init()
  {
    if (implName == null)
    {
      cApplet.instance();
      module = cApplet.getParamText("PA_MODULE");
      if (cApplet.nullStr(module))
      {
        module = "nortanor.pa_basic";
        implName = "pa_basic";
      }
      else
        implName = cApplet.strTokenize(module, ".")[1];
      impl = (Impl) cUniEval.newObject("nortanor.pa." + implName);
    }
  }

  public static String getAutaBrowse()
  {
    _init();
    return impl != null ? impl.getAutaBrowse() : null;
  }

  public static String getPronajmyBrowse()
  {
    _init();
    return impl != null ? impl.getPronajmyBrowse() : null;
  }

  public static void openAuto(String id)
  {
    _init();
    if (impl != null)
      impl.openAuto(id);
  }

  public static void openPronajem(String id)
  {
    _init();
    if (impl != null)
      impl.openPronajem(id);
  }

  public static boolean evalPronajem(String idobj)
  {
    _init();
    if (impl != null)
      return impl.evalPronajem(idobj);
    // Without an Impl, a non-empty idobj only produces error text; the result stays true.
    if (!cApplet.nullStr(idobj))
      cApplet.errText("Pole PRON\u00c1JEM VOZU by m\u011blo b\u00fdt pr\u00e1zdn\u00e9.");
    return true;
  }

  public static String getPronajemByIDOBJ(String idobj)
  {
    _init();
    // An empty idobj yields null without calling the Impl.
    return impl != null && !cApplet.nullStr(idobj) ? impl.getPronajemByIDOBJ(idobj) : null;
  }

  public static void newPronajemByIDOBJ(String idobj)
  {
    _init();
    if (impl != null && !cApplet.nullStr(idobj))
      impl.newPronajemByIDOBJ(idobj);
  }
  
}
