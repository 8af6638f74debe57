/*
 * Stand-in for Google Maps' LatLng (play-services-maps with getMap() is not served, and maps need Google Play
 * services): own code, only what ToadotuyenKH uses.
 */
package com.google.android.gms.maps.model;

/** A point on the map in degrees. */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Kept as given, unlike Google Maps, which clamps latitude and wraps longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude + ", " + longitude;
    }
}
