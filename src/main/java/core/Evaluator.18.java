package core;
import java.util.Vector;

class Evaluator
{
    private State state;

    /**
     * Type index ranges: 0 is Integer, 3 is Real, classes lie strictly between 3 and enumStart,
     * and tuples and collections start at otherStart.
     */
    int enumStart;
    int otherStart;

    /**
     * Indexed by type number. Class entries hold an Integer class id, while tuple and collection
     * entries hold a Vector describing the type.
     */
    private Vector dataBaseTypes;

    private Object result;

    private String sTuple;

    // Dos objetos se consideran iguales si pertenecen al mismo tipo y tienen
    // exactamente el mismo contenido.
    private boolean equals(Object e1, Object e2, int type)
    {
        boolean result = true;
        if (e1 != null && e2 != null) {
            if (e1 instanceof Object[]) {
                Object[] v1 = (Object[]) e1;
                Object[] v2 = (Object[]) e2;
                // The type vector names the kind at position 0. For collections, position 1 holds
                // the element type index.
                Vector vType = (Vector) dataBaseTypes.get(type);
                Object typeOperation = vType.get(0);
                if (typeOperation == sTuple) { // tuple
                    Object[][] tuple1 = (Object[][]) e1;
                    Object[][] tuple2 = (Object[][]) e2;
                    int size = tuple1.length;
                    // nota: ni los tuple1 ni los tuple2 están ordenados
                    int i = 0;
                    // Attributes are paired by name, not by position, because neither tuple is
                    // sorted. Only tuple1's length is used. A name present in both with differing
                    // values sets result to false, which ends both loops at once.
                    while (i < size && result) {
                        Object[] pair1 = tuple1[i];
                        String name1 = (String) pair1[0];
                        boolean find = false;
                        int j = 0;
                        while (j < size && !find && result) {
                            Object[] pair2 = tuple2[j];
                            String name2 = (String) pair2[0];
                            if (name1.equals(name2)) {
                                int typeAttribute = findTypeAttribute(name1, vType);
                                // Attribute values are compared recursively with the attribute's
                                // own type index, so nested tuples and collections follow the same
                                // rules.
                                if (equals(pair1[1], pair2[1], typeAttribute)) {
                                    find = true;
                                } else {
                                    result = false;
                                }
                            }
                            j++;
                        }
                        // A name of tuple1 that is absent from tuple2 also makes the tuples
                        // unequal.
                        if (!find) {
                            result = false;
                        }
                        i++;
                    }
                } else if (typeOperation.equals("Set") || typeOperation.equals("Bag")){ // Set o Bag
                    // la posición 0 guarda el número de elementos
                    int size = (int) v1[0];
                    // Position 0 holds the element count, so elements live at 1..size. Collections
                    // with different counts are unequal without looking at their contents.
                    int size2 = (int) v2[0];
                    if (size == size2) {
                        // v3 records which positions of v2 are already paired with an element of
                        // v1. It is handed to containsConditional together with v2, and the
                        // position found is marked. It is indexed like v2, from 1 to size, so for
                        // size 3 it has four slots and slot 0 stays unused.
                        boolean v3[] = new boolean[size + 1];
                        for (int i = 1; i <= size; i++) {
                            v3[i] = false;
                        }
                        boolean abort = false;
                        int i = 1;
                        int subType = ((Integer) vType.get(1));
                        while (i <= size && !abort) { // i indicará los elementos de v1
                            int index = containsConditional(v3, v2, v1[i], subType);
                            if (index != -1) { // pertenece
                                v3[index] = true;
                            } else {
                                abort = true;
                            }
                            i++;
                        }
                        result = !abort;
                    } else {
                        result = false;
                    }
                } else if (typeOperation.equals("Sequence") || typeOperation.equals("OrderedSet")) { // Sequence u OrderedSet
                    result = true;
                    // Ordered kinds are compared position by position from index 0 over v1's
                    // length, each element with the element type stored at position 1.
                    for (int i = 0; i < v1.length; i++) {
                        if (!equals(v1[i], v2[i], (int) vType.get(1))) {
                            result = false;
                            break;
                        }
                    }
                }
            } else {
                // Scalars fall back to Object.equals, so an Integer and a Double with the same
                // numeric value are not equal here.
                result = e1.equals(e2);
            }
        } else {
            // When either side is null, they are equal only if both are null.
            result = e1 == null && e2 == null;
        }
        return result;
    }

