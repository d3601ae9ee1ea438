package com.google.android.gms.maps;

// Stand-in for Google Maps (it needs Play services on a device): only what ThreeFragment calls.

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
