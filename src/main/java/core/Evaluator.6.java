package core;

import core.tree.Node;
import java.util.HashMap;
import java.util.Vector;

// Type-checking helpers that validate collection, tuple, property, OCL operation, let and
// accumulator expressions and assign the resulting types to the type stack.
// Members of the class used here, declared elsewhere in it:
//   private int setType(Object nameType, int[] elements, String[] nameElements)
//   private int conformTo(int type1, int type2)
//   private int obtainType(String typeVar) throws Exception
//   private boolean isAmbiguous(Object o)
//   public String getNameType(Object type)
class Evaluator {
    /**
     * Supplies the registry of declared Ocl operations.
     */
    private State state;

    /**
     * Type indices from here up are composite types. Their dataBaseTypes entry is a Vector with
     * the type name at 0. For a Tuple, {attribute name, type} pairs follow; for a collection, the
     * element type is at 1.
     */
    int otherStart;

    private Vector dataBaseTypes;
    private Vector<String> dataBaseNameTypes;

    private Object[] domain;

    private int[] types;
    private Object[] ambiguous;

    private Object[] variables;

    private Object[] accIterates;

    private Object[] letExpressions;

    private Node position;
    private int dataPosition;

    /**
     * Type names from dataBaseTypes are compared with these by reference, so they must be the same
     * String instances the type table stores.
     */
    private String sSet;
    private String sBag;
    private String sTuple;

    //----------------------------------------------------------------

    private void checkTypeBag() throws Exception {

        Object[] info = position.getInfoOperation();
        int numElements = (Integer)info[0];

        // A count of -1 marks the range form (lower..upper), which has two bound slots instead of
        // listed elements.
        if (numElements != -1) {

            int commonType = types[dataPosition];
            boolean typeCorrect = true;
            // Elements occupy slots dataPosition down to dataPosition-numElements+1. A running
            // common type is folded with conformTo, and -1 means no conformance.
            for (int i=dataPosition-1;i>dataPosition-numElements;i--) {
                commonType = conformTo(commonType,types[i]);
                if(commonType == -1) {
                    typeCorrect = false;
                    break;
                }
            }
            // On failure, every ambiguous element is rewrapped as a Set of its type and
            // conformance is tried once more. This lets an ambiguous operand be read as a
            // collection.
            if (!typeCorrect) {
                for (int i=dataPosition;i>dataPosition-numElements;i--) {
                    if (isAmbiguous(ambiguous[i])) {
                        int[] elements = new int[1];
                        elements[0] = types[i];
                        types[i] = setType("Set",elements,null);
                    }
                }

                typeCorrect = true;
                commonType = types[dataPosition];
                for (int i=dataPosition-1;i>dataPosition-numElements;i--) {
                    commonType = conformTo(commonType,types[i]);
                    if(commonType == -1) {
                        typeCorrect = false;
                        break;
                    }
                }
            }

            if (!typeCorrect) {
                throw new Exception("Bad type: There must " +
                        "be conformance type between the types of the elements " +
                        "of a 'Bag' collection");
            }

            // Consumed slots lose their ambiguity, so a stale flag cannot affect a later check
            // that reuses these positions.
            for (int i=dataPosition;i>dataPosition-numElements;i--) {
                ambiguous[i] = false;
            }

            // The elements collapse into one slot holding the collection type. With dataPosition 7
            // and 3 elements, slots 5..7 are consumed and the result is at 5.
            dataPosition = dataPosition - numElements + 1;
            int[] elems = new int[1];
            elems[0] = commonType;
            types[dataPosition] = setType("Bag",elems,null);

        } else {

            int typeUpperBound = types[dataPosition];
            int typeLowerBound = types[dataPosition - 1];

            // Both bounds must have type 0, which the messages call Integer. The result is a
            // collection of type 0 stored in the lower bound's slot.
            if (typeUpperBound != 0) throw new Exception("Bad type: the" +
                    " type of the upper bound in a 'Bag' collection must be Integer");

            if (typeLowerBound != 0) throw new Exception("Bad type: the" +
                    " type of the lower bound in a 'Bag' collection must be Integer");

            dataPosition--;
            int[] elems = new int[1];
            elems[0] = 0;
            types[dataPosition] = setType("Bag",elems,null);

        }

    }

