/*
 * Abstract Node type extended by three Type classes and held by two others.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PTypeStm extends Node
{
}
