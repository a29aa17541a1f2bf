/*
 * Abstract subtype of Node with no members of its own.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PExpression2 extends Node
{
}
