/*
 * Token with fixed text "BagType": constructors set it through super.setText because the override
 * always throws; clone copies line and position, and apply calls caseTBagType.
 */
package core.oclLex.node;

public final class TBagType extends Token {
  public TBagType() {
    super.setText("BagType");
  }

  public TBagType(int line, int pos) {
    super.setText("BagType");
    setLine(line);
    setPos(pos);
  }

  public Object clone() {
    return new TBagType(getLine(), getPos());
  }

  public void apply(Switch sw) {
   ((core.oclLex.analysis.Analysis) sw).caseTBagType(this);
  }

  public void setText(String text) {
    throw new RuntimeException("Cannot change TBagType text.");
  }
}
