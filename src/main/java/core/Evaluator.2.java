package core;

import core.tree.Node;
import java.util.HashMap;
import java.util.Vector;

/** <p>Este paquete contiene funciones para parsear una expresión OCL.</p>
 *  <p>Se construye el árbol de sintaxis abstracta que se utiliza para evaluar la expresión OCL para unos datos concretos.</p>
 *  <p>Se comprueban las propiedades estructurales y de tipos de la expresión OCL.</p>
 */
class Evaluator
{

  /** Este es el estado.*/
  private State state;
  /** Esta variable es el índice de la base de datos del primer nombre de un tipo de enumeración.*/
  int enumStart;
  /** Esta variable es el indice a partir del cual todos los elementos de la base de datos son colecciones.*/
  int otherStart;
  /** Vector que contiene todos los tipos vistos durante las comprobaciones de tipo, el primer tipo en este vector es el 0 en el, el segundo el 1 y así sucesivamente.*/
  private Vector dataBaseTypes;
  /** Vector que contiene todos los nombres de los tipos vistos durante las comprobaciones de tipo, el primer tipo en el vector tiene como nombre el 0 en el, el segundo tiene como nombre el 1 y así sucesivamente.*/
  private Vector<String> dataBaseNameTypes;
  /** Hay expresiones que devuelven el tipo de un objeto, también el tipo de una colección de tipos, este es el tipo.*/
  int oclTypeValue;
  /** Cada expresión tiene asociado un dominio que es un conjunto de posibles valores, en que está contenido el valor verdadero de la expresión.*/
  private Object[] domain;
  /** Cada expresión tiene asociado un tipo que puede ser Boolean, Integer, String o es uno de los tipos de la base de datos.*/
  private int[] types;
  /** Cada expresión tiene asociada una cierta ambiguedad (true), ya que puede ser de un tipo o de otro.*/
  private Object[] ambiguous;
  /** Esta es la lista de variables teniendo en cuenta su orden de aparición y no su orden de ámbito.*/
  private Object[] variables;
  /** Esta es la lista de expresiones ( declarations y let ) teniendo en cuenta su orden de aparición.*/
  private Object[] letExpressions;
  /** Este es el nodo actual del árbol que se está comprobando.*/
  private Node position;
  /** Esta es la posición actual en el stack de los arrays types, domain y ambiguous.*/
  private int dataPosition;
  /** Esta es la variable en el stack de expresiones let actual.*/
  private int letExpressionsPosition;
  /** Lista de enumeraciones definidas en el diagrama java*/
  private HashMap<String, Object[]> enumerations;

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
    Node constantNode = (Node) position.getChildren().get( 0 );
    // Slot 0 holds an Integer class index for a class, or the enumeration name as a String.
    // Anything else is not a model type.
    Object classOrEnum = constantNode.getInfoOperation()[ 0 ];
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
    // Obtenemos el valor concreto de la enumeración:
    String literal = (String) info[ 0 ];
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

    if (  ( type1 == 0 || type1 == 3 )
         && ( type2 == 0 || type2 == 3 )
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

    if (  ( type1 == 0 || type1 == 3 )
         && ( type2 == 0 || type2 == 3 )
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

    if (  ( type1 == 0 || type1 == 3 )
         && ( type2 == 0 || type2 == 3 )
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

    if (  ( type1 == 0 || type1 == 3 )
         && ( type2 == 0 || type2 == 3 )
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
      Vector type0 = (Vector) dataBaseTypes.get( initialType );
      // Se obtiene el nombre.
      nameType = (String) type0.get( 0 );
      // Types from otherStart on are Vectors holding the collection name at 0 and the element type
      // at 1.
      isCollection = true;

      // El acceso a un atributo con el nombre del tipo tuple no está permitido.
      if ( nameType.equals( "Tuple" ) ) {
        throw new Exception( "Bad type: A Tuple is not a valid argument before '.'" );
      }

      // Se obtiene el identificador del tipo contenido.
      type = ( (Integer) type0.get( 1 ) ).intValue();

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
        types[ dataPosition ] = 0;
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

    String typeAttribute = null;

    // Se comprueba si el tipo inicial es una colección.
    String nameType = null;
    int type;
    boolean isCollection;
    // Comproba si el tipo es una colección.
    if ( initialType >= otherStart )
    {
      // El tipo proporcionado és el identificador que identifica a un tipo de la base de datos de tipos.
      Vector type0 = (Vector) dataBaseTypes.get( initialType );
      // Se obtiene el nombre.
      nameType = (String) type0.get( 0 );
      isCollection = true;

      // El acceso a un rol con el nombre del tipo tuple no está permitido.
      if ( nameType.equals( "Tuple" ) ) {
        throw new Exception( "Bad type: A Tuple is not a valid argument before '.'" );
      }

      // Se obtiene el identificador del tipo contenido.
      type = ( (Integer) type0.get( 1 ) ).intValue();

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
    if ( !( type == 0 || type == 3 ) )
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
    if ( type1 == 0 || type1 == 3 )
    {
      // Comprobamos el tipo del argumento 2: el argumento debe ser Integer o Real.
      if ( type2 != 0 && type2 != 3 )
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
    if ( type1 == 0 && type2 == 0 )
    {
      types[ dataPosition ] = 0;
    }
    else
    {
      types[ dataPosition ] = 3;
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
    int conformTo = conformTo( type1, type2 );

    // Si no se encuentra el tipo
    if ( conformTo == -1 )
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
      conformTo = conformTo( type1, type2 );
      // Si no se encuentra  el tipo.
      if ( conformTo == -1 )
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
      if ( !( type1 == 0 || type1 == 3 ) )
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
      if ( type1 == 0 && type2 == 0 )
      {
        types[ dataPosition ] = 0;
      }
      else
      // Si alguno era float entonces el resultado es float.
      {
        types[ dataPosition ] = 3;
      }
    }
    else
    // Es la diferencia de dos conjuntos.
    {
      // For set difference, the result is the common type returned by conformTo.
      types[ dataPosition ] = conformTo;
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
    if ( type1 == 0 || type1 == 3 )
    {
      // Comprobamos el tipo del argumento 2: el argumento debe ser Integer o Real.
      if ( type2 != 0 && type2 != 3 )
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
    if ( type1 == 0 && type2 == 0 )
    {
      types[ dataPosition ] = 0;
    }
    else
    {
      types[ dataPosition ] = 3;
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
    if ( type1 == 0 || type1 == 3 )
    {
      // Comprobamos el tipo del argumento 2: el argumento debe ser Integer o Real.
      if ( type2 != 0 && type2 != 3 )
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
    types[ dataPosition ] = 3;
    // El dominio no cambia.
  }

}
