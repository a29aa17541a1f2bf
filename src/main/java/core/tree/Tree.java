/*
 * Wraps a single root Node, which setRootElement can swap after construction.
 */
package core.tree;

/**
 * The expression tree handed to the Evaluator: its root node.
 */
public class Tree {

	private Node rootElement;

	public Tree(Node rootElement) {
		this.rootElement = rootElement;
	}

	public Node getRootElement() {
		return rootElement;
	}

	public void setRootElement(Node rootElement) {
		this.rootElement = rootElement;
	}
}