    /**
     * Strict greater-than over type codes 0 (Integer) and 3 (Real). Mixed pairs widen the int to
     * double, so 2 > 1.5 is true. Any other code pair returns false rather than failing.
     */
    private boolean mayor(Object o1, Object o2, int type1, int type2)
    {
        boolean result = false;
        if (type1 == 0 && type2 == 0) { // (Integer, Integer)
            result = (int) o1 > (int) o2;
        } else if (type1 == 0 && type2 == 3) { // (Integer, Real)
            result = (int) o1 > (double) o2;
        } else if (type1 == 3 && type2 == 0) { // (Real, Integer)
            result = (double) o1 > (int) o2;
        } else if (type1 == 3 && type2 == 3) { // (Real, Real)
            result = (double) o1 > (double) o2;
        }
        return result;
    }

    /**
     * Same dispatch as mayor, for greater-or-equal.
     */
    private boolean mayorEqual(Object o1, Object o2, int type1, int type2)
    {
        boolean result = false;
        if (type1 == 0 && type2 == 0) { // (Integer, Integer)
            result = (int) o1 >= (int) o2;
        } else if (type1 == 0 && type2 == 3) { // (Integer, Real)
            result = (int) o1 >= (double) o2;
        } else if (type1 == 3 && type2 == 0) { // (Real, Integer)
            result = (double) o1 >= (int) o2;
        } else if (type1 == 3 && type2 == 3) { // (Real, Real)
            result = (double) o1 >= (double) o2;
        }
        return result;
    }

    /**
     * Same dispatch as mayor, for less-than.
     */
    private boolean minor(Object o1, Object o2, int type1, int type2)
    {
        boolean result = false;
        if (type1 == 0 && type2 == 0) { // (Integer, Integer)
            result = (int) o1 < (int) o2;
        } else if (type1 == 0 && type2 == 3) { // (Integer, Real)
            result = (int) o1 < (double) o2;
        } else if (type1 == 3 && type2 == 0) { // (Real, Integer)
            result = (double) o1 < (int) o2;
        } else if (type1 == 3 && type2 == 3) { // (Real, Real)
            result = (double) o1 < (double) o2;
        }
        return result;
    }

    /**
     * Same dispatch as mayor, for less-or-equal.
     */
    private boolean minorEqual(Object o1, Object o2, int type1, int type2)
    {
        boolean result = false;
        if (type1 == 0 && type2 == 0) { // (Integer, Integer)
            result = (int) o1 <= (int) o2;
        } else if (type1 == 0 && type2 == 3) { // (Integer, Real)
            result = (int) o1 <= (double) o2;
        } else if (type1 == 3 && type2 == 0) { // (Real, Integer)
            result = (double) o1 <= (int) o2;
        } else if (type1 == 3 && type2 == 3) { // (Real, Real)
            result = (double) o1 <= (double) o2;
        }
        return result;
    }

