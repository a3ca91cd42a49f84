/*
 * Gson fills this class from a reply made of message, statusCode and a data array, creating one
 * Data element per stored file. Each JSON key comes from its @SerializedName string, so Java field
 * names can change freely but those strings must match the backend keys exactly.
 */
package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A user's uploaded EMR files: _id deletes one, url opens it.
 */
public class EMRDocumentResponse {
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * A primitive int, so a body with no statusCode key leaves it at 0 rather than null.
     */
    @SerializedName("statusCode")
    @Expose
    private int statusCode;
    /**
     * This stays null, not an empty list, when the body has no data key, so check it before
     * iterating.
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

    public class Data {
        @SerializedName("_id")
        @Expose
        private String _id;
        @SerializedName("originalname")
        @Expose
        private String originalname;
        /**
         * This is the raw string from the backend; nothing here parses or limits its values.
         */
        @SerializedName("fileType")
        @Expose
        private String fileType;
        @SerializedName("url")
        @Expose
        private String url;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getOriginalname() {
            return originalname;
        }

        public void setOriginalname(String originalname) {
            this.originalname = originalname;
        }

        public String getFileType() {
            return fileType;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
