package com.belrero.aldldroid.xdf;

import android.util.Log;
import android.util.SparseArray;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.color.BinaryFile;
import com.belrero.aldldroid.color.Utils;

import java.util.ArrayList;

/**
 * This class represents a XDF Axis object.
 *
 */
public class XdfAxis extends XdfObject {
    private static final String LOG_TAG = "XdfAxis";

    /**
     * XdfTable.findAxis matches this against "x", "y" or "z".
     */
    private String            axisId;
    private long              uniqueId;
    private XdfEmbeddedData   embeddedData;
    private String            units;
    private int               decimalPlaces     = 2;
    private ConversionMode    embedInfoType     = ConversionMode.EXTERNAL_MANUAL;
    private long              embedInfoLinkObjId;
    private int               indexCount;
    private float             min;
    private float             max;
    private DisplayFormat     displayFormat;
    private int               dataType;
    private int               unitType;
    /**
     * Filled by addLabel, or lazily by getLabels. An empty map makes getLabels try to rebuild it.
     */
    private final SparseArray labels            = new SparseArray();
    private final ArrayList<XdfMath> maths = new ArrayList<>();
    /**
     * clearCaches drops both caches. The calculated cache is indexed like getIndex and holds null
     * for cells not yet evaluated.
     */
    private ArrayList         rawValuesCache;
    private ArrayList         calculatedValuesCache;

    public String getUnits() {
        return units;
    }

    public String getAxisId() {
        return axisId;
    }

