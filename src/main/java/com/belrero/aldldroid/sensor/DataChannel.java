package com.belrero.aldldroid.sensor;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.R;

/**
 * The data channels provided by the device sensors and location services
 */
public enum DataChannel {
    /**
     * Codes must stay unique. fromCode returns the first match, and SensorParameter stores the
     * code as its item id hash.
     */
    LATITUDE    (6767235L,  R.string.latitude),
    LONGITUDE   (6767236L,  R.string.longitude),
    ALTITUDE    (6767237L,  R.string.altitude),
    BEARING     (6767238L,  R.string.bearing),
    SPEED       (6767239L,  R.string.speed),
    XACC        (6767240L,  R.string.acceleration_x),
    YACC        (6767241L,  R.string.acceleration_y),
    ZACC        (6767242L,  R.string.acceleration_z),
    AZIMUTH     (6767243L,  R.string.azimuth),
    GFORCE      (6767244L,  R.string.g_force),
    FIX_SATELLITES  (6767245L,  R.string.fix_satellites),
    PITCH       (6767246L,  R.string.pitch),
    ROLL        (6767247L,  R.string.roll);

    private final long code;
    private final int labelResId;

    DataChannel(long code, int labelResId) {
        this.code = code;
        this.labelResId = labelResId;
    }

    /**
     * Returns the enum member associated with a given hash code, which here is the channel value
     *
     * @param code the hash code to search
     * @return the DataChannel enum, or null if no channel matches
     */
    public static DataChannel fromCode(long code) {
        // Linear scan over every channel. An unknown code yields null, which getDataItem passes on
        // as a null parameter.
        for (DataChannel channel : DataChannel.values()) {
            if (code == channel.code)
                return channel;
        }

        return null;
    }

    public String getLabel() {
        return ALDLdroid.getContext().getString(labelResId);
    }

    public long getCode() {
        return code;
    }
}
