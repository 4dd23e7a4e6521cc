/*
 * Reports whether a location update has arrived from the Android LocationManager. A caller must
 * call getLocationManager first; until then the start, stop, read and availability methods do
 * nothing or return null or false. startLocationtUpdates registers this object with the network
 * provider, or else with GPS, and clears the flag that onLocationChanged sets. getLocation also
 * clears that flag, so getLocationStatus tells whether an update came in since the last start or
 * read.
 */
package com.calmeria.ticket_trax.gps;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

public class GPSTracker extends Service implements LocationListener {

    // set when a location update arrives
    boolean bLocationStatus;

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 0;

    // Declare a LocationManager class object and initialized it as null
    private LocationManager locationManager = null;

    // Provider name
    private String providerName = null;

    // application context
    private Context mContext;


    /**
     * Only stores the context, without looking up the location service, so getLocationManager must
     * run before updates can start.
     */
    public GPSTracker(Context context) {
        mContext = context;
    }

    /**
     * Registers with one provider only; if neither provider is enabled, nothing is registered and
     * providerName keeps its previous value.
     */
    public void startLocationtUpdates() {
        // Cleared before registering, so a true status means an update arrived after this call.
        bLocationStatus = false;
        if (locationManager != null) {
            try {
                // Prefer the network provider
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                    providerName = LocationManager.NETWORK_PROVIDER;
                    // Callbacks are delivered on the main looper, so onLocationChanged runs on the
                    // UI thread whichever thread called this method.
                    locationManager.requestLocationUpdates(
                            providerName,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES,
                            this,
                            Looper.getMainLooper());

                } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Fall back to GPS
                    providerName = LocationManager.GPS_PROVIDER;
                    locationManager.requestLocationUpdates(
                            providerName,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES,
                            this,
                            Looper.getMainLooper());
                }
            } catch (Exception e) {
                // Any failure, such as a missing location permission, is only printed, and the
                // caller gets no signal.
                e.printStackTrace();
            }
        }
    }

    public void stopLocationtUpdates() {
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the provider's cached last fix, which may be null or old, and does not wait for a
     * new update; the status flag is cleared on every call.
     */
    public Location getLocation() {
        Location location = null;
        if (locationManager != null) {
            try {
                // providerName is set only by startLocationtUpdates, so this reads from the
                // provider chosen there.
                location = locationManager.getLastKnownLocation(providerName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Location status
        bLocationStatus = false;
        return location;
    }

    public void getLocationManager() {
        // Get the System Service from the application context
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when the network or GPS provider is enabled; false when neither is, or when
     * getLocationManager has not been called.
     */
    public boolean getLocationServiceAvailability() {
        if (locationManager != null) {

            // available if either the network or the GPS provider is enabled
            if (!(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {

                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public boolean getLocationStatus() {
        return bLocationStatus;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Only records that an update arrived; the Location is not kept, so coordinates must come from
     * getLocation.
     */
    public void onLocationChanged(Location location) {
        bLocationStatus = true;
    }

    public void onProviderDisabled(String provider) {

    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        switch (status) {
            case LocationProvider.AVAILABLE:
                break;
            case LocationProvider.OUT_OF_SERVICE:
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                break;
        }
    }

    /**
     * Stop using GPS listener Calling this function will stop using GPS in your
     * app
     */
    public void stopUsingGPS() {
        // Same effect as stopLocationtUpdates, but an exception from removeUpdates reaches the
        // caller instead of being caught.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }
}
