package core;

import core.tree.Node;
import java.util.HashMap;
import java.util.Vector;

/**
 * Stack-based evaluator. Each evaluation leaves its value on top of the domain/types/ambiguous
 * stacks at dataPosition, and the caller pops it. A collection is an Object[] whose slot 0 holds
 * the element count, with elements at 1..count.
 */
class Evaluator {

	private Vector dataBaseTypes;
    private Vector dataBaseLinkTypes;
    private Object result;

   	private Object[] domain; // values
   	private int[] types; // types
   	private Object[] ambiguous; // ambiguity
   	
   	// For variables, for iterators, accumulators for iterate, and for let expressions, with 'fastest' access:
   	// they are used as stacks (push at the top via ++, remove from the top via --) with an integer for the top - precondition: a
   	// value has been computed before the push

   	private Object[] variables;
   	private int paramPosition;
   	
   	private Object[] accIterates;
   	private int accIteratesPosition;
   	
   	private Object[] letExpressions;
	private int letExpressionsPosition;
   	
   	private Node position;
    private int dataPosition;
    
    /**
     * Type indices at or above this value are composite types: their dataBaseTypes entry is a
     * Vector holding a name at 0 and an element type index at 1.
     */
    int otherStart;

	private String sForAll;      
	private String sExists;  
	private String sSelect;  
	private String sReject;  
	private String sCollect;   
	private String sCollectNested;       
	private String sIsUnique;
	private String sOne;     
	private String sAny;   
	private String sIterate;
	
	private Object[] collections;
	private HashMap<String, Object[]> enumerations;
	
