package com.zalvizo.vmcare.models;


/**
 * A day tab of the date selection; date holds Date.toString() text.
 */
public class AppointmentDate {
    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
