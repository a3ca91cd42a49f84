/*
 * Gson model of an appointment cancellation: the appointment's id and the user's comment, written
 * under the keys "appointmentId" and "comment". @Expose matters only when Gson is built to skip
 * unexposed fields.
 */
package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppointmentCancel {
    @SerializedName("appointmentId")
    @Expose
    private String appointmentId;
    @SerializedName("comment")
    @Expose
    private String comment;

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
