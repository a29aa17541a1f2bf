/*
 * Abstract Node type used as the child type held by ASetTypeStmTypeStm.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PSetTypeStm extends Node
{
}
