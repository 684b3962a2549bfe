/*
 * Holds one problem instance: public maps from string keys to locations, warehouses, distances,
 * requests, tractors, drivers, mooc categories and moocs, plus the Parameter settings. Callers
 * fill it through the setters or the public fields. The tractor and mooc setters also rebuild
 * sorted lists, so those two maps must go in through the setters for the lists to match. Location
 * reads travel data back through getDistance, which looks up directed entries in distanceMap.
 * Every map stays null until something sets it.
 */
package draridor.model.instance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import draridor.model.location.Distance;
import draridor.model.location.Location;
import draridor.model.location.WareHouse;
import draridor.model.request.Request;
import draridor.model.vehicle.Mooc;
import draridor.model.vehicle.MoocCategory;
import draridor.model.vehicle.Tractor;

public class Instance {

    public Map<String, Location> moocDepotMap;
    public Map<String, Location> contDepotMap;
    public Map<String, Location> tracDepotMap;
    public Map<String, WareHouse> wareHouseMap;
    public Map<String, Location> portMap;
    public Map<String, Distance> distanceMap;

    // request
    public Map<String, Request> requestMap;

    public Map<String, Tractor> tractorMap;
    /**
     * Maps to Tractor objects, like tractorMap, but setDriverMap does not touch priorityTractor.
     */
    public Map<String, Tractor> driverMap;
    public Map<String, MoocCategory> moocCategoryMap;
    public Map<String, Mooc> moocMap;

    public Parameter parameter;

    public Preprocessor preprocessor;

    // Sorted copies of the tractor and mooc maps
    public ArrayList<Tractor> priorityTractor = new ArrayList<>();
    /**
     * Filled only by setMoocMap, in Mooc's natural order. Like priorityTractor, it is a snapshot
     * and does not follow later changes to moocMap.
     */
    public ArrayList<Mooc> priorityMooc = new ArrayList<>();

    public boolean isDebug = false;

    /**
     * Leaves every map, parameter and preprocessor null; only the two priority lists and isDebug
     * start initialised, so the setters must run before lookups such as getDistance.
     */
    public Instance() {

    }

    /**
     * Looks up the directed pair under the key "uCode|vCode", as ConvertInput fills it, so u to v
     * and v to u are separate entries. A missing pair is logged and null is returned.
     * Location.getTravelTime and getDistance dereference that result without a check.
     */
    public Distance getDistance(Location u, Location v) {
        Distance distance = distanceMap.get(u.getCode() + "|" + v.getCode());
        if (distance == null) {
            System.out.printf("Error: lack of distance input from " + u.getId() + " to " + v.getId());
        }
        return distance;
    }

    public Map<String, Location> getMoocDepotMap() {
        return moocDepotMap;
    }

    public void setMoocDepotMap(Map<String, Location> moocDepotMap) {
        this.moocDepotMap = moocDepotMap;
    }

    public Map<String, Location> getContDepotMap() {
        return contDepotMap;
    }

    public void setContDepotMap(Map<String, Location> contDepotMap) {
        this.contDepotMap = contDepotMap;
    }

    public Map<String, Location> getTracDepotMap() {
        return tracDepotMap;
    }

    public void setTracDepotMap(Map<String, Location> tracDepotMap) {
        this.tracDepotMap = tracDepotMap;
    }

    public Map<String, WareHouse> getWareHouseMap() {
        return wareHouseMap;
    }

    public void setWareHouseMap(Map<String, WareHouse> wareHouseMap) {
        this.wareHouseMap = wareHouseMap;
    }

    public Map<String, Location> getPortMap() {
        return portMap;
    }

    public void setPortMap(Map<String, Location> portMap) {
        this.portMap = portMap;
    }

    public Map<String, Distance> getDistanceMap() {
        return distanceMap;
    }

    public void setDistanceMap(Map<String, Distance> distanceMap) {
        this.distanceMap = distanceMap;
    }

    public Map<String, Request> getRequestMap() {
        return requestMap;
    }

    public void setRequestMap(Map<String, Request> requestMap) {
        this.requestMap = requestMap;
    }

    public Map<String, Tractor> getTractorMap() {
        return tractorMap;
    }

    public void setTractorMap(Map<String, Tractor> tractorMap) {
        this.tractorMap = tractorMap;
        // Clearing first stops a repeated call from mixing tractors of an earlier map into the
        // list. A null map throws at values() below, after tractorMap has already been replaced.
        this.priorityTractor.clear();
        for (Tractor truck : tractorMap.values()) {
            priorityTractor.add(truck);
        }
        // Uses Tractor's natural ordering, so the list order depends on Tractor's compareTo.
        // Writing tractorMap directly skips this rebuild.
        Collections.sort(priorityTractor);
    }

    public Map<String, Mooc> getMoocMap() {
        return moocMap;
    }

    public Map<String, Tractor> getDriverMap() {
        return driverMap;
    }

    public void setDriverMap(Map<String, Tractor> driverMap) {
        this.driverMap = driverMap;
    }

    public void setMoocMap(Map<String, Mooc> moocMap) {
        this.moocMap = moocMap;
        // Same rebuild as setTractorMap: clear, copy the values, then sort by Mooc's natural
        // ordering.
        this.priorityMooc.clear();
        for (Mooc moc : moocMap.values()) {
            priorityMooc.add(moc);
        }
        Collections.sort(priorityMooc);
    }

    public Parameter getParameter() {
        return parameter;
    }

    public Map<String, MoocCategory> getMoocCategoryMap() {
        return moocCategoryMap;
    }

    public void setMoocCategoryMap(Map<String, MoocCategory> moocCategoryMap) {
        this.moocCategoryMap = moocCategoryMap;
    }

    public void setParameter(Parameter parameter) {
        this.parameter = parameter;
    }

}
