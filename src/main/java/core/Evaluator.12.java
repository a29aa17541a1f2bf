package core;
import java.util.Vector;

/**
 * Evaluates collection operations on a value stack. domain holds the values, types their type
 * indices, and ambiguous whether a value is a bare element still to be read as a collection;
 * dataPosition is the top. Unary operations replace the top. Binary ones read dataPosition - 1 and
 * dataPosition, pop one, and leave the result in the lower slot.
 */
class Evaluator {

    /**
     * Each entry is a Vector whose item 0 is the kind name and item 1 the Integer element type.
     */
    private Vector dataBaseTypes;
    /**
     * Indexed by element type, each entry is an int array of the collection types over that
     * element type.
     */
    private Vector dataBaseLinkTypes;
    /**
     * Collections are Object arrays with the Integer size in slot 0 and elements in slots 1..size.
     * addElement returns the array to keep using, so every call reassigns it.
     */
    private Object [] domain;
    private int [] types;
    private Object [] ambiguous;
    private int dataPosition;

    private void evaluateAsSet()
    {
        // An ambiguous value is a single element not yet read as a collection. It becomes a Set of
        // its type holding that element, or an empty Set when null. The same block opens every
        // operation below.
        if(isAmbiguous(ambiguous[dataPosition]))
        {
            ambiguous[dataPosition] = false;
            // Index 0 of a link entry is the Set type over the given element type. The methods
            // below use 1 for Bag, 2 for OrderedSet and 3 for Sequence.
            types[dataPosition] = ((int[])dataBaseLinkTypes.get(types[dataPosition]))[0];
            Object [] c = (Object [])null;
            Object e = domain[dataPosition];
            if(e==null)
            {
                c = newCollection(0);
            }
            else
            {
                c = newCollection(1);
                c = addElement(e,c);
            }
            domain[dataPosition] = c;
        }

        String typeCollection = null;;

        int type = types[dataPosition];
        Vector v = (Vector)dataBaseTypes.get(type);

        typeCollection = (String)v.get(0);
        // Only Bag and Sequence can hold duplicates, so only they are copied. The first occurrence
        // of each element is kept, in its original order. Set and OrderedSet are only retyped.
        if(typeCollection.equals("Bag") || typeCollection.equals("Sequence"))
        {
            int subType = ((Integer)v.get(1)).intValue();
            Object [] collection = (Object [])domain[dataPosition];
            int size = ((Integer)collection[0]).intValue();
            Object [] newCollection = newCollection(size);
            Object element;
            for(int i=1; i<=size; i++)
            {
                element = collection[i];
                if(!containsElement(element, subType, newCollection))
                  newCollection = addElement(element, newCollection);
            }
            domain[dataPosition] = newCollection;
            types[dataPosition] = ((int[])dataBaseLinkTypes.get(subType))[0];
            return;
        }

        int subType = ((Integer)v.get(1)).intValue();
        types[dataPosition] = ((int[])dataBaseLinkTypes.get(subType))[0];
    }

    private void evaluateAsBag()
    {
        if(isAmbiguous(ambiguous[dataPosition]))
        {
            ambiguous[dataPosition] = false;
            types[dataPosition] = ((int[])dataBaseLinkTypes.get(types[dataPosition]))[0];
            Object [] c = (Object [])null;
            Object e = domain[dataPosition];
            if(e==null)
            {
                c = newCollection(0);
            }
            else
            {
                c = newCollection(1);
                c = addElement(e,c);
            }
            domain[dataPosition] = c;
        }

        int type = types[dataPosition];
        Vector v = (Vector)dataBaseTypes.get(type);
        int subType = ((Integer)v.get(1)).intValue();
        // Converting to a Bag only changes the type; elements, duplicates and order are kept.
        types[dataPosition] = ((int[])dataBaseLinkTypes.get(subType))[1];
    }

    private void evaluateAsSequence()
    {
        if(isAmbiguous(ambiguous[dataPosition]))
        {
            ambiguous[dataPosition] = false;
            types[dataPosition] = ((int[])dataBaseLinkTypes.get(types[dataPosition]))[0];
            Object [] c = (Object [])null;
            Object e = domain[dataPosition];
            if(e==null)
            {
                c = newCollection(0);
            }
            else
            {
                c = newCollection(1);
                c = addElement(e,c);
            }
            domain[dataPosition] = c;
        }

        int type = types[dataPosition];
        Vector v = (Vector)dataBaseTypes.get(type);
        int subType = ((Integer)v.get(1)).intValue();
        // Only the type changes; elements keep their stored order.
        types[dataPosition] = ((int[])dataBaseLinkTypes.get(subType))[3];
    }

