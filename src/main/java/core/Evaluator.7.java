package core;

import core.tree.Node;
import java.util.Vector;

/**
 * Type checks and evaluation over an expression tree. The type checks work on a stack of type
 * codes in types, topped at dataPosition, where code 0 stands for Integer.
 */
class Evaluator {

	private State state;
	
	/**
	 * Type codes at or above this index in dataBaseTypes are composite types; lower codes hold an
	 * Integer class index.
	 */
	int otherStart;
	/**
	 * Entries from otherStart on are Vectors whose element 0 is the kind name and element 1 is the
	 * element type code.
	 */
	private Vector dataBaseTypes;
	private int [] types;
	private Object[] ambiguous;
	private Node position;
	private int dataPosition;

	
	
	
	/**
	 * Checks at(collection, index): the collection type is one below the top and the index type is
	 * on top. Only the top slot is replaced by the element type; dataPosition is not moved.
	 */
	private void checkTypeAt()throws Exception{
		int typeC = 	types[dataPosition-1];
		int typeIndex =   types[dataPosition];
		int subType = -1;
			
		//it verifies that the left->size type is a collection
		if(typeC <0)
			throw new Exception("Bad type: the first argument in an 'at' operation must be a collection");			
			
			Object oType = dataBaseTypes.get(typeC);
			// Codes below otherStart are plain classes, which have no positional access.
			if(typeC>=otherStart){
				//its a collection verify that must be a orderedset or sequence
				Vector vType = (Vector) oType;
				String nameC = (String)vType.get(0);	
				if(!nameC.equals("OrderedSet") && !nameC.equals("Sequence"))
					throw new Exception("Bad type: the first argument in an 'at' operation must be OrderedSet or Sequence");					
				subType = ((Integer)vType.get(1)).intValue();
			
				//verify the type of the object
				if(typeIndex != 0)
					throw new Exception("Bad type: the second argument in an 'at' operation must be an Integer");
				types[dataPosition] = subType;
			}
			else
				throw new Exception("Bad type: the first argument in an 'at' operation must be a collection");
		
	}
	
	
	/**
	 * Checks insertAt(collection, index, object) on the top three slots and collapses them into
	 * one, holding a collection whose element type is the common type of the old elements and the
	 * new object.
	 */
	private void checkTypeInsertAt()throws Exception{
		int typeC = 	types[dataPosition - 2];
		int typeIndex =   types[dataPosition - 1];
		int typeObject =  types[dataPosition];
		int subType = -1;
		
		//it verifies that the left->size type is a collection
		if(typeC <0)
			throw new Exception("Bad type: the first argument in an 'inserAt' operation must be a collection");			
			
			Object oType = dataBaseTypes.get(typeC);
			String nameC = null;
			if(typeC>=otherStart){
				//its a collection verify that must be a orderedset or sequence
				Vector vType = (Vector) oType;
				nameC = (String)vType.get(0);	
				if(!nameC.equals("OrderedSet") && !nameC.equals("Sequence"))
					throw new Exception("Bad type: the first argument in an 'inserAt' operation must be OrderedSet or Sequence");					
				subType = ((Integer)vType.get(1)).intValue();
			
				//verify the type of the object
				if(typeIndex != 0)
					throw new Exception("Bad type: the second argument in an 'inserAt' operation must be an Integer");
				 // conformTo gives -1 when the object's type and the element type do not fit
				 // together; any other result becomes the element type of the result.
				 int commonType = conformTo(subType, typeObject);
			    if(commonType==-1)
					throw new Exception("Bad type: the third argument in an 'inserAt' operation must be equal or" +
							"sub type than the type of the elements of the collection of the first argument");					
				// Pop the index and object slots so the result overwrites the collection slot;
				// with dataPosition 5, slots 3 to 5 collapse into slot 3 and dataPosition becomes
				// 3.
				dataPosition-=2;
				int elements[] = new int[1]; elements[0] = commonType;
				if(nameC.equals("Set"))
					types[dataPosition] = setType("Set", elements, null);
				else
					if(nameC.equals("Bag"))
						types[dataPosition] = setType("Bag", elements, null);
					else
						if(nameC.equals("OrderedSet"))
							types[dataPosition] = setType("OrderedSet", elements, null);
						else
							types[dataPosition] = setType("Sequence", elements, null);
			}
			else
				throw new Exception("Bad type: the first argument in an 'inserAt' operation must be a collection");
		
	}
	
	
	/**
	 * Checks indexOf(collection, object): one slot is popped and the result is always Integer.
	 */
	private void checkTypeIndexOf()throws Exception{
		int typeC = 	types[dataPosition - 1];
		int typeObject =    types[dataPosition];
		int subType = -1;
		
		//it verifies that the left->size type is a collection
		if(typeC <0)
			throw new Exception("Bad type: the first argument in an 'indexOf' operation must be a collection");			
			
			Object oType = dataBaseTypes.get(typeC);
			if(typeC>=otherStart){
				//its a collection verify that must be a orderedset or sequence
				Vector vType = (Vector) oType;
				String nameC = (String)vType.get(0);	
				if(!nameC.equals("OrderedSet") && !nameC.equals("Sequence"))
					throw new Exception("Bad type: the first argument in an 'indexOf' operation must be OrderedSet or Sequence");					
				subType = ((Integer)vType.get(1)).intValue();
			
				//verify the type of the object
				
				 int commonType = conformTo(subType, typeObject);
			     if(commonType==-1)
					throw new Exception("Bad type: the second argument in an 'indexOf' operation must be equal or" +
							"sub type than the type of the elements of the collection of the first argument");					
			     dataPosition-=1;
				types[dataPosition] = 0;//Integer - 0
				return;
			}
			else
				throw new Exception("Bad type: the first argument in an 'indexOf' operation must be a collection");
		
	}
	
