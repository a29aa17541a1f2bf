/*
 * Holds one PParamsList child and keeps that child's parent link in step with the field. The
 * two-argument constructor, clone and replaceChild all assign through setParamsList, so each of
 * them detaches nodes the same way. apply hands the node to an Analysis visitor.
 */
package core.oclLex.node;

import core.oclLex.analysis.Analysis;

@SuppressWarnings("nls")
public final class ANonEmptyParams extends PParams
{
    private PParamsList _paramsList_;

    public ANonEmptyParams()
    {
        // Constructor
    }

    /**
     * Goes through the setter, so a list still attached to another node is first removed from that
     * parent.
     */
    public ANonEmptyParams(
        @SuppressWarnings("hiding") PParamsList _paramsList_)
    {
        // Constructor
        setParamsList(_paramsList_);

    }

    @Override
    public Object clone()
    {
        return new ANonEmptyParams(
            cloneNode(this._paramsList_));
    }

    /**
     * sw must be an Analysis, because any other Switch fails the cast with a ClassCastException.
     */
    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseANonEmptyParams(this);
    }

    public PParamsList getParamsList()
    {
        return this._paramsList_;
    }

    public void setParamsList(PParamsList node)
    {
        // The outgoing child's back link is cleared so it no longer names this node as its parent.
        if(this._paramsList_ != null)
        {
            this._paramsList_.parent(null);
        }

        if(node != null)
        {
            // A node records a single parent, so it is detached from the old one before being
            // linked here.
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        this._paramsList_ = node;
    }

    @Override
    public String toString()
    {
        return ""
            + toString(this._paramsList_);
    }

    /**
     * Matches by identity, so only the stored instance counts; when the field is already null, a
     * null child also matches and the call returns.
     */
    @Override
    void removeChild(@SuppressWarnings("unused") Node child)
    {
        // Remove child
        if(this._paramsList_ == child)
        {
            this._paramsList_ = null;
            return;
        }

        throw new RuntimeException("Not a child.");
    }

    @Override
    void replaceChild(@SuppressWarnings("unused") Node oldChild, @SuppressWarnings("unused") Node newChild)
    {
        // Replace child
        if(this._paramsList_ == oldChild)
        {
            // With a null newChild the slot is left empty; a non-null newChild of another type
            // fails the cast.
            setParamsList((PParamsList) newChild);
            return;
        }

        throw new RuntimeException("Not a child.");
    }
}