    /**
     * Evaluates an iterator call. The collection's slot on the stack is overwritten with the
     * result, so the stack ends one higher than on entry. The iterator variable is pushed on the
     * variables stack and popped at the end.
     */
    private void evaluateIterator() throws Exception {
    	/* variables: 0 value, 1 integer for type, 2 collection
    	   operation: 0 name, 1 iterated variable
    	   children[0] is the collection
    	   children[1] is the body, except for 'iterate' (children[1] is the accumulator's initial value, children[2] the body)
    	 */
    	
    	Object[] info = (Object[]) position.getInfoOperation();
    	
    	// Iterator names are compared with == below, so this must be the very String instance held
    	// in the sForAll...sIterate fields.
    	String iterator = (String) info[0];
    	String typeVariable = (String) info[1];
    	Vector<Node> children = position.getChildren();
    	
    	int  newType = -1;
    	
    	// Evaluate collection
    	position = children.get(0);
    	secondEvaluator();
    	boolean collectFinished = false;
    	int type = types[dataPosition];
    	// An ambiguous single value is treated as a collection of 0 (null) or 1 element. Its type
    	// becomes entry [0] of its link-type row.
    	if (isAmbiguous(ambiguous[dataPosition])) {
    		ambiguous[dataPosition] = false;
    		type = ((int[]) dataBaseLinkTypes.get(type))[0];
    		Object[] newCollection = (Object[]) null;
    		if (domain[dataPosition] == null) {
    			newCollection = newCollection(0);
    		}
    		else {
    			newCollection = newCollection(1);
        		newCollection = addElement(domain[dataPosition], newCollection);
    		}
    		domain[dataPosition] = newCollection;
    		types[dataPosition] = type;
    	}
    	Vector vType = (Vector) dataBaseTypes.get(type);
    	String nameType = (String) vType.get(0);
    	int subType = (Integer) vType.get(1);
    	Object[] collection = (Object[]) domain[dataPosition];
    	int sizeCollection = (Integer) collection[0];
    	
    	// Set for the iterator variable with current value index, type (subType), and collection
    	Object[] variable = new Object[3];
    	variable[1] = subType;
    	variable[2] = collection;
    	// The body reads the current element through variables[paramPosition]. On the exception
    	// thrown for 'any' this entry is not popped.
    	paramPosition++;
    	variables[paramPosition] = variable;
    	
    	if (sizeCollection == 0) { // possible cases
    		if (iterator == sForAll) { domain[dataPosition] = true; types[dataPosition] = 1; }
    		else if (iterator == sExists) { domain[dataPosition] = false; types[dataPosition] = 1; }
    		else if (iterator == sCollect) { 
    			// With no element to evaluate, only the body's type is worked out. The result
    			// value stays the empty collection already on the stack.
    			Object[] infoBody = checkTypeBody(children.get(1), "iterator"); 
    			int typeBody = (Integer) infoBody[0];
    			Object oTypeBody = dataBaseTypes.get(typeBody);
    			boolean isCollection = false;
    			int internalType = -1;
    			// A non-Tuple composite body type is a collection, so the result type is built
    			// from its element type. This mirrors the flattening done for a non-empty
    			// 'collect'.
    			if (typeBody >= otherStart) {
    				Vector vTypeBody = (Vector) oTypeBody;
    				String nameTypeBody = (String) vTypeBody.get(0);
    				if (!nameTypeBody.equals("Tuple")) {
    					internalType = (int) vTypeBody.get(1);
    					isCollection = true;
    				}
    			}
    			if (isCollection) {
    				String nameCollection = (String) vType.get(0);
        			// A Set or Bag source picks entry [1] of the link-type row; any other source
        			// picks entry [3].
        			if (nameCollection.equals("Bag") || nameCollection.equals("Set")) types[dataPosition] = ((int[])dataBaseLinkTypes.get(internalType))[1];
        			else types[dataPosition] = ((int[])dataBaseLinkTypes.get(internalType))[3];
    			}
    			else {
    				String nameCollection = (String) vType.get(0);
        			if (nameCollection.equals("Bag") || nameCollection.equals("Set")) types[dataPosition] = ((int[])dataBaseLinkTypes.get(typeBody))[1];
        			else types[dataPosition] = ((int[])dataBaseLinkTypes.get(typeBody))[3];
    			}
    		}
    		else if (iterator == sCollectNested) { 
    			Object[] infoBody = checkTypeBody(children.get(1), "iterator"); 
    			int typeBody = (Integer) infoBody[0];
				String nameCollection = (String) vType.get(0);
    			if (nameCollection.equals("Bag") || nameCollection.equals("Set")) types[dataPosition] = ((int[])dataBaseLinkTypes.get(typeBody))[1];
    			else types[dataPosition] = ((int[])dataBaseLinkTypes.get(typeBody))[3];
    		}
    		else if (iterator == sIsUnique) { domain[dataPosition] = false; types[dataPosition] = 1; }
    		else if (iterator == sOne) { domain[dataPosition] = false; types[dataPosition] = 1; }
    		else if (iterator == sAny) {
    			throw new Exception("Error in an 'any' iterator: there must be at least one element that satifies the boolean condition of the body");	
    		}
    		else if (iterator == sIterate) {
    			// The initial accumulator value is pushed above the collection, copied down over
    			// it, and popped, so it becomes the result.
    			position = children.get(1);
    			secondEvaluator();
        		domain[dataPosition - 1] = domain[dataPosition];
        		types[dataPosition - 1] = types[dataPosition];
    			dataPosition--;       				
       		}
    	}
    	else { // sizeCollection > 0
    		if (iterator == sForAll) {
    			boolean result = true;
    			int index = 1;
    			Node bodyIterator = children.get(1);
    			// Stops at the first false body.
    			while (index <= sizeCollection && result) {
    				Object[] iteratorVariable = (Object[]) variables[paramPosition];
        			iteratorVariable[0] = collection[index];
    				variables[paramPosition] = iteratorVariable;
    				position = bodyIterator;
    				secondEvaluator();
    				result = (Boolean) domain[dataPosition];
    				index++;
    				// Pops the body value, so the top is again the collection slot that receives
    				// the result.
    				dataPosition--;
    			}
    			domain[dataPosition] = result; types[dataPosition] = 1;
    			ambiguous[dataPosition] = false;
			}
    		else if (iterator == sExists) {
    			boolean result = false;
    			int i = 1;
    			Node bodyIterator = children.get(1);
    			// Stops at the first true body.
    			while (i <= sizeCollection && !result) {
    				Object[] iteratorVariable = (Object[]) variables[paramPosition];
        			iteratorVariable[0] = collection[i];
    				variables[paramPosition] = iteratorVariable;
    				position = bodyIterator;
    				secondEvaluator();
    				result = (Boolean) domain[dataPosition];
    				i++;
    				dataPosition--;
    			}
    			domain[dataPosition] = result; types[dataPosition] = 1;
    			ambiguous[dataPosition] = false;
    		}
    		else if (iterator == sSelect) {
    			Node bodyIterator = children.get(1);
    			Object[] newCollection = newCollection(sizeCollection);
    			for (int i = 1; i <= sizeCollection; i++) {
    				Object[] iteratorVariable = (Object[]) variables[paramPosition];
        			iteratorVariable[0] = collection[i];
    				variables[paramPosition] = iteratorVariable;
    				position = bodyIterator;
    				secondEvaluator();
    				boolean result = (Boolean) domain[dataPosition];
    				// addElement may return a different array, so the result must be reassigned.
    				if (result) newCollection = addElement(collection[i], newCollection);
    				dataPosition--;
    			}
    			domain[dataPosition] = newCollection; types[dataPosition] = type;
    			ambiguous[dataPosition] = false;
    		}
    		else if (iterator == sReject) {
    			Node bodyIterator = children.get(1);
    			Object[] newCollection = newCollection(sizeCollection);
    			for (int i = 1; i <= sizeCollection; i++) {
    				Object[] iteratorVariable = (Object[]) variables[paramPosition];
        			iteratorVariable[0] = collection[i];
    				variables[paramPosition] = iteratorVariable;
    				position = bodyIterator;
    				secondEvaluator();
    				boolean result = (Boolean) domain[dataPosition];
    				if (!result) newCollection = addElement(collection[i], newCollection);
    				dataPosition--;
    			}
    			domain[dataPosition] = newCollection; types[dataPosition] = type;
    			ambiguous[dataPosition] = false;
    		}
    		else if (iterator == sCollect) {
    			Node bodyIterator = children.get(1);
    			Object[] newCollection = newCollection(sizeCollection);
    			for (int i = 1; i <= sizeCollection; i++) {
    				Object[] iteratorVariable = (Object[]) variables[paramPosition];
        			iteratorVariable[0] = collection[i];
    				variables[paramPosition] = iteratorVariable;
    				position = bodyIterator;
    				secondEvaluator();
    				newCollection = addElement(domain[dataPosition], newCollection);
    				dataPosition--;
    			}
    			// The slot just popped still holds the type of the last body evaluated. This is
    			// only meaningful because the collection is non-empty here.
    			int typeBody = types[dataPosition + 1];
    			Object oType = dataBaseTypes.get(typeBody);
    			if (typeBody >= otherStart) {
    				Vector vTypeCollect = (Vector) oType;
    				String nameTypeBody = (String) vTypeCollect.get(0);
    				if (!nameTypeBody.equals("Tuple")) {
    					// Collection-valued bodies are flattened. For example, bodies of sizes 2
    					// and 3 give one collection of 5 elements.
    					int newSize = 0;
    					for (int i = 1; i <= sizeCollection; i++) {
    						Object[] subCollection = (Object[]) newCollection[i];
    						newSize += (Integer) subCollection[0];
    					}
    					Object[] resultCollection = newCollection(newSize);
    					for (int i = 1; i <= sizeCollection; i++) {
    						Object[] subCollection = (Object[]) newCollection[i];
    						int sizeSubCollection = (Integer) subCollection[0];
    						for (int j = 1; j <= sizeSubCollection; j++) {
    							Object element = subCollection[j];
    							resultCollection = addElement(element, resultCollection);
    						}
    					}
    					domain[dataPosition] = resultCollection;
    					// The element type of the flattened result is the body collection's
    					// element type.
    					int posSubType = (Integer) ((Vector) oType).get(1);
    					int[] elements = new int[1]; elements[0] = posSubType;
    					if (nameType.equals("Bag") || nameType.equals("Set")) types[dataPosition] = ((int[]) dataBaseLinkTypes.get(elements[0]))[1];
    					else types[dataPosition] = ((int[])dataBaseLinkTypes.get(elements[0]))[3];	
    				}
    				else {
    					domain[dataPosition] = newCollection;
    					int elements[] = new int[1]; elements[0] = typeBody;
    					if (nameType.equals("Bag") || nameType.equals("Set")) types[dataPosition] = ((int[]) dataBaseLinkTypes.get(elements[0]))[1];
    					else types[dataPosition] = ((int[])dataBaseLinkTypes.get(elements[0]))[3];	
    				}
    			}
    			else {
					domain[dataPosition] = newCollection;
					int elements[] = new int[1]; elements[0] = typeBody;
					if (nameType.equals("Bag") || nameType.equals("Set")) types[dataPosition] = ((int[]) dataBaseLinkTypes.get(elements[0]))[1];
					else types[dataPosition] = ((int[])dataBaseLinkTypes.get(elements[0]))[3];	
    			}
    			ambiguous[dataPosition] = false;
    		}
    		else if (iterator == sCollectNested) {
    			Node bodyIterator = children.get(1);
    			Object[] newCollection = newCollection(sizeCollection);
    			for (int i = 1; i <= sizeCollection; i++) {
    				Object[] iteratorVariable = (Object[]) variables[paramPosition];
        			iteratorVariable[0] = collection[i];
    				variables[paramPosition] = iteratorVariable;
    				position = bodyIterator;
    				secondEvaluator();
					newCollection = addElement(domain[dataPosition], newCollection);
    				dataPosition--;
    			}
    			int typeBody = types[dataPosition + 1];
				domain[dataPosition] = newCollection;
				if (nameType.equals("Set") || nameType.equals("Bag"))
					types[dataPosition] = ((int[]) dataBaseLinkTypes.get(typeBody))[1];
				else
					types[dataPosition] = ((int[]) dataBaseLinkTypes.get(typeBody))[3];	
    			ambiguous[dataPosition] = false;
    		}
    		else if (iterator == sIsUnique) {
    			boolean result = true;
    			int i = 1;
    			Node bodyIterator = children.get(1);
    			// Holds the body values seen so far. The loop stops at the first value already
    			// included.
    			Object[] newCollection = newCollection(sizeCollection);
    			while (i <= sizeCollection && result) {
    				Object[] iteratorVariable = (Object[]) variables[paramPosition];
        			iteratorVariable[0] = collection[i];
    				variables[paramPosition] = iteratorVariable;
    				position = bodyIterator;
    				secondEvaluator();
    				Object element = domain[dataPosition];
    				int typeElement = types[dataPosition];
    				if (isIncluded(element, newCollection, typeElement)) result = false;
    				else  newCollection = addElement(element, newCollection); 
    				i++;
    				dataPosition--; 
    			}
    			domain[dataPosition] = result; types[dataPosition] = 1;
    			ambiguous[dataPosition] = false;
    		}
    		else if (iterator == sOne) {
    			int i = 1;
    			Node bodyIterator = children.get(1);
    			int count = 0;
    			// Stops once a second true body is found. With three matches, only two are
    			// evaluated.
    			while (i <= sizeCollection && count <= 1) {
    				Object[] iteratorVariable = (Object[]) variables[paramPosition];
        			iteratorVariable[0] = collection[i];
    				variables[paramPosition] = iteratorVariable;
    				position = bodyIterator;
    				secondEvaluator();
    				boolean value = (Boolean) domain[dataPosition];
    				if (value) count++;
    				i++;
    				dataPosition--;
    			}
    			domain[dataPosition] = (count == 1); types[dataPosition] = 1;
    			ambiguous[dataPosition] = false;
    		}
    		else if (iterator == sAny) {
    			int i = 1;
    			Node bodyIterator = children.get(1);
    			Object element = null;
    			boolean result = false;
    			// Returns the first element whose body is true. When none is, the result is null.
    			while (i <= sizeCollection && !result) {
    				Object[] iteratorVariable = (Object[]) variables[paramPosition];
        			iteratorVariable[0] = collection[i];
    				variables[paramPosition] = iteratorVariable;
    				position = bodyIterator;
    				secondEvaluator();
    				result = (Boolean) domain[dataPosition];
    				if (result) element = collection[i];
    				i++;
    				dataPosition--;
    			}
    			domain[dataPosition] = element; types[dataPosition] = subType;
    			ambiguous[dataPosition] = false;
    		}
    		else if (iterator == sIterate) {
    			position = children.get(1);
    			secondEvaluator();
    			Object valeAcc = domain[dataPosition];
    			int typeAcc = types[dataPosition];
				Object isAmbiguousAcc = ambiguous[dataPosition];
    			dataPosition--;
    			// The accumulator entry keeps value, type and ambiguity flag. The body reads it
    			// through accIterates[accIteratesPosition].
    			Object[] accumulator = new Object[3]; accumulator[0] = valeAcc; accumulator[1] = typeAcc; accumulator[2] = isAmbiguousAcc;
    			ambiguous[dataPosition] = false;
    			accIteratesPosition++;
    			accIterates[accIteratesPosition] = accumulator;

    			for (int i = 1; i <= sizeCollection; i++) {
    				Object[] iteratorVariable = (Object[]) variables[paramPosition];
        			iteratorVariable[0] = collection[i];
    				variables[paramPosition] = iteratorVariable;
    				position = children.get(2);
    				secondEvaluator();
    				Object body = domain[dataPosition];
    				int typeBody = types[dataPosition];
    				// Compared against the initial accumulator type. A body of another type is
    				// stored as a Set of 0 or 1 element.
    				if (typeBody != typeAcc) {
		    			int elements[] = new int[1]; elements[0] = typeBody;
	    				typeBody = setType("Set", elements, (String[])null); 
    					Object[] ambiCollection = (Object[]) null;
    					if (body == null) {
    						ambiCollection = newCollection(0);
    					}
    					else {
    						ambiCollection = newCollection(1);
    	    				ambiCollection = addElement(body, ambiCollection);
    					}
    					body = ambiCollection;
    				}
    				Object[] acc = (Object[]) accIterates[accIteratesPosition];
    				acc[0] = body; acc[1] = typeBody;
        			accIterates[accIteratesPosition] = acc;
        			// Slots are reused, and constants and variables do not reset this flag, so it
        			// is cleared before the slot is popped.
        			ambiguous[dataPosition] = false;
    				dataPosition--;
    			}
    			Object[] acc = (Object[]) accIterates[accIteratesPosition];
    			domain[dataPosition] = acc[0];
    			types[dataPosition] = (Integer) acc[1];
    			accIteratesPosition--;
    			// The result keeps the ambiguity flag of the initial accumulator value.
    			ambiguous[dataPosition] = isAmbiguousAcc;
    		}
    	}
    	paramPosition--;
    }
    