    /**
     * Same stack protocol and Set-rewrapping retry as checkTypeBag, producing a Sequence.
     */
    private void checkTypeSequence() throws Exception {

        Object[] info = position.getInfoOperation();
        int numElements = (Integer)info[0];

        if (numElements != -1) {

            int commonType = types[dataPosition];
            boolean typeCorrect = true;
            for (int i=dataPosition-1;i>dataPosition-numElements;i--) {
                commonType = conformTo(commonType,types[i]);
                if(commonType == -1) {
                    typeCorrect = false;
                    break;
                }
            }
            if (!typeCorrect) {
                for (int i=dataPosition;i>dataPosition-numElements;i--) {
                    if (isAmbiguous(ambiguous[i])) {
                        int[] elements = new int[1];
                        elements[0] = types[i];
                        types[i] = setType("Set",elements,null);
                    }
                }

                typeCorrect = true;
                commonType = types[dataPosition];
                for (int i=dataPosition-1;i>dataPosition-numElements;i--) {
                    commonType = conformTo(commonType,types[i]);
                    if(commonType == -1) {
                        typeCorrect = false;
                        break;
                    }
                }
            }

            if (!typeCorrect) {
                throw new Exception("Bad type: There must " +
                        "be conformance type between the types of the elements " +
                        "of a 'Sequence' collection");
            }

            for (int i=dataPosition;i>dataPosition-numElements;i--) {
                ambiguous[i] = false;
            }

            dataPosition = dataPosition - numElements + 1;
            int[] elems = new int[1];
            elems[0] = commonType;
            types[dataPosition] = setType("Sequence",elems,null);

        } else {

            int typeUpperBound = types[dataPosition];
            int typeLowerBound = types[dataPosition - 1];

            if (typeUpperBound != 0) throw new Exception("Bad type: the" +
                    " type of the upper bound in a 'Sequence' collection must be Integer");

            if (typeLowerBound != 0) throw new Exception("Bad type: the" +
                    " type of the lower bound in a 'Sequence' collection must be Integer");

            dataPosition--;
            int[] elems = new int[1];
            elems[0] = 0;
            types[dataPosition] = setType("Sequence",elems,null);

        }

    }

    /**
     * Same stack protocol and Set-rewrapping retry as checkTypeBag, producing an OrderedSet.
     */
    private void checkTypeOrderedSet() throws Exception {

        Object[] info = position.getInfoOperation();
        int numElements = (Integer)info[0];

        if (numElements != -1) {

            int commonType = types[dataPosition];
            boolean typeCorrect = true;
            for (int i=dataPosition-1;i>dataPosition-numElements;i--) {
                commonType = conformTo(commonType,types[i]);
                if(commonType == -1) {
                    typeCorrect = false;
                    break;
                }
            }
            if (!typeCorrect) {
                for (int i=dataPosition;i>dataPosition-numElements;i--) {
                    if (isAmbiguous(ambiguous[i])) {
                        int[] elements = new int[1];
                        elements[0] = types[i];
                        types[i] = setType("Set",elements,null);
                    }
                }

                typeCorrect = true;
                commonType = types[dataPosition];
                for (int i=dataPosition-1;i>dataPosition-numElements;i--) {
                    commonType = conformTo(commonType,types[i]);
                    if(commonType == -1) {
                        typeCorrect = false;
                        break;
                    }
                }
            }

            if (!typeCorrect) {
                throw new Exception("Bad type: There must " +
                        "be conformance type between the types of the elements " +
                        "of a 'OrderedSet' collection");
            }

            for (int i=dataPosition;i>dataPosition-numElements;i--) {
                ambiguous[i] = false;
            }

            dataPosition = dataPosition - numElements + 1;
            int[] elems = new int[1];
            elems[0] = commonType;
            types[dataPosition] = setType("OrderedSet",elems,null);

        } else {

            int typeUpperBound = types[dataPosition];
            int typeLowerBound = types[dataPosition - 1];

            if (typeUpperBound != 0) throw new Exception("Bad type: the" +
                    " type of the upper bound in a 'OrderedSet' collection must be Integer");

            if (typeLowerBound != 0) throw new Exception("Bad type: the" +
                    " type of the lower bound in a 'OrderedSet' collection must be Integer");

            dataPosition--;
            int[] elems = new int[1];
            elems[0] = 0;
            types[dataPosition] = setType("OrderedSet",elems,null);

        }

    }

