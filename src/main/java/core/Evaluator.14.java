package core;

import core.tree.Node;
import core.tree.Tree;
import java.util.HashMap;
import java.util.Vector;

/**
 * Stack evaluator: domain, types and ambiguous are parallel stacks sharing the top index
 * dataPosition. Collections are Object[] with the Integer size in slot 0 and elements in slots
 * 1..size, so an empty collection has length 1.
 */
class Evaluator {
    private State state;
    private Vector dataBaseTypes, dataBaseLinkTypes;
    private Object result;
    private Node position;
    private Object[] variables,domain,ambiguous, letExpressions, accIterates;
    private int[] types;
    private int paramPosition, dataPosition, accIteratesPosition;
    private String sSet, sBag, sTuple;

    /**
     * Pops one value/attribute-info pair per attribute and pushes a single tuple in their place.
     * Each pair is laid out with the value below the info record that evaluateTupleAttribute
     * pushed.
     */
    private void evaluateTuple() {
        Object[] info = (Object[]) position.getInfoOperation();
        int numberAttributes = ((Integer)info[0]).intValue();
        Object[] dataTupla = new Object[numberAttributes];
        String[] nameAttributesTuple = new String[numberAttributes];
        int[] typeAttributesTuple = new int[numberAttributes];
        Object[] infoAmbiguous = new Object[numberAttributes];
        // Walks from the last attribute down so the stack unwinds in order. With 2 attributes at
        // slots 0..3 (values 0 and 2, infos 1 and 3), it reads info 3 and value 2, then info 1 and
        // value 0, ending at -1.
        for (int i = numberAttributes - 1; i >= 0; i--) {
            //extraer el ultimo atributo
            Object[] infoAttribute = (Object[])domain[dataPosition];
            String nameAttribute = (String) infoAttribute[0];
            nameAttributesTuple[i] = nameAttribute;
            typeAttributesTuple[i] = ((Integer)infoAttribute[1]).intValue();
            dataPosition--;
            dataTupla[i] = domain[dataPosition];
            dataPosition--;
            Object[] ambiAttribute = new Object[2];
            ambiAttribute[0] = nameAttribute;
            // After two decrements, dataPosition+1 is the value slot, so the ambiguity recorded is
            // the value's and not the info record's.
            ambiAttribute[1] = ambiguous[dataPosition+1];
            infoAmbiguous[i] = ambiAttribute;
            ambiguous[dataPosition+1] = false;
        }
        //creamos la tupla
        Object[][] tupla = new Object[numberAttributes][2];
        for (int i = 0; i < numberAttributes; i++) {
            tupla[i][0] = nameAttributesTuple[i];
            tupla[i][1] = dataTupla[i];
        }
        // The loop leaves dataPosition one below the first value, so this lands the tuple on that
        // value's slot.
        dataPosition++;
        domain[dataPosition] = tupla;
        types[dataPosition] = setType("Tuple", typeAttributesTuple, nameAttributesTuple);
        ambiguous[dataPosition] = infoAmbiguous;
    }

    /**
     * Pushes [name, type of the value just below] on top of that value; evaluateTuple later
     * consumes the pair.
     */
    private void evaluateTupleAttribute() {
        Object[] info = (Object[]) position.getInfoOperation();
        Object[] infoAttribute  = new Object[2];
        infoAttribute[0] = info[0];
        infoAttribute[1] = types[dataPosition];
        dataPosition++;
        domain[dataPosition] = infoAttribute;
    }

