/*
 * Drives an instalment header form and its detail-line browse, which share this evaluator.
 * onCreate captures the form or browse reference, and onLoad narrows the browse to the loaded
 * header's key. The PB_INSERT button saves the header and then calls genRows. genRows reads the
 * linked contract, prices the period from the chosen rate column, and appends text, price,
 * accessory and deposit-deduction rows by instalment type. sumKC then writes the detail total to
 * KC. The hidden _DEL field is set to Y for one save to request deletion, and onSaveOk copies the
 * returned key into A_KOD only for normal saves.
 */
package nortanor.pa;

import fastx.FastX;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;

import java.util.ArrayList;

import juno.cDokEval;

public class fPA_BASIC_PA04 extends cUniEval
{
	protected cForm __form;
	/**
	 * Untouched title, kept so that each load can append the current key without stacking earlier
	 * suffixes.
	 */
	protected String origTitle;
	/**
	 * Set only in the browse branch of onCreate, and used by the button handlers, genRows and
	 * sumKC.
	 */
	protected cBrowse PA_BASIC_PA04_DET;

	/**
	 * The same evaluator serves both the header form and the detail browse; onCreate runs for the
	 * form and then for the browse, so both references are set before any record loads.
	 */
	public void onCreate(String name)
	{
		super.onCreate(name);
		if (this.inForm())
		{
			__form=form;
			origTitle=form.getTitle();
		}
		else
		{
			PA_BASIC_PA04_DET=browse;
			browse.setPreferredHeight(280);
		}
	}

	public void onNew()
	{
		super.onNew();
		// Restores the plain title so that a new record does not show the previous key.
		if (this.inForm())
			form.setTitle(origTitle);
	}

	public void onLoad()
	{
		super.onLoad();

		if (!this.inForm())
			return;

		String kod=getText("A_KOD");
		// The raw text is kept for the title, and the integer form is used in every SQL condition.
		int kodNum=cApplet.string2int(kod);

		form.refreshWithCondition("A_KOD="+kodNum);
		// Clears the deletion flag so that the next save is treated as an ordinary save.
		setText("_DEL","");
		form.setTitle(origTitle+" č. "+kod);
		// A persistent condition, so the detail browse shows only lines belonging to this header.
		PA_BASIC_PA04_DET.setPersistantWhereAndOrder("PA04_KOD="+kodNum,null);
	}

	public boolean onValidate(String ctlName)
	{
		if (!super.onValidate(ctlName))
			return(false);

		if (ctlName.equals("PB_ADD"))
		{
			PA_BASIC_PA04_DET.addRow();
		}
		else
			if (ctlName.equals("PB_DEL"))
			{
				PA_BASIC_PA04_DET.deleteRow();
			}
			else
				if (ctlName.equals("PB_INSERT"))
				{
					// Rows are generated once the instalment is saved.
					if (form.checkModifyAndSave("A_KOD"))
						genRows();
				}


		return(true);
	}

	public boolean onMenu(cMenu menu)
	{
		switch (menu.menuId)
		{
			case 6:
				// Clears the key and the detail rows while leaving the other header fields, so the
				// next save stores a new header.
				setText("A_KOD","");
				PA_BASIC_PA04_DET.clear();
				return true;

			case 14:
				form.clear();
				return true;

			case 15:
				// Without a key there is nothing stored to delete, so the form is only cleared;
				// with a key, _DEL=Y travels with the save and is reset afterwards whether or not
				// the save succeeded.
				if (!nullField("A_KOD"))
				{
					if (cApplet.yesNo("stdconfirm|delete"))
					{
						setText("_DEL","Y");
						if (form.save())
							form.clear();
						setText("_DEL","");
					}
				}
				else
					form.clear();

				return true;
		}

		return false;
	}

	public void onSaveOk(FastX answer)
	{
		// On a deletion save the form has already been cleared, so the returned data is not
		// written back as the key.
		if (cApplet.nullStr(getText("_DEL")))
			setText("A_KOD",answer.readData);
	}

