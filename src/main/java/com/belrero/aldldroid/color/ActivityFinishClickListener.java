package com.belrero.aldldroid.color;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * When a dialog button is clicked, finish the owning {@link Activity}.
 *
 * @see ActivityFinishKeyListener
 */
final class ActivityFinishClickListener implements DialogInterface.OnClickListener {

    final Activity activity;

    ActivityFinishClickListener(Activity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(DialogInterface dialogInterface,
                        int i) {
        // The clicked button index i is ignored; every button finishes the activity.
        activity.finish();
    }
}
