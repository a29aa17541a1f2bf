package core;
import java.util.Vector;

// Type-checking routines of the Evaluator for arithmetic, string and collection operations.
// Members used here and declared elsewhere in the class:
//   private int setType(Object nameType, int[] elements, String[] nameElements)
//   private int conformTo(int type1, int type2)
//   private boolean isAmbiguous(Object o)
class Evaluator {

    /**
     * Each entry for a code at or above otherStart is a Vector: element 0 names the kind (Set,
     * Bag, Sequence, OrderedSet or Tuple) and element 1 holds the element type code.
     */
    private Vector dataBaseTypes;
    /**
     * Stack of operand type codes, with dataPosition indexing the top. As the checks below use
     * them, 0 is Integer, 2 is String and 3 is Real.
     */
    private int[] types;
    /**
     * Parallel to types. A set flag lets a scalar be read as a collection where one is required.
     */
    private Object[] ambiguous;
    private int dataPosition;
    /**
     * sSet, sBag and sTuple are compared by reference with names read from dataBaseTypes, so a
     * match needs the very same String object, not just equal text.
     */
    private String sSet;
    private String sBag;
    private String sTuple;
    /**
     * Codes at or above this value index collection and Tuple entries of dataBaseTypes; lower
     * codes are scalars.
     */
    int otherStart;

    /**
     * Types 'mod'. Integer mod Integer gives Integer. A Set, Bag, Sequence or OrderedSet of
     * Integer mod Integer gives a Bag or Sequence of Integer.
     */
    private void checkTypeModulus() throws Exception {
        // operator mod
        // arg1 and arg2 must be of type Integer

        int  type1,type2;

        type1=types[dataPosition - 1];
        type2=types[dataPosition];
        ambiguous[dataPosition - 1]=false;
        ambiguous[dataPosition]=false;
        // Two operands are popped and the result goes into the first one's slot. The flags are
        // cleared before any check, so they stay cleared even when an exception is thrown.
        dataPosition--;

        // A plain Integer first argument needs no write, because its slot already holds 0, the
        // result type.
        if (type1 != 0) {
            // type1 can be a Sequence(Integer), Bag(Integer), Set(Integer), OrderedSet(Integer)
            if (type1 < otherStart) {
                throw new Exception("Bad type: The type of the first argument in a 'mod' expression must be Integer");
            }

            // look up the collection type
            Vector vType1 = (Vector)dataBaseTypes.get(type1);

            // vType1.get(0) is the names of the collection
            String nameType1 = (String) vType1.get(0);
            if (nameType1==sTuple) {
                throw new Exception("Bad type: The type of the first argument in a 'mod' expression cannot be a Tuple");
            }
            int baseType1 = (Integer) vType1.get(1);

            if (baseType1 == 0) {
                // Set and Bag map to Bag because applying mod element by element can repeat
                // values: Set{1, 4} mod 3 yields 1 twice. Any other kind, OrderedSet included,
                // maps to Sequence.
                if (nameType1 == sSet || nameType1 == sBag) {
                    int[] elements = new int[1];
                    elements[0]=0;
                    types[dataPosition]=setType("Bag", elements, null);
                } else {
                    int[] elements = new int[1];
                    elements[0]=0;
                    types[dataPosition]=setType("Sequence", elements, null);
                }
            } else {
                throw new Exception("Bad type: The type of the first argument in a 'mod' expression must be Integer");
            }
        }

        // The second argument must be a plain Integer, even when the first argument is a
        // collection.
        if (type2 != 0) {// type2 must be Integer
            throw new Exception("Bad type: The type of the second argument in a 'mod' expression must be Integer");
        }

    } // end checkTypeModulus



