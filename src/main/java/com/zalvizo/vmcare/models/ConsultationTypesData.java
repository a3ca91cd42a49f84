/*
 * Gson target for a response that carries a message, an integer status code and a list of
 * consultation types under the data key. Each list item holds its id, fees, type, currency,
 * currency symbol, notes and consultency id as strings. It also holds a selection flag that has no
 * @SerializedName and is set only through its own setter.
 */
package com.zalvizo.vmcare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConsultationTypesData {
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * A missing statusCode key leaves 0, Gson's default for int.
     */
    @SerializedName("statusCode")
    @Expose
    private int statusCode;
    /**
     * Null when the JSON has no data key, so check it before iterating. An empty array gives an
     * empty list.
     */
    @SerializedName("data")
    @Expose
    private List<ConsultationTypes> ConsultationTypes;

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

    public List<com.zalvizo.vmcare.models.ConsultationTypesData.ConsultationTypes> getConsultationTypes() {
        return ConsultationTypes;
    }

    public void setConsultationTypes(List<com.zalvizo.vmcare.models.ConsultationTypesData.ConsultationTypes> consultationTypes) {
        this.ConsultationTypes = consultationTypes;
    }

    public class ConsultationTypes {

        @SerializedName("_id")
        @Expose
        private String _id;
        /**
         * Fee and currency values stay strings; no parsing or formatting happens here.
         */
        @SerializedName("fees")
        @Expose
        private String fees;
        @SerializedName("consType")
        @Expose
        private String consType;
        @SerializedName("currency")
        @Expose
        private String currency;
        @SerializedName("currencysymbol")
        @Expose
        private String currencysymbol;
        @SerializedName("nots")
        @Expose
        private String nots;
        @SerializedName("consultencyId")
        @Expose
        private String consultencyId;
        private boolean is_Selected;

        public boolean isIs_Selected() {
            return is_Selected;
        }

        public void setIs_Selected(boolean is_Selected) {
            this.is_Selected = is_Selected;
        }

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

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getCurrencysymbol() {
            return currencysymbol;
        }

        public void setCurrencysymbol(String currencysymbol) {
            this.currencysymbol = currencysymbol;
        }

        public String getNots() {
            return nots;
        }

        public void setNots(String nots) {
            this.nots = nots;
        }

        public String getConsultencyId() {
            return consultencyId;
        }

        public void setConsultencyId(String consultencyId) {
            this.consultencyId = consultencyId;
        }
    }
}
