/*
 * Abstract Node type extended by ATypeLiteral and by AValueLiteral; it declares no members.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PLiteral extends Node
{
}
