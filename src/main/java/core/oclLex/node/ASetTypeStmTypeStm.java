/*
 * Wraps a single PSetTypeStm child and keeps the child's parent pointer consistent with the field.
 * The constructor, clone and replaceChild all assign through setSetTypeStm, which unlinks the old
 * child and moves the new one in. apply dispatches to the Analysis visitor's matching case.
 */
package core.oclLex.node;

import core.oclLex.analysis.Analysis;

@SuppressWarnings("nls")
public final class ASetTypeStmTypeStm extends PTypeStm
{
    private PSetTypeStm _setTypeStm_;

    public ASetTypeStmTypeStm()
    {
        // Constructor
    }

    public ASetTypeStmTypeStm(
        @SuppressWarnings("hiding") PSetTypeStm _setTypeStm_)
    {
        // Constructor
        setSetTypeStm(_setTypeStm_);

    }

    @Override
    public Object clone()
    {
        // Builds the copy through the constructor, so the result of cloneNode gets this new node
        // as its parent.
        return new ASetTypeStmTypeStm(
            cloneNode(this._setTypeStm_));
    }

    /**
     * Casting to Analysis means a Switch of any other type throws a ClassCastException here.
     */
    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseASetTypeStmTypeStm(this);
    }

    public PSetTypeStm getSetTypeStm()
    {
        return this._setTypeStm_;
    }

    public void setSetTypeStm(PSetTypeStm node)
    {
        // Without this step the replaced child would still point back at a node that no longer
        // holds it.
        if(this._setTypeStm_ != null)
        {
            this._setTypeStm_.parent(null);
        }

        if(node != null)
        {
            // The node is pulled out of its current parent first so that it never sits in two
            // places at once.
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        this._setTypeStm_ = node;
    }

    @Override
    public String toString()
    {
        return ""
            + toString(this._setTypeStm_);
    }

    /**
     * Compares with ==, so an equal but distinct node is rejected with "Not a child."
     */
    @Override
    void removeChild(@SuppressWarnings("unused") Node child)
    {
        // Remove child
        if(this._setTypeStm_ == child)
        {
            this._setTypeStm_ = null;
            return;
        }

        throw new RuntimeException("Not a child.");
    }

    @Override
    void replaceChild(@SuppressWarnings("unused") Node oldChild, @SuppressWarnings("unused") Node newChild)
    {
        // Replace child
        if(this._setTypeStm_ == oldChild)
        {
            // Because the setter is reused, the replacement's old parent loses it and the previous
            // child is unlinked.
            setSetTypeStm((PSetTypeStm) newChild);
            return;
        }

        throw new RuntimeException("Not a child.");
    }
}
