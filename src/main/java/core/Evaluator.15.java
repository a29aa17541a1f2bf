package core;

import core.oclLex.interpreter.Interpreter;
import core.oclLex.lexer.Lexer;
import core.oclLex.node.Start;
import core.oclLex.parser.Parser;
import core.tree.Node;
import core.tree.Tree;

import java.io.PushbackReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Vector;

class Evaluator {

    private State state;
    int otherStart;
    private Vector dataBaseTypes;
    private Vector dataBaseLinkTypes;
    private Vector<String> dataBaseNameTypes;
    private Object result;
// Execution variables
    private Object[] domain;
    private int[] types;
    private Object[] ambiguous;
    private Object[] variables;
    private Node position;
    private int paramPosition;
    private int dataPosition;
// String constants
    private String sSet;
    private String sBag;
// Data arrays
    private Object[] collections;
    private HashMap<String, Object[]> enumerations;
////////////////////////////////////////////////////////////////////////
// Number of oclLite operations already initialized
////////////////////////////////////////////////////////////////////////
    int indexOperations;

    ////////////////////////////////////////////////////////////////////////
// Predefined oclLite operation evaluation (OrderedSet)
////////////////////////////////////////////////////////////////////////
    private void evaluateInsertAt() throws Exception {

        // Pops three operands (collection, 1-based position, element) and leaves the new
        // collection in the collection's slot. Collections are Object[] with the element count in
        // slot 0 and the elements in 1..count, so length 1 means empty.
        Object[] collection = (Object[]) domain[dataPosition - 2];
        int typeC = types[dataPosition - 2];

        int index = ((Integer) domain[dataPosition - 1]).intValue();

        Object o = domain[dataPosition];
        int typeElement = types[dataPosition];

        if (collection.length == 1) {
            throw new Exception("Error: the first argument of an 'insertAt' operation can not be an empty collection");
        }

        int size = ((Integer) collection[0]).intValue();

        // The position may be one past the end so the element can be appended: for size 3,
        // positions 1..4 are accepted and 4 puts the element last.
        if (!(index >= 1 && index <= size + 1)) {
            throw new Exception("Error: the value of the second argument of an 'insertAt' operation is " + index + " but " +
                    "this value must be >=1 and <= the size+1 of the collection of the first argument, in this " +
                    "case is " + (size + 1));
        }

        Vector vType = (Vector) dataBaseTypes.get(typeC);
        String nameC = (String) vType.get(0);
        int subType = ((Integer) vType.get(1)).intValue();

        // The result's element type is the common type of the existing elements and the inserted
        // one. The same type drives the equality test below.
        int commonType = conformTo(subType, typeElement);

        Object[] newCollection = (Object[]) null;

        // An OrderedSet that already holds an equal element is returned unchanged, so no duplicate
        // is inserted and the size stays the same.
        if (nameC.equals("OrderedSet")) {
            boolean result = false;

            for (int i = 1; i <= size; i++) {
                if (equals(o, collection[i], commonType)) {
                    result = true;
                    break;
                }
            }
            if (!result) {
                newCollection = newCollection(collection.length);

                // Elements before the position keep their order, then comes the new element, then
                // the rest shifted one place right.
                for (int i = 1; i < index; i++) {
                    newCollection = addElement(collection[i], newCollection);
                }

                newCollection = addElement(o, newCollection);

                for (int i = index; i <= size; i++) {
                    newCollection = addElement(collection[i], newCollection);
                }

            } else {
                newCollection = collection;
            }
        } else {
            newCollection = newCollection(collection.length);

            for (int i = 1; i < index; i++) {
                newCollection = addElement(collection[i], newCollection);
            }

            newCollection = addElement(o, newCollection);

            for (int i = index; i <= size; i++) {
                newCollection = addElement(collection[i], newCollection);
            }
        }

        // Three operands collapse into one: the result overwrites the collection slot and the
        // stack top moves down by two.
        dataPosition -= 2;
        domain[dataPosition] = newCollection;

        int[] elements = new int[1];
        elements[0] = commonType;
        // The collection kind is kept but rebuilt with the common element type, which may differ
        // from the original element type.
        if (nameC.equals("Set")) {
            types[dataPosition] = setType("Set", elements, null);
        } else if (nameC.equals("Bag")) {
            types[dataPosition] = setType("Bag", elements, null);
        } else if (nameC.equals("OrderedSet")) {
            types[dataPosition] = setType("OrderedSet", elements, null);
        } else {
            types[dataPosition] = setType("Sequence", elements, null);
        }
    }