	/**
	 * Checks subSequence(sequence, lower, upper): both bounds must be Integer and the result keeps
	 * the sequence's own type code, so three slots collapse into the first.
	 */
	private void checkTypeSubSequence()throws Exception{
		int typeC = 	types[dataPosition - 2];
		int typeLower =   types[dataPosition - 1];
		int typeUpper =  types[dataPosition];
		
		//it verifies that the left->size type is a collection
		if(typeC <0)
			throw new Exception("Bad type: the first argument in an 'subSequence' operation must be a collection");			
			
			Object oType = dataBaseTypes.get(typeC);
			String nameC = null;
			if(typeC>=otherStart){
				//its a collection verify that must be a sequence
				Vector vType = (Vector) oType;
				nameC = (String)vType.get(0);	
				if(!nameC.equals("Sequence"))//check in UML if the subSequence is defined for Sequence or OrderedSet or both
					throw new Exception("Bad type: the first argument in an 'subSequence' operation must be Sequence");					
				
				if(typeLower!=0)//Integer 
					throw new Exception("Bad type: the second argument (lower) in an 'subSequence' operation must be an Integer");
				
				if(typeUpper!=0)// Integer 
					throw new Exception("Bad type: the third argument (upper) in an 'subSequence' operation must be an Integer");
			     
				dataPosition-=2;
				types[dataPosition] = typeC;
			}
			else
				throw new Exception("Bad type: the first argument in an 'subSequence' operation must be a collection");
		
	}
	
	/**
	 * Same as subSequence but only for OrderedSet; the result keeps the ordered set's type code.
	 */
	private void checkTypeSubOrderedSet()throws Exception{
		int typeC = 	types[dataPosition - 2];
		int typeLower =   types[dataPosition - 1];
		int typeUpper =  types[dataPosition];
		
		//it verifies that the left->size type is a collection
		if(typeC <0)
			throw new Exception("Bad type: the first argument in an 'subOrderedSet' operation must be a collection");			
			
			Object oType = dataBaseTypes.get(typeC);
			String nameC = null;
			if(typeC>=otherStart){
				//its a collection verify that must be a orderedset
				Vector vType = (Vector) oType;
				nameC = (String)vType.get(0);	
				if(!nameC.equals("OrderedSet"))
					throw new Exception("Bad type: the first argument in an 'subOrderedSet' operation must be OrderedSet");					
				
				if(typeLower!=0)//Integer 
					throw new Exception("Bad type: the second argument (lower) in an 'subOrderedSet' operation must be an Integer");
				
				if(typeUpper!=0)// Integer 
					throw new Exception("Bad type: the third argument (upper) in an 'subOrderedSet' operation must be an Integer");
			     
				dataPosition-=2;
				types[dataPosition] = typeC;
			}
			else
				throw new Exception("Bad type: the first argument in an 'subOrderedSet' operation must be a collection");
		
	}

	
	/////////////////////////////////////////////////
	// checkTypeEvaluate
	/////////////////////////////////////////////////

