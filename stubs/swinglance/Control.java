// Stand-in for the ERP client framework: any control of a form (the target of a picker's paste).
package swinglance;

public interface Control
{
}