    private void evaluateAsOrderedSet()
    {
        if(isAmbiguous(ambiguous[dataPosition]))
        {
            ambiguous[dataPosition] = false;
            types[dataPosition] = ((int[])dataBaseLinkTypes.get(types[dataPosition]))[0];
            Object [] c = (Object [])null;
            Object e = domain[dataPosition];
            if(e==null)
            {
                c = newCollection(0);
            }
            else
            {
                c = newCollection(1);
                c = addElement(e,c);
            }
            domain[dataPosition] = c;
        }

        String typeCollection = null;;

        int type = types[dataPosition];
        Vector v = (Vector)dataBaseTypes.get(type);

        typeCollection = (String)v.get(0);
        // Duplicates are dropped as in evaluateAsSet, keeping first occurrences in order, and the
        // result is typed through index 2.
        if(typeCollection.equals("Bag") || typeCollection.equals("Sequence"))
        {
            int subType = ((Integer)v.get(1)).intValue();
            Object [] collection = (Object [])domain[dataPosition];
            int size = ((Integer)collection[0]).intValue();
            Object [] newCollection = newCollection(size);
            Object element;
            for(int i=1; i<=size; i++)
            {
                element = collection[i];
                if(!containsElement(element, subType, newCollection))
                    newCollection = addElement(element, newCollection);
            }
            domain[dataPosition] = newCollection;
            types[dataPosition] = ((int[])dataBaseLinkTypes.get(subType))[2];
            return;
        }

        int subType = ((Integer)v.get(1)).intValue();
        types[dataPosition] = ((int[])dataBaseLinkTypes.get(subType))[2];
    }

    private void evaluateCount()
    {
        // Only the collection below the top is normalized here; the element on top is kept as is.
        if(isAmbiguous(ambiguous[dataPosition - 1]))
        {
            ambiguous[dataPosition - 1] = false;
            types[dataPosition - 1] = ((int[])dataBaseLinkTypes.get(types[dataPosition - 1]))[0];
            Object [] c = (Object [])null;
            Object e = domain[dataPosition - 1];
            if(e==null)
            {
                c = newCollection(0);
            }
            else
            {
                c = newCollection(1);
                c = addElement(e,c);
            }
            domain[dataPosition - 1] = c;
        }

        Object [] collection = (Object [])domain[dataPosition - 1];
        Object element = domain[dataPosition];
        int typeElement = types[dataPosition];
        int typeCollection = types[dataPosition - 1];

        Vector vTypeCollection = (Vector)dataBaseTypes.get(typeCollection);

        int typeElementsCollection = ((Integer)vTypeCollection.get(1)).intValue();
        int commonType = conformTo(typeElement, typeElementsCollection);

        // When the element does not conform to the collection's element type, it is wrapped into a
        // Set of its own type (empty if null) and conformance is checked again against that Set
        // type. The flag is cleared because the slot no longer holds a bare element.
        if(commonType == -1)
        {
            ambiguous[dataPosition] = false;
            int [] elements = new int[1];
            elements[0] = typeElement;
            typeElement = setType("Set", elements, null);

            commonType = conformTo(typeElement, typeElementsCollection);

            Object [] newCollection = (Object [])null;

            if(element==null)
            {
                newCollection = newCollection(0);
            }
            else
            {
                newCollection = newCollection(1);
                newCollection = addElement(element,newCollection);
            }

            element = newCollection;
        }

        int count = 0;
        Object element2;

        int size = ((Integer)collection[0]).intValue();

        for(int i=1; i<=size; i++)
        {
            element2 = collection[i];
            if(equals(element, element2, commonType))
                count++;
        }

        // This pops the element. The Integer count replaces the collection, stored with type 0
        // like the other Integer results here.
        dataPosition--;
        domain[dataPosition] = Integer.valueOf(count);
        types[dataPosition] = 0;
    }

