package core;

import java.util.Vector;

class Evaluator {

	// TYPES
	private final static int integer = 0; // Integers
	private final static int Real = 3;	  // Reals

	// Collection Operator
	private String sSet; // set operator
	private String sBag; // bag operator

	// Relative Types Positions in dataBaseTypes
	int otherStart; // The position where the base types end and the others start
	
	/**
	 * Each entry is a Vector holding the type name at index 0 and the element type code, as an
	 * Integer, at index 1.
	 */
	private Vector dataBaseTypes; //Stores the types of data: "basic" and generate by the user
	/**
	 * Each entry is an int[]; entry 0 turns a single value's type into a collection type, and
	 * entries 1 and 3 give the numeric collection type for set or bag inputs and for other inputs.
	 */
	private Vector dataBaseLinkTypes; //Stores the relationships between the types

	// Defining the evaluation stack
	// The evaluation stack is defined by three vectors: domain, types and ambiguous.
	private Object[] domain; // Where data is stored in the expression.
	private int[] types; // Saves the types of each node of the expression.
	private Object[] ambiguous; // Saves whether each node is ambiguous or not.

	private int dataPosition; // Current top position in the evaluation stack.

	/**
	 * ADDITION
	 */
	private void evaluateMore(){
		int type1 = types[dataPosition - 1];
		int type2 = types[dataPosition];

		Object o1 = domain[dataPosition - 1];
		Object o2 = domain[dataPosition];

		// An operator can be applied
		ambiguous[dataPosition-1] = ambiguous[dataPosition] = false;		

		dataPosition--;
		// Mixed operands promote to Real, so 2 + 1.5 gives 3.5; two integers stay integer and wrap
		// on overflow.
		if( type1 == integer && type2 == integer ){
			domain[dataPosition] = (int) o1 + (int) o2;
			types[dataPosition] = integer;
		}else if( type1 == integer && type2 == Real ){
			domain[dataPosition] = (int) o1 + (double) o2;
			types[dataPosition] = Real;
		}else if( type1 == Real && type2 == integer ){
			domain[dataPosition] = (double) o1 + (int) o2;
			types[dataPosition] = Real;
		}else{
			domain[dataPosition] = (double) o1 + (double) o2;
			types[dataPosition] = Real;
		}
	}

	private void evaluateMinus(){
		int type1 = types[dataPosition - 1];
		int type2 = types[dataPosition];

		Object o1 = domain[dataPosition - 1];
		Object o2 = domain[dataPosition];

		dataPosition--;
		// Only a numeric first operand subtracts as a number; any other first type is taken as a
		// collection difference. dataPosition is already lowered, so dataPosition and dataPosition
		// + 1 still name the two operands.
		if (type1 == integer || type1 == Real) {
			// An operator can be applied
			ambiguous[dataPosition] = false;
			ambiguous[dataPosition + 1] = false;
			if( type1 == integer && type2 == integer ){
				domain[dataPosition] = (int) o1 - (int) o2;
				types[dataPosition] = integer;
			}else if( type1 == integer && type2 == Real ){
				domain[dataPosition] = (int) o1 - (double) o2;
				types[dataPosition] = Real;
			}else if( type1 == Real && type2 == integer ){
				domain[dataPosition] = (double) o1 - (int) o2;
				types[dataPosition] = Real;
			}else{
				domain[dataPosition] = (double) o1 - (double) o2;
				types[dataPosition] = Real;
			}
		}else{
			// An ambiguous single value is wrapped into a collection so both sides are treated
			// alike; a null value becomes an empty collection.
			if( isAmbiguous(ambiguous[dataPosition]) ){
				ambiguous[dataPosition] = false;
				type1 = ((int[]) dataBaseLinkTypes.get(type1))[0];

				Object[] c = (Object[]) null;
				if (o1 == null) {
					c = newCollection(0);
				} else {
					c = newCollection(1);
					c = addElement(o1, c);
				}
				o1 = c;
			}

			if( isAmbiguous(ambiguous[dataPosition + 1]) ){
				ambiguous[dataPosition + 1] = false;
				type2 = ((int[]) dataBaseLinkTypes.get(type2))[0];

				Object[] c = (Object[]) null;
				if(o2 == null){
					c = newCollection(0);
				}else{
					c = newCollection(1);
					c = addElement(o2, c);
				}
				o2 = c;
			}
			Object[] collection1 = (Object[]) o1;
			Object[] collection2 = (Object[]) o2;
			Vector vType = (Vector)dataBaseTypes.get(type1);
			int typeElements = ((Integer)vType.get(1)).intValue();

			// A collection is an Object[] whose slot 0 holds the element count as an Integer, with
			// elements at 1..count.
			int size1 = ((Integer)collection1[0]).intValue();			
			// size1 is enough room because the result never has more elements than the first
			// operand.
			Object[] newCollection = newCollection(size1); 
			Object element = null;
			// Keeps the first collection's elements that the second lacks, in their order, so {1,
			// 2, 3} minus {2} gives {1, 3}.
			for(int i = 1; i <= size1; i++){
				element = collection1[i];
				if(!containsElement(element, typeElements, collection2)){
					newCollection = addElement(element, newCollection);
				}
			}
			domain[dataPosition] = newCollection;
			types[dataPosition] = conformTo(type1, type2);
		}
	}

