/*
 * Models a doctor's profile as nested Gson-mapped data holders. The top-level wrapper carries
 * message, statusCode and one Data, which splits into personal details, a list of practices and
 * verification document links. Each practice nests its own address with coordinates, its
 * specialities, the fee id strings and a weekly availability, where each day holds a Time split
 * into morning, afternoon and evening slot lists. The @SerializedName keys define the JSON on read
 * and on send alike. Getters hand out the stored objects and lists themselves, so edits made
 * through them change the profile in place.
 */
package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A doctor's profile as read from and sent to api/users/profile; it travels between
 * screens in a Bundle, so every level is Serializable.
 */
public class DoctorProfile implements Serializable {
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * A primitive int, so a reply without this key reads as 0 rather than null.
     */
    @SerializedName("statusCode")
    @Expose
    private int statusCode;
    /**
     * Unlike the search reply, data here is a single object, not a list; it is null when the key
     * is missing, so every chained getter below should start with a null check.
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
     * Data and every class nested in it implement Serializable, and Java serialization writes the
     * whole tree. A new nested type added anywhere below must implement it too, or writing the
     * profile throws NotSerializableException. Gson fills List fields with ArrayList by default,
     * which is itself serializable.
     */
    public class Data implements Serializable {
        @SerializedName("profilepic")
        @Expose
        private String profilepic;
        @SerializedName("personal")
        @Expose
        private Personal personal;
        /**
         * One doctor can have several practices, each with its own address, specialities, fees and
         * timetable; the list is null, not empty, when the key is absent.
         */
        @SerializedName("practices")
        @Expose
        private List<Practices> practices;
        /**
         * The annotation key must stay exactly as written. Any other spelling leaves this field
         * null on read and writes a different key on send.
         */
        @SerializedName("verfication_documents")
        @Expose
        private Verfication_documents verfication_documents;

        public String getProfilepic() {
            return profilepic;
        }

        public void setProfilepic(String profilepic) {
            this.profilepic = profilepic;
        }

        public Personal getPersonal() {
            return personal;
        }

        public void setPersonal(Personal personal) {
            this.personal = personal;
        }

        /**
         * Returns the stored list itself, so adding or removing a practice through it changes what
         * is later sent for this profile.
         */
        public List<Practices> getPractices() {
            return practices;
        }

        public void setPractices(List<Practices> practices) {
            this.practices = practices;
        }

        public Verfication_documents getVerfication_documents() {
            return verfication_documents;
        }

        public void setVerfication_documents(Verfication_documents verfication_documents) {
            this.verfication_documents = verfication_documents;
        }

        /**
         * Groups identity and contact details. Its Address is a separate class from
         * Practices.Address even though most fields match, so values must be copied field by field
         * between the two; one cannot be assigned to the other.
         */
        public class Personal implements Serializable {
            @SerializedName("username")
            @Expose
            private Username username;
            /**
             * Kept as a String so a leading + or 0 in the number survives unchanged.
             */
            @SerializedName("contactnumber")
            @Expose
            private String contactnumber;
            @SerializedName("gender")
            @Expose
            private String gender;
            /**
             * Experience is text. Compared as strings, "12" sorts before "9", so parse it to a
             * number before ordering or filtering by it.
             */
            @SerializedName("experience")
            @Expose
            private String experience;
            @SerializedName("degree")
            @Expose
            private String degree;
            /**
             * The doctor's own address, distinct from the address of each practice; it may be null
             * if the key is absent.
             */
            @SerializedName("address")
            @Expose
            private Address address;

            public Username getUsername() {
                return username;
            }

            public void setUsername(Username username) {
                this.username = username;
            }

            public String getContactnumber() {
                return contactnumber;
            }

            public void setContactnumber(String contactnumber) {
                this.contactnumber = contactnumber;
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

            public String getDegree() {
                return degree;
            }

            public void setDegree(String degree) {
                this.degree = degree;
            }

            public Address getAddress() {
                return address;
            }

            public void setAddress(Address address) {
                this.address = address;
            }

            /**
             * First and last name are separate keys; a full name has to join them and cope with
             * either being null.
             */
            public class Username implements Serializable {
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
                @SerializedName("pincode")
                @Expose
                private String pincode;
                /**
                 * Coordinates are an optional nested object; when the key is missing this stays
                 * null, and getLocation().getLatitude() would throw NullPointerException.
                 */
                @SerializedName("location")
                @Expose
                private Location location;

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

                public Location getLocation() {
                    return location;
                }

                public void setLocation(Location location) {
                    this.location = location;
                }

                /**
                 * Latitude and longitude are strings. Double.parseDouble("12.97") gives 12.97; a
                 * non-numeric string throws NumberFormatException and null throws
                 * NullPointerException, so parse inside a guard before placing a map marker.
                 */
                public class Location implements Serializable {
                    @SerializedName("latitude")
                    @Expose
                    private String latitude;
                    @SerializedName("longitude")
                    @Expose
                    private String longitude;

                    public String getLatitude() {
                        return latitude;
                    }

                    public void setLatitude(String latitude) {
                        this.latitude = latitude;
                    }

                    public String getLongitude() {
                        return longitude;
                    }

                    public void setLongitude(String longitude) {
                        this.longitude = longitude;
                    }
                }
            }
        }

