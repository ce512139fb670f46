// Stand-in for the ERP client framework: lookup of a named component inside a container.
package swinglance;

import java.awt.Component;
import java.awt.Container;

public class Form
{
  public static Component getComponent(Container c, String name)
  {
    for (Component x : c.getComponents())
    {
      if (name.equals(x.getName())) return x;
      if (x instanceof Container) { Component r=getComponent((Container)x,name); if (r!=null) return r; }
    }
    return null;
  }
}
