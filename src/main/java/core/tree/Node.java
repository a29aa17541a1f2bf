/*
 * Holds one node of an operation tree: its name, its information array and an ordered Vector of
 * child nodes. setChildren can replace the children all at once, or addChild can add them one at a
 * time; copy walks the subtree to build an independent duplicate.
 */
package core.tree;

import java.util.Vector;

/**
 * A node of the expression tree that the Evaluator checks and evaluates: the name of the
 * operation, its information array and its children, the operands in source order.
 */
public class Node {

	private String nameOperation;
	private Object[] infoOperation;
	private Vector<Node> children;

	public Node(String nameOperation, Object[] info) {
		this.nameOperation = nameOperation;
		this.infoOperation = info;
		this.children = new Vector<Node>();
	}

	public String getNameOperation() {
		return nameOperation;
	}

	public void setNameOperation(String nameOperation) {
		this.nameOperation = nameOperation;
	}

	public Object[] getInfoOperation() {
		return infoOperation;
	}

	public void setInfoOperation(Object[] info) {
		this.infoOperation = info;
	}

	/**
	 * Returns the live Vector, so changes made through it alter this node's children.
	 */
	public Vector<Node> getChildren() {
		return children;
	}

	public void setChildren(Vector<Node> children) {
		this.children = children;
	}

	public void addChild(Node child) {
		children.add(child);
	}

	/**
	 * Deep copy: the children and the information array are copied too, because the copy of an
	 * operation body is written into in place.
	 */
	public Node copy() {
		// Array clone is shallow: the copy gets a new array, but its elements are the same
		// objects.
		Node node = new Node(nameOperation, infoOperation == null ? null : infoOperation.clone());
		for (int i = 0; i < children.size(); i++) {
			node.addChild(children.get(i).copy());
		}
		return node;
	}
}
