/*
 * Defines operations from 'context Class::name(params) : Type = body' strings and calls them on
 * objects and collections. It also evaluates String attribute values as constraint bodies, with
 * the first argument bound to caller and the second to self. The model is filled again before each
 * test. A body of the wrong type is accepted by addOperation, and its error surfaces at the next
 * evaluate.
 */
package core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OperationTest {

	/**
	 * JUnit makes a new instance per test, so each test starts from an empty Facade that
	 * buildModel fills.
	 */
	private final Facade facade = new Facade();

	@BeforeEach
	void buildModel() throws Exception {
		facade.addClass("Person");
		facade.addAttribute("Person", "age", "Integer");
		facade.addClass("AuthorizationConstraint");
		facade.addAttribute("AuthorizationConstraint", "body", "String");
		facade.addClass("User");
		facade.addAttribute("User", "level", "Integer");
		facade.addClass("EntityInstance");
		facade.addAttribute("EntityInstance", "level", "Integer");
		facade.addObject("Person", "john");
		facade.addValue("Person", "age", "john", "40");
		facade.addObject("Person", "bob");
		facade.addValue("Person", "age", "bob", "10");
		facade.addObject("User", "u1");
		facade.addValue("User", "level", "u1", "3");
		facade.addObject("EntityInstance", "e1");
		facade.addValue("EntityInstance", "level", "e1", "2");
	}

	@Test
	void definesAndCallsOperations() throws Exception {
		facade.addOperation("context Person::olderThan(n : Integer) : Boolean = self.age > n");
		// One operation calls another through self.
		facade.addOperation("context Person::isAdult() : Boolean = self.olderThan(17)");
		facade.addOperation("context Person::twice() : Integer = let a = self.age in a * 2");
		facade.addOperation("context Person::total() : Integer = Sequence{1, 2}->iterate(x; s : Integer = 0 | s + x)");
		// s.isAdult() over a Bag of two Persons gives two Booleans, and union doubles them to
		// four.
		facade.addOperation("context Person::adults(s : Bag(Person)) : Bag(Boolean) = s.isAdult()->union(s.isAdult())");
		assertEquals("true", facade.evaluate("john.olderThan(20)"));
		assertEquals("false", facade.evaluate("bob.isAdult()"));
		assertEquals("Bag { true, false }", facade.evaluate("Person.allInstances().isAdult()"));
		assertEquals("Set { john }", facade.evaluate("Person.allInstances()->select(p | p.isAdult())"));
		// A let variable next to an operation call: 40 * 2 + 5 = 85.
		assertEquals("85", facade.evaluate("let z = 5 in john.twice() + z"));
		assertEquals("Bag { 80, 20 }", facade.evaluate("let z = 5 in Person.allInstances().twice()"));
		assertEquals("3", facade.evaluate("john.total()"));
		assertEquals("Bag { true, false, true, false }", facade.evaluate("john.adults(Person.allInstances()->asBag())"));
		// The empty selection still yields a Bag, typed Bag(Integer) by twice's return type.
		assertEquals("Bag {  }", facade.evaluate("Person.allInstances()->select(age > 100).twice()"));
		assertEquals("Bag(Integer)", facade.getNameType());
	}

	@Test
	void refusesABodyOfTheWrongType() throws Exception {
		// The body is Boolean but the declared return is Integer; the failure first shows at the
		// next evaluate, even of the literal 1.
		facade.addOperation("context Person::bad() : Integer = self.age > 1");
		Exception e = assertThrows(Exception.class, () -> facade.evaluate("1"));
		assertEquals("Error checking the type of the operation 'bad': The type of the body is 'Boolean' but the "
				+ "desired returned type is 'Integer'", e.getMessage());
		// A string that is not a definition is refused at once.
		Exception notADefinition = assertThrows(Exception.class, () -> facade.addOperation("1 + 2"));
		assertEquals("Interpreter error: '1 + 2' is not an operation definition", notADefinition.getMessage());
		facade.addOperation("context Person::young() : Boolean = self.age < 18");
		// The bad definition keeps failing every later evaluate, even one that calls a different
		// operation.
		Exception again = assertThrows(Exception.class, () -> facade.evaluate("bob.young()"));
		assertEquals(e.getMessage(), again.getMessage());
		// Redefining bad with an Integer body replaces it, so evaluation works again: 10 + 1 = 11.
		facade.addOperation("context Person::bad() : Integer = self.age + 1");
		assertEquals("true", facade.evaluate("bob.young()"));
		assertEquals("11", facade.evaluate("bob.bad()"));
	}

	@Test
	void definesOperationsAfterAnEvaluation() throws Exception {
		Facade model = ModelTest.model();
		// Operations added to a model after it has evaluated are seen, and adding a second keeps
		// the first callable.
		model.addOperation("context Person::likesRed() : Boolean = self.fav = Color::red");
		assertEquals("true", model.evaluate("john.likesRed()"));
		model.addOperation("context Person::isOld() : Boolean = self.age > 30");
		assertEquals("true", model.evaluate("john.isOld()"));
		assertEquals("true", model.evaluate("john.likesRed()"));
	}

	@Test
	void evaluatesAuthorizationConstraints() throws Exception {
		facade.addObject("AuthorizationConstraint", "holds");
		facade.addValue("AuthorizationConstraint", "body", "holds", "let d = caller.level in d >= self.level");
		facade.addObject("AuthorizationConstraint", "fails");
		facade.addValue("AuthorizationConstraint", "body", "fails", "caller.level < self.level");
		// caller u1 has level 3 and self e1 has level 2, so 3 >= 2 holds; the outer let and the
		// and around the call still apply.
		assertEquals("true", facade.evaluate("let z = 5 in holds.evaluate(u1, e1) and z = 5"));
		assertEquals("false", facade.evaluate("fails.evaluate(u1, e1)"));
		// Calling evaluate over the extent gives one Boolean per constraint; only one holds, so
		// count(true) is 1.
		assertEquals("1", facade.evaluate("AuthorizationConstraint.allInstances().evaluate(u1, e1)->count(true)"));
		facade.addObject("AuthorizationConstraint", "number");
		facade.addValue("AuthorizationConstraint", "body", "number", "caller.level + 1");
		// A body whose type is Integer is refused when it is evaluated.
		Exception e = assertThrows(Exception.class, () -> facade.evaluate("number.evaluate(u1, e1)"));
		assertEquals("The type of the authorization constraint evaluation is Integer must be Boolean.", e.getMessage());
	}
}