    private void evaluateSum()
    {
        if(isAmbiguous(ambiguous[dataPosition]))
        {
            ambiguous[dataPosition] = false;
            types[dataPosition] = ((int[])dataBaseLinkTypes.get(types[dataPosition]))[0];
            Object [] c = (Object [])null;
            Object e = domain[dataPosition];
            if(e==null)
            {
                c = newCollection(0);
            }
            else
            {
                c = newCollection(1);
                c = addElement(e,c);
            }
            domain[dataPosition] = c;
        }

        Object [] collection = (Object [])domain[dataPosition];
        Vector type;
        int typeElement;

        int posType = types[dataPosition];

        type = (Vector)dataBaseTypes.get(posType);
        typeElement = ((Integer)type.get(1)).intValue();

        // Element type 0 is summed as int, and every other element type as Double, which each
        // element must then be. An empty collection gives 0 or 0.0. The int sum wraps on overflow,
        // as Java int arithmetic does.
        if(typeElement == 0)
        {
            int sum = 0;
            int size = ((Integer)collection[0]).intValue();
            for(int i=1; i<=size; i++)
                sum += ((Integer)collection[i]).intValue();

            domain[dataPosition] = Integer.valueOf(sum);
            types[dataPosition] = 0;
            return;
        }
        double sum = 0;
        int size = ((Integer)collection[0]).intValue();

        for(int i=1; i<=size; i++)
            sum += ((Double)collection[i]).doubleValue();

        domain[dataPosition] = Double.valueOf(sum);
        types[dataPosition] = 3;
    }

    private void evaluateIsEmpty()
    {
        if(isAmbiguous(ambiguous[dataPosition]))
        {
            ambiguous[dataPosition] = false;
            types[dataPosition] = ((int[])dataBaseLinkTypes.get(types[dataPosition]))[0];
            Object [] c = (Object [])null;
            Object e = domain[dataPosition];
            if(e==null)
            {
                c = newCollection(0);
            }
            else
            {
                c = newCollection(1);
                c = addElement(e,c);
            }
            domain[dataPosition] = c;
        }

        Object [] collection = (Object [])domain[dataPosition];
        int size = ((Integer)collection[0]).intValue();
        // A null ambiguous value became an empty collection above, so this is true for it and
        // false for any other single value. The result is a Boolean with type 1.
        domain[dataPosition] = Boolean.valueOf((size==0));
        types[dataPosition] = 1;
    }

    private void evaluateNotEmpty()
    {
        if(isAmbiguous(ambiguous[dataPosition]))
        {
            ambiguous[dataPosition] = false;
            types[dataPosition] = ((int[])dataBaseLinkTypes.get(types[dataPosition]))[0];
            Object [] c = (Object [])null;
            Object e = domain[dataPosition];
            if(e==null)
            {
                c = newCollection(0);
            }
            else
            {
                c = newCollection(1);
                c = addElement(e,c);
            }
            domain[dataPosition] = c;
        }
        Object [] collection = (Object [])domain[dataPosition];
        int size = ((Integer)collection[0]).intValue();
        domain[dataPosition] = Boolean.valueOf((size!=0));
        types[dataPosition] = 1;
    }


