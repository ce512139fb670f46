package nortanor;

import fastx.FastXSql;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cForm;
import java.awt.Component;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

/**
 * Starts the application once, as main does, on an in-memory database with prompts answered by the
 * tests; as an extension it runs the tests on the event thread, as the user's actions run.
 */
final class TestApp implements InvocationInterceptor
{
  /**
   * The tests and their BeforeEach methods run on the event thread, as user actions do.
   */
  public void interceptTestMethod(Invocation<Void> i, ReflectiveInvocationContext<Method> c, ExtensionContext e) throws Throwable { onEdt(i); }

  public void interceptBeforeEachMethod(Invocation<Void> i, ReflectiveInvocationContext<Method> c, ExtensionContext e) throws Throwable { onEdt(i); }

  static void onEdt(Invocation<Void> i) throws Throwable
  {
    Throwable[] t=new Throwable[1];
    // Catching inside the task passes the test's own Throwable on, rather than the
    // InvocationTargetException that invokeAndWait would wrap it in.
    SwingUtilities.invokeAndWait(() -> { try { i.proceed(); } catch (Throwable x) { t[0]=x; } });
    if (t[0]!=null) throw t[0];
  }

  static NORTANOR app;

  /**
   * Synchronized, and the app is created once for all test classes.
   */
  static synchronized NORTANOR start()
  {
    if (app==null)
    {
      // Must be set before main. DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive while no
      // connection is open.
      System.setProperty("fastx.url","jdbc:h2:mem:nortanor;DB_CLOSE_DELAY=-1");
      // Prompts take their answers from this queue. The tests add to it before each step that
      // asks.
      cApplet.answers=new ArrayDeque<Object>();
      NORTANOR.main(new String[0]);
      app=(NORTANOR)cApplet.instance();
    }
    return app;
  }

  /** Runs statements on the database (rows a test makes). */
  static void sql(String... statements) { for (String s : statements) FastXSql.update(s); }

  /** Types a command in the main window; returns the form it opened. */
  static cForm open(String command)
  {
    app.commandField.setText(command);
    app.commandField.postActionEvent();
    return app.selectedForm();
  }

  /** Presses the button (form control or browse toolbar) of that name, else the form's toolbar entry of that label. */
  static void press(cForm f, String name)
  {
    Component c=swinglance.Form.getComponent(f.getContentPane(),name);
    // A name not found among the components is taken as a toolbar label, and the test fails when
    // neither exists.
    if (c==null) c=entry(f,name);
    ((AbstractButton)(c instanceof freelance.cCheckBox? ((freelance.cCheckBox)c).control : c)).doClick();
  }

  /** The form's toolbar entry of that label (a user's way to send its menu id). */
  static AbstractButton entry(cForm f, String label)
  {
    for (Component c : f.getToolbar().getComponents()) if (c instanceof AbstractButton && label.equals(((AbstractButton)c).getText())) return (AbstractButton)c;
    // fail always throws. Its generic return type only lets the call serve as the return value.
    return org.junit.jupiter.api.Assertions.fail("no toolbar entry "+label);
  }

  /** Edits a cell as the user does (the value is validated). */
  static void edit(cBrowse b, int row, String col, String value)
  {
    // Scrolling first makes the row current. setValueAt takes a view column, so the model index
    // from colID is converted.
    b.scrollTo(row,b.colID(col));
    b.getTable().setValueAt(value,row,b.getTable().convertColumnIndexToView(b.colID(col)));
  }

  /** Double-clicks the field of that name (a relation field opens its picker); returns the picker. */
  static freelance.cBrowseForm openPicker(cForm f, String name)
  {
    Component c=(Component)f.getControl(name);
    // A click event with a click count of 2 counts as a double click.
    c.dispatchEvent(new java.awt.event.MouseEvent(c,java.awt.event.MouseEvent.MOUSE_CLICKED,0,0,1,1,2,false,java.awt.event.MouseEvent.BUTTON1));
    return (freelance.cBrowseForm)app.selectedForm();
  }

  static String lastMessage() { return cApplet.messages.get(cApplet.messages.size()-1); }
}
