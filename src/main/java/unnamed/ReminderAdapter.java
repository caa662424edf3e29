/*
 * Lists the reminders the database returns for getActiveReminders(true, now), one two-line row
 * each: a title with the child's name, then how long ago it fell due. reload queries the database,
 * rewrites each label in its localized form and builds the titles list in the same order, so items
 * and titles share positions and getView reads both by one index. The constructor loads once;
 * later, callers reload and then notify the list.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import java.util.ArrayList;

/**
 * The due reminders of every child (enabled, due by now, not dismissed), each with its title and
 * how long ago it fell due.
 */
public class ReminderAdapter extends BaseAdapter {
    private final ActivityDatabase db;
    private final Context context;
    /**
     * Replaced, not cleared, on each reload, and it must stay index-aligned with titles.
     */
    private ArrayList<ReminderItem> items = new ArrayList<ReminderItem>();
    /** Each item's row title: its label, with the child's name when the child is stored. */
    private final ArrayList<String> titles = new ArrayList<String>();

    public ReminderAdapter(ActivityDatabase db, Context context) {
        this.db = db;
        this.context = context;
        reload();
    }

    public final void reload() {
        long now = System.currentTimeMillis();
        Resources res = context.getResources();
        items = db.getActiveReminders(true, now);
        titles.clear();
        for (ReminderItem r : items) {
            // The label is overwritten in place, so after reload the item holds the localized text
            // rather than the stored name.
            r.label = AppSetup.localizeLabel(res, r.label);
            String child = db.childName(r.childUuidLeast, r.childUuidMost);
            titles.add(child == null ? r.label : r.label + " (" + child + ")");
            // Lateness is measured from the same now as the query: anything under
            // CalendarUtil.MINUTE reads as due now, and anything longer uses the ago text with the
            // formatted duration.
            long late = now - r.time;
            r.dueText = late < CalendarUtil.MINUTE ? res.getString(R.string.reminder_due_now)
                    : res.getString(R.string.reminder_due_ago, CalendarUtil.formatDuration(res, late));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the reminder's database id.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; both texts are set below on every call, so no
        // stale text remains.
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ReminderItem r = items.get(position);
        ((TextView) v.findViewById(android.R.id.text1)).setText(titles.get(position));
        ((TextView) v.findViewById(android.R.id.text2)).setText(r.dueText);
        return v;
    }
}