    //----------------------------------------------------------------

    private void checkTypeTuple() throws Exception {

        Object[] info = position.getInfoOperation();
        int numAttributes = (Integer)info[0];

        String[] nameAttributesTuple = new String[numAttributes];
        int[] typeExpressions = new int[numAttributes];
        Object[] infoAmbiguous = new Object[numAttributes];
        // Pairs are popped from the top, so filling from the last index keeps names and types in
        // declaration order. That order is what setType receives.
        for (int count=numAttributes-1;count>=0;count--) {
            Object[] infoAttribute = (Object[])domain[dataPosition];

            String nameAttribute = (String)infoAttribute[0];
            nameAttributesTuple[count] = nameAttribute;
            dataPosition--;

            int typeAttribute = (Integer)infoAttribute[1];
            typeExpressions[count] = typeAttribute;

            Object[] ambiAttribute = new Object[2];
            ambiAttribute[0] = nameAttribute;
            // dataPosition now points at the expression slot, not the marker, so this is the
            // ambiguity of the attribute's value.
            ambiAttribute[1] = ambiguous[dataPosition];
            infoAmbiguous[count] = ambiAttribute;
            ambiguous[dataPosition] = false;

            dataPosition--;

        }

        // Every pair is compared in both directions, so any repeated attribute name is rejected
        // with its name in the message.
        for (int i=0;i<numAttributes;i++) {
            for (int j=0;j<numAttributes;j++) {
                if (i==j) continue;
                if (nameAttributesTuple[i].equals(nameAttributesTuple[j])) {
                    throw new Exception("Malformed: you can not define two attributes in a Tuple with the same name (" +
                            nameAttributesTuple[i] + ")");
                }
            }
        }

        // The loop leaves dataPosition one below the first expression slot. The increment puts the
        // result where the first attribute's value was.
        dataPosition++;
        types[dataPosition] = setType("Tuple",typeExpressions,nameAttributesTuple);
        // For a Tuple, the ambiguity slot holds an array of {name, ambiguity} pairs rather than a
        // Boolean.
        ambiguous[dataPosition] = infoAmbiguous;
    }

    /**
     * Pushes a marker slot above the attribute's expression. Its domain entry is {name, type}, and
     * types holds -2 so the slot is never taken for a real type.
     */
    private void checkTypeTupleAttribute() throws Exception {

        Object[] info = position.getInfoOperation();

        int typeExpression = types[dataPosition];

        String nameAttribute = (String)info[0];
        String sTypeAttribute = (String)info[1];

        int commonType = typeExpression;
        // The literal string "null" means no declared type, and the expression's own type is
        // recorded. A declared type is accepted only when conformTo gives back that declared type,
        // i.e. the expression conforms to it. The declared type, not the expression's, is then
        // stored.
        if (!sTypeAttribute.equals("null")) {
            int typeAttribute = obtainType(sTypeAttribute);
            commonType = conformTo(typeAttribute,typeExpression);
            if (commonType != typeAttribute){
                throw new Exception("Bad type: the type of the " +
                        "declared Tuple attribute '" + nameAttribute +
                        "' (" +sTypeAttribute + ")" +
                        " does not correspond with the type of the expression " +
                        "associated to this attribute (" +
                        getNameType(Integer.valueOf(typeExpression)) + ")");
            }
        }

        dataPosition++;
        Object[] infoAttribute = new Object[2];
        infoAttribute[0] = nameAttribute;
        infoAttribute[1] = commonType;
        domain[dataPosition] = infoAttribute;
        types[dataPosition] = -2;
    }

