/*
 * A browse form that adds one toolbar button and, when that button is validated, clears the
 * browse's persistent where and order so the list is no longer filtered. Every other hook just
 * defers to the base class.
 */
package nortanor.pa;

import freelance.cBrowse;
import freelance.cButton;
import freelance.cMenu;
import freelance.cUniEval;

public class tPA_BASIC_RIDICI extends cUniEval
		{
		cBrowse browser;
		protected int cx=20;
		protected int cy=7;
		cButton PB_ALL;

		protected void prepareToolbar()
			{
			browse.prepareToolbar(35);
			
			// The button's name PB_ALL is the value onValidate compares against.
			toolbarAdd(cx,cy,120,21,PB_ALL=new cButton()); cx+=122;
			PB_ALL.setText("Všichni řidiči");
			PB_ALL.setName("PB_ALL");			
			}

		public void onCreate(String name)
			{
			super.onCreate(name);
			if (inBrowse())
				{
				browser=browse;
				prepareToolbar();
				}
			}

		public void onLoad()
			{
			super.onLoad();
			}

		public boolean onValidate(String cmp)
			{
			if (!super.onValidate(cmp)) return false;
			if ("PB_ALL".equals(cmp))
				{
				// Passing null for both the where clause and the order removes whatever persistent
				// filter and order were set before.
				browser.setPersistantWhereAndOrder(null,null);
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
			return true;
			}

		public boolean onMenu(cMenu item)
			{
			return super.onMenu(item);
			}

		}
