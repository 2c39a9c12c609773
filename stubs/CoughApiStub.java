/*
 * A stand-in for the cough-analysis service, not the service: it has none of its models and
 * works out each answer from what it is sent. JDK only; start it with
 * java stubs/CoughApiStub.java 8080 and point root_url at http://127.0.0.1:8080/api/.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoughApiStub
{

    private static final java.nio.charset.Charset BYTES = StandardCharsets.ISO_8859_1;

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/verifycough", exchange -> {
            int bursts = bursts(parts(exchange).get("coughsoundfile"));
            String found = bursts < 0 ? "not a 16-bit PCM WAV" : bursts + " loud burst(s) found";
            reply(exchange, "{\"isValidCough\":" + (bursts > 0) + ",\"message\":\"" + found + "\"}", "");
        });
        server.createContext("/api/assessment", exchange -> {
            Map<String, byte[]> parts = parts(exchange);
            int set = 0;
            boolean wet = false;
            Matcher symptom = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\\d+)")
                    .matcher(new String(parts.getOrDefault("symptoms", new byte[0]), BYTES));
            while (symptom.find()) {
                if (symptom.group(2).equals("1")) {
                    set++;
                    wet |= symptom.group(1).equals("sputum");
                }
            }
            String level = set < 2 ? "low" : set < 4 ? "medium" : "high";
            int coughs = Math.max(bursts(parts.get("coughsoundfile")), 0);
            String id = new String(parts.getOrDefault("assessmentId", new byte[0]), StandardCharsets.UTF_8);
            reply(exchange, "{\"status\":\"" + (set < 2 ? "normal" : "at risk") + "\",\"risk\":\"" + level
                    + "\",\"lung_health_index\":" + (100 - 15 * set) + ",\"cough_pattern\":\"" + (wet ? "wet" : "dry")
                    + "\",\"severity\":\"" + level + "\",\"dry_cough_count\":" + (wet ? 0 : coughs)
                    + ",\"wet_cough_count\":" + (wet ? coughs : 0) + "}",
                    ",\"assessmentId\":\"" + id.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        });
        server.start();
        System.out.println("Cough API stand-in on http://127.0.0.1:" + args[0] + "/api/");
    }

    /**
     * Reads a multipart/form-data body into its parts by name, and prints one line for the request.
     */
    private static Map<String, byte[]> parts(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(exchange.getRequestBody().readAllBytes(), BYTES);
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        for (String part : boundary.find() ? body.split(Pattern.quote("--" + boundary.group(1))) : new String[0]) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part);
            if (head >= 0 && name.find() && name.start() < head) {
                parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(BYTES));
            }
        }
        System.out.println(exchange.getRequestURI().getPath() + " x-api-key: "
                + (exchange.getRequestHeaders().containsKey("x-api-key") ? "sent" : "missing") + ", parts: " + parts.keySet());
        return parts;
    }

    /**
     * Counts the loud bursts in a 16-bit PCM WAV, or gives -1 if the bytes are not one. A burst is
     * a run of samples above a quarter of full scale, ended by a tenth of a second below it.
     */
    private static int bursts(byte[] wav) {
        if (wav == null || wav.length < 12 || !new String(wav, 0, 4, BYTES).equals("RIFF")
                || !new String(wav, 8, 4, BYTES).equals("WAVE")) {
            return -1;
        }
        ByteBuffer bytes = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        boolean pcm16 = false;
        int gap = 0;
        for (int at = 12; at + 8 <= wav.length; ) {
            long size = bytes.getInt(at + 4) & 0xFFFFFFFFL;
            int start = at + 8;
            String chunk = new String(wav, at, 4, BYTES);
            if (chunk.equals("fmt ") && size >= 16) {
                pcm16 = bytes.getShort(start) == 1 && bytes.getShort(start + 14) == 16;
                gap = bytes.getInt(start + 4) * bytes.getShort(start + 2) / 10;
            } else if (chunk.equals("data") && pcm16) {
                int count = 0;
                int quiet = gap;
                for (int i = start; i + 1 < Math.min(wav.length, start + size); i += 2) {
                    if (Math.abs(bytes.getShort(i)) > 8192) {
                        count += quiet >= gap ? 1 : 0;
                        quiet = 0;
                    } else {
                        quiet++;
                    }
                }
                return count;
            }
            at = (int) Math.min(wav.length, start + size + (size & 1));
        }
        return -1;
    }

    private static void reply(HttpExchange exchange, String data, String extra) throws IOException {
        byte[] out = ("{\"status\":\"SUCCESS\",\"message\":\"done\"" + extra + ",\"data\":" + data + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

}
