/*
 * Gson body holding a single appointmentId under the same JSON key; with default Gson settings a
 * null id is left out of the written JSON.
 */
package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppointmentConfirmation {
    @SerializedName("appointmentId")
    @Expose
    private String appointmentId;

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }
}