    private void evaluateIndexOf() throws Exception {

        // Pops a collection and an element and pushes the 1-based position of the first equal
        // element. For [a, b, a] and a it yields 1.
        Object[] collection = (Object[]) domain[dataPosition - 1];
        int typeC = types[dataPosition - 1];

        Object o = domain[dataPosition];
        int typeElement = types[dataPosition];

        if (collection.length == 1) {
            throw new Exception("Error: the first argument of an 'indexOf' operation can not be an empty collection");
        }
        int size = ((Integer) collection[0]).intValue();

        Vector vType = (Vector) dataBaseTypes.get(typeC);
        String nameC = (String) vType.get(0);
        int subType = ((Integer) vType.get(1)).intValue();

        int commonType = conformTo(subType, typeElement);

        int index = -1;

        boolean result = false;

        for (int i = 1; i <= size; i++) {
            if (equals(o, collection[i], commonType)) {
                index = i;
                break;
            }
        }
        // A missing element is an error, not a sentinel result.
        if (index == -1) {
            throw new Exception("Error: the second argument of an 'indexOf' operation does not appear in the collection of the first argument");
        }

        dataPosition--;
        domain[dataPosition] = index;
        // Type code 0 is the one given here to the integer position.
        types[dataPosition] = 0;
    }

    private void evaluateSubSequence() throws Exception {

        // Pops a collection, lower and upper, and pushes elements lower..upper inclusive, 1-based.
        // For size 5, lower 2 and upper 4 give three elements. Equal bounds are accepted and give
        // one element.
        Object[] collection = (Object[]) domain[dataPosition - 2];
        int typeC = types[dataPosition - 2];

        int lower = ((Integer) domain[dataPosition - 1]).intValue();
        int upper = ((Integer) domain[dataPosition]).intValue();

        if (collection.length == 1) {
            throw new Exception("Error: the first argument of a 'subSequence' operation can not be an empty collection");
        }

        // The bound order is checked before the size is read, so it is reported even when both
        // bounds are also out of range.
        if (lower > upper) {
            throw new Exception("Error: the value of the second argument (lower) of a 'subSequence' operation is " + lower + " but " +
                    "this value must be < than the value of the third arguments (upper) which its value is " + upper);
        }

        int size = ((Integer) collection[0]).intValue();

        if (lower < 1) {
            throw new Exception("Error: the value of the second argument (lower) of a 'subSequence' operation is " + lower + " but " +
                    "this value must be >=1");
        }

        if (upper > size) {
            throw new Exception("Error: the value of the third argument (upper) of a 'subSequence' operation is " + upper + " but " +
                    "this value must <= than the size of the collection of the first argument, in this " +
                    "case is " + size);
        }

        Object[] newCollection = newCollection(upper - lower + 1);

        for (int i = lower; i <= upper; i++) {
            newCollection = addElement(collection[i], newCollection);
        }

        dataPosition -= 2;

        domain[dataPosition] = newCollection;

        // The result keeps the input collection's type unchanged.
        types[dataPosition] = typeC;
    }

