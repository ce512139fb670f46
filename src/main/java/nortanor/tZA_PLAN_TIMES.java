/*
 * Adds date, parent-machine and status filters to a browse toolbar, turns their values into a
 * persistent WHERE clause, and makes menu 32 open the plan chart for the current row. onCreate
 * places the controls from left to right and fills NADRAZENY from distinct LINKED_TO values in
 * ZA_PLAN_STROJE. It then calls select() once, so the browse opens already filtered. The PB_SEL
 * button runs select() again through onValidate. select() and onMenu read the filter controls and
 * __b, which are set only when onCreate ran in browse mode.
 */
package nortanor;

import fastx.Resource;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cChoice;
import freelance.cEdit;
import freelance.cLabel;
import freelance.cMenu;
import freelance.cUniEval;

import javax.swing.SwingConstants;

public class tZA_PLAN_TIMES extends cUniEval
{
 cBrowse __b;
 cEdit OD,DO;
 cChoice NADRAZENY,STATUS;

 @Override
  public void onCreate(String name)
  {
   super.onCreate(name);
   if (inBrowse())
    {
     // __b keeps the browse for select() and onMenu, which run later from events.
     __b=browse;
     browse.getForm().checkModifyOnCancel=false;
     browse.prepareToolbar(35,false);

     // x is the running left edge: each control is placed at x, then x moves by the control's
     // width, plus 2 after labels. The label Od spans 2 to 22, so OD starts at 24 and ends at 124.
     int x=2;

       cLabel label = new cLabel();
       label.setHorizontalAlignment(SwingConstants.RIGHT);
       label.setText("Od");
       toolbarAdd(x,2,20,21,label);
       x+=22;
       OD = new cEdit();
       OD.setType('D');
       // OD starts at today's date, so the first select() shows only rows whose CAS_OD is today or
       // later; DO stays empty, which leaves no upper bound.
       OD.setText(ctDateTime.todayStr());
       toolbarAdd(x,2,100,21,OD);
       x+=100;

       cLabel label1 = new cLabel();
       label1.setHorizontalAlignment(SwingConstants.RIGHT);
       label1.setText("Do");
       toolbarAdd(x,2,20,21,label1);
       x+=22;
       DO = new cEdit();
       DO.setType('D');
       toolbarAdd(x,2,100,21,DO);
       x+=100;

       cLabel label2 = new cLabel();
       label2.setHorizontalAlignment(SwingConstants.RIGHT);
       label2.setText("Nadřazený");
       toolbarAdd(x,2,80,21,label2);
       x+=82;
       NADRAZENY = new cChoice();
       toolbarAdd(x,2,100,21,NADRAZENY);
       x+=100;

       NADRAZENY.addItem("Vše");
       // where stays empty unless the profile holds a non-empty settings/linkedWhere value, which
       // is then ANDed into the query that lists the parent values.
       String where="";

       Resource profile=browse.profile;
       if (profile!=null)
        {
         Resource settings=profile.findResource("settings");
         if (settings!=null)
          {
           String linkedWhere=settings.get("linkedWhere");
           if (!nullStr(linkedWhere)) where=" AND "+linkedWhere; else where="";
          }
        }

       sql.SqlImmeRows("SELECT DISTINCT LINKED_TO FROM ZA_PLAN_STROJE WHERE LINKED_TO IS NOT NULL"+where+" ORDER BY LINKED_TO",1,-1);
       // Each result row adds one LINKED_TO value after the leading 'Vše' item; fetchNext moves to
       // the next row.
       while (sql.result())
        {
         NADRAZENY.addItem(sql.SqlImmeNext());
         sql.fetchNext();
        }

       cLabel label3 = new cLabel();
       label3.setText("Stav");
       label3.setHorizontalAlignment(SwingConstants.RIGHT);
       toolbarAdd(x,2,40,21,label3);
       x+=42;
       STATUS = new cChoice();
       toolbarAdd(x,2,100,21,STATUS);
       // Here x moves by 105 rather than 100, which leaves a wider gap before the search button.
       x+=105;

       STATUS.addItem("Vše");
       STATUS.addItem("Bez zakázky");
       STATUS.addItem("Zakázka");

       cButton button = new cButton();
       button.setName("PB_SEL");
       button.setText("Vyhledat...");
       toolbarAdd(x,2,100,21,button);
       x+=100;

       // Applies the default filters once, before the user presses PB_SEL.
       select();
    }
  }

 @Override
  public boolean onValidate(String control)
  {
   if (!super.onValidate(control)) return false;
   if ("PB_SEL".equals(control)) select();
   return true;
  }

 /**
  * Each filter that is set adds one condition, joined with AND by cApplet.strcat, starting from
  * null. If every filter is empty or 'Vše', where stays null and null is passed to the browse.
  * A.CAS_OD is compared directly, while A.CAS_DO is wrapped in #datepart[] before it is compared
  * with DO.
  */
 void select()
  {
   String OD=this.OD.getText(),DO=this.DO.getText();
   String STATUS=this.STATUS.getText();
   String NADRAZENY=this.NADRAZENY.getText();
   String where=null;

   if (!nullStr(OD)) where=cApplet.strcat(where," AND ","A.CAS_OD>="+ctDateTime.sDate2SQL(OD));
   if (!nullStr(DO)) where=cApplet.strcat(where," AND ","#datepart[A.CAS_DO]<="+ctDateTime.sDate2SQL(DO));
   if (!nullStr(STATUS) && !"Vše".equals(STATUS))
    {
     if ("Zakázka".equals(STATUS)) where=cApplet.strcat(where," AND ","B.ZAROK IS NOT NULL");
     else if ("Bez zakázky".equals(STATUS)) where=cApplet.strcat(where," AND ","B.ZAROK IS NULL");
    }
   // Keeps rows whose machine A.STROJ is linked to the chosen parent. Single quotes are doubled,
   // so A'B becomes A''B inside the SQL literal.
   if (!nullStr(NADRAZENY) && !"Vše".equals(NADRAZENY)) where=cApplet.strcat(where," AND ","A.STROJ IN (SELECT KOD FROM ZA_PLAN_STROJE WHERE LINKED_TO='"+NADRAZENY.replace("'","''")+"')");

   __b.setPersistantWhereAndOrder(where,null);
  }

 @Override
  public boolean onMenu(cMenu menu)
  {
   // Menu 32 shows the current row's time in za_plan_form's diary: the week of a parent machine
   // when one is known, otherwise the general view.
   if (menu.menuId==32)
    {
     PlanChart.ZA_PLANEval eval=(PlanChart.ZA_PLANEval)applet.pf("za_plan_form").uniEval;
     String m=NADRAZENY.getText();
     if ("Vše".equals(m)) m=null;
     // When the filter names no parent, the parent is looked up from the current row's STROJ. A
     // null STROJ is queried as the empty code.
     if (nullStr(m))
      {
       String stroj=__b.getNamedColText("STROJ");
       sql.SqlImme("SELECT LINKED_TO FROM ZA_PLAN_STROJE WHERE KOD='"+(stroj==null ? "" : stroj.replace("'","''"))+"'",1);
       m=sql.SqlImmeNext();
      }
     int idTime=__b.getNamedColInt("IDTIME");
     if (!nullStr(m)) eval.DIARY.loadWeek(new ctDateTime(__b.getNamedColText("CAS_OD")),m);
     else eval.DIARY.loadView(new ctDateTime(__b.getNamedColText("CAS_OD")));
     // An IDTIME of 0 means no entry is activated.
     if (idTime!=0) eval.DIARY.activate(idTime);
     return true;
    }

   return super.onMenu(menu);
  }
}
