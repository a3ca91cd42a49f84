package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The notification ids (_id) a bulk call marks read or clears.
 */
public class ClearallNotifications {
    @SerializedName("identity")
    @Expose
    private List<String> identity;

    public List<String> getIdentity() {
        return identity;
    }

    public void setIdentity(List<String> identity) {
        this.identity = identity;
    }
}
