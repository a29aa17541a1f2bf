/*
 * Converts the parser's syntax tree into the operation tree the Evaluator runs. Each case method
 * stores the node it builds in the shared field result, and build applies the visitor to a child
 * and reads that field right away, so trees are built by recursion on build. A dot or arrow
 * expression records its left side in receiver and arrow, then visits the operation, whose case
 * method builds the receiver as the first child. A scope stack, names, maps declared let, iterator
 * and iterate variables to reference nodes whose index is their depth among enclosing binders of
 * the same kind. Any RuntimeException is caught in caseStart and kept as the error text.
 */
package core.oclLex.interpreter;

import core.oclLex.analysis.AnalysisAdapter;
import core.oclLex.node.*;
import core.tree.Node;
import core.tree.Tree;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Walks the syntax tree of the parser and builds the tree that Evaluator.evaluate expects: one
 * node per operation, named with the Evaluator's operation names, with the operands as children
 * in source order (the receiver first).
 */
public class Interpreter extends AnalysisAdapter {

	// Type codes 0 to 3 of the Evaluator
	private static final List<String> BASIC_TYPES = Arrays.asList("Integer", "Boolean", "String", "Real");

	/**
	 * Above 0, caseStart prints the program node after building it.
	 */
	private int debug;
	/**
	 * Set only by caseStart's catch, which also clears tree.
	 */
	private String error;
	private Tree tree;

	// The parts of an operation definition, "context Class::name(p : Type) : Type = body",
	// whose body is the tree
	private String context;
	private String nameOperation;
	private String returnType;
	/**
	 * Set together with context, nameOperation and returnType, only by caseAContextProgram and
	 * only after its body has been built.
	 */
	private Object[] params;

	// The node built by the last case method.
	private Node result;

	// The receiver of the ocl_operation being built, and whether it was reached with '->'.
	private PExpression9 receiver;
	/**
	 * Read only by caseASizeOclOperation. Both fields are overwritten by any dot or arrow
	 * expression nested inside an argument or receiver, so each operation case reads them before
	 * building anything else.
	 */
	private boolean arrow;

	// The names in scope, the innermost last: {name, node name, index}
	private Vector<Object[]> names = new Vector<Object[]>();
	// How many iterator bodies, let in-expressions and iterate bodies enclose the node being built
	private int iterators;
	/**
	 * Each counter is the index given to the next declaration of its kind; for example, in "let x
	 * = 1, y = 2 in ...", x gets 0 and y gets 1.
	 */
	private int lets;
	private int iterates;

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

	// null unless the input is an operation definition
	public String getContext() {
		return context;
	}

	public String getNameOperation() {
		return nameOperation;
	}

	public String getReturnType() {
		return returnType;
	}

	// one String[]{name, type} a parameter
	public Object[] getParams() {
		return params;
	}

	/**
	 * Any RuntimeException raised while building becomes the error text. This covers the
	 * deliberate ones for an integer that is too large or a type used as a value, and also failed
	 * casts on unexpected node shapes.
	 */
	@Override
	public void caseStart(Start node) {
		try {
			node.getPProgram().apply(this);
			if (debug > 0) {
				System.out.println(node.getPProgram());
			}
		} catch (RuntimeException e) {
			error = e.getMessage();
			// Leaves no tree at all, not a partial one, after a failure.
			tree = null;
		}
	}

	/**
	 * This works only because every case method assigns result or throws; the value must be read
	 * before the next apply overwrites it.
	 */
	private Node build(core.oclLex.node.Node node) {
		node.apply(this);
		return result;
	}

	/**
	 * Operands become children in the order given, so the receiver is always child 0 when it is
	 * passed first.
	 */
	private Node operation(String name, Node... operands) {
		Node operation = new Node(name, new Object[0]);
		for (Node operand : operands) {
			operation.addChild(operand);
		}
		return operation;
	}

	/**
	 * Info is {value, type code}, with 0 to 3 as in BASIC_TYPES, -1 for a bare identifier and -2
	 * for a basic type used as a value.
	 */
	private Node constant(Object value, int type) {
		return new Node("constant", new Object[] { value, type });
	}

	// Builds the receiver of the ocl_operation being built
	private Node receiver() {
		// Builds from the field as it is now, so the call must come before any other build in the
		// same case method.
		return build(receiver);
	}

	@Override
	public void caseAExpressionProgram(AExpressionProgram node) {
		tree = new Tree(build(node.getExpression()));
	}

