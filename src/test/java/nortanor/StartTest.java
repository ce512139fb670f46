/*
 * Starts the application and checks what startup leaves: the title, font and APP name, command
 * words that open forms or report an unknown view, and static settings that other code reads. The
 * second case runs the login hook with a script installed.
 */
package nortanor;

import static org.junit.jupiter.api.Assertions.*;

import freelance.cApplet;
import freelance.cEdit;
import java.awt.Font;
import juno.JUNO;
import juno.cDokForm;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestApp.class)
class StartTest
{
  String lastMessage() { return cApplet.messages.get(cApplet.messages.size()-1); }

  @Test
  void startsTheMainWindowWithAliasesAndLogin()
  {
    NORTANOR app=TestApp.start();
    assertEquals("Freelance:JUNO.FORD",app.getTitle());
    assertEquals(new Font("Verdana",Font.PLAIN,11),app.getFont());
    assertEquals("nortanor_loc",cApplet.APP);

    // Typed commands and command() reach the same forms, and "auta" and "bazar" both open
    // AUTA_EA01; each form is disposed so that selectedForm() returns the next one.
    app.commandField.setText("auta");
    app.commandField.postActionEvent();
    assertEquals("AUTA_EA01",app.selectedForm().getName());
    app.selectedForm().dispose();
    app.command("bazar");
    assertEquals("AUTA_EA01",app.selectedForm().getName());
    app.selectedForm().dispose();
    app.command("zakázky");
    assertEquals("ZA01",app.selectedForm().getName());
    app.selectedForm().dispose();
    app.command("nic_takoveho");
    assertEquals("Neznámý pohled: NIC_TAKOVEHO",app.status.getText());

    assertEquals("ZA01",cDokForm.tables.get("ZA"));
    assertTrue(cEdit.bRelateWithCurrentValue);
    assertNotNull(((cFordEval)JUNO.appEval).EXT_AUTA_AKCE);
    assertNotNull(fZAEval.PRISL_DATA);
  }

  @Test
  void loginScriptRunsWithTheEvaluatorAsL()
  {
    TestApp.start();
    fZAEval.enableOP=false;
    // The finally block detaches the script and resets both static flags, so later tests start
    // from false.
    cApplet.resources.findResource("junoFordScripts").addChild("onLogin","L.confZAEval_enableOP(true);",null);
    try
    {
      JUNO.appEval.onLogin();
      assertTrue(fZAEval.enableOP);
      assertTrue(cSVEval.enableOP);
    }
    finally { cApplet.resources.findResource("junoFordScripts").child=null; fZAEval.enableOP=cSVEval.enableOP=false; }
  }
}