    /**
     * Types 'div' with the same rules as 'mod'.
     */
    private void checkTypeIntegerDivision() throws Exception {
        // operator Integer division ('div')
        // arg1 and arg2 must be of type Integer

        int  type1,type2;

        type1=types[dataPosition - 1];
        type2=types[dataPosition];
        ambiguous[dataPosition - 1]=false;
        ambiguous[dataPosition]=false;
        // As in mod, two operands become one result in the lower slot.
        dataPosition--;

        if (type1 != 0) {
            // type1 can be a Sequence(Integer), Bag(Integer), Set(Integer), OrderedSet(Integer)
            if (type1 < otherStart) {
                throw new Exception("Bad type: The type of the first argument in a 'integer division' expression must be Integer");
            }

            // look up the collection type
            Vector vType1 = (Vector)dataBaseTypes.get(type1);

            // vType1.get(0) is the names of the collection
            String nameType1 = (String) vType1.get(0);
            if (nameType1==sTuple) {
                throw new Exception("Bad type: The type of the first argument in a 'integer division' expression cannot be a Tuple");
            }
            int baseType1 = (Integer) vType1.get(1);

            // Only Integer elements are accepted. The result keeps Integer elements, as a Bag for
            // Set or Bag and as a Sequence otherwise.
            if (baseType1 == 0) {
                if (nameType1 == sSet || nameType1 == sBag) {
                    int[] elements = new int[1];
                    elements[0]=0;
                    types[dataPosition]=setType("Bag", elements, null);
                } else {
                    int[] elements = new int[1];
                    elements[0]=0;
                    types[dataPosition]=setType("Sequence", elements, null);
                }
            } else {
                throw new Exception("Bad type: The type of the first argument in a 'integer division' expression must be Integer");
            }
        }

        if (type2 != 0) {// type2 must be Integer
            throw new Exception("Bad type: The type of the second argument in a 'integer division' expression must be Integer");
        }

    } // end checkTypeIntegerDivision



    /**
     * Types 'abs' on the top entry. The stack depth does not change.
     */
    private void checkTypeAbsoluteValue() throws Exception {
        // operator abs
        // arg must be of type Integer or Real

        int  type=types[dataPosition];
        ambiguous[dataPosition]=false;

        // Integer and Real pass unchanged, since abs keeps the argument's type.
        if (type == 0 || type == 3)
            return; // correct!

        // type can be Integer or Real or ...
        if (type < otherStart) {
            throw new Exception("Bad type: The type of the argument in an 'abs' expression must be Integer or Real");
        }

        // look up the collection type
        Vector vType = (Vector)dataBaseTypes.get(type);

        // vType.get(0) is the names of the collection
        String nameC = (String) vType.get(0);
        if (nameC==sTuple) {
            throw new Exception("Bad type: The type of the argument in an 'abs' expression cannot be a Tuple");
        }
        int baseType = (Integer) vType.get(1);

        // The element type is kept, so Set(Real) becomes Bag(Real) and Sequence(Integer) stays
        // Sequence(Integer).
        if (baseType == 0 || baseType == 3) {
            int[] elements = new int[1];
            elements[0]=baseType;
            if (nameC == sSet || nameC == sBag) {
                types[dataPosition] = setType("Bag", elements, null);
            } else {
                types[dataPosition] = setType("Sequence", elements, null);
            }
        } else {
            throw new Exception("Bad type: The type of the argument in an 'abs' expression must be Integer or Real");
        }

    } // end checkTypeAbsoluteValue



