package com.belrero.aldldroid.dialog;

import android.view.View;

/**
 * Saves the scatter selections first, then dismisses the dialog.
 */
class ApplyClickListener implements View.OnClickListener {
  final ManageDataSeriesScatterDialog fragment;

  ApplyClickListener(ManageDataSeriesScatterDialog fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.applySelections();
    fragment.dismiss();
  }
}
