/*
 * Builds the rows of the activity-type list for one child and filter mode. loadItems fetches the
 * child's events once, keeps the cursor rows that pass the filters, copies the times of a matching
 * event onto each row, and appends an "add activity" row. getView binds rows and tracks the views
 * that show a status line, and onTimeTick rewrites them. A running type with no end time shows an
 * elapsed time in orange; any other row with a time shows a gray "last" line. setChildFilter
 * reloads after child, filter or database changes.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.baby.MyActivity;
import com.bridania.baby.trial.R;

import java.util.ArrayList;

public final class OtherActivityListAdapter extends BaseAdapter
        implements ChildDataListener {
    private Context context;

    // Activity type rows followed by the "add activity" row
    private ArrayList items;
    /**
     * Views currently showing a status line, refreshed by onTimeTick. A view appears here
     * at most once.
     */
    private ArrayList inflatedViews = new ArrayList();

    private LayoutInflater inflater;

    private ActivityDatabase store;
    private long childUuidLeast;
    private long childUuidMost;
    private int filterMode;

    private int orangeColor;
    private int grayColor;

    /**
     * loadItems runs before the colours are read; it does not use them.
     */
    public OtherActivityListAdapter(long uuidLeast, long uuidMost, int filterMode,
                                    ActivityDatabase store, Context ctx) {
        this.inflater = LayoutInflater.from(ctx);
        this.childUuidLeast = uuidLeast;
        this.childUuidMost = uuidMost;
        this.filterMode = filterMode;
        this.store = store;
        this.context = ctx;

        loadItems();
        Resources r = ctx.getResources();
        orangeColor = r.getColor(R.color.orange);
        grayColor = r.getColor(R.color.gray);
    }

    private void loadItems() {
        // The events are read once per reload and shared by every row below.
        ArrayList events = store.getEvents(childUuidLeast, childUuidMost);
        int eventCount = events.size();

        Cursor c = store.getActivityCursor(childUuidLeast, childUuidMost, filterMode);
        int recordCount = c.getCount();
        // The list is cleared in place on reload, not replaced.
        if (items == null)
            items = new ArrayList(recordCount + 2);
        else
            items.clear();

        // When both UUID halves equal this value, momProfile is true and rows must also pass
        // ActivityDatabase.isInFilter.
        boolean momProfile = childUuidLeast == ActivityDatabase.MOM_UUID
                && childUuidMost == ActivityDatabase.MOM_UUID;

        Resources r = context.getResources();
        c.moveToFirst();
        for (int i = 0; i < recordCount; i++) {
            long uuidLeast = c.getLong(1);
            long uuidMost = c.getLong(2);
            // A row must have 10 in column 8. On the mom profile it must also pass isInFilter.
            // Skipped rows still reach moveToNext below.
            if ((!momProfile || ActivityDatabase.isInFilter(uuidLeast, uuidMost))
                    && c.getInt(8) == 10) {
                OtherActivityItem item = new OtherActivityItem();
                item.id = c.getLong(0);
                item.uuidLeast = uuidLeast;
                item.uuidMost = uuidMost;
                item.name = AppSetup.localizeLabel(r, c.getString(3));
                // A 1 in column 4 marks the type as running; any other value means not running.
                item.running = c.getInt(4) == 1;

                items.add(item);

                for (int j = 0; j < eventCount; j++) {
                    EventRecord event = (EventRecord)events.get(j);
                    // Each match overwrites the times, so the last matching event in list order
                    // wins. With no match both stay 0 and the status is hidden.
                    if (event.typeUuidLeast == item.uuidLeast && event.typeUuidMost == item.uuidMost) {
                        item.startTime = event.startTime;
                        item.endTime = event.endTime;
                    }
                }
                item.iconName = c.getString(5);
                item.icon = AppSetup.loadIcon(item.iconName, r);
            }

            c.moveToNext();
        }

        c.close();
        // The add row has id Long.MAX_VALUE, no icon and zero times, so it shows no status. The
        // item click listener tests for this id.
        OtherActivityItem item = new OtherActivityItem();
        item.id = Long.MAX_VALUE;
        item.name = context.getResources().getString(R.string.add_activity) + "...";
        item.running = false;
        items.add(item);
    }

    /**
     * Call this after deletes or edits; it rebuilds the rows and tells the list to redraw.
     */
    public final void setChildFilter(long uuidLeast, long uuidMost, int filterMode) {
        this.childUuidLeast = uuidLeast;
        this.childUuidMost = uuidMost;
        this.filterMode = filterMode;
        loadItems();
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int index) {
        // Out-of-range indexes at or past the end give null, and getItemId gives 0.
        if (items == null || index >= items.size())
            return null;

        return items.get(index);
    }

    @Override
    public final long getItemId(int index) {
        if (items == null || index >= items.size())
            return 0;

        return ((OtherActivityItem)items.get(index)).id;
    }

    /**
     * Refreshes every tracked view, whatever childId is. Running rows get a new elapsed time this
     * way.
     */
    @Override
    public final void onTimeTick(long childId) {
        int viewCount = inflatedViews.size();
        for (int i = 0; i < viewCount; i++) {
            View convertView = (View)inflatedViews.get(i);
            TextView status = (TextView)convertView.findViewById(R.id.otherStatus);
            showLastStatus((OtherActivityItem)convertView.getTag(), status);
        }
    }

    @Override
    public final View getView(int index, View convertView, ViewGroup parent) {
        OtherActivityItem thisType = (OtherActivityItem)items.get(index);

        View v;
        if (convertView == null) {
            v = inflater.inflate(R.layout.othertype_row, null);
        }
        else {
            // Removing a recycled view first keeps it listed at most once, and leaves it out if
            // its new item has no times.
            inflatedViews.remove(convertView);
            v = convertView;
        }

        v.setTag(thisType);

        ImageView image = (ImageView)v.findViewById(R.id.icon);
        // The add row has a null icon, which clears any image left from recycling.
        image.setImageDrawable(thisType.icon);

        TextView text = (TextView)v.findViewById(R.id.otherTypeText);
        text.setText(thisType.name);

        TextView status = (TextView)v.findViewById(R.id.otherStatus);

        if (thisType.startTime == 0 && thisType.endTime == 0) {
            status.setVisibility(View.GONE);
            status.setText("");
            status.setTextColor(grayColor);
        }
        else {
            status.setVisibility(View.VISIBLE);
            showLastStatus(thisType, status);
            inflatedViews.add(v);
        }

        return v;
    }

    private void showLastStatus(OtherActivityItem item, TextView status) {
        Resources r = context.getResources();

        // Example: with startTime ten minutes ago, formatElapsed receives 600000 ms and the text
        // is orange.
        if (item.running && item.endTime == 0) {
            status.setText(r.getString(R.string.in_progress) + ": "
                    + CalendarUtil.formatElapsed(context.getResources(),
                    System.currentTimeMillis() - item.startTime));
            status.setTextColor(orangeColor);
        }
        else {
            String lastTime;
            // A running type that has ended reports its end time; a type that is not running
            // reports its start time.
            long lastTimestamp = (item.running ? item.endTime : item.startTime);
            // Times older than RECENT_MILLIS show a relative date built from that time. Newer ones
            // show "ago" text plus the lower-cased clock time.
            if (System.currentTimeMillis() - lastTimestamp > CalendarUtil.RECENT_MILLIS) {
                // Times past RECENT_MILLIS use the platform's relative text at minute resolution,
                // showing a date beyond a week.
                lastTime = DateUtils.getRelativeDateTimeString(context, lastTimestamp,
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.WEEK_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE).toString();
            }
            else {
                lastTime = r.getString(R.string.ago, CalendarUtil.formatElapsed(r,
                        System.currentTimeMillis() - lastTimestamp));
                // The clock time is lower-cased so an AM/PM marker matches the rest of the line.
                lastTime = lastTime + ", " + MyActivity.timeFormatOf(context)
                        .format(lastTimestamp).toLowerCase();
            }

            status.setText(r.getString(R.string.last) + ": " + lastTime);
            status.setTextColor(grayColor);
        }
    }
}