    /**
     * Types 'max'. The second argument must be a scalar number; the first may also be a collection
     * of numbers.
     */
    private void checkTypeMaximun() throws Exception {
        // operator max
        // arg1 and arg2 must be of type Integer or Real

        int  type1,type2;

        type1=types[dataPosition - 1];
        type2=types[dataPosition];
        ambiguous[dataPosition - 1]=false;
        ambiguous[dataPosition]=false;
        dataPosition--;

        // The second argument is checked first, so its error is reported before any error in the
        // first.
        if ((type2 != 0) && (type2 != 3)) {// type2 must be Integer or Real
            throw new Exception("Bad type: The type of the second argument in a 'max' expression must be Integer or Real");
        }

        if ((type1 == 0) || (type1 == 3)) {
            // The result is Integer only when both are Integer; any Real makes it Real, so codes 0
            // and 3 give 3.
            if (type1 == 0 && type2 == 0) {
                types[dataPosition] = 0;
            } else {
                types[dataPosition] = 3;
            }
            return; // correct!
        }

        // type1 can be Integer Real or ...
        if (type1 < otherStart) {
            throw new Exception("Bad type: The type of the first argument in a 'max' expression must be Integer or Real");
        }

        // look up the collection type
        Vector vType1 = (Vector)dataBaseTypes.get(type1);

        // vType1.get(0) is the names of the collection
        String nameType1 = (String) vType1.get(0);
        if (nameType1 == sTuple) {
            throw new Exception("Bad type: The type of the first argument in a 'max' expression cannot be Tuple");
        }
        int baseType1 = (Integer) vType1.get(1);

        if (baseType1 == 0 || baseType1 == 3) {
            if (nameType1 == sSet || nameType1 == sBag) {
                // The same widening applies per element: a Bag of Integer with a Real second
                // argument gives Bag(Real).
                if (baseType1 == 0 && type2 == 0) {
                    int[] elements = new int[1];
                    elements[0]=0;
                    types[dataPosition] = setType("Bag", elements, null);
                } else {
                    int[] elements = new int[1];
                    elements[0]=3;
                    types[dataPosition] = setType("Bag", elements, null);
                }
            }
            else {
                if (baseType1 == 0 && type2 == 0) {
                    int[] elements = new int[1];
                    elements[0]=0;
                    types[dataPosition] = setType("Sequence", elements, null);
                } else {
                    int[] elements = new int[1];
                    elements[0]=3;
                    types[dataPosition] = setType("Sequence", elements, null);
                }
            }
        } else {
            throw new Exception("Bad type: The type of the first argument in a 'max' expression must be Integer or Real");
        }

    } // end checkTypeMaximun



    private void checkTypeMinimun() throws Exception {
        // operator min
        // arg1 and arg2 must be of type Integer or Real

        int  type1,type2;

        type1=types[dataPosition - 1];
        type2=types[dataPosition];
        ambiguous[dataPosition - 1]=false;
        ambiguous[dataPosition]=false;
        dataPosition--;

        if ((type2 != 0) && (type2 != 3)) {// type2 must be Integer or Real
            throw new Exception("Bad type: The type of the second argument in a 'min' expression must be Integer or Real");
        }

        if ((type1 == 0) || (type1 == 3)) {
            // Same rule as max: Integer only when both arguments are Integer, Real otherwise.
            if (type1 == 0 && type2 == 0) {
                types[dataPosition] = 0;
            } else {
                types[dataPosition] = 3;
            }
            return; // correct!
        }

        // type1 can be Integer or Real...
        if (type1 < otherStart) {
            throw new Exception("Bad type: The type of the first argument in a 'min' expression must be Integer or Real");
        }

        // look up the collection type
        Vector vType1 = (Vector)dataBaseTypes.get(type1);

        // vType1.get(0) is the names of the collection
        String nameType1 = (String) vType1.get(0);
        if ( nameType1==sTuple) {
            throw new Exception("Bad type: The type of the first argument in a 'min' expression cannot be Tuple");
        }
        int baseType1 = (Integer) vType1.get(1);

        if (baseType1 == 0 || baseType1 == 3) {
            if (nameType1 == sSet || nameType1 == sBag) {
                if (baseType1 == 0 && type2 == 0) {
                    int[] elements = new int[1];
                    elements[0]=0;
                    types[dataPosition] = setType("Bag", elements, null);
                } else {
                    int[] elements = new int[1];
                    elements[0]=3;
                    types[dataPosition] = setType("Bag", elements, null);
                }
            } else {
                if (baseType1 == 0 && type2 == 0) {
                    int[] elements = new int[1];
                    elements[0]=0;
                    types[dataPosition] = setType("Sequence", elements, null);
                } else {
                    int[] elements = new int[1];
                    elements[0]=3;
                    types[dataPosition] = setType("Sequence", elements, null);
                }
            }
        } else {
            throw new Exception("Bad type: The type of the first argument in a 'min' expression must be Integer or Real");
        }

    } // end checkTypeMinimun