    /**
     * Replaces the top value by the named attribute. A collection of tuples is mapped element by
     * element, and a single tuple is read directly.
     */
    private void evaluateProperty() throws Exception {
        boolean find;
        Object[] info = (Object[]) position.getInfoOperation();
        String nameAttribute = (String) info[0];
        int type = types[dataPosition];
        Vector vType = (Vector) dataBaseTypes.get(type);
        String nameType = (String) vType.get(0);
        // Type names are compared by reference, so this matches only when the stored name is the
        // same String instance as sTuple, sSet or sBag.
        if (nameType != sTuple) {
            int baseType =((Integer) vType.get(1)).intValue();
            Vector vBaseType = (Vector) dataBaseTypes.get(baseType);
            int typeAttribute = -1;
            int i = 1;
            int size = vBaseType.size();
            find = false;
            // Attribute entries in the base type vector start at index 1, each as [name, type].
            while (i < size && !find) { //buscamos el atributo
                Vector v = (Vector) vBaseType.get(i);
                String name = (String) v.get(0);
                if (name.equals(nameAttribute)) {
                    typeAttribute = ((Integer) v.get(1)).intValue();
                    find = true;
                }
                i++;
            }
            ambiguous[dataPosition] = false;
            // The result collection type is taken from slot 1 of the link entry for Set and Bag
            // sources, and from slot 3 for any other collection kind.
            if (nameType != sSet && nameType != sBag ) {
                int [] elements = new int[1];
                elements[0] = typeAttribute;
                types[dataPosition] = ((int[])dataBaseLinkTypes.get(typeAttribute))[3];
            }
            else {
                int [] elements = new int[1];
                elements[0] = typeAttribute;
                types[dataPosition] = ((int[])dataBaseLinkTypes.get(typeAttribute))[1];
            }
            Object[] collection = (Object[]) domain[dataPosition];
            size = ((Integer) collection[0]).intValue();
            // Overwrites the collection array in place, so every holder of this array sees the
            // projected values. A tuple lacking the attribute leaves its element unchanged.
            for (i = 1; i <= size; i++) { //recorremos toda la coleccion
                Object[][] tupla = (Object[][]) collection[i];
                int tuplaSize = tupla.length;
                find = false;
                for (int j = 0; j < tuplaSize && !find; j++) { //buscamos el atributo
                    Object[] attribute = tupla[j];
                    String name = (String) attribute[0];
                    if (name.equals(nameAttribute)) {
                        collection[i] = attribute[1];
                        find = true;
                    }
                }
            }//del for
            domain[dataPosition] = collection;
        }//del if
        else { //caso de tuple
            // The tuple's own type vector carries the attribute list here; no base type is looked
            // up.
            Object[][] Tuple = (Object[][]) domain[dataPosition];
            int typeAttribute = -1;
            int i = 1;
            int size = vType.size();
            find = false;
            while (i < size && !find) { //buscamos el atributo
                Vector v = (Vector) vType.get(i);
                String name = (String) v.get(0);
                if (name.equals(nameAttribute)) {
                    typeAttribute = ((Integer) v.get(1)).intValue();
                    find = true;
                }
                i++;
            }
            Object attribute = -1;
            i = 0;
            size = Tuple.length;
            find = false;
            while (i < size && !find) { //buscamos el atributo
                Object[] a = Tuple[i];
                String name = (String) a[0];
                if (name.equals(nameAttribute)) {
                    attribute = a[1];
                    find = true;
                }
                i++;
            }
            boolean isAmbiguous = false;
            ambiguous[dataPosition] = isAmbiguous;
            domain[dataPosition] = attribute;
            types[dataPosition] = typeAttribute;
        }
    }

