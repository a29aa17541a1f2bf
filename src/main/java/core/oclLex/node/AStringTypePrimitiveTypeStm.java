/*
 * Holds one TStringType token as its only child and keeps the token's parent link in line with the
 * field. The constructor, clone and replaceChild all assign through setStringType, which unlinks
 * the previous token and adopts the new one. apply forwards the node to the Analysis case for this
 * class.
 */
package core.oclLex.node;

import core.oclLex.analysis.Analysis;

@SuppressWarnings("nls")
public final class AStringTypePrimitiveTypeStm extends PPrimitiveTypeStm
{
    private TStringType _stringType_;

    public AStringTypePrimitiveTypeStm()
    {
        // Constructor
    }

    /**
     * Assigns through the setter so that a token moved from another node is detached there first.
     */
    public AStringTypePrimitiveTypeStm(
        @SuppressWarnings("hiding") TStringType _stringType_)
    {
        // Constructor
        setStringType(_stringType_);

    }

    @Override
    public Object clone()
    {
        // The copy is built through the constructor, so it gets its own parent link to the result
        // of cloneNode.
        return new AStringTypePrimitiveTypeStm(
            cloneNode(this._stringType_));
    }

    /**
     * Throws a ClassCastException when sw is a Switch that is not an Analysis.
     */
    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseAStringTypePrimitiveTypeStm(this);
    }

    public TStringType getStringType()
    {
        return this._stringType_;
    }

    public void setStringType(TStringType node)
    {
        // The token being replaced loses its parent link, so it can be attached somewhere else.
        if(this._stringType_ != null)
        {
            this._stringType_.parent(null);
        }

        if(node != null)
        {
            // Detaching from the previous parent keeps a single token from being held by two
            // nodes.
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        this._stringType_ = node;
    }

    @Override
    public String toString()
    {
        return ""
            + toString(this._stringType_);
    }

    /**
     * Uses identity, not equals, to decide whether the argument is the held token.
     */
    @Override
    void removeChild(@SuppressWarnings("unused") Node child)
    {
        // Remove child
        if(this._stringType_ == child)
        {
            this._stringType_ = null;
            return;
        }

        throw new RuntimeException("Not a child.");
    }

    @Override
    void replaceChild(@SuppressWarnings("unused") Node oldChild, @SuppressWarnings("unused") Node newChild)
    {
        // Replace child
        if(this._stringType_ == oldChild)
        {
            // A null newChild empties the slot; a newChild that is not a TStringType fails the
            // cast.
            setStringType((TStringType) newChild);
            return;
        }

        throw new RuntimeException("Not a child.");
    }
}
