package core;

import core.tree.Node;
import core.tree.Tree;
import java.util.HashMap;
import java.util.Vector;

class Evaluator {
	private State state;
	int enumStart;
	int otherStart;
	private Vector dataBaseTypes;
	private Vector dataBaseLinkTypes;
	private Vector<String> dataBaseNameTypes;
	
	
	
	private Object result;		//Result of the last evaluation
	private int resultType;		//Type of the result
	int oclTypeValue = 0;	
	
	//Stack of data (values)
	private Object[] domain;
	
	//Stack of data (types)
	private int[] types;
	//Stack of boolean's to know if a term is ambiguous or not
	private Object[] ambiguous;
	
	
	//Stack to deal with the iterator variables
	private Object[] variables;
	
	private Object[] accIterates;
	private Object[] letExpressions;
	
	//Current position of the Tree
	private Node position;
	
	//Pointers to each stacks
	private int paramPosition;	//Pointer to the iterator variables part
	private int dataPosition;	//Pointer to the evaluation or domain part
	private int accIteratesPosition;

	private int letExpressionsPosition;
	private String sSymbol;
	private String sAsk;
	private String sSize;
	private String sAllInstances;
	private String sConstant;
	private String sVariable;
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
	private String sIfThen;
	private String sElse;
	private String sEndIf;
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
	private String sEndLet;
	
	private String sDecAccIterate;
	private String sAccIterate;
	private String sRmAccIterate;
	
	
	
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
	
	
	//Private stacks
	private Object[] collections;
	
	private HashMap<String, Object[]> enumerations;
	private int[] sizeVariables;
	private int[] sizeLetVariables;
	
	Vector<String> letVariables;
	
	private int time1;
	private int time2;
	private int time3;
	private int time4;
	
	int indexOperations;
	
	Evaluator(State state) throws Exception {
		this.state = state;
		addBasicClassEnumerationTypes();
		// Fixed stack sizes: 1000 entries for values, types, accumulators and let expressions, 50
		// for iterator variables; deeper expressions overflow the arrays.
		domain = new Object[1000];
		types = new int[1000];
		ambiguous = new Object[1000];
		variables = new Object[50];
		sizeVariables = new int[50];
		sizeLetVariables = new int[50];
		letVariables = new Vector<String>();
		accIterates = new Object[1000];
		letExpressions = new Object[1000];
		int indexOperation = 0;
		
		this.initializeStrings();
	}
	// arguments is a tree of the expression
	void evaluate(Tree arguments) throws Exception {
		//Initializing the variables
		paramPosition = -1;
		dataPosition = -1;
		accIteratesPosition = -1;
		letExpressionsPosition = -1;
		//Sets to nulls the result and its type, before a new evaluation
		result = null;
		resultType = -1;
		
		if(arguments != null) {
			
			// Let names from a previous evaluation are dropped before the tree passes run.
			letVariables.clear();
	
			Node initialPosition = firstEvaluater(arguments.getRootElement());			
			
			
	
			position = initialPosition;
			
			this.initializeAmbiguous();
			this.typeChecker();
			
			
			
			System.out.println("Type of typeChecker: "+this.getNameType(types[0]));
			
					
			// Type checking moved the pointers and the tree position, so both are reset before the
			// value pass walks the same tree from the root.
			paramPosition = -1;
			dataPosition = -1;
			accIteratesPosition = -1;
			letExpressionsPosition = -1;
			position = initialPosition;
			// Flags set during type checking are cleared so the value pass starts from fresh ones.
			this.initializeAmbiguous();
			this.secondEvaluator();
			// After a full pass the root's value and type are left in slot 0.
			result = domain[0];
			resultType = types[0];
		}else {
			// A null tree is rejected with an empty message.
			throw new Exception("");
		}
	}
	
	private Object[] errorProgram(Object[] newArgs) {
		// newArgs is not read; this always returns the same three-slot constant program.
		Object[] newProgram = new Object[3];
		
		newProgram[0] = 2;//Tipo constant
		newProgram[1] = "error";//Valor error
		newProgram[2] = "constant";//Operacion constant
		
		return newProgram;
	}
	
	Node firstEvaluater(Node position) throws Exception{		
		// The passes run in this order, each starting from the node returned by the previous one.
		position = firstEvaluater1(position);
		
		position = firstEvaluater2(position, -1);
		
		firstEvaluaterPre3(position);
		
				
		position = firstEvaluater3(position);		
		
		
		firstEvaluater6(position);		
		
		return position;
	}
	
	
	
