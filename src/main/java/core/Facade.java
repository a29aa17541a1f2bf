/*
 * Turns a model and a stream of expressions into printed values by driving a State and an
 * Evaluator in the order they need. Class-diagram calls go straight to State. The first
 * object-diagram call or evaluation closes the class diagram: it applies inheritance, converts the
 * diagram to arrays and creates the Evaluator. Later object changes and added operations only set
 * flags, and evaluate acts on those flags before it runs, so the Evaluator is refreshed only when
 * it must be. All text passes through the same lexer, parser and Interpreter chain, which turns
 * each failing stage into an Exception carrying that stage's name.
 */
package core;

import core.oclLex.interpreter.Interpreter;
import core.oclLex.lexer.Lexer;
import core.oclLex.lexer.LexerException;
import core.oclLex.node.Start;
import core.oclLex.parser.Parser;

import java.io.PushbackReader;
import java.io.StringReader;

/**
 * The public start of the library: builds the model held by State and evaluates expressions on
 * it with the Evaluator, driving both in the order they need.
 */
public class Facade {

	private State state;
	/**
	 * Stays null until closeClassDiagram runs, so its null-ness also records whether the class
	 * diagram is still open.
	 */
	private Evaluator evaluator;
	// the object diagram changed since it was last copied for the Evaluator
	private boolean objectDiagramChanged;
	// operations were added since the Evaluator last initialized them
	private boolean operationsAdded;

	public Facade() {
		state = new State();
		// State is initialized before any model call can reach it.
		state.initialize();
	}

	// Class diagram

	public void addClass(String name) throws Exception {
		// Does not close the class diagram, and a class added after closing would not pass through
		// applyInheritance and classDiagramToArray, which run only once.
		state.addClass(name);
	}

	/**
	 * type: Integer, Boolean, String or the name of an enumeration added before.
	 */
	public void addAttribute(String className, String attribute, String type) throws Exception {
		state.addAttribute(className, attribute, type);
	}

	/**
	 * role1 is the role at the end of class1 and role2 the one at the end of class2; the
	 * multiplicities are written as "1", "0..1", "*", "1..*".
	 */
	public void addAssociation(String class1, String class2, String role1, String role2,
			String multiplicity1, String multiplicity2) throws Exception {
		state.addAssociation(class1, class2, role1, role2, multiplicity1, multiplicity2);
	}

	public void addGeneralization(String subClass, String superClass) throws Exception {
		state.addGeneralization(subClass, superClass);
	}

	public void addEnumeration(String name, String... literals) throws Exception {
		state.addEnumeration(name, literals);
	}

	// Object diagram: the class diagram is closed by the first call

	public void addObject(String className, String object) throws Exception {
		// Closing first makes sure inheritance is applied and the Evaluator exists before any
		// object is stored.
		closeClassDiagram();
		state.addObject(className, object);
		// Makes the next evaluate copy the object diagram to the Evaluator again.
		objectDiagramChanged = true;
	}

	/**
	 * value: the text of the value; a String without quotes, an enumeration literal bare.
	 */
	public void addValue(String className, String attribute, String object, String value) throws Exception {
		closeClassDiagram();
		state.addValue(className, attribute, object, value);
		objectDiagramChanged = true;
	}

	public void addLink(String class1, String object1, String role1, String class2, String object2,
			String role2) throws Exception {
		closeClassDiagram();
		state.addLink(class1, object1, role1, class2, object2, role2);
		objectDiagramChanged = true;
	}

	public void deleteLink(String class1, String object1, String role1, String class2, String object2,
			String role2) throws Exception {
		closeClassDiagram();
		state.deleteLink(class1, object1, role1, class2, object2, role2);
		objectDiagramChanged = true;
	}

	// Operations

	/**
	 * Defines an operation, "context Person::olderThan(n : Integer) : Boolean = self.age > n",
	 * checked against its return type before the next evaluation.
	 */
	public void addOperation(String definition) throws Exception {
		// parse throws on lexical, syntax or interpreter errors; a plain expression parses but
		// leaves the context null.
		Interpreter interpreter = parse(definition);
		if (interpreter.getContext() == null) {
			throw new Exception("Interpreter error: '" + definition + "' is not an operation definition");
		}
		// Stored in State only; the Evaluator picks it up through initializeOperations at the next
		// evaluate.
		state.addOperation(interpreter.getContext(), interpreter.getNameOperation(), interpreter.getReturnType(),
				interpreter.getTree(), interpreter.getParams());
		operationsAdded = true;
	}

	// The class diagram is closed once, when the first object or evaluation comes
	private void closeClassDiagram() throws Exception {
		// Inheritance is applied before the diagram is converted to arrays, and the Evaluator is
		// built from that converted State.
		if (evaluator == null) {
			state.applyInheritance();
			state.classDiagramToArray();
			evaluator = new Evaluator(state);
			// A new Evaluator has seen no objects yet, so the first evaluate copies the object
			// diagram even when no object was added.
			objectDiagramChanged = true;
		}
	}

	/**
	 * Evaluates an expression and returns its value as printed by the Evaluator.
	 */
	public String evaluate(String expression) throws Exception {
		closeClassDiagram();
		// The flag is cleared only after both steps return, so if either throws, the next evaluate
		// tries the copy again.
		if (objectDiagramChanged) {
			state.objectDiagramToArray();
			evaluator.initializeObjectsAndEnumerations();
			objectDiagramChanged = false;
		}
		// Operations reach the Evaluator only after objects and enumerations have been refreshed
		// above; the flag is cleared before the call.
		if (operationsAdded) {
			operationsAdded = false;
			evaluator.initializeOperations();
		}
		Interpreter interpreter = parse(expression);
		evaluator.evaluate(interpreter.getTree());
		// Formats the result using the type the Evaluator kept for it.
		return evaluator.outputFormat(evaluator.getResultType(), evaluator.getResult());
	}

	/**
	 * The name of the type of the last result.
	 */
	public String getNameType() {
		// Reads the type kept from the last evaluate, so it is meaningful only after one has run.
		return evaluator.getNameType(evaluator.getResultType());
	}

	// lexer, parser and interpreter; a failing stage throws with its own message
	private Interpreter parse(String text) throws Exception {
		Start ast;
		try {
			// The lexer reads through a PushbackReader with room for 1024 pushed-back characters.
			ast = new Parser(new Lexer(new PushbackReader(new StringReader(text), 1024))).parse();
		} catch (LexerException e) {
			throw new Exception("Lexical error: " + e.getMessage());
		} catch (Exception e) {
			// LexerException must be caught before this broader clause; everything else from the
			// lexer or parser, such as parser exceptions, is reported as a parsing error.
			throw new Exception("Parsing error: " + e.getMessage());
		}
		Interpreter interpreter = new Interpreter();
		// Debug 0 keeps the Interpreter from printing the program node.
		interpreter.setDebug(0);
		ast.apply(interpreter);
		// The Interpreter does not throw: caseStart stores any runtime failure in error, and it is
		// raised here instead.
		if (interpreter.getError() != null) {
			throw new Exception("Interpreter error: " + interpreter.getError());
		}
		return interpreter;
	}
}
