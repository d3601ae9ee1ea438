package com.google.android.gms.maps.model;

// Stand-in for Google Maps (it needs Play services on a device): only what ThreeFragment calls.

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Unlike Google Maps, latitude is not clamped nor longitude wrapped.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
