package core;
import core.tree.Node;
import java.util.Vector;

/**
 * Represents the smalltalk like stack machine.
 * It is the compiled code interpreter
 * 
 */
class Evaluator {
	
	private State state; 
	// Symbolic constants
	
	int enumStart;    // offset of enumerated types
	
	int otherStart;   // offset of CollectionType and TupleType
	
	private Vector dataBaseTypes;					// This stores all basic and enumerate types 
	/**
	 * Each entry is an int array of collection types built over the type at that index: slot 0
	 * Set, 1 Bag, 2 OrderedSet, 3 Sequence.
	 */
	private Vector dataBaseLinkTypes;
	private Object result = null;
	private Object[] domain;						// data stack                             
	private int[] types;							// type of the elements on the data stack
	private Object[] ambiguous;  				    // Ambiguous constructors
	private Node position;						    // current code address                   
	/**
	 * Binary operations read the argument at dataPosition and the receiver at dataPosition-1. They
	 * then decrement and leave the result in the receiver's slot.
	 */
	private int dataPosition;						// current data stack pointer                       
	private String sSet="Set", sBag="Bag", sOrderedSet="OrderedSet",sTuple="Tuple";     // Enumeradores de tipos.

	
	
	/**
	 * Evaluate oclIsKindOf. For a single value or a tuple, tests whether its type
	 * conforms to the argument type. For a collection, every element is replaced
	 * with the result of that test.
	 */
	private void evaluateIsKindOf() { 
        // Both flags are cleared because the two slots merge into one result.
        ambiguous[dataPosition]=false;
        ambiguous[dataPosition-1]=false;
		int typeElement = types[dataPosition-1];
		Object element = domain[dataPosition-1];
		// For class types the argument is compared with class ids taken from dataBaseTypes; for
		// every other type it is compared with type indices.
		int typeArgument = (int) domain[dataPosition];
		dataPosition--;
		if (typeElement>=otherStart) {
   			Vector vTypeElement =  (Vector)dataBaseTypes.get(typeElement);
   			String nameTypeElement = (String)vTypeElement.get(0);
   			int baseTypeElement = (Integer) vTypeElement.get(1);
   			if (nameTypeElement==sTuple) {
   				// Conformance holds when the common type found by conformTo is the argument
   				// itself.
   				domain[dataPosition] = (conformTo(typeElement,typeArgument)==typeArgument || typeElement==typeArgument);
   				types[dataPosition]=1;
   			} 
   			else {
   				// Each element result is a boolean, type 1. Set and Bag give a Bag, since true and
   				// false repeat, and the ordered kinds give a Sequence.
   				if (nameTypeElement==sSet || nameTypeElement==sBag) 
   					types[dataPosition] = ((int[]) dataBaseLinkTypes.get(1))[1];
   				else
   					types[dataPosition] = ((int[]) dataBaseLinkTypes.get(1))[3];
   				// The collection array is overwritten in place and becomes the result, so its
   				// original elements are gone after the test.
   				Object[] collection = (Object[]) element;
   				int size = (int)collection[0];
   				for (int i=1;i<=size;i++) {
   		               // Class elements are tested by subclass relation on their original class;
   		               // all others by conformance of their original type.
   		               if ((baseTypeElement>3 && (baseTypeElement<enumStart))) {
   		            	   int originalClass = (Integer)dataBaseTypes.get(obtainOriginalType(collection[i],baseTypeElement));
   		            	   collection[i] = (state.isSuperOrSubClass(originalClass,typeArgument)==1 || originalClass==typeArgument);
   		               }
   		               else {
	   					int originalType = obtainOriginalType(collection[i],baseTypeElement);
	   				   collection[i] = (conformTo(originalType,typeArgument)==typeArgument || originalType==typeArgument);
   		               }
   				}
   				domain[dataPosition] = collection;  		
   			}
		} 
		else {
            if ((typeElement>3 && (typeElement<enumStart))) {
         	   int originalClass = (Integer)dataBaseTypes.get(obtainOriginalType(element,typeElement));
         	   domain[dataPosition] = (state.isSuperOrSubClass(originalClass,typeArgument)==1 || originalClass==typeArgument);  
            }
            else {
				int originalType = obtainOriginalType(element,typeElement);
				domain[dataPosition] = (conformTo(originalType,typeArgument)==typeArgument || originalType==typeArgument);  				 
            }
			types[dataPosition]=1;
		}
	}
	
