package com.welsano.data;

import com.welsano.enums.CALIBRATION_FORMULA;

import java.nio.ByteBuffer;

/**
 * The formula record of a sensor EEPROM: coefficients of the function named by the type byte.
 * Read from the buffer's position in the buffer's byte order:
 * <pre>
 * +0  u8        factory calibration type (CALIBRATION_FORMULA code)
 * +1  u8        user calibration type
 * +2  2 bytes   reserved
 * +4  float[8]  factory coefficients
 * +36 float[8]  user coefficients
 * </pre>
 */
public class Calibration_EEPROM_FORMULA {
    public static final int COEFFICIENT_COUNT = 8;

    public CALIBRATION_FORMULA m_calctype_factory;
    public CALIBRATION_FORMULA m_calctype_user;
    public float[] m_cal_formula_factory = new float[COEFFICIENT_COUNT];
    public float[] m_cal_formula_user = new float[COEFFICIENT_COUNT];

    public void DeserializeData(ByteBuffer buffer) {
        m_calctype_factory = Calibration_EEPROM.readFormula(buffer);
        m_calctype_user = Calibration_EEPROM.readFormula(buffer);
        buffer.getShort();
        for (int i = 0; i < COEFFICIENT_COUNT; i++) m_cal_formula_factory[i] = buffer.getFloat();
        for (int i = 0; i < COEFFICIENT_COUNT; i++) m_cal_formula_user[i] = buffer.getFloat();
    }

    /** True when the user type byte names a calibration, so the user coefficients apply. */
    public boolean hasUserCalibration() {
        return m_calctype_user != CALIBRATION_FORMULA.CAL_NONE;
    }
}