	@Override
	public void caseAContextProgram(AContextProgram node) {
		AContextExpression definition = (AContextExpression) node.getContextExpression();
		Vector<String[]> parameters = new Vector<String[]>();
		// The parameter list is right-nested, with one parameter plus the rest per node. The loop
		// collects parameters in source order, and a null list means no parameters; "(a : Integer,
		// b : String)" gives {a, Integer}, {b, String}.
		PAttributeListTupleTypeStm list = definition.getAttributeListTupleTypeStm();
		while (list instanceof AListAttributeListTupleTypeStm) {
			parameters.add(parameter(((AListAttributeListTupleTypeStm) list).getAttributeTupleTypeStm()));
			list = ((AListAttributeListTupleTypeStm) list).getAttributeListTupleTypeStm();
		}
		if (list != null) {
			parameters.add(parameter(((ASingleAttributeListTupleTypeStm) list).getAttributeTupleTypeStm()));
		}
		// Parameters are never added to names, so a parameter name used in the body comes out as
		// an identifier constant, like any undeclared name.
		tree = new Tree(build(definition.getExpression()));
		context = definition.getClassName().getText();
		nameOperation = definition.getName().getText();
		returnType = typeName(definition.getRestTypeStm());
		params = parameters.toArray();
	}

	private String[] parameter(PAttributeTupleTypeStm parameter) {
		AAttributeTupleTypeStm typed = (AAttributeTupleTypeStm) parameter;
		return new String[] { typed.getIdentifier().getText(), typeName(typed.getRestTypeStm()) };
	}

	// Levels of the expression grammar: an alternative that only holds the next level passes
	// its tree on

	@Override
	public void caseALetExpression(ALetExpression node) {
		result = build(node.getLetExpression());
	}

	// let x : T = value, y = value in body: one let node a declaration, nested
	@Override
	public void caseALetLetExpression(ALetLetExpression node) {
		result = let(node.getLetVariables(), node.getExpression());
	}

	/**
	 * Each declaration becomes a let node with info {name, type or "null"}, holding its value and
	 * then either the next let or the body. "let x = 1, y = x in y" builds let x [1, let y
	 * [letReference 0, letReference 1]].
	 */
	private Node let(PLetVariables variables, PExpression body) {
		PVariableVStm declaration = variables instanceof AListLetVariables
				? ((AListLetVariables) variables).getVariableVStm()
				: ((ASingleLetVariables) variables).getVariableVStm();
		Object[] variable = variable(declaration);
		Node let = new Node("let", new Object[] { variable[0], variable[1] });
		// The value is built before the name is declared, so a variable is not in scope inside its
		// own initializer, but earlier ones are.
		let.addChild(build((PExpression) variable[2]));
		lets++;
		declare(variable[0], "letReference", lets - 1);
		let.addChild(variables instanceof AListLetVariables
				? let(((AListLetVariables) variables).getLetVariables(), body) : build(body));
		// Pops this declaration once its nested let and body are built, restoring the outer scope.
		names.remove(names.size() - 1);
		lets--;
		return let;
	}

	private void declare(Object name, String nodeName, int index) {
		names.add(new Object[] { name, nodeName, index });
	}

	@Override
	public void caseAExpression1Expression(AExpression1Expression node) {
		result = build(node.getExpression1());
	}

	@Override
	public void caseAImpliesExpression1(AImpliesExpression1 node) {
		// Each binary case keeps the left operand at its own level and the right operand at the
		// next level, which makes operators left-associative: 5 - 2 - 1 becomes -( -(5, 2), 1 ) =
		// 2.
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
		// "u-" keeps unary minus apart from the binary "-" node.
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
		// Visiting the operation rather than calling build leaves the operation case to fill
		// result, using the receiver and arrow just set.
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
		// Info holds only the name; child 0 is the expression on its left.
		Node property = new Node("property", new Object[] { node.getIdentifier().getText() });
		property.addChild(build(node.getExpression9()));
		result = property;
	}

