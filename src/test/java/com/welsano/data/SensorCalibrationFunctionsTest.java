/*
 * Calls SMBLInterface's private calibration methods through reflection and checks them on small
 * hand-worked inputs. The cases cover point functions, a linear function with zero offsets,
 * code-defined scaling, geomagnetic values, rain-gauge rates and inner air temperature. Each call
 * fills a caller-supplied output array from raw inputs, a count and a zero-offset array.
 */
package com.welsano.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.welsano.SMBLInterface;
import com.welsano.enums.CALIBRATION_TYPE;
import com.welsano.enums.SCC_DATA_TYPE;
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
        // Takes the first declared method of that name, private ones included, so the name must
        // pick out a single method; arguments are boxed and must fit its parameters.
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
        // Only the leading parameters are set, and the rest keep the defaults of a new
        // CalibrationFunction.
        System.arraycopy(params, 0, f.FunctionParams, 0, params.length);
        return f;
    }

    @Test
    public void threePointSwitchesLineAboveTheBreakPoint() throws Exception {
        double[] out = new double[2];
        call("CalibrationByPoint", function(SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_3POINT, 2, 0, 1, 10, 5, 0),
                out, new double[]{3, 7}, 2, new double[]{0});
        // 3 follows the first line, 2·3 + 0 = 6, while 7 lies above the break point and gives 12
        // rather than the first line's 14.
        assertArrayEquals(new double[]{6, 12}, out, 1e-9);
    }

    @Test
    public void newtonsToKgfDividesByStandardGravity() throws Exception {
        double[] out = new double[1];
        call("CalibrationByPoint", function(SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_2POINT_NEWTONS_TO_KGF, 1, 0),
                out, new double[]{19.6133}, 1, new double[]{0});
        // 19.6133 N divided by standard gravity, 9.80665, is 2 kgf.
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
        // Each raw 1 becomes 2·1 + 1 = 3, plus offset 10 or 20 in turn, and the third value reuses
        // the first offset, giving 13.
        assertArrayEquals(new double[]{13, 23, 13}, out, 1e-9);
    }

    @Test
    public void codeDefinedConversionOfOrdinal61DividesByTen() throws Exception {
        ScSensorInfo info = new ScSensorInfo();
        info.uid_code = SENSOR_ID_CODE.values()[61];
        double[] out = new double[2];
        call("CalibrationByCodeDefine", info, out, new double[]{25, -3}, 2, 1, new double[]{0}, 0.1f);
        // Negative inputs scale the same way, −3 to −0.3.
        assertArrayEquals(new double[]{2.5, -0.3}, out, 1e-9);
    }

    @Test
    public void geomagneticHeadingComesFromTheYAndXComponents() throws Exception {
        double[] out = new double[4];
        call("CalibrationByFunctions", 0, new ScSensorInfo(),
                Collections.singletonList(function(SENSOR_CAL_FUNCS.CAL_FUNC_GEOMEGNETIC_3110)), 0, out,
                new double[]{500, 0, 300, 0}, 4, 4, new double[4]);
        // 500 and 300 come out as 50 and 30, and the fourth output, 180, is computed from the
        // components, since its raw value is 0.
        assertArrayEquals(new double[]{50, 0, 30, 180}, out, 1e-9);
    }

    @Test
    public void rainGaugeGivesThreeValuesPerSampleAndClampsToTheLastFilledRow() throws Exception {
        ScSensorInfo info = new ScSensorInfo();
        info.uid_code = SENSOR_ID_CODE.SMBL_KTYPE_WHEATHER_RAINGAUGE;
        CalibrationFunction table = new CalibrationFunction();
        table.ktype_coefficients_factory[0] = new double[]{100, 36};
        table.ktype_coefficients_factory[1] = new double[]{50, 36};
        table.ktype_coefficients_factory[2] = new double[]{10, 36};
        info.CalibrationInfo.calFuncList.add(table);
        // 5 s per count is below the last row's 10 s, whose rate is 36 * 10 / 3600 = 0.1
        assertEquals(0.1 * Math.PI / 10, (double) call("SensorCalibrationccPerTime", info, 5.0, 1), 1e-9);
        // Two samples at three values each fill six outputs, which is the count the call returns.
        assertEquals(6, call("CalibrationByCodeDefine", info, new double[6], new double[]{1, 1}, 2, 3,
                new double[]{0}, 0.1f));
    }

    @Test
    public void innerAirTemperatureWithTheSignFlagIsNegative() throws Exception {
        ScSensorInfo info = new ScSensorInfo();
        info.uid_code = SENSOR_ID_CODE.SMBL_AIRTEMPERATURE_INNER;
        info.SCCAccess.nsccDataType = SCC_DATA_TYPE.SC_DTYPE_AIRTEMP_INNER;
        info.CalibrationInfo.ncalibrationType = CALIBRATION_TYPE.CAL_TYPE_FUNC_DEFINE;
        info.CalibrationInfo.calFuncList.add(function(SENSOR_CAL_FUNCS.CAL_FUNC_POLYNOMIAL_1, 1, 0));
        ScSensorInfo.UnitInfo unit = new ScSensorInfo.UnitInfo();
        unit.Ranges.add(new ScSensorInfo.RangeInfo());
        info.BasicInfo.UnitList.add(unit);
        double[] out = new double[2];
        call("SensorCalibrations", info, 0, new int[]{0x1FF0, 0x0190}, 2, out, 2, 0f);
        // 0x0190 is 400, sixteen times the expected 25, and 0x1FF0 must give the negative case,
        // −1.
        assertArrayEquals(new double[]{-1, 25}, out, 1e-9);
    }
}
