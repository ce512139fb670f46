// Stand-in for the ERP client framework: runs scripts in Java syntax on BeanShell.
package freelance.plus.scripting;

import bsh.Interpreter;

public class JavaScripter
{
  final String src;
  final Interpreter bsh=new Interpreter();

  public JavaScripter(String src) { this.src=src; }

  public void setVariable(String name, Object value)
  {
    try { bsh.set(name,value); } catch (Exception e) { throw new RuntimeException(e.getMessage(),e); }
  }

  public Object run()
  {
    try { return bsh.eval(src); } catch (Exception e) { throw new RuntimeException("Skript: "+e.getMessage(),e); }
  }

  /** The script text for the local script host. */
  public String runSubscript() { return src; }
}
