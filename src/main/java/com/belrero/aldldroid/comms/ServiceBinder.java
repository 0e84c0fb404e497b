/*
 * Binder handed out by the comms service; it holds no state.
 */
package com.belrero.aldldroid.comms;

import android.os.Binder;

public class ServiceBinder extends Binder {

    public ServiceBinder(CommsService service) {

    }
}
