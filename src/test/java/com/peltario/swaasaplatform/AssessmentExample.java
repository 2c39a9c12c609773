/*
 * Runs both calls of Assessment on one recording through a single callback, which tells the two
 * answers apart by their type, then waits for both before exiting. The main thread blocks on a
 * latch that either callback method counts down once, so a failure counts as an answer just as a
 * success does.
 */
package com.peltario.swaasaplatform;

import com.google.gson.Gson;
import com.peltario.swaasaplatform.model.BaseResponse;
import com.peltario.swaasaplatform.model.Gender;
import com.peltario.swaasaplatform.model.PredictionResponse;
import com.peltario.swaasaplatform.model.Record;
import com.peltario.swaasaplatform.model.Symptoms;
import com.peltario.swaasaplatform.model.VerifyCoughResponse;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Verifies a recording, submits an assessment of it and prints both answers. Arguments: API key,
 * WAV file, age, MALE or FEMALE, symptoms as JSON.
 */
public class AssessmentExample
{

    public static void main(String[] args) throws InterruptedException {
        // Two counts, one for verifyCough and one for submitAssessment, in whichever order their
        // answers arrive.
        CountDownLatch answers = new CountDownLatch(2);
        Assessment assessment = new Assessment(args[0], new RestCallback<BaseResponse>() {
            @Override
            public <T extends BaseResponse> void onSuccess(T baseResponse) {
                // The callback is shared by both calls, so the runtime type is the only way to
                // tell them apart; anything that is not a VerifyCoughResponse is taken to be the
                // assessment's PredictionResponse.
                if (baseResponse instanceof VerifyCoughResponse) {
                    VerifyCoughResponse.Data data = ((VerifyCoughResponse) baseResponse).data;
                    System.out.println("cough " + (data.isValidCough ? "valid" : "not valid") + ": " + data.message);
                } else {
                    PredictionResponse prediction = (PredictionResponse) baseResponse;
                    Record data = prediction.getData();
                    System.out.println("assessment " + prediction.getAssessmentId() + ": status " + data.getStatus()
                            + ", risk " + data.getRisk() + ", lung health index " + data.getLungHealthIndex()
                            + ", cough pattern " + data.getCoughPattern() + ", severity " + data.getSeverity()
                            + ", dry coughs " + data.getDryCoughCount() + ", wet coughs " + data.getWetCoughCount());
                }
                answers.countDown();
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                System.out.println("failed: " + baseResponse.getStatus() + " " + baseResponse.getMessage());
                answers.countDown();
            }
        });
        File cough = new File(args[1]);
        assessment.verifyCough(cough);
        // verifyCough has already been started when these arguments are parsed; an age that is not
        // an integer, or a gender other than exactly MALE or FEMALE, throws here from parseInt or
        // valueOf.
        assessment.submitAssessment(cough, new Gson().fromJson(args[4], Symptoms.class),
                Integer.parseInt(args[2]), Gender.valueOf(args[3]));
        // The boolean from await is ignored, so exit happens once both answers arrive or after
        // five minutes, whichever comes first; System.exit ends the JVM whatever threads are still
        // running.
        answers.await(5, TimeUnit.MINUTES);
        System.exit(0);
    }

}
