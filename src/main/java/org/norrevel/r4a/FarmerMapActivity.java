/*
 * Lets the user place a farm on a map and passes the chosen point on to step 3. onCreate wires the
 * Next button and asks the map fragment for its map. The map arrives later through onMapReady,
 * which creates the marker and moves it on each tap. The marker starts at the incoming lat and lng
 * extras, else at the shared last location, else at 0,0. Next copies every incoming extra to the
 * step 3 intent, writes the marker's position over lat and lng, and closes this screen. The marker
 * field is set only in onMapReady.
 */
package org.norrevel.r4a;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.norrevel.r4a.utils.DataModel;

/**
 * Second step of adding or editing a farmer: the farm's place on a map. The marker starts at the
 * "lat" and "lng" extras, else at the last known location, and moves to where the map is tapped.
 * Next passes the extras on to FarmerStep3Activity with the marker's lat and lng.
 */
public class FarmerMapActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Set in onMapReady and read by Next. The tap listener moves this same marker in place, so it
     * always holds the current choice.
     */
    Marker markerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmer_map);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent().hasExtra("title"))
            setTitle(getIntent().getStringExtra("title"));

        Button next = (Button) findViewById(R.id.nextButton);
        fixButton(next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FarmerMapActivity.this, FarmerStep3Activity.class);
                // Carries over all incoming extras. The lat and lng put next overwrite any that
                // came in.
                intent.putExtras(getIntent());
                intent.putExtra("lat", markerName.getPosition().latitude);
                intent.putExtra("lng", markerName.getPosition().longitude);
                startActivity(intent);
                // Because this screen is closed, leaving step 3 with back skips the map.
                finish();
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called back later with the map; no marker exists before that.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        LatLng position = new LatLng(0, 0);
        Location lastLocation = DataModel.getInstance().lastLocation;
        // Both extras are needed to use a saved point. When editing, the farmer arrives with its
        // place (the edit test expects a latitude of -28.23), while a new farmer falls to the last
        // location.
        if (getIntent().hasExtra("lat") && getIntent().hasExtra("lng")) {
            position = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0));
        } else if (lastLocation != null) {
            position = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
        // The marker is the only record of the chosen point; Next reads its position directly.
        markerName = map.addMarker(new MarkerOptions().position(position));
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                markerName.setPosition(point);
            }
        });
    }
}
