package com.welsano.data;

import com.welsano.enums.CALIBRATION_FORMULA;

import java.nio.ByteBuffer;

/**
 * The ZMDB record of a sensor EEPROM: zero level and the gain and offset on either side of it,
 * once for the ZMD (bridge) input and once for the analog input. Read from the buffer's position
 * in the buffer's byte order:
 * <pre>
 * +0  u8        factory calibration type (CALIBRATION_FORMULA code)
 * +1  u8        user calibration type
 * +2  2 bytes   reserved
 * +4  float[10] factory: Zmd zero level, positive gain, positive offset, negative gain,
 *               negative offset, then the same five for Ai
 * +44 float[10] user, in the same order
 * </pre>
 */
public class Calibration_EEPROM_ZMDB {
    public CALIBRATION_FORMULA m_calctype_factory;
    public CALIBRATION_FORMULA m_calctype_user;

    public float m_Zmdzerolevel;
    public float m_Zmdpositivegain;
    public float m_Zmdpositiveoffset;
    public float m_Zmdnegativegain;
    public float m_Zmdnegativeoffset;
    public float m_Aizerolevel;
    public float m_Aipositivegain;
    public float m_Aipositiveoffset;
    public float m_Ainegativegain;
    public float m_Ainegativeoffset;

    public float m_Zmdzerolevel_user;
    public float m_Zmdpositivegain_user;
    public float m_Zmdpositiveoffset_user;
    public float m_Zmdnegativegain_user;
    public float m_Zmdnegativeoffset_user;
    public float m_Aizerolevel_user;
    public float m_Aipositivegain_user;
    public float m_Aipositiveoffset_user;
    public float m_Ainegativegain_user;
    public float m_Ainegativeoffset_user;

    public void DeserializeData(ByteBuffer buffer) {
        m_calctype_factory = Calibration_EEPROM.readFormula(buffer);
        m_calctype_user = Calibration_EEPROM.readFormula(buffer);
        buffer.getShort();

        m_Zmdzerolevel = buffer.getFloat();
        m_Zmdpositivegain = buffer.getFloat();
        m_Zmdpositiveoffset = buffer.getFloat();
        m_Zmdnegativegain = buffer.getFloat();
        m_Zmdnegativeoffset = buffer.getFloat();
        m_Aizerolevel = buffer.getFloat();
        m_Aipositivegain = buffer.getFloat();
        m_Aipositiveoffset = buffer.getFloat();
        m_Ainegativegain = buffer.getFloat();
        m_Ainegativeoffset = buffer.getFloat();

        m_Zmdzerolevel_user = buffer.getFloat();
        m_Zmdpositivegain_user = buffer.getFloat();
        m_Zmdpositiveoffset_user = buffer.getFloat();
        m_Zmdnegativegain_user = buffer.getFloat();
        m_Zmdnegativeoffset_user = buffer.getFloat();
        m_Aizerolevel_user = buffer.getFloat();
        m_Aipositivegain_user = buffer.getFloat();
        m_Aipositiveoffset_user = buffer.getFloat();
        m_Ainegativegain_user = buffer.getFloat();
        m_Ainegativeoffset_user = buffer.getFloat();
    }

    /** True when the user type byte names a calibration, so the user values apply. */
    public boolean hasUserCalibration() {
        return m_calctype_user != CALIBRATION_FORMULA.CAL_NONE;
    }
}
