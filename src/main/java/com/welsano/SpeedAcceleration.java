package com.welsano;

/**
 * Derives speed and acceleration from successive distance samples taken dt seconds apart. The
 * first sample after init() gives 0 for both, and the second gives a speed but still 0
 * acceleration.
 */
public class SpeedAcceleration {
	private int mCount = 0;
	private double mLastDistance = 0.0;
	private double mSpeed = 0.0;
	private double mAcceleration = 0.0;

	public void init() {
		mCount = 0;
		mLastDistance = 0.0;
		mSpeed = 0.0;
		mAcceleration = 0.0;
	}

	/**
	 * @param distance distance in meters
	 * @param dt seconds since the previous sample
	 */
	public void add_distance_meter(double distance, float dt) {
		if (mCount > 0) {
			double speed = (distance - mLastDistance) / dt;
			mAcceleration = (mCount > 1) ? (speed - mSpeed) / dt : 0.0;
			mSpeed = speed;
		}
		mLastDistance = distance;
		mCount++;
	}

	public double getspeed() {
		return mSpeed;
	}

	public double getacceleration() {
		return mAcceleration;
	}
}
