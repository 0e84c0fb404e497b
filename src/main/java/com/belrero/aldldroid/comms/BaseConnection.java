/*
 * Base class for a transport link that wraps the subclass read, write and transmit calls so that a
 * runtime failure is logged, reported as state 3 and turned into a null result instead of an
 * exception. Callers attach a Handler first, which also runs the subclass initialize; every state
 * change then reaches that Handler as a message whose what is the state code.
 */
package com.belrero.aldldroid.comms;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

public abstract class BaseConnection {

    private boolean connected;
    /**
     * Null until setHandler runs; notifyState drops every message while it is null.
     */
    private Handler handler;
    protected int mode;

    protected final SparseArray<byte[]> buffers = new SparseArray<>();
    protected final byte[] mSingleByte = new byte[1];

    public final void setHandler(Handler handler) {
        this.handler = handler;
        // initialize runs each time a handler is set, and its boolean result is ignored.
        initialize();
    }

    protected abstract boolean initialize();

    /**
     * Returns the same array for the same size on every call, so two users of one size see each
     * other's writes; the lock keeps two threads from creating different arrays for one size.
     */
    protected byte[] getBuffer(int size) {
        synchronized (buffers) {
            byte[] buffer = buffers.get(size);
            if (buffer == null) {
                buffer = new byte[size];
                buffers.put(size, buffer);
            }
            return buffer;
        }
    }

    public boolean isConnected() {
        return this.connected;
    }

    /**
     * Returns null both when doRead yields null and when it throws a RuntimeException; in the
     * second case state 3 is sent first.
     */
    public final byte[] read(long timeoutMillis) {
        byte[] result = null;
        try {
            result = doRead(timeoutMillis);
        } catch (RuntimeException exception) {
            Log.e("CommConnection", "Connection lost while writing to the ECU", exception);
            notifyState(3);
        }
        return result;
    }

    /**
     * Same contract as read: null on a RuntimeException from doWrite, after state 3 is sent.
     */
    public final byte[] write(long timeoutMillis, byte[] data) {
        byte[] result = null;
        try {
            result = doWrite(timeoutMillis, data);
        } catch (RuntimeException exception) {
            Log.e("CommConnection", "Connection lost while writing to the ECU", exception);
            notifyState(3);
        }
        return result;
    }

    protected void notifyState(int state) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(state));
        }
    }

    public void setConnected(boolean input) {
        this.connected = input;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void send(int connectionType, byte[] data, int length, int[] sendAdditionalData) {
        // The mode is stored before transmitting so the subclass can see it in doTransmit.
        setMode(connectionType);
        try {
            transmit(data, length, null);
        } catch (RuntimeException ex) {
            Log.e("CommConnection", "Connection lost while writing to the ECU", ex);
            notifyState(3);
        }
    }

    public final void transmit(byte[] data, int length, int[] responseLength) {
        try {
            doTransmit(data, length, responseLength);
        } catch (RuntimeException ex) {
            Log.e("CommConnection", "Connection lost while writing to the ECU", ex);
            notifyState(3);
        }
    }

    protected abstract byte[] doRead(long timeout);

    protected abstract byte[] doWrite(long timeout, byte[] data);

    public abstract void disconnect();

    public abstract void connect();

    public abstract void configure(int mode);

    public abstract int getStatus();

    public abstract TransportType getConnectionType();

    public abstract IntentResult getConfigDialog(Activity activity);

    public abstract boolean isEnabled();

    public abstract boolean isAvailable();

    protected abstract void doTransmit(byte[] data, int length, int[] responseLength);
}
