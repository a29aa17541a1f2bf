package core;

import java.util.Vector;

/**
 * Type checks for collection operations (excluding, including, counting, summing,
 * emptiness and conversions to set, bag, ordered set and sequence). Each check
 * reads the operand types from the type stack, raises an error when an operand
 * is not valid for its operation, and writes the result type back onto the stack.
 */
class Evaluator {

    /**
     *  Type stack: types and ambiguous share their indices and dataPosition is the top.
     *  Indices in dataBaseTypes from otherStart on describe collection and tuple types.
     */
	int otherStart;
    /**
     * Entries below otherStart are simple types. Entries from otherStart on are Vectors with the
     * kind name first and the element type index second.
     */
    private Vector dataBaseTypes;
    /**
     * Holds, for each stack slot, an index into dataBaseTypes. A negative value is never accepted
     * as a collection by these checks.
     */
    private int[] types;
    /**
     * Holds one flag per stack slot, read through isAmbiguous. A set flag lets a simple type stand
     * for a Set of that type, and each check clears it once it has decided.
     */
    private Object[] ambiguous;
    /**
     * The index of the top slot. Binary checks read it and the slot below it, then leave it one
     * lower.
     */
    private int dataPosition;
    
    
	//	*****************************************************************************  excluding

    /**
     * Checks excluding types expresion for this run time stack, and expression(pos) x1.excluding(x2).
     * that means that elements of x2 type in collection of x1 are eliminated of original collection
     * x1 can be a set, bag, ordered set, a sequence or an ambiguous (asume set)
     * dataPosition-1 is collection type and dataPosition is element type.
     * @throws java.lang.Exception
     */
    private void checkTypeExcluding() throws Exception
	{
		// Binary check: dataPosition must be at least 1, with the collection one slot below the
		// element.
		int typeCollection = types[dataPosition - 1]; //arg 1
		int typeElement = types[dataPosition];  //arg2
		// This is checked before dataBaseTypes.get so that a negative index reports a type error
		// instead of an index exception from the Vector.
		if(typeCollection<0)
		{
			throw new Exception("Bad type: the first argument in an 'excluding' operation must be a collection");
		}
		Object oTypeCollection = dataBaseTypes.get(typeCollection);
		int typeElementsOfCollection=-1;
		String nameType = null;
		// Indices at or above otherStart are Vectors holding the kind name at position 0 and the
		// element type index at position 1. Tuple has the same layout but is refused here.
		if (typeCollection >= otherStart)
		{
			nameType =(String) ((Vector) oTypeCollection).get(0);
			if (nameType.equals("Tuple"))
			{
				throw new Exception("Bad type: the first argument in an 'excluding' operation can not be Tuple");
			}
			typeElementsOfCollection = (Integer) ((Vector) oTypeCollection).get(1);
		}
		else{
			// Below otherStart a slot holds a simple type, which is accepted in place of a
			// collection only while its ambiguous flag is set.
			if (isAmbiguous(ambiguous[dataPosition-1]))
			{
				nameType = "Set";
				// The flag is cleared before the second argument is checked, so if that check
				// throws, this slot stays cleared; nothing on the stack is rolled back.
				ambiguous[dataPosition-1] = false;//arg1
				typeElementsOfCollection = typeCollection;
				int[] elements = new int[1];
				elements[0] = typeElementsOfCollection;
				// An ambiguous simple type on the collection side is read as a Set of that type.
				// For example, type index 0 (Integer) becomes Set(Integer) with element type 0.
				typeCollection = setType("Set", elements, null);
			}
			else{
				throw new Exception("Bad type: the first argument in an 'excluding' operation must be a collection");
			}
		}
		//dataPosition is second argument
		int commonType = conformTo(typeElementsOfCollection, typeElement);
		if (commonType== -1)
		{
			// A plain element type that is still ambiguous gets a second chance as a Set of that
			// type. This lets the element match a collection whose elements are themselves sets.
			// The flag is cleared so later checks see the slot as decided.
			if (isAmbiguous(ambiguous[dataPosition]))
			{
				ambiguous[dataPosition]=false;//arg2
				int[] elements = new int[1];
				elements[0] = typeElement;
				typeElement = setType("Set", elements, null);
				//re-calc commonType
				commonType = conformTo(typeElementsOfCollection, typeElement);

				if (commonType== -1)
				{
					throw new Exception("Bad type: the second argument in an 'excluding' operation must have the same type that the type of the elements of the collection given in the first argument");
				}
			}
			else{
				throw new Exception("Bad type: the second argument in an 'excluding' operation must have the same type that the type of the elements of the collection given in the first argument");
			}
		}
		// Two operands are consumed and one result is written, so the top moves down one and the
		// collection's slot receives the result.
		dataPosition--;//now operate over data
		int[] elements = new int[1];
		elements[0] = commonType;
		// The result keeps the kind of the first argument, with commonType as its element type.
		// Any kind name other than Set, Bag or OrderedSet falls through to Sequence. For an
		// ambiguous first argument nameType was set to "Set" above.
		if (nameType.equals("Set"))
		{
			types[dataPosition] = setType("Set", elements, null);
		}
		else if (nameType.equals("Bag"))
		{
			types[dataPosition] = setType("Bag", elements, null);
		}
		else if (nameType.equals("OrderedSet"))
		{
			types[dataPosition] = setType("OrderedSet", elements, null);
		}
		else//Sequence
		{
			types[dataPosition] = setType("Sequence", elements, null);
		}
	}
    
