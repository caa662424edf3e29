/*
 * Computes a stats page's figures on a worker thread. run loops while running is set and blocks on
 * the queue; compute turns each request into a StatsSettings in one pass over its records and
 * stops as soon as a newer request is offered. Only a result for the request still named latest is
 * written to the view, with the stat order, and kept as published. run returns at once unless
 * running was set true first.
 */
package unnamed;

import android.database.Cursor;
import android.util.Log;

import com.bridania.baby.StatsView;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A stats page's loader thread: takes StatsRequests from its queue, computes the page's figures
 * from the database and publishes them to the view (settings and section order). A request that
 * is followed by a newer one is dropped. RefreshRunnable finds this loader as
 * the view's tag.
 */
public class LoaderRunnable implements Runnable {
    /** Remembers the newest request offered, so the page shows only that one's figures. */
    public static final class RequestQueue extends LinkedBlockingQueue<StatsRequest> {
        /**
         * Set before the request joins the queue, so the loader never takes a request newer than
         * latest; volatile because another thread writes it.
         */
        public volatile StatsRequest latest;

        @Override
        public boolean offer(StatsRequest request) {
            latest = request;
            return super.offer(request);
        }
    }

    /**
     * Millilitres per US fluid ounce; amounts are treated as ounces and multiplied by it when the
     * view shows millilitres.
     */
    static final double ML_PER_OUNCE = 29.5735;

    /**
     * Checked only between requests, so a loop blocked in take ends only after an interrupt.
     */
    public volatile boolean running;
    public final RequestQueue queue = new RequestQueue();
    /** The request whose figures the view holds. */
    public volatile StatsRequest published;
    private final StatsView view;

    public LoaderRunnable(StatsView view) {
        this.view = view;
        view.setTag(this);
    }

    public void run() {
        while (running) {
            try {
                StatsRequest request = queue.take();
                // An interrupt only announces a newer request; it must not cut this one's queries.
                Thread.interrupted();
                StatsSettings s = compute(request);
                // With A then B offered, A aborts at its next row or is dropped here, and B,
                // already queued, is computed and published next.
                if (request == queue.latest) {
                    // The stat order is re-read for each published result, so a changed order
                    // shows with the next load.
                    view.positions = request.db.getStatOrder(request.childLeast, request.childMost);
                    view.settings = s;
                    published = request;
                }
            } catch (InterruptedException e) {
                // stale work dropped; the loop ends when running was cleared
            } catch (RuntimeException e) {
                // A failing query or row is logged; the view keeps its previous figures and the
                // loop takes the next request.
                Log.e("stats", "load failed", e);
            }
        }
    }

    static long duration(EventRecord r) {
        // Paused time is subtracted; a record whose end is not after its start (running or
        // cleared) counts 0. Example: 10:00 to 10:45 with 5 min paused gives 40 min.
        return r.endTime > r.startTime ? Math.max(0, r.endTime - r.startTime - r.pausedDuration) : 0;
    }

    /** The part of [start, end) inside the night windows (from nightStart to nightEnd, minutes of day). */
    static long nightPart(long start, long end, int nightStart, int nightEnd) {
        if (nightStart == nightEnd || end <= start)
            return 0;
        long night = 0;
        Calendar day = StatsRequest.dayStart(start);
        // Starting a day early catches a window that crosses midnight, e.g. 20:00 to 06:00 for a
        // span starting at 02:00.
        day.add(Calendar.DATE, -1);
        while (day.getTimeInMillis() < end) {
            Calendar from = (Calendar) day.clone();
            from.add(Calendar.MINUTE, nightStart);
            Calendar to = (Calendar) day.clone();
            // A window ending before it starts runs into the next day: 20:00 to 06:00 becomes day
            // plus 1200 to day plus 1800 minutes.
            to.add(Calendar.MINUTE, nightEnd + (nightEnd < nightStart ? 24 * 60 : 0));
            // Overlap of the span with this day's window, clamped at 0; windows no longer than a
            // day do not overlap, so nothing is counted twice.
            night += Math.max(0, Math.min(end, to.getTimeInMillis()) - Math.max(start, from.getTimeInMillis()));
            day.add(Calendar.DATE, 1);
        }
        return night;
    }

