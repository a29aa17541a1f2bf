/*
 * Declares apply, the one method through which an object is handed to a Switch.
 */
package core.oclLex.node;

@SuppressWarnings("nls")
public interface Switchable
{
    void apply(Switch sw);
}
