/*
 * Sends cough recordings to a remote API and reports results through a RestCallback. The
 * constructor builds one Retrofit client: an interceptor adds the API key header to every request,
 * and a logger redacts it. verifyCough and submitAssessment then each build a multipart request
 * and enqueue it asynchronously. Both methods send every outcome to the shared callback: a 200
 * body goes to onSuccess, and anything else goes to onFailure as a BaseResponse.
 */
package com.peltario.swaasaplatform;

import com.google.gson.Gson;
import com.peltario.swaasaplatform.apis.APIService;
import com.peltario.swaasaplatform.model.BaseResponse;
import com.peltario.swaasaplatform.model.Gender;
import com.peltario.swaasaplatform.model.PredictionResponse;
import com.peltario.swaasaplatform.model.Symptoms;
import com.peltario.swaasaplatform.model.VerifyCoughResponse;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Assessment {

    /**
     * Built once in the constructor and shared by both request methods.
     */
    APIService apiService;
    /**
     * Receives every result of both calls, so one instance serves all requests made through this
     * object.
     */
    RestCallback restCallback;

    public Assessment(String apiKey, RestCallback restCallback) {
        this.restCallback = restCallback;
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs the headers and bodies of every request and response. Because this
        // logger is added after the header interceptor, it sees the x-api-key header and relies on
        // the redaction below.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep the API key out of the logs
        interceptor.redactHeader("x-api-key");
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // Rebuilds each request with the key header added and the method and body unchanged, so
        // every call through apiService carries x-api-key without per-call code.
        client.addInterceptor(new Interceptor()
        {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request request = original.newBuilder()
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .header("x-api-key", apiKey)
                        .method(original.method(), original.body())
                        .build();
                return chain.proceed(request);
            }
        });

        // add logging as last interceptor
        client.interceptors().add(interceptor);

        // Connecting may take up to 120 s, and reads and writes 60 s each; when a limit is
        // exceeded, the call ends in onFailure with the timeout's message.
        client.connectTimeout(120, TimeUnit.SECONDS);
        client.readTimeout(60, TimeUnit.SECONDS);
        client.writeTimeout(60, TimeUnit.SECONDS);


        // APIService paths are resolved relative to root_url, which must end in '/' or Retrofit
        // rejects it here.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstants.root_url)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService =
                retrofit.create(APIService.class);
    }

    /**
     * Asks the API whether the file holds a valid cough. It returns at once and reports the
     * VerifyCoughResponse later through restCallback.
     */
    public void verifyCough(File coughFile) {
        // The file is read when the request is written, not here, so it must still exist after
        // this method returns.
        RequestBody requestFile =
                RequestBody.create(coughFile, MediaType.parse("audio/*"));


        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part cough_body =
                MultipartBody.Part.createFormData("coughsoundfile", coughFile.getName(), requestFile);
        // coughsoundfile is the form field name; submitAssessment sends the audio under the same
        // name.
        Call<VerifyCoughResponse> request = apiService.verifyCough(cough_body);
        Gson gson = new Gson();

        request.enqueue(new Callback<VerifyCoughResponse>() {
            @Override
            public void onResponse(Call<VerifyCoughResponse> call, retrofit2.Response<VerifyCoughResponse> response) {
                if (response.isSuccessful()) {
                    // A successful status other than 200, such as 201, is treated as a failure.
                    // The body is serialized back to JSON and parsed as BaseResponse, so only the
                    // base fields reach onFailure.
                    if(response.code() == 200){
                        restCallback.onSuccess(response.body());
                    }else{
                        BaseResponse res = gson.fromJson(gson.toJson(response.body()), BaseResponse.class);
                        restCallback.onFailure(res);
                    }
                } else {
                    // A non-2xx status becomes an HttpException, whose message reads like "HTTP
                    // 404 Not Found", so it takes the same ERROR path as network errors.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<VerifyCoughResponse> call, Throwable t) {

                // Network errors, timeouts, unparsable bodies and error statuses all end up
                // here as an ERROR response that carries the exception message.
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.setStatus("ERROR");
                baseResponse.setMessage(t.getMessage());
                restCallback.onFailure(baseResponse);
            }
        });
    }


    /**
     * Uploads the cough together with symptoms, age and gender for a prediction. The result
     * arrives asynchronously as a PredictionResponse through restCallback.
     */
    public void submitAssessment(File coughFile, Symptoms symptoms, int age, Gender gender) {
        RequestBody requestFile =
                RequestBody.create(coughFile, MediaType.parse("audio/*"));

        Gson gson = new Gson();
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part cough_body =
                MultipartBody.Part.createFormData("coughsoundfile", coughFile.getName(), requestFile);

        // Symptoms go as one JSON text part using the SerializedName keys, for example
        // {"frequent_cough":1,"sputum":0,...}.
        RequestBody symptomsBody =
                RequestBody.create(
                        MediaType.parse("text/plain"), gson.toJson(symptoms));

        RequestBody ageBody =
                RequestBody.create(
                        MediaType.parse("text/plain"), String.valueOf(age));

        // Sent as the text of gender.getValue(); a null gender throws here, before any request is
        // made.
        RequestBody genderBody =
                RequestBody.create(
                        MediaType.parse("text/plain"), String.valueOf(gender.getValue()));

        RequestBody assessmentIdBody =
                RequestBody.create(
                        MediaType.parse("text/plain"), "some_id");

        Call<PredictionResponse> request = apiService.predict(cough_body, symptomsBody, ageBody, genderBody, assessmentIdBody);
        request.enqueue(new Callback<PredictionResponse>() {
            @Override
            public void onResponse(Call<PredictionResponse> call, retrofit2.Response<PredictionResponse> response) {
                if (response.isSuccessful()) {
                    // Same outcome mapping as verifyCough: only a 200 body reaches onSuccess.
                    if(response.code() == 200){
                        restCallback.onSuccess(response.body());
                    }else{
                        BaseResponse res = gson.fromJson(gson.toJson(response.body()), BaseResponse.class);
                        restCallback.onFailure(res);
                    }

                } else {
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<PredictionResponse> call, Throwable t) {
                // Mirrors verifyCough's failure mapping: status ERROR plus the throwable's
                // message, which may be null for exceptions created without one.
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.setStatus("ERROR");
                baseResponse.setMessage(t.getMessage());
                restCallback.onFailure(baseResponse);
            }
        });
    }

}
