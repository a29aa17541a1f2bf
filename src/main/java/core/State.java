package core;

import core.tree.Tree;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

/**
 * It stores the state of the system: the class diagram, the object diagram
 * and the defined operations.
 */
class State {
	/* Static attributes */
	/** the hash table size is 1009. */
	private static final int N = 1009;

	/* Objects that contain the system status */
	// CLASS DIAGRAM
	// Classes
	private Vector classList;
	/**
	 * Array copies are filled by the *ToArray methods. Class and object indexes used elsewhere are
	 * positions in these arrays.
	 */
	protected Object[] aClassList;
	// Number of objects of each class: {NO_man, NO_woman}
	protected int[] numObjectList;
	// Objects
	private Vector objectList;
	protected Object[] aObjectList;
	// Objects indexed by a hash table
	private Vector objectIndexList;
	protected Object[] aObjectIndexList;
	// Associations
	private Vector rolesList;
	protected Object[] aRolesList;
	private Vector linkList;
	protected Object[] aLinkList;
	// Attributes
	private Vector attributeNameList;
	protected Object[] aAttributeNameList;
	// Types of the attributes: {Integer, Boolean, String}
	private Vector attributeTypeList;
	protected Object[] aAttributeTypeList;
	// For each object, values of the variables (the attributes)
	private Vector valueList;
	protected Object[] aValueList;
	// Associations
	private Vector associationList;
	protected Object[][] aAssociationList;
	// Generalizations
	private Vector generalizationList;
	protected Object[] aGeneralizationList;
	// Enumerations
	private Vector enumerationList;
	protected Object[] aEnumerationList;
	Vector enumLiteralsList;
	Object[] aEnumLiteralsList;
	/* Class of the new objects */
	private Vector<Integer> classOfObjectList;
	/**
	 * The array copy of classOfObjectList. Entry i is the class index of object i.
	 */
	protected int[] aClassOfObjectList;
	
	
	// OPERATIONS
	/** It saves the information of each defined operation. */
	private HashMap<String, Object[]> oclOperations;
	/** It stores the names of all created operations. */
	private Vector<String> nameOclOperations = new Vector<String>();

	/* Query operations */
	/** Query: returns the index that corresponds to the provided class name. */
	int findClass(String nameClass) {
		// This searches the array copy, so classDiagramToArray must have run first.
		int resultado = -1;
		for (int i=0; i<aClassList.length; i++) {
			if (((String)aClassList[i]).equals(nameClass)) {
				resultado = i;
				break;
			}
		}
		return resultado;
	}
	
	/**
	 * Query: returns the index that corresponds to the provided class name. It
	 * is used by the modification operations to edit the vectors.
	 */
	int findClassV(String nameClass) {
		// This searches the Vector, which is only filled until classDiagramToArray clears it.
		int resultado = -1;
		for (int i=0; i<classList.size(); i++) {
			if (((String)classList.get(i)).equals(nameClass)) {
				resultado = i;
				break;
			}
		}
		return resultado;
	}
	
	// Other methods
	/**
	 * Query: returns the index that corresponds to the provided object name of
	 * the provided class.
	 */
	int findObject(String nameClass, String nameObject) {
		int resultado = -1;
		
		// The class must exist, because -1 would index outside aObjectIndexList.
		int indexClass = findClass(nameClass);
		Object[] v = (Object[])aObjectIndexList[indexClass];
		// Taking the remainder before Math.abs keeps the bucket in 0..N-1 even for negative hash
		// codes. For example, -2017 % 1009 gives -1008, which becomes bucket 1008. Buckets hold
		// global object indexes, not names, so every candidate is confirmed against aObjectList.
		Object[] vIndexObjects = (Object[])v[Math.abs(nameObject.hashCode()%N)];
		for (int i=0; i<vIndexObjects.length; i++) {
			int index = (int)vIndexObjects[i];
			if (((String)aObjectList[index]).equals(nameObject)) {
				resultado = index;
				break;
			}
		}
		
		return resultado;
	}
	
	/**
	 * Query: returns the index that corresponds to the provided object name of
	 * the provided class.
	 */
	int findObjectV(String nameClass, String nameObject) {
		int resultado = -1;
		
		int indexClass = findClass(nameClass);
		Vector v = (Vector)objectIndexList.get(indexClass);
		Vector vIndexObjects = (Vector)v.get(Math.abs(nameObject.hashCode()%N));
		for (int i=0; i<vIndexObjects.size(); i++) {
			int index = (int)vIndexObjects.get(i);
			if (((String)objectList.get(index)).equals(nameObject)) {
				resultado = index;
				break;
			}
		}
		
		return resultado;
	}
	
