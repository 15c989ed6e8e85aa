/*
 * Holds one process-wide location tracker. start() seeds mLocation from each enabled provider's
 * last known fix and registers mListener, whose callbacks on the main looper pass each new fix to
 * update(). update() keeps a fix only if it beats the current one, publishes it as a new
 * PGLocation and starts requestAddress on it; the background Geocoder lookup later stores the
 * address as JSON on that same object. init must come before start, since start does nothing while
 * the LocationManager is null. stop must come before destroy, since destroy drops the reference
 * that stop needs.
 */
package com.renbenix.lib.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.renbenix.lib.location.data.PGLocation;
import com.renbenix.lib.log.GLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the last good location fix while started, with its address looked up in the background.
 * Use: init(context), start(); getLocation() any time; stop(), destroy() when done.
 */
public final class PGLocationManager implements IPGLocationManager {
    private static final String TAG = "PGLocationManager";

    /**
     * Passed to requestLocationUpdates as the least time between updates (60 000 ms), with the
     * least distance in meters below.
     */
    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 50;
    /** A fix older than this gives way to any newer one, however accurate it was. */
    private static final long STALE_MS = 2 * 60 * 1000;

    private static PGLocationManager sInstance;

    private Context mContext;
    private LocationManager mLocationService;
    /**
     * Volatile because update() writes it on the main looper or on the thread calling start, while
     * getLocation() may read it from any thread.
     */
    private volatile PGLocation mLocation;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            update(location);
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

    private PGLocationManager() {
    }

    public static synchronized PGLocationManager getInstance() {
        if (sInstance == null) {
            sInstance = new PGLocationManager();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Keeps the application context, so the singleton holds no Activity.
        mContext = context.getApplicationContext();
        mLocationService = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Listens on every enabled provider the app may use, starting from their last known fixes.
     */
    public void start() {
        if (mLocationService == null) {
            return;
        }
        for (String provider : mLocationService.getProviders(true)) {
            Location last = mLocationService.getLastKnownLocation(provider);
            if (last != null) {
                update(last);
            }
            mLocationService.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, mListener,
                    Looper.getMainLooper());
        }
    }

    public void stop() {
        if (mLocationService != null) {
            mLocationService.removeUpdates(mListener);
        }
    }

    public void destroy() {
        mLocationService = null;
        mContext = null;
        mLocation = null;
    }

    public LocationManager getLocationService() {
        return mLocationService;
    }

    /**
     * @return the last good fix, or null if there is none
     */
    public PGLocation getLocation() {
        return mLocation;
    }

    /**
     * Looks up the address of the location in the background. On success the location gets the
     * address (see {@link PGLocation#getAddress()}) and the callback the readable address.
     */
    public void requestAddress(final PGLocation location, final Callback<String> callback) {
        // Captured now, so a later destroy() cannot null it during the lookup; if it is already
        // null, the lookup just yields null.
        final Context context = mContext;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                callback.preLocExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                return context == null ? null : lookUpAddress(context, location);
            }

            @Override
            protected void onPostExecute(String address) {
                // The finally block runs finallyExecute even when postLocExecute throws.
                try {
                    if (address != null) {
                        location.setAddress(toAddressJson(address));
                    }
                    callback.postLocExecute(address);
                } finally {
                    callback.finallyExecute();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void update(Location fix) {
        PGLocation current = mLocation;
        // Rejects a fix taken more than two minutes before the current one. It also rejects a fix
        // less than two minutes newer whose accuracy radius is larger, because && binds before ||.
        // Take a current fix at 0 s with 20 m accuracy: a fix at 60 s with 30 m is dropped. A fix
        // at 180 s with 30 m is kept, because the current one is stale. A fix at 60 s with 10 m is
        // kept.
        if (current != null && (current.getTime() - fix.getTime() > STALE_MS
                || fix.getTime() - current.getTime() < STALE_MS
                && fix.getAccuracy() > current.getAccuracy())) {
            return;
        }
        // A fresh object for each fix, so the address lookup below writes to the fix it was
        // started for and not to a later one.
        PGLocation location = new PGLocation(fix.getProvider());
        location.set(fix);
        mLocation = location;
        requestAddress(location, new Callback<String>() {
            @Override
            public void preLocExecute() {
            }

            @Override
            public void postLocExecute(String result) {
            }

            @Override
            public void finallyExecute() {
            }
        });
    }

    private static String lookUpAddress(Context context, Location location) {
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found == null || found.isEmpty()) {
                return null;
            }
            Address address = found.get(0);
            StringBuilder sb = new StringBuilder();
            // Joins the address lines with no separator; an address with no lines gives an empty
            // string, which still counts as found and gets stored.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                sb.append(address.getAddressLine(i));
            }
            return sb.toString();
        } catch (IOException e) {
            GLogger.w(TAG, e);
            return null;
        }
    }

    /**
     * On JSONException this returns null, which onPostExecute then stores as the address.
     */
    private static String toAddressJson(String address) {
        try {
            return new JSONObject().put("addr", address).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
