package com.welsano.data;

import static org.junit.Assert.assertArrayEquals;

import com.welsano.SMBLInterface;
import com.welsano.enums.SENSOR_CAL_FUNCS;
import com.welsano.enums.SENSOR_ID_CODE;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's conversions of raw values through a sensor's calibration functions. */
@RunWith(RobolectricTestRunner.class)
public class SensorCalibrationFunctionsTest {

    private final SMBLInterface sdk = new SMBLInterface(null);

    private Object call(String name, Object... args) throws Exception {
        for (Method m : SMBLInterface.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(sdk, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static CalibrationFunction function(SENSOR_CAL_FUNCS kind, double... params) {
        CalibrationFunction f = new CalibrationFunction();
        f.ncalFunction = kind;
        System.arraycopy(params, 0, f.FunctionParams, 0, params.length);
        return f;
    }

    @Test
    public void threePointSwitchesLineAboveTheBreakPoint() throws Exception {
        double[] out = new double[2];
        call("CalibrationByPoint", function(SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_3POINT, 2, 0, 1, 10, 5, 0),
                out, new double[]{3, 7}, 2, new double[]{0});
        assertArrayEquals(new double[]{6, 12}, out, 1e-9);
    }

    @Test
    public void newtonsToKgfDividesByStandardGravity() throws Exception {
        double[] out = new double[1];
        call("CalibrationByPoint", function(SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_2POINT_NEWTONS_TO_KGF, 1, 0),
                out, new double[]{19.6133}, 1, new double[]{0});
        assertArrayEquals(new double[]{2.0}, out, 1e-9);
    }

    @Test
    public void linearFunctionCyclesThePerUnitZeroOffsets() throws Exception {
        ScSensorInfo info = new ScSensorInfo();
        List<CalibrationFunction> functions =
                Collections.singletonList(function(SENSOR_CAL_FUNCS.CAL_FUNC_POLYNOMIAL_1, 2, 1));
        double[] out = new double[3];
        call("CalibrationByFunctions", 0, info, functions, 0, out, new double[]{1, 1, 1}, 3, 2,
                new double[]{10, 20});
        assertArrayEquals(new double[]{13, 23, 13}, out, 1e-9);
    }

    @Test
    public void codeDefinedConversionOfOrdinal61DividesByTen() throws Exception {
        ScSensorInfo info = new ScSensorInfo();
        info.uid_code = SENSOR_ID_CODE.values()[61];
        double[] out = new double[2];
        call("CalibrationByCodeDefine", info, out, new double[]{25, -3}, 2, 1, new double[]{0}, 0.1f);
        assertArrayEquals(new double[]{2.5, -0.3}, out, 1e-9);
    }
}
