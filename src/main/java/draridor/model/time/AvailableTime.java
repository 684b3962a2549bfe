/*
 * Tracks a resource's busy periods as a sorted set of inclusive minute intervals, and any minute
 * not covered counts as free. A sentinel interval ending at -1 keeps all negative time busy and
 * keeps the set non-empty. Daily opening hours and breaks are expanded into one interval per day
 * up to DateTime.endTime. Queries probe the set with floor, ceiling and higher lookups. Intervals
 * may overlap until update() merges them.
 */
package draridor.model.time;

import java.text.ParseException;
import java.util.TreeSet;

public class AvailableTime {

    /**
     * Used as the far end of the sentinel and of the probe intervals passed to floor and higher.
     */
    public static final int oo = (int)1e8;
    /**
     * Passed as the state to setStateByHour: false means the given hours are open, so the time
     * outside them becomes busy.
     */
    public static final boolean free = false;
    private TreeSet<IntervalTime> busyTimeList;

    public AvailableTime() {
        busyTimeList = new TreeSet<IntervalTime>();
        busyTimeList.add(new IntervalTime(-oo, -1));
    }

    /**
     * For example, opening at 06:00 and closing at 18:00 marks 18:00 to 05:59 of the next day
     * busy, for every day.
     */
    public AvailableTime(String openHourString, String closeHourString) throws ParseException {
        this();
        int openTime = DateTime.convertDateToTime(openHourString);
        int closeTime = DateTime.convertDateToTime(closeHourString);
        this.setStateByHour(openTime, closeTime, free);
    }

    public void setBreakTime(String startHourString, String endHourString) throws ParseException {
        int startTime = DateTime.convertDateToTime(startHourString);
        int endTime = DateTime.convertDateToTime(endHourString);
        this.setStateByHour(startTime, endTime, !free);
    }

    // Repeats the daily interval up to endTime: busy inside it when state is true, busy outside it otherwise
    // The minute that ends a busy span is free again: open at 06:00 is free from 06:00.
    public void setStateByHour(int openHour, int closeHour, boolean state) {
        // Both values are reduced modulo one day, then open is shifted to lie within the day
        // before close. Open 22:00 (1320) and close 06:00 (360) give open -120 and close 360.
        openHour %= DateTime.timePerDay;
        closeHour %= DateTime.timePerDay;
        while (openHour >= closeHour) {
            openHour -= DateTime.timePerDay;
        }
        while (openHour + DateTime.timePerDay < closeHour) {
            openHour += DateTime.timePerDay;
        }
        // Steps back whole days until close is at or before startTime, so that the loop below
        // begins before the horizon and covers its first day. Close 360 with startTime 0 becomes
        // -1080, and open becomes -1560.
        while (closeHour > DateTime.startTime) {
            closeHour -= DateTime.timePerDay;
            openHour -= DateTime.timePerDay;
        }

        // Adds one interval per day until open passes endTime. In the closed branch, the busy span
        // runs from close to one minute before the next day's opening.
        while (openHour < DateTime.endTime) {
            if (state) {
                busyTimeList.add(new IntervalTime(openHour, closeHour - 1));
                openHour += DateTime.timePerDay;
                closeHour += DateTime.timePerDay;
            } else {
                openHour += DateTime.timePerDay;
                busyTimeList.add(new IntervalTime(closeHour, openHour - 1));
                closeHour += DateTime.timePerDay;
            }
        }
    }

    public void setBusyTime(int start, int end) {
        busyTimeList.add(new IntervalTime(start, end));
    }

    /**
     * Removes only an interval with exactly these bounds. With no match, null is passed to
     * TreeSet.remove, which throws NullPointerException.
     */
    public void removeBusyTime(int start, int end) {
        IntervalTime intervalTime = null;
        for (IntervalTime period : this.busyTimeList) {
            if (period.getStart() == start && period.getEnd() == end) {
                intervalTime = period;
            }
        }
        this.busyTimeList.remove(intervalTime);
    }

    /**
     * Takes the interval just at or below the probe (time, oo) in the set's order, and reports
     * free when that interval ends before time.
     */
    public boolean isFree(int time) {
        IntervalTime intervalTime = busyTimeList.floor(new IntervalTime(time, oo));
        return intervalTime == null ? true : (intervalTime.getEnd() < time);
    }

    /**
     * Checks the neighbours on both sides of the probe interval in the set's order for a conflict
     * with [start, end].
     */
    public boolean isFree(int start, int end) {
        IntervalTime freeTime = new IntervalTime(start, end);
        IntervalTime busyTime = busyTimeList.floor(freeTime);
        if (busyTime != null && busyTime.conflict(start, end)) {
            return false;
        }
        busyTime = busyTimeList.ceiling(freeTime);
        if (busyTime != null && busyTime.conflict(start, end)) {
            return false;
        }
        return true;
    }

    public void setBusyTime(String start, String end) throws ParseException {
        int startTime = DateTime.convertDateToTime(start);
        int endTime = DateTime.convertDateToTime(end);
        setBusyTime(startTime, endTime);
    }

    public void setBusyTime(String start, String end, int hourPrev, int hourPost) throws ParseException {
        int startTime = DateTime.convertDateToTime(start) - hourPrev;
        int endTime = DateTime.convertDateToTime(end) + hourPost;
        setBusyTime(startTime, endTime);
    }

    /**
     * Returns start if it is free, and otherwise retries from the minute after the covering
     * interval ends. With busy [10,20], a query (15,30) retries (21,30) and returns 21 if 21 is
     * free. Returns -1 when the window is exhausted.
     */
    public int getFirstFree(int start, int end) {
        if (start > end) return -1;
        IntervalTime busyTime = busyTimeList.floor(new IntervalTime(start, oo));
        if (busyTime == null || busyTime.getEnd() < start) {
            return start;
        }
        if (busyTime.getEnd() >= end) return -1;
        return getFirstFree(busyTime.getEnd() + 1, end);
    }

    /**
     * Returns the start of the first interval ordered after the probe (start, oo), or -1 when
     * there is none.
     */
    public int getFirstBusyTime(int start) {
        IntervalTime busyTime = busyTimeList.higher(new IntervalTime(start, oo));
        if (busyTime == null) return -1;
        return busyTime.getStart();
    }

    /**
     * Returns the end of the last interval in the set's order. The sentinel keeps last() from
     * failing on an empty schedule.
     */
    public int getLastBusyTime() {
        return busyTimeList.last().getEnd();
    }

    public int getNumberOfIntervals() {
        return busyTimeList.size();
    }

    /**
     * Merges overlapping or touching intervals in order, so [0,5] and [6,9] become [0,9] because 5
     * + 1 >= 6. The first interval of each run is extended in place with setEnd. The first pass
     * compares that interval with itself.
     */
    public void update() {
        if (busyTimeList.isEmpty()) return;
        TreeSet<IntervalTime> treeSet = new TreeSet<>();
        IntervalTime currentIntervalTime = busyTimeList.first();
        for(IntervalTime intervalTime: busyTimeList) {
            if (currentIntervalTime.getEnd() + 1 >= intervalTime.getStart()) {
                currentIntervalTime.setEnd(Math.max(currentIntervalTime.getEnd(), intervalTime.getEnd()));
            } else {
                treeSet.add(currentIntervalTime);
                currentIntervalTime = intervalTime;
            }
        }
        treeSet.add(currentIntervalTime);
        busyTimeList = treeSet;
    }

    /**
     * Returns the live set, which is replaced by a new set object on each update().
     */
    public TreeSet<IntervalTime> getBusyTimeList() {
        return busyTimeList;
    }
}
