package com.belrero.aldldroid.xdf;

import com.belrero.aldldroid.ALDLdroid;

public class XdfEmbeddedData {
	
	private int mMmedAdress;
	private int mMmedRowCount;
	private int mMmedColCount;
	private int mMmedElementSizeBits;
	private int mMmedTypeFlags;
	private int mMmedMajorStrideBits;
	private int mMmedMinorStrideBits;
	
	/**
	 * Are the value's bytes stored least significant first.<br>
	 * @return True, if LSB first
	 */
	public boolean isLsbFirst() {
		
		// Flags of 0 mean none were given, so the header decides; any nonzero flag word is read
		// bit by bit.
		if (mMmedTypeFlags == 0) {
			return ALDLdroid.getInstance().getXdf().getHeader().isLsbFirst();
		}
		return (mMmedTypeFlags & (1<<1)) != 0;
		
	}
	

	public Orientation getOrientation() {
		
		// Bit 2 clear means row order; bit 2 set means column order.
		if ((mMmedTypeFlags & (1<<2)) == 0) 
			return Orientation.ROW;
		return Orientation.COLUMN;
		
	}
	public int getAddress() {
		// The stored address is relative. The header's base offset is added on every call, so
		// changing it moves every item.
		return mMmedAdress + ALDLdroid.getInstance().getXdf().getHeader().getBaseOffset();
	}

	public int getColCount() {
		return mMmedColCount;
	}

	public int getElementSizeBits() {
		return mMmedElementSizeBits;
	}

	public int getMajorStrideBits() {
		return mMmedMajorStrideBits;
	}

	public int getMinorStrideBits() {
		return mMmedMinorStrideBits;
	}

	public int getRowCount() {
		return mMmedRowCount;
	}

	/**
	 * Is the value signed or unsigned.<br>
	 * @return True, if signed
	 */
	public boolean isSigned() {
		
		if (mMmedTypeFlags == 0) {
			return ALDLdroid.getInstance().getXdf().getHeader().isSigned(); 
		}
		// Bit 0 marks signed. Once setSigned or setLsbFirst sets any bit, the header fallback stops
		// for both isSigned and isLsbFirst.
		return (mMmedTypeFlags & (1<<0)) != 0; // 1
	}

	public void setLsbFirst() {
		mMmedTypeFlags |= 1 << 1;
	}

	public void setBaseAddress(int baseAdress) {
		mMmedAdress = baseAdress;
	}

	public void setColCount(int colCount) {
		mMmedColCount = colCount;
	}

	public void setElementSizeBits(int elementSizeBits) {
		mMmedElementSizeBits = elementSizeBits;
	}

	public void setMajorStrideBits(int majorStrideBits) {
		mMmedMajorStrideBits = majorStrideBits;
	}

	public void setMinorStrideBits(int minorStrideBits) {
		mMmedMinorStrideBits = minorStrideBits;
	}

	public void setRowCount(int rowCount) {
		mMmedRowCount = rowCount;
	}


	/**
	 * Replaces the whole flag word and drops bits set earlier by setSigned or setLsbFirst.
	 */
	public void setTypeFlags(int typeFlags) {
		mMmedTypeFlags = typeFlags;
		
	}


	public void setSigned() {
		mMmedTypeFlags |= 1 << 0;
		
	}


	@Override
	public String toString() {
		return "XdfEmbeddedData [mMmedAdress=" + mMmedAdress
				+ ", mMmedRowCount=" + mMmedRowCount + ", mMmedColCount="
				+ mMmedColCount + ", mMmedElementSizeBits="
				+ mMmedElementSizeBits + ", mMmedTypeFlags=" + mMmedTypeFlags
				+ ", mMmedMajorStrideBits=" + mMmedMajorStrideBits
				+ ", mMmedMinorStrideBits=" + mMmedMinorStrideBits + "]";
	}
	
}