    private void evaluateSubOrderedSet() throws Exception {

        // Same bound rules and result typing as evaluateSubSequence.
        Object[] collection = (Object[]) domain[dataPosition - 2];
        int typeC = types[dataPosition - 2];

        int lower = ((Integer) domain[dataPosition - 1]).intValue();
        int upper = ((Integer) domain[dataPosition]).intValue();

        if (collection.length == 1) {
            throw new Exception("Error: the first argument of a 'subOrderedSet' operation can not be an empty collection");
        }

        if (lower > upper) {
            throw new Exception("Error: the value of the second argument (lower) of a 'subOrderedSet' operation is " + lower + " but " +
                    "this value must be < than the value of the third arguments (upper) which its value is " + upper);
        }

        int size = ((Integer) collection[0]).intValue();

        if (lower < 1) {
            throw new Exception("Error: the value of the second argument (lower) of a 'subOrderedSet' operation is " + lower + " but " +
                    "this value must be >=1");
        }

        if (upper > size) {
            throw new Exception("Error: the value of the third argument (upper) of a 'subOrderedSet' operation is " + upper + " but " +
                    "this value must <= than the size of the collection of the first argument, in this " +
                    "case is " + size);
        }

        Object[] newCollection = newCollection(upper - lower + 1);

        for (int i = lower; i <= upper; i++) {
            newCollection = addElement(collection[i], newCollection);
        }

        dataPosition -= 2;
        domain[dataPosition] = newCollection;
        types[dataPosition] = typeC;

    }

////////////////////////////////////////////////////////////////////////
// Predefined oclLite operation evaluation (AuthorizationConstraint)
////////////////////////////////////////////////////////////////////////
    private void evaluateEvaluate() throws Exception {

        // Pops an AuthorizationConstraint value (one instance or a collection of them), a caller
        // object index and a self object index. Each constraint's body text is parsed and
        // evaluated as a separate expression, and its Boolean result replaces the constraint
        // value.
        Object objectAC = domain[dataPosition - 2];
        int typeAC = types[dataPosition - 2];

        int caller = ((Integer) domain[dataPosition - 1]).intValue();
        int self = ((Integer) domain[dataPosition]).intValue();

        // All three operand slots are marked not ambiguous before they are consumed.
        ambiguous[dataPosition - 2] = false;
        ambiguous[dataPosition - 1] = false;
        ambiguous[dataPosition] = false;

        // The stack top is lowered before the snapshot below. After the restore, the result
        // therefore lands in the slot of the constraint operand.
        dataPosition -= 2;

////////////////////////////////////////////////////////////////////////
// Getting the caller and the self objects
////////////////////////////////////////////////////////////////////////

        Object[] objectList = (Object[]) state.getAObjectList();
        String nameCaller = (String) objectList[caller];
        String nameSelf = (String) objectList[self];

////////////////////////////////////////////////////////////////////////
// Does the objectAC store one AuthorizationConstraint or a collection of AuthorizationConstraints
////////////////////////////////////////////////////////////////////////

        if (typeAC < otherStart) { // Then the objectAC stores one AuthorizationConstraint instance
////////////////////////////////////////////////////////////////////////
// Searching the attribute body
////////////////////////////////////////////////////////////////////////

            int authorizationC = ((Integer) objectAC).intValue();
            // For a single instance, dataBaseTypes holds the class index as an Integer. Collection
            // types hold a Vector instead.
            int indexClass = ((Integer) dataBaseTypes.get(typeAC)).intValue();

            int indexAttribute = -1;

            Object[] vAttribute = (Object[]) state.getAAttributeNameList()[indexClass];
            Object[] vAttributeType = (Object[]) state.getAAttributeTypeList()[indexClass];

            // The attribute is found by the exact name 'body', and the first match wins.
            for (int i = 0; i < vAttribute.length; i++) {
                if (((String) vAttribute[i]).equals("body")) {
                    indexAttribute = i;
                    break;
                }
            }

            if (indexAttribute == -1) {
                throw new Exception("The evaluate() operation cannot be evaluated because the class AuthorizationConstraint" +
                        "does not contain any attribute called body");
            }

////////////////////////////////////////////////////////////////////////
// Getting the value of the attribute and prepare it
////////////////////////////////////////////////////////////////////////

            Object[] v = (Object[]) state.getAValueList()[authorizationC];

            String bodyAC = null;

            try {
                // A non-String value makes the cast fail, and that failure is reported as a type
                // problem of 'body'.
                bodyAC = (String) v[indexAttribute];
            } catch (Exception e) {
                throw new Exception("The evaluate() operation cannot be evaluated because the type of the " +
                        "attribute 'body' of the class 'AuthorizationConstraint' is not String");
            }

            // replaceAll substitutes every occurrence of the text with the object name, also
            // inside longer identifiers. Because 'self' is replaced first, a self name containing
            // 'caller' is rewritten again by the next call.
            bodyAC = bodyAC.replaceAll("self", nameSelf);
            bodyAC = bodyAC.replaceAll("caller", nameCaller);

////////////////////////////////////////////////////////////////////////
// Auxiliary arrays
////////////////////////////////////////////////////////////////////////

            Object[] oldDomain = new Object[domain.length];
            // The nested evaluation reuses domain, types, ambiguous, variables and the position
            // counters. They are copied element by element here and put back after the result is
            // read.
            for (int i = 0; i < domain.length; i++) {
                oldDomain[i] = domain[i];
            }

            int[] oldTypes = new int[types.length];
            for (int i = 0; i < types.length; i++) {
                oldTypes[i] = types[i];
            }

            Object[] oldAmbiguous = new Object[ambiguous.length];
            for (int i = 0; i < ambiguous.length; i++) {
                oldAmbiguous[i] = ambiguous[i];
            }

            Object[] oldVariables = new Object[variables.length];
            for (int i = 0; i < variables.length; i++) {
                oldVariables[i] = variables[i];
            }

            Node oldPosition = position;
            int oldParamPosition = paramPosition;
            int oldDataPosition = dataPosition;
////////////////////////////////////////////////////////////////////////
// Parsing the bodyAC 
////////////////////////////////////////////////////////////////////////	

            Lexer lexer = null;
            Parser parser = null;
            Start ast = null;
            Interpreter interp = null;

// Lexical analysis_________________________________________________

            try {
                // Each stage wraps its failure in a message naming the stage, so lexing, parsing
                // and interpretation errors can be told apart.
                lexer = new Lexer(
                        new PushbackReader(
                                new StringReader(bodyAC),
                                1024));
            } catch (Exception e) {
                throw new Exception("Lexical error in the authorization constraint: " + e.getMessage());
            }

// Syntactic analysis___________________________________________________

            try {
                parser = new Parser(lexer);

                ast = parser.parse();
            } catch (Exception e) {
                throw new Exception("Parsing error in the authorization constraint: " + e.getMessage());
            }

// Interpretation____________________________________________________

            try {
                interp = new Interpreter();

                interp.setDebug(0);

                ast.apply(interp);

////////////////////////////////////////////////////////////////////////	
// Errors during the language creation

                String interpreterError = interp.getError();
                // The interpreter reports language-creation errors through getError() rather than
                // by throwing, so a non-null value is turned into an exception here.
                if (interpreterError != null) {
                    throw new Exception(interpreterError);
                }
            } catch (Exception e) {
                throw new Exception("Interpreter error in the authorization constraint: " + e.getMessage());
            }

////////////////////////////////////////////////////////////////////////	
            try {
                // evaluate leaves the final value at the bottom of the stack, in slot 0, which is
                // read below.
                evaluate(interp.getTree());
            } catch (Exception e) {

                throw new Exception("The authorization constraint could not be evaluated correctly: " + e.getMessage());
            }
////////////////////////////////////////////////////////////////////////	
// Checking the result

            Object result = domain[0];
            int typeResult = types[0];

            // Type code 1 is the Boolean type. Any other result type rejects the constraint.
            if (typeResult != 1) {
                throw new Exception("The type of the authorization constraint evaluation is " +
                        dataBaseNameTypes.get(typeResult) + " must be Boolean.");
            }
////////////////////////////////////////////////////////////////////////	
// Recovering the original values of the data structures

            domain = oldDomain;
            types = oldTypes;
            ambiguous = oldAmbiguous;
            variables = oldVariables;
            position = oldPosition;
            paramPosition = oldParamPosition;
            dataPosition = oldDataPosition;

/////////////////////////////////////////////////////////////////////////
// Replacing the original result
// //////////////////////////////////////////////////////////////////////
            domain[dataPosition] = result;
            // The result is written only after the restore, into the slot freed by popping the
            // operands, and typed as Boolean.
            types[dataPosition] = 1;

        } else {
////////////////////////////////////////////////////////////////////////
// Now the authorizations can be Sets, Bags or Sequences

            Vector vTypeAC = (Vector) dataBaseTypes.get(typeAC);
            String nameTypeAC = (String) vTypeAC.get(0);
            int baseTypeAC = ((Integer) vTypeAC.get(1)).intValue();

            // Kind names are compared by reference. This only matches when the type name is the
            // same String instance as sSet or sBag.
            if ((nameTypeAC == sSet) || (nameTypeAC == sBag)) {
                // The result collection type is taken from entry 1 of dataBaseLinkTypes: position
                // 1 for Set or Bag, position 3 for other kinds.
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(1))[1];

            } else {
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(1))[3];
            }

