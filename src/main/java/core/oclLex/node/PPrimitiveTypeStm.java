/*
 * Abstract Node type extended by AStringTypePrimitiveTypeStm; it declares no members.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PPrimitiveTypeStm extends Node
{
}
