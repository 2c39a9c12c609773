/*
 * Models the verifycough reply: the inherited base fields, plus a data object that says whether
 * the audio is a valid cough and carries its own message.
 */
package com.peltario.swaasaplatform.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerifyCoughResponse extends BaseResponse implements Serializable
{

    @SerializedName("data")
    @Expose
    public Data data;

    public class Data implements Serializable{
        @SerializedName("isValidCough")
        @Expose
        public boolean isValidCough;
        @SerializedName("message")
        @Expose
        public String message;
    }

}
