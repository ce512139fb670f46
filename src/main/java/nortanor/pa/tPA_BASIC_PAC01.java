/*
 * A browse form for rate rows that builds a toolbar with a rate-type selector and, depending on
 * the form name, a price-list recalculation button or a class filter. onCreate sets the browser,
 * the variant tag BR and the toolbar, in that order, and later hooks read that state. Picking a
 * rate type hides and shows rate and limit columns. In the CENV variant, validating KAT copies its
 * rates and limits from PAC_KAT into the row. Saving is refused until all eight rate fields hold a
 * value.
 */
package nortanor.pa;

import freelance.WTXTableModel;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cChoice;
import freelance.cLabel;
import freelance.cMenu;
import freelance.cUniEval;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class tPA_BASIC_PAC01 extends cUniEval implements ItemListener
		{
		/**
		 * The selector's item texts are matched literally in itemStateChanged, so renaming an item
		 * here means renaming it there as well.
		 */
		cChoice SAZBY;
		cBrowse browser;
		/**
		 * Stays "" for the generic form and is set to "KAT" or "CENV" by onCreate; it decides
		 * whether limit columns can be shown and whether a KAT lookup runs.
		 */
		String BR="";
		cButton PB_RECALC;
		protected cChoice ZNACKA;
		/**
		 * Running x position of the next toolbar control; each add moves it by the control width
		 * plus 2, e.g. label at 20 width 45 puts the selector at 67 and the next control at 189.
		 */
		protected int cx=20;
		protected int cy=7;
		
		protected void prepareToolbar()
			{
			browse.prepareToolbar(35);

			cLabel tt=new cLabel();
			tt.setText("Sazby");
			toolbarAdd(cx,cy,45,20,tt); cx+=47;
			toolbarAdd(cx,cy,120,21,SAZBY=new cChoice()); cx+=122;
			SAZBY.setName("SAZBY");
			SAZBY.addItem("");
			SAZBY.addItem("Denní");
			SAZBY.addItem("Týdenní");
			SAZBY.addItem("Měsíční");
			SAZBY.addItem("Víkendová");
			SAZBY.addItem("Ready");
			SAZBY.addItemListener(this);
			}
			
		/**
		 * prepareToolbar runs before the variant branches, so their controls continue from the cx
		 * the selector left.
		 */
		public void onCreate(String name)
			{
			super.onCreate(name);
			if (inBrowse())
				{
				browser=browse;
				prepareToolbar();
				if (name.toUpperCase().equals("PA_BASIC_PAC_KAT"))
					{
					browser.setCheckEditor("NO_RECALC_PAC01");
					BR="KAT";
					// Only a whole name of the comma-separated list matches, so a part of one, such
					// as "adm", or an empty user name does not.
					if (",sysadm,sa,dba,admin,".indexOf(","+cApplet.USER.toLowerCase()+",")!=-1)
						{
						// Only reached for the KAT form and the listed user names, so onValidate
						// sees PB_RECALC only in that case.
						toolbarAdd(cx,cy,150,21,PB_RECALC=new cButton()); cx+=152;
						PB_RECALC.setText("Přepočti ceník");
						PB_RECALC.setName("PB_RECALC");
						}
					}
					else
				if (name.toUpperCase().equals("PA_BASIC_PAC01V"))
					{
					browser.setCheckEditor("NO_RECALC_BY_KAT");
					BR="CENV";
					cLabel tt;
					toolbarAdd(cx+10,cy,50,21,tt=new cLabel()); tt.setText("Značka");cx+=62;
					toolbarAdd(cx,cy,110,21,ZNACKA=new cChoice()); cx+=112;
					ZNACKA.setName("ZNACKA");
					ZNACKA.addItem("Vše");
					ZNACKA.setText("Vše");
					// The list starts with "Vše" and then gets each distinct non-null TRIDA from
					// NZ125, one per row, reading the first column and moving on with fetchNext.
					sql.SqlImmeRows("SELECT DISTINCT TRIDA FROM NZ125 WHERE TRIDA IS NOT NULL ORDER BY #oe[1]",1,-1);
					while (sql.result())
						{
						ZNACKA.addItem(sql.SqlImmeNext());
						sql.fetchNext();
						}
					ZNACKA.addItemListener(this);
					}
				// The filter is applied at open only when no paste target form is set; otherwise
				// the browse keeps its existing where clause.
				if (getPasteTargetForm()==null)
					{
					refreshSelect();
					}
				}
			}
		
		public void onLoad()
			{
			super.onLoad();
			}
		
		public boolean onValidate(String cmp)
			{
			if (!super.onValidate(cmp)) return false;
			if ("PB_RECALC".equals(cmp))
				{
				cApplet.hp("pa_kat_cenik.hp");
				}
			else if ("KAT".equals(cmp))
				{
				// An empty KAT value, whichever String object holds it, runs no lookup.
				if (BR.equals("CENV") && !"".equals(getText("KAT")))
					{
					// take the rates from the category price list unless recalculation is switched off (row flag 2 still forces it)
					if ( !getText("NO_RECALC_BY_KAT").equals("A") || ((browser.getRowFlags( browser.rowCurrent() ) & 2) != 0) )
						{
						// Values are read in SELECT order, so each setDouble below must stay in
						// the same position as its column in the list.
						sql.SqlImme("SELECT C1,C2,C3,C4,CM,CREADY,LIM_KM,LIM_KM_MES,LIM_KM_READY,LIM_KMKC,LIM_KMKC_MES,LIM_TIME_READY,KAUCE FROM PAC_KAT WHERE  KOD='"+quoteSql(getText("KAT"))+"'",14);
						if (sql.result())
							{
							setDouble("C1",sql.SqlImmeNextDouble());
							setDouble("C2",sql.SqlImmeNextDouble());
							setDouble("C3",sql.SqlImmeNextDouble());
							setDouble("C4",sql.SqlImmeNextDouble());
							setDouble("CM",sql.SqlImmeNextDouble());
							setDouble("CREADY",sql.SqlImmeNextDouble());
							setDouble("LIM_KM",sql.SqlImmeNextDouble());
							setDouble("LIM_KM_MES",sql.SqlImmeNextDouble());
							setDouble("LIM_KM_READY",sql.SqlImmeNextDouble());
							setDouble("LIM_KMKC",sql.SqlImmeNextDouble());
							setDouble("LIM_KMKC_MES",sql.SqlImmeNextDouble());
							setDouble("LIM_TIME_READY",sql.SqlImmeNextDouble());
							setDouble("KAUCE",sql.SqlImmeNextDouble());
							}
						}
					}
				}
			return true;
			}
		
		public void onNew()
			{
			super.onNew();
			}
		
		public boolean canSave()
			{
			if (!super.canSave()) return false;
			// Only the eight rate fields are required; the limit fields and KAUCE may stay empty.
			if ((nullField("C1")) || (nullField("C2")) || (nullField("C3")) || (nullField("C4")) || (nullField("CM")) || (nullField("CREADY")) || (nullField("CT")) || (nullField("CV")))
				{
				cApplet.okBox("Vyplňte všechny sazby !","Chyba");
				// Resets the selector to the empty item through the listener, so every rate
				// column is shown again.
				SAZBY.setText("");
				return false;
				}
			return true;
			}
		
		public boolean onMenu(cMenu item)
			{
			return super.onMenu(item);
			}
			
		/**
		 * Only SELECTED events act: all rate columns are made visible first, limit columns follow
		 * BR, then the chosen type hides its set; e.g. "Týdenní" with BR "KAT" leaves CT, LIM_KM
		 * and LIM_KMKC visible.
		 */
		public void itemStateChanged(ItemEvent e)
			{
			String typ;
			if (e.getStateChange()==ItemEvent.SELECTED)
				{
				if (e.getSource()==SAZBY)
					{
					typ=(String) SAZBY.getSelectedItem();
					browser.cols[browser.colID("C1")].visible='Y';
					browser.cols[browser.colID("C2")].visible='Y';
					browser.cols[browser.colID("C3")].visible='Y';
					browser.cols[browser.colID("C4")].visible='Y';
					browser.cols[browser.colID("CM")].visible='Y';
					browser.cols[browser.colID("CV")].visible='Y';
					browser.cols[browser.colID("CT")].visible='Y';
					browser.cols[browser.colID("CREADY")].visible='Y';
					// Without a KAT or CENV variant no limit column is shown for any type, since
					// the type branches below only hide columns.
					if (BR=="") 
						{
						browser.cols[browser.colID("LIM_KM")].visible='N';
						browser.cols[browser.colID("LIM_KMKC")].visible='N';
						browser.cols[browser.colID("LIM_KM_READY")].visible='N';
						browser.cols[browser.colID("LIM_TIME_READY")].visible='N';
						browser.cols[browser.colID("LIM_KM_MES")].visible='N';
						browser.cols[browser.colID("LIM_KMKC_MES")].visible='N';
						}
					  else
					  	{
						browser.cols[browser.colID("LIM_KM")].visible='Y';
						browser.cols[browser.colID("LIM_KMKC")].visible='Y';
						browser.cols[browser.colID("LIM_KM_READY")].visible='Y';
						browser.cols[browser.colID("LIM_TIME_READY")].visible='Y';
						browser.cols[browser.colID("LIM_KM_MES")].visible='Y';
						browser.cols[browser.colID("LIM_KMKC_MES")].visible='Y';						
						}
					
					// The empty item matches no branch, so after the resets above every rate
					// column stays visible.
					if (typ.equals("Denní")) 
						{
						browser.cols[browser.colID("CT")].visible='N';
						browser.cols[browser.colID("CV")].visible='N';
						browser.cols[browser.colID("CM")].visible='N';
						browser.cols[browser.colID("CREADY")].visible='N';
						browser.cols[browser.colID("LIM_KM_READY")].visible='N';
						browser.cols[browser.colID("LIM_TIME_READY")].visible='N';
						browser.cols[browser.colID("LIM_KM_MES")].visible='N';
						browser.cols[browser.colID("LIM_KMKC_MES")].visible='N';
						}
					else	
					if (typ.equals("Víkendová"))
						{
						browser.cols[browser.colID("C1")].visible='N';
						browser.cols[browser.colID("C2")].visible='N';
						browser.cols[browser.colID("C3")].visible='N';
						browser.cols[browser.colID("C4")].visible='N';
						browser.cols[browser.colID("CT")].visible='N';
						browser.cols[browser.colID("CM")].visible='N';
						browser.cols[browser.colID("CREADY")].visible='N';
						browser.cols[browser.colID("LIM_KM_READY")].visible='N';
						browser.cols[browser.colID("LIM_TIME_READY")].visible='N';
						browser.cols[browser.colID("LIM_KM_MES")].visible='N';
						browser.cols[browser.colID("LIM_KMKC_MES")].visible='N';
						}
					  else
					if (typ.equals("Týdenní"))
						{
						browser.cols[browser.colID("C1")].visible='N';
						browser.cols[browser.colID("C2")].visible='N';
						browser.cols[browser.colID("C3")].visible='N';
						browser.cols[browser.colID("C4")].visible='N';
						browser.cols[browser.colID("CV")].visible='N';
						browser.cols[browser.colID("CM")].visible='N';
						browser.cols[browser.colID("CREADY")].visible='N';
						browser.cols[browser.colID("LIM_KM_READY")].visible='N';
						browser.cols[browser.colID("LIM_TIME_READY")].visible='N';
						browser.cols[browser.colID("LIM_KM_MES")].visible='N';
						browser.cols[browser.colID("LIM_KMKC_MES")].visible='N';
						}
					  else
					if (typ.equals("Měsíční"))
						{
						browser.cols[browser.colID("C1")].visible='N';
						browser.cols[browser.colID("C2")].visible='N';
						browser.cols[browser.colID("C3")].visible='N';
						browser.cols[browser.colID("C4")].visible='N';
						browser.cols[browser.colID("CV")].visible='N';
						browser.cols[browser.colID("CT")].visible='N';
						browser.cols[browser.colID("CREADY")].visible='N';
						browser.cols[browser.colID("LIM_KM_READY")].visible='N';
						browser.cols[browser.colID("LIM_TIME_READY")].visible='N';
						browser.cols[browser.colID("LIM_KM")].visible='N';
						browser.cols[browser.colID("LIM_KMKC")].visible='N';
						}
					  else
					if (typ.equals("Ready"))
						{
						browser.cols[browser.colID("C1")].visible='N';
						browser.cols[browser.colID("C2")].visible='N';
						browser.cols[browser.colID("C3")].visible='N';
						browser.cols[browser.colID("C4")].visible='N';
						browser.cols[browser.colID("CV")].visible='N';
						browser.cols[browser.colID("CT")].visible='N';
						browser.cols[browser.colID("CM")].visible='N';
						browser.cols[browser.colID("LIM_KM")].visible='N';
						browser.cols[browser.colID("LIM_KMKC")].visible='N';
						browser.cols[browser.colID("LIM_KM_MES")].visible='N';
						browser.cols[browser.colID("LIM_KMKC_MES")].visible='N';
						}
					// The visible flags are only set on the column descriptors above;
					// endShowColumns on the table model is called once after all of them.
					WTXTableModel mod=(WTXTableModel) browser.getTable().getModel();
					mod.endShowColumns();
					}
				else if (e.getSource()==ZNACKA)
					{
					// A new class choice replaces the persistent where clause through getSelect.
					refreshSelect();
					}
				}
				
			}
		
		protected void refreshSelect()			
			{
			// getSelect may return "", which is passed as the where clause; the order is always
			// null.
			browser.setPersistantWhereAndOrder(getSelect(),null);
			}

		/**
		 * Returns "" when there is no class selector, or when it shows "Vše" or an empty text;
		 * otherwise a condition such as " TRIDA='A''B' " for the class A'B.
		 */
		protected String getSelect()
			{
			String tmp="";
			if (ZNACKA!=null)
				{ 
				String znacka=ZNACKA.getText();
				if (znacka.equals("Vše") || nullStr(znacka))
					{
					tmp="";
					}
				else tmp=" TRIDA='"+quoteSql(znacka)+"' ";
				}
			return tmp;
			}

		// doubles single quotes so the value can sit inside an SQL string literal
		private static String quoteSql(String value)
			{
			// null stays null; any other value has each single quote replaced by two.
			return value==null ? null : value.replace("'","''");
			}

		}