	//	*****************************************************************************  includes
	
    /**
     * Checks includes types expresion for this run time stack, and expression(pos) x1.includes(x2)
     * that means that exist an elemen of x2 type in collection of x1
     * x1 can be a set, bag, ordered set, a sequence or an ambiguous (asume set)
     * dataPosition-1 is collection type and dataPosition is element type.
     * @throws java.lang.Exception
     */
    private void checkTypeIncludes() throws Exception
	{
		int typeCollection = types[dataPosition - 1]; //arg 1
		int typeElement = types[dataPosition];  //arg2
		if(typeCollection<0)
		{
			throw new Exception("Bad type: the first argument in an 'includes' operation must be a collection");
		}
		Object oTypeCollection = dataBaseTypes.get(typeCollection);
		int typeElementsOfCollection=-1;
		if (typeCollection >= otherStart)
		{
			String nameType =(String) ((Vector) oTypeCollection).get(0);
			if (nameType.equals("Tuple"))
			{
				throw new Exception("Bad type: the first argument in an 'includes' operation can not be Tuple");
			}
			typeElementsOfCollection = (Integer) ((Vector) oTypeCollection).get(1);
		}
		else{
			if (isAmbiguous(ambiguous[dataPosition-1]))
			{
				ambiguous[dataPosition-1] = false;//arg1
				typeElementsOfCollection = typeCollection;
				int[] elements = new int[1];
				elements[0] = typeCollection;
				typeCollection = setType("Set", elements, null);
			}
			else{
				throw new Exception("Bad type: the first argument in an 'includes' operation must be a collection");
			}
		}
		//dataPosition is second argument
		int commonType = conformTo(typeElementsOfCollection, typeElement);
		// Same retry as in excluding: an ambiguous element is tried again as a Set of its type
		// before the check fails.
		if (commonType== -1)
		{
			if (isAmbiguous(ambiguous[dataPosition]))
			{
				ambiguous[dataPosition]=false;//arg2
				int[] elements = new int[1];
				elements[0] = typeElement;
				typeElement = setType("Set", elements, null);
				//re-calc commonType
				commonType = conformTo(typeElementsOfCollection, typeElement);

				if (commonType == -1)
				{
					throw new Exception("Bad type: the second argument in an 'includes' operation must have the same type that the type of the elements of the collection given in the first argument");
				}
			}
			else{
				throw new Exception("Bad type: the second argument in an 'includes' operation must have the same type that the type of the elements of the collection given in the first argument");
			}
		}
		dataPosition--;//now operate over data
		// Index 1 is the Boolean type; the result overwrites the collection slot.
		types[dataPosition] = 1;//Type boolean
	}

