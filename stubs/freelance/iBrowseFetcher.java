// Stand-in for the ERP client framework: called for each row a browse fetches.
package freelance;

public interface iBrowseFetcher
{
  void iSetObject(cBrowse b);
  void iOnFetch(int row);
}
