/*
 * Gson target for a list reply in which each entry joins one appointment with the patient's
 * details: an id, status, date, specialitie, profilepic and fee, plus name, personal, medical and
 * lifestyle groups. Data nests PatientName, Fee, PatientPersonalInfo (with Address),
 * PatientMedicalInfo (six groups, each a string plus a string list) and PatientlifestyleInfo.
 * Every class implements Serializable and every nested class is non-static. As a result, Java
 * serialization of a single row also writes its enclosing objects, up to the whole response with
 * all its other rows. All leaf values are strings or string lists, so any parsing of dates, sizes
 * or flags is left to callers.
 */
package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A doctor's appointments with the patient's profile; a row travels to the patient's
 * appointment profile in a Bundle, so every level is Serializable.
 */
public class DoctorAppointmentHistory implements Serializable {
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Primitive int, so a reply without statusCode reads as 0. The value is only stored, never
     * checked here.
     */
    @SerializedName("statusCode")
    @Expose
    private int statusCode;
    /**
     * The rows come in the order of the JSON array. The field is null when data is missing and
     * empty for an empty array, and setData stores the list without copying it.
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
     * Non-static inner class, so each row holds a hidden reference to the DoctorAppointmentHistory
     * it belongs to. Java serialization writes that reference too, which is why the outer class
     * must remain Serializable for a row to be serialized at all.
     */
    public class Data implements Serializable {
        /**
         * appointmentId and status are plain strings. No status values are listed or checked in
         * this model, so any status comparison has to be written against the raw text.
         */
        @SerializedName("appointmentId")
        @Expose
        private String appointmentId;
        @SerializedName("status")
        @Expose
        private String status;
        /**
         * appointmentDate keeps whatever text the reply sends. Nothing here parses it, so sorting
         * or reformatting rows by date needs a parse first.
         */
        @SerializedName("appointmentDate")
        @Expose
        private String appointmentDate;
        @SerializedName("specialitie")
        @Expose
        private String specialitie;
        /**
         * profilepic is stored exactly as received; nothing in this model loads, resolves or
         * checks it.
         */
        @SerializedName("profilepic")
        @Expose
        private String profilepic;
        /**
         * patientName, fee and the three info groups are nested objects. Each one stays null when
         * its key is missing from the row, so read them with a null check.
         */
        @SerializedName("patientName")
        @Expose
        private PatientName patientName;
        /**
         * Fee carries only consultencyId; this model holds no amount or currency for the fee.
         */
        @SerializedName("fee")
        @Expose
        private Fee fee;
        @SerializedName("patientPersonalInfo")
        @Expose
        private PatientPersonalInfo patientPersonalInfo;
        /**
         * Only the group objects are nested here; each group's own lists may still be null even
         * when the group itself is present.
         */
        @SerializedName("patientMedicalInfo")
        @Expose
        private PatientMedicalInfo patientMedicalInfo;
        /**
         * The JSON key is patientlifestyleInfo with a lower-case l, and the field, getter, setter
         * and class names all follow that text.
         */
        @SerializedName("patientlifestyleInfo")
        @Expose
        private PatientlifestyleInfo patientlifestyleInfo;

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

        public PatientName getPatientName() {
            return patientName;
        }

        public void setPatientName(PatientName patientName) {
            this.patientName = patientName;
        }

        public Fee getFee() {
            return fee;
        }

        public void setFee(Fee fee) {
            this.fee = fee;
        }

        public PatientPersonalInfo getPatientPersonalInfo() {
            return patientPersonalInfo;
        }

        public void setPatientPersonalInfo(PatientPersonalInfo patientPersonalInfo) {
            this.patientPersonalInfo = patientPersonalInfo;
        }

        public PatientMedicalInfo getPatientMedicalInfo() {
            return patientMedicalInfo;
        }

        public void setPatientMedicalInfo(PatientMedicalInfo patientMedicalInfo) {
            this.patientMedicalInfo = patientMedicalInfo;
        }

        public PatientlifestyleInfo getPatientlifestyleInfo() {
            return patientlifestyleInfo;
        }

        public void setPatientlifestyleInfo(PatientlifestyleInfo patientlifestyleInfo) {
            this.patientlifestyleInfo = patientlifestyleInfo;
        }

        /**
         * Has the same firstname and lastname shape as Doctorname in DoctorAvailabiltyResponse but
         * is a separate type, so one cannot be passed where the other is expected. A display name
         * has to be joined from the two parts by the caller.
         */
        public class PatientName implements Serializable {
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
         * Serializable like every other level, so a row copied through Java serialization keeps
         * its consultencyId.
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

