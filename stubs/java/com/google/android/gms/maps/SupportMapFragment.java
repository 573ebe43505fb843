/*
 * Stand-in for Google Maps' SupportMapFragment (the served maps library needs AndroidX): a plain
 * green view showing the whole world, longitude -180..180 left to right and latitude 90..-90 top
 * to bottom; a tap on it is a click on the map at that point.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getContext());
        view.setBackgroundColor(0xFFA5D6A7);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && v.getWidth() > 0 && v.getHeight() > 0) {
                    map.click(new LatLng(90 - 180.0 * event.getY() / v.getHeight(),
                            360.0 * event.getX() / v.getWidth() - 180));
                }
                return true;
            }
        });
        return view;
    }
}
