/*
 * Gson reads a patient's appointment list into this class. Each Data row combines the
 * appointment's own fields with details of the doctor, which arrive as nested objects: DoctorName,
 * Fee, and Practice with its Address. Every nested type is a non-static inner class. When a row is
 * written with Java serialization, its hidden reference to the enclosing object is written too, so
 * the enclosing levels have to stay Serializable as well. JSON keys come only from the
 * @SerializedName strings, and an unmatched key is skipped silently by Gson.
 */
package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A patient's appointments; a row travels to the details screen in a Bundle, so every
 * level is Serializable.
 */
public class PatientAppointmentHistory implements Serializable {
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * A primitive int, so it is 0 when the reply carries no statusCode.
     */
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
     * Serializing one row for a Bundle also writes the enclosing PatientAppointmentHistory through
     * the inner-class reference, including its whole data list, whenever that reference is set.
     */
    public class Data implements Serializable {
        /**
         * This is a string on the wire and is kept as given; nothing here parses it as a number.
         */
        @SerializedName("appointmentId")
        @Expose
        private String appointmentId;
        /**
         * This is free-form text from the backend; this class enforces no set of allowed values,
         * so comparisons depend on the exact string.
         */
        @SerializedName("status")
        @Expose
        private String status;
        /**
         * This is the raw date string; its format is whatever the backend sends.
         */
        @SerializedName("appointmentDate")
        @Expose
        private String appointmentDate;
        /**
         * The key "specialitie" must stay exactly as written to match the backend; any other
         * spelling leaves the field null without an error.
         */
        @SerializedName("specialitie")
        @Expose
        private String specialitie;
        @SerializedName("profilepic")
        @Expose
        private String profilepic;
        /**
         * This is an object with firstname and lastname, not a single string; a plain string here
         * makes Gson reject the row.
         */
        @SerializedName("doctorName")
        @Expose
        private DoctorName doctorName;
        /**
         * This Fee carries only consultencyId. Unlike the payment history's Fee, no amount or
         * currency symbol is read here.
         */
        @SerializedName("fee")
        @Expose
        private Fee fee;
        @SerializedName("doctorDegree")
        @Expose
        private String doctorDegree;
        @SerializedName("experience")
        @Expose
        private String experience;
        /**
         * This is a raw string; no phone-number format is checked.
         */
        @SerializedName("doctorContactnumber")
        @Expose
        private String doctorContactnumber;
        /**
         * Practice only wraps an Address object; this response gives the practice no name field.
         */
        @SerializedName("practice")
        @Expose
        private Practice practice;

        public String getAppointmentId() {
            return appointmentId;
        }

        public void setAppointmentId(String appointmentId) {
            this.appointmentId = appointmentId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getAppointmentDate() {
            return appointmentDate;
        }

        public void setAppointmentDate(String appointmentDate) {
            this.appointmentDate = appointmentDate;
        }

        public String getSpecialitie() {
            return specialitie;
        }

        public void setSpecialitie(String specialitie) {
            this.specialitie = specialitie;
        }

        public String getProfilepic() {
            return profilepic;
        }

        public void setProfilepic(String profilepic) {
            this.profilepic = profilepic;
        }

        public DoctorName getDoctorName() {
            return doctorName;
        }

        public void setDoctorName(DoctorName doctorName) {
            this.doctorName = doctorName;
        }

        public Fee getFee() {
            return fee;
        }

        public void setFee(Fee fee) {
            this.fee = fee;
        }

        public String getDoctorDegree() {
            return doctorDegree;
        }

        public void setDoctorDegree(String doctorDegree) {
            this.doctorDegree = doctorDegree;
        }

        public String getExperience() {
            return experience;
        }

        public void setExperience(String experience) {
            this.experience = experience;
        }

        public String getDoctorContactnumber() {
            return doctorContactnumber;
        }

        public void setDoctorContactnumber(String doctorContactnumber) {
            this.doctorContactnumber = doctorContactnumber;
        }

        public Practice getPractice() {
            return practice;
        }

        public void setPractice(Practice practice) {
            this.practice = practice;
        }

        /**
         * Either part may be null when the backend omits it.
         */
        public class DoctorName implements Serializable {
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
         * This must implement Serializable like its sibling classes. Otherwise, putting a row with
         * a non-null fee into a Bundle fails with NotSerializableException.
         */
        public class Fee implements Serializable {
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

        /**
         * The same Serializable rule applies here. The extra level mirrors the JSON path
         * practice.address.
         */
        public class Practice implements Serializable {
            @SerializedName("address")
            @Expose
            private Address address;

            public Address getAddress() {
                return address;
            }

            public void setAddress(Address address) {
                this.address = address;
            }

            /**
             * Every part is a string, including pincode, so a value such as "012345" keeps its
             * leading zero.
             */
            public class Address implements Serializable {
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
                 * This is null when the address object lacks the key; nothing here checks its
                 * length or digits.
                 */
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
        }
    }
}