	//	*****************************************************************************  excludes
	
    /**
     * Checks excludes types expresion for this run time stack, and expression(pos) x1.excludes(x2)
     * that means that not exist an elemen of x2 type in collection of x1
     * x1 can be a set, bag, ordered set, a sequence or an ambiguous (asume set)
     * dataPosition-1 is collection type and dataPosition is element type.
     * @throws java.lang.Exception
     */
    private void checkTypeExcludes() throws Exception
	{
		int typeCollection = types[dataPosition - 1]; //arg 1
		int typeElement = types[dataPosition];  //arg2
		if(typeCollection<0)
		{
			throw new Exception("Bad type: the first argument in an 'excludes' operation must be a collection");
		}
		Object oTypeCollection = dataBaseTypes.get(typeCollection);
		int typeElementsOfCollection=-1;
		if (typeCollection >= otherStart)
		{
			String nameType =(String) ((Vector) oTypeCollection).get(0);
			if (nameType.equals("Tuple"))
			{
				throw new Exception("Bad type: the first argument in an 'excludes' operation can not be Tuple");
			}
			typeElementsOfCollection = (Integer) ((Vector) oTypeCollection).get(1);
		}
		else{
			if (isAmbiguous(ambiguous[dataPosition-1]))
			{
				ambiguous[dataPosition-1] = false;//arg1
				typeElementsOfCollection = typeCollection;
				int[] elements = new int[1];
				elements[0] = typeCollection;
				typeCollection = setType("Set", elements, null);
			}
			else{
				throw new Exception("Bad type: the first argument in an 'excludes' operation must be a collection");
			}
		}
		//dataPosition is second argument
		int commonType = conformTo(typeElementsOfCollection, typeElement);
		if (commonType== -1)
		{
			if (isAmbiguous(ambiguous[dataPosition]))
			{
				ambiguous[dataPosition]=false;//arg2
				int[] elements = new int[1];
				elements[0] = typeElement;
				typeElement = setType("Set", elements, null);
				//re-calc commonType
				commonType = conformTo(typeElementsOfCollection, typeElement);

				if (commonType == -1)
				{
					throw new Exception("Bad type: the second argument in an 'excludes' operation must have the same type that the type of the elements of the collection given in the first argument");
				}
			}
			else{
				throw new Exception("Bad type: the second argument in an 'excludes' operation must have the same type that the type of the elements of the collection given in the first argument");
			}
		}
		dataPosition--;//now operate over data
		// Index 1 is the Boolean type; the result overwrites the collection slot.
		types[dataPosition] = 1;//Type boolean
	}

	//	*****************************************************************************  includesAll
	
