/*
 * Holds the reply to a doctor search as plain Gson-mapped fields. A top-level message and status
 * code wrap a list of Data rows, and each row nests the doctor's name, specialities, address and
 * fee options as inner classes that mirror the JSON objects. There is no logic. Each getter
 * returns the stored reference itself and each setter stores what it is given, so lists handed out
 * are the same objects the model keeps. Keys missing from the JSON leave fields null, or 0 for
 * statusCode.
 */
package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One row per doctor and practice found for a city and speciality.
 */
public class DoctorListResponse {
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * statusCode is a primitive int, so a reply without the key reads as 0 instead of null, and a
     * missing code cannot be told apart from a literal 0.
     */
    @SerializedName("statusCode")
    @Expose
    private int statusCode;
    /**
     * The list is null, not empty, when the key is absent or null in the JSON, so check it before
     * iterating or taking its size.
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

    /**
     * Returns the live list, not a copy: sorting or removing elements through it changes what
     * later calls to getData return.
     */
    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * Data is a non-static inner class, as are the types nested in it. Gson fills each instance
     * from one JSON object under data, matching fields by key, so the order of keys in the reply
     * does not matter.
     */
    public class Data {
        /**
         * Both ids arrive as strings and are kept unparsed; compare them with equals rather than
         * ==, since two equal ids read from different replies are separate String objects.
         */
        @SerializedName("doctor_id")
        @Expose
        private String doctor_id;
        @SerializedName("practice_id")
        @Expose
        private String practice_id;
        /**
         * The name is an object with first and last parts, not one string. A display name has to
         * join the two and cope with either being null.
         */
        @SerializedName("doctorname")
        @Expose
        private Doctorname doctorname;
        @SerializedName("degree")
        @Expose
        private String degree;
        @SerializedName("practiceName")
        @Expose
        private String practiceName;
        @SerializedName("specialities")
        @Expose
        private List<Specialities> specialities;
        /**
         * This Address type has no location field, unlike the address types in DoctorProfile, so a
         * row carries no coordinates.
         */
        @SerializedName("address")
        @Expose
        private Address address;
        /**
         * A row holds a list of fees rather than one. Each element has its own amount, type and
         * currency symbol, so a row can show more than one price, and an empty list means no price
         * to show.
         */
        @SerializedName("fee")
        @Expose
        private List<Fee> fee;
        /**
         * Kept as the raw string from the reply; it is null when the key is missing, so guard it
         * before loading an image from it.
         */
        @SerializedName("profilepic")
        @Expose
        private String profilepic;

        public String getDoctor_id() {
            return doctor_id;
        }

        public void setDoctor_id(String doctor_id) {
            this.doctor_id = doctor_id;
        }

        public String getPractice_id() {
            return practice_id;
        }

        public void setPractice_id(String practice_id) {
            this.practice_id = practice_id;
        }

        public Doctorname getDoctorname() {
            return doctorname;
        }

        public void setDoctorname(Doctorname doctorname) {
            this.doctorname = doctorname;
        }

        public String getDegree() {
            return degree;
        }

        public void setDegree(String degree) {
            this.degree = degree;
        }

        public String getPracticeName() {
            return practiceName;
        }

        public void setPracticeName(String practiceName) {
            this.practiceName = practiceName;
        }

        public List<Specialities> getSpecialities() {
            return specialities;
        }

        public void setSpecialities(List<Specialities> specialities) {
            this.specialities = specialities;
        }

        public Address getAddress() {
            return address;
        }

        public void setAddress(Address address) {
            this.address = address;
        }

        public List<Fee> getFee() {
            return fee;
        }

        public void setFee(List<Fee> fee) {
            this.fee = fee;
        }

        public String getProfilepic() {
            return profilepic;
        }

        public void setProfilepic(String profilepic) {
            this.profilepic = profilepic;
        }

        public class Doctorname {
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
         * Both parts are plain strings with no check that they belong together; a row can list any
         * number of them, including none.
         */
        public class Specialities {
            @SerializedName("label")
            @Expose
            private String label;
            @SerializedName("value")
            @Expose
            private String value;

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
        }

        /**
         * Every part, pincode included, is a String, so a pincode such as "011001" keeps its
         * leading zero exactly as sent.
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
            @SerializedName("pincode")
            @Expose
            private String pincode;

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
        }

        /**
         * A consultation type the practice offers; _id is what a booking sends as fee.
         */
        public class Fee {
            @SerializedName("_id")
            @Expose
            private String _id;
            /**
             * The amount is text, so arithmetic or sorting by price needs a parse first. For
             * example, Integer.parseInt("500") gives 500, while a non-numeric value throws
             * NumberFormatException and null is rejected the same way.
             */
            @SerializedName("fees")
            @Expose
            private String fees;
            @SerializedName("consType")
            @Expose
            private String consType;
            /**
             * The symbol is stored per fee element, not per row, so two fees of one row can carry
             * different symbols and each should be shown with its own.
             */
            @SerializedName("currencysymbol")
            @Expose
            private String currencysymbol;
            /**
             * Nothing in this class links consultencyId to _id; they are independent strings, and
             * changing one through its setter leaves the other as it was.
             */
            @SerializedName("consultencyId")
            @Expose
            private String consultencyId;

            public String get_id() {
                return _id;
            }

            public void set_id(String _id) {
                this._id = _id;
            }

            public String getFees() {
                return fees;
            }

            public void setFees(String fees) {
                this.fees = fees;
            }

            public String getConsType() {
                return consType;
            }

            public void setConsType(String consType) {
                this.consType = consType;
            }

            public String getCurrencysymbol() {
                return currencysymbol;
            }

            public void setCurrencysymbol(String currencysymbol) {
                this.currencysymbol = currencysymbol;
            }

            public String getConsultencyId() {
                return consultencyId;
            }

            public void setConsultencyId(String consultencyId) {
                this.consultencyId = consultencyId;
            }
        }
    }
}
