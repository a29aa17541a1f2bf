/*
 * Token whose text is fixed to asBag() and cannot be overwritten; clone copies the line and the
 * position, and the text comes from the constructor.
 */
package core.oclLex.node;

import core.oclLex.analysis.Analysis;

@SuppressWarnings("nls")
public final class TAsBag extends Token
{
    public TAsBag()
    {
        // Bypasses the override, which throws, by calling the superclass setter.
        super.setText("asBag()");
    }

    public TAsBag(int line, int pos)
    {
        super.setText("asBag()");
        setLine(line);
        setPos(pos);
    }

    @Override
    public Object clone()
    {
      return new TAsBag(getLine(), getPos());
    }

    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseTAsBag(this);
    }

    @Override
    public void setText(@SuppressWarnings("unused") String text)
    {
        throw new RuntimeException("Cannot change TAsBag text.");
    }
}