    /**
     * Calls a user-defined OCL operation. The receiver sits numberParams below the top and the
     * arguments are above it. The result replaces the receiver, and the arguments are popped.
     */
    private void evaluateOclOperation() throws Exception {
        Object[] info = (Object[]) position.getInfoOperation();
        HashMap operations = state.getOclOperations();
        String nameOperation = (String)info[0];
        int numberParams = ((Integer)info[1]).intValue();
        Object[] operation = (Object[]) operations.get(nameOperation);
        Tree body = (Tree) operation[2];
        // Substitutions are applied to a copy of the body root, not to the tree held in the
        // operation table.
        Node bodyOperation = body.getRootElement().copy();
        Object[] params = (Object[]) operation[3];
        int typeContext = ((Integer) operation[0]).intValue();
        Object actualValue = domain[dataPosition - numberParams];
        int actualType = types[dataPosition - numberParams];
        //caso especial, el ultimo elemento del ambiguous
        if (conformTo(actualType,typeContext) == -1) {
            // An ambiguous receiver is wrapped in a collection of its value, or an empty one for
            // null, retyped through slot 0 of its link entry.
            if (isAmbiguous(ambiguous[dataPosition - numberParams])) {
                ambiguous[dataPosition - numberParams] = false;
                actualType = ((int[])dataBaseLinkTypes.get(actualType))[0];
                Object[] c = (Object[]) null;
                if (actualValue == null) {
                    c = newCollection(0);
                }
                else {
                    c = newCollection(1);
                    c = addElement(actualValue, c);
                }
                actualValue = c;
            }
            // Still not conforming: the receiver is treated as a collection and the operation is
            // applied to each element.
            if (conformTo(actualType,typeContext) == -1) {
                // Arguments are popped from the top, so the last parameter is bound first. A
                // non-conforming argument is wrapped in a one-element collection, or an empty one
                // for null.
                for (int i = numberParams-1; i>= 0; i--) {
                    Object[] param = (Object[]) params[i];
                    String nameParam = (String) param[0];
                    Object valueParam = domain[dataPosition];
                    int typeParam = types[dataPosition];
                    int tParam = ((Integer)param[1]).intValue();
                    if (conformTo(tParam,typeParam) == -1) {
                        ambiguous[dataPosition] = false;
                        typeParam = ((int[])dataBaseLinkTypes.get(typeParam))[0];
                        Object[] o = (Object[])null;
                        if (valueParam == null) {
                            o = newCollection(0);
                        }
                        else {
                            o = newCollection(1);
                            o = addElement(valueParam, o);
                        }
                        valueParam = (Object) o;
                    }
                    bodyOperation = replaceValueAndTypesInOperation
                                    (bodyOperation, nameParam, valueParam, typeParam);
                    dataPosition--;
                }
                //toca el caso de collection
                Object[] collection = (Object[]) actualValue;
                int size = ((Integer) collection[0]).intValue();
                int typeElements =((Integer)((Vector)dataBaseTypes.get(actualType)).get(1)).intValue();
                int finalTypeElements = -1;
                for (int j = 1; j<= size; j++) { //evaluar el cuerpo de la operacion
                    //tengo que guardar todos los elementos!!!!!
                   Node copyBodyOperation = (Node) bodyOperation.copy();
                   Object element = collection[j];
                   bodyOperation = replaceValueAndTypesInOperation
                                   (bodyOperation, "self", element, typeElements);
                   //hacer una copia de los estados porque se bajan aqui
                   Object[] oldDomain = new Object[domain.length];
                   for (int i=0; i< domain.length; i++) {
                       oldDomain[i] = domain[i];
                   }
                   int[] oldTypes = new int[types.length];
                   for (int i=0; i< types.length; i++) {
                       oldTypes[i] = types[i];
                   }
                   Object[] oldAmbiguous = new Object[ambiguous.length];
                   for (int i=0; i< ambiguous.length; i++) {
                       oldAmbiguous[i] = ambiguous[i];
                   }
                   Object[] oldVariables = new Object[variables.length];
                   for (int i=0; i< variables.length; i++) {
                       oldVariables[i] = variables[i];
                   }
                   Node oldPosition = position;
                   int oldParamPosition = paramPosition;
                   int oldDataPosition = dataPosition;
                   // preparar los estados antes de la corrida
                   paramPosition = - 1;
                   dataPosition = - 1;
                   position = bodyOperation;
                   secondEvaluator();
                   // The nested run leaves its value on the top of its own stack.
                   Object resultOperation = domain[dataPosition];
                   int resultTypeOperation = types[dataPosition];
                   //preparar los estados para poder trabajar
                   domain = oldDomain;
                   types = oldTypes;
                   ambiguous = oldAmbiguous;
                   variables = oldVariables;
                   position = oldPosition;
                   paramPosition = oldParamPosition;
                   dataPosition = oldDataPosition;
                   bodyOperation = copyBodyOperation;
                   // Results overwrite the receiver's collection array in place.
                   collection[j] = resultOperation;
                   if (j == 1) {
                       finalTypeElements = resultTypeOperation;
                   }
                   else {
                       // Element type is the running common type of all results, starting from the
                       // first one.
                       finalTypeElements = conformTo(finalTypeElements, resultTypeOperation);
                   }
                }//del for j
                // After the parameter pops, dataPosition is back on the receiver slot, which now
                // holds the mapped collection.
                ambiguous[dataPosition] = false;
                domain[dataPosition] = collection;
                //actualizar el type
                Vector vType = (Vector) dataBaseTypes.get(actualType);
                String nameType = (String) vType.get(0);
                if (nameType == sSet || nameType == sBag) {
                    int [] elements = new int[1];
                    elements[0] = finalTypeElements;
                    types[dataPosition] = ((int[]) dataBaseLinkTypes.get(finalTypeElements))[1];
                }
                else {
                    int [] elements = new int[1];
                    elements[0] = finalTypeElements;
                    types[dataPosition] = ((int[]) dataBaseLinkTypes.get(finalTypeElements))[3];
                }

            }//del el if pero con collection!!!
            else { //caso no-collection
               bodyOperation = replaceValueAndTypesInOperation
                               (bodyOperation, "self", actualValue, actualType);
               for (int i = numberParams-1; i>= 0; i--) {
                    Object[] param = (Object[]) params[i];
                    String nameParam = (String) param[0];
                    Object valueParam = domain[dataPosition];
                    int typeParam = types[dataPosition];
                    int tParam = ((Integer)param[1]).intValue();
                    if (conformTo(tParam,typeParam) == -1) {
                        ambiguous[dataPosition] = false;
                        typeParam = ((int[])dataBaseLinkTypes.get(typeParam))[0];
                        Object[] o = (Object[])null;
                        if (valueParam == null) {
                            o = newCollection(0);
                        }
                        else {
                            o = newCollection(1);
                            o = addElement(valueParam, o);
                        }
                        valueParam = (Object) o;
                    }
                    bodyOperation = replaceValueAndTypesInOperation
                                    (bodyOperation, nameParam, valueParam, typeParam);
                    dataPosition--;
               }
               //hacer una copia de los estados porque se bajan aqui
               Object[] oldDomain = new Object[domain.length];
               for (int i=0; i< domain.length; i++) {
                   oldDomain[i] = domain[i];
               }
               int[] oldTypes = new int[types.length];
               for (int i=0; i< types.length; i++) {
                   oldTypes[i] = types[i];
               }
               Object[] oldAmbiguous = new Object[ambiguous.length];
               for (int i=0; i< ambiguous.length; i++) {
                   oldAmbiguous[i] = ambiguous[i];
               }
               Object[] oldVariables = new Object[variables.length];
               for (int i=0; i< variables.length; i++) {
                   oldVariables[i] = variables[i];
               }
               Node oldPosition = position;
               int oldParamPosition = paramPosition;
               int oldDataPosition = dataPosition;
               // preparar los estados antes de la corrida
               paramPosition = - 1;
               dataPosition = - 1;
               position = bodyOperation;
               secondEvaluator();
               Object resultOperation = domain[dataPosition];
               int resultTypeOperation = types[dataPosition];
               //preparar los estados para poder trabajar
               domain = oldDomain;
               types = oldTypes;
               ambiguous = oldAmbiguous;
               variables = oldVariables;
               position = oldPosition;
               paramPosition = oldParamPosition;
               dataPosition = oldDataPosition;
               // Ambiguity of a single result comes from the operation's declaration in slot 5,
               // not from the nested run.
               boolean a = isAmbiguous(operation[5]);
               ambiguous[dataPosition] = a;
               domain[dataPosition] = resultOperation;
               types[dataPosition] = resultTypeOperation;
            } //del else no-collection
        }//del primer if
        //caso en que si conforma
        else {
            bodyOperation = replaceValueAndTypesInOperation
                           (bodyOperation, "self", actualValue, actualType);
            for (int i = numberParams-1; i>= 0; i--) {
                Object[] param = (Object[]) params[i];
                String nameParam = (String) param[0];
                Object valueParam = domain[dataPosition];
                int typeParam = types[dataPosition];
                int tParam = ((Integer)param[1]).intValue();
                if (conformTo(tParam,typeParam) == -1) {
                    ambiguous[dataPosition] = false;
                    typeParam = ((int[])dataBaseLinkTypes.get(typeParam))[0];
                    Object[] c = (Object[]) null;
                    if (valueParam == null) {
                        c = newCollection(0);
                    }
                    else {
                        c = newCollection(1);
                        c = addElement(valueParam, c);
                    }
                    valueParam = c;
                }
                bodyOperation = replaceValueAndTypesInOperation
                               (bodyOperation, nameParam, valueParam, typeParam);
                dataPosition--;
            }
            //hacer una copia de los estados porque se bajan aqui
            Object[] oldDomain = new Object[domain.length];
            for (int i=0; i< domain.length; i++) {
                oldDomain[i] = domain[i];
            }
            int[] oldTypes = new int[types.length];
            for (int i=0; i< types.length; i++) {
                oldTypes[i] = types[i];
            }
            Object[] oldAmbiguous = new Object[ambiguous.length];
            for (int i=0; i< ambiguous.length; i++) {
                oldAmbiguous[i] = ambiguous[i];
            }
            Object[] oldVariables = new Object[variables.length];
            for (int i=0; i< variables.length; i++) {
                oldVariables[i] = variables[i];
            }
            Node oldPosition = position;
            int oldParamPosition = paramPosition;
            int oldDataPosition = dataPosition;
            // preparar los estados antes de la corrida
            paramPosition = - 1;
            dataPosition = - 1;
            position = bodyOperation;
            secondEvaluator();
            Object resultOperation = domain[dataPosition];
            int resultTypeOperation = types[dataPosition];
            //preparar los estados para poder trabajar
            domain = oldDomain;
            types = oldTypes;
            ambiguous = oldAmbiguous;
            variables = oldVariables;
            position = oldPosition;
            paramPosition = oldParamPosition;
            dataPosition = oldDataPosition;
            boolean a = isAmbiguous(operation[5]);
            ambiguous[dataPosition]= a;
            domain[dataPosition] = resultOperation;
            types[dataPosition] = resultTypeOperation;
       }

    }

