/*
 * Gson turns this object into the registration request body: the top level holds the account type,
 * credentials, contact details and the form-specific fields, Username nests the first and last
 * name, Address the postal fields, and location inside Address the coordinates. Because every
 * nested class is an inner class, a caller builds the tree from the outside in: data.new
 * Username(), data.new Address(), then address.new location(), each passed to the matching setter.
 * Fields left unset stay null and default Gson leaves them out of the JSON, which is how one class
 * serves all three forms.
 */
package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Registration body. usertype is "Doctor", "Patient" or "Hospital"; the doctor form fills
 * experience, the patient form martialstatus, occuption and dob (spelled as in the profile),
 * the hospital form hospitalname, registrationno, registrationdate and specialities.
 */
public class SignupData {
    /**
     * Plain string, not an enum: nothing here checks it against the three allowed values, so any
     * spelling is sent as is.
     */
    @SerializedName("usertype")
    @Expose
    private String usertype;
    @SerializedName("username")
    @Expose
    private Username username;
    @SerializedName("gender")
    @Expose
    private String gender;
    /**
     * Text, not a number: a form entry such as "5" goes out as the JSON string "5".
     */
    @SerializedName("experience")
    @Expose
    private String experience;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("phonenumber")
    @Expose
    private String phonenumber;
    /**
     * One Address object serves all three forms; a null address drops the whole address key from
     * the body.
     */
    @SerializedName("address")
    @Expose
    private Address address;
    @SerializedName("martialstatus")
    @Expose
    private String martialstatus;
    @SerializedName("occuption")
    @Expose
    private String occuption;
    /**
     * The date is free text; this class applies no format, so the body carries whatever string the
     * form passes in.
     */
    @SerializedName("dob")
    @Expose
    private String dob;
    @SerializedName("hospitalname")
    @Expose
    private String hospitalname;
    @SerializedName("registrationno")
    @Expose
    private String registrationno;
    @SerializedName("registrationdate")
    @Expose
    private String registrationdate;
    /**
     * Written as a JSON array of strings, e.g. a list of "Cardiology" and "Neurology" becomes
     * ["Cardiology","Neurology"]; an empty list is written as [] while null leaves the key out.
     */
    @SerializedName("specialities")
    @Expose
    private List<String> specialities;

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public Username getUsername() {
        return username;
    }

    public void setUsername(Username username) {
        this.username = username;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getMartialstatus() {
        return martialstatus;
    }

    public void setMartialstatus(String martialstatus) {
        this.martialstatus = martialstatus;
    }

    public String getOccuption() {
        return occuption;
    }

    public void setOccuption(String occuption) {
        this.occuption = occuption;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getHospitalname() {
        return hospitalname;
    }

    public void setHospitalname(String hospitalname) {
        this.hospitalname = hospitalname;
    }

    public String getRegistrationno() {
        return registrationno;
    }

    public void setRegistrationno(String registrationno) {
        this.registrationno = registrationno;
    }

    public String getRegistrationdate() {
        return registrationdate;
    }

    public void setRegistrationdate(String registrationdate) {
        this.registrationdate = registrationdate;
    }

    public List<String> getSpecialities() {
        return specialities;
    }

    public void setSpecialities(List<String> specialities) {
        this.specialities = specialities;
    }

    /**
     * Separate from SignInResponse.Data.Username: the keys are the same, but the getter here is
     * getFirstname, and an instance needs an enclosing SignupData.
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

    /**
     * Inner class of SignupData, so outside Gson it can only be created as data.new Address(); its
     * setters fill the flat postal fields.
     */
    public class Address {
        @SerializedName("streetaddress")
        @Expose
        private String streetaddress;
        @SerializedName("city")
        @Expose
        private String city;
        @SerializedName("state")
        @Expose
        private String state;
        @SerializedName("country")
        @Expose
        private String country;
        /**
         * Kept as a String so that codes with leading zeros or letters keep their exact form in
         * the body.
         */
        @SerializedName("pincode")
        @Expose
        private String pincode;
        /**
         * The type and the field share the lower-case name location; in expressions Java resolves
         * that name to the variable first, so location there means this field or the setter's
         * parameter.
         */
        @SerializedName("location")
        @Expose
        private location location;

        public String getStreetaddress() {
            return streetaddress;
        }

        public void setStreetaddress(String streetaddress) {
            this.streetaddress = streetaddress;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getPincode() {
            return pincode;
        }

        public void setPincode(String pincode) {
            this.pincode = pincode;
        }

        public location getLocation() {
            return location;
        }

        public void setLocation(location location) {
            this.location = location;
        }

        /**
         * Inner class of Address, so it is built with address.new location(), which needs an
         * Address that in turn needs a SignupData.
         */
        public class location {
            /**
             * Coordinates go out as strings, e.g. "12.97"; nothing here parses or range-checks
             * them.
             */
            @SerializedName("latitude")
            @Expose
            private String latitude;
            @SerializedName("longitude")
            @Expose
            private String longitude;

            public String getlatitude() {
                return latitude;
            }

            public void setlatitude(String latitude) {
                this.latitude = latitude;
            }

            public String getlongitude() {
                return longitude;
            }

            public void setlongitude(String longitude) {
                this.longitude = longitude;
            }
        }
    }
}
