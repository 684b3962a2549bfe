/*
 * Reads solver settings from a parsed JSON-like map into fields: operation durations, the hourPrev
 * and hourPost offsets, constraint switches and optimisation switches. The constructor is the only
 * path from input. It also calls static setters on DateTime, so building a Parameter has effects
 * beyond this object. Every key it reads must be present with the right boxed type, or a cast
 * throws.
 */
package draridor.model.instance;

import java.util.Map;

import draridor.model.time.DateTime;

public class Parameter {
    private int hourPrev;
    private int hourPost;
    /**
     * The constructor never reads maximalTime, so it stays 0 until setMaximalTime is called.
     */
    private int maximalTime;

    // time
    private int cutMoocDuration;
    private int linkMoocDuration;
    private int unlinkEmptyContainerDuration;
    private int unlinkLadenContainerDuration;
    private int linkEmptyContainerDuration;
    private int linkLadenContainerDuration;

    // constraints
    private boolean constraintDeliveryTime;
    private boolean constraintWarehouseTractor;
    private boolean constraintWarehouseDriver;
    private boolean constraintWarehouseVendor;
    private boolean constraintWarehouseBreaktimes;
    private boolean constraintWarehouseHard;
    private boolean constraintDriverBalance;

    // optimisation options
    private boolean optDistance;
    private boolean optTime;
    private boolean optSalary;
    private boolean optSwap;
    private boolean optEmpty;
    private boolean optDepot;
    private boolean optTrailer;
    private boolean optContLift;

    // constructor
    public Parameter(Map<String, Object> json) throws Exception {
        // Each duration is read as a Double, cast to int, then divided by 60 with integer
        // division, so fractions drop twice: 150.0 becomes 150 and then 2, and any value under 60
        // becomes 0. A missing key gives null and a NullPointerException on unboxing. An Integer
        // value gives a ClassCastException, since the cast expects Double.
        this.cutMoocDuration = (int) ((double) json.get("cutMoocDuration")) / 60;
        this.linkMoocDuration = (int) ((double) json.get("linkMoocDuration")) / 60;
        this.unlinkEmptyContainerDuration = (int) ((double) json.get("unlinkEmptyContainerDuration")) / 60;
        // The input keys for the two laden durations are unlinkLoadedContainerDuration and
        // linkLoadedContainerDuration, not the field names.
        this.unlinkLadenContainerDuration = (int) ((double) json.get("unlinkLoadedContainerDuration")) / 60;
        this.linkEmptyContainerDuration = (int) ((double) json.get("linkEmptyContainerDuration")) / 60;
        this.linkLadenContainerDuration = (int) ((double) json.get("linkLoadedContainerDuration")) / 60;
        // Here the cast comes before the multiplication, so the fraction is dropped first: 1.5
        // becomes 1 and then 60, and 2.0 becomes 120.
        this.hourPrev = (int) ((double) json.get("hourPrev")) * 60;
        this.hourPost = (int) ((double) json.get("hourPost")) * 60;
        // Each flag is cast to Boolean and unboxed into a primitive field. A missing key throws
        // NullPointerException, and a non-Boolean value throws ClassCastException.
        this.constraintDeliveryTime = (Boolean) json.get("constraintDeliveryTime");
        this.constraintWarehouseTractor = (Boolean) json.get("constraintWarehouseTractor");
        this.constraintWarehouseDriver = (Boolean) json.get("constraintWarehouseDriver");
        this.constraintWarehouseVendor = (Boolean) json.get("constraintWarehouseVendor");
        this.constraintWarehouseBreaktimes = (Boolean) json.get("constraintWarehouseBreaktimes");
        this.constraintWarehouseHard = (Boolean) json.get("constraintWarehouseHard");
        this.constraintDriverBalance = (Boolean) json.get("constraintDriverBalance");

        // The optimisation switches follow the same rule: each key is required, must hold a
        // Boolean and is unboxed.
        this.optDistance = (Boolean) json.get("optDistance");
        this.optTime = (Boolean) json.get("optTime");
        this.optSalary = (Boolean) json.get("optSalary");
        this.optSwap = (Boolean) json.get("optSwap");
        this.optEmpty = (Boolean) json.get("optEmpty");
        this.optDepot = (Boolean) json.get("optDepot");

        // Runs on every construction and resets DateTime's start to a fixed value, so the start
        // date never comes from the JSON.
        DateTime.setStartDate("2021-01-01 00:00:00");
        // vehicleTimeEnd is optional. When it is absent, DateTime keeps whatever end date it
        // already holds, possibly one left by an earlier Parameter.
        if (json.get("vehicleTimeEnd") != null) {
            // A non-String value here throws ClassCastException before DateTime is touched.
            DateTime.setEndDate((String) json.get("vehicleTimeEnd"));
        }

        // Both keys are required. A missing one throws after DateTime has already been changed, so
        // a failed construction can still leave new dates behind.
        this.optContLift = (Boolean) json.get("optContLift");
        this.optTrailer = (Boolean) json.get("optTrailer");
    }

