/*
 * Checks the solver end to end on the sample input: each test reshapes the parsed input map
 * through the Sample helpers, solves it through the JSON string API, and asserts on arc labels of
 * the form "action [order item ids]", on output counters and on the minutes between arcs. Gson
 * parses every JSON number of the output as a Double, which is why counters are compared with 0.0
 * or 2.0 rather than with ints.
 */
package draridor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContainerOptimizationTest {

    @Test
    void fileApiExportsTheSolutionItReturns(@TempDir Path dir) throws Exception {
        ContainerOptimization optimization = new ContainerOptimization();
        optimization.setInputPath(Sample.PATH);
        Path file = dir.resolve("output.json");
        // Only the input path is set before exporting, yet the string from getJsonOutput must
        // equal the written file exactly and contain every arc of Sample.SERVED.
        optimization.exportJsonOutput(file.toString());

        String json = optimization.getJsonOutput();
        assertEquals(json, Files.readString(file));
        List<String> arcs = Sample.arcs(Sample.gson.fromJson(json, Map.class));
        assertTrue(arcs.containsAll(Sample.SERVED), arcs::toString);
    }

    @Test
    void importAndMatchingTransferAreEachServedOnTheirOwnLegs() throws Exception {
        Map<String, Object> input = Sample.read();
        Sample.keepFirst(input, "tractors", 1);
        Sample.keepFirst(input, "moocs", 1);
        // Process types are set by position in the warehouses list; with exports emptied, only
        // import IM0-1 at WH1 and transfer TR0-1 from WH1 to WH2 are left for the single tractor
        // and mooc.
        Sample.processTypes(input, 1, 2, 0);
        input.put("exRequests", List.of());
        Map im = Sample.item(input, "imRequests");
        im.putAll(Map.of("orderItemID", "IM0-1", "weight", 22.0, "containerCategory", "20DC", "shipCompanyCode", "SC2"));
        Sample.setWareHouse(im, "WH1");
        Map transfer = Sample.item(input, "warehouseRequests");
        transfer.putAll(Map.of("itemOrderID", "TR0-1", "weight", 11.0, "fromWarehouseCode", "WH1", "toWarehouseCode", "WH2"));

        Map<String, Object> output = Sample.solve(input);

        List<String> arcs = Sample.arcs(output);
        assertTrue(arcs.containsAll(List.of("Pick Cont At Depot [TR0-1]", "Leave Cont At WH [TR0-1]",
                "Return Cont To Depot [TR0-1]", "Unload Freight At WH [IM0-1]", "Return Cont To Depot [IM0-1]")), arcs::toString);
        // Each leg is expected on its own route, so neither a swap nor a potential swap may be
        // counted.
        assertEquals(0.0, output.get("numberOfSwap"));
        assertEquals(0.0, output.get("numberOfPotentialSwap"));
        assertEquals(0.0, output.get("numberOfNotFinishedReqs"));
    }

    @Test
    void legsServedApartFromTheirPredecessorsAreServedOnceFromWhereTheTractorIs() throws Exception {
        Map<String, Object> input = Sample.read();
        Sample.keepFirst(input, "tractors", 1);
        Sample.keepFirst(input, "moocs", 1);
        Sample.processTypes(input, 2, 0);
        Map ex = Sample.item(input, "exRequests");
        ex.putAll(Map.of("orderItemID", "EX0-1", "weight", 7.0, "shipCompanyCode", "SC2"));
        Sample.setWareHouse(ex, "WH3");
        Map im = Sample.item(input, "imRequests");
        im.putAll(Map.of("orderItemID", "IM0-1", "shipCompanyCode", "SC2"));
        Sample.setWareHouse(im, "WH1");
        Sample.item(input, "warehouseRequests").putAll(Map.of("itemOrderID", "TR2-1", "weight", 20.0, "fromWarehouseCode", "WH2", "toWarehouseCode", "WH3"));
        // addItem runs after the first transfer became TR2-1, so TR4-1 starts as a deep copy of it
        // (weight 20, from WH2) in an order of its own, and only its destination, ship company and
        // returnDepotContainerCode change.
        Map transfer = Sample.addItem(input, "warehouseRequests", "TR4-1");
        transfer.remove("returnDepotContainerCode");
        transfer.putAll(Map.of("toWarehouseCode", "WH1", "shipCompanyCode", "SC1"));

        Map<String, Object> output = Sample.solve(input);

        List<String> arcs = Sample.arcs(output);
        // Counting the label makes sure the import is picked up at the port exactly once, not once
        // more when its later leg is served.
        assertEquals(1, Collections.frequency(arcs, "Pick Cont At Port [IM0-1]"), arcs::toString);
        assertTrue(arcs.containsAll(List.of("Deliver Cont To Port [EX0-1]", "Return Cont To Depot [TR2-1]")), arcs::toString);
        // The tractor stays only to unlink the laden container (900 s), not for the unload.
        assertEquals(15, Sample.minutesStayedAfter(output, "Leave Cont At WH [IM0-1]"));
        assertEquals(0.0, output.get("numberOfNotFinishedReqs"));
        // brokenJoins lists each arc that starts away from where the previous arc of its tractor
        // ended, or departs before that arc arrives; an empty list means every route is
        // continuous.
        assertEquals(List.of(), Sample.brokenJoins(output));
    }

    @Test
    void transferReturnLegTriedAfterItsLegBeforeLeavesTheRouteAsItWas() throws Exception {
        Map<String, Object> input = Sample.read();
        Sample.keepFirst(input, "tractors", 1);
        Sample.processTypes(input, 1, 2, 0);
        Map im = Sample.item(input, "imRequests");
        im.putAll(Map.of("orderItemID", "IM0-1", "weight", 22.0));
        Sample.setWareHouse(im, "WH1");
        Sample.item(input, "exRequests").putAll(Map.of("orderItemID", "EX0-1", "weight", 10.0));
        // TR1-1 is copied from the first transfer before that item is rewritten as TR0-1, so the
        // copy keeps the original fromWarehouseCode and every field not set here.
        Sample.addItem(input, "warehouseRequests", "TR1-1").putAll(Map.of("weight", 11.0, "toWarehouseCode", "WH2", "containerCategory", "40DC", "shipCompanyCode", "SC1"));
        Sample.item(input, "warehouseRequests").putAll(Map.of("itemOrderID", "TR0-1", "weight", 16.0,
                "fromWarehouseCode", "WH1", "toWarehouseCode", "WH2"));

        Map<String, Object> output = Sample.solve(input);

        List<String> arcs = Sample.arcs(output);
        assertTrue(arcs.containsAll(List.of("Return Cont To Depot [TR0-1]", "Return Cont To Depot [TR1-1]",
                "Deliver Cont To Port [EX0-1]", "Unload Freight At WH [IM0-1]")), arcs::toString);
        assertEquals(0.0, output.get("numberOfNotFinishedReqs"));
    }

    @Test
    void moocChangeArcsFollowTheLegBeforeThem() throws Exception {
        Map<String, Object> input = Sample.read();
        Sample.keepFirst(input, "tractors", 1);
        // Each mooc is a deep copy made by a Gson round trip, so giving it a new id leaves the
        // first mooc and the other copies untouched.
        Map mooc = (Map) ((List) input.get("moocs")).get(0);
        List<Map> moocs = new ArrayList<>();
        for (String id : List.of("M1", "M2", "M3")) {
            Map copy = Sample.gson.fromJson(Sample.gson.toJson(mooc), Map.class);
            copy.put("id", id);
            moocs.add(copy);
        }
        input.put("moocs", moocs);
        Map ex = Sample.item(input, "exRequests");
        ex.putAll(Map.of("weight", 24.0, "containerCategory", "20DC"));
        input.put("imRequests", List.of());
        Sample.item(input, "warehouseRequests").putAll(Map.of("itemOrderID", "TR0-1", "weight", 14.0,
                "fromWarehouseCode", "WH2", "containerCategory", "40DC"));

        Map<String, Object> output = Sample.solve(input);

        assertTrue(Sample.arcs(output).contains("Link Mooc At WH [TR0-1]"), Sample.arcs(output)::toString);
        assertEquals(List.of(), Sample.brokenJoins(output));
    }

    @Test
    void moocCutByOneTractorIsLinkedByAnotherOnceItsFreightIsLoaded() throws Exception {
        Map<String, Object> input = Sample.read();
        ((Map) ((List) input.get("tractors")).get(1)).putAll(Map.of("weight", 45.0, "intervals", List.of()));
        ((Map) ((List) input.get("moocs")).get(1)).put("weight", 35.0);
        // The second tractor now weighs 45 with no busy intervals and the second mooc 35; only the
        // first warehouse gets a process type.
        Sample.processTypes(input, 2);
        Sample.item(input, "exRequests").put("weight", 20.0);
        Map im = Sample.item(input, "imRequests");
        im.putAll(Map.of("orderItemID", "IM0-1", "weight", 13.0));
        Sample.setWareHouse(im, "WH3");
        // With no load time, the mooc is linked again in the minute the cut ends.
        Map transfer = Sample.item(input, "warehouseRequests");
        transfer.putAll(Map.of("weight", 9.0, "fromWarehouseCode", "WH2", "toWarehouseCode", "WH3", "loadDuration", 0.0));

        Map<String, Object> output = Sample.solve(input);

        List<String> arcs = Sample.arcs(output);
        assertTrue(arcs.containsAll(List.of("Cut Mooc At WH [TR1-1]", "Link Mooc At WH [TR1-1]",
                "Return Cont To Depot [TR1-1]", "Deliver Cont To Port [EX1-1]", "Unload Freight At WH [IM0-1]")), arcs::toString);
        assertEquals(0.0, output.get("numberOfNotFinishedReqs"));

        // The tractor stays for the cut (600 s), and the mooc is linked no sooner than the cut and
        // the load at the departure warehouse take, not the unload.
        transfer.putAll(Map.of("loadDuration", 3600.0, "unloadDuration", 600.0));
        // input still holds the transfer map, so the putAll above changes what this second solve
        // sees. The cut stay is 600 s, 10 minutes; the link waits at least the 600 s cut plus the
        // 3600 s load, 4200 s or 70 minutes, whereas counting the 600 s unload as well would give
        // 80.
        output = Sample.solve(input);
        assertEquals(10, Sample.minutesStayedAfter(output, "Cut Mooc At WH [TR1-1]"));
        assertTrue(Sample.minutesBetween(output, "Cut Mooc At WH [TR1-1]", "Link Mooc At WH [TR1-1]") >= 70, Sample.arcs(output)::toString);
    }

    @Test
    void orderingThatThrowsIsSkippedInsteadOfEndingTheSearchWithNoRoutes() throws Exception {
        Map<String, Object> input = Sample.read();
        Sample.processTypes(input, 1, 1, 0);
        // Besides the warehouse types only the transfer's weight changes; the solve must still
        // yield routes serving IM1-1, EX1-1 and TR1-1 with nothing unfinished.
        Sample.item(input, "warehouseRequests").put("weight", 20.0);

        Map<String, Object> output = Sample.solve(input);

        List<String> arcs = Sample.arcs(output);
        assertTrue(arcs.containsAll(List.of("Pick Cont At Port [IM1-1]", "Deliver Cont To Port [EX1-1]",
                "Return Cont To Depot [TR1-1]")), arcs::toString);
        assertEquals(0.0, output.get("numberOfNotFinishedReqs"));
    }

    @Test
    void exportSwappedWithAnUnreachableImportIsReportedUnfinished() throws Exception {
        Map<String, Object> input = Sample.read();
        Sample.setWareHouse(Sample.item(input, "exRequests"), "WH3");
        // The export moves to WH3 and the import's latest port pickup is set to a fixed early
        // time; both must come back unfinished, the import first.
        Sample.item(input, "imRequests").put("lateDateTimePickupAtPort", "2021-01-01 00:05:00");

        Map<String, Object> output = Sample.solve(input);

        List<Object> unfinished = new ArrayList<>();
        // Each unfinished entry wraps its request, whose orderItemId gives the order compared
        // below.
        for (Map req : (List<Map>) output.get("unFinishedReqs"))
            unfinished.add(((Map) req.get("request")).get("orderItemId"));
        assertEquals(List.of("IM1-1", "EX1-1"), unfinished);
        assertEquals(2.0, output.get("numberOfNotFinishedReqs"));
    }

    @Test
    void requestFindingNoFreeMoocIsServedLaterOrReported() throws Exception {
        Map<String, Object> input = Sample.read();
        Sample.keepFirst(input, "tractors", 1);
        Sample.keepFirst(input, "moocs", 1);
        input.put("exRequests", List.of());
        input.put("warehouseRequests", List.of());
        // IM1-2, in an order of its own, competes with IM1-1 for the only tractor and mooc; both
        // must still be unloaded.
        Sample.addItem(input, "imRequests", "IM1-2");

        Map<String, Object> output = Sample.solve(input);

        List<String> arcs = Sample.arcs(output);
        assertTrue(arcs.containsAll(List.of("Unload Freight At WH [IM1-1]", "Unload Freight At WH [IM1-2]")), arcs::toString);
        assertEquals(0.0, output.get("numberOfNotFinishedReqs"));
    }

    @Test
    void requestNoTractorCanCarryIsReportedUnfinished() throws Exception {
        Map<String, Object> input = Sample.read();
        // The import gets weight 50; it must be reported with status unfinished while the transfer
        // TR1-1 is still returned to depot.
        Sample.item(input, "imRequests").put("weight", 50.0);

        Map<String, Object> output = Sample.solve(input);

        Map unfinished = (Map) ((List) output.get("unFinishedReqs")).get(0);
        assertEquals("IM1-1", ((Map) unfinished.get("request")).get("orderItemId"));
        assertEquals("unfinished", unfinished.get("status"));
        assertTrue(Sample.arcs(output).contains("Return Cont To Depot [TR1-1]"));
    }
}
