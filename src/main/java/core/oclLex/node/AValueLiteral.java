/*
 * Holds a single PValueStm child and maintains that child's parent link. The constructor, clone
 * and replaceChild all assign through setValueStm, which unlinks the outgoing child and adopts the
 * incoming one. apply routes the node to the Analysis case for this class.
 */
package core.oclLex.node;

import core.oclLex.analysis.Analysis;

@SuppressWarnings("nls")
public final class AValueLiteral extends PLiteral
{
    private PValueStm _valueStm_;

    public AValueLiteral()
    {
        // Constructor
    }

    /**
     * Goes through the setter so the child is unlinked from any earlier parent and linked to this
     * one.
     */
    public AValueLiteral(
        @SuppressWarnings("hiding") PValueStm _valueStm_)
    {
        // Constructor
        setValueStm(_valueStm_);

    }

    @Override
    public Object clone()
    {
        // The copy is assembled through the constructor, so the result of cloneNode gets the new
        // node as its parent.
        return new AValueLiteral(
            cloneNode(this._valueStm_));
    }

    /**
     * A Switch that is not an Analysis fails this cast.
     */
    @Override
    public void apply(Switch sw)
    {
        ((Analysis) sw).caseAValueLiteral(this);
    }

    public PValueStm getValueStm()
    {
        return this._valueStm_;
    }

    public void setValueStm(PValueStm node)
    {
        // Unlinks the child being replaced so it does not keep pointing back at this node.
        if(this._valueStm_ != null)
        {
            this._valueStm_.parent(null);
        }

        if(node != null)
        {
            // The incoming node is removed from its current parent first, since a node records
            // only one parent.
            if(node.parent() != null)
            {
                node.parent().removeChild(node);
            }

            node.parent(this);
        }

        this._valueStm_ = node;
    }

    @Override
    public String toString()
    {
        return ""
            + toString(this._valueStm_);
    }

    /**
     * Compares by reference, so a distinct but equal node is rejected with an exception.
     */
    @Override
    void removeChild(@SuppressWarnings("unused") Node child)
    {
        // Remove child
        if(this._valueStm_ == child)
        {
            this._valueStm_ = null;
            return;
        }

        throw new RuntimeException("Not a child.");
    }

    @Override
    void replaceChild(@SuppressWarnings("unused") Node oldChild, @SuppressWarnings("unused") Node newChild)
    {
        // Replace child
        if(this._valueStm_ == oldChild)
        {
            // The setter updates parent links for both nodes; a newChild that is not a PValueStm
            // fails the cast.
            setValueStm((PValueStm) newChild);
            return;
        }

        throw new RuntimeException("Not a child.");
    }
}
