package core;
import core.tree.Node;
import java.util.Vector;

class Evaluator {	
	private State state;
	/*Indices that split the int types: class types lie below "enumStart", collection and Tuple types
	start at "otherStart".*/
	int enumStart,otherStart;
	/*Each element is an Integer with a class index or a Vector describing a collection or Tuple type:
	its first element is the type name and the rest are the element type or the Tuple attribute pairs.*/
	private Vector dataBaseTypes;
	/*Names of the types, with the same indices as "dataBaseTypes".*/
	private Vector<String> dataBaseNameTypes;
	/*query result dynamic object*/
	private Object result;
	/*int type of the result*/
	private int resultType;
	/*current processed data*/
	private Object [] domain;
	/*int types of "domain" elements type */
	private int [] types;
	/*Ambiguity flags of the "domain" elements.*/
	private Object [] ambiguous;
	/*data model variables*/
	private Object [] variables;
	/*syntax tree current node*/
	private Node position;
	/*current parameter position*/
	private int paramPosition;
	/*current data position*/
	private int dataPosition;
	/*Execution times.*/
	private int time1,time2,time3,time4;
	
	/*Returns the int type to which both type1 and type2 conform, or -1 if there is none.
	 * For classes it is the more specific one when they are related, otherwise their common class;
	 * collections and Tuples are conformed element by element.*/
	private int conformTo(int type1,int type2) {
		int result = -1;
		if(type1 == type2)
			result = type1;
		else if(((type1 != 0) && (type1 != 3)) || (((type2 != 0) && (type2 != 3)))) {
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
			result = 3; /*one of the types is 0 and the other 3*/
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
		int newType = -1;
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
				nameType = (String)dataBaseNameTypes.get(intType);
			else {
				// Negative values outside -1 to -6 leave "noType".
				if(intType == -1)
					nameType = "OclType";
				else if(intType == -2)
					nameType = "Primitive";
				else if(intType == -3)
					nameType = "SetType";
				else if(intType == -4)
					nameType = "BagType";
				else if(intType == -5)
					nameType = "SecuenceType";
				else if(intType == -6)
					nameType = "TupleType";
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
				type = "SecuenceType";
			else if(resultType == -6)
				type = "tupleType"; 
		} else
			type = (String)dataBaseNameTypes.get(resultType);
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
