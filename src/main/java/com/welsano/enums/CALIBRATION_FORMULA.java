package com.welsano.enums;

/**
 * Calibration kind stored in a sensor EEPROM (mValue is the stored code). Formula kinds have codes
 * above CAL_FORMULA_INDEX.
 */
public enum CALIBRATION_FORMULA {
    CAL_NONE(0),
    CAL_2POINT(2),
    CAL_ZMD_3_PN_A_D(3),
    CAL_FORMULA_INDEX(100),
    CAL_FORMULA_LINEAR(101),
    CAL_FORMULA_QUAD(102),
    CAL_FORMULA_POWER(103);

    public final int mValue;

    CALIBRATION_FORMULA(int value) {
        mValue = value;
    }
}
