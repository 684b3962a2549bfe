/*
 * Builds an import or export order item from a parsed key-value map, resolving port, depot and
 * warehouse codes through the Instance maps. It keeps separate windows and processing times for
 * the depot, warehouse and port, which ProcessedRequest reads to set leg windows, locations and
 * durations. Where the map may use either a pickup or load key or a delivery or unload key, the
 * constructor tries the first and then the second.
 */
package draridor.model.request;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

import draridor.model.instance.Instance;
import draridor.model.location.Location;
import draridor.model.location.WareHouse;
import draridor.model.time.DateTime;
import draridor.model.vehicle.Container;

public class RequestImExport extends Request {

    // depot data
    public int earlyTimeAtDepot;
    public int lateTimeAtDepot;
    /**
     * Every depot listed for the container. Empty-container legs may start or end at any of them.
     */
    public ArrayList<Location> depotList;


    // warehouse data
    public int earlyTimeAtWareHouse;
    public int lateTimeAtWareHouse;
    public int processTimeAtWareHouse;
    public WareHouse wareHouse;

    // port data
    public int earlyTimeAtPort;
    public int lateTimeAtPort;
    public int processTimeAtPort;
    public Location port;


    /**
     * Entries are read as fixed types. A missing or wrongly typed required entry, such as weight,
     * a duration, depotContainerCode or the warehouse list, fails on unboxing or casting with an
     * exception.
     */
    public RequestImExport(String type, String orderCode, Map map, Instance instance) throws ParseException {
        this.type = type;
        this.orderCode = orderCode;
        this.orderItemId = (String) map.get("orderItemID");
        this.demand = (double) map.get("weight");

        // port data
        Object time = map.get("loadDuration");
        if (time == null) time = map.get("unloadDuration");
        // The cast to int happens before the division, so the result is truncated: 150.0 gives 150
        // / 60 = 2.
        this.processTimeAtPort = (int) ((double)(time)) / 60;
        this.port = instance.getPortMap().get(map.get("portCode"));


        time = DateTime.convertDateToTime((String) map.get("earlyDateTimePickupAtPort"));
        DateTime.convertDateToTimeCkDate((String) map.get("earlyDateTimePickupAtPort"));
        if (time == null) time = DateTime.convertDateToTime((String) map.get("earlyDateTimeUnloadAtPort"));
        // Without either date the window opens at 0. The matching late bound below defaults to
        // DateTime.endTime, leaving the window open.
        if (time == null) time = 0;
        this.earlyTimeAtPort = (int) time;

        time = DateTime.convertDateToTime((String) map.get("lateDateTimePickupAtPort"));
        DateTime.convertDateToTimeCkDate((String) map.get("lateDateTimePickupAtPort"));
        if (time == null) time = DateTime.convertDateToTime((String) map.get("lateDateTimeUnloadAtPort"));
        if (time == null) time = DateTime.endTime;
        this.lateTimeAtPort = (int) time;

        // depot data
        time = DateTime.convertDateToTime((String) map.get("earlyDateTimePickupAtDepot"));
        DateTime.convertDateToTimeCkDate((String) map.get("earlyDateTimePickupAtDepot"));
        if (time == null) time = DateTime.convertDateToTime((String) map.get("earlyDateTimeDeliveryAtDepot"));
        if (time == null) time = 0;
        this.earlyTimeAtDepot = (int) time;

        time = DateTime.convertDateToTime((String) map.get("lateDateTimePickupAtDepot"));
        DateTime.convertDateToTimeCkDate((String) map.get("lateDateTimePickupAtDepot"));
        if (time == null) time = DateTime.convertDateToTime((String) map.get("lateDateTimeDeliveryAtDepot"));
        if (time == null) time = DateTime.endTime;
        this.lateTimeAtDepot = (int) time;

        this.depotList = new ArrayList<>();
        ArrayList<String> depotCodeList = new ArrayList<>();

        // depotContainerCode may hold either a single code or a list of codes.
        if (map.get("depotContainerCode").getClass().equals(String.class))
            depotCodeList.add((String) map.get("depotContainerCode"));
        else
            depotCodeList.addAll((ArrayList<String>) map.get("depotContainerCode"));

        for (var depotCode : depotCodeList)
            this.depotList.add(instance.getContDepotMap().get(depotCode));

        // warehouse data
        ArrayList<Map>  warehouseDataList = (ArrayList<Map>) map.get("pickupWarehouses");
        if (warehouseDataList == null) warehouseDataList = (ArrayList<Map>) map.get("deliveryWarehouses");
        // Only the first warehouse entry is used, and an empty list throws here.
        Map warehouseData = warehouseDataList.get(0);

        this.wareHouse = instance.getWareHouseMap().get(warehouseData.get("wareHouseCode"));

        time = warehouseData.get("loadDuration");
        if (time == null) time = warehouseData.get("unloadDuration");
        // Same truncating conversion as the port duration.
        this.processTimeAtWareHouse = (int) ((double)(time)) / 60;

        time = DateTime.convertDateToTime((String) warehouseData.get("earlyDateTimeLoadAtWarehouse"));
        DateTime.convertDateToTimeCkDate((String) warehouseData.get("earlyDateTimeLoadAtWarehouse"));
        if (time == null) time = DateTime.convertDateToTime((String) warehouseData.get("earlyDateTimeUnloadAtWarehouse"));
        if (time == null) time = 0;
        this.earlyTimeAtWareHouse = (int) time;

        time = DateTime.convertDateToTime((String) warehouseData.get("lateDateTimeLoadAtWarehouse"));
        DateTime.convertDateToTimeCkDate((String) warehouseData.get("lateDateTimeLoadAtWarehouse"));
        if (time == null) time = DateTime.convertDateToTime((String) warehouseData.get("lateDateTimeUnloadAtWarehouse"));
        if (time == null) time = DateTime.endTime;
        this.lateTimeAtWareHouse = (int) time;


        String containerCategory = (String) map.get("containerCategory");
        String containerCode = (String) map.get("containerID");
        String shipCompanyCode = (String) map.get("shipCompanyCode");

        // The container receives the depot list built above.
        this.container = new Container(containerCode, containerCategory, shipCompanyCode, depotList);
    }

    @Override
    public String getOrderItemId() {
        return super.getOrderItemId();
    }
}