    private void checkTypeRound() throws Exception {
        // operator round
        // arg must be of type Integer or Real

        int  type=types[dataPosition];
        ambiguous[dataPosition]=false;

        if (type == 0 || type == 3) {
            // round always yields Integer, so a Real argument is retyped to 0.
            types[dataPosition] = 0;
            return; // correct! Integer or Real -> Integer
        }


        // type can be Integer Real or ...
        if (type < otherStart) {
            throw new Exception("Bad type: The type of the argument in an 'round' expression must be Integer or Real");
        }

        // look up the collection type
        Vector vType = (Vector)dataBaseTypes.get(type);

        // vType.get(0) is the names of the content
        String nameC = (String) vType.get(0);
        if (nameC == sTuple) {
            throw new Exception("Bad type: The type of the argument in an 'round' expression cannot be a Tuple");
        }
        int baseType = (Integer) vType.get(1);

        if (baseType == 0 || baseType == 3) {
            int[] elements = new int[1];
            // The element type becomes Integer whatever it was, e.g. Sequence(Real) gives
            // Sequence(Integer).
            elements[0]=0;
            if (nameC == sSet || nameC == sBag) {
                types[dataPosition] = setType("Bag", elements, null);
            } else {
                types[dataPosition] = setType("Sequence", elements, null);
            }
        } else {
            throw new Exception("Bad type: The type of the argument in an 'round' expression must be Integer or Real");
        }

    } // end checkTypeRound



    private void checkTypeFloor() throws Exception {
        // operator floor
        // arg must be of type Integer or Real

        int  type=types[dataPosition];
        ambiguous[dataPosition]=false;

        if (type == 0 || type == 3) {
            // Like round, floor turns Integer or Real into Integer.
            types[dataPosition] = 0;
            return; // correct! Integer or Real -> Integer
        }


        // type can be Integer Real or ...
        if (type < otherStart) {
            throw new Exception("Bad type: The type of the argument in an 'floor' expression must be Integer or Real");
        }

        // look up the collection type
        Vector vType = (Vector)dataBaseTypes.get(type);

        // vType.get(0) is the collection's name
        String nameC = (String) vType.get(0);
        if (nameC == sTuple) {
            throw new Exception("Bad type: The type of the argument in an 'floor' expression cannot be a Tuple");
        }
        int baseType = (Integer) vType.get(1);

        if (baseType == 0 || baseType == 3) {
            int[] elements = new int[1];
            // The element type becomes Integer, e.g. Set(Real) gives Bag(Integer).
            elements[0]=0;
            if (nameC == sSet || nameC == sBag) {
                types[dataPosition] = setType("Bag", elements, null);
            } else {
                types[dataPosition] = setType("Sequence", elements, null);
            }
        } else {
            throw new Exception("Bad type: The type of the argument in an 'floor' expression must be Integer or Real");
        }

    } // end checkTypeFloor



    /**
     * Types 'substring' on the top three entries: the String (or collection of Strings), then the
     * start and end indexes.
     */
    private void checkTypeSubString() throws Exception {
        // operator substring
        // arg1 must be of type String
        // arg2,arg3 must be Integer

        int  typeString,typeIndex1,typeIndex2;

        typeString=types[dataPosition-2];
        typeIndex1=types[dataPosition-1];
        typeIndex2=types[dataPosition];
        ambiguous[dataPosition-2]=false;
        ambiguous[dataPosition-1]=false;
        ambiguous[dataPosition]=false;
        // Three operands are popped, and the result takes the String argument's slot, two below
        // the old top.
        dataPosition=dataPosition-2;

        if (typeString != 2) { // not a String: may be a collection of Strings
            if (typeString < otherStart) {
                throw new Exception("Bad type: The type of the first argument in a 'substring' expression must be String");
            }

            // look up the collection type
            Vector vType = (Vector) dataBaseTypes.get(typeString);

            // vType.get(0) is the collection's name
            String nameType = (String) vType.get(0);
            if (nameType == sTuple) {
                throw new Exception("Bad type: The type of the first argument in a 'substring' expression cannot be Tuple");
            }
            int baseType = (Integer) vType.get(1);

            if (baseType == 2) {
                if (nameType == sSet || nameType == sBag) {
                    int[] elements = new int[1];
                    elements[0]=2;
                    types[dataPosition] = setType("Bag", elements, null);
                } else {
                    int[] elements = new int[1];
                    elements[0]=2;
                    types[dataPosition] = setType("Sequence", elements, null);
                }
            } else {
                throw new Exception("Bad type: The type of the first argument in a 'substring' expression must be String");
            }
        } else {
            // The slot already held 2; the result type is String.
            types[dataPosition] = 2;
        }

        // Index types are checked only after the first argument, so an error in the first argument
        // is reported first.
        if (typeIndex1 != 0) {
            throw new Exception("Bad type: The type of the start index argument in a 'substring' expression must be Integer");
        }

        if (typeIndex2 != 0) {
            throw new Exception("Bad type: The type of the end index argument in a 'substring' expression must be Integer");
        }

    } // end checkTypeSubString



