package core;
import core.tree.Node;
import java.util.Vector;

/**
 * Static type checker working on a stack of type codes. Binary checks read the top two slots, and
 * each replaces them with one result slot at the lower position.
 */
class Evaluator {
    /**
     * Codes 0–3 are basic types, and codes from 4 up to enumStart-1 are classes.
     */
    int enumStart;
    /**
     * Codes at or above otherStart index composite entries in dataBaseTypes. Each entry is a
     * Vector whose item 0 is the kind name and item 1 the element type code.
     */
    int otherStart;
    /**
     * Indexed by type code. Composite entries are Vectors as described above.
     */
    private Vector dataBaseTypes; 
    /**
     * Display names by type code, used only in error messages here.
     */
    private Vector<String> dataBaseNameTypes;

    // the associated to "OclType" type. "OclType" is a special type defined in the language
    int oclTypeValue = 0;

    /**
     * Stack of type codes, with the top at dataPosition. Negative values are OclType codes
     * produced by checkTypeOclType.
     */
    private int[] types;

    /**
     * Parallel to types: one ambiguity marker per stack slot, read through isAmbiguous and reset
     * to false once an operand's interpretation is fixed.
     */
    private Object[] ambiguous;
    /**
     * The node being checked. Set literals read their element count from its operation info.
     */
    private Node position;
    /**
     * Index of the top of the stack. Binary checks require at least two filled slots, at
     * dataPosition-1 and dataPosition.
     */
    private int dataPosition;

    /**
     * Several checks compare these with == against names read from dataBaseTypes, so they must be
     * the very String instances stored there.
     */
    private String sSet; 
    private String sBag; 
    private String sOrderedSet; 
    private String sTuple; 