    /**
     * Works on types only, without values. The returned pair holds the common type index, or -1
     * when the types do not conform, and whether the combined expression is still ambiguous.
     */
    private Object[] checkConformToWithAmbiguity(int type1, int type2, Object ambiguity1, Object ambiguity2)
    {
        // Codes outside these ranges, such as 1, 2 or those from enumStart up to otherStart, match
        // no branch and stay at -1.
        Object[] result = new Object[2];
        result[0] = -1; // 0: result => type (-1: no conform), 1: resultAmbiguity => boolean
        // types => {0: Integer, 3: Real, (3, enumStart): clases, >= otherStart: tuplas y colecciones}
        if ((type1 == 0 || type1 == 3) && (type2 == 0 || type2 == 3)) { // no hay ambigüedad
            // Any two numeric types unify to Real, even Integer with Integer: (0, 0) gives 3.
            result[0] = 3;
            result[1] = false;
        } else if (type1 > 3 && type1 < enumStart && type2 > 3 && type2 < enumStart) { // hay ambigüedad
            // caso (Object, Object)
            result = checkConformToForObjects(type1, type2, ambiguity1, ambiguity2);
        } else if (type1 >= otherStart && type2 >= otherStart) { // ambos son tuplas o colecciones
            Vector vType1 = (Vector) dataBaseTypes.get(type1);
            Vector vType2 = (Vector) dataBaseTypes.get(type2);
            String nameType1 = (String) vType1.get(0);
            String nameType2 = (String) vType2.get(0);
            // Tuples and collections conform only to the same kind, so a Set against a Bag leaves
            // -1.
            if (nameType1.equals(nameType2)) {
                if (nameType1.equals("Tuple")) { // ambos son tuplas
                    result = checkConformToForTuples(vType1, vType2, ambiguity1, ambiguity2);
                } else { // ambos son de tipo colección
                    result = checkConformToForCollections(vType1, vType2, nameType1, nameType2, ambiguity1, ambiguity2);
                }
            }
        } else if (type1 > 3 && type1 < enumStart && type2 >= otherStart) { // hay ambigüedad
            // caso (Object, Other)
            if (isAmbiguous(ambiguity1)) { // es ambigua
                // Reached only when the object side is ambiguous; otherwise the result stays -1.
                Vector vType2 = (Vector) dataBaseTypes.get(type2);
                String nameType2 = (String) vType2.get(0);
                int subType2 = (int) vType2.get(1);
                // An ambiguous single object conforms only to a Set whose element type it conforms
                // to. result[0] then holds the common element type itself.
                if (nameType2.equals("Set")) {
                    int commonType = conformTo(type1, subType2);
                    if (commonType != -1) {
                        result[0] = commonType;
                        result[1] = false;
                    }
                }
            }
        } else if (type2 > 3 && type2 < enumStart && type1 >= otherStart) { // hay ambigüedad
            // caso (Other, Object)
            if (isAmbiguous(ambiguity2)) { // es ambigua
                Vector vType1 = (Vector) dataBaseTypes.get(type1);
                String nameType1 = (String) vType1.get(0);
                int subType1 = (int) vType1.get(1);
                if (nameType1.equals("Set")) {
                    int commonType = conformTo(type2, subType1);
                    if (commonType != -1) {
                        int elements[] = new int[1];
                        elements[0] = commonType;
                        // Here the common element type is wrapped into a Set type.
                        result[0] = setType("Set", elements, null);
                        result[1] = false;
                    }
                }
            }
        }
        return result;
    }

    // nota: los atributos de los tuplos se emparejan por nombre
    private Object[] checkConformToForTuples(Vector vType1, Vector vType2, Object ambiguity1, Object ambiguity2)
    {
        Object[] result = new Object[2];
        result[0] = -1; // 0: result => type (-1: no conform), 1: resultAmbiguity => boolean
        if (vType1.size() == vType2.size()) {
            // Position 0 of the type vector is the kind, then there is one Vector {name, type
            // index} per attribute, so size counts attributes. Tuples with different attribute
            // counts never conform.
            int size = vType1.size() - 1;
            String[] nameAttributes = new String[size];
            int[] typeAttributes = new int[size];
            Object[] ambiguityAttributes = new Object[size];
            int[] attr = new int[size];
            int i = 0, j = 0;
            boolean failed = false;
            while (i < size && !failed) {
                Vector pair1 = (Vector) vType1.get(i + 1);
                String name1 = (String) pair1.get(0);
                nameAttributes[i] = name1;
                j = 0;
                boolean find = false;
                while (j < size && !find) {
                    Vector pair2 = (Vector) vType2.get(j + 1);
                    String name2 = (String) pair2.get(0);
                    if (name1.equals(name2)) {
                        // attr[i] is the position in vType2 of vType1's i-th attribute. If a name
                        // repeats in vType2, the first match is taken.
                        attr[i] = j;
                        find = true;
                    }
                    j++;
                }
                if (!find) {
                    failed = true;
                }
                i++;
            }
            if (failed) { // no es posible unificar los tuplos
                result[0] = -1;
            } else { // es posible unificar los tuplos
                i = 0;
                while (i < size && !failed) {
                    int typeAttr1 = (int) ((Vector) vType1.get(i + 1)).get(1);
                    int typeAttr2 = (int) ((Vector) vType2.get(attr[i] + 1)).get(1);
                    // Ambiguities are Object[] of {name, ambiguity} in the same order as the
                    // type's attributes, so the second side is read through attr[i].
                    Object[] a1 = (Object[]) ambiguity1;
                    Object[] a2 = (Object[]) ambiguity2;
                    Object[] att1 = (Object[]) a1[i];
                    Object ambiAtt1 = att1[1];
                    Object[] att2 = (Object[]) a2[attr[i]];
                    Object ambiAtt2 = att2[1];
                    Object[] commonResult = checkConformToWithAmbiguity(typeAttr1, typeAttr2, ambiAtt1, ambiAtt2);
                    if ((int) commonResult[0] == -1) { // no es posible "comparar" los atributos
                        failed = true;
                    } else {
                        typeAttributes[i] = (int) commonResult[0];
                        Object[] ambiguityAttribute = new Object[2]; //{name, ambiguity}
                        ambiguityAttribute[0] = nameAttributes[i];
                        ambiguityAttribute[1] = commonResult[1];
                        ambiguityAttributes[i] = ambiguityAttribute;
                    }
                    i++;
                }
            }
            if (failed) { // no son unificables
                result[0] = -1;
            } else { // son unificables
                // The unified tuple keeps vType1's attribute order and names. Example: (a: 0, b:
                // 3) with (b: 0, a: 3) gives attr = [1, 0] and unifies to (a: 3, b: 3).
                result[0] = setType("Tuple", typeAttributes, nameAttributes);
                result[1] = ambiguityAttributes;
            }
        } else { // son de distintos tipo
            result[0] = -1;
        }
        return result;
    }

