// Stand-in for the ERP client framework: text helpers of the diary's forms.
package crm;

import java.awt.FontMetrics;
import java.awt.Graphics;

public class DiaryForm
{
  /** Number of characters of s from index from that fit in maxWidth; 0 = none or the end of s. */
  public static int measureSubstring(Graphics g, String s, int from, int maxWidth)
  {
    if (s==null || from<0 || from>=s.length()) return 0;
    FontMetrics fm=g.getFontMetrics();
    int n=0;
    while (from+n<s.length() && fm.stringWidth(s.substring(from,from+n+1))<=maxWidth) n++;
    return n;
  }
}