    /**
     * Checks includesAll types expresion for this run time stack, and expression(pos) x1.includesAll(x2)
     * that means that all elements of collection x2 are in collection x1
     * x1 and x2 can be a set, bag, ordered set, a sequence or an ambiguous (asume set)
     * dataPosition-1 is the first collection type and dataPosition is the second collection type.
     * @throws java.lang.Exception
     */
    private void checkTypeIncludesAll() throws Exception
	{
		// Both operands must be collections here, unlike includes, where the second is a single
		// element.
		int typeCollection1 = types[dataPosition - 1]; //arg 1
		int typeCollection2 = types[dataPosition];  //arg2
		int typeElementsOfCollection1=-1;
		int typeElementsOfCollection2=-1;

		if(typeCollection1<0)
		{
			throw new Exception("Bad type: the first argument in an 'includesAll' operation must be a collection");
		}
		if(typeCollection2<0)
		{
			throw new Exception("Bad type: the second argument in an 'includesAll' operation must be a collection");
		}

		Object oTypeCollection = dataBaseTypes.get(typeCollection1);
		if (typeCollection1 >= otherStart)
		{
			String nameType =(String) ((Vector) oTypeCollection).get(0);
			if (nameType.equals("Tuple"))
			{
				throw new Exception("Bad type: the first argument in an 'includesAll' operation can not be Tuple");
			}
			typeElementsOfCollection1 = (Integer) ((Vector) oTypeCollection).get(1);
		}
		else{
			if (isAmbiguous(ambiguous[dataPosition-1]))
			{
				// If the second argument fails below, this flag stays cleared.
				ambiguous[dataPosition-1] = false;//arg1
                                int[] elements = new int[1];
                                elements[0] = typeCollection1;
				typeElementsOfCollection1 = typeCollection1;
                                typeCollection1 = setType("Set", elements, null);
			}
			else{
				throw new Exception("Bad type: the first argument in an 'includesAll' operation must be a collection");
			}
		}

		oTypeCollection = dataBaseTypes.get(typeCollection2);
		if (typeCollection2 >= otherStart)
		{
			String nameType =(String) ((Vector) oTypeCollection).get(0);
			if (nameType.equals("Tuple"))
			{
				throw new Exception("Bad type: the second argument in an 'includesAll' operation can not be Tuple");
			}
			typeElementsOfCollection2 = (Integer) ((Vector) oTypeCollection).get(1);
		}
		else{
			// The second collection follows the same rule as the first: a simple type is accepted
			// only while ambiguous and is read as a Set of that type.
			if (isAmbiguous(ambiguous[dataPosition]))
			{
				ambiguous[dataPosition]=false;//arg2
                                int[] elements = new int[1];
                                elements[0] = typeCollection2;
				typeElementsOfCollection2 = typeCollection2;
                                typeCollection2 = setType("Set", elements, null);
			}
			else{
				throw new Exception("Bad type: the second argument in an 'includesAll' operation must be a collection");
			}
                }

        // The types of the elements of each collection must be the same or one of them must be subtype or supertype of the other
        if (this.conformTo(typeElementsOfCollection1, typeElementsOfCollection2) == -1)
        {
            throw new Exception("Bad type: The types of the elements of the two collections in an 'includesAll' operation must be the same or one of them must be subtype or supertype of the other");
        }

		// Two collections are consumed and the Boolean result replaces the first one.
		dataPosition--;//now operate over data
		types[dataPosition] = 1;//Type boolean
	}

	//	*****************************************************************************  excludesAll
	
