/*
 * Builds a class diagram (an enumeration, three classes, attributes, an association and a
 * generalization), then an object diagram with values and links, all through one Facade, and
 * prints five expressions with their values and type names. All class-diagram calls come first,
 * because the first addObject closes the class diagram.
 */
import core.Facade;

/**
 * Builds a small model and prints a few evaluations on it.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		Facade facade = new Facade();

		// class diagram
		facade.addEnumeration("Color", "red", "green", "blue");
		facade.addClass("Person");
		facade.addClass("Student");
		facade.addClass("Company");
		facade.addAttribute("Person", "name", "String");
		facade.addAttribute("Person", "age", "Integer");
		facade.addAttribute("Person", "fav", "Color");
		facade.addAttribute("Company", "cname", "String");
		// Role "employees" sits at the Person end with "*", and "employer" at the Company end with
		// "1", so john.employer reaches acme and acme.employees holds both people.
		facade.addAssociation("Person", "Company", "employees", "employer", "*", "1");
		facade.addGeneralization("Student", "Person");

		// object diagram
		facade.addObject("Person", "john");
		facade.addObject("Student", "amy");
		facade.addObject("Company", "acme");
		facade.addValue("Person", "name", "john", "John");
		facade.addValue("Person", "age", "john", "40");
		facade.addValue("Person", "fav", "john", "red");
		// Amy's name and age are declared on Person, not on Student.
		facade.addValue("Student", "name", "amy", "Amy");
		facade.addValue("Student", "age", "amy", "20");
		facade.addValue("Company", "cname", "acme", "Acme");
		facade.addLink("Person", "john", "employees", "Company", "acme", "employer");
		facade.addLink("Student", "amy", "employees", "Company", "acme", "employer");

		String[] expressions = {
				"john.age + 2",
				"john.employer.cname.toUpper()",
				"acme.employees",
				"Person.allInstances().name",
				"amy.oclIsKindOf(Person) and john.fav = Color::red",
		};
		for (String expression : expressions) {
			String value = facade.evaluate(expression);
			// getNameType reports the type of the result just evaluated, so it must follow
			// evaluate.
			System.out.println(expression + " = " + value + " : " + facade.getNameType());
		}
	}
}
