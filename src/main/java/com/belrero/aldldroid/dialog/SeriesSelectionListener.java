/*
 * Host callback that receives the chosen scatter x, y and z column positions.
 */
package com.belrero.aldldroid.dialog;

public interface SeriesSelectionListener {
  void onSeriesSelected(int x, int y, int z);
}
