/*
 * Forwards cancel button clicks to the ProgressFragment's cancel listener. The listener is read at
 * click time, so one set later still applies, and with none set the click is ignored.
 */
package com.belrero.aldldroid.fragment;

import android.view.View;

class ProgressCancelListener implements View.OnClickListener
{
    final ProgressFragment progressFragment;

    ProgressCancelListener(ProgressFragment fragment)
    {
        progressFragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        if(progressFragment.cancelListener != null)
        {
            progressFragment.cancelListener.onCancel();
        }
    }
}
