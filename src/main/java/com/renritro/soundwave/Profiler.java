package com.renritro.soundwave;

/**
 * Timing aid of the sound wave screen. SoundWaveFragment only constructs it, disabled, so it
 * times nothing.
 */
public class Profiler {
	public Profiler(boolean enabled) {
	}
}
