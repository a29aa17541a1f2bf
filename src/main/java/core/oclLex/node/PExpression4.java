/*
 * Abstract Node subtype that declares no fields or methods.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PExpression4 extends Node
{
}
