package core;

import core.tree.Node;
import core.tree.Tree;
import java.util.HashMap;
import java.util.Vector;
import core.oclLex.interpreter.Interpreter;
import core.oclLex.lexer.Lexer;
import core.oclLex.node.Start;
import core.oclLex.parser.Parser;
import java.io.PushbackReader;
import java.io.StringReader;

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
				position = vPositions.get(i);				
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
	
	

/** <p>Este paquete contiene funciones para parsear una expresión OCL.</p>
 *  <p>Se construye el árbol de sintaxis abstracta que se utiliza para evaluar la expresión OCL para unos datos concretos.</p>
 *  <p>Se comprueban las propiedades estructurales y de tipos de la expresión OCL.</p>
 */

  /** Método que comprueba los tipos del árbol para una operación <i>let</i>.*/
  private void checkTypeLet() throws Exception
  {
    // Obtenemos las informaciones de la expresión:
    // [0] (String) -> Nombre de la variable
    // [1] (String) -> Nombre del tipo de la expresión let
    Object[] info = position.getInfoOperation();
    // Obtenemos los descendientes del let (expresiones a que se iguala y subexpresión del let):
    Vector<Node> children = position.getChildren();

    // Asociamos al let que se va ha realizar la expresión para que dándole datos obtenga el valor que se va ha asociar a la variable.
    position = children.get( 0 );
    // Comprobamos su tipo.
    typeChecker();

    // Obtenemos el nombre de la variable:
    String nameLet = (String) info[ 0 ];
    // Obtenemos el tipo de la expresión:
    int typeLet = types[ dataPosition ];
    // Obtenemos la información sobre su ambiguedad:
    Object isAmbiguous = ambiguous[ dataPosition ];
    // The value's ambiguity is saved before it is cleared, so the let variable's entry still
    // carries it in slot 2.
    ambiguous[ dataPosition ] = false;
    // Obtenemos el tipo de la expresión let que se da en el programa:
    String typeLetInProgram = (String) info[ 1 ];
    // With no declared type, the variable takes the type of its value expression unchanged.
    int commonType = typeLet;

    // Se comprueba la coherencia del tipo del let respecto del tipo de la expresión que da el valor de la variable del let(es decir, la expresión OCL):
    if ( !typeLetInProgram.equals( "null" ) )
    {
      // Obtenemos el tipo del let:
      int type = createType( typeLetInProgram );

      // Intentamos buscar un tipo común entre el tipo deltipo del let y el tipo de la expresión que da el valor de la variable:
      commonType = conformTo( type, typeLet );

      // Si no existe uno tipo común el tipo del let no conforma con el tipo de la expresión entonces hemos encontrado una discordancia:
      if ( commonType != type )
      {
        // Only a common type equal to the declared type passes. Any other result, including -1 for
        // no common type, is a mismatch.
        throw new Exception( "The type of the declared let variable '" + nameLet + 
        "' is '" + typeLetInProgram + "' but the type of the" +
        "Ocl expression that obtains its value is '" + dataBaseNameTypes.get( typeLet ) + "'" );
      }
    }
    // Almacenamos las variables declaradas y su tipo.
    letExpressionsPosition++;
    // Slot 1 holds the checked type and slot 2 the saved ambiguity. The entry exists at
    // letExpressionsPosition only while the body is checked.
    Object[] letExpressionInfo = new Object[ 3 ];
    letExpressionInfo[ 1 ] = new Integer( commonType );
    letExpressionInfo[ 2 ] = isAmbiguous;
    // After storing, the value's type is popped, so the body's result takes its slot and the whole
    // let leaves exactly one entry on the stack.
    letExpressions[ letExpressionsPosition ] = letExpressionInfo;
    // Elimnamos el tipo de la expresión que da el valor de la variable del stack:
    dataPosition--;

    // Ahora se analiza el resto de la expresión:
    // Obtenemos el descendiente que es el resto de la expresión.
    position = children.get( 1 );
    // Llamada recursiva al checker:
    typeChecker();

    // Se elimina la variable:
    letExpressionsPosition--;
  }


  /** Comprovar si el treball és correcte per quan tenim una expressió com:
   * <i>"NomClasse&#46;allInstances()"</i> o <i>"NomEnumeració&#46;allInstances()"</i>
   * @throws Exception En cas en el qual la operació <i>allInstances</i> no sigui aplicada a un classificador d'un diagrama (classe o enumeració).*/
  private void checkTypeAllInstances() throws Exception
  {
    // Obtenim el tipus actual.
    int type = types[ dataPosition ];
    // Obtenim l'expressió constant de nom de la classe.
    Node constantNode = position.getChildren().get( 0 );
    // Slot 0 holds an Integer class index for a class, or an enumeration's type index, turned
    // back here into the enumeration name that dataBaseTypes holds there. Anything else is not a
    // model type.
    Object classOrEnum = constantNode.getInfoOperation()[ 0 ];
    if ( classOrEnum instanceof Integer && (Integer) classOrEnum >= enumStart )
      classOrEnum = dataBaseTypes.get( (Integer) classOrEnum );
    if ( classOrEnum instanceof Integer )
    {
      // Obtenim la informació de l'operació allInstances.
      int indexClass = ( (Integer) classOrEnum ).intValue();
      // Fem les comprovacions necessàries per veure que "allInstances" s'aplica correctament.
      if ( type != -1 )
      {
        // El tipus de l'expressió ha de ser OclType.
        throw new Exception( "Bad type: The type is not a model type." );
      }
      // Index -1 stands for OclType itself, so 'OclType.allInstances()' is rejected even though
      // the argument's type is OclType.
      if ( indexClass == -1 )
      {
        // "OclType.allInstances();" no es pot realitzar.
        throw new Exception( "Bad type: the type of the argument in " +
                             "an 'allInstances()' operation must be 'OclType' " +
                             "but the value of this argument can not be 'Ocltype'" );
      }
      // Aplicant un "allInstance" s'obté una col·lecció.
      // L'índex de la classe és el tipus del seu contingut.
      int[] elements = new int[ 1 ];
      // Classes sit in dataBaseTypes as Integer class indices, so the lookup object must be an
      // Integer to be found.
      elements[ 0 ] = dataBaseTypes.indexOf( new Integer( indexClass ) );

      // El tipus de l'expressió dóna com a resultat un conjunt d'objectes d'una classe del diagrama.
      // Utilitzem setType per saber quina és l'índex a la base de dades, pel conjunt és buscat.
      types[ dataPosition ] = setType( "Set", elements, null );
      // Informació que informa sobre una possible ambiguïtat amb el conjunt.
      ambiguous[ dataPosition ] = false;
    }
    else if ( classOrEnum instanceof String )
    {
      // Obtenim el nom del tipus d'enumeració.
      String enumeration = (String) classOrEnum;
      // Comprovem que aquest tipus existeixi en el programa.
      if ( !enumerations.containsKey( enumeration ) )
      {
        throw new Exception( "Bad type: The type is not a model type." );
      }

      // Aplicant un "allInstances" s'obté una col·lecció.
      // El nom del tipus és el tipus del seu contingut.
      int[] elements = new int[ 1 ];
      // Enumerations sit in dataBaseTypes under their String name, unlike classes.
      elements[ 0 ] = dataBaseTypes.indexOf( enumeration );

      // El tipus de l'expressió dóna com a resultat un conjunt d'objectes d'un tipus d'enumeració.
      // Utilitzem setType per saber quina és l'índex a la base de dades, pel conjunt és buscat.
      types[ dataPosition ] = setType( "Set", elements, null );
      // Informació que informa sobre una possible ambiguïtat amb el conjunt.
      ambiguous[ dataPosition ] = false;
    }
    else
    {
      throw new Exception( "Bad type: The type is not a model type." );
    }
  }

  /** Método que comprueba los tipos del árbol para una constante.*/
  private void checkTypeConstant() throws Exception
  {
    // Obtenemos las informaciones de la expresión:
    // [0] (Object) -> Valor de la constante (declarada en la construcción del árbol).
    // [1] (int) -> Tipo de la constante:
    // Integer = 0, Boolean = 1, String = 2, OclType = -1 ( o el índice de la base de datos ).
    Object[] info = position.getInfoOperation();
    // Obtenemos el valor de la constante:
    Object value = info[ 0 ];
    // Obtenemos su tipo:
    int type = ( (Integer) info[ 1 ] ).intValue();
    // Asignamos el tipo en el stack.
    dataPosition++;
    // Each operand pushes one type. The ambiguity and domain entries at this depth are not written
    // here.
    types[ dataPosition ] = type;
    // Si el elemento obtenido es de "OclType" se almacena el tipo asociado a su valor.
    if ( type == -1 && value instanceof Integer )
    {
      // Only OclType constants with an Integer value update oclTypeValue; other constants leave it
      // as it was.
      oclTypeValue = ( (Integer) value ).intValue();
    }
  }

  /** Método que comprueba los tipos del árbol para una variable.*/
  private void checkTypeVariable() throws Exception
  {
    // Obtenemos las informaciones de la expresión:
    // [0] (int) -> Índice de la variable en el array variables
    Object[] info = position.getInfoOperation();
    // Obtenemos el índice de la variable:
    int index = ( (Integer) info[ 0 ] ).intValue();

    // Obtenemos la información de la variable:
    Object[] variable = (Object[]) variables[ index ];
    // Obtenemos su tipo.
    int typeVariable = ( (Integer) variable[ 1 ] ).intValue();

    // Asignamos el tipo en el stack:
    dataPosition++;
    // variables is indexed by order of appearance, and slot 1 of an entry holds its type.
    types[ dataPosition ] = typeVariable;
  }

  /** Método que comprueba los tipos del árbol para una constante de tipo Enumeración.*/
  private void checkTypeEnumeration() throws Exception
  {
    // Obtenemos las informaciones de la expresión:
    // [0] (Object) -> Valor concreto de la enumeración (declarada en la construcción del árbol).
    // [1] (int) -> Tipo de la enumeración.
    Object[] info = position.getInfoOperation();
    // Obtenemos el tipo de la enumeración:
    int type = ( (Integer) info[ 1 ] ).intValue();
    // Asignamos el tipo en el stack.
    dataPosition++;
    // The type stored in the tree is pushed as is.
    types[ dataPosition ] = type;
  }

  /** Método que comprueba los tipos del árbol para una operación <code>Equals = </code>.*/
  private void checkTypeEquals() throws Exception
  {
    // Obtenemos los tipos de los dos argumentos del igual = :
    int type1 = types[ dataPosition - 1 ];
    int type2 = types[ dataPosition ];

    // Comprobamos el tipo de los argumentos: los dos tipos deben ser iguales o uno debe ser subtipo o  supertipo del otro:
    int commonType = conformTo( type1, type2 );
    // Obtenemos la información de la ambiguedad:
    boolean b1 = isAmbiguous( ambiguous[ dataPosition - 1 ] );
    boolean b2 = isAmbiguous( ambiguous[ dataPosition ] );

    // When both operands are ambiguous, the first conformTo result is discarded. Both sides are
    // always widened to Set(T) and compared as sets, so two ambiguous roles are compared as two
    // sets.
    if ( b1 && b2 )
    // Si los dos son ambiguos:
    {
      ambiguous[ dataPosition ] = false;
      ambiguous[ dataPosition - 1 ] = false;

      // setType returns the database index of Set with this single element type. The one-element
      // array is the element list it expects.
      int[] elements1 = new int[ 1 ];
      elements1[ 0 ] = type1;
      type1 = setType( "Set", elements1, null );

      int[] elements2 = new int[ 1 ];
      elements2[ 0 ] = type2;
      type2 = setType( "Set", elements2, null );

      // Intentamos buscar un tipo común entre los dos tipos ambiguos:
      commonType = conformTo( type1, type2 );

      // Si no existe ninguno entonces hemos encontrado una discordancia:
      if ( commonType == -1 )
      {
        throw new Exception( "Bad type:the types of the two arguments in a '=' statement must be the same or must be a subtype or supertype of the other" );
      }
    }
    else
    {
      // Si uno de ellos es ambiguo ampliamos su tipo a Set(tipo):
      if ( commonType == -1 )
      {
        // Eliminamos la ambiguedad:
        if ( b1 )
        {
          ambiguous[ dataPosition - 1 ] = false;

          int[] elements1 = new int[ 1 ];
          elements1[ 0 ] = type1;
          type1 = setType( "Set", elements1, null );
        }

        // Eliminamos la ambiguedad:
        if ( b2 )
        {
          ambiguous[ dataPosition ] = false;

          int[] elements2 = new int[ 1 ];
          elements2[ 0 ] = type2;
          type2 = setType( "Set", elements2, null );
        }

        // If neither side was ambiguous, the types are unchanged, so this repeats the failed
        // lookup and throws. An ambiguous side of type T has become Set(T), so a Person compared
        // with a Set(Person) gets a second chance.
        commonType = conformTo( type1, type2 );
        if ( commonType == -1 )
        {
          throw new Exception( "Bad type:the types of the two arguments in a '=' statement must be the same or must be a subtype or supertype of the other" );
        }
      }
    }
    // Asignamos el tipo Boolean resultado de la operación =. El dominio no cambia.
    // The Boolean result is never a 0..1 value, and the slot above it is free again.
    ambiguous[ dataPosition - 1 ] = false;
    ambiguous[ dataPosition ] = false;
    dataPosition--;
    // Both operands are replaced by one Boolean (code 1) in the lower slot. For example, with
    // dataPosition 4 the result lands in slot 3 and the stack shrinks by one.
    types[ dataPosition ] = 1;
  }

  /** Método que comprueba los tipos del árbol para una operación <code>Distinct <></code>.*/
  private void checkTypeDistinct() throws Exception
  {
    // Obtenemos los tipos de los dos argumentos del distinto <> :
    int type1 = types[ dataPosition - 1 ];
    int type2 = types[ dataPosition ];

    // Comprobamos el tipo de los argumentos: los dos tipos deben ser iguales o uno debe ser subtipo o  supertipo del otro:
    int commonType = conformTo( type1, type2 );
    // Obtenemos la información de la ambiguedad:
    boolean b1 = isAmbiguous( ambiguous[ dataPosition - 1 ] );
    boolean b2 = isAmbiguous( ambiguous[ dataPosition ] );

    // Same widening rule as '=': both ambiguous operands become sets, and a single ambiguous one
    // is widened only if the plain types do not conform.
    if ( b1 && b2 )
    // Si los dos son ambiguos:
    {
      ambiguous[ dataPosition ] = false;
      ambiguous[ dataPosition - 1 ] = false;

      int[] elements1 = new int[ 1 ];
      elements1[ 0 ] = type1;
      type1 = setType( "Set", elements1, null );

      int[] elements2 = new int[ 1 ];
      elements2[ 0 ] = type2;
      type2 = setType( "Set", elements2, null );

      // Intentamos buscar un tipo común entre los dos tipos ambiguos:
      commonType = conformTo( type1, type2 );

      // Si no existe ninguno entonces hemos encontrado una discordancia:
      if ( commonType == -1 )
      {
        throw new Exception( "Bad type:the types of the two arguments " + 
                             "in a '<>' statement must be the same or must be " + "a subtype or supertype of the other" );
      }
    }
    else
    {
      // Si uno de ellos es ambiguo ampliamos su tipo a Set(tipo):
      if ( commonType == -1 )
      {
        // Eliminamos la ambiguedad:
        if ( b1 )
        {
          ambiguous[ dataPosition - 1 ] = false;

          int[] elements1 = new int[ 1 ];
          elements1[ 0 ] = type1;
          type1 = setType( "Set", elements1, null );
        }

        // Eliminamos la ambiguedad:
        if ( b2 )
        {
          ambiguous[ dataPosition ] = false;

          int[] elements2 = new int[ 1 ];
          elements2[ 0 ] = type2;
          type2 = setType( "Set", elements2, null );
        }

        // If nothing was widened, this lookup fails again and the '<>' is rejected.
        commonType = conformTo( type1, type2 );
        if ( commonType == -1 )
        {
          throw new Exception( "Bad type:the types of the two arguments in a '<>' statement must be the same or must be a subtype or supertype of the other" );
        }
      }
    }
    // Asignamos el tipo Boolean resultado de la operación <>. El dominio no cambia.
    ambiguous[ dataPosition - 1 ] = false;
    ambiguous[ dataPosition ] = false;
    dataPosition--;
    types[ dataPosition ] = 1;
  }

  /** Método que comprueba los tipos del árbol para una operación <code>Mayor que ></code>.*/
  private void checkTypeMayor() throws Exception
  {
    // Obtenemos los tipos de los dos argumentos:
    int type1 = types[ dataPosition - 1 ];
    int type2 = types[ dataPosition ];
    // Ambiguity is cleared before the test, so an ambiguous role is compared as one value and
    // never widened. Only codes 0 and 3, Integer and Real, pass, and the result is Boolean.
    ambiguous[ dataPosition - 1 ] = false;
    ambiguous[ dataPosition ] = false;

    if (  ( type1 == integer || type1 == Real )
         && ( type2 == integer || type2 == Real )
    )
    {
      dataPosition--;
      types[ dataPosition ] = 1;
    }
    else
    {
      throw new Exception( "Bad type:the types of the two arguments in a '>' statement must be Integer or Real" );
    }
  }

  /** Método que comprueba los tipos del árbol para una operación <code>Menor que < </code>.*/
  private void checkTypeLess() throws Exception
  {
    // Obtenemos los tipos de los dos argumentos:
    int type1 = types[ dataPosition - 1 ];
    // Same rule as '>': numeric operands only, ambiguity dropped, Boolean result.
    int type2 = types[ dataPosition ];
    ambiguous[ dataPosition - 1 ] = false;
    ambiguous[ dataPosition ] = false;

    if (  ( type1 == integer || type1 == Real )
         && ( type2 == integer || type2 == Real )
    )
    {
      dataPosition--;
      types[ dataPosition ] = 1;
    }
    else
    {
      throw new Exception( "Bad type:the types of the two arguments in a '<' statement must be Integer or Real" );
    }
  }

  /** Método que comprueba los tipos del árbol para una operación <code>Mayor o igual que >=</code>.*/
  private void checkTypeMayorOrEquals() throws Exception
  {
    // Obtenemos los tipos de los dos argumentos:
    int type1 = types[ dataPosition - 1 ];
    // Same rule as '>': numeric operands only, ambiguity dropped, Boolean result.
    int type2 = types[ dataPosition ];
    ambiguous[ dataPosition - 1 ] = false;
    ambiguous[ dataPosition ] = false;

    if (  ( type1 == integer || type1 == Real )
         && ( type2 == integer || type2 == Real )
    )
    {
      dataPosition--;
      types[ dataPosition ] = 1;
    }
    else
    {
      throw new Exception( "Bad type:the types of the two arguments in a '>=' statement must be Integer or Real" );
    }
  }

  /** Método que comprueba los tipos del árbol para una operación <code>Menor o igual que <= </code>.*/
  private void checkTypeLessOrEquals() throws Exception
  {
    // Obtenemos los tipos de los dos argumentos:
    int type1 = types[ dataPosition - 1 ];
    // Same rule as '>': numeric operands only, ambiguity dropped, Boolean result.
    int type2 = types[ dataPosition ];
    ambiguous[ dataPosition - 1 ] = false;
    ambiguous[ dataPosition ] = false;

    if (  ( type1 == integer || type1 == Real )
         && ( type2 == integer || type2 == Real )
    )
    {
      dataPosition--;
      types[ dataPosition ] = 1;
    }
    else
    {
      throw new Exception( "Bad type:the types of the two arguments in a '<=' statement must be Integer or Real" );
    }
  }

  /** Método que comprueba los tipos del árbol para una operación de acceso a un atributo.*/
  private void checkTypeAttribute() throws Exception
  {
    // Obtenemos el nombre del atributo:
    Object[] info = position.getInfoOperation();
    // Obtenemos el tipo del argumento:
    int initialType = types[ dataPosition ];

    // Comprobamos que sea un objeto.
    if ( initialType < 0 )
    {
      // Negative types are OclType, which has no attributes.
      throw new Exception( "Bad type: " +
        "In the operation of access to an attribute, " +
        "the type of the argument must be an object or a collection of objects" );
    }

    String typeAttribute = null;

    // Se comprueba si el tipo inicial es una colección.
    String nameType = null;
    int type;
    boolean isCollection;
    // Comproba si el tipo es una colección.
    if ( initialType >= otherStart )
    {
      // El tipo proporcionado és el identificador que identifica a un tipo de la base de datos de tipos.
      Vector vType = (Vector) dataBaseTypes.get( initialType );
      // Se obtiene el nombre.
      nameType = (String) vType.get( 0 );
      // Types from otherStart on are Vectors holding the collection name at 0 and the element type
      // at 1.
      isCollection = true;

      // El acceso a un atributo con el nombre del tipo tuple no está permitido.
      if ( nameType.equals( "Tuple" ) ) {
        throw new Exception( "Bad type: A Tuple is not a valid argument before '.'" );
      }

      // Se obtiene el identificador del tipo contenido.
      type = ( (Integer) vType.get( 1 ) ).intValue();

      // Se debe comprobar que no sea otra colección.
      if ( type >= otherStart )
      {
        // Only one level of collection is accepted, so Set(Set(Person)).attr is rejected.
        throw new Exception( "Bad type: A collection of collections is not a valid argument before '.'" );
      }

      // Se comprueba que el tipo contenido sea un objeto (no uno de los primitivos(Integer,Boolean,String,Real)).
      if ( type <= 3 || type >= enumStart )
      {
        // Object types lie from 4 up to enumStart - 1. Codes 0 to 3 are Integer, Boolean, String
        // and Real, and from enumStart on come enumerations and then collections.
        throw new Exception( "Bad type: " +
          "In the operation of access to an attribute, " +
          "the type of the argument must be an object or a collection of objects" );
      }
    }
    else
    {
      // El tipo no es una colección.
      type = initialType;
      isCollection = false;
      // Se comprueba que sea un objeto.
      if ( type <= 3 || type >= enumStart )
      {
        throw new Exception( "Bad type: " +
          "In the operation of access to an attribute, " +
          "the type of the argument must be an object or a collection of objects" );
      }
    }

    // Se obtiene el nombre del atributo:
    String nameAttribute = (String) info[ 0 ];

    // Se obtiene el índice de la clase del atributo:

    int indexClass = ( (Integer) dataBaseTypes.get( type ) ).intValue();

    // Se obtiene el tipo.
    Object[] vAttribute = (Object[]) state.getAAttributeNameList()[ indexClass ];
    // For an object type, the database entry is the class index into the state's per-class
    // attribute name and type lists, which run in parallel.
    Object[] vAttributeType = (Object[]) state.getAAttributeTypeList()[ indexClass ];
    for (int i = 0; i < vAttribute.length; i++ )
    {
      // The first attribute with a matching name wins.
      if ( ( (String) vAttribute[ i ] ).equals( nameAttribute ) )
      {
        typeAttribute = (String) vAttributeType[ i ];
        break;
      }
    }

    // Si no se ha encontrado el tipo,
    // significa que no existe un atributo con este nombre.
    if ( typeAttribute == null )
    {
      throw new Exception( "Bad type: There is not any attribute named '" + nameAttribute + 
        "' in the class " + state.getAClassList()[ indexClass ] );
    }

    // Se asigna el tipo.
    if ( isCollection )
    {
      // Navigating from a Set or Bag gives a Bag, since several objects may share a value; for
      // example, Set(Person).age is Bag(Integer). From a Sequence or OrderedSet it gives a
      // Sequence, keeping the order.
      ambiguous[ dataPosition ] = false;

      if ( typeAttribute.equals( "Integer" ) )
      {
        int[] elements = new int[ 1 ];
        elements[ 0 ] = 0;
        if ( nameType.equals( "Set" ) || nameType.equals( "Bag" ) )
        {
          types[ dataPosition ] = setType( "Bag", elements, null );
        }
        else
        {
          // Sequence u OrderedSet.
          types[ dataPosition ] = setType( "Sequence", elements, null );
        }
      }
      else if ( typeAttribute.equals( "Boolean" ) )
      {
        int[] elements = new int[ 1 ];
        elements[ 0 ] = 1;
        if ( nameType.equals( "Set" ) || nameType.equals( "Bag" ) )
        {
          types[ dataPosition ] = setType( "Bag", elements, null );
        }
        else
        {
          // Sequence u OrderedSet.
          types[ dataPosition ] = setType( "Sequence", elements, null );
        }
      }
      else if ( typeAttribute.equals( "String" ) )
      {
        int[] elements = new int[ 1 ];
        elements[ 0 ] = 2;
        if ( nameType.equals( "Set" ) || nameType.equals( "Bag" ) )
        {
          types[ dataPosition ] = setType( "Bag", elements, null );
        }
        else
        {
          // Sequence u OrderedSet.
          types[ dataPosition ] = setType( "Sequence", elements, null );
        }
      }
      else
      {
        // Se busca el índice del tipo a la base de datos.
        int[] elements = new int[ 1 ];
        // Any other attribute type is looked up in dataBaseTypes by its name string.
        elements[ 0 ] = dataBaseTypes.indexOf( typeAttribute );
        if ( nameType.equals( "Set" ) || nameType.equals( "Bag" ) )
        {
          types[ dataPosition ] = setType( "Bag", elements, null );
        }
        else
        {
          // Sequence u OrderedSet.
          types[ dataPosition ] = setType( "Sequence", elements, null );
        }
      }
    }
    else
    {
      // A single object yields the attribute type itself: 0 Integer, 1 Boolean, 2 String.
      if ( typeAttribute.equals( "Integer" ) )
      {
        types[ dataPosition ] = integer;
      }
      else
      if ( typeAttribute.equals( "Boolean" ) )
      {
        types[ dataPosition ] = 1;
      }
      else
      if ( typeAttribute.equals( "String" ) )
      {
        types[ dataPosition ] = 2;
      }
      else
      {
        // Se busca el índice del tipo a la base de datos.
        types[ dataPosition ] = dataBaseTypes.indexOf( typeAttribute );
      }
    }
  }

  /** Método que comprueba los tipos del árbol para una operación de acceso a un rol.*/
  private void checkTypeRole() throws Exception
  {
    // Obtenemos el nombre del rol:
    Object[] info = position.getInfoOperation();
    // Obtenemos el tipo del argumento:
    int initialType = types[ dataPosition ];

    // Comprobamos que sea un objeto.
    if ( initialType < 0 )
    {
      // Negative types are OclType, which has no roles.
      throw new Exception( "Bad type: " +
        "In the operation of access to a role, " +
        "the type of the argument must be an Object or a collection of objects" );
    }

    // El dominio asociado a un rol es falso.
    domain[ dataPosition ] = Boolean.FALSE;

    // Se comprueba si el tipo inicial es una colección.
    String nameType = null;
    int type;
    boolean isCollection;
    // Comproba si el tipo es una colección.
    if ( initialType >= otherStart )
    {
      // El tipo proporcionado és el identificador que identifica a un tipo de la base de datos de tipos.
      Vector vType = (Vector) dataBaseTypes.get( initialType );
      // Se obtiene el nombre.
      nameType = (String) vType.get( 0 );
      isCollection = true;

      // El acceso a un rol con el nombre del tipo tuple no está permitido.
      if ( nameType.equals( "Tuple" ) ) {
        throw new Exception( "Bad type: A Tuple is not a valid argument before '.'" );
      }

      // Se obtiene el identificador del tipo contenido.
      type = ( (Integer) vType.get( 1 ) ).intValue();

      // Se debe comprobar que no sea otra colección.
      if ( type >= otherStart )
      {
        throw new Exception( "Bad type: A collection of collections is not a valid argument before '.'" );
      }

      // Se comprueba que el tipo contenido sea un objeto (no uno de los primitivos(Integer,Boolean,String,Real)).
      if ( type <= 3 || type >= enumStart )
      {
        throw new Exception( "Bad type: " +
          "In the operation of access to a role, " +
          "the type of the argument must be an object or a collection of objects" );
      }
    }
    else
    {
      // El tipo no es una colección.
      type = initialType;
      isCollection = false;
      // Se comprueba que sea un objeto.
      if ( type <= 3 || type >= enumStart )
      {
        throw new Exception( "Bad type: " +
          "In the operation of access to a role, " +
          "the type of the argument must be an object or a collection of objects" );
      }
    }

    // Se obtiene el nombre del rol:
    String nameRole = (String) info[ 0 ];

    // Se obtiene el índice de la clase:
    int indexClass = ( (Integer) dataBaseTypes.get( type ) ).intValue();

    // Se obtiene el índice del rol.
    int indexRole = -1;
    // Role names are searched in order, and the first match gives the index passed to
    // navigateTypeComplex.
    Object[] vRoles = (Object[]) state.getARolesList()[ indexClass ];
    for (int i = 0; i < vRoles.length; i++ )
    {
      if ( ( (String) vRoles[ i ] ).equals( nameRole ) )
      {
        indexRole = i;
        break;
      }
    }

    // Si no se ha encontrado el rol,
    // significa que no existe un rol con este nombre.
    if ( indexRole == -1 )
    {
      throw new Exception( "Bad type: There is not any role named '" + nameRole + "' associated with " +
        "the class " + state.getAClassList()[ indexClass ] );
    }

    // Se obtiene la clase del rol y su multiplicidad.
    int[] navigateInfo = navigateTypeComplex( indexClass, indexRole );
    // Se obtiene el índice del tipo de la clase del rol.
    int typeElement = dataBaseTypes.indexOf( new Integer( navigateInfo[ 0 ] ) );
    // Se obtiene la multiplicidad.
    int kindOfMultiplicity = navigateInfo[ 1 ];

    // navigateTypeComplex gives the target class index in slot 0 and the multiplicity kind in slot
    // 1. The class index is mapped to its database type before use.
    int[] elements = new int[ 1 ];
    elements[ 0 ] = typeElement;
    // Se asigna el tipo.
    if ( isCollection )
    {
      // From a collection, the multiplicity is ignored: Set or Bag gives Bag, and Sequence or
      // OrderedSet gives Sequence.
      if ( nameType.equals( "Set" ) || nameType.equals( "Bag" ) )
      {
        types[ dataPosition ] = setType( "Bag", elements, null );
      }
      else
      {
        // Sequence u OrderedSet.
        types[ dataPosition ] = setType( "Sequence", elements, null );
      }
    }
    else if ( kindOfMultiplicity == 1 ) // Es una función.
    {
      // Kind 1 yields one object, kind 2 one object flagged ambiguous so that '=', '<>' or '-' may
      // later widen it to Set, and any other kind a Set of the target class.
      types[ dataPosition ] = typeElement;
    }
    else if ( kindOfMultiplicity == 2 ) // Es ambiguo.
    {
      // Se le asigna la ambiguedad del operador.
      ambiguous[ dataPosition ] = true;

      types[ dataPosition ] = typeElement;
    }
    else // Es una relación.
    {
      types[ dataPosition ] = setType( "Set", elements, null );
    }
  }

  /** Método que comprueba los tipos del árbol para una operación <code>Not</code>.*/
  private void checkTypeNot() throws Exception
  {
    // Obtenemos los tipos del argumento:
    int type = types[ dataPosition ];

    // Se elimina la ambiguedad:
    ambiguous[ dataPosition ] = false;

    // Comprobamos el tipo del argumento: debe ser uno.
    if ( type != 1 )
    {
      // The Boolean stays in its slot, so 'not' needs no pop and no type write.
      throw new Exception( "Bad type: The type of the argument in a 'not' expression must be Boolean" );
    }
  }

  /** Método que comprueba los tipos del árbol para una operación <code>Implies -> </code>.*/
  private void checkTypeImplies() throws Exception
  {
    // Obtenemos los tipos de los dos argumentos del implies:
    int type1 = types[ dataPosition - 1 ];
    int type2 = types[ dataPosition ];
    // Eliminamos la ambiguedad:
    ambiguous[ dataPosition - 1 ] = false;
    // Both operands must be Boolean (1). The lower slot already holds Boolean, so popping the top
    // is enough to leave the result.
    ambiguous[ dataPosition ] = false;

    // Comprobamos el tipo de los argumentos: los dos tipos deben ser uno.
    if ( type1 != 1 )
    {
      throw new Exception( "Bad type: The type of the first argument in a 'implies' expression must be Boolean" );
    }

    if ( type2 != 1 )
    {
      throw new Exception( "Bad type: The type of the second argument in a 'implies' expression must be Boolean" );
    }

    // El resultado de la operación IMPLIES conserva el tipo Boolean del primer argumento.
    // El dominio no cambia.
    dataPosition--;
  }

  /** Método que comprueba los tipos del árbol para una operación <code>Xor</code>.*/
  private void checkTypeXor() throws Exception
  {
    // Obtenemos los tipos de los dos argumentos del XOR:
    int type1 = types[ dataPosition - 1 ];
    int type2 = types[ dataPosition ];
    // Eliminamos la ambiguedad:
    ambiguous[ dataPosition - 1 ] = false;
    // Same rule as 'implies': two Booleans in, and the lower Boolean slot is kept as the result.
    ambiguous[ dataPosition ] = false;

    // Comprobamos el tipo de los argumentos: los dos tipos deben ser uno.
    if ( type1 != 1 )
    {
      throw new Exception( "Bad type: The type of the first argument in a 'xor' expression must be Boolean" );
    }

    if ( type2 != 1 )
    {
      throw new Exception( "Bad type: The type of the second argument in a 'xor' expression must be Boolean" );
    }

    // El resultado de la operación XOR conserva el tipo Boolean del primer argumento.
    // El dominio no cambia.
    dataPosition--;
  }

  /** Método que comprueba los tipos del árbol para una operación <code>Or</code>.*/
  private void checkTypeOr() throws Exception
  {
    // Obtenemos los tipos de los dos argumentos del OR:
    int type1 = types[ dataPosition - 1 ];
    int type2 = types[ dataPosition ];
    // Eliminamos la ambiguedad:
    ambiguous[ dataPosition - 1 ] = false;
    // Same rule as 'implies': two Booleans in, and the lower Boolean slot is kept as the result.
    ambiguous[ dataPosition ] = false;

    // Comprobamos el tipo de los argumentos: los dos tipos deben ser uno.
    if ( type1 != 1 )
    {
      throw new Exception( "Bad type: The type of the first argument in a 'or' expression must be Boolean" );
    }

    if ( type2 != 1 )
    {
      throw new Exception( "Bad type: The type of the second argument in a 'or' expression must be Boolean" );
    }

    // El resultado de la operación OR conserva el tipo Boolean del primer argumento.
    // El dominio no cambia.
    dataPosition--;
  }

  /** Método que comprueba los tipos del árbol para una operación <code>And</code>.*/
  private void checkTypeAnd() throws Exception
  {
    // Obtenemos los tipos de los dos argumentos del AND:
    int type1 = types[ dataPosition - 1 ];
    int type2 = types[ dataPosition ];
    // Eliminamos la ambiguedad:
    ambiguous[ dataPosition - 1 ] = false;
    // Same rule as 'implies': two Booleans in, and the lower Boolean slot is kept as the result.
    ambiguous[ dataPosition ] = false;

    // Comprobamos el tipo de los argumentos: los dos tipos deben ser uno.
    if ( type1 != 1 )
    {
      throw new Exception( "Bad type: The type of the first argument in a 'and' expression must be Boolean" );
    }

    if ( type2 != 1 )
    {
      throw new Exception( "Bad type: The type of the second argument in a 'amd' expression must be Boolean" );
    }

    // El resultado de la operación AND conserva el tipo Boolean del primer argumento.
    // El dominio no cambia.
    dataPosition--;
  }

  /** Método que comprueba los tipos del árbol para una operación <code>-</code> con un único argumento.*/
  private void checkTypeUnaryMinus() throws Exception
  {
    // Obtenemos el tipo del argumento:
    int type = types[ dataPosition ];
    // Eliminamos la ambiguedad:
    ambiguous[ dataPosition ] = false;

    // Comprobamos el tipo del argumento: el tipo debe ser Integer o Real.
    if ( !( type == integer || type == Real ) )
    {
      // Unary minus keeps the operand's slot and type, so nothing is pushed or popped.
      throw new Exception( "Bad type: the type of the arguments in a 'unary minus' expression must be Integer or Real" );
    }
    // El dominio no cambia.
  }

  /** Método que comprueba los tipos del árbol para una operación <code>+</code>.*/
  private void checkTypeMore() throws Exception
  {
    // Obtenemos los tipos de los dos argumentos del +:
    int type1 = types[ dataPosition - 1 ];
    int type2 = types[ dataPosition ];

    // Eliminamos la ambiguedad:
    ambiguous[ dataPosition - 1 ] = false;
    ambiguous[ dataPosition ] = false;

    // Comprobamos el tipo del argumento 1: el argumento debe ser Integer o Real.
    if ( type1 == integer || type1 == Real )
    {
      // Comprobamos el tipo del argumento 2: el argumento debe ser Integer o Real.
      if ( type2 != integer && type2 != Real )
      {
        throw new Exception( "Bad type: The type of the second argument in a '+' expression must be Integer or Real" );
      }
    }
    else
    {
      throw new Exception( "Bad type: The type of the first argument in a '+' expression must be Integer or Real" );
    }

    // The result is Integer only when both operands are Integer: 2 + 3 is Integer, while 2 + 1.5
    // is Real (3).
    dataPosition--;
    // El resultado puede ser un integer si los dos argumentos eran integer o un float si alguno era float
    if ( type1 == integer && type2 == integer )
    {
      types[ dataPosition ] = integer;
    }
    else
    {
      types[ dataPosition ] = Real;
    }
    // El dominio no cambia.
  }

  /** Método que comprueba los tipos del árbol para una operación <code>-</code>(Resta).*/
  private void checkTypeMinus() throws Exception
  {
    // Obtenemos los tipos de los dos argumentos del -:
    int type1 = types[ dataPosition - 1 ];
    int type2 = types[ dataPosition ];

    // Comprobamos el tipo del argumento: el argumento debe ser Integer o Real o ser un Set(T).
    if ( type1 < 0 )
    {
      throw new Exception( "Bad type: The type of the first argument in a '-' operation must be Integer or Real or must be Set(T)" );
    }

    if ( type2 < 0 )
    {
      throw new Exception( "Bad type: The type of the second argument in a '-' operation must be Integer or Real or must be Set(T)" );
    }

    // areNumbers stays false on every set path, so those paths take the common type from conformTo
    // as the result.
    boolean areNumbers = false;
    // Se intenta buscar el tipo conjunto más grande entre los dos argumentos.
    int commonType = conformTo( type1, type2 );

    // Si no se encuentra el tipo
    if ( commonType == -1 )
    {
      // Se eliminan las posibles ambiguedades.
      if ( isAmbiguous( ambiguous[ dataPosition - 1 ] ) )
      {
        // Ambiguous operands are widened to Set(T) only when the plain types do not conform. For
        // example, Person minus Set(Person) is retried as Set(Person) minus Set(Person).
        ambiguous[ dataPosition - 1 ] = false;

        int[] elements = new int[ 1 ];
        elements[ 0 ] = type1;
        type1 = setType( "Set", elements, null );
      }
      if ( isAmbiguous( ambiguous[ dataPosition ] ) )
      {
        ambiguous[ dataPosition ] = false;

        int[] elements = new int[ 1 ];
        elements[ 0 ] = type2;
        type2 = setType( "Set", elements, null );
      }

      // Se vuelve a buscar el tipo conjunto más grande.
      commonType = conformTo( type1, type2 );
      // Si no se encuentra  el tipo.
      if ( commonType == -1 )
      {
        // Entonces hemos encontrado una caso no permitido: los dos tipos no se pueden restar.
        throw new Exception( "Bad type: The type of the two arguments in a '-' operation must be Integer or Real or must be Set(T)" );
      }
    }
    else
    {
      // Quitamos la ambiguedad.
      ambiguous[ dataPosition - 1 ] = false;
      ambiguous[ dataPosition ] = false;

      // En el caso que no sean Integer o Real.
      if ( !( type1 == integer || type1 == Real ) )
      {
        // A non-numeric operand must be a collection named Set. Types below otherStart are not
        // Vectors, so they are rejected before the cast.
        Object oType1 = dataBaseTypes.get( type1 );
        if ( type1 < otherStart )
        {
          throw new Exception( "Bad type: The type of the two arguments in a '-' operation must be Integer or Real or must be Set(T)" );
        }
        String nameType1 = (String) ( (Vector) oType1 ).get( 0 );

        if ( !nameType1.equals( "Set" ) ) // Se debe comprobar que sea una colección Set(T).
        {
          throw new Exception( "Bad type: The type of the two arguments in a '-' operation must be Integer or Real or must be Set(T)" );
        }
      }
      else
      {
        areNumbers = true;
      }
    }

    // Two numbers give Integer only when both are Integer, otherwise Real (3).
    dataPosition--;
    // Si los dos eran  integers entonces el resultado es integer.
    if ( areNumbers )
    {
      if ( type1 == integer && type2 == integer )
      {
        types[ dataPosition ] = integer;
      }
      else
      // Si alguno era float entonces el resultado es float.
      {
        types[ dataPosition ] = Real;
      }
    }
    else
    // Es la diferencia de dos conjuntos.
    {
      // For set difference, the result is the common type returned by conformTo.
      types[ dataPosition ] = commonType;
    }
    // El resultado no es ambiguo.
    ambiguous[ dataPosition ] = false;
    // El dominio no cambia.
  }

  /** Método que comprueba los tipos del árbol para una operación <code>*</code>.*/
  private void checkTypeMultiplication() throws Exception
  {
    // Obtenemos los tipos de los dos argumentos del *:
    int type1 = types[ dataPosition - 1 ];
    int type2 = types[ dataPosition ];
    // Eliminamos la ambiguedad:
    ambiguous[ dataPosition - 1 ] = false;
    ambiguous[ dataPosition ] = false;

    // Comprobamos el tipo del argumento 1: el argumento debe ser Integer o Real.
    if ( type1 == integer || type1 == Real )
    {
      // Comprobamos el tipo del argumento 2: el argumento debe ser Integer o Real.
      if ( type2 != integer && type2 != Real )
      {
        throw new Exception( "Bad type: The type of the second argument in a '*' expression must be Integer or Real" );
      }
    }
    else
    {
      throw new Exception( "Bad type: The type of the first argument in a '*' expression must be Integer or Real" );
    }

    // The result is Integer only when both operands are Integer: 2 * 3 is Integer, while 2 * 1.5
    // is Real (3).
    dataPosition--;
    // El resultado puede ser un integer si los dos argumentos eran integer o un float si alguno era float
    if ( type1 == integer && type2 == integer )
    {
      types[ dataPosition ] = integer;
    }
    else
    {
      types[ dataPosition ] = Real;
    }
    // El dominio no cambia.
  }

  /** Método que comprueba los tipos del árbol para una operación <code>/</code>.*/
  private void checkTypeDivision() throws Exception
  {
    // Obtenemos los tipos de los dos argumentos del /:
    int type1 = types[ dataPosition - 1 ];
    int type2 = types[ dataPosition ];
    // Eliminamos la ambiguedad:
    ambiguous[ dataPosition - 1 ] = false;
    ambiguous[ dataPosition ] = false;

    // Comprobamos el tipo del argumento 1: el argumento debe ser Integer o Real.
    if ( type1 == integer || type1 == Real )
    {
      // Comprobamos el tipo del argumento 2: el argumento debe ser Integer o Real.
      if ( type2 != integer && type2 != Real )
      {
        throw new Exception( "Bad type: The type of the second argument in a '/' expression must be Integer or Real" );
      }
    }
    else
    {
      throw new Exception( "Bad type: The type of the first argument in a '/' expression must be Integer or Real" );
    }

    // Division always gives Real, even for 4 / 2.
    dataPosition--;
    // Sempre és un float el resultat.
    types[ dataPosition ] = Real;
    // El dominio no cambia.
  }

