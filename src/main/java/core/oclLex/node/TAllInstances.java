/*
 * Token whose text is always allInstances; replacing that text throws, and clone rebuilds the
 * token from its line and position alone.
 */
package core.oclLex.node;

import core.oclLex.analysis.Analysis;

@SuppressWarnings("nls")
public final class TAllInstances extends Token
{
    public TAllInstances()
    {
        // The superclass setter is used here, since the override below rejects every call.
        super.setText("allInstances");
    }

    public TAllInstances(int line, int pos)
    {
        super.setText("allInstances");
        setLine(line);
        setPos(pos);
    }

    @Override
    public Object clone()
    {
      return new TAllInstances(getLine(), getPos());
    }

    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseTAllInstances(this);
    }

    @Override
    public void setText(@SuppressWarnings("unused") String text)
    {
        throw new RuntimeException("Cannot change TAllInstances text.");
    }
}
