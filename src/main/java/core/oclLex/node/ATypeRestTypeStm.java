/*
 * Holds a single PTypeStm child and keeps that child's parent pointer in step with the field. The
 * constructor, clone and replaceChild all pass through setTypeStm, which unlinks the old child and
 * adopts the new one. apply dispatches the node to Analysis.
 */
package core.oclLex.node;

import core.oclLex.analysis.Analysis;

@SuppressWarnings("nls")
public final class ATypeRestTypeStm extends PRestTypeStm
{
    private PTypeStm _typeStm_;

    public ATypeRestTypeStm()
    {
        // Constructor
    }

    /**
     * Uses the setter so the incoming child is detached from any parent it already had.
     */
    public ATypeRestTypeStm(
        @SuppressWarnings("hiding") PTypeStm _typeStm_)
    {
        // Constructor
        setTypeStm(_typeStm_);

    }

    @Override
    public Object clone()
    {
        // Because the copy is built through the constructor, it becomes the parent of the result
        // of cloneNode.
        return new ATypeRestTypeStm(
            cloneNode(this._typeStm_));
    }

    /**
     * sw must be an Analysis, or the cast throws a ClassCastException.
     */
    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseATypeRestTypeStm(this);
    }

    public PTypeStm getTypeStm()
    {
        return this._typeStm_;
    }

    public void setTypeStm(PTypeStm node)
    {
        // The previous child's parent link is reset before the field is overwritten.
        if(this._typeStm_ != null)
        {
            this._typeStm_.parent(null);
        }

        if(node != null)
        {
            // Removing the node from its former parent keeps it from being held by two nodes.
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
     * Only the exact stored instance is accepted; any other node gets "Not a child."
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
            // A null newChild empties the slot; any node that is not a PTypeStm fails the cast.
            setTypeStm((PTypeStm) newChild);
            return;
        }

        throw new RuntimeException("Not a child.");
    }
}
