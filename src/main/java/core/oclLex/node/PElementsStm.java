/*
 * Abstract Node subclass declaring no members of its own.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PElementsStm extends Node
{
}
