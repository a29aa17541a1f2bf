/*
 * Token carrying the fixed text any( and rejecting any later change to it; clone keeps the line
 * and the position and lets the constructor supply the text.
 */
package core.oclLex.node;

import core.oclLex.analysis.Analysis;

@SuppressWarnings("nls")
public final class TAny extends Token
{
    public TAny()
    {
        // Goes straight to super.setText because the overriding setText throws.
        super.setText("any(");
    }

    public TAny(int line, int pos)
    {
        super.setText("any(");
        setLine(line);
        setPos(pos);
    }

    @Override
    public Object clone()
    {
      return new TAny(getLine(), getPos());
    }

    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseTAny(this);
    }

    @Override
    public void setText(@SuppressWarnings("unused") String text)
    {
        throw new RuntimeException("Cannot change TAny text.");
    }
}
