/*
 * Abstract Node subclass; its body declares nothing.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PExpression9 extends Node
{
}