    /**
     * The diaper's extra column as a bitmask; null, blank or non-numeric text gives 0, so that
     * diaper counts with neither bit.
     */
    static int diaperBits(String extra) {
        try {
            return Integer.parseInt(extra.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Groups by type uuid, not by name, so two types sharing a name stay apart.
     */
    private static String key(EventRecord r) {
        return r.typeUuidLeast + ":" + r.typeUuidMost;
    }

    /**
     * Sums per type over one cursor pass, then divides by the request's day count. Types other
     * than 1 to 6 and 8 are skipped.
     */
    final StatsSettings compute(StatsRequest req) throws InterruptedException {
        StatsSettings s = new StatsSettings();
        s.period = req.period;
        s.trackNightSleep = view.settings.trackNightSleep;
        boolean ml = view.amountType == VolumeUnits.MILLILITERS;
        double unit = ml ? ML_PER_OUNCE : 1.0;
        s.amountUnit = ml ? " ml" : " oz";
        int nightStart = view.nightStartHour * 60 + view.nightStartMinute;
        int nightEnd = view.nightEndHour * 60 + view.nightEndMinute;
        // Equal night bounds mean no window, so all sleep counts as daytime naps.
        s.hasNightSleep = s.trackNightSleep && nightStart != nightEnd;

        long first = -1, lastNapEnd = -1, gaps = 0, nightTotal = 0, dayTotal = 0;
        int naps = 0, dayNaps = 0, pees = 0, poops = 0;
        long leftTime = 0, rightTime = 0, pumpTime = 0;
        // Keyed by session id and used as a set, so both sides of one session count once.
        LinkedHashMap<Long, Boolean> nursings = new LinkedHashMap<Long, Boolean>();
        LinkedHashMap<Long, Boolean> pumpings = new LinkedHashMap<Long, Boolean>();
        Cursor c = req.db.queryStatsRecords(req.childLeast, req.childMost, req.from, req.to);
        try {
            while (c.moveToNext()) {
                if (req != queue.latest)
                    throw new InterruptedException();
                EventRecord r = ActivityDatabase.readEvent(c);
                long d = duration(r);
                // A side without a session id (column 18) is keyed by its negated id and counts as
                // its own session.
                long sessionKey = c.isNull(18) ? -r.id : c.getLong(18);
                switch (r.type) {
                case 1:
                    naps++;
                    s.totalSleep += d;
                    s.longestNap = Math.max(s.longestNap, d);
                    // Capped at d because nightPart uses the raw span: 22:00 to 06:00 with 1 h
                    // paused and night 20:00 to 06:00 gives d 7 h and night 7 h, so it is not a
                    // day nap.
                    long night = s.hasNightSleep ? Math.min(d, nightPart(r.startTime, r.endTime, nightStart, nightEnd)) : 0;
                    nightTotal += night;
                    if (d - night > 0) {
                        dayNaps++;
                        dayTotal += d - night;
                    }
                    // Gap from the latest nap end so far to this start; overlapping naps add 0.
                    if (lastNapEnd > 0)
                        gaps += Math.max(0, r.startTime - lastNapEnd);
                    lastNapEnd = Math.max(lastNapEnd, r.endTime);
                    break;
                case 2:
                    s.diaperCount++;
                    int bits = diaperBits(r.extra);
                    // Bit 2 counts a pee and bit 1 a poop; a diaper with both counts in both.
                    pees += (bits & 2) != 0 ? 1 : 0;
                    poops += (bits & 1) != 0 ? 1 : 0;
                    break;
                case 3:
                    s.bottleCount++;
                    s.bottleTotalAmount += r.amount * unit;
                    s.biggestBottle = Math.max(s.biggestBottle, r.amount * unit);
                    s.bottleTotalTime += d;
                    break;
                case 4:
                    nursings.put(sessionKey, true);
                    // Only 2.0 is right; any other side value counts as left.
                    if (r.side == 2.0f)
                        rightTime += d;
                    else
                        leftTime += d;
                    break;
                case 8:
                    pumpings.put(sessionKey, true);
                    pumpTime += d;
                    if (r.side == 2.0f)
                        s.pumpingTotalRight += r.amount * unit;
                    else
                        s.pumpingTotalLeft += r.amount * unit;
                    break;
                case 5:
                case 6:
                    LinkedHashMap<String, EntryStats> map = r.type == 5 ? s.others : s.meds;
                    EntryStats e = map.get(key(r));
                    if (e == null) {
                        e = new EntryStats();
                        // Column 16 gives the type name, and column 17 marks a timed custom
                        // activity; medicines are never timed.
                        e.name = AppSetup.localizeLabel(view.getResources(), c.getString(16));
                        e.timed = r.type == 5 && c.getInt(17) != 0;
                        map.put(key(r), e);
                    }
                    e.count++;
                    e.totalTime += d;
                    break;
                default:
                    // Skipped types count toward neither recordCount nor first.
                    continue;
                }
                s.recordCount++;
                if (first < 0)
                    first = r.startTime;
            }
        } finally {
            c.close();
        }

        long now = System.currentTimeMillis();
        // Spans from the first counted start, or now when none was counted, to now; the integer
        // divisions below need a non-zero result.
        int days = req.days(first < 0 ? now : first, now);
        s.nightSleepTime = nightTotal / days;
        s.napTime = dayTotal / days;
        s.sleepTimePerDay = s.totalSleep / days;
        // Uses only the daytime part of day naps; with none, it falls back to total sleep over all
        // naps, e.g. one 8 h night sleep gives 8 h.
        s.avgNapLength = dayNaps > 0 ? dayTotal / dayNaps : (naps > 0 ? s.totalSleep / naps : 0);
        s.noTimeBetween = naps < 2;
        // n naps have n-1 gaps: 3 naps with gaps of 3 h and 2 h give 2.5 h.
        s.avgTimeBetweenNaps = naps < 2 ? 0 : gaps / (naps - 1);

        // Double rates, so 3 diapers over 2 days give 1.5.
        s.diapersPerDay = s.diaperCount / (double) days;
        s.peeCount = pees / (double) days;
        s.poopCount = poops / (double) days;

        if (s.bottleCount > 0) {
            s.bottleAvgAmount = s.bottleTotalAmount / s.bottleCount;
            s.bottleAvgTime = s.bottleTotalTime / s.bottleCount;
        }
        s.bottleAmountPerDay = s.bottleTotalAmount / days;
        s.bottleTimePerDay = s.bottleTotalTime / days;

        // Counts sessions, while times add both sides.
        s.nursingCount = nursings.size();
        s.nursingTotalTime = leftTime + rightTime;
        if (s.nursingCount > 0)
            s.nursingAvgTime = s.nursingTotalTime / s.nursingCount;
        s.nursingTimePerDay = s.nursingTotalTime / days;
        if (s.nursingTotalTime > 0) {
            // Example: 6 min left and 9 min right give 0.4 and 0.6.
            s.nursingLeftShare = leftTime / (float) s.nursingTotalTime;
            s.nursingRightShare = rightTime / (float) s.nursingTotalTime;
        }

        s.pumpingCount = pumpings.size();
        s.pumpingTotalTime = pumpTime;
        s.pumpingTotalAmount = s.pumpingTotalLeft + s.pumpingTotalRight;
        // Per session, so both sides' amounts are summed before dividing.
        if (s.pumpingCount > 0) {
            s.pumpingAvgTime = pumpTime / s.pumpingCount;
            s.pumpingAvgAmount = s.pumpingTotalAmount / s.pumpingCount;
            s.pumpingAvgLeft = s.pumpingTotalLeft / s.pumpingCount;
            s.pumpingAvgRight = s.pumpingTotalRight / s.pumpingCount;
        }
        s.pumpingTimePerDay = pumpTime / days;
        s.pumpingAmountPerDay = s.pumpingTotalAmount / days;
        s.pumpingPerDayLeft = s.pumpingTotalLeft / days;
        s.pumpingPerDayRight = s.pumpingTotalRight / days;

        for (EntryStats e : s.others.values()) {
            // count is at least 1, since an entry is created only with its first record.
            e.averageTime = e.totalTime / e.count;
            e.perDay = e.timed ? e.totalTime / (double) days : e.count / (double) days;
        }
        // Medicines get only a per-day count; averageTime is not set for them.
        for (EntryStats e : s.meds.values())
            e.perDay = e.count / (double) days;
        return s;
    }
}
