/*
 * Shows a browse of defect codes beside a tree of chapters. getRes builds the tree once: a "Vše"
 * node, the codes without NADKAP, and under each of these the codes that list it in their
 * comma-separated NADKAP. Clicking a node sets NADKAP and kaplevel and refreshes the browse.
 * iGetWhere then filters by that chapter, and by validity unless the checkbox is set. New rows
 * from menu 1 take the chapter and a TYP for its level.
 */
package nortanor;

import fastx.Resource;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cCheckBox;
import freelance.cForm;
import freelance.cMenu;
import freelance.cTreeCtl;
import freelance.cUniEval;
import freelance.iBrowseLoader;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

public class tZA10_ZAVADY extends cUniEval implements ActionListener,iBrowseLoader {

  cBrowse browseCtl; cForm formCtl;
  cForm.Extra FORM;
  cjtree tree;

  /**
   * Static, so every instance shares the tree built on the first call; the shown code never
   * rebuilds it.
   */
  static Resource resource;

  // strom
 
  ImageIcon iFold,iList2;
          
  cCheckBox SHOWACT;
  
  String NADKAP;
  int kaplevel;
  
  Resource getRes()
  {
   Resource src;
   if (resource==null)
   {
      resource=new Resource();
      resource.sName=resource.sData="Výběr";
      resource.addChild("%","Vše",null);
      sql.SqlImmeRows("SELECT KOD,NAZEV FROM ZA10_ZAVADY WHERE NADKAP IS NULL ORDER BY KOD",2,-1);
      while (sql.result()) {
          String kod=sql.SqlImmeNext();
          String nazev=sql.SqlImmeNext();
          resource.addChild(kod,kod+"-"+nazev,null);
          sql.fetchNext();
      }
       
         
      // Starting after the first child skips the "%" node; only two levels are loaded.
      for (src=resource.child.next;src!=null;src=src.next)
      {
        // Wrapping NADKAP in commas matches whole codes only: "A1,B2" becomes ",A1,B2,", which
        // matches "%,B2,%" but not "%,B,%".
        sql.SqlImmeRows("SELECT KOD,NAZEV FROM ZA10_ZAVADY WHERE ',' ## NADKAP ## ',' LIKE '%,"+sqlText(src.sName)+",%' ORDER BY KOD",2,-1);
        while (sql.result()) {
         String kod=sql.SqlImmeNext();
         String nazev=sql.SqlImmeNext();
         src.addChild(kod,kod+"-"+nazev,null);
         sql.fetchNext();
        }
        
      }
   }
   return resource;
  }

  //------------------------------- Event -----------------------------------
  /**
   * This is called on browse and mask creation.<BR>
   * Set all the listeners and controls here.<BR>
   * Use {@link #inBrowse() inBrowse()} to determine if this is a mask or a browse.<BR>
   */

  public void onCreate(String name)
  {
    super.onCreate(name);

    if (inBrowse())
    {
      browseCtl=browse;
      formCtl=browse.getForm();
      
      Resource res;
      Image img;
      // A missing image leaves its icon null.
      res=resources.findResource("Images|iFold");
      img=(Image)(res!=null ? res.cargo : null);
      if (img!=null) iFold=new ImageIcon(img);
      
      res=resources.findResource("Images|iList2");
      img=(Image)(res!=null ? res.cargo : null);
      if (img!=null) iList2=new ImageIcon(img);

      tree=new cjtree(getRes(),browse);
      
      JScrollPane jsc=new JScrollPane(tree);
      FORM=new cForm.Extra(formCtl,formCtl.getContentPane(),"Výběr",161,false);
      FORM.setLayout(new BorderLayout());
      FORM.add(jsc,BorderLayout.CENTER);

      browse.prepareToolbar(40,false);
      SHOWACT=new cCheckBox();
      SHOWACT.setName("SHOWACT");
      SHOWACT.getControl().setText("Zobrazit i neplatné");
      toolbarAdd(10,10,160,20,SHOWACT);
      
      
      SHOWACT.getControl().addActionListener(this);
      
      // Registering as loader makes the browse take its where clause from iGetWhere.
      browseCtl.setLoader(this);
      
    }
  }

  //------------------------------- cUniEval -----------------------------------

  /**
   * This method is called when the context menu is invoked in this mask or browse.<BR>
   * This method should handle the menu identifier recieved, if applicable in the current
   * instance (e.g. to some menus are BROWSE only, some MASK only, some are universal).<BR>
   * If identifier is not processed here than it must be passed to the general eval.<BR>
   * Result of the general eval must be returned.<BR>
   */

  public boolean onMenu(cMenu menu)
  {
    switch (menu.menuId)
    {
      case 1:
        if (browseCtl.addRow())
        {
          // The new row is placed under the selected chapter; level 1 gives TYP "Podkapitola",
          // level 2 gives "Kód", and the "Vše" node (level 0) sets no type.
          browseCtl.setNamedColText("NADKAP",NADKAP);
          if (kaplevel==1) browseCtl.setNamedColText("TYP","Podkapitola");
          else if (kaplevel==2) browseCtl.setNamedColText("TYP","Kód");
        }
        return true;
    }
    return super.onMenu(menu);
  }



  public void actionPerformed(ActionEvent e)
  {
    // Toggling the checkbox reloads, so iGetWhere reads its new state.
    browseCtl.refreshData();
  }

  public String iGetWhere(cBrowse browse)
  {
    // With the box unchecked and NADKAP "A1", the condition is the DAT_DO validity test AND the
    // comma LIKE test for ",A1,".
    return cApplet.strcat(SHOWACT.getState() ? null : "(DAT_DO>=#today[] OR DAT_DO IS NULL)"," AND ",NADKAP==null ? null : "',' ## NADKAP ## ',' LIKE '%,"+sqlText(NADKAP)+",%'");
  }

  private static String sqlText(String s)
  {
    return s==null ? null : s.replace("'","''");
  }
  
  public String iGetOrderBy(cBrowse browse)
  {
    return null;
  }

  class cjtree extends cTreeCtl
  {
    cBrowse browse;
    public cjtree(Resource root,cBrowse adept)
    {
      expandRoot();
      setResource(this,root);
      passClickToBranch=true;
      browse=adept;
    }
  
    public cTreeCtl.Item create(cTreeCtl tree, Object data)
    {
      return new TItem(tree,(Resource)data);
    }

    public cForm getForm()
    {
      return cUniEval.getForm(browse);
    }
  }
  
  class TItem extends cTreeCtl.ResourceItem
  {
    String KOD;
    int level;
    
    private TItem(cTreeCtl tree,Resource R)
    {
      super(tree,R.sData);
      KOD=R.sName;
      this.R=R;
      // The "%" node gets the list icon; every other node gets the folder icon.
      icon="%".equals(KOD) ? iList2 : iFold;
      if (R!=null) populateChildren(R);
      // A node directly under the root is level 1; deeper nodes are level 2.
      level=R.parent.parent==null ? 1 : 2;
    }

    public void click(int mc,boolean doubleClick)
    {
      // The "%" node clears the chapter filter and the level.
      if ("%".equals(KOD))
      {
        NADKAP=null;
        kaplevel=0;
      }
      else
      {
        NADKAP=KOD;
        kaplevel=level;
      }        
      browseCtl.refreshData();
    }
  }    
  
}
