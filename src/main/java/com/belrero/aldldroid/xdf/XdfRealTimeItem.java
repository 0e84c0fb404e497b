package com.belrero.aldldroid.xdf;

import android.content.Context;
import android.util.Log;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.burn.CommandTask;
import com.belrero.aldldroid.burn.OstrichHardware;
import com.belrero.aldldroid.burn.TuningOperation;
import com.belrero.aldldroid.comms.ConnectionKey;
import com.belrero.aldldroid.comms.ConnectionManager;
import com.belrero.aldldroid.nvram.NvramManager;
import com.belrero.aldldroid.nvram.NvramOperation;
import com.belrero.aldldroid.nvram.NvramOperationTask;

import java.io.File;

/**
 * Base class for objects whose edits can be pushed to the ECU while it runs.
 */
public abstract class XdfRealTimeItem extends XdfObject {
    private static final String LOG_TAG = "XdfRealTimeItem";

    /**
     * Send a command to the ECU that adjusts an item we have selected in real time
     *
     * @param context Android context
     * @param offset The offset value to adjust
     * @param size The size of the value to adjust
     */
    protected void sendWriteCommand(Context context, int offset, int size) {
        // Does nothing unless real-time tuning is enabled in settings.
        if (ALDLdroid.getInstance().getPreferences().isRealTimeTuningEnabled()) {
            // Without an ECU model from NvramManager, the write goes through the hardware command
            // task on the real-time tuning connection; otherwise it goes through an NVRAM write
            // task. Both get the same offset and size, and write from the tune being edited.
            if (NvramManager.getInstance().getEcuModel() == null) {
                OstrichHardware.getInstance()
                    .setSerialPort(ConnectionManager.getInstance().getConnection(ConnectionKey.REAL_TIME_TUNING));
                CommandTask task = new CommandTask(context);
                task.setCommand(TuningOperation.WRITE_DATA);
                task.execute(offset, size);
            } else {
                NvramManager.getInstance().setBinFilePath(new File(ALDLdroid.getInstance().getTuningDirectory(), ALDLdroid.getInstance().getPreferences().getTuneFileName()).getAbsolutePath());
                NvramOperationTask task = new NvramOperationTask(context);
                task.setOperation(NvramOperation.WRITE_DATA);
                task.execute(offset, size);
            }
            Log.i(LOG_TAG, "Sending command for real time tuning at offset " + offset + " and size " + size);
        }
    }
}