    // the static type checker when it finds a set collection must check that the 
    // operator (intersection) has two collections in the stack
    private void checkTypeIntersection() throws Exception {
    // First operand is one below the top, second is the top.
    int typeCollection1 = types[dataPosition - 1];
    int typeCollection2 = types[dataPosition];

    // subtypes of the two collections
    int subTypeC1 = -1;
    int subTypeC2 = -1;

    // we want control if one of the two arguments are sets
    boolean somethingIsSet = false;

        // the first collection
            // it is a collection
            if (typeCollection1 < 0) {
            // A negative code here is an OclType value, not a type of data, and cannot be a
            // collection.
            throw new Exception(
                "Bad type: the first argument in an '" +
                "intersection" + "' operation must be a collection");
            }
            if (typeCollection2 < 0) {
            throw new Exception(
                "Bad type: the second argument in an '" +
                "intersection" + "' operation must be a collection");
            }

            // then it is a collection ( Set, Bag, OrderedSet, Sequence or Tuple )
                // it can not be tuple, sequence or OrderedSet
        Object oTypeCollection1 = dataBaseTypes.get(typeCollection1);
                // Only composite entries carry a kind name and element type. Lower codes go to the
                // ambiguity branch below.
                if (typeCollection1 >= otherStart) {
                  String nameType = (String)(((Vector) oTypeCollection1).get(0));
                    if (nameType==sTuple) {
                    throw new Exception(
                    "Bad type: the first argument in an '" +
                    "intersection" + "' operation can not be Tuple");
            }
                    if (nameType.equals("Sequence")) {
                    throw new Exception(
                    "Bad type: the first argument in an '" +
              "intersection" + "' operation can not be Sequence");
                    }
                    if (nameType.equals("OrderedSet")) {
                    throw new Exception(
                        "Bad type: the first argument in an '" +
                    "intersection" + "' operation can not be OrderedSet");
                    }
                    // if the combination is bag & set then result in the association must be set
                if (nameType.equals("Set")) {
                somethingIsSet = true;
                }
                    // else it could be a set or bag
                    subTypeC1 = (Integer) (((Vector) oTypeCollection1).get(1));
                }
                else {
            // we control the possibility of ambiguity in the subtype
                if (!isAmbiguous(ambiguous[dataPosition-1])) {
                throw new Exception(
                "Bad type: the first argument in an '" +
                "intersection" +
                "' operation must be a collection");
            }
            ambiguous[dataPosition-1] = false;
            // The scalar's own type becomes the element type of the implied Set.
            subTypeC1 = typeCollection1;

            // we have set
            somethingIsSet = true;
                }

            // for the second collection
        Object oTypeCollection2 = dataBaseTypes.get(typeCollection2);
                if (typeCollection2 >= otherStart) {
                  String nameType = (String)((Vector) oTypeCollection2).get(0);

                    // it can not be tuple, sequence or OrderedSet
                    if (nameType.equals("Tuple")) {
                    throw new Exception(
                "Bad type: the second argument in an '" +
                "intersection" + "' operation can not be Tuple");
            }
                    if (nameType.equals("Sequence")) {
                    throw new Exception(
                "Bad type: the second argument in an '" +
                "intersection" + "' operation can not be Sequence");
                    }
                    if (nameType.equals("OrderedSet")) {
                    throw new Exception(
                     "Bad type: the second argument in an '" +
                "intersection" + "' operation can not be OrderedSet");
                    }

                    // there is a bag and a set, then the result in the association must be set
                if (nameType.equals("Set")) {
                somethingIsSet = true;
                }
                    // else it could be a set or bag
                    subTypeC2 = (Integer) (((Vector) oTypeCollection2).get(1));
                }
                else {
            // as before but for the second element of the operation
                if (!isAmbiguous(ambiguous[dataPosition])) {
                throw new Exception(
                "Bad type: the second argument in an '" +
                "intersection" +
                "' operation must be a collection");
            }
            ambiguous[dataPosition] = false;
            subTypeC2 = typeCollection2;

            // we have set
            somethingIsSet = true;

                }



        // then the two collections can be Set or Bag
            // we must create a type Set or Bag with the superType or subType of the type
        int commonType = conformTo(subTypeC1,subTypeC2);

        // the common type must be conformant between the two
            if (commonType == -1) {
            throw new Exception(
            "Bad type: the first collection contains elements which its type '" +
            this.getNameType(subTypeC1) +
            "' is distinct than the type of the elements which are contained in the second collection '" +
            this.getNameType(subTypeC2) +
            "' in an '" +
            "intersection" + "' operation");
            }


            // the result
        // we must create or locate the new type (Bag or Set)
            // set the type of the result on the position of the first element
        dataPosition--;
        int[] elements = new int[1];
        elements[0] = commonType;
            // The result is Set if either operand is a Set (or an ambiguous scalar treated as
            // one), otherwise Bag. Its element type is the conforming type of the two.
            if (somethingIsSet) {
            types[dataPosition] = setType("Set",elements,null);
                }
            else {
            types[dataPosition] = setType("Bag",elements,null);
            }

    }

