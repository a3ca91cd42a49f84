package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks the backend to sign the call SDK's api-auth token for one appointment; timezone is
 * a zone id such as "Asia/Kolkata".
 */
public class GalrinexSigner {
    @SerializedName("appointmentId")
    @Expose
    private int appointmentId;
    @SerializedName("galrinexToken")
    @Expose
    private String galrinexToken;
    @SerializedName("timezone")
    @Expose
    private String timezone;

    public int getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(int appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getGalrinexToken() {
        return galrinexToken;
    }

    public void setGalrinexToken(String galrinexToken) {
        this.galrinexToken = galrinexToken;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
