/*
 * Stand-in for Google Maps' CameraUpdate (play-services-maps with getMap() is not served, and maps need Google
 * Play services): own code, only what ToadotuyenKH uses.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A move of the camera: a new centre (or null) and a new zoom (or NaN). */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
