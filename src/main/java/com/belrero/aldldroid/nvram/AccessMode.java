/*
 * Two-value flag that tells whether an operation reads or writes.
 */
package com.belrero.aldldroid.nvram;

public enum AccessMode {
	READ,
	WRITE
}