        public class PatientPersonalInfo implements Serializable {
            /**
             * Every personal detail is a string, including height and weight. Units, number checks
             * and formatting are therefore left to whoever reads them.
             */
            @SerializedName("contactnumber")
            @Expose
            private String contactnumber;
            /**
             * dob is kept as text, so computing an age requires the caller to parse it first.
             */
            @SerializedName("dob")
            @Expose
            private String dob;
            @SerializedName("bloodGroup")
            @Expose
            private String bloodGroup;
            /**
             * The key text martialstatus must match the reply exactly; the Java names can change
             * only if the annotation keeps this string.
             */
            @SerializedName("martialstatus")
            @Expose
            private String martialstatus;
            @SerializedName("height")
            @Expose
            private String height;
            @SerializedName("weight")
            @Expose
            private String weight;
            /**
             * emergenyContact is a single string, not a structured contact, and its JSON key must
             * stay emergenyContact for Gson to fill it.
             */
            @SerializedName("emergenyContact")
            @Expose
            private String emergenyContact;
            /**
             * gender is free text as received; this model defines no allowed values.
             */
            @SerializedName("gender")
            @Expose
            private String gender;
            /**
             * Address sits one level below PatientPersonalInfo. From a row, reaching the city
             * takes getPatientPersonalInfo().getAddress().getCity(), and any step along that chain
             * may return null.
             */
            @SerializedName("address")
            @Expose
            private Address address;

            public String getContactnumber() {
                return contactnumber;
            }

            public void setContactnumber(String contactnumber) {
                this.contactnumber = contactnumber;
            }

            public String getDob() {
                return dob;
            }

            public void setDob(String dob) {
                this.dob = dob;
            }

            public String getBloodGroup() {
                return bloodGroup;
            }

            public void setBloodGroup(String bloodGroup) {
                this.bloodGroup = bloodGroup;
            }

            public String getMartialstatus() {
                return martialstatus;
            }

            public void setMartialstatus(String martialstatus) {
                this.martialstatus = martialstatus;
            }

            public String getHeight() {
                return height;
            }

            public void setHeight(String height) {
                this.height = height;
            }

            public String getWeight() {
                return weight;
            }

            public void setWeight(String weight) {
                this.weight = weight;
            }

            public String getEmergenyContact() {
                return emergenyContact;
            }

            public void setEmergenyContact(String emergenyContact) {
                this.emergenyContact = emergenyContact;
            }

            public String getGender() {
                return gender;
            }

            public void setGender(String gender) {
                this.gender = gender;
            }

            public Address getAddress() {
                return address;
            }

            public void setAddress(Address address) {
                this.address = address;
            }

            /**
             * This Address is Serializable and nested under PatientPersonalInfo. The Address in
             * DoctorAvailabiltyResponse has the same fields but is a different type that is not
             * Serializable, so the two cannot be swapped.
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

        /**
         * Holds six groups of the same shape: an isX string next to a string list. The two are
         * stored independently and nothing ties the list to the string's value, so a reader should
         * check both.
         */
        public class PatientMedicalInfo implements Serializable {
            /**
             * Each group is its own object under the key shown, so a missing group is null, while
             * a group that is present may still hold a null list.
             */
            @SerializedName("allergies")
            @Expose
            private Allergies allergies;
            @SerializedName("currentMedications")
            @Expose
            private CurrentMedications currentMedications;
            @SerializedName("pastMedications")
            @Expose
            private PastMedications pastMedications;
            @SerializedName("chronicDiseases")
            @Expose
            private ChronicDiseases chronicDiseases;
            @SerializedName("injuries")
            @Expose
            private Injuries injuries;
            @SerializedName("surgeries")
            @Expose
            private Surgeries surgeries;

            public Allergies getAllergies() {
                return allergies;
            }

            public void setAllergies(Allergies allergies) {
                this.allergies = allergies;
            }

            public CurrentMedications getCurrentMedications() {
                return currentMedications;
            }

            public void setCurrentMedications(CurrentMedications currentMedications) {
                this.currentMedications = currentMedications;
            }

            public PastMedications getPastMedications() {
                return pastMedications;
            }

            public void setPastMedications(PastMedications pastMedications) {
                this.pastMedications = pastMedications;
            }

            public ChronicDiseases getChronicDiseases() {
                return chronicDiseases;
            }

            public void setChronicDiseases(ChronicDiseases chronicDiseases) {
                this.chronicDiseases = chronicDiseases;
            }

            public Injuries getInjuries() {
                return injuries;
            }

            public void setInjuries(Injuries injuries) {
                this.injuries = injuries;
            }

            public Surgeries getSurgeries() {
                return surgeries;
            }

            public void setSurgeries(Surgeries surgeries) {
                this.surgeries = surgeries;
            }

            public class Allergies implements Serializable {
                /**
                 * isAllergies is a String, not a boolean, so whatever text the reply sends is kept
                 * unchanged; compare it as text.
                 */
                @SerializedName("isAllergies")
                @Expose
                private String isAllergies;
                /**
                 * This list shares its name with the outer field allergies. Inside this class the
                 * bare name means the list; the outer field is reached as
                 * PatientMedicalInfo.this.allergies.
                 */
                @SerializedName("allergies")
                @Expose
                private List<String> allergies;

                public String getIsAllergies() {
                    return isAllergies;
                }

                public void setIsAllergies(String isAllergies) {
                    this.isAllergies = isAllergies;
                }

                public List<String> getAllergies() {
                    return allergies;
                }

                public void setAllergies(List<String> allergies) {
                    this.allergies = allergies;
                }
            }

