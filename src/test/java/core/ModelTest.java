/*
 * Builds a small model through the Facade's add calls, then checks navigation, extents,
 * enumerations, type tests and the errors raised while building. The static model method is shared
 * with the other test classes. It adds the enumeration, classes, attributes, associations and
 * generalization first, then objects, values and links, so that each call names only things added
 * before it.
 */
package core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ModelTest {

	private Facade facade;

	@BeforeEach
	void buildModel() throws Exception {
		facade = model();
	}

	// Persons, a Student and a Company, with an association of multiplicity * to 1 and one of
	// 0..1 to 0..1
	static Facade model() throws Exception {
		Facade facade = new Facade();
		facade.addEnumeration("Color", "red", "green");
		facade.addClass("Person");
		facade.addClass("Student");
		facade.addClass("Company");
		facade.addAttribute("Person", "name", "String");
		facade.addAttribute("Person", "age", "Integer");
		facade.addAttribute("Person", "fav", "Color");
		facade.addAttribute("Company", "cname", "String");
		// The third and fourth arguments name the ends of the first and second class: employees,
		// at the Person end, is read from a Company, and employer from a Person. Multiplicity *
		// sits on the Person end and 1 on the Company end.
		facade.addAssociation("Person", "Company", "employees", "employer", "*", "1");
		facade.addAssociation("Company", "Person", "ceoOf", "ceo", "0..1", "0..1");
		facade.addGeneralization("Student", "Person");
		facade.addObject("Person", "john");
		// This object is added as a Student, so its value and link name Student as the class, yet
		// it still appears in Person.allInstances().
		facade.addObject("Student", "amy");
		facade.addObject("Company", "acme");
		facade.addValue("Person", "name", "john", "John");
		facade.addValue("Person", "age", "john", "40");
		facade.addValue("Person", "fav", "john", "red");
		facade.addValue("Student", "age", "amy", "20");
		facade.addValue("Company", "cname", "acme", "Acme");
		facade.addLink("Person", "john", "employees", "Company", "acme", "employer");
		facade.addLink("Student", "amy", "employees", "Company", "acme", "employer");
		facade.addLink("Company", "acme", "ceoOf", "Person", "john", "ceo");
		return facade;
	}

	@Test
	void buildsAModelAndRefusesBadInput() throws Exception {
		// A non-numeric string is refused for an Integer attribute.
		Exception type = assertThrows(Exception.class, () -> facade.addValue("Person", "age", "amy", "old"));
		assertEquals("The value 'old' is not an Integer value", type.getMessage());
		// An object name that is already used in the same class is refused.
		Exception duplicate = assertThrows(Exception.class, () -> facade.addObject("Person", "john"));
		assertEquals("Error inserting an object: the object 'john' already exist in the class 'Person'",
				duplicate.getMessage());
		// Neither failure left anything behind: the extent still holds the same two objects.
		assertEquals("Set { john, amy }", facade.evaluate("Person.allInstances()"));
	}

	@Test
	void refusesAnAttributeOfAnUnknownType() {
		Facade other = new Facade();
		Exception e = assertThrows(Exception.class, () -> {
			other.addClass("Person");
			// Foo is neither a basic type nor an added enumeration, so the attribute is refused.
			other.addAttribute("Person", "x", "Foo");
		});
		assertEquals("Error inserting an attribute: the type 'Foo' of the attribute 'x' is not 'Integer', "
				+ "'String', 'Boolean' nor 'Enumeration'", e.getMessage());
	}

	@Test
	void navigatesAttributesRolesAndExtents() throws Exception {
		assertEquals("40", facade.evaluate("john.age"));
		assertEquals("acme", facade.evaluate("john.employer"));
		assertEquals("Company", facade.getNameType());
		assertEquals("'Acme'", facade.evaluate("john.employer.cname"));
		assertEquals("Set { john, amy }", facade.evaluate("acme.employees"));
		assertEquals("Set(Person)", facade.getNameType());
		// Reading an attribute across a Set gives a Bag, which keeps repeated values.
		assertEquals("Bag { 40, 20 }", facade.evaluate("Person.allInstances().age"));
		// 0..1 at the end of the association's first class
		assertEquals("acme", facade.evaluate("john.ceoOf"));
		assertEquals("Company", facade.getNameType());
	}

	@Test
	void keepsTheModelWhenAnOperationRewritesItsOperand() throws Exception {
		// Each type test over a collection is followed by a re-read of the same extent or role,
		// which must come back unchanged.
		assertEquals("Bag { false, true }", facade.evaluate("Person.allInstances()->oclIsKindOf(Student)"));
		assertEquals("Set { john, amy }", facade.evaluate("Person.allInstances()"));
		assertEquals("Bag { true, true }", facade.evaluate("acme.employees->oclIsKindOf(Person)"));
		assertEquals("Set { john, amy }", facade.evaluate("acme.employees"));
		assertEquals("Bag { true, true }", facade.evaluate("Color.allInstances()->oclIsKindOf(Color)"));
		assertEquals("Set { red, green }", facade.evaluate("Color.allInstances()"));
	}

	@Test
	void navigatesARoleFromObjectsOfSeveralClasses() throws Exception {
		// C inherits from A and B, so A's role sits at another position in C
		Facade other = new Facade();
		for (String name : new String[] { "A", "B", "C", "T", "U" }) {
			other.addClass(name);
		}
		// Both associations are many to many; the C object c1 is linked through A's role.
		other.addAssociation("A", "T", "as", "ta", "*", "*");
		other.addAssociation("B", "U", "bs", "ub", "*", "*");
		other.addGeneralization("C", "A");
		other.addGeneralization("C", "B");
		other.addObject("A", "a1");
		other.addObject("C", "c1");
		other.addObject("T", "t1");
		other.addLink("A", "a1", "as", "T", "t1", "ta");
		other.addLink("C", "c1", "as", "T", "t1", "ta");
		// ta over the A extent reaches t1 from a1 and from c1, so t1 appears twice; c1 counts in
		// A's extent through the generalization.
		assertEquals("Bag { t1, t1 }", other.evaluate("A.allInstances().ta"));
	}

	@Test
	void seesLinksChangedAfterAnEvaluation() throws Exception {
		assertEquals("Set { john, amy }", facade.evaluate("acme.employees"));
		// A link deleted after one evaluation must be gone in the next.
		facade.deleteLink("Student", "amy", "employees", "Company", "acme", "employer");
		assertEquals("Set { john }", facade.evaluate("acme.employees"));
	}

	@Test
	void evaluatesEnumerationsAndTypeTests() throws Exception {
		// Enumeration literals are written Type::literal.
		assertEquals("true", facade.evaluate("john.fav = Color::red"));
		assertEquals("Set { red, green }", facade.evaluate("Color.allInstances()"));
		assertEquals("true", facade.evaluate("amy.oclIsKindOf(Person)"));
		// oclIsTypeOf is exact: a Student is a kind of Person but not of type Person.
		assertEquals("false", facade.evaluate("amy.oclIsTypeOf(Person)"));
		assertEquals("20", facade.evaluate("amy.oclAsType(Person).age"));
		assertEquals("true", facade.evaluate("1.5.oclIsKindOf(Real)"));
		assertEquals("true", facade.evaluate("3.oclIsTypeOf(Integer)"));
		// oclType prints the class name, while the reported result type is OclType.
		assertEquals("Person", facade.evaluate("john.oclType()"));
		assertEquals("OclType", facade.getNameType());
		assertEquals("Integer", facade.evaluate("3.oclType()"));
		assertEquals("true", facade.evaluate("john.fav.oclIsKindOf(Color)"));
		assertEquals("true", facade.evaluate("Color::red.oclIsTypeOf(Color)"));
		// An enumeration's name evaluates to a type that prints as Enumeration.
		assertEquals("Enumeration", facade.evaluate("Color"));
		assertEquals("OclType", facade.getNameType());
		// across kinds: Person is the first class, id 0 like Integer's type code
		assertEquals("false", facade.evaluate("john.oclIsKindOf(Integer)"));
		assertEquals("false", facade.evaluate("john.oclIsTypeOf(Integer)"));
		assertEquals("false", facade.evaluate("5.oclIsKindOf(Person)"));
		assertEquals("false", facade.evaluate("john.oclIsKindOf(Color)"));
		// None of the Person objects is of the enumeration's kind, so the select keeps nothing.
		assertEquals("0", facade.evaluate("acme.employees->select(p | p.oclIsKindOf(Color))->size()"));
		// a tuple receiver
		assertEquals("false", facade.evaluate("Tuple{a = john}.oclIsKindOf(Person)"));
		assertEquals("false", facade.evaluate("Tuple{a = 1}.oclIsTypeOf(Integer)"));
	}

	@Test
	void refusesUnknownNames() {
		// An unknown identifier is refused while types are checked, and the message names it.
		Exception e = assertThrows(Exception.class, () -> facade.evaluate("bob.age"));
		assertEquals("Bad type: the constant bob does not correpond with any type", e.getMessage());
	}
}
