package com.welsano.data;

import com.welsano.enums.SENSOR_CAL_FUNCS;

/**
 * One conversion of a sensor's raw values: the function and its parameters, plus the point
 * tables a K-type module keeps in its flash.
 */
public class CalibrationFunction {
    /** Rows a K-type module's point tables hold. */
    public static final int KTYPE_POINT_COUNT = 7;

    public SENSOR_CAL_FUNCS ncalFunction;
    public double[] FunctionParams = new double[16];
    /** Number of calibration points the function uses. */
    public int ncalpoint;
    /** True when the user point table is the one in use. */
    public boolean issetuser;
    /** Rows of {value, ADC reading} written at the factory. */
    public double[][] ktype_coefficients_factory = new double[KTYPE_POINT_COUNT][2];
    /** Rows of {value, ADC reading} written by a user calibration. */
    public double[][] ktype_coefficients_user = new double[KTYPE_POINT_COUNT][2];

    /** Makes dest equal to src. Arrays are copied, so the two share nothing afterwards. */
    public static void copy(CalibrationFunction src, CalibrationFunction dest) {
        dest.ncalFunction = src.ncalFunction;
        dest.FunctionParams = src.FunctionParams == null ? null : src.FunctionParams.clone();
        dest.ncalpoint = src.ncalpoint;
        dest.issetuser = src.issetuser;
        dest.ktype_coefficients_factory = copyTable(src.ktype_coefficients_factory);
        dest.ktype_coefficients_user = copyTable(src.ktype_coefficients_user);
    }

    private static double[][] copyTable(double[][] table) {
        double[][] result = new double[table.length][];
        for (int i = 0; i < table.length; i++) {
            result[i] = table[i].clone();
        }
        return result;
    }
}