	private void evaluateMultiplication(){
		int type1 = types[dataPosition - 1];
		int type2 = types[dataPosition];

		Object o1 = domain[dataPosition - 1];
		Object o2 = domain[dataPosition];

		// An operator can be applied
		ambiguous[dataPosition - 1] = ambiguous[dataPosition] = false;

		dataPosition--;
		if( type1 == integer && type2 == integer ){
			domain[dataPosition] = (int) o1 * (int) o2;
			types[dataPosition] = integer;
		}else if( type1 == integer && type2 == Real ){
			domain[dataPosition] = (int) o1 * (double) o2;
			types[dataPosition] = Real;
		}else if( type1 == Real && type2 == integer ){
			domain[dataPosition] = (double) o1 * (int) o2;
			types[dataPosition] = Real;
		}else{
			domain[dataPosition] = (double) o1 * (double) o2;
			types[dataPosition] = Real;
		}
	}

	private void evaluateDivision(){
		int type1 = types[dataPosition - 1];
		int type2 = types[dataPosition];

		Object o1 = domain[dataPosition - 1];
		Object o2 = domain[dataPosition];

		// An operator can be applied
		ambiguous[dataPosition-1] = ambiguous[dataPosition] = false;
		
		dataPosition--;
		// Two integers still divide as reals, so 7 / 2 gives 3.5 of type Real; a zero divisor
		// gives an infinity or NaN, not an exception.
		if( type1 == integer && type2 == integer ){
			int int1 = (int) o1;
			int int2 = (int) o2;
			double d1 = int1;
			double d2 = int2;
			domain[dataPosition] = d1 / d2;
			types[dataPosition] = Real;
		}else if( type1 == integer && type2 == Real ){
			domain[dataPosition] = (int) o1 / (double) o2;
			types[dataPosition] = Real;
		}else if( type1 == Real && type2 == integer ){
			domain[dataPosition] = (double) o1 / (int) o2;
			types[dataPosition] = Real;
		}else{
			domain[dataPosition] = (double) o1 / (double) o2;
			types[dataPosition] = Real;
		}
	}

	/**
	 * MODULUS
	 */
	private void evaluateModulus(){
		Object o1 = domain[dataPosition - 1];
		int type1 = types[dataPosition - 1];
		int o2 = (int) domain[dataPosition];

		// An operator can be applied
		ambiguous[dataPosition - 1] = ambiguous[dataPosition] = false;

		dataPosition--;
		// Any non-integer first operand is taken as a collection of integers; the divisor is
		// always read as an int.
		if( type1 != integer ){
			// Ambiguity -> Collection
			Vector vType1 = (Vector) dataBaseTypes.get(type1);
			String nameType1 = (String) vType1.get(0);

			if( nameType1 == sSet || nameType1 == sBag ){
				// The result type comes from the integer type's links: entry 1 for a set or bag,
				// entry 3 for other collections.
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[1];
			}else{
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[3];
			}
			Object[] collection = (Object[]) o1;
			int size = ((Integer) collection[0]).intValue();
			for(int i = 1; i <= size; i++){
				// Java % keeps the dividend's sign, so -7 mod 2 gives -1, and a zero divisor
				// throws ArithmeticException. The operand's own array is overwritten and pushed
				// back as the result.
				collection[i] = ((Integer) collection[i]).intValue() % o2;
			}
			domain[dataPosition] = collection;
		}else{
			domain[dataPosition] = ((Integer) o1).intValue() % o2;
		}
	}

