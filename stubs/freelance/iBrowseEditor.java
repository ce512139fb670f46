// Stand-in for the ERP client framework: asked before a browse cell is edited; false = read-only.
package freelance;

import java.awt.Component;

public interface iBrowseEditor
{
  boolean iOnEditCell(cBrowse b, Component editor);
}
