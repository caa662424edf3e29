/*
 * Shows the sections of a stats page as vertical blocks of text, one block for each section id in
 * a positions array. setSections swaps in the figures and the order, and moveItem shifts one id
 * within that same array; both call notifyDataSetChanged so the list redraws. getItem and getView
 * both look up the id at a position. getView passes it to rows(), whose first array is the title
 * and whose later arrays are label/value pairs.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.baby.MyActivity;
import com.bridania.baby.trial.R;

import java.util.ArrayList;

/**
 * The sections of a stats page (naps, diapers, bottles, nursing, pumping, other, medicines) in
 * the page's order. Each item is the page's StatsSettings standing for one section. Moving an
 * item reorders the page's positions array itself, so an export follows the new order.
 */
public class StatsAdapter extends BaseAdapter {
    /**
     * Used to build every view in getView and to reach the resources for the row texts.
     */
    private final Context context;
    /**
     * Starts as empty figures so the adapter can be drawn before setSections is first called.
     */
    private StatsSettings settings = new StatsSettings();
    /**
     * Section ids in display order; empty at first, so getCount returns 0 until setSections runs.
     */
    private int[] positions = new int[0];

    public StatsAdapter(Context context) {
        this.context = context;
    }

    public final void setSections(StatsSettings settings, int[] positions) {
        this.settings = settings;
        // A null array becomes empty, so no section is drawn; settings is stored without a null
        // check.
        this.positions = positions == null ? new int[0] : positions;
        notifyDataSetChanged();
    }

    public final void moveItem(int from, int to) {
        // An index out of range at either end is ignored, leaving the order and the list
        // unchanged.
        if (from < 0 || to < 0 || from >= positions.length || to >= positions.length)
            return;
        // Holds the moving id before the shift overwrites its slot.
        int moved = positions[from];
        // Moving down shifts the ids from from+1 to to one place left, and moving up shifts the
        // ids from to to from-1 one place right. For example, {1,2,3,4} with from 0 and to 2
        // becomes {2,3,3,4} and then {2,3,1,4}. With from 2 and to 0 it becomes {1,1,2,4} and then
        // {3,1,2,4}. When from equals to, zero elements are copied.
        if (from < to)
            System.arraycopy(positions, from + 1, positions, from, to - from);
        else
            System.arraycopy(positions, to, positions, to + 1, from - to);
        // Fills the slot the shift left duplicated with the held id.
        positions[to] = moved;
        notifyDataSetChanged();
    }

    public int getCount() {
        return positions.length;
    }

    public Object getItem(int position) {
        // Each call returns a new copy of the figures tagged with that position's section id.
        return settings.section(positions[position]);
    }

    public long getItemId(int position) {
        // The section id serves as the row id, so an id stays with its section when the section
        // moves.
        return positions[position];
    }

    private static String num(double value) {
        // Every count and amount in the rows goes through this one formatter.
        return MyActivity.oneDigitFormat.format(value);
    }

