/*
 * Represents a trailer with a capacity, a category, a home depot, return depots and a busy
 * schedule. How many containers of a given type it carries is delegated to its MoocCategory.
 * setCurState records the current number of busy intervals, so ckAvailable can later tell whether
 * that number has changed. compareTo sorts trailers by descending capacity.
 */
package draridor.model.vehicle;

import java.util.ArrayList;

import draridor.model.location.Location;
import draridor.model.time.AvailableTime;
import draridor.model.utility.PairII;

public class Mooc implements Comparable<Mooc>{
    private String id;
    private double capacity;
    private MoocCategory moocCategory;
    private Location depot;
    private ArrayList<Location> returnDepotList;
    private AvailableTime availableTime;
    /**
     * Set only by setCurState, and 0 until then.
     */
    private int originalNumOfBusyTimes;


    public Mooc(String id, double capacity, MoocCategory moocCategory, Location depot , ArrayList<Location> returnDepotList , AvailableTime availableTime) {
        this.id = id ;
        this.capacity = capacity;
        this.moocCategory = moocCategory;
        this.depot = depot;
        this.returnDepotList = returnDepotList;
        this.availableTime = availableTime;
    }


    public String getId() {
        return id;
    }

    public int getContQuantity(Container container) {
        return this.moocCategory.getContQuantity(container);
    }
    public ArrayList<Location> getReturnDepotList() {
        return returnDepotList;
    }
    public double getCapacity() {
        return capacity;
    }

    public AvailableTime getAvailableTime() {
        return availableTime;
    }

    public void removeBusyIntervals(PairII interval) {
        // Succeeds only when an interval with exactly these bounds exists in the schedule.
        availableTime.removeBusyTime(interval.first, interval.second);
    }

    public void setCurState() {
        this.originalNumOfBusyTimes = availableTime.getNumberOfIntervals();
    }
    public boolean ckAvailable() {
        // Only the interval counts are compared, so one interval added and another removed still
        // reports true.
        if (this.availableTime.getNumberOfIntervals() == this.originalNumOfBusyTimes)
            return true;
        return false;
    }

    public Location getDepot() {
        return depot;
    }

    @Override
    public int compareTo(Mooc o) {
        // A larger capacity sorts first: 30 comes before 20, and equal capacities give 0.
        if (this.getCapacity() > o.getCapacity()) return -1;
        if (this.getCapacity() < o.getCapacity()) return 1;
        return 0;
    }
}
