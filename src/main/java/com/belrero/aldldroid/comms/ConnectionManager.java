/*
 * Keeps one connection per ConnectionKey and picks or builds each one by transport, trying USB,
 * then WiFi, then Bluetooth. The singleton is built on the first getInstance call; its constructor
 * checks for Bluetooth and USB host support and, with USB host, registers a receiver for attach,
 * detach and permission broadcasts, then runs a first USB scan. That receiver calls back into
 * detectUsbDevice and requestUsbDevice, which update the usbSupported and usbDeviceFound flags it
 * shares. pause, resume and queueItem act only while a comms thread is running.
 */
package com.belrero.aldldroid.comms;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.log.DebugLog;
import com.belrero.aldldroid.log.LogSource;

import java.util.HashMap;
import java.util.Map;

public class ConnectionManager {

    private static volatile ConnectionManager instance;
    /**
     * Order matters: getConnection tries USB first, then WiFi (created only when its IP address
     * and port are set), then Bluetooth.
     */
    private final TransportType[] preferredTypes = {TransportType.USB_FTDI, TransportType.WIFI, TransportType.BLUETOOTH};
    private final boolean bluetoothSupported;
    /**
     * Package-private so UsbBroadcastReceiver can check it; detectUsbDevice clears it when no USB
     * manager is found.
     */
    boolean usbSupported;
    private boolean usbDeviceFound = false;
    /**
     * Every method here that changes this map locks on it first.
     */
    private final Map<ConnectionKey, BaseConnection> connections = new HashMap<>();
    private final BroadcastReceiver usbReceiver = new UsbBroadcastReceiver(this);

    public ConnectionManager() {
        final Context context = ALDLdroid.getContext();

        bluetoothSupported = BluetoothAdapter.getDefaultAdapter() != null;
        usbSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);

        // listening to USB intents
        if (usbSupported) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction("com.belrero.aldldroid.usb_permissions");
            context.getApplicationContext().registerReceiver(usbReceiver, filter);

            // Scans at once so usbDeviceFound reflects devices already attached at start-up.
            detectUsbDevice();
        }
    }

    public static ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }

        return instance;
    }

    /**
     * Returns null whenever the type can't be used: USB_FTDI always yields null here, Bluetooth
     * needs an adapter, and WiFi needs a non-null IP address and a port above zero. The key is not
     * used.
     */
    private BaseConnection createConnection(ConnectionKey key, TransportType type) {
        LogSource logSource = LogSource.ECU;

        BaseConnection result;
        switch (type) {
            case USB_FTDI:
                result = null;
                break;
            case BLUETOOTH:
                if (bluetoothSupported) {
                    result = new BluetoothConnection();
                    DebugLog.getInstance().infoWithTag(logSource, "CommsConnectionFactory", "Bluetooth is supported on this device, adding it to the connection pool");
                } else {
                    result = null;
                }
                break;
            case WIFI:
                if (!(ALDLdroid.getInstance().getPreferences().getWifiIpAddress() != null && ALDLdroid.getInstance().getPreferences().getWifiPort() > 0)) {
                    result = null;
                } else {
                    result = new WifiConnection();
                    DebugLog.getInstance().infoWithTag(logSource, "CommsConnectionFactory", "WiFi connection IP / port are configured, adding it to the connection pool");
                }
                break;
            default:
                result = null;
        }

        return result;
    }

    public void putConnection(ConnectionKey key, BaseConnection con) {
        synchronized (this.connections) {
            connections.put(key, con);
        }
    }

    /**
     * A connected ALDL connection is returned for any key, so other roles share that link;
     * otherwise the connection stored for the key, else the first type in preferredTypes that
     * createConnection can build, stored under the key. Example: key CHIP_PROGRAMMER, nothing
     * stored, WiFi unset and Bluetooth present: USB gives null, WiFi gives null, Bluetooth gives a
     * new connection kept under CHIP_PROGRAMMER. Returns null if every type fails.
     */
    public BaseConnection getConnection(ConnectionKey key) {
        BaseConnection result = null;

        TransportType[] types = preferredTypes;
        for (TransportType type : types) {
            ConnectionKey aldlKey = ConnectionKey.ALDL;

            synchronized (this.connections) {
                // The first two branches ignore the type, so when either one matches, the loop
                // ends on its first pass.
                if (this.connections.containsKey(aldlKey) && this.connections.get(aldlKey).isConnected()) {
                    result = this.connections.get(aldlKey);
                } else if (this.connections.containsKey(key)) {
                    result = this.connections.get(key);
                } else {
                    BaseConnection newConnection = createConnection(key, type);
                    if (newConnection != null) {
                        this.connections.put(key, newConnection);
                        result = newConnection;
                    }
                }
            }

            if (result != null) {
                break;
            }
        }
        return result;
    }

    /**
     * Returns the map itself, not a copy.
     */
    public Map<ConnectionKey, BaseConnection> getConnections() {
        return this.connections;
    }

    /** Pauses the ECU monitor of the running comms thread, if any; queued items still run. */
    public void pause() {
        EcuCommsThread thread = CommsService.getRunningThread();
        if (thread != null) {
            thread.pause();
        }
    }

    /**
     * Counterpart of pause; does nothing when no comms thread is running.
     */
    public void resume() {
        EcuCommsThread thread = CommsService.getRunningThread();
        if (thread != null) {
            thread.unpause();
        }
    }

    /** Hands the item to the running comms thread and returns once it has been handled. */
    public void queueItem(Item item) {
        EcuCommsThread thread = CommsService.getRunningThread();
        // With no running thread the item is dropped.
        if (thread != null) {
            thread.enqueue(item);
        }
    }

    public void requestUsbDevice(RefreshListener listener) {
        if (usbSupported) {
            new UsbConnectionsRefreshTask(listener).execute();
        } else {
            // Without USB host support the listener is called at once, so it must not be null on
            // this path.
            listener.onRefreshComplete();
        }
    }

    public void removeConnection(ConnectionKey connectionKey) {
        synchronized (this.connections) {
            connections.remove(connectionKey);
        }
    }

    /**
     * usbDeviceFound ends true only when at least one device is counted and permission reads as
     * granted right after the request; otherwise it ends false.
     */
    public void detectUsbDevice() {
        LogSource logSource = LogSource.ECU;

        if (!usbSupported) {
            DebugLog.getInstance().warn(logSource, "No USB support on this device");
        } else {
            UsbDeviceScanner helper = new UsbDeviceScanner();
            if (!helper.hasUsbManager()) {
                usbSupported = false;
                DebugLog.getInstance().warn(logSource, "No USB support on this device");
            } else {
                if (helper.countDevices(false) == 0) {
                    usbDeviceFound = false;
                } else {
                    helper.requestPermissions();

                    usbDeviceFound = helper.isPermissionGranted();
                }

                if (usbDeviceFound) {
                    DebugLog.getInstance().info(logSource, "Found an attached USB device");
                } else {
                    DebugLog.getInstance().info(logSource, "No USB device found");
                }
            }
        }
    }
}
