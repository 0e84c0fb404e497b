package com.belrero.aldldroid.tunerprofile;

/**
 * Marker type for the package-private SpinnerViewHolder constructor
 */
class ViewHolderKey {
}
