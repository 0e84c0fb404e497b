/*
 * Stand-in for the FTDI D2xx Android driver (com.ftdi.j2xx, not served by any public Maven
 * repository): only the members the app calls, under the driver's names. Each "device" it lists
 * is a TCP connection to a port on 127.0.0.1; the ports come from the system property
 * "d2xx.ports" (comma separated, e.g. -Dd2xx.ports=35001,35002), one device per port, in order.
 */
package com.ftdi.j2xx;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class D2xxManager {

    /** Names the ports of the devices listed. */
    public static final String PORTS_PROPERTY = "d2xx.ports";

    private static D2xxManager instance;

    private final List<Integer> ports = new ArrayList<>();

    /** Thrown by the driver when it cannot be used. */
    public static class D2xxException extends java.io.IOException {
        public D2xxException(String message) {
            super(message);
        }
    }

    /** The device information: the fields the app reads. */
    public static class FtDeviceInfoListNode {
        public String serialNumber;
        public String description;
    }

    /** Parameters for opening a device; the stand-in has none. */
    public static class DriverParameters {
    }

    private D2xxManager() {
    }

    public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
        if (instance == null) {
            instance = new D2xxManager();
        }
        return instance;
    }

    /** Reads the device list again from the setting and returns how many devices it holds. */
    public synchronized int createDeviceInfoList(Context context) {
        ports.clear();
        String value = System.getProperty(PORTS_PROPERTY, "");
        for (String part : value.split(",")) {
            part = part.trim();
            if (!part.isEmpty()) {
                try {
                    ports.add(Integer.parseInt(part));
                } catch (NumberFormatException e) {
                    // not a port: not a device
                }
            }
        }
        return ports.size();
    }

    /** Opens the device at the index of the last device list; null when it cannot be opened. */
    public synchronized FT_Device openByIndex(Context context, int index, DriverParameters parameters) {
        if (index < 0 || index >= ports.size()) {
            return null;
        }
        FT_Device device = new FT_Device(index, ports.get(index));
        return device.open() ? device : null;
    }
}
