package com.renritro.soundwave;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The sound devices under Robolectric. The microphone gives a sine of the given frequency and
 * amplitude at each AudioRecord's own sample rate, in real time; lastSampleRate is the rate of
 * the last AudioRecord served. The media player accepts any file as 10 s of sound.
 */
public class ToneSource implements ShadowAudioRecord.AudioRecordSource {
	public static volatile int lastSampleRate;

	private final double freq, amplitude;
	private final int rate;
	private long n;

	private ToneSource(double freq, double amplitude, int rate) {
		this.freq = freq;
		this.amplitude = amplitude;
		this.rate = rate;
	}

	public static void install(final double freq, final double amplitude) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// the shadow asks for the source at every read: one source per AudioRecord keeps the phase
		final Map<AudioRecord, ToneSource> sources = new WeakHashMap<>();
		ShadowAudioRecord.setSourceProvider(record -> {
			synchronized (sources) {
				ToneSource source = sources.get(record);
				if (source == null) {
					lastSampleRate = record.getSampleRate();
					sources.put(record, source = new ToneSource(freq, amplitude, lastSampleRate));
				}
				return source;
			}
		});
	}

	@Override
	public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
		for (int i = 0; i < size; i++, n++)
			data[offset + i] = (short) Math.round(32767 * amplitude * Math.sin(2 * Math.PI * freq * n / rate));
		try {
			Thread.sleep(1000L * size / rate);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return size;
	}
}
