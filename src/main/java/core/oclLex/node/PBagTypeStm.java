/*
 * Abstract subtype of Node with an empty body.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PBagTypeStm extends Node
{
}
