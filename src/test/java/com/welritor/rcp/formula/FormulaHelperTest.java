/*
 * Tests FormulaHelper through a listener backed by a plain map: formulas read bracketed fields
 * with getFormulaData and store each result with updateFormulaData, so later formulas in a chain
 * see earlier results.
 */
package com.welritor.rcp.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FormulaHelperTest {

    /**
     * Shared by both listener methods; tests seed inputs here and read outputs back.
     */
    private final Map<String, Object> fields = new HashMap<String, Object>();
    private final FormulaDataListener listener = new FormulaDataListener() {
        @Override
        public void updateFormulaData(String key, String value) {
            fields.put(key, value);
        }

        @Override
        public Object getFormulaData(String key) {
            return fields.get(key);
        }
    };

    @Test
    public void evaluatesChainedFormulasWithPrecedenceAndFunctions() {
        fields.put("A", "1");
        fields.put("B", "2.5");
        // Expected: X=1+2.5*2=6; Y=6/3=2; Z takes B because 1>2.5 is false; V takes A because
        // 3.5>2; W=(10-3)-2=5, which shows left-to-right subtraction.
        FormulaHelper helper = new FormulaHelper(listener,
                "X:=[A]+[B]*2;Y:=Round([X]/3,2);Z:=IF([A]>[B],[A],[B]);V:=IF([A]+[B]>2,[A],[B]);W:=10-3-2");

        assertTrue(helper.getErrorMessage(), helper.calc());
        assertEquals("6.0000", fields.get("X"));
        assertEquals("2.0000", fields.get("Y"));
        assertEquals("2.5000", fields.get("Z"));
        assertEquals("1.0000", fields.get("V"));
        assertEquals("5.0000", fields.get("W"));
        // compareTo ignores scale, so 5.0000 equals 5; result holds W, the last formula's value.
        assertEquals(0, new BigDecimal("5").compareTo(helper.result));
    }

    @Test
    public void divisionTruncatesAndMissingFieldFails() {
        fields.put("A", "10");
        FormulaHelper helper = new FormulaHelper(listener, "Q:=[A]/3;R:=[A]*[Missing]");

        // Q is written before R fails, so earlier outputs remain.
        assertFalse(helper.calc());
        // 10/3=3.3333..., cut to four decimals.
        assertEquals("3.3333", fields.get("Q"));
        assertFalse(fields.containsKey("R"));
        assertEquals("R:=[A]*[Missing]", helper.getErrorFormula());
        assertTrue(helper.getErrorMessage(), helper.getErrorMessage().contains("Missing"));
    }
}
