/*
 * Abstract Node subclass that adds nothing beyond what it inherits.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PExpression1 extends Node
{
}
