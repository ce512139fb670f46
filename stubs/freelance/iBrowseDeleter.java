// Stand-in for the ERP client framework: asked before a browse row is deleted; false = refused.
package freelance;

public interface iBrowseDeleter
{
  boolean iOnDeleteRow(cBrowse b, int row);
}
