// Stand-in for the Google Play services Maps SDK (not served here): only the members this app
// calls, under their real names. It keeps the shapes it is given; it draws no map.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_GREEN = 120.0F;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