    /**
     * Checks excludesAll types expresion for this run time stack, and expression(pos) x1.excludesAll(x2)
     * that means that no element of collection x2 is in collection x1
     * x1 and x2 can be a set, bag, ordered set, a sequence or an ambiguous (asume set)
     * dataPosition-1 is the first collection type and dataPosition is the second collection type.
     * @throws java.lang.Exception
     */
    private void checkTypeExcludesAll() throws Exception
	{
		// Same rules as includesAll: both operands must be non-Tuple collections or ambiguous
		// simple types.
		int typeCollection1 = types[dataPosition - 1]; //arg 1
		int typeCollection2 = types[dataPosition];  //arg2
		int typeElementsOfCollection1=-1;
		int typeElementsOfCollection2=-1;

		if(typeCollection1<0)
		{
			throw new Exception("Bad type: the first argument in an 'excludesAll' operation must be a collection");
		}
		if(typeCollection2<0)
		{
			throw new Exception("Bad type: the second argument in an 'excludesAll' operation must be a collection");
		}

		Object oTypeCollection = dataBaseTypes.get(typeCollection1);
		if (typeCollection1 >= otherStart)
		{
			String nameType =(String) ((Vector) oTypeCollection).get(0);
			if (nameType.equals("Tuple"))
			{
				throw new Exception("Bad type: the first argument in an 'excludesAll' operation can not be Tuple");
			}
			typeElementsOfCollection1 = (Integer) ((Vector) oTypeCollection).get(1);
		}
		else{
			if (isAmbiguous(ambiguous[dataPosition-1]))
			{
				ambiguous[dataPosition-1] = false;//arg1
                                int[] elements = new int[1];
                                elements[0] = typeCollection1;
				typeElementsOfCollection1 = typeCollection1;
                                typeCollection1 = setType("Set", elements, null);
			}
			else{
				throw new Exception("Bad type: the first argument in an 'excludesAll' operation must be a collection");
			}
		}

		oTypeCollection = dataBaseTypes.get(typeCollection2);
		if (typeCollection2 >= otherStart)
		{
			String nameType =(String) ((Vector) oTypeCollection).get(0);
			if (nameType.equals("Tuple"))
			{
				throw new Exception("Bad type: the second argument in an 'excludesAll' operation can not be Tuple");
			}
			typeElementsOfCollection2 = (Integer) ((Vector) oTypeCollection).get(1);
		}
		else{
			if (isAmbiguous(ambiguous[dataPosition]))
			{
				ambiguous[dataPosition]=false;//arg2
                                int[] elements = new int[1];
                                elements[0] = typeCollection2;
				typeElementsOfCollection2 = typeCollection2;
                                typeCollection2 = setType("Set", elements, null);
			}
			else{
				throw new Exception("Bad type: the second argument in an 'excludesAll' operation must be a collection");
			}
                }

        // The types of the elements of each collection must be the same or one of them must be subtype or supertype of the other
        if (this.conformTo(typeElementsOfCollection1, typeElementsOfCollection2) == -1)
        {
            throw new Exception("Bad type: The types of the elements of the two collections in an 'excludesAll' operation must be the same or one of them must be subtype or supertype of the other");
        }

		// Two collections are consumed and the Boolean result replaces the first one.
		dataPosition--;//now operate over data
		types[dataPosition] = 1;//Type boolean
	}

        //	******************************************************************************** asSet

        /**
         *Checks a asSet operation type expression for this run time stack.
         *Promotes the collection to a set collection
         *@throws Exception if it is incorrect.
         */
        private void checkTypeAsSet() throws Exception
	{
                // Unary conversion: the operand stays at dataPosition and is overwritten, so the
                // stack depth does not change.
                int type= types[dataPosition];
                if(type<0)
		{
                    throw new Exception("Bad type: the type of the argument in an 'asSet' statement must be a collection");
                }

                int subType = -1;
		if (type >= otherStart)
		{
                    Vector v=(Vector) dataBaseTypes.get(type);
                    String typeCollection=(String)v.get(0);
                    if(typeCollection.equals("Tuple"))
                    {
                        throw new Exception("Bad type: the type of the argument in an 'asSet' statement can not be a Tuple");
                    }
                    subType=(Integer)v.get(1);
                }
                else {//simple collection
                    if( isAmbiguous(ambiguous[dataPosition]) )
                    {
                        ambiguous[dataPosition]=false;
                        subType = type ;
                    }
                    else
                    {
                        throw new Exception("Bad type: the type of the argument in an 'asSet' statement must be a collection");
                    }
                }
        	// The source kind is dropped and only the element type carries over, so Bag(Integer)
        	// becomes Set(Integer) and Set(Integer) stays Set(Integer).
        	int[] elements = new int[1];
        	elements[0] = subType;
                types[dataPosition]= setType("Set", elements, null);
	}

        //	******************************************************************************** asBag

