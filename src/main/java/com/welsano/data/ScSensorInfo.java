package com.welsano.data;

import com.welsano.enums.CALIBRATION_TYPE;
import com.welsano.enums.I2C_CLK_SPEED;
import com.welsano.enums.I2C_PROTOCOL_TYPE;
import com.welsano.enums.SCC_DATA_TYPE;
import com.welsano.enums.SENSOR_ID_CODE;
import com.welsano.enums.SENSOR_TYPE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description of one sensor: how it is read (SCCAccess), its units and ranges (BasicInfo) and how
 * raw values are converted (CalibrationInfo). The catalog holds one per sensor type, and each
 * detected sensor gets its own copy, since settings and calibration change per channel.
 */
public class ScSensorInfo {

    /** Which calibration layout was found in a Z-type sensor's EEPROM. */
    public enum EEPROM_TYPE {
        NORMAL,
        FORMULA,
        ZMDB
    }

    /** The I2C access used to read the sensor. */
    public static class SccAccessInfo {
        public int nsccAddress;
        public I2C_PROTOCOL_TYPE nsccAccessType;
        public I2C_CLK_SPEED nsccSpeed;
        /** Bytes read per value. */
        public int nsccReadbyteNum;
        public SCC_DATA_TYPE nsccDataType;
        public SENSOR_TYPE nsensorType;
        public boolean isSigned;
        /** One entry per unit the sensor reports. */
        public List<UnitAccess> unitAccessList = new ArrayList<UnitAccess>();
    }

    public static class RangeInfo {
        public String description;
        /** Lowest value the range shows. */
        public double min;
        /** Decimal places shown. */
        public int digit;
        /** Index into CalibrationInfo.calFuncList of the function this range uses. */
        public int cal_func_index;
        /** Sensor-specific setting of the range, changed from the setup dialog. */
        public int controloption;
    }

    public static class UnitInfo {
        public String unit_subname;
        /** Units with the same value share one range choice. */
        public int rangeListIndex;
        public int uRangeSelectedIndex;
        public List<RangeInfo> Ranges = new ArrayList<RangeInfo>();
    }

    public static class SensorBasicInfo {
        public String fullname;
        public List<UnitInfo> UnitList = new ArrayList<UnitInfo>();
    }

    public static class SensorCalibrationInfo {
        public CALIBRATION_TYPE ncalibrationType;
        public List<CalibrationFunction> calFuncList = new ArrayList<CalibrationFunction>();
        /** Per-unit value subtracted by a zero set. */
        public double[] ZeroOffset = new double[8];
        /** The flags below are shown as buttons when above 0. */
        public int isUserCalibration;
        public int isZeroSet;
        public int isSetting;
        public int isSpecialFucntion;
        public int isGaugeView;
        /** Reference values a user calibrates a non-SMBL sensor against, one per point. */
        public double[] userCalibrationPoints = new double[0];
    }

    /** Address of K-type modules, which keep their calibration points in their own flash. */
    private static final int KTYPE_MODULE_ADDRESS = 0x71;
    private static final int INTERNAL_CALIBRATION_POINTS = 8;

    public String uid;
    public SENSOR_ID_CODE uid_code;
    public SccAccessInfo SCCAccess = new SccAccessInfo();
    public SensorBasicInfo BasicInfo = new SensorBasicInfo();
    public SensorCalibrationInfo CalibrationInfo = new SensorCalibrationInfo();
    public EEPROM_TYPE eeprom_type;
    /** Set when the K-type ID read back as zero, so the ID has to be written again. */
    public boolean KTypeIdZero;
    public boolean mPhotogateOpt_Velocity_User_IsValidThisData;

    private final double[] mInternalRaw = new double[INTERNAL_CALIBRATION_POINTS];
    private final double[] mInternalReference = new double[INTERNAL_CALIBRATION_POINTS];
    private final boolean[] mInternalSet = new boolean[INTERNAL_CALIBRATION_POINTS];
    private double mInternalGain = 1.0;
    private double mInternalOffset = 0.0;

    public ScSensorInfo() {
    }

