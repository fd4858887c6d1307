/*
 * Turns an assignment formula of the form name:=expression into a flat list of ExpressionNode
 * records, one per operator, which refer to each other by "$" plus a guid. parse first tokenizes
 * the space-free string into names, numbers, operators, parentheses and commas.
 * computeOperatorDeeps then records each operator's priority and parenthesis depth and wraps bare
 * non-numeric names in square brackets. Starting at the root, findMainOperator picks the loosest
 * operator at the shallowest depth in a token range, and parseExpression turns it into a node and
 * recurses into the ranges beside it or into a function's argument slots. The tokens,
 * operatorDeeps, operatorFlags and maxDeep fields are shared by these steps, so they only hold
 * meaning after tokenize and computeOperatorDeeps have run in that order.
 */
package com.welritor.rcp.formula;

import com.welritor.rcp.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Every parse call rebuilds tokens, operatorDeeps, operatorFlags and expressionNodes from
 * formulaString, while maxDeep is only ever raised and never reset, so all steps of one parse read
 * and write the same instance fields.
 */
public class Parser {
    /**
     * Deepest parenthesis level at which any operator sits; findMainOperator stops widening its
     * depth search once it reaches this level.
     */
    private int maxDeep = 0;

    /**
     * One entry per operator token, kept in ascending token order: index is the token position,
     * type is the value from operatorPriority and deep is the number of open parentheses around
     * the operator.
     */
    public class OperatorDeep{
        public int index;
        public int type;
        public int deep;

        public OperatorDeep(int index,int type,int deep){
            this.index=index;
            this.type=type;
            this.deep=deep;
        }
    }

    /**
     * One parsed operation whose operator field holds the token. value1 to value3 hold its
     * operands, each either a plain token such as [A] or 2, a default of "0" or "1", or "$" plus
     * the guid of the child node that computes it.
     */
    public class ExpressionNode{
        public String value1;
        public String value2;
        public String value3;
        public String value4;
        public String value5;
        public String result;
        public String operator;
        public String guid;
        public String resultName;
        public int index;

        public ExpressionNode(){
            // A random guid per node keeps the "$" references that parseExpression returns
            // distinct across the whole tree.
            guid = UUID.randomUUID().toString();
        }
    }
    private String formulaString;
    /**
     * Filled by tokenize; computeOperatorDeeps rewrites bare names in place to [name].
     * OperatorDeep.index and every start and end argument are positions in this list.
     */
    private List<String> tokens;
    /**
     * The root := node comes first, then nodes in creation order, and since parseExpression adds a
     * node before parsing its operands, a parent always precedes its children.
     */
    private List<ExpressionNode> expressionNodes;

    /**
     * Kept in ascending token index, which the early break in findMainOperator and the neighbour
     * checks in isLeftOperand and isRightOperand depend on.
     */
    private List<OperatorDeep> operatorDeeps;
    /**
     * Parallel to operatorDeeps by position; an entry turns true once its operator becomes a node,
     * which drops it from findMainOperator's candidates and marks a boundary for the operand
     * checks.
     */
    private List<Boolean> operatorFlags;

    public Parser(String formulaString)
    {
        // Every space is removed up front, so tokenize only meets operators, brackets, commas and
        // operand characters; a null argument fails here with NullPointerException.
        this.formulaString = formulaString.replace(" ","");
    }

    /**
     * Counts parentheses from the first token up to and including index, starting at -1, so the
     * result is one less than the open-paren count there. This offset lines a comma up with its
     * function token: in Round ( A , 2 ) the comma gets -1+1 = 0, the same deep that Round has in
     * operatorDeeps. Returns -1 when index is past the end.
     */
    private int parenDepthAt(int index)
    {
        int deep=-1;
        int count=tokens.size();
        for (int i = 0; i < count; i++) {
            String token =tokens.get(i);
            if (token.equalsIgnoreCase("("))
                deep++;
            if (token .equalsIgnoreCase( ")"))
                deep--;
            if (i == index)
                return deep;
        }
        return -1;
    }

