/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps with getMap() is not served, and maps need Google Play
 * services): own code, only what ToadotuyenKH calls. It lists the camera and the markers as plain text.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** A map that holds markers and a camera, and writes them into its fragment's text view. */
public final class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private LatLng target;
    private float zoom;
    TextView view;

    /** The device's position layer: ToadotuyenKH marks its own position itself, so nothing more is drawn. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * Returns nothing here, unlike Google Maps, which returns the added Marker.
     */
    public void addMarker(MarkerOptions marker) {
        markers.add(marker);
        show();
    }

    public void clear() {
        markers.clear();
        show();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null)
            target = update.target;
        if (!Float.isNaN(update.zoom))
            zoom = update.zoom;
        show();
    }

    public void animateCamera(CameraUpdate update) {
        // Moves at once; Google Maps animates the camera over time.
        moveCamera(update);
    }

    void show() {
        if (view == null)
            return;
        StringBuilder text = new StringBuilder();
        if (target != null)
            text.append("Tâm bản đồ: ").append(target).append(" (zoom ").append(zoom).append(")\n");
        text.append(markers.size()).append(" điểm:\n");
        for (MarkerOptions m : markers)
            text.append("• ").append(m.getTitle()).append(": ").append(m.getPosition()).append('\n');
        view.setText(text);
    }
}