    // the static type checker when it finds a set collection must check that the 
    // operator (symmetricDifference) has two collections in the stack
    // It is a strict operation, then the two collections must be sets and the correct ambiguity
    private void checkTypeSymmetricDifference() throws Exception {
        int typeCollection1 = types[dataPosition - 1];
    int typeCollection2 = types[dataPosition];

    // subtypes of the two collections
    int subType1 = -1;
    int subType2 = -1;

    // we can not have surprises
    if (typeCollection1<0) {
    throw new Exception(
    "Bad type: the first argument in a '" +
    "symmetricDifference" + "' operation must be a collection");
    }

    if (typeCollection2<0) {
    throw new Exception(
    "Bad type: the second argument in a '" +
    "symmetricDifference" + "' operation must be a collection");
    }


    // we compute the elements conforme to the rules and check the result
    // the first argument
        // if it is ambiguous, then it must be correct the second set, else give error
        // the argument must be a set then so must be the constant, then we modify
        // the typeCollection1 to the type associated to "set of constant"
        // or we must check the sub type of the first collection
        Object oTypeCollection = dataBaseTypes.get(typeCollection1);
        if (typeCollection1 >= otherStart) {

            // we must check that the type constitutes a set
          String nameType = (String)((Vector) oTypeCollection).get(0);

        // the sub type of the first collection
          subType1 = (Integer)((Vector) oTypeCollection).get(1);
        // symmetricDifference is strict: only Set operands are accepted, so Bag is rejected here,
        // unlike in union and intersection.
        if (!(nameType.equals("Set"))) {
            throw new Exception(
            "Bad type: the first argument in a '" +
            "symmetricDifference" + "' operation must be Set");
            }
        }
        else {

            // we must check the consistency of the ambiguous
            if (!isAmbiguous(ambiguous[dataPosition-1])) {
            throw new Exception(
            "Bad type: the first argument in a '" +
            "symmetricDifference" +
            "' operation must be a collection");
            }
            ambiguous[dataPosition-1] = false;
            subType1= typeCollection1;
            int[] elements = new int[1];
            elements[0] = subType1;
            // The scalar is rewritten as Set(itsType) so later checks see a proper Set type code.
            typeCollection1 = setType("Set",elements,null);
        }


    // the second argument
    // the same as before
        oTypeCollection = dataBaseTypes.get(typeCollection2);
        if (typeCollection2 >= otherStart) {
            // we must verify that it is a set
          String nameType = (String)((Vector)oTypeCollection).get(0);
        // and its sub-type
          subType2 = (Integer)((Vector)oTypeCollection).get(1);
        if (!(nameType.equals("Set"))) {
            throw new Exception(
            "Bad type: the second argument in a '" +
            "symmetricDifference" + "' operation must be Set");
            }
        }
        else {
            if (!isAmbiguous(ambiguous[dataPosition])) {
            throw new Exception(
            "Bad type: the second argument in a '" +
            "symmetricDifference" +
            "' operation must be a collection");
            }
            ambiguous[dataPosition] = false;
            subType2 = typeCollection2;
            int[] elements = new int[1];
            elements[0] = subType2;
            typeCollection2 = setType("Set",elements,null);
        }

    // they are sets and its sub types must conform
        int commonType = conformTo(subType1,subType2);
        // -1 from conformTo means neither element type conforms to the other.
        if (commonType==-1) { 
        throw new Exception(
        "Bad type: The types of the elements of the two collections in a '" +
        "symmetricDifference" +
        "' operation must be the same or the one is sub type of the second or the one must be super type of the second");
        }


    // we must create or locate the new type (Set)
    // set the type of the result on the position of the first element
    dataPosition--;
    int[] elements = new int[1];
    elements[0] = commonType;
    types[dataPosition] = setType("Set",elements,null);
    }