    private Object[] checkConformToForCollections(Vector vType1, Vector vType2, String nameType1, String nameType2, Object ambiguity1, Object ambiguity2)
    {
        Object[] result = new Object[2];
        result[0] = -1; // 0: result => type (-1: dist. types), 1: resultAmbiguity => boolean
        int subType1 = (int) vType1.get(1);
        int subType2 = (int) vType2.get(1);
        // Only the element types are unified, and the collections' own ambiguities are passed down
        // unchanged. The kind comes from nameType1, which the caller has already checked equals
        // nameType2.
        Object[] subResult = checkConformToWithAmbiguity(subType1, subType2, ambiguity1, ambiguity2);
        int resultElements = (int) subResult[0];
        if (resultElements == -1) { // no son conformables
            result[0] = resultElements;
        } else { // son conformables
            int elements[] = new int[1];
            elements[0] = resultElements;
            if (nameType1.equals("Set")) {
                result[0] = setType("Set", elements, null);
            } else if (nameType1.equals("Bag")) {
                result[0] = setType("Bag", elements, null);
            } else if (nameType1.equals("OrderedSet")) {
                result[0] = setType("OrderedSet", elements, null);
            } else { // es Sequence
                result[0] = setType("Sequence", elements, null);
            }
        }
        // The ambiguity is copied even when result[0] is -1.
        result[1] = subResult[1];
        return result;
    }

    private Object[] checkConformToForObjects(int type1, int type2, Object ambiguity1, Object ambiguity2)
    {
        Object[] result = new Object[2];
        result[0] = -1; // 0: result => type (-1: dist. types), 1: resultAmbiguity => boolean
        // For class types, the entry in dataBaseTypes is an Integer class id, not a Vector.
        int class1 = (int) dataBaseTypes.get(type1);
        int class2 = (int) dataBaseTypes.get(type2);
        int isSuperOrSubClass = state.isSuperOrSubClass(class1, class2);
        if (isSuperOrSubClass != -1) { // son super/subclases
            // A result of 0 selects type1, and any other value besides -1 selects type2.
            if (isSuperOrSubClass == 0) {
                result[0] = type1;
            } else {
                result[0] = type2;
            }
        } else {
            int lessCommonClass = state.lessCommonClass(class1, class2);
            // The class id is mapped back to a type index by searching dataBaseTypes. indexOf
            // compares with equals, so the boxed id matches by value, and a class with no entry
            // gives -1.
            result[0] = dataBaseTypes.indexOf(lessCommonClass);
        }
        // sólo es ambigua si las expresiones lo son
        result[1] = isAmbiguous(ambiguity1) && isAmbiguous(ambiguity2);
        return result;
    }

