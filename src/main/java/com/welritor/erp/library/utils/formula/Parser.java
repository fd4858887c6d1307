/*
 * Turns an assignment formula such as X:=[A]*0.13 into a flat list of expression nodes that
 * together form its evaluation tree. parse first runs tokenize, which scans characters into
 * tokens. It then runs indexOperators, which records each operator's token position, precedence
 * and paren depth in operatorDeeps, with a parallel consumed flag in operatorFlags.
 * findMainOperator picks the loosest-binding unconsumed operator in a token range, and buildNode
 * turns it into a node, marks it consumed and recurses into compound operands. Nodes refer to
 * child nodes as "$" plus the child's guid, and the first node holds the assignment itself.
 */
package com.welritor.erp.library.utils.formula;

import com.welritor.erp.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Parser {
	/**
	 * indexOperators rewrites bare names in this list in place, so the positions stored in
	 * operatorDeeps stay valid.
	 */
	private List<String> tokens;
	private List<ExpressionNode> expressionNodes;
	/**
	 * One entry per operator token, in token order; operatorFlags holds, at the same list index,
	 * whether buildNode has already consumed that operator.
	 */
	private List<OperatorDeep> operatorDeeps;
	private List<Boolean> operatorFlags;
	private String formula;
	/**
	 * Deepest operator nesting found by indexOperators; it bounds the depth loop in
	 * findMainOperator.
	 */
	private int maxDeep = 0;
	// 表达式计算节点
	public class ExpressionNode {
		public int index;
		public String resultName;
		public String operator;
		/**
		 * A parent node stores "$" plus this id in its value field to point at this node.
		 */
		public String guid = UUID.randomUUID().toString();
		/**
		 * Operands hold either a literal token such as "[A]" or "2", or a "$" reference to another
		 * node; binary operators, Round and isnull fill value1 and value2, and IF also fills
		 * value3.
		 */
		public String value1;
		public String value2;
		public String value3;
		public String value4;
		public String value5;
		public String result;
	}

	// 操作符描述实体
	public class OperatorDeep {
		/**
		 * index is the token position, type the precedenceOf level, and deep the number of '('
		 * still open at that token.
		 */
		public int index;
		public int type;
		public int deep;

		public OperatorDeep(int index, int type, int deep) {
			this.index = index;
			this.type = type;
			this.deep = deep;
		}
	}

	/**
	 * Only this constructor strips spaces; setFormulaString stores its argument unchanged.
	 */
	public Parser(String formula) {
		// 去除空格
		this.formula = formula.replace(" ", "");
	}

	public List<ExpressionNode> getExpressionNodes() {
		return expressionNodes;
	}

	public String getFormulaString() {
		return formula;
	}

	/**
	 * 解析表达式
	 */
	public boolean parse() throws Exception {
		boolean bRet = false;
		// Tokenize the string.
		tokenize();
		// tokens stays null when the formula is empty, because tokenize returns before creating
		// the list.
		if (tokens == null || tokens.size() <= 0) {
			bRet = false;
		} else {
			// 标记所有运算符，在tokens列表中的位置
			indexOperators();
			// 最外层的操作符的位置
			int index = findMainOperator(1, 0, tokens.size());
			// 生成表达式计算树
			expressionNodes = new ArrayList<ExpressionNode>();
			// 第一个计算节点为结果节点表达式 例如 [A]:= 公式
			ExpressionNode result = new ExpressionNode();
			// tokenize always emits the bracketed target and ":=" as the first two tokens, so
			// token 0 is the result key and token 1 the operator.
			result.operator = tokens.get(1);
			expressionNodes.add(result);
			// 表达式结果属性key
			result.value1 = tokens.get(0);
			// 表达式计算属性key
			if (index == -1) {
				// With no operator the right side is one token, e.g. X:=[A] gives value2 "[A]".
				result.value2 = tokens.get(2);
			} else {
				// The range starts at token 2, skipping the target and ":=".
				result.value2 = buildNode(index, 2, tokens.size());
			}
			// Each buildNode call adds one node, so the count matches only if every operator was
			// consumed exactly once; the extra one is the result node.
			bRet = (expressionNodes.size() == operatorDeeps.size() + 1);
		}
		return bRet;
	}

	public void setFormulaString(String formula) {
		this.formula = formula;
	}

	// Return the nesting depth of paren tokens at this position.
	private int parenDepthAt(int intPos) {
		// Depth starts at -1, so a token inside one pair of parens reads 0, the same nesting
		// indexOperators gives the function token just before that '('; findComma relies on this
		// match.
		int count = tokens.size();
		int depth = -1;
		for (int i = 0; i < count; i++) {
			String token = tokens.get(i);
			if (token.equalsIgnoreCase("(")) {
				depth += 1;
			}
			if (token.equalsIgnoreCase(")")) {
				depth -= 1;
			}
			if (i == intPos) {
				return depth;
			}
		}
		return -1;
	}

	// Return the precedence of this token.
	private int precedenceOf(String token) {
		int tokenPrec = -1;
		if (StringUtils.equalsIgnoreCaseAny(token, "+", "-")) {
			// Smaller numbers bind more loosely and become roots first. So comparisons bind looser
			// than '+' and '-': "[A]+[B]>[C]" groups as ([A]+[B])>[C]. Functions become a root
			// only when no binary operator shares their level.
			tokenPrec = 1;
		} else if (StringUtils.equalsIgnoreCaseAny(token, "=", "!=", ">", "<",
				">=", "<=")) {
			tokenPrec = 0;
		} else if (StringUtils.equalsIgnoreCaseAny(token, "*", "/", "%")) {
			tokenPrec = 2;
		} else if (StringUtils.equalsIgnoreCaseAny(token, "ROUND", "IF",
				"ISNULL")) {
			tokenPrec = 3;
		} else {
			tokenPrec = -1;
		}

		return tokenPrec;
	}

	/**
	 * The node is added before its operands are built, so parents always precede their children in
	 * expressionNodes; left and right bound the token range this operator may draw operands from.
	 */
	private String buildNode(int start, int left, int right) throws Exception {
		String value = "";
		ExpressionNode exNode = new ExpressionNode();
		String sOperator = tokens.get(start);
		exNode.operator = sOperator;
		expressionNodes.add(exNode);
		// Marking before recursion stops findMainOperator from picking this operator again and
		// lets the neighbour checks in isLeftOperandSimple and isRightOperandSimple treat it as a
		// boundary.
		setOperatorFlag(start, true);
		if (StringUtils.equalsIgnoreCaseAny(sOperator, "+", "-", "*", "/", "%",
				">", "<", ">=", "<=", "=", "!=")) {
			// For "[A]*2+[B]" the root is '+'; its left side is not simple because the unconsumed
			// '*' shares its level, so findMainOperator builds [A]*2 as a child node.
			boolean bLeftSimple = isLeftOperandSimple(start, left, right);
			if (bLeftSimple) {
				value = tokens.get(start - 1);
				// A unary minus wrapped by tokenize, as in [A]*(-[B]), has '(' on its left, so it
				// becomes 0-[B].
				if (isOperator(value) || (value.equalsIgnoreCase("("))) {
					value = "0";
				}
				exNode.value1 = value;
			} else {
				// The left operand range ends just before this operator.
				int iNewStart = findMainOperator(start, left, start - 1);
				value = buildNode(iNewStart, left, start - 1);
				exNode.value1 = value;
			}
			// A right operand is a single token when the next operator is consumed or shallower,
			// or when a ',' or ')' directly follows that token.
			boolean bRightSimple = isRightOperandSimple(start, left, right);
			if (bRightSimple) {
				value = tokens.get(start + 1);
				if (isOperator(value) || (value.equalsIgnoreCase(")"))) {
					value = "1";
				}
				exNode.value2 = value;
			} else {
				int iNewStart = findMainOperator(start, start + 1, right);
				value = buildNode(iNewStart, start + 1, right);
				exNode.value2 = value;
			}
		} else if (sOperator.equalsIgnoreCase("Round")) {
			// The function name must be followed directly by '(', otherwise an exception is
			// thrown.
			if (tokens.get(start + 1).equals("(")) {
				// For Round([A]*2,2), with Round at token 2: ')' is at 8 and the comma at 6; 6-2
				// is 4, not 3, so [A]*2 becomes a child node, while 8-6 is 2, so value2 is the
				// single token "2".
				int paren = findClosingParen(start + 1);
				int intComma = findComma(start, start + 2, paren - 1);
				// A gap of 3 means exactly one token lies between '(' and the comma.
				boolean bLeftSimple = (intComma - start == 3);
				if (bLeftSimple) {
					exNode.value1 = tokens.get(start + 2);
				} else {
					// This range starts at start+1, which includes the '(' token.
					int iNewStart = findMainOperator(start, start + 1, intComma - 1);
					value = buildNode(iNewStart, start + 1, intComma - 1);
					exNode.value1 = value;
				}
				boolean bRightSimple = (paren - intComma == 2);
				if (bRightSimple) {
					exNode.value2 = tokens.get(intComma + 1);
				} else {
					int iNewStart = findMainOperator(start, intComma + 1, paren - 1);
					value = buildNode(iNewStart, intComma + 1, paren - 1);
					exNode.value2 = value;
				}
			} else {
				throw new Exception("无效的操作符分析" + "Round");
			}
		} else if(sOperator.equalsIgnoreCase("isnull")){
			if (tokens.get(start + 1).equals("(")) {
				int paren = findClosingParen(start + 1);
				int intComma = findComma(start, start + 2, paren - 1);
				boolean bLeftSimple = (intComma - start == 3);
				if (bLeftSimple) {
					exNode.value1 = tokens.get(start + 2);
				} else {
					int iNewStart = findMainOperator(start, start + 1, intComma - 1);
					value = buildNode(iNewStart, start + 1, intComma - 1);
					exNode.value1 = value;
				}
				boolean bRightSimple = (paren - intComma == 2);
				if (bRightSimple) {
					exNode.value2 = tokens.get(intComma + 1);
				} else {
					int iNewStart = findMainOperator(start,
							intComma + 1, paren - 1);
					value = buildNode(iNewStart, intComma + 1, paren - 1);
					exNode.value2 = value;
				}
			} else {
				throw new Exception("无效的操作符分析" + "isnull");
			}
		} else if (sOperator.equalsIgnoreCase("IF")) {
			if (tokens.get(start + 1).equals("(")) {
				int paren = findClosingParen(start + 1);
				// The second comma is searched after the first, so the three IF arguments appear
				// in order.
				int intComma1 = findComma(start, start + 2, paren - 1);
				int intComma2 = findComma(start, intComma1 + 1, paren - 1);
				// For IF([A]>1,[B],[C]) with IF at token 2, the commas are at 7 and 9 and ')' at
				// 11; 7-2 is 5, so the condition is built from the '>' found in 4..6, while the
				// gaps 2 and 2 make [B] and [C] single tokens.
				boolean bLeftSimple = (intComma1 - start == 3);
				if (bLeftSimple) {
					exNode.value1 = tokens.get(start + 2);
				} else {
					int iNewStart = findMainOperator(start, start + 2, intComma1 - 1);
					value = buildNode(iNewStart, start + 2, intComma1 - 1);
					exNode.value1 = value;
				}
				boolean bMiddleSimple = (intComma2 - intComma1 == 2);
				if (bMiddleSimple) {
					exNode.value2 = tokens.get(intComma1 + 1);
				} else {
					int iNewStart = findMainOperator(start, intComma1 + 1, intComma2 - 1);
					value = buildNode(iNewStart, intComma1 + 1, intComma2 - 1);
					exNode.value2 = value;
				}
				boolean bRightSimple = (paren - intComma2 == 2);
				if (bRightSimple) {
					exNode.value3 = tokens.get(intComma2 + 1);
				} else {
					int iNewStart = findMainOperator(start, intComma2 + 1, paren - 1);
					value = buildNode(iNewStart, intComma2 + 1, paren - 1);
					exNode.value3 = value;
				}
			} else {
				throw new Exception("无效的操作符分析" + "IF");
			}
		}
		// The parent stores this string as its operand.
		return "$" + exNode.guid;
	}

	private String sliceChars(char[] chars, int beginIndex, int len) {
		return new String(chars, beginIndex, len);
	}

	/**
	 * A pending value token spans chars[intTokenStart..intTokenEnd] inclusive and counts as
	 * started whenever the two differ; each operator, paren, comma or ':' first flushes it. For
	 * X:=[A]*2 the tokens are [X], :=, [A], *, 2.
	 */
	private void tokenize() {
		if (StringUtils.isNullOrEmpty(formula))
			return;
		tokens = new ArrayList<String>();

		char[] chars = formula.toCharArray();
		int cLen = chars.length;
		// Set when a '(' is inserted before a unary minus; the next operator, comma or ']' then
		// emits the matching ')'.
		boolean isEnclose = false;
		// Set once ':=' has been read; plain value tokens are only collected after it.
		boolean isAssigned = false;
		// While true, further characters extend intTokenEnd instead of starting a new token.
		boolean isVar = false;
		int intTokenStart = 0;
		int intTokenEnd = 0;
		int idx = 0;
		for (idx = 0; idx < cLen; idx++) {
			char c = chars[idx]; // Character to examine
			if (c == '(') {
				if (intTokenStart != intTokenEnd) {
					// A one-character token has its start set but its end still 0; e.g. "2" at
					// index 7 gets end 7 and length 1.
					if ((intTokenStart > intTokenEnd) && (intTokenEnd == 0)) {
						intTokenEnd = intTokenStart;
					}
					// A value token is started. Finish it.
					tokens.add(sliceChars(chars, intTokenStart,
							(intTokenEnd - intTokenStart + 1)));
					isVar = false;
					intTokenEnd = 0;
					intTokenStart = 0;
				}
				tokens.add("(");
			} else if (c == ')') {
				if (intTokenStart != intTokenEnd) {
					if ((intTokenStart > intTokenEnd) && (intTokenEnd == 0)) {
						intTokenEnd = intTokenStart;
					}
					// Number token started
					tokens.add(sliceChars(chars, intTokenStart,
							(intTokenEnd - intTokenStart + 1)));
					isVar = false;
					intTokenEnd = 0;
					intTokenStart = 0;
				}
				tokens.add(")");
			} else if (c == '[') {
				if (intTokenStart != intTokenEnd) {
					if ((intTokenStart > intTokenEnd) && (intTokenEnd == 0)) {
						intTokenEnd = intTokenStart;
					}
					// Number token started
					tokens.add(sliceChars(chars, intTokenStart,
							(intTokenEnd - intTokenStart + 1)));
					intTokenEnd = 0;
				}
				isVar = true;
				intTokenStart = idx;
			} else if (c == ']') {
				// Emits from the opening '[' through this ']' inclusive.
				tokens.add(sliceChars(chars, intTokenStart,
						(idx - intTokenStart + 1)));
				if (isEnclose) {
					tokens.add(")");
					isEnclose = false;
				}
				isVar = false;
				intTokenEnd = 0;
				intTokenStart = 0;
			} else if (c == ':') {
				if (intTokenStart != intTokenEnd) {
					if ((intTokenStart > intTokenEnd) && (intTokenEnd == 0)) {
						intTokenEnd = intTokenStart;
					}
					// Number token started
					tokens.add(sliceChars(chars, intTokenStart,
							(intTokenEnd - intTokenStart + 1)));
					isVar = false;
					intTokenEnd = 0;
					intTokenStart = 0;
				}
				// The whole text before ':' becomes the target, wrapped in brackets, e.g. X:=
				// gives [X]; idx then skips the '='.
				if (chars[idx + 1] == '=') {
					tokens.add(StringUtils.concat(new String[]{"[", sliceChars(chars, 0, idx), "]"}).toString());
					tokens.add(":=");
					idx += 1;
					isAssigned = true;
					intTokenEnd = 0;
					intTokenStart = 0;
				}
			} else if (c == '=') {
				if (intTokenStart != intTokenEnd) {
					if ((intTokenStart > intTokenEnd) && (intTokenEnd == 0)) {
						intTokenEnd = intTokenStart;
					}
					// Number token started
					tokens.add(sliceChars(chars, intTokenStart,
							(intTokenEnd - intTokenStart + 1)));
					isVar = false;
					intTokenEnd = 0;
					intTokenStart = 0;
				}
				if (!isOneOf(chars[idx + 1], '!', '>', '<', ':')) {
					// '=' followed by !, >, < or : is skipped
					if (isEnclose) {
						tokens.add(")");
						isEnclose = false;
					}
					tokens.add("=");
				}
			} else if (c == '>') {
				if (intTokenStart != intTokenEnd) {
					if ((intTokenStart > intTokenEnd) && (intTokenEnd == 0)) {
						intTokenEnd = intTokenStart;
					}
					// Number token started
					tokens.add(sliceChars(chars, intTokenStart,
							(intTokenEnd - intTokenStart + 1)));
					isVar = false;
					intTokenEnd = 0;
					intTokenStart = 0;
				}
				// A two-character operator advances idx past its '='.
				if (chars[idx + 1] == '=') {
					if (isEnclose) {
						tokens.add(")");
						isEnclose = false;
					}
					tokens.add(">=");
					idx += 1;
				} else {
					if (isEnclose) {
						tokens.add(")");
						isEnclose = false;
					}
					tokens.add(">");
				}
			} else if (c == '<') {
				if (intTokenStart != intTokenEnd) {
					if ((intTokenStart > intTokenEnd) && (intTokenEnd == 0)) {
						intTokenEnd = intTokenStart;
					}
					// Number token started
					tokens.add(sliceChars(chars, intTokenStart,
							(intTokenEnd - intTokenStart + 1)));
					isVar = false;
					intTokenEnd = 0;
					intTokenStart = 0;
				}
				if (chars[idx + 1] == '=') {
					if (isEnclose) {
						tokens.add(")");
						isEnclose = false;
					}
					tokens.add("<=");
					idx += 1;
				} else {
					if (isEnclose) {
						tokens.add(")");
						isEnclose = false;
					}
					tokens.add("<");
				}
			} else if (c == '!') {
				if (intTokenStart != intTokenEnd) {
					if ((intTokenStart > intTokenEnd) && (intTokenEnd == 0)) {
						intTokenEnd = intTokenStart;
					}
					tokens.add(sliceChars(chars, intTokenStart,
							(intTokenEnd - intTokenStart + 1)));
					isVar = false;
					intTokenEnd = 0;
					intTokenStart = 0;
				}
				// A '!' not followed by '=' emits no token.
				if (chars[idx + 1] == '=') {
					if (isEnclose) {
						tokens.add(")");
						isEnclose = false;
					}
					tokens.add("!=");
					idx += 1;
				}
			} else if (c == '+') {
				if (intTokenStart != intTokenEnd) {
					if ((intTokenStart > intTokenEnd) && (intTokenEnd == 0)) {
						intTokenEnd = intTokenStart;
					}
					tokens.add(sliceChars(chars, intTokenStart,
							(intTokenEnd - intTokenStart + 1)));
					isVar = false;
					intTokenEnd = 0;
					intTokenStart = 0;
				}
				if (isEnclose) {
					tokens.add(")");
					isEnclose = false;
				}
				tokens.add("+");
			} else if (c == '-') {
				if (intTokenStart != intTokenEnd) {
					if ((intTokenStart > intTokenEnd) && (intTokenEnd == 0)) {
						intTokenEnd = intTokenStart;
					}
					// Number token started
					tokens.add(sliceChars(chars, intTokenStart,
							(intTokenEnd - intTokenStart + 1)));
					isVar = false;
					intTokenEnd = 0;
					intTokenStart = 0;
				}
				if (isEnclose) {
					tokens.add(")");
					isEnclose = false;
				}
				// After '*' or '/', a minus is unary: [A]*-[B] becomes [A] * ( - [B] ), with the
				// ')' emitted at the ']' of [B].
				if (isOneOf(chars[idx - 1], '*', '/', ' ')) {
					tokens.add("(");
					isEnclose = true;
				}
				tokens.add("-");
			} else if (c == '*') {
				if (intTokenStart != intTokenEnd) {
					if ((intTokenStart > intTokenEnd) && (intTokenEnd == 0)) {
						intTokenEnd = intTokenStart;
					}
					// A value token is started.
					tokens.add(sliceChars(chars, intTokenStart,
							(intTokenEnd - intTokenStart + 1)));
					isVar = false;
					intTokenEnd = 0;
					intTokenStart = 0;
				}
				if (isEnclose) {
					tokens.add(")");
					isEnclose = false;
				}
				tokens.add("*");
			} else if (c == '/') {
				if (intTokenStart != intTokenEnd) {
					if ((intTokenStart > intTokenEnd) && (intTokenEnd == 0)) {
						intTokenEnd = intTokenStart;
					}
					tokens.add(sliceChars(chars, intTokenStart,
							(intTokenEnd - intTokenStart + 1)));
					isVar = false;
					intTokenEnd = 0;
					intTokenStart = 0;
				}
				if (isEnclose) {
					tokens.add(")");
					isEnclose = false;
				}
				tokens.add("/");
			} else if (c == '%') {
				if (intTokenStart != intTokenEnd) {
					if ((intTokenStart > intTokenEnd) && (intTokenEnd == 0)) {
						intTokenEnd = intTokenStart;
					}
					tokens.add(sliceChars(chars, intTokenStart,
							(intTokenEnd - intTokenStart + 1)));
					isVar = false;
					intTokenEnd = 0;
					intTokenStart = 0;
				}
				if (isEnclose) {
					tokens.add(")");
					isEnclose = false;
				}
				tokens.add("%");
			} else if (c == 'I') {
				// Only an uppercase 'I', then F or f, then '(' form IF; idx skips the F, and the
				// '(' is handled on the next pass.
				if (idx + 2 < cLen && charEqualsIgnoreCase(chars[idx + 1], 'F')
						&& charMatches(chars[idx + 2], '(', false)) {
					if (intTokenStart != intTokenEnd) {
						if ((intTokenStart > intTokenEnd) && (intTokenEnd == 0)) {
							intTokenEnd = intTokenStart;
						}
						tokens.add(sliceChars(chars, intTokenStart,
								(intTokenEnd - intTokenStart)));
						isVar = false;
						intTokenEnd = 0;
						intTokenStart = 0;
					}
					if (isEnclose) {
						tokens.add(")");
						isEnclose = false;
					}
					tokens.add("IF");
					idx += 1;
				} else if (isAssigned) {
					if (isVar)
						intTokenEnd = idx;
					else {
						isVar = true;
						intTokenStart = idx;
					}
				}
			} else if (c == 'i') {
				// Only the lowercase spelling is recognised, and no '(' is required here;
				// buildNode throws later if none follows.
				if (idx + 5 < cLen && chars[idx + 1] == 's'
						&& chars[idx + 2] == 'n'
						&& chars[idx + 3] == 'u'
						&& chars[idx + 4] == 'l'
						&& chars[idx + 5] == 'l') {
					if (intTokenStart != intTokenEnd) {
						if ((intTokenStart > intTokenEnd) && (intTokenEnd == 0)) {
							intTokenEnd = intTokenStart;
						}
						tokens.add(sliceChars(chars, intTokenStart,
								(intTokenEnd - intTokenStart + 1)));
						isVar = false;
						intTokenEnd = 0;
						intTokenStart = 0;
					}
					if (isEnclose) {
						tokens.add(")");
						isEnclose = false;
					}
					tokens.add("isnull");
					idx += 5;
				} else if (isAssigned) {
					if (isVar)
						intTokenEnd = idx;
					else {
						isVar = true;
						intTokenStart = idx;
					}
				}
			} else if (charEqualsIgnoreCase(chars[idx], 'R') && idx + 5 < cLen
					&& charEqualsIgnoreCase(chars[idx + 1], 'o')
					&& charEqualsIgnoreCase(chars[idx + 2], 'u')
					&& charEqualsIgnoreCase(chars[idx + 3], 'n')
					&& charEqualsIgnoreCase(chars[idx + 4], 'd')
					&& charMatches(chars[idx + 5], '(', false)) {
				// Round is matched case-insensitively and must be followed by '('; idx advances by
				// 4 so the loop increment lands on that '('.
				if (intTokenStart != intTokenEnd) {
					if ((intTokenStart > intTokenEnd) && (intTokenEnd == 0)) {
						intTokenEnd = intTokenStart;
					}
					tokens.add(sliceChars(chars, intTokenStart, (intTokenEnd
							- intTokenStart + 1)));
					isVar = false;
					intTokenEnd = 0;
					intTokenStart = 0;
				}
				if (isEnclose) {
					tokens.add(")");
					isEnclose = false;
				}
				tokens.add("Round");
				idx += 4;
			} else {
				if (c == ',') {
					if (intTokenStart != intTokenEnd) {
						if ((intTokenStart > intTokenEnd) && (intTokenEnd == 0)) {
							intTokenEnd = intTokenStart;
						}
						// Number token started
						tokens.add(sliceChars(chars, intTokenStart,
								(intTokenEnd - intTokenStart + 1)));
						isVar = false;
						intTokenEnd = 0;
						intTokenStart = 0;
					}
					if (isEnclose) {
						tokens.add(")");
						isEnclose = false;
					}
					tokens.add(",");
				} else if (isAssigned) {
					if (isVar) {
						intTokenEnd = idx;
					} else {
						isVar = true;
						intTokenStart = idx;
					}
				}
			}
		}
		// A value token that ends the formula, as in X:=[A]*0.13, has no later character to emit it.
		if (intTokenStart != intTokenEnd) {
			if ((intTokenStart > intTokenEnd) && (intTokenEnd == 0)) {
				intTokenEnd = intTokenStart;
			}
			tokens.add(sliceChars(chars, intTokenStart, (intTokenEnd - intTokenStart + 1)));
		}
	}

	/**
	 * Finds the operator by token position and updates the flag at the same list index.
	 */
	private void setOperatorFlag(int location, boolean isUsed) {
		int count = operatorDeeps.size();
		for (int idx = 0; idx < count; idx++) {
			OperatorDeep deep = operatorDeeps.get(idx);
			if (deep.index == location) {
				operatorFlags.set(idx, isUsed);
				break;
			}
		}
	}

	// Return True if these characters are equal, ignoring case if option is
	// set.
	private boolean charEqualsIgnoreCase(char c1, char c2) {
		return charMatches(c1, c2, true);
	}

	/**
	 * Case folding uses the ASCII offset of 32 for letters only; e.g. 'r' against 'R' matches
	 * because 'R'+32 is 'r'.
	 */
	private boolean charMatches(char c1, char c2, boolean ignoreCase) {
		boolean bRet = true;
		if (c1 == c2) {
			bRet = true;
		} else {
			if (!ignoreCase) {
				bRet = false;
			} else if (c1 >= 'A' && c1 <= 'Z') {
				if (c1 != c2 - 32) {
					bRet = false;
				}
			} else if (c1 >= 'a' && c1 <= 'z') {
				if (c1 != c2 + 32) {
					bRet = false;
				}
			} else {
				bRet = false;
			}
		}
		return bRet;
	}

	// Return True if this character is in the set of characters.

	private boolean isOneOf(char c, char ... chars) {
		boolean bRet = false;
		for (char ch : chars) {
			if (c == ch) {
				bRet = true;
				break;
			}
		}
		return bRet;
	}

	// Return the nesting depth of the operator at this position.
	private int getOperatorDeep(int intPos) {
		// Stays -1 when no operator sits at that token position.
		int depth = -1;
		OperatorDeep deep = null;
		int count = operatorDeeps.size();
		for (int idx = 0; idx < count; idx++) {
			deep = operatorDeeps.get(idx);
			if (deep.index == intPos) {
				depth = deep.deep;
				break;
			}
		}
		return depth;
	}

	// Return the token of the first comma that is at this depth.
	private int findComma(int startToken, int search1, int search2) {
		// The search covers search1..search2 inclusive, and a comma counts only if its paren depth
		// equals the function's own nesting, so commas of nested calls are skipped; the result is
		// -1 if none is found.
		int iRet = -1;
		int depth = getOperatorDeep(startToken);
		int count = tokens.size();
		for (int idx = 0; idx < count; idx++) {
			if (idx >= search1) {
				if (idx > search2) {
					break;
				}
				if (tokens.get(idx).equalsIgnoreCase(",")) {
					if (parenDepthAt(idx) == depth) {
						iRet = idx;
						break;
					}
				}
			}
		}
		return iRet;
	}

	// Find all of the operators. Stores the token location, the precedence
	// and the nesting depth of each operator. Operators must be indexed
	// in advance for they may recur in the expression.
	private void indexOperators() {
		// Nesting is updated before the operator test, so an operator just after '(' gets depth 1.
		int nesting = 0;
		int count = tokens.size();
		operatorDeeps = new ArrayList<OperatorDeep>(count);
		operatorFlags = new ArrayList<Boolean>();
		String token = null;
		for (int idx = 0; idx < count; idx++) {
			token = tokens.get(idx);
			if (token.equalsIgnoreCase("(")) {
				nesting += 1;
			} else if (token.equalsIgnoreCase(")")) {
				nesting -= 1;
			}
			if (isOperator(token)) {
				operatorDeeps.add(new OperatorDeep(idx, precedenceOf(token),
						nesting));
				operatorFlags.add(false);
			} else if (isOneOf(token.charAt(0), '[', '(', ')', ',', ':')
					|| StringUtils.isNumber(token)) {
				// token is not changed
			} else {
				// Ensure that the property token is enclosed in square
				// brackets like [property].
				// Leave number and other solo tokens alone.
				tokens.set(idx, "[" + token + "]");
			}
		}
		// maxDeep is only raised here, never lowered.
		count = operatorDeeps.size();
		for (int idx = 0; idx < count; idx++) {
			int deep = operatorDeeps.get(idx).deep;
			if (deep > maxDeep) {
				maxDeep = deep;
			}
		}
	}

	// Return True if the specified token is an operator.
	private boolean isOperator(String token) {
		// These are the exact spellings tokenize emits for the three functions.
		return StringUtils.equalsAny(token, new String[]{"Round", "IF", "+", "-", "*", "/",
				"%", "=", ">", "<", ">=", "<=", "!=", "isnull"});
	}

	// Return the index of the closing parenthesis that begins at or after
	// this starting location.
	private int findClosingParen(int startToken) {
		// Records the depth just before startToken and returns the first token where the depth
		// falls back to it; when startToken is '(' this is its matching ')'. It returns -1 if
		// there is no such token.
		int deep = -9;
		int count = tokens.size();
		int depth = 0;

		for (int idx = 0; idx < count; idx++) {
			if (idx == startToken) {
				deep = depth;
			}
			if (tokens.get(idx).equalsIgnoreCase("(")) {
				depth += 1;
			} else if (tokens.get(idx).equalsIgnoreCase(")")) {
				depth -= 1;
			}
			if (depth == deep) {
				return idx;
			}
		}
		return -1;
	}

	// Returns True if right operand is 'Simple': a number, variable, or a
	// nested expression.
	private boolean isRightOperandSimple(int locOper, int search1, int search2) {
		// Returns false when locOper is not an indexed operator. For IF([A]>1,[B]+1,[C]) the '+'
		// after '>' is unconsumed and at the same depth, but the token two after '>' is ',', so
		// "1" counts as simple.
		int cOperator = operatorDeeps.size();
		OperatorDeep operatorDeep = null;
		// Find this operator.
		for (int idx = 0; idx < cOperator; idx++) {
			operatorDeep = operatorDeeps.get(idx);
			if (operatorDeep.index == locOper) {
				if (idx == cOperator - 1) {
					return true;
				} else if (operatorFlags.get(idx + 1)) {
					// next operator is already consumed
				} else if (operatorDeeps.get(idx + 1).deep < operatorDeep.deep) {
					// next operator lies outside this nesting level
				} else {
					return StringUtils.equalsIgnoreCaseAny(
							tokens.get(operatorDeep.index + 2), ",", ")");
				}
				return true;
			}

		}
		return false;
	}

	// Returns True if left operand is 'Simple': a number, variable, or a
	// nested expression.
	private boolean isLeftOperandSimple(int locOper, int search1, int search2) {
		// Any earlier unconsumed operator at the same or deeper nesting makes the left side
		// compound; e.g. in ([A]+[B])*[C] the '+' is deeper than '*', so buildNode searches left
		// of '*' and finds it.
		int cOperator = operatorDeeps.size();
		OperatorDeep operatorDeep = null;
		// Find this operator.
		for (int idx = 0; idx < cOperator; idx++) {
			operatorDeep = operatorDeeps.get(idx);
			if (operatorDeep.index == locOper) {
				if (idx == 0) {
					return true;
				} else if (operatorFlags.get(idx - 1)) {
					// previous operator is already consumed
				} else if (operatorDeeps.get(idx - 1).deep < operatorDeep.deep) {
					// previous operator lies outside this nesting level
				} else {
					return false;
				}
				return true;
			}
		}
		return false;
	}

	// Return the location of the unused operator with the lowest precedence
	// at the shallowest nesting depth within search1..search2, or -1.
	private int findMainOperator(int locOper, int search1, int search2) {
		// Scans depths from 0 upward and, among unconsumed operators in range at or above the
		// current depth, keeps the lowest type; because ties use <=, the later operator wins, so
		// [A]-[B]-[C] takes its second '-' as root and groups as ([A]-[B])-[C].
		int nestingDepth = 0;
		int badType = 9;
		int operStart = -1;
		OperatorDeep operatorDeep = null;
		int count = 0;
		while (true) {
			count = operatorDeeps.size();
			for (int idx = 0; idx < count; idx++) {
				operatorDeep = operatorDeeps.get(idx);
				if (operatorDeep.index >= search1) {
					if (!operatorFlags.get(idx)) {
						if (operatorDeep.index > search2) {
							// operatorDeeps is in token order, so once an unconsumed operator lies
							// beyond search2, no later entry can be in range.
							break;
						}
						if (operatorDeep.deep <= nestingDepth) {
							if (operatorDeep.type <= badType) {
								operStart = operatorDeep.index;
								badType = operatorDeep.type;
							}
						}
					}
				}
			}
			// The search stops at the first depth that yields a candidate, or at maxDeep,
			// returning -1 if none was found.
			if (nestingDepth != maxDeep) {
				if (operStart != -1) {
					break;
				}
				nestingDepth += 1;
			} else {
				break;
			}
		}
		return operStart;
	}
}
