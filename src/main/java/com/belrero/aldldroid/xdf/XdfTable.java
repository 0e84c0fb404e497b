package com.belrero.aldldroid.xdf;

import android.content.Context;
import android.util.SparseArray;

import com.belrero.aldldroid.color.BinaryFile;
import com.belrero.aldldroid.view.Tuning2DTableView;

import java.util.ArrayList;

/**
 * This class represents a XDF Table object
 *
 */
public class XdfTable extends XdfRealTimeItem {
    private XdfAxis xAxis;
    private XdfAxis yAxis;
    private XdfAxis zAxis;
    private String            description;
    private final ArrayList   categoryMem = new ArrayList();
    private final ArrayList<XdfAxis> axes = new ArrayList<>();
    /** The grid that shows this table; the 3D view's cell picks go through it. */
    private Tuning2DTableView editor;

    @Override
    public void setDescription(String mDescription) {
        this.description = mDescription;
    }

    public void addAxis(XdfAxis axis) {
        this.axes.add(axis);
    }

    public void addCategoryMem(XdfCategoryMem categoryMem) {
        this.categoryMem.add(categoryMem);
    }

    /**
     * Exact, case-sensitive id match, with null if none matches. An axis with a null id throws
     * here.
     */
    public XdfAxis findAxis(String id) {
        for (XdfAxis axis : this.axes) {
            if (axis.getAxisId().equals(id)) {
                return axis;
            }
        }
        return null;
    }

    /**
     * @return the mDescription
     */
    public String getDescription() {
        return description;
    }

    public XdfAxis getXAxis() {
        // Looked up once and then cached. While no "x" axis exists, the lookup repeats and null is
        // returned.
        if (this.xAxis == null) {
            this.xAxis = findAxis("x");
        }
        return this.xAxis;
    }

    /**
     * Get the available values as determined by the axis
     *
     * @return SparseArray of keys and values
     */
    public SparseArray getXValues() {
        return this.getXAxis().getLabels();
    }

    /**
     * Gets the total number of values for the x axis
     *
     * @return int of the count
     */
    public int getXCount() {
        // Counts labels, not stored elements, so an axis whose labels stay empty reports 0.
        return this.getXValues().size();
    }

    public XdfAxis getYAxis() {
        if (this.yAxis == null) {
            this.yAxis = findAxis("y");
        }
        return this.yAxis;
    }

    /**
     * Get the available values as determined by the axis
     *
     * @return SparseArray of keys and values
     */
    public SparseArray getYValues() {
        return this.getYAxis().getLabels();
    }

    /**
     * Gets the total number of values for the y axis
     *
     * @return int of the count
     */
    public int getYCount() {
        return this.getYValues().size();
    }

    public Tuning2DTableView getEditor() {
        return editor;
    }

    public void setEditor(Tuning2DTableView editor) {
        this.editor = editor;
    }

    /** Rows and columns of the stored values (the z axis). */
    public int getRowCount() {
        return this.getZAxis().getEmbeddedData().getRowCount();
    }

    public int getColumnCount() {
        return this.getZAxis().getEmbeddedData().getColCount();
    }

    public XdfAxis getZAxis() {
        if (this.zAxis == null) {
            this.zAxis = findAxis("z");
        }
        return this.zAxis;
    }

    /**
     * Gets the value at row and col as a float
     *
     * @param row Row to get the value at
     * @param col Column to get the value at
     * @return float containing the value
     */
    public float getValue(int col, int row) {
        return this.getZAxis().getCalculatedValue(col, row);
    }

    /**
     * Check if the value at the row col coordinate is an empty value or not
     *
     * @param row Row to get the value at
     * @param col Colum to get the value at
     * @return boolean true or false depending on empty or not
     */
    public boolean isEmptyAt(int col, int row) {
        // A cell counts as empty when the math chosen for it has no variables.
        return this.getZAxis().findMath(col, row).getVars().size() == 0;
    }

    /**
     * Writes a value to memory at a row and col specified coordinate.
     *
     * @param context Android context
     * @param row Row to write the value at
     * @param col Column to write the value at
     * @param value The value to write
     */
    public void writeValue(Context context, int col, int row, int value) {
        // Byte offset before padding: 16-bit elements at index 5 give 2 × 5 = 10. Element sizes
        // under 8 bits give a size of 0.
        int goNumber = this.getZAxis().getIndex(col, row);
        int size = (this.getZAxis().getEmbeddedData().getElementSizeBits() / 8);
        int p = size * goNumber;
        Orientation orientation = this.getZAxis().getEmbeddedData().getOrientation();

        // Calculate for stride stuff
        int sizeBytes = this.getZAxis().getEmbeddedData().getElementSizeBits() / 8;
        int majorSizeBytes = this.getZAxis().getEmbeddedData().getMajorStrideBits() / 8;
        int minorSizeBytes = this.getZAxis().getEmbeddedData().getMinorStrideBits() / 8;

        // Store the offsets
        int majorOffset = Math.max(0, majorSizeBytes - sizeBytes);
        int minorOffset = Math.max(0, minorSizeBytes - sizeBytes);

        // Adjust for the true location if we don't equal 0 in the minor offset or major offset
        if (majorOffset != 0 || minorOffset != 0) {
            int offset = this.getZAxis().getIndex(col, row);
            int newP = 0;
            // Add the stride padding of every element before this one
            for (int i = 1; i <= offset; i++) {
                switch (orientation) {
                    case COLUMN:
                        if (i % this.getZAxis().getEmbeddedData().getRowCount() == 0) {
                            newP += minorOffset;
                        } else {
                            newP += majorOffset;
                        }
                        break;
                    case ROW:
                        if (i % this.getZAxis().getEmbeddedData().getColCount() == 0) {
                            newP += minorOffset;
                        } else {
                            newP += majorOffset;
                        }
                        break;
                    default:
                        newP += majorOffset;
                        break;
                }
            }
            p += newP;
        }

        BinaryFile f = new BinaryFile(this.getZAxis().getEmbeddedData(), 1);
        f.advance(p);
        f.writeValue(value);
        f.close();
        // Drops cached raw and calculated values so the next read shows the written value.
        this.getZAxis().clearCaches();
        // The real-time write uses the cell's address (table start plus the padded byte offset)
        // and the element size in bytes.
        this.sendWriteCommand(context, this.getZAxis().getEmbeddedData().getAddress() + p, size);
    }

    public String toString() {
        return "XdfTable [mXAxis=" + xAxis + ", mYAxis=" + yAxis + ", mZAxis=" + zAxis
                + ", mDescription=" + description + ", mCategoryMem=" + categoryMem + ", mAxis="
                + axes + "]";
    }

}