// Type-checking routines of the Evaluator for arithmetic, string and collection operations.

    /**
     * Types 'mod'. Integer mod Integer gives Integer. A Set, Bag, Sequence or OrderedSet of
     * Integer mod Integer gives a Bag or Sequence of Integer.
     */
    private void checkTypeModulus() throws Exception {
        // operator mod
        // arg1 and arg2 must be of type Integer

        int  type1,type2;

        type1=types[dataPosition - 1];
        type2=types[dataPosition];
        ambiguous[dataPosition - 1]=false;
        ambiguous[dataPosition]=false;
        // Two operands are popped and the result goes into the first one's slot. The flags are
        // cleared before any check, so they stay cleared even when an exception is thrown.
        dataPosition--;

        // A plain Integer first argument needs no write, because its slot already holds 0, the
        // result type.
        if (type1 != integer) {
            // type1 can be a Sequence(Integer), Bag(Integer), Set(Integer), OrderedSet(Integer)
            if (type1 < otherStart) {
                throw new Exception("Bad type: The type of the first argument in a 'mod' expression must be Integer");
            }

            // look up the collection type
            Vector vType1 = (Vector)dataBaseTypes.get(type1);

            // vType1.get(0) is the names of the collection
            String nameType1 = (String) vType1.get(0);
            if (nameType1==sTuple) {
                throw new Exception("Bad type: The type of the first argument in a 'mod' expression cannot be a Tuple");
            }
            int baseType1 = (Integer) vType1.get(1);

            if (baseType1 == integer) {
                // Set and Bag map to Bag because applying mod element by element can repeat
                // values: Set{1, 4} mod 3 yields 1 twice. Any other kind, OrderedSet included,
                // maps to Sequence.
                if (nameType1 == sSet || nameType1 == sBag) {
                    int[] elements = new int[1];
                    elements[0]=integer;
                    types[dataPosition]=setType("Bag", elements, null);
                } else {
                    int[] elements = new int[1];
                    elements[0]=integer;
                    types[dataPosition]=setType("Sequence", elements, null);
                }
            } else {
                throw new Exception("Bad type: The type of the first argument in a 'mod' expression must be Integer");
            }
        }

        // The second argument must be a plain Integer, even when the first argument is a
        // collection.
        if (type2 != integer) {// type2 must be Integer
            throw new Exception("Bad type: The type of the second argument in a 'mod' expression must be Integer");
        }

    } // end checkTypeModulus



    /**
     * Types 'div' with the same rules as 'mod'.
     */
    private void checkTypeIntegerDivision() throws Exception {
        // operator Integer division ('div')
        // arg1 and arg2 must be of type Integer

        int  type1,type2;

        type1=types[dataPosition - 1];
        type2=types[dataPosition];
        ambiguous[dataPosition - 1]=false;
        ambiguous[dataPosition]=false;
        // As in mod, two operands become one result in the lower slot.
        dataPosition--;

        if (type1 != integer) {
            // type1 can be a Sequence(Integer), Bag(Integer), Set(Integer), OrderedSet(Integer)
            if (type1 < otherStart) {
                throw new Exception("Bad type: The type of the first argument in a 'integer division' expression must be Integer");
            }

            // look up the collection type
            Vector vType1 = (Vector)dataBaseTypes.get(type1);

            // vType1.get(0) is the names of the collection
            String nameType1 = (String) vType1.get(0);
            if (nameType1==sTuple) {
                throw new Exception("Bad type: The type of the first argument in a 'integer division' expression cannot be a Tuple");
            }
            int baseType1 = (Integer) vType1.get(1);

            // Only Integer elements are accepted. The result keeps Integer elements, as a Bag for
            // Set or Bag and as a Sequence otherwise.
            if (baseType1 == integer) {
                if (nameType1 == sSet || nameType1 == sBag) {
                    int[] elements = new int[1];
                    elements[0]=integer;
                    types[dataPosition]=setType("Bag", elements, null);
                } else {
                    int[] elements = new int[1];
                    elements[0]=integer;
                    types[dataPosition]=setType("Sequence", elements, null);
                }
            } else {
                throw new Exception("Bad type: The type of the first argument in a 'integer division' expression must be Integer");
            }
        }

        if (type2 != integer) {// type2 must be Integer
            throw new Exception("Bad type: The type of the second argument in a 'integer division' expression must be Integer");
        }

    } // end checkTypeIntegerDivision



    /**
     * Types 'abs' on the top entry. The stack depth does not change.
     */
    private void checkTypeAbsoluteValue() throws Exception {
        // operator abs
        // arg must be of type Integer or Real

        int  type=types[dataPosition];
        ambiguous[dataPosition]=false;

        // Integer and Real pass unchanged, since abs keeps the argument's type.
        if (type == integer || type == Real)
            return; // correct!

        // type can be Integer or Real or ...
        if (type < otherStart) {
            throw new Exception("Bad type: The type of the argument in an 'abs' expression must be Integer or Real");
        }

        // look up the collection type
        Vector vType = (Vector)dataBaseTypes.get(type);

        // vType.get(0) is the names of the collection
        String nameC = (String) vType.get(0);
        if (nameC==sTuple) {
            throw new Exception("Bad type: The type of the argument in an 'abs' expression cannot be a Tuple");
        }
        int baseType = (Integer) vType.get(1);

        // The element type is kept, so Set(Real) becomes Bag(Real) and Sequence(Integer) stays
        // Sequence(Integer).
        if (baseType == integer || baseType == Real) {
            int[] elements = new int[1];
            elements[0]=baseType;
            if (nameC == sSet || nameC == sBag) {
                types[dataPosition] = setType("Bag", elements, null);
            } else {
                types[dataPosition] = setType("Sequence", elements, null);
            }
        } else {
            throw new Exception("Bad type: The type of the argument in an 'abs' expression must be Integer or Real");
        }

    } // end checkTypeAbsoluteValue



    /**
     * Types 'max'. The second argument must be a scalar number; the first may also be a collection
     * of numbers.
     */
    private void checkTypeMaximun() throws Exception {
        // operator max
        // arg1 and arg2 must be of type Integer or Real

        int  type1,type2;

        type1=types[dataPosition - 1];
        type2=types[dataPosition];
        ambiguous[dataPosition - 1]=false;
        ambiguous[dataPosition]=false;
        dataPosition--;

        // The second argument is checked first, so its error is reported before any error in the
        // first.
        if ((type2 != integer) && (type2 != Real)) {// type2 must be Integer or Real
            throw new Exception("Bad type: The type of the second argument in a 'max' expression must be Integer or Real");
        }

        if ((type1 == integer) || (type1 == Real)) {
            // The result is Integer only when both are Integer; any Real makes it Real, so codes 0
            // and 3 give 3.
            if (type1 == integer && type2 == integer) {
                types[dataPosition] = integer;
            } else {
                types[dataPosition] = Real;
            }
            return; // correct!
        }

        // type1 can be Integer Real or ...
        if (type1 < otherStart) {
            throw new Exception("Bad type: The type of the first argument in a 'max' expression must be Integer or Real");
        }

        // look up the collection type
        Vector vType1 = (Vector)dataBaseTypes.get(type1);

        // vType1.get(0) is the names of the collection
        String nameType1 = (String) vType1.get(0);
        if (nameType1 == sTuple) {
            throw new Exception("Bad type: The type of the first argument in a 'max' expression cannot be Tuple");
        }
        int baseType1 = (Integer) vType1.get(1);

        if (baseType1 == integer || baseType1 == Real) {
            if (nameType1 == sSet || nameType1 == sBag) {
                // The same widening applies per element: a Bag of Integer with a Real second
                // argument gives Bag(Real).
                if (baseType1 == integer && type2 == integer) {
                    int[] elements = new int[1];
                    elements[0]=integer;
                    types[dataPosition] = setType("Bag", elements, null);
                } else {
                    int[] elements = new int[1];
                    elements[0]=Real;
                    types[dataPosition] = setType("Bag", elements, null);
                }
            }
            else {
                if (baseType1 == integer && type2 == integer) {
                    int[] elements = new int[1];
                    elements[0]=integer;
                    types[dataPosition] = setType("Sequence", elements, null);
                } else {
                    int[] elements = new int[1];
                    elements[0]=Real;
                    types[dataPosition] = setType("Sequence", elements, null);
                }
            }
        } else {
            throw new Exception("Bad type: The type of the first argument in a 'max' expression must be Integer or Real");
        }

    } // end checkTypeMaximun



    private void checkTypeMinimun() throws Exception {
        // operator min
        // arg1 and arg2 must be of type Integer or Real

        int  type1,type2;

        type1=types[dataPosition - 1];
        type2=types[dataPosition];
        ambiguous[dataPosition - 1]=false;
        ambiguous[dataPosition]=false;
        dataPosition--;

        if ((type2 != integer) && (type2 != Real)) {// type2 must be Integer or Real
            throw new Exception("Bad type: The type of the second argument in a 'min' expression must be Integer or Real");
        }

        if ((type1 == integer) || (type1 == Real)) {
            // Same rule as max: Integer only when both arguments are Integer, Real otherwise.
            if (type1 == integer && type2 == integer) {
                types[dataPosition] = integer;
            } else {
                types[dataPosition] = Real;
            }
            return; // correct!
        }

        // type1 can be Integer or Real...
        if (type1 < otherStart) {
            throw new Exception("Bad type: The type of the first argument in a 'min' expression must be Integer or Real");
        }

        // look up the collection type
        Vector vType1 = (Vector)dataBaseTypes.get(type1);

        // vType1.get(0) is the names of the collection
        String nameType1 = (String) vType1.get(0);
        if ( nameType1==sTuple) {
            throw new Exception("Bad type: The type of the first argument in a 'min' expression cannot be Tuple");
        }
        int baseType1 = (Integer) vType1.get(1);

        if (baseType1 == integer || baseType1 == Real) {
            if (nameType1 == sSet || nameType1 == sBag) {
                if (baseType1 == integer && type2 == integer) {
                    int[] elements = new int[1];
                    elements[0]=integer;
                    types[dataPosition] = setType("Bag", elements, null);
                } else {
                    int[] elements = new int[1];
                    elements[0]=Real;
                    types[dataPosition] = setType("Bag", elements, null);
                }
            } else {
                if (baseType1 == integer && type2 == integer) {
                    int[] elements = new int[1];
                    elements[0]=integer;
                    types[dataPosition] = setType("Sequence", elements, null);
                } else {
                    int[] elements = new int[1];
                    elements[0]=Real;
                    types[dataPosition] = setType("Sequence", elements, null);
                }
            }
        } else {
            throw new Exception("Bad type: The type of the first argument in a 'min' expression must be Integer or Real");
        }

    } // end checkTypeMinimun



    private void checkTypeRound() throws Exception {
        // operator round
        // arg must be of type Integer or Real

        int  type=types[dataPosition];
        ambiguous[dataPosition]=false;

        if (type == integer || type == Real) {
            // round always yields Integer, so a Real argument is retyped to 0.
            types[dataPosition] = integer;
            return; // correct! Integer or Real -> Integer
        }


        // type can be Integer Real or ...
        if (type < otherStart) {
            throw new Exception("Bad type: The type of the argument in an 'round' expression must be Integer or Real");
        }

        // look up the collection type
        Vector vType = (Vector)dataBaseTypes.get(type);

        // vType.get(0) is the names of the content
        String nameC = (String) vType.get(0);
        if (nameC == sTuple) {
            throw new Exception("Bad type: The type of the argument in an 'round' expression cannot be a Tuple");
        }
        int baseType = (Integer) vType.get(1);

        if (baseType == integer || baseType == Real) {
            int[] elements = new int[1];
            // The element type becomes Integer whatever it was, e.g. Sequence(Real) gives
            // Sequence(Integer).
            elements[0]=integer;
            if (nameC == sSet || nameC == sBag) {
                types[dataPosition] = setType("Bag", elements, null);
            } else {
                types[dataPosition] = setType("Sequence", elements, null);
            }
        } else {
            throw new Exception("Bad type: The type of the argument in an 'round' expression must be Integer or Real");
        }

    } // end checkTypeRound



    private void checkTypeFloor() throws Exception {
        // operator floor
        // arg must be of type Integer or Real

        int  type=types[dataPosition];
        ambiguous[dataPosition]=false;

        if (type == integer || type == Real) {
            // Like round, floor turns Integer or Real into Integer.
            types[dataPosition] = integer;
            return; // correct! Integer or Real -> Integer
        }


        // type can be Integer Real or ...
        if (type < otherStart) {
            throw new Exception("Bad type: The type of the argument in an 'floor' expression must be Integer or Real");
        }

        // look up the collection type
        Vector vType = (Vector)dataBaseTypes.get(type);

        // vType.get(0) is the collection's name
        String nameC = (String) vType.get(0);
        if (nameC == sTuple) {
            throw new Exception("Bad type: The type of the argument in an 'floor' expression cannot be a Tuple");
        }
        int baseType = (Integer) vType.get(1);

        if (baseType == integer || baseType == Real) {
            int[] elements = new int[1];
            // The element type becomes Integer, e.g. Set(Real) gives Bag(Integer).
            elements[0]=integer;
            if (nameC == sSet || nameC == sBag) {
                types[dataPosition] = setType("Bag", elements, null);
            } else {
                types[dataPosition] = setType("Sequence", elements, null);
            }
        } else {
            throw new Exception("Bad type: The type of the argument in an 'floor' expression must be Integer or Real");
        }

    } // end checkTypeFloor



    /**
     * Types 'substring' on the top three entries: the String (or collection of Strings), then the
     * start and end indexes.
     */
    private void checkTypeSubString() throws Exception {
        // operator substring
        // arg1 must be of type String
        // arg2,arg3 must be Integer

        int  typeString,typeIndex1,typeIndex2;

        typeString=types[dataPosition-2];
        typeIndex1=types[dataPosition-1];
        typeIndex2=types[dataPosition];
        ambiguous[dataPosition-2]=false;
        ambiguous[dataPosition-1]=false;
        ambiguous[dataPosition]=false;
        // Three operands are popped, and the result takes the String argument's slot, two below
        // the old top.
        dataPosition=dataPosition-2;

        if (typeString != 2) { // not a String: may be a collection of Strings
            if (typeString < otherStart) {
                throw new Exception("Bad type: The type of the first argument in a 'substring' expression must be String");
            }

            // look up the collection type
            Vector vType = (Vector) dataBaseTypes.get(typeString);

            // vType.get(0) is the collection's name
            String nameType = (String) vType.get(0);
            if (nameType == sTuple) {
                throw new Exception("Bad type: The type of the first argument in a 'substring' expression cannot be Tuple");
            }
            int baseType = (Integer) vType.get(1);

            if (baseType == 2) {
                if (nameType == sSet || nameType == sBag) {
                    int[] elements = new int[1];
                    elements[0]=2;
                    types[dataPosition] = setType("Bag", elements, null);
                } else {
                    int[] elements = new int[1];
                    elements[0]=2;
                    types[dataPosition] = setType("Sequence", elements, null);
                }
            } else {
                throw new Exception("Bad type: The type of the first argument in a 'substring' expression must be String");
            }
        } else {
            // The slot already held 2; the result type is String.
            types[dataPosition] = 2;
        }

        // Index types are checked only after the first argument, so an error in the first argument
        // is reported first.
        if (typeIndex1 != integer) {
            throw new Exception("Bad type: The type of the start index argument in a 'substring' expression must be Integer");
        }

        if (typeIndex2 != integer) {
            throw new Exception("Bad type: The type of the end index argument in a 'substring' expression must be Integer");
        }

    } // end checkTypeSubString



    private void checkTypeToUpperCase() throws Exception {
        // operator Uppercase
        // arg must be of type String

        int  type=types[dataPosition];
        ambiguous[dataPosition]=false;

        // A plain String passes unchanged.
        if (type == 2)
            return; // correct!! String

        // type can be String ...
        if (type < otherStart) {
            throw new Exception("Bad type: The type of the argument in a 'toUpper' expression must be String");
        }

        // look up the collection type
        Vector vType = (Vector)dataBaseTypes.get(type);

        // vType.get(0) is the collection's name
        String nameType = (String) vType.get(0);
        if (nameType == sTuple) {
            throw new Exception("Bad type: The type of the argument in a 'toUpper' expression cannot be Tuple");
        }
        int baseType = (Integer) vType.get(1);

        if (baseType == 2) {
            if (nameType == sSet || nameType == sBag) {
                int[] elements = new int[1];
                elements[0]=2;
                types[dataPosition] = setType("Bag", elements, null);
            } else {
                int[] elements = new int[1];
                elements[0]=2;
                types[dataPosition] = setType("Sequence", elements, null);
            }
        } else {
            throw new Exception("Bad type: The type of the argument in a 'toUpper' expression must be String");
        }

    } // end checkTypeToUpperCase



    private void checkTypeToLowerCase() throws Exception {
        // operator LowerCase
        // arg must be of type String

        int  type=types[dataPosition];
        ambiguous[dataPosition]=false;

        if (type == 2)
            return; // correct!!

        // type can be String ...
        if (type < otherStart) {
            throw new Exception("Bad type: The type of the argument in a 'toLower' expression must be String");
        }

        // look up the collection type
        Vector vType = (Vector)dataBaseTypes.get(type);

        // vType.get(0) is the "collection" name
        String nameType = (String) vType.get(0);
        if (nameType == sTuple) {
            throw new Exception("Bad type: The type of the argument in a 'toLower' expression cannot be Tuple");
        }
        int baseType = (Integer) vType.get(1);

        if (baseType == 2) {
            if (nameType == sSet || nameType == sBag) {
                int[] elements = new int[1];
                elements[0]=2;
                types[dataPosition] = setType("Bag", elements, null);
            } else {
                int[] elements = new int[1];
                elements[0]=2;
                types[dataPosition] = setType("Sequence", elements, null);
            }
        } else {
            throw new Exception("Bad type: The type of the argument in a 'toLower' expression must be String");
        }

    } // end checkTypeToLowerCase



    /**
     * Types 'size' of a String: a String gives Integer, and a collection of Strings gives a
     * collection of Integer.
     */
    private void checkTypeSizeString() throws Exception {
        // operator size of a String
        // size (String)

        int  type=types[dataPosition];
        ambiguous[dataPosition]=false;

        if (type != 2) { // not a String: may be a collection of Strings

            if (type < otherStart) {
                throw new Exception("Bad type: The type of the argument in a 'size' (of Strings) expression must be String");
            }

            // look up the collection type
            Vector vType = (Vector)dataBaseTypes.get(type);

            // vType.get(0) is the "collection" name
            String nameType = (String) vType.get(0);
            if (nameType == sTuple) {
                throw new Exception("Bad type: The type of the argument in a 'size' (of Strings) cannot be Tuple");
            }
            int baseType = (Integer) vType.get(1);

            if (baseType == 2) {
                if (nameType == sSet || nameType == sBag) {
                    int[] elements = new int[1];
                    // The size of each String is an Integer, so a collection of Strings becomes a
                    // collection of Integer, e.g. Set(String) gives Bag(Integer).
                    elements[0]=integer;
                    types[dataPosition] = setType("Bag", elements, null);
                } else {
                    int[] elements = new int[1];
                    elements[0]=integer;
                    types[dataPosition] = setType("Sequence", elements, null);
                }
            } else {
                throw new Exception("Bad type: The type of the argument in a 'size' (of Strings) expression must be String");
            }

        } else { // String, return Integer
            types[dataPosition] = integer;
        }

    } // end checkTypeSizeString



    private void checkTypeConcat() throws Exception {
        // operator concat
        // arg1 and arg2 must be of type String

        int  type1,type2;

        type1=types[dataPosition - 1];
        type2=types[dataPosition];
        ambiguous[dataPosition - 1]=false;
        ambiguous[dataPosition]=false;
        dataPosition--;

        // Only the first argument may be a collection of Strings; the second must be a plain
        // String.
        if (type2 != 2) {// type2 must be String
            throw new Exception("Bad type: The type of the second argument in a 'concat' expression must be String");
        }

        if (type1 == 2)
            return; // correct!

        // type1 can be a Sequence(String), Bag(String), Set(String), OrderedSet(String)
        if (type1 < otherStart) {
            throw new Exception("Bad type: The type of the first argument in a 'concat' expression must be String");
        }

        // look up the collection type
        Vector vType1 = (Vector)dataBaseTypes.get(type1);

        // vType1.get(0) is the collection's name
        String nameType1 = (String) vType1.get(0);
        if (nameType1 == sTuple) {
            throw new Exception("Bad type: The type of the first argument in a 'concat' expression cannot be Tuple");
        }
        int baseType1 = (Integer) vType1.get(1);

        if (baseType1 == 2) {
            if (nameType1 == sSet || nameType1 == sBag) {
                int[] elements = new int[1];
                elements[0]=2;
                types[dataPosition] = setType("Bag", elements, null);
            } else {
                int[] elements = new int[1];
                elements[0]=2;
                types[dataPosition] = setType("Sequence", elements, null);
            }
        } else {
            throw new Exception("Bad type: The type of the first argument in a 'concat' expression must be String");
        }

    } // end checkTypeConcat



    /**
     * Types 'size' of a collection. The result is always Integer, and the stack depth does not
     * change.
     */
    private void checkTypeSize() throws Exception {
        int type=types[dataPosition];

        String typeCollection=null;

        // Negative codes are rejected outright. Codes below otherStart pass only when flagged
        // ambiguous.
        if (type < 0) {
            throw new Exception("Bad type: The first argument in an size expression must be a collection");
        }
        if (type >= otherStart) { // element is a collection
            Vector v = (Vector) dataBaseTypes.get(type);
            typeCollection = (String) v.get(0);
            // Here the kind is compared with equals rather than by reference to sTuple.
            if (typeCollection.equals("Tuple")) {
                throw new Exception("Bad type: the argument in a 'size' statement can not be a Tuple");
            }
        } else {
            // not a collection: only allowed if ambiguous

            if (!isAmbiguous(ambiguous[dataPosition])) {
                // The ambiguous flag is cleared only in this branch; a real collection leaves its
                // flag as it was.
                throw new Exception("Bad type: the argument in a 'size' statement must be a collection");
            }

            // ambiguity resolved
            ambiguous[dataPosition]=false;
        }
        // The result is Integer whether the argument was a collection or an ambiguous scalar.
        types[dataPosition] = integer;
    } // checkTypeSize



    /**
     * Types 'flatten'. A collection whose elements are collections becomes a Bag or Sequence of
     * the inner element type.
     */
    private void checkTypeFlatten() throws Exception {
        int type=types[dataPosition];

        if (type < 0) {
            throw new Exception("Bad type: the argument in a 'flatten' statement must be a collection");
        }
        String typeCollection=null;
        if (type >= otherStart) { // element is a collection
            Vector v = (Vector) dataBaseTypes.get(type);
            typeCollection = (String) v.get(0);
            if (typeCollection.equals("Tuple")) {
                throw new Exception("Bad type: the argument in an 'flatten' statement can not be a Tuple");
            }
        } else { // not a collection: only allowed if ambiguous, then taken as a Set

            // A scalar flagged ambiguous is read as a Set of that type.
            if (!isAmbiguous(ambiguous[dataPosition])) {
                throw new Exception("Bad type: the argument in a 'flatten' statement must be a collection");
            }

            // ambiguity resolved
            ambiguous[dataPosition]=false;
            // type is -> Set(type)
            int[] elements = new int[1];
            // The scalar type becomes the element type of the Set built for it.
            elements[0]=type;
            type=setType("Set", elements, null);
            types[dataPosition]=type;
        }

        Vector vec = (Vector) dataBaseTypes.get(type);
        int subType = (Integer) vec.get(1);
        // Only a nested collection that is not a Tuple changes the result, e.g.
        // Set(Sequence(Integer)) becomes Bag(Integer). Flat collections and collections of Tuples
        // keep the slot as it was.
        if (subType >= otherStart) {// elements may be collections themselves
            Vector subVec = (Vector) dataBaseTypes.get(subType);
            String nameSubType = (String) subVec.get(0);
            if (!nameSubType.equals("Tuple")) {
                // One level of nesting is removed: the result's element type is the inner
                // collection's element type.
                int newType = (Integer) ((Vector) dataBaseTypes.get(subType)).get(1);
                int[] elements = new int[1];
                elements[0]=newType;
                if (typeCollection.equals("Set") || typeCollection.equals("Bag")) {
                    types[dataPosition] = setType("Bag", elements, null);
                } else {
                    types[dataPosition] = setType("Sequence", elements, null);
                }
            }
        }

    } // end checkTypeFlatten



    /**
     * Types 'including'. The result keeps the first argument's kind, with the common type of the
     * elements and the added value.
     */
    private void checkTypeIncluding() throws Exception {
        // expression of the kind <collection> including <elem>
        // include element in collection
        int typeCollection=types[dataPosition - 1];
        int typeElement=types[dataPosition];

        // Negative codes cannot be looked up, so they are rejected before the get below.
        if (typeCollection < 0) {
            throw new Exception("Bad type: the first argument in an 'including' operation must be a collection");
        }

        // first, examine what is the first argument


        Object oTypeCollection = dataBaseTypes.get(typeCollection);
        int typeElementsOfCollection=-1;
        String nameType=null;
        if (typeCollection >= otherStart) { // it is a collection
            nameType = (String) ((Vector)oTypeCollection).get(0);
            if (nameType.equals("Tuple")) {
                throw new Exception("Bad type: the first argument in an 'including' operation can not be Tuple");
            }
            typeElementsOfCollection = (Integer) ((Vector)oTypeCollection).get(1);
        } else { // not a collection: only allowed if ambiguous

            // The first argument's flag sits one below the top.
            if (! isAmbiguous(ambiguous[dataPosition - 1])) {
                throw new Exception("Bad type: the first argument in an 'including' operation must be a collection");

            }

            // is ambiguous
            typeElementsOfCollection=typeCollection;
            ambiguous[dataPosition - 1]=false;
            nameType ="Set";
            int[] elements = new int[1];
            elements[0]=typeElementsOfCollection;
            typeCollection=setType("Set", elements, null);
        }


        // now, examine the second argument
        int commonType=conformTo(typeElementsOfCollection, typeElement);

        // conformTo gives -1 when the element type and the added value share no common type. An
        // ambiguous value then gets one more try, read as Set(value).
        if (commonType == -1) { // could be a ambiguous type

            if (! isAmbiguous(ambiguous[dataPosition])) {
                throw new Exception("Bad type: the second argument in an 'including' operation must have the same type that the type of the elements of the collection given in the first argument");

            }

            ambiguous[dataPosition]=false;
            // is ambiguous! would be a Set
            int[] elements = new int[1];
            elements[0]=typeElement;
            typeElement=setType("Set", elements, null);
            commonType=conformTo(typeElementsOfCollection, typeElement);
            if (commonType == -1) {
                throw new Exception("Bad type: the second argument in an 'including' operation must have the same type that the type of the elements of the collection given in the first argument");
            }
        }

        // now, the resulting type
        dataPosition--;

        int[] elements = new int[1];
        elements[0] = commonType;
        // Set, Bag and OrderedSet keep their kind, with the common type as the new element type.
        if (nameType.equals("Set")) {
            types[dataPosition] = setType("Set", elements, null);
        } else {
            if (nameType.equals("Bag")) {
                types[dataPosition] = setType("Bag", elements, null);
            } else {
                if (nameType.equals("OrderedSet")) {
                    types[dataPosition] = setType("OrderedSet", elements, null);
                } else {
                    types[dataPosition] = setType("Sequence", elements, null);
                }
            }
        }

    } // checkTypeIncluding

