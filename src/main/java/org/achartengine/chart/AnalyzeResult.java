package org.achartengine.chart;

/**
 * Holds one SMBLMathAnalyze.AnalyzeDatas result: the analyzer's numbers in rvalue, the formula
 * title and text, a one-line result and an HTML detail text.
 */
public class AnalyzeResult {
    // 19 slots, the most any analyzer writes (analyze_statistics)
    public double[] rvalue = new double[19];
    public String formula_name;
    public String formula;
    public String smallresult;
    public String detailresult;
}
