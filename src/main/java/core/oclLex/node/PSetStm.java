/*
 * Abstract subtype of Node whose body declares no members.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PSetStm extends Node
{
}
