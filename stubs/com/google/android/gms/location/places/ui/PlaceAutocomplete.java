// Stand-in for the places autocomplete entry point (not served by any registry here): opens
// PlaceAutocompleteActivity and reads the chosen place or error back from its result intent.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = 2;

    public static class IntentBuilder {
        // Only the full-screen mode exists, so the mode is not kept.
        public IntentBuilder(int mode) {
        }

        /**
         * Never throws here, though the library's builder throws these when Google Play services
         * is missing or needs repair.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }

    public static Place getPlace(Context context, Intent data) {
        final String name = data.getStringExtra(PlaceAutocompleteActivity.EXTRA_NAME);
        final String address = data.getStringExtra(PlaceAutocompleteActivity.EXTRA_ADDRESS);
        final LatLng latLng = new LatLng(data.getDoubleExtra(PlaceAutocompleteActivity.EXTRA_LAT, 0),
                data.getDoubleExtra(PlaceAutocompleteActivity.EXTRA_LNG, 0));
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    public static Status getStatus(Context context, Intent data) {
        return new Status(data.getIntExtra(PlaceAutocompleteActivity.EXTRA_STATUS_CODE, 0),
                data.getStringExtra(PlaceAutocompleteActivity.EXTRA_STATUS_MESSAGE));
    }
}
