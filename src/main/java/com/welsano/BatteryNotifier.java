package com.welsano;

/**
 * Receives the linker's battery state. SMBLInterface calls it only when the state or the remaining
 * percentage changes.
 */
public interface BatteryNotifier {

	enum BatteryState {
		Unknown,
		Discharge,
		LowAlert,
		Charge,
		FullCharged
	}

	/**
	 * @param remain percent 0..100, or -1 when unknown
	 */
	void onBatteryStatusChanged(BatteryState state, int remain);
}