    /**
     * Pushes the value, type and ambiguity stored for the let expression indexed by the node.
     */
    private void evaluateLetReference() {
        Object[] info = (Object[]) position.getInfoOperation();
        dataPosition++;
        //tomar el valor del let
        int indexLet = ((Integer) info[0]).intValue();
        Object[] letInfo = (Object[]) letExpressions[indexLet];
        Object valueLet = letInfo[0];
        int typeLet = ((Integer) letInfo[1]).intValue();
        domain[dataPosition] = valueLet;
        types[dataPosition] = typeLet;
        ambiguous[dataPosition] = letInfo[2];
    }


    /**
     * Pops the top value into a new accumulator record [value, Integer type, ambiguity] at the
     * next accIterates slot.
     */
    private void evaluateDecAccIterate() throws Exception {
        Object valueAccIterate = domain[dataPosition];
        int typeAccIterate = types[dataPosition];
        Object[] accumulator = new Object[3];
        accumulator[0] = valueAccIterate;
        accumulator[1] = new Integer(typeAccIterate);
        accumulator[2] = ambiguous[dataPosition];
        // The vacated slot is cleared so the popped ambiguity does not carry over to whatever is
        // pushed there next.
        ambiguous[dataPosition] = false;
        accIteratesPosition++;
        accIterates[accIteratesPosition] = accumulator;
        dataPosition--;
    }

