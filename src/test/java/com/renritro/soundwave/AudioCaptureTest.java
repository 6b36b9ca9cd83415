package com.renritro.soundwave;

import static org.junit.Assert.assertEquals;

import android.media.AudioRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioCaptureTest {

	/** Records a frame of the tone at the default 11025 Hz. */
	static AudioCapture record(double freq, double amplitude) throws InterruptedException {
		ToneSource.install(freq, amplitude);
		AudioCapture capture = new AudioCapture();
		capture.execute();
		capture.start();
		for (int i = 0; i < 100 && !capture.isDataActive(); i++)
			Thread.sleep(20);
		Thread.sleep(300); // a few more frames for the moving average
		capture.stop();
		capture.cancel(true);
		return capture;
	}

	@Test
	public void toneGivesSpectrumPeakAndWaveformAmplitude() throws Exception {
		AudioCapture capture = record(1000, 0.5);

		// bins are 11025 / 1024 = 10.8 Hz apart
		assertEquals(1000, capture.peakFrequency, 11);
		assertEquals(0.5, capture.normMicData[capture.loudIndex], 0.01);
		// rms 0.5 / sqrt(2) against 0.0002: 64.9 dB
		assertEquals(64.9, capture.dBSPL, 0.3);
	}

	@Test
	public void stopReleasesTheRecorder() throws Exception {
		AudioCapture capture = record(1000, 0.5);

		assertEquals(AudioRecord.STATE_UNINITIALIZED, ((AudioRecord) ReflectionHelpers.getField(capture, "audioRecord")).getState());
	}
}
