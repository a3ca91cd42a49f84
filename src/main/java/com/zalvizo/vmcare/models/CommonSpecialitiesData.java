/*
 * Gson reads a reply into a status pair plus a list of entries, each holding a label and an
 * iconUrl string. Both the list and its fields stay null when their keys are absent.
 */
package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The common specialities shown as an icon grid, under key data.
 */
public class CommonSpecialitiesData {
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("statusCode")
    @Expose
    private int statusCode;
    @SerializedName("data")
    @Expose
    private List<CommonSpecialities> commonSpecialities;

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

    public List<CommonSpecialities> getCommonSpecialities() {
        return commonSpecialities;
    }

    public void setCommonSpecialities(List<CommonSpecialities> commonSpecialities) {
        this.commonSpecialities = commonSpecialities;
    }

    /**
     * Non-static inner class, so a hand-built entry needs an enclosing CommonSpecialitiesData.
     * Nothing here loads or checks iconUrl; it is stored exactly as received.
     */
    public class CommonSpecialities {
        @SerializedName("label")
        @Expose
        private String label;
        @SerializedName("iconUrl")
        @Expose
        private String iconUrl;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }
    }
}
