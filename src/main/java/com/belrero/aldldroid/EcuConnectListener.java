package com.belrero.aldldroid;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.belrero.aldldroid.colorpicker.OnConnectListener;
import com.belrero.aldldroid.comms.BaseConnection;
import com.belrero.aldldroid.comms.CommsService;
import com.belrero.aldldroid.comms.ConnectionKey;
import com.belrero.aldldroid.comms.ConnectionManager;
import com.belrero.aldldroid.comms.IntentResult;
import com.belrero.aldldroid.tunerprofile.ProfileType;
import com.belrero.aldldroid.tunerprofile.TunerProFileAsyncTask;
import com.belrero.aldldroid.tunerprofile.TunerProFileCallback;

/**
 * Loads the data stream file named in the settings (just chosen in ConnectDialog, or kept for
 * auto-connect) and, once it is loaded, connects to the ECU (CommsService). The screen that asked
 * is told of the load as well when it is a TunerProFileCallback.
 */
public class EcuConnectListener implements OnConnectListener {

    private final Context context;

    public EcuConnectListener(Context context) {
        this.context = context;
    }

    @Override
    public void onConnect() {
        new TunerProFileAsyncTask(new LoadThenConnect(context), ProfileType.ADX).execute(ALDLdroid.getInstance().getPreferences().getAdxFileName());
    }

    /** The task's context: the asking screen, whose load callback is followed by the connect. */
    private static class LoadThenConnect extends ContextWrapper implements TunerProFileCallback {

        LoadThenConnect(Context base) {
            super(base);
        }

        @Override
        public void onFileLoaded(boolean openReadOnly, boolean autoSave) {
            if (getBaseContext() instanceof TunerProFileCallback) {
                ((TunerProFileCallback) getBaseContext()).onFileLoaded(openReadOnly, autoSave);
            }
            // A transport that needs setting up first (Bluetooth off, no device chosen) asks for
            // it; the user connects again afterwards.
            BaseConnection connection = ConnectionManager.getInstance().getConnection(ConnectionKey.ALDL);
            IntentResult config = connection != null && getBaseContext() instanceof Activity
                    ? connection.getConfigDialog((Activity) getBaseContext()) : null;
            if (config != null) {
                ((Activity) getBaseContext()).startActivityForResult(config.getIntent(), config.getRequestCode());
            } else {
                CommsService.start(getBaseContext());
            }
        }

        @Override
        public void onDialogClosed() {
            if (getBaseContext() instanceof TunerProFileCallback) {
                ((TunerProFileCallback) getBaseContext()).onDialogClosed();
            }
        }
    }
}
