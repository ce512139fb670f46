// Stand-in for the ERP client framework: evaluator base of the partner search form; resolveQueries
// collects the conditions of the search into the partner query, PB_HLEDAT shows the partners found.
package juno.business;

import freelance.cBrowse;
import freelance.cUniEval;

public class fBUI_PARTNER_SEARCH extends cUniEval implements Runnable
{
  protected final StringBuilder query=new StringBuilder();

  /** Adds a condition (on NZA46) to the partner query. */
  public void addToQuery(String clause)
  {
    if (clause==null || clause.trim().length()==0) return;
    query.append(query.length()==0? "" : " AND ").append(clause);
  }

  public void resolveQueries() { query.setLength(0); }

  /** PB_HLEDAT: the partners (browse PARTNERI) that meet the conditions. */
  public boolean onValidate(String name)
  {
    if (inForm() && "PB_HLEDAT".equals(name))
    {
      resolveQueries();
      ((cBrowse)getControl("PARTNERI")).setPersistantWhereAndOrder(query.length()==0? "1=1" : query.toString(),null);
    }
    return true;
  }

  public void run() { }
}