    /**
     * Pushes a copy of the accumulator's value, type and ambiguity, selected by the index in the
     * node.
     */
    private void evaluateAccIterate() {
        Object[] info = (Object[]) position.getInfoOperation();
        dataPosition++;
        //tomar el valor del acumulador
        int indexAcc = ((Integer) info[0]).intValue();
        Object[] accumulator = (Object[]) accIterates[indexAcc];
        Object valueAccumulator = accumulator[0];
        int typeAccumulator = ((Integer) accumulator[1]).intValue();
        domain[dataPosition] = valueAccumulator;
        types[dataPosition] = typeAccumulator;
        ambiguous[dataPosition] = accumulator[2];
    }

    /**
     * Collection at top-1, element at top. Both are popped and the resulting collection is pushed.
     */
    private void evaluateAppend() {
        int posType = types[dataPosition-1];
        Vector type = (Vector) dataBaseTypes.get(posType);
        Object[] collection = (Object[]) domain[dataPosition-1];
        Object element = domain[dataPosition];
        Object[] newCollection = (Object[])null;
        String nameCollection = (String) type.get(0);
        int typeElement = -1;
        if (nameCollection.equals("Sequence")) {
             typeElement = types[dataPosition];
             int typeCollection = types[dataPosition-1];
             Vector vTypeCollection = (Vector)dataBaseTypes.get(typeCollection);
             int typeElementsCollection = ((Integer)vTypeCollection.get(1)).intValue();
             // The new element type is the common type of the existing elements and the added one.
             typeElement = conformTo(typeElementsCollection,typeElement);
             //anadir al final
             newCollection = newCollection(((Integer) collection[0]).intValue() + 1);
             for (int i = 1; i <= ((Integer)collection[0]).intValue(); i++) {
                    newCollection = addElement(collection[i], newCollection);
             }
             newCollection = addElement(element, newCollection);

        }
        else { //el caso de que no sea secuencia
            typeElement = types[dataPosition];
            int typeCollection = types[dataPosition-1];
            Vector vTypeCollection = (Vector)dataBaseTypes.get(typeCollection);
            int typeElementsCollection = ((Integer)vTypeCollection.get(1)).intValue();
            typeElement = conformTo(typeElementsCollection,typeElement);
            boolean result = false;
            // Non-Sequence kinds add the element only when no equal element, compared under the
            // common type, is present.
            int size = ((Integer) collection[0]).intValue();
            for (int i = 1; i <= size; i++) {
               if (equals(element, collection[i], typeElement)) {
                   result = true;
                   break;
               }
            }
            if (!result) {
                newCollection = newCollection(((Integer) collection[0]).intValue() + 1);
                for (int i = 1; i <= ((Integer)collection[0]).intValue(); i++) {
                       newCollection = addElement(collection[i], newCollection);
                }
                newCollection = addElement(element, newCollection);
            }
            else {
               // When a duplicate is found, the same array is pushed back unchanged, but the type
               // is still rebuilt below.
               newCollection = collection;
            }
        }
        // Drops the element slot; the result goes where the collection was.
        dataPosition--;
        domain[dataPosition] = newCollection;
        int [] elements = new int[1];
        elements[0] = typeElement;

        if (nameCollection.equals("Set")) {
            types[dataPosition] = setType("Set", elements, null);
        }
        else if (nameCollection.equals("Bag")) {
            types[dataPosition] = setType("Bag", elements, null);
        }
        else if (nameCollection.equals("OrderedSet")) {
            types[dataPosition] = setType("OrderedSet", elements, null);
        }
        else {
            types[dataPosition] = setType("Sequence", elements, null);
        }
    }