    private void evaluateIntersection()
    {
        if(isAmbiguous(ambiguous[dataPosition - 1]))
        {
            ambiguous[dataPosition - 1] = false;
            types[dataPosition - 1] = ((int[])dataBaseLinkTypes.get( types[dataPosition - 1]))[0];
            Object [] c = (Object [])null;
            Object e = domain[dataPosition - 1];
            if(e==null)
            {
                c = newCollection(0);
            }
            else
            {
                c = newCollection(1);
                c = addElement(e,c);
            }
            domain[dataPosition - 1] = c;
        }
        if(isAmbiguous(ambiguous[dataPosition]))
        {
            ambiguous[dataPosition] = false;
            types[dataPosition] = ((int[])dataBaseLinkTypes.get( types[dataPosition]))[0];
            Object [] c = (Object [])null;
            Object e = domain[dataPosition];
            if(e==null)
            {
                c = newCollection(0);
            }
            else
            {
                c = newCollection(1);
                c = addElement(e,c);
            }
            domain[dataPosition] = c;
        }

        Object [] collection1 = (Object [])domain[dataPosition - 1];
        Object [] collection2 = (Object [])domain[dataPosition];
        int type1 = types[dataPosition - 1];
        int type2 = types[dataPosition];

        Vector vType1 = (Vector)dataBaseTypes.get(type1);
        Vector vType2 = (Vector)dataBaseTypes.get(type2);

        int typeElements1 = ((Integer)vType1.get(1)).intValue();
        int typeElements2 = ((Integer)vType2.get(1)).intValue();

        // Elements of both operands are compared under the type both element types conform to.
        int typeElement = conformTo(typeElements1, typeElements2);

        String nameType1 = (String)vType1.get(0);
        String nameType2 = (String)vType2.get(0);
        boolean somethingIsSet = nameType1.equals("Set") || nameType2.equals("Set");

        Object [] newCollection = (Object [])null;

        int size1 = ((Integer)collection1[0]).intValue();
        int size2 = ((Integer)collection2[0]).intValue();
        int sizeCollection = Math.min(size1, size2);

        newCollection = newCollection(sizeCollection);

        // The outer loop always runs over the shorter collection, and its elements are the ones
        // copied, so the result never needs more than min(size1, size2) slots. Equal sizes take
        // the else branch.
        if(size1 > size2)
        {
            // Marks stop one element of the longer collection from being matched twice, so a
            // repeated value survives only as often as it appears in both operands: Bag{a,a,b}
            // with Bag{a,a,a} yields a,a.
            boolean [] marks = new boolean[size1 + 1];
            Object e2;
            for(int i=1; i<=size2; i++)
            {
                e2 = collection2[i];
                boolean find = false;
                for(int j=1; j<=size1 && !find; j++)
                {
                    Object e1 = collection1[j];
                    if(equals(e2, e1, typeElement) && !marks[j])
                    {
                        newCollection = addElement(e2, newCollection);
                        marks[j] = true;
                        find = true;
                    }
                }
            }
        }
        else
        {
            boolean [] marks = new boolean[size2 + 1];
            Object e1;
            for(int i=1; i<=size1; i++)
            {
                e1 = collection1[i];
                boolean find = false;
                Object e2;
                for(int j=1; j<=size2 && !find; j++)
                    if(!marks[j])
                    {
                        e2 = collection2[j];
                        if(equals(e1, e2, typeElement))
                        {
                            newCollection = addElement(e1, newCollection);
                            marks[j] = true;
                            find = true;
                        }
                    }
            }
        }
        dataPosition--;

        domain[dataPosition] = newCollection;

        // A Set on either side makes the result a Set. Only two non-Set operands give a Bag.
        if(somethingIsSet)
            types[dataPosition] = ((int[])dataBaseLinkTypes.get(typeElement))[0];
        else
            types[dataPosition] = ((int[])dataBaseLinkTypes.get(typeElement))[1];
    }

    private void evaluateSymmetricDifference()
    {

        if(isAmbiguous(ambiguous[dataPosition - 1]))
        {
            ambiguous[dataPosition - 1] = false;
            types[dataPosition - 1] = ((int[])dataBaseLinkTypes.get( types[dataPosition - 1]))[0];
            Object [] c = (Object [])null;
            Object e = domain[dataPosition - 1];
            if(e==null)
            {
                c = newCollection(0);
            }
            else
            {
                c = newCollection(1);
                c = addElement(e,c);
            }
            domain[dataPosition - 1] = c;
        }
        if(isAmbiguous(ambiguous[dataPosition]))
        {
            ambiguous[dataPosition] = false;
            types[dataPosition] = ((int[])dataBaseLinkTypes.get( types[dataPosition]))[0];
            Object [] c = (Object [])null;
            Object e = domain[dataPosition];
            if(e==null)
            {
                c = newCollection(0);
            }
            else
            {
                c = newCollection(1);
                c = addElement(e,c);
            }
            domain[dataPosition] = c;
        }

        Object [] collection1 = (Object [])domain[dataPosition - 1];
        Object [] collection2 = (Object [])domain[dataPosition];
        int type1 = types[dataPosition - 1];
        int type2 = types[dataPosition];

        Vector vType1 = (Vector)dataBaseTypes.get(type1);
        Vector vType2 = (Vector)dataBaseTypes.get(type2);

        int typeElement1 = ((Integer)vType1.get(1)).intValue();
        int typeElement2 = ((Integer)vType2.get(1)).intValue();

        int typeElement = conformTo(typeElement1, typeElement2);

        int size1 = ((Integer)collection1[0]).intValue();
        int size2 = ((Integer)collection2[0]).intValue();
        Object [] newCollection = newCollection(size1 + size2);


        boolean is;
        Object e1;
        Object e2;

        boolean [] marks = new boolean[size2 + 1];

        // Each element of the first collection cancels only the first equal element of the second.
        // Elements with no partner on either side are kept, first-collection ones first: {1,2} and
        // {2,3} give {1,3}.
        for(int i=1; i<=size1; i++)
        {
            e1 = collection1[i];
            is = false;
            for(int j=1; j<=size2; j++)
            {
                e2 = collection2[j];
                if(equals(e1, e2, typeElement))
                {
                    marks[j] = true;
                    is = true;
                    break;
                }
            }
            if(!is)
              newCollection = addElement(e1, newCollection);
        }

        for(int i=1; i<=size2; i++)
          if(!marks[i])
          {
              e2 = collection2[i];
              newCollection = addElement(e2, newCollection);
          }

        dataPosition--;

        domain[dataPosition] = newCollection;

        // The result is always typed as a Set of the common element type, whatever kinds the
        // operands were.
        types[dataPosition] = ((int[])dataBaseLinkTypes.get(typeElement))[0];
    }

