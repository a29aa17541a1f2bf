/*
 * Abstract Node type extended by ANonEmptyParams; it adds no members.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PParams extends Node
{
}
