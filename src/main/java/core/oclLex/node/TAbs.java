/*
 * Token whose text is fixed to abs() and cannot be changed; clone copies only the line and the
 * position, because the constructor sets the text again.
 */
package core.oclLex.node;

import core.oclLex.analysis.Analysis;

@SuppressWarnings("nls")
public final class TAbs extends Token
{
    public TAbs()
    {
        // Calls super.setText because this class's own setText always throws.
        super.setText("abs()");
    }

    public TAbs(int line, int pos)
    {
        super.setText("abs()");
        setLine(line);
        setPos(pos);
    }

    @Override
    public Object clone()
    {
      return new TAbs(getLine(), getPos());
    }

    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseTAbs(this);
    }

    @Override
    public void setText(@SuppressWarnings("unused") String text)
    {
        throw new RuntimeException("Cannot change TAbs text.");
    }
}
