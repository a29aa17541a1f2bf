/*
 * Token with the fixed text asSet() that rejects any change to it; clone copies the line and the
 * position and leaves the text to the constructor.
 */
package core.oclLex.node;

import core.oclLex.analysis.Analysis;

@SuppressWarnings("nls")
public final class TAsSet extends Token
{
    public TAsSet()
    {
        // Calls super.setText because the overriding setText always throws.
        super.setText("asSet()");
    }

    public TAsSet(int line, int pos)
    {
        super.setText("asSet()");
        setLine(line);
        setPos(pos);
    }

    @Override
    public Object clone()
    {
      return new TAsSet(getLine(), getPos());
    }

    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseTAsSet(this);
    }

    @Override
    public void setText(@SuppressWarnings("unused") String text)
    {
        throw new RuntimeException("Cannot change TAsSet text.");
    }
}
