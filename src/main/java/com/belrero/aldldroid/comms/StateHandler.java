/*
 * Turns connection state messages for one ConnectionKey into a broadcast and an update of the
 * application's connection state. Each message first sends the key's broadcast, whatever its code;
 * code 1 marks connecting, 2 connected, 3 to 5 disconnected, and any other code is only logged. On
 * code 2 for ALDL it also starts a fresh comms thread on the service.
 */
package com.belrero.aldldroid.comms;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.ConnectionState;

import java.lang.ref.WeakReference;

public class StateHandler extends Handler {

    /**
     * Weak, so this handler does not keep the service reachable; get may return null.
     */
    private final WeakReference<CommsService> serviceRef;
    private final ConnectionKey key;

    public StateHandler(CommsService service, ConnectionKey key) {
        this.serviceRef = new WeakReference<>(service);
        this.key = key;
    }

    @Override
    public void handleMessage(Message msg) {
        CommsService service = serviceRef.get();

        int status = msg.what;

        String action = null;
        switch (key) {
            case ALDL:
                action = "com.belrero.aldldroid.ecu_connection_state_change";
                break;
            case CHIP_PROGRAMMER:
                action = "com.belrero.aldldroid.chip_programmer_state_change";
                break;
            case REAL_TIME_TUNING:
                action = "com.belrero.aldldroid.real_time_tuning_state_change";
                break;
        }

        if (action != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(action);
            ALDLdroid.getInstance().sendBroadcast(broadcastIntent);
        }

        switch (msg.what) {
            case 0x1: //Connecting
                ALDLdroid.getInstance().setConnectionState(key, ConnectionState.CONNECTING);
                break;

            case 0x2: // Connected
                ALDLdroid.getInstance().setConnectionState(key, ConnectionState.CONNECTED);

                if (key == ConnectionKey.ALDL && service != null) {
                    // Skipped when the service has been collected; the new thread replaces the
                    // service's current one and runs at top priority.
                    service.setEcuCommsThread(new EcuCommsThread());
                    service.getEcuCommsThread().setPriority(Thread.MAX_PRIORITY);
                    service.getEcuCommsThread().start();
                }
                break;

            case 0x3: //Disconnected
            case 0x4:
            case 0x5:
                ALDLdroid.getInstance().setConnectionState(key, ConnectionState.DISCONNECTED);
                break;

            default:
                Log.e("ECUConnStateChgHandler", String.format("Invalid connection state %s", msg.what));
        }
    }
}
