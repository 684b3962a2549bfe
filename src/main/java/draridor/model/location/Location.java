/*
 * Represents a place with an id, a lookup code, two handling durations and an AvailableTime
 * schedule. Travel time and distance come from the Instance's directed distance table keyed by
 * code, with a zero shortcut when both ends share an id. The two nearest-location searches build
 * on getTravelTime.
 */
package draridor.model.location;

import java.util.ArrayList;

import draridor.model.instance.Instance;
import draridor.model.time.AvailableTime;

public class Location {

    public String id;
    public String code;
    public int takingObjectDuration;
    public int returningObjectDuration;
    public AvailableTime availableTime;

    public Location(String id, String code, int takingObjectDuration, int returningObjectDuration, AvailableTime availableTime) {
        this.id = id;
        this.code = code;
        this.takingObjectDuration = takingObjectDuration;
        this.returningObjectDuration = returningObjectDuration;
        this.availableTime = availableTime;
    }

    public int getTravelTime(Location des, Instance ins) {
        // Equality is tested on id, but the table is keyed by code, so two Locations with the same
        // id never reach the table.
        if (des.getId().equals(this.id))
            return 0;
        return ins.getDistance(this, des).getTravelTime();
    }

    public double getDistance(Location des, Instance ins) {
        if (des.getId().equals(this.id))
            return 0;
        return ins.getDistance(this, des).getDistance();
    }

    public Location getMinTimeLocEnd(Instance ins, ArrayList<Location> lstEnd) {
        // Scans lstEnd for the smallest travel time from this location. The strict comparison
        // keeps the first of tied entries, e.g. times 5, 3, 3 pick the second. An empty list
        // throws at get(0).
        Location res = lstEnd.get(0);
        int minTime = this.getTravelTime(res, ins);
        for (Location loc : lstEnd) {
            if (minTime > this.getTravelTime(loc, ins)) {
                minTime = this.getTravelTime(loc, ins);
                res = loc;
            }
        }
        return res;
    }

    public Location getMinTimeLocStart(Instance ins, ArrayList<Location> lstStart) {
        Location res = lstStart.get(0);
        // Same search in the other direction: it measures travel from each candidate to this
        // location.
        int minTime = res.getTravelTime(this, ins);
        for (Location loc : lstStart) {
            if (minTime > loc.getTravelTime(this, ins)) {
                minTime = loc.getTravelTime(this, ins);
                res = loc;
            }
        }
        return res;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int findServedTime(int u, int v) {
        return availableTime.getFirstFree(u, v);
    }

}