        /**
         *Checks a asBag operation type expression for this run time stack.
         *Promotes the collection to a Bag collection
         *@throws Exception if it is incorrect.
         */
        private void checkTypeAsBag() throws Exception
	{
                int type= types[dataPosition];
                if(type<0)
		{
                    throw new Exception("Bad type: the type of the argument in an 'asBag' statement must be a collection");
                }

                int subType = -1;
		if (type >= otherStart)
		{
                    Vector v=(Vector) dataBaseTypes.get(type);
                    String typeCollection=(String)v.get(0);
                    if(typeCollection.equals("Tuple"))
                    {
                        throw new Exception("Bad type: the type of the argument in an 'asBag' statement can not be a Tuple");
                    }
                    subType=(Integer)v.get(1);
                }
                else {//simple collection
                    if( isAmbiguous(ambiguous[dataPosition]) )
                    {
                        ambiguous[dataPosition]=false;
                        subType = type ;
                    }
                    else
                    {
                        throw new Exception("Bad type: the type of the argument in an 'asBag' statement must be a collection");
                    }
                }
        	// Only the element type carries over; for example, Sequence(Real) becomes Bag(Real).
        	int[] elements = new int[1];
        	elements[0] = subType;
                types[dataPosition]= setType("Bag", elements, null);
	}

        //	******************************************************************************** asOrderedSet

        /**
         *Checks a asOrderedSet operation type expression for this run time stack.
         *Promotes the collection to an OrderedSet collection
         *@throws Exception if it is incorrect.
         */
        private void checkTypeAsOrderedSet() throws Exception
	{
                int type= types[dataPosition];
                if(type<0)
		{
                    throw new Exception("Bad type: the type of the argument in an 'asOrderedSet' statement must be a collection");
                }

                int subType = -1;
		if (type >= otherStart)
		{
                    Vector v=(Vector) dataBaseTypes.get(type);
                    String typeCollection=(String)v.get(0);
                    if(typeCollection.equals("Tuple"))
                    {
                        throw new Exception("Bad type: the type of the argument in an 'asOrderedSet' statement can not be a Tuple");
                    }
                    subType=(Integer)v.get(1);
                }
                else {//simple collection
                    if( isAmbiguous(ambiguous[dataPosition]) )
                    {
                        ambiguous[dataPosition]=false;
                        subType = type ;
                    }
                    else
                    {
                        throw new Exception("Bad type: the type of the argument in an 'asOrderedSet' statement must be a collection");
                    }
                }
        	// Only the element type carries over; an ambiguous simple type t becomes
        	// OrderedSet(t).
        	int[] elements = new int[1];
        	elements[0] = subType;
                types[dataPosition]= setType("OrderedSet", elements, null);
	}

        //	******************************************************************************** asSequence

        /**
         *Checks a asSequence operation type expression for this run time stack.
         *Promotes the collection to an Sequence collection
         *@throws Exception if it is incorrect.
         */
        private void checkTypeAsSequence() throws Exception
	{
                int type= types[dataPosition];
                if(type<0)
		{
                    throw new Exception("Bad type: The first argument in an iterator expression must be a collection");
                }

                int subType = -1;
		if (type >= otherStart)
		{
                    Vector v=(Vector) dataBaseTypes.get(type);
                    String typeCollection=(String)v.get(0);
                    if(typeCollection.equals("Tuple"))
                    {
                        throw new Exception("Bad type: the type of the argument in an 'asSequence' statement must be a collection");
                    }
                    subType=(Integer)v.get(1);
                }
                else {//simple collection
                    if( isAmbiguous(ambiguous[dataPosition]) )
                    {
                        ambiguous[dataPosition]=false;
                        subType = type ;
                    }
                    else
                    {
                        throw new Exception("Bad type: the type of the argument in an 'asSequence' statement must be a collection");
                    }
                }
        	// Only the element type carries over; Set(Integer) becomes Sequence(Integer).
        	int[] elements = new int[1];
        	elements[0] = subType;
                types[dataPosition]= setType("Sequence", elements, null);
	}


//	*****************************************************************************  count

