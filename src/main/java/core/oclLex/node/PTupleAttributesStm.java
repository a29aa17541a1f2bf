/*
 * Abstract Node subclass that declares no members of its own.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PTupleAttributesStm extends Node
{
}