	void typeChecker() throws Exception{
	
		String op = position.getNameOperation();
		Vector<Node> vPositions = position.getChildren();
		Node p = null;
		int i;
		// Iterators, if and let check their own children, since they must push variables or check
		// branches in a set order before the body is visited.
		if(op.equals("iterator")) {		//Iterators
			checkTypeIterator();
		}
		else if(op.equals("if")) {
			checkTypeIfThenElse();
		}
		else if(op.equals("let")) {
			checkTypeLet();
		}
		else {	//Regular ones
			p = position;
			// Children are checked first, left to right, and each pushes one entry onto
			// types/ambiguous; the check for this operation then pops its operands and leaves a
			// single result in the lowest operand's slot.
			for(i=0;i<vPositions.size();i++) {
				position = (Node) vPositions.get(i);				
				this.typeChecker();
			}
			position = p;
			// Operations are matched with ==, so getNameOperation must return the very String
			// instances set up by initializeStrings; an equal but distinct string falls through to
			// the "does not exist" exception. Only "iterator", "if" and "let" are matched by
			// content.
			if(op==sSize) { 
				checkTypeSize();
			}else if(op==sAllInstances) {
				checkTypeAllInstances();
			}else if(op == sConstant) {
				checkTypeConstant();
			}else if(op == sEnumeration) {
				checkTypeEnumeration();
			}else if(op == sVariable) {
				checkTypeVariable();
			}else if(op == sEquals) {
				checkTypeEquals();
			}else if(op == sDistinct) {
				checkTypeDistinct();
			}else if(op == sMayor) {
				checkTypeMayor();
			}else if(op == sLess) {
				checkTypeLess();
			}else if(op == sMayorOrEquals) {
				checkTypeMayorOrEquals();
			}else if(op == sLessOrEquals) {
				checkTypeLessOrEquals();
			}else if(op == sAnd) {
				checkTypeAnd();
			}else if(op == sOr) {
				checkTypeOr();
			}
			else if(op == sXor) {
				checkTypeXor();
			}
			
			else if(op == sImplies) {
				checkTypeImplies();
			}
		
			else if(op == sNot) {
				checkTypeNot();
			}
			else if(op == sConcat) {
				checkTypeConcat();
			}
			else if(op == sSizeString) {
				checkTypeSizeString();
			}else if(op == sToLowerCase) {
				checkTypeToLowerCase();
			}else if(op == sToUpperCase) {
				checkTypeToUpperCase();
			}else if(op == sSubString) {
				checkTypeSubString();
			}
			
			
			else if(op == sUnaryMinus) {
				checkTypeUnaryMinus();
			}else if(op == sMore) {
				checkTypeMore();
			}else if(op == sMinus) {
				checkTypeMinus();
			}
			else if(op == sMultiplication) {
				checkTypeMultiplication();
			}else if(op == sDivision) {
				checkTypeDivision();
			}else if(op == sModulus) {
				checkTypeModulus();
			}else if(op == sIntegerDivision) {
				checkTypeIntegerDivision();
			}else if(op == sAbsoluteValue) {
				checkTypeAbsoluteValue();
			}
			
			else if(op == sMaximun) {
				checkTypeMaximun();
			}else if(op == sMinimun) {
				checkTypeMinimun();
			}
			
			
			
			else if(op == sRound) {
				checkTypeRound();
			}else if(op == sFloor) {
				checkTypeFloor();
			}
			
			else if(op == sAttribute) {
				checkTypeAttribute();
			}else if(op == sRole) {
				checkTypeRole();
			}
			else if(op == sAsSet) {
				checkTypeAsSet();
			}else if(op == sAsBag) {
				checkTypeAsBag();
			}else if(op == sAsSequence) {
				checkTypeAsSequence();
			}else if(op == sAsOrderedSet) {
				checkTypeAsOrderedSet();
			}else if(op == sTupleAttribute) {
				checkTypeTupleAttribute();
			}else if(op == sTuple) {
				checkTypeTuple();
			}
			else if(op == sProperty) {
				checkTypeProperty();
			}
			else if(op == sFlatten) {
				checkTypeFlatten();
			}
			else if(op == sIncluding) {
				checkTypeIncluding();
			}else if(op == sExcluding) {
				checkTypeExcluding();
			}
			else if(op == sIncludes) {
				checkTypeIncludes();
			}else if(op == sExcludes) {
				checkTypeExcludes();
			}else if(op == sIncludesAll) {
				checkTypeIncludesAll();
			}else if(op == sExcludesAll) {
				checkTypeExcludesAll();
			}
			else if(op == sSum) {
				checkTypeSum();
			}
			else if(op == sCount) {
				checkTypeCount();
			}
			else if(op == sIsEmpty) {
				checkTypeIsEmpty();
			}
			else if(op == sNotEmpty) {
				checkTypeNotEmpty();
			}
			else if(op == sIntersection) {
				checkTypeIntersection();
			}
			else if(op == sSymmetricDifference) {
				checkTypeSymmetricDifference();
			}
			else if(op == sUnion) {
				checkTypeUnion();
			}
			else if(op == sProduct) {
				checkTypeProduct();
			}
			else if(op == sSet) {
				checkTypeSet();
			}else if(op == sBag) {
				checkTypeBag();
			}else if(op == sSequence) {
				checkTypeSequence();
			}else if(op == sOrderedSet) {
				checkTypeOrderedSet();
			}
			else if(op == sIsKindOf) {
				checkTypeIsKindOf();
			}
			else if(op == sIsTypeOf) {
				checkTypeIsTypeOf();
			}
			else if(op == sAsType) {
				checkTypeAsType();
			}
			else if(op == sOclType) {
				checkTypeOclType();
			}
			else if(op == sOclOperation) {
				checkTypeOclOperation();
			}
			else if(op == sLetReference) {
				checkTypeLetReference();
			}
			else if(op == sAccIterate) {
				checkTypeAccIterate();
			}else if(op == sAppend) {
				checkTypeAppend();
			}
			else if(op == sPrepend) {
				checkTypePrepend();
			}
			else if(op == sFirst) {
				checkTypeFirst();
			}
			else if(op == sLast) {
				checkTypeLast();
			}
			else if(op == sAt) {
				checkTypeAt();
			}
			else if(op == sInsertAt) {
				checkTypeInsertAt();
			}
			else if(op == sIndexOf) {
				checkTypeIndexOf();
			}
			else if(op == sSubSequence) {
				checkTypeSubSequence();
			}
			else if(op == sSubOrderedSet) {
				checkTypeSubOrderedSet();
			}
			else if(op == sEvaluate) {
				checkTypeEvaluate();
			}
			
			
			
			else throw new Exception("The operation "+op+" does not exist");
		}
	}
	