    private void checkTypeToUpperCase() throws Exception {
        // operator Uppercase
        // arg must be of type String

        int  type=types[dataPosition];
        ambiguous[dataPosition]=false;

        // A plain String passes unchanged.
        if (type == 2)
            return; // correct!! String

        // type can be String ...
        if (type < otherStart) {
            throw new Exception("Bad type: The type of the argument in a 'toUpper' expression must be String");
        }

        // look up the collection type
        Vector vType = (Vector)dataBaseTypes.get(type);

        // vType.get(0) is the collection's name
        String nameType = (String) vType.get(0);
        if (nameType == sTuple) {
            throw new Exception("Bad type: The type of the argument in a 'toUpper' expression cannot be Tuple");
        }
        int baseType = (Integer) vType.get(1);

        if (baseType == 2) {
            if (nameType == sSet || nameType == sBag) {
                int[] elements = new int[1];
                elements[0]=2;
                types[dataPosition] = setType("Bag", elements, null);
            } else {
                int[] elements = new int[1];
                elements[0]=2;
                types[dataPosition] = setType("Sequence", elements, null);
            }
        } else {
            throw new Exception("Bad type: The type of the argument in a 'toUpper' expression must be String");
        }

    } // end checkTypeToUpperCase



    private void checkTypeToLowerCase() throws Exception {
        // operator LowerCase
        // arg must be of type String

        int  type=types[dataPosition];
        ambiguous[dataPosition]=false;

        if (type == 2)
            return; // correct!!

        // type can be String ...
        if (type < otherStart) {
            throw new Exception("Bad type: The type of the argument in a 'toLower' expression must be String");
        }

        // look up the collection type
        Vector vType = (Vector)dataBaseTypes.get(type);

        // vType.get(0) is the "collection" name
        String nameType = (String) vType.get(0);
        if (nameType == sTuple) {
            throw new Exception("Bad type: The type of the argument in a 'toLower' expression cannot be Tuple");
        }
        int baseType = (Integer) vType.get(1);

        if (baseType == 2) {
            if (nameType == sSet || nameType == sBag) {
                int[] elements = new int[1];
                elements[0]=2;
                types[dataPosition] = setType("Bag", elements, null);
            } else {
                int[] elements = new int[1];
                elements[0]=2;
                types[dataPosition] = setType("Sequence", elements, null);
            }
        } else {
            throw new Exception("Bad type: The type of the argument in a 'toLower' expression must be String");
        }

    } // end checkTypeToLowerCase



    /**
     * Types 'size' of a String: a String gives Integer, and a collection of Strings gives a
     * collection of Integer.
     */
    private void checkTypeSizeString() throws Exception {
        // operator size of a String
        // size (String)

        int  type=types[dataPosition];
        ambiguous[dataPosition]=false;

        if (type != 2) { // not a String: may be a collection of Strings

            if (type < otherStart) {
                throw new Exception("Bad type: The type of the argument in a 'size' (of Strings) expression must be String");
            }

            // look up the collection type
            Vector vType = (Vector)dataBaseTypes.get(type);

            // vType.get(0) is the "collection" name
            String nameType = (String) vType.get(0);
            if (nameType == sTuple) {
                throw new Exception("Bad type: The type of the argument in a 'size' (of Strings) cannot be Tuple");
            }
            int baseType = (Integer) vType.get(1);

            if (baseType == 2) {
                if (nameType == sSet || nameType == sBag) {
                    int[] elements = new int[1];
                    // The size of each String is an Integer, so a collection of Strings becomes a
                    // collection of Integer, e.g. Set(String) gives Bag(Integer).
                    elements[0]=0;
                    types[dataPosition] = setType("Bag", elements, null);
                } else {
                    int[] elements = new int[1];
                    elements[0]=0;
                    types[dataPosition] = setType("Sequence", elements, null);
                }
            } else {
                throw new Exception("Bad type: The type of the argument in a 'size' (of Strings) expression must be String");
            }

        } else { // String, return Integer
            types[dataPosition] = 0;
        }

    } // end checkTypeSizeString