	public void genRows()
	{
		// PP_KOD holds the contract key, which is matched against PA01.A_KOD in every query below.
		String kod=getText("PP_KOD");
		int kodNum=cApplet.string2int(kod);
		String smlcent="C1";

		// Positions used later: 1–2 contract period, 4 deposit, 5 rental price, 8–11 odometer and
		// fuel readings, 14 car model, 15 registration, 16 rate selector; inner joins mean a
		// contract without a matching partner or car returns no row.
		String sql1="SELECT #nullvalue[B.F_PARTNER,B.PARTNER],B.DAT_OD_UCT,B.DAT_DO_UCT,B.DAT_VRA,B.KAUCE_KC,B.PRON_KC,B.PRIRAZKA,B.SLEVA,B.P_TACH,B.V_TACH,B.P_PHM,B.V_PHM,B.LIM_KMKC,B.LIM_KM,E.TPMODEL,E.SPZ,B.SAZBA_SELECT FROM PA01 B,NZA46 C,PATP E WHERE B.PARTNER=C.KOD AND B.ID_AUTO=E.A_KOD AND B.A_KOD="+kodNum;
		sql.SqlImme(sql1,17);
		String[] ret;
		if (!sql.result()) // contract not found, no rows are generated
		{
			// The total is still recomputed so that KC matches whatever rows already exist.
			sumKC();
			return;
		}
		else
		{
			ret=new String[17];
			for (int x=0;x<ret.length;x++)
				ret[x]=sql.SqlImmeNext();
		}

		double cena=0;
		double cena_base=0;
		ctDateTime dtfrom,dtto;
		dtfrom=new ctDateTime(getText("DATUM"));
		dtto=new ctDateTime(getText("DATUM_DO"));

		long days=0;
		// days stays 0 when either date is invalid, which makes every price except the flat V rate
		// 0.
		if (dtto.ok() && dtfrom.ok())
			days=dtfrom.daysBefore(dtto);

		if (!dtfrom.ok())
		{
			cApplet.errText("Není definováno Datum od splátky, před vložením řádek jej vyplňte.");
			return;
		}

		// PA01 keeps the rate as its column name (CM, CT, CV); the letter after C chooses it here
		String sadzba=ret[16]!=null && ret[16].startsWith("C")? ret[16].substring(1) : ret[16];
		// Example: a selector of CT gives T and column CT; a null or unlisted selector falls back
		// to C1.
		if (",M,T,V,".indexOf(","+sadzba+",")>-1)
			smlcent="C"+sadzba;
		else
			smlcent="C1";

		sql.SqlImme("SELECT "+smlcent+" FROM PA01 WHERE A_KOD="+kodNum,1);
		// If no row is found, cena_base stays 0.
		if (sql.result()) cena_base=sql.SqlImmeNextDouble();
		// Example: a monthly price of 3000 over 15 days gives 3000/30*15 = 1500; a weekly price of
		// 700 over 10 days gives 1000; V takes the price as is; C1 is multiplied by days.
		if ("M".equals(sadzba))
		{
			cena=(cena_base/30.0)*days;
		}
		else
			if ("T".equals(sadzba))
			{
				cena=(cena_base/7.0)*days;
			}
			else
				if ("V".equals(sadzba))
				{
					cena=cena_base;
				}
				else
					cena=cena_base*days;


		String typ=getText("TYP");
		if (nullStr(typ))
		{
			cApplet.errText("Není definován typ splátky, před vložením řádek jej vyplňte.");
			return;
		}


		// The end date is required only for type P; type S may run with days = 0.
		if (!dtto.ok() && "P".equals(typ))
		{
			cApplet.errText("Není definováno Datum do splátky, před vložením řádek jej vyplňte.");
			return;
		}


		// The highest VAT rate, truncated to an integer and used as the rate text for the rows.
		String DPHP=""+(int)cDokEval.DPHHi();
		// Each failed addRow returns at once, keeping the rows already added and skipping sumKC.
		boolean rt=PA_BASIC_PA04_DET.addRow(); if (!rt) { return; };
		PA_BASIC_PA04_DET.setNamedColText("TEXT","Na základě smlouvy o nájmu dopravního prostředku č. "+kod+" Vám fakturujeme");

		// Deposit types Z and K produce one priced line for the contract's deposit amount.
		if ("Z".equals(typ) || "K".equals(typ))
		{
			rt=PA_BASIC_PA04_DET.addRow(); if (!rt) { return; };
			PA_BASIC_PA04_DET.setNamedColText("TEXT","zálohu na vozidlo "+ret[14]+", RZ : "+ret[15]);
			rt=PA_BASIC_PA04_DET.addRow(); if (!rt) { return; };

			PA_BASIC_PA04_DET.setNamedColText("TEXT","ve výši");
			PA_BASIC_PA04_DET.setNamedColText("CENA_MJ",ret[4]);
			PA_BASIC_PA04_DET.setNamedColText("POCET_MJ","1");
			PA_BASIC_PA04_DET.setNamedColText("TYP_RAD","Záloha");
			PA_BASIC_PA04_DET.setNamedColText("TYP","Záloha");
		}
		else
			if ("S".equals(typ) || "P".equals(typ))
			{
				rt=PA_BASIC_PA04_DET.addRow(); if (!rt) { return; };
				PA_BASIC_PA04_DET.setNamedColText("TEXT","částečnou úhradu nájmu vozu "+ret[14]+", RZ : "+ret[15]);
				PA_BASIC_PA04_DET.setNamedColText("TYP","Text");
				PA_BASIC_PA04_DET.setNamedColText("TYP_RAD","Text");
				rt=PA_BASIC_PA04_DET.addRow(); if (!rt) { return; };
				PA_BASIC_PA04_DET.setNamedColText("TEXT","za období  "+getFormText("DATUM")+" - "+getFormText("DATUM_DO"));
				PA_BASIC_PA04_DET.setNamedColText("TYP","Text");
				PA_BASIC_PA04_DET.setNamedColText("TYP_RAD","Text");
				rt=PA_BASIC_PA04_DET.addRow(); if (!rt) { return; };
				PA_BASIC_PA04_DET.setNamedColText("TEXT","ve výši");
				PA_BASIC_PA04_DET.setNamedColText("CENA_MJ",""+cena);
				PA_BASIC_PA04_DET.setNamedColText("POCET_MJ","1");
				PA_BASIC_PA04_DET.setNamedColText("TYP","Pronájem");
				PA_BASIC_PA04_DET.setNamedColText("TYP_RAD","Položka");
				PA_BASIC_PA04_DET.setNamedColText("DPHP",DPHP);
			}
			else
				if ("V".equals(typ))
				{
					rt=PA_BASIC_PA04_DET.addRow(); if (!rt) { return; };
					PA_BASIC_PA04_DET.setNamedColText("TEXT","úhradu nájmu vozu "+ret[14]+", RZ : "+ret[15]);
					PA_BASIC_PA04_DET.setNamedColText("TYP","Text");
					PA_BASIC_PA04_DET.setNamedColText("TYP_RAD","Text");
					rt=PA_BASIC_PA04_DET.addRow(); if (!rt) { return; };
					PA_BASIC_PA04_DET.setNamedColText("TEXT","za období  "+ret[1]+" - "+ret[2]);
					PA_BASIC_PA04_DET.setNamedColText("TYP","Text");
					PA_BASIC_PA04_DET.setNamedColText("TYP_RAD","Text");
					rt=PA_BASIC_PA04_DET.addRow(); if (!rt) { return; };
					PA_BASIC_PA04_DET.setNamedColText("TEXT","ve výši");
					PA_BASIC_PA04_DET.setNamedColText("CENA_MJ",ret[5]);
					PA_BASIC_PA04_DET.setNamedColText("POCET_MJ","1");
					PA_BASIC_PA04_DET.setNamedColText("TYP","Pronájem");
					PA_BASIC_PA04_DET.setNamedColText("TYP_RAD","Položka");

					// HAVING drops a zero sum, so no deduction row is added when P instalments for
					// this contract total nothing.
					sql.SqlImme("SELECT SUM(D.POCET_MJ*D.CENA_MJ) FROM PA04_DET D, PA04 P WHERE D.PA04_KOD=P.A_KOD AND P.TYP='P' AND P.PP_KOD="+kodNum+" HAVING SUM(D.POCET_MJ*D.CENA_MJ)<>0",1);
					if (sql.result())
					{
						String osc=sql.SqlImmeNext();
						rt=PA_BASIC_PA04_DET.addRow(); if (!rt) { return; };
						PA_BASIC_PA04_DET.setNamedColText("TEXT","Odečtené částečné úhrady");
						PA_BASIC_PA04_DET.setNamedColText("CENA_MJ","-"+osc);
						PA_BASIC_PA04_DET.setNamedColText("POCET_MJ","1");
						PA_BASIC_PA04_DET.setNamedColText("TYP","Pronájem");
						PA_BASIC_PA04_DET.setNamedColText("TYP_RAD","Pronájem");
						PA_BASIC_PA04_DET.setNamedColText("DPHP",DPHP);
					}


					rt=PA_BASIC_PA04_DET.addRow(); if (!rt) { return; };
					PA_BASIC_PA04_DET.setNamedColText("TEXT","(todo)Stav PHM na začátku / konci pronájmu: "+ret[10]+"/"+ret[11]+" (L)");
					PA_BASIC_PA04_DET.setNamedColText("TYP","PHM");
					PA_BASIC_PA04_DET.setNamedColText("TYP_RAD","Položka");
					PA_BASIC_PA04_DET.setNamedColText("POCET_MJ","1");
					PA_BASIC_PA04_DET.setNamedColText("CENA_MJ","");
					PA_BASIC_PA04_DET.setNamedColText("DPHP",DPHP);

					rt=PA_BASIC_PA04_DET.addRow(); if (!rt) { return; };
					PA_BASIC_PA04_DET.setNamedColText("TEXT","(todo)Stav KM na začátku / konci pronájmu: "+ret[8]+"/"+ret[9]+" (KM)");
					PA_BASIC_PA04_DET.setNamedColText("TYP","KM");
					PA_BASIC_PA04_DET.setNamedColText("POCET_MJ","1");
					PA_BASIC_PA04_DET.setNamedColText("CENA_MJ","");
					PA_BASIC_PA04_DET.setNamedColText("DPHP",DPHP);
				}

		// Slots P1 to P5 of the contract are probed separately, and each slot that joins to a
		// PAC01 entry with PRISL='A' adds one line.
		if (("S".equals(typ) || "P".equals(typ) || "V".equals(typ)))
		{
			boolean pridane=false;
			for (int i=1;i<6;i++)
			{
				String sql2="SELECT A.P"+i+",A.PS"+i+",B.POPIS,B.UCET "+
										"FROM PA01 A, PAC01 B WHERE A.P"+i+" IS NOT NULL AND  A.P"+i+"=B.KOD AND B.PRISL='A' AND A.A_KOD="+kodNum;
				sql.SqlImme(sql2,4);
				String[] pr;
				pr=new String[4];
				if (!sql.result()) // no accessory in this slot
				{
				}
				else
				{
					for (int x=0;x<pr.length;x++) pr[x]=sql.SqlImmeNext();

					rt=PA_BASIC_PA04_DET.addRow(); if (!rt) { return; };
					// The first accessory found takes its row for the heading and moves its own
					// data onto a fresh row.
					if (!pridane)
					{
						pridane=true;
						PA_BASIC_PA04_DET.setNamedColText("TEXT","Zapůjčené příslušenství:");
						PA_BASIC_PA04_DET.setNamedColText("TYP","Text");
						rt=PA_BASIC_PA04_DET.addRow(); if (!rt) { return; };
					}
					PA_BASIC_PA04_DET.setNamedColText("TEXT","   "+pr[2]);
					PA_BASIC_PA04_DET.setNamedColText("CENIK","   "+pr[0]);
					PA_BASIC_PA04_DET.setNamedColText("CENA_MJ","...CASTKA");
					PA_BASIC_PA04_DET.setNamedColText("POCET_MJ","1");
					PA_BASIC_PA04_DET.setNamedColText("TYP","Příslušenství");
					PA_BASIC_PA04_DET.setNamedColText("DPHP",DPHP);
				}
			}
		}

		if ("V".equals(typ))
		{
			// Only the first Z/K instalment row returned is used.
			String sql2="SELECT A.ROK,A.PREFIX,A.CDOK,B.KC-B.NEZAPLA,B.PARC FROM PA04 A, FA01 B  WHERE A.ROK=B.ROK AND A.PREFIX=B.PREFIX AND A.CDOK=B.CDOK AND A.TYP IN ('Z','K') AND A.PP_KOD="+kodNum;
			sql.SqlImme(sql2,5);
			String fapar[];
			fapar=new String[5];
			if (sql.result())
			{
				for (int x=0;x<fapar.length;x++) fapar[x]=sql.SqlImmeNext();
				// Invoices whose PARC_ZF points at that deposit document are summed per VAT rate,
				// highest rate first.
				String sql3="SELECT sum(CENA_C),DPHP FROM FA01,FA02 WHERE FA01.PARC_ZF='"+sqlQuote(fapar[4])+"' AND FA01.ROK=FA02.ROK AND FA01.DDOK=FA02.DDOK AND FA01.PREFIX=FA02.PREFIX AND FA01.CDOK=FA02.CDOK GROUP BY DPHP ORDER BY DPHP DESC";
				sql.SqlImmeRows(sql3,2,-1);
				if (sql.result())
				{
					ArrayList<String[]> fafa=new ArrayList<String[]>();

					// All result rows are read into the list before any browse row is added.
					while (sql.result())
					{
						String[] faf=new String[2];
						for (int x=0;x<faf.length;x++)
							faf[x]=sql.SqlImmeNext();
						fafa.add(faf);
						sql.fetchNext();
					}

					for (int i=0;i<fafa.size();i++)
					{
						String[] faf=fafa.get(i);
						rt=PA_BASIC_PA04_DET.addRow(); if (!rt) { return; };
						PA_BASIC_PA04_DET.setNamedColText("TEXT","složená záloha");
						PA_BASIC_PA04_DET.setNamedColText("TYP","Odpočet zálohy");
						PA_BASIC_PA04_DET.setNamedColText("CENA_MJ",faf[0]);
						// A count of -1 makes sumKC subtract the deposit from the total.
						PA_BASIC_PA04_DET.setNamedColText("POCET_MJ","-1");
						PA_BASIC_PA04_DET.setNamedColText("DPHP",faf[1]);
						PA_BASIC_PA04_DET.setNamedColText("TYP_RAD","Záloha");
					}
				}
				else
				{
					// Without matching invoices, the paid part of the deposit (KC minus NEZAPLA)
					// is deducted at VAT 0, and only when it is non-zero.
					if (cApplet.string2double(fapar[3])!=0)
					{
						rt=PA_BASIC_PA04_DET.addRow(); if (!rt) { return; };
						PA_BASIC_PA04_DET.setNamedColText("TEXT","složená záloha");
						PA_BASIC_PA04_DET.setNamedColText("TYP","odpočet zálohy");
						PA_BASIC_PA04_DET.setNamedColText("TYP_RAD","Záloha");
						PA_BASIC_PA04_DET.setNamedColText("CENA_MJ",fapar[3]);
						PA_BASIC_PA04_DET.setNamedColText("POCET_MJ","-1");
						PA_BASIC_PA04_DET.setNamedColText("DPHP","0");
					}
				}
			}
		}

		sumKC();

		return;
	}

	private static String sqlQuote(String s)
	{
		// Doubles each single quote so the value can sit inside a SQL string literal.
		return (s==null ? null : s.replace("'","''"));
	}

	void sumKC()
	{
		int rows=PA_BASIC_PA04_DET.totalRows();
		double kc2=0;
		// Sums CENA_MJ*POCET_MJ over every row; for example, 1500*1 plus 1000*-1 gives KC = 500.
		for (int i=0;i<rows;i++)
			kc2+=cApplet.string2double(PA_BASIC_PA04_DET.getNamedColText(i,"CENA_MJ"))*cApplet.string2double(PA_BASIC_PA04_DET.getNamedColText(i,"POCET_MJ"));
		setFormDouble("KC",kc2);
	}
}
