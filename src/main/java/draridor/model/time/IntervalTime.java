package draridor.model.time;

/**
 * A busy interval with both ends inclusive, ordered by start, then by end.
 */
public class IntervalTime implements Comparable<IntervalTime> {

    private int start;
    private int end;

    public IntervalTime(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * True when [start, end) shares at least one time with this interval: end is the moment of
     * leaving, so an interval that begins at end does not conflict.
     */
    public boolean conflict(int start, int end) {
        return start <= this.end && this.start < end;
    }

    @Override
    public int compareTo(IntervalTime o) {
        if (this.start != o.start)
            return Integer.compare(this.start, o.start);
        return Integer.compare(this.end, o.end);
    }
}
