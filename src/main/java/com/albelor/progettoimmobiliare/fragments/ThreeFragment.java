/*
 * Shows a map with one marker at the agency. onViewCreated finds the child SupportMapFragment with
 * id map and asks for the map asynchronously. onMapReady then parses latitude, longitude and zoom
 * from string resources, adds a marker titled with the company name with the address as its
 * snippet, and animates the camera to that point.
 */
package com.albelor.progettoimmobiliare.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;

public class ThreeFragment extends Fragment implements OnMapReadyCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Xfrag_3", "0");

        return inflater.inflate(R.layout.fragment_three, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);

        // If the layout has no child fragment with that id, no callback is registered and
        // onMapReady never runs.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        Float latitudine;
        Float longitudine;
        Float zoomLevel;
        String ragSoc = this.getString(R.string.dati_ragione_sociale);
        // Snippet text is the street address, " - ", then the postcode, city and province
        // resource.
        String indirizzoAgenzia = this.getString(R.string.dati_indirizzo) + " - " + this.getString(R.string.dati_cap_citta_provincia);
        String strLatitudine = this.getString(R.string.mappa_latitudine);
        String strLongitudine = this.getString(R.string.mappa_longitudine);
        String strZoomLevel = this.getString(R.string.mappa_zoom_level);
        latitudine = Float.parseFloat(strLatitudine);
        longitudine = Float.parseFloat(strLongitudine);
        // Each resource must be a decimal such as 12.5; anything else makes parseFloat throw
        // NumberFormatException inside this callback.
        zoomLevel = Float.parseFloat(strZoomLevel);

        // Add a marker at the agency and move the camera
        LatLng latLng = new LatLng(latitudine, longitudine);

        map.addMarker(new MarkerOptions()
                .position(latLng)
                .title(ragSoc)
                .snippet(indirizzoAgenzia));

        // Uses the same point as the marker, so the marker ends up at the center at the given
        // zoom; animateCamera moves there smoothly instead of jumping.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudine, longitudine), zoomLevel));
    }
}
