// Stand-in for the ERP client framework: Base64 encoding of uploaded files.
package freelance.plus.transfers;

public class Base64
{
  public static byte[] encode(byte[] data) { return java.util.Base64.getEncoder().encode(data); }
}