/**
 * Type checks for collection operations (excluding, including, counting, summing,
 * emptiness and conversions to set, bag, ordered set and sequence). Each check
 * reads the operand types from the type stack, raises an error when an operand
 * is not valid for its operation, and writes the result type back onto the stack.
 */
    
    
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
		types[dataPosition] = integer;//Type integer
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
		if (typeElementsOfCollection == integer || typeElementsOfCollection == Real)//checks types: Integer or Real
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
		if (typeCollection >= otherStart)
		{
			String nameType =(String) ((Vector) oTypeCollection).get(0);
			if (nameType.equals("Tuple"))
			{
				throw new Exception("Bad type: the argument in a 'isEmpty' operation can not be Tuple");
			}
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
		if (typeCollection >= otherStart)
		{
			String nameType =(String) ((Vector) oTypeCollection).get(0);
			if (nameType.equals("Tuple"))
			{
				throw new Exception("Bad type: the argument in a 'notEmpty' operation can not be Tuple");
			}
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

/**
 * Static type checker working on a stack of type codes. Binary checks read the top two slots, and
 * each replaces them with one result slot at the lower position.
 */

    // the static type checker when it finds a set collection must check that the 
    // operator (intersection) has two collections in the stack
    private void checkTypeIntersection() throws Exception {
    // First operand is one below the top, second is the top.
    int typeCollection1 = types[dataPosition - 1];
    int typeCollection2 = types[dataPosition];

    // subtypes of the two collections
    int subTypeC1 = -1;
    int subTypeC2 = -1;

    // we want control if one of the two arguments are sets
    boolean somethingIsSet = false;

        // the first collection
            // it is a collection
            if (typeCollection1 < 0) {
            // A negative code here is an OclType value, not a type of data, and cannot be a
            // collection.
            throw new Exception(
                "Bad type: the first argument in an '" +
                "intersection" + "' operation must be a collection");
            }
            if (typeCollection2 < 0) {
            throw new Exception(
                "Bad type: the second argument in an '" +
                "intersection" + "' operation must be a collection");
            }

            // then it is a collection ( Set, Bag, OrderedSet, Sequence or Tuple )
                // it can not be tuple, sequence or OrderedSet
        Object oTypeCollection1 = dataBaseTypes.get(typeCollection1);
                // Only composite entries carry a kind name and element type. Lower codes go to the
                // ambiguity branch below.
                if (typeCollection1 >= otherStart) {
                  String nameType = (String)(((Vector) oTypeCollection1).get(0));
                    if (nameType==sTuple) {
                    throw new Exception(
                    "Bad type: the first argument in an '" +
                    "intersection" + "' operation can not be Tuple");
            }
                    if (nameType.equals("Sequence")) {
                    throw new Exception(
                    "Bad type: the first argument in an '" +
              "intersection" + "' operation can not be Sequence");
                    }
                    if (nameType.equals("OrderedSet")) {
                    throw new Exception(
                        "Bad type: the first argument in an '" +
                    "intersection" + "' operation can not be OrderedSet");
                    }
                    // if the combination is bag & set then result in the association must be set
                if (nameType.equals("Set")) {
                somethingIsSet = true;
                }
                    // else it could be a set or bag
                    subTypeC1 = (Integer) (((Vector) oTypeCollection1).get(1));
                }
                else {
            // we control the possibility of ambiguity in the subtype
                if (!isAmbiguous(ambiguous[dataPosition-1])) {
                throw new Exception(
                "Bad type: the first argument in an '" +
                "intersection" +
                "' operation must be a collection");
            }
            ambiguous[dataPosition-1] = false;
            // The scalar's own type becomes the element type of the implied Set.
            subTypeC1 = typeCollection1;

            // we have set
            somethingIsSet = true;
                }

            // for the second collection
        Object oTypeCollection2 = dataBaseTypes.get(typeCollection2);
                if (typeCollection2 >= otherStart) {
                  String nameType = (String)((Vector) oTypeCollection2).get(0);

                    // it can not be tuple, sequence or OrderedSet
                    if (nameType.equals("Tuple")) {
                    throw new Exception(
                "Bad type: the second argument in an '" +
                "intersection" + "' operation can not be Tuple");
            }
                    if (nameType.equals("Sequence")) {
                    throw new Exception(
                "Bad type: the second argument in an '" +
                "intersection" + "' operation can not be Sequence");
                    }
                    if (nameType.equals("OrderedSet")) {
                    throw new Exception(
                     "Bad type: the second argument in an '" +
                "intersection" + "' operation can not be OrderedSet");
                    }

                    // there is a bag and a set, then the result in the association must be set
                if (nameType.equals("Set")) {
                somethingIsSet = true;
                }
                    // else it could be a set or bag
                    subTypeC2 = (Integer) (((Vector) oTypeCollection2).get(1));
                }
                else {
            // as before but for the second element of the operation
                if (!isAmbiguous(ambiguous[dataPosition])) {
                throw new Exception(
                "Bad type: the second argument in an '" +
                "intersection" +
                "' operation must be a collection");
            }
            ambiguous[dataPosition] = false;
            subTypeC2 = typeCollection2;

            // we have set
            somethingIsSet = true;

                }



        // then the two collections can be Set or Bag
            // we must create a type Set or Bag with the superType or subType of the type
        int commonType = conformTo(subTypeC1,subTypeC2);

        // the common type must be conformant between the two
            if (commonType == -1) {
            throw new Exception(
            "Bad type: the first collection contains elements which its type '" +
            this.getNameType(subTypeC1) +
            "' is distinct than the type of the elements which are contained in the second collection '" +
            this.getNameType(subTypeC2) +
            "' in an '" +
            "intersection" + "' operation");
            }


            // the result
        // we must create or locate the new type (Bag or Set)
            // set the type of the result on the position of the first element
        dataPosition--;
        int[] elements = new int[1];
        elements[0] = commonType;
            // The result is Set if either operand is a Set (or an ambiguous scalar treated as
            // one), otherwise Bag. Its element type is the conforming type of the two.
            if (somethingIsSet) {
            types[dataPosition] = setType("Set",elements,null);
                }
            else {
            types[dataPosition] = setType("Bag",elements,null);
            }

    }

    // the static type checker when it finds a set collection must check that the 
    // operator (symmetricDifference) has two collections in the stack
    // It is a strict operation, then the two collections must be sets and the correct ambiguity
    private void checkTypeSymmetricDifference() throws Exception {
        int typeCollection1 = types[dataPosition - 1];
    int typeCollection2 = types[dataPosition];

    // subtypes of the two collections
    int subType1 = -1;
    int subType2 = -1;

    // we can not have surprises
    if (typeCollection1<0) {
    throw new Exception(
    "Bad type: the first argument in a '" +
    "symmetricDifference" + "' operation must be a collection");
    }

    if (typeCollection2<0) {
    throw new Exception(
    "Bad type: the second argument in a '" +
    "symmetricDifference" + "' operation must be a collection");
    }


    // we compute the elements conforme to the rules and check the result
    // the first argument
        // if it is ambiguous, then it must be correct the second set, else give error
        // the argument must be a set then so must be the constant, then we modify
        // the typeCollection1 to the type associated to "set of constant"
        // or we must check the sub type of the first collection
        Object oTypeCollection = dataBaseTypes.get(typeCollection1);
        if (typeCollection1 >= otherStart) {

            // we must check that the type constitutes a set
          String nameType = (String)((Vector) oTypeCollection).get(0);

        // the sub type of the first collection
          subType1 = (Integer)((Vector) oTypeCollection).get(1);
        // symmetricDifference is strict: only Set operands are accepted, so Bag is rejected here,
        // unlike in union and intersection.
        if (!(nameType.equals("Set"))) {
            throw new Exception(
            "Bad type: the first argument in a '" +
            "symmetricDifference" + "' operation must be Set");
            }
        }
        else {

            // we must check the consistency of the ambiguous
            if (!isAmbiguous(ambiguous[dataPosition-1])) {
            throw new Exception(
            "Bad type: the first argument in a '" +
            "symmetricDifference" +
            "' operation must be a collection");
            }
            ambiguous[dataPosition-1] = false;
            subType1= typeCollection1;
            int[] elements = new int[1];
            elements[0] = subType1;
            // The scalar is rewritten as Set(itsType) so later checks see a proper Set type code.
            typeCollection1 = setType("Set",elements,null);
        }


    // the second argument
    // the same as before
        oTypeCollection = dataBaseTypes.get(typeCollection2);
        if (typeCollection2 >= otherStart) {
            // we must verify that it is a set
          String nameType = (String)((Vector)oTypeCollection).get(0);
        // and its sub-type
          subType2 = (Integer)((Vector)oTypeCollection).get(1);
        if (!(nameType.equals("Set"))) {
            throw new Exception(
            "Bad type: the second argument in a '" +
            "symmetricDifference" + "' operation must be Set");
            }
        }
        else {
            if (!isAmbiguous(ambiguous[dataPosition])) {
            throw new Exception(
            "Bad type: the second argument in a '" +
            "symmetricDifference" +
            "' operation must be a collection");
            }
            ambiguous[dataPosition] = false;
            subType2 = typeCollection2;
            int[] elements = new int[1];
            elements[0] = subType2;
            typeCollection2 = setType("Set",elements,null);
        }

    // they are sets and its sub types must conform
        int commonType = conformTo(subType1,subType2);
        // -1 from conformTo means neither element type conforms to the other.
        if (commonType==-1) { 
        throw new Exception(
        "Bad type: The types of the elements of the two collections in a '" +
        "symmetricDifference" +
        "' operation must be the same or the one is sub type of the second or the one must be super type of the second");
        }


    // we must create or locate the new type (Set)
    // set the type of the result on the position of the first element
    dataPosition--;
    int[] elements = new int[1];
    elements[0] = commonType;
    types[dataPosition] = setType("Set",elements,null);
    }

    // the static type checker when it finds a set collection must check that the 
    // operator (union) has two collections in the stack
    private void checkTypeUnion() throws Exception {
        int typeCollection1 = types[dataPosition - 1];
    int typeCollection2 = types[dataPosition];

    // In this method dataPosition is lowered before the operands are checked, so from here on the
    // first operand sits at dataPosition and the second at dataPosition+1. The result overwrites
    // the first.
    dataPosition--;

    // subtypes of the two collections
    int subType1 = -1, subType2=-1;

    String nameC1 = null, nameC2 = null;

    // we can not have surprises
    if (typeCollection1<0) {
    throw new Exception(
    "Bad type: the first argument in an '" +
    "union" + "' operation must be a collection");
    }

    if (typeCollection2<0) {
    throw new Exception(
    "Bad type: the second argument in an '" +
    "union" + "' operation must be a collection");
    }


    // we compute the elements conforme to the rules and check the result
    // the first argument
        // if it is ambiguous, then it must be correct the second set, else give error
        // the argument must be a set then so must be the constant, then we modify
        // the typeCollection1 to the type associated to "set of constant"
        // or we must check the sub type of the first collection
        Object oTypeCollection = dataBaseTypes.get(typeCollection1);
        if (typeCollection1 >= otherStart) {

            // we must check that the type constitutes a set or a bag
          nameC1 = (String)((Vector) oTypeCollection).get(0);
        
        if ((!nameC1.equals("Set")) && 
            (!nameC1.equals("Bag"))) {
            throw new Exception(
            "Bad type: the first argument in an '" +
            "union" + "' operation must be Set or Bag");
            }
        // the sub type of the first collection
          subType1 = (Integer)((Vector) oTypeCollection).get(1);
        }
        else {

            // we must check the consistency of the ambiguous
            if (!isAmbiguous(ambiguous[dataPosition])) {
            throw new Exception(
            "Bad type: the first argument in an '" +
            "union" +
            "' operation must be a collection");
            }
            ambiguous[dataPosition] = false;
            subType1= typeCollection1;
            int[] elements = new int[1];
            elements[0] = subType1;
            // An ambiguous scalar is taken as a Set of its type. It therefore only pushes the
            // result to Bag when the other operand is a Bag.
            typeCollection1 = setType("Set",elements,null);
            nameC1 = "Set";
        }


    // the second argument
    // the same as before
        oTypeCollection = dataBaseTypes.get(typeCollection2);
        if (typeCollection2 >= otherStart) {
            // we must verify that it is a set or a bag
          nameC2 = (String)((Vector)oTypeCollection).get(0);
        if ((!nameC2.equals("Set")) && 
            (!nameC2.equals("Bag"))) {
            throw new Exception(
            "Bad type: the second argument in an '" +
            "union" + "' operation must be Set or Bag");
            }
        // and its sub-type
          subType2 = (Integer)((Vector)oTypeCollection).get(1);
        }
        else {
            if (!isAmbiguous(ambiguous[dataPosition+1])) {
            throw new Exception(
            "Bad type: the second argument in an '" +
            "union" +
            "' operation must be a collection");
            }
            ambiguous[dataPosition+1] = false;
            subType2 = typeCollection2;
            int[] elements = new int[1];
            elements[0] = subType2;
            typeCollection2 = setType("Set",elements,null);
            nameC2 = "Set";
        }

    // they are collections and its sub types must conform
        int commonType = conformTo(subType1,subType2);
        if (commonType==-1) { 
        throw new Exception(
        "Bad type: The types of the elements of the two collections in an '" +
        "union" +
        "' operation must be the same or the one is sub type of the second or the one must be super type of the second");
        }


    // we must create or locate the new type (Set or Bag)
    // set the type of the result on the position of the first element
    int[] elements = new int[1];
    elements[0] = commonType;
    // Set only when both sides are Set. A single Bag makes the union a Bag.
    if ((nameC1.equals("Set")) && 
        (nameC2.equals("Set"))) {
        types[dataPosition] = setType("Set",elements,null);
        }
    else {
        types[dataPosition] = setType("Bag",elements,null);
    }
    }

    // the static type checker when it finds a set collection must check that the 
    // operator (product) has two collections in the stack
    private void checkTypeProduct() throws Exception {
        int typeCollection1 = types[dataPosition - 1];
    int typeCollection2 = types[dataPosition];

    // some names of the collections
    String nameType1=null, nameType2=null;

    // subtypes of the two collections
    int subTypeC1 = -1;
    int subTypeC2 = -1;

    if (typeCollection1<0) {
    throw new Exception(
    "Bad type: the first argument in a '" +
    "product" + "' operation must be a collection");
    }

    if (typeCollection2<0) {
    throw new Exception(
    "Bad type: the second argument in a '" +
    "product" + "' operation must be a collection");
    }


    // we compute the elements conforme to the rules and check the result
    // the first argument
        // if it is ambiguous, then it must be correct the second set, else give error
        // the argument must be a set then so must be the constant, then we modify
        // the typeCollection1 to the type associated to "set of constant"
        // or we must check the sub type of the first collection
        Object oTypeCollection1 = dataBaseTypes.get(typeCollection1);
        if (typeCollection1 >= otherStart) {
            // we must verify its collection type
          nameType1 = (String)(((Vector) oTypeCollection1).get(0));

            // and it can not be tuple
        if (nameType1==sTuple) {
                throw new Exception(
                "Bad type: the first argument in a '" +
                 "product" + "' operation can not be Tuple");
            }

        // the sub type of the first collection
          subTypeC1 = (Integer)(((Vector) oTypeCollection1).get(1));
        }
        else {

        // we must check the consistency of the ambiguous
        if (!isAmbiguous(ambiguous[dataPosition-1])) {
            throw new Exception(
            "Bad type: the first argument in a '" +
            "product" +
            "' operation must be a collection");
        }
        ambiguous[dataPosition-1] = false;
        subTypeC1= typeCollection1;
        int[] elements = new int[1];
        elements[0] = subTypeC1;
        typeCollection1 = setType("Set",elements,null);
        nameType1 = "Set";
        }


    // for the second collection
    // the same as before
        Object oTypeCollection2 = dataBaseTypes.get(typeCollection2);
        if (typeCollection2 >= otherStart) {
            // we must verify its collection type
          nameType2 = (String)(((Vector) oTypeCollection2).get(0));

        // it can not be tuple
        if (nameType2==sTuple) {
                throw new Exception(
                "Bad type: the second argument in a '" +
                "product" + "' operation can not be Tuple");
            }

        // and its sub-type
          subTypeC2 = (Integer)(((Vector) oTypeCollection2).get(1));
        }
        else {
            if (!isAmbiguous(ambiguous[dataPosition])) {
            throw new Exception(
            "Bad type: the second argument in a '" +
            "product" +
            "' operation must be a collection");
            }
        ambiguous[dataPosition] = false;
        subTypeC2 = typeCollection2;
        int[] elements = new int[1];
        elements[0] = subTypeC2;
        typeCollection2 = setType("Set",elements,null);
        nameType2 = "Set";
        }

        // Both operands are consumed, and the result goes to the first operand's slot.
        dataPosition--;

        // the basic type is a Tuple
    // we must create or locate the type Tuple
    int[] elements = new int[2];
    elements[0] = subTypeC1;
    elements[1] = subTypeC2;
    String[] nameElements = new String[2];
        nameElements[0] = "first";
        nameElements[1] = "second";
    int tupleType = setType("Tuple", elements, nameElements);

    // we must create or locate the new type (Bag, Set, ...)
    // set the type of the result on the position of the first element
    elements = new int[1];
    elements[0] = tupleType;

    // Result kind table: Set×Set gives Set, any mix of Set and Bag gives Bag,
    // OrderedSet×OrderedSet gives OrderedSet, and any mix of OrderedSet and Sequence gives
    // Sequence. A mix across the two families, such as Set×Sequence, reaches the error at the end.
    if ((nameType1.equals("Set")) && 
        (nameType2.equals("Set"))) {
        types[dataPosition] = setType("Set",elements,null);
        }
    else if (((nameType1.equals("Set")) && (nameType2.equals("Bag"))) ||
        ((nameType1.equals("Bag")) && (nameType2.equals("Set"))) ||
        ((nameType1.equals("Bag")) && (nameType2.equals("Bag")))) {
            types[dataPosition] = setType("Bag",elements,null);
        }
    else if ((nameType1.equals("OrderedSet")) && 
         (nameType2.equals("OrderedSet"))) {
            types[dataPosition] = setType("OrderedSet",elements,null);
        }
    else if (((nameType1.equals("OrderedSet")) && (nameType2.equals("Sequence"))) ||
         ((nameType1.equals("Sequence")) && (nameType2.equals("OrderedSet"))) ||
         ((nameType1.equals("Sequence")) && (nameType2.equals("Sequence")))) {
        types[dataPosition] = setType("Sequence",elements,null);
    }
    else {
        throw new Exception(
        "Bad type: incompatible types in a '" +
        "product" + "' operation: '" +
        dataBaseNameTypes.get(typeCollection1) +
        "' & '" +
        dataBaseNameTypes.get(typeCollection2) +
        "'");
    }
    }

    private void checkTypeIsKindOf() throws Exception {
    int typeArgument = types[dataPosition];
        int typeElement = types[dataPosition - 1];

    // Both flags are cleared: neither operand may be reinterpreted as a set later.
    ambiguous[dataPosition] = false;
    ambiguous[dataPosition - 1] = false;

    dataPosition--;

    // it is a type or ocl type
    if ((typeArgument!=-1) && (typeArgument!=-2)) {
        throw new Exception(
            "Bad type: the type of the second argument in an '" +
            "oclIsKindOf" +
            "' expression must be BasicType or OclType");
    }

    // Shape of the result: a composite that is Set or Bag gives Bag(Boolean), and any other
    // collection gives Sequence(Boolean). A tuple or non-composite element gives plain Boolean.
    if (typeElement >= otherStart) {
        // the type of the element can be Set, Bag, Sequence
        // or a tuple
        Vector vTypeElement = (Vector)(dataBaseTypes.get(typeElement));
        String nameTypeElement = (String) (vTypeElement.get(0));
        if (nameTypeElement==sTuple) {
                types[dataPosition] = 1;
            }
            else if ((nameTypeElement==sSet) || (nameTypeElement==sBag)) {
                int[] elements = new int[1];
                elements[0] = 1;
            types[dataPosition] = setType("Bag",elements,null);
            }
            else {
                int[] elements = new int[1];
                elements[0] = 1;
            types[dataPosition] = setType("Sequence",elements,null);
            }
    }
    else {
        // for the base types the result is always boolean
        types[dataPosition] = 1;

    }
    }
    private void checkTypeIsTypeOf() throws Exception {
    int typeArgument = types[dataPosition];
        int typeElement = types[dataPosition - 1];

    ambiguous[dataPosition] = false;
    ambiguous[dataPosition - 1] = false;

    dataPosition--;

    // it is a type or ocl type
    if ((typeArgument!=-1) && (typeArgument!=-2)) {
        throw new Exception(
            "Bad type: the type of the second argument in an '" +
            "oclIsTypeOf" +
            "' expression must be BasicType or OclType");
    }

    // Same result shape as oclIsKindOf. The two checks differ only in the operation name used in
    // messages.
    if (typeElement >= otherStart) {
        // the type of the element can be Set, Bag, Sequence
        // or a tuple
        Vector vTypeElement = (Vector)(dataBaseTypes.get(typeElement));
        String nameTypeElement = (String) (vTypeElement.get(0));
        if (nameTypeElement==sTuple) {
                types[dataPosition] = 1;
            }
            else if ((nameTypeElement==sSet) || (nameTypeElement==sBag)) {
                int[] elements = new int[1];
                elements[0] = 1;
            types[dataPosition] = setType("Bag",elements,null);
            }
            else {
                int[] elements = new int[1];
                elements[0] = 1;
            types[dataPosition] = setType("Sequence",elements,null);
            }
    }
    else {
        // for the base types the result is always boolean
        types[dataPosition] = 1;

    }
    }



    // the type checker for 'oclAsType'
    private void checkTypeAsType() throws Exception {
    int typeObject = types[dataPosition - 1];
    // the type of the expected type must be an ocltype
    int typeOfType = types[dataPosition];

        // Only the type argument's flag is cleared. The object slot keeps its marker and receives
        // the result after the decrement.
        ambiguous[dataPosition] = false;

    dataPosition--;

    // Only the class code -1 from checkTypeOclType is allowed. Basic types (-2) and collection
    // codes are rejected.
    if (typeOfType!=-1) {
        throw new Exception(
            "Bad type: the type of the second argument in an '" +
            "oclAsType" +
            "' expression must be OclType");
    }
    // the first argument must be a class or a collection of a class
    if ((typeObject>3) && (typeObject<enumStart)) {
        // a class: the result is the type associated to OclType
        types[dataPosition] = dataBaseTypes.indexOf(oclTypeValue);
    }
    else {
        // Below otherStart the operand is neither a class nor a composite, so it cannot be cast.
        if (typeObject < otherStart) {
            throw new Exception(
                "Bad type: the type of the first argument in an '" +
                "oclAsType" +
                "' expression must be a class");
        }
        Vector vTypeObject = (Vector)(dataBaseTypes.get(typeObject));
        String nameTypeObject = (String) (vTypeObject.get(0));
        if (nameTypeObject==sTuple) {
            throw new Exception(
                "Bad type: the type of the first argument in an '" +
                "oclAsType" +
                "' expression must be a class");
        }
        // the elements of the collection must be of a class type
        int baseTypeObject = (Integer) (vTypeObject.get(1));
        // The element type of the collection must itself be a class code, between 4 and
        // enumStart-1.
        if ((baseTypeObject <= 3) || (baseTypeObject >= enumStart)) {
            throw new Exception(
                "Bad type: the type of the first argument in an '" +
                "oclAsType" +
                "' expression must be a class");
        }
        int[] elements = new int[1];
        elements[0] = dataBaseTypes.indexOf(oclTypeValue);

        // the same kind of collection with elements of the OclType type
        if (nameTypeObject==sSet) {
            types[dataPosition] = setType("Set",elements,null);
        }
        else if (nameTypeObject==sBag) {
            types[dataPosition] = setType("Bag",elements,null);
        }
        else if (nameTypeObject==sOrderedSet) {
            types[dataPosition] = setType("OrderedSet",elements,null);
        }
        else {
            types[dataPosition] = setType("Sequence",elements,null);
        }

    }
    }

    // maps the type on the top of the stack to its OclType code:
    // -2 basic type, -1 class, -3 Set, -4 Bag, -5 Sequence, -6 Tuple, -7 OrderedSet
    private void checkTypeOclType() throws Exception {
    // Replaces the top type code in place. The stack depth does not change.
    int type = types[dataPosition];

    ambiguous[dataPosition] = false;

    int typeOfType = -1;
    // Negative codes are already OclType codes and pass through unchanged, so applying this check
    // twice gives the same value.
    if (type>=0) {
        // a basic type is ocl type
        if (type<=3) {
        // Codes 0–3 are basic types and all map to -2.
        typeOfType = -2;
        }
        else {
            // a reference of the totality of ocltypes
        // or a type from a collection
        Object oType = dataBaseTypes.get(type);
        // Only composites (at or above otherStart) get a collection or tuple code. Codes from 4 up
        // to otherStart-1 all map to -1.
        if (type >= otherStart) {
        // it can be a collection or can be tuple
        Vector vType = (Vector)oType;
            String nameType = (String)(vType.get(0));
        if (nameType.equals("Set")) {
            typeOfType = -3;
        }
        else
        if (nameType.equals("Bag")) {
            typeOfType = -4;
        }
        if (nameType.equals("Sequence")) {
                typeOfType = -5;
        }
        else
        if (nameType.equals("Tuple")) {
            typeOfType = -6;
        }
        else
        if (nameType.equals("OrderedSet")) {
            typeOfType = -7;
        }
        }
        else {
        typeOfType = -1;
        }
        }
    }
    else {
        typeOfType = type;
    }
    types[dataPosition] = typeOfType;    

    }

    // control for 'Set'
    // it is a set of different elements in a collection
    private void checkTypeSet() throws Exception {
    Object[] info=position.getInfoOperation();
    int numElements=((Integer)info[0]).intValue();

// info[0] is the element count of the literal. -1 selects the range form, whose two bounds must
// both be Integer.
if (numElements!=-1) {
    int commonType = types[dataPosition];
    boolean typeCorrect = true;
    // Folds conformTo from the top of the stack downward over the other numElements-1 slots. With
    // dataPosition 7 and three elements it compares 7 with 6, then the result with 5. If any step
    // gives -1 the fold stops.
    for (int i=dataPosition-1;i>(dataPosition-numElements);i--) {
    commonType = conformTo (commonType,types[i]);

    // then the type is not correct, it can be because there is some ambiguous
    // on the types of the operators
    if (commonType==-1) {
        typeCorrect=false;
        break;
    }
    }

    // On a failed fold, every ambiguous operand is rewrapped as Set of its own type and the fold
    // is repeated once. A second failure is reported as an error.
    if (!typeCorrect) {
        for (int i=dataPosition;i>(dataPosition-numElements);i--) {
        if (isAmbiguous(ambiguous[i])) {
                int[] elements = new int[1];
                elements[0] = types[i];
                types[i] = setType("Set",elements,null);
        }
        }

        // an we will verify if now the types are correct
        typeCorrect = true;
        commonType = types[dataPosition];
        for (int i=dataPosition-1;i>(dataPosition-numElements);i--) {
        commonType = conformTo (commonType,types[i]);

            // then the type is not correct, it can be because there is some ambiguous
            // on the types of the operators
            if (commonType==-1) {
            typeCorrect=false;
            break;
        }
        }
    }

    if (typeCorrect) {
    for (int i=dataPosition;i>(dataPosition-numElements);i--) {
        ambiguous[i] = false;
    }

    // Collapses the numElements slots into one. For example 7 - 3 + 1 = 5, so slot 5 receives
    // Set(commonType) and slots 6 and 7 are abandoned.
    dataPosition = dataPosition - numElements + 1;
    // return the type Set(commontType)
    // we must create or locate the new type 
    int[] elems = new int[1];
    elems[0] = commonType;
    types[dataPosition] = setType("Set",elems, null);
    }
    else {
    // not correct types and the operands non ambiguous
    throw new Exception(
    "Bad type: There must be conformance type between the types of the elements of a '" + 
    "Set" + "' collection");
    }
}
else {
    int typeUpperBound = types[dataPosition];
    // Both bounds are checked to be Integer, code 0, before the range is accepted.
    int typeLowerBound = types[dataPosition - 1];

    if (typeUpperBound!=integer) {
        // 0 is the type associated to Integer
      throw new Exception(
      "Bad type: the type of the upper bound in a '" + 
      "Set" + "' collection must be Integer");
    }
    if (typeLowerBound!=integer) {
        // 0 is the type associated to Integer
      throw new Exception(
      "Bad type: the type of the lower bound in a '" + 
      "Set" + "' collection must be Integer");
    }

    // return the type Set(Integer)
    // we must create or locate the new type (Set)
    dataPosition--;
    int[] elems = new int[1];
    elems[0] = integer;
    types[dataPosition] = setType("Set",elems,null);
}
    }

    // version II. All the elements with ambiguity are compatible without the need of the
    // conversion of the elements
    private void checkTypeSetII() throws Exception {
    Object[] info=position.getInfoOperation();
    int numElements=((Integer)info[0]).intValue();

    // if it has more than one element, the operation is with a set of constants
    if (numElements!=-1) {
    int commonType = types[dataPosition];
    Object commonAmbiguity = ambiguous[dataPosition];
    boolean typeCorrect = true;
    for (int i=dataPosition-1;i>(dataPosition-numElements);i--) {
        // the new function by search the super class
        Object[] commonInfo = checkConformToWithAmbiguity(commonType,types[i], ambiguous[i+1], ambiguous[i]);
        commonType=((Integer)commonInfo[0]).intValue();
        commonAmbiguity = commonInfo[1];
            if (commonType==-1) {
            typeCorrect=false;
            break;
        }
    }

    if (typeCorrect) {
    for (int i=dataPosition;i>(dataPosition-numElements);i--) {
        ambiguous[i] = false;
    }
    dataPosition = dataPosition - numElements + 1;
    // return the type Set(commontType)
    // we must create or locate the new type 
    int[] elems = new int[1];
    elems[0] = commonType;
    types[dataPosition] = setType("Set",elems, null);
        // Unlike checkTypeSet, the result slot keeps the ambiguity computed by the fold. Elements
        // are never rewrapped as sets here.
        ambiguous[dataPosition] = commonAmbiguity;
    }
    else {
    // not correct types and the operands non ambiguous
    throw new Exception(
    "Bad type: There must be conformance type between the types of the elements of a '" + 
    "Set" + "' collection");
    }
    }
    else {
    int typeUpperBound = types[dataPosition];
    int typeLowerBound = types[dataPosition - 1];

    if (typeUpperBound!=integer) {
        // 0 is the type associated to Integer
      throw new Exception(
      "Bad type: the type of the upper bound in a '" + 
      "Set" + "' collection must be Integer");
    }
    if (typeLowerBound!=integer) {
        // 0 is the type associated to Integer
      throw new Exception(
      "Bad type: the type of the lower bound in a '" + 
      "Set" + "' collection must be Integer");
    }

    // return the type Set(Integer)
    // we must create or locate the new type (Set)
    dataPosition--;
    int[] elems = new int[1];
    elems[0] = integer;
    types[dataPosition] = setType("Set",elems,null);
    }
    }

// Type-checking helpers that validate collection, tuple, property, OCL operation, let and
// accumulator expressions and assign the resulting types to the type stack.

    //----------------------------------------------------------------

    private void checkTypeBag() throws Exception {

        Object[] info = position.getInfoOperation();
        int numElements = (Integer)info[0];

        // A count of -1 marks the range form (lower..upper), which has two bound slots instead of
        // listed elements.
        if (numElements != -1) {

            int commonType = types[dataPosition];
            boolean typeCorrect = true;
            // Elements occupy slots dataPosition down to dataPosition-numElements+1. A running
            // common type is folded with conformTo, and -1 means no conformance.
            for (int i=dataPosition-1;i>dataPosition-numElements;i--) {
                commonType = conformTo(commonType,types[i]);
                if(commonType == -1) {
                    typeCorrect = false;
                    break;
                }
            }
            // On failure, every ambiguous element is rewrapped as a Set of its type and
            // conformance is tried once more. This lets an ambiguous operand be read as a
            // collection.
            if (!typeCorrect) {
                for (int i=dataPosition;i>dataPosition-numElements;i--) {
                    if (isAmbiguous(ambiguous[i])) {
                        int[] elements = new int[1];
                        elements[0] = types[i];
                        types[i] = setType("Set",elements,null);
                    }
                }

                typeCorrect = true;
                commonType = types[dataPosition];
                for (int i=dataPosition-1;i>dataPosition-numElements;i--) {
                    commonType = conformTo(commonType,types[i]);
                    if(commonType == -1) {
                        typeCorrect = false;
                        break;
                    }
                }
            }

            if (!typeCorrect) {
                throw new Exception("Bad type: There must " +
                        "be conformance type between the types of the elements " +
                        "of a 'Bag' collection");
            }

            // Consumed slots lose their ambiguity, so a stale flag cannot affect a later check
            // that reuses these positions.
            for (int i=dataPosition;i>dataPosition-numElements;i--) {
                ambiguous[i] = false;
            }

            // The elements collapse into one slot holding the collection type. With dataPosition 7
            // and 3 elements, slots 5..7 are consumed and the result is at 5.
            dataPosition = dataPosition - numElements + 1;
            int[] elems = new int[1];
            elems[0] = commonType;
            types[dataPosition] = setType("Bag",elems,null);

        } else {

            int typeUpperBound = types[dataPosition];
            int typeLowerBound = types[dataPosition - 1];

            // Both bounds must be Integer. The result is a collection of Integer stored in the lower
            // bound's slot.
            if (typeUpperBound != integer) throw new Exception("Bad type: the" +
                    " type of the upper bound in a 'Bag' collection must be Integer");

            if (typeLowerBound != integer) throw new Exception("Bad type: the" +
                    " type of the lower bound in a 'Bag' collection must be Integer");

            dataPosition--;
            int[] elems = new int[1];
            elems[0] = integer;
            types[dataPosition] = setType("Bag",elems,null);

        }

    }

    /**
     * Same stack protocol and Set-rewrapping retry as checkTypeBag, producing a Sequence.
     */
    private void checkTypeSequence() throws Exception {

        Object[] info = position.getInfoOperation();
        int numElements = (Integer)info[0];

        if (numElements != -1) {

            int commonType = types[dataPosition];
            boolean typeCorrect = true;
            for (int i=dataPosition-1;i>dataPosition-numElements;i--) {
                commonType = conformTo(commonType,types[i]);
                if(commonType == -1) {
                    typeCorrect = false;
                    break;
                }
            }
            if (!typeCorrect) {
                for (int i=dataPosition;i>dataPosition-numElements;i--) {
                    if (isAmbiguous(ambiguous[i])) {
                        int[] elements = new int[1];
                        elements[0] = types[i];
                        types[i] = setType("Set",elements,null);
                    }
                }

                typeCorrect = true;
                commonType = types[dataPosition];
                for (int i=dataPosition-1;i>dataPosition-numElements;i--) {
                    commonType = conformTo(commonType,types[i]);
                    if(commonType == -1) {
                        typeCorrect = false;
                        break;
                    }
                }
            }

            if (!typeCorrect) {
                throw new Exception("Bad type: There must " +
                        "be conformance type between the types of the elements " +
                        "of a 'Sequence' collection");
            }

            for (int i=dataPosition;i>dataPosition-numElements;i--) {
                ambiguous[i] = false;
            }

            dataPosition = dataPosition - numElements + 1;
            int[] elems = new int[1];
            elems[0] = commonType;
            types[dataPosition] = setType("Sequence",elems,null);

        } else {

            int typeUpperBound = types[dataPosition];
            int typeLowerBound = types[dataPosition - 1];

            if (typeUpperBound != integer) throw new Exception("Bad type: the" +
                    " type of the upper bound in a 'Sequence' collection must be Integer");

            if (typeLowerBound != integer) throw new Exception("Bad type: the" +
                    " type of the lower bound in a 'Sequence' collection must be Integer");

            dataPosition--;
            int[] elems = new int[1];
            elems[0] = integer;
            types[dataPosition] = setType("Sequence",elems,null);

        }

    }

    /**
     * Same stack protocol and Set-rewrapping retry as checkTypeBag, producing an OrderedSet.
     */
    private void checkTypeOrderedSet() throws Exception {

        Object[] info = position.getInfoOperation();
        int numElements = (Integer)info[0];

        if (numElements != -1) {

            int commonType = types[dataPosition];
            boolean typeCorrect = true;
            for (int i=dataPosition-1;i>dataPosition-numElements;i--) {
                commonType = conformTo(commonType,types[i]);
                if(commonType == -1) {
                    typeCorrect = false;
                    break;
                }
            }
            if (!typeCorrect) {
                for (int i=dataPosition;i>dataPosition-numElements;i--) {
                    if (isAmbiguous(ambiguous[i])) {
                        int[] elements = new int[1];
                        elements[0] = types[i];
                        types[i] = setType("Set",elements,null);
                    }
                }

                typeCorrect = true;
                commonType = types[dataPosition];
                for (int i=dataPosition-1;i>dataPosition-numElements;i--) {
                    commonType = conformTo(commonType,types[i]);
                    if(commonType == -1) {
                        typeCorrect = false;
                        break;
                    }
                }
            }

            if (!typeCorrect) {
                throw new Exception("Bad type: There must " +
                        "be conformance type between the types of the elements " +
                        "of a 'OrderedSet' collection");
            }

            for (int i=dataPosition;i>dataPosition-numElements;i--) {
                ambiguous[i] = false;
            }

            dataPosition = dataPosition - numElements + 1;
            int[] elems = new int[1];
            elems[0] = commonType;
            types[dataPosition] = setType("OrderedSet",elems,null);

        } else {

            int typeUpperBound = types[dataPosition];
            int typeLowerBound = types[dataPosition - 1];

            if (typeUpperBound != integer) throw new Exception("Bad type: the" +
                    " type of the upper bound in a 'OrderedSet' collection must be Integer");

            if (typeLowerBound != integer) throw new Exception("Bad type: the" +
                    " type of the lower bound in a 'OrderedSet' collection must be Integer");

            dataPosition--;
            int[] elems = new int[1];
            elems[0] = integer;
            types[dataPosition] = setType("OrderedSet",elems,null);

        }

    }

    //----------------------------------------------------------------

    private void checkTypeTuple() throws Exception {

        Object[] info = position.getInfoOperation();
        int numAttributes = (Integer)info[0];

        String[] nameAttributesTuple = new String[numAttributes];
        int[] typeExpressions = new int[numAttributes];
        Object[] infoAmbiguous = new Object[numAttributes];
        // Pairs are popped from the top, so filling from the last index keeps names and types in
        // declaration order. That order is what setType receives.
        for (int count=numAttributes-1;count>=0;count--) {
            Object[] infoAttribute = (Object[])domain[dataPosition];

            String nameAttribute = (String)infoAttribute[0];
            nameAttributesTuple[count] = nameAttribute;
            dataPosition--;

            int typeAttribute = (Integer)infoAttribute[1];
            typeExpressions[count] = typeAttribute;

            Object[] ambiAttribute = new Object[2];
            ambiAttribute[0] = nameAttribute;
            // dataPosition now points at the expression slot, not the marker, so this is the
            // ambiguity of the attribute's value.
            ambiAttribute[1] = ambiguous[dataPosition];
            infoAmbiguous[count] = ambiAttribute;
            ambiguous[dataPosition] = false;

            dataPosition--;

        }

        // Every pair is compared in both directions, so any repeated attribute name is rejected
        // with its name in the message.
        for (int i=0;i<numAttributes;i++) {
            for (int j=0;j<numAttributes;j++) {
                if (i==j) continue;
                if (nameAttributesTuple[i].equals(nameAttributesTuple[j])) {
                    throw new Exception("Malformed: you can not define two attributes in a Tuple with the same name (" +
                            nameAttributesTuple[i] + ")");
                }
            }
        }

        // The loop leaves dataPosition one below the first expression slot. The increment puts the
        // result where the first attribute's value was.
        dataPosition++;
        types[dataPosition] = setType("Tuple",typeExpressions,nameAttributesTuple);
        // For a Tuple, the ambiguity slot holds an array of {name, ambiguity} pairs rather than a
        // Boolean.
        ambiguous[dataPosition] = infoAmbiguous;
    }

    /**
     * Pushes a marker slot above the attribute's expression. Its domain entry is {name, type}, and
     * types holds -2 so the slot is never taken for a real type.
     */
    private void checkTypeTupleAttribute() throws Exception {

        Object[] info = position.getInfoOperation();

        int typeExpression = types[dataPosition];

        String nameAttribute = (String)info[0];
        String sTypeAttribute = (String)info[1];

        int commonType = typeExpression;
        // The literal string "null" means no declared type, and the expression's own type is
        // recorded. A declared type is accepted only when conformTo gives back that declared type,
        // i.e. the expression conforms to it. The declared type, not the expression's, is then
        // stored.
        if (!sTypeAttribute.equals("null")) {
            int typeAttribute = createType(sTypeAttribute);
            commonType = conformTo(typeAttribute,typeExpression);
            if (commonType != typeAttribute){
                throw new Exception("Bad type: the type of the " +
                        "declared Tuple attribute '" + nameAttribute +
                        "' (" +sTypeAttribute + ")" +
                        " does not correspond with the type of the expression " +
                        "associated to this attribute (" +
                        getNameType(Integer.valueOf(typeExpression)) + ")");
            }
        }

        dataPosition++;
        Object[] infoAttribute = new Object[2];
        infoAttribute[0] = nameAttribute;
        infoAttribute[1] = commonType;
        domain[dataPosition] = infoAttribute;
        types[dataPosition] = -2;
    }

    /**
     * Replaces the object on top of the stack with the type of the named property, leaving the
     * stack depth unchanged. Negative types and types below otherStart have no properties.
     */
    private void checkTypeProperty() throws Exception {

        Object[] info = position.getInfoOperation();
        String nameAttribute = (String)info[0];

        int type = types[dataPosition];

        if (type < 0) throw new Exception("Bad type: The property '" + nameAttribute
                + "' does not exists'");

        Vector vType = null;
        if (type >= otherStart){
            vType = (Vector)dataBaseTypes.get(type);
            String name = (String)vType.get(0);
            // A non-Tuple composite is a collection. The property is looked up in its element
            // type, which must itself be a Tuple, and the result is a collection of the
            // attribute's type.
            if (!name.equals("Tuple")) {
                int baseType = (Integer)vType.get(1);
                if (baseType < otherStart) throw new Exception("Bad type: The property '" + nameAttribute
                        + "' does not exists'");
                Vector vBaseType = (Vector) dataBaseTypes.get(baseType);
                String nameBaseType = (String) vBaseType.get(0);
                if (nameBaseType != sTuple) throw new Exception("Bad type: The property '" + nameAttribute
                        + "' does not exists'");
                int i=1;
                int size = vBaseType.size();
                int typeAttribute = -1;
                boolean find = false;
                while ((i<size)&&(!find)) {
                    Vector pair = (Vector) vBaseType.get(i);
                    String namePair = (String) pair.get(0);

                    if (namePair.equals(nameAttribute)) {
                        typeAttribute = (Integer) pair.get(1);
                        find = true;
                    }
                    i++;
                }
                if (!find) {
                    throw new Exception("The Tuple with type '" +
                            getNameType(Integer.valueOf(baseType)) +
                            "' has not any attribute called " +
                            "'" + nameAttribute + "'");
                }
                else {
                    // Navigating from a Set or Bag yields a Bag, since the attribute values may
                    // repeat. OrderedSet and Sequence yield a Sequence.
                    if ((name==sSet)||(name==sBag)){
                        int[] elements = new int[1];
                        elements[0] = typeAttribute;
                        types[dataPosition] = setType("Bag",elements,null);
                    }
                    else {
                        int[] elements = new int[1];
                        elements[0] = typeAttribute;
                        types[dataPosition] = setType("Sequence",elements,null);
                    }
                    ambiguous[dataPosition] = false;
                }
            }
            else {
                int size = vType.size();
                int typeAttribute = -1;
                boolean find = false;
                for (int i=1;(i<size)&&(!find);i++) {
                    Vector pair = (Vector) vType.get(i);
                    String namePair = (String) pair.get(0);

                    if (namePair.equals(nameAttribute)) {
                        typeAttribute = (Integer) pair.get(1);
                        find = true;
                    }

                }
                if (!find) {
                    throw new Exception("The Tuple with type '" +
                            getNameType(Integer.valueOf(type)) +
                            "' has not any attribute called " +
                            "'" + nameAttribute + "'");
                }
                else {
                    types[dataPosition] = typeAttribute;
                    ambiguous[dataPosition] = false;
                }
            }

        } else {
            throw new Exception("Bad type: The property '" + nameAttribute
                    + "' does not exists'");
        }



    }

    //----------------------------------------------------------------

    private void checkTypeOclOperation() throws Exception {

        Object[] info = position.getInfoOperation();
        String nameOperation = (String)info[0];
        HashMap<String, Object[]> oclOperations = state.getOclOperations();
        Object[] dataOclOperation = oclOperations.get(nameOperation);

        if (dataOclOperation == null) {
            throw new Exception("The Ocl operation " +
                    nameOperation + " has not been created");
        }

        int numParams = (Integer) info[1];
        Object[] params = (Object[]) dataOclOperation[3];
        int commonType = -1;

        if (params.length != numParams) {
            throw new Exception("The Ocl operation " +
                    nameOperation + " has been invoked with " +
                    numParams + " parameters when this operation has " +
                    params.length + " parameters");
        }


        int pos = dataPosition;
        // The last argument is on top, so parameters are matched from the last one backwards.
        for (int i=numParams - 1;i>=0;i--) {
            int typeParam = types[pos];
            Object[] parameter = (Object[]) params[i];
            String nameParameter = (String) parameter[0];
            int typeParameter = (Integer)parameter[1];
            int tParam = typeParameter;
            commonType = conformTo(tParam,typeParam);
            // A parameter matches only if conformTo returns the declared type. An ambiguous
            // argument gets a second try as a Set of its type.
            if (commonType != tParam) {
                if(isAmbiguous(ambiguous[pos])) {
                    ambiguous[pos] = false;
                    int[] elements = new int[1];
                    elements[0] = typeParam;
                    typeParam = setType("Set",elements,null);
                }
                commonType = conformTo(tParam,typeParam);

                if (commonType != tParam) {
                    throw new Exception("The parameter " +
                            nameParameter + " in the invocation of the Ocl operation " +
                            nameOperation + " has '" +
                            getNameType(Integer.valueOf(typeParam)) + "' type but its good type is '" +
                            getNameType(Integer.valueOf(typeParameter)) + "'");
                }
            }
            pos--;
        }

        int operationType = (Integer) dataOclOperation[1];
        int operationContext = (Integer) dataOclOperation[0];

        // After the arguments, this slot holds the context object, and the operation's type
        // replaces it.
        dataPosition = dataPosition - numParams;

        boolean flag = isAmbiguous(dataOclOperation[5]);
        int intType = types[dataPosition];

        commonType = conformTo(operationContext,intType);
        if (commonType != operationContext) {
            if (isAmbiguous(ambiguous[dataPosition])) {
                ambiguous[dataPosition] = false;
                int[] elements = new int[1];
                elements[0] = intType;
                intType = setType("Set", elements, null);
            }
            commonType = conformTo(operationContext, intType);
            if (commonType != operationContext) {
                // A context that does not conform is still accepted when it is a non-Tuple
                // collection whose element type conforms. The operation then applies per element,
                // giving a Bag for Set or Bag and a Sequence otherwise.
                if (intType < otherStart) {
                    throw new Exception("The Ocl operation " +
                            nameOperation + " has been invoked in a context distinct " +
                            "than '" + dataBaseNameTypes.get(operationContext) + "'");
                } else {
                    Vector vType = (Vector) dataBaseTypes.get(intType);
                    String nameType = (String) vType.get(0);
                    if (nameType == sTuple) {
                        throw new Exception("The Ocl operation " +
                                nameOperation + " has been invoked in a context distinct " +
                                "than '" + dataBaseNameTypes.get(operationContext) + "'");
                    }
                    int baseType = (Integer) vType.get(1);
                    commonType = conformTo(operationContext, baseType);
                    if (commonType != operationContext) {
                        throw new Exception("The Ocl operation " +
                                nameOperation + " has been invoked in a context distinct " +
                                "than '" + dataBaseNameTypes.get(operationContext) + "'");
                    }
                    ambiguous[dataPosition] = false;
                    if ((nameType == sSet) || (nameType == sBag)) {
                        int[] elements = new int[1];
                        elements[0] = operationType;
                        types[dataPosition] = setType("Bag", elements, null);
                    } else {
                        int[] elements = new int[1];
                        elements[0] = operationType;
                        types[dataPosition] = setType("Sequence", elements, null);
                    }
                }
            } else {
                ambiguous[dataPosition] = flag;
                types[dataPosition] = operationType;
            }
        } else {
            ambiguous[dataPosition] = flag;
            types[dataPosition] = operationType;
        }
    }

    //----------------------------------------------------------------

    private void checkTypeLetReference() {

        Object[] info = position.getInfoOperation();

        dataPosition++;
        int indexLet = (Integer) info[0];
        Object[] letInfo = (Object[])letExpressions[indexLet];
        int typeLet = (Integer) letInfo[1];
        types[dataPosition] = typeLet;
        ambiguous[dataPosition] = letInfo[2];

    }

    /**
     * Pushes the stored type and ambiguity of an iterate accumulator. info[0] must index an entry
     * {…, type, ambiguity} in accIterates.
     */
    private void checkTypeAccIterate() {

        Object[] info = position.getInfoOperation();

        dataPosition++;
        int indexAcc = (Integer) info[0];
        Object[] accumulator = (Object[]) accIterates[indexAcc];
        int typeAccumulator = (Integer) accumulator[1];
        types[dataPosition] = typeAccumulator;
        ambiguous[dataPosition] = accumulator[2];

    }

    //----------------------------------------------------------------

    private void checkTypeAppend() throws Exception {
        int typeCollection = types[dataPosition - 1];
        int typeObject = types[dataPosition];

        String nameC = null;
        int subTypeC = -1;

        if (typeCollection < 0) {
            throw new Exception("Bad type: the first argument in an 'append' operation must be a collection");
        } else {
            Object oTypeCollection = dataBaseTypes.get(typeCollection);
            if (typeCollection >= otherStart) {
                nameC = (String) ((Vector) oTypeCollection).get(0);
                if ((!nameC.equals("OrderedSet")) && (!nameC.equals("Sequence"))) {
                    throw new Exception("Bad type: the first argument in an 'append' operation must be OrderedSet or Sequence");
                } else {
                    subTypeC = (Integer) ((Vector) oTypeCollection).get(1);
                    // The result's element type is the common type of the object and the old
                    // element type, so appending can widen the element type.
                    int commonType = conformTo(typeObject, subTypeC);
                    if (commonType == -1) {
                        throw new Exception("Bad type: the second argument in an 'append' operation must be equal or sub type than the type of the elements of the collection in the first argument");
                    }

                    // The object's slot is consumed and the result replaces the collection's slot.
                    dataPosition--;
                    int[] elements = new int[1];
                    elements[0] = commonType;
                    if (nameC.equals("Set")) {
                        types[dataPosition] = setType("Set", elements, null);
                    } else if (nameC.equals("Bag")) {
                        types[dataPosition] = setType("Bag", elements, null);
                    } else if (nameC.equals("OrderedSet")) {
                        types[dataPosition] = setType("OrderedSet", elements, null);
                    } else {
                        types[dataPosition] = setType("Sequence", elements, null);
                    }
                }
            } else {
                throw new Exception("Bad type: the first argument in an 'append' operation must be a collection");
            }
        }
    }

    /**
     * Same stack protocol and typing rule as checkTypeAppend.
     */
    private void checkTypePrepend() throws Exception {
        int typeCollection = types[dataPosition - 1];
        int typeObject = types[dataPosition];

        String nameC = null;
        int subTypeC = -1;

        if (typeCollection < 0) {
            throw new Exception("Bad type: the first argument in an 'prepend' operation must be a collection");
        } else {
            Object oTypeCollection = dataBaseTypes.get(typeCollection);
            if (typeCollection >= otherStart) {
                nameC = (String) ((Vector) oTypeCollection).get(0);
                if ((!nameC.equals("OrderedSet")) && (!nameC.equals("Sequence"))) {
                    throw new Exception("Bad type: the first argument in an 'prepend' operation must be OrderedSet or Sequence");
                } else {
                    subTypeC = (Integer) ((Vector) oTypeCollection).get(1);
                    int commonType = conformTo(typeObject, subTypeC);
                    if (commonType == -1) {
                        throw new Exception("Bad type: the second argument in an 'prepend' operation must be equal or sub type than the type of the elements of the collection in the first argument");
                    }

                    dataPosition--;
                    int[] elements = new int[1];
                    elements[0] = commonType;
                    if (nameC.equals("Set")) {
                        types[dataPosition] = setType("Set", elements, null);
                    } else if (nameC.equals("Bag")) {
                        types[dataPosition] = setType("Bag", elements, null);
                    } else if (nameC.equals("OrderedSet")) {
                        types[dataPosition] = setType("OrderedSet", elements, null);
                    } else {
                        types[dataPosition] = setType("Sequence", elements, null);
                    }
                }
            } else {
                throw new Exception("Bad type: the first argument in an 'prepend' operation must be a collection");
            }
        }
    }

    //----------------------------------------------------------------

    private void checkTypeFirst() throws Exception {
        int typeC = types[dataPosition];

        int subType = -1;

        if (typeC < 0) {
            throw new Exception("Bad type: The first argument in an iterator expression must be a collection");
        } else {
            Object oType = dataBaseTypes.get(typeC);
            if (typeC >= otherStart) {
                Vector vType = (Vector) oType;
                String nameC = (String) vType.get(0);
                if ((!nameC.equals("OrderedSet")) && (!nameC.equals("Sequence"))) throw new Exception("Bad type: the argument in a 'first' operation must be OrderedSet or Sequence");
                subType = (Integer) vType.get(1);
                types[dataPosition] = subType;
            } else {
                throw new Exception("Bad type: the argument in a 'first' operation must be a collection");
            }
        }
    }

    /**
     * Replaces an OrderedSet or Sequence on top of the stack with its element type. The stack
     * depth is unchanged.
     */
    private void checkTypeLast() throws Exception {
        int typeC = types[dataPosition];

        int subType = -1;

        if (typeC < 0) {
            throw new Exception("Bad type: the argument in a 'last' operation must be a collection");
        } else {
            Object oType = dataBaseTypes.get(typeC);
            if (typeC >= otherStart) {
                Vector vType = (Vector) oType;
                String nameC = (String) vType.get(0);
                if ((!nameC.equals("OrderedSet")) && (!nameC.equals("Sequence")))
                    throw new Exception("Bad type: the argument in a 'last' operation must be OrderedSet or Sequence");
                subType = (Integer) vType.get(1);
                types[dataPosition] = subType;
            } else {
                throw new Exception("Bad type: the argument in a 'last' operation must be a collection");
            }
        }
    }

/**
 * Type checks and evaluation over an expression tree. The type checks work on a stack of type
 * codes in types, topped at dataPosition, where code 0 stands for Integer.
 */

	
	
	
	/**
	 * Checks at(collection, index): the collection type is one below the top and the index type is
	 * on top. Both are popped and the element type is pushed.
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
				if(typeIndex != integer)
					throw new Exception("Bad type: the second argument in an 'at' operation must be an Integer");
				dataPosition--;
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
				if(typeIndex != integer)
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
				types[dataPosition] = integer;//Integer - 0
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
				
				if(typeLower!=integer)//Integer 
					throw new Exception("Bad type: the second argument (lower) in an 'subSequence' operation must be an Integer");
				
				if(typeUpper!=integer)// Integer 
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
				
				if(typeLower!=integer)//Integer 
					throw new Exception("Bad type: the second argument (lower) in an 'subOrderedSet' operation must be an Integer");
				
				if(typeUpper!=integer)// Integer 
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
			Object[] subClassesOfEntityInstance = (Object[]) generalizationList[indexSelfClass];
			for (int i = 0; i < subClassesOfEntityInstance.length; i++) {
				int subClass = ((Integer) subClassesOfEntityInstance[i]).intValue();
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
			    			 position = children.get(i);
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
 * Stack-based evaluator. Each evaluation leaves its value on top of the domain/types/ambiguous
 * stacks at dataPosition, and the caller pops it. A collection is an Object[] whose slot 0 holds
 * the element count, with elements at 1..count.
 */
	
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
    	
    	Object[] info = position.getInfoOperation();
    	
    	// Iterator names are compared with == below, so this must be the very String instance held
    	// in the sForAll...sIterate fields.
    	String iterator = (String) info[0];
    	Vector<Node> children = position.getChildren();
    	
    	// Evaluate collection
    	position = children.get(0);
    	secondEvaluator();
    	int type = types[dataPosition];
    	// An ambiguous single value is treated as a collection of 0 (null) or 1 element. Its type
    	// becomes entry [0] of its link-type row.
    	if (isAmbiguous(ambiguous[dataPosition])) {
    		ambiguous[dataPosition] = false;
    		type = ((int[]) dataBaseLinkTypes.get(type))[0];
    		Object[] newCollection = null;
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
    		else if (iterator == sIsUnique) { domain[dataPosition] = true; types[dataPosition] = 1; }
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
    				// Cleared before the slot is popped, as in iterate.
    				ambiguous[dataPosition] = false;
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
    				ambiguous[dataPosition] = false;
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
    				ambiguous[dataPosition] = false;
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
    			ambiguous[dataPosition] = false;
    			dataPosition--;
    			// The accumulator entry keeps value, type and ambiguity flag. The body reads it
    			// through accIterates[accIteratesPosition].
    			Object[] accumulator = new Object[3]; accumulator[0] = valeAcc; accumulator[1] = typeAcc; accumulator[2] = isAmbiguousAcc;
    			ambiguous[dataPosition] = false;
    			accIteratesPosition++;
    			accIterates[accIteratesPosition] = accumulator;
    			// As in the type check, the accumulator has the declared type when there is one.
    			int typeDecAcc = info[2].equals("null") ? typeAcc : createType((String) info[2]);

    			for (int i = 1; i <= sizeCollection; i++) {
    				Object[] iteratorVariable = (Object[]) variables[paramPosition];
        			iteratorVariable[0] = collection[i];
    				variables[paramPosition] = iteratorVariable;
    				position = children.get(2);
    				secondEvaluator();
    				Object body = domain[dataPosition];
    				int typeBody = types[dataPosition];
    				// As in the type check, only an ambiguous body of another type than the
    				// accumulator's is stored as a Set of 0 or 1 element.
    				if (typeBody != typeDecAcc && isAmbiguous(ambiguous[dataPosition])) {
		    			int elements[] = new int[1]; elements[0] = typeBody;
	    				typeBody = setType("Set", elements, null); 
    					Object[] ambiCollection = null;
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
     * Replaces the top value in place. An Integer below enumStart is a class index into
     * collections; from enumStart up it is an enumeration's type index, turned into its name.
     * Either must be present in dataBaseTypes, or indexOf yields -1 and the lookup throws.
     */
    private void evaluateAllInstances() {

       	Object classOrEnum = domain[dataPosition];
       	if (classOrEnum instanceof Integer && (Integer) classOrEnum >= enumStart)
       		classOrEnum = dataBaseTypes.get((Integer) classOrEnum);
	   	if (classOrEnum instanceof Integer) {
	       	int indexClass = (Integer) domain[dataPosition];
           	domain[dataPosition] = ((Object[]) collections[indexClass]).clone();
           	int [] elements = new int[1]; elements[0] = dataBaseTypes.indexOf(indexClass);
           	types[dataPosition] = ((int[])dataBaseLinkTypes.get(elements[0]))[0];
	   	}
	   	else {
	   		String enumeration = (String) classOrEnum;
           	domain[dataPosition] = enumerations.get(enumeration).clone();
           	int [] elements = new int[1];elements[0] = dataBaseTypes.indexOf(enumeration); 
           	types[dataPosition] = ((int[])dataBaseLinkTypes.get(elements[0]))[0];
	   	}
    }
    
    /**
     * Pushes one slot and leaves the ambiguous flag of that slot as it was.
     */
    private void evaluateConstant() {

    	Object[] info = position.getInfoOperation();
       	Object value = info[0];
       	int type = (Integer) info[1];
       	dataPosition++;
       	// A collection or tuple (a parameter value) is pushed as a copy, as a let value is.
       	domain[dataPosition] = value instanceof Object[] ? ((Object[]) value).clone() : value;
       	types[dataPosition] = type;
    }

    private void evaluateVariable() {
    	
    	Object[] info = position.getInfoOperation();
    	// Absolute index into the variables stack, not relative to paramPosition.
    	int index = (Integer) info[0];
    	Object[] variable = (Object[]) variables[index];
       	int typeVariable = (Integer) variable[1];
    	Object value = variable[0];
    	dataPosition++;
       	// A collection or tuple is pushed as a copy, as a let value is.
       	domain[dataPosition] = value instanceof Object[] ? ((Object[]) value).clone() : value;
       	types[dataPosition] = typeVariable;
    }
    
    private void evaluateEnumeration() throws Exception {

    	Object[] info = position.getInfoOperation();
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
    		Object[] c1 = null;
    		Object[] c2 = null;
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
        		type1 = setType("Set", elements1, null);  
				Object[] c1 = null;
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
        		type2 = setType("Set", elements2, null); 
				Object[] c2 = null;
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
      	// The Boolean result is never a 0..1 value, and the slot above it is free again.
      	ambiguous[dataPosition - 1] = false;
      	ambiguous[dataPosition] = false;
      	dataPosition--;
      	domain[dataPosition] = result;
      	types[dataPosition] = 1;

    }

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
		ambiguous[dataPosition-1] = false;
		ambiguous[dataPosition] = false;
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
				int[] elements = new int[1];elements[0]=integer;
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
				// The attribute is found again in each object's actual class, since its position
				// there can differ from the declared element class.
				indexClass    = originalClasses[indexObject];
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
		indexClass    = originalClasses[indexObject];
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
			types[dataPosition] = integer;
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
			if(indexAttribute==-1)
				throw new Exception("The attribute '"+nameAttribute+"' cannot be accessed through the class '"+dataBaseNameTypes.get(posType)+"'");
			// Storing the type of the data
			if(typeAttribute.equals("Integer")){
				int[] elements = new int[1];elements[0]=integer;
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
			int[] originalClasses = state.getAClassOfObjectList(); //class of each object
			for(int i=1 ; i<=size; i++){
				indexObject   = ((Integer)collection[i]).intValue();
				// The attribute is found again in each object's actual class, since its position
				// there can differ from the declared element class.
				vAttribute = (Object[])(state.getAAttributeNameList())[originalClasses[indexObject]];
				for(int j=0; j<vAttribute.length; j++){
					if(((String)vAttribute[j]).equals(nameAttribute)){
						indexAttribute = j;
						break;
					}
				}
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
		if(indexAttribute==-1)
			throw new Exception("The attribute '"+nameAttribute+"' cannot be accessed through the class '"+dataBaseNameTypes.get(posType)+"'");
		Object[] v = (Object[])(state.getAValueList())[indexObject];
		if(typeAttribute.equals("Integer")){
			domain[dataPosition] = (Integer) v[indexAttribute];
			types[dataPosition] = integer;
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
			// The role index of each object, kept for the concatenation below.
			int[] indexRoles = new int[size + 1];
			for(int i=1 ; i<=size; i++){
				indexObject   = ((Integer)collection[i]).intValue();
				indexClass    = originalClasses[indexObject];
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
				indexRoles[i] = indexRole;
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
				Object[] vObjects = (Object[])v[indexRoles[i]];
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
			indexClass    = originalClasses[indexObject];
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
				domain[dataPosition] = vObjects.clone();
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
		if(type == integer){ // Integer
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

	// TYPES
	private final static int integer = 0; // Integers
	private final static int Real = 3;	  // Reals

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

				Object[] c = null;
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

				Object[] c = null;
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

/**
 * Stack evaluator in which domain, types and ambiguous are parallel arrays indexed by
 * dataPosition. A collection value is an Object[] whose slot 0 holds the element count as an
 * Integer, with the elements at 1..count, so every loop runs from 1 to that count. Each entry of
 * dataBaseTypes is a Vector with the type name at 0 and the element type index at 1.
 */


    /**
     * Evaluación de expresiones que involucran strings.
     **/

    // Operaciones sobre strings.

    private void evaluateSubString() throws Exception {
        // Type 2 marks a single String, and any other type is handled as a collection whose
        // elements are Strings. Indices are 1-based and inclusive: start 2 and end 4 on "abcdef"
        // give substring(1, 4), which is "bcd".
        Object object = domain[dataPosition - 2];
        int type = types[dataPosition - 2];
        int start = (Integer) domain[dataPosition - 1];
        int end = (Integer) domain[dataPosition];
        ambiguous[dataPosition - 2] = false;
        ambiguous[dataPosition - 1] = false;
        ambiguous[dataPosition] = false;
        // All three slots are popped before the checks below. When one of them throws,
        // dataPosition already points at the string operand.
        dataPosition -= 2;
        if (start <= 0)
            throw new Exception("Malformed: The value of the start index argument in a 'substring' expression must be mayor than zero");
        if (end < start)
            throw new Exception("Malformed: The value of the end index argument in a 'substring' expression must be mayor or equals the value of the start index argument");
        if (type != 2) {
            Vector vType = (Vector) dataBaseTypes.get(type);
            String nameType = (String) vType.get(0);
            // The names are compared by reference, so this branch is taken only when the stored
            // name is the same instance as sSet or sBag. An equal but distinct String falls
            // through to slot 3 of link entry 2.
            if ((nameType == sSet) || (nameType == sBag))
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(2))[1];
            else
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(2))[3];
            // Each element is replaced in the operand array itself. An empty collection only has
            // its type changed.
            Object[] collection = (Object[]) object;
            int size = ((Integer) collection[0]).intValue();
            for (int i = 1; i <= size; i++) {
                String string = (String) collection[i];
                if (start > string.length())
                    throw new Exception("Malformed: The value of the start index argument in a 'substring' expression must be menor or equals than the length of the string");
                if (end > string.length())
                    throw new Exception("Malformed: The value of the end index argument in a 'substring' expression must be menor or equals than the length of the string");
                collection[i] = string.substring(start - 1, end);
            }
            domain[dataPosition] = collection;
        }
        else {
            String string = (String) object;
            if (start > string.length())
                throw new Exception("Malformed: The value of the start index argument in a 'substring' expression must be menor or equals than the length of the string");
            if (end > string.length())
                throw new Exception("Malformed: The value of the end index argument in a 'substring' expression must be menor or equals than the length of the string");
            domain[dataPosition] = string.substring(start - 1, end);
            types[dataPosition] = 2;
        }
    }

    /**
     * A single String keeps type 2. A collection is rewritten in place and retyped through link
     * entry 2, slot 1 for Set or Bag and slot 3 otherwise.
     */
    private void evaluateToUpperCase() {
        Object object = domain[dataPosition];
        int type = types[dataPosition];
        ambiguous[dataPosition] = false;
        if (type != 2) {
            Vector vType = (Vector) dataBaseTypes.get(type);
            String nameType = (String) vType.get(0);
            if ((nameType == sSet) || (nameType == sBag))
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(2))[1];
            else
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(2))[3];
            Object[] collection = (Object[]) object;
            int size = ((Integer) collection[0]).intValue();
            for (int i = 1; i <= size; i++) {
                String string = (String) collection[i];
                collection[i] = string.toUpperCase();
            }
            domain[dataPosition] = collection;
        }
        else {
            String string = (String) object;
            domain[dataPosition] = string.toUpperCase();
        }
    }

    /**
     * Same layout as toUpperCase: a single String keeps type 2, and a collection is changed in
     * place and retyped through link entry 2.
     */
    private void evaluateToLowerCase() {
        Object object = domain[dataPosition];
        int type = types[dataPosition];
        ambiguous[dataPosition] = false;
        if (type != 2) {
            Vector vType = (Vector) dataBaseTypes.get(type);
            String nameType = (String) vType.get(0);
            if ((nameType == sSet) || (nameType == sBag))
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(2))[1];
            else
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(2))[3];
            Object[] collection = (Object[]) object;
            int size = ((Integer) collection[0]).intValue();
            for (int i = 1; i <= size; i++) {
                String string = (String) collection[i];
                collection[i] = string.toLowerCase();
            }
            domain[dataPosition] = collection;
        }
        else {
            String string = (String) object;
            domain[dataPosition] = string.toLowerCase();
        }
    }

    /**
     * A single String becomes an Integer with type 0. A collection is retyped through link entry 0
     * and holds Integers afterwards, so [2,"ab","xyz"] becomes [2,2,3].
     */
    private void evaluateSizeString() {
        Object object = domain[dataPosition];
        int type = types[dataPosition];
        ambiguous[dataPosition] = false;
        if (type != 2) {
            Vector vType = (Vector) dataBaseTypes.get(type);
            String nameType = (String) vType.get(0);
            if ((nameType == sSet) || (nameType == sBag))
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[1];
            else
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[3];
            Object[] collection = (Object[]) object;
            int size = ((Integer) collection[0]).intValue();
            for (int i = 1; i <= size; i++) {
                String string = (String) collection[i];
                collection[i] = string.length();
            }
            domain[dataPosition] = collection;
        }
        else {
            String string = (String) object;
            types[dataPosition] = integer;
            domain[dataPosition] = string.length();
        }
    }

    /**
     * Only the left operand may be a collection, and the right one is always cast to String and
     * appended to each element. With a single String the type slot keeps its value of 2. Java
     * concatenation turns a null right operand into "null", so "ab" becomes "abnull".
     */
    private void evaluateConcat() {
        Object o1 = domain[dataPosition - 1];
        String s2 = (String) domain[dataPosition];
        int type1 = types[dataPosition - 1];
        ambiguous[dataPosition - 1] = false;
        ambiguous[dataPosition] = false;
        dataPosition--;
        if (type1 != 2) {
            Vector vType1 = (Vector) dataBaseTypes.get(type1);
            String nameType1 = (String) vType1.get(0);
            if ((nameType1 == sSet) || (nameType1 == sBag))
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(2))[1];
            else
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(2))[3];
            Object[] collection = (Object[]) o1;
            int size = ((Integer) collection[0]).intValue();
            for (int i = 1; i <= size; i++) {
                collection[i] = (String) collection[i] + s2;
            }
            domain[dataPosition] = collection;
            return;
        }
        domain[dataPosition] = (String) o1 + s2;
    }

    /**
     * Evaluación de expresiones que involucran colecciones.
     **/

    /**
     * Operaciones sobre colecciones del OCL Standard Library:
     * <ul>
     * <li>size</li>
     * <li>flatten</li>
     * <li>including</li>
     * <li>excluding</li>
     * <li>includes</li>
     * <li>excludes</li>
     * <li>includesAll</li>
     * <li>excludesAll</li>
     * </ul>
     * Si el elemento o la colección es ambiguous, se cambian los tipos y el
     * valor se transforma en una colección.
     **/

    private void evaluateSize() {
        // An ambiguous value is a single value not yet wrapped. Null becomes an empty collection
        // with size 0, and anything else a one-element collection with size 1. The result is an
        // Integer with type 0.
        int size = 1;
        if (isAmbiguous(ambiguous[dataPosition])) {
            ambiguous[dataPosition] = false;
            Object[] c = null;
            Object e = domain[dataPosition];
            if (e == null)
                c = newCollection(0);
            else {
                c = newCollection(1);
                c = addElement(e, c);
            }
            domain[dataPosition] = c;
        }
        Object[] element = (Object[]) domain[dataPosition];
        size = ((Integer) element[0]).intValue();
        domain[dataPosition] = size;
        types[dataPosition] = integer;
    }

    private void evaluateFlatten() {
        // Aplana una colección de colecciones; salvo en Bag y Sequence
        // se descartan los elementos repetidos.
        if (isAmbiguous(ambiguous[dataPosition])) {
            ambiguous[dataPosition] = false;
            // The type is relinked before the name and element type are read from it, so the
            // wrapped value is seen as a collection.
            types[dataPosition] = ((int[]) dataBaseLinkTypes.get(types[dataPosition]))[0];
            Object[] c = null;
            Object e = domain[dataPosition];
            if (e == null)
                c = newCollection(0);
            else {
                c = newCollection(1);
                c = addElement(e, c);
            }
            domain[dataPosition] = c;
        }
        int type = types[dataPosition];
        Vector vec = (Vector) dataBaseTypes.get(type);
        int subType = ((Integer) vec.get(1)).intValue();
        String nameCollection = (String) vec.get(0);
        // Only element types at or above otherStart are flattened. For builtin element types the
        // value and type are left as they are.
        if (subType >= otherStart) {
            int newType = ((Integer) ((Vector) dataBaseTypes.get(subType)).get(1)).intValue();
            Object[] collectionOfCollections = (Object[]) domain[dataPosition];
            int sizeCollections = ((Integer) collectionOfCollections[0]).intValue();
            // tam is the sum of the inner counts and serves as capacity. For example, {{a,b},{b}}
            // gives tam 3: a Set result then holds a and b with count 2, while a Bag keeps a, b
            // and b.
            int tam = 0;
            for (int i = 1; i <= sizeCollections; i++) {
                Object[] collection = (Object[]) collectionOfCollections[i];
                tam += ((Integer) collection[0]).intValue();
            }
            Object[] newCollection = newCollection(tam);
            if (!nameCollection.equals("Bag") && !nameCollection.equals("Sequence")) {
                for (int i = 1; i <= sizeCollections; i++) {
                    Object[] collection = (Object[]) collectionOfCollections[i];
                    int size = ((Integer) collection[0]).intValue();
                    for (int j = 1; j <= size; j++) {
                        Object element = collection[j];
                        if (!containsElement(element, subType, newCollection)) {
                            newCollection = addElement(element, newCollection);
                        }
                    }
                }
            } else {
                for (int i = 1; i <= sizeCollections; i++) {
                    Object[] collection = (Object[]) collectionOfCollections[i];
                    int size = ((Integer) collection[0]).intValue();
                    for (int j = 1; j <= size; j++) {
                        newCollection = addElement(collection[j], newCollection);
                    }
                }
            }
            domain[dataPosition] = newCollection;
            int[] elements = new int[1];
            elements[0] = newType;
            // Set and Bag take slot 1 of newType's link entry, OrderedSet and Sequence take slot
            // 3. Here the names are compared with equals, not by reference.
            if (nameCollection.equals("Set") || nameCollection.equals("Bag"))
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(elements[0]))[1];
            else
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(elements[0]))[3];
            return;
        }
    }

    private void evaluateIncluding() {
        // An ambiguous collection operand is a single value. Its type is moved through slot 0 of
        // its link entry, and the value is wrapped into a one-element collection, or an empty one
        // for null. This must happen before the name and element type are read from types below.
        if (isAmbiguous(ambiguous[dataPosition - 1])) {
            ambiguous[dataPosition - 1] = false;
            types[dataPosition - 1] = ((int[]) dataBaseLinkTypes.get(types[dataPosition - 1]))[0];
            Object[] c = null;
            Object e = domain[dataPosition - 1];
            if (e == null)
                c = newCollection(0);
            else {
                c = newCollection(1);
                c = addElement(e, c);
            }
            domain[dataPosition - 1] = c;
        }
        int posType = types[dataPosition - 1];
        Vector type = (Vector) dataBaseTypes.get(posType);
        Object[] collection = (Object[]) domain[dataPosition - 1];
        Object element = domain[dataPosition];
        Object[] newCollection = null;
        String nameCollection = (String) type.get(0);
        int typeElementsCollection = ((Integer) type.get(1)).intValue();
        int typeElement = types[dataPosition];
        // conformTo is called as (collection element type, element type). includes and excludes
        // pass the arguments the other way round.
        int commonType = conformTo(typeElementsCollection, typeElement);
        if (commonType == -1) { // Tipos no conformes: el elemento se convierte en un Set.
            int[] elements = new int[1];
            elements[0] = typeElement;
            typeElement = setType("Set", elements, null);
            commonType = conformTo(typeElementsCollection, typeElement);
            ambiguous[dataPosition] = false;
            Object[] ambiCollection = null;
            // A null element becomes an empty Set, which is then added as an element in its own
            // right.
            if (element == null)
                ambiCollection = newCollection(0);
            else {
                ambiCollection = newCollection(1);
                ambiCollection = addElement(element, ambiCollection);
            }
            element = ambiCollection;
        }
        // Bag and Sequence always copy and append, even when an equal element is already present,
        // so count n becomes n+1.
        if (nameCollection.equals("Bag") || nameCollection.equals("Sequence")) {
            newCollection = newCollection(((Integer) collection[0]).intValue() + 1);
            for (int i = 1; i <= ((Integer) collection[0]).intValue(); i++)
                newCollection = addElement(collection[i], newCollection);
            newCollection = addElement(element, newCollection);
        } else if (nameCollection.equals("Set") || nameCollection.equals("OrderedSet")) {
            boolean result = false;
            int size = ((Integer) collection[0]).intValue();
            for (int i = 1; i <= size; i++) {
                if (equals(element, collection[i], typeElement)) { // Existe el mismo objeto
                    result = true;
                    break;
                }
            }
            if (!result) {
                newCollection = newCollection(((Integer) collection[0]).intValue() + 1);
                for (int i = 1; i <= ((Integer) collection[0]).intValue(); i++)
                    newCollection = addElement(collection[i], newCollection);
                newCollection = addElement(element, newCollection);
            } else {
                // An element already present returns the operand array itself, not a copy.
                newCollection = collection;
            }
        }
        dataPosition--;
        domain[dataPosition] = newCollection;
        int[] elements = new int[1];
        // The result type is rebuilt from commonType, so the element type of the result can differ
        // from that of the operand collection.
        elements[0] = commonType;
        // modifica el tipo
        if (nameCollection.equals("Set"))
            types[dataPosition] = setType("Set", elements, null);
        else if (nameCollection.equals("Bag"))
            types[dataPosition] = setType("Bag", elements, null);
        else if (nameCollection.equals("OrderedSet"))
            types[dataPosition] = setType("OrderedSet", elements, null);
            // else sequence.
        else
            types[dataPosition] = setType("Sequence", elements, null);
    }

    private void evaluateExcluding() {
        if (isAmbiguous(ambiguous[dataPosition - 1])) {
            ambiguous[dataPosition - 1] = false;
            types[dataPosition - 1] = ((int[]) dataBaseLinkTypes.get(types[dataPosition - 1]))[0];
            Object[] c = null;
            Object e = domain[dataPosition - 1];
            if (e == null)
                c = newCollection(0);
            else {
                c = newCollection(1);
                c = addElement(e, c);
            }
            domain[dataPosition - 1] = c;
        }
        int posType = types[dataPosition - 1];
        Vector type = (Vector) dataBaseTypes.get(posType);
        int typeElement = types[dataPosition];
        Object[] collection = (Object[]) domain[dataPosition - 1];
        Object element = domain[dataPosition];
        Object[] newCollection = null;
        String nameCollection = (String) type.get(0);
        int typeElementsCollection = ((Integer) type.get(1)).intValue();
        int commonType = conformTo(typeElementsCollection, typeElement);
        if (commonType == -1) { // Tipos no conformes: el elemento se convierte en un Set.
            int[] elements = new int[1];
            elements[0] = typeElement;
            typeElement = setType("Set", elements, null);
            commonType = conformTo(typeElementsCollection, typeElement);
            ambiguous[dataPosition] = false;
            Object[] ambiCollection = null;
            if (element == null)
                ambiCollection = newCollection(0);
            else {
                ambiCollection = newCollection(1);
                ambiCollection = addElement(element, ambiCollection);
            }
            element = ambiCollection;
        }
        // Bag and Sequence drop every equal element, and counting first sizes the copy. For
        // example, Bag{a,b,a} excluding a counts 2 and gives a new count of 1.
        if (nameCollection.equals("Bag") || nameCollection.equals("Sequence")) {
            int count = 0;
            for (int i = 1; i <= ((Integer) collection[0]).intValue(); i++) {
                if (equals(element, collection[i], typeElement))
                    count++;
            }
            newCollection = newCollection(((Integer) collection[0]).intValue() - count);
            for (int i = 1; i <= ((Integer) collection[0]).intValue(); i++) {
                if (!equals(element, collection[i], typeElement)) {
                    newCollection = addElement(collection[i], newCollection);
                }
            }
        } else if (nameCollection.equals("Set") || nameCollection.equals("OrderedSet")) {
            // Set and OrderedSet remove only the first match. When nothing matches, the same array
            // is returned.
            int pos = -1;
            int size = ((Integer) collection[0]).intValue();
            for (int i = 1; i <= size; i++) {
                if (equals(element, collection[i], typeElement)) { // Existe el mismo objeto
                    pos = i;
                    break;
                }
            }
            if (pos != -1) {
                newCollection = newCollection(((Integer) collection[0]).intValue() - 1);
                for (int i = 1; i <= ((Integer) collection[0]).intValue(); i++) {
                    if (i != pos)
                        newCollection = addElement(collection[i], newCollection);
                }
            } else {
                newCollection = collection;
            }
        }
        dataPosition--;
        domain[dataPosition] = newCollection;
        int[] elements = new int[1];
        elements[0] = commonType;
        // modifica el tipo
        if (nameCollection.equals("Set"))
            types[dataPosition] = setType("Set", elements, null);
        else if (nameCollection.equals("Bag"))
            types[dataPosition] = setType("Bag", elements, null);
        else if (nameCollection.equals("OrderedSet"))
            types[dataPosition] = setType("OrderedSet", elements, null);
            // else sequence.
        else
            types[dataPosition] = setType("Sequence", elements, null);
    }

    private void evaluateIncludes() {
        if (isAmbiguous(ambiguous[dataPosition - 1])) {
            ambiguous[dataPosition - 1] = false;
            types[dataPosition - 1] = ((int[]) dataBaseLinkTypes.get(types[dataPosition - 1]))[0];
            Object[] c = null;
            Object e = domain[dataPosition - 1];
            if (e == null)
                c = newCollection(0);
            else {
                c = newCollection(1);
                c = addElement(e, c);
            }
            domain[dataPosition - 1] = c;
        }
        Object[] collection = (Object[]) domain[dataPosition - 1];
        Object element = domain[dataPosition];
        int typeElement = types[dataPosition];
        int typeCollection = types[dataPosition - 1];
        Vector vTypeCollection = (Vector) dataBaseTypes.get(typeCollection);
        int typeElementsCollection = ((Integer) vTypeCollection.get(1)).intValue();

        int commonType = conformTo(typeElement, typeElementsCollection);
        // Unlike including, the recomputed commonType here has the wrapped Set type as its first
        // argument.
        if (commonType == -1) { // Tipos no conformes: el elemento se convierte en un Set.
            ambiguous[dataPosition] = false;
            int[] elements = new int[1];
            elements[0] = typeElement;
            typeElement = setType("Set", elements, null);
            Object[] ambiCollection = null;
            if (element == null)
                ambiCollection = newCollection(0);
            else {
                ambiCollection = newCollection(1);
                ambiCollection = addElement(element, ambiCollection);
            }
            element = ambiCollection;
            commonType = conformTo(typeElement, typeElementsCollection);
        }
        // Both operands collapse into one slot holding a Boolean, stored with type 1.
        dataPosition--;
        domain[dataPosition] = containsElement(element, commonType, collection);
        types[dataPosition] = 1;
    }

    private void evaluateExcludes() {
        if (isAmbiguous(ambiguous[dataPosition - 1])) {
            ambiguous[dataPosition - 1] = false;
            types[dataPosition - 1] = ((int[]) dataBaseLinkTypes.get(types[dataPosition - 1]))[0];
            Object[] c = null;
            Object e = domain[dataPosition - 1];
            if (e == null)
                c = newCollection(0);
            else {
                c = newCollection(1);
                c = addElement(e, c);
            }
            domain[dataPosition - 1] = c;
        }
        Object[] collection = (Object[]) domain[dataPosition - 1];
        Object element = domain[dataPosition];
        int typeElement = types[dataPosition];
        int typeCollection = types[dataPosition - 1];
        Vector vTypeCollection = (Vector) dataBaseTypes.get(typeCollection);
        int typeElementsCollection = ((Integer) vTypeCollection.get(1)).intValue();
        int commonType = conformTo(typeElement, typeElementsCollection);
        if (commonType == -1) { // Tipos no conformes: el elemento se convierte en un Set.
            ambiguous[dataPosition] = false;
            int[] elements = new int[1];
            elements[0] = typeElement;
            typeElement = setType("Set", elements, null);
            Object[] ambiCollection = null;
            if (element == null)
                ambiCollection = newCollection(0);
            else {
                ambiCollection = newCollection(1);
                ambiCollection = addElement(element, ambiCollection);
            }
            element = ambiCollection;
            commonType = conformTo(typeElement, typeElementsCollection);
        }
        dataPosition--;
        domain[dataPosition] = !containsElement(element, commonType, collection);
        types[dataPosition] = 1;
    }

    private void evaluateIncludesAll() {
        if (isAmbiguous(ambiguous[dataPosition - 1])) {
            ambiguous[dataPosition - 1] = false;
            types[dataPosition - 1] = ((int[]) dataBaseLinkTypes.get(types[dataPosition - 1]))[0];
            Object[] c = null;
            Object e = domain[dataPosition - 1];
            if (e == null)
                c = newCollection(0);
            else {
                c = newCollection(1);
                c = addElement(e, c);
            }
            domain[dataPosition - 1] = c;
        }
        // The argument may also be an ambiguous single value. It is wrapped the same way, so both
        // operands can be read as collections.
        if (isAmbiguous(ambiguous[dataPosition])) {
            ambiguous[dataPosition] = false;
            types[dataPosition] = ((int[]) dataBaseLinkTypes.get(types[dataPosition]))[0];
            Object[] c = null;
            Object e = domain[dataPosition];
            if (e == null)
                c = newCollection(0);
            else {
                c = newCollection(1);
                c = addElement(e, c);
            }
            domain[dataPosition] = c;
        }
        Object[] collection1 = (Object[]) domain[dataPosition - 1];
        Object[] collection2 = (Object[]) domain[dataPosition];
        int posType1 = types[dataPosition - 1];
        Vector type1 = (Vector) dataBaseTypes.get(posType1);
        int typeElement1 = ((Integer) type1.get(1)).intValue();
        int posType2 = types[dataPosition];
        Vector type2 = (Vector) dataBaseTypes.get(posType2);
        int typeElement2 = ((Integer) type2.get(1)).intValue();
        int commonType = conformTo(typeElement1, typeElement2);
        boolean result = true;
        int size = ((Integer) collection2[0]).intValue();
        int index = 1;
        Object e2 = null;
        // Stops at the first element of collection2 missing from collection1. An empty collection2
        // yields true.
        while ((index <= size) && (result)) {
            e2 = collection2[index];
            result = containsElement(e2, commonType, collection1);
            index++;
        }
        dataPosition--;
        domain[dataPosition] = result;
        types[dataPosition] = 1;
    }

    private void evaluateExcludesAll() {
        if (isAmbiguous(ambiguous[dataPosition - 1])) {
            ambiguous[dataPosition - 1] = false;
            types[dataPosition - 1] = ((int[]) dataBaseLinkTypes.get(types[dataPosition - 1]))[0];
            Object[] c = null;
            Object e = domain[dataPosition - 1];
            if (e == null)
                c = newCollection(0);
            else {
                c = newCollection(1);
                c = addElement(e, c);
            }
            domain[dataPosition - 1] = c;
        }
        if (isAmbiguous(ambiguous[dataPosition])) {
            ambiguous[dataPosition] = false;
            types[dataPosition] = ((int[]) dataBaseLinkTypes.get(types[dataPosition]))[0];
            Object[] c = null;
            Object e = domain[dataPosition];
            if (e == null)
                c = newCollection(0);
            else {
                c = newCollection(1);
                c = addElement(e, c);
            }
            domain[dataPosition] = c;
        }
        Object[] collection1 = (Object[]) domain[dataPosition - 1];
        Object[] collection2 = (Object[]) domain[dataPosition];
        int posType1 = types[dataPosition - 1];
        Vector type1 = (Vector) dataBaseTypes.get(posType1);
        int typeElement1 = ((Integer) type1.get(1)).intValue();
        int posType2 = types[dataPosition];
        Vector type2 = (Vector) dataBaseTypes.get(posType2);
        int typeElement2 = ((Integer) type2.get(1)).intValue();
        int commonType = conformTo(typeElement1, typeElement2);
        boolean found = false;
        int size = ((Integer) collection2[0]).intValue();
        int index = 1;
        Object e2 = null;
        // Stops at the first element of collection2 found in collection1, and the negation is
        // stored. An empty collection2 yields true.
        while ((index <= size) && (!found)) {
            e2 = collection2[index];
            found = containsElement(e2, commonType, collection1);
            index++;
        }
        dataPosition--;
        domain[dataPosition] = !found;
        types[dataPosition] = 1;
    }

