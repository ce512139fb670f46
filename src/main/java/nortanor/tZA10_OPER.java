/*
 * Prints barcodes for OPER and NAZEV values of ZA10_OPER when menu 27 has the variant "barcode";
 * other menus go to the superclass.
 */
package nortanor;

import freelance.cMenu;
import freelance.cUniEval;

import juno.tSK00;

public class tZA10_OPER extends cUniEval
{
  @Override
  public boolean onMenu(cMenu menu)
  {
    switch(menu.menuId)
    {
     case 27:
         if("barcode".equals(menu.getVariant()))
         {
 		   tSK00.selectAndPrintBarcode("OPER","NAZEV",null,"ZA10_OPER",null,browse,this);
 		   return true;
         }
         break;
     default: break;
    }
    return super.onMenu(menu);
  }
}