    /**
     * Only the chosen branch is evaluated. Its value is left on top where the condition was.
     */
    private void evaluateIfThenElse() throws Exception {
    	
    	Vector<Node> children = position.getChildren();

       	position = children.get(0);
       	secondEvaluator();
       	boolean condition = (Boolean) domain[dataPosition];
       	dataPosition--;
       	if (condition)
       		position = children.get(1);
       	else position = children.get(2);
       	secondEvaluator();
    }
    
    /**
     * The let value is pushed on the letExpressions stack for the body. Its stack slot is popped
     * first, and the body's value is what remains.
     */
    private void evaluateLet() throws Exception {
    	
    	// Return value is not used.
    	position.getInfoOperation();
    	Vector<Node> children = position.getChildren();
    	
       	position = children.get(0);
       	secondEvaluator();
       	int typeLet = types[dataPosition];
       	Object valueLet = domain[dataPosition];
       	Object isAmbiguous = ambiguous[dataPosition];
       	// Cleared before popping, so a later push into this slot does not inherit the flag.
       	ambiguous[dataPosition] = false;
       	letExpressionsPosition++;
       	Object[] letExpressionInfo = new Object[3];
       	letExpressionInfo[0]  = valueLet;
       	letExpressionInfo[1]  = typeLet;
       	letExpressionInfo[2]  = isAmbiguous;
       	letExpressions[letExpressionsPosition] = letExpressionInfo;
       	dataPosition--;
       	position = children.get(1);
       	secondEvaluator();
       	// Popped after the body, since the body reads the value through the let stack.
       	letExpressionsPosition--;   	
    }
     
