package core;

import core.tree.Node;
import java.util.Vector;

/**
 * Evaluates expressions over the objects held in state, using integer type indices into
 * dataBaseTypes. Indices 1, 2 and 3 are Boolean, String and Real. Indices 4 up to enumStart-1 are
 * classes, enumStart up to otherStart-1 are enumerations, and otherStart onward are collection and
 * tuple types created on demand.
 */
class Evaluator {

    // ATRIBUTOS
    private State state;  // Estado actual

    int enumStart; //Contains the position where start the enumerations in data structure
    int otherStart;  //Contains the position where start collections type and tuples type in data structure

    /**
     * dataBaseTypes, dataBaseNameTypes and dataBaseLinkTypes are parallel: setType appends to all
     * three together, so one index names the same type in each. Entries below otherStart are plain
     * values compared with equals. From otherStart they are Vectors whose slot 0 is the kind name.
     */
    private Vector dataBaseTypes; // Esctructura de datos para los tipos genericos
    private Vector dataBaseLinkTypes; //Contiene los enlaces entre tipos
    private Vector<String> dataBaseNameTypes; //Contiene el nombre de cada tipo
    private Object result; //Resultado de la evaluacion
    private int[] types; //Array de tipos para el conmjunto resultado
    private String sTuple; //Valor fijo del nombre del tipo TUPLE

    /**
     * Indexed by class index, each in the count-in-slot-0 layout of newCollection.
     */
    private Object[] collections; //Contiene las colecciones de todos los tipos de objetos



    /**
     * This method replaces all the iterator variables that have the position given and then set the value to the given object.
     * This method is used to convert a expression with iterator variables in a constant expression.
     * @param node
     * @param position
     * @param element
     * @param typeElement
     * @return
     */
    private Node replaceIteratorVariable(Node node, int position, Object element, int typeElement){
        String nameOperation=node.getNameOperation();
        Object[] info=node.getInfoOperation();
        Vector<Node> children=node.getChildren();
        // Mutates node and its info array in place and returns the same node. Only variable nodes
        // whose index equals position become constants, with info[0] the value and info[1] its
        // type.
        if(nameOperation.equals("variable")){
            int indexVariable=(Integer)info[0];
            if(indexVariable==position){
                node.setNameOperation("constant");
                info[0]=element;
                info[1]=typeElement;
            }
            node.setInfoOperation(info);
        }else{
            // Recurses into every child, so all occurrences of that iterator in the subtree are
            // replaced.
            for (int i = 0; i < children.size(); i++) {
                children.set(i, replaceIteratorVariable(children.get(i), position, element, typeElement));
            }
            node.setChildren(children);
        }
        return node;
    }

    /**
     * return a new empty collection; position 0 holds the number of elements
     * @param size The maximun numbers of objects inside.
     * @return collection
     */
    private Object[] newCollection(int size){
        // Slot 0 holds the element count, so capacity size needs size+1 slots; newCollection(3)
        // gives [0, null, null, null].
        Object[] collection=new Object[size+1];
        collection[0]=0;
        return collection;
    }

    /**
     * This method add a element to a collection
     * @param element The element to be added
     * @param collection The collection where the element is added
     * @return collection
     */
    private Object[] addElement(Object element, Object[] collection){
        // There is no bounds check: the caller must ensure count < collection.length-1.
        int index=(Integer)collection[0];
        index=index+1;
        collection[0]=index;
        //Add the element
        collection[index]=element;
        return collection;
    }

    /**
     * This method add a element to a collection at a specified position
     * @param element
     * @param collection
     * @param position
     * @return
     */
    private Object[] addElement(Object element, Object[] collection, int position){
        int index=(Integer)collection[0];
        index=index+1;
        if(index==collection.length){
            Object[] newCollection=new Object[collection.length+1];
            int cont=1;
            for (int i = 1; i < collection.length; i++) {
                if(cont==index){
                    newCollection[cont]=element;
                    cont++;
                }
                newCollection[cont]=collection[i];
                cont++;
            }
            newCollection[0]=index;
            collection=newCollection;
        }else{
            // Shifts slots position..count one place right, then fills position, which is 1-based.
            // Example: [2,a,b,_] with position 1 becomes [3,x,a,b].
            for (int i = index; i > position; i--) {
                collection[i]=collection[i-1];
            }
            collection[position]=element;
            collection[0]=index;
        }
        return collection;
    }

