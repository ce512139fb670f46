// Stand-in for the ERP client framework: a form of a view opened by pf / wfx.
package freelance;

public class cWFXForm extends PF
{
}