    public void clearCaches() {
        rawValuesCache = null;
        calculatedValuesCache = null;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setDecimalPlaces(int decimalPl) {
        this.decimalPlaces = decimalPl;
    }

    public void setEmbedInfoLinkObjId(long embedInfoLinkObjId) {
        this.embedInfoLinkObjId = embedInfoLinkObjId;
    }

    public void setEmbedInfoType(ConversionMode embedInfoType) {
        this.embedInfoType = embedInfoType;
    }

    public void setIndexCount(int indexCount) {
        this.indexCount = indexCount;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setAxisId(String id) {
        this.axisId = id;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setDisplayFormat(int format) {
        this.displayFormat = DisplayFormat.fromCode(format);
    }

    public void setUnitType(int unittype) {
        this.unitType = unittype;
    }

    @Override
    public long getObjectId() {
        return uniqueId;
    }


    @Override
    public void setEmbeddedData(XdfEmbeddedData embeddedData) {
        this.embeddedData = embeddedData;
    }

    @Override
    public void setObjectId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void addLabel(int index, String label) {
        labels.put(index, label);
    }

    public void addMath(XdfMath math) {
        maths.add(math);
    }

    /**
     * Math col and row are 1-based, so the 0-based cell is shifted first: cell (0,0) matches col
     * 1, row 1. The search tries an exact cell match, then the row, then the column, then falls
     * back to the first math. With no maths, the final get throws IndexOutOfBoundsException.
     */
    public XdfMath findMath(int col, int row) {
        col++;
        row++;
        for (XdfMath m : maths) {
            if (m.getCol() == col && m.getRow() == row) {
                return m;
            }
        }
        for (XdfMath m : maths) {
            if (m.getRow() == row) {
                return m;
            }
        }
        for (XdfMath m : maths) {
            if (m.getCol() == col) {
                return m;
            }
        }
        return maths.get(0);
    }

    /**
     * Gets the calculated value
     *
     * @param col column
     * @param row row
     * @return the evaluated value
     */
    public float getCalculatedValue(int col, int row) {
        // Values are cached per index until clearCaches. On the first miss the cache is created at
        // getElementCount size, filled with nulls.
        int index = getIndex(col, row);
        // Check to see if we have a cache, then check to see if the item in that cache by index is not null
        if (calculatedValuesCache != null && index < calculatedValuesCache.size()
                && calculatedValuesCache.get(index) != null) {
            return (Float) calculatedValuesCache.get(index);
        }
        // Use the raw value to get calculated
        float rawValue = getRawValue(col, row);
        if (calculatedValuesCache == null) {
            calculatedValuesCache = new ArrayList<Float>();
            for (int i = 0; i < this.getElementCount(); i++) {
                calculatedValuesCache.add(null);
            }
        }
        float calcValue = findMath(col, row).evaluateAt(col, row, rawValue);
        calculatedValuesCache.set(index, calcValue);
        return calcValue;
    }

    /**
     * Gets the number of values in this axis
     */
    public int getElementCount() {
        // For example, 16 columns by 1 row gives 16.
        return this.embeddedData.getColCount() * this.embeddedData.getRowCount();
    }

    /**
     * Convert an index to it's col, row coordinate for this axis
     *
     * @param index Index to convert
     * @return An integer array containing Col and Row
     */
    public int[] indexToCoords(int index) {
        // This is the inverse of getIndex. Row order with 4 columns: index 6 gives col 2, row
        // 1. Column order with 3 rows: index 7 gives col 2, row 1. Any other orientation yields (0,
        // 0).
        int col = 0;
        int row = 0;
        XdfEmbeddedData data = this.embeddedData;

        switch (data.getOrientation()) {
            case ROW:
                col = index % data.getColCount();
                row = index / data.getColCount();
                break;
            case COLUMN:
                col = index / data.getRowCount();
                row = index % data.getRowCount();
                break;
            default:
                break;
        }
        return new int[]{col, row};
    }

    /**
     * Get the raw values for this axis from the binary file
     *
     * @return array of integers
     */
    public ArrayList getRawValues() {
        // Reads colCount × rowCount elements once. The cached list itself is returned until
        // clearCaches.
        if (rawValuesCache == null) {
            BinaryFile f = new BinaryFile(this.embeddedData, this.embeddedData.getColCount() * this.embeddedData.getRowCount());
            rawValuesCache = f.readValues();
            f.close();
        }
        return rawValuesCache;
    }

    /**
     * Get the raw value at position
     * @return integer raw value
     */
    public int getRawValue(int col, int row) {
        ArrayList values = this.getRawValues();
        return (Integer) values.get(this.getIndex(col, row));
    }

    /**
     * Return the output value at position
     *
     * @return string output value
     */
    public String getDisplayValue(int col, int row) {
        float value = getCalculatedValue(col, row);
        // Integer format truncates by cast, so 3.9 gives "3". Every other format, including an
        // unset one, takes the decimal-places branch.
        if (this.displayFormat == DisplayFormat.INTEGER) {
            return String.valueOf((int) value);
        } else {
            return String.valueOf(Utils.round(value, this.decimalPlaces));
        }
    }

    public XdfEmbeddedData getEmbeddedData() {
        return embeddedData;
    }

    /**
     * Convert a col, row coordinate to its index in this axis
     */
    public int getIndex(int col, int row) {
        // Row order with 4 columns: col 2, row 1 gives 4 × 1 + 2 = 6. An unknown orientation
        // gives 0.
        int index = 0;
        XdfEmbeddedData data = this.embeddedData;

        switch (data.getOrientation()) {
            case ROW:
                index = data.getColCount() * row + col;
                break;
            case COLUMN:
                index = data.getRowCount() * col + row;
                break;
            default:
                break;
        }
        return index;
    }

    public int getIndexCount() {
        return indexCount;
    }

    public int getDataType() {
        return dataType;
    }

    public DisplayFormat getDisplayFormat() {
        return displayFormat;
    }

    public SparseArray getLabels() {
        // Labels are built only while the map is empty, so modes that add nothing are tried again
        // on every call.
        if (labels.size() == 0) {
            Xdf d = ALDLdroid.getInstance().getXdf();
            switch (embedInfoType) {
                // Only checks that the link exists. No labels are added for a numeric function.
                case LINKED_NORMALIZED:
                    NumericItem item = d.getNumericItem(embedInfoLinkObjId);
                    if (item == null) {
                        Log.e(LOG_TAG, "No function exists for linked object unique id " + embedInfoLinkObjId);
                    }
                    break;
                case LINKED_SCALE:
                    XdfTable table = d.getTable(embedInfoLinkObjId);
                    if (table == null) {
                        Log.e(LOG_TAG, "No table exists for linked object unique id " + embedInfoLinkObjId);
                    } else {
                        // One label per element of the linked table's z axis, keyed by its index.
                        for (int i = 0; i < table.getZAxis().getElementCount(); i++) {
                            int[] coords = table.getZAxis().indexToCoords(i);
                            labels.put(i, table.getZAxis().getDisplayValue(coords[0], coords[1]));
                        }
                    }
                    break;
                case INTERNAL_PURE:
                    // One label per raw value, keyed by its index.
                    ArrayList values = this.getRawValues();
                    for (int i = 0; i < values.size(); i++) {
                        int[] coords = this.indexToCoords(i);
                        labels.put(i, this.getDisplayValue(coords[0], coords[1]));
                    }
                    break;
                default:
                    break;
            }
        }
        return labels;
    }

    /**
     * Gets the unit type
     *
     * @return unit type code
     */
    public int getUnitType() {
        return unitType;
    }

    /**
     * Inverts the math by brute force: it tries every raw value the element size allows and
     * returns the one whose result is closest to the parsed value. An unparsable value is treated
     * as 0.
     */
    public int convertDisplayValue(String value, int col, int row) {
        float user = 0;
        try {
            user = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG, "Exception while parsing user value", e);
        }
        XdfMath m = this.findMath(col, row);
        float lowest = m.evaluateAt(col, row, 0);
        float current = Math.abs(lowest - user);
        int actual = 0;

        int min = 0;
        int max = 0;
        // When isSigned is true the signed range is searched, so 8 bits gives -128..127; otherwise
        // 8 bits gives 0..255. A 16-bit element means 65536 evaluations.
        if (this.embeddedData.isSigned()) {
            min = (int) Math.pow(-2, this.embeddedData.getElementSizeBits() - 1);
            max = (int) Math.pow(2, this.embeddedData.getElementSizeBits() - 1) - 1;
        } else {
            min = 0;
            max = (int) Math.pow(2, this.embeddedData.getElementSizeBits()) - 1;
        }

        // Pick the raw value whose calculated value is closest to the requested one
        for (int i = min; i <= max; i++) {
            float delta = Math.abs(m.evaluateAt(col, row, i) - user);
            // Strict comparison keeps the earlier candidate on ties, starting from raw 0.
            if (delta < current) {
                actual = i;
                current = delta;
            }
        }
        Log.i(LOG_TAG, "Converted display value of " + value + " to " + actual);
        return actual;
    }

    public String toString() {
        return "XdfAxis [mId=" + axisId + ", mUniqueId=" + uniqueId + ", mEmbeddedData=" + embeddedData
                + ", mUnits=" + units + ", mDecimalPl=" + decimalPlaces + ", mEmbedInfoType=" + embedInfoType
                + ", mEmbedInfoLinkObjId=" + embedInfoLinkObjId + ", mIndexCount=" + indexCount + ", mMin=" + min
                + ", mMax=" + max + ", mOutputType=" + displayFormat + ", mDataType=" + dataType + ", mUnitType="
                + unitType + ", mLabels=" + labels + ", mMaths=" + maths + ", mRawValuesCache=" + rawValuesCache
                + ", mCalculatedValuesCache=" + calculatedValuesCache + "]";
    }

}
