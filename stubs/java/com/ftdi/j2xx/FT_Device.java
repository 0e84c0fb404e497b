/*
 * Stand-in for the FTDI D2xx Android driver's device (com.ftdi.j2xx): the members the app calls.
 * The device is a TCP connection to 127.0.0.1 on the port D2xxManager names; a reader thread
 * keeps the received bytes in a queue, as the driver's receive buffer does. Line settings (baud
 * rate, data characteristics) are kept but mean nothing on TCP.
 */
package com.ftdi.j2xx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class FT_Device {

    private final int port;
    private final D2xxManager.FtDeviceInfoListNode info = new D2xxManager.FtDeviceInfoListNode();
    private final byte[] queue = new byte[65536];
    private int head;
    private int count;
    private Socket socket;
    private OutputStream out;
    private volatile boolean open;
    private int baudRate;

    FT_Device(int index, int port) {
        this.port = port;
        info.serialNumber = "TCP" + port;
        info.description = "D2xx stand-in device " + index + " (127.0.0.1:" + port + ")";
    }

    boolean open() {
        try {
            socket = new Socket(InetAddress.getLoopbackAddress(), port);
            socket.setTcpNoDelay(true);
            out = socket.getOutputStream();
            open = true;
            Thread reader = new Thread(this::readLoop, "FT_Device reader " + port);
            reader.setDaemon(true);
            reader.start();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void readLoop() {
        byte[] buffer = new byte[4096];
        try {
            InputStream in = socket.getInputStream();
            int n;
            while ((n = in.read(buffer)) > 0) {
                synchronized (queue) {
                    for (int i = 0; i < n && count < queue.length; i++) {
                        queue[(head + count) % queue.length] = buffer[i];
                        count++;
                    }
                    queue.notifyAll();
                }
            }
        } catch (IOException e) {
            // closed
        }
        open = false;
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    public boolean isOpen() {
        return open;
    }

    public D2xxManager.FtDeviceInfoListNode getDeviceInfo() {
        return info;
    }

    public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        return open;
    }

    public boolean setBaudRate(int baudRate) {
        this.baudRate = baudRate;
        return open;
    }

    /** Number of received bytes waiting to be read. */
    public int getQueueStatus() {
        synchronized (queue) {
            return count;
        }
    }

    /** Reads up to length bytes that are already waiting. */
    public int read(byte[] data, int length) {
        return read(data, length, 0);
    }

    /**
     * Waits up to waitMillis for length bytes, then returns those that arrived (maybe fewer).
     */
    public int read(byte[] data, int length, long waitMillis) {
        long deadline = System.currentTimeMillis() + waitMillis;
        synchronized (queue) {
            while (count < length && open) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    queue.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            int n = Math.min(Math.min(length, count), data.length);
            for (int i = 0; i < n; i++) {
                data[i] = queue[head];
                head = (head + 1) % queue.length;
                count--;
            }
            return n;
        }
    }

    /** Writes the bytes; returns how many were written, -1 on failure. */
    public int write(byte[] data) {
        try {
            out.write(data);
            out.flush();
            return data.length;
        } catch (IOException | NullPointerException e) {
            return -1;
        }
    }

    public void close() {
        open = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