/**
 * Evaluates collection operations on a value stack. domain holds the values, types their type
 * indices, and ambiguous whether a value is a bare element still to be read as a collection;
 * dataPosition is the top. Unary operations replace the top. Binary ones read dataPosition - 1 and
 * dataPosition, pop one, and leave the result in the lower slot.
 */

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
            types[dataPosition] = setType("Set", new int[] { types[dataPosition] }, null);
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
            types[dataPosition] = setType("Set", new int[] { types[dataPosition] }, null);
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
            types[dataPosition] = setType("Set", new int[] { types[dataPosition] }, null);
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
        types[dataPosition] = integer;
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

        // Element type 0 is summed as int, and every other element type as double, from Integer
        // or Double elements. An empty collection gives 0 or 0.0. The int sum wraps on overflow,
        // as Java int arithmetic does.
        if(typeElement == integer)
        {
            int sum = 0;
            int size = ((Integer)collection[0]).intValue();
            for(int i=1; i<=size; i++)
                sum += ((Integer)collection[i]).intValue();

            domain[dataPosition] = Integer.valueOf(sum);
            types[dataPosition] = integer;
            return;
        }
        double sum = 0;
        int size = ((Integer)collection[0]).intValue();

        for(int i=1; i<=size; i++)
            sum += ((Number)collection[i]).doubleValue();

        domain[dataPosition] = Double.valueOf(sum);
        types[dataPosition] = Real;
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
        Object [][] tuple = null;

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

