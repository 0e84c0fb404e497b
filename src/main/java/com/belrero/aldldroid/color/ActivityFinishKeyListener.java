package com.belrero.aldldroid.color;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * On any key event in a dialog, finish the owning {@link Activity}.
 *
 * @see ActivityFinishClickListener
 */
final class ActivityFinishKeyListener implements DialogInterface.OnKeyListener {

    final Activity activity;

    ActivityFinishKeyListener(Activity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onKey(DialogInterface dialogInterface,
                         int i,
                         KeyEvent keyEvent) {
        // Runs for any key, so Back also leaves the app even though the dialog cannot be
        // cancelled.
        activity.finish();
        // Consume the event.
        return true;
    }
}