    // the static type checker when it finds a set collection must check that the 
    // operator (union) has two collections in the stack
    private void checkTypeUnion() throws Exception {
        int typeCollection1 = types[dataPosition - 1];
    int typeCollection2 = types[dataPosition];

    // In this method dataPosition is lowered before the operands are checked, so from here on the
    // first operand sits at dataPosition and the second at dataPosition+1. The result overwrites
    // the first.
    dataPosition--;

    // subtypes of the two collections
    int subType1 = -1, subType2=-1;

    String nameC1 = null, nameC2 = null;

    // we can not have surprises
    if (typeCollection1<0) {
    throw new Exception(
    "Bad type: the first argument in an '" +
    "union" + "' operation must be a collection");
    }

    if (typeCollection2<0) {
    throw new Exception(
    "Bad type: the second argument in an '" +
    "union" + "' operation must be a collection");
    }


    // we compute the elements conforme to the rules and check the result
    // the first argument
        // if it is ambiguous, then it must be correct the second set, else give error
        // the argument must be a set then so must be the constant, then we modify
        // the typeCollection1 to the type associated to "set of constant"
        // or we must check the sub type of the first collection
        Object oTypeCollection = dataBaseTypes.get(typeCollection1);
        if (typeCollection1 >= otherStart) {

            // we must check that the type constitutes a set or a bag
          nameC1 = (String)((Vector) oTypeCollection).get(0);
        
        if ((!nameC1.equals("Set")) && 
            (!nameC1.equals("Bag"))) {
            throw new Exception(
            "Bad type: the first argument in an '" +
            "union" + "' operation must be Set or Bag");
            }
        // the sub type of the first collection
          subType1 = (Integer)((Vector) oTypeCollection).get(1);
        }
        else {

            // we must check the consistency of the ambiguous
            if (!isAmbiguous(ambiguous[dataPosition])) {
            throw new Exception(
            "Bad type: the first argument in an '" +
            "union" +
            "' operation must be a collection");
            }
            ambiguous[dataPosition] = false;
            subType1= typeCollection1;
            int[] elements = new int[1];
            elements[0] = subType1;
            // An ambiguous scalar is taken as a Set of its type. It therefore only pushes the
            // result to Bag when the other operand is a Bag.
            typeCollection1 = setType("Set",elements,null);
            nameC1 = "Set";
        }


    // the second argument
    // the same as before
        oTypeCollection = dataBaseTypes.get(typeCollection2);
        if (typeCollection2 >= otherStart) {
            // we must verify that it is a set or a bag
          nameC2 = (String)((Vector)oTypeCollection).get(0);
        if ((!nameC2.equals("Set")) && 
            (!nameC2.equals("Bag"))) {
            throw new Exception(
            "Bad type: the second argument in an '" +
            "union" + "' operation must be Set or Bag");
            }
        // and its sub-type
          subType2 = (Integer)((Vector)oTypeCollection).get(1);
        }
        else {
            if (!isAmbiguous(ambiguous[dataPosition+1])) {
            throw new Exception(
            "Bad type: the second argument in an '" +
            "union" +
            "' operation must be a collection");
            }
            ambiguous[dataPosition+1] = false;
            subType2 = typeCollection2;
            int[] elements = new int[1];
            elements[0] = subType2;
            typeCollection2 = setType("Set",elements,null);
            nameC2 = "Set";
        }

    // they are collections and its sub types must conform
        int commonType = conformTo(subType1,subType2);
        if (commonType==-1) { 
        throw new Exception(
        "Bad type: The types of the elements of the two collections in an '" +
        "union" +
        "' operation must be the same or the one is sub type of the second or the one must be super type of the second");
        }


    // we must create or locate the new type (Set or Bag)
    // set the type of the result on the position of the first element
    int[] elements = new int[1];
    elements[0] = commonType;
    // Set only when both sides are Set. A single Bag makes the union a Bag.
    if ((nameC1.equals("Set")) && 
        (nameC2.equals("Set"))) {
        types[dataPosition] = setType("Set",elements,null);
        }
    else {
        types[dataPosition] = setType("Bag",elements,null);
    }
    }

