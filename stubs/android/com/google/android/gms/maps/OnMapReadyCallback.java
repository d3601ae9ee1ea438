package com.google.android.gms.maps;

// Stand-in for Google Maps (it needs Play services on a device): only what ThreeFragment calls.

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
