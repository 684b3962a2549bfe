/*
 * Starts the HTTP server through Main once for the class and posts JSON inputs to the optimization
 * endpoint on local port 8081. One test checks a full answer and the error status for a body that
 * is not JSON; the other checks that parallel requests never get each other's answers.
 */
package draridor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MainTest {

    static final HttpClient client = HttpClient.newHttpClient();

    @BeforeAll
    static void start() throws Exception {
        // Main.main has to return here for any test to run, so the server keeps serving after it
        // returns.
        Main.main(new String[0]);
    }

    static HttpRequest post(String body) {
        return HttpRequest.newBuilder(URI.create("http://localhost:8081/optimization"))
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
    }

    @Test
    void optimizationAnswersWithRoutesServingEveryRequest() throws Exception {
        HttpResponse<String> res = client.send(post(Files.readString(Path.of(Sample.PATH))), HttpResponse.BodyHandlers.ofString());

        assertEquals(200, res.statusCode(), res.body());
        Map<String, Object> output = Sample.gson.fromJson(res.body(), Map.class);
        List<String> arcs = Sample.arcs(output);
        assertTrue(arcs.containsAll(Sample.SERVED), arcs::toString);
        assertEquals(0.0, output.get("numberOfNotFinishedReqs"));

        // A body that is no JSON fails instead of being answered with the last solution.
        assertEquals(500, client.send(post("not json"), HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    @Test
    void concurrentRequestsEachGetTheAnswerToTheirOwnInput() throws Exception {
        Map<String, Object> oneTractor = Sample.read();
        Sample.keepFirst(oneTractor, "tractors", 1);
        List<String> bodies = List.of(Files.readString(Path.of(Sample.PATH)), Sample.gson.toJson(oneTractor));
        List<String> answers = new ArrayList<>();
        // Reference answers are fetched one request at a time: the full sample, then the sample
        // cut to one tractor.
        for (String body : bodies)
            answers.add(client.send(post(body), HttpResponse.BodyHandlers.ofString()).body());

        List<CompletableFuture<HttpResponse<String>>> responses = new ArrayList<>();
        for (int i = 0; i < 20; i++)
            responses.add(client.sendAsync(post(bodies.get(i % 2)), HttpResponse.BodyHandlers.ofString()));

        // Twenty requests in flight together alternate between the two bodies; request i must get
        // exactly the reference answer for body i % 2, so equal inputs must give equal outputs and
        // no answer may carry another request's solution.
        for (int i = 0; i < 20; i++)
            assertEquals(answers.get(i % 2), responses.get(i).get().body());
    }
}
