package core;

import java.util.Vector;

/**
 * Stack evaluator in which domain, types and ambiguous are parallel arrays indexed by
 * dataPosition. A collection value is an Object[] whose slot 0 holds the element count as an
 * Integer, with the elements at 1..count, so every loop runs from 1 to that count. Each entry of
 * dataBaseTypes is a Vector with the type name at 0 and the element type index at 1.
 */
class Evaluator {

    // tipo que identifica el inicio de los tipos no builtin en dataBaseTypes

    int otherStart;
    // base de datos de tipos
    private Vector dataBaseTypes;

    //base de datos de tipos que se usa para navegar de un tipo a una colección de ese tipo
    private Vector dataBaseLinkTypes;

    // resultado global de la evaluación
    private Object result;
    //dominio de la fórmula
    private Object[] domain;
    // tipos asociados a las expresiones
    private int[] types;
    //ambiguousidad de los valores asociados a las expresiones
    private Object[] ambiguous;
    /**
     * Top of the stack. An operation with n operands reads dataPosition-(n-1) through dataPosition
     * and leaves its result in the lowest of those slots. For example, substring at 7 reads 5, 6
     * and 7 and ends with dataPosition at 5.
     */
    private int dataPosition;
    // textos convencionales
    private String sSet;
    /**
     * The string operations match sSet and sBag by reference, so type names must share these
     * instances to be recognised there.
     */
    private String sBag;


    /**
     * Evaluación de expresiones que involucran strings.
     **/

    // Operaciones sobre strings.

