/*
 * Holds the prediction details that Gson reads from the data object of an assessment reply. The
 * fields are filled only by deserialization and exposed through getters.
 */
package com.peltario.swaasaplatform.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Record implements Serializable
{

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("risk")
    @Expose
    private String risk;
    /**
     * A primitive int, so a missing or null lung_health_index leaves 0 rather than null.
     */
    @SerializedName("lung_health_index")
    @Expose
    private int lungHealthIndex;
    @SerializedName("cough_pattern")
    @Expose
    private String coughPattern;
    @SerializedName("severity")
    @Expose
    private String severity;
    /**
     * The counts are kept as strings, so Gson converts a numeric JSON value to its text; for
     * example, 3 becomes "3".
     */
    @SerializedName("dry_cough_count")
    @Expose
    private String dryCoughCount;
    @SerializedName("wet_cough_count")
    @Expose
    private String wetCoughCount;

    public String getStatus() {
        return status;
    }

    public String getRisk() {
        return risk;
    }

    public int getLungHealthIndex() {
        return lungHealthIndex;
    }

    public String getCoughPattern() {
        return coughPattern;
    }

    public String getSeverity() {
        return severity;
    }

    public String getDryCoughCount() {
        return dryCoughCount;
    }

    public String getWetCoughCount() {
        return wetCoughCount;
    }

}
