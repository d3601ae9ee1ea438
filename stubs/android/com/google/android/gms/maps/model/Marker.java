package com.google.android.gms.maps.model;

// Stand-in for Google Maps (it needs Play services on a device): only what ThreeFragment calls.

public final class Marker {
    private final MarkerOptions options;

    /**
     * No setters or remove, unlike Google Maps.
     */
    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }
}
