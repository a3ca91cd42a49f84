/*
 * Gson data holder for an appointment booking, filled through setters and mapped to JSON under the
 * keys named in each @SerializedName. Every field is a String, so fees, dates and slot times are
 * sent exactly as the caller formatted them. Unset fields stay null, which Gson leaves out of the
 * output by default.
 */
package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BookAppointment {
    @SerializedName("fee")
    @Expose
    private String fee;
    @SerializedName("doctorId")
    @Expose
    private String doctorId;

    @SerializedName("patientId")
    @Expose
    private String patientId;
    /**
     * Token string is sent unchanged; this class neither creates nor checks it.
     */
    @SerializedName("stripeToken")
    @Expose
    private String stripeToken;

    /**
     * appoDate and appointmentDate are separate keys. Nothing here copies one into the other, so
     * each must be set on its own.
     */
    @SerializedName("appoDate")
    @Expose
    private String appoDate;

    @SerializedName("practiceId")
    @Expose
    private String practiceId;


    @SerializedName("appointmentDate")
    @Expose
    private String appointmentDate;

    @SerializedName("specialitieLabel")
    @Expose
    private String specialitieLabel;


    @SerializedName("slotTime")
    @Expose
    private String slotTime;




    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getStripeToken() {
        return stripeToken;
    }

    public void setStripeToken(String stripeToken) {
        this.stripeToken = stripeToken;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getAppoDate() {
        return appoDate;
    }

    public void setAppoDate(String appoDate) {
        this.appoDate = appoDate;
    }

    public String getPracticeId() {
        return practiceId;
    }

    public void setPracticeId(String practiceId) {
        this.practiceId = practiceId;
    }

    public String getSpecialitieLabel() {
        return specialitieLabel;
    }

    public void setSpecialitieLabel(String specialitieLabel) {
        this.specialitieLabel = specialitieLabel;
    }

    public String getSlotTime() {
        return slotTime;
    }

    public void setSlotTime(String slotTime) {
        this.slotTime = slotTime;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }
}
