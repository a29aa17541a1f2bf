package core;
import core.tree.Node;
import java.util.Vector;

class Evaluator {
	/**
	 * domain, types and ambiguous act as parallel stacks. dataPosition is the top. Binary
	 * operators read dataPosition-1 and dataPosition and pop one slot.
	 */
	private State 	state;
	/**
	 * Type indices from this value upward are collection types.
	 */
	int			otherStart;
	private Vector 	dataBaseTypes;
	private	Vector 	dataBaseLinkTypes;
	private	Vector<String>	dataBaseNameTypes; // names of the types
	private Object[]	domain;
	/**
	 * Primitive type codes used here: 0 Integer, 1 Boolean, 2 String.
	 */
	private int[]	types;
	private Object[]	ambiguous;
	private Node	position;
	private int	dataPosition;
	
  	
  	private	void evaluateDistinct() {
  		Object e1 = domain[dataPosition-1];
  		Object e2 = domain[dataPosition];
  		int type1 = types[dataPosition-1];
  		int type2 = types[dataPosition];
  		int commonType = conformTo(type1,type2);
  		boolean b1 = isAmbiguous(ambiguous[dataPosition-1]);
  		boolean b2 = isAmbiguous(ambiguous[dataPosition]);
  		// Two ambiguous (0..1) operands are each turned into a collection of 0 or 1 elements,
  		// typed by entry 0 of their link types, so they compare as collections.
  		if((b1)&&(b2)){
			ambiguous[dataPosition-1] = false;
			ambiguous[dataPosition]   = false;
			type1 = ((int[])dataBaseLinkTypes.get(type1))[0];
			type2 = ((int[])dataBaseLinkTypes.get(type2))[0];
	  		Object[] c1=null;  // constructing the collection
	  		Object[] c2=null;  // constructing the collection
			if(e1==null){ c1 = newCollection(0);}
			else { 
				c1 = newCollection(1); 
	 			c1 = addElement(e1, c1);
			}	
			e1 = c1;
			
	 		if(e2==null){ c2 = newCollection(0);}
			else { 
				c2 = newCollection(1); 
	 			c2 = addElement(e2, c2);
			}	
			e2 = c2;
			commonType = conformTo(type1,type2);
  		}
  		else if(commonType==-1){ // the types do not conform
  			if(b1){
				ambiguous[dataPosition-1] = false;
				int[] elements1 = new int[1];
				elements1[0]=type1;
				type1 = setType("Set", elements1, null);
	  			Object[] c1 = null;
				if(e1==null){ c1 = newCollection(0);}
				else { 
					c1 = newCollection(1); 
					c1 = addElement(e1, c1);
				}	
				e1 = c1;

  			}
  			if(b2){
				ambiguous[dataPosition] = false;
				int[] elements2 = new int[1];
				elements2[0]=type2;
				type2 = setType("Set", elements2, null);
	  			Object[] c2 = null;
				if(e2==null){ c2 = newCollection(0);}
				else { 
					c2 = newCollection(1); 
					c2 = addElement(e2, c2);
				}	
				e2 = c2;
  			}
			commonType = conformTo(type1,type2);
  		}
		boolean result = false;
		if(e1 instanceof Vector) {
			if (((Vector) e1).size() == ((Vector) e2).size())
				result = !equals(e1,e2,commonType);
			else {
				result = true;
			}
		}
		else
			result=!equals(e1,e2,commonType);
		// Pops both operands and leaves the Boolean result (type 1) in the lower slot.
		dataPosition--;
		domain[dataPosition] = Boolean.valueOf(result);
		types[dataPosition] = 1;
		return;		
  	}
  	
  	
  	private void evaluateMayor(){
		Object e1 = domain[dataPosition-1];
		Object e2 = domain[dataPosition];		
		int type1= types[dataPosition-1];
		int type2= types[dataPosition];
		// Clearing the flags drops the 0..1 status of both operands, because the pushed result is
		// a plain Boolean.
		ambiguous[dataPosition-1] = false;
		ambiguous[dataPosition]   = false;
		boolean result = mayor(e1,e2,type1,type2);
		dataPosition--;
		domain[dataPosition] = Boolean.valueOf(result);
		types[dataPosition] = 1;
		return;
  	}
  	
  	
  	private void evaluateLess(){
		Object e1 = domain[dataPosition-1];
		Object e2 = domain[dataPosition];		
		int type1= types[dataPosition-1];
		int type2= types[dataPosition];
		ambiguous[dataPosition-1] = false;
		ambiguous[dataPosition]   = false;
		boolean result = minor(e1,e2,type1,type2);
		dataPosition--;
		domain[dataPosition]  = Boolean.valueOf(result);
		types[dataPosition] = 1;
		return;
  	}
  	
  	
  	private void evaluateMayorOrEquals(){
		Object e1   = domain[dataPosition-1];
		Object e2   = domain[dataPosition];		
		int type1= types[dataPosition-1];
		int type2= types[dataPosition];
		ambiguous[dataPosition-1] = false;
		ambiguous[dataPosition]   = false;
		boolean result = mayorEqual(e1,e2,type1,type2);
		dataPosition--;
		domain[dataPosition]  = Boolean.valueOf(result);
		types[dataPosition] = 1;
		return;
  	}
  	
  	
  	private void evaluateLessOrEquals(){
		Object e1   = domain[dataPosition-1];
		Object e2   = domain[dataPosition];		
		int type1= types[dataPosition-1];
		int type2= types[dataPosition];
		ambiguous[dataPosition-1] = false;
		ambiguous[dataPosition]   = false;
		boolean result = minorEqual(e1,e2,type1,type2);
		dataPosition--;
		domain[dataPosition]  = Boolean.valueOf(result);
		types[dataPosition] = 1;
		return;
  	}
  	
  	
  	private void evaluateAttribute() throws Exception {
  	  	Object[] info = position.getInfoOperation();
		String nameAttribute = (String)info[0]; //name of the attribute
		int posType = types[dataPosition];
		//type or name of the finish class navigation
		Object oType = dataBaseTypes.get(posType);
		// Type indices at or above otherStart are collection types. Their dataBaseTypes entry is a
		// Vector of [kind name, element type index].
		if(posType >= otherStart){ //the data is a collection
			ambiguous[dataPosition] = false;
			int posSubType = ((Integer)((Vector)oType).get(1)).intValue();
			String nameCollection = (String)((Vector)oType).get(0);
			int indexClass  = ((Integer)dataBaseTypes.get(posSubType)).intValue(); //class linked with the attribute
			int indexAttribute = -1;
			String typeAttribute = null;
			Object[] collection = (Object[])domain[dataPosition];
			// Slot 0 of a collection holds its size as an Integer. The elements sit at 1..size.
			int size = ((Integer)collection[0]).intValue();
			Object[] newCollection = newCollection(size);

			int indexObject   = -1;
			//locating the attribute in the class
			Object[] vAttribute = (Object[])(state.getAAttributeNameList())[indexClass];   // all attributes of the class
			Object[] vAttributeType = (Object[])(state.getAAttributeTypeList())[indexClass];

			for(int i=0; i<vAttribute.length; i++){
				if(((String)vAttribute[i]).equals(nameAttribute)){
					indexAttribute = i;
					typeAttribute  = (String)vAttributeType[i];
					break;
				}
			}
			if(indexAttribute==-1)
				throw new Exception("The attribute '"+nameAttribute+"' cannot be accessed through the class '"+dataBaseNameTypes.get(posType)+"'");
			// Storing the type of the data
			if(typeAttribute.equals("Integer")){
				int[] elements = new int[1];elements[0]=0;
				// Set and Bag take entry 1 of the element type's link types. Every other
				// collection kind takes entry 3.
				if(nameCollection.equals("Set") || nameCollection.equals("Bag"))
			  		types[dataPosition] = ((int[])(dataBaseLinkTypes.get(elements[0])))[1];
				else
			  		types[dataPosition] = ((int[])(dataBaseLinkTypes.get(elements[0])))[3];
			}
			else if(typeAttribute.equals("Boolean")){
				int[] elements = new int[1];elements[0]=1;
				if(nameCollection.equals("Set") || nameCollection.equals("Bag"))
			  		types[dataPosition] = ((int[])(dataBaseLinkTypes.get(elements[0])))[1];
				else
			  		types[dataPosition] = ((int[])(dataBaseLinkTypes.get(elements[0])))[3];
			}
			else if(typeAttribute.equals("String")){	
				int[] elements = new int[1];elements[0]=2;
				if(nameCollection.equals("Set") || nameCollection.equals("Bag"))
			  		types[dataPosition] = ((int[])(dataBaseLinkTypes.get(elements[0])))[1];
				else
			  		types[dataPosition] = ((int[])(dataBaseLinkTypes.get(elements[0])))[3];
			}
			else {
				// If typeAttribute is not in dataBaseTypes, indexOf gives -1 and the get below
				// throws.
				int[] elements = new int[1];elements[0]=dataBaseTypes.indexOf(typeAttribute);
				if(nameCollection.equals("Set") || nameCollection.equals("Bag"))
			  		types[dataPosition] = ((int[])(dataBaseLinkTypes.get(elements[0])))[1];
				else
			  		types[dataPosition] = ((int[])(dataBaseLinkTypes.get(elements[0])))[3];
			}
			// Storing the value of the data
			int[] originalClasses = state.getAClassOfObjectList(); //class of each object
			for(int i=1 ; i<=size; i++){
				indexObject   = ((Integer)collection[i]).intValue();
				//locating the new class
				int indexOriginClass = originalClasses[indexObject];
				// The attribute is found again in each object's actual class, since its position
				// there can differ from the declared element class.
				indexClass    = indexOriginClass;
				indexAttribute = -1;
				vAttribute = (Object[])(state.getAAttributeNameList())[indexClass];
				vAttributeType = (Object[])(state.getAAttributeTypeList())[indexClass];
				for(int j=0; j<vAttribute.length; j++){
					if(((String)vAttribute[j]).equals(nameAttribute)){
						indexAttribute = j;
						typeAttribute  = (String)vAttributeType[j];
						break;
					}
				}
				Object[] v = (Object[])(state.getAValueList())[indexObject];
				// Values are appended in collection order. Duplicates are kept, one per source
				// object.
				newCollection = addElement(v[indexAttribute], newCollection);
			}
			domain[dataPosition] = newCollection;
			return;
		}//if(posType >= otherStart)
		//the data is an object
		int indexObject   = ((Integer)domain[dataPosition]).intValue();
		String typeAttribute  = null;
		//locating the new class
		int indexClass    = ((Integer)oType).intValue();
		int indexAttribute = -1;
		Object[] vAttribute = (Object[])(state.getAAttributeNameList())[indexClass];
		Object[] vAttributeType = (Object[])(state.getAAttributeTypeList())[indexClass];

		for(int i=0; i<vAttribute.length; i++){
			if(((String)vAttribute[i]).equals(nameAttribute)){
				indexAttribute = i;
				typeAttribute  = (String)vAttributeType[i];
				break;
			}
		}
		if(indexAttribute==-1)
			throw new Exception("The attribute '"+nameAttribute+"' cannot be accessed through the class '"+dataBaseNameTypes.get(posType)+"'");
		//search the attribute in the actual class of the object
		int[] originalClasses = state.getAClassOfObjectList(); //class of each object
		// The first lookup, on the declared class, only checks that the name is known there. This
		// second lookup, on the object's actual class, gives the index used to read the value.
		int indexOriginClass = originalClasses[indexObject];
		indexClass    = indexOriginClass;
		indexAttribute = -1;
		vAttribute = (Object[])(state.getAAttributeNameList())[indexClass];
		vAttributeType = (Object[])(state.getAAttributeTypeList())[indexClass];

		for(int i=0; i<vAttribute.length; i++){
			if(((String)vAttribute[i]).equals(nameAttribute)){
				indexAttribute = i;
				typeAttribute  = (String)vAttributeType[i];
				break;
			}
		}

		Object[] v = (Object[])(state.getAValueList())[indexObject];
		if(typeAttribute.equals("Integer")){
			domain[dataPosition] = (Integer) v[indexAttribute];
			types[dataPosition] = 0;
		}
		else if(typeAttribute.equals("Boolean")){
			domain[dataPosition] = (Boolean) v[indexAttribute];
			types[dataPosition] = 1;
		}
		else if(typeAttribute.equals("String")){
			domain[dataPosition] = (String) v[indexAttribute];
			types[dataPosition] = 2;
		}
		else {
			domain[dataPosition] = (String) v[indexAttribute];
			// For a non-primitive attribute, the type is the position of its name in
			// dataBaseTypes. indexOf gives -1 when the name is absent.
			types[dataPosition] = dataBaseTypes.indexOf(typeAttribute);
		}
		return;
  	}



