/*
 * Each test builds an Assessment whose callback puts every answer, success or failure, on one
 * queue. The test then polls that queue with a 10-second limit and checks what the MockWebServer
 * recorded against what the callback received. The port is chosen once for the class and written
 * into root_url before any test runs. Each test gets a fresh server, which is shut down
 * afterwards, and a temporary cough.wav holding only the four bytes RIFF. Tests that start the
 * server enqueue their responses in the order the calls will consume them.
 */
package com.peltario.swaasaplatform;

import com.peltario.swaasaplatform.model.BaseResponse;
import com.peltario.swaasaplatform.model.Gender;
import com.peltario.swaasaplatform.model.PredictionResponse;
import com.peltario.swaasaplatform.model.Symptoms;
import com.peltario.swaasaplatform.model.VerifyCoughResponse;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Runs each call through Assessment against a MockWebServer on the loopback port that root_url
 * names; a test that starts no server finds that port closed.
 */
public class AssessmentTest
{

    /**
     * Static because it is chosen once in pointAtLoopback and shared by every test's server.
     */
    private static int port;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MockWebServer server = new MockWebServer();
    /**
     * The callback may run on another thread, so a blocking queue lets the test wait with poll; if
     * no answer comes, poll gives null after 10 seconds and the next use of it fails the test.
     */
    private final BlockingQueue<BaseResponse> results = new LinkedBlockingQueue<>();
    private File cough;

    @BeforeClass
    public static void pointAtLoopback() throws IOException {
        // Port 0 asks the OS for any free port; the socket is closed at the end of the try so that
        // each test's MockWebServer can bind that port later.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The value ends in /api/, so the requests arrive with paths such as /api/verifycough and
        // /api/assessment, as the tests assert.
        System.setProperty("root_url", "http://127.0.0.1:" + port + "/api/");
    }

    @Before
    public void writeCough() throws IOException {
        cough = folder.newFile("cough.wav");
        Files.write(cough.toPath(), "RIFF".getBytes());
    }

    @After
    public void stopServer() throws IOException {
        // Each test creates its own server on the same port, so this one must let go of the port
        // before the next test calls start(port).
        server.shutdown();
    }

    /**
     * Both callback methods feed the same queue, so a test tells success from failure only by the
     * answer's type, status or message.
     */
    private Assessment assessment() {
        return new Assessment("test-key", new RestCallback<BaseResponse>() {
            @Override
            public <T extends BaseResponse> void onSuccess(T baseResponse) {
                results.add(baseResponse);
            }

            @Override
            public void onFailure(BaseResponse baseResponse) {
                results.add(baseResponse);
            }
        });
    }

