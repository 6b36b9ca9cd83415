package com.renritro.soundwave;

/**
 * Told by AudioCapture when a new frame is processed. It is called on the capture thread.
 */
public interface ProgressMicDataListener {
	void AsyncTaskOnGetMicData();
}