  	private	void evaluateAttributeII() throws Exception {
  	  	Object[] info = position.getInfoOperation();
		String nameAttribute = (String)info[0]; //name of the attribute
		int posType = types[dataPosition];
		//type or name of the finish class navigation
		Object oType = dataBaseTypes.get(posType);
		if(posType >= otherStart){ //the data is a collection
			ambiguous[dataPosition] = false;
			int posSubType = ((Integer)((Vector)oType).get(1)).intValue();
			String nameCollection = (String)((Vector)oType).get(0);
			int indexClass  = ((Integer)dataBaseTypes.get(posSubType)).intValue(); //class linked with the attribute
			int indexAttribute = -1;
			String typeAttribute = null;
			Object[] collection = (Object[])domain[dataPosition];
			int size = ((Integer)collection[0]).intValue();
			Object[] newCollection = newCollection(size);

			int indexObject   = -1;
			//locating the attribute in the class
			Object[] vAttribute = (Object[])(state.getAAttributeNameList())[indexClass];   // all attributes of the class
			Object[] vAttributeType = (Object[])(state.getAAttributeTypeList())[indexClass];

			for(int i=0; i<vAttribute.length; i++){
				if(((String)vAttribute[i]).equals(nameAttribute)){
					indexAttribute = i;
					typeAttribute  = (String)vAttributeType[i];
					break;
				}
			}
			// Storing the type of the data
			if(typeAttribute.equals("Integer")){
				int[] elements = new int[1];elements[0]=0;
				if(nameCollection.equals("Set") || nameCollection.equals("Bag"))
			  		types[dataPosition] = ((int[])(dataBaseLinkTypes.get(elements[0])))[1];
				else
			  		types[dataPosition] = ((int[])(dataBaseLinkTypes.get(elements[0])))[3];
			}
			else if(typeAttribute.equals("Boolean")){
				int[] elements = new int[1];elements[0]=1;
				if(nameCollection.equals("Set") || nameCollection.equals("Bag"))
			  		types[dataPosition] = ((int[])(dataBaseLinkTypes.get(elements[0])))[1];
				else
			  		types[dataPosition] = ((int[])(dataBaseLinkTypes.get(elements[0])))[3];
			}
			else if(typeAttribute.equals("String")){	
				int[] elements = new int[1];elements[0]=2;
				if(nameCollection.equals("Set") || nameCollection.equals("Bag"))
			  		types[dataPosition] = ((int[])(dataBaseLinkTypes.get(elements[0])))[1];
				else
			  		types[dataPosition] = ((int[])(dataBaseLinkTypes.get(elements[0])))[3];
			}
			else {
				int[] elements = new int[1];elements[0]=dataBaseTypes.indexOf(typeAttribute);
				if(nameCollection.equals("Set") || nameCollection.equals("Bag"))
			  		types[dataPosition] = ((int[])(dataBaseLinkTypes.get(elements[0])))[1];
				else
			  		types[dataPosition] = ((int[])(dataBaseLinkTypes.get(elements[0])))[3];
			}
			// Storing the value of the data
			for(int i=1 ; i<=size; i++){
				indexObject   = ((Integer)collection[i]).intValue();
				Object[] v = (Object[])(state.getAValueList())[indexObject];
				newCollection = addElement(v[indexAttribute], newCollection);
			}
			domain[dataPosition] = newCollection;
			return;
		}//if(posType >= otherStart)
		//the data is an object
		int indexObject   = ((Integer)domain[dataPosition]).intValue();
		String typeAttribute  = null;
		//locating the new class
		int indexClass    = ((Integer)oType).intValue();
		int indexAttribute = -1;
		Object[] vAttribute = (Object[])(state.getAAttributeNameList())[indexClass];
		Object[] vAttributeType = (Object[])(state.getAAttributeTypeList())[indexClass];

		for(int i=0; i<vAttribute.length; i++){
			if(((String)vAttribute[i]).equals(nameAttribute)){
				indexAttribute = i;
				typeAttribute  = (String)vAttributeType[i];
				break;
			}
		}
		Object[] v = (Object[])(state.getAValueList())[indexObject];
		if(typeAttribute.equals("Integer")){
			domain[dataPosition] = (Integer) v[indexAttribute];
			types[dataPosition] = 0;
		}
		else if(typeAttribute.equals("Boolean")){
			domain[dataPosition] = (Boolean) v[indexAttribute];
			types[dataPosition] = 1;
		}
		else if(typeAttribute.equals("String")){
			domain[dataPosition] = (String) v[indexAttribute];
			types[dataPosition] = 2;
		}
		else {
			domain[dataPosition] = (String) v[indexAttribute];
			types[dataPosition] = dataBaseTypes.indexOf(typeAttribute);
		}
		return;
  	}

  	
  	private void evaluateRole() throws Exception {
  	  	Object[] info = position.getInfoOperation();
		String nameRole = (String)info[0];
		ambiguous[dataPosition] = false;
		// Navigation always ends any 0..1 status of the operand. Only the zero-or-one branch below
		// sets it again.
		int posType = types[dataPosition];
		//type or name of the finish class navigation
		Object oType = dataBaseTypes.get(posType);

		if(posType >= otherStart){ //the data is a collection
			Object[] collection = (Object[])domain[dataPosition];
			int posSubType = ((Integer)((Vector)oType).get(1)).intValue();
			//posSubType is the type of the elements of the collection,
			//which gives the class the roles are navigated from.
			int indexClass = ((Integer)dataBaseTypes.get(posSubType)).intValue(); //class linked with the roles
			String kindOfCollection = (String)((Vector)oType).get(0);
			//----------navigating the model----------
			int indexRole  = -1;
			Object[] vRoles = (Object[])(state.getARolesList())[indexClass];   // all roles of that class

			for(int i=0; i<vRoles.length; i++)
				if(((String)vRoles[i]).equals(nameRole)){
					indexRole = i;
					break;
				}
			if(indexRole==-1)
				throw new Exception("The role '"+nameRole+"' cannot be accessed through the class '"+dataBaseNameTypes.get(posType)+"'");
			// The target type of a collection navigation comes from the declared element class.
			// The per-object lookup below only finds link positions.
			int destinyClass = navigateTypeSimple(indexClass, indexRole);
			int typeElement = dataBaseTypes.indexOf(Integer.valueOf(destinyClass));
			int[] elements = new int[1];elements[0]=typeElement;
			if(kindOfCollection.equals("Set") || kindOfCollection.equals("Bag"))
			  	types[dataPosition] = ((int[])(dataBaseLinkTypes.get(elements[0])))[1];
			else
			  	types[dataPosition] = ((int[])(dataBaseLinkTypes.get(elements[0])))[3];
			int size = ((Integer)collection[0]).intValue();
			int newSize = 0;
			int indexObject   = -1;
			//what is the finish class of the roles
			int[] originalClasses = state.getAClassOfObjectList(); //class of each object
			for(int i=1 ; i<=size; i++){
				indexObject   = ((Integer)collection[i]).intValue();
				int indexOriginClass = originalClasses[indexObject];
				indexClass    = indexOriginClass;
				// The role index is looked up again in the object's own class, because the same
				// role name can sit at a different position there.
				indexRole = -1;
				vRoles = (Object[])(state.getARolesList())[indexClass];
				for(int j=0; j<vRoles.length; j++){
					if(((String)vRoles[j]).equals(nameRole)){
						indexRole = j;
						break;
					}
				}
				Object[] v = (Object[])(state.getALinkList())[indexObject];
				Object[] vObjects = (Object[])v[indexRole];
				// Slot 0 of each link array does not hold a linked object, so only length-1
				// objects count. An array of length 1 adds nothing.
				newSize += vObjects.length - 1;
			}
			Object[] newCollection = newCollection(newSize);
			//Concatenating the objects got navigating the roles
			for(int i=1 ; i<=size; i++){
				indexObject   = ((Integer)collection[i]).intValue();
				Object[] v = (Object[])(state.getALinkList())[indexObject];
				Object[] vObjects = (Object[])v[indexRole];
				for(int j=1 ; j<vObjects.length; j++)
					newCollection = addElement(vObjects[j], newCollection);
			}
			domain[dataPosition] = newCollection;
		} //collection
		else {   //the data is an object. Locating the new class.
			int indexObject   = ((Integer)domain[dataPosition]).intValue();
			//locating the new class
			int indexClass    = ((Integer)oType).intValue();
			int indexRole  = -1;
			Object[] vRoles = (Object[])(state.getARolesList())[indexClass];
			for(int i=0; i<vRoles.length; i++)
				if(((String)vRoles[i]).equals(nameRole)){
					indexRole = i;
					break;
				}
			if (indexRole==-1)
				throw new Exception("The role '"+nameRole+"' cannot be accessed through the class '"+dataBaseNameTypes.get(posType)+"'");
			//what is the finish class of the roles
			int[] originalClasses = state.getAClassOfObjectList(); //class of each object
			int indexOriginClass = originalClasses[indexObject];
			indexClass    = indexOriginClass;
			indexRole = -1;
			vRoles = (Object[])(state.getARolesList())[indexClass];
			for(int i=0; i<vRoles.length; i++)
				if(((String)vRoles[i]).equals(nameRole)){
					indexRole = i;
					break;
				}
			int[] navigateInfo = navigateTypeComplex(indexClass, indexRole);

			int typeElement = dataBaseTypes.indexOf(Integer.valueOf(navigateInfo[0]));
			int kindOfMultiplicity = navigateInfo[1];

			Object[] v = (Object[])(state.getALinkList())[indexObject];
			Object[] vObjects = (Object[])v[indexRole];

			//analyzing the multiplicity: 1 is exactly one, 2 is zero or one
			if(kindOfMultiplicity == 1){
				types[dataPosition] = typeElement;
				domain[dataPosition] = vObjects[1];
			}
			else if(kindOfMultiplicity == 2){
				// A length-1 link array has no linked object, so the result is null. The slot is
				// marked ambiguous so evaluateDistinct can treat it as a set of 0 or 1 elements.
				if(vObjects.length==1)
					domain[dataPosition] = null;
				else
					domain[dataPosition] = vObjects[1];
				types[dataPosition] = typeElement;
				ambiguous[dataPosition] = true;
			}
			else {
				int[] elements = new int[1];elements[0]=typeElement;
				// Any other multiplicity pushes the whole link array as a collection. Its type
				// comes from entry 0 of the element's link types.
				types[dataPosition] = ((int[])(dataBaseLinkTypes.get(elements[0])))[0];
				domain[dataPosition] = vObjects;
			}
		} //else, the data is a object
  	}  	
  	
  	
  	private	void evaluateNot() {
		domain[dataPosition] = Boolean.valueOf(!((Boolean)domain[dataPosition]).booleanValue());
		// The result is a plain Boolean, so any 0..1 status is dropped.
		ambiguous[dataPosition] = false;
		return;
  	}



