/*
 * Abstract Node subclass with an empty body.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PExpression6 extends Node
{
}
