/*
 * Abstract Node subtype that adds nothing beyond what it inherits.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PSequenceTypeStm extends Node
{
}
