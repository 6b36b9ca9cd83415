package com.welsano;
import android.util.Log;
import com.welsano.data.ScSensorInfo;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Keeps per-channel photogate state between calls to SensorCalibrations, so the output for a
 * channel depends on the earlier calls made on the same instance.
 */
public class SMBLInterface {

    /**
     * Last accepted photogate sample for each channel. Its bit 31 must differ in the next sample
     * for that sample to pass.
     */
    private long mSMBLPhotogateLastData[];

    /**
     * Converts raw values by the data type of {@link ScSensorInfo#SCCAccess} and calibrates them
     * by {@link ScSensorInfo#CalibrationInfo}.
     *
     * @param info           {@link ScSensorInfo}
     * @param nChannel       channel index
     * @param nSrcData       raw value from {@link ScSensorInfo#SCCAccess}
     * @param nDataCount     raw value count
     * @param nDestData      (NOT NULL) calibrated value based on {@link ScSensorInfo#CalibrationInfo} and raw value
     * @param sampleRateInMs passed to the code defined calibration
     * @return count of data of nDestData
     */
    private int SensorCalibrations(ScSensorInfo info, int nChannel, int[] nSrcData, int nDataCount, double[] nDestData, int nUnitType, float sampleRateInMs) {
        // A null info returns 0 without writing to nDestData.
        if( null == info )
            return 0;

        // The work buffer holds four doubles per raw value, which covers the largest expansion
        // below: U32_DIV_INT16 writes three per input, HDC1000 and the dust type write two, and
        // weather writes four per five inputs. A new array starts at 0.0 in every slot, and that
        // is what an unknown type or an absent weather field leaves behind. nDataCount must not
        // exceed nSrcData.length.
        double[] nFloatData = new double[(nDataCount*4)];
        // Count of converted values handed to the calibration
        int convertedCount = nDataCount;

        switch(info.SCCAccess.nsccDataType) {
            case SC_DTYPE_AIRTEMP_INNER: {
                int offset = 0;
                int count = 0;

                offset = 0;
                while (offset < nDataCount) {
                    int tmpValue = nSrcData[offset++];
                    // Only the low 16 bits of each raw value are used. The upper byte gives the
                    // 0x10 flag and four high bits, and the lower byte gives the rest in steps of
                    // 1/16. Example: first 0x01 and second 0x90 give 1*16 + 144/16 = 25.0. With
                    // the flag set, the same magnitude is subtracted from 256 instead.
                    int first = (tmpValue >> 8) & 0xFF;
                    int second = (tmpValue >> 0) & 0xFF;

                    double temp;
                    if ( 0 != (first&0x10) ) {
                        temp = (256 - ((first&0x0F)*16 +(second/16.0)));
                    }else {
                        temp = (first&0x0F)*16 + second/16.0;
                    }
                    nFloatData[count++] = temp;
                }
                nDataCount = count;
                convertedCount = nDataCount;

                break;
            }
            case SC_DTYPE_HUMIDITY_INNER:
                for (int i =0 ; i< nDataCount; i++) {
                    // Scaled over the full 14-bit span: raw 8192 gives 8192/16384*100 = 50.0.
                    double tmpValue = nSrcData[i] & 0b11_1111_1111_1111; // 14bits : Raw data = (Converted data) x 2^14/100
                    tmpValue = tmpValue/16384*100;
                    if (100 < tmpValue)
                    {
                        tmpValue = 100;
                    }
                    nFloatData[i] = tmpValue;
                }
                break;
            case SC_DTYPE_LIGHT_INNER:
                for (int i = 0; i < nDataCount; i++)
                {
                    int nExponent = (nSrcData[i] >> 12) & 0xf;
                    // The exponent is bits 12 to 15. Bits 8 to 11 become the upper nibble of the
                    // significand and bits 0 to 3 the lower nibble; bits 4 to 7 of the raw value
                    // are not used. Example: raw 0x2103 gives exponent 2 and significand 0x13
                    // (19), so 4 * 19 * 0.045 = 3.42.
                    int nSignificand = (nSrcData[i] >> 4) & 0xf0;
                    nSignificand = nSignificand | (nSrcData[i] & 0xf);
                    nFloatData[i] = Math.pow(2, nExponent) * nSignificand * 0.045;
                }
                break;
            case SC_DTYPE_SMBL_ZMD_UINT14:
                for( int i = 0; i < nDataCount; i ++ ) {

                    // Bits above bit 13 are dropped, so values range from 0 to 16383.
                    int nOverallValue = nSrcData[i] & 0b11_1111_1111_1111; // 14bits

                    nFloatData[i] = nOverallValue;
                }
                break;
            case SC_DTYPE_INT32_DIGITAL_PHOTOGATE:
                {
                    int convDataCount = 0;
                    // When unit 0 has a nonzero range selected, the photogate stream is filtered
                    // and can shrink, even to zero values. With range 0 every raw value passes
                    // through as a signed int and the count does not change.
                    if ( info.BasicInfo.UnitList.get(0).uRangeSelectedIndex != 0 ) {
                        for (int i = 0; i < nDataCount; i++) {
                            // Bit 31 of each sample is compared with bit 31 of the last sample
                            // kept for this channel, and only a change of that bit lets a sample
                            // through, so a run of samples with the same bit keeps just its first.
                            // The stored value is a long holding the sign-extended int, so masking
                            // with 0x80000000L still tests bit 31. mSMBLPhotogateLastData must
                            // already have an entry at nChannel, and its contents carry over from
                            // earlier calls.
                            boolean b1 = (0 != (mSMBLPhotogateLastData[nChannel] & 0x80000000L));
                            boolean b2 = ((nSrcData[i] & 0x80000000) != 0);
                            if (b1 != b2) {
                                int value = nSrcData[i] & 0x7FFFFFFF;
                                // A sample whose low 31 bits are below 20 is dropped and does not
                                // become the new last sample, so the next sample is still compared
                                // against the older state.
                                if (20 <= value) {
                                    mSMBLPhotogateLastData[nChannel] = nSrcData[i];
                                    nFloatData[convDataCount++] = value;
                                }
                            }
                        }
                        // Both counts follow the filtered length, so calibration only sees the
                        // values that passed.
                        nDataCount = convDataCount;
                        convertedCount = nDataCount;
                    } else {
                        for (int i = 0; i < nDataCount; i++) {
                            nFloatData[i] = nSrcData[i];
                        }
                    }
                }
                break;
            case SC_DTYPE_UINT32_WEATHER: {
                if (0 != nDataCount % 5) {
                    // A length that is not a multiple of five is only logged, and conversion
                    // continues with the complete groups.
                    Log.e("Critical", "SC_DTYPE_INT32_WEATHER multiNum=" + nDataCount);
                }

                // Weather words come in groups of five, and a trailing partial group is logged
                // above and then ignored. Each complete group yields four values, so 10 words give
                // 2 groups and 8 outputs, and 12 words also give 8.
                int count = nDataCount / 5;
                for (int i = 0; i < count; i++) {
                    for (int j = 0; j < 5; j++) {
                        // Widened to long with a mask so the upper half is read as an unsigned
                        // 16-bit field index.
                        long tmpValue = nSrcData[i * 5 + j] & 0xFFFFFFFFL;

                        int idx = (int) ((tmpValue >> 16) & 0xFFFF);
                        int value = (int) (tmpValue & 0xFFFF);

                        // The field index in the upper half picks the output slot within the group
                        // of four, and the lower half is the value. Example: word 0x010000FA has
                        // index 256 and value 250 and is stored as 25.0 in slot 1. An index seen
                        // twice in one group overwrites the earlier value, a slot whose index
                        // never appears stays 0.0, and any other index is only logged.
                        switch (idx) {
                            case 0:
                                nFloatData[i * 4 + 0] = value / 10.0;
                                break;
                            case 256:
                                nFloatData[i * 4 + 1] = value / 10.0;
                                break;
                            case 512:
                                nFloatData[i * 4 + 2] = value;
                                break;
                            case 768:
                                nFloatData[i * 4 + 3] = value / 100.0;
                                break;
                            default:
                                Log.e("sk", "SC_DTYPE_UINT32_WEATHER ii=" + i + ", jj=" + j + ", idx=" + idx + ", value=" + value + ", tmpValue=" + Integer.toHexString((int) tmpValue));
                                break;
                        }
                    }
                }
                // Four values per complete group, so the result can be smaller than the input
                // count.
                nDataCount = count * 4;
                convertedCount = nDataCount;
                break;
            }
            case SC_DTYPE_UINT32_HUMIDITY_HDC1000: {
                int offset = 0;
                int count = 0;

                offset = 0;
                while (offset < nDataCount) {
                    int tmpValue = nSrcData[offset++];
                    int temperature = (tmpValue >> 16) & 0xFFFF;
                    int humidity = tmpValue & 0xFFFF;

                    // Each input gives humidity first, then temperature, the reverse of their
                    // order in the word, and both halves stay unsigned. Example: 0x12340056 gives
                    // 86.0 and then 4660.0.
                    nFloatData[count++] = (humidity & 0xffff);
                    nFloatData[count++] = (temperature & 0xffff);
                }
                // Only convertedCount doubles here, and nDataCount keeps the input count.
                convertedCount = count;

                break;
            }
            case SC_DTYPE_U32_DIV_INT16: {
                int offset = 0;
                int count = 0;

                offset = 0;
                while (offset < nDataCount) {
                    // Each word splits into its upper and lower 16-bit halves, each read as a
                    // signed short, followed by a fixed 0.0, so one input gives three outputs.
                    // Example: 0xFFFE0005 gives -2.0, 5.0 and 0.0.
                    short tmpValue = (short) (nSrcData[offset]>>16);
                    nFloatData[count++] = tmpValue;
                    tmpValue = (short) nSrcData[offset];
                    nFloatData[count++] = tmpValue;
                    nFloatData[count++] = 0.0;
                    offset++;
                }
                convertedCount = count;
            }
            break;
            case SC_DTYPE_U32_DIV_INT16_DUST: {
                int offset = 0;
                int count = 0;

                offset = 0;
                while (offset < nDataCount) {
                    int tmpData = nSrcData[offset];
                    // Same split as the type above, but two outputs per input and no padding
                    // value. The short casts make both halves signed, so 0x8000FFFF gives -32768.0
                    // and -1.0.
                    int high = tmpData >> 16;
                    int low = tmpData & 0xFFFF;

                    nFloatData[count++] = (short) high;
                    nFloatData[count++] = (short) low;
                    offset++;
                }
                convertedCount = count;

                break;
            }
            case SC_DTYPE_UINT8:
                for( int i = 0; i < nDataCount; i ++ ) {
                    nFloatData[i] = (nSrcData[i] & 0b1111_1111);
                }
                break;
            case SC_DTYPE_UINT16:
                for( int i = 0; i < nDataCount; i ++ ) {
                    nFloatData[i] = (nSrcData[i] & 0xFFFF);
                }
                break;
            case SC_DTYPE_INT8:
                for( int i = 0; i < nDataCount; i ++ ) {
                    // The byte cast keeps only the low eight bits, read as signed: 0xFF gives -1.0
                    // and 0x7F gives 127.0.
                    nFloatData[i] = (byte) nSrcData[i];
                }
                break;
            case SC_DTYPE_INT16:
                for( int i = 0; i < nDataCount; i ++ ) {
                    // The short cast keeps only the low 16 bits, read as signed: 0xFFFF gives
                    // -1.0.
                    nFloatData[i] = (short) nSrcData[i];
                }
                break;
            case SC_DTYPE_UINT16_BYTESWAP:
                for( int i = 0; i < nDataCount; i ++ ) {
                    // Swaps the two low bytes and discards everything above bit 15. Example:
                    // 0x1234 gives 0x3412 = 13330.
                    nFloatData[i] = (long) (((nSrcData[i] << 8 ) & 0xFF00) | ((nSrcData[i] >> 8) & 0xFF));
                }
                break;
            case SC_DTYPE_INT16_BYTESWAP:
                for( int i = 0; i < nDataCount; i ++ ) {
                    // Swaps the two low bytes and reads the result as signed: raw 0x00FF becomes
                    // 0xFF00, which is -256.
                    nFloatData[i] = (short) (((nSrcData[i] << 8 ) & 0xFF00) | ((nSrcData[i] >> 8) & 0xFF));
                }
                break;
            case SC_DTYPE_UINT10_BYTESWAP:
                for( int i = 0; i < nDataCount; i ++ ) {
                    // The upper raw byte becomes the low eight bits and only the two lowest bits
                    // of the lower raw byte become bits 8 and 9, giving 0 to 1023. Example: raw
                    // 0x2001 gives 0x100 | 0x20 = 288.
                    nFloatData[i] = (long) (((nSrcData[i] << 8 ) & 0x0300) | ((nSrcData[i] >> 8) & 0xFF));
                }
                break;
            case SC_DTYPE_UINT32:
                for( int i = 0; i < nDataCount; i ++ ) {
                    // The mask turns negative ints into their unsigned value, so -1 becomes
                    // 4294967295.0.
                    nFloatData[i] = (long) nSrcData[i] & 0xFFFFFFFFL;
                }
                break;
            case SC_DTYPE_INT32:
                for( int i = 0; i < nDataCount; i ++ ) {
                    nFloatData[i] = (int) nSrcData[i];
                }
                break;
            case SC_DTYPE_FLOAT:
                // Convert little-endian bytes to float
                ByteBuffer bb = ByteBuffer.allocate(Float.SIZE/8);
                for( int i = 0; i < nDataCount; i ++ ) {
                    // The byte order is set again on every pass because the previous pass left the
                    // buffer big-endian.
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    // The int is written little-endian and read back big-endian, so its four bytes
                    // are reversed before being read as an IEEE 754 float. Example: raw 0x0000803F
                    // is stored as bytes 3F 80 00 00 and reads back as 0x3F800000, which is 1.0f.
                    // Absolute index 0 is used, so the buffer position never moves and one buffer
                    // serves every sample.
                    bb.putInt(0, nSrcData[i]);
                    bb.order(ByteOrder.BIG_ENDIAN);
                    nFloatData[i] = bb.getFloat(0);
                }
                break;
            default:
                // An unknown type is only logged. nFloatData stays all 0.0 and still goes through
                // calibration.
                Log.e("kbm", "SensorCalibrations unknown type="+info.SCCAccess.nsccDataType);
        }

        // Apply raw data / calibration coefficients conversion
        boolean calibrationApplied = false;            // If result remains FALSE, no data or disable calibration data
        // These reads assume CalibrationInfo is set and that UnitList has at least one unit whose
        // selected range index is valid. The range index and calFuncIndex default to unit 0 unless
        // the ordinal switch below picks another unit.
        double[] zeroOffset = info.CalibrationInfo.ZeroOffset;
        int nUnitCount = info.BasicInfo.UnitList.size();
        int nConversionIndex = info.BasicInfo.UnitList.get(0).uRangeSelectedIndex;
        int calFuncIndex = info.BasicInfo.UnitList.get(0).Ranges.get(nConversionIndex).cal_func_index;
        if ( nUnitCount > 1 ) {
            // Sensor codes are matched by their ordinal here
            switch (info.uid_code.ordinal()) {
                case 21:
                    nConversionIndex = info.BasicInfo.UnitList.get(2).uRangeSelectedIndex;
                    calFuncIndex = info.BasicInfo.UnitList.get(2).Ranges.get(nConversionIndex).cal_func_index;
                    break;
                case 10:
                case 57:
                case 47:
                    nConversionIndex = info.BasicInfo.UnitList.get(1).uRangeSelectedIndex;
                    calFuncIndex = info.BasicInfo.UnitList.get(1).Ranges.get(nConversionIndex).cal_func_index;
                    break;
                case 22:
                    // Sets the count to three quarters of the converted length with integer
                    // division: 12 converted values give 9, 10 give 6. Only nDataCount changes,
                    // and calibration is still handed convertedCount. This count is returned only
                    // when the calibration step below leaves nDataCount unchanged.
                    nDataCount = convertedCount/4*3;

                    break;
                case 72:
                    // Sets the count to four thirds of the converted length with integer division:
                    // 12 converted values give 16, 10 give 12 (10/3 is 3, times 4). As above,
                    // calibration still receives convertedCount.
                    nDataCount = convertedCount/3*4;
                    break;
            }
        }

        // The calibration type decides how nDestData is filled from nFloatData and which count is
        // returned.
        switch (info.CalibrationInfo.ncalibrationType) {
            case CAL_TYPE_FUNC_DEFINE: {
                int resultDataCount;
                // Every listed code makes the same calibration call. A code not listed falls to
                // default and yields 0, so the method returns 0 for it. The call always receives
                // convertedCount, the number of nFloatData slots actually filled, and the
                // calFuncIndex chosen above.
                switch (info.uid_code) {
                    case SMBL_KTYPE_DO:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_HGH_076:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_PRESSURE_099:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_MOTION_B:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_DISTANCE_025:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_MOTION_106:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_GEOMEGNETIC_3110_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_COLOR:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_WEATHER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_DUST:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_MOTION_B_PENDULUM:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_PG_023:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_TRIAXIALACCELERATION:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_PHOTO_GATE_120:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_PHOTOGATE_DIGITAL:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_UVINDEX_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_LIGHT_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_GEOMEGNETIC_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_PHELECTRODE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_HUMIDITY:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_CTYPE_HUMIDITY_HDC1000:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_MOTION:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_MAGNETICFIELD:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_KTEMPERATURE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_PRESSURE_TYPEA:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_PRESSURE_TYPEB:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_VOLTAGE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_O2:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_CO2:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_RADIATION:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_GALVANOMETER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_CONDUCTIVITY:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_SALINITY:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_SALINITY_TYPE_B:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_ORP:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_HGH:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_SOUND:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_STETHOSCOPE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_GAS_VOLUMN:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_WIND_VANE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_WIND_SPEED:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_FLOW:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_CURRENT:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_LIGHT:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_LIGHT_EEPROM:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_BAROMETER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_SMARTTEMPERATURE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_AIRTEMPERATURE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SC_CABLE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_CTYPE_SOIL_MOISTURE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_WHEATHER_RAINGAUGE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZEKG:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_DO_022:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_DO_059:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_PH_005:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_UV_090:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SC_UNKNOWN:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_BPS_074:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_CO2_020:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_EKG_075:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_SAL_077:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_VOL_087:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZFORCE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_BARO_060:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_FLOW_062:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_TIME_024:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_UV_A_067:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_WIND_097:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_CL_M__095:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_FORCE_006:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_FORCE_029:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_SOUND_012:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_CTYPE_UV:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZCURRENT:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZVOLTAGE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_ANALOG_027:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_CA2_P__092:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_CHARGE_089:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_NH4_P__093:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_NO3_M__094:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_OXYGEN_021:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_OXYGEN_047:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_ROTARY_096:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SC_LIGHT_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_GPS_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZMAGNETIC:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_ADAPTER_050:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_BALANCE_040:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_CURRENT_010:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_DIGITAL_026:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_OSCILLO_039:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_VOLTAGE_000:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_VOLTAGE_009:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_PH_104:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_DISTANCE_042:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_HUMIDITY_008:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_PARTICLE_028:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_PRESSURE_004:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_PRESSURE_015:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_PRESSURE_032:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_PRESSURE_034:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_PRESSURE_088:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZSPIROMETER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_FORCE_105:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_GALVANOMETER_109:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_MAGNETIC_FIELD_108:
                    case WIRELESS_MAGNETIC_FIELD_108_50:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_CONDUCTIVITY_107:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_CO2_111C:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_RGB_112L:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_RGB_112C:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_RGB_112U:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_O2_113:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_ELECTRODE_AMPLIFIER_114:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_FINE_DUST_115:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_PRESSURE_116:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_HUMIDITY_117:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_DISSOLVED_OXYGEN_118:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_SALINITY_119:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_EKG_121:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_SPIROMETER_122:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_TEMPERATURE_123:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_SOUND_LEVEL_124:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_RADIATION_126:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_CHARGE_127:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_RADIATION_030:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_TURBIDITY_017:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_TURBIDITY_066:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZFORCE_TYPEB:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_SPIROMETER_091:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SC_GYROSCOPE_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZTYPE_OSCILLO:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_COLORIMETER_018:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_COLORIMETER_044:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_COLORIMETER_072:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_FORCE_PLATE_063:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_ILLUMINANCE_003:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_NITRATE_ISE_068:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_SOUND_LEVEL_013:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_TEMPERATURE_001:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_TEMPERATURE_002:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_TEMPERATURE_031:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_CTYPE_MAGNETIC:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_HUMIDITY_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_HERTRATE_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZCURRENT_TYPEB:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZVOLTAGE_TYPEB:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_GALVANOMETER_035:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_ILLUMINATION_033:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_ILLUMINATION_056:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_CURRENT_102:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_VOLTAGE_101:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZRPRESSURE_TYPEA:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZRPRESSURE_TYPEB:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_PRESSURE_103:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_CARBON_DIOXIDE_037:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_CONDUCTOMETRIC_019:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_CONDUCTOMETRIC_069:
                    case MBL_CONDUCTOMETRIC_105:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_ELECTRIC_FIELD_085:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_ELECTRIC_POWER_011:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_MAGNATIC_FIELD_007:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_MAGNATIC_FIELD_065:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_MAGNATIC_FIELD_086:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_MAGNATIC_FIELD_098:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZTYPE_GALVANOMETER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_G_M_ACCELERATION_014:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_TEMPERATURE_100:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_AIRTEMPERATURE_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_ELECTORDE_AMPLIFIER_061:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_POWER_CONTROL_STRIP_036:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_ATMOSPHERIC_PRESSURE_016:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SC_TRIAXIALACCELERATION_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZTYPE_GALVANOMETER_TYPE_B:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_CTYPE_WIRELESSCART_DISTANCE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_CTYPE_WIRELESSCART_FORCE_10N:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_CTYPE_WIRELESSCART_FORCE_100N:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_CTYPE_WIRELESSCART_ACC:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_CTYPE_WIRELESSCART_GYRO:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    default:
                        resultDataCount = 0;
                        break;
                }
                // A negative result leaves nDataCount as it was and still counts as calibrated.
                // Zero means no values were produced and makes the method return 0. A positive
                // count replaces nDataCount, overriding any count set during conversion or by the
                // ordinal cases above.
                if (-1 < resultDataCount){
                    calibrationApplied = resultDataCount == 0 ? false : true;
                    nDataCount = resultDataCount;
                }else {
                    calibrationApplied = true;
                }
                break;
            }
            case CAL_TYPE_CODE_DEFINE:
                // The code-defined path always counts as calibrated, and its return value becomes
                // the result count unchanged. It is the only path that receives sampleRateInMs.
                nDataCount = CalibrationByCodeDefine(info, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset, sampleRateInMs);
                calibrationApplied = true;
                break;
            default:
                // Without a calibration type, each converted value is shifted by the first zero
                // offset only. zeroOffset must have at least one element, and nDestData must have
                // room for convertedCount values.
                for( int i=0; i< convertedCount; i++) {
                    nDestData[i] = nFloatData[i] + zeroOffset[0];
                }
                calibrationApplied = true;
                break;
        }
        // This is reached only from the function-defined path, when it reported zero values or the
        // sensor code is not listed. The post-processing below is then skipped.
        if ( !calibrationApplied )
            return 0;

        // The post-processing below walks convertedCount values, not the returned nDataCount.
        switch(info.uid_code) {
            case SMBL_KTYPE_MOTION:
            case SMBL_KTYPE_MOTION_B_PENDULUM: {
                boolean result = true;
                // Clamping applies only when every zero offset is 0, which includes an empty
                // offset array.
                for(double value: zeroOffset) {
                    if(0 != value) {
                        result = false;
                        break;
                    }
                }

                if (result) {
                    // The lower bound comes from range 0 of unit 0, whatever range is selected.
                    // Values below it are raised to it, and no value is lowered.
                    double min = info.BasicInfo.UnitList.get(0).Ranges.get(0).min;
                    for (int i = 0; i < convertedCount; i++) {
                        nDestData[i] = Math.max(nDestData[i], min);
                    }
                }
            }
                break;
            case SMBL_CTYPE_MAGNETIC:
                // value will be invert
                for (int i = 0; i < convertedCount; i++) {
                    nDestData[i] *= -1;
                }

                break;
            case MBL_ELECTORDE_AMPLIFIER_061:
                // Each value goes through the sensor's internal calibration only while that status
                // is on, and the returned value replaces the stored one.
                if(info.getInternalCalibrationStatus())  {
                    for (int i = 0; i < convertedCount; i++) {
                        nDestData[i] = info.setDoCalibrationForInternal(nDestData[i]);
                    }
                }
                break;
        }

        return nDataCount;
    }

}