    // get_set

    public int getHourPrev() {
        // Holds the constructor's result, the truncated input times 60, or whatever setHourPrev
        // last stored.
        return hourPrev;
    }

    /**
     * Setters store values as given, with no division or multiplication by 60, so callers must
     * pass numbers that are already converted.
     */
    public void setHourPrev(int hourPrev) {
        this.hourPrev = hourPrev;
    }

    public int getHourPost() {
        return hourPost;
    }

    public void setHourPost(int hourPost) {
        this.hourPost = hourPost;
    }

    public int getMaximalTime() {
        return maximalTime;
    }

    public void setMaximalTime(int maximalTime) {
        this.maximalTime = maximalTime;
    }

    public int getCutMoocDuration() {
        return cutMoocDuration;
    }

    public void setCutMoocDuration(int cutMoocDuration) {
        this.cutMoocDuration = cutMoocDuration;
    }

    public int getLinkMoocDuration() {
        return linkMoocDuration;
    }

    public void setLinkMoocDuration(int linkMoocDuration) {
        this.linkMoocDuration = linkMoocDuration;
    }

    public int getUnlinkEmptyContainerDuration() {
        return unlinkEmptyContainerDuration;
    }

    public void setUnlinkEmptyContainerDuration(int unlinkEmptyContainerDuration) {
        this.unlinkEmptyContainerDuration = unlinkEmptyContainerDuration;
    }

    public int getUnlinkLadenContainerDuration() {
        return unlinkLadenContainerDuration;
    }

    public void setUnlinkLadenContainerDuration(int unlinkLadenContainerDuration) {
        this.unlinkLadenContainerDuration = unlinkLadenContainerDuration;
    }

    public int getLinkEmptyContainerDuration() {
        return linkEmptyContainerDuration;
    }

    public void setLinkEmptyContainerDuration(int linkEmptyContainerDuration) {
        this.linkEmptyContainerDuration = linkEmptyContainerDuration;
    }

    public int getLinkLadenContainerDuration() {
        return linkLadenContainerDuration;
    }

    public void setLinkLadenContainerDuration(int linkLadenContainerDuration) {
        this.linkLadenContainerDuration = linkLadenContainerDuration;
    }

    public boolean isConstraintDeliveryTime() {
        return constraintDeliveryTime;
    }

    public void setConstraintDeliveryTime(boolean constraintDeliveryTime) {
        this.constraintDeliveryTime = constraintDeliveryTime;
    }

    public boolean isConstraintWarehouseTractor() {
        return constraintWarehouseTractor;
    }

    public void setConstraintWarehouseTractor(boolean constraintWarehouseTractor) {
        this.constraintWarehouseTractor = constraintWarehouseTractor;
    }

    public boolean isConstraintWarehouseDriver() {
        return constraintWarehouseDriver;
    }

    public void setConstraintWarehouseDriver(boolean constraintWarehouseDriver) {
        this.constraintWarehouseDriver = constraintWarehouseDriver;
    }

    public boolean isConstraintWarehouseVendor() {
        return constraintWarehouseVendor;
    }

    public void setConstraintWarehouseVendor(boolean constraintWarehouseVendor) {
        this.constraintWarehouseVendor = constraintWarehouseVendor;
    }

    public boolean isConstraintWarehouseBreaktimes() {
        return constraintWarehouseBreaktimes;
    }

    public void setConstraintWarehouseBreaktimes(boolean constraintWarehouseBreaktimes) {
        this.constraintWarehouseBreaktimes = constraintWarehouseBreaktimes;
    }

    public boolean isConstraintWarehouseHard() {
        return constraintWarehouseHard;
    }

    public void setConstraintWarehouseHard(boolean constraintWarehouseHard) {
        this.constraintWarehouseHard = constraintWarehouseHard;
    }

    public boolean isConstraintDriverBalance() {
        return constraintDriverBalance;
    }

    public void setConstraintDriverBalance(boolean constraintDriverBalance) {
        this.constraintDriverBalance = constraintDriverBalance;
    }

    public boolean isOptDistance() {
        return optDistance;
    }

    public void setOptDistance(boolean optDistance) {
        this.optDistance = optDistance;
    }

    public boolean isOptTime() {
        return optTime;
    }

    public void setOptTime(boolean optTime) {
        this.optTime = optTime;
    }

    public boolean isOptSalary() {
        return optSalary;
    }

    public void setOptSalary(boolean optSalary) {
        this.optSalary = optSalary;
    }

    public boolean isOptSwap() {
        return optSwap;
    }

    public void setOptSwap(boolean optSwap) {
        this.optSwap = optSwap;
    }

    public boolean isOptEmpty() {
        return optEmpty;
    }

    public void setOptEmpty(boolean optEmpty) {
        this.optEmpty = optEmpty;
    }

    public boolean isOptDepot() {
        return optDepot;
    }

    public void setOptDepot(boolean optDepot) {
        this.optDepot = optDepot;
    }

}
