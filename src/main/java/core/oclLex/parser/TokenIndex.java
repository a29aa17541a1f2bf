/*
 * Turns a token into a fixed integer through double dispatch: a token's apply method calls the
 * case method named after its own class, and that method stores the token's number in index, which
 * the caller reads back afterwards. The numbers run from 0 to 115 with no gaps and no repeats, one
 * per case method, starting with the three literal tokens and ending with EOF. The only state is
 * index, so one instance can serve many tokens as long as each result is read before the next
 * apply overwrites it.
 */
package core.oclLex.parser;

import core.oclLex.analysis.AnalysisAdapter;
import core.oclLex.node.EOF;
import core.oclLex.node.TAbs;
import core.oclLex.node.TAllInstances;
import core.oclLex.node.TAnd;
import core.oclLex.node.TAny;
import core.oclLex.node.TAppend;
import core.oclLex.node.TArrow;
import core.oclLex.node.TAsBag;
import core.oclLex.node.TAsOrderedSet;
import core.oclLex.node.TAsSequence;
import core.oclLex.node.TAsSet;
import core.oclLex.node.TAsType;
import core.oclLex.node.TAt;
import core.oclLex.node.TBag;
import core.oclLex.node.TBagType;
import core.oclLex.node.TBar;
import core.oclLex.node.TBooleanType;
import core.oclLex.node.TCollect;
import core.oclLex.node.TCollectNested;
import core.oclLex.node.TComma;
import core.oclLex.node.TConcat;
import core.oclLex.node.TContext;
import core.oclLex.node.TCount;
import core.oclLex.node.TDdouble;
import core.oclLex.node.TDiv;
import core.oclLex.node.TDot;
import core.oclLex.node.TDouble;
import core.oclLex.node.TDoubleDot;
import core.oclLex.node.TElse;
import core.oclLex.node.TEndif;
import core.oclLex.node.TEqual;
import core.oclLex.node.TEvaluate;
import core.oclLex.node.TExcludes;
import core.oclLex.node.TExcludesAll;
import core.oclLex.node.TExcluding;
import core.oclLex.node.TExists;
import core.oclLex.node.TFalse;
import core.oclLex.node.TFirst;
import core.oclLex.node.TFlatten;
import core.oclLex.node.TFloor;
import core.oclLex.node.TForAll;
import core.oclLex.node.TIdentifier;
import core.oclLex.node.TIf;
import core.oclLex.node.TImplies;
import core.oclLex.node.TIn;
import core.oclLex.node.TIncludes;
import core.oclLex.node.TIncludesAll;
import core.oclLex.node.TIncluding;
import core.oclLex.node.TIndexOf;
import core.oclLex.node.TInsertAt;
import core.oclLex.node.TIntDiv;
import core.oclLex.node.TInteger;
import core.oclLex.node.TIntegerType;
import core.oclLex.node.TIntersection;
import core.oclLex.node.TInv;
import core.oclLex.node.TIsEmpty;
import core.oclLex.node.TIsKindOf;
import core.oclLex.node.TIsTypeOf;
import core.oclLex.node.TIsUnique;
import core.oclLex.node.TIterate;
import core.oclLex.node.TLast;
import core.oclLex.node.TLeftLlave;
import core.oclLex.node.TLeftp;
import core.oclLex.node.TLess;
import core.oclLex.node.TLessOrEqual;
import core.oclLex.node.TLet;
import core.oclLex.node.TMax;
import core.oclLex.node.TMin;
import core.oclLex.node.TMinus;
import core.oclLex.node.TMod;
import core.oclLex.node.TMore;
import core.oclLex.node.TMoreOrEqual;
import core.oclLex.node.TMult;
import core.oclLex.node.TNot;
import core.oclLex.node.TNotEmpty;
import core.oclLex.node.TNotEqual;
import core.oclLex.node.TOclTyp;
import core.oclLex.node.TOclType;
import core.oclLex.node.TOne;
import core.oclLex.node.TOr;
import core.oclLex.node.TOrderedSet;
import core.oclLex.node.TOrderedSetType;
import core.oclLex.node.TPercent;
import core.oclLex.node.TPlus;
import core.oclLex.node.TPrepend;
import core.oclLex.node.TPrimitiveType;
import core.oclLex.node.TProduct;
import core.oclLex.node.TReal;
import core.oclLex.node.TRealType;
import core.oclLex.node.TReject;
import core.oclLex.node.TRightLlave;
import core.oclLex.node.TRightp;
import core.oclLex.node.TRound;
import core.oclLex.node.TSelect;
import core.oclLex.node.TSemicolon;
import core.oclLex.node.TSequence;
import core.oclLex.node.TSequenceType;
import core.oclLex.node.TSet;
import core.oclLex.node.TSetType;
import core.oclLex.node.TSize;
import core.oclLex.node.TSpaces;
import core.oclLex.node.TString;
import core.oclLex.node.TStringType;
import core.oclLex.node.TSubOrderedSet;
import core.oclLex.node.TSubSequence;
import core.oclLex.node.TSubstring;
import core.oclLex.node.TSum;
import core.oclLex.node.TSymmetricDifference;
import core.oclLex.node.TThen;
import core.oclLex.node.TToLower;
import core.oclLex.node.TToUpper;
import core.oclLex.node.TTrue;
import core.oclLex.node.TTuple;
import core.oclLex.node.TTupleType;
import core.oclLex.node.TUnion;
import core.oclLex.node.TXor;