	// x.name(a, b): a call of an operation defined with a context definition
	@Override
	public void caseACallExpression9(ACallExpression9 node) {
		// Children are the receiver and then the arguments. Info is {name, argument count}, set
		// after the children because the count is the child count minus the receiver; "x.f(a, b)"
		// gives 3 children and count 2.
		Node call = new Node("oclOperation", null);
		call.addChild(build(node.getExpression9()));
		if (node.getParams() instanceof ANonEmptyParams) {
			PParamsList list = ((ANonEmptyParams) node.getParams()).getParamsList();
			while (list instanceof AListParamsList) {
				call.addChild(build(((AListParamsList) list).getExpression()));
				list = ((AListParamsList) list).getParamsList();
			}
			// Empty parentheses add no arguments, giving count 0.
			call.addChild(build(((ASingleParamsList) list).getExpression()));
		}
		call.setInfoOperation(new Object[] { node.getIdentifier().getText(), call.getChildren().size() - 1 });
		result = call;
	}

	// A declared variable, or the name of an object, a class or an enumeration
	@Override
	public void caseAIdentifierExpression9(AIdentifierExpression9 node) {
		String name = node.getIdentifier().getText();
		// Searched from the innermost scope outward, so an inner declaration hides an outer one of
		// the same name.
		for (int i = names.size() - 1; i >= 0; i--) {
			Object[] declared = names.get(i);
			if (name.equals(declared[0])) {
				String nodeName = (String) declared[1];
				// Iterator variables get {index, -1}; let and accumulator references get just
				// {index}.
				result = new Node(nodeName, nodeName.equals("variable") ? new Object[] { declared[2], -1 }
						: new Object[] { declared[2] });
				return;
			}
		}
		// An undeclared name, such as an object, class or enumeration name, becomes a constant of
		// type -1 that the Evaluator resolves; "john" gives constant {"john", -1}.
		result = constant(name, -1);
	}

	@Override
	public void caseALiteralExpression9(ALiteralExpression9 node) {
		result = build(node.getLiteral());
	}

	@Override
	public void caseAParenthesisExpression9(AParenthesisExpression9 node) {
		result = build(node.getExpression());
	}

	@Override
	public void caseAIfExpression9(AIfExpression9 node) {
		result = operation("if", build(node.getCondition()), build(node.getThenExpression()),
				build(node.getElseExpression()));
	}

	// Operations written after '.' or '->'

	@Override
	public void caseAAllInstancesOclOperation(AAllInstancesOclOperation node) {
		// "Person.allInstances()" gives allInstances over constant {"Person", -1}.
		result = operation("allInstances", receiver());
	}

	@Override
	public void caseAAbsOclOperation(AAbsOclOperation node) {
		result = operation("abs", receiver());
	}

