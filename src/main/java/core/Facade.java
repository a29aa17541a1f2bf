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
	private Evaluator evaluator;

	public Facade() {
		state = new State();
		state.initialize();
	}

	// The class diagram is closed once, when the first object or evaluation comes
	private void closeClassDiagram() throws Exception {
		if (evaluator == null) {
			state.applyInheritance();
			state.classDiagramToArray();
			evaluator = new Evaluator(state);
			state.objectDiagramToArray();
			evaluator.initializeObjectsAndEnumerations();
		}
	}

	/**
	 * Evaluates an expression and returns its value as printed by the Evaluator.
	 */
	public String evaluate(String expression) throws Exception {
		closeClassDiagram();
		Interpreter interpreter = parse(expression);
		evaluator.evaluate(interpreter.getTree());
		return evaluator.outputFormat(evaluator.getResultType(), evaluator.getResult());
	}

	/**
	 * The name of the type of the last result.
	 */
	public String getNameType() {
		return evaluator.getNameType(evaluator.getResultType());
	}

	// lexer, parser and interpreter; a failing stage throws with its own message
	private Interpreter parse(String text) throws Exception {
		Start ast;
		try {
			ast = new Parser(new Lexer(new PushbackReader(new StringReader(text), 1024))).parse();
		} catch (LexerException e) {
			throw new Exception("Lexical error: " + e.getMessage());
		} catch (Exception e) {
			throw new Exception("Parsing error: " + e.getMessage());
		}
		Interpreter interpreter = new Interpreter();
		interpreter.setDebug(0);
		ast.apply(interpreter);
		if (interpreter.getError() != null) {
			throw new Exception("Interpreter error: " + interpreter.getError());
		}
		return interpreter;
	}
}
