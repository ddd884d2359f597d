/*
 * Stand-in for the device's Google Play services: a Robolectric shadow of GoogleApiAvailability that
 * answers a settable status, SUCCESS unless a test sets another (robolectric.properties applies it).
 */
package com.sylavik.emontserrat;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    public static int status = ConnectionResult.SUCCESS;

    /**
     * Ignores the context; Google's class checks the device's installed Play services.
     */
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}
