// Stand-in for the app's modified AChartEngine org.achartengine.chart.TimeChart (not served by any
// registry). It draws the renderer's background, a grid, axes with numeric labels and each series
// as a line, scaled to the renderer's ranges (the titles at its axis title size), and maps between
// chart values and screen pixels. The plot area is the chart's size less the renderer's margins;
// the scale argument (Y axis index) is ignored, as there is one Y scale.
package org.achartengine.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class TimeChart {
	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final float mDensity;
	private final Rect mScreenR = new Rect(0, 0, 1, 1);
	private SeriesSelection[] mTouchSelection;

	public TimeChart(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return mRenderer;
	}

	/** Sets the plot area for a chart of width x height pixels at (x, y). */
	public void setChartSize(int x, int y, int width, int height) {
		int[] m = mRenderer.getMargins();
		int left = x + (int) (m[1] * mDensity);
		int top = y + (int) (m[0] * mDensity);
		int right = Math.max(left + 1, x + width - (int) (m[3] * mDensity));
		int bottom = Math.max(top + 1, y + height - (int) (m[2] * mDensity));
		mScreenR.set(left, top, right, bottom);
	}

	public double[] toScreenPoint(double[] realPoint) {
		return toScreenPoint(realPoint, 0);
	}

	public double[] toScreenPoint(double[] realPoint, int scale) {
		double xMin = mRenderer.getXAxisMin(), xMax = mRenderer.getXAxisMax();
		double yMin = mRenderer.getYAxisMin(), yMax = mRenderer.getYAxisMax();
		return new double[] {
				mScreenR.left + (realPoint[0] - xMin) * mScreenR.width() / (xMax - xMin),
				mScreenR.bottom - (realPoint[1] - yMin) * mScreenR.height() / (yMax - yMin) };
	}

	public double[] toRealPoint(float screenX, float screenY, int scale) {
		double xMin = mRenderer.getXAxisMin(), xMax = mRenderer.getXAxisMax();
		double yMin = mRenderer.getYAxisMin(), yMax = mRenderer.getYAxisMax();
		return new double[] {
				xMin + (screenX - mScreenR.left) * (xMax - xMin) / mScreenR.width(),
				yMin + (mScreenR.bottom - screenY) * (yMax - yMin) / mScreenR.height() };
	}

	/**
	 * For each non-empty series, the point nearest on screen in X to the touch. Null when the touch
	 * is outside the plot area or no series has points.
	 */
	public SeriesSelection[] getSeriesAndPointForScreenCoordinateMulti(Point screenPoint) {
		if (!mScreenR.contains((int) screenPoint.getX(), (int) screenPoint.getY()))
			return null;
		double x = toRealPoint(screenPoint.getX(), screenPoint.getY(), 0)[0];
		SeriesSelection[] found = new SeriesSelection[mDataset.getSeriesCount()];
		int n = 0;
		for (int s = 0; s < found.length; s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			int best = -1;
			for (int i = 0; i < series.getItemCount(); i++) {
				if (best < 0 || Math.abs(series.getX(i) - x) < Math.abs(series.getX(best) - x))
					best = i;
			}
			if (best >= 0)
				found[n++] = new SeriesSelection(s, series.getX(best), series.getY(best));
		}
		if (n == 0)
			return null;
		SeriesSelection[] result = new SeriesSelection[n];
		System.arraycopy(found, 0, result, 0, n);
		return result;
	}

	/** The points whose values are drawn while the renderer's mFlag_TouchPointValueShow is set. */
	public void setTouchValueSelection(SeriesSelection[] selection) {
		mTouchSelection = selection;
	}

	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		setChartSize(x, y, width, height);
		Rect r = mScreenR;
		double xMin = mRenderer.getXAxisMin(), xMax = mRenderer.getXAxisMax();
		double yMin = mRenderer.getYAxisMin(), yMax = mRenderer.getYAxisMax();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mRenderer.getBackgroundColor());
		canvas.drawRect(x, y, x + width, y + height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		// Text sizes are multiplied by screen density here, while AChartEngine draws the
		// renderer's text sizes as raw pixels.
		float labelSize = mRenderer.getLabelsTextSize(), titleSize = mRenderer.getAxisTitleTextSize();
		paint.setTextSize(labelSize * mDensity);

		int nx = mRenderer.getXLabels(), ny = mRenderer.getYLabels();
		for (int i = 0; i <= nx; i++) {
			float px = r.left + (float) r.width() * i / nx;
			if (mRenderer.isShowGrid()) {
				paint.setColor(mRenderer.getGridColor());
				canvas.drawLine(px, r.top, px, r.bottom, paint);
			}
			// Each X label is a plain number here, whereas AChartEngine's TimeChart formats its X
			// labels as dates and times.
			drawLabel(canvas, paint, xMin + (xMax - xMin) * i / nx, px, r.bottom + (labelSize + 3) * mDensity,
					Paint.Align.CENTER);
		}
		for (int i = 0; i <= ny; i++) {
			float py = r.bottom - (float) r.height() * i / ny;
			if (mRenderer.isShowGrid()) {
				paint.setColor(mRenderer.getGridColor());
				canvas.drawLine(r.left, py, r.right, py, paint);
			}
			drawLabel(canvas, paint, yMin + (yMax - yMin) * i / ny, r.left - 4 * mDensity,
					py + labelSize / 3 * mDensity, Paint.Align.RIGHT);
		}
		paint.setColor(mRenderer.getAxesColor());
		canvas.drawLine(r.left, r.top, r.left, r.bottom, paint);
		canvas.drawLine(r.left, r.bottom, r.right, r.bottom, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mRenderer.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(titleSize * mDensity);
		canvas.drawText(mRenderer.getXTitle(), r.centerX(), r.bottom + (labelSize + titleSize + 8) * mDensity, paint);
		canvas.drawText(mRenderer.getChartTitle(), r.centerX(), r.top - 8 * mDensity, paint);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(mRenderer.getYTitle(), r.left + 4 * mDensity, r.top - 8 * mDensity, paint);

		// No legend is drawn, whereas AChartEngine's chart also paints a legend of the series
		// titles unless the renderer turns it off.
		canvas.save();
		canvas.clipRect(r);
		paint.setStyle(Paint.Style.STROKE);
		int count = Math.min(mDataset.getSeriesCount(), mRenderer.getSeriesRendererCount());
		for (int s = 0; s < count; s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			XYSeriesRenderer sr = mRenderer.getSeriesRendererAt(s);
			int n = series.getItemCount();
			if (n < 2)
				continue;
			float[] lines = new float[(n - 1) * 4];
			double[] prev = toScreenPoint(new double[] { series.getX(0), series.getY(0) });
			for (int i = 1; i < n; i++) {
				double[] cur = toScreenPoint(new double[] { series.getX(i), series.getY(i) });
				lines[(i - 1) * 4] = (float) prev[0];
				lines[(i - 1) * 4 + 1] = (float) prev[1];
				lines[(i - 1) * 4 + 2] = (float) cur[0];
				lines[(i - 1) * 4 + 3] = (float) cur[1];
				prev = cur;
			}
			paint.setColor(sr.getColor());
			paint.setStrokeWidth(sr.getLineWidth());
			canvas.drawLines(lines, paint);
		}
		canvas.restore();

		SeriesSelection[] selection = mTouchSelection;
		paint.setTextSize(labelSize * mDensity);
		if (mRenderer.mFlag_TouchPointValueShow && selection != null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.LEFT);
			for (SeriesSelection sel : selection) {
				XYSeries series = mDataset.getSeriesAt(sel.getSeriesIndex());
				double[] p = toScreenPoint(new double[] { sel.getXValue(), sel.getValue() });
				paint.setColor(mRenderer.getSeriesRendererAt(sel.getSeriesIndex()).getColor());
				canvas.drawCircle((float) p[0], (float) p[1], 4 * mDensity, paint);
				paint.setColor(mRenderer.getLabelsColor());
				canvas.drawText(String.format("(%." + series.getDigitX() + "f, %."
						+ series.getDigitY() + "f)", sel.getXValue(), sel.getValue()),
						(float) p[0] + 6 * mDensity, (float) p[1] - 6 * mDensity, paint);
			}
		}
	}

	private void drawLabel(Canvas canvas, Paint paint, double value, float px, float py,
			Paint.Align align) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mRenderer.getLabelsColor());
		paint.setTextAlign(align);
		canvas.drawText(String.format("%.4g", value), px, py, paint);
		paint.setStyle(Paint.Style.STROKE);
	}
}