    /**
     * Same stack layout and duplicate rule as evaluateAppend, but the element goes to index 1.
     */
    private void evaluatePrepend() {
        int posType = types[dataPosition - 1];
        Vector type = (Vector) dataBaseTypes.get(posType);
        Object[] collection = (Object[]) domain[dataPosition - 1];
        Object element = domain[dataPosition];
        Object[] newCollection = (Object[]) null;
        String nameCollection = (String) type.get(0);
        int typeElement = - 1;
        if (nameCollection.equals("Sequence")) {
            typeElement = types[dataPosition];
            int typeCollection = types[dataPosition - 1];
            Vector vTypeCollection = (Vector) dataBaseTypes.get(typeCollection);
            int typeElementsCollection = ((Integer) vTypeCollection.get(1)).intValue();
            typeElement = conformTo(typeElementsCollection, typeElement);
            //anadir al principio
            newCollection = newCollection(((Integer) collection[0]).intValue() + 1);
            // The element is added before the copied ones, so it becomes index 1 and the old
            // elements shift up by one.
            newCollection = addElement(element, newCollection);
            for (int i = 1; i <= ((Integer) collection[0]).intValue(); i++) {
                newCollection = addElement(collection[i], newCollection);
           }
        }
        else { //el caso de que no sea secuencia
            typeElement = types[dataPosition];
            int typeCollection = types[dataPosition - 1];
            Vector vTypeCollection = (Vector) dataBaseTypes.get(typeCollection);
            int typeElementsCollection = ((Integer) vTypeCollection.get(1)).intValue();
            typeElement = conformTo(typeElementsCollection, typeElement);
            boolean result = false;
            int size = ((Integer) collection[0]).intValue();
            for (int i = 1; i <= size; i++) {
                if (equals(element, collection[i], typeElement)) {
                    result = true;
                    break;
                }
            }
            if (!result) {
                newCollection = newCollection(((Integer) collection[0]).intValue() + 1);
                newCollection = addElement(element, newCollection);
                for (int i = 1; i <= ((Integer) collection[0]).intValue(); i++) {
                    newCollection = addElement(collection[i], newCollection);
                }
            }
            else {
                newCollection = collection;
            }
        }
        dataPosition--;
        domain[dataPosition] = newCollection;
        int[] elements = new int[1];
        elements[0] = typeElement;
        if (nameCollection.equals("Set")) {
            types[dataPosition] = setType("Set", elements, null);
        }
        else if (nameCollection.equals("Bag")) {
            types[dataPosition] = setType("Bag", elements, null);
        }
        else if (nameCollection.equals("OrderedSet")) {
            types[dataPosition] = setType("OrderedSet", elements, null);
        }
        else {
            types[dataPosition] = setType("Sequence", elements, null);
        }
    }