    /**
     * Same dispatch as checkConformToWithAmbiguity, but slots 2 and 3 also return the values to
     * operate on, adjusted where the common type needs it.
     */
    private Object[] evaluateConformToWithAmbiguity(Object e1, Object e2, int type1, int type2, Object ambiguity1, Object ambiguity2)
    {
        Object[] result = new Object[4];
        result[0] = -1; // 0: result => type (-1: dist. types), 1: resultAmbiguity => boolean,
                        // 2: firstElement => Object, 3: secondElement => Object
        // types => {0: Integer, 3: Real, (3, enumStart): clases, >= otherStart: tuplas y colecciones}
        if ((type1 == 0 || type1 == 3) && (type2 == 0 || type2 == 3)) { // no hay ambigüedad
            result[0] = 3;
            result[1] = false;
            // Numeric values pass unchanged even though the type is Real, because the comparison
            // helpers accept the mixed pair.
            result[2] = e1;
            result[3] = e2;
        } else if (type1 > 3 && type1 < enumStart && type2 > 3 && type2 < enumStart) { // hay ambigüedad
            // caso (Object, Object)
            result = evaluateConformToForObjects(e1, e2, type1, type2, ambiguity1, ambiguity2);
        } else if (type1 >= otherStart && type2 >= otherStart) { // ambos son tuplas o colecciones
            Vector vType1 = (Vector) dataBaseTypes.get(type1);
            Vector vType2 = (Vector) dataBaseTypes.get(type2);
            String nameType1 = (String) vType1.get(0);
            String nameType2 = (String) vType2.get(0);
            if (nameType1.equals(nameType2)) {
                if (nameType1.equals("Tuple")) { // ambos son tuplas
                    result = evaluateConformToForTuples(e1, e2, vType1, vType2, ambiguity1, ambiguity2);
                } else { // ambos son de tipo colección
                    result = evaluateConformToForCollections(e1, e2, vType1, vType2, nameType1, nameType2, ambiguity1, ambiguity2);
                }
            }
        } else if (type1 > 3 && type1 < enumStart && type2 >= otherStart) { // hay ambigüedad
            //caso (Object, Other)
            if (isAmbiguous(ambiguity1)) { // es ambigua
                Vector vType2 = (Vector) dataBaseTypes.get(type2);
                String nameType2 = (String) vType2.get(0);
                int subType2 = (int) vType2.get(1);
                if (nameType2.equals("Set")) {
                    int commonType = conformTo(type1, subType2);
                    if (commonType != -1) {
                        result[0] = commonType;
                        result[1] = false;
                        // The single object is wrapped in a one-element collection so that both
                        // sides can be handled as collections.
                        Object[] c = newCollection(1);
                        c = addElement(e1, c);
                        result[2] = c;
                        result[3] = e2;
                    }
                }
            }
        } else if (type2 > 3 && type2 < enumStart && type1 >= otherStart) { // hay ambigüedad
            // caso (Other, Object)
            if (isAmbiguous(ambiguity2)) { // es ambigua
                Vector vType1 = (Vector) dataBaseTypes.get(type1);
                String nameType1 = (String) vType1.get(0);
                int subType1 = (int) vType1.get(1);
                if (nameType1.equals("Set")) {
                    int commonType = conformTo(type2, subType1);
                    if (commonType != -1) {
                        int elements[] = new int[1];
                        elements[0] = commonType;
                        result[0] = setType("Set", elements, null);
                        result[1] = false;
                        Object[] c = newCollection(1);
                        c = addElement(e2, c);
                        result[2] = e1;
                        result[3] = c;
                    }
                }
            }
        }
        return result;
    }

