package com.renritro.soundwave;

/**
 * Timing aid for the sound wave screen; constructed disabled.
 */
public class Profiler {
	private final boolean mEnabled;

	public Profiler(boolean enabled) {
		mEnabled = enabled;
	}
}
