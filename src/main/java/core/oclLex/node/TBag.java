/*
 * Token with fixed text "Bag": constructors set it through super.setText because the override
 * always throws; clone copies line and position, and apply calls caseTBag.
 */
package core.oclLex.node;

public final class TBag extends Token {
  public TBag() {
    super.setText("Bag");
  }

  public TBag(int line, int pos) {
    super.setText("Bag");
    setLine(line);
    setPos(pos);
  }

  public Object clone() {
    return new TBag(getLine(), getPos());
  }

  public void apply(Switch sw) {
   ((core.oclLex.analysis.Analysis) sw).caseTBag(this);
  }

  public void setText(String text) {
    throw new RuntimeException("Cannot change TBag text.");
  }
}
