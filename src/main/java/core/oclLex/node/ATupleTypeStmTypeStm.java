/*
 * Holds a single PTupleTypeStm child and keeps that child's parent pointer in step with the field.
 * The constructor, clone and replaceChild all go through setTupleTypeStm, so they share its
 * unlink-then-adopt steps. apply dispatches to the Analysis visitor.
 */
package core.oclLex.node;

import core.oclLex.analysis.Analysis;

@SuppressWarnings("nls")
public final class ATupleTypeStmTypeStm extends PTypeStm
{
    private PTupleTypeStm _tupleTypeStm_;

    public ATupleTypeStmTypeStm()
    {
        // Constructor
    }

    /**
     * Using the setter means a child taken from another tree is detached from it before it is
     * linked here.
     */
    public ATupleTypeStmTypeStm(
        @SuppressWarnings("hiding") PTupleTypeStm _tupleTypeStm_)
    {
        // Constructor
        setTupleTypeStm(_tupleTypeStm_);

    }

    @Override
    public Object clone()
    {
        // Each copy is linked through the constructor, so the copy becomes the parent of the
        // result of cloneNode.
        return new ATupleTypeStmTypeStm(
            cloneNode(this._tupleTypeStm_));
    }

    /**
     * Needs sw to be an Analysis, since any other Switch fails the cast.
     */
    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseATupleTypeStmTypeStm(this);
    }

    public PTupleTypeStm getTupleTypeStm()
    {
        return this._tupleTypeStm_;
    }

    public void setTupleTypeStm(PTupleTypeStm node)
    {
        // Resets the old child's parent so that it does not keep pointing at this node after being
        // replaced.
        if(this._tupleTypeStm_ != null)
        {
            this._tupleTypeStm_.parent(null);
        }

        if(node != null)
        {
            // Asks the current parent to drop the node, so the node is never left listed under two
            // parents.
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        this._tupleTypeStm_ = node;
    }

    @Override
    public String toString()
    {
        return ""
            + toString(this._tupleTypeStm_);
    }

    /**
     * The field is cleared only when child is the very instance stored; otherwise the method
     * throws.
     */
    @Override
    void removeChild(@SuppressWarnings("unused") Node child)
    {
        // Remove child
        if(this._tupleTypeStm_ == child)
        {
            this._tupleTypeStm_ = null;
            return;
        }

        throw new RuntimeException("Not a child.");
    }

    @Override
    void replaceChild(@SuppressWarnings("unused") Node oldChild, @SuppressWarnings("unused") Node newChild)
    {
        // Replace child
        if(this._tupleTypeStm_ == oldChild)
        {
            // The setter also moves newChild away from its former parent; a null newChild leaves
            // the slot empty.
            setTupleTypeStm((PTupleTypeStm) newChild);
            return;
        }

        throw new RuntimeException("Not a child.");
    }
}
