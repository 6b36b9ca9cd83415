/*
 * Checks that CalibrationFunction.copy gives the target its own arrays: changing the copy's first
 * parameter and a factory coefficient leaves the source at 2 and 100, while the untouched second
 * parameter still arrives as 3.
 */
package com.welsano.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalibrationFunctionTest {

    @Test
    public void copiedFunctionSharesNoArraysWithTheSource() {
        CalibrationFunction kelvin = new CalibrationFunction();
        kelvin.FunctionParams[0] = 2;
        kelvin.FunctionParams[1] = 3;
        kelvin.ktype_coefficients_factory[0][1] = 100;
        CalibrationFunction fahrenheit = new CalibrationFunction();

        CalibrationFunction.copy(kelvin, fahrenheit);
        fahrenheit.FunctionParams[0] = fahrenheit.FunctionParams[0] * 1.8;
        fahrenheit.ktype_coefficients_factory[0][1] = 0;

        assertEquals(3.6, fahrenheit.FunctionParams[0], 1e-9);
        assertEquals(3, fahrenheit.FunctionParams[1], 0);
        assertEquals(2, kelvin.FunctionParams[0], 0);
        assertEquals(100, kelvin.ktype_coefficients_factory[0][1], 0);
    }
}
