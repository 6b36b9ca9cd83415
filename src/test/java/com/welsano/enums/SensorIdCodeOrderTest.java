/*
 * Pins each listed ordinal to its SENSOR_ID_CODE constant, so inserting or reordering constants
 * before any of them fails here. It also checks that module type 3, counted from
 * CAL_FUNC_KTYPE_1POINT, lands on CAL_FUNC_KTYPE_3POINT.
 */
package com.welsano.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** SMBLInterface switches on ordinal() numbers; each number must land on the sensor its branch handles. */
public class SensorIdCodeOrderTest {

    @Test
    public void ordinalsMatchTheSwitchCases() {
        Object[][] cases = {
                {2, SENSOR_ID_CODE.SMBL_KTYPE_MOTION_B}, {3, SENSOR_ID_CODE.SMBL_KTYPE_MOTION_B_PENDULUM},
                {9, SENSOR_ID_CODE.SMBL_TRIAXIALACCELERATION}, {18, SENSOR_ID_CODE.SMBL_LIGHT},
                {19, SENSOR_ID_CODE.SMBL_LIGHT_EEPROM}, {21, SENSOR_ID_CODE.SMBL_BAROMETER},
                {22, SENSOR_ID_CODE.SMBL_COLOR}, {47, SENSOR_ID_CODE.SMBL_KTYPE_WEATHER},
                {54, SENSOR_ID_CODE.SMBL_PHOTOGATE_DIGITAL}, {72, SENSOR_ID_CODE.SMBL_GEOMEGNETIC_3110_INNER},
                {73, SENSOR_ID_CODE.SMBL_KTYPE_WHEATHER_RAINGAUGE}, {100, SENSOR_ID_CODE.MBL_PG_023},
                {102, SENSOR_ID_CODE.MBL_DISTANCE_025}, {110, SENSOR_ID_CODE.MBL_ILLUMINATION_033},
                {112, SENSOR_ID_CODE.MBL_GALVANOMETER_035}, {152, SENSOR_ID_CODE.MBL_PRESSURE_099},
                {159, SENSOR_ID_CODE.WIRELESS_MOTION_106}, {175, SENSOR_ID_CODE.WIRELESS_PHOTO_GATE_120},
        };
        for (Object[] c : cases) {
            // The constant's name is the failure message, so a shift shows which entry moved.
            assertEquals(c[1].toString(), c[0], ((SENSOR_ID_CODE) c[1]).ordinal());
        }
        // K-type module types 1..7 index values() from CAL_FUNC_KTYPE_1POINT
        int base = SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_1POINT.ordinal();
        // Type t maps to index t − 1 + base, so type 1 is the base itself.
        assertEquals(SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_3POINT, SENSOR_CAL_FUNCS.values()[3 - 1 + base]);
    }
}
