/*
 * Registers one anonymous LocationListener per addLocationListener call with the Activity's
 * LocationManager and keeps it in a static list, so unRegisterListener can remove every listener
 * added so far in one go, whichever Activity added it. Only onLocationChanged does work: it
 * forwards each fix to the caller's ILocationListener. Both methods are synchronized on the class,
 * so adding to and clearing the list never interleave.
 */
package valrario.abus.com.valrario.tools;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks location providers for fixes and hands each fix to an ILocationListener until
 * unRegisterListener stops them all.
 */
public class LocationUtils {

    private static final MLog mLog = new MLog(true, true);
    private static final String TAG = "LocationUtils";
    /**
     * A listener enters this list only after its request succeeded.
     */
    private static final List<LocationListener> listeners = new ArrayList<>();

    public interface ILocationListener {
        void onSuccessLocation(Location location);
    }

    /** Needs a location permission; without one nothing is asked and the failure is logged. */
    public static synchronized void addLocationListener(Activity activity, String provider, final ILocationListener listener) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        LocationListener l = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onSuccessLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // minTime 0 and minDistance 0 ask the provider for fixes as often as it produces them.
            lm.requestLocationUpdates(provider, 0, 0, l);
            listeners.add(l);
        } catch (SecurityException | IllegalArgumentException e) {
            // A null provider or one the device lacks gives IllegalArgumentException; like a
            // missing permission, it leaves the list unchanged.
            mLog.w(TAG, "addLocationListener(" + provider + "): " + e);
        }
    }

    public static synchronized void unRegisterListener(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Every listener is removed through the given Activity's LocationManager, then the list is
        // emptied, so a second call removes nothing.
        for (LocationListener l : listeners) {
            lm.removeUpdates(l);
        }
        listeners.clear();
    }
}
