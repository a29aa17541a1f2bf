package core.oclLex.interpreter;

import core.oclLex.analysis.AnalysisAdapter;
import core.oclLex.node.*;
import core.tree.Node;
import core.tree.Tree;

import java.util.Arrays;
import java.util.List;

/**
 * Walks the syntax tree of the parser and builds the tree that Evaluator.evaluate expects: one
 * node per operation, named with the Evaluator's operation names, with the operands as children
 * in source order (the receiver first).
 */
public class Interpreter extends AnalysisAdapter {

	// Type codes 0 to 3 of the Evaluator
	private static final List<String> BASIC_TYPES = Arrays.asList("Integer", "Boolean", "String", "Real");

	private int debug;
	private String error;
	private Tree tree;

	// The node built by the last case method.
	private Node result;

	// The receiver of the ocl_operation being built, and whether it was reached with '->'.
	private PExpression9 receiver;
	private boolean arrow;

	public void setDebug(int debug) {
		this.debug = debug;
	}

	// null when the input was turned into a tree, otherwise the message
	public String getError() {
		return error;
	}

	public Tree getTree() {
		return tree;
	}

	@Override
	public void caseStart(Start node) {
		try {
			node.getPProgram().apply(this);
			if (debug > 0) {
				System.out.println(node.getPProgram());
			}
		} catch (RuntimeException e) {
			error = e.getMessage();
			tree = null;
		}
	}

	private Node build(core.oclLex.node.Node node) {
		node.apply(this);
		return result;
	}

	private Node operation(String name, Node... operands) {
		Node operation = new Node(name, new Object[0]);
		for (Node operand : operands) {
			operation.addChild(operand);
		}
		return operation;
	}

	private Node constant(Object value, int type) {
		return new Node("constant", new Object[] { value, type });
	}

	// Builds the receiver of the ocl_operation being built
	private Node receiver() {
		return build(receiver);
	}

	@Override
	public void caseAExpressionProgram(AExpressionProgram node) {
		tree = new Tree(build(node.getExpression()));
	}

	// Levels of the expression grammar: an alternative that only holds the next level passes
	// its tree on

	@Override
	public void caseAExpression1Expression(AExpression1Expression node) {
		result = build(node.getExpression1());
	}

	@Override
	public void caseAImpliesExpression1(AImpliesExpression1 node) {
		result = operation("implies", build(node.getExpression1()), build(node.getExpression2()));
	}

	@Override
	public void caseAExpression2Expression1(AExpression2Expression1 node) {
		result = build(node.getExpression2());
	}

	@Override
	public void caseAOrExpression2(AOrExpression2 node) {
		result = operation("or", build(node.getExpression2()), build(node.getExpression3()));
	}

	@Override
	public void caseAXorExpression2(AXorExpression2 node) {
		result = operation("xor", build(node.getExpression2()), build(node.getExpression3()));
	}

	@Override
	public void caseAExpression3Expression2(AExpression3Expression2 node) {
		result = build(node.getExpression3());
	}

	@Override
	public void caseAAndExpression3(AAndExpression3 node) {
		result = operation("and", build(node.getExpression3()), build(node.getExpression4()));
	}

	@Override
	public void caseAExpression4Expression3(AExpression4Expression3 node) {
		result = build(node.getExpression4());
	}

	@Override
	public void caseAEqualExpression4(AEqualExpression4 node) {
		result = operation("=", build(node.getExpression4()), build(node.getExpression5()));
	}

	@Override
	public void caseANotEqualExpression4(ANotEqualExpression4 node) {
		result = operation("<>", build(node.getExpression4()), build(node.getExpression5()));
	}

	@Override
	public void caseAExpression5Expression4(AExpression5Expression4 node) {
		result = build(node.getExpression5());
	}

	@Override
	public void caseALessExpression5(ALessExpression5 node) {
		result = operation("<", build(node.getExpression5()), build(node.getExpression6()));
	}

	@Override
	public void caseAMoreExpression5(AMoreExpression5 node) {
		result = operation(">", build(node.getExpression5()), build(node.getExpression6()));
	}

	@Override
	public void caseALessOrEqualExpression5(ALessOrEqualExpression5 node) {
		result = operation("<=", build(node.getExpression5()), build(node.getExpression6()));
	}

	@Override
	public void caseAMoreOrEqualExpression5(AMoreOrEqualExpression5 node) {
		result = operation(">=", build(node.getExpression5()), build(node.getExpression6()));
	}

	@Override
	public void caseAExpression6Expression5(AExpression6Expression5 node) {
		result = build(node.getExpression6());
	}

	@Override
	public void caseAPlusExpression6(APlusExpression6 node) {
		result = operation("+", build(node.getExpression6()), build(node.getExpression7()));
	}

	@Override
	public void caseAMinusExpression6(AMinusExpression6 node) {
		result = operation("-", build(node.getExpression6()), build(node.getExpression7()));
	}

	@Override
	public void caseAExpression7Expression6(AExpression7Expression6 node) {
		result = build(node.getExpression7());
	}

	@Override
	public void caseAMultExpression7(AMultExpression7 node) {
		result = operation("*", build(node.getExpression7()), build(node.getExpression8()));
	}

	@Override
	public void caseADivExpression7(ADivExpression7 node) {
		result = operation("/", build(node.getExpression7()), build(node.getExpression8()));
	}

	@Override
	public void caseAIntDivExpression7(AIntDivExpression7 node) {
		result = operation("div", build(node.getExpression7()), build(node.getExpression8()));
	}

	@Override
	public void caseAModExpression7(AModExpression7 node) {
		result = operation("mod", build(node.getExpression7()), build(node.getExpression8()));
	}