    private void checkTypeConcat() throws Exception {
        // operator concat
        // arg1 and arg2 must be of type String

        int  type1,type2;

        type1=types[dataPosition - 1];
        type2=types[dataPosition];
        ambiguous[dataPosition - 1]=false;
        ambiguous[dataPosition]=false;
        dataPosition--;

        // Only the first argument may be a collection of Strings; the second must be a plain
        // String.
        if (type2 != 2) {// type2 must be String
            throw new Exception("Bad type: The type of the second argument in a 'concat' expression must be String");
        }

        if (type1 == 2)
            return; // correct!

        // type1 can be a Sequence(String), Bag(String), Set(String), OrderedSet(String)
        if (type1 < otherStart) {
            throw new Exception("Bad type: The type of the first argument in a 'concat' expression must be String");
        }

        // look up the collection type
        Vector vType1 = (Vector)dataBaseTypes.get(type1);

        // vType1.get(0) is the collection's name
        String nameType1 = (String) vType1.get(0);
        if (nameType1 == sTuple) {
            throw new Exception("Bad type: The type of the first argument in a 'concat' expression cannot be Tuple");
        }
        int baseType1 = (Integer) vType1.get(1);

        if (baseType1 == 2) {
            if (nameType1 == sSet || nameType1 == sBag) {
                int[] elements = new int[1];
                elements[0]=2;
                types[dataPosition] = setType("Bag", elements, null);
            } else {
                int[] elements = new int[1];
                elements[0]=2;
                types[dataPosition] = setType("Sequence", elements, null);
            }
        } else {
            throw new Exception("Bad type: The type of the first argument in a 'concat' expression must be String");
        }

    } // end checkTypeConcat



    /**
     * Types 'size' of a collection. The result is always Integer, and the stack depth does not
     * change.
     */
    private void checkTypeSize() throws Exception {
        int type=types[dataPosition];

        String typeCollection=null;

        // Negative codes are rejected outright. Codes below otherStart pass only when flagged
        // ambiguous.
        if (type < 0) {
            throw new Exception("Bad type: The first argument in an size expression must be a collection");
        }
        if (type >= otherStart) { // element is a collection
            Vector v = (Vector) dataBaseTypes.get(type);
            typeCollection = (String) v.get(0);
            // Here the kind is compared with equals rather than by reference to sTuple.
            if (typeCollection.equals("Tuple")) {
                throw new Exception("Bad type: the argument in a 'size' statement can not be a Tuple");
            }
        } else {
            // not a collection: only allowed if ambiguous

            if (!isAmbiguous(ambiguous[dataPosition])) {
                // The ambiguous flag is cleared only in this branch; a real collection leaves its
                // flag as it was.
                throw new Exception("Bad type: the argument in a 'size' statement must be a collection");
            }

            // ambiguity resolved
            ambiguous[dataPosition]=false;
        }
        // The result is Integer whether the argument was a collection or an ambiguous scalar.
        types[dataPosition] = 0;
    } // checkTypeSize



    /**
     * Types 'flatten'. A collection whose elements are collections becomes a Bag or Sequence of
     * the inner element type.
     */
    private void checkTypeFlatten() throws Exception {
        int type=types[dataPosition];

        if (type < 0) {
            throw new Exception("Bad type: the argument in a 'flatten' statement must be a collection");
        }
        String typeCollection=null;
        if (type >= otherStart) { // element is a collection
            Vector v = (Vector) dataBaseTypes.get(type);
            typeCollection = (String) v.get(0);
            if (typeCollection.equals("Tuple")) {
                throw new Exception("Bad type: the argument in an 'flatten' statement can not be a Tuple");
            }
        } else { // not a collection: only allowed if ambiguous, then taken as a Set

            // A scalar flagged ambiguous is read as a Set of that type.
            if (!isAmbiguous(ambiguous[dataPosition])) {
                throw new Exception("Bad type: the argument in a 'flatten' statement must be a collection");
            }

            // ambiguity resolved
            ambiguous[dataPosition]=false;
            // type is -> Set(type)
            int[] elements = new int[1];
            // The scalar type becomes the element type of the Set built for it.
            elements[0]=type;
            type=setType("Set", elements, null);
        }

        Vector vec = (Vector) dataBaseTypes.get(type);
        int subType = (Integer) vec.get(1);
        // Only a nested collection that is not a Tuple changes the result, e.g.
        // Set(Sequence(Integer)) becomes Bag(Integer). Flat collections and collections of Tuples
        // keep the slot as it was.
        if (subType >= otherStart) {// elements may be collections themselves
            Vector subVec = (Vector) dataBaseTypes.get(subType);
            String nameSubType = (String) subVec.get(0);
            if (!nameSubType.equals("Tuple")) {
                // One level of nesting is removed: the result's element type is the inner
                // collection's element type.
                int newType = (Integer) ((Vector) dataBaseTypes.get(subType)).get(1);
                int[] elements = new int[1];
                elements[0]=newType;
                if (typeCollection.equals("Set") || typeCollection.equals("Bag")) {
                    types[dataPosition] = setType("Bag", elements, null);
                } else {
                    types[dataPosition] = setType("Sequence", elements, null);
                }
            }
        }

    } // end checkTypeFlatten



