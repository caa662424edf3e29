package unnamed;

import java.util.LinkedHashMap;

/**
 * The figures of one stats page (one child or all, one period), filled by LoaderRunnable. Each
 * section of the page's list is a copy with its section id (1 naps, 2 diapers, 3 bottles,
 * 4 nursing, 5 other, 6 medicines, 8 pumping). Durations are in ms; per-day figures divide by the
 * days of the range that have begun (see StatsRequest.days); amounts are in amountUnit.
 */
public class StatsSettings implements Cloneable {
    public int id;
    public boolean trackNightSleep;
    /** Spinner period: 0 day, 1 week, 2 month, 3 all time. */
    public int period;
    public long recordCount;

    public long totalSleep, sleepTimePerDay, nightSleepTime, napTime, avgNapLength, avgTimeBetweenNaps, longestNap;
    public boolean hasNightSleep, noTimeBetween;

    public int diaperCount;
    /** Wet and dirty diapers per day (on a day page, the day's counts). */
    public double peeCount, poopCount, diapersPerDay;

    public int bottleCount;
    public long bottleAvgTime, bottleTimePerDay, bottleTotalTime;
    public double bottleTotalAmount, biggestBottle, bottleAvgAmount, bottleAmountPerDay;

    public int nursingCount;
    public long nursingTotalTime, nursingAvgTime, nursingTimePerDay;
    public float nursingLeftShare, nursingRightShare;

    public int pumpingCount;
    public long pumpingTotalTime, pumpingAvgTime, pumpingTimePerDay;
    public double pumpingTotalAmount, pumpingTotalLeft, pumpingTotalRight, pumpingAvgAmount, pumpingAvgLeft,
            pumpingAvgRight, pumpingAmountPerDay, pumpingPerDayLeft, pumpingPerDayRight;

    public String amountUnit = "";
    /** EntryStats by type uuid, in order of first appearance. */
    public LinkedHashMap<String, EntryStats> others = new LinkedHashMap<String, EntryStats>();
    public LinkedHashMap<String, EntryStats> meds = new LinkedHashMap<String, EntryStats>();

    /** A copy of these figures standing for one section of the list. */
    public final StatsSettings section(int sectionId) {
        try {
            StatsSettings s = (StatsSettings) clone();
            s.id = sectionId;
            return s;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
