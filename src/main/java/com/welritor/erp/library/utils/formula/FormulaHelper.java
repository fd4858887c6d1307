/*
 * Evaluates one or more semicolon-separated formulas over named fields, reading field values from
 * a FormulaDataListener and writing assigned results back to it. calc runs each formula in turn:
 * Parser turns it into expression nodes, and evaluateNodes runs them. Each node's result is stored
 * as a temporary value keyed "$" plus its guid, so other nodes can reference it. Operands are
 * resolved through resolveOperand, failures accumulate in errorMessage, and the last failing
 * formula is kept in errorFormula.
 */
package com.welritor.erp.library.utils.formula;

import android.util.Pair;

import com.welritor.rcp.utils.StringHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FormulaHelper {

    private FormulaDataListener m_DataListener = null;
    private String[] m_Formulas;
    /**
     * Holds the value of the most recent := assignment and is kept across formulas, so after
     * calc() it reflects the last assignment executed.
     */
    public BigDecimal result;
    /**
     * Messages are mostly appended, and nothing resets them between formulas or calls;
     * lookupTempValue overwrites instead of appending.
     */
    private String errorMessage = "";
    private String errorFormula;
    /**
     * Entries map "$" plus a node guid to its computed value, and the list is replaced with a
     * fresh one after every fully evaluated formula.
     */
    private List<Pair<String, BigDecimal>> tempValues;// 临时变量

    public FormulaHelper(FormulaDataListener dataListener, String formula) {
        this.m_DataListener = dataListener;
        // Each segment becomes its own formula, and String.split drops trailing empty segments, so
        // "a;b;" yields two.
        this.m_Formulas = formula.split(";");
        this.tempValues = new ArrayList<Pair<String, BigDecimal>>();
    }

    private Pair<Boolean, BigDecimal> lookupTempValue(String key) {
        // A linear search returns the first entry with the key, while a miss overwrites
        // errorMessage and reports failure with zero.
        int count = tempValues.size();
        for (int i = 0; i < count; i++) {
            if (StringHelper.equals(tempValues.get(i).first, key)) {
                return new Pair<Boolean, BigDecimal>(true, tempValues.get(i).second);
            }
        }
        errorMessage = String.format("执行失败>>读取临时值%s发生错误,值不在堆栈内", key);
        return new Pair<Boolean, BigDecimal>(false, BigDecimal.ZERO);
    }

    private boolean isNullField(String operand) {
        // Only bracketed field operands can be null, and a listener exception yields false so that
        // resolveOperand then reports the read failure.
        if (!operand.startsWith("[")) {
            return false;
        }
        try {
            return m_DataListener.getFormulaData(operand.substring(1, operand.lastIndexOf("]"))) == null;
        } catch (Exception e) {
            return false;
        }
    }

    private Pair<Boolean, BigDecimal> resolveOperand(String operand, boolean useDefaultValue) {
        // Failed lookups return false with -1 or null as the value, and callers check the flag
        // before using the number, so these values never enter arithmetic.
        BigDecimal emptyValue = new BigDecimal(-1);
        // Operand forms are "[field]", read from the listener; "$guid", a temp value; or a numeric
        // literal. operand must not be empty.
        if (operand.charAt(0) == '[') {
            // The key runs from after the first character up to the last ']', so "[Qty]" reads key
            // Qty.
            String key = operand.substring(1, operand.lastIndexOf("]"));
            Object s = "";
            try {
                s = m_DataListener.getFormulaData(key);
            } catch (Exception e) {
                errorMessage += String.format("读取失败>>读取字段%s时发生错误字段不存在", key);
                return new Pair<Boolean, BigDecimal>(false, emptyValue);
            }
            if (s == null) {
                errorMessage += String.format("转换失败>>转换字段%s时发生错误", key);
                return new Pair<Boolean, BigDecimal>(false, emptyValue);
            } else {
                String v = s.toString();
                if (v.length() > 0) {
                    try {
                        return new Pair<Boolean, BigDecimal>(true, new BigDecimal(v));
                    } catch (Exception e) {
                        errorMessage += String.format("转换失败>>转换字段%s时发生错误,类型转换错误", v);
                        return new Pair<Boolean, BigDecimal>(false, null);
                    }
                } else {
                    // An empty string reads as 0 when useDefaultValue is set and as 1 otherwise;
                    // every caller here passes true, so blank fields act as 0.
                    return new Pair<Boolean, BigDecimal>(true, useDefaultValue ? new BigDecimal(0) : new BigDecimal(1));
                }
            }
        } else if (operand.startsWith("$")) {
            return lookupTempValue(operand);
        } else {
            try {
                // Anything not bracketed and not starting with '$' must be a BigDecimal literal
                // such as "-2.5".
                return new Pair<Boolean, BigDecimal>(true, new BigDecimal(operand));
            } catch (Exception e) {
                errorMessage += String.format("转换失败>>转换字段%s时发生错误,类型转换错误", operand);
                return new Pair<Boolean, BigDecimal>(false, null);
            }
        }
    }

    private boolean evaluateNodes(List<Parser.ExpressionNode> nodes) {
        Parser.ExpressionNode node;
        // Walks from the last node to the first, so a node can read a $guid temp value only if the
        // node producing it sits later in the list.
        for (int i = nodes.size() - 1; i >= 0; i--) {
            node = nodes.get(i);
            if (node.operator.equals("+")) {
                // Every binary operator follows this pattern: resolve both operands, abort the
                // whole formula on the first failure, then store the result under "$" plus the
                // node guid.
                Pair<Boolean, BigDecimal> v1 = resolveOperand(node.value1, true);
                Pair<Boolean, BigDecimal> v2 = resolveOperand(node.value2, true);
                if (!v1.first || !v2.first) {
                    errorMessage += String.format("执行失败>>错误执行体%s,%s,%s\r\n", node.operator, node.value1, node.value2);
                    return false;
                }
                tempValues.add(new Pair<String, BigDecimal>("$" + node.guid, v1.second.add(v2.second)));
            } else if (node.operator.equals("-")) {
                Pair<Boolean, BigDecimal> v1 = resolveOperand(node.value1, true);
                Pair<Boolean, BigDecimal> v2 = resolveOperand(node.value2, true);
                if (!v1.first || !v2.first) {
                    errorMessage += String.format("执行失败>>错误执行体%s,%s,%s\r\n", node.operator, node.value1, node.value2);
                    return false;
                }
                tempValues.add(new Pair<String, BigDecimal>("$" + node.guid, v1.second.subtract(v2.second)));
            } else if (node.operator.equals("*")) {
                Pair<Boolean, BigDecimal> v1 = resolveOperand(node.value1, true);
                Pair<Boolean, BigDecimal> v2 = resolveOperand(node.value2, true);
                if (!v1.first || !v2.first) {
                    errorMessage += String.format("执行失败>>错误执行体%s,%s,%s\r\n", node.operator, node.value1, node.value2);
                    return false;
                }
                tempValues.add(new Pair<String, BigDecimal>("$" + node.guid, v1.second.multiply(v2.second)));
            } else if (node.operator.equals("/")) {
                Pair<Boolean, BigDecimal> v1 = resolveOperand(node.value1, true);
                Pair<Boolean, BigDecimal> v2 = resolveOperand(node.value2, true);
                if (!v1.first || !v2.first) {
                    errorMessage += String.format("执行失败>>错误执行体%s,%s,%s\r\n", node.operator, node.value1, node.value2);
                    return false;
                }
                // A zero divisor yields 0 instead of throwing; otherwise the quotient keeps 4
                // decimals truncated toward zero, so 10/3 gives 3.3333 and -10/3 gives -3.3333.
                tempValues.add(new Pair<String, BigDecimal>("$" + node.guid, v2.second.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : v1.second.divide(v2.second, 4, BigDecimal.ROUND_DOWN)));
            } else if (node.operator.equals("%")) {
                Pair<Boolean, BigDecimal> v1 = resolveOperand(node.value1, true);
                Pair<Boolean, BigDecimal> v2 = resolveOperand(node.value2, true);
                if (!v1.first || !v2.first) {
                    errorMessage += String.format("执行失败>>错误执行体%s,%s,%s\r\n", node.operator, node.value1, node.value2);
                    return false;
                }
                // A zero divisor gives 0; otherwise the remainder takes the dividend's sign and is
                // rounded half up to an integer, so 7.5 % 2 gives 1.5 then 2, and -7 % 3 gives -1.
                tempValues.add(new Pair<String, BigDecimal>("$" + node.guid, v2.second.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : v1.second.remainder(v2.second).setScale(0, BigDecimal.ROUND_HALF_UP)));
            } else if (node.operator.equals(">")) {
                Pair<Boolean, BigDecimal> v1 = resolveOperand(node.value1, true);
                Pair<Boolean, BigDecimal> v2 = resolveOperand(node.value2, true);
                if (!v1.first || !v2.first) {
                    errorMessage += String.format("执行失败>>错误执行体%s,%s,%s\r\n", node.operator, node.value1, node.value2);
                    return false;
                }
                // Comparisons push 1 for true and 0 for false, and compareTo ignores scale, so 2.0
                // and 2.00 compare equal.
                tempValues.add(new Pair<String, BigDecimal>("$" + node.guid, v1.second.compareTo(v2.second) == 1 ? BigDecimal.ONE : BigDecimal.ZERO));
            } else if (node.operator.equals("<")) {
                Pair<Boolean, BigDecimal> v1 = resolveOperand(node.value1, true);
                Pair<Boolean, BigDecimal> v2 = resolveOperand(node.value2, true);
                if (!v1.first || !v2.first) {
                    errorMessage += String.format("执行失败>>错误执行体%s,%s,%s\r\n", node.operator, node.value1, node.value2);
                    return false;
                }
                tempValues.add(new Pair<String, BigDecimal>("$" + node.guid, v1.second.compareTo(v2.second) == -1 ? BigDecimal.ONE : BigDecimal.ZERO));
            } else if (node.operator.equals(">=")) {
                Pair<Boolean, BigDecimal> v1 = resolveOperand(node.value1, true);
                Pair<Boolean, BigDecimal> v2 = resolveOperand(node.value2, true);
                if (!v1.first || !v2.first) {
                    errorMessage += String.format("执行失败>>错误执行体%s,%s,%s\r\n", node.operator, node.value1, node.value2);
                    return false;
                }
                tempValues.add(new Pair<String, BigDecimal>("$" + node.guid, v1.second.compareTo(v2.second) == 1 || v1.second.compareTo(v2.second) == 0 ? BigDecimal.ONE : BigDecimal.ZERO));
            } else if (node.operator.equals("<=")) {
                Pair<Boolean, BigDecimal> v1 = resolveOperand(node.value1, true);
                Pair<Boolean, BigDecimal> v2 = resolveOperand(node.value2, true);
                if (!v1.first || !v2.first) {
                    errorMessage += String.format("执行失败>>错误执行体%s,%s,%s\r\n", node.operator, node.value1, node.value2);
                    return false;
                }
                tempValues.add(new Pair<String, BigDecimal>("$" + node.guid, v1.second.compareTo(v2.second) == -1 || v1.second.compareTo(v2.second) == 0 ? BigDecimal.ONE : BigDecimal.ZERO));
            } else if (node.operator.equals("=")) {
                Pair<Boolean, BigDecimal> v1 = resolveOperand(node.value1, true);
                Pair<Boolean, BigDecimal> v2 = resolveOperand(node.value2, true);
                if (!v1.first || !v2.first) {
                    errorMessage += String.format("执行失败>>错误执行体%s,%s,%s\r\n", node.operator, node.value1, node.value2);
                    return false;
                }
                tempValues.add(new Pair<String, BigDecimal>("$" + node.guid, v1.second.compareTo(v2.second) == 0 ? BigDecimal.ONE : BigDecimal.ZERO));
            } else if (node.operator.equals("!=")) {
                Pair<Boolean, BigDecimal> v1 = resolveOperand(node.value1, true);
                Pair<Boolean, BigDecimal> v2 = resolveOperand(node.value2, true);
                if (!v1.first || !v2.first) {
                    errorMessage += String.format("执行失败>>错误执行体%s,%s,%s\r\n", node.operator, node.value1, node.value2);
                    return false;
                }
                tempValues.add(new Pair<String, BigDecimal>("$" + node.guid, v1.second.compareTo(v2.second) != 0 ? BigDecimal.ONE : BigDecimal.ZERO));
            } else if (node.operator.equals("Round")) {
                Pair<Boolean, BigDecimal> v1 = resolveOperand(node.value1, true);
                Pair<Boolean, BigDecimal> v2 = resolveOperand(node.value2, true);
                if (!v1.first || !v2.first) {
                    errorMessage += String.format("执行失败>>错误执行体%s,%s,%s\r\n", node.operator, node.value1, node.value2);
                    return false;
                }
                // The integer part of the second operand sets the scale, with rounding half up:
                // Round(2.345, 2) gives 2.35, and Round(2.345, 2.9) also uses scale 2.
                tempValues.add(new Pair<String, BigDecimal>("$" + node.guid, v1.second.setScale(v2.second.intValue(), BigDecimal.ROUND_HALF_UP)));
            } else if (node.operator.equals("isnull")) {
                // value2 is ignored for isnull, and isNullField is checked first so that a null
                // field does not turn into a read failure.
                Pair<Boolean, BigDecimal> v1 = isNullField(node.value1) ? new Pair<Boolean, BigDecimal>(true, BigDecimal.ZERO) : resolveOperand(node.value1, true);
                if (!v1.first) {
                    errorMessage += String.format("执行失败>>错误执行体%s,%s,%s\r\n", node.operator, node.value1, node.value2);
                    return false;
                }
                // A null field gives 0. Otherwise the operand resolves as usual, so a blank field also gives 0.
                tempValues.add(new Pair<String, BigDecimal>("$" + node.guid, v1.second));
            } else if (node.operator.equals("IF")) {
                Pair<Boolean, BigDecimal> v1 = resolveOperand(node.value1, true);
                Pair<Boolean, BigDecimal> v2 = resolveOperand(node.value2, true);
                // All three operands are resolved before one is chosen, so a failure in the branch
                // not taken still aborts the formula.
                Pair<Boolean, BigDecimal> v3 = resolveOperand(node.value3, true);
                if (!v1.first || !v2.first || !v3.first) {
                    errorMessage += String.format("执行失败>>错误执行体%s,%s,%s\r\n", node.operator, node.value1, node.value2);
                    return false;
                }
                // Only a condition equal to 1, at any scale, selects value2; 0, 2 or -1 all select
                // value3.
                tempValues.add(new Pair<String, BigDecimal>("$" + node.guid, v1.second.compareTo(BigDecimal.ONE) == 0 ? v2.second : v3.second));
            } else if (node.operator.equals(":=")) {
                // The target in value1 is not resolved, so only value2 has to succeed.
                Pair<Boolean, BigDecimal> v2 = resolveOperand(node.value2, true);
                if (!v2.first) {
                    errorMessage += String.format("执行失败>>错误执行体%s,%s,%s\r\n", node.operator, node.value1, node.value2);
                    return false;
                }
                if (m_DataListener != null) {
                    // Strips the first and last character, so "[Amount]" is written back as
                    // Amount.
                    m_DataListener.updateFormulaData(node.value1.substring(1, node.value1.length() - 1), v2.second);
                }
                result = v2.second;
            }
        }
        // Temp values are dropped once the node list completes, so guids from one formula are not
        // visible to the next.
        tempValues = new ArrayList<Pair<String, BigDecimal>>();
        return true;
    }

    public boolean calc() {
        if (m_DataListener != null) {
            // Stops at the first failing formula, and results assigned by earlier formulas have
            // already reached the listener.
            for (String m_Formula : m_Formulas) {
                if (!calc(m_Formula)) {
                    return false;
                }
            }
            return true;
        }
        // Without a listener nothing is evaluated and false is returned.
        return false;
    }

    public boolean calc(String formula) {
        if (m_DataListener != null) {
            Parser parser = new Parser(formula);

            try {
                // A parse that returns false and one that throws are reported the same way, with
                // the formula recorded in errorFormula.
                if (!parser.parse()) {
                    errorFormula = formula;
                    errorMessage += String.format("解析失败>>%s失败\r\n", errorFormula);
                    return false;
                }
            } catch (Exception ex) {
                errorFormula = formula;
                errorMessage += String.format("解析失败>>%s失败\r\n", errorFormula);
                return false;
            }

            // Evaluation failures get the same message format as parse failures, appended after
            // the details evaluateNodes has already added.
            if (!evaluateNodes(parser.getExpressionNodes())) {
                errorFormula = formula;
                errorMessage += String.format("解析失败>>%s失败\r\n", errorFormula);
                return false;
            }

            return true;
        }
        return false;
    }

    public String getErrorFormula() {
        // Null until a formula fails, after which it holds only the most recent failing formula.
        return errorFormula;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
