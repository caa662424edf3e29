package unnamed;

/** Stats of one custom activity type or one medicine over a stats page's range. */
public class EntryStats {
    public String name;
    public int count;
    public boolean timed;
    public long totalTime;
    public long averageTime;
    /** Time per day (ms) for timed activities, otherwise records per day. */
    public double perDay;
}
