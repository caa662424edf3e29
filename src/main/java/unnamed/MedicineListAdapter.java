/*
 * Builds the rows of a medicine list for one child. loadItems reads every medicine record from the
 * store, copies the time, amount and unit of a matching event for that child, and appends an "add
 * medicine" row. getView binds each row and records every view that shows a status line, and
 * onTimeTick later rewrites the relative time in those views. setChildIds switches to another
 * child, reloads the rows and notifies the list, so callers use it after any change to the
 * database.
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

import com.bridania.baby.trial.R;

import java.util.ArrayList;

public final class MedicineListAdapter extends BaseAdapter implements ChildDataListener {
    private Context context;

    // Medicine rows followed by the "add medicine" row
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

    private String[] unitLabels;

    private int grayColor;

    /**
     * loadItems runs before unitLabels and grayColor are set; it uses neither of them.
     */
    public MedicineListAdapter(long uuidLeast, long uuidMost, ActivityDatabase store,
                               Context ctx) {
        this.inflater = LayoutInflater.from(ctx);
        this.childUuidLeast = uuidLeast;
        this.childUuidMost = uuidMost;
        this.store = store;
        this.context = ctx;

        loadItems();
        unitLabels = ctx.getResources().getStringArray(R.array.medUnitsLabels);
        grayColor = ctx.getResources().getColor(R.color.gray);
    }

    /**
     * Rebuilds items from the cursor. The list object is cleared and refilled, not replaced, so it
     * stays the same object across reloads.
     */
    private void loadItems() {
        Cursor c = store.getMedicineCursor();
        int recordCount = c.getCount();
        if (items == null)
            items = new ArrayList(recordCount + 2);
        else
            items.clear();

        // The loop runs recordCount times and advances with moveToNext. An empty cursor yields
        // only the add row.
        c.moveToFirst();

        Resources r = context.getResources();
        for (int i = 0; i < recordCount; i++) {
            MedicineItem item = new MedicineItem();
            item.id = c.getLong(0);
            item.uuidLeast = c.getLong(1);
            item.uuidMost = c.getLong(2);
            item.name = c.getString(3);
            item.iconName = c.getString(4);
            // Icon loading depends on the stored icon name and may give null, which getView
            // handles.
            item.icon = AppSetup.loadIcon(item.iconName, r);

            // The unit from column 5 is only a default; a matching event overrides it below.
            item.unitIndex = c.getInt(5);

            items.add(item);

            // The events are those of the current child, while the medicine records themselves are
            // not filtered by child.
            ArrayList events = store.getMedicineEvents(childUuidLeast, childUuidMost);

            int eventCount = events.size();
            for (int j = 0; j < eventCount; j++) {
                EventRecord event = (EventRecord)events.get(j);
                // Each match overwrites the fields, so the last matching event in list order wins.
                // With no match, lastTime stays 0 and the status line is hidden.
                if (event.typeUuidLeast == item.uuidLeast && event.typeUuidMost == item.uuidMost) {
                    item.lastTime = event.startTime;
                    item.amount = event.amount;
                    item.unitIndex = event.amountType;
                }
            }

            c.moveToNext();
        }

        c.close();
        // The add row has id Long.MAX_VALUE, no icon and lastTime 0, so it never shows a status
        // line.
        MedicineItem item = new MedicineItem();
        item.id = Long.MAX_VALUE;
        item.name = context.getResources().getString(R.string.add_medicine) + "...";
        items.add(item);
    }

    public final void setChildIds(long uuidLeast, long uuidMost) {
        this.childUuidLeast = uuidLeast;
        this.childUuidMost = uuidMost;
        loadItems();
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int id) {
        return items.get(id);
    }

    @Override
    public final long getItemId(int id) {
        return ((MedicineItem)items.get(id)).id;
    }

    /**
     * Refreshes every tracked view, whatever childId is, using the item in each view's tag.
     */
    @Override
    public final void onTimeTick(long childId) {
        int viewCount = inflatedViews.size();
        for (int i = 0; i < viewCount; i++) {
            View convertView = (View)inflatedViews.get(i);
            TextView status = (TextView)convertView.findViewById(R.id.otherStatus);
            showLastStatus((MedicineItem)convertView.getTag(), status);
        }
    }

    @Override
    public final View getView(int index, View convertView, ViewGroup parent) {
        MedicineItem item = (MedicineItem)items.get(index);

        View v;
        if (convertView == null) {
            v = inflater.inflate(R.layout.med_row, null);
        }
        else {
            // A recycled view is taken out first. Re-adding it below keeps it in the list at most
            // once, and it stays out if its new item has no status.
            inflatedViews.remove(convertView);
            v = convertView;
        }

        // The tag lets onTimeTick find the item a view is showing.
        v.setTag(item);

        TextView text = (TextView)v.findViewById(R.id.otherTypeText);
        text.setText(item.name);

        ImageView iconView = (ImageView)v.findViewById(R.id.icon);
        // INVISIBLE keeps the icon's space, so names stay aligned on rows without an icon.
        if (item.icon != null) {
            iconView.setImageDrawable(item.icon);
            iconView.setVisibility(View.VISIBLE);
        }
        else {
            iconView.setImageDrawable(null);
            iconView.setVisibility(View.INVISIBLE);
        }

        TextView status = (TextView)v.findViewById(R.id.otherStatus);
        status.setVisibility(View.VISIBLE);
        // A lastTime of 0 means no event matched, so the row shows only the name.
        if (item.lastTime != 0) {
            status.setVisibility(View.VISIBLE);
            showLastStatus(item, status);
            inflatedViews.add(v);
        }
        else {
            status.setVisibility(View.GONE);
            status.setText("");
            status.setTextColor(grayColor);
        }

        return v;
    }

    /**
     * Builds the status text from the formatted dose followed by the relative time. The time has
     * minute resolution, and times older than a week show a date instead.
     */
    private void showLastStatus(MedicineItem item, TextView status) {
        status.setText(context.getString(R.string.last) + ": "
                + MedicineItem.formatAmount(item.amount, item.unitIndex, unitLabels) + " "
                + DateUtils.getRelativeDateTimeString(context, item.lastTime, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        status.setTextColor(grayColor);
    }
}
