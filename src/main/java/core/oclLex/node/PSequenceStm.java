/*
 * Abstract Node subclass with no fields or methods of its own.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PSequenceStm extends Node
{
}
