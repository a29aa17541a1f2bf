package core;
import core.tree.Node;
import java.util.HashMap;
import java.util.Vector;

class Evaluator {

	private State state;

	/**
	 * Index in dataBaseTypes of the first enumeration type. Entries below it are the four basic
	 * types followed by the classes.
	 */
	int enumStart;
	/**
	 * Index of the first collection type; it always equals enumStart plus the number of
	 * enumerations.
	 */
	int otherStart; //mayor que enumStart

	/**
	 * This variable is a collections of data types separated into sections. The 
	 * beginning is the predefined types, then the class types and the enumeration
	 * types others than {Integer, Boolean, String, Real} the final part is the 
	 * collections types.
	 */
	private Vector dataBaseTypes;
	
	/**
	 * Link information of each data type, in the same order as dataBaseTypes.
	 */
	private Vector dataBaseLinkTypes;

	/**
	 * This variable is a collections of data types separated into sections. The 
	 * beginning is the predefined types, then the class types and the enumeration
	 * types others than {Integer, Boolean, String, Real} the final part is the 
	 * collections types. In each position is the name of each data type.
	 */
	private Vector<String> dataBaseNameTypes;
	
	/**
	 * Result of the evaluation.
	 */
	private Object result;
	
	/**
	 * Type of the result of the evaluation.
	 */
	private int resultType;

	/**
	 * Data Stack
	 */
	private Object[] domain;

	/**
	 * Type index of each stack slot, parallel to domain.
	 */
	private int[] types;

	/**
	 * Indicates which data is ambiguosly defined.
	 */
	private Object[] ambiguous;
	
	/**
	 * Variable declarations.
	 */
	private Object[] variables;
	
	/**
	 * Tree position.
	 */
	private Node position;
	
	/**
	 * Parameter position.
	 */
	private int paramPosition;
	
	/**
	 * Data position in stack.
	 */
	private int dataPosition;

	//EVALUATOR CONSTANTS
	//------------------------------------------------------------------------
	//------------------------------------------------------------------------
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
	//-----------------------------------------------------------------------
	//-----------------------------------------------------------------------


	/**
	 * Map from enumeration names to their literal list.
	 */
	private HashMap<String, Object[]> enumerations;


	/**
	 * Vector with all the let variables.
	 */
	Vector<String> letVariables;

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

		}else if(args.getNameOperation().equals("enumeration")){
			// info[0] is the literal and info[1] is the enumeration name. On success info[1] is
			// replaced by the enumeration's type index.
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
				// Each iterator node raises it for its own subtree only.
				indexIterator++;
				Vector<Node> children = args.getChildren();
				
				for(int i=0; i<children.size(); i++){
					children.set(i, this.firstEvaluater2(children.get(i), indexIterator));
				}
				args.setChildren(children);
				indexIterator--;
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
		// checkBadReferencedLet returns false throws.
		for(int i=0; i<letVariables.size(); i++){
			String nameLet = letVariables.get(i);
			boolean isPermit = this.checkBadReferencedLet(nameLet, args);
			if(!isPermit){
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

		// The node is reused: it becomes a variable with info [iterator index, -1] and gains a
		// child attribute or role node that carries the name.
		args.setNameOperation("variable");

		Object[] newInfo = new Object[2];
		newInfo[0] = indexIterator;
		newInfo[1] = -1;
		args.setInfoOperation(newInfo);

		args.addChild(attributeOrRoleNode);

		return args; 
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
	private void calculateCollect(){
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
			Object[] iteration = (Object[])null;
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
		domain[dataPosition] = (Object)newCollection;
		int newType = -1;
		if(result instanceof Object[]){
			// Collection type entries in dataBaseTypes are Vectors: entry 0 is the kind name and
			// entry 1 is the element type index.
			Vector vTypeCollection = (Vector)dataBaseTypes.get(this.resultType);
			if(!((String)vTypeCollection.get(0)).equals("Tuple")){
				int subType = (Integer)vTypeCollection.get(1);
				newType = ((int[])dataBaseLinkTypes.get(subType))[1];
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

}
