// Stand-in for the maps LatLng (not served by any registry here): a latitude/longitude pair in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Values are kept as given, unlike the maps LatLng, which clamps latitude to -90..90 and
        // wraps longitude into -180..180.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
