/*
 * Gson target for one availability reply: a status pair at the top, then a single data object
 * describing the doctor, the practice and the slots. Data nests Doctorname, Specialities, Address
 * and Avaliability, and Avaliability nests Time. Time's morning, afternoon and evening lists hold
 * slots that each have a label, a value and a booked flag. Every nested class is a non-static
 * inner class, so instances made by hand go through their enclosing object. Any object or list
 * whose key is missing stays null, so callers walk data, avaliability and time with null checks
 * before reading slots.
 */
package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A doctor's practice and its slots on one day; booked slots cannot be picked.
 */
public class DoctorAvailabiltyResponse {
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Primitive int, so when the key is missing Gson leaves it at 0, which cannot be told apart
     * from a 0 actually sent in the reply.
     */
    @SerializedName("statusCode")
    @Expose
    private int statusCode;
    /**
     * A single object here rather than a list, and null when the reply has no data key.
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

    public class Data {
        @SerializedName("doctor_id")
        @Expose
        private String doctor_id;
        @SerializedName("practice_id")
        @Expose
        private String practice_id;
        /**
         * Doctorname is an object with firstname and lastname, not a single string, so a display
         * name has to be joined from the two parts by the caller.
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
        /**
         * A list of label and value pairs. An empty JSON array gives an empty list and a missing
         * key gives null.
         */
        @SerializedName("specialities")
        @Expose
        private List<Specialities> specialities;
        /**
         * This Address has the same five string fields as the one in DoctorAppointmentHistory but
         * is a separate, non-Serializable type; values have to be copied field by field to move
         * between them.
         */
        @SerializedName("address")
        @Expose
        private Address address;
        @SerializedName("profilepic")
        @Expose
        private String profilepic;
        /**
         * zoneabbr is carried as plain text; nothing here parses it or applies it to the slot
         * times.
         */
        @SerializedName("zoneabbr")
        @Expose
        private String zoneabbr;
        /**
         * The JSON key avaliability must be kept exactly as written for Gson to fill this field;
         * read it through getAvaliability().
         */
        @SerializedName("avaliability")
        @Expose
        private Avaliability avaliability;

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

        public String getProfilepic() {
            return profilepic;
        }

        public void setProfilepic(String profilepic) {
            this.profilepic = profilepic;
        }

        public String getZoneabbr() {
            return zoneabbr;
        }

        public void setZoneabbr(String zoneabbr) {
            this.zoneabbr = zoneabbr;
        }

        public Avaliability getAvaliability() {
            return avaliability;
        }

        public void setAvaliability(Avaliability avaliability) {
            this.avaliability = avaliability;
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
         * label and value are kept as two separate strings, and nothing in this class ties one to
         * the other.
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
         * The slots of the asked day; null when the practice is closed that day.
         */
        public class Avaliability {
            /**
             * time is the only field, so a reply that has avaliability but no time key still
             * leaves getTime() returning null.
             */
            @SerializedName("time")
            @Expose
            private Time time;

            public Time getTime() {
                return time;
            }

            public void setTime(Time time) {
                this.time = time;
            }

            /**
             * Time splits the slots into three lists by key. For each list, an empty array gives
             * an empty list and a missing key gives null, so check both before iterating.
             */
            public class Time {
                @SerializedName("morning")
                @Expose
                private List<Morning> morning;
                @SerializedName("afternoon")
                @Expose
                private List<Afternoon> afternoon;
                @SerializedName("evening")
                @Expose
                private List<Evening> evening;

                public List<Morning> getMorning() {
                    return morning;
                }

                public void setMorning(List<Morning> morning) {
                    this.morning = morning;
                }

                public List<Afternoon> getAfternoon() {
                    return afternoon;
                }

                public void setAfternoon(List<Afternoon> afternoon) {
                    this.afternoon = afternoon;
                }

                public List<Evening> getEvening() {
                    return evening;
                }

                public void setEvening(List<Evening> evening) {
                    this.evening = evening;
                }

                /**
                 * Morning, Afternoon and Evening are separate types with identical fields. They
                 * also differ from Day's slot classes, which have selected where these have
                 * booked, so moving data between them means copying field by field.
                 */
                public class Morning {
                    @SerializedName("label")
                    @Expose
                    private String label;
                    @SerializedName("value")
                    @Expose
                    private String value;
                    /**
                     * booked is a primitive boolean, so a slot whose JSON lacks the key reads as
                     * false, that is, as not booked.
                     */
                    @SerializedName("booked")
                    @Expose
                    private boolean booked;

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

                    /**
                     * The getter is named getBooked rather than isBooked. Gson reads and writes
                     * the field directly, so the getter name matters only to Java callers.
                     */
                    public boolean getBooked() {
                        return booked;
                    }

                    public void setBooked(boolean booked) {
                        this.booked = booked;
                    }
                }

                /**
                 * Same label, value and booked shape as Morning, read from the afternoon array.
                 */
                public class Afternoon {
                    @SerializedName("label")
                    @Expose
                    private String label;
                    @SerializedName("value")
                    @Expose
                    private String value;
                    @SerializedName("booked")
                    @Expose
                    private boolean booked;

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

                    public boolean getBooked() {
                        return booked;
                    }

                    public void setBooked(boolean booked) {
                        this.booked = booked;
                    }
                }

                /**
                 * Same label, value and booked shape as Morning, read from the evening array.
                 */
                public class Evening {
                    @SerializedName("label")
                    @Expose
                    private String label;
                    @SerializedName("value")
                    @Expose
                    private String value;
                    @SerializedName("booked")
                    @Expose
                    private boolean booked;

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

                    public boolean getBooked() {
                        return booked;
                    }

                    public void setBooked(boolean booked) {
                        this.booked = booked;
                    }
                }
            }
        }
    }
}
