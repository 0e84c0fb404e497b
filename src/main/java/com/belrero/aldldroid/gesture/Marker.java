package com.belrero.aldldroid.gesture;

/**
 * Declares no methods; implementing it only tags a type.
 */
public interface Marker {
	// marker - no methods
}