    private void evaluateUnion()
    {
        if(isAmbiguous(ambiguous[dataPosition - 1]))
        {
            ambiguous[dataPosition - 1] = false;
            types[dataPosition - 1] = ((int[])dataBaseLinkTypes.get(types[dataPosition - 1]))[0];
            Object [] c = (Object [])null;
            Object e = domain[dataPosition - 1];
            if(e==null)
            {
                c = newCollection(0);
            }
            else
            {
                c = newCollection(1);
                c = addElement(e,c);
            }
            domain[dataPosition - 1] = c;
        }
        if(isAmbiguous(ambiguous[dataPosition]))
        {
            ambiguous[dataPosition] = false;
            types[dataPosition] = ((int[])dataBaseLinkTypes.get(types[dataPosition]))[0];
            Object [] c = (Object [])null;
            Object e = domain[dataPosition];
            if(e==null)
            {
                c = newCollection(0);
            }
            else
            {
                c = newCollection(1);
                c = addElement(e,c);
            }
            domain[dataPosition] = c;
        }

        Object [] collection1 = (Object [])domain[dataPosition - 1];
        Object [] collection2 = (Object [])domain[dataPosition];
        int posType1 = types[dataPosition - 1];
        int posType2 = types[dataPosition];

        Vector type1 = (Vector)dataBaseTypes.get(posType1);
        Vector type2 = (Vector)dataBaseTypes.get(posType2);

        String typeCollection1 = (String)type1.get(0);
        String typeCollection2 = (String)type2.get(0);

        int subType1 = ((Integer)type1.get(1)).intValue();
        int subType2 = ((Integer)type2.get(1)).intValue();

        int typeElement = conformTo(subType1, subType2);

        int size1 = ((Integer)collection1[0]).intValue();
        int size2 = ((Integer)collection2[0]).intValue();
        Object [] newCollection = newCollection(size1 + size2);

        // Both operands were already read into locals, so popping before the result is built is
        // harmless. The result lands in the left operand's slot.
        dataPosition--;

        // Two Sets give a Set: the first operand is copied as is, and the second only where not
        // already present, so {1,2} and {2,3} give {1,2,3}. Any other pairing concatenates into a
        // Bag, giving 1,2,2,3.
        if(typeCollection1.equals("Set") && typeCollection2.equals("Set"))
        {
            Object e1;
            for(int i=1; i<=size1; i++)
            {
                e1 = collection1[i];
                newCollection = addElement(e1, newCollection);
            }
            Object e2;
            for(int i=1; i<=size2; i++)
            {
                e2 = collection2[i];
                if(!containsElement(e2, typeElement, newCollection))
                    newCollection = addElement(e2, newCollection);
            }
            types[dataPosition] = ((int[])dataBaseLinkTypes.get(typeElement))[0];
        }
        else
        {
            Object e1;
            for(int i=1; i<=size1; i++)
            {
                e1 = collection1[i];
                newCollection = addElement(e1, newCollection);
            }
            Object e2;
            for(int i=1; i<=size2; i++)
            {
                e2 = collection2[i];
                newCollection = addElement(e2, newCollection);
            }
            types[dataPosition] = ((int[])dataBaseLinkTypes.get(typeElement))[1];
        }

        domain[dataPosition] = newCollection;
    }

