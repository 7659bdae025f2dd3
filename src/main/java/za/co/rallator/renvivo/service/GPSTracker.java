/*
 * Declares an Android service that also serves as a location listener; each listener callback is
 * final with an empty body, so updates delivered to it have no effect.
 */
package za.co.rallator.renvivo.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.IBinder;

public class GPSTracker extends Service implements LocationListener {

    public GPSTracker() {
    }

    @Override
    public final void onLocationChanged(Location location) {
    }

    @Override
    public final void onProviderDisabled(String location) {
    }

    @Override
    public final void onProviderEnabled(String location) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // A null binder means clients cannot obtain an interface to this service by binding.
        return null;
    }

}
