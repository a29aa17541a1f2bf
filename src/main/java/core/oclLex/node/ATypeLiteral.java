/*
 * Wraps a single PTypeStm child and keeps the child's parent pointer aligned with the field. The
 * constructor, clone and replaceChild all assign through setTypeStm, which unlinks the previous
 * child and takes over the new one. apply hands the node to Analysis.
 */
package core.oclLex.node;

import core.oclLex.analysis.Analysis;

@SuppressWarnings("nls")
public final class ATypeLiteral extends PLiteral
{
    private PTypeStm _typeStm_;

    public ATypeLiteral()
    {
        // Constructor
    }

    /**
     * The setter both stores the child and relinks it, so the child is detached from any earlier
     * parent.
     */
    public ATypeLiteral(
        @SuppressWarnings("hiding") PTypeStm _typeStm_)
    {
        // Constructor
        setTypeStm(_typeStm_);

    }

    @Override
    public Object clone()
    {
        // The new node gets its own parent link to the result of cloneNode, because the
        // constructor assigns through the setter.
        return new ATypeLiteral(
            cloneNode(this._typeStm_));
    }

    /**
     * Throws a ClassCastException for any Switch that is not an Analysis.
     */
    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseATypeLiteral(this);
    }

    public PTypeStm getTypeStm()
    {
        return this._typeStm_;
    }

    public void setTypeStm(PTypeStm node)
    {
        // Clears the outgoing child's link so that it stops naming this node as its parent.
        if(this._typeStm_ != null)
        {
            this._typeStm_.parent(null);
        }

        if(node != null)
        {
            // A child already held elsewhere is removed from that holder before being adopted.
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        this._typeStm_ = node;
    }

    @Override
    public String toString()
    {
        return ""
            + toString(this._typeStm_);
    }

    /**
     * Uses identity to test whether child is the stored node; any other node throws.
     */
    @Override
    void removeChild(@SuppressWarnings("unused") Node child)
    {
        // Remove child
        if(this._typeStm_ == child)
        {
            this._typeStm_ = null;
            return;
        }

        throw new RuntimeException("Not a child.");
    }

    @Override
    void replaceChild(@SuppressWarnings("unused") Node oldChild, @SuppressWarnings("unused") Node newChild)
    {
        // Replace child
        if(this._typeStm_ == oldChild)
        {
            // Replacement reuses the setter, so parent links on both nodes are updated; a null
            // newChild clears the slot.
            setTypeStm((PTypeStm) newChild);
            return;
        }

        throw new RuntimeException("Not a child.");
    }
}