    private void evaluateProduct()
    {

        if(isAmbiguous(ambiguous[dataPosition - 1]))
        {
            ambiguous[dataPosition - 1] = false;
            types[dataPosition - 1] = ((int[])dataBaseLinkTypes.get(types[dataPosition - 1]))[0];
            Object [] c = (Object [])null;
            Object e = domain[dataPosition - 1];
            if(e==null)
            {
                c = newCollection(0);
            }
            else
            {
                c = newCollection(1);
                c = addElement(e,c);
            }
            domain[dataPosition - 1] = c;
        }
        if(isAmbiguous(ambiguous[dataPosition]))
        {
            ambiguous[dataPosition] = false;
            types[dataPosition] = ((int[])dataBaseLinkTypes.get(types[dataPosition]))[0];
            Object [] c = (Object [])null;
            Object e = domain[dataPosition];
            if(e==null)
            {
                c = newCollection(0);
            }
            else
            {
                c = newCollection(1);
                c = addElement(e,c);
            }
            domain[dataPosition] = c;
        }

        int typeCollection1 = types[dataPosition - 1];
        int typeCollection2 = types[dataPosition];
        Object [] collection1 = (Object [])domain[dataPosition - 1];
        Object [] collection2 = (Object [])domain[dataPosition];

        Vector vType1 = (Vector)dataBaseTypes.get(typeCollection1);
        Vector vType2 = (Vector)dataBaseTypes.get(typeCollection2);

        String nameType1 = (String)vType1.get(0);
        String nameType2 = (String)vType2.get(0);

        int subTypeCollection1 = ((Integer)vType1.get(1)).intValue();
        int subTypeCollection2 = ((Integer)vType2.get(1)).intValue();

        int size1 = ((Integer)collection1[0]).intValue();
        int size2 = ((Integer)collection2[0]).intValue();
        // There is one tuple per pair, so capacity is size1 times size2: 3 and 4 elements give 12
        // tuples, ordered by the first operand, then the second.
        Object [] newCollection = newCollection(size1 * size2);


        Object o1 = null;
        Object o2 = null;
        Object [][] tuple = (Object [][])null;

        for(int i = 1; i<=size1; i++)
        {
            o1 = collection1[i];

            for(int j=1; j<=size2; j++)
            {
                o2 = collection2[j];
                // Each tuple is a fresh array of name/value pairs whose names match the
                // nameElements given to setType below.
                tuple = new Object[2][2];
                tuple[0][0] = "first";
                tuple[0][1] = o1;
                tuple[1][0] = "second";
                tuple[1][1] = o2;

                newCollection = addElement(tuple, newCollection);
            }
        }

        dataPosition--;

        domain[dataPosition] = newCollection;

        int [] elements = new int[2];
        elements[0] = subTypeCollection1;
        elements[1] = subTypeCollection2;
        String [] nameElements = new String[2];
        nameElements[0] = "first";
        nameElements[1] = "second";

        int tupleType = setType("Tuple", elements, nameElements);

        elements = new int[1];
        elements[0] = tupleType;

        // The result kind follows the operand pair. Set with Set gives a Set; any mix of Set and
        // Bag gives a Bag; OrderedSet with OrderedSet gives an OrderedSet; any mix of OrderedSet
        // and Sequence gives a Sequence.
        if(nameType1.equals("Set") && nameType2.equals("Set"))
          types[dataPosition] = ((int[])dataBaseLinkTypes.get(elements[0]))[0];
        else
          if(nameType1.equals("Set") && nameType2.equals("Bag") ||
             nameType1.equals("Bag") && nameType2.equals("Set") ||
             nameType1.equals("Bag") && nameType2.equals("Bag"))
            types[dataPosition] = ((int[])dataBaseLinkTypes.get(elements[0]))[1];
        else
          if(nameType1.equals("OrderedSet") && nameType2.equals("OrderedSet"))
            types[dataPosition] = ((int[])dataBaseLinkTypes.get(elements[0]))[2];
        else
          if(nameType1.equals("OrderedSet") && nameType2.equals("Sequence") ||
             nameType1.equals("Sequence") && nameType2.equals("OrderedSet") ||
             nameType1.equals("Sequence") && nameType2.equals("Sequence"))
            types[dataPosition] = ((int[])dataBaseLinkTypes.get(elements[0]))[3];
    }

}
