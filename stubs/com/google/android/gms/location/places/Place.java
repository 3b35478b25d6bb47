// Stand-in for the places Place (not served by any registry here): a picked place's name,
// address and coordinates.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Has fewer methods than the library's Place, which also has getId.
 */
public interface Place {
    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
