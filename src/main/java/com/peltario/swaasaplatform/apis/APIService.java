/*
 * Declares the two multipart POST endpoints, relative to the base URL, that Assessment calls
 * through a Retrofit proxy. verifycough takes only the audio part. assessment adds four named text
 * parts, and Gson parses both replies into the response models.
 */
package com.peltario.swaasaplatform.apis;

import com.peltario.swaasaplatform.model.PredictionResponse;
import com.peltario.swaasaplatform.model.VerifyCoughResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface APIService {
    @Multipart
    @POST("verifycough")
    Call<VerifyCoughResponse> verifyCough(
            @Part MultipartBody.Part coughBody
    );

    @Multipart
    @POST("assessment")
    Call<PredictionResponse> predict(
            @Part MultipartBody.Part coughBody,
            @Part("symptoms") RequestBody symptoms,
            @Part("age") RequestBody age,
            @Part("gender") RequestBody gender,
            @Part("assessmentId") RequestBody assessmentId
    );
}