/**
 * Each override assigns a constant and reads nothing from its node argument, so the result depends
 * only on the token's class and never on its text, line or position.
 */
class TokenIndex extends AnalysisAdapter
{
    /**
     * The parser sets this field to -1 before it applies this converter to a token, and the case
     * method of the token overwrites it, so a token without a case method keeps -1.
     */
    int index;

    /**
     * Integer, real and string literals take 0 to 2; two TInteger tokens with different text both
     * yield 0, because the text plays no part in the result.
     */
    @Override
	public void caseTInteger(TInteger node)
    {
        this.index = 0;
    }

    @Override
	public void caseTReal(TReal node)
    {
        this.index = 1;
    }

    @Override
	public void caseTString(TString node)
    {
        this.index = 2;
    }

    /**
     * Separators and the navigation symbols take 3 to 7. The numbers are positional, so inserting
     * a new case here means renumbering every later case; two tokens sharing a number could not be
     * told apart by whoever reads index.
     */
    @Override
	public void caseTComma(TComma node)
    {
        this.index = 3;
    }

    @Override
	public void caseTSemicolon(TSemicolon node)
    {
        this.index = 4;
    }

    @Override
	public void caseTDot(TDot node)
    {
        this.index = 5;
    }

    @Override
	public void caseTDoubleDot(TDoubleDot node)
    {
        this.index = 6;
    }

    @Override
	public void caseTArrow(TArrow node)
    {
        this.index = 7;
    }

    /**
     * TCollect through TIterate take 8 to 15 in the order listed. Because the whole run has no
     * gaps, the highest value, 115, plus one gives the count of distinct results, 116.
     */
    @Override
	public void caseTCollect(TCollect node)
    {
        this.index = 8;
    }

    @Override
	public void caseTCollectNested(TCollectNested node)
    {
        this.index = 9;
    }

    @Override
	public void caseTForAll(TForAll node)
    {
        this.index = 10;
    }

    @Override
	public void caseTExists(TExists node)
    {
        this.index = 11;
    }

    @Override
	public void caseTIsUnique(TIsUnique node)
    {
        this.index = 12;
    }

    @Override
	public void caseTOne(TOne node)
    {
        this.index = 13;
    }

    @Override
	public void caseTAny(TAny node)
    {
        this.index = 14;
    }

    @Override
	public void caseTIterate(TIterate node)
    {
        this.index = 15;
    }

    /**
     * TIncludes through TExcludesAll take 16 to 21, in pairs that alternate between the includ-
     * and exclud- forms.
     */
    @Override
	public void caseTIncludes(TIncludes node)
    {
        this.index = 16;
    }

    @Override
	public void caseTExcludes(TExcludes node)
    {
        this.index = 17;
    }

    @Override
	public void caseTIncluding(TIncluding node)
    {
        this.index = 18;
    }

    @Override
	public void caseTExcluding(TExcluding node)
    {
        this.index = 19;
    }

    @Override
	public void caseTIncludesAll(TIncludesAll node)
    {
        this.index = 20;
    }

