/*
 * Gson reads the signing endpoint's reply into this class. The status pair says whether signing
 * worked, and galrinexKey carries the result.
 */
package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * galrinexKey is the signed token handed to Galrinex.authorize.
 */
public class GalrinexSignerResponse {
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("statusCode")
    @Expose
    private int statusCode;
    /**
     * This is null when the reply lacks the key, so test statusCode first.
     */
    @SerializedName("galrinexKey")
    @Expose
    private String galrinexKey;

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

    public String getGalrinexKey() {
        return galrinexKey;
    }

    public void setGalrinexKey(String galrinexKey) {
        this.galrinexKey = galrinexKey;
    }
}
