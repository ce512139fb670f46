// Stand-in for the ERP client framework: painting helpers.
package graphix;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

public class Style
{
  /** Fills a rectangle with a vertical gradient from c1 to c2. */
  public static void gradientRect(Graphics2D g, int x, int y, int w, int h, Color c1, Color c2, int mode)
  {
    g.setPaint(new GradientPaint(x,y,c1,x,y+h,c2==null? c1 : c2));
    g.fillRect(x,y,w,h);
  }

  public static Color string2color(String s) { return freelance.cApplet.string2color(s); }
}