    @Override
	public void caseTExcludesAll(TExcludesAll node)
    {
        this.index = 21;
    }

    /**
     * The four as- conversions take 22 to 25; TAsType is numbered far later at 94, so grouping by
     * name does not hold across the whole list and a number must be looked up, not inferred.
     */
    @Override
	public void caseTAsSet(TAsSet node)
    {
        this.index = 22;
    }

    @Override
	public void caseTAsBag(TAsBag node)
    {
        this.index = 23;
    }

    @Override
	public void caseTAsSequence(TAsSequence node)
    {
        this.index = 24;
    }

    @Override
	public void caseTAsOrderedSet(TAsOrderedSet node)
    {
        this.index = 25;
    }

    /**
     * TAllInstances stands alone at 26, between the conversions and the counting tokens.
     */
    @Override
	public void caseTAllInstances(TAllInstances node)
    {
        this.index = 26;
    }

    /**
     * TCount, TSum, TIsEmpty and TNotEmpty take 27 to 30.
     */
    @Override
	public void caseTCount(TCount node)
    {
        this.index = 27;
    }

    @Override
	public void caseTSum(TSum node)
    {
        this.index = 28;
    }

    @Override
	public void caseTIsEmpty(TIsEmpty node)
    {
        this.index = 29;
    }

    @Override
	public void caseTNotEmpty(TNotEmpty node)
    {
        this.index = 30;
    }

    /**
     * TIntersection, TSymmetricDifference, TUnion and TProduct take 31 to 34.
     */
    @Override
	public void caseTIntersection(TIntersection node)
    {
        this.index = 31;
    }

    @Override
	public void caseTSymmetricDifference(TSymmetricDifference node)
    {
        this.index = 32;
    }

    @Override
	public void caseTUnion(TUnion node)
    {
        this.index = 33;
    }

    @Override
	public void caseTProduct(TProduct node)
    {
        this.index = 34;
    }

    /**
     * TTrue and TFalse take 35 and 36, apart from the other literal tokens at 0 to 2, so a check
     * for any literal has to test both ranges.
     */
    @Override
	public void caseTTrue(TTrue node)
    {
        this.index = 35;
    }

    @Override
	 public void caseTFalse(TFalse node)
    {
        this.index = 36;
    }

    /**
     * TLeftp, TRightp and TBar take 37 to 39; the brace tokens TLeftLlave and TRightLlave sit much
     * later, at 90 and 91.
     */
    @Override
	 public void caseTLeftp(TLeftp node)
    {
        this.index = 37;
    }

    @Override
	 public void caseTRightp(TRightp node)
    {
        this.index = 38;
    }

    @Override
	 public void caseTBar(TBar node)
    {
        this.index = 39;
    }

    /**
     * TPlus through TIntDiv take 40 to 45; TMinus gets 41 whatever its position in the input,
     * since the case method sees only the class.
     */
    @Override
	 public void caseTPlus(TPlus node)
    {
        this.index = 40;
    }

    @Override
	 public void caseTMinus(TMinus node)
    {
        this.index = 41;
    }

    @Override
	 public void caseTMult(TMult node)
    {
        this.index = 42;
    }

    @Override
	 public void caseTDiv(TDiv node)
    {
        this.index = 43;
    }

    @Override
	 public void caseTMod(TMod node)
    {
        this.index = 44;
    }

    @Override
	 public void caseTIntDiv(TIntDiv node)
    {
        this.index = 45;
    }

    /**
     * TAbs, TMax, TMin, TRound and TFloor take 46 to 50.
     */
    @Override
	 public void caseTAbs(TAbs node)
    {
        this.index = 46;
    }

    @Override
	 public void caseTMax(TMax node)
    {
        this.index = 47;
    }

    @Override
	 public void caseTMin(TMin node)
    {
        this.index = 48;
    }

    @Override
	 public void caseTRound(TRound node)
    {
        this.index = 49;
    }

    @Override
	 public void caseTFloor(TFloor node)
    {
        this.index = 50;
    }

    /**
     * TNot, TAnd, TOr, TXor and TImplies take 51 to 55.
     */
    @Override
	 public void caseTNot(TNot node)
    {
        this.index = 51;
    }

