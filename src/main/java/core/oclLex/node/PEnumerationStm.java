/*
 * Abstract subtype of Node with no fields or methods.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PEnumerationStm extends Node
{
}