    /**
     * Replaces the object on top of the stack with the type of the named property, leaving the
     * stack depth unchanged. Negative types and types below otherStart have no properties.
     */
    private void checkTypeProperty() throws Exception {

        Object[] info = position.getInfoOperation();
        String nameAttribute = (String)info[0];

        int type = types[dataPosition];

        if (type < 0) throw new Exception("Bad type: The property '" + nameAttribute
                + "' does not exists'");

        Vector vType = null;
        if (type >= otherStart){
            vType = (Vector)dataBaseTypes.get(type);
            String name = (String)vType.get(0);
            // A non-Tuple composite is a collection. The property is looked up in its element
            // type, which must itself be a Tuple, and the result is a collection of the
            // attribute's type.
            if (!name.equals("Tuple")) {
                int baseType = (Integer)vType.get(1);
                if (baseType < otherStart) throw new Exception("Bad type: The property '" + nameAttribute
                        + "' does not exists'");
                Vector vBaseType = (Vector) dataBaseTypes.get(baseType);
                String nameBaseType = (String) vBaseType.get(0);
                if (nameBaseType != sTuple) throw new Exception("Bad type: The property '" + nameAttribute
                        + "' does not exists'");
                int i=1;
                int size = vBaseType.size();
                int typeAttribute = -1;
                boolean find = false;
                while ((i<size)&&(!find)) {
                    Vector pair = (Vector) vBaseType.get(i);
                    String namePair = (String) pair.get(0);

                    if (namePair.equals(nameAttribute)) {
                        typeAttribute = (Integer) pair.get(1);
                        find = true;
                    }
                    i++;
                }
                if (!find) {
                    throw new Exception("The Tuple with type '" +
                            getNameType(Integer.valueOf(baseType)) +
                            "' has not any attribute called " +
                            "'" + nameAttribute + "'");
                }
                else {
                    // Navigating from a Set or Bag yields a Bag, since the attribute values may
                    // repeat. OrderedSet and Sequence yield a Sequence.
                    if ((name==sSet)||(name==sBag)){
                        int[] elements = new int[1];
                        elements[0] = typeAttribute;
                        types[dataPosition] = setType("Bag",elements,null);
                    }
                    else {
                        int[] elements = new int[1];
                        elements[0] = typeAttribute;
                        types[dataPosition] = setType("Sequence",elements,null);
                    }
                    ambiguous[dataPosition] = false;
                }
            }
            else {
                int size = vType.size();
                int typeAttribute = -1;
                boolean find = false;
                for (int i=1;(i<size)&&(!find);i++) {
                    Vector pair = (Vector) vType.get(i);
                    String namePair = (String) pair.get(0);

                    if (namePair.equals(nameAttribute)) {
                        typeAttribute = (Integer) pair.get(1);
                        find = true;
                    }

                }
                if (!find) {
                    throw new Exception("The Tuple with type '" +
                            getNameType(Integer.valueOf(type)) +
                            "' has not any attribute called " +
                            "'" + nameAttribute + "'");
                }
                else {
                    types[dataPosition] = typeAttribute;
                    boolean isAmbiguous = false;
                    ambiguous[dataPosition] = isAmbiguous;
                }
            }

        } else {
            throw new Exception("Bad type: The property '" + nameAttribute
                    + "' does not exists'");
        }



    }

    //----------------------------------------------------------------

