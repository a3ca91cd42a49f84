/*
 * Gson turns a notification-list reply into this class: a status pair plus a data array of Data
 * entries. Each entry holds one notification's text, read state, creation time, avatar and a
 * nested Username object. All nested types are non-static inner classes whose JSON keys come from
 * their @SerializedName strings, so only those strings tie the model to the backend.
 */
package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationResponse {
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("statusCode")
    @Expose
    private int statusCode;
    /**
     * This is null when the reply has no data key, and an empty list when the array is empty.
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
     * A non-static inner class, so code that builds one by hand needs an enclosing instance,
     * written as response.new Data().
     */
    public class Data {
        @SerializedName("_id")
        @Expose
        private String _id;
        /**
         * A primitive boolean, so an entry without a read key comes out false. Its getter is named
         * getRead.
         */
        @SerializedName("read")
        @Expose
        private boolean read;
        @SerializedName("avatar")
        @Expose
        private String avatar;
        /**
         * This keeps the raw string as sent; nothing in this class parses it as a date.
         */
        @SerializedName("createdAt")
        @Expose
        private String createdAt;
        /**
         * This is the notification's own text, separate from the outer response's status message
         * that uses the same JSON key at the top level.
         */
        @SerializedName("message")
        @Expose
        private String message;
        /**
         * Although it is named username, it holds an object, so the JSON value must be an object
         * with firstname and lastname or Gson cannot read the entry.
         */
        @SerializedName("username")
        @Expose
        private Username username;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public boolean getRead() {
            return read;
        }

        public void setRead(boolean read) {
            this.read = read;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Username getUsername() {
            return username;
        }

        public void setUsername(Username username) {
            this.username = username;
        }

        /**
         * Either name may be null when the backend omits it, so joining them needs a null check.
         */
        public class Username {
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
    }
}