    /**
     * Replaces the top value in place. An Integer is a class index into collections; a String is
     * an enumeration name. Either must be present in dataBaseTypes, or indexOf yields -1 and the
     * lookup throws.
     */
    private void evaluateAllInstances() {

       	Object classOrEnum = domain[dataPosition];
	   	if (classOrEnum instanceof Integer) {
	       	int indexClass = (Integer) domain[dataPosition];
           	domain[dataPosition] = collections[indexClass];
           	int [] elements = new int[1]; elements[0] = dataBaseTypes.indexOf(indexClass);
           	types[dataPosition] = ((int[])dataBaseLinkTypes.get(elements[0]))[0];
	   	}
	   	else {
	   		String enumeration = (String) classOrEnum;
           	domain[dataPosition] = enumerations.get(enumeration);
           	int [] elements = new int[1];elements[0] = dataBaseTypes.indexOf(enumeration); 
           	types[dataPosition] = ((int[])dataBaseLinkTypes.get(elements[0]))[0];
	   	}
    }
    
    /**
     * Pushes one slot and leaves the ambiguous flag of that slot as it was.
     */
    private void evaluateConstant() {

    	Object[] info = (Object[]) position.getInfoOperation();
       	Object value = info[0];
       	int type = (Integer) info[1];
       	dataPosition++;
       	domain[dataPosition] = value;
       	types[dataPosition] = type;
    }

