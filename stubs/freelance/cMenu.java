// Stand-in for the ERP client framework: a menu command (id and variant) sent to the evaluators.
package freelance;

public class cMenu
{
  public int menuId;
  String variant;

  public cMenu(int id, String variant) { menuId=id; this.variant=variant; }

  public String getVariant() { return variant; }
}