    // the static type checker when it finds a set collection must check that the 
    // operator (product) has two collections in the stack
    private void checkTypeProduct() throws Exception {
        int typeCollection1 = types[dataPosition - 1];
    int typeCollection2 = types[dataPosition];

    // some names of the collections
    String nameType1=null, nameType2=null;

    // subtypes of the two collections
    int subTypeC1 = -1;
    int subTypeC2 = -1;

    if (typeCollection1<0) {
    throw new Exception(
    "Bad type: the first argument in a '" +
    "product" + "' operation must be a collection");
    }

    if (typeCollection2<0) {
    throw new Exception(
    "Bad type: the second argument in a '" +
    "product" + "' operation must be a collection");
    }


    // we compute the elements conforme to the rules and check the result
    // the first argument
        // if it is ambiguous, then it must be correct the second set, else give error
        // the argument must be a set then so must be the constant, then we modify
        // the typeCollection1 to the type associated to "set of constant"
        // or we must check the sub type of the first collection
        Object oTypeCollection1 = dataBaseTypes.get(typeCollection1);
        if (typeCollection1 >= otherStart) {
            // we must verify its collection type
          nameType1 = (String)(((Vector) oTypeCollection1).get(0));

            // and it can not be tuple
        if (nameType1==sTuple) {
                throw new Exception(
                "Bad type: the first argument in a '" +
                 "product" + "' operation can not be Tuple");
            }

        // the sub type of the first collection
          subTypeC1 = (Integer)(((Vector) oTypeCollection1).get(1));
        }
        else {

        // we must check the consistency of the ambiguous
        if (!isAmbiguous(ambiguous[dataPosition-1])) {
            throw new Exception(
            "Bad type: the first argument in a '" +
            "product" +
            "' operation must be a collection");
        }
        ambiguous[dataPosition-1] = false;
        subTypeC1= typeCollection1;
        int[] elements = new int[1];
        elements[0] = subTypeC1;
        typeCollection1 = setType("Set",elements,null);
        nameType1 = "Set";
        }


    // for the second collection
    // the same as before
        Object oTypeCollection2 = dataBaseTypes.get(typeCollection2);
        if (typeCollection2 >= otherStart) {
            // we must verify its collection type
          nameType2 = (String)(((Vector) oTypeCollection2).get(0));

        // it can not be tuple
        if (nameType2==sTuple) {
                throw new Exception(
                "Bad type: the second argument in a '" +
                "product" + "' operation can not be Tuple");
            }

        // and its sub-type
          subTypeC2 = (Integer)(((Vector) oTypeCollection2).get(1));
        }
        else {
            if (!isAmbiguous(ambiguous[dataPosition])) {
            throw new Exception(
            "Bad type: the second argument in a '" +
            "product" +
            "' operation must be a collection");
            }
        ambiguous[dataPosition] = false;
        subTypeC2 = typeCollection2;
        int[] elements = new int[1];
        elements[0] = subTypeC2;
        typeCollection2 = setType("Set",elements,null);
        nameType2 = "Set";
        }

        // Both operands are consumed, and the result goes to the first operand's slot.
        dataPosition--;

        // the basic type is a Tuple
    // we must create or locate the type Tuple
    int[] elements = new int[2];
    elements[0] = subTypeC1;
    elements[1] = subTypeC2;
    String[] nameElements = new String[2];
        nameElements[0] = "first";
        nameElements[1] = "second";
    int tupleType = setType("Tuple", elements, nameElements);

    // we must create or locate the new type (Bag, Set, ...)
    // set the type of the result on the position of the first element
    elements = new int[1];
    elements[0] = tupleType;

    // Result kind table: Set×Set gives Set, any mix of Set and Bag gives Bag,
    // OrderedSet×OrderedSet gives OrderedSet, and any mix of OrderedSet and Sequence gives
    // Sequence. A mix across the two families, such as Set×Sequence, reaches the error at the end.
    if ((nameType1.equals("Set")) && 
        (nameType2.equals("Set"))) {
        types[dataPosition] = setType("Set",elements,null);
        }
    else if (((nameType1.equals("Set")) && (nameType2.equals("Bag"))) ||
        ((nameType1.equals("Bag")) && (nameType2.equals("Set"))) ||
        ((nameType1.equals("Bag")) && (nameType2.equals("Bag")))) {
            types[dataPosition] = setType("Bag",elements,null);
        }
    else if ((nameType1.equals("OrderedSet")) && 
         (nameType2.equals("OrderedSet"))) {
            types[dataPosition] = setType("OrderedSet",elements,null);
        }
    else if (((nameType1.equals("OrderedSet")) && (nameType2.equals("Sequence"))) ||
         ((nameType1.equals("Sequence")) && (nameType2.equals("OrderedSet"))) ||
         ((nameType1.equals("Sequence")) && (nameType2.equals("Sequence")))) {
        types[dataPosition] = setType("Sequence",elements,null);
    }
    else {
        throw new Exception(
        "Bad type: incompatible types in a '" +
        "product" + "' operation: '" +
        dataBaseNameTypes.get(typeCollection1) +
        "' & '" +
        dataBaseNameTypes.get(typeCollection2) +
        "'");
    }
    }