    @Override
	 public void caseTAnd(TAnd node)
    {
        this.index = 52;
    }

    @Override
	 public void caseTOr(TOr node)
    {
        this.index = 53;
    }

    @Override
	 public void caseTXor(TXor node)
    {
        this.index = 54;
    }

    @Override
	 public void caseTImplies(TImplies node)
    {
        this.index = 55;
    }

    /**
     * TSize sits at 56, between the logical tokens and the comparisons, so neither group forms one
     * unbroken range with it.
     */
    @Override
	 public void caseTSize(TSize node)
    {
        this.index = 56;
    }

    /**
     * The six comparison tokens take 57 to 62, TEqual first and TMoreOrEqual last.
     */
    @Override
	 public void caseTEqual(TEqual node)
    {
        this.index = 57;
    }

    @Override
	 public void caseTNotEqual(TNotEqual node)
    {
        this.index = 58;
    }

    @Override
	 public void caseTLess(TLess node)
    {
        this.index = 59;
    }

    @Override
	 public void caseTLessOrEqual(TLessOrEqual node)
    {
        this.index = 60;
    }

    @Override
	 public void caseTMore(TMore node)
    {
        this.index = 61;
    }

    @Override
	 public void caseTMoreOrEqual(TMoreOrEqual node)
    {
        this.index = 62;
    }

    /**
     * TIf, TThen, TElse and TEndif take 63 to 66 in the order they are listed.
     */
    @Override
	 public void caseTIf(TIf node)
    {
        this.index = 63;
    }

    @Override
	 public void caseTThen(TThen node)
    {
        this.index = 64;
    }

    @Override
	 public void caseTElse(TElse node)
    {
        this.index = 65;
    }

    @Override
	 public void caseTEndif(TEndif node)
    {
        this.index = 66;
    }

    /**
     * TSelect, TReject and TFlatten take 67 to 69.
     */
    @Override
	 public void caseTSelect(TSelect node)
    {
        this.index = 67;
    }

    @Override
	 public void caseTReject(TReject node)
    {
        this.index = 68;
    }

    @Override
	 public void caseTFlatten(TFlatten node)
    {
        this.index = 69;
    }

    /**
     * TConcat, TToLower, TToUpper and TSubstring take 70 to 73.
     */
    @Override
	 public void caseTConcat(TConcat node)
    {
        this.index = 70;
    }

    @Override
	 public void caseTToLower(TToLower node)
    {
        this.index = 71;
    }

    @Override
	 public void caseTToUpper(TToUpper node)
    {
        this.index = 72;
    }

    @Override
	 public void caseTSubstring(TSubstring node)
    {
        this.index = 73;
    }

    /**
     * TSet through TTuple take 74 to 78; TBag, whose text is "Bag", gets 75 while TBagType, whose
     * text is "BagType", is a separate class and gets 86.
     */
    @Override
	 public void caseTSet(TSet node)
    {
        this.index = 74;
    }

    @Override
	 public void caseTBag(TBag node)
    {
        this.index = 75;
    }

    @Override
	 public void caseTSequence(TSequence node)
    {
        this.index = 76;
    }

    @Override
	 public void caseTOrderedSet(TOrderedSet node)
    {
        this.index = 77;
    }

    @Override
	 public void caseTTuple(TTuple node)
    {
        this.index = 78;
    }

    /**
     * TStringType through TTupleType take 79 to 89, the primitive type names first and the
     * collection type names after them.
     */
    @Override
	 public void caseTStringType(TStringType node)
    {
        this.index = 79;
    }

    @Override
	 public void caseTBooleanType(TBooleanType node)
    {
        this.index = 80;
    }

    @Override
	 public void caseTRealType(TRealType node)
    {
        this.index = 81;
    }

    @Override
	 public void caseTIntegerType(TIntegerType node)
    {
        this.index = 82;
    }

    /**
     * TOclTyp gets 83 and TOclType gets 95; they are two different classes, so each needs its own
     * case method and its own number.
     */
    @Override
	 public void caseTOclTyp(TOclTyp node)
    {
        this.index = 83;
    }

    @Override
	 public void caseTPrimitiveType(TPrimitiveType node)
    {
        this.index = 84;
    }

