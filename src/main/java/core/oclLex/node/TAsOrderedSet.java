/*
 * Token with the unchangeable text asOrderedSet(); clone passes on only the line and the position,
 * since the constructor always restores the same text.
 */
package core.oclLex.node;

import core.oclLex.analysis.Analysis;

@SuppressWarnings("nls")
public final class TAsOrderedSet extends Token
{
    public TAsOrderedSet()
    {
        // Has to call super.setText directly, because this class's setText throws on every call.
        super.setText("asOrderedSet()");
    }

    public TAsOrderedSet(int line, int pos)
    {
        super.setText("asOrderedSet()");
        setLine(line);
        setPos(pos);
    }

    @Override
    public Object clone()
    {
      return new TAsOrderedSet(getLine(), getPos());
    }

    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseTAsOrderedSet(this);
    }

    @Override
    public void setText(@SuppressWarnings("unused") String text)
    {
        throw new RuntimeException("Cannot change TAsOrderedSet text.");
    }
}
