package com.belrero.aldldroid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.belrero.aldldroid.adx.AdxData;
import com.belrero.aldldroid.adx.Macro;
import com.belrero.aldldroid.colorpicker.ConnectDialog;
import com.belrero.aldldroid.comms.CommsService;
import com.belrero.aldldroid.comms.ConnectionKey;
import com.belrero.aldldroid.comms.ConnectionManager;
import com.belrero.aldldroid.comms.Item;
import com.belrero.aldldroid.datalogging.DataLogger;
import com.belrero.aldldroid.dropbox.DropboxClientFactory;
import com.belrero.aldldroid.sensor.SensorDataManager;
import com.belrero.aldldroid.state.StateMonitor;
import com.belrero.aldldroid.xdf.Xdf;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: holds the loaded definitions, the settings, the app's folders and the shared
 * executor. Created by Android before any activity.
 */
public class ALDLdroid extends Application {

    private static ALDLdroid instance;

    private AppPreferences preferences;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private AdxData adxData;
    /** The loaded XDF definition; the BIN it describes is named by AppPreferences.getTuneFileName(). */
    private Xdf xdf;
    private SensorDataManager sensorDataManager;
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;
    private AppMode appMode = AppMode.MONITORING;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = new AppPreferences(this);
        initialize();
        StateMonitor.getInstance(); // state values follow the broadcasts from the start
    }

    public static ALDLdroid getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /** Creates the app's folders that are missing. */
    public static void initialize() {
        for (File dir : new File[]{getAdxDirectory(), getXdfDirectory(), getDataDirectory(), getDataLogDirectory(),
                getDashboardsDirectory(), getDebugDataDirectory(), instance.getTuningDirectory()}) {
            dir.mkdirs();
        }
    }

    public static File getAppDirectory() {
        File dir = instance.getExternalFilesDir(null);
        return dir != null ? dir : instance.getFilesDir();
    }

    private static File folder(String name) {
        File dir = new File(getAppDirectory(), name);
        dir.mkdirs();
        return dir;
    }

    public static File getAdxDirectory() {
        return folder("adx");
    }

    public static File getXdfDirectory() {
        return folder("xdf");
    }

    public static File getDataDirectory() {
        return folder("data");
    }

    public static File getDataLogDirectory() {
        return folder("datalog");
    }

    public static File getDashboardsDirectory() {
        return folder("dashboards");
    }

    public static File getDebugDataDirectory() {
        return folder("debug");
    }

    public File getTuningDirectory() {
        return folder("bin");
    }

    public static String getExceptionDebugFilePath() {
        return new File(getDebugDataDirectory(), "exception.txt").getAbsolutePath();
    }

    public static String getUserInfoDebugFilePath() {
        return new File(getDebugDataDirectory(), "user_info.txt").getAbsolutePath();
    }

    /** Width and height of the screen in pixels. */
    public static float[] getScreenSize() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return new float[]{metrics.widthPixels, metrics.heightPixels};
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Makes sure the Dropbox clients exist, with the stored token, before a finished log is uploaded. */
    public static void prepareDropboxUpload() {
        DropboxClientFactory.initClients(instance.getPreferences().getDropboxAccessToken());
    }

    public AppPreferences getPreferences() {
        return preferences;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public AdxData getAdxData() {
        return adxData;
    }

    public void setAdxData(AdxData adxData) {
        this.adxData = adxData;
    }

    public Xdf getXdf() {
        return xdf;
    }

    public void setXdf(Xdf xdf) {
        this.xdf = xdf;
    }

    public synchronized SensorDataManager getSensorDataManager() {
        if (sensorDataManager == null) {
            sensorDataManager = new SensorDataManager();
        }
        return sensorDataManager;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public AppMode getAppMode() {
        return appMode;
    }

    /** Sets the app mode and tells the receivers of the data logging state that it changed. */
    public void setAppMode(AppMode mode) {
        appMode = mode;
        sendBroadcast(new Intent("com.belrero.aldldroid.ecu_data_logging_state_change").setPackage(getPackageName()));
    }

    /**
     * The app-level state is the ALDL connection's state. Phone sensors run while the ECU link is
     * up, so their values stream and log with it.
     */
    public void setConnectionState(ConnectionKey key, ConnectionState state) {
        if (key != ConnectionKey.ALDL) {
            return;
        }
        connectionState = state;
        if (state == ConnectionState.CONNECTED) {
            getSensorDataManager().configureSpeedUnits();
            getSensorDataManager().start(this);
        } else if (state == ConnectionState.DISCONNECTED) {
            getSensorDataManager().stop();
        }
    }

    /**
     * Disconnected: asks for the data stream file (ConnectDialog), loads it and connects; else
     * disconnects.
     */
    public void toggleEcuConnection(Context context) {
        if (connectionState == ConnectionState.DISCONNECTED) {
            ConnectDialog dialog = new ConnectDialog(context);
            dialog.setOnConnectListener(new EcuConnectListener(context));
            dialog.show();
        } else {
            CommsService.stop(context);
        }
    }

    /** Pause and resume of the ECU monitor go through it. */
    public ConnectionManager getConnectionManager() {
        return ConnectionManager.getInstance();
    }

    /** Hands the item to the comms thread and returns once it has been handled. */
    public void queueItem(Item item) {
        ConnectionManager.getInstance().queueItem(item);
    }

    /** Runs the macro on the comms thread, without waiting for it. */
    public void sendCommand(final Macro macro) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                queueItem(macro);
            }
        });
    }
    public DataLogger getDataLogger() {
        return DataLogger.getInstance();
    }

    /** Stops logging while it runs, starts it otherwise. */
    public void toggleDataLogging() {
        if (appMode == AppMode.LOGGING) {
            getDataLogger().stop();
        } else {
            getDataLogger().start();
        }
    }
}
