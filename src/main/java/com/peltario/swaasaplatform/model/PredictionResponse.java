/*
 * Models the reply to an assessment upload: the inherited base fields, an assessmentId, and the
 * prediction Record under the JSON key data.
 */
package com.peltario.swaasaplatform.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PredictionResponse extends BaseResponse implements Serializable
{

    @SerializedName("assessmentId")
    @Expose
    private String assessmentId;
    @SerializedName("data")
    @Expose
    private Record data;

    public String getAssessmentId() {
        return assessmentId;
    }

    public Record getData() {
        return data;
    }

}