  	private	void evaluateImplies() {
  		boolean e1 = ((Boolean)domain[dataPosition-1]).booleanValue();
  		boolean e2 = ((Boolean)domain[dataPosition]).booleanValue();
  		ambiguous[dataPosition-1]= false;
  		ambiguous[dataPosition] = false;
		// types is left as it was, because the lower operand slot already holds a Boolean.
		dataPosition--;
		domain[dataPosition] = Boolean.valueOf((!e1) || e2);
		return;
  	}


  	private	void evaluateXor() {
  		boolean e1 = ((Boolean)domain[dataPosition-1]).booleanValue();
  		boolean e2 = ((Boolean)domain[dataPosition]).booleanValue();
  		ambiguous[dataPosition-1]= false;
  		ambiguous[dataPosition] = false;
		dataPosition--;
		domain[dataPosition] = Boolean.valueOf(e1 ^ e2);
		return;
  	}


  	private	void evaluateOr() {
  		boolean e1 = ((Boolean)domain[dataPosition-1]).booleanValue();
  		boolean e2 = ((Boolean)domain[dataPosition]).booleanValue();
  		ambiguous[dataPosition-1]= false;
  		ambiguous[dataPosition] = false;
		dataPosition--;
		domain[dataPosition] = Boolean.valueOf(e1 || e2);
		return;
  	}


  	private	void evaluateAnd() {
  		boolean e1 = ((Boolean)domain[dataPosition-1]).booleanValue();
  		boolean e2 = ((Boolean)domain[dataPosition]).booleanValue();
  		ambiguous[dataPosition-1]= false;
  		ambiguous[dataPosition] = false;
		dataPosition--;
		domain[dataPosition] = Boolean.valueOf(e1 && e2);
		return;
  	}


	private void evaluateUnaryMinus(){
		int type = types[dataPosition];
		ambiguous[dataPosition] = false;
		if(type == 0){ // Integer
			int value = ((Integer)domain[dataPosition]).intValue();
			// Subtracting twice the value negates it: 5 - 10 gives -5. For Integer.MIN_VALUE,
			// 2*value wraps to 0, so the value stays MIN_VALUE, as with plain negation.
			value -= 2*value;
			domain[dataPosition] = Integer.valueOf(value);
		}
		else{
			double value = ((Double)domain[dataPosition]).doubleValue();
			value -= 2*value;
			domain[dataPosition] = Double.valueOf(value);
		}
		return;
  	}

}
