/*
 * Runs collection expressions through a Facade built by ModelTest.model and checks the printed
 * results, the reported type names and the exact error messages. Each test gets a fresh model, and
 * a few assertions build yet another one so that the evaluator has not met a given collection type
 * before. The cases cover literals and ranges, positions in a Sequence, the iterator forms,
 * iterate, let, if, tuples and values read from a 0..1 role end.
 */
package core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CollectionTest {

	private Facade facade;

	@BeforeEach
	void buildModel() throws Exception {
		// A new model for each test, so the state left by one test's evaluations never reaches the
		// next.
		facade = ModelTest.model();
	}

	@Test
	void evaluatesCollectionOperations() throws Exception {
		// Ranges include both bounds, so 1..3 yields three elements; a printed collection lists
		// its elements between braces, separated by commas.
		assertEquals("Set { 1, 2, 3 }", facade.evaluate("Set{1..3}"));
		assertEquals("Sequence { 1, 2, 3, 4 }", facade.evaluate("Sequence{1..4}"));
		assertEquals("2", facade.evaluate("Bag{1, 1, 2}->count(1)"));
		assertEquals("true", facade.evaluate("Set{1, 2}->includesAll(Set{1}) and Set{1}->excludes(2)"));
		assertEquals("Set { 2 }", facade.evaluate("Set{1, 2} - Set{1}"));
		assertEquals("Set { 1, 3 }", facade.evaluate("Set{1, 2}->symmetricDifference(Set{2, 3})"));
		// Set printing keeps first-occurrence order, not sorted order: Sequence{2, 1, 2} becomes
		// Set { 2, 1 }.
		assertEquals("Set { 2, 1 }", facade.evaluate("Sequence{2, 1, 2}->asSet()"));
		// flatten of a Set of Sets is expected to give a Bag, not a Set.
		assertEquals("Bag { 1, 2 }", facade.evaluate("Set{Set{1}, Set{2}}->flatten()"));
		// Mixing the Integer 1 with the Real 2.5 gives the Real sum 3.5.
		assertEquals("3.5", facade.evaluate("Set{1, 2.5}->sum()"));
		assertEquals("Set { Tuple { first = 1, second = 'a' } }", facade.evaluate("Set{1}->product(Set{'a'})"));
	}

	@Test
	void turnsAZeroOrOneValueIntoACollection() throws Exception {
		// john.ceoOf comes from a 0..1 role end and alone prints as one object, yet the collection
		// operations take it as a one-element collection.
		assertEquals("Bag { acme }", facade.evaluate("john.ceoOf->asBag()"));
		// each on an evaluator that has not met Set(Company) yet
		assertEquals("Sequence { acme }", ModelTest.model().evaluate("john.ceoOf->asSequence()"));
		assertEquals("OrderedSet { acme }", ModelTest.model().evaluate("john.ceoOf->asOrderedSet()"));
		assertEquals("Set { acme }", facade.evaluate("john.ceoOf->flatten()"));
		// getNameType reports the type of the latest evaluate, here the Set(Company) produced by
		// flatten.
		assertEquals("Set(Company)", facade.getNameType());
		assertEquals("1", facade.evaluate("john.ceoOf->flatten()->size()"));
	}

	@Test
	void refusesARangeWithANonIntegerBound() {
		Exception e = assertThrows(Exception.class, () -> facade.evaluate("Set{'a'..2}"));
		// The message names the collection kind written in the literal, here 'Set'.
		assertEquals("Bad type: the type of the lower bound in a 'Set' collection must be Integer", e.getMessage());
	}

	@Test
	void evaluatesSequenceOperations() throws Exception {
		// at counts from 1: position 2 of Sequence{5, 6} is 6, so 1 + 6 = 7.
		assertEquals("7", facade.evaluate("1 + Sequence{5, 6}->at(2)"));
		assertEquals("Sequence { 0, 1, 2, 3 }", facade.evaluate("Sequence{1, 2}->append(3)->prepend(0)"));
		assertEquals("1", facade.evaluate("Sequence{1, 2}->including(3)->first()"));
		// insertAt(1, 9) puts 9 before the first element.
		assertEquals("Sequence { 9, 1, 2 }", facade.evaluate("Sequence{1, 2}->insertAt(1, 9)"));
		assertEquals("2", facade.evaluate("Sequence{1, 2}->indexOf(2)"));
		// Both ends are inclusive: positions 2 and 3 give the elements 2 and 3.
		assertEquals("Sequence { 2, 3 }", facade.evaluate("Sequence{1, 2, 3}->subSequence(2, 3)"));
		assertEquals("OrderedSet { 1, 2 }", facade.evaluate("OrderedSet{1, 2, 3}->subOrderedSet(1, 2)"));
		// oclType prints the type as OrderedSet(Integer), while getNameType reports OrderedSetType
		// for that result.
		assertEquals("OrderedSet(Integer)", facade.evaluate("OrderedSet{1}.oclType()"));
		assertEquals("OrderedSetType", facade.getNameType());
		assertEquals("true", facade.evaluate("Sequence{1, 2, 3}->select(x | x < 3) = Sequence{1, 2}"));
		// Sequences of different length are unequal.
		assertEquals("false", facade.evaluate("Sequence{1, 2, 3} = Sequence{1, 2}"));
	}

	@Test
	void refusesPositionsOutsideTheSequence() {
		// Each operation runs on an empty collection, made by selecting nothing from a two-element
		// one, and every message must end with the same phrase.
		for (String operation : new String[] { "first()", "last()", "at(1)", "insertAt(1, 3)", "indexOf(1)",
				"subSequence(1, 1)", "subOrderedSet(1, 1)" }) {
			// subOrderedSet needs an OrderedSet receiver; every other operation gets a Sequence.
			String kind = operation.startsWith("subOrderedSet") ? "OrderedSet" : "Sequence";
			Exception empty = assertThrows(Exception.class,
					() -> facade.evaluate(kind + "{1, 2}->select(x | x > 5)->" + operation));
			assertTrue(empty.getMessage().endsWith("operation can not be an empty collection"), empty.getMessage());
		}
		// Positions count from 1, so at(3) on two elements fails; the message reports both the
		// position 3 and the size 2.
		Exception range = assertThrows(Exception.class, () -> facade.evaluate("Sequence{5, 6}->at(3)"));
		assertEquals("Error: the value of the second argument of an 'at' operation is 3 but this value must be "
				+ ">=1 and <= the size of the collection of the first argument, in this case is 2", range.getMessage());
	}

	@Test
	void evaluatesIteratorsWithTheirThreeVariableForms() throws Exception {
		// With no variable, age is read from the implicit element; the next lines use a named and
		// a typed variable.
		assertEquals("true", facade.evaluate("Person.allInstances()->forAll(age > 3)"));
		assertEquals("Set { john }", facade.evaluate("Person.allInstances()->select(p | p.age > 30)"));
		assertEquals("true", facade.evaluate("Person.allInstances()->exists(p : Person | p.age > 30)"));
		// Two variables range over every pair, so the ages 40 and 20 make this false.
		assertEquals("false", facade.evaluate("Person.allInstances()->forAll(a, b | a.age = b.age)"));
		// Nested collects are flattened into one Bag holding every employee's age.
		assertEquals("Bag { 40, 20 }", facade.evaluate("Company.allInstances()->collect(employees->collect(age))"));
		// The inner exists reads the outer variable p; only the younger person has an older
		// colleague, so only that one is selected.
		assertEquals("Set { amy }",
				facade.evaluate("Person.allInstances()->select(p | p.employer.employees->exists(q | q.age > p.age))"));
		// The second Person never got a name value, so it prints as null.
		assertEquals("Bag { 'John', null }", facade.evaluate("Person.allInstances()->collectNested(name)"));
		// 1 mod 2 and 3 mod 2 are both 1, so the body values repeat and isUnique is false.
		assertEquals("false", facade.evaluate("Set{1, 2, 3}->isUnique(x | x mod 2)"));
		// On an empty collection isUnique holds.
		assertEquals("true", facade.evaluate("Set{1, 2}->select(x | x > 5)->isUnique(x | x)"));
		assertEquals("true", facade.evaluate("Set{1, 2, 3}->one(x | x > 2)"));
		// Both 2 and 3 satisfy the body; the test expects 2, the first in sequence order.
		assertEquals("2", facade.evaluate("Sequence{1, 2, 3}->any(x | x > 1)"));
	}

	@Test
	void refusesAnyOverAnEmptyCollection() {
		Exception e = assertThrows(Exception.class,
				() -> facade.evaluate("Set{1, 2}->select(x | x > 5)->any(x | x > 0)"));
		assertEquals("Error in an 'any' iterator: there must be at least one element that satifies the boolean "
				+ "condition of the body", e.getMessage());
	}

	@Test
	void evaluatesIterate() throws Exception {
		// x is the element and acc the accumulator, with its declared type and initial value: 0 +
		// 1 + 2 + 3 = 6.
		assertEquals("6", facade.evaluate("Sequence{1, 2, 3}->iterate(x; acc : Integer = 0 | acc + x)"));
		// The accumulator is declared Real with an Integer initial 0; two additions of 1.5 give
		// 3.0, printed as a Real.
		assertEquals("3.0", facade.evaluate("Sequence{1, 2}->iterate(x; acc : Real = 0 | acc + 1.5)"));
		// The accumulator starts as Sequence{0}, then 3 and 4 are appended.
		assertEquals("Sequence { 0, 3, 4 }",
				facade.evaluate("Sequence{3, 4}->iterate(x; acc : Sequence(Integer) = Sequence{0} | acc->append(x))"));
		// The body yields acc on both branches, so the result is the initial Person extent; this
		// checks a class-typed accumulator initialised from allInstances.
		assertEquals("Set { john, amy }", facade.evaluate("Sequence{1}->iterate(x; acc : Set(Person) = "
				+ "Person.allInstances() | if acc->oclIsKindOf(Student)->includes(true) then acc else acc endif)"));
	}

	@Test
	void evaluatesLetAndIf() throws Exception {
		// The inner let sees x: y = 4 and 3 * 4 = 12.
		assertEquals("12", facade.evaluate("let x = 3 in let y = x + 1 in x * y"));
		// A later binding in the same let reads an earlier one: y = 2, so 1 + 2 = 3.
		assertEquals("3", facade.evaluate("let x = 1, y = x + 1 in x + y"));
		assertEquals("'a'", facade.evaluate("if 1 < 2 then 'a' else 'b' endif"));
		// s is read twice: oclIsKindOf over the two Persons gives a Bag of two Booleans, and the
		// select keeps the one Student, so 2 + 1 = 3.
		assertEquals("3", facade.evaluate(
				"let s = Person.allInstances() in s->oclIsKindOf(Student)->size() + s->select(p | p.oclIsKindOf(Student))->size()"));
	}

	@Test
	void evaluatesTuples() throws Exception {
		// A field may be declared with or without a type; .b reads the typed one.
		assertEquals("'x'", facade.evaluate("Tuple{a = 1, b : String = 'x'}.b"));
		assertEquals("Tuple { a = Set { amy } }", facade.evaluate("Tuple{a : Set(Person) = Set{amy}}"));
		// a collection of tuples read twice, from a tuple and from an iterator variable
		assertEquals("Bag { 5, 5 }", facade.evaluate("let t = Tuple{x = Bag{Tuple{a = 5}}} in t.x.a->union(t.x.a)"));
		// s.a over the inner Sequence has first element 1, and s->first().a is 1 too, giving 2.
		assertEquals("Sequence { 2 }",
				facade.evaluate("Sequence{Sequence{Tuple{a = 1}}}->collect(s | s.a->first() + s->first().a)"));
	}

	@Test
	void leavesNoZeroOrOneValueBehind() throws Exception {
		// comparing a 0..1 value gives a plain Boolean
		Exception e = assertThrows(Exception.class, () -> facade.evaluate("(john.ceoOf = acme)->size()"));
		// size refuses the Boolean because it is not a collection.
		assertEquals("Bad type: the argument in a 'size' statement must be a collection", e.getMessage());
		// The 0..1 comparison serves as a plain Boolean condition, and the result prints as one
		// Company object.
		assertEquals("acme",
				facade.evaluate("if john.ceoOf = acme then Company.allInstances()->any(c | true) else acme endif"));
		// a collect over 0..1 values
		assertEquals("Sequence { acme, acme }",
				facade.evaluate("Sequence{1}->collect(x | john.ceoOf)->including(Company.allInstances()->any(c | true))"));
	}
}