    private void evaluateVariable() {
    	
    	Object[] info = (Object[]) position.getInfoOperation();
    	// Absolute index into the variables stack, not relative to paramPosition.
    	int index = (Integer) info[0];
    	Object[] variable = (Object[]) variables[index];
       	int typeVariable = (Integer) variable[1];
    	Object value = variable[0];
    	dataPosition++;
       	domain[dataPosition] = value;
       	types[dataPosition] = typeVariable;
    }
    
    private void evaluateEnumeration() throws Exception {

    	Object[] info = (Object[]) position.getInfoOperation();
       	String literal = (String) info[0];
       	int type = (Integer) info[1];

       	dataPosition++;
       	domain[dataPosition] = literal;
       	types[dataPosition] = type;
    }

    /**
     * Pops the two top values and pushes one Boolean with type 1, the type index every Boolean
     * result here is given.
     */
    private void evaluateEquals() {

      	Object e1 = domain[dataPosition - 1];
       	Object e2 = domain[dataPosition];
       	int type1 = types[dataPosition - 1];
       	int type2 = types[dataPosition];
       	boolean b1 = isAmbiguous(ambiguous[dataPosition - 1]);
       	boolean b2 = isAmbiguous(ambiguous[dataPosition]);
       	int commonType = conformTo(type1, type2);

       	// When both sides are ambiguous, both are wrapped as collections of 0 or 1 element before
       	// comparing.
       	if (b1 && b2) {
       		ambiguous[dataPosition - 1] = false;
    		ambiguous[dataPosition] = false;
    		type1 = ((int[]) dataBaseLinkTypes.get(type1))[0];
    		type2 = ((int[]) dataBaseLinkTypes.get(type2))[0];
    		Object[] c1 = (Object[]) null;
    		Object[] c2 = (Object[]) null;
			if (e1 == null) {
				c1 = newCollection(0);
			}
			else {
				c1 = newCollection(1);
				c1 = addElement(e1, c1);
			}
			e1 = c1;
			if (e2 == null) {
				c2 = newCollection(0);
			}
			else {
				c2 = newCollection(1);
				c2 = addElement(e2, c2);
			}
			e2 = c2;
			commonType = conformTo(type1, type2);
       	}
       	else if (commonType == -1) {
       		if (b1) {
       			ambiguous[dataPosition - 1] = false;
        		int[] elements1 = new int[1]; elements1[0] = type1;
        		type1 = setType("Set", elements1, (String[])null);  
				Object[] c1 = (Object[]) null;
				if (e1 == null) {
					c1 = newCollection(0);
				}
				else {
					c1 = newCollection(1);
					c1 = addElement(e1, c1);
				}
				e1 = c1;
				commonType = conformTo(type1, type2);
            }
           	if (b2) {
           		ambiguous[dataPosition] = false;
            	int[] elements2 = new int[1]; elements2[0] = type2;
        		type2 = setType("Set", elements2, (String[])null); 
				Object[] c2 = (Object[]) null;
				if (e2 == null) {
					c2 = newCollection(0);
				}
				else {
					c2 = newCollection(1);
					c2 = addElement(e2, c2);
				}
				e2 = c2;
				commonType = conformTo(type1, type2);
            }
       	}
      	boolean result = true;

		// When e1 is a Vector, e2 must be one too. Vectors of different sizes are unequal without
		// an element comparison.
		if (e1 instanceof Vector) {
			if (((Vector)e1).size() == ((Vector)e2).size()) result = equals(e1, e2, commonType);
			else result = false;
		}
		else result = equals(e1, e2, commonType);
      	dataPosition--;
      	domain[dataPosition] = result;
      	types[dataPosition] = 1;

    }
}