	/**
	 * Evaluate if the first element belongs to the particular subclass indicated by the second element, 
	 * when the first element could be an object or a enumerator.
	 * If it is an enumerator, it is verified if it is part of the enumeration.
	 */
	private void evaluateIsKindOf2() {
		
		ambiguous[dataPosition-1]=false;
	    // The slot holds an object index, so its original class is tested, not its static type.
	    int typeElement = (int) obtainOriginClass(((Integer)domain[dataPosition-1]));
		int typeArgument = (int) domain[dataPosition];
		dataPosition--;
		
		if (typeElement>3 && (typeElement<enumStart)) {
			if (typeArgument!=((Integer)dataBaseTypes.get(typeElement)).intValue()) {
				boolean isSubType=false;
				int subType = -1;
	            Object[] generalizationList = state.getAGeneralizationList();
	            // Generalization lists are indexed by class id and hold class ids; indexOf turns
	            // each one into a type index for the comparison. No match gives false.
	            Object[] list = (Object[])generalizationList[typeArgument];        
				for (int i=0;i<list.length;i++) {
					subType = dataBaseTypes.indexOf(list[i]);
					if (typeElement == subType) {
						isSubType = true;
						break;		
					}                                 
				}
				domain[dataPosition] = isSubType;
			}
			else {
				domain[dataPosition] = true;
			}
		}
		else {
			// Type 0 is also accepted as a kind of type 3.
			if (typeElement == 0 && typeArgument==3 ) {
              domain[dataPosition] = true;            	
			}
			else {
				domain[dataPosition] = (typeElement == typeArgument);	
			}	
		}
		
		types[dataPosition]=1;
	}
	
	/**
	 * Evaluate oclIsTypeOf. For a single value or a tuple, tests whether its type
	 * is exactly the argument type. For a collection, every element is replaced
	 * with the result of that test.
	 */
	
	private void evaluateIsTypeOf() {
        ambiguous[dataPosition]=false;
        ambiguous[dataPosition-1]=false;
		int typeElement = types[dataPosition-1];
		Object element = domain[dataPosition-1];
		int typeArgument = (int) domain[dataPosition];
		dataPosition--;
		if (typeElement>=otherStart) {
   			Vector vTypeElement =  (Vector)dataBaseTypes.get(typeElement);
   			String nameTypeElement = (String)vTypeElement.get(0);
   			int baseTypeElement = (Integer) vTypeElement.get(1);
   			if (nameTypeElement==sTuple) {
   				domain[dataPosition] = (typeElement == typeArgument);
   				types[dataPosition]=1;
   			}
   			else {
   				if (nameTypeElement==sSet || nameTypeElement==sBag) 
   					types[dataPosition] = ((int[]) dataBaseLinkTypes.get(1))[1];
   				else
   					types[dataPosition] = ((int[]) dataBaseLinkTypes.get(1))[3];
   				Object[] collection = (Object[]) element;
   				int size = (int)collection[0];
   				for (int i=1;i<=size;i++) {
   		               if ((baseTypeElement>3 && (baseTypeElement<enumStart))) {
   		            	   int originalClass = (Integer)dataBaseTypes.get(obtainOriginalType(collection[i],baseTypeElement));
   		            	   collection[i] = (originalClass==typeArgument);
   		               }
   		               else {
	   					int originalType = obtainOriginalType(collection[i],baseTypeElement);
	   				    collection[i] = (originalType==typeArgument);
   		               }
   				}
   				domain[dataPosition] = collection;  		
   			}
		} 
		else {
            if ((typeElement>3 && (typeElement<enumStart))) {
         	   int originalClass = (Integer)dataBaseTypes.get(obtainOriginalType(element,typeElement));
         	   domain[dataPosition] = (originalClass==typeArgument);  
            }
            else {
				int originalType = obtainOriginalType(element,typeElement);
				domain[dataPosition] = (originalType==typeArgument);  				 
            }
			types[dataPosition]=1;
		}
		
	}

