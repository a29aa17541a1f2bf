/*
 * Abstract subtype of Node whose body is empty.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PElementsListStm extends Node
{
}
