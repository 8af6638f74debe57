/*
 * Stand-in for Google Maps' SupportMapFragment (play-services-maps with getMap() is not served, and maps need
 * Google Play services): own code, only what ToadotuyenKH calls. The map shows its markers as plain text.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/** The map fragment of a layout; getMap() gives its map. */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        map.view = new TextView(inflater.getContext());
        map.view.setPadding(16, 16, 16, 16);
        scroll.addView(map.view);
        map.show();
        return scroll;
    }

    /**
     * Never null here; Google Maps' getMap() could be null before the map was ready.
     */
    public GoogleMap getMap() {
        return map;
    }
}
