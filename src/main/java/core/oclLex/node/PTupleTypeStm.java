/*
 * Abstract Node type used as the child type held by ATupleTypeStmTypeStm.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PTupleTypeStm extends Node
{
}
