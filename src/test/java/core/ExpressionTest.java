/*
 * Evaluates expressions without any model, checking printed values, type names, operator
 * precedence and the message of each failing stage. JUnit builds a new test instance per method,
 * so every test gets a fresh Facade.
 */
package core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ExpressionTest {

	private final Facade facade = new Facade();

	@Test
	void evaluatesPlainExpressions() throws Exception {
		assertEquals("20", facade.evaluate("(2 + 3) * 4"));
		assertEquals("Integer", facade.getNameType());
		assertEquals("3", facade.evaluate("7 div 2"));
		assertEquals("'ABC'", facade.evaluate("'ab'.concat('c').toUpper()"));
		// Integer and Real compare by value, so 1 equals 1.0 and the <> below is false.
		assertEquals("true", facade.evaluate("1 = 1.0"));
		assertEquals("false", facade.evaluate("1 <> 1.0"));
	}

	@Test
	void followsPrecedenceAndAssociativity() throws Exception {
		assertEquals("7", facade.evaluate("1 + 2 * 3"));
		// Subtraction groups left to right: (5 - 3) - 1 = 1.
		assertEquals("1", facade.evaluate("5 - 3 - 1"));
		// The result -3 shows the call binding before unary minus: -(3.abs()).
		assertEquals("-3", facade.evaluate("-3.abs()"));
		assertEquals("true", facade.evaluate("not false and 1 < 2 implies 2 >= 2"));
		// substring positions count from 1 and include both ends: 2 to 4 of 'hello' is 'ell'.
		assertEquals("'ell'", facade.evaluate("'hello'.substring(2, 4)"));
		assertEquals("3", facade.evaluate("'abc'.size()"));
		// / on two Integers yields a Real.
		assertEquals("2.5", facade.evaluate("10 / 4"));
	}

	@Test
	void refusesBadInputWithTheStageMessage() {
		Exception lexical = assertThrows(Exception.class, () -> facade.evaluate("1 # 2"));
		assertTrue(lexical.getMessage().startsWith("Lexical error"), lexical.getMessage());
		Exception parsing = assertThrows(Exception.class, () -> facade.evaluate("1 +"));
		assertTrue(parsing.getMessage().startsWith("Parsing error"), parsing.getMessage());
		// A too-large Integer literal passes lexing and parsing and fails in the interpreter
		// stage.
		Exception tooBig = assertThrows(Exception.class, () -> facade.evaluate("99999999999"));
		assertTrue(tooBig.getMessage().startsWith("Interpreter error"), tooBig.getMessage());
	}

	@Test
	void refusesIllTypedExpressions() {
		Exception e = assertThrows(Exception.class, () -> facade.evaluate("1 + true"));
		assertEquals("Bad type: The type of the second argument in a '+' expression must be Integer or Real",
				e.getMessage());
	}
}