    /**
     * A copy of a catalog entry for a detected sensor. Everything a channel may change is copied;
     * the read setup (unitAccessList entries) is shared.
     */
    public ScSensorInfo(ScSensorInfo src, boolean ktypeIdZero) {
        uid = src.uid;
        uid_code = src.uid_code;

        SCCAccess.nsccAddress = src.SCCAccess.nsccAddress;
        SCCAccess.nsccAccessType = src.SCCAccess.nsccAccessType;
        SCCAccess.nsccSpeed = src.SCCAccess.nsccSpeed;
        SCCAccess.nsccReadbyteNum = src.SCCAccess.nsccReadbyteNum;
        SCCAccess.nsccDataType = src.SCCAccess.nsccDataType;
        SCCAccess.nsensorType = src.SCCAccess.nsensorType;
        SCCAccess.isSigned = src.SCCAccess.isSigned;
        SCCAccess.unitAccessList.addAll(src.SCCAccess.unitAccessList);

        BasicInfo.fullname = src.BasicInfo.fullname;
        for (UnitInfo unit : src.BasicInfo.UnitList) {
            UnitInfo u = new UnitInfo();
            u.unit_subname = unit.unit_subname;
            u.rangeListIndex = unit.rangeListIndex;
            u.uRangeSelectedIndex = unit.uRangeSelectedIndex;
            for (RangeInfo range : unit.Ranges) {
                RangeInfo r = new RangeInfo();
                r.description = range.description;
                r.min = range.min;
                r.digit = range.digit;
                r.cal_func_index = range.cal_func_index;
                r.controloption = range.controloption;
                u.Ranges.add(r);
            }
            BasicInfo.UnitList.add(u);
        }

        CalibrationInfo.ncalibrationType = src.CalibrationInfo.ncalibrationType;
        for (CalibrationFunction function : src.CalibrationInfo.calFuncList) {
            CalibrationFunction f = new CalibrationFunction();
            CalibrationFunction.copy(function, f);
            CalibrationInfo.calFuncList.add(f);
        }
        CalibrationInfo.ZeroOffset = src.CalibrationInfo.ZeroOffset.clone();
        CalibrationInfo.isUserCalibration = src.CalibrationInfo.isUserCalibration;
        CalibrationInfo.isZeroSet = src.CalibrationInfo.isZeroSet;
        CalibrationInfo.isSetting = src.CalibrationInfo.isSetting;
        CalibrationInfo.isSpecialFucntion = src.CalibrationInfo.isSpecialFucntion;
        CalibrationInfo.isGaugeView = src.CalibrationInfo.isGaugeView;
        CalibrationInfo.userCalibrationPoints = src.CalibrationInfo.userCalibrationPoints;

        eeprom_type = src.eeprom_type;
        KTypeIdZero = ktypeIdZero;
    }

    /** A K-type module, whose calibration points are read from and written to its flash. */
    public boolean isSMBLSensor() {
        return SCCAccess.nsccAddress == KTYPE_MODULE_ADDRESS;
    }

    public boolean isPhotoGateSensor() {
        String name = uid_code.name();
        return name.contains("PHOTOGATE") || name.contains("PHOTO_GATE");
    }

    /** A sensor other than a K-type module that lists reference values for a user calibration. */
    public boolean isUserCalibrableMBLSensor() {
        return !isSMBLSensor() && getUserCalibrableMBLSensorParams().length > 0;
    }

    public double[] getUserCalibrableMBLSensorParams() {
        return CalibrationInfo.userCalibrationPoints;
    }

    /**
     * Stores calibration point numPoint: the value shown now should read referenceValue. While a
     * calibration is active the shown value is already converted, so it is turned back into the
     * raw value first. The conversion is then refitted over all stored points: one point shifts
     * the values, two or more give the least-squares line.
     */
    public void setInternalCalibration(int numPoint, double referenceValue, double shownValue) {
        mInternalRaw[numPoint] = (shownValue - mInternalOffset) / mInternalGain;
        mInternalReference[numPoint] = referenceValue;
        mInternalSet[numPoint] = true;

        int n = 0;
        double sx = 0, sy = 0, sxx = 0, sxy = 0;
        for (int i = 0; i < INTERNAL_CALIBRATION_POINTS; i++) {
            if (mInternalSet[i]) {
                n++;
                sx += mInternalRaw[i];
                sy += mInternalReference[i];
                sxx += mInternalRaw[i] * mInternalRaw[i];
                sxy += mInternalRaw[i] * mInternalReference[i];
            }
        }
        double denominator = n * sxx - sx * sx;
        // One point, or points at the same raw value, only shift the values.
        mInternalGain = (0 == denominator) ? 1.0 : (n * sxy - sx * sy) / denominator;
        mInternalOffset = (sy - mInternalGain * sx) / n;
    }

    public void resetInternalCalibration() {
        Arrays.fill(mInternalSet, false);
        mInternalGain = 1.0;
        mInternalOffset = 0.0;
    }

    /** True once a calibration point has been stored. */
    public boolean getInternalCalibrationStatus() {
        for (boolean set : mInternalSet) {
            if (set) {
                return true;
            }
        }
        return false;
    }

    /** Converts a raw value with the stored calibration. */
    public double setDoCalibrationForInternal(double value) {
        return mInternalGain * value + mInternalOffset;
    }
}