    /**
     * Each part's body as text, keyed by its Content-Disposition header.
     */
    private static Map<String, String> parts(RecordedRequest request) throws IOException {
        // The boundary comes from the request's Content-Type, and -1 means the body's length is
        // not known in advance. Parts are keyed by their whole Content-Disposition value, so a
        // file part's key also includes its filename, and a repeated header value keeps only the
        // last body.
        Map<String, String> parts = new HashMap<>();
        MultipartReader reader = new MultipartReader(ResponseBody.create(request.getBody(),
                MediaType.get(request.getHeader("Content-Type")), -1));
        // nextPart gives null after the closing boundary, which ends the loop.
        for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
            parts.put(part.headers().get("Content-Disposition"), part.body().readUtf8());
        }
        return parts;
    }

    @Test
    public void verifyCoughUploadsFileWithKey() throws Exception {
        server.start(port);
        server.enqueue(new MockResponse().setBody("{\"status\":\"SUCCESS\",\"message\":\"ok\","
                + "\"data\":{\"isValidCough\":true,\"message\":\"cough found\"}}"));
        assessment().verifyCough(cough);

        VerifyCoughResponse response = (VerifyCoughResponse) results.poll(10, TimeUnit.SECONDS);
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/verifycough", request.getPath());
        assertEquals("test-key", request.getHeader("x-api-key"));
        // The filename in the key comes from the temporary file's name, and the body is the four
        // bytes written in writeCough.
        assertEquals("RIFF", parts(request).get("form-data; name=\"coughsoundfile\"; filename=\"cough.wav\""));
        assertTrue(response.data.isValidCough);
        assertEquals("cough found", response.data.message);
    }

    @Test
    public void submitAssessmentSendsAllParts() throws Exception {
        server.start(port);
        // wet_cough_count is sent as the string "2" and dry_cough_count as the number 0, yet the
        // assertions below expect "0" and "2", so both are read back as text.
        server.enqueue(new MockResponse().setBody("{\"status\":\"SUCCESS\",\"assessmentId\":\"some_id\","
                + "\"data\":{\"status\":\"at risk\",\"risk\":\"low\",\"lung_health_index\":85,\"cough_pattern\":\"wet\","
                + "\"severity\":\"low\",\"dry_cough_count\":0,\"wet_cough_count\":\"2\"}}"));
        Symptoms symptoms = new Symptoms();
        // Only sputum is set, but the expected JSON lists all six fields in a fixed order, with
        // the other five at 0.
        symptoms.sputum = 1;
        assessment().submitAssessment(cough, symptoms, 42, Gender.MALE);

        PredictionResponse response = (PredictionResponse) results.poll(10, TimeUnit.SECONDS);
        RecordedRequest request = server.takeRequest();
        Map<String, String> parts = parts(request);
        assertEquals("/api/assessment", request.getPath());
        assertEquals("{\"frequent_cough\":0,\"sputum\":1,\"cough_at_night\":0,\"wheezing\":0,"
                + "\"pain_in_chest\":0,\"shortness_of_breath\":0}", parts.get("form-data; name=\"symptoms\""));
        assertEquals("42", parts.get("form-data; name=\"age\""));
        // MALE is sent as "1", the text of its Gender value.
        assertEquals("1", parts.get("form-data; name=\"gender\""));
        // The request is expected to carry an assessmentId part equal to "some_id", the same value
        // the mocked response returns.
        assertEquals("some_id", parts.get("form-data; name=\"assessmentId\""));
        assertEquals("some_id", response.getAssessmentId());
        assertEquals(85, response.getData().getLungHealthIndex());
        assertEquals("0", response.getData().getDryCoughCount());
        assertEquals("2", response.getData().getWetCoughCount());
    }

    @Test
    public void unreachableServerReportsError() throws Exception {
        // No server is started here, so the connection to the loopback port fails, and the
        // callback is expected to receive status ERROR with some message.
        assessment().verifyCough(cough);

        BaseResponse response = results.poll(10, TimeUnit.SECONDS);
        assertEquals("ERROR", response.getStatus());
        assertNotNull(response.getMessage());
    }

    @Test
    public void otherStatusesReportFailure() throws Exception {
        server.start(port);
        // These three responses are consumed in order by the three calls below; each poll waits
        // for one answer before the next call is made, so each answer is matched to its own
        // response.
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"status\":\"FAILED\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"status\":\"FAILED\",\"message\":\"queued\"}"));
        assessment().verifyCough(cough);
        // With 401 the message is expected to be the HTTP status text, not anything from the body.
        assertEquals("HTTP 401 Client Error", results.poll(10, TimeUnit.SECONDS).getMessage());
        assessment().submitAssessment(cough, new Symptoms(), 42, Gender.FEMALE);
        assertEquals("HTTP 500 Server Error", results.poll(10, TimeUnit.SECONDS).getMessage());
        assessment().submitAssessment(cough, new Symptoms(), 42, Gender.FEMALE);
        // 201 is a success code, but the body's status FAILED still leads to a failure, carrying
        // the body's own message, "queued".
        assertEquals("queued", results.poll(10, TimeUnit.SECONDS).getMessage());
    }

}
