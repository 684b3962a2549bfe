/*
 * Represents a tractor with a driver, capacity, depot, return depots, a busy schedule and a
 * current trailer, and keeps running totals of difficulty points. Travelling difficulty
 * accumulates as difficulty level times distance, optionally also times duration. compareTo orders
 * tractors by descending capacity, the same way Mooc does.
 */
package draridor.model.vehicle;

import java.util.ArrayList;

import draridor.model.location.Distance;
import draridor.model.location.Location;
import draridor.model.location.WareHouse;
import draridor.model.time.AvailableTime;
import draridor.model.time.DateTime;

public class Tractor implements Comparable<Tractor> {

    private String id;
    private String driverId;
    private double capacity;
    private Location depot;
    /**
     * Starts at 0 and is changed only by addDifficultRequestPoint.
     */
    private double currentDifficultRequestPoint;
    private double currentSalary;
    private double currentDifficultTravellingPoint;
    private ArrayList<Location> returnDepotList;
    private AvailableTime availableTime;
    private Mooc currentMooc;

    public Tractor(String id, String driverId, double capacity, Location depot, ArrayList<Location> returnDepotList, AvailableTime availableTime, Mooc currentMooc) {
        this.id = id;
        this.driverId = driverId;
        this.capacity = capacity;
        this.depot = depot;
        this.returnDepotList = returnDepotList;
        this.availableTime = availableTime;
        this.currentMooc = currentMooc;
        this.currentDifficultRequestPoint = 0;
        this.currentSalary = 0;
        this.currentDifficultTravellingPoint = 0;

    }

    public void addDifficultTravellingPoint(Distance distance) {
        // A difficulty level of 2 over a distance of 15 adds 30.
        currentDifficultTravellingPoint += distance.getDifficultLevel() * distance.getDistance();
    }

    public void addDifficultRequestPoint(WareHouse warehouse, int duration) {
        currentDifficultRequestPoint += 0;
    }

    public String getId() {
        return id;
    }


    public String getDriverId() {
        return driverId;
    }

    public Location getDepot() {
        return depot;
    }

    public double getCapacity() {
        return capacity;
    }

    public void addDifficultTravellingPoint(Distance distance, int duration) {
        // Duration multiplies in as well: level 2, distance 15 and duration 3 add 90.
        currentDifficultTravellingPoint += distance.getDifficultLevel() * distance.getDistance() * duration;
    }

    public AvailableTime getAvailableTime() {
        return availableTime;
    }

    /**
     * If the last busy interval ends before endTime, the tractor is ready at the next minute;
     * otherwise startTime is returned. With the last busy minute at 479 and endTime 600, the
     * result is 480. With only the sentinel present, the result is 0.
     */
    public int getFirstServeTime(int endTime) {
        int lastBusyTime = availableTime.getLastBusyTime();
        if (lastBusyTime < endTime) return lastBusyTime + 1;
        return DateTime.startTime;
    }

    public ArrayList<Location> getReturnDepotList() {
        return returnDepotList;
    }

    @Override
    public int compareTo(Tractor o) {
        // A larger capacity sorts first, and equal capacities give 0.
        if (this.getCapacity() > o.getCapacity()) return -1;
        if (this.getCapacity() < o.getCapacity()) return 1;
        return 0;
    }
}
