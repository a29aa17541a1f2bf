/*
 * Abstract Node type used as the child type held by ANonEmptyParams.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public abstract class PParamsList extends Node
{
}