    private void checkTypeOclOperation() throws Exception {

        Object[] info = position.getInfoOperation();
        String nameOperation = (String)info[0];
        HashMap<String, Object[]> oclOperations = state.getOclOperations();
        Object[] dataOclOperation = oclOperations.get(nameOperation);

        if (dataOclOperation == null) {
            throw new Exception("The Ocl operation " +
                    nameOperation + " has not been created");
        }

        int numParams = (Integer) info[1];
        Object[] params = (Object[]) dataOclOperation[3];
        int commonType = -1;

        if (params.length != numParams) {
            throw new Exception("The Ocl operation " +
                    nameOperation + " has been invoked with " +
                    numParams + " parameters when this operation has " +
                    params.length + " parameters");
        }


        int pos = dataPosition;
        // The last argument is on top, so parameters are matched from the last one backwards.
        for (int i=numParams - 1;i>=0;i--) {
            int typeParam = types[pos];
            Object[] parameter = (Object[]) params[i];
            String nameParameter = (String) parameter[0];
            int typeParameter = (Integer)parameter[1];
            int tParam = typeParameter;
            commonType = conformTo(tParam,typeParam);
            // A parameter matches only if conformTo returns the declared type. An ambiguous
            // argument gets a second try as a Set of its type.
            if (commonType != tParam) {
                if(isAmbiguous(ambiguous[pos])) {
                    ambiguous[pos] = false;
                    int[] elements = new int[1];
                    elements[0] = typeParam;
                    typeParam = setType("Set",elements,null);
                }
                commonType = conformTo(tParam,typeParam);

                if (commonType != tParam) {
                    throw new Exception("The parameter " +
                            nameParameter + " in the invocation of the Ocl operation " +
                            nameOperation + " has '" +
                            getNameType(Integer.valueOf(typeParam)) + "' type but its good type is '" +
                            getNameType(Integer.valueOf(typeParameter)) + "'");
                }
            }
            pos--;
        }

        int operationType = (Integer) dataOclOperation[1];
        int operationContext = (Integer) dataOclOperation[0];

        // After the arguments, this slot holds the context object, and the operation's type
        // replaces it.
        dataPosition = dataPosition - numParams;

        boolean flag = isAmbiguous(dataOclOperation[5]);
        int intType = types[dataPosition];

        commonType = conformTo(operationContext,intType);
        if (commonType != operationContext) {
            if (isAmbiguous(ambiguous[dataPosition])) {
                ambiguous[dataPosition] = false;
                int[] elements = new int[1];
                elements[0] = intType;
                intType = setType("Set", elements, null);
            }
            commonType = conformTo(operationContext, intType);
            if (commonType != operationContext) {
                // A context that does not conform is still accepted when it is a non-Tuple
                // collection whose element type conforms. The operation then applies per element,
                // giving a Bag for Set or Bag and a Sequence otherwise.
                if (intType < otherStart) {
                    throw new Exception("The Ocl operation " +
                            nameOperation + " has been invoked in a context distinct " +
                            "than '" + dataBaseNameTypes.get(operationContext) + "'");
                } else {
                    Vector vType = (Vector) dataBaseTypes.get(intType);
                    String nameType = (String) vType.get(0);
                    if (nameType == sTuple) {
                        throw new Exception("The Ocl operation " +
                                nameOperation + " has been invoked in a context distinct " +
                                "than '" + dataBaseNameTypes.get(operationContext) + "'");
                    }
                    int baseType = (Integer) vType.get(1);
                    commonType = conformTo(operationContext, baseType);
                    if (commonType != operationContext) {
                        throw new Exception("The Ocl operation " +
                                nameOperation + " has been invoked in a context distinct " +
                                "than '" + dataBaseNameTypes.get(operationContext) + "'");
                    }
                    ambiguous[dataPosition] = false;
                    if ((nameType == sSet) || (nameType == sBag)) {
                        int[] elements = new int[1];
                        elements[0] = operationType;
                        types[dataPosition] = setType("Bag", elements, null);
                    } else {
                        int[] elements = new int[1];
                        elements[0] = operationType;
                        types[dataPosition] = setType("Sequence", elements, null);
                    }
                }
            } else {
                ambiguous[dataPosition] = flag;
                types[dataPosition] = operationType;
            }
        } else {
            ambiguous[dataPosition] = flag;
            types[dataPosition] = operationType;
        }
    }

    //----------------------------------------------------------------

    private void checkTypeLetReference() {

        Object[] info = position.getInfoOperation();

        dataPosition++;
        int indexLet = (Integer) info[0];
        Object[] letInfo = (Object[])letExpressions[indexLet];
        int typeLet = (Integer) letInfo[1];
        types[dataPosition] = typeLet;
        ambiguous[dataPosition] = letInfo[2];

    }

    /**
     * Pushes the stored type and ambiguity of an iterate accumulator. info[0] must index an entry
     * {…, type, ambiguity} in accIterates.
     */
    private void checkTypeAccIterate() {

        Object[] info = position.getInfoOperation();

        dataPosition++;
        int indexAcc = (Integer) info[0];
        Object[] accumulator = (Object[]) accIterates[indexAcc];
        int typeAccumulator = (Integer) accumulator[1];
        types[dataPosition] = typeAccumulator;
        ambiguous[dataPosition] = accumulator[2];

    }

    //----------------------------------------------------------------

