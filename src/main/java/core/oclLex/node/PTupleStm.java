/*
 * Abstract Node type used as the child type held by ATupleValueStm.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PTupleStm extends Node
{
}
