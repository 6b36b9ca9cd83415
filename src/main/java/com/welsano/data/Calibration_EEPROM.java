package com.welsano.data;

import com.welsano.enums.CALIBRATION_FORMULA;

import java.nio.ByteBuffer;

/**
 * The point calibration record of a sensor EEPROM (the NORMAL layout). The record is read from the
 * buffer's position in the buffer's byte order:
 * <pre>
 * +0  u8        factory calibration type (CALIBRATION_FORMULA code)
 * +1  u8        user calibration type
 * +2  2 bytes   reserved
 * +4  int32[2]  factory ADC readings
 * +12 float[2]  factory values at those readings
 * +20 int32[2]  user ADC readings
 * +28 float[2]  user values at those readings
 * </pre>
 * An unknown type code (0xFF in an erased EEPROM) reads as CAL_NONE.
 */
public class Calibration_EEPROM {
    public static final int POINT_COUNT = 2;

    public CALIBRATION_FORMULA m_calctype_factory;
    public CALIBRATION_FORMULA m_calctype_user;
    public int[] m_cal_ad_data_factory = new int[POINT_COUNT];
    public float[] m_cal_point_factory = new float[POINT_COUNT];
    public int[] m_cal_ad_data_user = new int[POINT_COUNT];
    public float[] m_cal_point_user = new float[POINT_COUNT];

    public void DeserializeData(ByteBuffer buffer) {
        m_calctype_factory = readFormula(buffer);
        m_calctype_user = readFormula(buffer);
        buffer.getShort();
        for (int i = 0; i < POINT_COUNT; i++) m_cal_ad_data_factory[i] = buffer.getInt();
        for (int i = 0; i < POINT_COUNT; i++) m_cal_point_factory[i] = buffer.getFloat();
        for (int i = 0; i < POINT_COUNT; i++) m_cal_ad_data_user[i] = buffer.getInt();
        for (int i = 0; i < POINT_COUNT; i++) m_cal_point_user[i] = buffer.getFloat();
    }

    /** Reads one type byte. Codes that name no CALIBRATION_FORMULA give CAL_NONE. */
    static CALIBRATION_FORMULA readFormula(ByteBuffer buffer) {
        int code = buffer.get() & 0xFF;
        for (CALIBRATION_FORMULA formula : CALIBRATION_FORMULA.values()) {
            if (formula.mValue == code) {
                return formula;
            }
        }
        return CALIBRATION_FORMULA.CAL_NONE;
    }
}
