/*
 * Connects a view to the shared GpsServiceBusiness singleton. The constructor registers this
 * presenter as that singleton's listener, and start and stop calls are forwarded to it. Location
 * and service-started callbacks come back through the listener methods and are relayed to the
 * view.
 */
package com.zalvizo.vmcare.presenter;

import android.content.Context;
import android.location.Location;

import com.zalvizo.vmcare.business.GpsServiceBusiness;
import com.zalvizo.vmcare.listeners.AppView;
import com.zalvizo.vmcare.listeners.GpsPresenterListener;

/**
 * Service Method caller
 */

public class GpsPresenter extends BasePresenter implements GpsPresenterListener {

    Context mContext;
    AppView homeView;

    public GpsPresenter(Context context, AppView homeView) {
        this.mContext = context;
        this.homeView = homeView;
        GpsServiceBusiness.getInstance(mContext).setGPSPresenterListener(this);

    }

    public void startGpsService(int time) {

        GpsServiceBusiness.getInstance(mContext).startGPSService(false, time);

    }

    public void stopGpsService() {

        GpsServiceBusiness.getInstance(mContext).stopGPSService(false);
        // The stopped message goes to the view right after the stop call, not from a callback.
        homeView.gpsServiceStatus("Gps Service has been stoped");

    }

    @Override
    public void gpsLocation(Location location) {
        homeView.gpsLocation(location);
    }

    @Override
    public void gpsStatus() {
        // The started message comes only from this callback, not from startGpsService itself.
        homeView.gpsServiceStatus("Gps Service has been started");
    }
}