	/**
	 * INTEGER DIVISION
	 */
	private void evaluateIntegerDivision(){
		Object o1 = domain[dataPosition - 1];
		int type1 = types[dataPosition - 1];
		int o2 = (int) domain[dataPosition];

		// An operator can be applied
		ambiguous[dataPosition - 1] = ambiguous[dataPosition] = false;

		dataPosition--;
		if( type1 != integer ){
			// Ambiguity -> Collection
			Vector vType1 = (Vector) dataBaseTypes.get(type1);
			String nameType1 = (String) vType1.get(0);

			if( nameType1 == sSet || nameType1 == sBag ){
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[1];
			}else{
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[3];
			}
			Object[] collection = (Object[]) o1;
			int size = ((Integer) collection[0]).intValue();
			for(int i = 1; i <= size; i++){
				// Dividing as doubles and taking intValue truncates toward zero, so -7 div 2 is
				// -3.5 and gives -3; a zero divisor yields Integer.MAX_VALUE, Integer.MIN_VALUE or
				// 0 instead of an exception.
				double d1 = ((Integer) collection[i]).intValue();
				double d2 = o2;
				collection[i] = Double.valueOf(d1 / d2).intValue();
			}
			domain[dataPosition] = collection;
		}else{
			// Same truncation toward zero as the collection branch.
			double d1 = ((Integer) o1).intValue();
			double d2 = o2;
			domain[dataPosition] = Double.valueOf(d1 / d2).intValue();
		}
	}

	/**
	 * ABSOLUTE VALUE
	 */
	private void evaluateAbsoluteValue(){
		int type = types[dataPosition];

		// An operator can be applied
		ambiguous[dataPosition] = false;

		if( type == integer ){
			domain[dataPosition] = Math.abs((int) domain[dataPosition]);
		}else if( type == Real ){
			domain[dataPosition] = Math.abs((double) domain[dataPosition]);
		}else{
			// It is already an ambiguous operator
			// The operator is applied to a collection.
			Vector vType = (Vector)dataBaseTypes.get(type);

			int baseType = ((Integer)vType.get(1)).intValue();
			String nameType = (String) vType.get(0);

			if( nameType == sSet || nameType == sBag ){
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(baseType))[1];
			}else{
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(baseType))[3];			
			}
			Object[] collection = (Object[]) domain[dataPosition];
			int size = ((Integer) collection[0]).intValue();

