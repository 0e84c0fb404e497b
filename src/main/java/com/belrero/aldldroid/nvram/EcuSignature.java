/*
 * Fixed table of parameters for each supported ECU variant, passed by position to one constructor
 * and read back through getters. Only the signature byte and the label can change after class
 * loading, through their setters. Enum constants are shared singletons, so such a change is seen
 * by every caller holding that constant.
 */
package com.belrero.aldldroid.nvram;

public enum EcuSignature {
	/**
	 * Arguments follow the constructor order signature, size, blockSize, type, mode, offset,
	 * start, end; the byte cast makes values above 0x7F negative, so 0xE3 is stored as -29.
	 */
	MPR_IGNITION_MODULE_SIGNATURE((byte) 0xE3, 0x40, 0x40, (byte) 2, (byte) 0x0C, 0x00, 65408, 65424),
	OSE_SIGNATURE((byte) 0xF4, 0x80, 0x80, (byte) 13, (byte) 0x0C, 0x8000, 32640, 32656),
	/**
	 * The constants ending in _SIGNATURE span narrow start-to-end ranges, 5 here (8190 - 8185) and
	 * 8 or 16 in the others, unlike the wide ranges of the constants after them.
	 */
	KAL_MAKER_STREET_PRO_SIGNATURE((byte) 0xF4, 0x40, 0x08, (byte) 2, (byte) 0x0B,0x8000, 8185, 8190),
	KAL_MAKER_WDS456_SIGNATURE((byte) 0xF5, 0x40, 0x10, (byte) 2, (byte) 0xC, 0x00, 23545, 23553),
	KAL_MAKER_WDS01234_SIGNATURE((byte) 0xF5, 0x40, 0x10, (byte) 2, (byte) 0xC, 0x00, 22521, 22529),
	KAL_MAKER_WDS67_SIGNATURE((byte) 0xF5, 0x40, 0x10, (byte) 2, (byte) 0xC, 0x00, 23289, 23297),
	KAL_MAKER_WDSAB_SIGNATURE((byte) 0xF5, 0x40, 0x10, (byte) 2, (byte) 0xC, 0x00, 32761, 32769),
	MPR_IGNITION_MODULE((byte) 0xE3, 0x40, 0x40, (byte) 2, (byte) 0x0C, 0x00, 0, 1023),
	OSE_11P((byte) 0xF4, 0x80, 0x80, (byte) 13, (byte) 0x0C, 0x00, 16384, 32767),
	OSE_12P((byte) 0xF4, 0x80, 0x80, (byte) 13, (byte) 0x0C, 0x8000, 0, 6911),
	OSE_12P_OLDER((byte) 0xF4, 0x80, 0x8, (byte) 13, (byte) 0x8, 0x8000, 0, 6911),
	KAL_MAKER_STREET_PRO((byte) 0xF4, 0x40, 0x08, (byte) 2, (byte) 0x0B, 0x8000, 0, 8175),
	KAL_MAKER_WDS((byte) 0xF5, 0x40, 0x10, (byte) 2, (byte) 0xC, 0x00, 8192, 23551),
	PCM_HACKING_REAL_TIME((byte) 0xF5, 0x40, 0x1E, (byte) 2, (byte) 0x0A, 0x00, 0, 65535),
	PCM_HACKING_REAL_TIME_07_AND_60((byte) 0xF5, 0x40, 0x10, (byte) 2, (byte) 0x0A, 0x00, 8192, 24063),
	PCM_HACKING_REAL_TIME_51_AND_58((byte) 0xF5, 0x40, 0x10, (byte) 2, (byte) 0x0A, 0x00, 8192, 24575),
	/**
	 * Every argument here matches the line above, so the getters cannot tell these two constants
	 * apart; only the constant itself or its name can.
	 */
	PCM_HACKING_REAL_TIME_A5((byte) 0xF5, 0x40, 0x10, (byte) 2, (byte) 0x0A, 0x00, 8192, 24575),
	PCM_HACKING_REAL_TIME_A6((byte) 0xF5, 0x40, 0x10, (byte) 2, (byte) 0x0A, 0x00, 8192, 23807),
	PCM_HACKING_REAL_TIME_11_AND_83((byte) 0xF5, 0x40, 0x08, (byte) 2, (byte) 0x0A, 0x00, 24576, 36863);
	
	private byte signature;
	private String label;
	private final int size;
	private final int blockSize;
	private final byte type;
	private final byte mode;
	private int offset;
	/**
	 * In every constant start lies below end, e.g. 8192 to 23551 for KAL_MAKER_WDS.
	 */
	private final int start;
	private final int end;
	
	EcuSignature(byte signature, int size, int blockSize, byte type, byte mode, int offset, int start, int end) {
		this.signature = signature;
		this.size = size;
		this.blockSize = blockSize;
		this.type = type;
		this.mode = mode;
		this.offset = offset;
		this.start = start;
		this.end = end;
	}
	
	public int getEnd() {
		return end;
	}

	public int getStart() {
		return start;
	}
	
	public byte getSignature() {
		return signature;
	}

	public String getLabel() {
		// Null until setLabel is called, since the constructor never assigns it.
		return label;
	}
	
	public int getOffset() {
		return offset;
	}
	
	public byte getType() {
		return type;
	}
	
	public int getSize() {
		return size;
	}
	
	public byte getMode() {
		return mode;
	}
	
	public int getBlockSize() {
		return blockSize;
	}
	
	public void setSignature(byte signature) {
		this.signature = signature;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
}
