// Stand-in for the ERP client framework: gives a browse the where and order of its query.
package freelance;

public interface iBrowseLoader
{
  void iSetObject(cBrowse b);
  String iGetWhere(cBrowse b);
  String iGetOrderBy(cBrowse b);
}