    @Override
	 public void caseTSetType(TSetType node)
    {
        this.index = 85;
    }

    @Override
	 public void caseTBagType(TBagType node)
    {
        this.index = 86;
    }

    @Override
	 public void caseTSequenceType(TSequenceType node)
    {
        this.index = 87;
    }

    @Override
	 public void caseTOrderedSetType(TOrderedSetType node)
    {
        this.index = 88;
    }

    @Override
	 public void caseTTupleType(TTupleType node)
    {
        this.index = 89;
    }

    /**
     * TLeftLlave and TRightLlave take 90 and 91.
     */
    @Override
	 public void caseTLeftLlave(TLeftLlave node)
    {
        this.index = 90;
    }

    @Override
	 public void caseTRightLlave(TRightLlave node)
    {
        this.index = 91;
    }

    /**
     * TIsKindOf, TIsTypeOf, TAsType and TOclType take 92 to 95; TAsType's text "oclAsType("
     * already includes the opening parenthesis, and it still maps to the single value 94.
     */
    @Override
	 public void caseTIsKindOf(TIsKindOf node)
    {
        this.index = 92;
    }

    @Override
	 public void caseTIsTypeOf(TIsTypeOf node)
    {
        this.index = 93;
    }

    @Override
	 public void caseTAsType(TAsType node)
    {
        this.index = 94;
    }

    @Override
	 public void caseTOclType(TOclType node)
    {
        this.index = 95;
    }

    /**
     * TContext and TInv take 96 and 97.
     */
    @Override
	 public void caseTContext(TContext node)
    {
        this.index = 96;
    }

    @Override
	 public void caseTInv(TInv node)
    {
        this.index = 97;
    }

    /**
     * TSpaces gets 98 like any other token; this class does not skip or filter it, so whether such
     * tokens reach this point is decided elsewhere.
     */
    @Override
	 public void caseTSpaces(TSpaces node)
    {
        this.index = 98;
    }

    /**
     * TDouble gets 99 and TDdouble, whose text is "::", gets 100; both are distinct from
     * TDoubleDot at 6 despite the similar names.
     */
    @Override
	 public void caseTDouble(TDouble node)
    {
        this.index = 99;
    }

    @Override
	 public void caseTDdouble(TDdouble node)
    {
        this.index = 100;
    }

    /**
     * TPercent, TIn and TLet take 101 to 103.
     */
    @Override
	 public void caseTPercent(TPercent node)
    {
        this.index = 101;
    }

    @Override
	 public void caseTIn(TIn node)
    {
        this.index = 102;
    }

    @Override
	 public void caseTLet(TLet node)
    {
        this.index = 103;
    }

    /**
     * TAppend through TSubOrderedSet take 104 to 112.
     */
    @Override
	 public void caseTAppend(TAppend node)
    {
        this.index = 104;
    }

    @Override
	 public void caseTPrepend(TPrepend node)
    {
        this.index = 105;
    }

    @Override
	 public void caseTFirst(TFirst node)
    {
        this.index = 106;
    }

    @Override
	 public void caseTLast(TLast node)
    {
        this.index = 107;
    }

    @Override
	 public void caseTAt(TAt node)
    {
        this.index = 108;
    }

    @Override
	 public void caseTInsertAt(TInsertAt node)
    {
        this.index = 109;
    }

    @Override
	 public void caseTIndexOf(TIndexOf node)
    {
        this.index = 110;
    }

    @Override
	 public void caseTSubSequence(TSubSequence node)
    {
        this.index = 111;
    }

    @Override
	 public void caseTSubOrderedSet(TSubOrderedSet node)
    {
        this.index = 112;
    }

    /**
     * TEvaluate gets 113 and TIdentifier 114, one below EOF, so every identifier maps to the same
     * value regardless of its text.
     */
    @Override
	 public void caseTEvaluate(TEvaluate node)
    {
        this.index = 113;
    }

    @Override
	 public void caseTIdentifier(TIdentifier node)
    {
        this.index = 114;
    }

    /**
     * EOF holds the highest value, 115. A new token class needs its own case method and an unused
     * number; placing it anywhere but after 115 shifts every later number.
     */
    @Override
	public void caseEOF(EOF node)
    {
        this.index = 115;
    }
}