    /**
     * Checks count types expresion for this run time stack, and expression(pos) x1.count(x2)
     * that means how many elemen of x2 type is in collection of x1
     * x1 can be a set, bag, ordered set, a sequence or an ambiguous (asume set)
     * dataPosition-1 is collection type and dataPosition is element type.
     * @throws java.lang.Exception
     */
    private void checkTypeCount() throws Exception
	{
		// Binary check: dataPosition must be at least 1, with the collection one slot below the
		// element.
		int typeCollection = types[dataPosition - 1]; //arg 1
		int typeElement = types[dataPosition];  //arg2
		if(typeCollection<0)
		{
			throw new Exception("Bad type: the first argument in a 'count' operation must be a collection");
		}
		Object oTypeCollection = dataBaseTypes.get(typeCollection);
		int typeElementsOfCollection=-1;
		if (typeCollection >= otherStart)
		{
			String nameType =(String) ((Vector) oTypeCollection).get(0);
			if (nameType.equals("Tuple"))
			{
				throw new Exception("Bad type: the first argument in a 'count' operation can not be Tuple");
			}
			typeElementsOfCollection = (Integer) ((Vector) oTypeCollection).get(1);
		}
		else{
			if (isAmbiguous(ambiguous[dataPosition-1]))
			{
				ambiguous[dataPosition-1] = false;//arg1
				typeElementsOfCollection = typeCollection;
				int[] elements = new int[1];
				elements[0] = typeCollection;
				typeCollection = setType("Set", elements, null);
			}
			else{
				throw new Exception("Bad type: the first argument in a 'count' operation must be a collection");
			}
		}
		//dataPosition is second argument
		int commonType = conformTo(typeElement, typeElementsOfCollection);//arguments in reverse order
		if (commonType == -1)
		{
			if (isAmbiguous(ambiguous[dataPosition]))
			{
				ambiguous[dataPosition]=false;//arg2
				int[] elements = new int[1];
				elements[0] = typeElement;
				typeElement = setType("Set", elements, null);
				//re-calc commonType
				commonType = conformTo(typeElement, typeElementsOfCollection);

				if (commonType == -1)
				{
					throw new Exception("Bad type: the second argument in a 'count' operation must have the same type that the type of the elements of the collection given in the first argument");
				}
			}
			else{
				throw new Exception("Bad type: the second argument in a 'count' operation must have the same type that the type of the elements of the collection given in the first argument");
			}
		}
		// One collection and one element are consumed; the count replaces the collection slot.
		dataPosition--;//now operate over data
		// Index 0 is the Integer type.
		types[dataPosition] = 0;//Type integer
	}


//	*****************************************************************************  sum

    /**
     * Checks sum types expresion for this run time stack, and expression(pos)arg1.sum arg1 can be a
     * set, bag, ordered set, a sequence or an ambiguous (asume set).
     * dataPosition is top of stack.
     * @throws java.lang.Exception
     */
    private void checkTypeSum() throws Exception
	{
		// Unary: only the top slot is read and dataPosition is left unchanged.
		int typeCollection = types[dataPosition]; //arg 1 only
		if(typeCollection<0)
		{
			throw new Exception("Bad type: the argument in a 'sum' operation must be a collection");
		}
		Object oTypeCollection = dataBaseTypes.get(typeCollection);
		int typeElementsOfCollection=-1;
		if (typeCollection >= otherStart)
		{
			String nameType =(String) ((Vector) oTypeCollection).get(0);
			if (nameType.equals("Tuple"))
			{
				throw new Exception("Bad type: the argument in a 'sum' operation can not be Tuple");
			}
			typeElementsOfCollection = (Integer) ((Vector) oTypeCollection).get(1);
		}
		else{
			if (isAmbiguous(ambiguous[dataPosition]))
			{
				ambiguous[dataPosition]=false;//arg1
				typeElementsOfCollection = typeCollection;
				int[] elements = new int[1];
				elements[0] = typeCollection;
				typeCollection = setType("Set", elements, null);
			}
			else{
				throw new Exception("Bad type: the argument in a 'sum' operation must be a collection");
			}
		}
		// Only Integer (0) and Real (3) element types can be summed. The result is that element
		// type, so a Set(Real) sums to Real and a Bag(Integer) sums to Integer.
		if (typeElementsOfCollection == 0 || typeElementsOfCollection == 3)//checks types: Integer or Real
		{
			types[dataPosition] = typeElementsOfCollection;//arg1 in stack
			// The result slot now holds a plain number, so it no longer counts as ambiguous,
			// whichever branch above ran.
			ambiguous[dataPosition] = false;//now is defined
		}
		else{
			throw new Exception("Bad type: the type of the elements of the collection for the argument in a 'sum' operation must be Integer or Real");
		}
	}

