/*
 * Abstract Node subtype that adds no members of its own.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PLetExpression extends Node
{
}
