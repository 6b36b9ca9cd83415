package com.renvivel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The sound wave chart view: draws the TimeChart, then the range cursor rectangle, the FFT peak
 * marker, the cursor's text box and the range lines held in mCursorDataPool. repaint may be
 * called from any thread.
 */
public class SoundWaveChartDraw extends View {
	/** Lines of a range selection, in chart values, written by the UI under its write lock. */
	public final CursorDataPool mCursorDataPool = new CursorDataPool();

	private final TimeChart mChart;
	private final Paint mPaint = new Paint();
	private final Paint mShapePaint = new Paint();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mRectFFTPeak = new Rect();
	private final Rect mRectCursor = new Rect();
	private final Rect mRectText = new Rect();
	private int mColorFFTPeak;
	private int mColorCursor;
	private int mColorText;
	private String mText;

	public SoundWaveChartDraw(Context context, TimeChart chart, XYMultipleSeriesDataset dataset) {
		super(context);
		mChart = chart;
		mTextPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
	}

	public void drawRectFFTPeak(int left, int top, int right, int bottom, int color) {
		mRectFFTPeak.set(left, top, right, bottom);
		mColorFFTPeak = color;
	}

	public void drawRectCursor(int left, int top, int right, int bottom, int color) {
		mRectCursor.set(left, top, right, bottom);
		mColorCursor = color;
	}

	/** A box of color at the rectangle with text in it, one line per "\r\n"-separated part. */
	public void drawTextCursor(String text, int left, int top, int right, int bottom, int color) {
		mText = text;
		mRectText.set(left, top, right, bottom);
		mColorText = color;
	}

	public void clearAllShapes() {
		mRectFFTPeak.setEmpty();
		mRectCursor.setEmpty();
		if (mCursorDataPool.getWriteLock() != null)
			mCursorDataPool.releaseWriteLock();
	}

	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mChart.setChartSize(0, 0, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);

		mShapePaint.setStyle(Paint.Style.FILL);
		if (!mRectCursor.isEmpty()) {
			mShapePaint.setColor(mColorCursor);
			canvas.drawRect(mRectCursor, mShapePaint);
		}
		if (!mRectFFTPeak.isEmpty()) {
			mShapePaint.setColor(mColorFFTPeak);
			canvas.drawRect(mRectFFTPeak, mShapePaint);
		}
		if (!mRectText.isEmpty()) {
			mShapePaint.setColor(mColorText);
			canvas.drawRect(mRectText, mShapePaint);
			String[] lines = mText.split("\r\n");
			for (int i = 0; i < lines.length; i++)
				canvas.drawText(lines[i], mRectText.left,
						mRectText.top + (i + 1) * mTextPaint.getFontSpacing(), mTextPaint);
		}
		mCursorDataPool.lock.lock();
		try {
			XYSeries lines = mCursorDataPool.series;
			mShapePaint.setColor(mColorCursor);
			mShapePaint.setStrokeWidth(2);
			for (int i = 1; i < lines.getItemCount(); i++) {
				double[] a = mChart.toScreenPoint(new double[] { lines.getX(i - 1), lines.getY(i - 1) });
				double[] b = mChart.toScreenPoint(new double[] { lines.getX(i), lines.getY(i) });
				canvas.drawLine((float) a[0], (float) a[1], (float) b[0], (float) b[1], mShapePaint);
			}
		} finally {
			mCursorDataPool.lock.unlock();
		}
	}

	/** One series of cursor lines, shared by the UI that writes it and the drawing that reads it. */
	public static class CursorDataPool {
		final ReentrantLock lock = new ReentrantLock();
		final XYSeries series = new XYSeries("cursor", 0);

		/** The emptied series to write, or null while the drawing holds it. */
		public XYSeries getWriteLock() {
			if (!lock.tryLock())
				return null;
			series.clear();
			return series;
		}

		/** Releases the lock if getWriteLock took it. */
		public void releaseWriteLock() {
			if (lock.isHeldByCurrentThread())
				lock.unlock();
		}
	}
}
