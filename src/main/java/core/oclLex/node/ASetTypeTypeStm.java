/*
 * Stores a single TSetType token as the only child and maintains its parent link. Assignments made
 * in the constructor, in clone and in replaceChild pass through setSetType, which unlinks the
 * previous token and adopts the new one. apply sends the node to the Analysis case for this class.
 */
package core.oclLex.node;

import core.oclLex.analysis.Analysis;

@SuppressWarnings("nls")
public final class ASetTypeTypeStm extends PTypeStm
{
    private TSetType _setType_;

    public ASetTypeTypeStm()
    {
        // Constructor
    }

    /**
     * Uses the setter instead of a plain field write so the token's parent link is set up.
     */
    public ASetTypeTypeStm(
        @SuppressWarnings("hiding") TSetType _setType_)
    {
        // Constructor
        setSetType(_setType_);

    }

    @Override
    public Object clone()
    {
        return new ASetTypeTypeStm(
            cloneNode(this._setType_));
    }

    /**
     * A Switch that is not an Analysis makes this cast throw a ClassCastException.
     */
    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseASetTypeTypeStm(this);
    }

    public TSetType getSetType()
    {
        return this._setType_;
    }

    public void setSetType(TSetType node)
    {
        // Unhooks the token being replaced so its parent() stops returning this node.
        if(this._setType_ != null)
        {
            this._setType_.parent(null);
        }

        if(node != null)
        {
            // A token already held elsewhere is removed from that holder before it is adopted
            // here.
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        this._setType_ = node;
    }

    @Override
    public String toString()
    {
        return ""
            + toString(this._setType_);
    }

    /**
     * Only the exact stored instance matches; any other node throws a RuntimeException.
     */
    @Override
    void removeChild(@SuppressWarnings("unused") Node child)
    {
        // Remove child
        if(this._setType_ == child)
        {
            this._setType_ = null;
            return;
        }

        throw new RuntimeException("Not a child.");
    }

    @Override
    void replaceChild(@SuppressWarnings("unused") Node oldChild, @SuppressWarnings("unused") Node newChild)
    {
        // Replace child
        if(this._setType_ == oldChild)
        {
            // A null newChild clears the slot, while a node that is not a TSetType fails the cast.
            setSetType((TSetType) newChild);
            return;
        }

        throw new RuntimeException("Not a child.");
    }
}
