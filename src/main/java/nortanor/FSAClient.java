/*
 * Looks up service actions for one VIN through the FastX "FSA" call and shows the reply as an HTML
 * table in the shared result pane. run first shows a progress message and then replaces it with
 * the result, or with an empty string when the call fails.
 */
package nortanor;

import fastx.FastX;

import freelance.cApplet;
import freelance.cUniEval;

public class FSAClient implements Runnable
{
  String VIN;

  public FSAClient(String vin)
  {
    VIN=vin;
  }


  //=======================================================================================

  public static synchronized void lookup(String vin)
  {
    // Runs on the calling thread; the class-level lock makes concurrent lookups wait for each
    // other.
    new FSAClient(vin).run();
  }


  //=======================================================================================

  public void run()
  {
    cUniEval.setHtmlResult("<b>Vyhledávají se servisní akce pro VIN "+VIN+"</b>...");
    FastX fastx=cApplet.fastX();
    fastx.DX("FSA",cUniEval.par("VIN",VIN));
    if (fastx.ok()) {
      String sdata=fastx.readData;
      String html;
      // An empty reply means no actions, and a reply starting with "Error:" is shown with those
      // six characters cut off.
      if (cApplet.nullStr(sdata))  html="Žádné akce nebyly nalezeny.";
      else if (sdata.startsWith("Error:")) html="<br>chyba:</b>"+sdata.substring(6,sdata.length());
      else
      {//"~" --> "</td><td>"   <lf> --> "</td></tr><tr><td>"
        // Fields are separated by "~" and rows by newlines, so "V1~K1~P1\nV2~K2~P2" becomes two
        // table rows under the VIN, code and description headings.
        sdata=cApplet.strReplace(sdata,"~","</td><td>");
        sdata=cApplet.strReplace(sdata,"\n","</td></tr><tr><td>");
        sdata="<tr><td>"+sdata+"</td></tr></table>";
        html="Seznam akcí</b><br><br><table border=1><tr><td>VIN</td><td>Kód</td><td>Popis</td></tr>"+sdata;
      }
      cUniEval.setHtmlResult(html);
    }
    else cUniEval.setHtmlResult("");
  }


  //=======================================================================================
  //=======================================================================================
}