            Object[] collection = (Object[]) objectAC;
            int size = (Integer) collection[0];

            // Each element is evaluated with its own snapshot and restore, since every nested
            // evaluation starts again from the shared stack. Each element is replaced in place by
            // its Boolean result, so the operand's own array is modified and pushed back as the
            // result.
            for (int j = 1; j <= size; j++) {

                int authorizationC = ((Integer) collection[j]).intValue();
                // For a collection, the class index comes from the element type baseTypeAC, not
                // from the collection type.
                int indexClass = ((Integer) dataBaseTypes.get(baseTypeAC)).intValue();

                int indexAttribute = -1;

                Object[] vAttribute = (Object[]) state.getAAttributeNameList()[indexClass];
                Object[] vAttributeType = (Object[]) state.getAAttributeTypeList()[indexClass];

                for (int i = 0; i < vAttribute.length; i++) {
                    if (((String) vAttribute[i]).equals("body")) {
                        indexAttribute = i;
                        break;
                    }
                }

                if (indexAttribute == -1) {
                    throw new Exception("The evaluate() operation cannot be evaluated because the class " +
                            "AuthorizationConstraint" + "does not contain any attribute called body");
                }

////////////////////////////////////////////////////////////////////////
// Getting the value of the attribute and prepare it
////////////////////////////////////////////////////////////////////////

                Object[] v = (Object[]) state.getAValueList()[authorizationC];

                String bodyAC = null;

                try {
                    bodyAC = (String) v[indexAttribute];
                } catch (Exception e) {
                    throw new Exception("The evaluate() operation cannot be evaluated because the type of the " +
                            "attribute 'body' of the class 'AuthorizationConstraint' is not String");
                }

                bodyAC = bodyAC.replaceAll("self", nameSelf);
                bodyAC = bodyAC.replaceAll("caller", nameCaller);

////////////////////////////////////////////////////////////////////////
// Auxiliary arrays
////////////////////////////////////////////////////////////////////////

                Object[] oldDomain = new Object[domain.length];
                for (int i = 0; i < domain.length; i++) {
                    oldDomain[i] = domain[i];
                }

                int[] oldTypes = new int[types.length];
                for (int i = 0; i < types.length; i++) {
                    oldTypes[i] = types[i];
                }

                Object[] oldAmbiguous = new Object[ambiguous.length];
                for (int i = 0; i < ambiguous.length; i++) {
                    oldAmbiguous[i] = ambiguous[i];
                }

                Object[] oldVariables = new Object[variables.length];
                for (int i = 0; i < variables.length; i++) {
                    oldVariables[i] = variables[i];
                }

                Node oldPosition = position;
                int oldParamPosition = paramPosition;
                int oldDataPosition = dataPosition;
////////////////////////////////////////////////////////////////////////
// Parsing the bodyAC 
////////////////////////////////////////////////////////////////////////	

                Lexer lexer = null;
                Parser parser = null;
                Start ast = null;
                Interpreter interp = null;

// Lexical analysis_________________________________________________

                try {
                    lexer = new Lexer(
                            new PushbackReader(
                                    new StringReader(bodyAC),
                                    1024));
                } catch (Exception e) {
                    throw new Exception("Lexical error in the authorization constraint: " + e.getMessage());
                }

// Syntactic analysis___________________________________________________

                try {
                    parser = new Parser(lexer);

                    ast = parser.parse();
                } catch (Exception e) {
                    throw new Exception("Parsing error in the authorization constraint: " + e.getMessage());
                }

// Interpretation____________________________________________________

                try {
                    interp = new Interpreter();

                    interp.setDebug(0);

                    ast.apply(interp);

////////////////////////////////////////////////////////////////////////	
// Errors during the language creation

                    String interpreterError = interp.getError();
                    if (interpreterError != null) {
                        throw new Exception(interpreterError);
                    }
                } catch (Exception e) {
                    throw new Exception("Interpreter error in the authorization constraint: " + e.getMessage());
                }

////////////////////////////////////////////////////////////////////////	
                try {
                    evaluate(interp.getTree());
                } catch (Exception e) {

                    throw new Exception("The authorization constraint could not be evaluated correctly: " + e.getMessage());
                }
////////////////////////////////////////////////////////////////////////	
// Checking the result

                Object result = domain[0];
                int typeResult = types[0];

                if (typeResult != 1) {
                    throw new Exception("The type of the authorization constraint evaluation is " +
                            dataBaseNameTypes.get(typeResult) + " must be Boolean.");
                }
////////////////////////////////////////////////////////////////////////	
// Recovering the original values of the data structures

                domain = oldDomain;
                types = oldTypes;
                ambiguous = oldAmbiguous;
                variables = oldVariables;
                position = oldPosition;
                paramPosition = oldParamPosition;
                dataPosition = oldDataPosition;

/////////////////////////////////////////////////////////////////////////
// Replacing the original result
// //////////////////////////////////////////////////////////////////////
                collection[j] = result;
            }

/////////////////////////////////////////////////////////////////////////
// Putting the new array in the domain
// //////////////////////////////////////////////////////////////////////
            domain[dataPosition] = collection;
        }
    }

    ////////////////////////////////////////////////////////////////////////
