/*
 * Checks three ScSensorInfo behaviours. The copy constructor with true copies units, ranges,
 * calibration functions and zero offsets deeply and sets KTypeIdZero. The SCC address decides
 * between the SMBL and user-calibrable MBL checks. Internal calibration builds a one-point and
 * then a two-point correction on raw values and can be reset.
 */
package com.welsano.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScSensorInfoTest {

    /**
     * A minimal entry with one unit, one range and one calibration function, so the copy has
     * nested objects to duplicate.
     */
    private static ScSensorInfo catalogEntry() {
        ScSensorInfo info = new ScSensorInfo();
        ScSensorInfo.UnitInfo unit = new ScSensorInfo.UnitInfo();
        unit.Ranges.add(new ScSensorInfo.RangeInfo());
        info.BasicInfo.UnitList.add(unit);
        CalibrationFunction function = new CalibrationFunction();
        function.FunctionParams[0] = 2;
        info.CalibrationInfo.calFuncList.add(function);
        return info;
    }

    @Test
    public void detectedCopyChangesLeaveTheCatalogEntryAlone() {
        ScSensorInfo catalog = catalogEntry();
        ScSensorInfo detected = new ScSensorInfo(catalog, true);

        // Every level is changed: the unit, its range, the function's parameters, its
        // two-dimensional user table and the zero offset array.
        detected.BasicInfo.UnitList.get(0).uRangeSelectedIndex = 1;
        detected.BasicInfo.UnitList.get(0).Ranges.get(0).controloption = 7;
        detected.CalibrationInfo.calFuncList.get(0).FunctionParams[0] = 5;
        detected.CalibrationInfo.calFuncList.get(0).ktype_coefficients_user[0][0] = 1;
        detected.CalibrationInfo.ZeroOffset[0] = 3;

        assertTrue(detected.KTypeIdZero);
        assertEquals(0, catalog.BasicInfo.UnitList.get(0).uRangeSelectedIndex);
        assertEquals(0, catalog.BasicInfo.UnitList.get(0).Ranges.get(0).controloption);
        assertEquals(2, catalog.CalibrationInfo.calFuncList.get(0).FunctionParams[0], 0);
        assertEquals(0, catalog.CalibrationInfo.calFuncList.get(0).ktype_coefficients_user[0][0], 0);
        assertEquals(0, catalog.CalibrationInfo.ZeroOffset[0], 0);
    }

    @Test
    public void onlyKTypeModulesAreSmblSensors() {
        ScSensorInfo info = catalogEntry();
        // Both cases have three user points set, so the 0x71 result differs from the 0x44 one on
        // the address alone.
        info.CalibrationInfo.userCalibrationPoints = new double[]{4, 7, 10};
        info.SCCAccess.nsccAddress = 0x71;
        assertTrue(info.isSMBLSensor());
        assertFalse(info.isUserCalibrableMBLSensor());
        info.SCCAccess.nsccAddress = 0x44;
        assertTrue(info.isUserCalibrableMBLSensor());
    }

    @Test
    public void internalCalibrationFitsTheStoredPoints() {
        ScSensorInfo info = catalogEntry();
        assertFalse(info.getInternalCalibrationStatus());

        // One point shifts: raw 1.0 should read 0.
        info.setInternalCalibration(0, 0.0, 1.0);
        assertTrue(info.getInternalCalibrationStatus());
        // With raw 1 reading 0 the shift is −1, so 3 reads 2.
        assertEquals(2.0, info.setDoCalibrationForInternal(3.0), 1e-9);

        // The second point is taken while the shift is active: shown 4.0 is raw 5.0, which
        // should read 8. The line through (1, 0) and (5, 8) is 2x - 2.
        info.setInternalCalibration(1, 8.0, 4.0);
        assertEquals(4.0, info.setDoCalibrationForInternal(3.0), 1e-9);

        info.resetInternalCalibration();
        assertFalse(info.getInternalCalibrationStatus());
        // After reset, raw values pass through unchanged.
        assertEquals(3.0, info.setDoCalibrationForInternal(3.0), 0);
    }
}
