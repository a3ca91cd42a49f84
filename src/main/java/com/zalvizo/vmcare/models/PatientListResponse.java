/*
 * Gson maps a doctor's appointment-list reply onto this class: a status pair and a data array of
 * Data rows. Each row carries the appointment id and date, the patient's name as a nested
 * Patientname object, a picture, and a Fee holding only consultencyId. Unlike the patient-side
 * history, none of these classes implements Serializable. Handing a row to another screen
 * therefore means passing its fields one by one, not the object. JSON keys come only from the
 * @SerializedName strings.
 */
package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A doctor's confirmed appointments, one row per patient to call.
 */
public class PatientListResponse {
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * A primitive int, so it is 0 when absent.
     */
    @SerializedName("statusCode")
    @Expose
    private int statusCode;
    /**
     * This is null when the reply has no data key; an empty array gives an empty list, meaning no
     * rows.
     */
    @SerializedName("data")
    @Expose
    private List<Data> data;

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

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * A non-static inner class; Gson creates one per element of the data array.
     */
    public class Data {
        /**
         * Numeric; it is also the call code.
         */
        @SerializedName("appointmentId")
        @Expose
        private String appointmentId;
        /**
         * This is the raw string; nothing in this class parses it as a date.
         */
        @SerializedName("appointmentDate")
        @Expose
        private String appointmentDate;
        /**
         * This is an object, not a string, so the JSON must supply firstname and lastname inside
         * it.
         */
        @SerializedName("patientname")
        @Expose
        private Patientname patientname;
        /**
         * This is a picture reference kept as a raw string; it is null when the key is missing.
         */
        @SerializedName("profilepic")
        @Expose
        private String profilepic;
        /**
         * Only consultencyId is read here; this response carries no fee amount.
         */
        @SerializedName("fee")
        @Expose
        private Fee fee;

        public String getAppointmentId() {
            return appointmentId;
        }

        public void setAppointmentId(String appointmentId) {
            this.appointmentId = appointmentId;
        }

        public String getAppointmentDate() {
            return appointmentDate;
        }

        public void setAppointmentDate(String appointmentDate) {
            this.appointmentDate = appointmentDate;
        }

        public Patientname getPatientname() {
            return patientname;
        }

        public void setPatientname(Patientname patientname) {
            this.patientname = patientname;
        }

        public String getProfilepic() {
            return profilepic;
        }

        public void setProfilepic(String profilepic) {
            this.profilepic = profilepic;
        }

        public Fee getFee() {
            return fee;
        }

        public void setFee(Fee fee) {
            this.fee = fee;
        }

        /**
         * Either name may be null if omitted, so joining them needs a null check.
         */
        public class Patientname {
            @SerializedName("firstname")
            @Expose
            private String firstname;
            @SerializedName("lastname")
            @Expose
            private String lastname;

            public String getFirstname() {
                return firstname;
            }

            public void setFirstname(String firstname) {
                this.firstname = firstname;
            }

            public String getLastname() {
                return lastname;
            }

            public void setLastname(String lastname) {
                this.lastname = lastname;
            }
        }

        /**
         * This is a separate class from PatientAppointmentHistory's Fee even though the JSON shape
         * is the same. The two types cannot be assigned to each other, and values must be copied
         * field by field.
         */
        public class Fee {
            @SerializedName("consultencyId")
            @Expose
            private String consultencyId;

            public String getConsultencyId() {
                return consultencyId;
            }

            public void setConsultencyId(String consultencyId) {
                this.consultencyId = consultencyId;
            }
        }
    }
}
