// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (not served): Play
// services are part of the device; here the GCM stand-in of stubs/ takes their place, so they are available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