	private void checkTypeEvaluate() throws Exception {
		// Checks evaluate(caller, self) on a context of AuthorizationConstraint or a collection of
		// them. The three slots collapse into the context slot.
		int typeAC = types[dataPosition - 2];
		int typeCaller = types[dataPosition - 1];
		int typeSelf = types[dataPosition];

		// The slots above the new top are reused by later operands, so their ambiguity flags are
		// cleared before popping.
		ambiguous[dataPosition - 2] = false;
		ambiguous[dataPosition - 1] = false;
		ambiguous[dataPosition] = false;
		dataPosition -= 2;

		// search for AuthorizationConstraint and User classes

		int indexACClass = -1;
		// Classes are looked up by name in the class list; the first match gives the index, and a
		// missing class makes evaluate unusable.
		Object[] classList = state.getAClassList();
		String className;
		for (int i = 0; i < classList.length; i++) {
			className = (String) classList[i];
			if (className.equals("AuthorizationConstraint")) {
				indexACClass = i;
				break;
			}
		}

		if (indexACClass == -1) {
			throw new Exception("The evaluate() operation cannot be used because the class AuthorizationConstraint does not exist");
		}

		int indexCallerClass = -1;
		for (int i = 0; i < classList.length; i++) {
			className = (String) classList[i];
			if (className.equals("User")) {
				indexCallerClass = i;
				break;
			}
		}

		if (indexCallerClass == -1) {
			throw new Exception("The evaluate() operation cannot be used because the class User does not exist");
		}

		// verify caller param
		int tCaller = ((Integer) dataBaseTypes.get(typeCaller)).intValue();
		boolean isValid = false;

		if (tCaller == indexCallerClass) {
			isValid = true;
		}

		if (!isValid) { // the type of the caller param is not User check sub-classes of User
			Object[] generalizationList = state.getAGeneralizationList();
			// generalizationList is indexed by class index; only the classes listed there for User
			// are accepted besides User itself.
			Object[] subClassesOfUser = (Object[]) generalizationList[indexCallerClass];
			for (int i = 0; i < subClassesOfUser.length; i++) {
				int subClass = ((Integer) subClassesOfUser[i]).intValue();
				if (subClass == tCaller) {
					isValid = true;
					break;
				}
			}

			if (!isValid) {
				throw new Exception("The type of the param caller of the evaluate operation is not " + "User" + "or sub-class of User");
			}

		}

		// verify self param

		int indexSelfClass = -1;
		for (int i = 0; i < classList.length; i++) {
			className = (String) classList[i];
			if (className.equals("EntityInstance")) {
				indexSelfClass = i;
				break;
			}
		}

		if (indexSelfClass == -1) {
			throw new Exception("The evaluate() operation cannot be used because the class EntityInstance does not exist");
		}

		int tSelf = ((Integer) dataBaseTypes.get(typeSelf)).intValue();
		isValid = false;

		if (tSelf == indexSelfClass) {
			isValid = true;
		}

		if (!isValid) { // the type of the self param is not EntityInstance check sub-classes of EntityInstance
			Object[] generalizationList = state.getAGeneralizationList();
			// Same check as for the caller, applied to the subclasses listed for EntityInstance.
			Object[] subClassesOfUser = (Object[]) generalizationList[indexSelfClass];
			for (int i = 0; i < subClassesOfUser.length; i++) {
				int subClass = ((Integer) subClassesOfUser[i]).intValue();
				if (subClass == tSelf) {
					isValid = true;
					break;
				}
			}

			if (!isValid) {
				throw new Exception("The type of the param self of the evaluate operation is not " + "EntityInstance" + " or sub-class of EntityInstance");
			}

		}

		// For a collection context the result is a collection of type code 1: Set and Bag contexts
		// give a Bag, and OrderedSet or Sequence contexts give a Sequence.
		if (typeAC >= otherStart) {// context is a collection
			Vector vTypeAC = (Vector) dataBaseTypes.get(typeAC);
			String nameTypeAC = (String) vTypeAC.get(0);

			// Kind names are compared by reference here as well, so the Vector must hold the same
			// String instances as sTuple, sSet and sBag.
			if (nameTypeAC == sTuple)
				throw new Exception("The context of the evaluate operation is not " + "AuthorizationConstraint");

			int subTypeAC = ((Integer) vTypeAC.get(1)).intValue();
			// The element type code is looked up again in dataBaseTypes to get the class index it
			// stands for.
			if (((Integer) dataBaseTypes.get(subTypeAC)).intValue() != indexACClass)
				throw new Exception("The context of the evaluate operation is not " + "AuthorizationConstraint");

			if (nameTypeAC == sSet || nameTypeAC == sBag) {
				int[] elements = new int[1];
				elements[0] = 1;
				types[dataPosition] = setType("Bag", elements, null);
			} else {
				int[] elements = new int[1];
				elements[0] = 1;
				types[dataPosition] = setType("Sequence", elements, null);
			}

		} else {// context is an object
			if (((Integer) dataBaseTypes.get(typeAC)).intValue() != indexACClass)
				throw new Exception("The context of the evaluate operation is not " + "AuthorizationConstraint");

			// A single AuthorizationConstraint context gives the plain type code 1.
			types[dataPosition] = 1;
		}

	}

	
	
	
	
	
	/**
	 * Evaluates the subtree at position. Iterator, if and let are dispatched before their children
	 * are visited, since they handle their children themselves; every other operation first
	 * evaluates all children left to right, then itself.
	 */
	void secondEvaluator()throws Exception{		
	    String operation = position.getNameOperation();
	    Vector<Node> children = position.getChildren();
	    // Operation names are compared with ==, so getNameOperation must return the very String
	    // objects held in these s fields; an equal but separate String falls through to the "does
	    // not exist" exception.
	    if(operation == sIterator)
	    	evaluateIterator();
	    else   
	    	if(operation == sIf)
	    		evaluateIfThenElse();	    	
	    	else   
	    		if(operation == sLet)
	    			evaluateLet();
	    		else{
	    			    // Saved because the recursive calls leave position on the last child
	    			    // visited.
	    			    Node actualPosition = position;
	    				for(int i=0; i<children.size();i++){
			    			 position = (Node)children.get(i);
			    			 secondEvaluator();
			    		}
	    				position = actualPosition;
			    if(operation == sSize){
			       	evaluateSize();
			     }
			     else if(operation == sAllInstances)
					  evaluateAllInstances();
			     else if(operation == sConstant)
				   	 evaluateConstant();
			     else if(operation == sVariable)
				   	 evaluateVariable();
			     else if(operation == sEnumeration)
				   	 evaluateEnumeration();
			     else if(operation == sEquals)
				   	 evaluateEquals();
			     else if (operation == sDistinct)
					 evaluateDistinct();
				 else if(operation == sMayor)
				  	evaluateMayor();
				 else if(operation == sLess)
					  evaluateLess();
				 else if(operation == sMayorOrEquals)
					  evaluateMayorOrEquals();
				 else if(operation == sLessOrEquals)
					  evaluateLessOrEquals();
				 else if(operation == sAnd){
					  evaluateAnd();
				 }else if(operation == sOr)
					  evaluateOr();
				 else if(operation == sXor)
					  evaluateXor();
				 else if(operation == sImplies)
					  evaluateImplies();
				 else if (operation==sNot){// not check
					  evaluateNot();
				 }else if(operation == sConcat)
				     	evaluateConcat();
				 else if(operation==sSizeString)
				     	evaluateSizeString();
				 else if(operation == sToLowerCase)
					  evaluateToLowerCase();
				 else if(operation == sToUpperCase)
					  evaluateToUpperCase();
				 else if(operation == sSubString)
					  evaluateSubString();
				 else if(operation == sUnaryMinus)
					  evaluateUnaryMinus();
			  	 else if(operation == sMore)
					  evaluateMore();
				 else if(operation == sMinus)
					  evaluateMinus();
				 else if(operation == sMultiplication)
					  evaluateMultiplication();
				 else if(operation == sDivision)
					  evaluateDivision();
				 else if(operation == sModulus)
					  evaluateModulus();
				 else if(operation == sIntegerDivision)
					  evaluateIntegerDivision();
				 else if(operation == sAbsoluteValue)
					  evaluateAbsoluteValue();
				 else if(operation== sMaximun)
					  evaluateMaximun();
				 else if (operation == sMinimun)
					  evaluateMinimun();
				 else if (operation==sRound)
					  evaluateRound();
				 else if (operation == sFloor)
					  evaluateFloor();
				 else if (operation==sAttribute)
					  evaluateAttribute();
				 else if (operation==sRole)
					  evaluateRole();
				 else if (operation==sAsSet)
					  evaluateAsSet();
				 else if (operation==sAsBag)
					  evaluateAsBag();
				 else if (operation==sAsSequence)
					  evaluateAsSequence();
				 else if (operation==sAsOrderedSet)
					  evaluateAsOrderedSet();
				 else if(operation== sTupleAttribute)
					  evaluateTupleAttribute();
				 else if (operation==sTuple)
					  evaluateTuple();
				 else if(operation==sProperty){
					   evaluateProperty();		   
				 }
				 else if (operation==sFlatten)
					  evaluateFlatten();
				 else if (operation==sIncluding)
					  evaluateIncluding();
				 else if(operation == sExcluding)
					  evaluateExcluding();
				 else if (operation==sIncludes)
					  evaluateIncludes();
				 else if(operation == sExcludes)
					  evaluateExcludes();
				 else if (operation==sIncludesAll)
					  evaluateIncludesAll();
				 else if (operation==sExcludesAll)
					  evaluateExcludesAll();
				 else if(operation == sSum)
					  evaluateSum();
				 else if (operation==sCount)
					  evaluateCount();
			  	 else if (operation==sIsEmpty)
					  evaluateIsEmpty();
				 else if(operation == sNotEmpty)
					  evaluateNotEmpty();
				 else if(operation == sIntersection)
					  evaluateIntersection();
				 else if (operation==sSymmetricDifference)
					  evaluateSymmetricDifference();
				 else if (operation==sUnion)
					  evaluateUnion();
				 else if(operation ==sProduct){
					  evaluateProduct();
				 }
				 else if(operation==sSet)
					  evaluateSet();
				 else if(operation==sBag)
					  evaluateBag();
				 else if(operation==sSequence)
					  evaluateSequence();
				 else if (operation==sOrderedSet)
					  evaluateOrderedSet();
				 else if(operation==sIsKindOf)
					  evaluateIsKindOf();
				 else if(operation==sIsTypeOf)
					  evaluateIsTypeOf();
				 else if(operation ==sAsType)
					  evaluateAsType();
				 else if (operation==sOclType)
					  evaluateOclType();
				 else if (operation==sOclOperation){
					  evaluateOclOperation();
				 }
				 else if (operation==sLetReference){
					  evaluateLetReference();
				 }
				 else if (operation==sAccIterate){
					  evaluateAccIterate();
				 }
				 //sequence operations
				 else if(operation == sAppend)
					 evaluateAppend();
				 else if(operation ==sPrepend)
					 evaluatePrepend();
				 else if(operation == sFirst)
					 evaluateFirst();
				 else if(operation == sLast)
					 evaluateLast();
				 else if(operation == sAt)
					 evaluateAt();
				 else if(operation == sInsertAt)
					 evaluateInsertAt();
				 else if(operation == sIndexOf)
					 evaluateIndexOf();
				 else if(operation == sSubSequence)
					 evaluateSubSequence();
				 else if(operation == sSubOrderedSet)
					 evaluateSubOrderedSet();
				 else if(operation == sEvaluate)
					 evaluateEvaluate();
				 
				 else throw new Exception("The operation "+operation+ " does not exist");
	    		}
	}

	
	
	

	
	/**
	 * Operation names matched by reference in secondEvaluator.
	 */
	private String sSize;
	private String sAllInstances;
	private String sConstant;
	private String sVariable;
	private String sEquals;
	private String sDistinct;
	private String sAnd;
	private String sOr;
	private String sXor;
	private String sImplies;
	private String sNot;
	private String sConcat;
	private String sSizeString;
	private String sToLowerCase;
	private String sToUpperCase;
	private String sSubString;
	private String sUnaryMinus;
	private String sMore;
	private String sMinus;
	private String sMultiplication;
	private String sDivision;
	private String sModulus;
	private String sIntegerDivision;
	private String sAbsoluteValue;
	private String sMaximun;
	private String sMinimun;
	private String sRound;
	private String sFloor;
	private String sAttribute;
	private String sRole;
	private String sAsSet;
	private String sAsBag;
	private String sAsSequence;
	private String sAsOrderedSet;
	private String sFlatten;
	private String sIncluding;
	private String sExcluding;
	private String sIncludes;
	private String sExcludes;
	private String sIncludesAll;
	private String sExcludesAll;
	private String sCount;
	private String sIsEmpty;
	private String sNotEmpty;
	private String sSum;
	private String sIntersection;
	private String sSymmetricDifference;
	private String sUnion;
	private String sProduct;
	private String sSet;
	private String sBag;
	private String sOrderedSet;
	private String sSequence;
	private String sTupleAttribute;
	private String sTuple;
	private String sProperty;
	private String sIsKindOf;
	private String sIsTypeOf;
	private String sAsType;
	private String sOclType;
	private String sMayor;
	private String sLess;
	private String sMayorOrEquals;
	private String sLessOrEquals;
	
	private String sOclOperation;

		private String sLet;
	private String sLetReference;
	private String sAccIterate;
	private String sAppend;
	private String sPrepend;
	private String sFirst;
	private String sLast;
	private String sAt;
	private String sInsertAt;
	private String sIndexOf;
	private String sSubSequence;
	private String sSubOrderedSet;
	private String sEvaluate;
	
	private String sEnumeration;
	private String sIterator;
	private String sIf;
	
}
