/*
 * Builds an Instance from the parsed sample map with ConvertInput and checks travel times between
 * warehouses and the tractors each warehouse allows.
 */
package draridor.input;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import draridor.Sample;
import draridor.model.instance.Instance;
import draridor.model.location.WareHouse;

class ConvertInputTest {

    @Test
    void travelTimeIsRoundedUpToMinutesBetweenLocationsWhoseIdsDifferFromCodes() throws Exception {
        Instance instance = new ConvertInput(Sample.read()).getInstance();
        WareHouse wh2 = instance.getWareHouseMap().get("WH2");
        WareHouse wh3 = instance.getWareHouseMap().get("WH3");

        // Travel time depends on direction: 22 minutes from WH3 to WH2 but 20 back.
        assertEquals(22, wh3.getTravelTime(wh2, instance));
        assertEquals(20, wh2.getTravelTime(wh3, instance));
    }

    @Test
    void warehouseAllowsTheTractorsOfItsDriverAndVehicleLists() throws Exception {
        Map<String, Object> input = Sample.read();
        ((Map) ((List) input.get("warehouses")).get(1)).put("drivers", new ArrayList<>(List.of("DR2")));

        Map<String, WareHouse> warehouses = new ConvertInput(input).getInstance().getWareHouseMap();

        // With WH2's driver list cut to DR2, WH2 allows only T2, while WH1 keeps both tractors and
        // WH3 keeps only T1.
        assertEquals(Set.of("T1", "T2"), warehouses.get("WH1").allowedTractorMap.keySet());
        assertEquals(Set.of("T2"), warehouses.get("WH2").allowedTractorMap.keySet());
        assertEquals(Set.of("T1"), warehouses.get("WH3").allowedTractorMap.keySet());
    }
}