    private void checkTypeIsKindOf() throws Exception {
    int typeArgument = types[dataPosition];
        int typeElement = types[dataPosition - 1];

    // Both flags are cleared: neither operand may be reinterpreted as a set later.
    ambiguous[dataPosition] = false;
    ambiguous[dataPosition - 1] = false;

    dataPosition--;

    // it is a type or ocl type
    if ((typeArgument!=-1) && (typeArgument!=-2)) {
        throw new Exception(
            "Bad type: the type of the second argument in an '" +
            "oclIsKindOf" +
            "' expression must be BasicType or OclType");
    }

    // Shape of the result: a composite that is Set or Bag gives Bag(1), and any other collection
    // gives Sequence(1). A tuple or non-composite element gives the plain type 1, which the
    // comment below calls boolean.
    if (typeElement >= otherStart) {
        // the type of the element can be Set, Bag, Sequence
        // or a tuple
        Vector vTypeElement = (Vector)(dataBaseTypes.get(typeElement));
        String nameTypeElement = (String) (vTypeElement.get(0));
        if (nameTypeElement==sTuple) {
                types[dataPosition] = 1;
            }
            else if ((nameTypeElement==sSet) || (nameTypeElement==sBag)) {
                int[] elements = new int[1];
                elements[0] = 1;
            types[dataPosition] = setType("Bag",elements,null);
            }
            else {
                int[] elements = new int[1];
                elements[0] = 1;
            types[dataPosition] = setType("Sequence",elements,null);
            }
    }
    else {
        // for the base types the result is always boolean
        types[dataPosition] = 1;

    }
    }
    private void checkTypeIsTypeOf() throws Exception {
    int typeArgument = types[dataPosition];
        int typeElement = types[dataPosition - 1];

    ambiguous[dataPosition] = false;
    ambiguous[dataPosition - 1] = false;

    dataPosition--;

    // it is a type or ocl type
    if ((typeArgument!=-1) && (typeArgument!=-2)) {
        throw new Exception(
            "Bad type: the type of the second argument in an '" +
            "oclIsTypeOf" +
            "' expression must be BasicType or OclType");
    }

    // Same result shape as oclIsKindOf. The two checks differ only in the operation name used in
    // messages.
    if (typeElement >= otherStart) {
        // the type of the element can be Set, Bag, Sequence
        // or a tuple
        Vector vTypeElement = (Vector)(dataBaseTypes.get(typeElement));
        String nameTypeElement = (String) (vTypeElement.get(0));
        if (nameTypeElement==sTuple) {
                types[dataPosition] = 1;
            }
            else if ((nameTypeElement==sSet) || (nameTypeElement==sBag)) {
                int[] elements = new int[1];
                elements[0] = 1;
            types[dataPosition] = setType("Bag",elements,null);
            }
            else {
                int[] elements = new int[1];
                elements[0] = 1;
            types[dataPosition] = setType("Sequence",elements,null);
            }
    }
    else {
        // for the base types the result is always boolean
        types[dataPosition] = 1;

    }
    }



    // the type checker for 'oclAsType'
    private void checkTypeAsType() throws Exception {
    int typeObject = types[dataPosition - 1];
    // the type of the expected type must be an ocltype
    int typeOfType = types[dataPosition];

        // Only the type argument's flag is cleared. The object slot keeps its marker and receives
        // the result after the decrement.
        ambiguous[dataPosition] = false;

    dataPosition--;

    // Only the class code -1 from checkTypeOclType is allowed. Basic types (-2) and collection
    // codes are rejected.
    if (typeOfType!=-1) {
        throw new Exception(
            "Bad type: the type of the second argument in an '" +
            "oclAsType" +
            "' expression must be OclType");
    }
    // the first argument must be a class or a collection of a class
    if ((typeObject>3) && (typeObject<enumStart)) {
        // a class: the result is the type associated to OclType
        types[dataPosition] = dataBaseTypes.indexOf(oclTypeValue);
    }
    else {
        // Below otherStart the operand is neither a class nor a composite, so it cannot be cast.
        if (typeObject < otherStart) {
            throw new Exception(
                "Bad type: the type of the first argument in an '" +
                "oclAsType" +
                "' expression must be a class");
        }
        Vector vTypeObject = (Vector)(dataBaseTypes.get(typeObject));
        String nameTypeObject = (String) (vTypeObject.get(0));
        if (nameTypeObject==sTuple) {
            throw new Exception(
                "Bad type: the type of the first argument in an '" +
                "oclAsType" +
                "' expression must be a class");
        }
        // the elements of the collection must be of a class type
        int baseTypeObject = (Integer) (vTypeObject.get(1));
        // The element type of the collection must itself be a class code, between 4 and
        // enumStart-1.
        if ((baseTypeObject <= 3) || (baseTypeObject >= enumStart)) {
            throw new Exception(
                "Bad type: the type of the first argument in an '" +
                "oclAsType" +
                "' expression must be a class");
        }
        int[] elements = new int[1];
        elements[0] = dataBaseTypes.indexOf(oclTypeValue);

        // the same kind of collection with elements of the OclType type
        if (nameTypeObject==sSet) {
            types[dataPosition] = setType("Set",elements,null);
        }
        else if (nameTypeObject==sBag) {
            types[dataPosition] = setType("Bag",elements,null);
        }
        else if (nameTypeObject==sOrderedSet) {
            types[dataPosition] = setType("OrderedSet",elements,null);
        }
        else {
            types[dataPosition] = setType("Sequence",elements,null);
        }

    }
    }