/**
 * Represents the smalltalk like stack machine.
 * It is the compiled code interpreter
 * 
 */

	
	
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
		// every other type it is compared with type indices. Its slot type is -1 for a class (a
		// class id below enumStart) or an enumeration (a type index from enumStart up), -2 for a
		// basic type: an object conforms only to a class, any other value only to a non-class.
		int typeArgument = (int) domain[dataPosition];
		boolean classArgument = types[dataPosition]==-1 && typeArgument<enumStart;
		dataPosition--;
		if (typeElement>=otherStart) {
   			Vector vTypeElement =  (Vector)dataBaseTypes.get(typeElement);
   			String nameTypeElement = (String)vTypeElement.get(0);
   			if (nameTypeElement==sTuple) {
   				// Conformance holds when the common type found by conformTo is the argument
   				// itself.
   				domain[dataPosition] = (conformTo(typeElement,typeArgument)==typeArgument || typeElement==typeArgument);
   				types[dataPosition]=1;
   			} 
   			else {
   				int baseTypeElement = (Integer) vTypeElement.get(1);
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
   		            	   collection[i] = classArgument && (state.isSuperOrSubClass(originalClass,typeArgument)==1 || originalClass==typeArgument);
   		               }
   		               else {
	   					int originalType = obtainOriginalType(collection[i],baseTypeElement);
	   				   collection[i] = !classArgument && (conformTo(originalType,typeArgument)==typeArgument || originalType==typeArgument);
   		               }
   				}
   				domain[dataPosition] = collection;  		
   			}
		} 
		else {
            if ((typeElement>3 && (typeElement<enumStart))) {
         	   int originalClass = (Integer)dataBaseTypes.get(obtainOriginalType(element,typeElement));
         	   domain[dataPosition] = classArgument && (state.isSuperOrSubClass(originalClass,typeArgument)==1 || originalClass==typeArgument);  
            }
            else {
				int originalType = obtainOriginalType(element,typeElement);
				domain[dataPosition] = !classArgument && (conformTo(originalType,typeArgument)==typeArgument || originalType==typeArgument);  				 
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
	    int typeElement = obtainOriginClass(((Integer)domain[dataPosition-1]));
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
			if (typeElement == integer && typeArgument==Real ) {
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
		// As in oclIsKindOf, an object is only of a class, any other value only of a non-class.
		boolean classArgument = types[dataPosition]==-1 && typeArgument<enumStart;
		dataPosition--;
		if (typeElement>=otherStart) {
   			Vector vTypeElement =  (Vector)dataBaseTypes.get(typeElement);
   			String nameTypeElement = (String)vTypeElement.get(0);
   			if (nameTypeElement==sTuple) {
   				domain[dataPosition] = (typeElement == typeArgument);
   				types[dataPosition]=1;
   			}
   			else {
   				int baseTypeElement = (Integer) vTypeElement.get(1);
   				if (nameTypeElement==sSet || nameTypeElement==sBag) 
   					types[dataPosition] = ((int[]) dataBaseLinkTypes.get(1))[1];
   				else
   					types[dataPosition] = ((int[]) dataBaseLinkTypes.get(1))[3];
   				Object[] collection = (Object[]) element;
   				int size = (int)collection[0];
   				for (int i=1;i<=size;i++) {
   		               if ((baseTypeElement>3 && (baseTypeElement<enumStart))) {
   		            	   int originalClass = (Integer)dataBaseTypes.get(obtainOriginalType(collection[i],baseTypeElement));
   		            	   collection[i] = classArgument && originalClass==typeArgument;
   		               }
   		               else {
	   					int originalType = obtainOriginalType(collection[i],baseTypeElement);
	   				    collection[i] = !classArgument && originalType==typeArgument;
   		               }
   				}
   				domain[dataPosition] = collection;  		
   			}
		} 
		else {
            if ((typeElement>3 && (typeElement<enumStart))) {
         	   int originalClass = (Integer)dataBaseTypes.get(obtainOriginalType(element,typeElement));
         	   domain[dataPosition] = classArgument && originalClass==typeArgument;  
            }
            else {
				int originalType = obtainOriginalType(element,typeElement);
				domain[dataPosition] = !classArgument && originalType==typeArgument;  				 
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
		int type = types[dataPosition];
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
		Object[] newCollection=null;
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
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[0];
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
			equalType = types[dataPosition]; //obtain the type of the top element. this will be used for comparison
			Object[] collection=newCollection(size);
				while((len>=0)&(conformTo==true)) {
				// conformTo gives the common type of both arguments, or -1 when there is none.
				equalType = conformTo(equalType,types[dataPosition-len]);// equalType holds the common type so far
				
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
						newCollection=null;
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
  			equalType = types[dataPosition];
  		
			// The common type is recomputed after any wrapping, and elements are appended in
			// source order.
			for(len = numElements-1;len >=0; len--) {		
				equalType = conformTo(equalType,types[dataPosition-len]);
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
		Object[] newCollection=null;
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
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[1]; 
			}
		}
		else {
			int len = numElements-1;
			int equalType;

			boolean conformTo = true, ambiguousObject;
			
			equalType = types[dataPosition];
			Object[] collection=newCollection(numElements);
			while((len>=0)&(conformTo==true)) {
				equalType = conformTo(equalType,types[dataPosition-len]);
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
						newCollection=null;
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
			
			equalType = types[dataPosition]; 		
			for(len = numElements-1;len >=0; len--) {	
				equalType = conformTo(equalType,types[dataPosition-len]);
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
		Object[] newCollection=null;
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
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[3];
			}
		}
		else {
			int len = numElements-1;
			int equalType;

			boolean conformTo = true, ambiguousObject;

			equalType = types[dataPosition];
			Object[] collection=newCollection(numElements);
			while((len>=0)&(conformTo==true)) {
				equalType = conformTo(equalType,types[dataPosition-len]);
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
							newCollection=null;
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
			equalType = types[dataPosition]; 
			for(len = numElements-1;len >=0; len--) {
				equalType = conformTo(equalType,types[dataPosition-len]);				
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
		Object[] newCollection=null;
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
				types[dataPosition] = ((int[]) dataBaseLinkTypes.get(integer))[2];
			}
		}
		else { 		
		 			
			boolean conformTo = true;
			int len = numElements-1,equalType,size = numElements;
			equalType = types[dataPosition]; 
			Object[] collection=newCollection(size);
				while((len>=0)&(conformTo==true)) { 
				equalType = conformTo(equalType,types[dataPosition-len]);
				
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
						newCollection=null;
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
  			equalType = types[dataPosition];
			for(len = numElements-1;len >=0; len--) {		
				equalType = conformTo(equalType,types[dataPosition-len]);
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

/**
 * Stack evaluator: domain, types and ambiguous are parallel stacks sharing the top index
 * dataPosition. Collections are Object[] with the Integer size in slot 0 and elements in slots
 * 1..size, so an empty collection has length 1.
 */

    /**
     * Pops one value/attribute-info pair per attribute and pushes a single tuple in their place.
     * Each pair is laid out with the value below the info record that evaluateTupleAttribute
     * pushed.
     */
    private void evaluateTuple() {
        Object[] info = position.getInfoOperation();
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
        Object[] info = position.getInfoOperation();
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
        Object[] info = position.getInfoOperation();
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
                types[dataPosition] = ((int[])dataBaseLinkTypes.get(typeAttribute))[3];
            }
            else {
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
            Object[][] tuple = (Object[][]) domain[dataPosition];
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
            size = tuple.length;
            find = false;
            while (i < size && !find) { //buscamos el atributo
                Object[] a = tuple[i];
                String name = (String) a[0];
                if (name.equals(nameAttribute)) {
                    attribute = a[1];
                    find = true;
                }
                i++;
            }
            ambiguous[dataPosition] = false;
            // A collection or tuple is pushed as a copy, as a let value is.
            domain[dataPosition] = attribute instanceof Object[] ? ((Object[]) attribute).clone() : attribute;
            types[dataPosition] = typeAttribute;
        }
    }

    /**
     * Calls a user-defined OCL operation. The receiver sits numberParams below the top and the
     * arguments are above it. The result replaces the receiver, and the arguments are popped.
     */
    private void evaluateOclOperation() throws Exception {
        Object[] info = position.getInfoOperation();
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
                Object[] c = null;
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
                        Object[] o = null;
                        if (valueParam == null) {
                            o = newCollection(0);
                        }
                        else {
                            o = newCollection(1);
                            o = addElement(valueParam, o);
                        }
                        valueParam = o;
                    }
                    bodyOperation = replaceValueAndTypesInOperation
                                    (bodyOperation, nameParam, valueParam, typeParam);
                    dataPosition--;
                }
                //toca el caso de collection
                Object[] collection = (Object[]) actualValue;
                int size = ((Integer) collection[0]).intValue();
                int typeElements =((Integer)((Vector)dataBaseTypes.get(actualType)).get(1)).intValue();
                // The element type starts from the declared return type, as in the type check, so an
                // empty receiver gives a collection of that type.
                int finalTypeElements = ((Integer) operation[1]).intValue();
                for (int j = 1; j<= size; j++) { //evaluar el cuerpo de la operacion
                    //tengo que guardar todos los elementos!!!!!
                   Node copyBodyOperation = bodyOperation.copy();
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
                   Object[] oldLetExpressions = letExpressions.clone();
                   Object[] oldAccIterates = accIterates.clone();
                   int oldLetExpressionsPosition = letExpressionsPosition;
                   int oldAccIteratesPosition = accIteratesPosition;
                   // preparar los estados antes de la corrida
                   paramPosition = - 1;
                   dataPosition = - 1;
                   letExpressionsPosition = - 1;
                   accIteratesPosition = - 1;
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
                   letExpressions = oldLetExpressions;
                   accIterates = oldAccIterates;
                   letExpressionsPosition = oldLetExpressionsPosition;
                   accIteratesPosition = oldAccIteratesPosition;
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
                    types[dataPosition] = ((int[]) dataBaseLinkTypes.get(finalTypeElements))[1];
                }
                else {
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
                        Object[] o = null;
                        if (valueParam == null) {
                            o = newCollection(0);
                        }
                        else {
                            o = newCollection(1);
                            o = addElement(valueParam, o);
                        }
                        valueParam = o;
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
               Object[] oldLetExpressions = letExpressions.clone();
               Object[] oldAccIterates = accIterates.clone();
               int oldLetExpressionsPosition = letExpressionsPosition;
               int oldAccIteratesPosition = accIteratesPosition;
               // preparar los estados antes de la corrida
               paramPosition = - 1;
               dataPosition = - 1;
               letExpressionsPosition = - 1;
               accIteratesPosition = - 1;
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
               letExpressions = oldLetExpressions;
               accIterates = oldAccIterates;
               letExpressionsPosition = oldLetExpressionsPosition;
               accIteratesPosition = oldAccIteratesPosition;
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
                    Object[] c = null;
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
            Object[] oldLetExpressions = letExpressions.clone();
            Object[] oldAccIterates = accIterates.clone();
            int oldLetExpressionsPosition = letExpressionsPosition;
            int oldAccIteratesPosition = accIteratesPosition;
            // preparar los estados antes de la corrida
            paramPosition = - 1;
            dataPosition = - 1;
            letExpressionsPosition = - 1;
            accIteratesPosition = - 1;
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
            letExpressions = oldLetExpressions;
            accIterates = oldAccIterates;
            letExpressionsPosition = oldLetExpressionsPosition;
            accIteratesPosition = oldAccIteratesPosition;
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
        Object[] info = position.getInfoOperation();
        dataPosition++;
        //tomar el valor del let
        int indexLet = ((Integer) info[0]).intValue();
        Object[] letInfo = (Object[]) letExpressions[indexLet];
        Object valueLet = letInfo[0];
        int typeLet = ((Integer) letInfo[1]).intValue();
        // A collection or tuple is pushed as a copy, so an operation that rewrites its operand
        // leaves the let value as it is.
        domain[dataPosition] = valueLet instanceof Object[] ? ((Object[]) valueLet).clone() : valueLet;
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
        Object[] info = position.getInfoOperation();
        dataPosition++;
        //tomar el valor del acumulador
        int indexAcc = ((Integer) info[0]).intValue();
        Object[] accumulator = (Object[]) accIterates[indexAcc];
        Object valueAccumulator = accumulator[0];
        int typeAccumulator = ((Integer) accumulator[1]).intValue();
        domain[dataPosition] = valueAccumulator instanceof Object[] ? ((Object[]) valueAccumulator).clone()
                : valueAccumulator;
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
        Object[] newCollection = null;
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
        Object[] newCollection = null;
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
        // A count of 0 in slot 0 means the collection is empty.
        if (((Integer) collection[0]).intValue() == 0) {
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
        if (((Integer) collection[0]).intValue() == 0) {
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
        if (((Integer) collection[0]).intValue() == 0) {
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

    ////////////////////////////////////////////////////////////////////////
// Predefined oclLite operation evaluation (OrderedSet)
////////////////////////////////////////////////////////////////////////
    private void evaluateInsertAt() throws Exception {

        // Pops three operands (collection, 1-based position, element) and leaves the new
        // collection in the collection's slot. Collections are Object[] with the element count in
        // slot 0 and the elements in 1..count, so a count of 0 means empty.
        Object[] collection = (Object[]) domain[dataPosition - 2];
        int typeC = types[dataPosition - 2];

        int index = ((Integer) domain[dataPosition - 1]).intValue();

        Object o = domain[dataPosition];
        int typeElement = types[dataPosition];

        if (((Integer) collection[0]).intValue() == 0) {
            throw new Exception("Error: the first argument of an 'insertAt' operation can not be an empty collection");
        }

        int size = ((Integer) collection[0]).intValue();

        // The position may be one past the end so the element can be appended: for size 3,
        // positions 1..4 are accepted and 4 puts the element last.
        if (!(index >= 1 && index <= size + 1)) {
            throw new Exception("Error: the value of the second argument of an 'insertAt' operation is " + index + " but " +
                    "this value must be >=1 and <= the size+1 of the collection of the first argument, in this " +
                    "case is " + (size + 1));
        }

        Vector vType = (Vector) dataBaseTypes.get(typeC);
        String nameC = (String) vType.get(0);
        int subType = ((Integer) vType.get(1)).intValue();

        // The result's element type is the common type of the existing elements and the inserted
        // one. The same type drives the equality test below.
        int commonType = conformTo(subType, typeElement);

        Object[] newCollection = null;

        // An OrderedSet that already holds an equal element is returned unchanged, so no duplicate
        // is inserted and the size stays the same.
        if (nameC.equals("OrderedSet")) {
            boolean result = false;

            for (int i = 1; i <= size; i++) {
                if (equals(o, collection[i], commonType)) {
                    result = true;
                    break;
                }
            }
            if (!result) {
                newCollection = newCollection(collection.length);

                // Elements before the position keep their order, then comes the new element, then
                // the rest shifted one place right.
                for (int i = 1; i < index; i++) {
                    newCollection = addElement(collection[i], newCollection);
                }

                newCollection = addElement(o, newCollection);

                for (int i = index; i <= size; i++) {
                    newCollection = addElement(collection[i], newCollection);
                }

            } else {
                newCollection = collection;
            }
        } else {
            newCollection = newCollection(collection.length);

            for (int i = 1; i < index; i++) {
                newCollection = addElement(collection[i], newCollection);
            }

            newCollection = addElement(o, newCollection);

            for (int i = index; i <= size; i++) {
                newCollection = addElement(collection[i], newCollection);
            }
        }

        // Three operands collapse into one: the result overwrites the collection slot and the
        // stack top moves down by two.
        dataPosition -= 2;
        domain[dataPosition] = newCollection;

        int[] elements = new int[1];
        elements[0] = commonType;
        // The collection kind is kept but rebuilt with the common element type, which may differ
        // from the original element type.
        if (nameC.equals("Set")) {
            types[dataPosition] = setType("Set", elements, null);
        } else if (nameC.equals("Bag")) {
            types[dataPosition] = setType("Bag", elements, null);
        } else if (nameC.equals("OrderedSet")) {
            types[dataPosition] = setType("OrderedSet", elements, null);
        } else {
            types[dataPosition] = setType("Sequence", elements, null);
        }
    }

    private void evaluateIndexOf() throws Exception {

        // Pops a collection and an element and pushes the 1-based position of the first equal
        // element. For [a, b, a] and a it yields 1.
        Object[] collection = (Object[]) domain[dataPosition - 1];
        int typeC = types[dataPosition - 1];

        Object o = domain[dataPosition];
        int typeElement = types[dataPosition];

        if (((Integer) collection[0]).intValue() == 0) {
            throw new Exception("Error: the first argument of an 'indexOf' operation can not be an empty collection");
        }
        int size = ((Integer) collection[0]).intValue();

        Vector vType = (Vector) dataBaseTypes.get(typeC);
        int subType = ((Integer) vType.get(1)).intValue();

        int commonType = conformTo(subType, typeElement);

        int index = -1;

        for (int i = 1; i <= size; i++) {
            if (equals(o, collection[i], commonType)) {
                index = i;
                break;
            }
        }
        // A missing element is an error, not a sentinel result.
        if (index == -1) {
            throw new Exception("Error: the second argument of an 'indexOf' operation does not appear in the collection of the first argument");
        }

        dataPosition--;
        domain[dataPosition] = index;
        // Type code 0 is the one given here to the integer position.
        types[dataPosition] = integer;
    }

    private void evaluateSubSequence() throws Exception {

        // Pops a collection, lower and upper, and pushes elements lower..upper inclusive, 1-based.
        // For size 5, lower 2 and upper 4 give three elements. Equal bounds are accepted and give
        // one element.
        Object[] collection = (Object[]) domain[dataPosition - 2];
        int typeC = types[dataPosition - 2];

        int lower = ((Integer) domain[dataPosition - 1]).intValue();
        int upper = ((Integer) domain[dataPosition]).intValue();

        if (((Integer) collection[0]).intValue() == 0) {
            throw new Exception("Error: the first argument of a 'subSequence' operation can not be an empty collection");
        }

        // The bound order is checked before the size is read, so it is reported even when both
        // bounds are also out of range.
        if (lower > upper) {
            throw new Exception("Error: the value of the second argument (lower) of a 'subSequence' operation is " + lower + " but " +
                    "this value must be < than the value of the third arguments (upper) which its value is " + upper);
        }

        int size = ((Integer) collection[0]).intValue();

        if (lower < 1) {
            throw new Exception("Error: the value of the second argument (lower) of a 'subSequence' operation is " + lower + " but " +
                    "this value must be >=1");
        }

        if (upper > size) {
            throw new Exception("Error: the value of the third argument (upper) of a 'subSequence' operation is " + upper + " but " +
                    "this value must <= than the size of the collection of the first argument, in this " +
                    "case is " + size);
        }

        Object[] newCollection = newCollection(upper - lower + 1);

        for (int i = lower; i <= upper; i++) {
            newCollection = addElement(collection[i], newCollection);
        }

        dataPosition -= 2;

        domain[dataPosition] = newCollection;

        // The result keeps the input collection's type unchanged.
        types[dataPosition] = typeC;
    }

    private void evaluateSubOrderedSet() throws Exception {

        // Same bound rules and result typing as evaluateSubSequence.
        Object[] collection = (Object[]) domain[dataPosition - 2];
        int typeC = types[dataPosition - 2];

        int lower = ((Integer) domain[dataPosition - 1]).intValue();
        int upper = ((Integer) domain[dataPosition]).intValue();

        if (((Integer) collection[0]).intValue() == 0) {
            throw new Exception("Error: the first argument of a 'subOrderedSet' operation can not be an empty collection");
        }

        if (lower > upper) {
            throw new Exception("Error: the value of the second argument (lower) of a 'subOrderedSet' operation is " + lower + " but " +
                    "this value must be < than the value of the third arguments (upper) which its value is " + upper);
        }

        int size = ((Integer) collection[0]).intValue();

        if (lower < 1) {
            throw new Exception("Error: the value of the second argument (lower) of a 'subOrderedSet' operation is " + lower + " but " +
                    "this value must be >=1");
        }

        if (upper > size) {
            throw new Exception("Error: the value of the third argument (upper) of a 'subOrderedSet' operation is " + upper + " but " +
                    "this value must <= than the size of the collection of the first argument, in this " +
                    "case is " + size);
        }

        Object[] newCollection = newCollection(upper - lower + 1);

        for (int i = lower; i <= upper; i++) {
            newCollection = addElement(collection[i], newCollection);
        }

        dataPosition -= 2;
        domain[dataPosition] = newCollection;
        types[dataPosition] = typeC;

    }

////////////////////////////////////////////////////////////////////////
// Predefined oclLite operation evaluation (AuthorizationConstraint)
////////////////////////////////////////////////////////////////////////
    private void evaluateEvaluate() throws Exception {

        // Pops an AuthorizationConstraint value (one instance or a collection of them), a caller
        // object index and a self object index. Each constraint's body text is parsed and
        // evaluated as a separate expression, and its Boolean result replaces the constraint
        // value.
        Object objectAC = domain[dataPosition - 2];
        int typeAC = types[dataPosition - 2];

        int caller = ((Integer) domain[dataPosition - 1]).intValue();
        int self = ((Integer) domain[dataPosition]).intValue();

        // All three operand slots are marked not ambiguous before they are consumed.
        ambiguous[dataPosition - 2] = false;
        ambiguous[dataPosition - 1] = false;
        ambiguous[dataPosition] = false;

        // The stack top is lowered before the snapshot below. After the restore, the result
        // therefore lands in the slot of the constraint operand.
        dataPosition -= 2;

////////////////////////////////////////////////////////////////////////
// Getting the caller and the self objects
////////////////////////////////////////////////////////////////////////

        Object[] objectList = state.getAObjectList();
        String nameCaller = (String) objectList[caller];
        String nameSelf = (String) objectList[self];

////////////////////////////////////////////////////////////////////////
// Does the objectAC store one AuthorizationConstraint or a collection of AuthorizationConstraints
////////////////////////////////////////////////////////////////////////

        if (typeAC < otherStart) { // Then the objectAC stores one AuthorizationConstraint instance
////////////////////////////////////////////////////////////////////////
// Searching the attribute body
////////////////////////////////////////////////////////////////////////

            int authorizationC = ((Integer) objectAC).intValue();
            // For a single instance, dataBaseTypes holds the class index as an Integer. Collection
            // types hold a Vector instead.
            int indexClass = ((Integer) dataBaseTypes.get(typeAC)).intValue();

            int indexAttribute = -1;

            Object[] vAttribute = (Object[]) state.getAAttributeNameList()[indexClass];

            // The attribute is found by the exact name 'body', and the first match wins.
            for (int i = 0; i < vAttribute.length; i++) {
                if (((String) vAttribute[i]).equals("body")) {
                    indexAttribute = i;
                    break;
                }
            }

            if (indexAttribute == -1) {
                throw new Exception("The evaluate() operation cannot be evaluated because the class AuthorizationConstraint" +
                        "does not contain any attribute called body");
            }

////////////////////////////////////////////////////////////////////////
// Getting the value of the attribute and prepare it
////////////////////////////////////////////////////////////////////////

            Object[] v = (Object[]) state.getAValueList()[authorizationC];

            String bodyAC = null;

            try {
                // A non-String value makes the cast fail, and that failure is reported as a type
                // problem of 'body'.
                bodyAC = (String) v[indexAttribute];
            } catch (Exception e) {
                throw new Exception("The evaluate() operation cannot be evaluated because the type of the " +
                        "attribute 'body' of the class 'AuthorizationConstraint' is not String");
            }

            // replaceAll substitutes every occurrence of the text with the object name, also
            // inside longer identifiers. Because 'self' is replaced first, a self name containing
            // 'caller' is rewritten again by the next call.
            bodyAC = bodyAC.replaceAll("self", nameSelf);
            bodyAC = bodyAC.replaceAll("caller", nameCaller);

////////////////////////////////////////////////////////////////////////
// Auxiliary arrays
////////////////////////////////////////////////////////////////////////

            Object[] oldDomain = new Object[domain.length];
            // The nested evaluation reuses domain, types, ambiguous, variables and the position
            // counters. They are copied element by element here and put back after the result is
            // read.
            for (int i = 0; i < domain.length; i++) {
                oldDomain[i] = domain[i];
            }

            int[] oldTypes = new int[types.length];
            for (int i = 0; i < types.length; i++) {
                oldTypes[i] = types[i];
            }

            Object[] oldAmbiguous = new Object[ambiguous.length];
            for (int i = 0; i < ambiguous.length; i++) {
                oldAmbiguous[i] = ambiguous[i];
            }

            Object[] oldVariables = new Object[variables.length];
            for (int i = 0; i < variables.length; i++) {
                oldVariables[i] = variables[i];
            }

            Node oldPosition = position;
            int oldParamPosition = paramPosition;
            int oldDataPosition = dataPosition;
            Object[] oldLetExpressions = letExpressions.clone();
            Object[] oldAccIterates = accIterates.clone();
            int oldLetExpressionsPosition = letExpressionsPosition;
            int oldAccIteratesPosition = accIteratesPosition;
////////////////////////////////////////////////////////////////////////
// Parsing the bodyAC 
////////////////////////////////////////////////////////////////////////	

            Lexer lexer = null;
            Parser parser = null;
            Start ast = null;
            Interpreter interp = null;

// Lexical analysis_________________________________________________

            try {
                // Each stage wraps its failure in a message naming the stage, so lexing, parsing
                // and interpretation errors can be told apart.
                lexer = new Lexer(
                        new PushbackReader(
                                new StringReader(bodyAC),
                                1024));
            } catch (Exception e) {
                throw new Exception("Lexical error in the authorization constraint: " + e.getMessage());
            }

// Syntactic analysis___________________________________________________

            try {
                parser = new Parser(lexer);

                ast = parser.parse();
            } catch (Exception e) {
                throw new Exception("Parsing error in the authorization constraint: " + e.getMessage());
            }

// Interpretation____________________________________________________

            try {
                interp = new Interpreter();

                interp.setDebug(0);

                ast.apply(interp);

////////////////////////////////////////////////////////////////////////	
// Errors during the language creation

                String interpreterError = interp.getError();
                // The interpreter reports language-creation errors through getError() rather than
                // by throwing, so a non-null value is turned into an exception here.
                if (interpreterError != null) {
                    throw new Exception(interpreterError);
                }
            } catch (Exception e) {
                throw new Exception("Interpreter error in the authorization constraint: " + e.getMessage());
            }

////////////////////////////////////////////////////////////////////////	
            try {
                // evaluate leaves the final value at the bottom of the stack, in slot 0, which is
                // read below.
                evaluate(interp.getTree());
            } catch (Exception e) {

                throw new Exception("The authorization constraint could not be evaluated correctly: " + e.getMessage());
            }
////////////////////////////////////////////////////////////////////////	
// Checking the result

            Object result = domain[0];
            int typeResult = types[0];

            // Type code 1 is the Boolean type. Any other result type rejects the constraint.
            if (typeResult != 1) {
                throw new Exception("The type of the authorization constraint evaluation is " +
                        dataBaseNameTypes.get(typeResult) + " must be Boolean.");
            }
////////////////////////////////////////////////////////////////////////	
// Recovering the original values of the data structures

            domain = oldDomain;
            types = oldTypes;
            ambiguous = oldAmbiguous;
            variables = oldVariables;
            position = oldPosition;
            paramPosition = oldParamPosition;
            dataPosition = oldDataPosition;
            letExpressions = oldLetExpressions;
            accIterates = oldAccIterates;
            letExpressionsPosition = oldLetExpressionsPosition;
            accIteratesPosition = oldAccIteratesPosition;

/////////////////////////////////////////////////////////////////////////
// Replacing the original result
// //////////////////////////////////////////////////////////////////////
            domain[dataPosition] = result;
            // The result is written only after the restore, into the slot freed by popping the
            // operands, and typed as Boolean.
            types[dataPosition] = 1;

        } else {
////////////////////////////////////////////////////////////////////////
// Now the authorizations can be Sets, Bags or Sequences

            Vector vTypeAC = (Vector) dataBaseTypes.get(typeAC);
            String nameTypeAC = (String) vTypeAC.get(0);
            int baseTypeAC = ((Integer) vTypeAC.get(1)).intValue();

            // Kind names are compared by reference. This only matches when the type name is the
            // same String instance as sSet or sBag.
            if ((nameTypeAC == sSet) || (nameTypeAC == sBag)) {
                // The result collection type is taken from entry 1 of dataBaseLinkTypes: position
                // 1 for Set or Bag, position 3 for other kinds.
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(1))[1];

            } else {
                types[dataPosition] = ((int[]) dataBaseLinkTypes.get(1))[3];
            }

            Object[] collection = (Object[]) objectAC;
            int size = (Integer) collection[0];

            // Each element is evaluated with its own snapshot and restore, since every nested
            // evaluation starts again from the shared stack. Each element is replaced in place by
            // its Boolean result, so the operand's own array is modified and pushed back as the
            // result.
            for (int j = 1; j <= size; j++) {

                int authorizationC = ((Integer) collection[j]).intValue();
                // For a collection, the class index comes from the element type baseTypeAC, not
                // from the collection type.
                int indexClass = ((Integer) dataBaseTypes.get(baseTypeAC)).intValue();

                int indexAttribute = -1;

                Object[] vAttribute = (Object[]) state.getAAttributeNameList()[indexClass];

                for (int i = 0; i < vAttribute.length; i++) {
                    if (((String) vAttribute[i]).equals("body")) {
                        indexAttribute = i;
                        break;
                    }
                }

                if (indexAttribute == -1) {
                    throw new Exception("The evaluate() operation cannot be evaluated because the class " +
                            "AuthorizationConstraint" + "does not contain any attribute called body");
                }

////////////////////////////////////////////////////////////////////////
// Getting the value of the attribute and prepare it
////////////////////////////////////////////////////////////////////////

                Object[] v = (Object[]) state.getAValueList()[authorizationC];

                String bodyAC = null;

                try {
                    bodyAC = (String) v[indexAttribute];
                } catch (Exception e) {
                    throw new Exception("The evaluate() operation cannot be evaluated because the type of the " +
                            "attribute 'body' of the class 'AuthorizationConstraint' is not String");
                }

                bodyAC = bodyAC.replaceAll("self", nameSelf);
                bodyAC = bodyAC.replaceAll("caller", nameCaller);

////////////////////////////////////////////////////////////////////////
// Auxiliary arrays
////////////////////////////////////////////////////////////////////////

                Object[] oldDomain = new Object[domain.length];
                for (int i = 0; i < domain.length; i++) {
                    oldDomain[i] = domain[i];
                }

                int[] oldTypes = new int[types.length];
                for (int i = 0; i < types.length; i++) {
                    oldTypes[i] = types[i];
                }

                Object[] oldAmbiguous = new Object[ambiguous.length];
                for (int i = 0; i < ambiguous.length; i++) {
                    oldAmbiguous[i] = ambiguous[i];
                }

                Object[] oldVariables = new Object[variables.length];
                for (int i = 0; i < variables.length; i++) {
                    oldVariables[i] = variables[i];
                }

                Node oldPosition = position;
                int oldParamPosition = paramPosition;
                int oldDataPosition = dataPosition;
////////////////////////////////////////////////////////////////////////
// Parsing the bodyAC 
////////////////////////////////////////////////////////////////////////	

                Lexer lexer = null;
                Parser parser = null;
                Start ast = null;
                Interpreter interp = null;

// Lexical analysis_________________________________________________

                try {
                    lexer = new Lexer(
                            new PushbackReader(
                                    new StringReader(bodyAC),
                                    1024));
                } catch (Exception e) {
                    throw new Exception("Lexical error in the authorization constraint: " + e.getMessage());
                }

// Syntactic analysis___________________________________________________

                try {
                    parser = new Parser(lexer);

                    ast = parser.parse();
                } catch (Exception e) {
                    throw new Exception("Parsing error in the authorization constraint: " + e.getMessage());
                }

// Interpretation____________________________________________________

                try {
                    interp = new Interpreter();

                    interp.setDebug(0);

                    ast.apply(interp);

////////////////////////////////////////////////////////////////////////	
// Errors during the language creation

                    String interpreterError = interp.getError();
                    if (interpreterError != null) {
                        throw new Exception(interpreterError);
                    }
                } catch (Exception e) {
                    throw new Exception("Interpreter error in the authorization constraint: " + e.getMessage());
                }

////////////////////////////////////////////////////////////////////////	
                try {
                    evaluate(interp.getTree());
                } catch (Exception e) {

                    throw new Exception("The authorization constraint could not be evaluated correctly: " + e.getMessage());
                }
////////////////////////////////////////////////////////////////////////	
// Checking the result

                Object result = domain[0];
                int typeResult = types[0];

                if (typeResult != 1) {
                    throw new Exception("The type of the authorization constraint evaluation is " +
                            dataBaseNameTypes.get(typeResult) + " must be Boolean.");
                }
////////////////////////////////////////////////////////////////////////	
// Recovering the original values of the data structures

                domain = oldDomain;
                types = oldTypes;
                ambiguous = oldAmbiguous;
                variables = oldVariables;
                position = oldPosition;
                paramPosition = oldParamPosition;
                dataPosition = oldDataPosition;

/////////////////////////////////////////////////////////////////////////
// Replacing the original result
// //////////////////////////////////////////////////////////////////////
                collection[j] = result;
            }

/////////////////////////////////////////////////////////////////////////
// Putting the new array in the domain
// //////////////////////////////////////////////////////////////////////
            domain[dataPosition] = collection;
        }
    }

    ////////////////////////////////////////////////////////////////////////
// Initializing the oclLite  operations
////////////////////////////////////////////////////////////////////////
    void initializeOperations() throws Exception {
        // Converts newly registered operations from their textual form to type codes. It then
        // type-checks the body of every registered operation against its declared return type.
        HashMap operations = state.getOclOperations();
        Vector<String> nameOperations = state.getNameOclOperations();

        // Only operations added since the last call are converted. Converting one again would
        // fail, because its context and return type are no longer Strings.
        for (int i = indexOperations; i < nameOperations.size(); i++) {
            String nameOperation = nameOperations.get(i);
            Object[] operation = (Object[]) operations.get(nameOperation); // 0: context, 1: typeReturn, 2: body, 3: params, 5: ambiguous
            Tree body = (Tree) operation[2];
            Object[] params = (Object[]) operation[3];

////////////////////////////////////////////////////////////
// Preprocessing the operation
// 1) Replaces the types of the parameters by the numbers types
// 2) Replaces the type of self by the number of the context type
////////////////////////////////////////////////////////////
            Node nodeBody = body.getRootElement();
//
// 1) Processing parameters
//        
            for (int j = 0; j < params.length; j++) {
                // Each parameter entry is replaced in the params array by {name, type code}.
                String[] param = (String[]) params[j];

                String nameParam = param[0];
                String typeParamString = param[1];

                int typeParam = createType(typeParamString);
                nodeBody = replaceTypesInOperation(nodeBody, nameParam, typeParam);

// Converting param in a Object[]

                Object[] newParam = new Object[2];
                newParam[0] = param[0];
                newParam[1] = typeParam;
                params[j] = newParam;
            }

//
// 2) Processing self
//
            String context = (String) operation[0];
            // The context type code replaces the context name in slot 0 and becomes the type of
            // 'self' in the body.
            int typeContext = createType(context);
            operation[0] = typeContext;
            nodeBody = replaceTypesInOperation(nodeBody, "self", typeContext);

// Replacing the body

            body.setRootElement(nodeBody);
            operation[2] = body;

// Replacing the typeReturn

            operation[1] = createType((String) operation[1]);
            operations.put(nameOperation, operation);
        }

        // Records how many operations are converted, so the next call starts after them, even
        // when a check below fails.
        indexOperations = nameOperations.size();

// Checking the body and the type of the returned value

        for (int i = 0; i < nameOperations.size(); i++) {
            // Checking runs over all operations, including those converted in earlier calls.
            String nameOperation = nameOperations.get(i);
            Object[] operation = (Object[]) operations.get(nameOperation); 	// 0: context, 1: typeReturn, 2: body, 3: params, 5: ambiguous
            Tree body = (Tree) operation[2];

//
// Type checking the body of the operation
//

            paramPosition = -1;
            // -1 marks the parameter, data, let and accumulator stacks as empty before type
            // checking starts.
            dataPosition = -1;
            letExpressionsPosition = -1;
            accIteratesPosition = -1;

            try {
                Node nodeBody = firstEvaluater(body.getRootElement());
                position = nodeBody;
                initializeAmbiguous();
                typeChecker();
            } catch (Exception e) {
                throw new Exception("Error checking the type of the operation '" + nameOperation + "': " + e.getMessage());
            }
//
// Checking the type
//     
            int typeDefined = ((Integer) operation[1]).intValue();
            int typeObtained = types[0];

            int commonType = conformTo(typeDefined, typeObtained);

            // The body type must conform to the declared type. conformTo must give back the
            // declared type itself, otherwise the operation is rejected.
            if (commonType != typeDefined) {
                throw new Exception("Error checking the type of the operation '" + nameOperation + "': The type of the body is '" +
                        getNameType(typeObtained) + "' but the desired returned type is '" +
                        getNameType(typeDefined) + "'");
            }

// Storing the array of ambiguous values

            operation[5] = ambiguous[0];
        }
    }

////////////////////////////////////////////////////////////////////////
// Initializing the objects and the enumerations
////////////////////////////////////////////////////////////////////////
    void initializeObjectsAndEnumerations() {
// Objects     
        Object[] classes = state.getAClassList();

        // One entry per class. Each entry holds the indices of the class's own objects, then those
        // of the classes listed for it in the generalization list, in that order, in the
        // count-in-slot-0 layout.
        collections = new Object[classes.length];

        state.getNumObjectList();

        for (int i = 0; i < classes.length; i++) {
            Object[] collection = null;
////////////////////////////////////////////////////////////////////////
// Adding the objects of the current class
////////////////////////////////////////////////////////////////////////
            Vector<Object> subDomain = new Vector<Object>();
            subDomain.addAll(unificaVector((Object[]) state.getAObjectIndexList()[i]));

////////////////////////////////////////////////////////////////////////
// Adding the objects of the subclasses of the current class
////////////////////////////////////////////////////////////////////////

            Object[] subClasses = (Object[]) state.getAGeneralizationList()[i];

            for (int j = 0; j < subClasses.length; j++) {
                int indexSubClass = ((Integer) subClasses[j]).intValue();
                subDomain.addAll(unificaVector((Object[]) state.getAObjectIndexList()[indexSubClass]));
            }

            collection = newCollection(subDomain.size());

            for (int j = 0; j < subDomain.size(); j++) {
                int indexObject = ((Integer) subDomain.get(j)).intValue();
                collection = addElement(Integer.valueOf(indexObject), collection);
            }
////////////////////////////////////////////////////////////////////////
// Storing the current class
////////////////////////////////////////////////////////////////////////
            collections[i] = collection;
        }

// Enumerations
        Object[] enumList = state.getAEnumerationList();	  // List of the Enumeration names
        Object[] literalsList = state.getAEnumLiteralsList();// List of the literals of each enumeration	

        int numEnums = enumList.length; // Number of Enumerations 

        enumerations = new HashMap<String, Object[]>();

        for (int i = 0; i < numEnums; i++) {

            String nameEnum = (String) enumList[i];	// Getting the name of the enumeration
            Object[] literalList = (Object[]) literalsList[i];	// Getting the literals of the enumeration

            int numLiterals = literalList.length;

            // Literals keep their declared order and use the same count-in-slot-0 layout. They are
            // keyed by enumeration name, so a repeated name keeps only the last list.
            Object[] newLiteralList = newCollection(numLiterals);

            for (int j = 0; j < numLiterals; j++) {
                newLiteralList = addElement(literalList[j], newLiteralList);
            }

            enumerations.put(nameEnum, newLiteralList);
        }
    }

	/**
	 * Method that loads in the system some constant variables that will be 
	 * used to evaluate de tree.
	 */
	private void initializeStrings(){
		// String literals are already pooled, so intern() yields the same canonical instance for
		// equal text.
		sSymbol = "#".intern();

		sAsk = "?".intern();

		//-----Collection Operation(Name)-----
		//------------------------------------
		sSize = "size".intern();

		sAllInstances = "allInstances".intern();

		sConstant = "constant".intern();

		sVariable = "variable".intern();

		sForAll = "forAll".intern();

		sExists = "exists".intern();

		sSelect = "select".intern();

		sReject = "reject".intern();
		
		sCollect = "collect".intern();
		
		sCollectNested = "collectNested".intern();

		sIsUnique = "isUnique".intern();
		
		sOne = "one".intern();

		sAny = "any".intern();

		sIterate = "iterate".intern();

		//-----Logical Operation(Name)-----
		//-------------------------------------
		sEquals = "=".intern();

		sDistinct = "<>".intern();

		sAnd = "and".intern();

		sOr = "or".intern();

		sXor = "xor".intern();

		sImplies = "implies".intern();

		sNot = "not".intern();

		//-------String Operation(Name)-------
		//-------------------------------------
		sConcat = "concat".intern();

		sSizeString = "sizeString".intern();

		sToLowerCase = "toLower".intern();

		sToUpperCase = "toUpper".intern();

		sSubString = "substring".intern();

		//------Numeric Operation(Name)-------
		//-------------------------------------
		sUnaryMinus = "u-".intern();

		sMore = "+".intern();

		sMinus = "-".intern();

		sMultiplication = "*".intern();

		sDivision = "/".intern();

		sModulus = "mod".intern();

		sIntegerDivision = "div".intern();

		sAbsoluteValue = "abs".intern();

		sMaximun = "max".intern();

		sMinimun = "min".intern();

		sRound = "round".intern();

		sFloor = "floor".intern();

		//------Conditional Operation(Name)-------
		//-------------------------------------
		sIfThen = "if_then".intern();

		sElse = "else".intern();

		sEndIf = "endif".intern();

		//----Navigation Operation(Name)-------
		//-------------------------------------
		sAttribute = "attribute".intern();

		sRole = "role".intern();

		//----Collection Oparation(Name)-------
		//-------------------------------------
		sAsSet = "asSet".intern();

		sAsBag = "asBag".intern();

		sAsSequence = "asSequence".intern();

		sAsOrderedSet = "asOrderedSet".intern();

		sFlatten = "flatten".intern();

		sIncluding = "including".intern();

		sExcluding = "excluding".intern();

		sIncludes = "includes".intern();

		sExcludes = "excludes".intern();

		sIncludesAll = "includesAll".intern();

		sExcludesAll = "excludesAll".intern();

		sCount = "count".intern();

		sIsEmpty = "isEmpty".intern();

		sNotEmpty = "notEmpty".intern();

		sSum = "sum".intern();

		sIntersection = "intersection".intern();

		sSymmetricDifference = "symmetricDifference".intern();

		sUnion = "union".intern();

		sProduct = "product".intern();

		//------Collection Type(Name)--------
		//-------------------------------------
		sSet = "Set".intern();

		sBag = "Bag".intern();

		sOrderedSet = "OrderedSet".intern();

		sSequence = "Sequence".intern();
		//---Tuple
		sTupleAttribute = "tupleAttribute".intern();

		sTuple = "Tuple".intern();

		//------OCL Operation(Name)--------
		//--------------------------------------
		sProperty = "property".intern();

		sIsKindOf = "oclIsKindOf".intern();

		sIsTypeOf = "oclIsTypeOf".intern();

		sAsType = "oclAsType".intern();

		//-----OCL Type(Name)-----
		//------------------------------------
		sOclType = "oclType".intern();

		//-----Comparison Operation-----
		//------------------------------------
		sMayor = ">".intern();

		sLess = "<".intern();

		sMayorOrEquals = ">=".intern();

		sLessOrEquals = "<=".intern();

		//-----OCL Operation-----
		//------------------------------------
		sOclOperation = "oclOperation".intern();

		//-----Sublet Operation-----
		//------------------------------------
		sLet = "let".intern();

		sLetReference = "letReference".intern();

		sEndLet = "endLet".intern();

		//-----Accumulate Operation-----
		//------------------------------------
		sDecAccIterate = "decAccIterate".intern();

		sAccIterate ="accIterate".intern();

		sRmAccIterate = "rmAccIterate".intern();
		
		//-----Sequence Operation-----
		//------------------------------------
		sAppend = "append".intern();
		
		sPrepend = "prepend".intern();
		
		sFirst = "first".intern();
		
		sLast = "last".intern();
		
		sAt = "at".intern();
		
		sInsertAt = "insertAt".intern();
		
		sIndexOf = "indexOf".intern();
		
		sSubSequence = "subSequence".intern();
		
		sSubOrderedSet = "subOrderedSet".intern();
		
		//-----Evaluate operation-----
		//------------------------------------
		sEvaluate = "evaluate".intern();
		
		//-----Enumeration operation-----
		//------------------------------------
		sEnumeration = "enumeration".intern();
		
		//-----Iterator operation-----
		//------------------------------------
		sIterator = "iterator".intern();
		
		sIf = "if".intern();
		//-----------------------------------------------------------------------------
	}


	/**
	 * The method replaces a named constant with a specific value and type.
	 * 
	 * @param args	tree
	 * @return		The new tree
	 */
	private Node replaceValueAndTypesInOperation(Node args, String nameParam, Object valueParam, int typeParam){
		String nameOperation = args.getNameOperation();
		Object[] info = args.getInfoOperation();
		Vector<Node> children = args.getChildren();

		// Only constants are rewritten. Recursion stops at a constant node, and the node is
		// changed in place.
		if(!nameOperation.equals("constant")){
			for(int i=0; i<children.size(); i++){
				children.set(i, this.replaceValueAndTypesInOperation(children.get(i), nameParam, valueParam, typeParam));
			}
			args.setChildren(children);
			return args;
		}

		String nameConstant;
		// Once info[0] has been replaced by a non-String value, later calls no longer match this
		// node.
		if(info[0] instanceof String){
			nameConstant = (String)info[0];
			if(nameParam.equals(nameConstant)){
				info[0] = valueParam;
				info[1] = typeParam;
				args.setInfoOperation(info);
			}
		}
		return args;
	}

	/**
	 * The method replaces the type of a named constant with a specific type.
	 * 
	 * @param args	tree
	 * @return		The new tree
	 */
	private Node replaceTypesInOperation(Node args, String nameParam, int typeParam){
		String nameOperation = args.getNameOperation();
		Object[] info = args.getInfoOperation();
		Vector<Node> children = args.getChildren();

		if(!nameOperation.equals("constant")){
			for(int i=0; i<children.size(); i++){
				children.set(i, this.replaceTypesInOperation(children.get(i), nameParam, typeParam));
			}
			args.setChildren(children);
			return args;
		}

		String nameConstant;
		if(info[0] instanceof String){
			nameConstant = (String)info[0];
			if(nameParam.equals(nameConstant)){
				info[1] = typeParam;
				args.setInfoOperation(info);
			}
		}
		return args;
	}



	/**
	 * This method adds the classes, enumerations and builds the basic natural types
	 * Integer, Real, String and Boolean.
	 */
	private void addBasicClassEnumerationTypes(){
		dataBaseTypes = new Vector();
		this.dataBaseNameTypes = new Vector<String>();
		dataBaseLinkTypes = new Vector();
		dataBaseTypes.add("Integer");
		dataBaseTypes.add("Boolean");
		dataBaseTypes.add("String");
		dataBaseTypes.add("Real");
		dataBaseNameTypes.add("Integer");
		dataBaseNameTypes.add("Boolean");
		dataBaseNameTypes.add("String");
		dataBaseNameTypes.add("Real");
		
		// Every type gets an int[4] link entry, keeping dataBaseLinkTypes index-aligned with
		// dataBaseTypes.
		dataBaseLinkTypes.add(new int[4]);
		dataBaseLinkTypes.add(new int[4]);
		dataBaseLinkTypes.add(new int[4]);
		dataBaseLinkTypes.add(new int[4]);
		
		Object[] cColect = state.getAClassList();

		for(int i=0; i<cColect.length; i++){
			// Class slots hold the Integer class index, not the name. A String lookup with indexOf
			// can therefore only match the basic or enumeration slots.
			dataBaseTypes.add(i);
			dataBaseNameTypes.add((String)cColect[i]);
			dataBaseLinkTypes.add(new int[4]);
		}


		enumStart = dataBaseTypes.size();

		cColect = state.getAEnumerationList();
		for(int i=0; i<cColect.length; i++){
			dataBaseTypes.add((String)cColect[i]);
			dataBaseNameTypes.add((String)cColect[i]);
			dataBaseLinkTypes.add(new int[4]);
		}

		this.otherStart = dataBaseTypes.size();

		// Registers Set, Bag, OrderedSet and Sequence over each basic type, in the order 0
		// Integer, 1 Boolean, 2 String, 3 Real. These are the first entries after otherStart.
		int[] elements = new int[1];
		elements[0] = 0;
		this.setType("Set", elements, null);
		this.setType("Bag", elements, null);
		this.setType("OrderedSet", elements, null);
		this.setType("Sequence", elements, null);
		elements[0] = 1;
		this.setType("Set", elements, null);
		this.setType("Bag", elements, null);
		this.setType("OrderedSet", elements, null);
		this.setType("Sequence", elements, null);
		elements[0] = 2;
		this.setType("Set", elements, null);
		this.setType("Bag", elements, null);
		this.setType("OrderedSet", elements, null);
		this.setType("Sequence", elements, null);
		elements[0] = 3;
		this.setType("Set", elements, null);
		this.setType("Bag", elements, null);
		this.setType("OrderedSet", elements, null);
		this.setType("Sequence", elements, null);

	}



	/**
	 * Initializes the ambiguous array.
	 */
	private void initializeAmbiguous(){
		// Sets every slot to Boolean false; ambiguous must already be allocated.
		for(int i=0; i<ambiguous.length; i++){
			ambiguous[i] = false;
		}
	}


	/**
	 * This method modifies the tree transforming the property nodes that corresponds
	 * with an attribute or a role and the enumeration nodes.
	 * 
	 * @param args	root node of the tree
	 * @return		new tree
	 * @throws 		exception
	 */
	Node firstEvaluater1(Node args) throws Exception{
		Vector<Node> children = args.getChildren();
		Object[] info = args.getInfoOperation();

		for(int i=0; i<children.size(); i++){
			children.setElementAt(this.firstEvaluater1(children.get(i)), i);
		}
		args.setChildren(children);

		/*
		 * The property node transforms to attribute node or to a role node.
		 */
		if(args.getNameOperation().equals("property")){
			// Children are rewritten first (post-order). A property that is neither an attribute
			// nor a role keeps the name "property". Attribute is checked first, so a name that is
			// both becomes an attribute.
			String name = (String)info[0];
			if(state.isAnAttribute(name)){
				args.setNameOperation("attribute");
			}
			else if(state.isARole(name)){
				args.setNameOperation("role");
			}

		}else if(args.getNameOperation().equals("enumeration") && info[1] instanceof String){
			// info[0] is the literal and info[1] is the enumeration name. On success info[1] is
			// replaced by the enumeration's type index, and a later pass skips the node.
			String name = (String)info[0];
			String enumeration = (String)info[1];

			int type = this.dataBaseTypes.indexOf(enumeration);	
			if(type == -1){
				throw new Exception("Error: the enumeration '"+enumeration+"' does not exists");
			}

			Object[] literalList = this.enumerations.get(enumeration);

			boolean existsLiteral = false;
			// Slot 0 of a literal list is not a literal, so the search starts at 1.
			for(int j=1; j<literalList.length; j++){
				if(((String)literalList[j]).equals(name)){
					existsLiteral = true;
					break;
				}
			}

			if(!existsLiteral){
				throw new Exception("Error: the literal '"+name+"' does not exists in the enumeratin type '"+enumeration+"'");
			}

			info[1] = type;
			args.setInfoOperation(info);
			return args;


		}
		return args;
	}



	/**
	 * This method modifies the tree transforming the constant nodes that corresponds
	 * with an attribute or a role to a variable node pointing to an iterator.
	 * 
	 * @param args			root node of the tree
	 * @param indexIterator	index of the iterator inside the iterator operation
	 * @return				new tree
	 * @throws 				exception
	 */
	Node firstEvaluater2(Node args, int indexIterator) throws Exception{
		String nameOperation = args.getNameOperation();
		if(!nameOperation.equals("constant")){
			if(nameOperation.equals("iterator")){
				// Depth of the enclosing iterator nesting; it starts below 0 outside any iterator.
				// Each iterator node raises it for its own subtree only, except the source (child
				// 0), which is read before the iterator's variable is pushed.
				Vector<Node> children = args.getChildren();
				children.set(0, this.firstEvaluater2(children.get(0), indexIterator));
				indexIterator++;
				
				for(int i=1; i<children.size(); i++){
					children.set(i, this.firstEvaluater2(children.get(i), indexIterator));
				}
				args.setChildren(children);
				return args;

			}
			Vector<Node> children = args.getChildren();
			for(int i=0; i<children.size(); i++){
				children.set(i, this.firstEvaluater2(children.get(i), indexIterator));
			}
			args.setChildren(children);
			return args;
		}

		
		Object[] info = args.getInfoOperation();

		// Only untyped constants (type -1) inside at least one iterator are turned into variables,
		// bound to the innermost iterator index.
		if(indexIterator >= 0 && info[0] instanceof String){
			String name = (String)info[0];
			int type = (Integer)info[1];
			if(state.isAnAttribute(name) && type==-1){
				args = this.transformAloneAttributeOrRole(args, indexIterator, "attribute");

			}else if(state.isARole(name) && type==-1){
				args = this.transformAloneAttributeOrRole(args, indexIterator, "role");
			}
		}
		return args;
	}


	/**
	 * This method searches for problems with the let operation in the tree and 
	 * notifies them. There can only be one declaration of each let variable.
	 * 
	 * @param args				root node of the tree
	 * @throws 					exception
	 */
	void firstEvaluaterPre3(Node args) throws Exception{
		String nameOperation = args.getNameOperation();
		if(!nameOperation.equals("let")){
			Vector<Node> children = args.getChildren();
			for(int i=0; i<children.size(); i++){
				this.firstEvaluaterPre3(children.get(i));
			}
			return;
		}

		Object[] info = args.getInfoOperation();
		String nameLet = (String)info[0];
		// Child 1 is the in-expression; only that part is searched for a redeclaration.
		Node inExpression = args.getChildren().get(1); 

		// Advice if the let variable is reepated
		if(this.checkRepeatLet(nameLet, inExpression)){
			throw new Exception("There are two delcarations of the let variable '"+nameLet+"' which the second one is inside of the first one");
		}
		// The lets further inside are checked in their turn.
		Vector<Node> children = args.getChildren();
		for(int i=0; i<children.size(); i++){
			this.firstEvaluaterPre3(children.get(i));
		}
	}


	/**
	 * This method modifies the tree replacing the untyped constants that name a
	 * class with the index of the class, and those that name an object with the
	 * index of the object and its type.
	 * 
	 * @param args				root node of the tree
	 * @return					new tree
	 * @throws 					exception
	 */
	Node firstEvaluater3(Node args) throws Exception{
		String nameOperation = args.getNameOperation();

		Vector<Node> children = args.getChildren();
		for(int i=0; i<children.size(); i++){
			children.set(i, this.firstEvaluater3(children.get(i)));
		}
		args.setChildren(children);

		if(nameOperation.equals("constant")){ // replaces constants that corresponds to an class name for the index of this in the class list
			Object[] info = args.getInfoOperation();
			Object oValue = info[0];
			int type = (Integer)info[1];
			if(type == -1){ //every constant type must recive a constant value, therefore type equals nil
				// Constants already holding an Integer have been resolved earlier and are skipped.
				if(!(oValue instanceof Integer)){
					String value = (String)oValue;
					Object[] classes = state.getAClassList();
					boolean ok = false;

					for(int j=0; j<classes.length; j++){
						if(((String)classes[j]).equals(value)){
							ok = true;
							info[0] = j;
							break;
						}
					}
					if(!ok){
						//if the constant does not correspond with the name of a class, we try to search for an object

						int indexObject = -1;
						int indexClass = -1;
						// Classes are tried in list order, and the first class that owns an object
						// with this name wins. info[0] becomes the object index and info[1] the
						// type from setType.
						for(int j=0; j<classes.length; j++){
							//find a sentence which recive the class and return the index of a object if exits else -1.
							indexObject = state.findObject((String)classes[j], value);
							if(indexObject!=-1){
								indexClass = j;
								break;
							}
						}

						if(indexClass!=-1){

							info[0] = indexObject;
							info[1] = setType(indexClass, null, null);

						}else{
							// The constant is a let variable, therefore the system does not notify any error now
							/*
							 * Here are differents options for a constant:
							 *  - let variables, because this function is exactly called one time for every let variable that
							 *    apears in the tree.
							 *  - an enumeration symbol
							 *  - a bad-formed constant which could cause exceptions in the future.
							 */
							if(!letVariables.contains(value)){
								// letVariables and enumerations must be filled before this pass,
								// or valid names are reported as bad types.
								if(!this.enumerations.containsKey(value)){
									throw new Exception("Bad type: the constant "+value+" does not correpond with any type");
								}
								// An enumeration name becomes its type index, as OclType values are read.
								info[0] = dataBaseTypes.indexOf(value);
							}
						}
					}	
				}
				args.setInfoOperation(info);
			}
		}

		return args;
	}


	/**
	 * This method is called to check whether the used references to let variables
	 * inside the tree are well assigned or not. A let variable can be used only
	 * during the declarations and inside the inExpression associated.
	 * 
	 * @param args	root node of the tree
	 * @throws 		exception
	 */
	void firstEvaluater6(Node args) throws Exception{
		// Every collected let name is checked in order, and the first name for which
		// checkBadReferencedLet finds a reference outside its domain throws.
		for(int i=0; i<letVariables.size(); i++){
			String nameLet = letVariables.get(i);
			if(this.checkBadReferencedLet(nameLet, args)){
				throw new Exception("The let variable '"+nameLet+"' is used outside its domain");
			}
		}
	}


	/**
	 * This nethod transformas a constant with a name corresponding to an attribute
	 * or a role in an iteration variable.
	 * 
	 * @param args				node to trnasform
	 * @param indexIterator		iterator index
	 * @param attOrRole			"attribute" or "role"
	 * @return					new node transformed
	 */
	private Node transformAloneAttributeOrRole(Node args, int indexIterator, String attOrRole){
		String nameAttributeOrRole = (String)args.getInfoOperation()[0];

		Object[] info = new Object[1];
		info[0] = nameAttributeOrRole;


		Node attributeOrRoleNode = new Node(attOrRole, info);

		// The node is reused: it becomes a variable with info [iterator index, -1], the child of
		// an attribute or role node that carries the name.
		args.setNameOperation("variable");

		Object[] newInfo = new Object[2];
		newInfo[0] = indexIterator;
		newInfo[1] = -1;
		args.setInfoOperation(newInfo);

		attributeOrRoleNode.addChild(args);

		return attributeOrRoleNode; 
	}

	
	/**
	 * The method checks if the inExpression of a let operation has another let 
	 * variable with the same name.
	 * 
	 * @param nameLet	name of the let variable
	 * @param node		tree
	 * @return			true if two variable have the same name, false otherwise
	 */
	private boolean checkRepeatLet(String nameLet, Node node){
		boolean result = false;
		Vector<Node> children;
		Object[] info;
		String nameLet2;
		String nameOperation = node.getNameOperation();

		// The search stops at the first let found on each path and compares only that one.
		if(nameOperation.equals("let")){ //we found other let, then we compare

			info = node.getInfoOperation();
			nameLet2 = (String) info[0];
			result = nameLet.equals(nameLet2);

		}else{  //we scannea all the tree to search for
			children = node.getChildren();

			for(int i=0; i<children.size() && !result; i++){
				result = this.checkRepeatLet(nameLet, children.get(i));
			}
		}
		return result;
	}

	/**
	 * The method searches the tree for a reference to the given let variable.
	 * Inside the let operation that declares it, only its first child is searched.
	 * 
	 * @param nameLet 	name of te let variable
	 * @param args		tree
	 * @return			true if a reference to the let variable is found, false otherwise
	 */
	private boolean checkBadReferencedLet(String nameLet, Node args){
		boolean result = false;
		String nameOperation = args.getNameOperation();
		Vector<Node> children = args.getChildren();
		Object[] info = args.getInfoOperation();

		if(nameOperation.equals("let")){

			String nameLet2 = (String)info[0];

			// Inside the let that declares this name, only child 0 is searched. Any other let is
			// searched in all its children.
			if(nameLet.equals(nameLet2)){
				result = this.checkBadReferencedLet(nameLet, children.get(0));
			}else{

				for(int i=0; i<children.size()&&!result; i++){
					result = this.checkBadReferencedLet(nameLet, children.get(i));
				}
			}

		}else if(nameOperation.equals("constant")){
			// Only String constants can be references by name. Resolved constants hold numbers and
			// never match.
			if(info[0] instanceof String){
				String nameConstant = (String)info[0];
				if(nameLet.equals(nameConstant)){
					result = true;
				}
			}

		}else{

			for(int i=0; i<children.size()&&!result; i++){
				result = this.checkBadReferencedLet(nameLet, children.get(i));
			}
		}
		return result;

	}

	
	/**
	 * This method calculates the collect operation of a collection.
	 */
	private void calculateCollect() throws Exception{
		//1) variable position restore shall do, for that we'll save copy it in some local 
		Object[] actualCollection = (Object[])domain[dataPosition-1];
		// Shallow snapshot of the evaluator stacks and positions, restored after the loop. Only
		// the arrays are copied; the objects held in them are shared. The collection layout used
		// throughout is: slot 0 holds the size, and elements follow in slots 1..size.
		Object[] oldDomain = new Object[domain.length];
		for(int i=0; i<domain.length; i++){
			oldDomain[i] = domain[i];
		}
		int[] oldTypes = new int[types.length];
		for(int i=0; i<types.length; i++){
			oldTypes[i] = types[i];
		}
		Object[] oldAmbiguous = new Object[ambiguous.length];
		for(int i=0; i<ambiguous.length; i++){
			oldAmbiguous[i] = ambiguous[i];
		}
		Object[] oldVariables = new Object[variables.length];
		for(int i=0; i<variables.length; i++){
			oldVariables[i] = variables[i];
		}
		Node oldPosition = position;
		int oldParamPosition = paramPosition;
		int oldDataPosition = dataPosition;

		
		// 2) we will walk with every element of the collection
		int size = (Integer)actualCollection[0];
		Object[] resultCollect = newCollection(size);
		Node programBody = position.getChildren().get(1).copy();  				//we extract the iterate body
		// Adjusted once, before the loop, while paramPosition still has its outer value. Each
		// element then works on its own copy of this adjusted body.
		programBody = this.adjustIteratorVariables(programBody);			//some iterator variables changes
		for(int i=1; i<=size; i++){												//For every element

			/*
			 * First of all, we need to replace the values for everys iterator variable with
			 * the correnponding value.
			 */

			Object element = actualCollection[i];								//we get element
			// The element type is read from the saved variables snapshot because the live fields
			// are changed during the loop.
			int typeElement = (Integer)((Object[])oldVariables[oldParamPosition])[1];
			// replaceIteratorVariable writes into the tree it is given, so each element needs a
			// fresh copy or values from the previous element would stay in it.
			Node newBody = programBody.copy();						//we make a copy of body program
			newBody = this.replaceIteratorVariable(newBody,	oldParamPosition, element, typeElement);
			paramPosition = -1;
			dataPosition = -1;

			position = newBody;
			this.secondEvaluator();
			result = domain[dataPosition];
			resultType = types[dataPosition];
			Object[] iteration = null;
			// A collection result has its elements copied into a fresh collection. Any other
			// result is wrapped as a one-element collection, so the flattening below treats both
			// cases alike.
			if(result instanceof Object[]){
				Object[] aResult = (Object[]) result;
				int sizeIteration = (Integer) aResult[0];
				iteration = newCollection(sizeIteration);
				for(int j=1; j<=sizeIteration; j++){
					iteration = addElement(aResult[j], iteration);
				}
			}else{
				iteration = newCollection(1);
				iteration = addElement(result, iteration);
			}
			resultCollect[i] = iteration; // we set the result of the iterate

		}

		// Restore happens before flattening so that dataPosition is back at the position where the
		// source collection sat on the stack.
		position = oldPosition;
		dataPosition = oldDataPosition;
		paramPosition = oldParamPosition;
		domain = oldDomain;
		types = oldTypes;
		ambiguous = oldAmbiguous;
		variables = oldVariables;

		// 4) Now we need to extrac all the elements into a only collection
		int newSize = 0;
		// Total size of the flattened result is the sum of the per-element sizes. For example,
		// partial results of sizes 2, 0 and 3 give 5.
		for(int i=1; i<resultCollect.length; i++){
			int sizeElement = (Integer)((Object[])resultCollect[i])[0];
			newSize = newSize + sizeElement;
		}
		Object[] newCollection = newCollection(newSize);
		for(int i=1; i<resultCollect.length; i++){
			Object[] element = (Object[]) resultCollect[i];
			int sizeElement = (Integer)element[0];
			for(int j=1; j<=sizeElement; j++){
				newCollection = addElement(element[j], newCollection);
			}
		}
		
		/*
		 * Put the new result
		 */
		dataPosition--;
		// dataPosition has just been decremented, so this overwrites the stack slot that held the
		// source collection.
		domain[dataPosition] = newCollection;
		int newType = -1;
		if(result instanceof Object[]){
			// Collection type entries in dataBaseTypes are Vectors: entry 0 is the kind name and
			// entry 1 is the element type index.
			Vector vTypeCollection = (Vector)dataBaseTypes.get(this.resultType);
			if(!((String)vTypeCollection.get(0)).equals("Tuple")){
				int subType = (Integer)vTypeCollection.get(1);
				newType = ((int[])dataBaseLinkTypes.get(subType))[1];
				types[dataPosition] = newType;
			}
			
		}else{
			// Index 1 of the int[4] link info of the result type is used as the stack type.
			types[dataPosition] = ((int[])dataBaseLinkTypes.get(this.resultType))[1];
		}
	}
	
	
	/**
	 * This method changes some variable reference in new copy of the collect body
	 * expression: variables declared before the current iterator become constants
	 * with their values, and those declared after it are renumbered.
	 * 
	 * @param node	root of tree
	 * @return		new root tree
	 */
	private Node adjustIteratorVariables(Node node){
		String nameOperation = node.getNameOperation();
		Object[] info = node.getInfoOperation();
		Vector<Node> children = node.getChildren();


		if(!nameOperation.equals("variable")){
			for(int i=0; i<children.size(); i++){
				children.set(i, this.adjustIteratorVariables(children.get(i)));
			}
			node.setChildren(children);
			return node;
		}

		int indexVariable = (Integer)info[0];
		// Variables with a lower index belong to enclosing iterators whose current value is
		// already known. They are frozen into constants that carry that value and type, so the
		// copied body no longer depends on the variables array. This reads this.paramPosition, so
		// it must run before calculateCollect resets paramPosition to -1.
		if(indexVariable < this.paramPosition){
			Object[] variable = (Object[]) variables[indexVariable];
			node.setNameOperation("constant");
			info[0] = variable[0];
			info[1] = variable[1];

		}else if(indexVariable > this.paramPosition){
			// Variables of iterators nested deeper are renumbered relative to the current one. For
			// example, with paramPosition 2, index 4 becomes (4 - 1) - 2 = 1. An index equal to
			// paramPosition is left as it is for replaceIteratorVariable to bind.
			info[0] = (indexVariable - 1) - this.paramPosition;
		}
		node.setInfoOperation(info);
		return node;

	}

/**
 * Evaluates expressions over the objects held in state, using integer type indices into
 * dataBaseTypes. Indices 1, 2 and 3 are Boolean, String and Real. Indices 4 up to enumStart-1 are
 * classes, enumStart up to otherStart-1 are enumerations, and otherStart onward are collection and
 * tuple types created on demand.
 */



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
            newCollection[index]=element;
            int cont=1;
            for (int i = 1; i < collection.length; i++) {
                if(cont==position){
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
                Object[] subClassList=(Object[])generalizations[i];
                boolean is=false;
                for (int j = 0; j < subClassList.length; j++) {
                    int subClass=(Integer)subClassList[j];
                    if(subClass==indexClass){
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
                            // The search stops at the first class that matches.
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
                    kindMultiplicity=kindMultiplicity((String)association[4], (String)association[5]);
                    break;
                }
            }
            int destinyClass=(Integer)association[7];
            if(isEqualOrSubClass(indexClass, destinyClass)){
                if((Integer)association[1]==indexRole){
                    typeElement=(Integer)association[0];
                    kindMultiplicity=kindMultiplicity((String)association[2], (String)association[3]);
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
                Object[] subClassList=(Object[])generalizations[i];
                boolean is=false;
                for (int j = 0; j < subClassList.length; j++) {
                    int subClass=(Integer)subClassList[j];
                    if(subClass==indexClass){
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
                            // As in navigateTypeSimple, the search stops at the first class that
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
     * The multiplicity kind of an association end: 1 for bounds "1","1", 2 for "0","1" and 0
     * otherwise.
     */
    private int kindMultiplicity(String m1, String m2){
        int kind=0;
        if(m1.equals("1") && m2.equals("1")){
            kind=1;
        }else{
            if(m1.equals("0") && m2.equals("1")){
                kind=2;
            }
        }
        return kind;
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
        int intType=obtainType(type);
        Vector<String> stack=new Vector<String>();
        Vector<Object> tupleStack=new Vector<Object>();//pair to save the namesAttributes and the typesAttributes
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
        if(typeElement==Real){
            //real
            if(!element.toString().contains(".")){
                originalType=integer;
            }else{
                originalType=Real;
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

    // Dos objetos se consideran iguales si pertenecen al mismo tipo y tienen
    // exactamente el mismo contenido.
    private boolean equals(Object e1, Object e2, int type)
    {
        boolean result = true;
        if (e1 != null && e2 != null) {
            if (e1 instanceof Object[]) {
                Object[] v1 = (Object[]) e1;
                Object[] v2 = (Object[]) e2;
                // The type vector names the kind at position 0. For collections, position 1 holds
                // the element type index.
                Vector vType = (Vector) dataBaseTypes.get(type);
                Object typeOperation = vType.get(0);
                if (typeOperation == sTuple) { // tuple
                    Object[][] tuple1 = (Object[][]) e1;
                    Object[][] tuple2 = (Object[][]) e2;
                    int size = tuple1.length;
                    // nota: ni los tuple1 ni los tuple2 están ordenados
                    int i = 0;
                    // Attributes are paired by name, not by position, because neither tuple is
                    // sorted. Only tuple1's length is used. A name present in both with differing
                    // values sets result to false, which ends both loops at once.
                    while (i < size && result) {
                        Object[] pair1 = tuple1[i];
                        String name1 = (String) pair1[0];
                        boolean find = false;
                        int j = 0;
                        while (j < size && !find && result) {
                            Object[] pair2 = tuple2[j];
                            String name2 = (String) pair2[0];
                            if (name1.equals(name2)) {
                                int typeAttribute = findTypeAttribute(name1, vType);
                                // Attribute values are compared recursively with the attribute's
                                // own type index, so nested tuples and collections follow the same
                                // rules.
                                if (equals(pair1[1], pair2[1], typeAttribute)) {
                                    find = true;
                                } else {
                                    result = false;
                                }
                            }
                            j++;
                        }
                        // A name of tuple1 that is absent from tuple2 also makes the tuples
                        // unequal.
                        if (!find) {
                            result = false;
                        }
                        i++;
                    }
                } else if (typeOperation.equals("Set") || typeOperation.equals("Bag")){ // Set o Bag
                    // la posición 0 guarda el número de elementos
                    int size = (int) v1[0];
                    // Position 0 holds the element count, so elements live at 1..size. Collections
                    // with different counts are unequal without looking at their contents.
                    int size2 = (int) v2[0];
                    if (size == size2) {
                        // v3 records which positions of v2 are already paired with an element of
                        // v1. It is handed to containsConditional together with v2, and the
                        // position found is marked. It is indexed like v2, from 1 to size, so for
                        // size 3 it has four slots and slot 0 stays unused.
                        boolean v3[] = new boolean[size + 1];
                        for (int i = 1; i <= size; i++) {
                            v3[i] = false;
                        }
                        boolean abort = false;
                        int i = 1;
                        int subType = ((Integer) vType.get(1));
                        while (i <= size && !abort) { // i indicará los elementos de v1
                            int index = containsConditional(v3, v2, v1[i], subType);
                            if (index != -1) { // pertenece
                                v3[index] = true;
                            } else {
                                abort = true;
                            }
                            i++;
                        }
                        result = !abort;
                    } else {
                        result = false;
                    }
                } else if (typeOperation.equals("Sequence") || typeOperation.equals("OrderedSet")) { // Sequence u OrderedSet
                    result = true;
                    // Ordered kinds are compared position by position from index 0, the element
                    // count, up to that count, each element with the element type stored at
                    // position 1.
                    for (int i = 0; i <= (int) v1[0]; i++) {
                        if (!equals(v1[i], v2[i], (int) vType.get(1))) {
                            result = false;
                            break;
                        }
                    }
                }
            } else if (e1 instanceof Number && e2 instanceof Number) {
                // Two numbers compare by value, so an Integer equals a Real of the same value.
                result = ((Number) e1).doubleValue() == ((Number) e2).doubleValue();
            } else {
                result = e1.equals(e2);
            }
        } else {
            // When either side is null, they are equal only if both are null.
            result = e1 == null && e2 == null;
        }
        return result;
    }

    /**
     * Strict greater-than over type codes 0 (Integer) and 3 (Real). Mixed pairs widen the int to
     * double, so 2 > 1.5 is true. Any other code pair returns false rather than failing.
     */
    private boolean mayor(Object o1, Object o2, int type1, int type2)
    {
        boolean result = false;
        if (type1 == integer && type2 == integer) { // (Integer, Integer)
            result = (int) o1 > (int) o2;
        } else if (type1 == integer && type2 == Real) { // (Integer, Real)
            result = (int) o1 > (double) o2;
        } else if (type1 == Real && type2 == integer) { // (Real, Integer)
            result = (double) o1 > (int) o2;
        } else if (type1 == Real && type2 == Real) { // (Real, Real)
            result = (double) o1 > (double) o2;
        }
        return result;
    }

    /**
     * Same dispatch as mayor, for greater-or-equal.
     */
    private boolean mayorEqual(Object o1, Object o2, int type1, int type2)
    {
        boolean result = false;
        if (type1 == integer && type2 == integer) { // (Integer, Integer)
            result = (int) o1 >= (int) o2;
        } else if (type1 == integer && type2 == Real) { // (Integer, Real)
            result = (int) o1 >= (double) o2;
        } else if (type1 == Real && type2 == integer) { // (Real, Integer)
            result = (double) o1 >= (int) o2;
        } else if (type1 == Real && type2 == Real) { // (Real, Real)
            result = (double) o1 >= (double) o2;
        }
        return result;
    }

    /**
     * Same dispatch as mayor, for less-than.
     */
    private boolean minor(Object o1, Object o2, int type1, int type2)
    {
        boolean result = false;
        if (type1 == integer && type2 == integer) { // (Integer, Integer)
            result = (int) o1 < (int) o2;
        } else if (type1 == integer && type2 == Real) { // (Integer, Real)
            result = (int) o1 < (double) o2;
        } else if (type1 == Real && type2 == integer) { // (Real, Integer)
            result = (double) o1 < (int) o2;
        } else if (type1 == Real && type2 == Real) { // (Real, Real)
            result = (double) o1 < (double) o2;
        }
        return result;
    }

    /**
     * Same dispatch as mayor, for less-or-equal.
     */
    private boolean minorEqual(Object o1, Object o2, int type1, int type2)
    {
        boolean result = false;
        if (type1 == integer && type2 == integer) { // (Integer, Integer)
            result = (int) o1 <= (int) o2;
        } else if (type1 == integer && type2 == Real) { // (Integer, Real)
            result = (int) o1 <= (double) o2;
        } else if (type1 == Real && type2 == integer) { // (Real, Integer)
            result = (double) o1 <= (int) o2;
        } else if (type1 == Real && type2 == Real) { // (Real, Real)
            result = (double) o1 <= (double) o2;
        }
        return result;
    }

    /**
     * Works on types only, without values. The returned pair holds the common type index, or -1
     * when the types do not conform, and whether the combined expression is still ambiguous.
     */
    private Object[] checkConformToWithAmbiguity(int type1, int type2, Object ambiguity1, Object ambiguity2)
    {
        // Codes outside these ranges, such as 1, 2 or those from enumStart up to otherStart, match
        // no branch and stay at -1.
        Object[] result = new Object[2];
        result[0] = -1; // 0: result => type (-1: no conform), 1: resultAmbiguity => boolean
        // types => {0: Integer, 3: Real, (3, enumStart): clases, >= otherStart: tuplas y colecciones}
        if ((type1 == integer || type1 == Real) && (type2 == integer || type2 == Real)) { // no hay ambigüedad
            // Any two numeric types unify to Real, even Integer with Integer: (0, 0) gives 3.
            result[0] = 3;
            result[1] = false;
        } else if (type1 > 3 && type1 < enumStart && type2 > 3 && type2 < enumStart) { // hay ambigüedad
            // caso (Object, Object)
            result = checkConformToForObjects(type1, type2, ambiguity1, ambiguity2);
        } else if (type1 >= otherStart && type2 >= otherStart) { // ambos son tuplas o colecciones
            Vector vType1 = (Vector) dataBaseTypes.get(type1);
            Vector vType2 = (Vector) dataBaseTypes.get(type2);
            String nameType1 = (String) vType1.get(0);
            String nameType2 = (String) vType2.get(0);
            // Tuples and collections conform only to the same kind, so a Set against a Bag leaves
            // -1.
            if (nameType1.equals(nameType2)) {
                if (nameType1.equals("Tuple")) { // ambos son tuplas
                    result = checkConformToForTuples(vType1, vType2, ambiguity1, ambiguity2);
                } else { // ambos son de tipo colección
                    result = checkConformToForCollections(vType1, vType2, nameType1, nameType2, ambiguity1, ambiguity2);
                }
            }
        } else if (type1 > 3 && type1 < enumStart && type2 >= otherStart) { // hay ambigüedad
            // caso (Object, Other)
            if (isAmbiguous(ambiguity1)) { // es ambigua
                // Reached only when the object side is ambiguous; otherwise the result stays -1.
                Vector vType2 = (Vector) dataBaseTypes.get(type2);
                String nameType2 = (String) vType2.get(0);
                // An ambiguous single object conforms only to a Set whose element type it conforms
                // to. result[0] then holds the Set of the common element type, as in the reversed
                // case.
                if (nameType2.equals("Set")) {
                    int subType2 = (int) vType2.get(1);
                    int commonType = conformTo(type1, subType2);
                    if (commonType != -1) {
                        int elements[] = new int[1];
                        elements[0] = commonType;
                        result[0] = setType("Set", elements, null);
                        result[1] = false;
                    }
                }
            }
        } else if (type2 > 3 && type2 < enumStart && type1 >= otherStart) { // hay ambigüedad
            // caso (Other, Object)
            if (isAmbiguous(ambiguity2)) { // es ambigua
                Vector vType1 = (Vector) dataBaseTypes.get(type1);
                String nameType1 = (String) vType1.get(0);
                if (nameType1.equals("Set")) {
                    int subType1 = (int) vType1.get(1);
                    int commonType = conformTo(type2, subType1);
                    if (commonType != -1) {
                        int elements[] = new int[1];
                        elements[0] = commonType;
                        // Here the common element type is wrapped into a Set type.
                        result[0] = setType("Set", elements, null);
                        result[1] = false;
                    }
                }
            }
        }
        return result;
    }

    // nota: los atributos de los tuplos se emparejan por nombre
    private Object[] checkConformToForTuples(Vector vType1, Vector vType2, Object ambiguity1, Object ambiguity2)
    {
        Object[] result = new Object[2];
        result[0] = -1; // 0: result => type (-1: no conform), 1: resultAmbiguity => boolean
        if (vType1.size() == vType2.size()) {
            // Position 0 of the type vector is the kind, then there is one Vector {name, type
            // index} per attribute, so size counts attributes. Tuples with different attribute
            // counts never conform.
            int size = vType1.size() - 1;
            String[] nameAttributes = new String[size];
            int[] typeAttributes = new int[size];
            Object[] ambiguityAttributes = new Object[size];
            int[] attr = new int[size];
            int i = 0, j = 0;
            boolean failed = false;
            while (i < size && !failed) {
                Vector pair1 = (Vector) vType1.get(i + 1);
                String name1 = (String) pair1.get(0);
                nameAttributes[i] = name1;
                j = 0;
                boolean find = false;
                while (j < size && !find) {
                    Vector pair2 = (Vector) vType2.get(j + 1);
                    String name2 = (String) pair2.get(0);
                    if (name1.equals(name2)) {
                        // attr[i] is the position in vType2 of vType1's i-th attribute. If a name
                        // repeats in vType2, the first match is taken.
                        attr[i] = j;
                        find = true;
                    }
                    j++;
                }
                if (!find) {
                    failed = true;
                }
                i++;
            }
            if (failed) { // no es posible unificar los tuplos
                result[0] = -1;
            } else { // es posible unificar los tuplos
                i = 0;
                while (i < size && !failed) {
                    int typeAttr1 = (int) ((Vector) vType1.get(i + 1)).get(1);
                    int typeAttr2 = (int) ((Vector) vType2.get(attr[i] + 1)).get(1);
                    // Ambiguities are Object[] of {name, ambiguity} in the same order as the
                    // type's attributes, so the second side is read through attr[i].
                    Object[] a1 = (Object[]) ambiguity1;
                    Object[] a2 = (Object[]) ambiguity2;
                    Object[] att1 = (Object[]) a1[i];
                    Object ambiAtt1 = att1[1];
                    Object[] att2 = (Object[]) a2[attr[i]];
                    Object ambiAtt2 = att2[1];
                    Object[] commonResult = checkConformToWithAmbiguity(typeAttr1, typeAttr2, ambiAtt1, ambiAtt2);
                    if ((int) commonResult[0] == -1) { // no es posible "comparar" los atributos
                        failed = true;
                    } else {
                        typeAttributes[i] = (int) commonResult[0];
                        Object[] ambiguityAttribute = new Object[2]; //{name, ambiguity}
                        ambiguityAttribute[0] = nameAttributes[i];
                        ambiguityAttribute[1] = commonResult[1];
                        ambiguityAttributes[i] = ambiguityAttribute;
                    }
                    i++;
                }
            }
            if (failed) { // no son unificables
                result[0] = -1;
            } else { // son unificables
                // The unified tuple keeps vType1's attribute order and names. Example: (a: 0, b:
                // 3) with (b: 0, a: 3) gives attr = [1, 0] and unifies to (a: 3, b: 3).
                result[0] = setType("Tuple", typeAttributes, nameAttributes);
                result[1] = ambiguityAttributes;
            }
        } else { // son de distintos tipo
            result[0] = -1;
        }
        return result;
    }

    private Object[] checkConformToForCollections(Vector vType1, Vector vType2, String nameType1, String nameType2, Object ambiguity1, Object ambiguity2)
    {
        Object[] result = new Object[2];
        result[0] = -1; // 0: result => type (-1: dist. types), 1: resultAmbiguity => boolean
        int subType1 = (int) vType1.get(1);
        int subType2 = (int) vType2.get(1);
        // Only the element types are unified, and the collections' own ambiguities are passed down
        // unchanged. The kind comes from nameType1, which the caller has already checked equals
        // nameType2.
        Object[] subResult = checkConformToWithAmbiguity(subType1, subType2, ambiguity1, ambiguity2);
        int resultElements = (int) subResult[0];
        if (resultElements == -1) { // no son conformables
            result[0] = resultElements;
        } else { // son conformables
            int elements[] = new int[1];
            elements[0] = resultElements;
            if (nameType1.equals("Set")) {
                result[0] = setType("Set", elements, null);
            } else if (nameType1.equals("Bag")) {
                result[0] = setType("Bag", elements, null);
            } else if (nameType1.equals("OrderedSet")) {
                result[0] = setType("OrderedSet", elements, null);
            } else { // es Sequence
                result[0] = setType("Sequence", elements, null);
            }
        }
        // The ambiguity is copied even when result[0] is -1.
        result[1] = subResult[1];
        return result;
    }

    private Object[] checkConformToForObjects(int type1, int type2, Object ambiguity1, Object ambiguity2)
    {
        Object[] result = new Object[2];
        result[0] = -1; // 0: result => type (-1: dist. types), 1: resultAmbiguity => boolean
        // For class types, the entry in dataBaseTypes is an Integer class id, not a Vector.
        int class1 = (int) dataBaseTypes.get(type1);
        int class2 = (int) dataBaseTypes.get(type2);
        int isSuperOrSubClass = state.isSuperOrSubClass(class1, class2);
        if (isSuperOrSubClass != -1) { // son super/subclases
            // A result of 0 selects type1, and any other value besides -1 selects type2.
            if (isSuperOrSubClass == 0) {
                result[0] = type1;
            } else {
                result[0] = type2;
            }
        } else {
            int lessCommonClass = state.lessCommonClass(class1, class2);
            // The class id is mapped back to a type index by searching dataBaseTypes. indexOf
            // compares with equals, so the boxed id matches by value, and a class with no entry
            // gives -1.
            result[0] = dataBaseTypes.indexOf(lessCommonClass);
        }
        // sólo es ambigua si las expresiones lo son
        result[1] = isAmbiguous(ambiguity1) && isAmbiguous(ambiguity2);
        return result;
    }

    /**
     * Same dispatch as checkConformToWithAmbiguity, but slots 2 and 3 also return the values to
     * operate on, adjusted where the common type needs it.
     */
    private Object[] evaluateConformToWithAmbiguity(Object e1, Object e2, int type1, int type2, Object ambiguity1, Object ambiguity2)
    {
        Object[] result = new Object[4];
        result[0] = -1; // 0: result => type (-1: dist. types), 1: resultAmbiguity => boolean,
                        // 2: firstElement => Object, 3: secondElement => Object
        // types => {0: Integer, 3: Real, (3, enumStart): clases, >= otherStart: tuplas y colecciones}
        if ((type1 == integer || type1 == Real) && (type2 == integer || type2 == Real)) { // no hay ambigüedad
            result[0] = 3;
            result[1] = false;
            // Numeric values pass unchanged even though the type is Real, because the comparison
            // helpers accept the mixed pair.
            result[2] = e1;
            result[3] = e2;
        } else if (type1 > 3 && type1 < enumStart && type2 > 3 && type2 < enumStart) { // hay ambigüedad
            // caso (Object, Object)
            result = evaluateConformToForObjects(e1, e2, type1, type2, ambiguity1, ambiguity2);
        } else if (type1 >= otherStart && type2 >= otherStart) { // ambos son tuplas o colecciones
            Vector vType1 = (Vector) dataBaseTypes.get(type1);
            Vector vType2 = (Vector) dataBaseTypes.get(type2);
            String nameType1 = (String) vType1.get(0);
            String nameType2 = (String) vType2.get(0);
            if (nameType1.equals(nameType2)) {
                if (nameType1.equals("Tuple")) { // ambos son tuplas
                    result = evaluateConformToForTuples(e1, e2, vType1, vType2, ambiguity1, ambiguity2);
                } else { // ambos son de tipo colección
                    result = evaluateConformToForCollections(e1, e2, vType1, vType2, nameType1, nameType2, ambiguity1, ambiguity2);
                }
            }
        } else if (type1 > 3 && type1 < enumStart && type2 >= otherStart) { // hay ambigüedad
            //caso (Object, Other)
            if (isAmbiguous(ambiguity1)) { // es ambigua
                Vector vType2 = (Vector) dataBaseTypes.get(type2);
                String nameType2 = (String) vType2.get(0);
                if (nameType2.equals("Set")) {
                    int subType2 = (int) vType2.get(1);
                    int commonType = conformTo(type1, subType2);
                    if (commonType != -1) {
                        int elements[] = new int[1];
                        elements[0] = commonType;
                        result[0] = setType("Set", elements, null);
                        result[1] = false;
                        // The single object is wrapped in a one-element collection so that both
                        // sides can be handled as collections.
                        Object[] c = newCollection(1);
                        c = addElement(e1, c);
                        result[2] = c;
                        result[3] = e2;
                    }
                }
            }
        } else if (type2 > 3 && type2 < enumStart && type1 >= otherStart) { // hay ambigüedad
            // caso (Other, Object)
            if (isAmbiguous(ambiguity2)) { // es ambigua
                Vector vType1 = (Vector) dataBaseTypes.get(type1);
                String nameType1 = (String) vType1.get(0);
                if (nameType1.equals("Set")) {
                    int subType1 = (int) vType1.get(1);
                    int commonType = conformTo(type2, subType1);
                    if (commonType != -1) {
                        int elements[] = new int[1];
                        elements[0] = commonType;
                        result[0] = setType("Set", elements, null);
                        result[1] = false;
                        Object[] c = newCollection(1);
                        c = addElement(e2, c);
                        result[2] = e1;
                        result[3] = c;
                    }
                }
            }
        }
        return result;
    }

    // nota: los atributos de los tuplos se emparejan por nombre
    private Object[] evaluateConformToForTuples(Object e1, Object e2, Vector vType1, Vector vType2, Object ambiguity1, Object ambiguity2)
    {
        Object[] result = new Object[4];
        result[0] = -1; // 0: result => type (-1: no conform), 1: resultAmbiguity => boolean, 2: first Element, 3: second Element
        result[2] = e1;
        result[3] = e2;
        if (vType1.size() == vType2.size()) {
            int size = vType1.size() - 1;
            String[] nameAttributes = new String[size];
            int[] typeAttributes = new int[size];
            Object[] ambiguityAttributes = new Object[size];
            int[] attr = new int[size];
            int i = 0, j = 0;
            boolean failed = false;
            while (i < size && !failed) {
                Vector pair1 = (Vector) vType1.get(i + 1);
                String name1 = (String) pair1.get(0);
                nameAttributes[i] = name1;
                j = 0;
                boolean find = false;
                while (j < size && !find) {
                    Vector pair2 = (Vector) vType2.get(j + 1);
                    String name2 = (String) pair2.get(0);
                    if (name1.equals(name2)) {
                        attr[i] = j;
                        find = true;
                    }
                    j++;
                }
                if (!find) {
                    failed = true;
                }
                i++;
            }
            if (failed) { // no es posible unificar los tuplos
                result[0] = -1;
            } else { // es posible unificar los tuplos
                i = 0;
                while (i < size && !failed) {
                    int typeAttr1 = (int) ((Vector) vType1.get(i + 1)).get(1);
                    int typeAttr2 = (int) ((Vector) vType2.get(attr[i] + 1)).get(1);
                    Object[] a1 = (Object[]) ambiguity1;
                    Object[] a2 = (Object[]) ambiguity2;
                    Object[] att1 = (Object[]) a1[i];
                    Object ambiAtt1 = att1[1];
                    Object[] att2 = (Object[]) a2[attr[i]];
                    Object ambiAtt2 = att2[1];
                    Object[] commonResult = checkConformToWithAmbiguity(typeAttr1, typeAttr2, ambiAtt1, ambiAtt2);
                    if ((int) commonResult[0] == -1) { // no es posible "comparar" los atributos
                        failed = true;
                    } else {
                        typeAttributes[i] = (int) commonResult[0];
                        Object[] ambiguityAttribute = new Object[2]; //{name, ambiguity}
                        ambiguityAttribute[0] = nameAttributes[i];
                        ambiguityAttribute[1] = commonResult[1];
                        ambiguityAttributes[i] = ambiguityAttribute;
                    }
                    i++;
                }
            }
            if (failed) { // no son unificables
                result[0] = -1;
            } else { // son unificables
                result[0] = setType("Tuple", typeAttributes, nameAttributes);
                result[1] = ambiguityAttributes;
            }
        } else { // son de distintos tipo
            result[0] = -1;
        }
        return result;
    }

    private Object[] evaluateConformToForCollections(Object e1, Object e2, Vector vType1, Vector vType2, String nameType1, String nameType2, Object ambiguity1, Object ambiguity2)
    {
        Object[] result = new Object[4];
        result[0] = -1; // 0: result => type (no conform), 1: resultAmbiguity => boolean, 2: first Element, 3: second Element
        int subType1 = (int) vType1.get(1);
        int subType2 = (int) vType2.get(1);
        Object[] subResult = checkConformToWithAmbiguity(subType1, subType2, ambiguity1, ambiguity2);
        int resultElements = (int) subResult[0];
        if (resultElements == -1) { // no son conformables
            result[0] = resultElements;
        } else { // son conformables
            int elements[] = new int[1];
            elements[0] = resultElements;
            if (nameType1.equals("Set")) {
                result[0] = setType("Set", elements, null);
            } else if (nameType1.equals("Bag")) {
                result[0] = setType("Bag", elements, null);
            } else if (nameType1.equals("OrderedSet")) {
                result[0] = setType("OrderedSet", elements, null);
            } else { // es Sequence
                result[0] = setType("Sequence", elements, null);
            }
        }
        result[1] = subResult[1];
        // Values are returned as given; only their type is unified.
        result[2] = e1;
        result[3] = e2;
        return result;
    }

    private Object[] evaluateConformToForObjects(Object e1, Object e2, int type1, int type2, Object ambiguity1, Object ambiguity2)
    {
        Object[] result = new Object[4];
        result[0] = -1; // 0: result => type (-1: dist. types), 1: resultAmbiguity => boolean, 2: first Element, 3: second Element
        result[2] = e1;
        result[3] = e2;
        int class1 = (int) dataBaseTypes.get(type1);
        int class2 = (int) dataBaseTypes.get(type2);
        int isSuperOrSubClass = state.isSuperOrSubClass(class1, class2);
        if (isSuperOrSubClass != -1) { // son super/subclases
            if (isSuperOrSubClass == 0) {
                result[0] = type1;
            } else {
                result[0] = type2;
            }
        } else {
            int lessCommonClass = state.lessCommonClass(class1, class2);
            result[0] = dataBaseTypes.indexOf(lessCommonClass);
        }
        // sólo es ambigua si las expresiones lo son
        result[1] = isAmbiguous(ambiguity1) && isAmbiguous(ambiguity2);
        return result;
    }

	/*Returns the int type to which both type1 and type2 conform, or -1 if there is none.
	 * For classes it is the more general one when they are related, otherwise their common class;
	 * collections and Tuples are conformed element by element.*/
	private int conformTo(int type1,int type2) {
		int result = -1;
		if(type1 == type2)
			result = type1;
		else if(((type1 != integer) && (type1 != Real)) || (((type2 != integer) && (type2 != Real)))) {
			if((type1 > 3) && (type1 < enumStart) && (type2 > 3) && (type2 < enumStart)) {
				/*classes hierarchy analysis*/
				int class1 = (int)dataBaseTypes.get(type1);
				int class2 = (int)dataBaseTypes.get(type2);
				int isSuperOrSubClass = state.isSuperOrSubClass(class1,class2);
				// -1 means the classes are unrelated; 0 keeps type1, and any other value keeps
				// type2.
				if(isSuperOrSubClass != -1) {
					if(isSuperOrSubClass == 0)
						result = type1;
					else
						result = type2;
				} else { /*the "classes" are parallel classes in the hierarchy*/
					int lessCommonClass = state.lessCommonClass(class1,class2);
					// indexOf boxes the class index to an Integer, so it finds the int type whose
					// entry is that class; collection and Tuple entries are Vectors and never
					// match. Gives -1 when the class has no int type.
					result = dataBaseTypes.indexOf(lessCommonClass);
				}
			} else if((type1 >= otherStart) && (type2 >= otherStart)) {
				Vector vType1 = (Vector)dataBaseTypes.get(type1);
				Vector vType2 = (Vector)dataBaseTypes.get(type2);
				String nameType1 = (String)vType1.get(0);
				String nameType2 = (String)vType2.get(0);
				if(nameType1.equals(nameType2)) {
					if(nameType1.equals("Tuple")) {
						if(vType1.size() == vType2.size()) {
							boolean failed = false;
							int size = vType1.size() - 1;
							String [] nameAttributes = new String[size];
							int [] typeAttributes = new int[size];
							// attr[i] is the position in type2 of type1's i-th attribute, so
							// attribute order may differ: Tuple(a,b) against Tuple(b,a) gives attr
							// = {1, 0}. The result keeps type1's order and names.
							int [] attr = new int[size]; /*array of the associations between the position of two tuples attributes with the same name*/
							int i=0,j=0;
							for(;(i<size) && (!failed);i++) {
								Vector pair1 = (Vector)vType1.get(i + 1);
								String name1 = (String)pair1.get(0);
								nameAttributes[i] = name1;
								j = 0;
								boolean find = false;
								for(;(j<size) && (!find);j++) {
									Vector pair2 = (Vector)vType2.get(j + 1);
									String name2 = (String)pair2.get(0);
									if(name1.equals(name2)) {
										attr[i] = j;
										find = true;
									}
								}
								if(!find)
									failed = true;
							}
							if(failed)
								result = -1;
							else {
								for(i = 0;(i < size) && (!failed);i++) {
									int typeAttr1 = (int)((Vector)vType1.get(i + 1)).get(1);
									int typeAttr2 = (int)((Vector)vType2.get(attr[i] + 1)).get(1);
									// Attribute types conform recursively; one failing pair makes
									// the whole Tuple fail.
									int commonType = conformTo(typeAttr1, typeAttr2);
									if(commonType == -1)
										failed = true;
									else
										typeAttributes[i] = commonType;
								}
							}
							if(failed)
								result = -1;
							else
								result = setType("Tuple", typeAttributes, nameAttributes);
						} else
							result = -1;
					} else { /*colecction type*/
						int subType1 = (int)vType1.get(1);
						int subType2 = (int)vType2.get(1);
						int resultElements = conformTo(subType1, subType2);
						if(resultElements == -1)
							result = resultElements;
						else {
							int [] elements = new int[1];
							elements[0] = resultElements;
							// The collection kind is kept; any name other than Set, Bag or
							// OrderedSet gives Sequence.
							if(nameType1.equals("Set"))
								result = setType("Set", elements, null);
							else if(nameType1.equals("Bag"))
								result = setType("Bag", elements, null);
							else if(nameType1.equals("OrderedSet"))
								result = setType("OrderedSet", elements, null);
							else
								result = setType("Sequence", elements, null);
						}
					}
				} else
					result = -1;
			} else
				result = -1;
		} else
			result = Real; /*one of the types is 0 and the other 3*/
		return result;
	}
	
	private java.util.Vector unificaVector(Object [] v) {
		java.util.Vector newV = new java.util.Vector();
		for(int i=0;i<v.length;i++){
			// Every element of v must be an Object array; their items are appended in order.
			Object [] v2 = (Object [])v[i];
			for(int j=0;j<v2.length;j++)
				newV.add(v2[j]);
		}
		return newV;
	}
	
	private Object [] checkTypeBody(Node body, String kindOfBody) throws Exception {
		Object [] result = new Object[2];
		/*copy references to the current types elements*/
		Object [] oldDomain = new Object[domain.length];
		for(int i=0;i<domain.length;i++)
			oldDomain[i] = domain[i];
		int [] oldTypes = new int[types.length];
		for(int i=0;i<types.length;i++)
			oldTypes[i] = types[i];
		Object [] oldAmbiguous = new Object[ambiguous.length];
		for(int i=0;i<ambiguous.length;i++)
			oldAmbiguous[i] = ambiguous[i];
		Object [] oldVariables = new Object[variables.length];
		for(int i=0;i<variables.length;i++)
			oldVariables[i] = variables[i];
		Node oldPosition = position;
		int oldParamPosition = paramPosition;
		int oldDataPosition = dataPosition;
		/*reset the data position*/
		dataPosition = -1;
		/*begin compilling a new tree*/
		position = body;
		try {
			initializeAmbiguous();
			typeChecker();
		} catch(Exception e) {
			e.printStackTrace();
			throw new Exception("Error checking the type of a body of the " + kindOfBody + ": " + e.getMessage());
		}
		/*result is the type and the ambiguity flag of the body:*/
		result[0] = types[0];
		result[1] = ambiguous[0];
		/*return all the previous state to "types":*/
		domain = oldDomain;
		types = oldTypes;
		ambiguous = oldAmbiguous;
		variables = oldVariables;
		position = oldPosition;
		paramPosition = oldParamPosition;
		dataPosition = oldDataPosition;
		return result;
	}
	
	/**
	 * Returns the index of the first element equal to e2 under the given type, or -1.
	 */
	private int contains(Vector v, Object e2, int type) {
		int result = -1;
		for(int i=0;i<v.size();i++)
			if(equals(v.get(i),e2,type)) {
				result = i;
				break;
			}
		return result;
	}
	
	private int containsConditional(boolean [] marcas, Object[] v, Object e2, int type) {
		int result = -1;
		// v[0] holds the element count and the elements sit at 1..size; marcas is indexed like v,
		// and a marked element is skipped. Returns the first unmarked match, or -1.
		int size = (Integer)v[0];
		for(int i=1;i<=size;i++){
			if(equals(v[i],e2,type) && !marcas[i]) {
				result = i;
				break;
			}
		}
		return result;
	}
	
	/*return the int type of a type name, or -10 if it is not found*/
	private int obtainType(String typeVar) throws Exception {
		// -10 marks "not found", since -1 to -6 are taken by the built-in names below.
		int type = -10;
		for(int i=0;i<dataBaseNameTypes.size();i++) {
			if(typeVar.equals(getNameType(i))) {
				type = i;
				break;
			}
		}
		if(type == -10) {
			if(typeVar.equals("OclType"))
				type = -1;
			else if(typeVar.equals("Primitive"))
				type = -2;
			else if(typeVar.equals("SetType"))
				type = -3;
			else if(typeVar.equals("BagType"))
				type = -4;
			else if(typeVar.equals("SequenceType"))
				type = -5;
			else if(typeVar.equals("TupleType"))
				type = -6;
		}
		if(type == -10) { /*look for Tuple types like Tuple(varName:association name,varLocation:location)*/
			// A name that matched nothing above must contain "("; otherwise indexOf gives -1 and
			// substring throws StringIndexOutOfBoundsException.
			String begin = typeVar.substring(0,typeVar.indexOf("("));
			if(begin.equals("Tuple")) {
				String body = typeVar.substring(typeVar.indexOf("(") + 1, typeVar.indexOf(")"));
				String [] params = body.split(",");
				boolean fail = false;
				for(int i=0;i<dataBaseNameTypes.size();i++) {
					fail = false;
					String nameType = getNameType(i);
					for(int j=0;j<params.length;j++) {
						// Each comma-separated part is matched by substring containment in a type
						// name, in any order; the first type containing all parts wins.
						if(!nameType.contains(params[j]))
							fail = true;
					}
					if(!fail) {
						type = i;
						break;
					}
				}
			}
		}
		return type;
	}
	
	/*text formatting of a query value of the given type*/
	String outputFormat(int type, Object query) {
		String out = null;
		if(type < 0) { /*primitive type or types names*/
			if(type == -1) {
				// For type -1 the value is itself an int type: -1 prints "OclType", a class index
				// prints the class name, and anything from enumStart up prints "Enumeration".
				if((Integer)query == -1)
					out = "OclType";
				else if((Integer)query < enumStart)
					out = (String)state.getAClassList()[(Integer)query];
				else
					out = "Enumeration";
			} else
				out = getNameType(query);
		} else {
			Object dbType = dataBaseTypes.get(type);
			if(type >= otherStart) {
				Vector vType = (Vector)dbType;
				if(((String)vType.get(0)).equals("Tuple")) {
					// A Tuple value is an array of name/value pairs; each attribute type is found
					// by name, so pair order need not follow the type.
					Object [][] vQuery = (Object [][])query;
					out = "Tuple { ";
					int size = vQuery.length;
					/*iterate over the tuple attribute pairs*/
					for(int i=0;i<size;i++) {
						Object [] pair = vQuery[i];
						int typeAttribute = findTypeAttribute((String)pair[0], vType); 
						out = out + pair[0] + " = " + outputFormat(typeAttribute,pair[1]) + ", ";
					}
					if(size > 0)
						out = out.substring(0,out.length() - 2);
					out = out + " }";
				} else { /*collection type*/
					Object [] vQuery = (Object [])query;
					int subType = (Integer)vType.get(1);
					if(subType >= otherStart) {
						out = (String)vType.get(0) + " { ";
						// Collection values keep their size at index 0 and the elements at
						// 1..size.
						int size = (Integer)vQuery[0];
						for(int i=1;i<=size;i++)
							out = out + outputFormat(subType,(Object [])vQuery[i]) + ", ";
						if(size > 0)
							out = out.substring(0,out.length() - 2);
						out = out + " }";
					} else {
						out = (String)vType.get(0) + " { ";
						int size = (Integer)vQuery[0];
						for(int i=1;i<=size;i++) {
							if(vQuery[i] == null)
								out = out + "null, ";
							else if((subType == 0) || (subType == 1) || (subType == 3))
								out = out + vQuery[i].toString() + ", ";
							else if(subType == 2)
								out = out + "'" + vQuery[i].toString() + "', ";
							else if(subType < enumStart) {
								// Class-typed values are Integer indices into the object list.
								int indice = (Integer)vQuery[i];
								out = out + (String)state.getAObjectList()[indice] + ", ";
							} else
								out = out + vQuery[i].toString() + ", ";
						}
						if(size > 0)
							out = out.substring(0,out.length() - 2);
						out = out + " }";
					}
				}
			} else { /*primitive of class type (number 0 to n, or superior "enumStart", for enumeratins*/
				if(query == null)
					out = "null";
				else if((type == 0) || (type == 1) || (type == 3))
					out = query.toString();
				else if(type == 2)
					out = "'" + query.toString() + "'";
				else if(type < enumStart) {
					int indice = (Integer)query;
					out = (String)state.getAObjectList()[indice];
				} else
					out = query.toString();
			}
		}
		return out;
	}
	
	/*return the int type of the attribute named nameAttribute in a tuple type, or -1*/
	private int findTypeAttribute(String nameAttribute, Vector typeTuple) {
		int type = -1;
		int size = typeTuple.size();
		boolean find = false;
		// Starts at 1 because element 0 is the Tuple name; the first pair with the name wins.
		for(int i=1;(i<size) && (!find);i++) {
			Vector pair = (Vector)typeTuple.get(i);
			String name = (String)pair.get(0);
			if(nameAttribute.equals(name)) {
				type = (Integer)pair.get(1);
				find = true;
			}
		}
		return type;
	}

	/*return true if the object "o" is a Boolean ambiguity flag set to true*/
	private boolean isAmbiguous(Object o) {
		boolean result = false;
		if(o instanceof Boolean)
			result = (Boolean)o;
		return result;
	}
		
	public Object getResult() {
		return result;
	}
	
	public int getResultType() {
		return resultType;
	}
	
	public String getNameType(Object type) {
		String nameType = "noType";
		if(type instanceof String)
			nameType = (String)type;
		else {
			int intType = (Integer)type;
			if(intType >= 0)
				nameType = dataBaseNameTypes.get(intType);
			else {
				// Negative values outside -1 to -7 leave "noType".
				if(intType == -1)
					nameType = "OclType";
				else if(intType == -2)
					nameType = "Primitive";
				else if(intType == -3)
					nameType = "SetType";
				else if(intType == -4)
					nameType = "BagType";
				else if(intType == -5)
					nameType = "SequenceType";
				else if(intType == -6)
					nameType = "TupleType";
				else if(intType == -7)
					nameType = "OrderedSetType";
			}
		}
		return nameType;
	}
	
	Object getType() {
		Object type = null;
		if(resultType < 0) {
			if(resultType == -1) 
				type = "OclType";
			else if(resultType == -2)
				type = "Primitive";
			else if(resultType == -3)
				type = "SetType";
			else if(resultType == -4)
				type = "BagType"; 
			else if(resultType == -5)
				type = "SequenceType";
			else if(resultType == -6)
				type = "TupleType"; 
		} else
			type = dataBaseNameTypes.get(resultType);
		return type;
	}
	
	public int getTime1() {
		return time1;
	}
	
	public int getTime2() {
		return time2;
	}
	
	public void setTime2(int time2) {
		this.time2 = time2;
	}
	
	public int getTime3() {
		return time3;
	}
	
	public void setTime3(int time3) {
		this.time3 = time3;
	}
	
	public int getTime4() {
		return time4;
	}
	
	public void setTime4(int time4) {
		this.time4 = time4;
	}
}
