/*
 * Static routines that fit, integrate, differentiate and transform a sampled x/y series for a
 * chart, plus a dispatcher that turns the numbers into text. AnalyzeDatas picks one routine by
 * ANALYZE_TYPE, passes the caller's arrays through, and then reads fixed slots of
 * analyzeResult.rvalue to build a short summary and an HTML-style detail block. The fitting
 * routines read samples from index sp up to ep, write the fitted or derived curve into yd for the
 * num_xv display points, and pack figures into result. They return how many slots they filled, or
 * an error code of at least 768. No state is kept between calls, and the output arrays are
 * supplied and sized by the caller.
 */
package org.achartengine.chart;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.achartengine.R;

/**
 * Has no fields. Each analyzer can be called on its own, and AnalyzeDatas is the only method here
 * that also builds text.
 */
public class SMBLMathAnalyze {

    /**
     * Each constant pairs a numeric offset with string resource ids for a title, a formula and a
     * format string, where 0 means there is none. AnalyzeDatas switches on the constant itself, so
     * the offsets shared by DATACONVERSION_Y1/Y2 (40) and DATACONVERSION_X1/X2 (50) do not clash
     * there.
     */
    public enum ANALYZE_TYPE {
        None(0, 0, 0, 0),
        STATISTICS(1, R.string.formular_title_statistic, R.string.formular_title_statistic, 0),
        LINEAR(2, R.string.formular_title_linear, R.string.formular_linear, R.string.formular_linear_format),
        QUADRATIC(3, R.string.formular_title_quadratic, R.string.formular_quadratic, R.string.formular_quadratic_format),
        DERIVATEVE_N1(4, R.string.formular_title_derivative, R.string.formular_title_derivative, 0),
        LAWOFENERGY_EP(5, R.string.formular_title_potential, R.string.formular_potential, 0),
        LAWOFENERGY_EK(6, R.string.formular_title_kinetic, R.string.formular_kinetic, 0),
        LAWOFENERGY_EM(7, R.string.formular_title_mechanical, R.string.formular_mechanical, 0),
        INTEGNAL_N1(10, R.string.formular_title_integral, R.string.formular_title_integral, 0),
        INTEGNAL_N2(11, R.string.formular_title_integral, R.string.formular_title_integral, 0),
        LOG(20, R.string.formular_title_log, R.string.formular_log, R.string.formular_log_format),
        POWER(21, R.string.formular_title_power, R.string.formular_power, R.string.formular_power_format),
        EXP_AB(22, R.string.formular_title_exp, R.string.formular_exp_ab, R.string.formular_exp_ab_format),
        EXP_ABC(23, R.string.formular_title_exp, R.string.formular_exp_abc, R.string.formular_exp_abc_format),
        EXP_ABCD(24, R.string.formular_title_exp, R.string.formular_exp_abcd, R.string.formular_exp_abcd_format),
        OSC(25, R.string.formular_title_osc, R.string.formular_osc, R.string.formular_osc_format),
        POLYNOMIAL(30, R.string.formular_title_polynomial, R.string.formular_polynomial, R.string.formular_polynomial_format),
        DATACONVERSION_Y1(40, R.string.formular_title_dataconvert_y, R.string.formular_dataconvert1, 0),
        DATACONVERSION_Y2(40, R.string.formular_title_dataconvert_y, R.string.formular_dataconvert2, 0),
        DATACONVERSION_X1(50, R.string.formular_title_dataconvert_x, R.string.formular_dataconvert1, 0),
        DATACONVERSION_X2(50, R.string.formular_title_dataconvert_x, R.string.formular_dataconvert2, 0),
        BATTERY_EXP_2(60, R.string.formular_title_exp, R.string.formular_battery_exp_2, R.string.formular_battery_exp_2_format),
        BATTERY_EXP_1(61, R.string.formular_title_exp, R.string.formular_battery_exp_1, R.string.formular_battery_exp_1_format);
        
        /**
         * Resource id of a format string with placeholders for fitted coefficients, or 0 for types
         * whose summary carries no coefficients.
         */
        public final int formatableFormularId;
        /**
         * STATISTICS and the derivative and integral types reuse their title resource as the
         * formula resource.
         */
        public final int formularStringId;
        /**
         * Numeric code of the type; it is not unique, since the data-conversion pairs share 40 and
         * 50.
         */
        public final int offset;
        public final int titleStringId;

        ANALYZE_TYPE(int offset, int titleStringId, int formularStringId, int formatableFormularId) {
            this.offset = offset;
            this.titleStringId = titleStringId;
            this.formularStringId = formularStringId;
            this.formatableFormularId = formatableFormularId;
        }
    }

