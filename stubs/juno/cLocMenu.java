// Stand-in for the ERP client framework: the form that started the current local menu command.
package juno;

import freelance.cForm;

public class cLocMenu
{
  public static cForm activeForm;
}
