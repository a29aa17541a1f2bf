/*
 * Token whose text is pinned to asSequence(); setText refuses every change, and clone recreates
 * the token from its line and position alone.
 */
package core.oclLex.node;

import core.oclLex.analysis.Analysis;

@SuppressWarnings("nls")
public final class TAsSequence extends Token
{
    public TAsSequence()
    {
        // Uses the superclass setter because the override below throws unconditionally.
        super.setText("asSequence()");
    }

    public TAsSequence(int line, int pos)
    {
        super.setText("asSequence()");
        setLine(line);
        setPos(pos);
    }

    @Override
    public Object clone()
    {
      return new TAsSequence(getLine(), getPos());
    }

    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseTAsSequence(this);
    }

    @Override
    public void setText(@SuppressWarnings("unused") String text)
    {
        throw new RuntimeException("Cannot change TAsSequence text.");
    }
}
