// Stand-in for the ERP client framework: small text helpers of the server library.
package fastx;

public class Utils
{
  public static boolean nullStr(String s) { return s==null || s.trim().length()==0; }

  public static String int2string(int i) { return Integer.toString(i); }
}
