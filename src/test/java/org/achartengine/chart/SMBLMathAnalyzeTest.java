/*
 * Runs SMBLMathAnalyze.AnalyzeDatas on data from known functions and checks its output against
 * hand-worked values. The checks cover the summary text, detail text, rvalue entries and the
 * derived yd series, across statistics, fits, oscillation, derivative, integral, energy and data
 * conversion. The run helper builds x and y, passes the shared param array, and keeps the arrays
 * and the returned flag in fields for the asserts. Failure cases expect false for too few points,
 * equal x values and data that no offset exponential fits.
 */
package org.achartengine.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.util.function.DoubleUnaryOperator;
import org.achartengine.R;
import org.achartengine.chart.SMBLMathAnalyze.ANALYZE_TYPE;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each analysis family on data whose answer is known by hand; windows never start at index 0. */
@RunWith(RobolectricTestRunner.class)
public class SMBLMathAnalyzeTest {
    /**
     * Robolectric's application supplies the string resources for titles, formulas and expected
     * text.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private double[] xv;
    private double[] yv;
    private double[] yd;
    /**
     * Shared input parameters; tests that need them set entries before calling run.
     */
    private double[] param = new double[14];
    /**
     * The return value of the latest AnalyzeDatas call.
     */
    private boolean ok;

    // x = x0 + i·dx; points before sp − 1 get 7·y so a fit that reads outside its window shows it
    private AnalyzeResult run(ANALYZE_TYPE type, int n, int sp, int ep, double x0, double dx, DoubleUnaryOperator f) {
        xv = new double[n];
        yv = new double[n];
        yd = new double[n];
        for (int i = 0; i < n; i++) {
            xv[i] = x0 + i * dx;
            yv[i] = f.applyAsDouble(xv[i]) * (i < sp - 1 ? 7 : 1);
        }
        AnalyzeResult r = new AnalyzeResult();
        // Types without a formatable formula id pass null as the format.
        String format = type.formatableFormularId != 0 ? context.getString(type.formatableFormularId) : null;
        ok = SMBLMathAnalyze.AnalyzeDatas(context, type, sp, ep, n, xv, yv, new double[n], yd, param, r,
                context.getString(type.titleStringId), context.getString(type.formularStringId), format);
        return r;
    }

    private String fmt(int id, Object... args) {
        return String.format(context.getString(id), args);
    }

    @Test
    public void statisticsOfThreeToSeven() {
        AnalyzeResult r = run(ANALYZE_TYPE.STATISTICS, 8, 2, 8 - 1, 1, 1, x -> x);
        assertTrue(ok);
        assertEquals("min=3.000,max=7.000,mean=5.000", r.smallresult);
        // sample deviation of 3..7 is sqrt(2.5); the analysis time reads (range, end, start)
        assertEquals(Math.sqrt(2.5), r.rvalue[6], 1e-12);
        assertTrue(r.detailresult.contains(fmt(R.string.analyze_data_analysisTime, 5.0, 8.0, 3.0)));
        assertTrue(r.detailresult.contains(fmt(R.string.analyze_data_min, 3.0, 3.0)));
    }

    @Test
    public void linearFitsALine() {
        AnalyzeResult r = run(ANALYZE_TYPE.LINEAR, 12, 2, 8, 1, 1, x -> 2 * x + 1);
        assertEquals(fmt(R.string.formular_linear_format, 2.0, 1.0), r.smallresult);
        assertEquals(1.0, r.rvalue[6], 1e-12);
        assertTrue(r.detailresult.contains(fmt(R.string.analyze_data_analysisTime, 6.0, 9.0, 3.0)));
        // the line is extended over every point, also those outside the window
        assertEquals(3.0, yd[0], 1e-9);
    }

    @Test
    public void polynomialFitsParabolaAndCubic() {
        AnalyzeResult r = run(ANALYZE_TYPE.QUADRATIC, 12, 2, 8, 1, 1, x -> x * x - 3 * x + 2);
        assertEquals(fmt(R.string.formular_quadratic_format, 1.0, -3.0, 2.0), r.smallresult);
        r = run(ANALYZE_TYPE.POLYNOMIAL, 12, 2, 8, 1, 1, x -> x * x * x - 2 * x * x + 3 * x - 4);
        assertEquals(fmt(R.string.formular_polynomial_format, 1.0, -2.0, 3.0, -4.0), r.smallresult);
        // An exact cubic fit leaves zero RMS and D = −4, the constant term.
        assertTrue(r.detailresult.endsWith("D=-4.000000<br/>RMS=0.000000<br/>"));
    }

    @Test
    public void logPowerAndExponentialFits() {
        AnalyzeResult r = run(ANALYZE_TYPE.LOG, 12, 2, 8, 1, 1, x -> 2 * Math.log(x) + 1);
        // 2·ln x + 1 reads as 1 then 2 in the format's argument order.
        assertEquals(fmt(R.string.formular_log_format, 1.0, 2.0), r.smallresult);
        r = run(ANALYZE_TYPE.POWER, 12, 2, 8, 1, 1, x -> 3 * Math.pow(x, 1.5));
        assertEquals(fmt(R.string.formular_power_format, 3.0, 1.5), r.smallresult);
        r = run(ANALYZE_TYPE.EXP_AB, 12, 2, 8, 1, 1, x -> 2 * Math.exp(0.3 * x));
        assertEquals(fmt(R.string.formular_exp_ab_format, 2.0, 0.3), r.smallresult);
    }

