package com.google.android.gms.maps.model;

// Stand-in for Google Maps (it needs Play services on a device): only what ThreeFragment calls.

public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;

    /**
     * Only position, title and snippet, unlike Google Maps.
     */
    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
