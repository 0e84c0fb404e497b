/*
 * A Runnable that, when run, sets the caller's progress dialog message to the string resource
 * given at construction, looked up through the caller's context.
 */
package com.belrero.aldldroid.burn;

class MessageRunnable implements Runnable {
    final CommandTask caller;
    final int messageResource;

    MessageRunnable(CommandTask caller, int messageResource) {
        this.caller = caller;
        this.messageResource = messageResource;
    }

    @Override
    public void run() {
        caller.progressDialog.setMessage(caller.context.getString(messageResource));
    }
}
