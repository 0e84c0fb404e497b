package com.belrero.aldldroid.burn;

/**
 * The operations that can be requested against the tuning hardware, one per constant.
 */
public enum TuningOperation {
	CHECK_FOR_DEVICE,
	UPLOAD_BIN_TO_EMULATOR,
	DOWNLOAD_BIN_FROM_EMULATOR,
	VERIFY_EMULATOR_AGAINST_BIN,
	SET_BANK,
	WRITE_DATA,
}
