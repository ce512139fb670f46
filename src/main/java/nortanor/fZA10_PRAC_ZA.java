/*
 * Loads the record picked by ID into the form and limits the ZA10_PRAC_ARCH_ZA browse to rows
 * whose ID_PRAC equals that ID.
 */
package nortanor;

import freelance.cBrowse;
import freelance.cForm;
import freelance.cUniEval;

public class fZA10_PRAC_ZA extends cUniEval 
{
    cForm __f;
    cBrowse ZA10_PRAC_ARCH_ZA;
    
    @Override
    public void onCreate(String name)
    {
        super.onCreate(name);
        
        if (inForm())
            __f=form;
        else
        if (name.equals("ZA10_PRAC_ARCH_ZA")) 
            ZA10_PRAC_ARCH_ZA=this.browse;
    }
    
    
    @Override
    public void onLoad()
    {
        super.onLoad();

        if (inForm())
        {
            int id=getInt("ID");
            
             form.refreshWithCondition("ID="+id);

            // The browse field is set in onCreate only for a browse with exactly this name.
            ZA10_PRAC_ARCH_ZA.setPersistantWhereAndOrder("ID_PRAC="+id,null);          
        }    
    }    
}
