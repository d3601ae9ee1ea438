package com.google.android.gms.maps.model;

// Stand-in for Google Maps (it needs Play services on a device): only what ThreeFragment calls.

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    /**
     * No tilt or bearing, unlike Google Maps.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
