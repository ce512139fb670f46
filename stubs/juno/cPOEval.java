// Stand-in for the ERP client framework: evaluator of the payment order PP.
package juno;

public class cPOEval extends cDokEval
{
}
