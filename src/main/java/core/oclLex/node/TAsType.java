/*
 * Defines a token whose text is fixed at "oclAsType(", parenthesis included; constructors set it
 * through super.setText because the override always throws, clone keeps line and position, and
 * apply calls caseTAsType.
 */
package core.oclLex.node;

public final class TAsType extends Token {
  public TAsType() {
    super.setText("oclAsType(");
  }

  public TAsType(int line, int pos) {
    super.setText("oclAsType(");
    setLine(line);
    setPos(pos);
  }

  public Object clone() {
    return new TAsType(getLine(), getPos());
  }

  public void apply(Switch sw) {
   ((core.oclLex.analysis.Analysis) sw).caseTAsType(this);
  }

  public void setText(String text) {
    throw new RuntimeException("Cannot change TAsType text.");
  }
}
