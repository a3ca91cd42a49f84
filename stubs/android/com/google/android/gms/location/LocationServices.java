/*
 * Stand-in for LocationServices of Google Play services (play-services-location): its fused
 * location provider, settings check and geofencing run in the Play services app, which has no
 * host here. These hand on to Android's own LocationManager instead; the client connects in the
 * app itself.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * API for GoogleApiClient.Builder.addApi; FusedLocationApi, SettingsApi and GeofencingApi with
 * the members the app calls.
 */
public class LocationServices {
    private static final Api.ClientKey<DeviceClient> CLIENT_KEY = new Api.ClientKey<DeviceClient>();
    public static final Api<Api.ApiOptions.NoOptions> API =
            new Api<Api.ApiOptions.NoOptions>("LocationServices.API", new DeviceClient.Builder(), CLIENT_KEY);
    public static final FusedLocation FusedLocationApi = new FusedLocation();
    public static final LocationSettings SettingsApi = new LocationSettings();
    public static final Geofencing GeofencingApi = new Geofencing();

    private LocationServices() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getClient(CLIENT_KEY).context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static boolean present(LocationManager manager, String provider) {
        return manager.getAllProviders().contains(provider);
    }

    private static boolean usable(LocationManager manager, String provider) {
        return present(manager, provider) && manager.isProviderEnabled(provider);
    }

    /**
     * Locations from the device's enabled provider that best fits each request: GPS first for
     * high accuracy, the network first otherwise.
     */
    public static final class FusedLocation {
        private final Map<LocationListener, android.location.LocationListener> relays =
                new HashMap<LocationListener, android.location.LocationListener>();

        /**
         * Updates come on the calling thread's looper until removed; with location turned off
         * nothing is requested and the result says so.
         */
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            LocationManager manager = manager(client);
            String[] order = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                    : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
            String provider = usable(manager, order[0]) ? order[0] : usable(manager, order[1]) ? order[1] : null;
            if (provider == null) {
                return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.ERROR, "Location is turned off"));
            }
            removeLocationUpdates(client, listener);
            android.location.LocationListener relay = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            relays.put(listener, relay);
            manager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(), relay, Looper.myLooper());
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener relay = relays.remove(listener);
            if (relay != null) {
                manager(client).removeUpdates(relay);
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        /**
         * The newest location any enabled provider has seen, or null.
         */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = manager(client);
            Location last = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            return last;
        }
    }

    /**
     * Location is usable when the GPS or the network provider is on. The request's own needs
     * cannot be read from it, so any usable provider satisfies it. Location turned off can be
     * resolved in the system's location settings; a device with neither provider cannot.
     */
    public static final class LocationSettings {
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager manager = manager(client);
            boolean gpsPresent = present(manager, LocationManager.GPS_PROVIDER);
            boolean networkPresent = present(manager, LocationManager.NETWORK_PROVIDER);
            boolean gpsUsable = usable(manager, LocationManager.GPS_PROVIDER);
            boolean networkUsable = usable(manager, LocationManager.NETWORK_PROVIDER);
            Status status;
            if (gpsUsable || networkUsable) {
                status = new Status(LocationSettingsStatusCodes.SUCCESS);
            } else if (gpsPresent || networkPresent) {
                Context context = client.getClient(CLIENT_KEY).context;
                status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is turned off",
                        PendingIntent.getActivity(context, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE));
            } else {
                status = new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "This device has no location provider");
            }
            return PendingResults.immediatePendingResult(new LocationSettingsResult(status,
                    new LocationSettingsStates(gpsUsable, networkUsable, false, gpsPresent, networkPresent, false)));
        }
    }

    /**
     * Geofences are Android's proximity alerts, keyed by their PendingIntent.
     */
    public static final class Geofencing {
        public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
            manager(client).removeProximityAlert(pendingIntent);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }

    /**
     * The client GoogleApiClient holds for API (and for the Places stand-in's GEO_DATA_API): the
     * LocationManager and the city list are in the app's own process, so connecting succeeds at
     * once and needs neither the Play services app nor sign-in.
     */
    public static final class DeviceClient implements Api.Client {
        final Context context;
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private volatile boolean connected;

        private DeviceClient(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            this.context = context;
            this.handler = new Handler(looper);
            this.connectionCallbacks = connectionCallbacks;
        }

        public static final class Builder extends Api.AbstractClientBuilder<DeviceClient, Api.ApiOptions.NoOptions> {
            @Override
            public DeviceClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                            GoogleApiClient.ConnectionCallbacks callbacks,
                                            GoogleApiClient.OnConnectionFailedListener failedListener) {
                return new DeviceClient(context, looper, callbacks);
            }
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            // reported on GoogleApiClient's looper, as a bound service would
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                    connectionCallbacks.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            writer.append(prefix).append("in-app client connected=").println(connected);
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public String getEndpointPackageName() {
            return context.getPackageName();
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
