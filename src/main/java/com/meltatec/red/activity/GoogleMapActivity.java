/*
 * A screen that hosts a place-autocomplete search box plus helpers for reverse geocoding and map
 * markers. onCreate inflates the layout and wires the autocomplete fragment, whose selections and
 * errors are only logged. mapmap and map look up a coordinate with the platform Geocoder, and both
 * write the shared addressStr field. mapmap returns that field, and addMarkersToMap uses it as the
 * marker title. The marker helpers dereference mMap, which must be assigned before they run, and
 * moveMarkerToScreenCenter also needs marker to exist already.
 */
package com.meltatec.red.activity;

import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meltatec.red.R;
import com.meltatec.red.utlis.LogMpmUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GoogleMapActivity extends AppCompatActivity {
    private GoogleMap mMap;
    private UiSettings mUiSettings;
    private MarkerOptions markerOption;
    private Marker marker;
    private GoogleApiClient mGoogleApiClient;
    TextView tv,tv_address;
    /**
     * Returned by mapmap until a lookup succeeds; after that it holds the last successful address
     * from either lookup method.
     */
    String addressStr = "获取不到地址 \n";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gogo);
     // Retrieve the PlaceAutocompleteFragment.
        PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);


        // Register a listener to receive callbacks when a place has been selected or an error has
        // occurred.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                LogMpmUtils.i("Place: " + place.getName());
            }

            @Override
            public void onError(Status status) {
                LogMpmUtils.i("An error occurred: " + status);
            }
        });
    }

    /**
     * Blocking reverse geocode of one point. It shows the parts in tv_address, when that is set,
     * and returns the joined string. On an IO failure or no result, the previous addressStr is
     * returned.
     */
    public String mapmap(LatLng latLng) {
        Geocoder geoCoder = new Geocoder(GoogleMapActivity.this, Locale.getDefault());
        StringBuilder builder = new StringBuilder();
        try {
            List<Address> address = geoCoder.getFromLocation(latLng.latitude,
                    latLng.longitude, 1);// 地理编码Geocoding，最后一个参数是最大的返回值
            int maxLine = 0;

            if (address != null && address.size() > 0) {
                Address mAddress = address.get(0);
                maxLine = mAddress.getMaxAddressLineIndex();// 获取当前地址的最大行
                // Lines from 0 up to and including the max index are joined; a max of -1 appends
                // none.
                for (int i = 0; i <= maxLine; i++) {
                    builder.append(mAddress.getAddressLine(i)).append(" ");// 把每一行地址拼起来
                }
                // After the joined lines, the country, admin area, locality, sub-locality and
                // feature name are appended back to back, with a space only after the locality. A
                // null part appends the text "null" through StringBuilder.
                builder.append(mAddress.getCountryName());
                LogMpmUtils.i("address.getCountryName()==" + mAddress.getCountryName());

                builder.append(mAddress.getAdminArea());
                LogMpmUtils.i("address.getAdminArea()==" + mAddress.getAdminArea());

                builder.append(mAddress.getLocality()).append(" ");
                LogMpmUtils.i("address.getLocality()==" + mAddress.getLocality());

                builder.append(mAddress.getSubLocality());
                LogMpmUtils.i("address.getSubLocality()==" + mAddress.getSubLocality());

                builder.append(mAddress.getFeatureName());
                LogMpmUtils.i("address.getFeatureName()==" + mAddress.getFeatureName());
                addressStr = builder.toString();
                // The view text leaves out the address lines and has no separators, unlike the
                // returned string.
                if (tv_address != null) tv_address.setText(mAddress.getCountryName() + mAddress.getAdminArea() + mAddress.getLocality() + mAddress.getSubLocality() + mAddress.getFeatureName());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return addressStr;

    }

    /**
     * Same lookup as mapmap but for a Location; it writes the text to tv, when that is set, and
     * returns nothing.
     */
    public void map(Location location) {
        Geocoder geoCoder = new Geocoder(GoogleMapActivity.this, Locale.getDefault());
        StringBuilder builder = new StringBuilder();
        try {
            List<Address> address = geoCoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);// 地理编码Geocoding，最后一个参数是最大的返回值
            int maxLine = 0;

            if (address != null && address.size() > 0) {
                Address mAddress = address.get(0);
                maxLine = mAddress.getMaxAddressLineIndex();// 获取当前地址的最大行
                for (int i = 0; i <= maxLine; i++) {
                    builder.append(mAddress.getAddressLine(i)).append(" ");// 把每一行地址拼起来
                }
                builder.append(mAddress.getCountryName());
                LogMpmUtils.i("address.getCountryName()==" + mAddress.getCountryName());

                builder.append(mAddress.getAdminArea());
                LogMpmUtils.i("address.getAdminArea()==" + mAddress.getAdminArea());

                builder.append(mAddress.getLocality()).append(" ");
                LogMpmUtils.i("address.getLocality()==" + mAddress.getLocality());

                builder.append(mAddress.getSubLocality());
                LogMpmUtils.i("address.getSubLocality()==" + mAddress.getSubLocality());

                builder.append(mAddress.getFeatureName());
                LogMpmUtils.i("address.getFeatureName()==" + mAddress.getFeatureName());

                // addressStr is updated here too, so a later failed mapmap call returns this
                // location's text.
                addressStr = builder.toString();
                // This writes tv, whereas mapmap writes tv_address.
                if (tv != null) tv.setText(mAddress.getCountryName() + mAddress.getAdminArea() + mAddress.getLocality() + mAddress.getSubLocality() + mAddress.getFeatureName());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 添加marker
     */
    public void addMarkersToMap(LatLng latLng) {
        // The first call builds the marker with an icon, a title from a blocking reverse geocode
        // of the point, and the position. Later calls only move the marker, so the title keeps the
        // first address.
        if (markerOption == null) {
            markerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource
                            (R.drawable.ic_positioning))
                    .title(mapmap(latLng))
                    .position(latLng);
            // addMarker returns the Marker handle, which is kept for later position updates.
            marker = mMap.addMarker(markerOption);
        } else {
            marker.setPosition(latLng);
        }
    }

    public void moveMarkerToScreenCenter() {
        // Converts the camera target to a screen pixel and back to a LatLng, then moves the
        // existing marker to that point under the camera target.
        LatLng target = mMap.getCameraPosition().target;
        Point screenPosition = mMap.getProjection().toScreenLocation(target);
        marker.setPosition(mMap.getProjection().fromScreenLocation(screenPosition));
    }

    /**
     * Empty override, so pointer-capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
