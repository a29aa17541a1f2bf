/*
 * Abstract Node subclass whose body is left empty.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PExpression3 extends Node
{
}