    private void checkTypeAppend() throws Exception {
        int typeCollection = types[dataPosition - 1];
        int typeObject = types[dataPosition];

        String nameC = null;
        int subTypeC = -1;

        if (typeCollection < 0) {
            throw new Exception("Bad type: the first argument in an 'append' operation must be a collection");
        } else {
            Object oTypeCollection = dataBaseTypes.get(typeCollection);
            if (typeCollection >= otherStart) {
                nameC = (String) ((Vector) oTypeCollection).get(0);
                if ((!nameC.equals("OrderedSet")) && (!nameC.equals("Sequence"))) {
                    throw new Exception("Bad type: the first argument in an 'append' operation must be OrderedSet or Sequence");
                } else {
                    subTypeC = (Integer) ((Vector) oTypeCollection).get(1);
                    // The result's element type is the common type of the object and the old
                    // element type, so appending can widen the element type.
                    int commonType = conformTo(typeObject, subTypeC);
                    if (commonType == -1) {
                        throw new Exception("Bad type: the second argument in an 'append' operation must be equal or sub type than the type of the elements of the collection in the first argument");
                    }

                    // The object's slot is consumed and the result replaces the collection's slot.
                    dataPosition--;
                    int[] elements = new int[1];
                    elements[0] = commonType;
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
            } else {
                throw new Exception("Bad type: the first argument in an 'append' operation must be a collection");
            }
        }
    }

    /**
     * Same stack protocol and typing rule as checkTypeAppend.
     */
    private void checkTypePrepend() throws Exception {
        int typeCollection = types[dataPosition - 1];
        int typeObject = types[dataPosition];

        String nameC = null;
        int subTypeC = -1;

        if (typeCollection < 0) {
            throw new Exception("Bad type: the first argument in an 'prepend' operation must be a collection");
        } else {
            Object oTypeCollection = dataBaseTypes.get(typeCollection);
            if (typeCollection >= otherStart) {
                nameC = (String) ((Vector) oTypeCollection).get(0);
                if ((!nameC.equals("OrderedSet")) && (!nameC.equals("Sequence"))) {
                    throw new Exception("Bad type: the first argument in an 'prepend' operation must be OrderedSet or Sequence");
                } else {
                    subTypeC = (Integer) ((Vector) oTypeCollection).get(1);
                    int commonType = conformTo(typeObject, subTypeC);
                    if (commonType == -1) {
                        throw new Exception("Bad type: the second argument in an 'prepend' operation must be equal or sub type than the type of the elements of the collection in the first argument");
                    }

                    dataPosition--;
                    int[] elements = new int[1];
                    elements[0] = commonType;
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
            } else {
                throw new Exception("Bad type: the first argument in an 'prepend' operation must be a collection");
            }
        }
    }

    //----------------------------------------------------------------

    private void checkTypeFirst() throws Exception {
        int typeC = types[dataPosition];

        int subType = -1;

        if (typeC < 0) {
            throw new Exception("Bad type: The first argument in an iterator expression must be a collection");
        } else {
            Object oType = dataBaseTypes.get(typeC);
            if (typeC >= otherStart) {
                Vector vType = (Vector) oType;
                String nameC = (String) vType.get(0);
                if ((!nameC.equals("OrderedSet")) && (!nameC.equals("Sequence"))) throw new Exception("Bad type: the argument in a 'first' operation must be OrderedSet or Sequence");
                subType = (Integer) vType.get(1);
                types[dataPosition] = subType;
            } else {
                throw new Exception("Bad type: the argument in a 'first' operation must be a collection");
            }
        }
    }

    /**
     * Replaces an OrderedSet or Sequence on top of the stack with its element type. The stack
     * depth is unchanged.
     */
    private void checkTypeLast() throws Exception {
        int typeC = types[dataPosition];

        int subType = -1;

        if (typeC < 0) {
            throw new Exception("Bad type: the argument in a 'last' operation must be a collection");
        } else {
            Object oType = dataBaseTypes.get(typeC);
            if (typeC >= otherStart) {
                Vector vType = (Vector) oType;
                String nameC = (String) vType.get(0);
                if ((!nameC.equals("OrderedSet")) && (!nameC.equals("Sequence")))
                    throw new Exception("Bad type: the argument in a 'last' operation must be OrderedSet or Sequence");
                subType = (Integer) vType.get(1);
                types[dataPosition] = subType;
            } else {
                throw new Exception("Bad type: the argument in a 'last' operation must be a collection");
            }
        }
    }
}
