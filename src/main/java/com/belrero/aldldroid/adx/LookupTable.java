package com.belrero.aldldroid.adx;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Maps a raw input to an output through input/output pairs, using the configured lookup mode.
 */
public class LookupTable extends Item {
	private String mDesc;
	private int mInputType;
	private NumberFormat mOutputType;
	private LookupMode mLookupMode;
	private int mEntryCount;
	private final ArrayList<TableEntry> mTableEntries = new ArrayList<>();
	
	public void addEntry(TableEntry entry) {
		mTableEntries.add(entry);
	}

    public NumberFormat getOutputType() {
        return mOutputType;
    }

    /**
     * Every mode scans entries by position, so entries are expected in ascending input order.
     */
    public float lookup(int input) {
		float result = 0.0f;

		switch (mLookupMode) {
			default:
			case INTERPOLATE:
				// Takes the first entry whose input is at or above the value and blends it with the
				// entry before. At or below the first input the first output is returned unblended,
				// and past the last input the result stays 0.
				// Example: with entries (0,0), (10,100), (20,300) and input 5, the scale is 0.5,
				// giving 50.
				for (int i = 0; i < mTableEntries.size(); i++) {
					float currInput = mTableEntries.get(i).getInput();
					float currOutput = mTableEntries.get(i).getOutput();
					if (currInput >= input) {
						if (i == 0) {
							result = currOutput;
						} else {
							float prevInput = mTableEntries.get(i - 1).getInput();
							float prevOutput = mTableEntries.get(i - 1).getOutput();

							float scale = (input - prevInput) / (currInput - prevInput);
							float diff = currOutput - prevOutput;
							// Dividing by 100 and then multiplying by scale * 100 equals diff *
							// scale, apart from float rounding.
							diff /= 100.0f;
							diff *= scale * 100.0f;

							result = prevOutput + diff;
						}
						break;
					}
				}
				break;
			case CLOSEST:
				// Only a strictly smaller difference replaces the best, so ties keep the earlier
				// entry.
				float min = Float.MAX_VALUE;
				int minIndex = -1;
				for (int i = 0; i < mTableEntries.size(); i++) {
					float diff = Math.abs(input - mTableEntries.get(i).getInput());
					if (diff < min) {
						min = diff;
						minIndex = i;
					}
				}
				result = mTableEntries.get(minIndex).getOutput();
				break;
			case PREVIOUS:
				// Searches from the end for the last input at or below the value. Below all inputs
				// it falls back to entry 0.
				int previousIndex = 0;
				for (int i = mTableEntries.size() - 1; i >= 0; i--) {
					float currInput = mTableEntries.get(i).getInput();
					if (currInput <= input) {
						previousIndex = i;
						break;
					}
				}
				result = mTableEntries.get(previousIndex).getOutput();
				break;
			case NEXT:
				// Uses the first input at or above the value. Above all inputs it takes the last
				// entry.
				int nextIndex = mTableEntries.size() - 1;
				for (int i = 0; i < mTableEntries.size(); i++) {
					float currInput = mTableEntries.get(i).getInput();
					if (currInput >= input) {
						nextIndex = i;
						break;
					}
				}
				result = mTableEntries.get(nextIndex).getOutput();
				break;
		}

		return result;
	}
	
	public void setDesc(String desc) {
		mDesc = desc;
	}
	
	public void setEntryCount(int entryCount) {
		mEntryCount = entryCount;
	}
	
	public void setInputType(int inputType) {
		mInputType = inputType;
	}

	public void setLookupMode(LookupMode lookupMode) {
		mLookupMode = lookupMode;
	}
	
	public void setOutputType(int outputType) {
		mOutputType = NumberFormat.fromCode(outputType);
	}

	@NonNull
	@Override
	public String toString() {
		return "AdxLookupTable [mDesc=" + mDesc + ", mInputType=" + mInputType + ", mOutputType=" + mOutputType + ", mLookupMode=" + mLookupMode + ", mEntryCount=" + mEntryCount + ", mTableEntries="
				+ mTableEntries + "]";
	}
}