	@Override
	public void caseAExpression8Expression7(AExpression8Expression7 node) {
		result = build(node.getExpression8());
	}

	@Override
	public void caseANotExpression8(ANotExpression8 node) {
		result = operation("not", build(node.getExpression8()));
	}

	@Override
	public void caseAMinusExpression8(AMinusExpression8 node) {
		result = operation("u-", build(node.getExpression8()));
	}

	@Override
	public void caseAExpression9Expression8(AExpression9Expression8 node) {
		result = build(node.getExpression9());
	}

	@Override
	public void caseADotExpression9(ADotExpression9 node) {
		receiver = node.getExpression9();
		arrow = false;
		node.getOclOperation().apply(this);
	}

	@Override
	public void caseAArrowExpression9(AArrowExpression9 node) {
		receiver = node.getExpression9();
		arrow = true;
		node.getOclOperation().apply(this);
	}

	// x.name: an attribute, a role or a tuple part
	@Override
	public void caseAPropertyExpression9(APropertyExpression9 node) {
		Node property = new Node("property", new Object[] { node.getIdentifier().getText() });
		property.addChild(build(node.getExpression9()));
		result = property;
	}

	// The name of an object, a class or an enumeration
	@Override
	public void caseAIdentifierExpression9(AIdentifierExpression9 node) {
		result = constant(node.getIdentifier().getText(), -1);
	}

	@Override
	public void caseALiteralExpression9(ALiteralExpression9 node) {
		result = build(node.getLiteral());
	}

	@Override
	public void caseAParenthesisExpression9(AParenthesisExpression9 node) {
		result = build(node.getExpression());
	}

	// Operations written after '.' or '->'

	@Override
	public void caseAAllInstancesOclOperation(AAllInstancesOclOperation node) {
		result = operation("allInstances", receiver());
	}

	@Override
	public void caseAAbsOclOperation(AAbsOclOperation node) {
		result = operation("abs", receiver());
	}

	@Override
	public void caseAMaxOclOperation(AMaxOclOperation node) {
		result = operation("max", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseAMinOclOperation(AMinOclOperation node) {
		result = operation("min", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseARoundOclOperation(ARoundOclOperation node) {
		result = operation("round", receiver());
	}

	@Override
	public void caseAFloorOclOperation(AFloorOclOperation node) {
		result = operation("floor", receiver());
	}

	// '->size()' is the size of a collection, '.size()' the length of a String
	@Override
	public void caseASizeOclOperation(ASizeOclOperation node) {
		result = operation(arrow ? "size" : "sizeString", receiver());
	}

	@Override
	public void caseAConcatOclOperation(AConcatOclOperation node) {
		result = operation("concat", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseAToLowerOclOperation(AToLowerOclOperation node) {
		result = operation("toLower", receiver());
	}

	@Override
	public void caseAToUpperOclOperation(AToUpperOclOperation node) {
		result = operation("toUpper", receiver());
	}

	@Override
	public void caseASubstringOclOperation(ASubstringOclOperation node) {
		result = operation("substring", receiver(), build(node.getLower()), build(node.getUpper()));
	}

	@Override
	public void caseAIsKindOfOclOperation(AIsKindOfOclOperation node) {
		result = operation("oclIsKindOf", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseAIsTypeOfOclOperation(AIsTypeOfOclOperation node) {
		result = operation("oclIsTypeOf", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseAAsTypeOclOperation(AAsTypeOclOperation node) {
		result = operation("oclAsType", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseAOclTypeOclOperation(AOclTypeOclOperation node) {
		result = operation("oclType", receiver());
	}

	// Literals

	@Override
	public void caseAValueLiteral(AValueLiteral node) {
		result = build(node.getValueStm());
	}

	@Override
	public void caseAIntegerValueStm(AIntegerValueStm node) {
		try {
			result = constant(Integer.valueOf(node.getInteger().getText()), 0);
		} catch (NumberFormatException e) {
			throw new RuntimeException("The integer " + node.getInteger().getText() + " is too big");
		}
	}

	@Override
	public void caseARealValueStm(ARealValueStm node) {
		result = constant(Double.valueOf(node.getReal().getText()), 3);
	}

	// The value of a String constant is its text without the quotes
	@Override
	public void caseAStringValueStm(AStringValueStm node) {
		String text = node.getString().getText();
		result = constant(text.substring(1, text.length() - 1), 2);
	}

	@Override
	public void caseABooleanValueStm(ABooleanValueStm node) {
		result = constant(node.getBoolean() instanceof ATrueBoolean, 1);
	}

	@Override
	public void caseAEnumerationValueStm(AEnumerationValueStm node) {
		AEnumerationStm enumeration = (AEnumerationStm) node.getEnumerationStm();
		result = new Node("enumeration",
				new Object[] { enumeration.getLiteral().getText(), enumeration.getEnumeration().getText() });
	}

	// A basic type used as a value, as the argument of oclIsKindOf: its type code
	@Override
	public void caseATypeLiteral(ATypeLiteral node) {
		int code = BASIC_TYPES.indexOf(node.getTypeStm().toString().trim());
		if (code == -1) {
			throw new RuntimeException("The type '" + typeName(node.getTypeStm()) + "' cannot be used as a value");
		}
		result = constant(code, -2);
	}

	// The text of a type as the Evaluator reads type names: "Set(Integer)", "Tuple(a:Integer)"
	private String typeName(core.oclLex.node.Node type) {
		return type.toString().replace(" ", "");
	}

	@Override
	public void defaultCase(core.oclLex.node.Node node) {
		throw new RuntimeException("'" + node.toString().trim() + "' is not supported");
	}
}