        /**
         * One practice of the doctor. Its nested types are declared inside it and are separate
         * classes from the like-named types under Personal and in DoctorListResponse.
         */
        public class Practices implements Serializable {
            @SerializedName("practiceName")
            @Expose
            private String practiceName;
            @SerializedName("phoneNumber")
            @Expose
            private String phoneNumber;
            /**
             * This field is typed as Practices.Address, so only instances of that nested class fit
             * here, not Personal.Address.
             */
            @SerializedName("address")
            @Expose
            private Address address;
            /**
             * Label and value pairs. The class is separate from DoctorListResponse's Specialities,
             * so objects of one cannot be passed where the other is expected.
             */
            @SerializedName("specialities")
            @Expose
            private List<Specialities> specialities;
            /**
             * The _ids of the consultation types the practice offers.
             */
            @SerializedName("fees")
            @Expose
            private List<String> fees;
            /**
             * The key string must match the JSON exactly as written. Each element is one day, and
             * a day with no element simply has no entry in the list.
             */
            @SerializedName("avaliability")
            @Expose
            private List<Avaliability> avaliability;

            public String getPracticeName() {
                return practiceName;
            }

            public void setPracticeName(String practiceName) {
                this.practiceName = practiceName;
            }

            public String getPhoneNumber() {
                return phoneNumber;
            }

            public void setPhoneNumber(String phoneNumber) {
                this.phoneNumber = phoneNumber;
            }

            public Address getAddress() {
                return address;
            }

            public void setAddress(Address address) {
                this.address = address;
            }

            public List<Specialities> getSpecialities() {
                return specialities;
            }

            public void setSpecialities(List<Specialities> specialities) {
                this.specialities = specialities;
            }

            public List<String> getFees() {
                return fees;
            }

            public void setFees(List<String> fees) {
                this.fees = fees;
            }

            /**
             * The live list; reordering or editing days through it changes the profile that is
             * later sent.
             */
            public List<Avaliability> getAvaliability() {
                return avaliability;
            }

            public void setAvaliability(List<Avaliability> avaliability) {
                this.avaliability = avaliability;
            }

            /**
             * Shares all six fields with Personal.Address but is a different type, so helpers
             * written for one do not accept the other.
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
                @SerializedName("pincode")
                @Expose
                private String pincode;
                @SerializedName("location")
                @Expose
                private Location location;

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

                public Location getLocation() {
                    return location;
                }

                public void setLocation(Location location) {
                    this.location = location;
                }

                /**
                 * Same shape and parsing rules as the Location under Personal: both values are
                 * strings that must be parsed to numbers and may be null.
                 */
                public class Location implements Serializable {
                    @SerializedName("latitude")
                    @Expose
                    private String latitude;
                    @SerializedName("longitude")
                    @Expose
                    private String longitude;

                    public String getLatitude() {
                        return latitude;
                    }

                    public void setLatitude(String latitude) {
                        this.latitude = latitude;
                    }

                    public String getLongitude() {
                        return longitude;
                    }

                    public void setLongitude(String longitude) {
                        this.longitude = longitude;
                    }
                }
            }

            /**
             * A practice lists its specialities as label and value strings; nothing here checks
             * that a value is unique within the list.
             */
            public class Specialities implements Serializable {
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
             * One weekday ("Monday"/"mon") and the half-hour slots the doctor works on it.
             */
            public class Avaliability implements Serializable {
                @SerializedName("label")
                @Expose
                private String label;
                @SerializedName("value")
                @Expose
                private String value;
                /**
                 * The day's slots are nested one level further; a day element without this key
                 * leaves time null, so check it before reading any of the three periods.
                 */
                @SerializedName("time")
                @Expose
                private Time time;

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

                public Time getTime() {
                    return time;
                }

                public void setTime(Time time) {
                    this.time = time;
                }

                /**
                 * The slots are split into three separate lists rather than one. An ordered list
                 * of all slots for a day is morning, then afternoon, then evening, and any of the
                 * three can be null when its key is absent.
                 */
                public class Time implements Serializable {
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
                     * Morning, Afternoon and Evening have the same two fields but are distinct
                     * classes. A helper that handles slots of all three needs one overload per
                     * class, or must read label and value out into a common form first.
                     */
                    public class Morning implements Serializable {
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
                     * Same label and value shape as Morning; keep the three in step if a field is
                     * added to one of them.
                     */
                    public class Afternoon implements Serializable {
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
                     * The last period of the day, shaped like the other two, with its own list
                     * under Time.
                     */
                    public class Evening implements Serializable {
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
                }
            }
        }

        /**
         * URLs of the uploaded documents.
         */
        public class Verfication_documents implements Serializable {
            /**
             * Each proof is kept as a single string, one per document kind; a document not yet
             * given leaves its field null.
             */
            @SerializedName("registrationProof")
            @Expose
            private String registrationProof;
            /**
             * The annotation key must be kept exactly as written, since the Java field name plays
             * no part in matching the JSON key.
             */
            @SerializedName("qulificationProof")
            @Expose
            private String qulificationProof;
            /**
             * Like the other two proofs, this is stored as sent, and the setter replaces it
             * without any check on its form.
             */
            @SerializedName("idProof")
            @Expose
            private String idProof;

            public String getRegistrationProof() {
                return registrationProof;
            }

            public void setRegistrationProof(String registrationProof) {
                this.registrationProof = registrationProof;
            }

            public String getQulificationProof() {
                return qulificationProof;
            }

            public void setQulificationProof(String qulificationProof) {
                this.qulificationProof = qulificationProof;
            }

            public String getIdProof() {
                return idProof;
            }

            public void setIdProof(String idProof) {
                this.idProof = idProof;
            }
        }
    }
}