    // maps the type on the top of the stack to its OclType code:
    // -2 basic type, -1 class, -3 Set, -4 Bag, -5 Sequence, -6 Tuple, -7 OrderedSet
    private void checkTypeOclType() throws Exception {
    // Replaces the top type code in place. The stack depth does not change.
    int type = types[dataPosition];

    ambiguous[dataPosition] = false;

    int typeOfType = -1;
    // Negative codes are already OclType codes and pass through unchanged, so applying this check
    // twice gives the same value.
    if (type>=0) {
        // a basic type is ocl type
        if (type<=3) {
        // Codes 0–3 are basic types and all map to -2.
        typeOfType = -2;
        }
        else {
            // a reference of the totality of ocltypes
        // or a type from a collection
        Object oType = dataBaseTypes.get(type);
        // Only composites (at or above otherStart) get a collection or tuple code. Codes from 4 up
        // to otherStart-1 all map to -1.
        if (type >= otherStart) {
        // it can be a collection or can be tuple
        Vector vType = (Vector)oType;
            String nameType = (String)(vType.get(0));
        if (nameType.equals("Set")) {
            typeOfType = -3;
        }
        else
        if (nameType.equals("Bag")) {
            typeOfType = -4;
        }
        if (nameType.equals("Sequence")) {
                typeOfType = -5;
        }
        else
        if (nameType.equals("Tuple")) {
            typeOfType = -6;
        }
        else
        if (nameType.equals("OrderedSet")) {
            typeOfType = -7;
        }
        }
        else {
        typeOfType = -1;
        }
        }
    }
    else {
        typeOfType = type;
    }
    types[dataPosition] = typeOfType;    

    }

    // control for 'Set'
    // it is a set of different elements in a collection
    private void checkTypeSet() throws Exception {
    Object[] info=position.getInfoOperation();
    int numElements=((Integer)info[0]).intValue();

// info[0] is the element count of the literal. -1 selects the range form, whose two bounds must
// both be Integer.
if (numElements!=-1) {
    int commonType = types[dataPosition];
    Object commonAmbiguity = ambiguous[dataPosition];
    boolean typeCorrect = true;
    // Folds conformTo from the top of the stack downward over the other numElements-1 slots. With
    // dataPosition 7 and three elements it compares 7 with 6, then the result with 5. If any step
    // gives -1 the fold stops.
    for (int i=dataPosition-1;i>(dataPosition-numElements);i--) {
    commonType = conformTo (commonType,types[i]);

    // then the type is not correct, it can be because there is some ambiguous
    // on the types of the operators
    if (commonType==-1) {
        typeCorrect=false;
        break;
    }
    }

    // On a failed fold, every ambiguous operand is rewrapped as Set of its own type and the fold
    // is repeated once. A second failure is reported as an error.
    if (!typeCorrect) {
        for (int i=dataPosition;i>(dataPosition-numElements);i--) {
        if (isAmbiguous(ambiguous[i])) {
                int[] elements = new int[1];
                elements[0] = types[i];
                types[i] = setType("Set",elements,null);
        }
        }

        // an we will verify if now the types are correct
        typeCorrect = true;
        commonType = types[dataPosition];
        commonAmbiguity = ambiguous[dataPosition];
        for (int i=dataPosition-1;i>(dataPosition-numElements);i--) {
        commonType = conformTo (commonType,types[i]);

            // then the type is not correct, it can be because there is some ambiguous
            // on the types of the operators
            if (commonType==-1) {
            typeCorrect=false;
            break;
        }
        }
    }

    if (typeCorrect) {
    for (int i=dataPosition;i>(dataPosition-numElements);i--) {
        ambiguous[i] = false;
    }

    // Collapses the numElements slots into one. For example 7 - 3 + 1 = 5, so slot 5 receives
    // Set(commonType) and slots 6 and 7 are abandoned.
    dataPosition = dataPosition - numElements + 1;
    // return the type Set(commontType)
    // we must create or locate the new type 
    int[] elems = new int[1];
    elems[0] = commonType;
    types[dataPosition] = setType("Set",elems, null);
    }
    else {
    // not correct types and the operands non ambiguous
    throw new Exception(
    "Bad type: There must be conformance type between the types of the elements of a '" + 
    "Set" + "' collection");
    }
}
else {
    int typeUpperBound = types[dataPosition];
    // Both bounds are checked to be Integer, code 0, before the range is accepted.
    int typeLowerBound = types[dataPosition];

    if (typeUpperBound!=0) {
        // 0 is the type associated to Integer
      throw new Exception(
      "Bad type: the type of the upper bound in a '" + 
      "Set" + "' collection must be Integer");
    }
    if (typeLowerBound!=0) {
        // 0 is the type associated to Integer
      throw new Exception(
      "Bad type: the type of the lower bound in a '" + 
      "Set" + "' collection must be Integer");
    }

    // return the type Set(Integer)
    // we must create or locate the new type (Set)
    dataPosition--;
    int[] elems = new int[1];
    elems[0] = 0;
    types[dataPosition] = setType("Set",elems,null);
}
    }

