/*
 * Abstract Node subclass; it adds nothing beyond what it inherits.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PBagStm extends Node
{
}
