/*
 * Abstract Node subtype; its body declares no members.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PExpression extends Node
{
}
