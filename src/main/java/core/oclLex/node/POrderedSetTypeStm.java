/*
 * Abstract Node subtype whose body is empty.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class POrderedSetTypeStm extends Node
{
}
