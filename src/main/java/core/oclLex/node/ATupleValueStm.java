/*
 * Holds a single PTupleStm child and keeps its parent link consistent with the stored field. The
 * constructor, clone and replaceChild all assign through setTupleStm, which unlinks the outgoing
 * child and adopts the incoming one. apply passes the node to the Analysis case for this class.
 */
package core.oclLex.node;

import core.oclLex.analysis.Analysis;

@SuppressWarnings("nls")
public final class ATupleValueStm extends PValueStm
{
    private PTupleStm _tupleStm_;

    public ATupleValueStm()
    {
        // Constructor
    }

    /**
     * Goes through the setter so the child's parent link points here.
     */
    public ATupleValueStm(
        @SuppressWarnings("hiding") PTupleStm _tupleStm_)
    {
        // Constructor
        setTupleStm(_tupleStm_);

    }

    @Override
    public Object clone()
    {
        // Because the copy goes through the constructor, the new node becomes the parent of the
        // result of cloneNode.
        return new ATupleValueStm(
            cloneNode(this._tupleStm_));
    }

    /**
     * Only an Analysis can be passed here, because the cast throws for any other Switch.
     */
    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseATupleValueStm(this);
    }

    public PTupleStm getTupleStm()
    {
        return this._tupleStm_;
    }

    public void setTupleStm(PTupleStm node)
    {
        // Drops the replaced child's back reference to this node.
        if(this._tupleStm_ != null)
        {
            this._tupleStm_.parent(null);
        }

        if(node != null)
        {
            // A child still attached elsewhere is first removed there, since each node keeps only
            // one parent.
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        this._tupleStm_ = node;
    }

    @Override
    public String toString()
    {
        return ""
            + toString(this._tupleStm_);
    }

    /**
     * Matches by reference; when the stored field is null, a null child also matches and the
     * method returns.
     */
    @Override
    void removeChild(@SuppressWarnings("unused") Node child)
    {
        // Remove child
        if(this._tupleStm_ == child)
        {
            this._tupleStm_ = null;
            return;
        }

        throw new RuntimeException("Not a child.");
    }

    @Override
    void replaceChild(@SuppressWarnings("unused") Node oldChild, @SuppressWarnings("unused") Node newChild)
    {
        // Replace child
        if(this._tupleStm_ == oldChild)
        {
            // Passing null empties the slot; a node that is not a PTupleStm fails the cast.
            setTupleStm((PTupleStm) newChild);
            return;
        }

        throw new RuntimeException("Not a child.");
    }
}