    /**
     * This method remove a element to a collection at a specified position
     * @param collection
     * @param position
     * @return
     */
    private Object[] removeElement(Object[] collection, int position){
        int index=(Integer)collection[0];
        // Slots after the new count keep a stale copy of the last element; only slots 1..count are
        // meaningful. Example: [3,a,b,c] removing position 2 gives [2,a,c,c].
        for (int i = position+1; i <= index; i++) {
            collection[i-1]=collection[i];
        }

        index=index-1;
        collection[0]=index;

        return collection;
    }

    /**
     * This method search a element into a collection
     * @param element The element to be searched
     * @param typeElements The type of the element
     * @param collection The collection where is searched
     * @return boolean
     */
    private boolean containsElement(Object element, int typeElements, Object[] collection){
        boolean result=false;
        //Do a sequential search
        int size=(Integer)collection[0];
        // Comparison goes through equals with the element type; a collection with count 0 returns
        // false.
        for (int i = 1; i <= size; i++) {
            if(equals(element, collection[i], typeElements)){
                result=true;
                break;
            }
        }
        return result;
    }

    /**
     * This method search a element into a collection marking already chosen elements
     * @param element The element to be searched
     * @param typeElements The type of the element
     * @param collection The collection where is searched
     * @param marks Boolean vector
     * @return int, -1 if does't find element and Pos where the element is in collection if find
     */
    private int containsElementWithMarks(Object element, int typeElements, Object[] collection, boolean[] marks){
        int result=-1;
        //Do a sequential search
        int size=(Integer)collection[0];
        // marks is indexed by collection slot, so it needs at least count+1 entries. Marking the
        // returned slot lets repeated calls match each slot only once.
        for (int i = 1; i <= size; i++) {
            if(equals(element, collection[i], typeElements)){
                if(!marks[i]){
                    result=i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * This method check if an element is included or not in a collection
     * @param element
     * @param newCollection
     * @param type
     * @return
     */
    private boolean isIncluded(Object element, Object[] newCollection, int type) {
        boolean result=false;
        //Do a sequential search
        int size=(Integer)newCollection[0];
        Object elementCollection;
        for (int i = 1; i <= size; i++) {
            elementCollection=newCollection[i];
            if(equals(element, elementCollection, type)){
                result=true;
                break;
            }
        }
        return result;
    }

    /**
     * This method find if a type is already defined(created before).
     * @param nameType The type to find
     * @param elements Represent the list of types if the type is a collection or de type and name of a tuple
     * @param nameElements Represent the name of the elements of a tuple
     * @return the index of the type in the dataBaseTypes, -1 if the type isn't defined
     */
    private int findType(Object nameType, int[] elements, String[] nameElements){
        int result=-1;
        for (int i = 0; i < dataBaseTypes.size(); i++) {
            if(i>=otherStart){
                Vector type=(Vector)dataBaseTypes.get(i);
                // Check if the type is equal to one of the dataBaseTypes
                boolean ok=true;
                // Collection entries are [name, element type] and tuple entries are [name, pair,
                // pair...], so the size test rejects tuples with a different attribute count.
                if(type.size()==elements.length+1){
                    if(((String)type.get(0)).equals(nameType)){
                        if(!nameType.equals("Tuple")){
                            for (int j = 1; j < type.size(); j++) {
                                int t1=(Integer)type.get(j);
                                int t2=elements[j-1];
                                if(t1!=t2){
                                    ok=false;
                                    break;
                                }
                            }
                            if(ok){
                                result=i;
                                break;
                            }
                        }else{
                            //It is a tuple, check ammount and type and name of each component
                            ok=checkSameTupleType(elements, nameElements, type);
                            if(ok){
                                result=i;
                                break;
                            }
                        }
                    }
                }
            }else{
                // Below otherStart the stored value is compared with nameType directly and
                // elements is not looked at.
                if(dataBaseTypes.get(i).equals(nameType)){
                    result=i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Check if the commons elements (type and name) in two tuples are the same
     * @param elements
     * @param nameElements
     * @param type
     * @return
     */
    private boolean checkSameTupleType(int[] elements, String[] nameElements, Vector type){
        boolean result=true;

        //Check if exists one type equals for each attribute
        int i=0, j=1, size=elements.length;
        // marks is indexed by stored attribute position minus one. Sizing it by elements.length
        // relies on findType having checked that the stored type has exactly that many attributes.
        boolean[] marks=new boolean[size];
        for (int j2 = 0; j2 < size; j2++) {
            marks[j2]=false;
        }
        boolean find=false;
        while(i<size && result){
            j=1;
            find=false;
            int typeElement=elements[i];
            String nameElement=nameElements[i];
            while(j<type.size() && !find){
                // An already paired stored attribute is skipped, so two identical attributes in
                // elements need two identical stored ones.
                if(!marks[j-1]){
                    Vector pair=(Vector)type.get(j);
                    String nameAttribute=(String)pair.get(0);
                    int typeAttribute=(Integer)pair.get(1);
                    if(nameElement.equals(nameAttribute) && typeElement==typeAttribute){
                        find=true;
                        //marqueo para que no se use mas el atributo de la tupla
                        marks[j-1]=true;
                    }
                }
                //incremento el indice del par nombre-tipo del tipo
                j++;
            }
            // Stops at the first attribute with no partner.
            if(!find){
                result=find;
            }
            i++;
        }

        return result;
    }

    /**
     * This method set the type if it isn't already set
     * @param nameType Represent the name of a type to be set
     * @param elements Represent the list of types if the type is a collection or the type and name of a tuple
     * @param nameElements Represent the name of each element of a tuple
     * @return the index of the type in the dataBaseTypes
     */
    private int setType(Object nameType, int[] elements, String[] nameElements){
        int newType=-1;
        int type=findType(nameType, elements, nameElements);
        if(type!=-1){
            newType=type;
        }else{
            Vector v=new Vector<Object>();
            v.add(nameType);
            String typeString=nameType+"(";
            if(nameType==sTuple){
                //Its a tuple
                for (int i = 0; i < elements.length; i++) {
                    Vector newV=new Vector<Object>();
                    newV.add(nameElements[i]);
                    newV.add(elements[i]);
                    v.add(newV);
                    if(i==0){
                        typeString=typeString+nameElements[i]+":"+getNameType(elements[i]);
                    }else{
                        typeString=typeString+","+nameElements[i]+":"+getNameType(elements[i]);
                    }
                }
            }else{
                //Its a collection(Set, OrderedSet, Bag, Sequence)
                int baseType=elements[0];
                for (int i = 0; i < elements.length; i++) {
                    v.add(elements[i]);
                    typeString=typeString+getNameType(elements[i]);
                    //Update the parent-type for the type because now is a base type
                    if(nameType.equals("Set")){
                        //Check is it is a class
                        boolean isClass=false;
                        if(baseType>3 && baseType<enumStart){
                            isClass=true;
                        }
                        if(isClass){
                            Object[] generalizations=state.getAGeneralizationList();
                            // generalizations is indexed by class index, so the base type is first
                            // mapped to its class index, and each listed class is mapped back to a
                            // type index with indexOf. The collection type over each listed class
                            // is registered before this one, since this entry is stored only after
                            // the loop, so those entries get lower indices.
                            Object[] subClasses=(Object[])generalizations[(Integer)dataBaseTypes.get(baseType)];
                            //Set the type for all the subclasses
                            for (int j = 0; j < subClasses.length; j++) {
                                int[] elementsN=new int[1];
                                elementsN[0]=dataBaseTypes.indexOf((Integer)subClasses[j]);
                                setType("Set", elementsN, null);
                            }
                        }

                    }else if (nameType.equals("Bag")){
                        //Check if it is a class
                        boolean isClass=false;
                        if(baseType>3 && baseType<enumStart){
                            isClass=true;
                        }

                        if(isClass){
                            Object[] generalizations=state.getAGeneralizationList();
                            Object[] subClasses=(Object[])generalizations[(Integer)dataBaseTypes.get(baseType)];
                            //Set the type for all the subclasses
                            for (int j = 0; j < subClasses.length; j++) {
                                int[] elementsN=new int[1];
                                elementsN[0]=dataBaseTypes.indexOf((Integer)subClasses[j]);
                                setType("Bag", elementsN, null);
                            }
                        }

                    }else if (nameType.equals("OrderedSet")){
                        //Check if it is a class
                        boolean isClass=false;
                        if(baseType>3 && baseType<enumStart){
                            isClass=true;
                        }

                        if(isClass){
                            Object[] generalizations=state.getAGeneralizationList();
                            Object[] subClasses=(Object[])generalizations[(Integer)dataBaseTypes.get(baseType)];
                            //Set the type for all the subclasses
                            for (int j = 0; j < subClasses.length; j++) {
                                int[] elementsN=new int[1];
                                elementsN[0]=dataBaseTypes.indexOf((Integer)subClasses[j]);
                                setType("OrderedSet", elementsN, null);
                            }
                        }

                    }else if (nameType.equals("Sequence")){
                        //Check if it is a class
                        boolean isClass=false;
                        if(baseType>3 && baseType<enumStart){
                            isClass=true;
                        }

                        if(isClass){
                            Object[] generalizations=state.getAGeneralizationList();
                            Object[] subClasses=(Object[])generalizations[(Integer)dataBaseTypes.get(baseType)];
                            //Set the type for all the subclasses
                            for (int j = 0; j < subClasses.length; j++) {
                                int[] elementsN=new int[1];
                                elementsN[0]=dataBaseTypes.indexOf((Integer)subClasses[j]);
                                setType("Sequence", elementsN, null);
                            }
                        }

                    }
                }
            }
            // The three parallel lists grow together here; newType below is the index of this
            // entry in each.
            dataBaseTypes.add(v);
            dataBaseNameTypes.add(typeString+")");
            dataBaseLinkTypes.add(new int[4]);
            //Save where start the new type into the subclass type
            if(nameType.equals("Set")){
                int baseType=elements[0];
                int[] link=(int[])dataBaseLinkTypes.get(baseType);
                link[0]=dataBaseLinkTypes.size()-1;
            }else if (nameType.equals("Bag")){
                int baseType=elements[0];
                int[] link=(int[])dataBaseLinkTypes.get(baseType);
                link[1]=dataBaseLinkTypes.size()-1;
            }else if (nameType.equals("OrderedSet")){
                int baseType=elements[0];
                int[] link=(int[])dataBaseLinkTypes.get(baseType);
                link[2]=dataBaseLinkTypes.size()-1;
            }else if (nameType.equals("Sequence")){
                int baseType=elements[0];
                int[] link=(int[])dataBaseLinkTypes.get(baseType);
                link[3]=dataBaseLinkTypes.size()-1;
            }
            newType=dataBaseTypes.size()-1;
        }
        return newType;
    }

    /**
     * This method navigate the role given and through the association obtain the classes (0,1 or 1) over the association.
     * It is only take in account this kind of roles.
     * @param indexClass
     * @param indexRole
     * @return
     */
    private int navigateTypeSimple(int indexClass, int indexRole){
        int typeElement=-1;
        //Find the type of the element
        for (int i = 0; i < state.getAAssociationList().length; i++) {
            Object[] association=state.getAAssociationList()[i];
            int originClass=(Integer)association[0];
            // Slots 0 and 7 are the two end classes. A match on the slot 0 side compares indexRole
            // with slot 6 and yields slot 7. A match on the slot 7 side compares with slot 1 and
            // yields slot 0. Subclasses of an end class also match, and the slot 0 side is tried
            // first.
            if(isEqualOrSubClass(indexClass, originClass)){
                if((Integer)association[6]==indexRole){
                    typeElement=(Integer)association[7];
                    break;
                }
            }
            int destinyClass=(Integer)association[7];
            if(isEqualOrSubClass(indexClass, destinyClass)){
                if((Integer)association[1]==indexRole){
                    typeElement=(Integer)association[0];
                    break;
                }
            }
        }

        // When no association matches, retries with every class whose generalization entry lists
        // indexClass. The role is translated by name, since role indices are positions in each
        // class's own role list.
        if(typeElement==-1){
            //Search in the superClasses if typeElement is -1
            Object[] rolesList=state.getARolesList();
            Object[] generalizations=state.getAGeneralizationList();
            Vector<Integer> superClasses=new Vector<Integer>();
            Vector<Integer> roles=new Vector<Integer>();
            for (int i = 0; i < generalizations.length; i++) {
                Object[] superClassList=(Object[])generalizations[i];
                boolean is=false;
                for (int j = 0; j < superClassList.length; j++) {
                    int superClass=(Integer)superClassList[j];
                    if(superClass==indexClass){
                        is=true;
                        break;
                    }
                }
                if(is){
                    superClasses.add(i);
                    //Search the role
                    Object[] rolListTemp=(Object[])rolesList[indexClass];
                    // rolesList is indexed by class index and holds role names; indexRole is a
                    // position in that list.
                    String nameRole=(String)rolListTemp[indexRole];
                    Object[] rolList=(Object[])rolesList[i];
                    boolean isRole=false;
                    for (int j = 0; j < rolList.length; j++) {
                        if(((String)rolList[j]).equals(nameRole)){
                            roles.add(j);
                            isRole=true;
                            break;
                        }
                    }
                    // Drops the class again when it has no role of that name, keeping superClasses
                    // and roles aligned by position.
                    if(!isRole){
                        superClasses.remove(superClasses.size()-1);
                    }
                }
            }

            //Search in each superClass by the type of the indicate role
            boolean finished=false;
            for (int i = 0; (i < superClasses.size() && !finished); i++) {
                indexClass=superClasses.get(i);
                indexRole=roles.get(i);
                for (int j = 0; j < state.getAAssociationList().length; j++) {
                    Object[] association=state.getAAssociationList()[j];
                    int originClass=(Integer)association[0];
                    if(isEqualOrSubClass(indexClass, originClass)){
                        if((Integer)association[6]==indexRole){
                            typeElement=(Integer)association[7];
                            // This break leaves only the association loop and finished is never
                            // set, so a match under a later class replaces an earlier one.
                            break;
                        }
                    }
                    int destinyClass=(Integer)association[7];
                    if(isEqualOrSubClass(indexClass, destinyClass)){
                        if((Integer)association[1]==indexRole){
                            typeElement=(Integer)association[0];
                            break;
                        }
                    }
                }
            }
        }

        return typeElement;
    }

    /**
     * This method navigate the role given and through the association obtain the classes (0,1 or N) over the association.
     * It is only take in account this kind of roles.
     * @param indexClass
     * @param indexRole
     * @return
     */
    private int[] navigateTypeComplex(int indexClass, int indexRole){
        int typeElement=-1;
        int kindMultiplicity=0;
        //Find the type of the element
        for (int i = 0; i < state.getAAssociationList().length; i++) {
            Object[] association=state.getAAssociationList()[i];
            int originClass=(Integer)association[0];
            if(isEqualOrSubClass(indexClass, originClass)){
                if((Integer)association[6]==indexRole){
                    typeElement=(Integer)association[7];
                    //Calculate the multiplicity 1..1 or 0..1
                    String m21=(String)association[4];
                    String m22=(String)association[5];
                    // kindMultiplicity is 1 for bounds "1","1", 2 for "0","1" and 0 otherwise. It
                    // is set only on a slot 0 side match, so all other matches return 0.
                    if(m21.equals("1") && m22.equals("1")){
                        kindMultiplicity=1;
                    }else{
                        if(m21.equals("0") && m22.equals("1")){
                            kindMultiplicity=2;
                        }
                    }
                    break;
                }
            }
            int destinyClass=(Integer)association[7];
            if(isEqualOrSubClass(indexClass, destinyClass)){
                if((Integer)association[1]==indexRole){
                    typeElement=(Integer)association[0];
                    break;
                }
            }
        }

        if(typeElement==-1){
            //Search in the superClasses if typeElement is -1
            Object[] rolesList=state.getARolesList();
            Object[] generalizations=state.getAGeneralizationList();
            Vector<Integer> superClasses=new Vector<Integer>();
            Vector<Integer> roles=new Vector<Integer>();
            for (int i = 0; i < generalizations.length; i++) {
                Object[] superClassList=(Object[])generalizations[i];
                boolean is=false;
                for (int j = 0; j < superClassList.length; j++) {
                    int superClass=(Integer)superClassList[j];
                    if(superClass==indexClass){
                        is=true;
                        break;
                    }
                }
                if(is){
                    superClasses.add(i);
                    //Search the role
                    Object[] rolListTemp=(Object[])rolesList[indexClass];
                    String nameRole=(String)rolListTemp[indexRole];
                    Object[] rolList=(Object[])rolesList[i];
                    boolean isRole=false;
                    for (int j = 0; j < rolList.length; j++) {
                        if(((String)rolList[j]).equals(nameRole)){
                            roles.add(j);
                            isRole=true;
                            break;
                        }
                    }
                    if(!isRole){
                        superClasses.remove(superClasses.size()-1);
                    }
                }
            }

            //Search in each superClass by the type of the indicate role
            boolean finished=false;
            for (int i = 0; (i < superClasses.size() && !finished); i++) {
                indexClass=superClasses.get(i);
                indexRole=roles.get(i);
                for (int j = 0; j < state.getAAssociationList().length; j++) {
                    Object[] association=state.getAAssociationList()[j];
                    int originClass=(Integer)association[0];
                    if(isEqualOrSubClass(indexClass, originClass)){
                        if((Integer)association[6]==indexRole){
                            typeElement=(Integer)association[7];
                            // Unlike navigateTypeSimple, the search stops at the first class that
                            // matches.
                            finished=true;
                            break;
                        }
                    }
                    int destinyClass=(Integer)association[7];
                    if(isEqualOrSubClass(indexClass, destinyClass)){
                        if((Integer)association[1]==indexRole){
                            typeElement=(Integer)association[0];
                            finished=true;
                            break;
                        }
                    }
                }
            }
        }

        // result[0] is the type, or -1 when nothing matches; result[1] is the multiplicity kind.
        int[] result=new int[2];
        result[0]=typeElement;
        result[1]=kindMultiplicity;
        return result;
    }

    /**
     * Return a valid object of the specified type in form of a object
     * @param type Is the type
     * @return the valid object
     */
    private Object anyValue(int type){
        Object value=null;
        switch (type) {
            // Codes 0 and below return their own code as the value.
            case -6:
                value=-6;
                break;
            case -5:
                value=-5;
                break;
            case -4:
                value=-4;
                break;
            case -3:
                value=-3;
                break;
            case -2:
                value=-2;
                break;
            case -1:
                value=-1;
                break;
            case 0:
                value=0;
                break;
            case 1://Boolean
                value=true;
                break;
            case 2://String
                value="";
                break;
            case 3://Real
                value=0.0;
                break;
            default:
                // Compound types yield empty values: a 0-by-2 array for tuples, otherwise a
                // collection with count 0 and no free slot.
                if(type>=otherStart){
                    //Collections and tuples
                    Vector vType=(Vector)dataBaseTypes.get(type);
                    String nameType=(String)vType.get(0);
                    if(nameType.equals("Tuple")){
                        Object[][] tuple=new Object[0][2];
                        value=tuple;
                    }else{
                        // Set, Bag, Sequence, OrderedSet
                        Object[] newCollection=newCollection(0);

                        value=newCollection;
                    }
                }else if(type<enumStart){
                    // Class
                    int indexClass=(Integer)dataBaseTypes.get(type);
                    Object[] collection=(Object[])collections[indexClass];
                    value=collection[1];
                }else{
                    //Enumeration
                    int indexEnum=(Integer)dataBaseTypes.get(type);
                    Object[] enumLiterals=state.getAEnumLiteralsList();
                    Object[] enumLiteral=(Object[])enumLiterals[indexEnum];
                    // Returns the first literal, so the enumeration needs at least one.
                    value=enumLiteral[0];
                }
                break;
        }
        return value;
    }

    /**
     * This method set all the the types in the dataBaseTypes when a collection or a tuple is
     * reached even if is a collection of collections
     * @param type Is the name of the type
     * @return The index of the type in the dataBaseTypes
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    private int createType(String type) throws Exception{
        int intType=-1;
        Vector<String> stack=new Vector<String>();
        Vector<Object> tupleStack=new Vector<Object>();//pair to save the namesAttributes and the typesAttributes
        intType=obtainType(type);
        // obtainType returns -10 for a compound name, and each pass peels the outer kind. Example:
        // "Set(Bag(X))" pushes Set, then Bag, and leaves "X" for obtainType.
        while(intType==-10){
            //type is a collection or a tuple
            String subType=new String(type.substring(0, type.indexOf("(")));
            if(subType.equals("Set") || subType.equals("Bag") || subType.equals("OrderedSet") || subType.equals("Sequence")){
                stack.add(subType);
                // Takes the text between the first "(" and the last ")", so nested parentheses
                // stay in the inner type.
                type=type.substring(type.indexOf("(")+1, type.lastIndexOf(")"));
                try {
                    intType=obtainType(type);
                } catch (Exception e) {
                    // Only failures of obtainType on the inner text are reworded; exceptions from
                    // tuple components propagate unchanged.
                    throw new Exception("The type '"+type+"' cannot be created");
                }
            }else if(subType.equals("Tuple")){
                stack.add(subType);
                //Get the components of the tuple
                String types=type.substring(type.indexOf("(")+1, type.lastIndexOf(")"));
                // Splitting on "," and ":" assumes no attribute type itself contains a comma or a
                // colon.
                String[] attributes=types.split(",");
                int[] typeAttributes=new int[attributes.length];
                String[] nameAttributes=new String[attributes.length];
                for (int i = 0; i < attributes.length; i++) {
                    String attribute=attributes[i];
                    String[] temp=attribute.split(":");
                    nameAttributes[i]=temp[0].trim();
                    // Attribute types are created first, so their indices exist before the tuple
                    // is registered.
                    typeAttributes[i]=createType(temp[1].trim());
                }
                Object[] compound=new Object[2];
                compound[0]=nameAttributes;//Attributes
                compound[1]=typeAttributes;//Types
                tupleStack.add(compound);
                // Ends the peeling loop, so a tuple is always the innermost compound kind pushed.
                // Its names and types wait in tupleStack in the same order as the Tuple entries in
                // stack.
                intType=0;
            }
        }
        //Create the leaf type until reach the base type
        while(!stack.isEmpty()){
            // Unwinds innermost first, each wrapper taking the previous index as its element type.
            // For "Set(Bag(X))" Bag over X is registered, then Set over that Bag.
            String element=stack.remove(stack.size()-1);
            if(element.equals("Tuple")){
                Object[] compound=(Object[])tupleStack.remove(tupleStack.size()-1);
                intType=setType("Tuple", (int[])compound[1], (String[])compound[0]);
            }else{
                int[] elements=new int[1];
                elements[0]=intType;
                if(element.equals("Set")){
                    intType=setType("Set", elements, null);
                }else if(element.equals("Bag")){
                    intType=setType("Bag", elements, null);
                }else if(element.equals("OrderedSet")){
                    intType=setType("OrderedSet", elements, null);
                }else{
                    //element is a Sequence
                    intType=setType("Sequence", elements, null);
                }
            }
        }
        return intType;
    }

    /**
     * Return the type that is originally a element is. This is very useful if the element
     * it is an object because it is return the class.
     * @param element
     * @param typeElement
     * @return
     */
    private int obtainOriginalType(Object element, int typeElement){
        int originalType=-1;
        if(typeElement==3){
            //real
            if(!element.toString().contains(".")){
                originalType=0;
            }
        }else if(typeElement>3 && typeElement<enumStart){
            //is a object, return the class
            originalType=obtainOriginClass((Integer)element);
        }else{
            originalType=typeElement;
        }
        return originalType;
    }

    /**
     * Return the originClass of a object
     * @param indexObject
     * @return
     */
    private int obtainOriginClass(int indexObject){
        Object[] objectList=state.getAObjectList();
        String nameObject=(String)objectList[indexObject];
        int originClass=-1;
        //Search the object in each class
        Object[] classList=state.getAClassList();
        for (int i = 0; i < classList.length; i++) {
            String nameClass=(String)classList[i];
            // Takes the first class, in class-list order, for which findObject succeeds.
            int indexClass=state.findObject(nameClass, nameObject);
            if(indexClass!=-1){
                originClass=i;
                break;
            }
        }
        // Classes are stored in dataBaseTypes as class indices, so indexOf maps the class index
        // back to its type index.
        return dataBaseTypes.indexOf(originClass);
    }

    /**
     * Check if subClass is equal or son of superClass
     * @param subClass
     * @param superClass
     * @return
     */
    private boolean isEqualOrSubClass(int subClass, int superClass){
        boolean isEqualOrSubClass=false;
        // Equal indices are answered here, so state.isSubClass is only asked about distinct
        // classes.
        if(subClass==superClass){
            isEqualOrSubClass=true;
        }else{
            isEqualOrSubClass=state.isSubClass(subClass, superClass);
        }
        return isEqualOrSubClass;
    }
}
