package draridor;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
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

    /**
     * The first item of "imRequests", "exRequests" or "warehouseRequests".
     */
    public static Map item(Map<String, Object> input, String requests) {
        Map order = (Map) ((List) input.get(requests)).get(0);
        return (Map) ((List) order.getOrDefault("containerRequest", order.get("warehouseContainerTransportRequests"))).get(0);
    }

    public static void setWareHouse(Map item, String code) {
        ((Map) ((List) item.getOrDefault("pickupWarehouses", item.get("deliveryWarehouses"))).get(0)).put("wareHouseCode", code);
    }

    public static void keepFirst(Map<String, Object> input, String list, int count) {
        input.put(list, ((List) input.get(list)).subList(0, count));
    }

    public static void processTypes(Map<String, Object> input, double... types) {
        for (int i = 0; i < types.length; i++)
            ((Map) ((List) input.get("warehouses")).get(i)).put("processType", types[i]);
    }

    /**
     * Adds a copy of the first item of the list, in an order of its own, under the id given.
     */
    public static Map addItem(Map<String, Object> input, String requests, String id) {
        Map order = gson.fromJson(gson.toJson(((List) input.get(requests)).get(0)), Map.class);
        List<Map> orders = new ArrayList<>((List) input.get(requests));
        orders.add(order);
        input.put(requests, orders);
        Map item = item(Map.of(requests, List.of(order)), requests);
        item.put(requests.equals("warehouseRequests") ? "itemOrderID" : "orderItemID", id);
        return item;
    }

    /**
     * The places where an arc of a tractor does not start where the one before it ended, or
     * leaves before that one arrives.
     */
    public static List<String> brokenJoins(Map<String, Object> output) {
        List<String> broken = new ArrayList<>();
        for (Map route : (List<Map>) output.get("listOfRoutes")) {
            Map prev = null;
            for (Map arc : (List<Map>) route.get("route")) {
                if (prev != null && (!((Map) prev.get("desLoc")).get("code").equals(((Map) arc.get("srcLoc")).get("code"))
                        || ((String) arc.get("departureAtSource")).compareTo((String) prev.get("arrivalAtDes")) < 0))
                    broken.add(prev.get("action") + " -> " + arc.get("action") + " " + arc.get("departureAtSource"));
                prev = arc;
            }
        }
        return broken;
    }

    public static List<String> arcs(Map<String, Object> output) {
        List<String> arcs = new ArrayList<>();
        for (Map route : (List<Map>) output.get("listOfRoutes")) {
            for (Map arc : (List<Map>) route.get("route"))
                arcs.add(label(arc));
        }
        return arcs;
    }

    /**
     * Minutes from the arrival of the first arc labelled "from" to that of the first labelled "to".
     */
    public static long minutesBetween(Map<String, Object> output, String from, String to) {
        return Duration.between(time(arc(output, from, 0), "arrivalAtDes"), time(arc(output, to, 0), "arrivalAtDes")).toMinutes();
    }

    /**
     * Minutes a tractor stays where the first arc labelled so ends, until its next arc departs.
     */
    public static long minutesStayedAfter(Map<String, Object> output, String label) {
        return Duration.between(time(arc(output, label, 0), "arrivalAtDes"), time(arc(output, label, 1), "departureAtSource")).toMinutes();
    }

    /**
     * The arc that comes "after" arcs after the first one labelled so, in the same route.
     */
    private static Map arc(Map<String, Object> output, String label, int after) {
        for (Map route : (List<Map>) output.get("listOfRoutes")) {
            List<Map> arcs = (List<Map>) route.get("route");
            for (int i = 0; i < arcs.size(); i++)
                if (label(arcs.get(i)).equals(label)) return arcs.get(i + after);
        }
        throw new AssertionError("no arc " + label + " in " + arcs(output));
    }

    private static LocalDateTime time(Map arc, String field) {
        return LocalDateTime.parse(((String) arc.get(field)).replace(' ', 'T'));
    }

    private static String label(Map arc) {
        List<Object> ids = new ArrayList<>();
        for (Map req : (List<Map>) arc.get("servedReq"))
            if (req != null) ids.add(req.get("orderItemId"));
        return arc.get("action") + " " + ids;
    }
}
