/*
 * Gson reads a patient's payment history into this class. Each Data row describes one payment: the
 * doctor's name as a nested object, the practice, a Fee with symbol and amount, the payment time
 * and a picture. Here practice is a plain string, whereas the appointment history nests an address
 * object under the same JSON key, so rows of the two responses are not interchangeable. None of
 * these classes is Serializable.
 */
package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PatientPaymentHistory {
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
     * This is null when the reply has no data key, and an empty list when there are no payments.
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
     * A non-static inner class, so building one by hand needs an enclosing instance, written as
     * history.new Data().
     */
    public class Data {
        @SerializedName("doctorName")
        @Expose
        private DoctorName doctorName;
        /**
         * The practice name.
         */
        @SerializedName("practice")
        @Expose
        private String practice;
        /**
         * This Fee carries the amount and symbol, unlike the consultencyId-only Fee of the
         * appointment models.
         */
        @SerializedName("fee")
        @Expose
        private Fee fee;
        /**
         * This is the raw timestamp string; nothing here parses it.
         */
        @SerializedName("paymentAt")
        @Expose
        private String paymentAt;
        /**
         * This is a raw string; it is null when the backend leaves it out.
         */
        @SerializedName("profilepic")
        @Expose
        private String profilepic;

        public DoctorName getDoctorName() {
            return doctorName;
        }

        public void setDoctorName(DoctorName doctorName) {
            this.doctorName = doctorName;
        }

        public String getPractice() {
            return practice;
        }

        public void setPractice(String practice) {
            this.practice = practice;
        }

        public Fee getFee() {
            return fee;
        }

        public void setFee(Fee fee) {
            this.fee = fee;
        }

        public String getPaymentAt() {
            return paymentAt;
        }

        public void setPaymentAt(String paymentAt) {
            this.paymentAt = paymentAt;
        }

        public String getProfilepic() {
            return profilepic;
        }

        public void setProfilepic(String profilepic) {
            this.profilepic = profilepic;
        }

        /**
         * Either name may be null when absent.
         */
        public class DoctorName {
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
         * Both parts are strings: joining them as "$" + "500" gives "$500". Because fees is never
         * turned into a number here, any sum needs an explicit parse, and a value such as "500.00"
         * or "" must be handled before Double.parseDouble, which throws NumberFormatException on
         * an empty string.
         */
        public class Fee {
            @SerializedName("currencysymbol")
            @Expose
            private String currencysymbol;
            /**
             * The key "fees" is plural, while the Java type is Fee; only the annotation string
             * decides the mapping.
             */
            @SerializedName("fees")
            @Expose
            private String fees;

            public String getCurrencysymbol() {
                return currencysymbol;
            }

            public void setCurrencysymbol(String currencysymbol) {
                this.currencysymbol = currencysymbol;
            }

            public String getFees() {
                return fees;
            }

            public void setFees(String fees) {
                this.fees = fees;
            }
        }
    }
}
