/*
 * Carries the symptom answers that submitAssessment serializes to JSON under the snake_case keys
 * below. Each field is an int, so an answer left unset is sent as 0.
 */
package com.peltario.swaasaplatform.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Symptoms implements Serializable
{

    @SerializedName("frequent_cough")
    @Expose
    public int frequentCough;
    @SerializedName("sputum")
    @Expose
    public int sputum;
    @SerializedName("cough_at_night")
    @Expose
    public int coughAtNight;
    @SerializedName("wheezing")
    @Expose
    public int wheezing;
    @SerializedName("pain_in_chest")
    @Expose
    public int painInChest;
    @SerializedName("shortness_of_breath")
    @Expose
    public int shortnessOfBreath;

}
