package draridor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void optimizationAnswersWithRoutesServingEveryRequest() throws Exception {
        Main.main(new String[0]);
        HttpRequest post = HttpRequest.newBuilder(URI.create("http://localhost:8081/optimization"))
                .POST(HttpRequest.BodyPublishers.ofFile(Path.of(Sample.PATH))).build();
        HttpResponse<String> res = HttpClient.newHttpClient().send(post, HttpResponse.BodyHandlers.ofString());

        assertEquals(200, res.statusCode(), res.body());
        Map<String, Object> output = Sample.gson.fromJson(res.body(), Map.class);
        List<String> arcs = Sample.arcs(output);
        assertTrue(arcs.containsAll(Sample.SERVED), arcs::toString);
        assertEquals(0.0, output.get("numberOfNotFinishedReqs"));
    }
}
