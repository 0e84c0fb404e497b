package com.belrero.aldldroid.datalogging;

import com.belrero.aldldroid.fragment.OnCancelListener;

/**
 * Handles cancel requests from the progress fragment. Cancels the background task and reports an
 * empty result to the task's listener.
 * 
 */
class DataLogCancelListener implements OnCancelListener {

    /** Reference to reader task being cancelled. */
    final DataLogReaderTask task;

    /**
     * Constructor.
     * 
     * @param task The task this listens to
     */
    DataLogCancelListener(DataLogReaderTask task){
        this.task = task;
    }

    @Override
    public void onCancel() {
        // cancel(true) may interrupt the worker thread, and doInBackground also stops at the next
        // line once isCancelled() is true.
        this.task.cancel(true);
        // A cancelled read reports null for both lists, so callbacks must accept nulls.
        this.task.listener.onReadComplete(null, null);
    }
}