    /**
     * A lower number binds more loosely and is taken as the root first. Comparisons rank below +
     * and -, so A+B>C is parsed as (A+B)>C.
     */
    private int operatorPriority(String operator)
    {
        if (StringHelper.equalsIgnoreCase(operator,"+", "-" ))
            return 1;
        if (StringHelper.equalsIgnoreCase(operator,"=" , "!=" , ">" , "<" , ">=" ,"<=" ))
            return 0;
        if (StringHelper.equalsIgnoreCase(operator,"*" , "/" , "%" ))
            return 2;
        if (StringHelper.equalsIgnoreCase(operator,"ROUND", "IF", "ISNULL"))
            return 3;
        return -1;
    }

    /**
     * Builds the node for the operator at operatorIndex, whose operands lie within
     * startIndex..endIndex, and returns "$" plus its guid for the caller to store as an operand.
     * Binary operators take a left and a right operand; Round and isnull take two comma-separated
     * arguments and IF takes three.
     */
    private String parseExpression(int operatorIndex,int startIndex,int endIndex) throws Exception {
        ExpressionNode node = new ExpressionNode();

        String operator=tokens.get(operatorIndex);
        node.operator=operator;
        expressionNodes.add(node);
        // The flag is set before recursing, so when a child's operand check meets this operator it
        // sees it as already used and stops there, taking a single token instead of a wider range.
        setOperatorFlag(operatorIndex,true);
        if (StringHelper.equalsIgnoreCase(operator, "+", "-", "*", "/", "%", ">", "<", ">=" ,"<=" ,"=" ,"!="))
        {
            // A single-token left side is the token just before the operator. If that token is
            // itself an operator or "(", the operator is a leading sign and "0" stands in for the
            // operand, so ( - B ) becomes 0-B.
            if (isLeftOperand(operatorIndex,startIndex,endIndex))
            {
                String operand = this.tokens.get(operatorIndex - 1);
                if (!isOperatorToken(operand) && (!operand.equalsIgnoreCase("(")))
                {
                    node.value1 = operand;
                }
                else
                    node.value1 = "0";
            }
            else
            {
                // Otherwise the left operand is a subexpression running from startIndex to the
                // token before this operator, and its loosest unused operator becomes the child
                // root.
                int index = findMainOperator(operatorIndex, startIndex, operatorIndex - 1);
                node.value1 = parseExpression(index, startIndex, operatorIndex - 1);
            }
            if (isRightOperand(operatorIndex,startIndex,endIndex))
            {
                // A right token that is an operator or ")" is replaced by "1".
                String operand = this.tokens.get(operatorIndex + 1);
                if (!isOperatorToken(operand) && (!operand.equalsIgnoreCase(")")))
                {
                    node.value2 = operand;
                }
                else
                    node.value2 = "1";
            }
            else
            {
                // The right operand is a subexpression from the token after this operator to
                // endIndex.
                int index = findMainOperator(operatorIndex, operatorIndex + 1, endIndex);
                node.value2 = parseExpression(index, operatorIndex + 1, endIndex);
            }
        }
        else if (operator.equalsIgnoreCase("Round"))
        {
            // Round must be followed directly by "(", otherwise an Exception is thrown.
            if (!this.tokens.get(operatorIndex + 1).equals("("))
                throw new Exception("无效的操作符分析Round");
            // The argument bounds are the matching ")" and the comma at Round's own depth, so
            // commas belonging to nested calls are skipped.
            int closingParenIndex = findClosingParen(operatorIndex + 1);
            int commaIndex = findArgumentSeparator(operatorIndex, operatorIndex + 2, closingParenIndex - 1);
            // A gap of 3 means exactly one token sits between "(" and the comma: in Round(A,2)
            // with Round at k, "(" is at k+1, A at k+2 and the comma at k+3.
            if (commaIndex - operatorIndex == 3)
                node.value1 = this.tokens.get(operatorIndex + 2);
            else
            {
                // The range starts at the "(" token, which does no harm because findMainOperator
                // only looks at operator positions.
                int index = findMainOperator(operatorIndex, operatorIndex + 1, commaIndex - 1);
                node.value1 = parseExpression(index, operatorIndex + 1, commaIndex - 1);
            }
            // A gap of 2 means exactly one token sits between the comma and ")".
            if (closingParenIndex - commaIndex == 2)
                node.value2 = this.tokens.get(commaIndex + 1);
            else
            {
                int index = findMainOperator(operatorIndex, commaIndex + 1, closingParenIndex - 1);
                node.value2 = parseExpression(index, commaIndex + 1, closingParenIndex - 1);
            }
        }
        else if (operator.equalsIgnoreCase("isnull"))
        {
            // isnull uses the same two-argument layout and the same gap tests as Round.
            if (!this.tokens.get(operatorIndex + 1).equals("("))
                throw new Exception("无效的操作符分析isnull");
            int closingParenIndex = findClosingParen(operatorIndex + 1);
            int commaIndex = findArgumentSeparator(operatorIndex, operatorIndex + 2, closingParenIndex - 1);
            if (commaIndex - operatorIndex == 3)
                node.value1 = this.tokens.get(operatorIndex + 2);
            else
            {
                int index = findMainOperator(operatorIndex, operatorIndex + 1, commaIndex - 1);
                node.value1 = parseExpression(index, operatorIndex + 1, commaIndex - 1);
            }
            if (closingParenIndex - commaIndex == 2)
                node.value2 = this.tokens.get(commaIndex + 1);
            else
            {
                int index = findMainOperator(operatorIndex, commaIndex + 1, closingParenIndex - 1);
                node.value2 = parseExpression(index, commaIndex + 1, closingParenIndex - 1);
            }
        }
        else if (operator.equalsIgnoreCase("IF"))
        {
            if (!this.tokens.get(operatorIndex + 1).equals("("))
                throw new Exception("无效的操作符分析IF");
            int closingParenIndex = findClosingParen(operatorIndex + 1);
            int commaIndex = findArgumentSeparator(operatorIndex, operatorIndex + 2, closingParenIndex - 1);
            // The second search starts just after the first comma, so IF(C,X,Y) yields the two
            // commas that split its condition and its two branches.
            int commaIndex2 = findArgumentSeparator(operatorIndex, commaIndex + 1, closingParenIndex - 1);
            // The same gap rule applies to each slot: a gap of 3 from IF, or of 2 between
            // separators, means the slot holds a single token.
            if (commaIndex - operatorIndex == 3)
                node.value1 = this.tokens.get(operatorIndex + 2);
            else
            {
                int index = findMainOperator(operatorIndex, operatorIndex + 2, commaIndex - 1);
                node.value1 = parseExpression(index, operatorIndex + 2, commaIndex -1);
            }
            if (commaIndex2 - commaIndex == 2)
                node.value2 = this.tokens.get(commaIndex + 1);
            else
            {
                int index = findMainOperator(operatorIndex, commaIndex + 1, commaIndex2 - 1);
                node.value2 = parseExpression(index, commaIndex + 1, commaIndex2 - 1);
            }
            if (closingParenIndex - commaIndex2 == 2)
                node.value3 = this.tokens.get(commaIndex2 + 1);
            else
            {
                int index = findMainOperator(operatorIndex, commaIndex2 + 1, closingParenIndex - 1);
                node.value3 = parseExpression(index, commaIndex2 + 1, closingParenIndex - 1);
            }
        }
        // The returned text is what a parent puts into its value field in place of a literal
        // operand.
        return "$"+node.guid;
    }

