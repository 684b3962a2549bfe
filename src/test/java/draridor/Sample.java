package draridor;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The sample input of the tests, and the arcs of a solution as "action [order item ids]".
 */
public class Sample {
    public static final String PATH = "src/test/resources/sample-input.json";
    public static final List<String> SERVED = List.of("Pick Cont At Port [IM1-1]", "Deliver Cont To Port [EX1-1]",
            "Unload Freight At WH [TR1-1]", "Return Cont To Depot [TR1-1]", "Return Tractor To Depot []");
    public static final Gson gson = new Gson();

    public static Map<String, Object> read() throws Exception {
        return gson.fromJson(Files.readString(Path.of(PATH)), Map.class);
    }

    public static Map<String, Object> solve(Map<String, Object> input) throws Exception {
        return gson.fromJson(new ContainerOptimization().setInputByStringJson(gson.toJson(input)), Map.class);
    }

    public static List<String> arcs(Map<String, Object> output) {
        List<String> arcs = new ArrayList<>();
        for (Map route : (List<Map>) output.get("listOfRoutes")) {
            for (Map arc : (List<Map>) route.get("route")) {
                List<Object> ids = new ArrayList<>();
                for (Map req : (List<Map>) arc.get("servedReq"))
                    if (req != null) ids.add(req.get("orderItemId"));
                arcs.add(arc.get("action") + " " + ids);
            }
        }
        return arcs;
    }
}
