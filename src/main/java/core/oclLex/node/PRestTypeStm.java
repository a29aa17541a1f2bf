/*
 * Abstract Node type extended by ATypeRestTypeStm; its body is empty.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PRestTypeStm extends Node
{
}
