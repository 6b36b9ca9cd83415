/*
 * Checks how the three calibration record types read a little-endian EEPROM image: a factory and a
 * user formula byte, then data specific to the type. Each test fills the data with distinct values
 * to pin down its order, and also checks that erased 0xFF type bytes read as CAL_NONE and that
 * hasUserCalibration follows the user type byte rather than the data.
 */
package com.welsano.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welsano.enums.CALIBRATION_FORMULA;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class CalibrationEepromTest {

    /** A 128-byte little-endian image with the two type bytes set, positioned after them. */
    private static ByteBuffer image(int factoryType, int userType) {
        ByteBuffer buffer = ByteBuffer.allocate(128).order(ByteOrder.LITTLE_ENDIAN);
        // Two zero bytes follow the type bytes, so the record data starts at offset 4.
        buffer.put((byte) factoryType).put((byte) userType).putShort((short) 0);
        return buffer;
    }

    private static ByteBuffer rewind(ByteBuffer buffer) {
        // Only the position moves back, and the limit stays at 128, so the reader sees the whole
        // image, unwritten tail included.
        buffer.position(0);
        return buffer;
    }

    @Test
    public void pointRecordGivesBothPointTables() {
        ByteBuffer buffer = image(CALIBRATION_FORMULA.CAL_2POINT.mValue, CALIBRATION_FORMULA.CAL_NONE.mValue);
        // Layout under test: two factory AD ints (100, 900), two factory point floats (0, 50),
        // then the user AD ints (110, 910).
        buffer.putInt(100).putInt(900).putFloat(0f).putFloat(50f).putInt(110).putInt(910);

        Calibration_EEPROM record = new Calibration_EEPROM();
        record.DeserializeData(rewind(buffer));

        assertEquals(CALIBRATION_FORMULA.CAL_2POINT, record.m_calctype_factory);
        assertEquals(CALIBRATION_FORMULA.CAL_NONE, record.m_calctype_user);
        assertEquals(900, record.m_cal_ad_data_factory[1]);
        assertEquals(50f, record.m_cal_point_factory[1], 0f);
        assertEquals(110, record.m_cal_ad_data_user[0]);
    }

    @Test
    public void erasedTypeBytesReadAsNoCalibration() {
        Calibration_EEPROM_FORMULA record = new Calibration_EEPROM_FORMULA();
        record.DeserializeData(rewind(image(0xFF, 0xFF)));
        assertEquals(CALIBRATION_FORMULA.CAL_NONE, record.m_calctype_factory);
        assertFalse(record.hasUserCalibration());
    }

    @Test
    public void formulaRecordHoldsFactoryThenUserCoefficients() {
        ByteBuffer buffer = image(CALIBRATION_FORMULA.CAL_FORMULA_QUAD.mValue, CALIBRATION_FORMULA.CAL_FORMULA_QUAD.mValue);
        for (int i = 0; i < 16; i++) {
            // Float i goes into slot i, so each asserted value is its own index: factory
            // coefficients fill slots 0 to 7 and user ones fill 8 to 15.
            buffer.putFloat(i);
        }
        Calibration_EEPROM_FORMULA record = new Calibration_EEPROM_FORMULA();
        record.DeserializeData(rewind(buffer));

        assertTrue(record.hasUserCalibration());
        assertEquals(7f, record.m_cal_formula_factory[7], 0f);
        assertEquals(8f, record.m_cal_formula_user[0], 0f);
    }

    @Test
    public void zmdbRecordHoldsZmdThenAiValues() {
        ByteBuffer buffer = image(CALIBRATION_FORMULA.CAL_ZMD_3_PN_A_D.mValue, CALIBRATION_FORMULA.CAL_NONE.mValue);
        for (int i = 0; i < 20; i++) {
            buffer.putFloat(i);
        }
        Calibration_EEPROM_ZMDB record = new Calibration_EEPROM_ZMDB();
        // Twenty floats, ten factory values then ten user values, so the user zero level is slot
        // 10 and the user negative offset is slot 19.
        record.DeserializeData(rewind(buffer));

        assertEquals(CALIBRATION_FORMULA.CAL_ZMD_3_PN_A_D, record.m_calctype_factory);
        // The user floats are nonzero, yet CAL_NONE in the user type byte still means no user
        // calibration.
        assertFalse(record.hasUserCalibration());
        assertEquals(0f, record.m_Zmdzerolevel, 0f);
        assertEquals(5f, record.m_Aizerolevel, 0f);
        assertEquals(9f, record.m_Ainegativeoffset, 0f);
        assertEquals(10f, record.m_Zmdzerolevel_user, 0f);
        assertEquals(19f, record.m_Ainegativeoffset_user, 0f);
    }
}
