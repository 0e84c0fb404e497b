package com.belrero.aldldroid.state;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrero.aldldroid.comms.ConnectionKey;
import com.belrero.aldldroid.comms.StateHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "ECU connected" state value follows the link from the app's start, before anything looks it up. */
@RunWith(RobolectricTestRunner.class)
public class StateValueTest {

    @Test
    public void ecuConnectedReadsOneWhileConnected() {
        StateHandler link = new StateHandler(null, ConnectionKey.ALDL); // as the link reports its state
        link.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        StateValue connected = StateMonitor.getInstance().getStateFor(BroadcastState.ECU_CONNECTION_STATE.getId());
        assertEquals(1, connected.getRawValue());
        link.sendEmptyMessage(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, connected.getRawValue());
    }
}
