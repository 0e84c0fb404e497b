/*
 * Reacts to the USB broadcasts that ConnectionManager registers for by rescanning devices and then
 * refreshing USB connections. Attach and detach do this only while the manager still reports USB
 * support; the permission action needs a true "permission" extra and a non-null "device" extra.
 */
package com.belrero.aldldroid.comms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.belrero.aldldroid.log.DebugLog;
import com.belrero.aldldroid.log.LogSource;

class UsbBroadcastReceiver extends BroadcastReceiver {
    final ConnectionManager manager;

    UsbBroadcastReceiver(ConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogSource logSource = LogSource.ECU;
        String action = intent.getAction();
        // Read for every action but checked only on the permission action.
        Parcelable usbDevice = intent.getParcelableExtra("device");
        switch (action) {
            case "android.hardware.usb.action.USB_DEVICE_ATTACHED":
                if (manager.usbSupported) {
                    DebugLog.getInstance().info(logSource, "New USB device has been attached");
                    manager.detectUsbDevice();
                    // Passes no listener; requestUsbDevice calls its listener directly only when
                    // USB is unsupported.
                    manager.requestUsbDevice(null);
                }
                break;
            case "android.hardware.usb.action.USB_DEVICE_DETACHED":
                if (manager.usbSupported) {
                    DebugLog.getInstance().info(logSource, "New USB device has been detached");
                    manager.detectUsbDevice();
                    manager.requestUsbDevice(null);
                }
                break;
            case "com.belrero.aldldroid.usb_permissions":
                if (intent.getBooleanExtra("permission", false) && usbDevice != null) {
                    DebugLog.getInstance().info(logSource, "User accepted USB permission");
                    manager.detectUsbDevice();
                    manager.requestUsbDevice(null);
                }
                break;
        }
    }
}
