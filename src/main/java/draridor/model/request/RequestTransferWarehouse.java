/*
 * Builds a warehouse-to-warehouse transfer request from a raw field map. Durations are converted
 * to minutes, date strings become minute offsets through DateTime, and depot and warehouse codes
 * are resolved to Location objects through the Instance lookup maps. Missing early bounds default
 * to 0 and missing late bounds to DateTime.endTime, so DateTime's start and end dates must be set
 * before construction. Every date string also passes through convertDateToTimeCkDate, which widens
 * the date range shared in DateTime. The container requirement is built last, from the depot list
 * parsed earlier.
 */
package draridor.model.request;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

import draridor.model.instance.Instance;
import draridor.model.location.Location;
import draridor.model.time.DateTime;
import draridor.model.vehicle.Container;

public class RequestTransferWarehouse extends Request {
    public ArrayList<Location> depotList, returnDepotList;
    public int earlyTimeAtDeparture, lateTimeAtDepartTure, processTimeAtDepartureWareHouse;
    public Location departureWareHouse;
    public int earlyTimeAtDestination, lateTimeAtDestination, processTimeAtDestinationWareHouse;
    public Location destinationWareHouse;

    public RequestTransferWarehouse(String type, String orderCode, Map req, Instance instance) throws ParseException {
        this.type = type;
        this.orderCode = orderCode;
        this.orderItemId = (String)req.get("itemOrderID");
        // Must be a Double in the map, or the cast fails. A missing weight fails on unboxing.
        this.demand = (Double)req.get("weight");

        // The value is truncated to int before the integer division by 60, so 150.9 becomes 150 /
        // 60 = 2. The map value must be a Double, or the cast or unboxing fails.
        this.processTimeAtDepartureWareHouse = (int) ((double)req.get("loadDuration"))/60;
        this.processTimeAtDestinationWareHouse = (int) ((double)req.get("unloadDuration"))/60;
        // time window at departure warehouse
        Integer time  = DateTime.convertDateToTime((String) req.get("earlyDateTimeLoad"));
        // The result is discarded; the call only extends DateTime.minDate and maxDate with this
        // date.
        DateTime.convertDateToTimeCkDate((String) req.get("earlyDateTimeLoad"));
        if (time == null) time = 0;
        earlyTimeAtDeparture = time;
        time = DateTime.convertDateToTime((String) req.get("lateDateTimeLoad"));
        DateTime.convertDateToTimeCkDate((String) req.get("lateDateTimeLoad"));
        // A missing late bound opens the window to the end of the planning horizon.
        if (time == null) time = DateTime.endTime;
        lateTimeAtDepartTure = time;
        // time window at destination warehouse
        time = DateTime.convertDateToTime((String) req.get("earlyDateTimeUnload"));
        DateTime.convertDateToTimeCkDate((String) req.get("earlyDateTimeUnload"));
        if (time == null) time = 0;
        earlyTimeAtDestination = time;
        time = DateTime.convertDateToTime((String) req.get("lateDateTimeUnload"));
        DateTime.convertDateToTimeCkDate((String) req.get("lateDateTimeUnload"));
        if (time == null) time = DateTime.endTime;
        lateTimeAtDestination = time;

        // parse depot list for the request
        this.depotList = new ArrayList<>();
        ArrayList<String> depotCodeList = new ArrayList<>();
        // The field may hold one code as a String or several codes as a list, and both forms are
        // normalised into depotCodeList.
        if (req.get("depotContainerCode") != null) {
            if (req.get("depotContainerCode").getClass().equals(String.class)) {
                depotCodeList.add((String) req.get("depotContainerCode"));
            } else {
                // Any non-String value is cast unchecked to ArrayList, so another List type fails
                // here with ClassCastException.
                depotCodeList.addAll((ArrayList<String>)req.get("depotContainerCode"));
            }
            for(String depotCode: depotCodeList) {
                // The lookup result is added unchecked, so an unknown code adds a null entry.
                depotList.add(instance.getContDepotMap().get(depotCode));
            }
        }

        // parse return depot list for the request
        this.returnDepotList = new ArrayList<>();
        if (req.get("returnDepotContainerCode") != null) {
            // Reset so that the codes from depotContainerCode are not carried into the return
            // list.
            depotCodeList = new ArrayList<>();
            if (req.get("returnDepotContainerCode").getClass().equals(String.class)) {
                depotCodeList.add((String) req.get("returnDepotContainerCode"));
            } else {
                depotCodeList.addAll((ArrayList<String>)req.get("returnDepotContainerCode"));
            }
            for(String depotCode: depotCodeList) {
                returnDepotList.add(instance.getContDepotMap().get(depotCode));
            }
        }

        // get load and unload warehouse
        this.departureWareHouse = instance.getWareHouseMap().get(req.get("fromWarehouseCode"));
        this.destinationWareHouse = instance.getWareHouseMap().get(req.get("toWarehouseCode"));
        // get container requirement
        String containerCategory = (String) req.get("containerCategory");
        String containerCode = (String) req.get("containerID");
        String shipCompanyCode = (String) req.get("shipCompanyCode");
        // The container holds the same depotList object, so later changes to the list are seen
        // through both.
        this.container = new Container(containerCode, containerCategory, shipCompanyCode, depotList);

    }

}
