/*
 * Turns touch events into new axis ranges on the chart's renderer and asks the view to repaint
 * after each event. mOldX and mOldY hold the last single-finger position in pixels, and mOldDistX
 * and mOldDistY the last spread between two fingers. Each move is measured against the previous
 * event, so the changes add up step by step. Pixel positions become chart values through the
 * chart's toRealPoint.
 */
package com.renvivel;

import android.view.MotionEvent;

import org.achartengine.chart.TimeChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Pinch zoom (two fingers, both axes about the fingers' midpoint) and pan (one finger) of the
 * sound wave chart, done by changing the renderer's axis ranges.
 */
public class SoundWaveZoomTouchHandler {
	private final SoundWaveChartDraw mView;
	private final TimeChart mChart;
	private float mOldX, mOldY;
	private float mOldDistX, mOldDistY;

	public SoundWaveZoomTouchHandler(SoundWaveChartDraw view, TimeChart chart) {
		mView = view;
		mChart = chart;
	}

	public void handleTouch(MotionEvent event) {
		XYMultipleSeriesRenderer renderer = mChart.getRenderer();
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mOldX = event.getX(0);
			mOldY = event.getY(0);
		} else if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() > 1) {
			mOldDistX = Math.abs(event.getX(0) - event.getX(1));
			mOldDistY = Math.abs(event.getY(0) - event.getY(1));
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			// the finger that stays continues as a pan from where it is
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			mOldX = event.getX(stay);
			mOldY = event.getY(stay);
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (event.getPointerCount() > 1) {
				float distX = Math.abs(event.getX(0) - event.getX(1));
				float distY = Math.abs(event.getY(0) - event.getY(1));
				double[] mid = mChart.toRealPoint((event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2, 0);
				// Spreads of 10 px or less leave that axis as it is, which keeps the factor from
				// becoming huge when the fingers line up along that axis.
				if (mOldDistX > 10 && distX > 10) {
					// Old spread over new spread: fingers moving from 100 px to 200 px apart give
					// 0.5, so a 0..10 range about midpoint 4 becomes 2..7.
					double f = mOldDistX / distX;
					renderer.setXAxisMin(mid[0] - (mid[0] - renderer.getXAxisMin()) * f);
					renderer.setXAxisMax(mid[0] + (renderer.getXAxisMax() - mid[0]) * f);
				}
				if (mOldDistY > 10 && distY > 10) {
					double f = mOldDistY / distY;
					renderer.setYAxisMin(mid[1] - (mid[1] - renderer.getYAxisMin()) * f);
					renderer.setYAxisMax(mid[1] + (renderer.getYAxisMax() - mid[1]) * f);
				}
				// Saved every move, so the next factor covers only the change since this event.
				mOldDistX = distX;
				mOldDistY = distY;
			} else {
				double[] from = mChart.toRealPoint(mOldX, mOldY, 0);
				double[] to = mChart.toRealPoint(event.getX(0), event.getY(0), 0);
				// Moved point minus touched point, so dragging the content right shifts both axis
				// limits left and the data follows the finger.
				double dx = from[0] - to[0], dy = from[1] - to[1];
				renderer.setXAxisMin(renderer.getXAxisMin() + dx);
				renderer.setXAxisMax(renderer.getXAxisMax() + dx);
				renderer.setYAxisMin(renderer.getYAxisMin() + dy);
				renderer.setYAxisMax(renderer.getYAxisMax() + dy);
				mOldX = event.getX(0);
				mOldY = event.getY(0);
			}
		}
		mView.repaint();
	}
}