	@Override
	public void caseAMaxOclOperation(AMaxOclOperation node) {
		// Java evaluates the arguments left to right, so receiver() runs before the argument is
		// built; building the argument first could overwrite the receiver field.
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
		// arrow is read before receiver() builds the receiver, which can reset it. In
		// "s.toUpper()->size()", building s.toUpper() sets arrow to false.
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
	public void caseAIncludesOclOperation(AIncludesOclOperation node) {
		result = operation("includes", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseAExcludesOclOperation(AExcludesOclOperation node) {
		result = operation("excludes", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseAIncludingOclOperation(AIncludingOclOperation node) {
		result = operation("including", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseAExcludingOclOperation(AExcludingOclOperation node) {
		result = operation("excluding", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseAIncludesAllOclOperation(AIncludesAllOclOperation node) {
		result = operation("includesAll", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseAExcludesAllOclOperation(AExcludesAllOclOperation node) {
		result = operation("excludesAll", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseACountOclOperation(ACountOclOperation node) {
		result = operation("count", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseASumOclOperation(ASumOclOperation node) {
		result = operation("sum", receiver());
	}

	@Override
	public void caseAIsEmptyOclOperation(AIsEmptyOclOperation node) {
		result = operation("isEmpty", receiver());
	}

	@Override
	public void caseANotEmptyOclOperation(ANotEmptyOclOperation node) {
		result = operation("notEmpty", receiver());
	}

	@Override
	public void caseAFlattenOclOperation(AFlattenOclOperation node) {
		result = operation("flatten", receiver());
	}

	@Override
	public void caseAAsSetOclOperation(AAsSetOclOperation node) {
		result = operation("asSet", receiver());
	}

	@Override
	public void caseAAsBagOclOperation(AAsBagOclOperation node) {
		result = operation("asBag", receiver());
	}

	@Override
	public void caseAAsSequenceOclOperation(AAsSequenceOclOperation node) {
		result = operation("asSequence", receiver());
	}

	@Override
	public void caseAAsOrderedSetOclOperation(AAsOrderedSetOclOperation node) {
		result = operation("asOrderedSet", receiver());
	}

	@Override
	public void caseAUnionOclOperation(AUnionOclOperation node) {
		result = operation("union", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseAIntersectionOclOperation(AIntersectionOclOperation node) {
		result = operation("intersection", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseASymmetricDifferenceOclOperation(ASymmetricDifferenceOclOperation node) {
		result = operation("symmetricDifference", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseAProductOclOperation(AProductOclOperation node) {
		result = operation("product", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseAAppendOclOperation(AAppendOclOperation node) {
		result = operation("append", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseAPrependOclOperation(APrependOclOperation node) {
		result = operation("prepend", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseAFirstOclOperation(AFirstOclOperation node) {
		result = operation("first", receiver());
	}

	@Override
	public void caseALastOclOperation(ALastOclOperation node) {
		result = operation("last", receiver());
	}

	@Override
	public void caseAAtOclOperation(AAtOclOperation node) {
		result = operation("at", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseAInsertAtOclOperation(AInsertAtOclOperation node) {
		result = operation("insertAt", receiver(), build(node.getIndex()), build(node.getElement()));
	}

	@Override
	public void caseAIndexOfOclOperation(AIndexOfOclOperation node) {
		result = operation("indexOf", receiver(), build(node.getExpression()));
	}

	@Override
	public void caseASubSequenceOclOperation(ASubSequenceOclOperation node) {
		result = operation("subSequence", receiver(), build(node.getLower()), build(node.getUpper()));
	}

	@Override
	public void caseASubOrderedSetOclOperation(ASubOrderedSetOclOperation node) {
		result = operation("subOrderedSet", receiver(), build(node.getLower()), build(node.getUpper()));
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

	// ac.evaluate(caller, self): the body of an AuthorizationConstraint
	@Override
	public void caseAEvaluateOclOperation(AEvaluateOclOperation node) {
		// Three children: the receiver, then caller, then self.
		result = operation("evaluate", receiver(), build(node.getCaller()), build(node.getSelf()));
	}

	// Iterators

	@Override
	public void caseAForAllOclOperation(AForAllOclOperation node) {
		result = iterator("forAll", node.getIteratorBody());
	}

	@Override
	public void caseAExistsOclOperation(AExistsOclOperation node) {
		result = iterator("exists", node.getIteratorBody());
	}

	@Override
	public void caseASelectOclOperation(ASelectOclOperation node) {
		result = iterator("select", node.getIteratorBody());
	}

	@Override
	public void caseARejectOclOperation(ARejectOclOperation node) {
		result = iterator("reject", node.getIteratorBody());
	}

	@Override
	public void caseACollectOclOperation(ACollectOclOperation node) {
		result = iterator("collect", node.getIteratorBody());
	}

	@Override
	public void caseACollectNestedOclOperation(ACollectNestedOclOperation node) {
		result = iterator("collectNested", node.getIteratorBody());
	}

	@Override
	public void caseAIsUniqueOclOperation(AIsUniqueOclOperation node) {
		result = iterator("isUnique", node.getIteratorBody());
	}

	@Override
	public void caseAOneOclOperation(AOneOclOperation node) {
		result = iterator("one", node.getIteratorBody());
	}

	@Override
	public void caseAAnyOclOperation(AAnyOclOperation node) {
		result = iterator("any", node.getIteratorBody());
	}

	/**
	 * An implicit body declares no variable, but still yields one iterator whose variable name is
	 * null and whose type is "null".
	 */
	private Node iterator(String kind, PIteratorBody body) {
		Vector<PVariableStm> variables = new Vector<PVariableStm>();
		if (body instanceof AImplicitIteratorBody) {
			return iterator(kind, receiver, variables, 0, ((AImplicitIteratorBody) body).getExpression());
		}
		PVariableListStm list = ((ADeclaredIteratorBody) body).getVariableListStm();
		// The declared variables are collected in source order from the right-nested list.
		while (list instanceof AListVariableListStm) {
			variables.add(((AListVariableListStm) list).getVariableStm());
			list = ((AListVariableListStm) list).getVariableListStm();
		}
		variables.add(((ASingleVariableListStm) list).getVariableStm());
		return iterator(kind, receiver, variables, 0, ((ADeclaredIteratorBody) body).getExpression());
	}

	// The iterator of variable i; with several variables each one iterates over its own build of
	// the source, inside the one before
	private Node iterator(String kind, PExpression9 source, Vector<PVariableStm> variables, int i,
			PExpression body) {
		// Info is {kind, type or "null"}. Child 0 is the source, built again at each level; child
		// 1 is the next level or the body. "c->forAll(a, b | a <> b)" gives forAll [c, forAll [c,
		// <>(variable {0, -1}, variable {1, -1})]].
		String[] variable = i < variables.size() ? variable(variables.get(i)) : new String[] { null, "null" };
		Node iterator = new Node("iterator", new Object[] { kind, variable[1] });
		iterator.addChild(build(source));
		iterators++;
		// A null name never matches an identifier, but it still takes an index, so variables
		// nested deeper keep their depth count.
		declare(variable[0], "variable", iterators - 1);
		iterator.addChild(i + 1 < variables.size() ? iterator(kind, source, variables, i + 1, body) : build(body));
		// The variable leaves scope after its body is built, so a sibling iterator reuses the same
		// index.
		names.remove(names.size() - 1);
		iterators--;
		return iterator;
	}

	// iterate(x : T; acc : U = init | body): the accumulator is read with accIterate
	@Override
	public void caseAIterateOclOperation(AIterateOclOperation node) {
		// Copied before anything is built, because building the init value or the body can
		// overwrite the receiver field.
		PExpression9 source = receiver;
		String[] element = node.getVariableStmSemicolon() == null ? new String[] { null, "null" }
				: variable(((AVariableStmSemicolon) node.getVariableStmSemicolon()).getVariableStm());
		Object[] accumulator = variable(node.getVariableVStm());
		// Info is {"iterate", element type, accumulator type}; the children are the source, the
		// init value and the body.
		Node iterate = new Node("iterator", new Object[] { "iterate", element[1], accumulator[1] });
		iterate.addChild(build(source));
		iterators++;
		declare(element[0], "variable", iterators - 1);
		// The element is already in scope, but the accumulator is declared only after its init
		// value is built, so the init cannot read the accumulator.
		iterate.addChild(build((PExpression) accumulator[2]));
		iterates++;
		// An iterate node raises both counters: its element is indexed among iterator variables,
		// and its accumulator among iterate accumulators.
		declare(accumulator[0], "accIterate", iterates - 1);
		iterate.addChild(build(node.getExpression()));
		// Removes the element and the accumulator, which are the last two entries declared here.
		names.setSize(names.size() - 2);
		iterates--;
		iterators--;
		result = iterate;
	}

	// {name, type name or "null"}
	private String[] variable(PVariableStm variable) {
		// An untyped variable gets the string "null" as its type, not a Java null.
		if (variable instanceof ATypedVariableStm) {
			ATypedVariableStm typed = (ATypedVariableStm) variable;
			return new String[] { typed.getIdentifier().getText(), typeName(typed.getRestTypeStm()) };
		}
		return new String[] { ((AUntypedVariableStm) variable).getIdentifier().getText(), "null" };
	}

	// {name, type name or "null", value}
	private Object[] variable(PVariableVStm variable) {
		// The value is returned unbuilt, so each caller builds it at the point where the scope is
		// right.
		if (variable instanceof ATypedVariableVStm) {
			ATypedVariableVStm typed = (ATypedVariableVStm) variable;
			return new Object[] { typed.getIdentifier().getText(), typeName(typed.getRestTypeStm()),
					typed.getExpression() };
		}
		AUntypedVariableVStm untyped = (AUntypedVariableVStm) variable;
		return new Object[] { untyped.getIdentifier().getText(), "null", untyped.getExpression() };
	}

	// Literals

	@Override
	public void caseAValueLiteral(AValueLiteral node) {
		result = build(node.getValueStm());
	}

	@Override
	public void caseAIntegerValueStm(AIntegerValueStm node) {
		try {
			// Integer.valueOf fails above 2147483647; rethrowing as a RuntimeException lets
			// caseStart turn it into the error text.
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
		// Drops the first and last characters of the token, so 'abc' gives abc.
		result = constant(text.substring(1, text.length() - 1), 2);
	}

	@Override
	public void caseABooleanValueStm(ABooleanValueStm node) {
		result = constant(node.getBoolean() instanceof ATrueBoolean, 1);
	}

	@Override
	public void caseACollectionValueStm(ACollectionValueStm node) {
		result = build(node.getCollectionStm());
	}

	@Override
	public void caseASetCollectionStm(ASetCollectionStm node) {
		result = collection("Set", ((ASetStm) node.getSetStm()).getElementsStm());
	}

	@Override
	public void caseABagCollectionStm(ABagCollectionStm node) {
		result = collection("Bag", ((ABagStm) node.getBagStm()).getElementsStm());
	}

	@Override
	public void caseASequenceCollectionStm(ASequenceCollectionStm node) {
		result = collection("Sequence", ((ASequenceStm) node.getSequenceStm()).getElementsStm());
	}

	@Override
	public void caseAOrderedSetCollectionStm(AOrderedSetCollectionStm node) {
		result = collection("OrderedSet", ((AOrderedSetStm) node.getOrderedSetStm()).getElementsStm());
	}

	// Set{a, b}: the elements, their count in info; Set{a..b}: the two bounds, count -1
	private Node collection(String kind, PElementsStm elements) {
		// A range holds its two bounds, unexpanded, with count -1: Set{1..3} keeps 1 and 3. A list
		// holds its elements, so Sequence{1, 2, 3} gets count 3.
		Node collection = new Node(kind, null);
		if (elements instanceof ARangeElementsStm) {
			collection.addChild(build(((ARangeElementsStm) elements).getLower()));
			collection.addChild(build(((ARangeElementsStm) elements).getUpper()));
			collection.setInfoOperation(new Object[] { -1 });
			return collection;
		}
		PElementsListStm list = ((AListElementsStm) elements).getElementsListStm();
		while (list instanceof AListElementsListStm) {
			collection.addChild(build(((AListElementsListStm) list).getExpression()));
			list = ((AListElementsListStm) list).getElementsListStm();
		}
		collection.addChild(build(((ASingleElementsListStm) list).getExpression()));
		collection.setInfoOperation(new Object[] { collection.getChildren().size() });
		return collection;
	}

	// Tuple{a = 1, b : String = 'x'}: one tupleAttribute{name, type} over each value
	@Override
	public void caseATupleValueStm(ATupleValueStm node) {
		Node tuple = new Node("Tuple", null);
		PTupleAttributesStm list = ((ATupleStm) node.getTupleStm()).getTupleAttributesStm();
		while (list instanceof AListTupleAttributesStm) {
			tuple.addChild(tupleAttribute(((AListTupleAttributesStm) list).getVariableVStm()));
			list = ((AListTupleAttributesStm) list).getTupleAttributesStm();
		}
		tuple.addChild(tupleAttribute(((ASingleTupleAttributesStm) list).getVariableVStm()));
		tuple.setInfoOperation(new Object[] { tuple.getChildren().size() });
		result = tuple;
	}

	/**
	 * Info is {name, type or "null"}, with the value as the only child; no name is declared, so
	 * one tuple part cannot refer to another.
	 */
	private Node tupleAttribute(PVariableVStm declaration) {
		Object[] variable = variable(declaration);
		Node attribute = new Node("tupleAttribute", new Object[] { variable[0], variable[1] });
		attribute.addChild(build((PExpression) variable[2]));
		return attribute;
	}

	@Override
	public void caseAEnumerationValueStm(AEnumerationValueStm node) {
		AEnumerationStm enumeration = (AEnumerationStm) node.getEnumerationStm();
		// Info is {literal text, enumeration text}, in that order.
		result = new Node("enumeration",
				new Object[] { enumeration.getLiteral().getText(), enumeration.getEnumeration().getText() });
	}

	// A basic type used as a value, as the argument of oclIsKindOf: its type code
	@Override
	public void caseATypeLiteral(ATypeLiteral node) {
		// The position in BASIC_TYPES is the type code: "Integer" gives 0 and "Real" gives 3. Any
		// other type, such as Set(Integer), gives -1 and is rejected.
		int code = BASIC_TYPES.indexOf(node.getTypeStm().toString().trim());
		if (code == -1) {
			throw new RuntimeException("The type '" + typeName(node.getTypeStm()) + "' cannot be used as a value");
		}
		result = constant(code, -2);
	}

	// The text of a type as the Evaluator reads type names: "Set(Integer)", "Tuple(a:Integer)"
	private String typeName(core.oclLex.node.Node type) {
		// Every space is removed from the node's text, so the result can be compared with the
		// Evaluator's spaceless type names.
		return type.toString().replace(" ", "");
	}
}
