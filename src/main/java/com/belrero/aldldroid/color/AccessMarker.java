package com.belrero.aldldroid.color;

/**
 * Internal access marker to control who can construct some instances
 */
class AccessMarker {

    /**
     * Constructors that take this marker ignore it, and callers in this package pass null.
     */
    AccessMarker() {
        super();
    }
}
