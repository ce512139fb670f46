/*
 * Creates invoices for the instalments selected in tPA_BASIC_PA04ALL and passes their IDs in IDS.
 * The payment method is checked against the partner before saving. After saving, it reports how
 * many invoices were made and then opens the single invoice or a filtered list of them.
 */
package nortanor.pa;

import fastx.FastX;

import freelance.cApplet;
import freelance.cUniEval;

import juno.cDokEval;
import juno.cDokForm;
import juno.cJunoEval;

public class fPA_BASIC_SPLKAL_FAKT extends cUniEval
{
	String ids;
	int pcnt=0;
	
	public void onNew()
	{
		super.onNew();
		if (this.inForm())
		{
			ids=tPA_BASIC_PA04ALL.getSelectedList();
			setText("IDS",ids);
		}
	}
	
	public boolean onValidate(String ctlName)
	{
		if (!super.onValidate(ctlName))
			return(false);

		if (ctlName.equals("ZPUS_UHR"))
		{
			return(cDokEval.checkUHRADA(getText(), getText("PARTNER")));
		} 

		return(true);
	}	

	public void onSaveOk(FastX answer)
	{
		// answer: year/doc type/prefix/last doc number/number of invoices created
		String[] info=cApplet.strTokenize(answer.readData,"/");
		if (info!=null && info.length>4)
		{
			cApplet.errText("Počet vytvořených faktur: "+info[4]);
			if (cApplet.string2int(info[4])>1)
				cJunoEval.dokBrowseWithCond("FA01","A.ROK="+info[0]+" AND A.DDOK='VF' AND A.PREFIX='"+info[2]+"' AND A.CDOK>"+(cApplet.string2int(info[3])-cApplet.string2int(info[4])));
			else
				if (cApplet.string2int(info[4])==1)
					cDokForm.edit(cApplet.string2int(info[0]),info[1],info[2],cApplet.string2int(info[3]));
		}
	}
}