    /**
     * Types 'including'. The result keeps the first argument's kind, with the common type of the
     * elements and the added value.
     */
    private void checkTypeIncluding() throws Exception {
        // expression of the kind <collection> including <elem>
        // include element in collection
        int typeCollection=types[dataPosition - 1];
        int typeElement=types[dataPosition];

        // Negative codes cannot be looked up, so they are rejected before the get below.
        if (typeCollection < 0) {
            throw new Exception("Bad type: the first argument in an 'including' operation must be a collection");
        }

        // first, examine what is the first argument


        Object oTypeCollection = dataBaseTypes.get(typeCollection);
        int typeElementsOfCollection=-1;
        String nameType=null;
        if (typeCollection >= otherStart) { // it is a collection
            nameType = (String) ((Vector)oTypeCollection).get(0);
            if (nameType.equals("Tuple")) {
                throw new Exception("Bad type: the first argument in an 'including' operation can not be Tuple");
            }
            typeElementsOfCollection = (Integer) ((Vector)oTypeCollection).get(1);
        } else { // not a collection: only allowed if ambiguous

            // The first argument's flag sits one below the top.
            if (! isAmbiguous(ambiguous[dataPosition - 1])) {
                throw new Exception("Bad type: the first argument in an 'including' operation must be a collection");

            }

            // is ambiguous
            typeElementsOfCollection=typeCollection;
            ambiguous[dataPosition - 1]=false;
            nameType ="Set";
            int[] elements = new int[1];
            elements[0]=typeElementsOfCollection;
            typeCollection=setType("Set", elements, null);
        }


        // now, examine the second argument
        int commonType=conformTo(typeElementsOfCollection, typeElement);

        // conformTo gives -1 when the element type and the added value share no common type. An
        // ambiguous value then gets one more try, read as Set(value).
        if (commonType == -1) { // could be a ambiguous type

            if (! isAmbiguous(ambiguous[dataPosition])) {
                throw new Exception("Bad type: the second argument in an 'including' operation must have the same type that the type of the elements of the collection given in the first argument");

            }

            ambiguous[dataPosition]=false;
            // is ambiguous! would be a Set
            int[] elements = new int[1];
            elements[0]=typeElement;
            typeElement=setType("Set", elements, null);
            commonType=conformTo(typeElementsOfCollection, typeElement);
            if (commonType == -1) {
                throw new Exception("Bad type: the second argument in an 'including' operation must have the same type that the type of the elements of the collection given in the first argument");
            }
        }

        // now, the resulting type
        dataPosition--;

        int[] elements = new int[1];
        elements[0] = commonType;
        // Set, Bag and OrderedSet keep their kind, with the common type as the new element type.
        if (nameType.equals("Set")) {
            types[dataPosition] = setType("Set", elements, null);
        } else {
            if (nameType.equals("Bag")) {
                types[dataPosition] = setType("Bag", elements, null);
            } else {
                if (nameType.equals("OrderedSet")) {
                    types[dataPosition] = setType("OrderedSet", elements, null);
                } else {
                    types[dataPosition] = setType("Set", elements, null);
                }
            }
        }

    } // checkTypeIncluding

}