    /**
     * Builds a String from count characters starting at start.
     */
    private String substring(char[] chars,int start,int count)
    {
        return new String(chars,start,count);
    }
    /**
     * Characters before := are not collected; at := the whole prefix becomes a single [target]
     * token. After that, each operator, parenthesis or comma first emits the pending operand and
     * then itself, while other characters extend the pending operand. On a null or empty string it
     * returns before assigning tokens, so tokens keeps its earlier value.
     */
    private void tokenize()
    {
        if (StringHelper.isNullOrEmpty(this.formulaString))
            return;
        this.tokens = new ArrayList<>();
        char[] chars = this.formulaString.toCharArray();
        // startIndex marks the first and endIndex the last character of the pending operand, and
        // both being 0 means nothing is pending. A one-character operand leaves endIndex at 0: for
        // X:=A+1 the A at 3 gives startIndex 3, and the flush sets endIndex to 3 and emits
        // substring(chars,3,1) = A.
        int startIndex = 0, endIndex=0;
        // inBracket is true while an operand is being collected, plain or quoted in brackets;
        // expressionMode turns on after :=; removeQuto means a "(" opened for a negative operand
        // still needs its ")".
        boolean inBracket = false;
        boolean expressionMode = false;
        boolean removeQuto = false;
        for( int i = 0;i< chars.length;i++)
        {
            char c =chars[i];
            if (c == '(')
            {
                // Every delimiter branch shares this flush: emit the pending operand, then reset
                // the indices to 0 so the next operand character starts a new one.
                if (startIndex != endIndex)
                {
                    if ((startIndex > endIndex) && (endIndex == 0))
                        endIndex = startIndex;
                    tokens.add(substring(chars, startIndex, endIndex - startIndex + 1));
                    inBracket = false;
                    endIndex=startIndex = 0;
                }
                tokens.add("(");
            }
            else if (c == ')')
            {
                if (startIndex != endIndex)
                {
                    if ((startIndex > endIndex) && (endIndex == 0))
                        endIndex = startIndex;
                    tokens.add(substring(chars, startIndex, endIndex - startIndex + 1));
                    inBracket = false;
                    endIndex=startIndex = 0;
                }
                tokens.add(")");
            }
            else if (c == '[')
            {
                if (startIndex != endIndex)
                {
                    if ((startIndex > endIndex) && (endIndex == 0))
                        endIndex = startIndex;
                    tokens.add(substring(chars, startIndex, endIndex - startIndex + 1));
                    endIndex = 0;
                }
                // A quoted name keeps its brackets, and its inner characters accumulate through
                // the expressionMode branch because inBracket is already true.
                inBracket = true;
                startIndex = i;
            }
            else if (c == ']')
            {
                // Emits everything from '[' through ']' inclusive, so [Price] stays a single
                // token.
                tokens.add(substring(chars, startIndex, i - startIndex + 1));
                if (removeQuto)
                {
                    tokens.add(")");
                    removeQuto = false;
                }
                inBracket = false;
                endIndex=startIndex = 0;
            }
            else if (c == ':')
            {
                if (startIndex != endIndex)
                {
                    if ((startIndex > endIndex) && (endIndex == 0))
                        endIndex = startIndex;
                    tokens.add(substring(chars, startIndex, endIndex - startIndex + 1));
                    inBracket = false;
                    endIndex=startIndex = 0;
                }
                // Only := is acted on; a lone ':' just flushes the pending operand. The next
                // character is read, so ':' must not be the last one.
                if (chars[i + 1] == '=')
                {
                    // substring(chars,0,i) is everything before ':', so Total:=A+B yields [Total];
                    // the i++ below skips the '='.
                    tokens.add(StringHelper.concat("[", substring(chars, 0, i), "]").toString());
                    tokens.add(":=");
                    i++;
                    expressionMode = true;
                    endIndex=startIndex = 0;
                }
            }
            else if (c == '=')
            {
                if (startIndex != endIndex)
                {
                    if ((startIndex > endIndex) && (endIndex == 0))
                        endIndex = startIndex;
                    tokens.add(substring(chars, startIndex, endIndex - startIndex + 1));
                    inBracket = false;
                    endIndex=startIndex = 0;
                }
                char c2 = chars[i + 1];
                // The '=' of >=, <= and != never reaches here because those branches skip it with
                // i++; a '=' followed by !, >, < or : adds no token.
                if (c2 != '!' && c2 != '>' && c2 != '<'&& c2 != ':')
                {
                    if (removeQuto)
                    {
                        tokens.add(")");
                        removeQuto = false;
                    }
                    tokens.add("=");
                }
            }
            else if (c == '>')
            {
                if (startIndex != endIndex)
                {
                    if ((startIndex > endIndex) && (endIndex == 0))
                        endIndex = startIndex;
                    tokens.add(substring(chars, startIndex, endIndex - startIndex + 1));
                    inBracket = false;
                    endIndex=startIndex = 0;
                }
                // ">=" becomes one token and i++ skips its '='; the "<" branch below follows the
                // same rule.
                if (chars[i + 1] == '=')
                {
                    if (removeQuto)
                    {
                        tokens.add(")");
                        removeQuto = false;
                    }
                    tokens.add(">=");
                    i++;
                }
                else
                {
                    if (removeQuto)
                    {
                        tokens.add(")");
                        removeQuto = false;
                    }
                    tokens.add(">");
                }
            }
            else if (c == '<')
            {
                if (startIndex != endIndex)
                {
                    if ((startIndex > endIndex) && (endIndex == 0))
                        endIndex = startIndex;
                    tokens.add(substring(chars, startIndex, endIndex - startIndex + 1));
                    inBracket = false;
                    endIndex=startIndex = 0;
                }
                if (chars[i + 1] == '=')
                {
                    if (removeQuto)
                    {
                        tokens.add(")");
                        removeQuto = false;
                    }
                    tokens.add("<=");
                    i++;
                }
                else
                {
                    if (removeQuto)
                    {
                        tokens.add(")");
                        removeQuto = false;
                    }
                    tokens.add("<");
                }
            }
            else if (c == '!')
            {
                if (startIndex != endIndex)
                {
                    if ((startIndex > endIndex) && (endIndex == 0))
                        endIndex = startIndex;
                    tokens.add(substring(chars, startIndex, endIndex - startIndex + 1));
                    inBracket = false;
                    endIndex=startIndex = 0;
                }
                // A '!' yields a token only as part of "!="; otherwise nothing is added for it.
                if (chars[i + 1] == '=')
                {
                    if (removeQuto)
                    {
                        tokens.add(")");
                        removeQuto = false;
                    }
                    tokens.add("!=");
                    i++;
                }
            }
            else if (c == '+')
            {
                if (startIndex != endIndex)
                {
                    if ((startIndex > endIndex) && (endIndex == 0))
                        endIndex = startIndex;
                    tokens.add(substring(chars, startIndex, endIndex - startIndex + 1));
                    inBracket = false;
                    endIndex=startIndex = 0;
                }
                // Every binary operator first closes a pending negative-operand paren, so the sign
                // and its operand end up inside their own parentheses.
                if (removeQuto)
                {
                    tokens.add(")");
                    removeQuto = false;
                }
                tokens.add("+");
            }
            else if (c == '-')
            {
                if (startIndex != endIndex)
                {
                    if ((startIndex > endIndex) && (endIndex == 0))
                        endIndex = startIndex;
                    tokens.add(substring(chars, startIndex, endIndex - startIndex + 1));
                    inBracket = false;
                    endIndex=startIndex = 0;
                }
                if (removeQuto)
                {
                    tokens.add(")");
                    removeQuto = false;
                }
                // a minus right after '*' or '/' opens a parenthesis around the negative operand
                char ce = chars[i - 1];
                // For X:=A*-B+C this produces [X] := A * ( - B ) + C; the ")" is added when '+'
                // arrives, and parseExpression then reads the '-' after "(" as 0-B.
                if (ce == '*' || ce == '/' || ce == ' ')
                {
                    tokens.add("(");
                    removeQuto = true;
                }
                tokens.add("-");
            }
            else if (c == '*')
            {
                if (startIndex != endIndex)
                {
                    if ((startIndex > endIndex) && (endIndex == 0))
                        endIndex = startIndex;
                    tokens.add(substring(chars, startIndex, endIndex - startIndex + 1));
                    inBracket = false;
                    endIndex=startIndex = 0;
                }
                if (removeQuto)
                {
                    tokens.add(")");
                    removeQuto = false;
                }
                tokens.add("*");
            }
            else if (c == '/')
            {
                if (startIndex != endIndex)
                {
                    if ((startIndex > endIndex) && (endIndex == 0))
                        endIndex = startIndex;
                    tokens.add(substring(chars, startIndex, endIndex - startIndex + 1));
                    inBracket = false;
                    endIndex=startIndex = 0;
                }
                if (removeQuto)
                {
                    tokens.add(")");
                    removeQuto = false;
                }
                tokens.add("/");
            }
            else if (c == '%')
            {
                if (startIndex != endIndex)
                {
                    if ((startIndex > endIndex) && (endIndex == 0))
                        endIndex = startIndex;
                    tokens.add(substring(chars, startIndex, endIndex - startIndex + 1));
                    inBracket = false;
                    endIndex=startIndex = 0;
                }
                if (removeQuto)
                {
                    tokens.add(")");
                    removeQuto = false;
                }
                tokens.add("%");
            }
            else if (c == 'R' && i + 5 < chars.length && isSameChar(chars[i + 1], 'o') &&
                    isSameChar(chars[i + 2], 'u') &&
                    isSameChar(chars[i + 3], 'n') &&
                    isSameChar(chars[i + 4], 'd') &&
                    isSameCharCase(chars[i + 5], '(', false))
            {
                if (startIndex != endIndex)
                {
                    if ((startIndex > endIndex) && (endIndex == 0))
                        endIndex = startIndex;
                    tokens.add(substring(chars, startIndex, endIndex - startIndex + 1));
                    inBracket = false;
                    endIndex=startIndex = 0;
                }
                if (removeQuto)
                {
                    tokens.add(")");
                    removeQuto = false;
                }
                // The test above matches o, u, n, d in either case and then exactly '('. i += 4
                // stops on 'd', and the loop's increment then lands on '(' so its own branch emits
                // it.
                tokens.add("Round");
                i += 4;
            }
            else if (c == 'I' && i + 2 < chars.length && isSameChar(chars[i + 1], 'F') &&
                    isSameCharCase(chars[i + 2], '(',false))
            {
                if (startIndex != endIndex)
                {
                    if ((startIndex > endIndex) && (endIndex == 0))
                        endIndex = startIndex;
                    tokens.add(substring(chars, startIndex, endIndex - startIndex));
                    inBracket = false;
                    endIndex=startIndex = 0;
                }
                if (removeQuto)
                {
                    tokens.add(")");
                    removeQuto = false;
                }
                tokens.add("IF");
                // The test matches I, then F in either case, then '('; i++ skips the 'F'.
                i++;
            }
            else if (c == 'i' && i + 5 < chars.length && chars[i + 1] == 's' &&
                    chars[i + 2] == 'n' &&
                    chars[i + 3] == 'u' &&
                    chars[i + 4] == 'l' &&
                    chars[i + 5] == 'l'  )
            {
                if (startIndex != endIndex)
                {
                    if ((startIndex > endIndex) && (endIndex == 0))
                        endIndex = startIndex;
                    tokens.add(substring(chars, startIndex, endIndex - startIndex + 1));
                    inBracket = false;
                    endIndex=startIndex = 0;
                }
                if (removeQuto)
                {
                    tokens.add(")");
                    removeQuto = false;
                }
                // Only the all-lowercase spelling is matched and no '(' is required here; i += 5
                // moves to the last 'l', and parseExpression later demands the "(".
                tokens.add("isnull");
                i += 5;
            }
            else if (c == ',' )
            {
                if (startIndex != endIndex)
                {
                    if ((startIndex > endIndex) && (endIndex == 0))
                        endIndex = startIndex;
                    tokens.add(substring(chars, startIndex, endIndex - startIndex + 1));
                    inBracket = false;
                    endIndex=startIndex = 0;
                }
                if (removeQuto)
                {
                    tokens.add(")");
                    removeQuto = false;
                }
                // Commas stay as tokens so that findArgumentSeparator can split function arguments
                // later.
                tokens.add(",");
            }
            else if (expressionMode)
            {
                // Operand characters are collected only after :=; the first one starts the operand
                // and each later one moves endIndex.
                if (inBracket)
                    endIndex = i;
                else
                {
                    inBracket = true;
                    startIndex = i;
                }
            }
        }
        // An operand that ends the formula, as in X:=A+1, has no later character to emit it.
        if (startIndex != endIndex)
        {
            if ((startIndex > endIndex) && (endIndex == 0))
                endIndex = startIndex;
            tokens.add(substring(chars, startIndex, endIndex - startIndex + 1));
        }
    }