            /**
             * Same pair as Allergies under the keys isCurrentMedications and currentMedications;
             * here too the list field shadows the outer field of the same name.
             */
            public class CurrentMedications implements Serializable {
                @SerializedName("isCurrentMedications")
                @Expose
                private String isCurrentMedications;
                @SerializedName("currentMedications")
                @Expose
                private List<String> currentMedications;

                public String getIsCurrentMedications() {
                    return isCurrentMedications;
                }

                public void setIsCurrentMedications(String isCurrentMedications) {
                    this.isCurrentMedications = isCurrentMedications;
                }

                public List<String> getCurrentMedications() {
                    return currentMedications;
                }

                public void setCurrentMedications(List<String> currentMedications) {
                    this.currentMedications = currentMedications;
                }
            }

            /**
             * Same pair under the keys isPastMedications and pastMedications; the list shadows the
             * outer field pastMedications.
             */
            public class PastMedications implements Serializable {
                @SerializedName("isPastMedications")
                @Expose
                private String isPastMedications;
                @SerializedName("pastMedications")
                @Expose
                private List<String> pastMedications;

                public String getIsPastMedications() {
                    return isPastMedications;
                }

                public void setIsPastMedications(String isPastMedications) {
                    this.isPastMedications = isPastMedications;
                }

                public List<String> getPastMedications() {
                    return pastMedications;
                }

                public void setPastMedications(List<String> pastMedications) {
                    this.pastMedications = pastMedications;
                }
            }

            /**
             * Same pair under the keys isChronicDiseases and chronicDiseases; the list shadows the
             * outer field chronicDiseases.
             */
            public class ChronicDiseases implements Serializable {
                @SerializedName("isChronicDiseases")
                @Expose
                private String isChronicDiseases;
                @SerializedName("chronicDiseases")
                @Expose
                private List<String> chronicDiseases;

                public String getIsChronicDiseases() {
                    return isChronicDiseases;
                }

                public void setIsChronicDiseases(String isChronicDiseases) {
                    this.isChronicDiseases = isChronicDiseases;
                }

                public List<String> getChronicDiseases() {
                    return chronicDiseases;
                }

                public void setChronicDiseases(List<String> chronicDiseases) {
                    this.chronicDiseases = chronicDiseases;
                }
            }

            /**
             * Same pair under the keys isInjuries and injuries; the list shadows the outer field
             * injuries.
             */
            public class Injuries implements Serializable {
                @SerializedName("isInjuries")
                @Expose
                private String isInjuries;
                @SerializedName("injuries")
                @Expose
                private List<String> injuries;

                public String getIsInjuries() {
                    return isInjuries;
                }

                public void setIsInjuries(String isInjuries) {
                    this.isInjuries = isInjuries;
                }

                public List<String> getInjuries() {
                    return injuries;
                }

                public void setInjuries(List<String> injuries) {
                    this.injuries = injuries;
                }
            }

            /**
             * Same pair under the keys isSurgeries and surgeries; the list shadows the outer field
             * surgeries.
             */
            public class Surgeries implements Serializable {
                @SerializedName("isSurgeries")
                @Expose
                private String isSurgeries;
                @SerializedName("surgeries")
                @Expose
                private List<String> surgeries;

                public String getIsSurgeries() {
                    return isSurgeries;
                }

                public void setIsSurgeries(String isSurgeries) {
                    this.isSurgeries = isSurgeries;
                }

                public List<String> getSurgeries() {
                    return surgeries;
                }

                public void setSurgeries(List<String> surgeries) {
                    this.surgeries = surgeries;
                }
            }
        }

        /**
         * Five lifestyle answers, all strings. No allowed values are listed here, so the reply's
         * text is stored and returned unchanged.
         */
        public class PatientlifestyleInfo implements Serializable {
            @SerializedName("smoking")
            @Expose
            private String smoking;
            @SerializedName("alcohol")
            @Expose
            private String alcohol;
            @SerializedName("activityLevel")
            @Expose
            private String activityLevel;
            /**
             * footPreference is read like the other answers: a string, null when the key is
             * absent.
             */
            @SerializedName("footPreference")
            @Expose
            private String footPreference;
            /**
             * The key is occuption, and getOccuption and setOccuption use that same text, so
             * search for it as written.
             */
            @SerializedName("occuption")
            @Expose
            private String occuption;

            public String getSmoking() {
                return smoking;
            }

            public void setSmoking(String smoking) {
                this.smoking = smoking;
            }

            public String getAlcohol() {
                return alcohol;
            }

            public void setAlcohol(String alcohol) {
                this.alcohol = alcohol;
            }

            public String getActivityLevel() {
                return activityLevel;
            }

            public void setActivityLevel(String activityLevel) {
                this.activityLevel = activityLevel;
            }

            public String getFootPreference() {
                return footPreference;
            }

            public void setFootPreference(String footPreference) {
                this.footPreference = footPreference;
            }

            public String getOccuption() {
                return occuption;
            }

            public void setOccuption(String occuption) {
                this.occuption = occuption;
            }
        }
    }
}