			if( baseType == integer ){
				for(int i = 1; i <= size; i++){
					collection[i] = Math.abs(((Integer)collection[i]).intValue());
				}
			}else{
				for(int i = 1; i <= size; i++){
					// A Real-based collection may still hold Integer elements, so a failed Double
					// cast falls back to the Integer form.
					try{
						collection[i] = Math.abs(((Double)collection[i]).doubleValue());
					}catch (Exception e) {
						collection[i] = Math.abs(((Integer)collection[i]).intValue());
					}
				}
			}
			domain[dataPosition] = collection;
		} // ambiguity
	}

	/**
	 * MAXIMUM
	 */
	private void evaluateMaximun() {
		//types of operators
		int type1 = types[dataPosition-1];
		int type2 = types[dataPosition];

		//Data of operators
		//dataPosition-1 : o1
		//dataPosition : o2
		Object o1 = domain[dataPosition-1];
		Object o2 = domain[dataPosition];

		// An operator can be applied
		ambiguous[dataPosition-1] = ambiguous[dataPosition] = false;
		dataPosition--;
		
		// The first operand is a collection
		if( type1 >= otherStart ){
			Vector vType1 = (Vector) dataBaseTypes.get( type1 );

			String nameType1 = (String) vType1.get(0);
			int baseType1 = ((Integer)vType1.get(1)).intValue();
			
			if( baseType1 == integer ){ // Integer o1
				if( type2 == integer ){ // Integer o2
					// Ambiguous value
					Object[] collection = (Object[]) o1;
					int size = ((Integer) collection[0]).intValue();
					for(int i = 1; i <= size; i++){
						collection[i] = Math.max(((Integer)collection[i]).intValue(),((Integer)o2).intValue());
					}
					domain[dataPosition] = collection;
					
					if( nameType1 == sSet || nameType1 == sBag ){
						types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[1];
					}else{
						types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[3];
					}
					
				}else{ // Real o2
					Object[] collection = (Object[]) o1;
					int size = ((Integer) collection[0]).intValue();
					boolean isReal = false;
					
					for(int i = 1; i <= size; i++){
						// Elements not above o2 are replaced by it, ties included, and any
						// replacement makes the result Real-linked, so {1, 4} max 2.5 gives {2.5,
						// 4}.
						if(((Integer)collection[i]).intValue() <= ((Double) o2).doubleValue() ){
							collection[i] = (Double) o2;
							isReal = true;
						}
					}
					domain[dataPosition] = collection;
					if( nameType1 == sSet || nameType1 == sBag ){
						if( isReal ){
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(Real))[1];
						}else{
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[1];
						}
					}else{
						if( isReal ){
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(Real))[3];
						}else{
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[3];
						}
					}
				}
			}else{ // Real o1
				if( type2 == integer ){ // Integer o2
					Object[] collection = (Object[]) o1;
					int size = ((Integer) collection[0]).intValue();
					boolean isReal = false;
					
					// Elements here are Integer or Double; the Integer cast fails for a Double and
					// the catch compares it as a double. The result is Real-linked only if some
					// Double element stays.
					for(int i = 1; i <= size; i++){
						try{
							if(((Integer)collection[i]).intValue() <= ((Integer)o2).intValue() ){
								collection[i] = (Integer) o2;
							}
						}catch (Exception e) {
							if( ((Double)collection[i]).doubleValue() >= ((Integer) o2).intValue() ){
								isReal = true;
							}else{
								collection[i] = (Integer) o2;
							}
						}
					}
					domain[dataPosition] = collection;
					
					if( nameType1 == sSet || nameType1 == sBag ){
						if( isReal ){
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(Real))[1];
						}else{
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[1];
						}
					}else{
						if( isReal ){
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(Real))[3];
						}else{
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[3];
						}
					}
				}else{ // Real o2
					Object[] collection = (Object[]) o1;
					int size = ((Integer) collection[0]).intValue();
					boolean isReal = false;
					for(int i = 1; i <= size; i++){
						try{
							if( ((Integer)collection[i]).intValue() <= ((Double)o2).doubleValue() ){
								collection[i] = (Double) o2;
								isReal = true;
							}
						}catch (Exception e) {
							// Any Double element marks the result as Real, whether or not it is
							// replaced.
							isReal = true;
							if(((Double)collection[i]).doubleValue() <= ((Double)o2).doubleValue() ){
								collection[i] = (Double) o2;
								isReal = true;
							}
						}
					}
					domain[dataPosition] = collection;
					
					if( nameType1 == sSet || nameType1 == sBag ){
						if( isReal ){
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(Real))[1];
						}else{
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[1];
						}
					}else{
						if( isReal ){
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(Real))[3];
						}else{
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[3];
						}
					}
				}
			}
		}else{ // Both not ambiguous
			if( type1 == integer && type2 == integer ){
				// types both integer
				domain[dataPosition] = Math.max( (int)o1, (int)o2 );
				types[dataPosition] = integer;
			}else if( type1 == integer && type2 == Real ){
				// Ties keep the first operand and its type, so max(2, 2.0) gives integer 2;
				// otherwise the type follows the winning value.
				if( (int)o1 >= (double)o2 ){
					domain[dataPosition] = (int)o1;
					types[dataPosition] = integer;
				}else{
					domain[dataPosition] = (double)o2;
					types[dataPosition] = Real;
				}
			}else if( type1 == Real && type2 == integer ){
				if( (double)o1 >= (int)o2 ){
					domain[dataPosition] = (double)o1;
					types[dataPosition] = Real;
				}else{
					domain[dataPosition] = (int)o2;
					types[dataPosition] = integer;
				}
			}else{
				domain[dataPosition] = Math.max( (double)o1, (double)o2 );
				types[dataPosition] = Real;
			}
		}
	}

	/**
	 * MINIMUM
	 */
	private void evaluateMinimun() {
		//types of operators
		int type1 = types[dataPosition-1];
		int type2 = types[dataPosition];

		//Data of operators
		//dataPosition-1 : o1
		//dataPosition : o2
		Object o1 = domain[dataPosition-1];
		Object o2 = domain[dataPosition];

		// An operator can be applied
		ambiguous[dataPosition-1] = ambiguous[dataPosition] = false;
		dataPosition--;

		// The first operand is a collection
		if( type1 >= otherStart ){
			Vector vType1 = (Vector) dataBaseTypes.get( type1 );

			String nameType1 = (String) vType1.get(0);
			int baseType1 = ((Integer)vType1.get(1)).intValue();

			if( baseType1 == integer ){ // Integer o1
				if( type2 == integer ){ // Integer o2
					// Ambiguous value
					Object[] collection = (Object[]) o1;
					int size = ((Integer) collection[0]).intValue();
					for(int i = 1; i <= size; i++){
						collection[i] = Math.min(((Integer)collection[i]).intValue(),((Integer)o2).intValue());
					}
					domain[dataPosition] = collection;

					if( nameType1 == sSet || nameType1 == sBag ){
						types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[1];
					}else{
						types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[3];
					}

				}else{ // Real o2
					Object[] collection = (Object[]) o1;
					int size = ((Integer) collection[0]).intValue();
					boolean isReal = false;

					for(int i = 1; i <= size; i++){
						// Elements not below o2, ties included, become o2, so {1, 4} min 2.5 gives
						// {1, 2.5} with a Real-linked type.
						if(((Integer)collection[i]).intValue() >= ((Double) o2).doubleValue() ){
							collection[i] = (Double) o2;
							isReal = true;
						}
					}
					domain[dataPosition] = collection;
					if( nameType1 == sSet || nameType1 == sBag ){
						if( isReal ){
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(Real))[1];
						}else{
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[1];
						}
					}else{
						if( isReal ){
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(Real))[3];
						}else{
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[3];
						}
					}
				}
			}else{ // Real o1
				if( type2 == integer ){ // Integer o2
					Object[] collection = (Object[]) o1;
					int size = ((Integer) collection[0]).intValue();
					boolean isReal = false;

					for(int i = 1; i <= size; i++){
						try{
							if(((Integer)collection[i]).intValue() >= ((Integer)o2).intValue() ){
								collection[i] = (Integer) o2;
							}
						}catch (Exception e) {
							// A Double element at or below o2 stays and makes the result
							// Real-linked; a larger one becomes the Integer o2.
							if( ((Double)collection[i]).doubleValue() <= ((Integer) o2).intValue() ){
								isReal = true;
							}else{
								collection[i] = (Integer) o2;
							}
						}
					}
					domain[dataPosition] = collection;

					if( nameType1 == sSet || nameType1 == sBag ){
						if( isReal ){
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(Real))[1];
						}else{
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[1];
						}
					}else{
						if( isReal ){
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(Real))[3];
						}else{
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[3];
						}
					}
				}else{ // Real o2
					Object[] collection = (Object[]) o1;
					int size = ((Integer) collection[0]).intValue();
					boolean isReal = false;
					for(int i = 1; i <= size; i++){
						try{
							if( ((Integer)collection[i]).intValue() >= ((Double)o2).doubleValue() ){
								collection[i] = (Double) o2;
								isReal = true;
							}
						}catch (Exception e) {
							isReal = true;
							if(((Double)collection[i]).doubleValue() >= ((Double)o2).doubleValue() ){
								collection[i] = (Double) o2;
								isReal = true;
							}
						}
					}
					domain[dataPosition] = collection;
					if( nameType1 == sSet || nameType1 == sBag ){
						if( isReal ){
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(Real))[1];
						}else{
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[1];
						}
					}else{
						if( isReal ){
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(Real))[3];
						}else{
							types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[3];
						}
					}
				}
			}
		}else{ // Both not ambiguous
			if( type1 == integer && type2 == integer ){
				// types both integer
				domain[dataPosition] = Math.min( (int)o1, (int)o2 );
				types[dataPosition] = integer;
			}else if( type1 == integer && type2 == Real ){
				// Ties keep the first operand and its type, so min(2, 2.0) gives integer 2.
				if( (int)o1 <= (double)o2 ){
					domain[dataPosition] = (int)o1;
					types[dataPosition] = integer;
				}else{
					domain[dataPosition] = (double)o2;
					types[dataPosition] = Real;
				}
			}else if( type1 == Real && type2 == integer ){
				if( (double)o1 <= (int)o2 ){
					domain[dataPosition] = (double)o1;
					types[dataPosition] = Real;
				}else{
					domain[dataPosition] = (int)o2;
					types[dataPosition] = integer;
				}
			}else{
				domain[dataPosition] = Math.min( (double)o1, (double)o2 );
				types[dataPosition] = Real;
			}
		}
	}

	/**
	 * ROUND
	 */
	private void evaluateRound(){ // round to the nearest integer
		int type = types[dataPosition];

		// An operator can be applied
		ambiguous[dataPosition] = false;

		if( type == Real ){
			// Math.round sends halves upward, so 2.5 gives 3 and -2.5 gives -2; its long result is
			// narrowed to int. Integer values fall through untouched.
			domain[dataPosition] = (int) Math.round((double) domain[dataPosition]);
			types[dataPosition] = integer;
		}else if( type >= otherStart ){
			Vector vType = (Vector) dataBaseTypes.get(type);

			int baseType = ((Integer)vType.get(1)).intValue();
			String nameType = (String) vType.get(0);

			// The type becomes an integer collection even for an integer base, whose elements are
			// then left as they are.
			if( nameType == sSet || nameType == sBag ){
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[1];
			}else{
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[3];			
			}
			Object[] collection = (Object[]) domain[dataPosition];
			int size = ((Integer) collection[0]).intValue();

			if( baseType == Real ){
				for(int i = 1; i <= size; i++){
					try {
						collection[i] = (int) Math.round(((Double)collection[i]).doubleValue());
					}catch (Exception e) {
						collection[i] = Math.round(((Integer)collection[i]).intValue());
					}
				}
				domain[dataPosition] = collection;
			}
		}
	}

	/**
	 * FLOOR
	 */
	private void evaluateFloor(){
		int type = types[dataPosition];

		// An operator can be applied
		ambiguous[dataPosition] = false;

		if( type == Real ){
			double value = (double) domain[dataPosition];

			// Truncation goes towards zero, so negative non-integral values are moved down first
			if( value < 0 && value % 1 != 0 ){
				// For example -2.5 becomes -3.5 and truncates to -3, while 2.7 truncates straight
				// to 2.
				value = value - 1;
			}
			domain[dataPosition] = Double.valueOf(value).intValue();
			types[dataPosition] = integer;

		}else if( type >= otherStart ){
			Vector vType = (Vector) dataBaseTypes.get(type);

			int baseType = ((Integer)vType.get(1)).intValue();
			String nameType = (String) vType.get(0);

			if( nameType == sSet || nameType == sBag ){
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[1];
			}else{
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[3];			
			}

			Object[] collection = (Object[]) domain[dataPosition];
			int size = ((Integer) collection[0]).intValue();

			if( baseType == Real ){
				double value;
				for(int i = 1; i <= size; i++){
					// Only Double elements are floored; Integer elements are already whole and
					// stay as they are.
					if( collection[i] instanceof Double){
						value = (double)collection[i];
						collection[i] = Math.round(((Double)collection[i]).doubleValue());
						// Truncation goes towards zero, so negative non-integral values are moved down first
						if( value < 0 && value % 1 != 0 ){
							value = value - 1;
						}
						collection[i] = Double.valueOf(value).intValue();
					}
				}
				domain[dataPosition] = collection;
			}
		}
	}
}
