/*
 * Token with fixed text "::": constructors set it through super.setText because the override
 * always throws; clone copies line and position, and apply calls caseTDdouble.
 */
package core.oclLex.node;

public final class TDdouble extends Token {
  public TDdouble() {
    super.setText("::");
  }

  public TDdouble(int line, int pos) {
    super.setText("::");
    setLine(line);
    setPos(pos);
  }

  public Object clone() {
    return new TDdouble(getLine(), getPos());
  }

  public void apply(Switch sw) {
   ((core.oclLex.analysis.Analysis) sw).caseTDdouble(this);
  }

  public void setText(String text) {
    throw new RuntimeException("Cannot change TDdouble text.");
  }
}
