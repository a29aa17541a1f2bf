/*
 * Abstract Node subtype; it adds nothing beyond what it inherits.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PContextExpression extends Node
{
}
