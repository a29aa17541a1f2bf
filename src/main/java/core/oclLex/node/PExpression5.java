/*
 * Abstract subtype of Node; it adds no members of its own.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PExpression5 extends Node
{
}
