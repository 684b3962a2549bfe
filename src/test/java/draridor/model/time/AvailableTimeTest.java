/*
 * Exercises AvailableTime on plain busy intervals and on daily opening hours with a break,
 * checking free and busy queries and the search for the next free or busy time.
 */
package draridor.model.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AvailableTimeTest {

    @Test
    void busyIntervalsMergeAndBlockTheirInclusiveEndsButNotTheMomentOfLeaving() {
        AvailableTime time = new AvailableTime();
        time.setBusyTime(10, 20);
        time.setBusyTime(21, 30);
        time.setBusyTime(50, 60);
        time.update();

        // 10–20 and 21–30 stay two intervals, making three, and 30 is busy because ends are
        // inclusive.
        assertEquals(3, time.getNumberOfIntervals());
        assertFalse(time.isFree(30));
        assertFalse(time.isFree(30, 40));
        assertFalse(time.isFree(40, 51));
        // [31, 50) stops at 50, the start of the next busy interval, and is free because its end
        // is the moment of leaving; [40, 51) reaches into it.
        assertTrue(time.isFree(31, 50));
        assertEquals(31, time.getFirstFree(15, 100));
        assertEquals(-1, time.getFirstFree(15, 30));
        assertEquals(50, time.getFirstBusyTime(31));
    }

    @Test
    void openingHoursAndBreaksRepeatEveryDay() throws Exception {
        DateTime.setStartDate("2021-01-01 00:00:00");
        DateTime.setEndDate("2021-01-04 00:00:00");
        AvailableTime time = new AvailableTime("2021-01-01 06:00:00", "2021-01-01 22:00:00");
        time.setBreakTime("2021-01-01 12:00:00", "2021-01-01 13:00:00");
        time.update();

        // Times are minute offsets from the start date: 05:00 is before opening, and one
        // timePerDay later 12:30 falls in the repeated break and 23:00 after closing.
        int nextDay = DateTime.timePerDay;
        assertFalse(time.isFree(5 * 60));
        assertTrue(time.isFree(7 * 60));
        assertFalse(time.isFree(nextDay + 12 * 60 + 30));
        assertTrue(time.isFree(nextDay + 14 * 60));
        assertFalse(time.isFree(nextDay + 23 * 60));
    }
}