// Initializing the oclLite  operations
////////////////////////////////////////////////////////////////////////
    void initializeOperations() throws Exception {
        // Converts newly registered operations from their textual form to type codes. It then
        // type-checks the body of every registered operation against its declared return type.
        HashMap operations = state.getOclOperations();
        Vector<String> nameOperations = state.getNameOclOperations();

        // Only operations added since the last call are converted. Converting one again would
        // fail, because its context and return type are no longer Strings.
        for (int i = indexOperations; i < nameOperations.size(); i++) {
            String nameOperation = nameOperations.get(i);
            Object[] operation = (Object[]) operations.get(nameOperation); // 0: context, 1: typeReturn, 2: body, 3: params, 5: ambiguous
            Tree body = (Tree) operation[2];
            Object[] params = (Object[]) operation[3];

////////////////////////////////////////////////////////////
// Preprocessing the operation
// 1) Replaces the types of the parameters by the numbers types
// 2) Replaces the type of self by the number of the context type
////////////////////////////////////////////////////////////
            Node nodeBody = body.getRootElement();
//
// 1) Processing parameters
//        
            for (int j = 0; j < params.length; j++) {
                // Each parameter entry is replaced in the params array by {name, type code}.
                String[] param = (String[]) params[j];

                String nameParam = param[0];
                String typeParamString = param[1];

                int typeParam = createType(typeParamString);
                nodeBody = replaceTypesInOperation(nodeBody, nameParam, typeParam);

// Converting param in a Object[]

                Object[] newParam = new Object[2];
                newParam[0] = param[0];
                newParam[1] = typeParam;
                params[j] = newParam;
            }

//
// 2) Processing self
//
            String context = (String) operation[0];
            // The context type code replaces the context name in slot 0 and becomes the type of
            // 'self' in the body.
            int typeContext = createType(context);
            operation[0] = typeContext;
            nodeBody = replaceTypesInOperation(nodeBody, "self", typeContext);

// Replacing the body

            body.setRootElement(nodeBody);
            operation[2] = body;

// Replacing the typeReturn

            operation[1] = createType((String) operation[1]);
            operations.put(nameOperation, operation);
        }

// Checking the body and the type of the returned value

        for (int i = 0; i < nameOperations.size(); i++) {
            // Checking runs over all operations, including those converted in earlier calls.
            String nameOperation = nameOperations.get(i);
            Object[] operation = (Object[]) operations.get(nameOperation); 	// 0: context, 1: typeReturn, 2: body, 3: params, 5: ambiguous
            Tree body = (Tree) operation[2];

//
// Type checking the body of the operation
//

            paramPosition = -1;
            // -1 marks the parameter and data stacks as empty before type checking starts.
            dataPosition = -1;

            try {
                Node nodeBody = firstEvaluater(body.getRootElement());
                position = nodeBody;
                initializeAmbiguous();
                typeChecker();
            } catch (Exception e) {
                throw new Exception("Error checking the type of the operation '" + nameOperation + "': " + e.getMessage());
            }
//
// Checking the type
//     
            int typeDefined = ((Integer) operation[1]).intValue();
            int typeObtained = types[0];

            int commonType = conformTo(typeDefined, typeObtained);

            // The body type must conform to the declared type. conformTo must give back the
            // declared type itself, otherwise the operation is rejected.
            if (commonType != typeDefined) {
                throw new Exception("Error checking the type of the operation '" + nameOperation + "': The type of the body is '" +
                        getNameType(typeObtained) + "' but the desired returned type is '" +
                        getNameType(typeDefined) + "'");
            }

// Storing the array of ambiguous values

            operation[5] = ambiguous[0];
        }

        // Records how many operations are converted, so the next call starts after them.
        indexOperations = nameOperations.size();
    }

