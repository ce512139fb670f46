// Stand-in for the ERP client framework: told of every change of an edit's text.
package freelance;

public interface iEditNotification
{
  void iEdited(cControl c);
}