	/** Query: returns the corresponding association to the role context object 
	 * indexR1, the member end that belongs to the role member indexR2, the 
	 * object name of class indexC1 and belongs to class indexC2. If it cannot 
	 * find it, return null. */
	Object[] findAssociation(int indexC1, int indexC2, int indexR1, int indexR2) {
		Object[] result = null;
		
		for (int i=0; i<aAssociationList.length; i++) {
			Object[] v = aAssociationList[i];
			// Slots 1 and 6 are compared as ints, so this requires applyInheritance to have
			// replaced the role names with indexes.
			if ((int)v[0]==indexC1 && (int)v[1]==indexR1 &&
					(int)v[6] == indexR2 && (int)v[7] == indexC2) {
				result = v;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Query: it returns the index of the first occurrence of the element in
	 * the vector.
	 */
	int find(Object[] v, String name) {
		int result = -1;
		for (int i=0; i<v.length; i++) {
			if (((String)v[i]).equals(name)) {
				result = i;
				break;
			}
		}
		return result;
	}
	
	/** Query: it returns the index of the class that the object belongs to. */
	int findOriginClass(int indexObject) {
		// The first class, by index, that holds an object with this name is returned. This
		// requires objectDiagramToArray.
		String nameObject = (String)aObjectList[indexObject];
		int result = -1;
		for (int i=0; i<aClassList.length; i++) {
			String nameClass = (String)aClassList[i];
			
			if (findObject(nameClass, nameObject) != -1) {
				result = i;
				break;
			}
		}
		return result;
	}
	
	/* Modification operations */
	/** Modification op.: it adds a new class to the state. */
	void addClass(String name) throws Exception{	
		// Every per-class Vector gets one entry here, so a class index is valid in all of them.
		if (classList.indexOf(name) != -1) {
			throw new Exception("Error inserting a class: "
					+ "the class '" + name + " already exists");
		}
		
		classList.add(name);
		rolesList.add(new Vector());
		// This creates one empty bucket per hash slot, holding indexes of this class's objects.
		Vector v = new Vector(N);
		for (int i=0; i<N; i++) {
			v.add(new Vector());
		}
		objectIndexList.add(v);
		attributeNameList.add(new Vector());
		attributeTypeList.add(new Vector());
		generalizationList.add(new Vector());
	}
	
	/** Modification op.: it adds a new attribute of type "nameT" to the class
	 * "nameC". Throws an exception if the class does not exist of if the
	 * attribute has been already created. */
	void addAttribute(String nameC, String nameA, String nameT) throws Exception {
		// Enumerations must be declared before attributes that use them as a type.
		int indexClass = findClassV(nameC);
		if (indexClass == -1) {
			throw new Exception("Error inserting an attribute: "
					+ "the class '" + nameC + "' does not exist");
		}
		
		Vector vNameAttributes = (Vector)attributeNameList.get(indexClass);
		if (vNameAttributes.contains(nameA)) {
			throw new Exception("Error inserting an attribute: "
					+ "the attribute '" + nameA + "' already exists");
		}
		
		if (!isCorrectType(nameT)) {
			throw new Exception("Error inserting an attribute: the type '"
					+ nameT + "' of the attribute '" + nameA + "' is not 'Integer', "
					+ "'String', 'Boolean' nor 'Enumeration'");
		}
		
		Vector vTypeAttributes = (Vector)attributeTypeList.get(indexClass);
		// Names and types are kept at the same position.
		vNameAttributes.add(nameA);
		vTypeAttributes.add(nameT);
	}
	
	/** Modification op.: it adds a new association between classes "c1" and "c2"
	 * with roles "r1" and "r2" (r1 belongs to c1, r2 belongs to c2),
	 * with multiplicities "m1" and "m2" respectively.
	 * Throws an exception if 1) the classes do not exist, 2) any of the roles
	 * has already been associated, 3) any of the multiplicities is incorrect.
	 */
	void addAssociation(String c1, String c2, String r1, String r2, String m1, String m2) throws Exception {
		// 1) Check if the classes exist
		int indexC1 = findClassV(c1);
		if (indexC1 == -1) {
			throw new Exception("Error inserting an association: "
					+ "the class '" + c1 + "' does not exist");
		}
		int indexC2 = findClassV(c2);
		if (indexC2 == -1) {
			throw new Exception("Error inserting an association: "
					+ "the class '" + c2 + "' does not exist");
		}
		
		// 2) Check if any of the roles has already been associated
		Vector v1 = (Vector)rolesList.get(indexC1);
		if (v1.contains(r2)) {
			throw new Exception("Error inserting an association: "
					+ "the class '" + c1 + "' has already a role associated "
					+ "with the name '" + r2 + "'");
		}
		Vector v2 = (Vector)rolesList.get(indexC2);
		if (v2.contains(r1)) {
			throw new Exception("Error inserting an association: "
					+ "the class '" + c2 + "' has already a role associated "
					+ "with the name '" + r1 + "'");
		}

		// 3) Check the multiplicities
		String[] multi1 = checkAndReturnMultiplicity(m1);
		String[] multi2 = checkAndReturnMultiplicity(m2);
		if (multi1 == null || multi2 == null) {
			throw new Exception("The multiplicities are not correct: multiplicity1 = "
					+ m1 + ", multiplicity2 = " + m2);
		}
		// Each class records the role of the opposite end. That is the name used to navigate from
		// its objects.
		v1.add(r2);
		v2.add(r1);
		
		// Creation of the association 
		Vector association = new Vector();
		// Slot layout: 0 is the class of c1, 1 is r1, 2 and 3 are the min and max of m1, 4 and 5
		// are the min and max of m2, 6 is r2, and 7 is the class of c2.
		association.add(indexC1);
		association.add(r1);
		association.add(multi1[0]);
		association.add(multi1[1]);
		association.add(multi2[0]);
		association.add(multi2[1]);
		association.add(r2);
		association.add(indexC2);
		
		associationList.add(association);
	}
	
	/** Modification op.: it adds a new generalization. The subclass "subClass" 
	 * inherits from the superclass "superClass". */
	void addGeneralization(String subClass, String superClass) throws Exception {
		// Check if subClass exists
		int indexSubClass = findClassV(subClass);
		if (indexSubClass == -1) {
			throw new Exception("Error inserting a generalization: "
					+ "the class '" + subClass + "' does not exist");
		}
		
		int indexSuperClass = findClassV(superClass);
		if (indexSuperClass == -1) {
			throw new Exception("Error inserting a generalization: "
					+ "the class '" + superClass + "' does not exist");
		}
		
		/*
		 * The inheritance is more than one level, so we have to add the
		 * new subclass to the superclass of the superclass:
		 *
		 * A <- B <- C 		so C must not only inherit from B, but from A too
		 */
		Vector vSubClass = (Vector)generalizationList.get(indexSubClass);
		Vector v = (Vector)generalizationList.get(indexSuperClass);
		// generalizationList[i] holds every direct and indirect subclass of class i. The new
		// subclass brings its own subclasses along with it.
		v.add(indexSubClass);
		for (int k=0; k<vSubClass.size(); k++) {
			v.add(vSubClass.get(k));
		}
		
		// Every class that already lists the superclass also receives the new subclass and its
		// descendants. For example, with A <- B, adding C under B gives A the list {B, C}.
		for (int i=0; i<generalizationList.size(); i++) {
			v = (Vector)generalizationList.get(i);
			
			boolean encontrado = false;
			for (int j=0; j<v.size(); j++) {
				if ((int)v.get(j)==indexSuperClass) {
					encontrado = true;
					break;
				}
			}
			if (encontrado) {
				v.add(indexSubClass);
				for (int k=0; k<vSubClass.size(); k++) {
					v.add(vSubClass.get(k));
				}
			}
		}
	}
	
	/** Modification op.: it adds a new generalization. The subclass "subClass" 
	 * inherits from the superclass "superClass". */
	void addGeneralizationII(String subClass, String superClass) throws Exception {
		// Neither class is checked for existence here. Attributes and roles are appended without a
		// duplicate check, unlike applyInheritance.
		int indexSubClass = findClassV(subClass);
		int indexSuperClass = findClassV(superClass);
		
		// Add all attributes
		Vector vNamesSuper = (Vector)attributeNameList.get(indexSuperClass);
		Vector vTypesSuper = (Vector)attributeTypeList.get(indexSuperClass);
		
		Vector vNamesSub = (Vector)attributeNameList.get(indexSubClass);
		Vector vTypesSub = (Vector)attributeTypeList.get(indexSubClass);
		for (int i=0; i<vNamesSuper.size(); i++) {
			String name = (String)vNamesSuper.get(i);
			String type = (String)vTypesSuper.get(i);
			vNamesSub.add(name);
			vTypesSub.add(type);
		}
		
		// Add all roles
		Vector rolesSuper = (Vector)rolesList.get(indexSuperClass);
		Vector rolesSub = (Vector)rolesList.get(indexSubClass);
		for (int i=0; i<rolesSuper.size(); i++) {
			String nameRole = (String)rolesSuper.get(i);
			rolesSub.add(nameRole);
		}
		
		/*
		 * The inheritance is more than one level, so we have to add the
		 * new subclass to the superclass of the superclass:
		 *
		 * A <- B <- C 		so C must not only inherit from B, but from A too
		 */
		Vector vSubClass = (Vector)generalizationList.get(indexSubClass);
		Vector v = (Vector)generalizationList.get(indexSuperClass);
		v.add(indexSubClass);
		for (int k=0; k<vSubClass.size(); k++) {
			v.add(vSubClass.get(k));
		}
		
		for (int i=0; i<generalizationList.size(); i++) {
			v = (Vector)generalizationList.get(i);
			
			boolean encontrado = false;
			for (int j=0; j<v.size(); j++) {
				if ((int)v.get(j)==indexSuperClass) {
					encontrado = true;
					break;
				}
			}
			if (encontrado) {
				v.add(indexSubClass);
				for (int k=0; k<vSubClass.size(); k++) {
					v.add(vSubClass.get(k));
				}
			}
		}
	}
	
	/** Adds a new enumeration with the name "nameEnumeration" and the 
	 * literals provided in "enumLiterals". */
	void addEnumeration(String nameEnumeration, String[] enumLiterals) 
			throws Exception {
		// 0) At least we need one literal
		int size = enumLiterals.length;
		if (size == 0) {
			throw new Exception("the enumeration '" + nameEnumeration + "'"
					+ " has to be at least one literal");
		}
		
		// 1) We want to check if there are two literals with the same value
		Vector literals = new Vector();
		// The comparison is pairwise, so any repeated literal is rejected before the name is
		// checked.
		for (int i=0; i<size; i++) {
			String literalI = enumLiterals[i];
			literals.add(literalI);
			for (int j=0; j<size; j++) {
				if (i == j) continue;
				if (literalI.equals(enumLiterals[j])) {
					throw new Exception("the enumeration '" + nameEnumeration 
							+ "' has at least two literals with the same "
							+ "value: '" + literalI + "'");
				}
			}
		}
		
		// 2) We add the enumerations and the literals
		if (enumerationList.contains(nameEnumeration)) {
			throw new Exception("the enumeration '" + nameEnumeration + "'"
					+ " is already defined");
		}
		// The literals are stored at the same index as the enumeration name.
		enumerationList.add(nameEnumeration);
		enumLiteralsList.add(literals);
	}
	
	/** Modification op.: it adds a new object "nameO" to the class "nameC",
	 * with an empty link list and empty attribute values.
	 * Throws an exception if the class does not exist of if the object has been 
	 * already created. */
	void addObject(String nameC, String nameO) throws Exception {
		// Check if class exists
		int indexClass = findClass(nameC);
		if (indexClass == -1) {
			throw new Exception("Error inserting an object: "
					+ "the class '" + nameC + "' does not exist");
		}
		
		// Check if the object already exist
		Vector v = (Vector)objectIndexList.get(indexClass);
		Vector v2 = (Vector)v.get(Math.abs(nameO.hashCode()%N));
		
		if (findObjectV(nameC, nameO) != -1) {
			throw new Exception("Error inserting an object: "
					+ "the object '" + nameO + "' already exist in the"
					+ " class '" + nameC + "'");
		}
		
		// Objet indexation
		objectList.add(nameO);
		// The bucket stores the object's position in objectList. linkList, valueList and
		// classOfObjectList are appended below in the same order, so index i means the same object
		// in all four.
		v2.add(objectList.size()-1);
		
		// LINKS
		// Link list
		// It creates as many Vectors as roles has the class nameC
		int size = ((Object[])aRolesList[indexClass]).length;
		// This creates one empty link list per role of the class, at the same role index as
		// aRolesList. It requires classDiagramToArray to have run.
		Vector vec = new Vector(size);
		for (int i=0; i<size; i++) {
			vec.add(new Vector());
		}
		
		linkList.add(vec);
		
		// ATTRIBUTES
		// Value list
		size = ((Object[])aAttributeNameList[indexClass]).length;
		Vector vValues = new Vector(size);
		for (int i=0; i<size; i++) {
			vValues.add(null);
		}
		valueList.add(vValues);
		
		// Number of objects of each class
		if (numObjectList == null) {
			// numObjectList is sized to aClassList on the first object, and stays null until then.
			numObjectList = new int[aClassList.length];
		}
		numObjectList[indexClass]++;

		// Class of the new object
		classOfObjectList.add(indexClass);
	}
	
	/** Modification op.: it assigns the value "value" to the attribute "nameA" 
	 * of the object "nameO" of the class "nameC".
	 * Throws an exception if there is any error with the input arguments
	 * (class does not exist, attribute name does not exists, object 
	 * name does not exist, the type of the value is not correct...). 
	 */
	void addValue(String nameC, String nameA, String nameO, String value) 
			throws Exception {
		int indexClass = findClass(nameC);
		
		// We check if the class exists
		if (indexClass == -1) {
			throw new Exception("Error inserting a value: "
					+ "the class '" + nameC + "' does not exist");
		}

		// We check if the object exists
		int indexObject = findObjectV(nameC, nameO);
		if (indexObject == -1) {
			// we check if it exists a subclass called nameC that has the
			// variable called nameO
			Object[] subClasses = (Object[])aGeneralizationList[indexClass];
			// aGeneralizationList includes indirect subclasses, so an object created in any
			// descendant can be addressed through an ancestor's name.
			for (int i=0; i<subClasses.length; i++) {
				int iClass = (int)subClasses[i];
				String nameClass = (String)aClassList[iClass];
				
				int iObject = findObjectV(nameClass, nameO);
				if (iObject != -1) {
					indexClass = iClass;
					indexObject = iObject;
					break;
				}
			}
		}
		if (indexObject == -1) {
			throw new Exception("Error inserting a link: "
					+ "the object '" + nameO + "' does not exist");
		}
		
		// We check if the attribute exists
		Object[] vNameAttributes = (Object[])aAttributeNameList[indexClass];
		int indexAttribute = find(vNameAttributes, nameA);
		if (indexAttribute == -1) {
			throw new Exception("Error inserting a link: the class '"
					+ nameC + "' has not any attribute called '" + nameA + "'");
		}
		
		// Check the type of the value
		Object[] vTypeAttributes = (Object[])aAttributeTypeList[indexClass];
		String typeAttribute = (String)vTypeAttributes[indexAttribute];
		
		Vector vValues = (Vector)valueList.get(indexObject);
		if (vValues.size() < indexAttribute+1) {
			// This pads the value list with nulls so that set() at indexAttribute stays within
			// range.
			vValues.setSize(indexAttribute+1);
		}
		if (typeAttribute.equals("Integer")) {
			// parseInt failures are reported as "not an Integer value".
			try {
				vValues.set(indexAttribute, Integer.parseInt(value));
			}
			catch (Exception e) {
				try {
					vValues.add(indexAttribute, Integer.parseInt(value));
				}
				catch (Exception e2) {
					throw new Exception("The value '" + value + "' "
							+ "is not an Integer value");
				}
			}
		}
		else if (typeAttribute.equals("Boolean")) {
			try {
				// Boolean.parseBoolean never throws. Any text other than "true" (in any case) is
				// stored as false, so this branch never reports an invalid Boolean.
				vValues.set(indexAttribute, Boolean.parseBoolean(value));
			}
			catch (Exception e) {
				try {
					vValues.add(indexAttribute, Boolean.parseBoolean(value));
				}
				catch (Exception e2) {
					throw new Exception("The value '" + value + "' "
							+ "is not a Boolean value");
				}
			}
		}
		else if (typeAttribute.equals("String")) {
			try {
				vValues.set(indexAttribute, value);
			}
			catch (Exception e) {
				vValues.add(indexAttribute, value);
			}
		}
		else {
			// Check if typeAttribute corresponds to an Enumeration
			int indexEnum = -1;
			for (int i=0; i<aEnumerationList.length; i++) {
				if (((String)aEnumerationList[i]).equals(typeAttribute)) {
					indexEnum = i;
					break;
				}
			}
			// addAttribute only accepts declared enumerations, so indexEnum is found for any
			// stored type other than Integer, Boolean or String.
			Object[] literalList = (Object[])aEnumLiteralsList[indexEnum];
			
			// Check if the value given is a literal of typeAttribute
			int indexLiteral = -1;
			for (int i=0; i<literalList.length; i++) {
				if (((String)literalList[i]).equals(value)) {
					indexLiteral = i;
					break;
				}
			}
			if (indexLiteral == -1) {
				throw new Exception("The value '" + value + "' "
						+ "is not a literal of the enumeration '" + typeAttribute + "'");
			}
			
			// If we arrive here then everything must be ok
			// so we add the value
			try {
				vValues.set(indexAttribute, value);
			}
			catch (Exception e) {
				vValues.add(indexAttribute, value);
			}
		}
	}
	
	/** Modification op.: it adds a new link between objects "o1" (that
	 * belongs to class "c1" and has the role "r1") and "o2" (that belongs
	 * to class "c2" and has the role "r2").
	 * Throws an exception if any of the classes, roles or objects does not exist. */
	void addLink(String c1, String o1, String r1, String c2, String o2, String r2) throws Exception {
		try {
			// From C1 to C2 (o1 ---- (r2) o2)
			int indexClass1 = findClass(c1);
			
			if (indexClass1==-1) {
				throw new Exception("the class '" + c1 + "' does not exist");
			}
			
			// r2 is looked up in c1's role list because addAssociation stores, for each class, the
			// role that leads away from it.
			int indexRol2 = find((Object[])aRolesList[indexClass1], r2);
			if (indexRol2 == -1) {
				throw new Exception("the role '" + r2 + "' cannot be accessed from '" + c1 + "'");
			}
			
			int indexObject1 = findObjectV(c1, o1);
			if (indexObject1 == -1) {
				// we check if it exists a subclass called nameC that has the
				// variable called nameO
				Object[] subClasses = (Object[])aGeneralizationList[indexClass1];
				for (int i=0; i<subClasses.length; i++) {
					int indexClass = (int)subClasses[i];
					String nameClass = (String)aClassList[indexClass];
					
					int indexObject = findObjectV(nameClass, o1);
					if (indexObject != -1) {
						// Role indexes are per class, so the role must be looked up again in the
						// subclass where the object was found.
						indexClass1 = indexClass;
						indexObject1 = indexObject;
						
						// We must recompute the rol
						indexRol2 = find((Object[])aRolesList[indexClass1], r2);
						
						break;
					}
				}
			}
			if (indexObject1 == -1) {
				throw new Exception("the object '" + o1 + " does not exist");
			}
			
			
			// From C2 to C1 (o1 (r1) ---- o2)
			int indexClass2 = findClass(c2);
			
			if (indexClass2==-1) {
				throw new Exception("the class '" + c2 + "' does not exist");
			}
			
			int indexRol1 = find((Object[])aRolesList[indexClass2], r1);
			if (indexRol1 == -1) {
				throw new Exception("the role '" + r1 + "' cannot be accessed from '" + c2 + "'");
			}
			
			int indexObject2 = findObjectV(c2, o2);
			if (indexObject2 == -1) {
				// we check if it exists a subclass called nameC that has the
				// variable called nameO
				Object[] subClasses = (Object[])aGeneralizationList[indexClass2];
				for (int i=0; i<subClasses.length; i++) {
					int indexClass = (int)subClasses[i];
					String nameClass = (String)aClassList[indexClass];
					
					int indexObject = findObjectV(nameClass, o2);
					if (indexObject != -1) {
						indexClass2 = indexClass;
						indexObject2 = indexObject;
						
						// We must recompute the rol
						indexRol1 = find((Object[])aRolesList[indexClass2], r1);
						
						break;
					}
				}
			}
			if (indexObject2 == -1) {
				throw new Exception("the object '" + o2 + " does not exist");
			}
			
			// We add both links
			Vector v1 = (Vector)linkList.get(indexObject1); // rol list of o1
			Vector v11 = (Vector)v1.get(indexRol2); // object list related to o1 through (rol2)
			// Links are stored in both directions, and the same link added twice is stored twice.
			v11.add(indexObject2); // o2 is added
			
			Vector v2 = (Vector)linkList.get(indexObject2); // rol list of o2
			Vector v22 = (Vector)v2.get(indexRol1); // object list related to o2 through (rol1)
			v22.add(indexObject1); // o1 is added
		}
		catch (Exception e) {
			// Every failure, including index exceptions, is reported with the full link tuple as a
			// prefix.
			throw new Exception("Error inserting the link (" + c1 + "," + o1 + "," + r1 + "," + r2 + "," + o2 + "," + c2 + ") " + e.getMessage());
		}
	}
	
	/** Modification op.: it adds a new operation with the name "nameOperation". */
	void addOperation(String contextClass, String nameOperation, String returnType, Tree bodyOperation, Object[] params) {
		// Slot layout: 0 is the context class, 1 is the return type, 2 is the body, 3 is the
		// params, and 4 and 5 are flags that start as false.
		Object[] oclOperation = new Object[6];

		oclOperation[0] = contextClass;
		oclOperation[1] = returnType;
		oclOperation[2] = bodyOperation;
		oclOperation[3] = params;
		oclOperation[4] = false; // initially false
		oclOperation[5] = false; // initially false
		
		// Registering the same name again replaces the map entry, but the name is appended to
		// nameOclOperations a second time.
		oclOperations.put(nameOperation, oclOperation);
		nameOclOperations.add(nameOperation);
	}
	
	/** Modification op.: it removes the link between objects "o1" (that
	 * belongs to class "c1" and has the role "r1") and "o2" (that belongs
	 * to class "c2" and has the role "r2"). Since links always work as
	 * edges, the inverse relation is automatically removed.	 */
	void deleteLink(String c1, String o1, String r1, String c2, String o2, String r2) throws Exception {
		try {
			// It deletes the link from C1 to C2 (o1 ---- (r2) o2)
			int indexClass1 = findClass(c1);
			// Missing classes, roles or objects are not checked here. The index exception that
			// results is caught below and reported with the link tuple.
			int indexRol2 = find((Object[])aRolesList[indexClass1], r2);
			int indexObject1 = findObjectV(c1, o1);
			if (indexObject1 == -1) {
				// we check if it exists a subclass called nameC that has the
				// variable called nameO
				Object[] subClasses = (Object[])aGeneralizationList[indexClass1];
				for (int i=0; i<subClasses.length; i++) {
					int indexClass = (int)subClasses[i];
					String nameClass = (String)aClassList[indexClass];
					
					int indexObject = findObjectV(nameClass, o1);
					if (indexObject != -1) {
						indexClass1 = indexClass;
						indexObject1 = indexObject;
						
						// We must recompute the rol
						indexRol2 = find((Object[])aRolesList[indexClass1], r2);
						
						break;
					}
				}
			}
			
			// It deletes the link from C2 to C1 (o1 (r1) ---- o2)
			int indexClass2 = findClass(c2);
			int indexRol1 = find((Object[])aRolesList[indexClass2], r1);
			int indexObject2 = findObjectV(c2, o2);
			if (indexObject2 == -1) {
				// we check if it exists a subclass called nameC that has the
				// variable called nameO
				Object[] subClasses = (Object[])aGeneralizationList[indexClass2];
				for (int i=0; i<subClasses.length; i++) {
					int indexClass = (int)subClasses[i];
					String nameClass = (String)aClassList[indexClass];
					
					int indexObject = findObjectV(nameClass, o2);
					if (indexObject != -1) {
						indexClass2 = indexClass;
						indexObject2 = indexObject;
						
						// We must recompute the rol
						indexRol1 = find((Object[])aRolesList[indexClass2], r1);
						
						break;
					}
				}
			}
			
			// We delete both links
			Vector v1 = (Vector)linkList.get(indexObject1); // rol list of o1
			Vector v11 = (Vector)v1.get(indexRol2); // object list related to o1 through (rol2)
			// The (Integer) cast makes this call Vector.remove(Object), which removes the stored
			// object index. Without it, remove(int) would take the object index as a position.
			// Only the first matching entry is removed, and a link that is not present is left
			// unchanged without an error.
			v11.remove((Integer)indexObject2); // o2 is removed
			
			Vector v2 = (Vector)linkList.get(indexObject2); // rol list of o2
			Vector v22 = (Vector)v2.get(indexRol1); // object list related to o2 through (rol1)
			v22.remove((Integer)indexObject1); // o1 is removed
		}
		catch (Exception e) {
			throw new Exception("Error deleting the link (" + c1 + "," + o1 + "," + r1 + "," + r2 + "," + o2 + "," + c2 + ") " + e.getMessage());
		}
	}

	/**
	 * It ensures that all the subclasses have the attributes and roles
	 * of their superclasses. It also replaces the role names of the
	 * associations by their indexes.
	 */
	void applyInheritance() {
		// Inheritance of attributes
		for (int k=0; k<classList.size(); k++) {
			// Each class acts as a superclass for its transitive subclass list. Attributes and
			// then roles are copied down.
			int indexSuperClass = k;
			Vector v = (Vector)generalizationList.get(indexSuperClass);
			
			Vector vNamesSuper = (Vector)attributeNameList.get(indexSuperClass);
			Vector vTypesSuper = (Vector)attributeTypeList.get(indexSuperClass);
			for (int i=0; i<v.size(); i++) {
				int indexSub = (int)v.get(i);
				
				Vector vNamesSub = (Vector)attributeNameList.get(indexSub);
				Vector vTypesSub = (Vector)attributeTypeList.get(indexSub);
				
				for (int j=0; j<vNamesSuper.size(); j++) {
					Object nameAttribute = vNamesSuper.get(j);
					Object typeAttribute = vTypesSuper.get(j);
					
					if (!vNamesSub.contains(nameAttribute)) {
						// Inherited attributes are inserted at the superclass position, so names
						// and types stay aligned. For example, a subclass [x] under a superclass
						// [a, b] becomes [a, b, x]. Names already present are skipped.
						vNamesSub.add(j, nameAttribute);
						vTypesSub.add(j, typeAttribute);
					}
				}
			}
			
			// Inheritance of roles
			Vector rolesSuper = (Vector)rolesList.get(indexSuperClass);
			// Roles are inserted at the superclass position when absent, in the same way as
			// attributes.
			for (int i=0; i<v.size(); i++) {
				int indexSub = (int)v.get(i);
				
				Vector rolesSub = (Vector)rolesList.get(indexSub);
				
				for (int j=0; j<rolesSuper.size(); j++) {
					Object role = rolesSuper.get(j);
					
					if (!rolesSub.contains(role)) {
						rolesSub.add(j, role);
					}
				}
			}
			
		}
		
		// Associations
		for (int i=0; i<associationList.size(); i++) {
			Vector association = (Vector)associationList.get(i);
			
			// Class 1
			int indexC1 = (int)association.get(0);
			String nameRole1 = (String)association.get(1);

			int indexC2 = (int)association.get(7);
			String nameRole2 = (String)association.get(6);
			
			// Class 2
			Vector vRolesC2 = (Vector)rolesList.get(indexC2);
			int indexRole1 = vRolesC2.indexOf(nameRole1);
			// This converts association slot 1 from a role name to the index of r1 in c2's role
			// list, and slot 6 below to the index of r2 in c1's list. It must run after role
			// inheritance, so the indexes are final. It must also run only once, because a second
			// pass would cast an Integer to String. findAssociation compares both slots as ints.
			association.set(1, indexRole1);

			Vector vRolesC1 = (Vector)rolesList.get(indexC1);
			int indexRole2 = vRolesC1.indexOf(nameRole2);
			association.set(6, indexRole2);
		}
	}
	
	void exit() {
		// Only the Vector lists named here are cleared. The array copies, associations,
		// generalizations, enumerations and operations keep their contents.
		attributeNameList.clear();
		attributeTypeList.clear();
		classList.clear();
		linkList.clear();
		objectIndexList.clear();
		objectList.clear();
		rolesList.clear();
		valueList.clear();
		
		File f = new File("interpreter.maude");
		if (f.exists()) {
			f.isFile();
		}
	}

	/** It checks if the provided multiplicity is correct. If it is correct, 
	 * it returns the set of minimum and maximum values. If it is incorrect, it 
	 * returns null. */
	String[] checkAndReturnMultiplicity(String m) {
		String[] result = new String[2]; // [a1, a2] -> "a1..a2"
		
		if (m.contains("..")) { // case "a..b"
			// For example, "0..*" gives ["0", "*"], "1..3" gives ["1", "3"] and "2..1" gives null.
			// The range form keeps the text as written, so "01..3" gives ["01", "3"].
			result = m.split("\\.\\.", -1);
			try { // a must be a natural number
				Integer.parseInt(result[0]);
			}
			catch (Exception e) {
				result = null;
			}
			
			if (result != null) {
				// "*" as the upper bound skips the numeric checks.
				if (!result[1].equals("*")) {
					try { // b >= 0, b >= a
						int upper = Integer.parseInt(result[1]);
						int lower = Integer.parseInt(result[0]);
						// Both bounds must be non-negative and the upper bound must be at least
						// the lower one.
						if (upper<lower || upper<0 || lower < 0) {
							result = null;
						}
					}
					catch (Exception e) {
						result = null;
					}
				}
			}
		}
		else { // if we get here then the multiplicity is exactly "a"
			if (m.equals("*")) {
				result[0] = m;
				result[1] = m;
			}
			else {
				// it must be a number
				try {
					int i = Integer.parseInt(m);
					if (i>0) {
						// The single-value form is normalised through parsing, so "007" gives
						// ["7", "7"].
						result[0] = Integer.toString(i);
						result[1] = Integer.toString(i);
					}
					else {
						// A single value must be greater than 0, so "0" is rejected even though 0
						// is accepted as a lower bound in "0..b".
						result = null;
					}
				}
				catch (Exception e) {
					result = null;
				}
			}
		}
		
		return result;
	}
	
	/** It checks if the string "nameAttribute" is an attribute. */
	boolean isAnAttribute(String nameAttribute) {
		boolean result = false;
		// This returns true if any class has an attribute with this name.
		for (int i=0; i<aAttributeNameList.length; i++) {
			Object[] vector = (Object[])aAttributeNameList[i];
			for (int j=0; j<vector.length; j++) {
				if (((String)vector[j]).equals(nameAttribute)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/** It checks if the string "nameRole" is a role. */
	boolean isARole(String nameRole) {
		boolean result = false;
		for (int i=0; i<aRolesList.length; i++) {
			Object[] vector = (Object[])aRolesList[i];
			for (int j=0; j<vector.length; j++) {
				if (((String)vector[j]).equals(nameRole)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * It checks whether class1 is subclass or superclass of class2.
	 * @return -1 if class1 and class2 are neither subclasses nor superclasses of each other; 
	 * 0 if class2 is a subclass of class1; 1 if class1 is a subclass of class2.
	 */
	int isSuperOrSubClass(int class1, int class2) {
		int result = -1;
		
		// The subclass lists are transitive, so indirect inheritance also counts. Case 0 is tested
		// first.
		Object[] subC1 = (Object[]) aGeneralizationList[class1];
		for (int i=0; i<subC1.length; i++) {
			if ((int)subC1[i] == class2) {
				result = 0;
				break;
			}
		}
		if (result == -1) {
			Object[] subC2 = (Object[]) aGeneralizationList[class2];
			for (int i=0; i<subC2.length; i++) {
				if ((int)subC2[i] == class1) {
					result = 1;
					break;
				}
			}
		}
		
		return result;
	}

	/** It returns true if subClass is a subclass of superClass. */
	boolean isSubClass(int subClass, int superClass) {
		boolean result = false;
		
		// A class is not its own subclass.
		Object[] subC = (Object[]) aGeneralizationList[superClass];
		for (int i=0; i<subC.length; i++) {
			if ((int)subC[i] == subClass) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/** It returns the less common class of class1 and class2. */
	int lessCommonClass(int class1, int class2) {
		int lessCommonClass = -1;
		int count = Integer.MAX_VALUE;
		
		// Every time we find a class that has class1 and class2 as subclasses
		// we take its number of subclasses and, if it is the smallest so far,
		// assign it to lessCommonClass
		for (int i=0; i<aClassList.length; i++) {
			// We get all the subclasses
			Object[] subClasses = (Object[]) aGeneralizationList[i];
			
			// Check if c1 and c2 are subclasses of i
			int length = subClasses.length;
			boolean c1IsInside = false;
			boolean c2IsInside = false;
			// The scan stops as soon as both classes have been seen.
			for (int j=0; (!c1IsInside || !c2IsInside) && j<length; j++) {
				int subClass = (int) subClasses[j];
				if (subClass == class1) c1IsInside = true;
				if (subClass == class2) c2IsInside = true;
			}
			if (c1IsInside && c2IsInside) {
				// Here we know that both c1 and c2 are subclasses of i
				if (length < count) {
					// Among all classes that have both arguments as subclasses, the one with the
					// fewest subclasses is the closest common superclass. Ties keep the lowest
					// index. A class is never in its own subclass list, so when one argument is an
					// ancestor of the other, the result is a class above both, or -1.
					lessCommonClass = i;
					count = length;
				}
			}
		}
		
		return lessCommonClass;
	}
	
	/* Auxiliary methods */
	/** It returns true if the provided type is "Integer", "Boolean", "String"
	 * or the name of an enumeration. */
	private boolean isCorrectType(String nameT) {
		if (!nameT.equals("Integer") && !nameT.equals("Boolean") && !nameT.equals("String")
				&& !enumerationList.contains(nameT)) {
			return false;
		}
		return true;
	}
	
	// Class Diagram
	/** Transform the vectors into arrays. */
	void classDiagramToArray() {
		int size = classList.size();
		aClassList = new Object[size];
		for (int i=0; i<size; i++) {
			aClassList[i] = classList.get(i);
		}
		
		size = rolesList.size();
		aRolesList = new Object[size];
		for (int i=0; i<size; i++) {
			Vector role = (Vector)rolesList.get(i);
			Object[] rol = new Object[role.size()];
			for (int j=0; j<role.size(); j++) {
				rol[j] = role.get(j);
			}
			aRolesList[i] = rol;
		}

		size = attributeNameList.size();
		aAttributeNameList = new Object[size];
		for (int i=0; i<size; i++) {
			Vector vList = (Vector)attributeNameList.get(i);
			Object[] list = new Object[vList.size()];
			
			for (int j=0; j<vList.size(); j++) {
				list[j] = vList.get(j);
			}
			
			aAttributeNameList[i] = list;
		}

		size = attributeTypeList.size();
		aAttributeTypeList = new Object[size];
		for (int i=0; i<size; i++) {
			Vector vList = (Vector)attributeTypeList.get(i);
			Object[] list = new Object[vList.size()];
			
			for (int j=0; j<vList.size(); j++) {
				list[j] = vList.get(j);
			}
			
			aAttributeTypeList[i] = list;
		}

		size = associationList.size();
		// Each association row is copied as exactly 8 slots.
		aAssociationList = new Object[size][8];
		for (int i=0; i<size; i++) {
			Vector association = (Vector)associationList.get(i);
			for (int j=0; j<8; j++) {
				aAssociationList[i][j] = association.get(j);
			}
		}
		
		size = generalizationList.size();
		aGeneralizationList = new Object[size];
		for (int i=0; i<size; i++) {
			Vector generalization = (Vector)generalizationList.get(i);
			Object[] aGeneralization = new Object[generalization.size()];
			for (int j=0; j<generalization.size(); j++) {
				aGeneralization[j] = generalization.get(j);
			}
			aGeneralizationList[i] = aGeneralization;
		}
		
		size = enumerationList.size();
		aEnumerationList = new Object[size];
		for (int i=0; i<size; i++) {
			aEnumerationList[i] = enumerationList.get(i);
		}
		
		// The literal arrays share their indexes with aEnumerationList.
		aEnumLiteralsList = new Object[size];
		for (int i=0; i<size; i++) {
			Vector enumLiteralList = (Vector)enumLiteralsList.get(i);
			Object[] aEnumLiteralList = new Object[enumLiteralList.size()];
			for (int j=0; j<enumLiteralList.size(); j++) {
				aEnumLiteralList[j] = enumLiteralList.get(j);
			}
			aEnumLiteralsList[i] = aEnumLiteralList;
		}
		
		// After this, findClassV and the class-diagram add operations see empty lists, so all
		// classes, attributes, associations and generalizations must be added first.
		// objectIndexList and the enumeration lists are not cleared here, so addObject can still
		// use the buckets created by addClass.
		classList.clear();
		rolesList.clear();
		attributeNameList.clear();
		attributeTypeList.clear();
		associationList.clear();
		generalizationList.clear();
	}
	
	// Object Diagram
	/** Transform the vectors into arrays. */
	void objectDiagramToArray() {
		// The Vectors are only copied here. cleanVectorObjectDiagram empties them separately.
		int size = objectList.size();
		aObjectList = new Object[size];
		for (int i=0; i<size; i++) {
			aObjectList[i] = objectList.get(i);
		}
		
		size = objectIndexList.size();
		aObjectIndexList = new Object[size];
		for (int i=0; i<size; i++) {
			Vector vList = (Vector)objectIndexList.get(i);
			Object[] list = new Object[vList.size()];
			
			for (int j=0; j<vList.size(); j++) {
				Vector vList2 = (Vector)vList.get(j);
				Object[] list2 = new Object[vList2.size()];
				
				for (int k=0; k<vList2.size(); k++) {
					list2[k] = vList2.get(k);
				}
				
				list[j] = list2;
			}
			
			aObjectIndexList[i] = list;
		}

		size = linkList.size();
		aLinkList = new Object[size];
		for (int i=0; i<size; i++) {
			Vector vList = (Vector)linkList.get(i);
			Object[] list = new Object[vList.size()];
			
			for (int j=0; j<vList.size(); j++) {
				Vector vList2 = (Vector)vList.get(j);
				Object[] list2 = new Object[vList2.size()+1];
				// Each role slot in aLinkList starts with its link count, followed by the linked
				// object indexes. For example, links to objects 4 and 9 become [2, 4, 9].
				list2[0] = vList2.size();
				
				for (int k=1; k<=vList2.size(); k++) {
					list2[k] = vList2.get(k-1);
				}
				
				list[j] = list2;
			}
			
			aLinkList[i] = list;
		}

		size = valueList.size();
		aValueList = new Object[size];
		for (int i=0; i<size; i++) {
			Vector vList = (Vector)valueList.get(i);
			Object[] list = new Object[vList.size()];
			for (int j=0; j<vList.size(); j++) {
				list[j] = vList.get(j);
			}
			
			aValueList[i] = list;
		}

		size = classOfObjectList.size();
		aClassOfObjectList = new int[size];
		for (int i=0; i<size; i++) {
			aClassOfObjectList[i] = classOfObjectList.get(i);
		}
	}
	
	/** It empties the vectors related to the object diagram. */
	void cleanVectorObjectDiagram() {
		// After this, findObjectV no longer finds anything, while the array copies remain.
		objectList.clear();
		objectIndexList.clear();
		valueList.clear();
		linkList.clear();
		classOfObjectList.clear();
	}
	
	/** It returns the index of the class and the index of the role within
	 * that class for the provided role name.
	 * The returned array has always length 2 (if the role is not found,
	 * both values are 0). */
	int[] getClassFromRole(String role) {
		int[] result = new int[2];
		
		for (int i=0; i<aRolesList.length; i++) {
			Object[] aRoles = (Object[])aRolesList[i];
			for (int j=0; j<aRoles.length; j++) {
				if (role.equals(aRoles[j])) {
					result[0] = i;
					result[1] = j;
					// The break leaves only the inner loop. If several classes share the role
					// name, the last class in the list wins. A missing role gives {0, 0}.
					break;
				}
			}
		}
		
		return result;
	}
	
	// Internal use
	void initialize() {
		// This must be called before any other method, because every collection starts out null.
		classList = new Vector();
		objectList = new Vector();
		rolesList = new Vector();
		objectIndexList = new Vector();
		linkList = new Vector();
		attributeNameList = new Vector();
		attributeTypeList = new Vector();
		valueList = new Vector();
		associationList = new Vector();
		generalizationList = new Vector();
		oclOperations = new HashMap();
		nameOclOperations = new Vector<String>();
		enumerationList = new Vector();
		enumLiteralsList = new Vector();
		classOfObjectList = new Vector<Integer>();
	}
	
	// Get methods
	/** This method returns the number that is used as size of the hash tables
	 * for the objects. */
	static int getN() {
		return N;
	}
	
	int[] getNumObjectList() {
		return numObjectList;
	}

	/**
	 * The getters return the fields themselves, so changes made by callers affect this state.
	 */
	Object[] getAClassList() {
		return aClassList;
	}

	Object[] getAObjectList() {
		return aObjectList;
	}

	Object[] getAObjectIndexList() {
		return aObjectIndexList;
	}

	Object[] getARolesList() {
		return aRolesList;
	}

	Object[] getALinkList() {
		return aLinkList;
	}

	Object[] getAAttributeNameList() {
		return aAttributeNameList;
	}

	Object[] getAAttributeTypeList() {
		return aAttributeTypeList;
	}

	Object[] getAValueList() {
		return aValueList;
	}

	Object[][] getAAssociationList() {
		return aAssociationList;
	}
	
	Object[] getAGeneralizationList() {
		return aGeneralizationList;
	}
	
	HashMap<String, Object[]> getOclOperations() {
		return oclOperations;
	}
	
	Vector getClassList() {
		return classList;
	}

	Vector getObjectList() {
		return objectList;
	}

	Vector getObjectIndexList() {
		return objectIndexList;
	}

	Vector getRolesList() {
		return rolesList;
	}

	Vector getLinkList() {
		return linkList;
	}

	Vector getAttributeNameList() {
		return attributeNameList;
	}

	Vector getAttributeTypeList() {
		return attributeTypeList;
	}

	Vector getValueList() {
		return valueList;
	}

	Vector getAssociationList() {
		return associationList;
	}
	
	Vector getGeneralizationList() {
		return generalizationList;
	}
	
	Vector<String> getNameOclOperations() {
		return nameOclOperations;
	}

	Object[] getAEnumLiteralsList() {
		return aEnumLiteralsList;
	}

	public Object[] getAEnumerationList() {
		return aEnumerationList;
	}
	
	public int[] getAClassOfObjectList() {
		return aClassOfObjectList;
	}
	
}
