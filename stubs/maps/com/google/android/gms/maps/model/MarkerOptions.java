/*
 * Stand-in for Google Maps' MarkerOptions (play-services-maps with getMap() is not served, and maps need Google
 * Play services): own code, only what ToadotuyenKH calls.
 */
package com.google.android.gms.maps.model;

/** A marker to put on the map: where, and its title. */
public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
