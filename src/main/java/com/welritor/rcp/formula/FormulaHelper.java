/*
 * Evaluates semicolon-separated arithmetic formulas against field values supplied by a
 * FormulaDataListener, and writes assigned results back through it. calc() runs each formula in
 * turn. calc(String) hands one formula to Parser and then walks the returned expression nodes from
 * last to first. Each node resolves its operands as a bracketed field read from the listener, a
 * "$"-prefixed intermediate taken from valueStack, or a numeric literal, and pushes its own result
 * under "$" plus its guid. Failures return false and add a description to errorMessage.
 */
package com.welritor.rcp.formula;

import android.util.Pair;

import com.welritor.rcp.utils.StringHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FormulaHelper {
    /**
     * Unrounded value of the most recent ":=" assignment. It is not reset between formulas, so
     * after calc() it holds the last assignment any formula executed, or stays null if none ran.
     */
    public BigDecimal result;
    private FormulaDataListener listener;
    /**
     * Intermediate results of the formula being evaluated, each named "$" plus a node guid; looked
     * up by linear scan and replaced with an empty list after a full successful pass.
     */
    private List<Pair<String,BigDecimal>> valueStack;
    private String[] formulas;
    /**
     * Text of the latest formula that failed to parse or evaluate; null until such a failure
     * occurs.
     */
    private String errorFormula;
    private String errorMessage="";

    public FormulaHelper( FormulaDataListener listener,String formulas){
        this.listener=listener;
        // String.split drops trailing empty pieces, so "A;B;" gives two formulas, while "A;;B"
        // gives three with an empty middle one that is still passed to the parser.
        this.formulas =formulas.split(";");
        valueStack=new ArrayList<>();
    }

    //从临时值栈内查找值
    private Pair<Boolean,BigDecimal> findStackValue(String value){
        // Returns the first entry whose name matches; on a miss the pair is flagged false with a
        // zero value and errorMessage is set.
        for(int i=0;i<valueStack.size();i++){
            if(StringHelper.equals(valueStack.get(i).first,value)){
                return new Pair<Boolean,BigDecimal>(true,valueStack.get(i).second);
            }
        }
        errorMessage=String.format("执行失败>>读取临时值%s发生错误,值不在堆栈内",value);
        return new Pair<Boolean,BigDecimal>(false, BigDecimal.ZERO);
    }

    //字段值是否为null
    private boolean isNullField(String operand){
        try {
            // True only for a bracketed operand whose field the listener reports as null, e.g.
            // "[qty]" when getFormulaData("qty") returns null; any exception, such as from an
            // empty operand or from the listener, yields false.
            return operand.charAt(0)=='[' && listener.getFormulaData(operand.substring(1,operand.lastIndexOf("]")))==null;
        }catch(Exception e){
            return false;
        }
    }

    //解析并返回操作数
    private Pair<Boolean,BigDecimal> resolveOperand(String operand,boolean isCalcMode){
        // Returns (ok, value); when ok is false an error has been recorded and the value is -1 or
        // null, so callers must check first before using second.
        BigDecimal result;
        if(operand.charAt(0)=='['){//是字段命令
            Object data;
            // Takes the text between the leading "[" and the last "]", so "[price]" reads field
            // "price".
            String fieldName=operand.substring(1,operand.lastIndexOf("]"));
            try {
                data =listener.getFormulaData(fieldName);
            }catch(Exception e){
                errorMessage+=String.format("读取失败>>读取字段%s时发生错误字段不存在",fieldName);
                return new Pair<Boolean,BigDecimal>(false,new BigDecimal(-1));
            }
            if(data==null){
                errorMessage+=String.format("转换失败>>转换字段%s时发生错误",fieldName);
                return new Pair<Boolean,BigDecimal>(false,new BigDecimal(-1));
            }
            String value=data.toString();
            // An empty field value is not an error: it counts as 0 when isCalcMode is true, as
            // every call here passes, and as 1 otherwise.
            if(value.length()<=0){
                return new Pair<Boolean, BigDecimal>(true,isCalcMode ? new BigDecimal(0) : new BigDecimal(1));
            }
            try{
                // Field text must parse as a BigDecimal, e.g. "12.50"; text such as "12,50" fails
                // the operand.
                result=new BigDecimal(value);
            }catch(Exception e){
                errorMessage+=String.format("转换失败>>转换字段%s时发生错误,类型转换错误",value);
                return new Pair<Boolean,BigDecimal>(false,null);
            }
            return new Pair<Boolean,BigDecimal>(true,result);
        }
        else{
            // Names starting with "$" refer to intermediates already pushed by nodes evaluated
            // earlier in this pass.
            if(operand.startsWith("$")){//临时创建的值
                return findStackValue(operand);
            }
            else{
                try{//数字
                    // Anything that is neither a field nor an intermediate must be a numeric
                    // literal.
                    result=new BigDecimal(operand);
                }
                catch(Exception e){
                    errorMessage+=String.format("转换失败>>转换字段%s时发生错误,类型转换错误",operand);
                    return new Pair<Boolean,BigDecimal>(false,null);
                }
                return new Pair<Boolean,BigDecimal>(true,result);
            }
        }
    }

    //逆序遍历节点表并计算
    private boolean evaluateNodes(List<Parser.ExpressionNode> nodes) {
        Pair<Boolean,BigDecimal> resultValue1,resultValue2;
        // Walking from the end means a node sees only intermediates pushed by nodes at higher
        // indices. Every operator except isnull, IF and ":=" resolves exactly two operands and
        // fails the whole formula if either fails.
        for (int i = nodes.size() - 1; i >= 0; i--) {
            Parser.ExpressionNode node = nodes.get(i);
            // An operator that matches no branch pushes nothing, so a later reference to its guid
            // fails in findStackValue.
            if (node.operator.equals("+")) {
                resultValue1=resolveOperand(node.value1,true);
                resultValue2=resolveOperand(node.value2,true);
                if(resultValue1.first && resultValue2.first) {
                    valueStack.add(new Pair<String, BigDecimal>("$"+ node.guid, resultValue1.second.add(resultValue2.second)));
                } else{
                    errorMessage+=String.format("执行失败>>错误执行体%s,%s,%s\r\n",node.operator, node.value1, node.value2);
                    return false;
                }
            } else if (node.operator.equals("-")) {
                resultValue1=resolveOperand(node.value1,true);
                resultValue2=resolveOperand(node.value2,true);
                if(resultValue1.first && resultValue2.first) {
                    valueStack.add(new Pair<String, BigDecimal>("$" + node.guid, resultValue1.second.subtract(resultValue2.second)));
                } else{
                    errorMessage+=String.format("执行失败>>错误执行体%s,%s,%s\r\n",node.operator, node.value1, node.value2);
                    return false;
                }
            } else if (node.operator.equals("*")) {
                resultValue1=resolveOperand(node.value1,true);
                resultValue2=resolveOperand(node.value2,true);
                if(resultValue1.first && resultValue2.first) {
                    valueStack.add(new Pair<String, BigDecimal>("$" + node.guid, resultValue1.second.multiply(resultValue2.second)));
                } else{
                    errorMessage+=String.format("执行失败>>错误执行体%s,%s,%s\r\n",node.operator, node.value1, node.value2);
                    return false;
                }
            } else if (node.operator.equals("/")) {
                resultValue1=resolveOperand(node.value1,true);
                resultValue2=resolveOperand(node.value2,true);
                if(resultValue1.first && resultValue2.first) {
                    // A zero divisor yields 0 instead of an ArithmeticException. Otherwise the
                    // quotient keeps four decimals truncated toward zero, e.g. 10/3 gives 3.3333
                    // and -10/3 gives -3.3333.
                    valueStack.add(new Pair<String, BigDecimal>("$" + node.guid,resultValue2.second.compareTo(BigDecimal.ZERO)==0 ? BigDecimal.ZERO : resultValue1.second.divide(resultValue2.second,4,BigDecimal.ROUND_DOWN)));
                } else{
                    errorMessage+=String.format("执行失败>>错误执行体%s,%s,%s\r\n",node.operator, node.value1, node.value2);
                    return false;
                }
            } else if (node.operator.equals("%")) {
                resultValue1=resolveOperand(node.value1,true);
                resultValue2=resolveOperand(node.value2,true);
                if(resultValue1.first && resultValue2.first) {
                    // A zero divisor also gives 0. The remainder is then rounded half-up to a
                    // whole number, e.g. 7.5 % 2 gives 1.5, stored as 2.
                    valueStack.add(new Pair<String, BigDecimal>("$" + node.guid,resultValue2.second.compareTo(BigDecimal.ZERO)==0 ? BigDecimal.ZERO : resultValue1.second.remainder(resultValue2.second).setScale(0,BigDecimal.ROUND_HALF_UP)));
                } else{
                    errorMessage+=String.format("执行失败>>错误执行体%s,%s,%s\r\n",node.operator, node.value1, node.value2);
                    return false;
                }
            } else if (node.operator.equals(">")) {
                resultValue1=resolveOperand(node.value1,true);
                resultValue2=resolveOperand(node.value2,true);
                if(resultValue1.first && resultValue2.first) {
                    // Comparisons push 1 for true and 0 for false, which IF later tests against 1;
                    // compareTo ignores scale, so 2.0 and 2.00 count as equal.
                    valueStack.add(new Pair<String, BigDecimal>("$" + node.guid, resultValue1.second.compareTo(resultValue2.second)==1 ? BigDecimal.ONE:BigDecimal.ZERO));
                } else{
                    errorMessage+=String.format("执行失败>>错误执行体%s,%s,%s\r\n",node.operator, node.value1, node.value2);
                    return false;
                }
            } else if (node.operator.equals("<")) {
                resultValue1=resolveOperand(node.value1,true);
                resultValue2=resolveOperand(node.value2,true);
                if(resultValue1.first && resultValue2.first) {
                    valueStack.add(new Pair<String, BigDecimal>("$" + node.guid, resultValue1.second.compareTo(resultValue2.second)==-1 ? BigDecimal.ONE:BigDecimal.ZERO));
                } else{
                    errorMessage+=String.format("执行失败>>错误执行体%s,%s,%s\r\n",node.operator, node.value1, node.value2);
                    return false;
                }
            } else if (node.operator.equals(">=")) {
                resultValue1=resolveOperand(node.value1,true);
                resultValue2=resolveOperand(node.value2,true);
                if(resultValue1.first && resultValue2.first) {
                    valueStack.add(new Pair<String, BigDecimal>("$" + node.guid, resultValue1.second.compareTo(resultValue2.second)==1 ||  resultValue1.second.compareTo(resultValue2.second)==0 ? BigDecimal.ONE:BigDecimal.ZERO));
                } else{
                    errorMessage+=String.format("执行失败>>错误执行体%s,%s,%s\r\n",node.operator, node.value1, node.value2);
                    return false;
                }
            } else if (node.operator.equals("<=")) {
                resultValue1=resolveOperand(node.value1,true);
                resultValue2=resolveOperand(node.value2,true);
                if(resultValue1.first && resultValue2.first) {
                    valueStack.add(new Pair<String, BigDecimal>("$" + node.guid, resultValue1.second.compareTo(resultValue2.second)==-1 ||  resultValue1.second.compareTo(resultValue2.second)==0 ? BigDecimal.ONE:BigDecimal.ZERO));
                } else{
                    errorMessage+=String.format("执行失败>>错误执行体%s,%s,%s\r\n",node.operator, node.value1, node.value2);
                    return false;
                }
            } else if (node.operator.equals("=")) {
                resultValue1=resolveOperand(node.value1,true);
                resultValue2=resolveOperand(node.value2,true);
                if(resultValue1.first && resultValue2.first) {
                    valueStack.add(new Pair<String, BigDecimal>("$" + node.guid, resultValue1.second.compareTo(resultValue2.second)==0 ? BigDecimal.ONE:BigDecimal.ZERO));
                } else{
                    errorMessage+=String.format("执行失败>>错误执行体%s,%s,%s\r\n",node.operator, node.value1, node.value2);
                    return false;
                }
            } else if (node.operator.equals("!=")) {
                resultValue1=resolveOperand(node.value1,true);
                resultValue2=resolveOperand(node.value2,true);
                if(resultValue1.first && resultValue2.first) {
                    valueStack.add(new Pair<String, BigDecimal>("$" + node.guid, resultValue1.second.compareTo(resultValue2.second)!=0 ? BigDecimal.ONE:BigDecimal.ZERO));
                } else{
                    errorMessage+=String.format("执行失败>>错误执行体%s,%s,%s\r\n",node.operator, node.value1, node.value2);
                    return false;
                }
            } else if (node.operator.equals("Round")) {
                resultValue1=resolveOperand(node.value1,true);
                resultValue2=resolveOperand(node.value2,true);
                if(resultValue1.first && resultValue2.first) {
                    // value2 is truncated to an int and used as the number of decimals, rounded
                    // half-up; e.g. Round of 2.345 with 2 gives 2.35, and a negative count rounds
                    // to tens or beyond.
                    valueStack.add(new Pair<String, BigDecimal>("$"+ node.guid, resultValue1.second.setScale(resultValue2.second.intValue(),BigDecimal.ROUND_HALF_UP)));
                } else{
                    errorMessage+=String.format("执行失败>>错误执行体%s,%s,%s\r\n",node.operator, node.value1, node.value2);
                    return false;
                }
            } else if (node.operator.equals("isnull")) {
                // A null field gives 0. Otherwise value1 resolves as usual, so an unreadable or
                // unconvertible field fails the node.
                resultValue1=isNullField(node.value1) ? new Pair<Boolean, BigDecimal>(true,BigDecimal.ZERO) : resolveOperand(node.value1,true);
                if(resultValue1.first) {
                    valueStack.add(new Pair<String, BigDecimal>("$"+ node.guid, resultValue1.second));
                } else{
                    errorMessage+=String.format("执行失败>>错误执行体%s,%s,%s\r\n",node.operator, node.value1, node.value2);
                    return false;
                }
            } else if (node.operator.equals("IF")) {
                resultValue1=resolveOperand(node.value1,true);
                resultValue2=resolveOperand(node.value2,true);
                Pair<Boolean,BigDecimal> resultValue3;
                resultValue3=resolveOperand(node.value3,true);
                if(resultValue1.first && resultValue2.first && resultValue3.first) {
                    // Chooses value2 only when the condition equals 1, otherwise value3. Both
                    // branches are resolved beforehand, so an unreadable field in the branch not
                    // taken still fails the node.
                    valueStack.add(new Pair<String, BigDecimal>("$"+ node.guid, resultValue1.second.compareTo(BigDecimal.ONE)==0 ? resultValue2.second:resultValue3.second));
                }  else{
                    errorMessage+=String.format("执行失败>>错误执行体%s,%s,%s\r\n",node.operator, node.value1, node.value2);
                    return false;
                }
            }else if (node.operator.equals(":=")) {
                // Only value2 is evaluated; value1 is the bracketed target, and its first and last
                // characters are stripped, so "[total]" writes field "total".
                resultValue1=resolveOperand(node.value2,true);
                if(resultValue1.first) {
                    // The listener receives the value rounded half-up to four decimals as text,
                    // e.g. 2.5 becomes "2.5000", while result keeps the unrounded 2.5.
                    if(listener !=null) listener.updateFormulaData(node.value1.substring(1, node.value1.length() - 1), resultValue1.second.setScale(4,BigDecimal.ROUND_HALF_UP).toString());
                    result=resultValue1.second;
                }  else{
                    errorMessage+=String.format("执行失败>>错误执行体%s,%s,%s\r\n",node.operator, node.value1, node.value2);
                    return false;
                }
            }
        }
        // Cleared only after the whole node list succeeds, so the intermediates of one formula are
        // not visible to the next.
        valueStack=new ArrayList<>();
        return true;
    }

    //解析并计算多个公式
    public boolean calc(){
        // Formulas run in order and stop at the first failure; assignments made by earlier
        // formulas have already reached the listener and are not undone.
        if(listener ==null) return false;
        int count=formulas.length;
        for(int i=0;i<count;i++){
            if(!calc(formulas[i])){
                return false;
            }
        }
        return true;
    }

    //解析并计算一个公式
    public boolean calc(String formula){
        if(listener ==null) return false;
        // Parsing can fail by returning false or by throwing, and both paths record the formula
        // and a parse-failure message.
        Parser p=new Parser(formula);
        try{
            if(!p.parse()){
                errorFormula=formula;
                errorMessage+=String.format("解析失败>>%s失败\r\n",errorFormula);
                return false;
            }
        }catch(Exception e){
            errorFormula=formula;
            errorMessage+=String.format("解析失败>>%s失败\r\n",errorFormula);
            return false;
        }
        // An evaluation failure is recorded with the same parse-failure wording, after
        // evaluateNodes has added its own detail.
        if(!evaluateNodes(p.getExpressionNodes())){
            errorFormula=formula;
            errorMessage+=String.format("解析失败>>%s失败\r\n",errorFormula);
            return false;
        }
        return true;
    }

    public String getErrorFormula() {
        return errorFormula;
    }

    public String getErrorMessage() {
        // Most failure paths append to this text, so messages from several failed calls follow one
        // another.
        return errorMessage;
    }
}