    private void evaluateSubString() throws Exception {
        // Type 2 marks a single String, and any other type is handled as a collection whose
        // elements are Strings. Indices are 1-based and inclusive: start 2 and end 4 on "abcdef"
        // give substring(1, 4), which is "bcd".
        Object object = domain[dataPosition - 2];
        int type = types[dataPosition - 2];
        int start = (Integer) domain[dataPosition - 1];
        int end = (Integer) domain[dataPosition];
        ambiguous[dataPosition - 2] = false;
        ambiguous[dataPosition - 1] = false;
        ambiguous[dataPosition] = false;
        // All three slots are popped before the checks below. When one of them throws,
        // dataPosition already points at the string operand.
        dataPosition -= 2;
        if (start <= 0)
            throw new Exception("Malformed: The value of the start index argument in a 'substring' expression must be mayor than zero");
        if (end < start)
            throw new Exception("Malformed: The value of the end index argument in a 'substring' expression must be mayor or equals the value of the start index argument");
        if (type != 2) {
            Vector vType = (Vector) dataBaseTypes.get(type);
            String nameType = (String) vType.get(0);
            // The names are compared by reference, so this branch is taken only when the stored
            // name is the same instance as sSet or sBag. An equal but distinct String falls
            // through to slot 3 of link entry 2.
            if ((nameType == sSet) || (nameType == sBag))
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(2))[1];
            else
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(2))[3];
            // Each element is replaced in the operand array itself. An empty collection only has
            // its type changed.
            Object[] collection = (Object[]) object;
            int size = ((Integer) collection[0]).intValue();
            for (int i = 1; i <= size; i++) {
                String string = (String) collection[i];
                if (start > string.length())
                    throw new Exception("Malformed: The value of the start index argument in a 'substring' expression must be menor or equals than the length of the string");
                if (end > string.length())
                    throw new Exception("Malformed: The value of the end index argument in a 'substring' expression must be menor or equals than the length of the string");
                collection[i] = string.substring(start - 1, end);
            }
            domain[dataPosition] = collection;
        }
        else {
            String string = (String) object;
            if (start > string.length())
                throw new Exception("Malformed: The value of the start index argument in a 'substring' expression must be menor or equals than the length of the string");
            if (end > string.length())
                throw new Exception("Malformed: The value of the end index argument in a 'substring' expression must be menor or equals than the length of the string");
            domain[dataPosition] = string.substring(start - 1, end);
            types[dataPosition] = 2;
        }
    }

    /**
     * A single String keeps type 2. A collection is rewritten in place and retyped through link
     * entry 2, slot 1 for Set or Bag and slot 3 otherwise.
     */
    private void evaluateToUpperCase() {
        Object object = domain[dataPosition];
        int type = types[dataPosition];
        ambiguous[dataPosition] = false;
        if (type != 2) {
            Vector vType = (Vector) dataBaseTypes.get(type);
            String nameType = (String) vType.get(0);
            if ((nameType == sSet) || (nameType == sBag))
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(2))[1];
            else
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(2))[3];
            Object[] collection = (Object[]) object;
            int size = ((Integer) collection[0]).intValue();
            for (int i = 1; i <= size; i++) {
                String string = (String) collection[i];
                collection[i] = string.toUpperCase();
            }
            domain[dataPosition] = collection;
        }
        else {
            String string = (String) object;
            domain[dataPosition] = string.toUpperCase();
        }
    }

    /**
     * Same layout as toUpperCase: a single String keeps type 2, and a collection is changed in
     * place and retyped through link entry 2.
     */
    private void evaluateToLowerCase() {
        Object object = domain[dataPosition];
        int type = types[dataPosition];
        ambiguous[dataPosition] = false;
        if (type != 2) {
            Vector vType = (Vector) dataBaseTypes.get(type);
            String nameType = (String) vType.get(0);
            if ((nameType == sSet) || (nameType == sBag))
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(2))[1];
            else
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(2))[3];
            Object[] collection = (Object[]) object;
            int size = ((Integer) collection[0]).intValue();
            for (int i = 1; i <= size; i++) {
                String string = (String) collection[i];
                collection[i] = string.toLowerCase();
            }
            domain[dataPosition] = collection;
        }
        else {
            String string = (String) object;
            domain[dataPosition] = string.toLowerCase();
        }
    }

    /**
     * A single String becomes an Integer with type 0. A collection is retyped through link entry 0
     * and holds Integers afterwards, so [2,"ab","xyz"] becomes [2,2,3].
     */
    private void evaluateSizeString() {
        Object object = domain[dataPosition];
        int type = types[dataPosition];
        ambiguous[dataPosition] = false;
        if (type != 2) {
            Vector vType = (Vector) dataBaseTypes.get(type);
            String nameType = (String) vType.get(0);
            if ((nameType == sSet) || (nameType == sBag))
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(0))[1];
            else
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(0))[3];
            Object[] collection = (Object[]) object;
            int size = ((Integer) collection[0]).intValue();
            for (int i = 1; i <= size; i++) {
                String string = (String) collection[i];
                collection[i] = string.length();
            }
            domain[dataPosition] = collection;
        }
        else {
            String string = (String) object;
            types[dataPosition] = 0;
            domain[dataPosition] = string.length();
        }
    }

    /**
     * Only the left operand may be a collection, and the right one is always cast to String and
     * appended to each element. With a single String the type slot keeps its value of 2. Java
     * concatenation turns a null right operand into "null", so "ab" becomes "abnull".
     */
    private void evaluateConcat() {
        Object o1 = domain[dataPosition - 1];
        String s2 = (String) domain[dataPosition];
        int type1 = types[dataPosition - 1];
        ambiguous[dataPosition - 1] = false;
        ambiguous[dataPosition] = false;
        dataPosition--;
        if (type1 != 2) {
            Vector vType1 = (Vector) dataBaseTypes.get(type1);
            String nameType1 = (String) vType1.get(0);
            if ((nameType1 == sSet) || (nameType1 == sBag))
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(2))[1];
            else
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(2))[3];
            Object[] collection = (Object[]) o1;
            int size = ((Integer) collection[0]).intValue();
            for (int i = 1; i <= size; i++) {
                collection[i] = (String) collection[i] + s2;
            }
            domain[dataPosition] = collection;
            return;
        }
        domain[dataPosition] = (String) o1 + s2;
    }

    /**
     * Evaluación de expresiones que involucran colecciones.
     **/

    /**
     * Operaciones sobre colecciones del OCL Standard Library:
     * <ul>
     * <li>size</li>
     * <li>flatten</li>
     * <li>including</li>
     * <li>excluding</li>
     * <li>includes</li>
     * <li>excludes</li>
     * <li>includesAll</li>
     * <li>excludesAll</li>
     * </ul>
     * Si el elemento o la colección es ambiguous, se cambian los tipos y el
     * valor se transforma en una colección.
     **/

    private void evaluateSize() {
        // An ambiguous value is a single value not yet wrapped. Null becomes an empty collection
        // with size 0, and anything else a one-element collection with size 1. The result is an
        // Integer with type 0.
        int size = 1;
        if (isAmbiguous(ambiguous[dataPosition])) {
            ambiguous[dataPosition] = false;
            Object[] c = (Object[]) null;
            Object e = domain[dataPosition];
            if (e == null)
                c = newCollection(0);
            else {
                c = newCollection(1);
                c = addElement(e, c);
            }
            domain[dataPosition] = c;
        }
        Object[] element = (Object[]) domain[dataPosition];
        size = ((Integer) element[0]).intValue();
        domain[dataPosition] = size;
        types[dataPosition] = 0;
    }

    private void evaluateFlatten() {
        // Aplana una colección de colecciones; salvo en Bag y Sequence
        // se descartan los elementos repetidos.
        if (isAmbiguous(ambiguous[dataPosition])) {
            ambiguous[dataPosition] = false;
            // The type is relinked before the name and element type are read from it, so the
            // wrapped value is seen as a collection.
            types[dataPosition] = ((int[]) dataBaseLinkTypes.get(types[dataPosition]))[0];
            Object[] c = (Object[]) null;
            Object e = domain[dataPosition];
            if (e == null)
                c = newCollection(0);
            else {
                c = newCollection(1);
                c = addElement(e, c);
            }
            domain[dataPosition] = c;
        }
        int type = types[dataPosition];
        Vector vec = (Vector) dataBaseTypes.get(type);
        int subType = ((Integer) vec.get(1)).intValue();
        String nameCollection = (String) vec.get(0);
        // Only element types at or above otherStart are flattened. For builtin element types the
        // value and type are left as they are.
        if (subType >= otherStart) {
            int newType = ((Integer) ((Vector) dataBaseTypes.get(subType)).get(1)).intValue();
            Object[] collectionOfCollections = (Object[]) domain[dataPosition];
            int sizeCollections = ((Integer) collectionOfCollections[0]).intValue();
            // tam is the sum of the inner counts and serves as capacity. For example, {{a,b},{b}}
            // gives tam 3: a Set result then holds a and b with count 2, while a Bag keeps a, b
            // and b.
            int tam = 0;
            for (int i = 1; i <= sizeCollections; i++) {
                Object[] collection = (Object[]) collectionOfCollections[i];
                tam += ((Integer) collection[0]).intValue();
            }
            Object[] newCollection = newCollection(tam);
            if (!nameCollection.equals("Bag") && !nameCollection.equals("Sequence")) {
                for (int i = 1; i <= sizeCollections; i++) {
                    Object[] collection = (Object[]) collectionOfCollections[i];
                    int size = ((Integer) collection[0]).intValue();
                    for (int j = 1; j <= size; j++) {
                        Object element = collection[j];
                        if (!containsElement(element, subType, newCollection)) {
                            newCollection = addElement(element, newCollection);
                        }
                    }
                }
            } else {
                for (int i = 1; i <= sizeCollections; i++) {
                    Object[] collection = (Object[]) collectionOfCollections[i];
                    int size = ((Integer) collection[0]).intValue();
                    for (int j = 1; j <= size; j++) {
                        newCollection = addElement(collection[j], newCollection);
                    }
                }
            }
            domain[dataPosition] = newCollection;
            int[] elements = new int[1];
            elements[0] = newType;
            // Set and Bag take slot 1 of newType's link entry, OrderedSet and Sequence take slot
            // 3. Here the names are compared with equals, not by reference.
            if (nameCollection.equals("Set") || nameCollection.equals("Bag"))
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(elements[0]))[1];
            else
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(elements[0]))[3];
            return;
        }
    }

    private void evaluateIncluding() {
        // An ambiguous collection operand is a single value. Its type is moved through slot 0 of
        // its link entry, and the value is wrapped into a one-element collection, or an empty one
        // for null. This must happen before the name and element type are read from types below.
        if (isAmbiguous(ambiguous[dataPosition - 1])) {
            ambiguous[dataPosition - 1] = false;
            types[dataPosition - 1] = ((int[]) dataBaseLinkTypes.get(types[dataPosition - 1]))[0];
            Object[] c = (Object[]) null;
            Object e = domain[dataPosition - 1];
            if (e == null)
                c = newCollection(0);
            else {
                c = newCollection(1);
                c = addElement(e, c);
            }
            domain[dataPosition - 1] = c;
        }
        int posType = types[dataPosition - 1];
        Vector type = (Vector) dataBaseTypes.get(posType);
        Object[] collection = (Object[]) domain[dataPosition - 1];
        Object element = domain[dataPosition];
        Object[] newCollection = (Object[]) null;
        String nameCollection = (String) type.get(0);
        int typeElementsCollection = ((Integer) type.get(1)).intValue();
        int typeElement = (int) types[dataPosition];
        // conformTo is called as (collection element type, element type). includes and excludes
        // pass the arguments the other way round.
        int commonType = conformTo((int) typeElementsCollection, (int) typeElement);
        if (commonType == -1) { // Tipos no conformes: el elemento se convierte en un Set.
            int[] elements = new int[1];
            elements[0] = typeElement;
            typeElement = setType("Set", elements, null);
            commonType = conformTo((int) typeElementsCollection, (int) typeElement);
            ambiguous[dataPosition] = false;
            Object[] ambiCollection = (Object[]) null;
            // A null element becomes an empty Set, which is then added as an element in its own
            // right.
            if (element == null)
                ambiCollection = newCollection(0);
            else {
                ambiCollection = newCollection(1);
                ambiCollection = addElement(element, ambiCollection);
            }
            element = ambiCollection;
        }
        // Bag and Sequence always copy and append, even when an equal element is already present,
        // so count n becomes n+1.
        if (nameCollection.equals("Bag") || nameCollection.equals("Sequence")) {
            newCollection = newCollection(((Integer) collection[0]).intValue() + 1);
            for (int i = 1; i <= ((Integer) collection[0]).intValue(); i++)
                newCollection = addElement(collection[i], newCollection);
            newCollection = addElement(element, newCollection);
        } else if (nameCollection.equals("Set") || nameCollection.equals("OrderedSet")) {
            boolean result = false;
            int size = ((Integer) collection[0]).intValue();
            for (int i = 1; i <= size; i++) {
                if (equals(element, collection[i], (int) typeElement)) { // Existe el mismo objeto
                    result = true;
                    break;
                }
            }
            if (!result) {
                newCollection = newCollection(((Integer) collection[0]).intValue() + 1);
                for (int i = 1; i <= ((Integer) collection[0]).intValue(); i++)
                    newCollection = addElement(collection[i], newCollection);
                newCollection = addElement(element, newCollection);
            } else {
                // An element already present returns the operand array itself, not a copy.
                newCollection = collection;
            }
        }
        dataPosition--;
        domain[dataPosition] = newCollection;
        int[] elements = new int[1];
        // The result type is rebuilt from commonType, so the element type of the result can differ
        // from that of the operand collection.
        elements[0] = commonType;
        // modifica el tipo
        if (nameCollection.equals("Set"))
            types[dataPosition] = setType("Set", elements, null);
        else if (nameCollection.equals("Bag"))
            types[dataPosition] = setType("Bag", elements, null);
        else if (nameCollection.equals("OrderedSet"))
            types[dataPosition] = setType("OrderedSet", elements, null);
            // else sequence.
        else
            types[dataPosition] = setType("Sequence", elements, null);
    }

    private void evaluateExcluding() {
        if (isAmbiguous(ambiguous[dataPosition - 1])) {
            ambiguous[dataPosition - 1] = false;
            types[dataPosition - 1] = ((int[]) dataBaseLinkTypes.get(types[dataPosition - 1]))[0];
            Object[] c = (Object[]) null;
            Object e = domain[dataPosition - 1];
            if (e == null)
                c = newCollection(0);
            else {
                c = newCollection(1);
                c = addElement(e, c);
            }
            domain[dataPosition - 1] = c;
        }
        int posType = types[dataPosition - 1];
        Vector type = (Vector) dataBaseTypes.get(posType);
        int typeElement = types[dataPosition];
        Object[] collection = (Object[]) domain[dataPosition - 1];
        Object element = domain[dataPosition];
        Object[] newCollection = (Object[]) null;
        String nameCollection = (String) type.get(0);
        int typeElementsCollection = ((Integer) type.get(1)).intValue();
        int commonType = conformTo((int) typeElementsCollection, (int) typeElement);
        if (commonType == -1) { // Tipos no conformes: el elemento se convierte en un Set.
            int[] elements = new int[1];
            elements[0] = typeElement;
            typeElement = setType("Set", elements, null);
            commonType = conformTo((int) typeElementsCollection, (int) typeElement);
            ambiguous[dataPosition] = false;
            Object[] ambiCollection = (Object[]) null;
            if (element == null)
                ambiCollection = newCollection(0);
            else {
                ambiCollection = newCollection(1);
                ambiCollection = addElement(element, ambiCollection);
            }
            element = ambiCollection;
        }
        // Bag and Sequence drop every equal element, and counting first sizes the copy. For
        // example, Bag{a,b,a} excluding a counts 2 and gives a new count of 1.
        if (nameCollection.equals("Bag") || nameCollection.equals("Sequence")) {
            int count = 0;
            for (int i = 1; i <= ((Integer) collection[0]).intValue(); i++) {
                if (equals(element, collection[i], (int) typeElement))
                    count++;
            }
            newCollection = newCollection(((Integer) collection[0]).intValue() - count);
            for (int i = 1; i <= ((Integer) collection[0]).intValue(); i++) {
                if (!equals(element, collection[i], (int) typeElement)) {
                    newCollection = addElement(collection[i], newCollection);
                }
            }
        } else if (nameCollection.equals("Set") || nameCollection.equals("OrderedSet")) {
            // Set and OrderedSet remove only the first match. When nothing matches, the same array
            // is returned.
            int pos = -1;
            int size = ((Integer) collection[0]).intValue();
            for (int i = 1; i <= size; i++) {
                if (equals(element, collection[i], (int) typeElement)) { // Existe el mismo objeto
                    pos = i;
                    break;
                }
            }
            if (pos != -1) {
                newCollection = newCollection(((Integer) collection[0]).intValue() - 1);
                for (int i = 1; i <= ((Integer) collection[0]).intValue(); i++) {
                    if (i != pos)
                        newCollection = addElement(collection[i], newCollection);
                }
            } else {
                newCollection = collection;
            }
        }
        dataPosition--;
        domain[dataPosition] = newCollection;
        int[] elements = new int[1];
        elements[0] = commonType;
        // modifica el tipo
        if (nameCollection.equals("Set"))
            types[dataPosition] = setType("Set", elements, null);
        else if (nameCollection.equals("Bag"))
            types[dataPosition] = setType("Bag", elements, null);
        else if (nameCollection.equals("OrderedSet"))
            types[dataPosition] = setType("OrderedSet", elements, null);
            // else sequence.
        else
            types[dataPosition] = setType("Sequence", elements, null);
    }

    private void evaluateIncludes() {
        if (isAmbiguous(ambiguous[dataPosition - 1])) {
            ambiguous[dataPosition - 1] = false;
            types[dataPosition - 1] = ((int[]) dataBaseLinkTypes.get(types[dataPosition - 1]))[0];
            Object[] c = (Object[]) null;
            Object e = domain[dataPosition - 1];
            if (e == null)
                c = newCollection(0);
            else {
                c = newCollection(1);
                c = addElement(e, c);
            }
            domain[dataPosition - 1] = c;
        }
        Object[] collection = (Object[]) domain[dataPosition - 1];
        Object element = domain[dataPosition];
        int typeElement = (int) types[dataPosition];
        int typeCollection = types[dataPosition - 1];
        Vector vTypeCollection = (Vector) dataBaseTypes.get(typeCollection);
        int typeElementsCollection = ((Integer) vTypeCollection.get(1)).intValue();

        int commonType = conformTo((int) typeElement, (int) typeElementsCollection);
        // Unlike including, the recomputed commonType here has the wrapped Set type as its first
        // argument.
        if (commonType == -1) { // Tipos no conformes: el elemento se convierte en un Set.
            ambiguous[dataPosition] = false;
            int[] elements = new int[1];
            elements[0] = typeElement;
            typeElement = setType("Set", elements, null);
            Object[] ambiCollection = (Object[]) null;
            if (element == null)
                ambiCollection = newCollection(0);
            else {
                ambiCollection = newCollection(1);
                ambiCollection = addElement(element, ambiCollection);
            }
            element = ambiCollection;
            commonType = conformTo((int) typeElement, (int) typeElementsCollection);
        }
        // Both operands collapse into one slot holding a Boolean, stored with type 1.
        dataPosition--;
        domain[dataPosition] = containsElement(element, commonType, collection);
        types[dataPosition] = 1;
    }

    private void evaluateExcludes() {
        if (isAmbiguous(ambiguous[dataPosition - 1])) {
            ambiguous[dataPosition - 1] = false;
            types[dataPosition - 1] = ((int[]) dataBaseLinkTypes.get(types[dataPosition - 1]))[0];
            Object[] c = (Object[]) null;
            Object e = domain[dataPosition - 1];
            if (e == null)
                c = newCollection(0);
            else {
                c = newCollection(1);
                c = addElement(e, c);
            }
            domain[dataPosition - 1] = c;
        }
        Object[] collection = (Object[]) domain[dataPosition - 1];
        Object element = domain[dataPosition];
        int typeElement = (int) types[dataPosition];
        int typeCollection = types[dataPosition - 1];
        Vector vTypeCollection = (Vector) dataBaseTypes.get(typeCollection);
        int typeElementsCollection = ((Integer) vTypeCollection.get(1)).intValue();
        int commonType = conformTo((int) typeElement, (int) typeElementsCollection);
        if (commonType == -1) { // Tipos no conformes: el elemento se convierte en un Set.
            ambiguous[dataPosition] = false;
            int[] elements = new int[1];
            elements[0] = typeElement;
            typeElement = setType("Set", elements, null);
            Object[] ambiCollection = (Object[]) null;
            if (element == null)
                ambiCollection = newCollection(0);
            else {
                ambiCollection = newCollection(1);
                ambiCollection = addElement(element, ambiCollection);
            }
            element = ambiCollection;
            commonType = conformTo((int) typeElement, (int) typeElementsCollection);
        }
        dataPosition--;
        domain[dataPosition] = !containsElement(element, typeElement, collection);
        types[dataPosition] = 1;
    }

    private void evaluateIncludesAll() {
        if (isAmbiguous(ambiguous[dataPosition - 1])) {
            ambiguous[dataPosition - 1] = false;
            types[dataPosition - 1] = ((int[]) dataBaseLinkTypes.get(types[dataPosition - 1]))[0];
            Object[] c = (Object[]) null;
            Object e = domain[dataPosition - 1];
            if (e == null)
                c = newCollection(0);
            else {
                c = newCollection(1);
                c = addElement(e, c);
            }
            domain[dataPosition - 1] = c;
        }
        // The argument may also be an ambiguous single value. It is wrapped the same way, so both
        // operands can be read as collections.
        if (isAmbiguous(ambiguous[dataPosition])) {
            ambiguous[dataPosition] = false;
            types[dataPosition] = ((int[]) dataBaseLinkTypes.get(types[dataPosition]))[0];
            Object[] c = (Object[]) null;
            Object e = domain[dataPosition];
            if (e == null)
                c = newCollection(0);
            else {
                c = newCollection(1);
                c = addElement(e, c);
            }
            domain[dataPosition] = c;
        }
        Object[] collection1 = (Object[]) domain[dataPosition - 1];
        Object[] collection2 = (Object[]) domain[dataPosition];
        int posType1 = types[dataPosition - 1];
        Vector type1 = (Vector) dataBaseTypes.get(posType1);
        int typeElement1 = ((Integer) type1.get(1)).intValue();
        int posType2 = types[dataPosition];
        Vector type2 = (Vector) dataBaseTypes.get(posType2);
        int typeElement2 = ((Integer) type2.get(1)).intValue();
        int commonType = conformTo((int) typeElement1, (int) typeElement2);
        boolean result = true;
        int size = ((Integer) collection2[0]).intValue();
        int index = 1;
        Object e2 = (Object) null;
        int pos = -1;
        // Stops at the first element of collection2 missing from collection1. An empty collection2
        // yields true.
        while ((index <= size) && (result)) {
            e2 = collection2[index];
            result = containsElement(e2, commonType, collection1);
            index++;
        }
        dataPosition--;
        domain[dataPosition] = result;
        types[dataPosition] = 1;
    }

    private void evaluateExcludesAll() {
        if (isAmbiguous(ambiguous[dataPosition - 1])) {
            ambiguous[dataPosition - 1] = false;
            types[dataPosition - 1] = ((int[]) dataBaseLinkTypes.get(types[dataPosition - 1]))[0];
            Object[] c = (Object[]) null;
            Object e = domain[dataPosition - 1];
            if (e == null)
                c = newCollection(0);
            else {
                c = newCollection(1);
                c = addElement(e, c);
            }
            domain[dataPosition - 1] = c;
        }
        if (isAmbiguous(ambiguous[dataPosition])) {
            ambiguous[dataPosition] = false;
            types[dataPosition] = ((int[]) dataBaseLinkTypes.get(types[dataPosition]))[0];
            Object[] c = (Object[]) null;
            Object e = domain[dataPosition];
            if (e == null)
                c = newCollection(0);
            else {
                c = newCollection(1);
                c = addElement(e, c);
            }
            domain[dataPosition] = c;
        }
        Object[] collection1 = (Object[]) domain[dataPosition - 1];
        Object[] collection2 = (Object[]) domain[dataPosition];
        int posType1 = types[dataPosition - 1];
        Vector type1 = (Vector) dataBaseTypes.get(posType1);
        int typeElement1 = ((Integer) type1.get(1)).intValue();
        int posType2 = types[dataPosition];
        Vector type2 = (Vector) dataBaseTypes.get(posType2);
        int typeElement2 = ((Integer) type2.get(1)).intValue();
        int commonType = conformTo((int) typeElement1, (int) typeElement2);
        boolean result = false;
        int size = ((Integer) collection2[0]).intValue();
        int index = 1;
        Object e2 = (Object) null;
        // Stops at the first element of collection2 found in collection1, and the negation is
        // stored. An empty collection2 yields true.
        while ((index <= size) && (!result)) {
            e2 = collection2[index];
            result = containsElement(e2, commonType, collection1);
            index++;
        }
        dataPosition--;
        domain[dataPosition] = !result;
        types[dataPosition] = 1;
    }

}
