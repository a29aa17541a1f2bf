/*
 * Abstract Node type extended by ATupleValueStm and held as the child of AValueLiteral.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PValueStm extends Node
{
}
