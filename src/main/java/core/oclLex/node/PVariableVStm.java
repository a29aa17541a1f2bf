/*
 * Abstract subtype of Node that declares no fields or methods.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PVariableVStm extends Node
{
}
