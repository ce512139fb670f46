// Stand-in for the ERP client framework: evaluator base of the partner list NZA46.
package juno;

import freelance.cUniEval;

public class cNZA46 extends cUniEval
{
}