	//	*****************************************************************************  isEmpty

    /**
     * Checks isEmpty types expresion for this run time stack, and expression(pos) arg1.isEmpty arg1 can be a
     * set, bag, ordered set, a sequence or an ambiguous (asume set).
     * dataPosition is top of stack.
     * @throws java.lang.Exception
     */
    private void checkTypeIsEmpty() throws Exception
	{
		// Unary: only the top slot is read and dataPosition is left unchanged.
		int typeCollection = types[dataPosition]; //arg 1 only
		if(typeCollection<0)
		{
			throw new Exception("Bad type: the argument in a 'isEmpty' operation must be a collection");
		}
		Object oTypeCollection = dataBaseTypes.get(typeCollection);
		int typeElementsOfCollection=-1;
		if (typeCollection >= otherStart)
		{
			String nameType =(String) ((Vector) oTypeCollection).get(0);
			if (nameType.equals("Tuple"))
			{
				throw new Exception("Bad type: the argument in a 'isEmpty' operation can not be Tuple");
			}
			typeElementsOfCollection = (Integer) ((Vector) oTypeCollection).get(1);
		}
		else{
			// For isEmpty only being a collection matters. The element type is not consulted, and
			// the result is Boolean whatever it is.
			if (isAmbiguous(ambiguous[dataPosition]))
			{
				ambiguous[dataPosition]=false;//arg1
			}
			else{
				throw new Exception("Bad type: the argument in a 'isEmpty' operation must be a collection");
			}
		}
		// Index 1 is the Boolean type; with a single operand the result overwrites it in place.
		types[dataPosition] = 1;//arg1, type boolean
	}


	//	*****************************************************************************  notEmpty

    /**
     * Checks notEmpty types expresion for this run time stack, and expression(pos) arg1.notEmpty arg1 can be a
     * set, bag, ordered set, a sequence or an ambiguous (asume set).
     * dataPosition is top of stack.
     * @throws java.lang.Exception
     */
    private void checkTypeNotEmpty() throws Exception
	{
		int typeCollection = types[dataPosition]; //arg 1 only
		if(typeCollection<0)
		{
			throw new Exception("Bad type: the argument in a 'notEmpty' operation must be a collection");
		}
		Object oTypeCollection = dataBaseTypes.get(typeCollection);
		int typeElementsOfCollection=-1;
		if (typeCollection >= otherStart)
		{
			String nameType =(String) ((Vector) oTypeCollection).get(0);
			if (nameType.equals("Tuple"))
			{
				throw new Exception("Bad type: the argument in a 'notEmpty' operation can not be Tuple");
			}
			typeElementsOfCollection = (Integer) ((Vector) oTypeCollection).get(1);
		}
		else{
			// As in isEmpty, an ambiguous simple type is accepted as a collection without building
			// a Set type, because only the Boolean result is kept.
			if (isAmbiguous(ambiguous[dataPosition]))
			{
				ambiguous[dataPosition]=false;//arg1
			}
			else{
				throw new Exception("Bad type: the argument in a 'notEmpty' operation must be a collection");
			}
		}
		// Index 1 is the Boolean type; the stack depth does not change.
		types[dataPosition] = 1;//arg1, type boolean
	}


}