    /** The title and the label/value rows of one section, as the e-mailed page shows them. */
    final ArrayList<String[]> rows(StatsSettings s, int id, Resources r) {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        // A day page (period 0) drops the per-day rows and uses single-day labels instead.
        boolean day = s.period == 0;
        // An id with no case here yields an empty list, which getView draws as an empty block.
        switch (id) {
        case 1:
            rows.add(new String[] { r.getString(R.string.naps) });
            // The total row is always shown, even at zero; the detail rows need some sleep.
            rows.add(new String[] { r.getString(R.string.stats_total_sleep), CalendarUtil.formatDuration(r, s.totalSleep) });
            if (s.totalSleep > 0) {
                // Night sleep rows appear only when hasNightSleep is set; the nap rows do not
                // depend on it.
                if (s.hasNightSleep) {
                    if (!day)
                        rows.add(new String[] { r.getString(R.string.stats_s_total_time_per_day), CalendarUtil.formatDuration(r, s.sleepTimePerDay) });
                    rows.add(new String[] { r.getString(day ? R.string.stats_ns_time_single_day : R.string.stats_ns_time_per_day), CalendarUtil.formatDuration(r, s.nightSleepTime) });
                }
                rows.add(new String[] { r.getString(day ? R.string.stats_nap_time_single_day : R.string.stats_nap_time_per_day), CalendarUtil.formatDuration(r, s.napTime) });
                rows.add(new String[] { r.getString(R.string.stats_avg_nap_len), CalendarUtil.formatDuration(r, s.avgNapLength) });
                // The average gap between naps is left out when noTimeBetween is set.
                if (!s.noTimeBetween)
                    rows.add(new String[] { r.getString(R.string.stats_avg_time_between), CalendarUtil.formatDuration(r, s.avgTimeBetweenNaps) });
                rows.add(new String[] { r.getString(R.string.stats_longest_nap), CalendarUtil.formatDuration(r, s.longestNap) });
            }
            break;
        case 2:
            rows.add(new String[] { r.getString(R.string.diapers) });
            rows.add(new String[] { r.getString(R.string.stats_total_diapers), num(s.diaperCount) });
            // The diaper detail rows need at least one diaper.
            if (s.diaperCount > 0) {
                if (!day)
                    rows.add(new String[] { r.getString(R.string.stats_diapers_per_day), num(s.diapersPerDay) });
                rows.add(new String[] { r.getString(day ? R.string.stats_pee_single_day : R.string.stats_pee_per_day), num(s.peeCount) });
                rows.add(new String[] { r.getString(day ? R.string.stats_poop_single_day : R.string.stats_poop_per_day), num(s.poopCount) });
            }
            break;
        case 3:
            rows.add(new String[] { r.getString(R.string.bottles) });
            rows.add(new String[] { r.getString(R.string.stats_total_bottles), num(s.bottleCount) });
            if (s.bottleCount > 0) {
                // The unit is appended with no space between it and the number.
                rows.add(new String[] { r.getString(R.string.stats_total_bottle_amt), num(s.bottleTotalAmount) + s.amountUnit });
                rows.add(new String[] { r.getString(R.string.stats_bottle_avg_feeding_time), CalendarUtil.formatDuration(r, s.bottleAvgTime) });
                if (!day)
                    rows.add(new String[] { r.getString(R.string.stats_bottle_avg_feeding_time_per_day), CalendarUtil.formatDuration(r, s.bottleTimePerDay) });
                rows.add(new String[] { r.getString(R.string.stats_bottle_total_feeding_time), CalendarUtil.formatDuration(r, s.bottleTotalTime) });
                rows.add(new String[] { r.getString(R.string.stats_biggest_bottle), num(s.biggestBottle) + s.amountUnit });
                rows.add(new String[] { r.getString(R.string.stats_bottle_avg_amt), num(s.bottleAvgAmount) + s.amountUnit });
                if (!day)
                    rows.add(new String[] { r.getString(R.string.stats_bottle_avg_amt_per_day), num(s.bottleAmountPerDay) + s.amountUnit });
            }
            break;
        case 4:
            rows.add(new String[] { r.getString(R.string.nursing) });
            rows.add(new String[] { r.getString(R.string.stats_total_nursing), num(s.nursingCount) });
            if (s.nursingCount > 0) {
                rows.add(new String[] { r.getString(R.string.stats_total_nursing_time), CalendarUtil.formatDuration(r, s.nursingTotalTime) });
                // The averages appear only with two or more sessions, not after a single one.
                if (s.nursingCount > 1) {
                    rows.add(new String[] { r.getString(R.string.stats_nursing_avg_feeding_time), CalendarUtil.formatDuration(r, s.nursingAvgTime) });
                    if (!day)
                        rows.add(new String[] { r.getString(R.string.stats_nursing_avg_feeding_time_per_day), CalendarUtil.formatDuration(r, s.nursingTimePerDay) });
                }
                // The side shares are scaled to percent: shares of 0.25 and 0.75 give 25 and 75,
                // each followed by " %".
                if (s.nursingTotalTime != 0)
                    rows.add(new String[] { r.getString(R.string.stats_nursing_percentage), num(s.nursingLeftShare * 100.0F) + " % / " + num(s.nursingRightShare * 100.0F) + " %" });
            }
            break;
        case 8:
            rows.add(new String[] { r.getString(R.string.pumping) });
            rows.add(new String[] { r.getString(R.string.stats_total_pumping), num(s.pumpingCount) });
            if (s.pumpingCount > 0) {
                rows.add(new String[] { r.getString(R.string.stats_total_pumping_time), CalendarUtil.formatDuration(r, s.pumpingTotalTime) });
                rows.add(new String[] { r.getString(R.string.stats_total_pumping_amt), num(s.pumpingTotalAmount) + s.amountUnit });
                // As with nursing, the pumping averages need more than one session.
                if (s.pumpingCount > 1) {
                    rows.add(new String[] { r.getString(R.string.stats_pumping_avg_time), CalendarUtil.formatDuration(r, s.pumpingAvgTime) });
                    rows.add(new String[] { r.getString(R.string.stats_pumping_avg_amt), num(s.pumpingAvgAmount) + s.amountUnit });
                    if (!day)
                        rows.add(new String[] { r.getString(R.string.stats_pumping_avg_amt_per_day), num(s.pumpingAmountPerDay) + s.amountUnit });
                }
            }
            break;
        case 5:
        case 6:
            // Ids 5 and 6 share one layout and differ only in the title and in the map that is
            // read (others or meds).
            rows.add(new String[] { r.getString(id == 5 ? R.string.top_other : R.string.top_med) });
            // Rows follow the map's order. Entries with a null name are skipped whole, and an
            // empty map leaves only the title.
            for (EntryStats e : (id == 5 ? s.others : s.meds).values()) {
                if (e.name == null)
                    continue;
                rows.add(new String[] { e.name, num(e.count) });
                // A timed entry gets total and average time. An untimed entry gets a per-day count
                // on multi-day pages, and only its count row on a day page.
                if (e.timed) {
                    rows.add(new String[] { r.getString(R.string.stats_other_time), CalendarUtil.formatDuration(r, e.totalTime) });
                    rows.add(new String[] { r.getString(R.string.stats_other_avg_time), CalendarUtil.formatDuration(r, e.averageTime) });
                } else if (!day) {
                    rows.add(new String[] { r.getString(R.string.stats_other_avg_count_per_day), num(e.perDay) });
                }
            }
            break;
        }
        return rows;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new layout is built on every call and convertView is never reused, so all rows are
        // recreated each time.
        LinearLayout section = new LinearLayout(context);
        section.setOrientation(LinearLayout.VERTICAL);
        section.setPadding(8, 4, 8, 8);
        // Only the first row is the title: it is bold and shows row[0] alone; every later row
        // reads "label: value".
        boolean title = true;
        // The rows are recomputed from the current figures on every call.
        for (String[] row : rows(settings, positions[position], context.getResources())) {
            TextView text = new TextView(context);
            text.setText(title ? row[0] : row[0] + ": " + row[1]);
            if (title)
                text.setTypeface(Typeface.DEFAULT_BOLD);
            title = false;
            section.addView(text);
        }
        return section;
    }
}