////////////////////////////////////////////////////////////////////////
// Initializing the objects and the enumerations
////////////////////////////////////////////////////////////////////////
    void initializeObjectsAndEnumerations() {
// Objects     
        Object[] classes = state.getAClassList();

        // One entry per class. Each entry holds the indices of the class's own objects, then those
        // of the classes listed for it in the generalization list, in that order, in the
        // count-in-slot-0 layout.
        collections = new Object[classes.length];

        state.getNumObjectList();

        for (int i = 0; i < classes.length; i++) {
            Object[] collection = (Object[]) null;
////////////////////////////////////////////////////////////////////////
// Adding the objects of the current class
////////////////////////////////////////////////////////////////////////
            Vector<Object> subDomain = new Vector<Object>();
            subDomain.addAll(unificaVector((Object[]) state.getAObjectIndexList()[i]));

////////////////////////////////////////////////////////////////////////
// Adding the objects of the subclasses of the current class
////////////////////////////////////////////////////////////////////////

            Object[] subClasses = (Object[]) state.getAGeneralizationList()[i];

            for (int j = 0; j < subClasses.length; j++) {
                int indexSubClass = ((Integer) subClasses[j]).intValue();
                subDomain.addAll(unificaVector((Object[]) state.getAObjectIndexList()[indexSubClass]));
            }

            collection = newCollection(subDomain.size());

            for (int j = 0; j < subDomain.size(); j++) {
                int indexObject = ((Integer) subDomain.get(j)).intValue();
                collection = addElement(Integer.valueOf(indexObject), collection);
            }
////////////////////////////////////////////////////////////////////////
// Storing the current class
////////////////////////////////////////////////////////////////////////
            collections[i] = collection;
        }

// Enumerations
        Object[] enumList = (Object[]) state.getAEnumerationList();	  // List of the Enumeration names
        Object[] literalsList = (Object[]) state.getAEnumLiteralsList();// List of the literals of each enumeration	

        int numEnums = enumList.length; // Number of Enumerations 

        enumerations = new HashMap<String, Object[]>();

        for (int i = 0; i < numEnums; i++) {

            String nameEnum = (String) enumList[i];	// Getting the name of the enumeration
            Object[] literalList = (Object[]) literalsList[i];	// Getting the literals of the enumeration

            int numLiterals = literalList.length;

            // Literals keep their declared order and use the same count-in-slot-0 layout. They are
            // keyed by enumeration name, so a repeated name keeps only the last list.
            Object[] newLiteralList = newCollection(numLiterals);

            for (int j = 0; j < numLiterals; j++) {
                newLiteralList = addElement(literalList[j], newLiteralList);
            }

            enumerations.put(nameEnum, newLiteralList);
        }
    }
}
