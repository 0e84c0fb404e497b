package com.belrero.aldldroid.dialog;

import android.view.View;

/**
 * Saves the regular chart series first, then dismisses the dialog.
 */
class ApplySeriesClickListener implements View.OnClickListener {
  final ManageDataSeriesRegularDialog fragment;

  ApplySeriesClickListener(ManageDataSeriesRegularDialog fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.applySelections();
    fragment.dismiss();
  }
}
