package com.belrero.aldldroid.datalogging;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator implementation, used to construct DataLogColumnData instances from
 * Parcels.
 * 
 */
final class DataLogColumnDataCreator implements Parcelable.Creator{

    /* (non-Javadoc)
     * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
     */
    @Override
    public Object createFromParcel(Parcel source) {
        // Hands off to the package-private Parcel constructor, which reads back what writeToParcel
        // wrote.
        return new DataLogColumnData(source);
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable.Creator#newArray(int)
     */
    @Override
    public Object[] newArray(int size) {
        // The array holds only nulls; the caller fills it.
        return new DataLogColumnData[size];
    }

}