	/**
	 * Evaluate an explicit cast (oclAsType) of an object or of a collection of objects
	 * to the class on top of the stack. The type is only changed when the cast is possible.
	 */
	private void evaluateAsType() {
		Object object = domain[dataPosition-1];
		int typeObject = types[dataPosition-1];
		int classToCast = (Integer)domain[dataPosition];
		// typeToCast is the type index of the target class, or -1 when no type holds that class
		// id.
		int typeToCast = dataBaseTypes.indexOf ((Integer)domain[dataPosition]);

		// Only the argument's flag is cleared; the object's flag is kept.
		ambiguous[dataPosition] = false;		
		dataPosition--;
		if (typeObject < otherStart) {
			int originalType = obtainOriginClass(((Integer)object));
			int classObject = (Integer)dataBaseTypes.get(typeObject);
			int classOriginal = (Integer) dataBaseTypes.get(originalType);
			
			int superClass = state.isSuperOrSubClass(classObject,classToCast);
			// if they are classes different, test if the inference is a subclass.
			if (superClass == 0 ){
				superClass =state.isSuperOrSubClass(classToCast,classOriginal);
				// When neither test allows the cast, the slot keeps the object with its previous
				// type.
				if (classToCast==classOriginal || superClass == 0){
					types[dataPosition] = typeToCast;					
				}
			}
			else {
				types[dataPosition] = typeToCast;							
			}				
		}
		else {
   			Vector vTypeObject =  (Vector)dataBaseTypes.get(typeObject); // returns the Vector with the properties of the type
   			String nameTypeObject = (String)vTypeObject.get(0);
   			int baseTypeObject = (Integer) vTypeObject.get(1);
   			int classObjects = (Integer) dataBaseTypes.get(baseTypeObject);
   			Object[] collection = (Object[]) object;
			int size = (int)collection[0];
			boolean isPossibleToCast = true;
			// The loop stops at the first element whose original class rules the cast out. An
			// empty collection is always castable.
			for (int i=1; i<=size && isPossibleToCast == true; i++) {
				int element = ((Integer)collection[i]);
				int originalType=obtainOriginClass(element);			
				int classOriginal = (Integer) dataBaseTypes.get(originalType);
				
				int superClass=state.isSuperOrSubClass(classObjects,classToCast);
				// if they are classes different, test if the inference is a subclass.
				if (superClass == 0 ){
					superClass =state.isSuperOrSubClass(classToCast,classOriginal);
					if (classToCast!=classOriginal && superClass != 0){
						isPossibleToCast = false;
					}
				}
			}
			// The collection keeps its kind (Set, Bag, OrderedSet or otherwise Sequence) and takes
			// typeToCast as its element type.
			if (isPossibleToCast) {
				if (nameTypeObject==sSet) {
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(typeToCast))[0];
				}                    
				else {
				if (nameTypeObject==sBag) {
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(typeToCast))[1];			
				}
				else {
				if (nameTypeObject==sOrderedSet) {
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(typeToCast))[2];
				}

				else {
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(typeToCast))[3];

						}
					}
				}
			}
		}
	}
	/** 
	 * Evaluate the implicit cast from a class to a superclass.
	 * If the downcast is needed, it is verified whether the specific object
	 * belongs to the specified class
	 */
	private void evaluateAsType2() {
		// Here the object index is on top and the target class id is below it, the reverse of
		// evaluateAsType.
		int typeObject = types[dataPosition];
		int type = (Integer) domain[dataPosition-1];
		boolean class1SuperClass2 = true;
		int type1 = typeObject;
		int type2 = dataBaseTypes.indexOf ((Integer)domain[dataPosition-1]);
		int indexObject = (int) domain[dataPosition];
		

		// When conformTo yields 1, the target type is assigned without checking the object's
		// class.
		if(conformTo(type1,type2) == 1){
				class1SuperClass2 = false;			
		}
		dataPosition--;
		// The object index replaces the class id in the surviving slot.
		domain[dataPosition]= indexObject;
		if (class1SuperClass2){
			int originClass = -1;
			String nameObject = (String) state.getAObjectList()[indexObject];
			Object[] classList = state.getAClassList();
			// The position in the class list is taken as the class id, so it can be compared with
			// generalization entries and with type. If no class holds the object, originClass
			// stays -1 and the downcast is rejected unless type is also -1.
			for (int i=0; i<classList.length; i++){				
				String className =(String) classList[i];
				int result = state.findObject(className,nameObject);
				if (result != -1) {  // in this case the object must be find
					originClass = i;
					break;
				}
			}
			
			boolean isPossible = false;
			
			Object[] subClasses = (Object[])state.getAGeneralizationList()[type];
			for (int i=0; i<subClasses.length; i++){				
				if (((Integer)subClasses[i]).intValue() == originClass){  // in this case the object must be find
					isPossible = true;
					break;
				}
			}
		
			// The cast is accepted when the object's class is the target or one of the classes
			// listed under it.
			if (isPossible || originClass == type){             // truly downcast
				types[dataPosition] = dataBaseTypes.indexOf(type);							
			}
			else{								
				// The popped slot still holds the object's type, because decrementing does not
				// clear it.
				types[dataPosition] = types[dataPosition+1];	// downcast rejected						
			}
			
		}
		else {
			types[dataPosition] = dataBaseTypes.indexOf(type);							
		}
		
	}
	
	/**
	 * Drops the top of the data stack and types the object beneath it with its original class
	 */
	private void evaluateAsType3() {
		
		dataPosition--;
		ambiguous[dataPosition] = false;
		// Drops the top slot and retypes the object below it with its original class.
		types[dataPosition] = obtainOriginClass(((Integer)domain[dataPosition]));

	}
	
	/**
	 * Evaluate a special case of the Type syntactic category of the OCL,
	 * in particular, an OclType.
	 */
	private void evaluateOclType() {
		int type = (int) types[dataPosition];
		Object typeResult = type;
		
		int typeOfType = -1;
		// Negative types are already type-of-type codes and pass through. Codes: -2 for indices 0
		// to 3, -3 Set, -4 Bag, -5 Sequence, -6 Tuple, -7 OrderedSet, -1 for classes and
		// enumerations.
		if (type>=0) {
			if (type<=3){
				typeOfType = -2;
			}
			else{
				Object oType = dataBaseTypes.get(type);
				if (type>=otherStart) {
					Vector vType =  (Vector)oType; // vector that stores the oclType information
					String nameType = (String)vType.get(0);//nameType has the name of the type
					if (nameType.equals("Set"))
						typeOfType = -3;
					else if (nameType.equals("Bag"))
						typeOfType = -4;
					// This starts a separate chain, but a Set or Bag name matches none of its
					// tests, so -3 and -4 survive.
					if (nameType.equals("Sequence")) 
						typeOfType = -5;
					else if (nameType.equals("Tuple"))
						typeOfType = -6;
					else if (nameType.equals("OrderedSet"))
						typeOfType = -7;
				}
				else if (type<enumStart) {  // class
					typeOfType = -1;
					// For a class the value becomes its class id; other kinds keep the type index
					// as the value.
					typeResult = dataBaseTypes.get(type);
				}
			}
			
		}
		else {
			typeOfType = type;			
		}
		domain[dataPosition] = typeResult;
		types[dataPosition] = typeOfType;
	}
	
	/**
	 * Evaluate a <code> Set </code> lexical expression, listing a set of <code> CollectionItem </code>
	 * or a range. 
	 * The syntactic format is two periods <code> '..' </code>
	 * having the <code> CollectionItems </code> then.
	 * 
	 * @throws Exception Thrown if a range is specified and the first argument of it 
	 * is greater than the second one
	 * @throws Exception Thrown if some of the elements are repeated
	 */
	private void evaluateSet() throws Exception {
		Object[] info = position.getInfoOperation();
		int numElements = (Integer) info[0]; // get the number of elements 
		int upperBound,lowerBound;
		Object element;
		Object[] newCollection=(Object[])null;
		// -1 marks a range, with the upper bound on top and the lower bound below it. Set{2..3}
		// makes a collection of size 2 holding 2 and 3, and equal bounds give one element.
		if (numElements == -1) {
			upperBound = (Integer) domain[dataPosition]; // represents the second element shown in the source code. Example: Set{2..3}, 3 is the upperBound and 2 is the lowerBound.
			lowerBound = (Integer) domain[dataPosition-1];// represents the first element shown in the source code. Example: Set{2..3}, 2 is the lowerBound and the dataPosition is located in 3, so i have to do decrement to get to 2.
			if (upperBound<lowerBound) {
				throw new Exception("Error evaluating a 'Set' constructor: the lower bound with value "+lowerBound+" cannot be mayor than the upper bound with value "+upperBound);
			}
			else{
				Object[] collection = newCollection(upperBound-lowerBound+1); // Creates a new array of object (then later will cast it according to the supposed type).
				for (int i=lowerBound;i<=upperBound;i++) {
					collection = addElement(i,collection);
				}
				dataPosition--;			// the lowerBound disappears from the stack and its slot holds the new collection
				domain[dataPosition] = collection;  // changes the last element for the new array created which holds the desired elements 
				// A range result is always typed as the Set built over type 0.
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(0))[0];
			}		
		}
		else {
		
			/*
		 			 * The flag determines if the elements involved in the constructor
		 			 * are type-consistent, i.e., if they can have the same type.
		 			 */
			boolean conformTo = true;
			// Elements occupy slots dataPosition-numElements+1 up to dataPosition, with the first
			// element deepest. len counts down so they are visited in source order.
			int len = numElements-1,equalType,size = numElements;
			equalType = (int) types[dataPosition]; //obtain the type of the top element. this will be used for comparison
			Object[] collection=newCollection(size);
				while((len>=0)&(conformTo==true)) {
				// conformTo gives the common type of both arguments, or -1 when there is none.
				equalType = conformTo(equalType,(int)types[dataPosition-len]);// equalType holds the common type so far
				
				if (equalType==-1)
					conformTo = false;
			 	len--;
			}
			// On a type clash, each ambiguous element is wrapped in a one-element Set of its own
			// type, or an empty one when the element is null. The common type is then computed
			// again.
			if (conformTo==false) {
				for(len = numElements-1;len >=0; len--) {
					boolean ambiguousObject = isAmbiguous(ambiguous[dataPosition-len]);
					if(ambiguousObject){
						types[dataPosition-len] = ((int[]) dataBaseLinkTypes.get(types[dataPosition-len]))[0];
						element = domain[dataPosition-len];	
						newCollection=(Object[])null;
						if (element == null){
							newCollection=newCollection(0);
						}
						else {
							newCollection=newCollection(1);
							newCollection=addElement(element,newCollection);
						}
						domain[dataPosition-len] = newCollection;
					}
				}
			}
			// data type is set equal to the last element
  			equalType = (int)types[dataPosition];
  		
			// The common type is recomputed after any wrapping, and elements are appended in
			// source order.
			for(len = numElements-1;len >=0; len--) {		
				equalType = conformTo(equalType,(int)types[dataPosition-len]);
				element = domain[dataPosition-len];
				collection=addElement(element,collection);
			}
			
			// Checks that no element of the Set is repeated
			boolean repeat = false;
			// Indexes start at 1 because slot 0 holds the size. Every ordered pair is compared
			// under the common type, so the cost grows with the square of numElements.
			int i=1,j=1;
			while(i<=numElements && !repeat) {
				j=1;
				while(j<=numElements && !repeat) {
					if (i!=j && equals(collection[i],collection[j],equalType)) repeat= true;					
					j++;
				}
				i++;
			}
			if (repeat) {
				throw new Exception ("Malformed: All elements in a 'Set{}' expression must be distincts");
			}
	
			
			// Every consumed slot loses its ambiguous flag before the slots collapse.
			for (int k=dataPosition;k>dataPosition-numElements;k--) {
				ambiguous[k] = false;				
			}	
			// The numElements slots collapse into the deepest one. With dataPosition 7 and three
			// elements, the Set lands in slot 5. With zero elements nothing is consumed and the
			// result is pushed one slot above.
			dataPosition =dataPosition-numElements+1;        
			domain[dataPosition] = collection;   
			types[dataPosition] = ((int[]) dataBaseLinkTypes.get(equalType))[0];
		}	   
	}

	/**
	 * Evaluate a lexical expression starting the IntegerRange Clause to denote a <code> Bag</code>,
	 * listing a set of CollectionItem or a range. 
	 * The synctatic format is two periods <code> '..' </code>,
	 * having the list of the CollectionItems then.
	 * 
	 * Note that a <code> Bag </code> can have duplicated elements. 
	 * 
	 * @throws Exception Thrown if a range is specified and the first argument of it 
	 * is greater than the second one
	 */
	private void evaluateBag() throws Exception {
		Object[] info = position.getInfoOperation();
		int numElements = (Integer) info[0];
		Object element;
		int upperBound,lowerBound;
		Object[] newCollection=(Object[])null;
		// Same range layout as Set; the result is the Bag built over type 0.
		if (numElements == -1) {
			upperBound = (Integer) domain[dataPosition];
			lowerBound = (Integer) domain[dataPosition-1];
			if (upperBound<lowerBound) {
				throw new Exception("Error evaluating a 'Bag' constructor: the lower bound with value "+lowerBound+" cannot be mayor than the upper bound with value "+upperBound);
			}
			else{
				Object[] collection = newCollection(upperBound-lowerBound+1);
				for (int i=lowerBound;i<=upperBound;i++) {
					collection = addElement(i,collection);
				}
				dataPosition--;			
				domain[dataPosition] = collection;   
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(0))[1]; 
			}
		}
		else {
			int len = numElements-1;
			int equalType;

			boolean conformTo = true, ambiguousObject;
			
			equalType = (int) types[dataPosition];
			Object[] collection=newCollection(numElements);
			while((len>=0)&(conformTo==true)) {
				equalType = conformTo(equalType,(int)types[dataPosition-len]);
				if (equalType==-1)
					conformTo = false;
			   len--;
			}
			
			// Ambiguous elements are wrapped in a one-element Bag, or an empty one when null, and
			// their flag is cleared.
			if (conformTo==false) {
				for(len = numElements-1;len >=0; len--) {
					ambiguousObject = isAmbiguous(ambiguous[dataPosition-len]);
					if (ambiguousObject) {
						ambiguous[dataPosition-len] = false;
						types[dataPosition-len] = ((int[]) dataBaseLinkTypes.get(types[dataPosition-len]))[1];
						element = domain[dataPosition-len];	
						newCollection=(Object[])null;
						if (element == null){
							newCollection=newCollection(0);
						}
						else {
							newCollection=newCollection(1);
							newCollection=addElement(element,newCollection);
						}
						domain[dataPosition-len] = newCollection;
					}
				}
			} 
			
			equalType = (int)types[dataPosition]; 		
			for(len = numElements-1;len >=0; len--) {	
				equalType = conformTo(equalType,(int)types[dataPosition-len]);
				element = domain[dataPosition-len];
				collection=addElement(element,collection);
			}

		    // No duplicate check, since a Bag may repeat elements.
		    for (int i=dataPosition;i>dataPosition-numElements;i--) {

		        ambiguous[i] = false;
		     
		    }
		    
			// Collapses the consumed slots into the deepest one, as in evaluateSet.
			dataPosition =dataPosition-numElements+1;        
			domain[dataPosition] = collection;   
			types[dataPosition] = ((int[]) dataBaseLinkTypes.get(equalType))[1];
		}
	}
	
	/**
	 * Evaluate a lexical expression starting the IntegerRange Clause to denote a <code> Sequence</code>,
	 * listing a set of CollectionItem or a range. 
	 * The synctatic format is two periods <code> '..' </code>,
	 * having the list of the CollectionItems then.
	 * 
	 * Note that a <code> Sequence </code> can have duplicated elements, but it is in an 
	 * ordered way, so it not a set. 
	 * 
	 * @throws Exception Thrown if a range is specified and the first argument of it 
	 * is greater than the second one
	 */
	private void evaluateSequence() throws Exception {
		Object[] info = position.getInfoOperation();
		int numElements = (Integer) info[0];
		int lowerBound,upperBound;
		Object element;
		Object[] newCollection=(Object[])null;
		// Same range layout as Set; the result is the Sequence built over type 0.
		if (numElements == -1) {
			upperBound = (Integer) domain[dataPosition];
			lowerBound = (Integer) domain[dataPosition-1];
			if (upperBound<lowerBound) {
				throw new Exception("Error evaluating a 'Sequence' constructor: the lower bound with value "+lowerBound+" cannot be mayor than the upper bound with value "+upperBound);
			}
			else{
				Object[] collection = newCollection(upperBound-lowerBound+1);
				for (int i=lowerBound;i<=upperBound;i++) {
					collection = addElement(i,collection);
				}
				dataPosition--;			
				domain[dataPosition] = collection;
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(0))[3];
			}
		}
		else {
			int len = numElements-1;
			int equalType;

			boolean conformTo = true, ambiguousObject;

			equalType = (int) types[dataPosition];
			Object[] collection=newCollection(numElements);
			while((len>=0)&(conformTo==true)) {
				equalType = conformTo(equalType,(int)types[dataPosition-len]);
				if (equalType==-1)
					conformTo = false;
			   len--;
			}

			// Ambiguous elements are wrapped in a one-element Sequence, or an empty one when null.
			if (conformTo==false) {
					for(len = numElements-1;len >=0; len--) {
						ambiguousObject = isAmbiguous(ambiguous[dataPosition-len]);
						if (ambiguousObject) {
							ambiguous[dataPosition-len] = false;
							types[dataPosition-len] = ((int[]) dataBaseLinkTypes.get(types[dataPosition-len]))[3];
							element = domain[dataPosition-len];	
							newCollection=(Object[])null;
							if (element == null){
								newCollection=newCollection(0);
							}
							else {
								newCollection=newCollection(1);
								newCollection=addElement(element,newCollection);
							}
							domain[dataPosition-len] = newCollection;						
						}
					}
			} 
			equalType = (int)types[dataPosition]; 
			for(len = numElements-1;len >=0; len--) {
				equalType = conformTo(equalType,(int)types[dataPosition-len]);				
				element = domain[dataPosition-len];
				collection=addElement(element,collection);				
			}
		    
		    for (int i=dataPosition;i>dataPosition-numElements;i--) {
		        ambiguous[i] = false;
		   }
		            
			dataPosition =dataPosition-numElements+1;        
			domain[dataPosition] = collection;   
			// Slot 3 of the link entry selects the Sequence over the common type.
			types[dataPosition] = ((int[]) dataBaseLinkTypes.get(equalType))[3];
		}
	}

	/**
	 * Evaluate a lexical expression starting the IntegerRange Clause to denote a <code> OrderedSet</code>,
	 * listing a set of CollectionItem or a range. 
	 * The synctatic format is two periods <code> '..' </code> ,
	 * having the list of the CollectionItems then.
	 * 
	 * @throws Exception Thrown if a range is specified and the first argument of it 
	 * is greater than the second one
	 * @throws Exception Thrown if some of the elements are repeated
	 */
	private void evaluateOrderedSet() throws Exception {
		Object[] info = position.getInfoOperation();
		int numElements = (Integer) info[0];
		int upperBound,lowerBound;
		Object element;
		Object[] newCollection=(Object[])null;
		// Same range layout as Set; the result is the OrderedSet built over type 0.
		if (numElements == -1) {
			upperBound = (Integer) domain[dataPosition];
			lowerBound = (Integer) domain[dataPosition-1];
			if (upperBound<lowerBound) {
				throw new Exception("Error evaluating a 'OrderedSet' constructor: the lower bound with value "+lowerBound+" cannot be mayor than the upper bound with value "+upperBound);
			}
			else{
				Object[] collection = newCollection(upperBound-lowerBound+1);
				for (int i=lowerBound;i<=upperBound;i++) {
					collection = addElement(i,collection);
				}
				dataPosition--;			
				domain[dataPosition] = collection;  
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(0))[2];
			}
		}
		else { 		
		 			
			boolean conformTo = true;
			int len = numElements-1,equalType,size = numElements;
			equalType = (int) types[dataPosition]; 
			Object[] collection=newCollection(size);
				while((len>=0)&(conformTo==true)) { 
				equalType = conformTo(equalType,(int)types[dataPosition-len]);
				
				if (equalType==-1)
					conformTo = false;
			 	len--;
			}
			// Ambiguous elements are wrapped in a one-element OrderedSet, or an empty one when
			// null.
			if (conformTo==false) {
				for(len = numElements-1;len >=0; len--) {
					boolean ambiguousObject = isAmbiguous(ambiguous[dataPosition-len]);
					if (ambiguousObject) {
						ambiguous[dataPosition-len] = false;
						types[dataPosition-len] = ((int[]) dataBaseLinkTypes.get(types[dataPosition-len]))[2];
						element = domain[dataPosition-len];	
						newCollection=(Object[])null;
						if (element == null){
							newCollection=newCollection(0);
						}
						else {
							newCollection=newCollection(1);
							newCollection=addElement(element,newCollection);
						}
						domain[dataPosition-len] = newCollection;						
					}
				}
			}
  			equalType = (int)types[dataPosition];
			for(len = numElements-1;len >=0; len--) {		
				equalType = conformTo(equalType,(int)types[dataPosition-len]);
				element = domain[dataPosition-len];
				collection=addElement(element,collection);
			}
			
			// Duplicates are rejected as in evaluateSet; source order is kept.
			boolean repeat = false;
			int i=1,j=1;
			while(i<=numElements && !repeat) {
				j=1;
				while(j<=numElements && !repeat) {
					if (i!=j && equals(collection[i],collection[j],equalType)) repeat= true;					
					j++;
				}
				i++;
			}
			if (repeat) {
				throw new Exception ("Malformed: All elements in a 'OrderedSet{}' expression must be distincts");
			}
			for (int k=dataPosition;k>dataPosition-numElements;k--) {
				ambiguous[k] = false;				
			}	
			dataPosition =dataPosition-numElements+1;        
			domain[dataPosition] = collection;   
			// Slot 2 of the link entry selects the OrderedSet over the common type.
			types[dataPosition] = ((int[]) dataBaseLinkTypes.get(equalType))[2];			
		}
		
	}
	
	
}