    /**
     * Linear search for the entry whose token index matches; an index that is not an operator
     * changes nothing.
     */
    private void setOperatorFlag(int index,boolean flag)
    {
        int count=operatorDeeps.size();
        for (int i = 0; i < count; i++) {
            if(operatorDeeps.get(i).index==index)
            {
                operatorFlags.set(i,flag);
                return;
            }
        }
    }

    private boolean isSameChar(char a,char b)
    {
        return isSameCharCase(a, b, true);
    }

    /**
     * With ignoreCase, two letters whose codes differ by 32 match: a='O' (79) and b='o' (111) give
     * 111-32 = 79, so the result is true. Any other pair matches only when equal.
     */
    private boolean isSameCharCase(char a,char b,boolean ignoreCase)
    {
        if (a == b)
            return true;
        if (!ignoreCase)
            return false;
        if (a>64 &&a<91)
        {
            return a == (char)((int) b - 32);
        }
        else if (a > 96 && a < 123)
        {
            return a == (char)((int)b+32);
        }
        return false;
    }

    /**
     * Linear membership test over the given characters.
     */
    private boolean isOneOf(char item,char... items)
    {
        boolean found = false;
        int count = items.length;
        for (int i = 0; i < count; i++) {
            if (item == items[i])
            {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Returns -1 when the index is not an operator position.
     */
    private int getOperatorDeep(int operatorIndex)
    {
        int count=operatorDeeps.size();
        for (int i = 0; i < count; i++) {
            OperatorDeep od=operatorDeeps.get(i);
            if (od.index == operatorIndex)
                return od.deep;
        }
        return -1;
    }

    /**
     * Returns the first comma in startIndex..endIndex whose parenDepthAt equals the function's
     * deep, meaning it sits directly inside that function's own parentheses, or -1 if there is
     * none. In IF(A,Round(B,1),C) the comma of Round has depth 1, not IF's 0, so it is skipped.
     */
    private int findArgumentSeparator(int operatorIndex, int startIndex, int endIndex)
    {
        int operatorDeep = getOperatorDeep(operatorIndex);
        int operatorCount = this.tokens.size();
        for (int i = 0; i < operatorCount; i++) {
            if (i >= startIndex)
            {
                if (i > endIndex)
                    break;
                if (this.tokens.get(i).equalsIgnoreCase(","))
                {
                    int deep = parenDepthAt(i);
                    if (deep == operatorDeep)
                        return i;
                }
            }
        }
        return -1;
    }

    /**
     * Depth rises after a "(" is seen, so an operator inside one pair of parentheses gets deep 1,
     * while a function token sits outside its own parentheses. Tokens that are neither operators
     * nor start with [, (, ), , or : and are not numeric get wrapped, turning A into [A]; := and
     * [X] pass through unchanged.
     */
    private void computeOperatorDeeps()
    {
        int count=tokens.size();
        this.operatorDeeps = new ArrayList<>(count);
        this.operatorFlags = new ArrayList<>();
        int deep = 0;
        for (int i = 0; i < count; i++) {
            String token=tokens.get(i);
            if (token.equalsIgnoreCase("("))
                deep++;
            else if (token.equalsIgnoreCase(")"))
                deep--;
            if (isOperatorToken(token))
            {
                int operatorPriority = operatorPriority(token);
                operatorDeeps.add(new OperatorDeep(i,operatorPriority,deep));
                operatorFlags.add(false);
            }
            else if (!isOneOf(token.charAt(0),'[','(',')',',', ':') && !StringHelper.isNumeric(token))
            {
                tokens.set(i, "[" + token + "]");
            }
        }
        // Takes the largest operator depth as the limit for findMainOperator.
        count=operatorDeeps.size();
        for (int i = 0; i < count; i++) {
            int deep2=operatorDeeps.get(i).deep;
            if (deep2 > maxDeep)
                maxDeep = deep2;
        }
    }

    /**
     * These are exactly the spellings tokenize emits; :=, commas and parentheses are not
     * operators, so the root := never enters operatorDeeps.
     */
    private boolean isOperatorToken(String token){
        return StringHelper.equals(token, "Round", "IF", "+", "-", "*", "/", "%", "=", ">", "<", ">=", "<=", "!=","isnull");
    }

    /**
     * closingDeep is the depth just before the opening paren, and the first later token that
     * brings the depth back to it is the match. For Round ( A , 2 ) with opening 1, closingDeep is
     * 0, depth is 1 from index 1 and returns to 0 at index 5. Tokens before the opening never
     * match because of the -9 start value.
     */
    private int findClosingParen(int openingIndex)
    {
        int closingDeep = -9;
        int count=tokens.size();
        int deep = 0;
        for (int i = 0; i < count; i++) {
            if (i == openingIndex)
                closingDeep = deep;
            if (tokens.get(i).equalsIgnoreCase("("))
                deep++;
            else if (tokens.get(i).equalsIgnoreCase( ")"))
                deep--;
            if (deep == closingDeep)
                return i;
        }
        return -1;
    }

    /**
     * True when the right operand is a single token: this is the last operator, the next operator
     * is already a node, the next operator is shallower, or the token two places on is a comma or
     * ")". In IF(A>1,B+C,0) the '>' has 1 followed by ',', so 1 is its operand. False if
     * operatorIndex is not found.
     */
    private boolean isRightOperand(int operatorIndex,int startIndex,int endIndex)
    {
        int count=operatorDeeps.size();
        for (int i = 0; i < count; i++) {
            OperatorDeep operatorDeep=operatorDeeps.get(i);
            if (operatorDeep.index != operatorIndex)
                continue;
            if (i == count - 1)
                return true;
            if (operatorFlags.get(i + 1))
                return true;
            if (operatorDeeps.get(i + 1).deep < operatorDeep.deep)
                return true;
            String operand = tokens.get(operatorDeep.index + 2);
            if (StringHelper.equalsIgnoreCase(operand, ",", ")"))
                return true;
            return false;
        }
        return false;
    }

    /**
     * Same as isRightOperand but looking at the previous operator, with no test on neighbouring
     * tokens.
     */
    private boolean isLeftOperand(int operatorIndex,int startIndex,int endIndex)
    {
        int count=operatorDeeps.size();
        for (int i = 0; i < count; i++) {
            OperatorDeep operatorDeep=operatorDeeps.get(i);
            if (operatorDeep.index != operatorIndex)
                continue;
            if (i == 0)
                return true;
            if (operatorFlags.get(i - 1))
                return true;
            if (operatorDeeps.get(i - 1).deep < operatorDeep.deep)
                return true;
            return false;
        }
        return false;
    }

    // finds the unused operator of lowest priority at the shallowest depth within the range
    private int findMainOperator(int operatorIndex,int startIndex,int endIndex)
    {
        // Widens deep from 0 up to maxDeep until some unused operator at or above that depth lies
        // in range. Because of <=, a later operator of equal priority replaces an earlier one, so
        // the root is the rightmost of the loosest: A-B-C roots at the second '-', giving (A-B)-C.
        // Returns -1 when the range holds no unused operator.
        int deep = 0;
        int operatorIndex2 = -1;
        int operatorType = 9;
        while (true)
        {
            int count = operatorDeeps.size();
            for (int i = 0; i < count; i++) {
                OperatorDeep od=operatorDeeps.get(i);
                // Flagged entries are skipped before the range test; the break on the first entry
                // past endIndex relies on ascending order.
                if (od.index >= startIndex && operatorFlags.get(i)==false)
                {
                    if (od.index > endIndex)
                        break;
                    if ((od.deep <= deep) && (od.type <= operatorType))
                    {
                        operatorIndex2 = od.index;
                        operatorType = od.type;
                    }
                }
            }
            if ((deep == this.maxDeep) || (operatorIndex2 != -1))
                return operatorIndex2;
            deep++;
        }
    }

    /**
     * Null until a parse finds tokens; element 0 is the := root.
     */
    public List<ExpressionNode> getExpressionNodes() {
        return expressionNodes;
    }

    public String getFormulaString() {
        return formulaString;
    }

    /**
     * Expects tokens[0] to be the target and tokens[1] to be :=; the root node gets value1 =
     * target and value2 either the lone operand, when there are no operators, or a reference to
     * the expression tree.
     */
    public boolean parse() throws Exception {
        tokenize();
        if (tokens != null && tokens.size()>0)
        {
            computeOperatorDeeps();
            // Searches the whole token list; since := is not an operator, the result is the
            // loosest operator of the right-hand side.
            int index = findMainOperator(1, 0, tokens.size());
            expressionNodes = new ArrayList<>();
            ExpressionNode node=new ExpressionNode();
            node.operator=this.tokens.get(1);
            expressionNodes.add(node);
            node.value1=this.tokens.get(0);
            if (index == -1)
                node.value2=this.tokens.get(2);
            else
            {
                node.value2=parseExpression(index, 2, this.tokens.size());
            }
            // True only when every operator produced exactly one node plus the root: X:=A*B+C has
            // 2 operators and 3 nodes. Any mismatch makes it false.
            return this.expressionNodes.size() == this.operatorDeeps.size() + 1;

        }
        return false;
    }

    /**
     * The new string is stored as given and takes effect on the next parse, which tokenizes again
     * from it.
     */
    public void setFormulaString(String formulaString) {
        this.formulaString = formulaString;
    }
}