    /**
     * Runs the analyzer for analyzeType and then sets analyzeResult: formula_name and formula are
     * copied from the arguments, and for fit types smallresult is format filled with chosen
     * coefficients and detailresult is lines joined with <br/>. format must not consume more
     * arguments than the case supplies, or String.format throws: two for LINEAR, LOG, POWER,
     * EXP_AB and OSC, three for QUADRATIC, EXP_ABC and both battery types, four for EXP_ABCD and
     * POLYNOMIAL. rvalue must be preallocated for the largest layout used (statistics writes 19
     * slots). Returns true when the analyzer's code is below 100.
     */
    public static boolean AnalyzeDatas(Context context, ANALYZE_TYPE analyzeType, int sp, int ep, int num_xv, double[] xv, double[] yv, double[] xd, double[] yd, double[] param, AnalyzeResult analyzeResult, String formula_name, String formula, String format) {
        int retnum;
        switch (analyzeType) {
            case DERIVATEVE_N1:
                retnum = analyze_derivative(sp, ep, num_xv, 0, xv, yv, xd, yd, analyzeResult.rvalue);
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                analyzeResult.smallresult = null;
                analyzeResult.detailresult = null;
                break;
            case LAWOFENERGY_EP:
                retnum = analyze_lawofenergy_ep(sp, ep, num_xv, 0, xv, yv, xd, yd, param, analyzeResult.rvalue);
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                analyzeResult.smallresult = null;
                analyzeResult.detailresult = null;
                break;
            case LAWOFENERGY_EK:
                retnum = analyze_lawofenergy_ek(sp, ep, num_xv, 0, xv, yv, xd, yd, param, analyzeResult.rvalue);
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                analyzeResult.smallresult = null;
                analyzeResult.detailresult = null;
                break;
            case LAWOFENERGY_EM:
                retnum = analyze_lawofenergy_em(sp, ep, num_xv, 0, xv, yv, xd, yd, param, analyzeResult.rvalue);
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                analyzeResult.smallresult = null;
                analyzeResult.detailresult = null;
                break;
            case INTEGNAL_N1:
            case INTEGNAL_N2:
                // Both integral kinds call analyze_integral with method 0, the running area, so
                // the curve in yd is cumulative. INTEGNAL_N2 first builds a separate array of
                // absolute values, leaving the caller's yv unchanged; for example, {1, -2} becomes
                // {1, 2}.
                double[] integral_yv = yv;
                if (ANALYZE_TYPE.INTEGNAL_N2 == analyzeType) {
                    // integrate the absolute values
                    integral_yv = new double[yv.length];
                    int k = 0;
                    while (k < yv.length) {
                        integral_yv[k] = Math.abs(yv[k]);
                        k++;
                    }
                }
                retnum = analyze_integral(sp, ep, num_xv, 0, xv, integral_yv, xd, yd, analyzeResult.rvalue);
                // A failure is only logged; the result strings are still set below.
                if (retnum <= 0) {
                    Log.e("kbm", "analyze_integral error  retnum==" + retnum + "sp=" + sp + "ep=" + ep + "num_yv=" + num_xv);
                }
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                analyzeResult.smallresult = null;
                analyzeResult.detailresult = null;
                break;
            case LINEAR:
                retnum = analyze_linear(sp, ep, num_xv, xv, yv, xd, yd, analyzeResult.rvalue);
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                // analyze_linear stores the slope in rvalue[1] and the intercept in rvalue[2], so
                // format receives slope then intercept. The detail block adds the count from
                // rvalue[0], R-squared from rvalue[6] and RMSE from rvalue[5].
                analyzeResult.smallresult = String.format(format, new Object[]{Double.valueOf(analyzeResult.rvalue[1]), Double.valueOf(analyzeResult.rvalue[2])});
                analyzeResult.detailresult = analyzeResult.formula + "<br/>";
                analyzeResult.detailresult += String.format(context.getString(R.string.analyze_data_count) + "<br/>", new Object[]{Integer.valueOf((int) analyzeResult.rvalue[0])});
                // The time-span resource receives the x range, the end x and the start x in that
                // order, which are rvalue 7, 9 and 8.
                analyzeResult.detailresult += String.format(context.getString(R.string.analyze_data_analysisTime) + "<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[7]), Double.valueOf(analyzeResult.rvalue[9]), Double.valueOf(analyzeResult.rvalue[8])});
                analyzeResult.detailresult += String.format("A=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[1])});
                analyzeResult.detailresult += String.format("B=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[2])});
                analyzeResult.detailresult += String.format("R-squared=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[6])});
                analyzeResult.detailresult += String.format("RMSE=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[5])});
                break;
            case QUADRATIC:
                // analyze_quadratic stores coefficients from the constant term upward at
                // rvalue[7..9]. So A is the x² coefficient rvalue[9], B the x coefficient and C
                // the constant. R-squared is rvalue[2], the RMS error rvalue[3], and the range,
                // start and end of x sit at 4, 5 and 6.
                retnum = analyze_quadratic(sp, ep, num_xv, xv, yv, xd, yd, analyzeResult.rvalue);
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                analyzeResult.smallresult = String.format(format, new Object[]{Double.valueOf(analyzeResult.rvalue[9]), Double.valueOf(analyzeResult.rvalue[8]), Double.valueOf(analyzeResult.rvalue[7])});
                analyzeResult.detailresult = analyzeResult.formula + "<br/>";
                analyzeResult.detailresult += String.format(context.getString(R.string.analyze_data_count) + "<br/>", new Object[]{Integer.valueOf((int) analyzeResult.rvalue[0])});
                // Same argument order as in the linear case: range, end x, start x.
                analyzeResult.detailresult += String.format(context.getString(R.string.analyze_data_analysisTime) + "<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[4]), Double.valueOf(analyzeResult.rvalue[6]), Double.valueOf(analyzeResult.rvalue[5])});
                analyzeResult.detailresult += String.format("A=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[9])});
                analyzeResult.detailresult += String.format("B=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[8])});
                analyzeResult.detailresult += String.format("C=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[7])});
                analyzeResult.detailresult += String.format("R-squared=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[2])});
                analyzeResult.detailresult += String.format("RMSE=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[3])});
                break;
            case DATACONVERSION_Y1:
                retnum = analyze_dataconversion_y1(sp, ep, num_xv, 0, xv, yv, xd, yd, param, analyzeResult.rvalue);
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                analyzeResult.smallresult = null;
                analyzeResult.detailresult = null;
                break;
            case DATACONVERSION_Y2:
                retnum = analyze_dataconversion_y2(sp, ep, num_xv, 0, xv, yv, xd, yd, param, analyzeResult.rvalue);
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                analyzeResult.smallresult = null;
                analyzeResult.detailresult = null;
                break;
            case DATACONVERSION_X1:
                retnum = analyze_dataconversion_x1(sp, ep, num_xv, 0, xv, yv, xd, yd, param, analyzeResult.rvalue);
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                analyzeResult.smallresult = null;
                analyzeResult.detailresult = null;
                break;
            case DATACONVERSION_X2:
                retnum = analyze_dataconversion_x2(sp, ep, num_xv, 0, xv, yv, xd, yd, param, analyzeResult.rvalue);
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                analyzeResult.smallresult = null;
                analyzeResult.detailresult = null;
                break;
            case STATISTICS:
                // smallresult here is always min, max and average, and the detail block starts
                // with the count because there is no fitted formula.
                retnum = analyze_statistics(sp, ep, num_xv, xv, yv, xd, yd, analyzeResult.rvalue);
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                analyzeResult.smallresult = String.format("min=%.3f,max=%.3f,mean=%.3f", new Object[]{Double.valueOf(analyzeResult.rvalue[1]), Double.valueOf(analyzeResult.rvalue[2]), Double.valueOf(analyzeResult.rvalue[4])});
                analyzeResult.detailresult = String.format(context.getString(R.string.analyze_data_count) + "<br/>", new Object[]{Integer.valueOf((int) analyzeResult.rvalue[0])});
                // In the statistics layout the x range, start and end sit at rvalue 12, 13 and 14;
                // they are passed as range, end, start.
                analyzeResult.detailresult += String.format(context.getString(R.string.analyze_data_analysisTime) + "<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[12]), Double.valueOf(analyzeResult.rvalue[14]), Double.valueOf(analyzeResult.rvalue[13])});
                // Min and max are each shown with the x where they first occur, which is rvalue 17
                // and 18.
                analyzeResult.detailresult += String.format(context.getString(R.string.analyze_data_min) + "<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[1]), Double.valueOf(analyzeResult.rvalue[17])});
                analyzeResult.detailresult += String.format(context.getString(R.string.analyze_data_max) + "<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[2]), Double.valueOf(analyzeResult.rvalue[18])});
                // rvalue[3] is the midpoint between min and max and is shown under the mean
                // resource, while rvalue[4] is the arithmetic average.
                analyzeResult.detailresult += String.format(context.getString(R.string.analyze_data_mean) + "<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[3])});
                analyzeResult.detailresult += String.format(context.getString(R.string.analyze_data_average) + "<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[4])});
                // Mode value and its number of occurrences; the count is cast back to int for
                // display.
                analyzeResult.detailresult += String.format(context.getString(R.string.analyze_data_mode) + "<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[15]), Integer.valueOf((int) analyzeResult.rvalue[16])});
                // Then come the t-based half-width, the population variance, its square root, and
                // the RMS difference between yv and the yd that was passed in.
                analyzeResult.detailresult += String.format(context.getString(R.string.analyze_data_delta) + "<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[5])});
                analyzeResult.detailresult += String.format(context.getString(R.string.analyze_data_variance) + "<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[10])});
                analyzeResult.detailresult += String.format(context.getString(R.string.analyze_data_standarddeviation) + "<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[11])});
                analyzeResult.detailresult += String.format(context.getString(R.string.analyze_data_rmse) + "<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[9])});
                break;
            case LOG:
                // analyze_curve_logarithmic returns the intercept a in rvalue[1] and the ln x
                // coefficient b in rvalue[2], with R-squared at 3 and RMSE at 4.
                retnum = analyze_curve_logarithmic(sp, ep, num_xv, xv, yv, xd, yd, analyzeResult.rvalue);
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                analyzeResult.smallresult = String.format(format, new Object[]{Double.valueOf(analyzeResult.rvalue[1]), Double.valueOf(analyzeResult.rvalue[2])});
                analyzeResult.detailresult = analyzeResult.formula + "<br/>";
                analyzeResult.detailresult += String.format("A=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[1])});
                analyzeResult.detailresult += String.format("B=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[2])});
                analyzeResult.detailresult += String.format("R-squared=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[3])});
                analyzeResult.detailresult += String.format("RMSE=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[4])});
                break;
            case POWER:
                // Power fit: rvalue[1] is the multiplier, rvalue[2] the exponent, 3 and 4 the two
                // standard-error terms and 5 R-squared, all printed with nine decimals.
                retnum = analyze_curve_power(sp, ep, num_xv, xv, yv, xd, yd, analyzeResult.rvalue);
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                analyzeResult.smallresult = String.format(format, new Object[]{Double.valueOf(analyzeResult.rvalue[1]), Double.valueOf(analyzeResult.rvalue[2])});
                analyzeResult.detailresult = analyzeResult.formula + "<br/>";
                analyzeResult.detailresult += String.format("A=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[1])});
                analyzeResult.detailresult += String.format("B=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[2])});
                analyzeResult.detailresult += String.format("Standard Error(A)=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[3])});
                analyzeResult.detailresult += String.format("Standard Error(B)=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[4])});
                analyzeResult.detailresult += String.format("R-squared=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[5])});
                break;
            case EXP_AB:
                // Same slot layout as the power fit: multiplier, exponent rate, two error terms,
                // R-squared.
                retnum = analyze_curve_exponential_ab(sp, ep, num_xv, xv, yv, xd, yd, analyzeResult.rvalue);
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                analyzeResult.smallresult = String.format(format, new Object[]{Double.valueOf(analyzeResult.rvalue[1]), Double.valueOf(analyzeResult.rvalue[2])});
                analyzeResult.detailresult = analyzeResult.formula + "<br/>";
                analyzeResult.detailresult += String.format("A=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[1])});
                analyzeResult.detailresult += String.format("B=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[2])});
                analyzeResult.detailresult += String.format("Standard Error(A)=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[3])});
                analyzeResult.detailresult += String.format("Standard Error(B)=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[4])});
                analyzeResult.detailresult += String.format("R-squared=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[5])});
                break;
            case EXP_ABC:
                // Slots 1 to 3 are a, b and c of a·e^(b(x−x0))+c, with R-squared at 4 and RMSE at
                // 5.
                retnum = analyze_curve_exponential_abc(sp, ep, num_xv, xv, yv, xd, yd, analyzeResult.rvalue);
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                analyzeResult.smallresult = String.format(format, new Object[]{Double.valueOf(analyzeResult.rvalue[1]), Double.valueOf(analyzeResult.rvalue[2]), Double.valueOf(analyzeResult.rvalue[3])});
                analyzeResult.detailresult = analyzeResult.formula + "<br/>";
                analyzeResult.detailresult += String.format("A=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[1])});
                analyzeResult.detailresult += String.format("B=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[2])});
                analyzeResult.detailresult += String.format("C=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[3])});
                analyzeResult.detailresult += String.format("R-squared=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[4])});
                analyzeResult.detailresult += String.format("RMSE=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[5])});
                break;
            case EXP_ABCD:
                // Slots 1 to 4 are a, b, c and d of a·e^(bx−c)+d, with R-squared at 5 and RMSE at
                // 6.
                retnum = analyze_curve_exponential_abcd(sp, ep, num_xv, xv, yv, xd, yd, analyzeResult.rvalue);
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                analyzeResult.smallresult = String.format(format, new Object[]{Double.valueOf(analyzeResult.rvalue[1]), Double.valueOf(analyzeResult.rvalue[2]), Double.valueOf(analyzeResult.rvalue[3]), Double.valueOf(analyzeResult.rvalue[4])});
                analyzeResult.detailresult = analyzeResult.formula + "<br/>";
                analyzeResult.detailresult += String.format("A=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[1])});
                analyzeResult.detailresult += String.format("B=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[2])});
                analyzeResult.detailresult += String.format("C=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[3])});
                analyzeResult.detailresult += String.format("D=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[4])});
                analyzeResult.detailresult += String.format("R-squared=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[5])});
                analyzeResult.detailresult += String.format("RMSE=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[6])});
                break;
            case OSC:
                // analyze_oscillation puts the envelope amplitude at rvalue[10], its exponent rate
                // at 11, the envelope constant at 12, β (the negated rate) at 3 and the angular
                // frequency w0 at 13. RMSE is rvalue[9]. The summary shows only A and C.
                retnum = analyze_oscillation(sp, ep, num_xv, xv, yv, xd, yd, analyzeResult.rvalue);
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                analyzeResult.smallresult = String.format(format, new Object[]{Double.valueOf(analyzeResult.rvalue[10]), Double.valueOf(analyzeResult.rvalue[12])});
                analyzeResult.detailresult = analyzeResult.formula + "<br/>";
                analyzeResult.detailresult += String.format("A=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[10])});
                // B is the envelope's growth rate, so a decaying envelope gives a negative B and a
                // positive β below.
                analyzeResult.detailresult += String.format("B=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[11])});
                analyzeResult.detailresult += String.format("C=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[12])});
                analyzeResult.detailresult += String.format("β=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[3])});
                analyzeResult.detailresult += String.format("ω=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[13])});
                analyzeResult.detailresult += String.format("RMSE=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[9])});
                break;
            case POLYNOMIAL:
                // The cubic uses the general polynomial routine with order 3. That leaves the
                // constant at rvalue[7] and the x³ coefficient at rvalue[10], so A is the highest
                // power.
                retnum = analyze_curve_polynomial(sp, ep, num_xv, 3, xv, yv, xd, yd, analyzeResult.rvalue);
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                analyzeResult.smallresult = String.format(format, new Object[]{Double.valueOf(analyzeResult.rvalue[10]), Double.valueOf(analyzeResult.rvalue[9]), Double.valueOf(analyzeResult.rvalue[8]), Double.valueOf(analyzeResult.rvalue[7])});
                analyzeResult.detailresult = analyzeResult.formula + "<br/>";
                analyzeResult.detailresult += String.format("A=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[10])});
                analyzeResult.detailresult += String.format("B=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[9])});
                analyzeResult.detailresult += String.format("C=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[8])});
                analyzeResult.detailresult += String.format("D=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[7])});
                analyzeResult.detailresult += String.format("RMS=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[3])});
                break;
            case BATTERY_EXP_1:
                // Both battery types reuse the a·e^(bx−c)+d fit and re-sign its terms for display.
                // Here A is a, B is −b and C is d; the shift c is not shown.
                retnum = analyze_curve_exponential_abcd(sp, ep, num_xv, xv, yv, xd, yd, analyzeResult.rvalue);
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                analyzeResult.smallresult = String.format(format, new Object[]{Double.valueOf(analyzeResult.rvalue[1]), Double.valueOf(-analyzeResult.rvalue[2]), Double.valueOf(analyzeResult.rvalue[4])});
                analyzeResult.detailresult = analyzeResult.formula + "<br/>";
                analyzeResult.detailresult += String.format("A=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[1])});
                analyzeResult.detailresult += String.format("B=%.9f<br/>", new Object[]{Double.valueOf(-analyzeResult.rvalue[2])});
                analyzeResult.detailresult += String.format("C=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[4])});
                analyzeResult.detailresult += String.format("R-squared=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[5])});
                analyzeResult.detailresult += String.format("RMSE=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[6])});
                break;
            case BATTERY_EXP_2:
                // A is −a, B is −b and C is a+d. The fit sets d to yv[sp] − a, so C works out to
                // the first window sample yv[sp].
                retnum = analyze_curve_exponential_abcd(sp, ep, num_xv, xv, yv, xd, yd, analyzeResult.rvalue);
                analyzeResult.formula_name = formula_name;
                analyzeResult.formula = formula;
                analyzeResult.smallresult = String.format(format, new Object[]{Double.valueOf(-analyzeResult.rvalue[1]), Double.valueOf(-analyzeResult.rvalue[2]), Double.valueOf(analyzeResult.rvalue[1] + analyzeResult.rvalue[4])});
                analyzeResult.detailresult = analyzeResult.formula + "<br/>";
                analyzeResult.detailresult += String.format("A=%.9f<br/>", new Object[]{Double.valueOf(-analyzeResult.rvalue[1])});
                analyzeResult.detailresult += String.format("B=%.9f<br/>", new Object[]{Double.valueOf(-analyzeResult.rvalue[2])});
                analyzeResult.detailresult += String.format("C=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[1] + analyzeResult.rvalue[4])});
                analyzeResult.detailresult += String.format("R-squared=%.9f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[5])});
                analyzeResult.detailresult += String.format("RMSE=%.6f<br/>", new Object[]{Double.valueOf(analyzeResult.rvalue[6])});
                break;
            // None lands here. A retnum of 0 makes the method return true with analyzeResult
            // untouched.
            default:
                retnum = 0;
                break;
        }
        // Success codes are slot counts of at most 19 here, and the transforms return 0. Every
        // error code is at least 768, for example 2 | 0x300 = 770 or 65280, so 100 separates them.
        return retnum < 100;
    }

    /**
     * Degree-two case of analyze_curve_polynomial. result holds count, order, R-squared, RMS, x
     * range, start and end, then three coefficients from the constant up, and 10 is returned.
     */
    public static int analyze_quadratic(int sp, int ep, int num_xv, double[] xv, double[] yv, double[] xd, double[] yd, double[] result) {
        return analyze_curve_polynomial(sp, ep, num_xv, 2, xv, yv, xd, yd, result);
    }

    /**
     * Summary statistics over yv[sp] to yv[ep−1]. xv[ep] is also read for the end of the x range,
     * so ep must be a valid index. Fewer than three samples returns the count ORed with 0x300. On
     * success yd is set to the average at every display point, the 19 slots listed at the end are
     * filled, and 19 is returned.
     */
    public static int analyze_statistics(int sp, int ep, int num_xv, double[] xv, double[] yv, double[] xd, double[] yd, double[] result) {
        int num_yv = ep - sp;
        if (num_yv < 3) {
            return num_yv | 0x300;
        }
        // Bounds are seeded at plus and minus 2147483647. Because the comparisons are strict, the
        // first sample to reach a new extreme keeps its x in xpos_min or xpos_max.
        double min = 2.147483647E09;
        double max = -2.147483647E09;
        int pos = sp;
        int count = 0;
        double sum2 = 0.0;
        double sum = 0.0;
        double error_sum = 0.0;
        double xpos_min = 0.0;
        double xpos_max = 0.0;
        while (count < num_yv) {
            double yp = yv[pos];
            sum2 += yp * yp;
            sum += yp;
            if (min > yp) {
                xpos_min = xv[pos];
                min = yp;
            }
            if (max < yp) {
                xpos_max = xv[pos];
                max = yp;
            }
            // Compared against yd as the caller passed it in, because yd is replaced with the
            // average only after this loop.
            error_sum += Math.pow(yv[pos] - yd[pos], 2.0);
            count++;
            pos++;
        }
        double average;
        double rmse_error;
        double mean_square;
        double middle;
        double standarddeviation;
        if (num_yv != 0 && num_yv != 1) {
            // When every value is equal, the average is taken as that value directly rather than
            // as sum/n, which could differ by rounding.
            if (min == max) {
                average = max;
            } else {
                average = sum / num_yv;
            }
            // Sample standard deviation from the running sums: sqrt(|n·Σy² − (Σy)²| / (n(n−1))).
            // For y = 1, 2, 3: n = 3, Σy = 6 and Σy² = 14, so (42 − 36)/6 = 1 and the deviation is
            // 1.
            double num = num_yv;
            double degree = (num_yv - 1) * num_yv;
            standarddeviation = Math.sqrt(Math.abs((num * sum2 - sum * sum) / degree));
            // Standard error of the mean, 1/√3 ≈ 0.577 in that example. mean_square is the root
            // mean square, √(14/3) ≈ 2.16, and middle is the midpoint of min and max, 2.
            rmse_error = standarddeviation / Math.sqrt(num);
            mean_square = Math.sqrt(sum2 / num);
            middle = (max - min) / 2.0 + min;
        } else {
            mean_square = 0.0;
            average = 0.0;
            middle = 0.0;
            standarddeviation = 0.0;
            rmse_error = 0.0;
        }
        // Student's t values and the degrees of freedom they apply from
        double[] t_values = {2.015, 1.943, 1.895, 1.86, 1.833, 1.812, 1.796, 1.782, 1.771, 1.761, 1.753, 1.746, 1.74, 1.734,
                1.729, 1.725, 1.721, 1.717, 1.714, 1.711, 1.708, 1.706, 1.703, 1.701, 1.699, 1.697, 1.684, 1.676, 1.671,
                1.664, 1.66, 1.658, 1.645};
        double[] degrees_of_freedom = {5.0, 6.0, 7.0, 8.0, 9.0, 10.0, 11.0, 12.0, 13.0, 14.0, 15.0, 16.0, 17.0, 18.0, 19.0, 20.0, 21.0,
                22.0, 23.0, 24.0, 25.0, 26.0, 27.0, 28.0, 29.0, 30.0, 40.0, 50.0, 60.0, 80.0, 100.0, 120.0, 500.0};
        // Later matches overwrite earlier ones, so t comes from the largest tabulated degrees of
        // freedom not above n − 1; five or fewer samples leave t at 0. Example: n = 12 gives 11
        // and t = 1.796, while n = 35 gives 34, which falls back to the entry for 30, 1.697.
        double t = 0.0;
        for (int k = 0; k <= 32; k++) {
            if (num_yv - 1 >= degrees_of_freedom[k]) {
                t = t_values[k];
            }
        }
        // Half-width t·s/√n around the average.
        double deltatime = num_yv != 0 ? t * standarddeviation / Math.sqrt(num_yv) : 0.0;
        // Overwrites yd at every display point, not only inside the window, so the chart shows a
        // flat line at the average.
        for (int k = 0; k < num_xv; k++) {
            yd[k] = average;
            xd[k] = xv[k];
        }
        double num = num_yv;
        // RMS difference between yv and the incoming yd, gathered in the first loop.
        double rmse = Math.sqrt(error_sum / num);
        pos = sp;
        count = 0;
        double variance_sum = 0.0;
        while (count < num_yv) {
            variance_sum += Math.pow(average - yv[pos], 2.0);
            count++;
            pos++;
        }
        // Population variance divides by n, unlike standarddeviation above, which divides by n −
        // 1. For 1, 2, 3 it is 2/3, giving a deviation of about 0.816.
        double variance = variance_sum / num;
        double deviation = Math.sqrt(variance);
        double range_x = xv[ep] - xv[sp];
        double start_x = xv[sp];
        double end_x = xv[ep];
        // Mode: plist keeps every window value, and temp_plist keeps each distinct value in order
        // of first appearance. Equality is tested exactly on doubles, and the counting grows
        // quadratically with the window size.
        ArrayList<Double> plist = new ArrayList<>();
        ArrayList<Double> temp_plist = new ArrayList<>();
        for (int k = 0; k < num_yv; k++) {
            int p = k + sp;
            plist.add(Double.valueOf(yv[p]));
            boolean pflg = false;
            for (int j = 0; j < temp_plist.size(); j++) {
                if (temp_plist.get(j).doubleValue() == yv[p]) {
                    pflg = true;
                }
            }
            if (!pflg) {
                temp_plist.add(Double.valueOf(yv[p]));
            }
        }
        int maxplist = temp_plist.size();
        int[] plist_count = new int[maxplist];
        for (int k = 0; k < maxplist; k++) {
            double value = temp_plist.get(k);
            for (Double d : plist) {
                if (d.doubleValue() == value) {
                    plist_count[k]++;
                }
            }
        }
        // The strict comparison keeps the earliest distinct value on ties. For 2, 5, 5, 2 both
        // values count 2, so the mode is 2.
        int mode_index = 0;
        int mode_count = 0;
        for (int k = 0; k < maxplist; k++) {
            if (mode_count < plist_count[k]) {
                mode_count = plist_count[k];
                mode_index = k;
            }
        }
        double mode = temp_plist.get(mode_index);
        // Fixed layout read by AnalyzeDatas: 0 count, 1 min, 2 max, 3 midpoint, 4 average, 5 t
        // half-width, 6 sample deviation, 7 standard error, 8 root mean square, 9 RMS difference
        // from the incoming yd, 10 population variance, 11 its root, 12–14 x range, start and end,
        // 15–16 mode and its count, 17–18 x of min and max.
        result[0] = num;
        result[1] = min;
        result[2] = max;
        result[3] = middle;
        result[4] = average;
        result[5] = deltatime;
        result[6] = standarddeviation;
        result[7] = rmse_error;
        result[8] = mean_square;
        result[9] = rmse;
        result[10] = variance;
        result[11] = deviation;
        result[12] = range_x;
        result[13] = start_x;
        result[14] = end_x;
        result[15] = mode;
        result[16] = mode_count;
        result[17] = xpos_min;
        result[18] = xpos_max;
        return 19;
    }

    /**
     * Least-squares line y = a·x + b through samples sp to ep−1, also reporting standard errors of
     * both terms, RMSE and R-squared. Fewer than three samples returns the count ORed with 0x300,
     * and a degenerate x spread returns 65280. On success yd holds the line at every display
     * point, xd copies xv, and 10 slots are filled.
     */
    public static int analyze_linear(int sp, int ep, int num_xv, double[] xv, double[] yv, double[] xd, double[] yd, double[] result) {
        int num_yv = ep - sp;
        if (num_yv < 3) {
            return num_yv | 0x300;
        }
        int pos = sp;
        double valueX = 0.0;
        double valueY = 0.0;
        double valueXX = 0.0;
        double valueXY = 0.0;
        int count = 0;
        while (count < num_yv) {
            double xp = xv[pos];
            double yp = yv[pos];
            valueX += xp;
            valueY += yp;
            valueXX += xp * xp;
            valueXY += xp * yp;
            count++;
            pos++;
        }
        double num = num_yv;
        double x_avg = valueX / num;
        double denom = num * valueXX - valueX * valueX;
        // Zero when every x in the window is the same, so no slope exists. Example x = 1, 2, 3 and
        // y = 2, 4, 6: Σx = 6, Σy = 12, Σx² = 14 and Σxy = 28, so denom = 42 − 36 = 6, a = (84 −
        // 72)/6 = 2 and b = (168 − 168)/6 = 0.
        if (denom == 0.0) {
            return 65280;
        }
        double a = (num * valueXY - valueX * valueY) / denom;
        double b = (valueY * valueXX - valueX * valueXY) / denom;
        pos = sp;
        double residual = 0.0;
        count = 0;
        while (count < num_yv) {
            // yd inside the window is overwritten with the fitted line before the residuals are
            // summed.
            yd[pos] = xv[pos] * a + b;
            residual += Math.pow(yv[pos] - yd[pos], 2.0);
            count++;
            pos++;
        }
        // The residual variance uses n − 2 degrees of freedom, one for each fitted term.
        double degree_of_freedom = num_yv - 2;
        double residual_variance_error = residual / degree_of_freedom;
        double x_avg2 = x_avg * x_avg;
        // Sum of squares of x about its mean. The intercept error is s·√(1/n + x̄²/css) and the
        // slope error is s/√css, where s is the residual standard error.
        double css = valueXX - num * x_avg2;
        if (css == 0.0) {
            return 65280;
        }
        double residual_error = Math.sqrt(residual_variance_error);
        double inverse_num = 1.0 / num_yv;
        double intercept_error = residual_error * Math.sqrt(inverse_num + x_avg2 / css);
        double slope_error = Math.sqrt(residual_variance_error) / Math.sqrt(css);
        pos = sp;
        count = 0;
        // R-squared is the squared Pearson correlation between yv and the fitted yd over the
        // window; it is 0 when either side is constant.
        double sum_y = 0.0;
        double sum_yd = 0.0;
        while (count < num_yv) {
            sum_y += yv[pos];
            sum_yd += yd[pos];
            count++;
            pos++;
        }
        double y_avg = sum_y / num;
        double yd_avg = sum_yd / num;
        pos = sp;
        count = 0;
        double error = 0.0;
        double cpd_xx = 0.0;
        double cpd_yy = 0.0;
        double cpd_xy = 0.0;
        while (count < num_yv) {
            cpd_xy += (yv[pos] - y_avg) * (yd[pos] - yd_avg);
            cpd_xx += Math.pow(yv[pos] - y_avg, 2.0);
            cpd_yy += Math.pow(yd[pos] - yd_avg, 2.0);
            error += Math.pow(yv[pos] - yd[pos], 2.0);
            count++;
            pos++;
        }
        // Unlike the residual variance, RMSE divides by n.
        double rmse = Math.sqrt(error / num);
        double corr_denom = Math.sqrt(cpd_xx * cpd_yy);
        double r2;
        if (corr_denom != 0.0) {
            r2 = Math.pow(cpd_xy / corr_denom, 2.0);
        } else {
            r2 = 0.0;
        }
        // Extends the line to all num_xv display points; window entries receive the same values
        // again.
        for (int k = 0; k < num_xv; k++) {
            yd[k] = xv[k] * a + b;
            xd[k] = xv[k];
        }
        // xv[ep] is read, so ep must index a real sample even though the sums stop before it.
        double range_x = xv[ep] - xv[sp];
        double start_x = xv[sp];
        double end_x = xv[ep];
        result[0] = num;
        result[1] = a;
        result[2] = b;
        result[3] = slope_error;
        result[4] = intercept_error;
        result[5] = rmse;
        result[6] = r2;
        result[7] = range_x;
        result[8] = start_x;
        result[9] = end_x;
        return 10;
    }

    /**
     * Least-squares polynomial of the given order through samples sp to ep−1. It is built from
     * orthogonal polynomials and then expanded into ordinary coefficients. The 15-entry work
     * arrays and the 16 rows of f0i allow orders up to 13. result gets count, order, R-squared,
     * RMS, x range, start and end, then order + 1 coefficients from index 7, constant first, and 8
     * + order is returned.
     */
    public static int analyze_curve_polynomial(int sp, int ep, int num_xv, int order, double[] xv, double[] yv, double[] xd, double[] yd, double[] result) {
        int num_yv = ep - sp;
        if (num_yv < 3) {
            return num_yv | 0x300;
        }
        // orthogonal polynomial fit: a = projections, b/d = recurrence terms, s = norms
        double[] a = new double[15];
        double[] b = new double[15];
        double[] d = new double[15];
        double[] s = new double[15];
        double[] t = new double[15];
        double[] f0 = new double[15];
        double[] f1 = new double[15];
        double[] f2 = new double[15];
        double[] coef = new double[15];
        // Row n + 1 of f0i holds the n-th orthogonal polynomial evaluated at each window sample,
        // indexed from 0. Row 0 is the zero polynomial and row 1 the constant 1, so the recurrence
        // can always read two earlier rows.
        int cols = num_yv + 2;
        double[][] f0i = new double[16][cols];
        double[] nn = new double[cols];
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < cols; j++) {
                f0i[i][j] = 0.0;
                nn[j] = 0.0;
            }
        }
        double[] weight = new double[cols];
        for (int i = 0; i < 15; i++) {
            a[i] = 0.0;
            b[i] = 0.0;
            d[i] = 0.0;
            s[i] = 0.0;
            t[i] = 0.0;
            f0[i] = 0.0;
            f1[i] = 0.0;
            f2[i] = 0.0;
            coef[i] = 0.0;
        }
        a[0] = 0.0;
        b[0] = 0.0;
        d[0] = 0.0;
        s[0] = 0.0;
        t[0] = 0.0;
        f0i[0][0] = 0.0;
        f0[0] = 0.0;
        f1[0] = 0.0;
        f2[0] = 0.0;
        coef[0] = 0.0;
        weight[0] = 0.0;
        // Every weight is 1, so the fit is unweighted and s[0] ends as the sample count.
        for (int i = 0; i < num_yv; i++) {
            weight[i] = 1.0;
            f0i[1][i] = 1.0;
            f0i[0][i] = 0.0;
            s[0] += weight[i];
        }
        int next;
        // Each pass projects y onto p_n, giving a[n] = Σy·p_n / Σp_n². It then builds p_{n+1} = (x
        // − b[n+1])·p_n − d[n]·p_{n−1}, with b[n+1] = Σx·p_n²/s[n] and d[n+1] = s[n+1]/s[n]. A
        // zero norm sets the dependent terms to 0 instead of dividing.
        for (int n = 0; n <= order; n = next) {
            t[n] = 0.0;
            int pos = sp;
            int k = 0;
            while (k < num_yv) {
                t[n] += weight[k] * yv[pos] * f0i[n + 1][k];
                k++;
                pos++;
            }
            a[n] = s[n] != 0.0 ? t[n] / s[n] : 0.0;
            next = n + 1;
            b[next] = 0.0;
            pos = sp;
            k = 0;
            while (k < num_yv) {
                if (s[n] != 0.0) {
                    b[next] += weight[k] * xv[pos] * Math.pow(f0i[next][k], 2.0) / s[n];
                } else {
                    b[next] += 0.0;
                }
                k++;
                pos++;
            }
            pos = sp;
            k = 0;
            while (k < num_yv) {
                f0i[next + 1][k] = (xv[pos] - b[next]) * f0i[next][k] - d[n] * f0i[n][k];
                k++;
                pos++;
            }
            s[next] = 0.0;
            for (k = 0; k < num_yv; k++) {
                s[next] += weight[k] * Math.pow(f0i[next + 1][k], 2.0);
            }
            if (s[n] != 0.0) {
                d[next] = s[next] / s[n];
            } else {
                d[next] = 0.0;
            }
        }
        // convert the orthogonal polynomials into plain power coefficients
        for (int n = 0; n < order; n++) {
            coef[n] = 0.0;
            f2[n] = 0.0;
            f1[n] = 0.0;
            f0[n] = 0.0;
        }
        // f0, f1 and f2 hold the power-series coefficients of p_n, p_{n−1} and p_{n−2}. Each step
        // applies the same recurrence to these coefficient lists and adds a[n]·p_n into coef.
        // Example order 1 with x = 0, 1, 2 and y = 1, 3, 5: a[0] = 3, b[1] = 1, p_1 = x − 1 and
        // a[1] = 2, so coef = {3 − 2, 2} = {1, 2}, i.e. y = 1 + 2x.
        f0[0] = 1.0;
        coef[0] += a[0] * f0[0];
        for (int n = 1; n <= order; n++) {
            f2[0] = f1[0];
            f1[0] = f0[0];
            int prev = n - 1;
            f0[0] = -b[n] * f1[0] - d[prev] * f2[0];
            coef[0] += a[n] * f0[0];
            for (int k = 1; k <= n; k++) {
                f2[k] = f1[k];
                f1[k] = f0[k];
                // Multiplying by x shifts each coefficient up one power, which is why f1[k − 1] is
                // used.
                f0[k] = f1[k - 1] - b[n] * f1[k] - d[prev] * f2[k];
                coef[k] += a[n] * f0[k];
            }
        }
        // Evaluates the power form in the window and sums the squared errors; the RMS below
        // divides by n.
        int pos = sp;
        double qp = 0.0;
        int count = 0;
        while (count < num_yv) {
            double pxx = xv[pos];
            yd[pos] = coef[0];
            for (int q = 1; q <= order; q++) {
                yd[pos] += coef[q] * Math.pow(pxx, q);
            }
            qp += Math.pow(yv[pos] - yd[pos], 2.0);
            count++;
            pos++;
        }
        double num = num_yv;
        double rms = Math.sqrt(qp / num);
        // Writes xd and the polynomial for every display point, including the window again with
        // identical values.
        for (int k = 0; k < num_xv; k++) {
            double pxx = xd[k] = xv[k];
            yd[k] = coef[0];
            for (int q = 1; q <= order; q++) {
                yd[k] += coef[q] * Math.pow(pxx, q);
            }
        }
        // R-squared is the squared correlation between yv and the fitted yd over the window, or 0
        // if either side is constant.
        pos = sp;
        double p_sum = 0.0;
        double q_sum = 0.0;
        count = 0;
        while (count < num_yv) {
            p_sum += yv[pos];
            q_sum += yd[pos];
            count++;
            pos++;
        }
        double p_average = p_sum / num;
        double q_average = q_sum / num;
        pos = sp;
        double cxx = 0.0;
        double cyy = 0.0;
        double cp = 0.0;
        count = 0;
        while (count < num_yv) {
            cp += (yv[pos] - p_average) * (yd[pos] - q_average);
            cxx += Math.pow(yv[pos] - p_average, 2.0);
            cyy += Math.pow(yd[pos] - q_average, 2.0);
            count++;
            pos++;
        }
        double corr_denom = Math.sqrt(cxx * cyy);
        double r2 = corr_denom != 0.0 ? Math.pow(cp / corr_denom, 2.0) : 0.0;
        double range_x = xv[ep] - xv[sp];
        double start_x = xv[sp];
        double end_x = xv[ep];
        // The coefficient list starts at index 7. For order 3 the constant lands at 7 and the x³
        // term at 10, and 11 is returned.
        result[0] = num;
        result[1] = order;
        result[2] = r2;
        result[3] = rms;
        result[4] = range_x;
        result[5] = start_x;
        int index = 7;
        result[6] = end_x;
        int n = 0;
        while (n <= order) {
            result[index] = coef[n];
            n++;
            index++;
        }
        return index;
    }

    /**
     * Numerical integral over the window, with num_q choosing the method: 0 is a running area kept
     * in yd, 1 a fixed-step trapezoid sum, and 2, 3 and 4 fixed-step Newton–Cotes panels. Fewer
     * than four intervals returns the count ORed with 0x400. result gets the interval count and
     * the summed area, and 2 is returned; method 0 leaves that sum at 0 and keeps its total in
     * yd[ep].
     */
    public static int analyze_integral(int sp, int ep, int num_xv, int num_q, double[] xv, double[] yv, double[] xd, double[] yd, double[] result) {
        int num_yv = ep - sp;
        if (num_yv < 4) {
            return num_yv | 0x400;
        }
        int count;
        int pos;
        // The fixed step comes from the first two samples of the whole array, whatever sp is, so
        // methods 1 to 4 expect evenly spaced x.
        double hi = xv[1] - xv[0];
        // Every display point starts at zero, and xd copies xv.
        for (count = 0; count < num_xv; count++) {
            xd[count] = xv[count];
            yd[count] = 0.0d;
        }
        double sigma = 0.0d;
        int num_pf_method;
        int i;
        switch (num_q) {
            case 0:
                // running trapezoid area, kept per point in yd
                double area = 0.0d;
                // Each sample from sp to ep inclusive is weighted by half the gap to each
                // neighbour inside the window, so the endpoints get half a gap. Example x = 0, 1,
                // 2 with y = 2 throughout: widths 0.5, 1 and 0.5 give running areas 1, 3 and 4,
                // the exact integral at the end.
                for (pos = sp; pos <= ep; pos++) {
                    double width;
                    if (sp != pos) {
                        width = (xv[pos] - xv[pos - 1]) / 2.0d;
                    } else {
                        width = 0.0d;
                    }
                    if (ep != pos) {
                        width += (xv[pos + 1] - xv[pos]) / 2.0d;
                    }
                    area += yv[pos] * width;
                    yd[pos] = area;
                }
                break;
            // Trapezoid rule with a fixed step, over the num_yv intervals from sp to ep.
            case 1:
                pos = sp + 1;
                i = 0;
                while (i < num_yv) {
                    sigma += (yv[pos - 1] + yv[pos]) * hi / 2.0d;
                    i++;
                    pos++;
                }
                break;
            case 2:
                // Simpson panels of three samples weighted 1, 4, 1 times h/3. (n − 1)/2 panels are
                // taken, so 5 intervals give 2, and panel i starts at sample index 2·pos, counting
                // from 2·sp. This method also copies yv into yd for display.
                num_pf_method = (num_yv - 1) / 2;
                for (count = 0; count < num_xv; count++) {
                    yd[count] = yv[count];
                }
                pos = sp;
                i = 0;
                while (i < num_pf_method) {
                    int num_sim = pos * 2;
                    sigma += (yv[num_sim] + yv[num_sim + 1] * 4.0d + yv[num_sim + 2]) * hi / 3.0d;
                    i++;
                    pos++;
                }
                break;
            case 3:
                // Panels of four samples weighted 3, 9, 9, 3 over 8, which equals 3h/8·(1, 3, 3,
                // 1). (n − 1)/3 panels are taken, starting at index 3·pos.
                num_pf_method = (num_yv - 1) / 3;
                pos = sp;
                i = 0;
                while (i < num_pf_method) {
                    int num_sim = pos * 3;
                    sigma += (yv[num_sim] * 3.0d + yv[num_sim + 1] * 9.0d + yv[num_sim + 2] * 9.0d + yv[num_sim + 3] * 3.0d) * hi / 8.0d;
                    i++;
                    pos++;
                }
                break;
            case 4:
                // Panels of five samples weighted 14, 64, 24, 64, 14 over 45, i.e. 2h/45·(7, 32,
                // 12, 32, 7). (n − 1)/4 panels are taken, starting at index 4·pos.
                num_pf_method = (num_yv - 1) / 4;
                pos = sp;
                i = 0;
                while (i < num_pf_method) {
                    int num_sim = pos * 4;
                    sigma += (yv[num_sim] * 14.0d + yv[num_sim + 1] * 64.0d + yv[num_sim + 2] * 24.0d + yv[num_sim + 3] * 64.0d
                            + yv[num_sim + 4] * 14.0d) * hi / 45.0d;
                    i++;
                    pos++;
                }
                break;
            default:
                break;
        }
        // Any other num_q leaves the sum at 0.
        result[0] = num_yv;
        result[1] = sigma;
        return 2;
    }

    /**
     * First derivative by differences, optionally followed by a line fit. derivative 0 returns 3
     * slots: count and the max and min of dy/dx over the window. 1 also fits a line to the
     * derivative, puts the line into yd and returns 7. 2 fits through analyze_linear and fills yd
     * with the slope, returning 4. Fewer than three window samples returns the count ORed with
     * 0x300.
     */
    public static int analyze_derivative(int sp, int ep, int num_xv, int derivative, double[] xv, double[] yv, double[] xd, double[] yd, double[] result) {
        int num_yv = ep - sp;
        if (num_yv < 3) {
            return num_yv | 0x300;
        }
        double y0;
        double y1;
        // The step comes from the first two samples, so the differences assume evenly spaced x.
        double hi = xv[1] - xv[0];
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        int pos = 0;
        int k = sp;
        while (pos < num_yv) {
            xd[k] = xv[k];
            // central difference, one-sided at the array ends
            if (k <= 0) {
                y0 = yv[k];
                y1 = yv[k + 2];
            } else if (k >= num_xv - 1) {
                y0 = yv[k - 2];
                y1 = yv[k];
            } else {
                y0 = yv[k - 1];
                y1 = yv[k + 1];
            }
            // Every case divides by 2h: the centred pair spans two steps, and the end pairs (k and
            // k + 2, or k − 2 and k) do too. Example: y = 0, 1, 4 with h = 1 gives (4 − 0)/2 = 2
            // at the middle point.
            double dydx = (y1 - y0) / (2.0d * hi);
            yd[k] = dydx;
            // Only window points count toward the reported max and min.
            if (min > dydx) {
                min = dydx;
            }
            if (max < dydx) {
                max = dydx;
            }
            pos++;
            k++;
        }
        // Points outside the window get the same differences so the whole derivative curve can be
        // drawn; xd copies xv.
        for (k = 0; k < num_xv; k++) {
            if (k < sp || k >= ep) {
                if (k <= 0) {
                    y0 = yv[k];
                    y1 = yv[k + 2];
                } else if (k >= num_xv - 1) {
                    y0 = yv[k - 2];
                    y1 = yv[k];
                } else {
                    y0 = yv[k - 1];
                    y1 = yv[k + 1];
                }
                yd[k] = (y1 - y0) / (hi * 2.0d);
            }
            xd[k] = xv[k];
        }
        if (derivative == 2) {
            // analyze_linear takes the derivative as its y data and writes into scratch arrays of
            // 131072 entries, so num_xv must not exceed that. Its slope in result[1] is spread
            // over yd, and result is then rewritten, with the slope moved to slot 3.
            double[] linearresult = new double[131072];
            analyze_linear(sp, ep, num_xv, xv, yd, new double[131072], linearresult, result);
            for (k = 0; k < num_xv; k++) {
                yd[k] = result[1];
            }
            result[0] = num_yv;
            result[1] = max;
            result[2] = min;
            result[3] = yd[0];
            return 4;
        }
        double num = num_yv;
        result[0] = num;
        result[1] = max;
        result[2] = min;
        if (derivative == 1) {
            // linear fit of the derivative
            k = sp;
            double sum_xx = 0.0d;
            double sum_x = 0.0d;
            double sum_y = 0.0d;
            double sum_xy = 0.0d;
            pos = 0;
            while (pos < num_yv) {
                double px = xv[k];
                double py = yd[k];
                sum_x += px;
                sum_y += py;
                sum_xx += px * px;
                sum_xy += px * py;
                pos++;
                k++;
            }
            // Inline least squares on (x, dy/dx) using the formulas of analyze_linear; returns
            // 65280 when every x is equal.
            double cpd_xx = num * sum_xx - sum_x * sum_x;
            if (cpd_xx == 0.0d) {
                return 65280;
            }
            double a = (num * sum_xy - sum_x * sum_y) / cpd_xx;
            double b = (sum_y * sum_xx - sum_x * sum_xy) / cpd_xx;
            k = sp;
            double sum_yd = 0.0d;
            double sum_fit = 0.0d;
            double error = 0.0d;
            pos = 0;
            // First pass: squared error of the derivative against the line, plus both means needed
            // for the correlation.
            while (pos < num_yv) {
                double fit = xv[k] * a + b;
                error += Math.pow(yd[k] - fit, 2.0d);
                sum_yd += yd[k];
                sum_fit += fit;
                pos++;
                k++;
            }
            double avrg_y = sum_yd / num;
            double avrg_fit = sum_fit / num;
            double rmse = Math.sqrt(error / num);
            k = sp;
            pos = 0;
            double qq_xx = 0.0d;
            double qq_yy = 0.0d;
            double qq_xy = 0.0d;
            // Second pass accumulates the correlation terms, and only then replaces yd[k] with the
            // fitted value, because the derivative is needed until that point.
            while (pos < num_yv) {
                double fit = xv[k] * a + b;
                double dy = yd[k] - avrg_y;
                double dfit = fit - avrg_fit;
                qq_xy += dy * dfit;
                qq_xx += Math.pow(yd[k] - avrg_y, 2.0d);
                qq_yy += Math.pow(dfit, 2.0d);
                yd[k] = fit;
                pos++;
                k++;
            }
            double corr_denom = Math.sqrt(qq_xx * qq_yy);
            double r2 = corr_denom != 0.0d ? Math.pow(qq_xy / corr_denom, 2.0d) : 0.0d;
            // Outside the window yd also takes the line, so the whole display shows the fit.
            for (k = 0; k < num_xv; k++) {
                xd[k] = xv[k];
                if (k < sp || k >= ep) {
                    yd[k] = xv[k] * a + b;
                }
            }
            // Slots 3 to 6 follow count, max and min: slope, intercept, R-squared and RMSE.
            result[3] = a;
            result[4] = b;
            result[5] = r2;
            result[6] = rmse;
            return 7;
        }
        return 3;
    }

    /**
     * Sets yd to param[0]·param[1]·yv at every display point, ignoring the window. result is not
     * touched and 0 is returned. Example: param = {2, 10} and y = 3 give 60.
     */
    public static int analyze_lawofenergy_ep(int sp, int ep, int num_xv, int method, double[] xv, double[] yv, double[] xd, double[] yd, double[] param, double[] result) {
        for (int i = 0; i < num_xv; i++) {
            yd[i] = param[0] * param[1] * yv[i];
            xd[i] = xv[i];
        }
        return 0;
    }

    /**
     * Adds the same product as analyze_lawofenergy_ep to half of param[0] times the squared slope
     * between each point and the one before it. Point 0 borrows the slope between points 0 and 1.
     * Equal neighbouring x give an infinite or NaN slope under double division. Example param =
     * {2, 10}, y = 1 at x = 0 and y = 3 at x = 1: the slope is 2, so point 1 gets 0.5·2·4 + 60 =
     * 64.
     */
    public static int analyze_lawofenergy_em(int sp, int ep, int num_xv, int method, double[] xv, double[] yv, double[] xd, double[] yd, double[] param, double[] result) {
        for (int i = 0; i < num_xv; i++) {
            double potential = param[0] * param[1] * yv[i];
            // cur and prev select the backward pair (i−1, i), or (0, 1) when i is 0.
            int cur = 1;
            if (i != 0) {
                cur = i;
            }
            int prev = cur - 1;
            double velocity = (yv[prev] - yv[cur]) / (xv[prev] - xv[cur]);
            yd[i] = param[0] * 0.5d * velocity * velocity + potential;
            xd[i] = xv[i];
        }
        return 0;
    }

    /**
     * Half of param[0] times the squared backward slope, starting at point 1. Point 0 copies point
     * 1's value, so at least two display points are required.
     */
    public static int analyze_lawofenergy_ek(int sp, int ep, int num_xv, int method, double[] xv, double[] yv, double[] xd, double[] yd, double[] param, double[] result) {
        for (int i = 1; i < num_xv; i++) {
            int prev = i - 1;
            double velocity = (yv[prev] - yv[i]) / (xv[prev] - xv[i]);
            yd[i] = param[0] * 0.5d * velocity * velocity;
            xd[i] = xv[i];
        }
        yd[0] = yd[1];
        xd[0] = xv[0];
        return 0;
    }

    /**
     * Fits a damped oscillation around a centre line. It finds the point where each rising run
     * turns, averages their spacing to get the frequency, and estimates an envelope a·e^(μt) + C
     * from those points. It then writes (a·e^(μt) + C)·cos(w0·t) + centre into yd over the window,
     * with t measured from the first top. Fewer than three samples returns count|0x300, fewer than
     * 10 tops returns tops|0x6400, and a singular envelope fit returns 65280. Success fills 14
     * slots.
     */
    public static int analyze_oscillation(int sp, int ep, int num_xv, double[] xv, double[] yv, double[] xd, double[] yd, double[] result) {
        int num_yv = ep - sp;
        if (num_yv < 3) {
            return num_yv | 0x300;
        }
        // Up to 100 tops and 100 bottoms are kept. Once either count reaches 100, scanning
        // continues but nothing more is recorded.
        double[] top_y = new double[100];
        double[] bottom_y = new double[100];
        double[] top_x = new double[100];
        double[] bottom_x = new double[100];
        int n = sp + 1;
        boolean top_now = false;
        int top_num = 0;
        int bottom_num = 0;
        boolean bottom_now = false;
        // collect points on rising and falling slopes
        while (n < ep) {
            double ym = yv[n - 1];
            double yn = yv[n];
            n++;
            double yp = yv[n];
            if (top_num < 100 && bottom_num < 100) {
                // While strictly rising triples continue, each one's third point overwrites the
                // same top slot, so the slot ends up holding the last rising point. The first
                // falling triple after that closes the slot by advancing top_num, and bottoms work
                // the same way in reverse. Example y = 0, 1, 2, 1, 0: the triple 0,1,2 stores 2 as
                // a top, then 2,1,0 advances the top count to 1.
                if (ym < yn && yn < yp) {
                    top_y[top_num] = yp;
                    top_x[top_num] = xv[n];
                    if (bottom_now) {
                        bottom_num++;
                        bottom_now = false;
                    }
                    top_now = true;
                } else if (ym > yn && yn > yp) {
                    bottom_y[bottom_num] = yp;
                    bottom_x[bottom_num] = xv[n];
                    if (top_now) {
                        top_num++;
                        top_now = false;
                    }
                    bottom_now = true;
                }
            }
        }
        int num = top_num;
        // Needs 10 completed tops; the returned code carries the count, so 7 tops give 0x6407.
        if (num < 10) {
            return num | 0x6400;
        }
        int last = num - 2;
        int period_count = 0;
        double period_sum = 0.0d;
        // Mean spacing of tops 1 to num − 1; the gap after top 0 is skipped.
        for (int k = 1; k <= last; k++) {
            period_sum += Math.abs(top_x[k + 1] - top_x[k]);
            period_count++;
        }
        double halfperiod = period_sum / period_count;
        int freq_count = 0;
        double freq_sum = 0.0d;
        for (int k = 1; k <= last; k++) {
            // Only spacings within 0.1 x-units of the mean count, and freq is the mean of their
            // reciprocals. Example: four spacings of 2.0 and one of 2.4 have mean 2.08, so only
            // the four 2.0 gaps pass and freq is 0.5.
            if (Math.abs(Math.abs(top_x[k + 1] - top_x[k]) - halfperiod) < 0.1d) {
                freq_sum += 1.0d / Math.abs(top_x[k + 1] - top_x[k]);
                freq_count++;
            }
        }
        double freq = freq_sum / freq_count;
        int ave_count = 0;
        double ave_sum = 0.0d;
        // Centre line: for tops and bottoms 1 to last − 1, take the midpoint bottom + (top −
        // bottom)/2 and average these.
        for (int k = 1; k < last; k++) {
            ave_sum = ave_sum + bottom_y[k] + (top_y[k] - bottom_y[k]) / 2.0d;
            ave_count++;
        }
        double ave = ave_sum / ave_count;
        double x_start = top_x[0];
        // Shifts the tops so the centre line is 0 and the first top sits at x = 0; everything
        // after works in these shifted coordinates.
        for (int k = 0; k < num; k++) {
            top_y[k] -= ave;
            top_x[k] -= x_start;
        }
        int fit_count = 0;
        double lambda_sum = 0.0d;
        // For an envelope a·e^(λx) + C with evenly spaced tops, the slopes over k..k+2 and
        // k+2..k+4 differ by a factor e^(λ·span/2), so λ = 2·ln(ratio)/span. Ratios that are not
        // positive have no logarithm and are skipped; if none remain, λ is 0.
        for (int k = 1; k < num - 4; k++) {
            int k4 = k + 4;
            int k2 = k + 2;
            double slope2 = (top_y[k4] - top_y[k2]) / (top_x[k4] - top_x[k2]);
            double slope1 = (top_y[k2] - top_y[k]) / (top_x[k2] - top_x[k]);
            if (slope1 != 0.0d) {
                double ratio = slope2 / slope1;
                if (ratio > 0.0d) {
                    lambda_sum += Math.log(ratio) * 2.0d / (top_x[k4] - top_x[k]);
                    fit_count++;
                }
            }
        }
        double lambda;
        if (fit_count > 0) {
            lambda = lambda_sum / fit_count;
        } else {
            lambda = 0.0d;
        }
        // Dividing differences of consecutive tops by differences of e^(λx) cancels C and
        // estimates a. t_y = first top − a then estimates C, because the first top sits at x = 0
        // where e^(λx) = 1.
        double a_sum = 0.0d;
        fit_count = 0;
        for (int k = 1; k < last; k++) {
            int next = k + 1;
            double de = Math.exp(top_x[next] * lambda) - Math.exp(top_x[k] * lambda);
            if (de != 0.0d) {
                a_sum += (top_y[next] - top_y[k]) / de;
                fit_count++;
            }
        }
        double a_est;
        if (fit_count > 0) {
            a_est = a_sum / fit_count;
        } else {
            a_est = 0.0d;
        }
        double t_y = top_y[0] - a_est;
        double D = 0.0d;
        double E = 0.0d;
        double A = 0.0d;
        double T = 0.0d;
        double omega_sum = 0.0d;
        // Weighted fit of ln f = ln a + μx with weight f over the tops above t_y, using E = Σf, D
        // = Σxf, A = Σx²f, T = Σf·ln f and omega_sum = Σx·f·ln f. Tops at or below t_y are
        // skipped.
        for (int k = 1; k < last; k++) {
            double f = top_y[k] - t_y;
            if (f > 0.0d) {
                A += Math.pow(top_x[k], 2.0d) * f;
                T += Math.log(f) * f;
                D += top_x[k] * f;
                E += f;
                omega_sum += top_x[k] * f * Math.log(f);
            }
        }
        // The normal equations are solved by Cramer's rule with bot = E·A − D². bot is 0 when
        // fewer than two tops were used, which returns 65280.
        double bot = E * A - Math.pow(D, 2.0d);
        if (bot == 0.0d) {
            return 65280;
        }
        double myu = (E * omega_sum - D * T) / bot;
        double a = Math.exp((A * T - D * omega_sum) / bot);
        // The constant is reset so the envelope passes through the first top: at x = 0, a + C =
        // top_y[0].
        double C = top_y[0] - a;
        double beta = -myu;
        // 6.283184 is used as 2π, turning cycles per x unit into the angular frequency w0.
        double w0 = freq * 6.283184d;
        // w = √(β² + w0²) and frequency = w/2π. k_ratio = w0/(2β) and alpha = 2β/w² fall back to 0
        // when their divisor is 0. ter2 = w² − β² equals w0² up to rounding.
        double w = Math.sqrt(Math.pow(beta, 2.0d) + Math.pow(w0, 2.0d));
        double w2 = Math.pow(w, 2.0d);
        double frequency = w / 6.283184d;
        double k_ratio = beta != 0.0d ? w0 / (beta * 2.0d) : 0.0d;
        double alpha = w2 != 0.0d ? 1.0d * (beta * 2.0d / w2) : 0.0d;
        double ter2 = Math.pow(w, 2.0d) - Math.pow(beta, 2.0d);
        int pos = sp;
        int count = 0;
        double error = 0.0d;
        while (count < num_yv) {
            // Fitted value at each window sample: x is shifted by the first top's x, and the
            // centre line is added back.
            yd[pos] = (Math.exp((xv[pos] - x_start) * myu) * a + C) * Math.cos((xv[pos] - x_start) * w0) + ave;
            error += Math.pow(yv[pos] - yd[pos], 2.0d);
            count++;
            pos++;
        }
        double count_d = num_yv;
        double rmse = Math.sqrt(error / count_d);
        pos = sp;
        count = 0;
        double xq_sum = 0.0d;
        double yq_sum = 0.0d;
        while (count < num_yv) {
            xq_sum += yv[pos];
            yq_sum += yd[pos];
            count++;
            pos++;
        }
        double xq_av = xq_sum / count_d;
        double yq_av = yq_sum / count_d;
        pos = sp;
        count = 0;
        double cpd_xx = 0.0d;
        double cpd_yy = 0.0d;
        double cpd_xy = 0.0d;
        while (count < num_yv) {
            cpd_xy += (yv[pos] - xq_av) * (yd[pos] - yq_av);
            cpd_xx += Math.pow(yv[pos] - xq_av, 2.0d);
            cpd_yy += Math.pow(yd[pos] - yq_av, 2.0d);
            count++;
            pos++;
        }
        // R-squared is the squared correlation between yv and yd over the window, or 0 if either
        // side is constant.
        double corr_denom = Math.sqrt(cpd_xx * cpd_yy);
        double r2 = 0.0d;
        if (corr_denom != 0.0d) {
            r2 = Math.pow(cpd_xy / corr_denom, 2.0d);
        }
        // Runs over xv.length rather than num_xv, so xd must be at least as long as xv. yd outside
        // the window is left as it was.
        for (int k = 0; k < xv.length; k++) {
            xd[k] = xv[k];
        }
        // Slot 0 holds the number of tops, not the number of samples.
        result[0] = num;
        result[1] = frequency;
        result[2] = freq;
        result[3] = beta;
        result[4] = k_ratio;
        result[5] = ter2;
        result[6] = alpha;
        result[7] = ave;
        result[8] = r2;
        result[9] = rmse;
        result[10] = a;
        result[11] = myu;
        result[12] = C;
        result[13] = w0;
        return 14;
    }

    /**
     * Least-squares fit of y = a + b·ln x through samples sp to ep−1. Example x = 1, e, e² with y
     * = 0, 1, 2: ln x = 0, 1, 2, so Σln x = 3, Σln²x = 5, Σy = 3 and Σy·ln x = 5. Then denom = 15
     * − 9 = 6, b = (15 − 9)/6 = 1 and a = (3 − 3)/3 = 0. Fewer than three samples returns
     * count|0x300, a zero denominator 65280, and success 5 slots.
     */
    public static int analyze_curve_logarithmic(int sp, int ep, int num_xv, double[] xv, double[] yv, double[] xd, double[] yd, double[] result) {
        int num_yv = ep - sp;
        if (num_yv < 3) {
            return num_yv | 0x300;
        }
        double sum_log_x = 0.0d;
        double sum_log_x2 = 0.0d;
        double sum_y = 0.0d;
        double sum_y_log_x = 0.0d;
        int pos = sp;
        int count = 0;
        while (count < num_yv) {
            double xp = xv[pos];
            double yp = yv[pos];
            // Math.log of a zero x gives negative infinity and of a negative x gives NaN, and
            // either goes into the sums. Only the evaluation loops below replace 0 with 1e-10.
            sum_y_log_x += Math.log(xp) * yp;
            sum_y += yp;
            sum_log_x += Math.log(xp);
            sum_log_x2 += Math.pow(Math.log(xp), 2.0d);
            count++;
            pos++;
        }
        double num = num_yv;
        double denom = sum_log_x2 * num - Math.pow(sum_log_x, 2.0d);
        if (denom == 0.0d) {
            return 65280;
        }
        double b = (sum_y_log_x * num - sum_y * sum_log_x) / denom;
        double a = (sum_y - sum_log_x * b) / num;
        pos = sp;
        double error2 = 0.0d;
        count = 0;
        while (count < num_yv) {
            double lx = xv[pos];
            // A zero x is evaluated at 1e-10 so the curve value stays finite.
            yd[pos] = Math.log(lx == 0.0d ? 1.0E-10d : lx) * b + a;
            error2 += Math.pow(yv[pos] - yd[pos], 2.0d);
            count++;
            pos++;
        }
        double rmse = Math.sqrt(error2 / num);
        pos = sp;
        double y_sum = 0.0d;
        double yd_sum = 0.0d;
        count = 0;
        while (count < num_yv) {
            y_sum += yv[pos];
            yd_sum += yd[pos];
            count++;
            pos++;
        }
        double y_avg = y_sum / num;
        double yd_avg = yd_sum / num;
        pos = sp;
        double cpd_xy = 0.0d;
        double cpd_xx = 0.0d;
        double cpd_yy = 0.0d;
        count = 0;
        while (count < num_yv) {
            cpd_xy += (yv[pos] - y_avg) * (yd[pos] - yd_avg);
            cpd_xx += Math.pow(yv[pos] - y_avg, 2.0d);
            cpd_yy += Math.pow(yd[pos] - yd_avg, 2.0d);
            count++;
            pos++;
        }
        double corr_denom = Math.sqrt(cpd_xx * cpd_yy);
        double r2 = corr_denom != 0.0d ? Math.pow(cpd_xy / corr_denom, 2.0d) : 0.0d;
        // Display points outside the window get the fitted curve too, with the same zero
        // replacement; xd copies xv.
        for (pos = 0; pos < num_xv; pos++) {
            xd[pos] = xv[pos];
            if (pos < sp || pos >= ep) {
                double lx = xv[pos];
                if (lx == 0.0d) {
                    lx = 1.0E-10d;
                }
                yd[pos] = Math.log(lx) * b + a;
            }
        }
        // 0 count, 1 intercept a, 2 ln x coefficient b, 3 R-squared, 4 RMSE.
        result[0] = num;
        result[1] = a;
        result[2] = b;
        result[3] = r2;
        result[4] = rmse;
        return 5;
    }

    /**
     * Fits y = a·x^λ with a straight line through (ln x, ln y): λ is the slope and a =
     * e^intercept, so every x and y in the window must be positive. Example: x = 1, 2, 4 with y =
     * 3, 6, 12 gives λ = 1 and a = 3. Fewer than three samples returns count|0x300, a degenerate
     * spread 65280, and success 6 slots.
     */
    public static int analyze_curve_power(int sp, int ep, int num_xv, double[] xv, double[] yv, double[] xd, double[] yd, double[] result) {
        int num_yv = ep - sp;
        if (num_yv < 3) {
            return num_yv | 0x300;
        }
        double s1x = 0.0d;
        double s2x = 0.0d;
        double sx = 0.0d;
        double ssx = 0.0d;
        double sxy = 0.0d;
        double sy = 0.0d;
        int pos = sp;
        int count = 0;
        while (count < num_yv) {
            double xp = xv[pos];
            double yp = yv[pos];
            s1x += xp;
            ssx += xp * xp;
            // s1x and ssx sum raw x for the error terms below, while sx, s2x, sy and sxy sum
            // logarithms for the fit.
            sxy += Math.log(xp) * Math.log(yp);
            sx += Math.log(xp);
            sy += Math.log(yp);
            s2x += Math.log(xp) * Math.log(xp);
            count++;
            pos++;
        }
        double num = num_yv;
        double xm = s1x / num;
        double denom = s2x * num - sx * sx;
        if (denom == 0.0d) {
            return 65280;
        }
        // λ = (n·Σln x·ln y − Σln x·Σln y)/(n·Σln²x − (Σln x)²). The intercept (Σln y − λ·Σln x)/n
        // is exponentiated back into a.
        double lamda = (sxy * num - sx * sy) / denom;
        double a = Math.exp((sy - sx * lamda) / num);
        pos = sp;
        double residual = 0.0d;
        count = 0;
        while (count < num_yv) {
            // Residuals are measured in y units against the curve, not in log space.
            yd[pos] = Math.pow(xv[pos], lamda) * a;
            residual += Math.pow(yv[pos] - yd[pos], 2.0d);
            count++;
            pos++;
        }
        // The error formulas are those of analyze_linear, but css and the mean come from raw x
        // rather than ln x.
        double q = num_yv - 2;
        double residual_variance_error = residual / q;
        double xm2 = xm * xm;
        double css = ssx - num * xm2;
        if (css == 0.0d) {
            return 65280;
        }
        double residual_error = Math.sqrt(residual_variance_error);
        double inverse_num = 1.0d / num_yv;
        double intercept_error = residual_error * Math.sqrt(inverse_num + xm2 / css);
        double slope_error = Math.sqrt(residual_variance_error) / Math.sqrt(css);
        pos = sp;
        double y_sum = 0.0d;
        count = 0;
        double yd_sum = 0.0d;
        while (count < num_yv) {
            y_sum += yv[pos];
            yd_sum += yd[pos];
            count++;
            pos++;
        }
        double y_avg = y_sum / num;
        double yd_avg = yd_sum / num;
        pos = sp;
        count = 0;
        double cpd_xx = 0.0d;
        double cpd_yy = 0.0d;
        double cpd_xy = 0.0d;
        while (count < num_yv) {
            cpd_xy += (yv[pos] - y_avg) * (yd[pos] - yd_avg);
            cpd_xx += Math.pow(yv[pos] - y_avg, 2.0d);
            cpd_yy += Math.pow(yd[pos] - yd_avg, 2.0d);
            count++;
            pos++;
        }
        double corr_denom = Math.sqrt(cpd_xx * cpd_yy);
        double r2 = corr_denom != 0.0d ? Math.pow(cpd_xy / corr_denom, 2.0d) : 0.0d;
        // Extends the fitted curve to display points outside the window; xd copies xv.
        for (count = 0; count < num_xv; count++) {
            xd[count] = xv[count];
            if (count < sp || count >= ep) {
                yd[count] = Math.pow(xv[count], lamda) * a;
            }
        }
        // 0 count, 1 multiplier a, 2 exponent λ, 3 and 4 the error terms, 5 R-squared.
        result[0] = num;
        result[1] = a;
        result[2] = lamda;
        result[3] = intercept_error;
        result[4] = slope_error;
        result[5] = r2;
        // Logged on every successful fit.
        Log.e("kbm", "analyze_curve_power  a==" + a + ",b=" + lamda + ",n=" + num_yv);
        return 6;
    }

    /**
     * Fits y = a·e^(λx) through samples sp to ep−1. λ comes from a fit of ln y against x weighted
     * by y, and a from consecutive differences, so y must be positive in the window. Fewer than
     * three samples returns count|0x300, a singular system or zero x spread 65280, and success 6
     * slots.
     */
    public static int analyze_curve_exponential_ab(int sp, int ep, int num_xv, double[] xv, double[] yv, double[] xd, double[] yd, double[] result) {
        int num_yv = ep - sp;
        if (num_yv < 3) {
            return num_yv | 0x300;
        }
        int pos = sp;
        int count = 0;
        double sx = 0.0d;
        double sy = 0.0d;
        double sx2y = 0.0d;
        double sxy = 0.0d;
        double ssx = 0.0d;
        double sylogy = 0.0d;
        double xylogy = 0.0d;
        while (count < num_yv) {
            double xp = xv[pos];
            double yp = yv[pos];
            sx += xp;
            sy += yp;
            ssx += xp * xp;
            sx2y += Math.pow(xp, 2.0d) * yp;
            sylogy += Math.log(yp) * yp;
            double xy = xp * yp;
            sxy += xy;
            xylogy += xy * Math.log(yp);
            count++;
            pos++;
        }
        double num = num_yv;
        double xm = sx / num;
        double sx2y_sy = sx2y * sy;
        if (sx2y_sy - Math.pow(sxy, 2.0d) == 0.0d) {
            return 65280;
        }
        // Weighted normal equations for ln y = ln A + λx with weight y: λ = (Σy·Σxy·ln y −
        // Σxy·Σy·ln y)/(Σx²y·Σy − (Σxy)²). Exact data such as y = 2e^x at x = 0, 1, 2 give λ = 1.
        double lamda = (sy * xylogy - sxy * sylogy) / (sx2y_sy - Math.pow(sxy, 2.0d));
        double a_sum = 0.0d;
        int last = num_yv - 1;
        // a is the mean, over the num_yv − 1 consecutive pairs, of Δy divided by Δe^(λx). For y =
        // 2e^x every pair gives 2.
        for (int k = sp; k < sp + last; k++) {
            int next = k + 1;
            a_sum += (yv[next] - yv[k]) / (Math.exp(xv[next] * lamda) - Math.exp(xv[k] * lamda));
        }
        double a = a_sum / last;
        pos = sp;
        count = 0;
        double residual = 0.0d;
        while (count < num_yv) {
            yd[pos] = Math.exp(xv[pos] * lamda) * a;
            residual += Math.pow(yv[pos] - yd[pos], 2.0d);
            count++;
            pos++;
        }
        // Error terms follow analyze_linear, using raw x statistics and residuals of y against the
        // curve.
        double q = num_yv - 2;
        double residual_variance_error = residual / q;
        double xm2 = xm * xm;
        double css = ssx - num * xm2;
        if (css == 0.0d) {
            return 65280;
        }
        double residual_error = Math.sqrt(residual_variance_error);
        double inverse_num = 1.0d / num_yv;
        double intercept_error = residual_error * Math.sqrt(inverse_num + xm2 / css);
        double slope_error = Math.sqrt(residual_variance_error) / Math.sqrt(css);
        pos = sp;
        double y_sum = 0.0d;
        count = 0;
        double yd_sum = 0.0d;
        while (count < num_yv) {
            y_sum += yv[pos];
            yd_sum += yd[pos];
            count++;
            pos++;
        }
        double y_avg = y_sum / num;
        double yd_avg = yd_sum / num;
        pos = sp;
        count = 0;
        double cpd_xx = 0.0d;
        double cpd_yy = 0.0d;
        double cpd_xy = 0.0d;
        while (count < num_yv) {
            cpd_xy += (yv[pos] - y_avg) * (yd[pos] - yd_avg);
            cpd_xx += Math.pow(yv[pos] - y_avg, 2.0d);
            cpd_yy += Math.pow(yd[pos] - yd_avg, 2.0d);
            count++;
            pos++;
        }
        double corr_denom = Math.sqrt(cpd_xx * cpd_yy);
        double r2 = 0.0d;
        if (corr_denom != 0.0d) {
            r2 = Math.pow(cpd_xy / corr_denom, 2.0d);
        }
        // Extends the curve outside the window; xd copies xv.
        for (pos = 0; pos < num_xv; pos++) {
            xd[pos] = xv[pos];
            if (pos < sp || pos >= ep) {
                yd[pos] = Math.exp(xv[pos] * lamda) * a;
            }
        }
        // 0 count, 1 a, 2 λ, 3 and 4 the error terms, 5 R-squared.
        result[0] = num;
        result[1] = a;
        result[2] = lamda;
        result[3] = intercept_error;
        result[4] = slope_error;
        result[5] = r2;
        Log.e("kbm", "analyze_curve_exponential_ab  a==" + a + ",b=" + lamda + ",n=" + num_yv);
        return 6;
    }

    /**
     * Fits y = a·e^(b(x − x0)) + c with x0 = xv[sp]. Here the window includes ep, so num_yv is ep
     * − sp + 1. At least 10 samples are required, else count|0xa00 is returned (9 gives 0xa09). yd
     * first serves as scratch for the mirrored data and is then overwritten with the fit; success
     * fills 6 slots.
     */
    public static int analyze_curve_exponential_abc(int sp, int ep, int num_xv, double[] xv, double[] yv, double[] xd, double[] yd, double[] result) {
        int num_yv = ep - sp + 1;
        if (num_yv < 10) {
            return num_yv | 0xa00;
        }
        int sign;
        double offset;
        // rising data is mirrored so that it decays toward the end value
        if (yv[sp] < yv[ep]) {
            offset = yv[ep];
            sign = -1;
        } else {
            offset = 0.0d;
            sign = 1;
        }
        // For rising data the scratch copy is offset − y, so the last sample maps to 0; otherwise
        // it is y itself.
        for (int q = sp; q <= ep; q++) {
            yd[q] = yv[q] * sign;
            if (sign == -1) {
                yd[q] += offset;
            }
        }
        double x0 = xv[sp];
        int start = sp + 1;
        double lambda_sum = 0.0d;
        int lambda_count = 0;
        // Estimates the rate from slope ratios over four-step spans, as in analyze_oscillation. A
        // zero x gap among the points used aborts with 65280, and ratios that are not positive are
        // skipped.
        for (int n = start; n < ep - 4; n++) {
            int n4 = n + 4;
            int n2 = n + 2;
            double dx1 = xv[n4] - xv[n2];
            if (dx1 == 0.0d) {
                return 65280;
            }
            double slope2 = (yd[n4] - yd[n2]) / dx1;
            double dx2 = xv[n2] - xv[n];
            if (dx2 == 0.0d) {
                return 65280;
            }
            double slope1 = (yd[n2] - yd[n]) / dx2;
            if (slope1 != 0.0d) {
                double ratio = slope2 / slope1;
                if (ratio > 0.0d) {
                    double dx3 = xv[n4] - xv[n];
                    if (dx3 == 0.0d) {
                        return 65280;
                    }
                    lambda_sum += Math.log(ratio) * 2.0d / dx3;
                    lambda_count++;
                }
            }
        }
        double current_ex;
        if (lambda_count > 0) {
            current_ex = lambda_sum / lambda_count;
        } else {
            current_ex = 0.0d;
        }
        // Estimates the amplitude from consecutive differences between start and ep − 3. current_c
        // is then the first mirrored value minus that amplitude, i.e. the constant at x0.
        double a_sum = 0.0d;
        int a_count = 0;
        int end = ep - 2;
        for (int q = start; q < end; q++) {
            int next = q + 1;
            double exp_diff = Math.exp((xv[next] - x0) * current_ex) - Math.exp((xv[q] - x0) * current_ex);
            if (exp_diff != 0.0d) {
                a_sum += (yd[next] - yd[q]) / exp_diff;
                a_count++;
            }
        }
        double current_a;
        if (a_count > 0) {
            current_a = a_sum / a_count;
        } else {
            current_a = 0.0d;
        }
        double current_c = yd[sp] - current_a;
        double sxxw = 0.0d;
        double slogw = 0.0d;
        double sxlogw = 0.0d;
        double sw = 0.0d;
        double sxw = 0.0d;
        int w_count = 0;
        // Weighted log-linear fit of yd − c against x − x0, as in analyze_oscillation. Points at
        // or below the estimated constant have no logarithm and are left out; with none left the
        // fit fails with 65280.
        for (; start < end; start++) {
            double w = yd[start] - current_c;
            if (w > 0.0d) {
                sxxw += Math.pow(xv[start] - x0, 2.0d) * w;
                slogw += Math.log(w) * w;
                sxw += (xv[start] - x0) * w;
                sw += w;
                sxlogw += (xv[start] - x0) * w * Math.log(w);
                w_count++;
            }
        }
        if (w_count <= 0) {
            return 65280;
        }
        double sxxw_sw = sxxw * sw;
        // Cramer's rule on the weighted normal equations gives ln|a| and the rate b. The log fit
        // yields a positive amplitude, so sign makes it negative again for mirrored data.
        double log_a = (sxxw * slogw - sxw * sxlogw) / (sxxw_sw - Math.pow(sxw, 2.0d));
        double b = (sw * sxlogw - sxw * slogw) / (sxxw_sw - Math.pow(sxw, 2.0d));
        double a = Math.exp(log_a) * sign;
        // The mirroring algebra gives c = yv[sp] − a for either sign, so the curve passes through
        // the first sample. Example with rising data, offset 10, yv[sp] = 2 and e^(ln|a|) = 8: a =
        // −8 and c = −(8 − 8) + 10 = 10, which is 2 − (−8).
        double c = sign * (yd[sp] - a * sign) + offset;
        int pos = sp;
        int count = 0;
        double error = 0.0d;
        while (count < num_yv) {
            // Evaluates the fit at every sample from sp to ep inclusive, replacing all scratch
            // values.
            yd[pos] = Math.exp((xv[pos] - x0) * b) * a + c;
            error += Math.pow(yv[pos] - yd[pos], 2.0d);
            count++;
            pos++;
        }
        double num = num_yv;
        double rmse = Math.sqrt(error / num);
        pos = sp;
        count = 0;
        double y_sum = 0.0d;
        double yd_sum = 0.0d;
        while (count < num_yv) {
            y_sum += yv[pos];
            yd_sum += yd[pos];
            count++;
            pos++;
        }
        double y_avg = y_sum / num;
        double yd_avg = yd_sum / num;
        pos = sp;
        count = 0;
        double cpd_xx = 0.0d;
        double cpd_yy = 0.0d;
        double cpd_xy = 0.0d;
        while (count < num_yv) {
            cpd_xy += (yv[pos] - y_avg) * (yd[pos] - yd_avg);
            cpd_xx += Math.pow(yv[pos] - y_avg, 2.0d);
            cpd_yy += Math.pow(yd[pos] - yd_avg, 2.0d);
            count++;
            pos++;
        }
        double corr_denom = Math.sqrt(cpd_xx * cpd_yy);
        double r2 = corr_denom != 0.0d ? Math.pow(cpd_xy / corr_denom, 2.0d) : 0.0d;
        // Display points outside the window get the curve; ep is recomputed with the same value.
        for (int q = 0; q < num_xv; q++) {
            xd[q] = xv[q];
            if (q < sp || q >= ep) {
                yd[q] = Math.exp((xv[q] - x0) * b) * a + c;
            }
        }
        // 0 count, 1 a, 2 b, 3 c, 4 R-squared, 5 RMSE.
        result[0] = num;
        result[1] = a;
        result[2] = b;
        result[3] = c;
        result[4] = r2;
        result[5] = rmse;
        return 6;
    }

    /**
     * Fits y = a·e^(bx − c) + d, which is a·e^(b(x − x0)) + d rewritten with c = b·x0. num_yv is
     * ep − sp here, so at least 10 samples before ep are needed, else count|0xa00 is returned; the
     * mirroring still reads yv[ep]. The estimation steps match analyze_curve_exponential_abc.
     * Success fills 7 slots, and AnalyzeDatas reuses this fit for both battery types.
     */
    public static int analyze_curve_exponential_abcd(int sp, int ep, int num_xv, double[] xv, double[] yv, double[] xd, double[] yd, double[] result) {
        int num_yv = ep - sp;
        if (num_yv < 10) {
            return num_yv | 0xa00;
        }
        int sign;
        double offset;
        // rising data is mirrored so that it decays toward the end value
        if (yv[sp] < yv[ep]) {
            offset = yv[ep];
            sign = -1;
        } else {
            offset = 0.0d;
            sign = 1;
        }
        // The scratch mirror runs through ep inclusive. yd[ep] keeps its scratch value until the
        // last loop, because the evaluation loop below stops before ep.
        for (int q = sp; q <= ep; q++) {
            yd[q] = yv[q] * sign;
            if (sign == -1) {
                yd[q] += offset;
            }
        }
        double x0 = xv[sp];
        int start = sp + 1;
        double lambda_sum = 0.0d;
        int lambda_count = 0;
        for (int n = start; n < ep - 4; n++) {
            int n4 = n + 4;
            int n2 = n + 2;
            double dx1 = xv[n4] - xv[n2];
            if (dx1 == 0.0d) {
                return 65280;
            }
            double slope2 = (yd[n4] - yd[n2]) / dx1;
            double dx2 = xv[n2] - xv[n];
            if (dx2 == 0.0d) {
                return 65280;
            }
            double slope1 = (yd[n2] - yd[n]) / dx2;
            if (slope1 != 0.0d) {
                double ratio = slope2 / slope1;
                if (ratio > 0.0d) {
                    double dx3 = xv[n4] - xv[n];
                    if (dx3 == 0.0d) {
                        return 65280;
                    }
                    lambda_sum += Math.log(ratio) * 2.0d / dx3;
                    lambda_count++;
                }
            }
        }
        double current_ex;
        if (lambda_count > 0) {
            current_ex = lambda_sum / lambda_count;
        } else {
            current_ex = 0.0d;
        }
        double a_sum = 0.0d;
        int a_count = 0;
        int end = ep - 2;
        for (int q = start; q < end; q++) {
            int next = q + 1;
            double exp_diff = Math.exp((xv[next] - x0) * current_ex) - Math.exp((xv[q] - x0) * current_ex);
            if (exp_diff != 0.0d) {
                a_sum += (yd[next] - yd[q]) / exp_diff;
                a_count++;
            }
        }
        double current_a;
        if (a_count > 0) {
            current_a = a_sum / a_count;
        } else {
            current_a = 0.0d;
        }
        // Constant estimate at x0 from the first mirrored value; it decides which points enter the
        // log fit.
        double current_c = yd[sp] - current_a;
        double sxxw = 0.0d;
        double slogw = 0.0d;
        double sxlogw = 0.0d;
        double sw = 0.0d;
        double sxw = 0.0d;
        int w_count = 0;
        // Same weighted log fit as in analyze_curve_exponential_abc. Points at or below the
        // constant are left out, and if none remain the method returns 65280.
        for (; start < end; start++) {
            double w = yd[start] - current_c;
            if (w > 0.0d) {
                sxxw += Math.pow(xv[start] - x0, 2.0d) * w;
                slogw += Math.log(w) * w;
                sxw += (xv[start] - x0) * w;
                sw += w;
                sxlogw += (xv[start] - x0) * w * Math.log(w);
                w_count++;
            }
        }
        if (w_count <= 0) {
            return 65280;
        }
        double sxxw_sw = sxxw * sw;
        double log_a = (sxxw * slogw - sxw * sxlogw) / (sxxw_sw - Math.pow(sxw, 2.0d));
        double b = (sw * sxlogw - sxw * slogw) / (sxxw_sw - Math.pow(sxw, 2.0d));
        // As in the abc fit, d = yv[sp] − a for either sign, so the curve meets the first sample.
        double a = Math.exp(log_a) * sign;
        double d = sign * (yd[sp] - a * sign) + offset;
        // Folding x0 into c lets the curve be evaluated from raw x. Example: b = −0.5 and x0 = 4
        // give c = −2, and e^(−0.5x + 2) equals e^(−0.5(x − 4)).
        double c = x0 * b;
        int pos = sp;
        int count = 0;
        double error = 0.0d;
        while (count < num_yv) {
            yd[pos] = Math.exp(xv[pos] * b - c) * a + d;
            error += Math.pow(yv[pos] - yd[pos], 2.0d);
            count++;
            pos++;
        }
        double num = num_yv;
        double rmse = Math.sqrt(error / num);
        pos = sp;
        count = 0;
        double y_sum = 0.0d;
        double yd_sum = 0.0d;
        while (count < num_yv) {
            y_sum += yv[pos];
            yd_sum += yd[pos];
            count++;
            pos++;
        }
        double y_avg = y_sum / num;
        double yd_avg = yd_sum / num;
        pos = sp;
        count = 0;
        double cpd_xx = 0.0d;
        double cpd_yy = 0.0d;
        double cpd_xy = 0.0d;
        while (count < num_yv) {
            cpd_xy += (yv[pos] - y_avg) * (yd[pos] - yd_avg);
            cpd_xx += Math.pow(yv[pos] - y_avg, 2.0d);
            cpd_yy += Math.pow(yd[pos] - yd_avg, 2.0d);
            count++;
            pos++;
        }
        double corr_denom = Math.sqrt(cpd_xx * cpd_yy);
        double r2 = corr_denom != 0.0d ? Math.pow(cpd_xy / corr_denom, 2.0d) : 0.0d;
        // Outside the window, including ep, the curve replaces the remaining scratch value.
        for (int q = 0; q < num_xv; q++) {
            xd[q] = xv[q];
            if (q < sp || q >= ep) {
                yd[q] = Math.exp(xv[q] * b - c) * a + d;
            }
        }
        // 0 count, 1 a, 2 b, 3 c = b·x0, 4 d, 5 R-squared, 6 RMSE.
        result[0] = num;
        result[1] = a;
        result[2] = b;
        result[3] = c;
        result[4] = d;
        result[5] = r2;
        result[6] = rmse;
        return 7;
    }

    /**
     * Replaces each x with its reciprocal at every display point, mapping x = 0 to 0; y is copied.
     * sp, ep, method and result are ignored, and 0 is returned. Example: x = 4 becomes 0.25.
     */
    public static int analyze_dataconversion_x1(int sp, int ep, int num_xv, int method, double[] xv, double[] yv, double[] xo, double[] yo, double[] param, double[] result) {
        for (int i = 0; i < num_xv; i++) {
            if (xv[i] != 0.0d) {
                xo[i] = 1.0d / xv[i];
            } else {
                xo[i] = 0.0d;
            }
            yo[i] = yv[i];
        }
        return 0;
    }

    /**
     * x becomes param[11]·x^param[12] + param[13], so param needs at least 14 entries; y is
     * copied. Example: param[11..13] = 2, 2, 1 and x = 3 give 19.
     */
    public static int analyze_dataconversion_x2(int sp, int ep, int num_xv, int method, double[] xv, double[] yv, double[] xo, double[] yo, double[] param, double[] result) {
        for (int i = 0; i < num_xv; i++) {
            xo[i] = (Math.pow(xv[i], param[12]) * param[11]) + param[13];
            yo[i] = yv[i];
        }
        return 0;
    }

    /**
     * Replaces each y with its reciprocal and copies x, returning 0. A y of 0 gives positive or
     * negative infinity under double division rather than an exception.
     */
    public static int analyze_dataconversion_y1(int sp, int ep, int num_xv, int method, double[] xv, double[] yv, double[] xo, double[] yo, double[] param, double[] result) {
        for (int i = 0; i < num_xv; i++) {
            yo[i] = 1.0d / yv[i];
            xo[i] = xv[i];
        }
        return 0;
    }

    /**
     * y becomes param[5]·y^param[6] + param[7]; x is copied. Example: param[5..7] = 3, 0.5, −1 and
     * y = 4 give 3·2 − 1 = 5.
     */
    public static int analyze_dataconversion_y2(int sp, int ep, int num_xv, int method, double[] xv, double[] yv, double[] xo, double[] yo, double[] param, double[] result) {
        for (int i = 0; i < num_xv; i++) {
            yo[i] = (param[5] * Math.pow(yv[i], param[6])) + param[7];
            xo[i] = xv[i];
        }
        return 0;
    }
}
