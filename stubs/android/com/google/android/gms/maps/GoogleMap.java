package com.google.android.gms.maps;

// Stand-in for Google Maps (it needs Play services on a device): only what ThreeFragment calls.
// The map keeps the markers it is given and the camera it is moved to.

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(null, 0);

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * Moves at once, without animation, unlike Google Maps.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update.position;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Google Maps' GoogleMap has no getMarkers.
     */
    public List<Marker> getMarkers() {
        return markers;
    }
}