    // nota: los atributos de los tuplos se emparejan por nombre
    private Object[] evaluateConformToForTuples(Object e1, Object e2, Vector vType1, Vector vType2, Object ambiguity1, Object ambiguity2)
    {
        Object[] result = new Object[2];
        result[0] = -1; // 0: result => type (-1: no conform), 1: resultAmbiguity => boolean
        if (vType1.size() == vType2.size()) {
            int size = vType1.size() - 1;
            String[] nameAttributes = new String[size];
            int[] typeAttributes = new int[size];
            Object[] ambiguityAttributes = new Object[size];
            int[] attr = new int[size];
            int i = 0, j = 0;
            boolean failed = false;
            while (i < size && !failed) {
                Vector pair1 = (Vector) vType1.get(i + 1);
                String name1 = (String) pair1.get(0);
                nameAttributes[i] = name1;
                j = 0;
                boolean find = false;
                while (j < size && !find) {
                    Vector pair2 = (Vector) vType2.get(j + 1);
                    String name2 = (String) pair2.get(0);
                    if (name1.equals(name2)) {
                        attr[i] = j;
                        find = true;
                    }
                    j++;
                }
                if (!find) {
                    failed = true;
                }
                i++;
            }
            if (failed) { // no es posible unificar los tuplos
                result[0] = -1;
            } else { // es posible unificar los tuplos
                i = 0;
                while (i < size && !failed) {
                    int typeAttr1 = (int) ((Vector) vType1.get(i + 1)).get(1);
                    int typeAttr2 = (int) ((Vector) vType2.get(attr[i] + 1)).get(1);
                    Object[] a1 = (Object[]) ambiguity1;
                    Object[] a2 = (Object[]) ambiguity2;
                    Object[] att1 = (Object[]) a1[i];
                    Object ambiAtt1 = att1[1];
                    Object[] att2 = (Object[]) a2[attr[i]];
                    Object ambiAtt2 = att2[1];
                    Object[] commonResult = checkConformToWithAmbiguity(typeAttr1, typeAttr2, ambiAtt1, ambiAtt2);
                    if ((int) commonResult[0] == -1) { // no es posible "comparar" los atributos
                        failed = true;
                    } else {
                        typeAttributes[i] = (int) commonResult[0];
                        Object[] ambiguityAttribute = new Object[2]; //{name, ambiguity}
                        ambiguityAttribute[0] = nameAttributes[i];
                        ambiguityAttribute[1] = commonResult[1];
                        ambiguityAttributes[i] = ambiguityAttribute;
                    }
                    i++;
                }
            }
            if (failed) { // no son unificables
                result[0] = -1;
            } else { // son unificables
                result[0] = setType("Tuple", typeAttributes, nameAttributes);
                result[1] = ambiguityAttributes;
            }
        } else { // son de distintos tipo
            result[0] = -1;
        }
        return result;
    }

    private Object[] evaluateConformToForCollections(Object e1, Object e2, Vector vType1, Vector vType2, String nameType1, String nameType2, Object ambiguity1, Object ambiguity2)
    {
        Object[] result = new Object[4];
        result[0] = -1; // 0: result => type (no conform), 1: resultAmbiguity => boolean, 2: first Element, 3: second Element
        int subType1 = (int) vType1.get(1);
        int subType2 = (int) vType2.get(1);
        Object[] c1 = (Object[]) e1;
        Object[] subResult = checkConformToWithAmbiguity(subType1, subType2, ambiguity1, ambiguity2);
        int resultElements = (int) subResult[0];
        if (resultElements == -1) { // no son conformables
            result[0] = resultElements;
        } else { // son conformables
            int elements[] = new int[1];
            elements[0] = resultElements;
            if (nameType1.equals("Set")) {
                result[0] = setType("Set", elements, null);
            } else if (nameType1.equals("Bag")) {
                result[0] = setType("Bag", elements, null);
            } else if (nameType1.equals("OrderedSet")) {
                result[0] = setType("OrderedSet", elements, null);
            } else { // es Sequence
                result[0] = setType("Sequence", elements, null);
            }
        }
        result[1] = subResult[1];
        // Values are returned as given; only their type is unified.
        result[2] = e1;
        result[3] = e2;
        return result;
    }

    private Object[] evaluateConformToForObjects(Object e1, Object e2, int type1, int type2, Object ambiguity1, Object ambiguity2)
    {
        Object[] result = new Object[2];
        result[0] = -1; // 0: result => type (-1: dist. types), 1: resultAmbiguity => boolean
        int class1 = (int) dataBaseTypes.get(type1);
        int class2 = (int) dataBaseTypes.get(type2);
        int isSuperOrSubClass = state.isSuperOrSubClass(class1, class2);
        if (isSuperOrSubClass != -1) { // son super/subclases
            if (isSuperOrSubClass == 0) {
                result[0] = type1;
            } else {
                result[0] = type2;
            }
        } else {
            int lessCommonClass = state.lessCommonClass(class1, class2);
            result[0] = dataBaseTypes.indexOf(lessCommonClass);
        }
        // sólo es ambigua si las expresiones lo son
        result[1] = isAmbiguous(ambiguity1) && isAmbiguous(ambiguity2);
        return result;
    }

}
