/*
 * Gson parses the login answer into this tree: the top level holds statusCode and message, Data
 * holds the signed-in user's details, and Username sits inside Data with the first and last name.
 * Gson fills fields by reflection from the @SerializedName keys, so accessor names such as
 * getuserType play no part in parsing.
 */
package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Login answer. data is absent on status 602 (e-mail not verified); JWT is the bare token,
 * profilestatus the filled share of the profile in percent.
 */
public class SignInResponse {
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("statusCode")
    @Expose
    private int statusCode;
    /**
     * Stays null when the key is missing, so chaining getData().getJWT() without a statusCode or
     * null check throws NullPointerException.
     */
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
     * Inner (non-static) class: each instance is tied to an enclosing SignInResponse, so code that
     * builds one by hand needs response.new Data().
     */
    public class Data {
        @SerializedName("userID")
        @Expose
        private String userID;
        @SerializedName("JWT")
        @Expose
        private String JWT;
        @SerializedName("userType")
        @Expose
        private String userType;
        @SerializedName("useremail")
        @Expose
        private String useremail;
        /**
         * The name comes as an object with firstname and lastname, not as one string;
         * getUsername() returns null if the key is absent.
         */
        @SerializedName("username")
        @Expose
        private Username username;
        @SerializedName("profilepic")
        @Expose
        private String profilepic;
        /**
         * Parsed as int: a JSON number such as 75 reads as 75, and a missing key leaves 0, the
         * same value as an empty profile.
         */
        @SerializedName("profilestatus")
        @Expose
        private int profilestatus;
        @SerializedName("userPhoneNumber")
        @Expose
        private String userPhoneNumber;

        public String getUserID() {
            return userID;
        }

        public void setUserID(String userID) {
            this.userID = userID;
        }

        public String getJWT() {
            return JWT;
        }

        public void setJWT(String JWT) {
            this.JWT = JWT;
        }

        public String getuserType() {
            return userType;
        }

        public void setuserType(String userType) {
            this.userType = userType;
        }

        public String getuseremail() {
            return useremail;
        }

        public void setuseremail(String useremail) {
            this.useremail = useremail;
        }

        public Username getUsername() {
            return username;
        }

        public void setUsername(Username username) {
            this.username = username;
        }

        public String getprofilepic() {
            return profilepic;
        }

        public void setprofilepic(String profilepic) {
            this.profilepic = profilepic;
        }

        public int getprofilestatus() {
            return profilestatus;
        }

        public void setprofilestatus(int profilestatus) {
            this.profilestatus = profilestatus;
        }

        public String getUserPhoneNumber() {
            return userPhoneNumber;
        }

        public void setUserPhoneNumber(String userPhoneNumber) {
            this.userPhoneNumber = userPhoneNumber;
        }

        /**
         * Also an inner class, so outside Gson it is created through a Data instance, as data.new
         * Username().
         */
        public class Username {
            @SerializedName("firstname")
            @Expose
            private String firstname;
            @SerializedName("lastname")
            @Expose
            private String lastname;

            public String getfirstname() {
                return firstname;
            }

            public void setfirstname(String firstname) {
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