    @Test
    public void expAbStandardErrorsFollowPowerOrder() {
        // A's error is s·sqrt(1/n + x̄²/css) and B's s/sqrt(css); for x 3..8 their ratio is sqrt(css/n + x̄²)
        AnalyzeResult r = run(ANALYZE_TYPE.EXP_AB, 12, 2, 8, 1, 1, x -> 2 * Math.exp(0.3 * x) * (1 + 0.01 * ((x * 7) % 5 - 2)));
        // The multiplicative noise of up to ±2% keeps the residual s nonzero, so the ratio is
        // defined.
        assertEquals(Math.sqrt(17.5 / 6 + 5.5 * 5.5), r.rvalue[3] / r.rvalue[4], 1e-9);
    }

    @Test
    public void exponentialWithOffset() {
        DoubleUnaryOperator fall = x -> 5 * Math.exp(-0.5 * (x - 2)) + 1;
        AnalyzeResult r = run(ANALYZE_TYPE.EXP_ABC, 30, 5, 25, 1, 0.2, fall);
        assertEquals(fmt(R.string.formular_exp_abc_format, 5.0, -0.5, 1.0), r.smallresult);
        r = run(ANALYZE_TYPE.BATTERY_EXP_1, 30, 5, 25, 1, 0.2, fall);
        // The battery format shows the decay rate as 0.5 where EXP_ABC shows −0.5.
        assertEquals(fmt(R.string.formular_battery_exp_1_format, 5.0, 0.5, 1.0), r.smallresult);
        // rising data takes the mirrored path
        r = run(ANALYZE_TYPE.BATTERY_EXP_2, 30, 5, 25, 1, 0.2, x -> 4 * (1 - Math.exp(-0.5 * (x - 2))) + 1);
        assertEquals(fmt(R.string.formular_battery_exp_2_format, 4.0, 0.5, 1.0), r.smallresult);
        // nine points are too few
        run(ANALYZE_TYPE.EXP_ABC, 30, 5, 13, 1, 0.2, fall);
        assertFalse(ok);
    }

    @Test
    public void dampedOscillation() {
        // tops at x = 3, 4, ...: amplitude 2·e^(−0.1·2) at the first, decaying with μ = −0.1
        AnalyzeResult r = run(ANALYZE_TYPE.OSC, 400, 20, 380, 1, 0.05, x -> 2 * Math.exp(-0.1 * (x - 1)) * Math.cos(2 * Math.PI * (x - 1)));
        assertTrue(ok);
        assertEquals(2 * Math.exp(-0.2), r.rvalue[10], 1e-3);
        assertEquals(-0.1, r.rvalue[11], 1e-6);
        // The cosine repeats every 1 in x, which rvalue[2] gives.
        assertEquals(1.0, r.rvalue[2], 1e-9);
        // fewer than 10 tops
        run(ANALYZE_TYPE.OSC, 400, 20, 200, 1, 0.05, x -> Math.cos(2 * Math.PI * x));
        assertFalse(ok);
    }

    @Test
    public void derivativeOfParabola() {
        AnalyzeResult r = run(ANALYZE_TYPE.DERIVATEVE_N1, 12, 2, 8, 1, 1, x -> x * x);
        // The derivative of x² is 2x: 16 at x 8 and 6 at x 3, and yd[4] at x 5 is 10; no summary
        // text is produced.
        assertEquals(16.0, r.rvalue[1], 1e-12);
        assertEquals(6.0, r.rvalue[2], 1e-12);
        assertEquals(10.0, yd[4], 1e-12);
        assertEquals(null, r.smallresult);
    }

    @Test
    public void integralOfAbsoluteValues() {
        run(ANALYZE_TYPE.INTEGNAL_N2, 12, 2, 8, 1, 1, x -> -2 * x);
        // running trapezoid area of |y| = 2x from x 3 to 9 is 81 − 9
        assertEquals(72.0, yd[8], 1e-12);
        // yv keeps the negative input −2·3, so the absolute value only enters the integral.
        assertEquals(-6.0, yv[2], 0);
    }

    @Test
    public void mechanicalEnergy() {
        param[0] = 2;
        param[1] = 9.8;
        // height 3x: v = 3, E = ½·2·9 + 2·9.8·3x
        run(ANALYZE_TYPE.LAWOFENERGY_EM, 5, 1, 4, 1, 1, x -> 3 * x);
        // At index 2, x is 3 and the height is 9.
        assertEquals(9 + 2 * 9.8 * 9, yd[2], 1e-9);
    }

    @Test
    public void dataConversionPowerOfY() {
        param[5] = 2;
        param[6] = 2;
        param[7] = 1;
        run(ANALYZE_TYPE.DATACONVERSION_Y2, 4, 1, 3, 1, 1, x -> x);
        // With params 5 to 7 as 2, 2 and 1, y = 3 at index 2 converts to 2·3² + 1.
        assertEquals(2 * 9 + 1, yd[2], 0);
    }

    @Test
    public void errorReturns() {
        // two points
        run(ANALYZE_TYPE.LINEAR, 12, 2, 4, 1, 1, x -> x);
        assertFalse(ok);
        // all x equal: singular fit, 65280
        run(ANALYZE_TYPE.LINEAR, 12, 2, 8, 1, 0, x -> x);
        assertFalse(ok);
        // The logarithmic routine, called on the arrays left by that run where every x is 1,
        // returns the error code 65280 directly.
        assertEquals(65280, SMBLMathAnalyze.analyze_curve_logarithmic(2, 8, 12, xv, yv, new double[12], yd, new double[19]));
        // a straight line has no point above the exponential fit's estimated constant
        run(ANALYZE_TYPE.EXP_ABC, 30, 5, 25, 1, 0.2, x -> 10 - x);
        assertFalse(ok);
        run(ANALYZE_TYPE.BATTERY_EXP_1, 30, 5, 25, 1, 0.2, x -> 10 - x);
        assertFalse(ok);
    }
}
