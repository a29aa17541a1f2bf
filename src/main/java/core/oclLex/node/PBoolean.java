/*
 * Abstract Node subtype that declares no members of its own.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PBoolean extends Node
{
}
