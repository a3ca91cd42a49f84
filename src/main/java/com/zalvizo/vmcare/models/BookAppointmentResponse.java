/*
 * Gson reads a reply into message, statusCode and one nested data object. statusCode is a
 * primitive int, so a reply without that key reads as 0 rather than null.
 */
package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to a booking; data holds the id of the new appointment.
 */
public class BookAppointmentResponse {
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("statusCode")
    @Expose
    private int statusCode;
    @SerializedName("data")
    @Expose
    private Data data;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so an instance built by hand needs an enclosing response
     * (response.new Data()). Check getData() for null before calling getAppointmentId() when the
     * reply has no data key.
     */
    public class Data {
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
}
