/*
 * Gson parses the speciality list answer into this class: statusCode and message at the top, and
 * the array under data into a list of Specialities. The is_Selected flag is outside the answer's
 * keys and holds a per-item checked state on the same object.
 */
package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Speciality list under key data: label is shown, value is sent.
 */
public class SpecialitiesData {
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("statusCode")
    @Expose
    private int statusCode;
    /**
     * JSON key data maps to a field named specialities, so renaming the field is harmless but
     * changing the annotation breaks parsing; null when data is missing.
     */
    @SerializedName("data")
    @Expose
    private List<Specialities> specialities;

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

    public List<Specialities> getSpecialities() {
        return specialities;
    }

    public void setSpecialities(List<Specialities> specialities) {
        this.specialities = specialities;
    }

    public class Specialities {
        @SerializedName("label")
        @Expose
        private String label;
        @SerializedName("value")
        @Expose
        private String value;
        /**
         * No annotation, so default Gson would read it from a key is_Selected; when absent it
         * stays false until setIs_Selected changes it.
         */
        private boolean is_Selected;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isIs_Selected() {
            return is_Selected;
        }

        public void setIs_Selected(boolean is_Selected) {
            this.is_Selected = is_Selected;
        }
    }
}
