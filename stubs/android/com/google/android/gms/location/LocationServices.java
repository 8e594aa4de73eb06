/*
 * Stand-in for Google Play services' LocationServices (the served play-services-location never
 * answers without Google Play services, as under Robolectric): hands out the fused client below.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
