// Stand-in for the ERP client framework: a tree control over a resource tree; items are made by
// create(tree, resource) for each resource below the root, and a click reaches the item.
package freelance;

import fastx.Resource;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class cTreeCtl extends JTree
{
  public boolean passClickToBranch;
  boolean expandRoot;

  public static class Item extends DefaultMutableTreeNode
  {
    public Icon icon;
    protected cTreeCtl tree;

    public Item(cTreeCtl tree, String label) { super(label); this.tree=tree; }

    public void click(int mc, boolean doubleClick) { }
  }

  /** An item of a resource; populateChildren makes items of the resource's children. */
  public static class ResourceItem extends Item
  {
    public Resource R;

    public ResourceItem(cTreeCtl tree, String label) { super(tree,label); }

    public void populateChildren(Resource r)
    {
      for (Resource c=r.child; c!=null; c=c.next) add(tree.create(tree,c));
    }
  }

  public cTreeCtl()
  {
    super(new DefaultTreeModel(new DefaultMutableTreeNode("")));
    setCellRenderer(new DefaultTreeCellRenderer()
    {
      public Component getTreeCellRendererComponent(JTree t, Object v, boolean s, boolean e, boolean l, int r, boolean f)
      {
        super.getTreeCellRendererComponent(t,v,s,e,l,r,f);
        if (v instanceof Item && ((Item)v).icon!=null) setIcon(((Item)v).icon);
        return this;
      }
    });
    addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        TreePath p=getPathForLocation(e.getX(),e.getY());
        if (p!=null && p.getLastPathComponent() instanceof Item && (passClickToBranch || ((Item)p.getLastPathComponent()).isLeaf()))
          ((Item)p.getLastPathComponent()).click(e.getClickCount(),e.getClickCount()==2);
      }
    });
  }

  public void expandRoot() { expandRoot=true; }

  /** Shows the resource's children as items under a plain root. */
  public static void setResource(cTreeCtl tree, Resource root)
  {
    DefaultMutableTreeNode n=new DefaultMutableTreeNode(root.sData);
    for (Resource c=root.child; c!=null; c=c.next) n.add(tree.create(tree,c));
    tree.setModel(new DefaultTreeModel(n));
    if (tree.expandRoot) tree.expandRow(0);
  }

  public Item create(cTreeCtl tree, Object data)
  {
    ResourceItem i=new ResourceItem(tree,((Resource)data).sData);
    i.R=(Resource)data;
    i.populateChildren(i.R);
    return i;
  }

  public cForm getForm() { return cUniEval.getForm(this); }
}