	private void checkTypeIfThenElse() throws Exception {
		Vector<Node> vPositions = position.getChildren();
		int type1,type2,type3,result;
		boolean ambi1;
		
		position = vPositions.get(0);	
		this.typeChecker();
		position = vPositions.get(1);	
		this.typeChecker();
		position = vPositions.get(2);	
		this.typeChecker();
		// The three branches sit on the stack as condition, then, else; after dataPosition -= 2
		// the result overwrites the condition's slot.
		type1 = types[dataPosition-2];
		type2 = types[dataPosition-1];
		ambi1 = isAmbiguous(ambiguous[dataPosition-1]);
		
		type3 = types[dataPosition];
		boolean ambi2 = isAmbiguous(ambiguous[dataPosition]);
		dataPosition -= 2;
		// Type 1 is the one every Boolean check in this class tests for.
		if(type1 == 1) {
			// conformTo gives -1 when neither branch type conforms to the other; otherwise it
			// gives the type stored as the result.
			result = conformTo(type2,type3);
			if(result == -1) {
				throw new Exception("Bad types: the types of the two expressions in an 'if_then' expression must be the same or must be a subtype o supertype of the other type");
			}else {
				// An ambiguous (0..1 multiplicity) value is allowed only if both branches are
				// ambiguous, and the result is then marked ambiguous too.
				if((ambi1 && !ambi2) || (!ambi1 && ambi2)) {
					throw new Exception("Bad types: only one of the two expressions in an 'if_then' expression has ambiguous value because of multiplicity 0..1");
				}else {
					if(ambi1 && ambi2) ambiguous[dataPosition] = true;
					types[dataPosition] = result;
				}
			}
		}else {
			throw new Exception("Bad type: the type of the condition in a 'if_then_else' expression must be Boolean");
		}
		
	}
	
	
	private void checkTypeIterator() throws Exception {
		Object[] param = position.getInfoOperation();
		String nameIterator = (String)param[0];
		String typeVar = (String)param[1];
		
		
		Vector<Node> vPositions = position.getChildren();	
		Object elements;
		int newType = -1;
		int typeCollection;
		position = vPositions.get(0);
		this.typeChecker();
		typeCollection = types[dataPosition];
		
		if(typeCollection>=0) {
			int typeVarDec;
			Object nameCollection = null;
			int subType = -1;
			elements = dataBaseTypes.get(typeCollection);
			// Types from otherStart up are Vectors holding the kind name at index 0 and, for
			// collections, the element type at index 1.
			if(typeCollection>=otherStart) {//Collection or Tuple			
				Vector vType = (Vector)elements;
				if(((String)vType.get(0)).equals("Tuple")) {
					throw new Exception("Bad type: The first argument in an iterator expression can not be a Tuple");
				}
				subType = (Integer)vType.get(1);
			}else {//Ambiguous?
				// A single value that may be absent is iterated as a Set of its own type, so the
				// flag is cleared and the source type becomes Set(subType).
				if(isAmbiguous(ambiguous[dataPosition])) {//Ambiguous
					//Change the type to a Set
					subType = typeCollection;
					ambiguous[dataPosition] = false;
					int[] elem = new int[1];
					elem[0] = typeCollection;
					typeCollection = setType("Set", elem, null);
					elements = dataBaseTypes.get(typeCollection);
				}else throw new Exception("Bad type: The first argument in an iterator expression must be a collection");
			}			
			paramPosition++;
			Object[] aux = new Object[3];
			if(!typeVar.equals("null")) {
				typeVarDec = createType(typeVar);//Create the type of the iterator variable declared
				// The declared variable type is accepted only when conformTo returns that declared
				// type itself, not just any common type.
				if(conformTo(typeVarDec, subType)==typeVarDec) aux[1] = typeVarDec;
				else {
					throw new Exception("Type Checking Error: The Type of the Iterator Variable Declaration '"+
							typeVar+"' does not conform to the type of the Source Collection '"+
							getNameType(typeCollection)+"'");
				}
			}else aux[1] = subType;		
			
			// Slot 1 of the entry holds the variable's type; the entry is popped by
			// paramPosition-- at the end, so iterators can nest at most 50 deep.
			variables[paramPosition]=aux;
			
			position = vPositions.get(1);
			this.typeChecker();//Check the body
			int typeBody = types[dataPosition];
			Object ambi = ambiguous[dataPosition];
			if(nameIterator == sForAll) {
				if(typeBody == 1) {
					newType = typeBody;
					dataPosition--;
				}else {
					throw new Exception("Bad type: the type of the body expression in a 'forAll' iterator statement must be Boolean");
				}
			}else if(nameIterator == sExists) {
				if(typeBody == 1) {
					newType = typeBody;
					dataPosition--;
				}else {
					throw new Exception("Bad type: the type of the body expression in an 'exists' iterator statement must be Boolean");
				}
			}else if(nameIterator == sSelect) {
				if(typeBody == 1) {
					newType = typeCollection;
					dataPosition--;
				}else {
					 throw new Exception("Bad type: the type of the body expression in a 'select' iterator statement must be Boolean");
				}
			}else if(nameIterator == sReject) {
				if(typeBody == 1) {
					newType = typeCollection;
					dataPosition--;
				}else {
					throw new Exception("Bad type: the type of the body expression in a 'reject' iterator statement must be Boolean");
				}
			}else if(nameIterator == sCollect) {
				Object oType = dataBaseTypes.get(typeBody);
				int typeElements;
				int[] elem;
				// collect flattens one level: a collection body adds its element type, while a
				// Tuple or basic type is added as is. For example, a Set source with a
				// Sequence(Integer) body gives Bag(Integer).
				if(typeBody>=otherStart) {
					
					String nameType = (String)((Vector)oType).get(0);
					if(nameType.equals("Tuple")) {
						elem = new int[1];
						elem[0] = typeBody;
					}else {
						typeElements = (Integer)((Vector)oType).get(1); 
						elem = new int[1];
						elem[0] = typeElements;
					}
				}else {
					elem = new int[1];
					elem[0] = typeBody;
				}
				nameCollection = (String)((Vector)elements).get(0);
				// Set and Bag sources give a Bag, since collected values may repeat; Sequence and
				// OrderedSet sources give a Sequence.
				if(((String)nameCollection).equals("Bag") || ((String)nameCollection).equals("Set")) {	
				newType = setType("Bag",elem, null);
				}else newType = setType("Sequence",elem, null);
				
				
				dataPosition--;
			
			}else if(nameIterator == sCollectNested) {
				int[] elem = new int[1];
				elem[0] = typeBody;
				nameCollection = (String)((Vector)elements).get(0);
				if(((String)nameCollection).equals("Bag") || ((String)nameCollection).equals("Set")) {	
				newType = setType("Bag",elem, null);
				}else newType = setType("Sequence",elem, null);
				dataPosition--;
			}else if(nameIterator == sIsUnique) {
				newType = 1;
				dataPosition--;
			}else if(nameIterator == sOne) {					
				if(typeBody == 1) {
					newType = 1;
					dataPosition--;
				}else {
					throw new Exception("Bad type: the type of the body expression in an 'one' iterator statement must be Boolean");
				}
			}else if(nameIterator == sAny) {
				if(typeBody == 1) {
					// any returns one element, so its type is the element type, not the collection
					// type.
					newType = subType;
					dataPosition--;
				}else {
					throw new Exception("Bad type: the type of the body expression in an 'any' iterator statement must be Boolean");
				}
			}else if(nameIterator == sIterate) {
				int finalTypeAcc = -1;
				// For iterate, child 1 is the accumulator's initial value and child 2 the body;
				// typeBody here is the initial value's type.
				int typeAcc = typeBody;
				Object isAmbiguousAcc = ambi;
				Object[] accumulatorVc = new Object[3];//Accumulator variable, added once its type is known
				String nameTypeDecAcc = (String) param[2];
				int typeDecAcc =-1;
				
				if(!nameTypeDecAcc.equals("null")) {			
					typeDecAcc = createType(nameTypeDecAcc);						
					if(conformTo(typeDecAcc,typeAcc)!=typeDecAcc) {
						// An ambiguous initial value of type T is compared again as Set(T),
						// matching a declared Set accumulator.
						if(isAmbiguous(isAmbiguousAcc)) {
							//It can be that both types are the same, so it is necessary to check if the Acc Variable Decl Type is a Set and the other is 
							//the basic one							
							int[] elem = new int[1];
							elem[0] = typeAcc;
							typeAcc = setType("Set",elem,null);
							
						}						
						if(conformTo(typeDecAcc,typeAcc)==typeDecAcc){ 
							finalTypeAcc = typeDecAcc;
						}else {
							
							throw new Exception("Bad type: the type of the expression which declares de accumulator variable in an 'iterate' iterator statement is '"+
							dataBaseNameTypes.get(typeAcc)+
									"', but must be the same that the type of its accumulator variable declaration wich is '"+nameTypeDecAcc+"'");
						}
					}else finalTypeAcc = typeDecAcc;
				}else {	
					finalTypeAcc = typeAcc;
				}
				accumulatorVc[1] = finalTypeAcc;
				accumulatorVc[2] = false;//Not ambiguous variable
				ambiguous[dataPosition] = false;
				// The accumulator is pushed only while the body (child 2) is checked, so
				// references to it resolve to finalTypeAcc.
				accIteratesPosition++;
				accIterates[accIteratesPosition] = accumulatorVc;//Added the accumulator variable
		
				position = vPositions.get(2);
				this.typeChecker();//Check again body with the accumulator variable with real type
				typeBody = types[dataPosition];
				ambi = ambiguous[dataPosition];
				accIteratesPosition--;//Remove the accumulator variable
				if(typeBody == finalTypeAcc) ambiguous[dataPosition] = false;
				else {
					// An ambiguous body of type T is also accepted when Set(T) equals the
					// accumulator type.
					if(isAmbiguous(ambi)) {
						int[] elem = new int[1];
						elem[0] = typeBody;
						typeBody = setType("Set",elem,null);
						if(typeBody == finalTypeAcc) ambiguous[dataPosition] = false;
						else {
							throw new Exception("Type error in an 'iterate' iterator: the type of the body which is '"+getNameType(typeBody)+
									"', must be the same that the type of the accumulator variable which is '"+getNameType(finalTypeAcc)+"'");
						}
					}else {
						throw new Exception("Type error in an 'iterate' iterator: the type of the body which is '"+getNameType(typeBody)+
								"', must be the same that the type of the accumulator variable which is '"+getNameType(finalTypeAcc)+"'");
					}
				}
				ambiguous[dataPosition] = false;
				newType = typeBody;
				// Pops both the body and the initial value, so the result lands in the source
				// collection's slot; the other iterators pop only the body.
				dataPosition -= 2;
			}
		}else {
			throw new Exception("Bad type: The first argument in an iterator expression must be a collection");
		}
		paramPosition--;
		// Overwrites the source collection's type with the iterator's result type, so the iterator
		// takes one stack slot.
		types[dataPosition] = newType;
		
	}
	
	
}
