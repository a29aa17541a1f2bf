/*
 * Pairs a state number with the list of nodes kept alongside it.
 */
package core.oclLex.parser;

import java.util.ArrayList;

final class State
{
    int state;
    ArrayList nodes;

    State(int state, ArrayList nodes)
    {
        this.state = state;
        this.nodes = nodes;
    }
}