    /**
     * Replaces the collection on top with its first element, typed as the collection's element
     * type from index 1 of its type vector.
     */
    private void evaluateFirst() throws Exception {
        Object[] collection = (Object[]) domain[dataPosition];
        // Length 1 means only the size slot is present, i.e. the collection is empty.
        if (collection.length == 1) {
           throw new Exception(new StringBuilder("Error: the argument of a ").
                        append("'first' operation can not be an empty collection").toString());
        }
        int typeC = types[dataPosition];
        Vector vType = (Vector) dataBaseTypes.get(typeC);
        int subType = ((Integer) vType.get(1)).intValue();
        Object o = collection[1];
        domain[dataPosition] = o;
        types[dataPosition] = subType;
    }

    private void evaluateLast() throws Exception {
        Object[] collection = (Object[]) domain[dataPosition];
        if (collection.length == 1) {
         throw new Exception(new StringBuilder("Error: the argument of a ").
                        append("'last' operation can not be an empty collection").toString());
        }
        int typeC = types[dataPosition];
        Vector vType = (Vector) dataBaseTypes.get(typeC);
        int subType = ((Integer) vType.get(1)).intValue();
        // The last element sits at the index given by the stored size.
        Object o = collection[((Integer) collection[0]).intValue()];
        domain[dataPosition] = o;
        types[dataPosition] = subType;
    }

    /**
     * Collection at top-1, Integer index at top. The index is 1-based and must lie in 1..size.
     * Both are popped and the element is pushed.
     */
    private void evaluateAt() throws Exception {
        Object[] collection = (Object[]) domain[dataPosition - 1];
        int index = ((Integer) domain[dataPosition]).intValue();
        if (collection.length == 1) {
         throw new Exception(new StringBuilder("Error: the first argument of an ").
                        append("'at' operation can not be an empty collection").toString());
        }
        int size = ((Integer)collection[0]).intValue();
        // Out-of-range indices, including 0 and negatives, raise an exception and leave the stack
        // unchanged.
        if (index >= 1 && index <= size) {
            int typeC = types[dataPosition - 1];
            Vector vType = (Vector) dataBaseTypes.get(typeC);
            int subType = ((Integer) vType.get(1)).intValue();
            Object o = collection[index];
            dataPosition--;
            domain[dataPosition] = o;
            types[dataPosition] = subType;
        }
        else {
            throw new Exception(new StringBuilder("Error: the value of the second argument of an ").
                        append("'at' operation is ").append(index).append
                        (" but this value must be >=1 and <= the size of the collection of " +
                         "the first argument, in this case is ").append(size).toString());
        }
    }
}
