/*
 * Abstract subtype of Node that declares no members of its own.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PAttributeListTupleTypeStm extends Node
{
}