    // version II. All the elements with ambiguity are compatible without the need of the
    // conversion of the elements
    private void checkTypeSetII() throws Exception {
    Object[] info=position.getInfoOperation();
    int numElements=((Integer)info[0]).intValue();

    // if it has more than one element, the operation is with a set of constants
    if (numElements!=-1) {
    int commonType = types[dataPosition];
    Object commonAmbiguity = ambiguous[dataPosition];
    boolean typeCorrect = true;
    for (int i=dataPosition-1;i>(dataPosition-numElements);i--) {
        // the new function by search the super class
        Object[] commonInfo = checkConformToWithAmbiguity(commonType,types[i], ambiguous[i+1], ambiguous[i]);
        commonType=((Integer)commonInfo[0]).intValue();
        commonAmbiguity = commonInfo[1];
            if (commonType==-1) {
            typeCorrect=false;
            break;
        }
    }

    if (typeCorrect) {
    for (int i=dataPosition;i>(dataPosition-numElements);i--) {
        ambiguous[i] = false;
    }
    dataPosition = dataPosition - numElements + 1;
    // return the type Set(commontType)
    // we must create or locate the new type 
    int[] elems = new int[1];
    elems[0] = commonType;
    types[dataPosition] = setType("Set",elems, null);
        // Unlike checkTypeSet, the result slot keeps the ambiguity computed by the fold. Elements
        // are never rewrapped as sets here.
        ambiguous[dataPosition] = commonAmbiguity;
    }
    else {
    // not correct types and the operands non ambiguous
    throw new Exception(
    "Bad type: There must be conformance type between the types of the elements of a '" + 
    "Set" + "' collection");
    }
    }
    else {
    int typeUpperBound = types[dataPosition];
    int typeLowerBound = types[dataPosition];

    if (typeUpperBound!=0) {
        // 0 is the type associated to Integer
      throw new Exception(
      "Bad type: the type of the upper bound in a '" + 
      "Set" + "' collection must be Integer");
    }
    if (typeLowerBound!=0) {
        // 0 is the type associated to Integer
      throw new Exception(
      "Bad type: the type of the lower bound in a '" + 
      "Set" + "' collection must be Integer");
    }

    // return the type Set(Integer)
    // we must create or locate the new type (Set)
    dataPosition--;
    int[] elems = new int[1];
    elems[0] = 0;
    types[dataPosition] = setType("Set",elems,null);
    }
    }


} //class Evaluator
