package com.belrero.aldldroid.datalogging;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable specifying one column of data log data, represented by a vector of double values.
 * 
 */
public class DataLogColumnData implements Parcelable {

    /** Parcelable creator used by the Android OS to construct instances from Parcels. */
    public final static Parcelable.Creator CREATOR = new DataLogColumnDataCreator();

    /** Internal collection of double values making up the column. */
    private final List<Double> values;

    /**
     * Constructor which initializes internal member values.
     */
    public DataLogColumnData(){
        values = new ArrayList<Double>();
    }

    /**
     * Add a value to this column.
     * 
     * @param value
     */
    public void add(double value){
        values.add(Double.valueOf(value));
    }

    /**
     * Get the value at the specified position in the column.
     * 
     * @param index
     * @return The value at the specified index
     */
    public double get(int index) {
        // Unboxes the stored Double; an index outside 0..size()-1 throws
        // IndexOutOfBoundsException.
        return values.get(index);
    }

    /**
     * Gets the range (minimum and maximum values) in the column.
     * 
     * @return vector containing two values (minimum and maximum)
     */
    public double[] getRange(){
        // On an empty column the loop never runs, so the result is {Float.MAX_VALUE,
        // -Float.MAX_VALUE}; check size() first when that matters.
        double min = Float.MAX_VALUE;
        double max = -Float.MAX_VALUE;
        for (double value : values){
            if (value < min){
                min = value;
            }
            if (value > max){
                max = value;
            }
        }
        double[] range = {min, max};
        return range;
    }

    /**
     * Return the number of values in the column.
     * 
     * @return the number of values in the column
     */
    public int size(){
        return values.size();
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is written as a whole, and the Parcel constructor reads it back in the same
        // order.
        dest.writeList(values);
    }

    /**
     * Constructor used by the parcelable creator to construct instances from Parcels.
     * 
     * @param source Parcel to be used for populating member values
     */
    DataLogColumnData(Parcel source){
        values = new ArrayList<Double>();
        // Reads the list in the order writeToParcel wrote it; the values come back as Double
        // entries.
        source.readList(values, null);
    }

}
