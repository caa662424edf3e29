/*
 * Lists one child's reminders from the database, with one row for each reminder. Each row shows
 * the reminder's localized label, its interval in words and an enabled check box, and changes to
 * the check box go to the listener. The constructor calls refresh once, so the adapter is filled
 * as soon as it exists. Later calls to refresh reload the items for a given child and notify the
 * list.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import java.util.ArrayList;

/**
 * The reminders of one child: the activity, its interval and an enabled check box that tells the
 * listener when it is changed.
 */
public class ChildReminderAdapter extends BaseAdapter {
    private final ActivityDatabase db;
    private final Context context;
    private final ReminderAdapterListener listener;
    private ArrayList<ReminderItem> items = new ArrayList<ReminderItem>();

    public ChildReminderAdapter(long childUuidLeast, long childUuidMost, ActivityDatabase db, Context context,
            ReminderAdapterListener listener) {
        this.db = db;
        this.context = context;
        this.listener = listener;
        refresh(childUuidLeast, childUuidMost);
    }

    public final void refresh(long childUuidLeast, long childUuidMost) {
        Resources res = context.getResources();
        items = db.getReminders(childUuidLeast, childUuidMost);
        for (ReminderItem r : items)
            r.label = AppSetup.localizeLabel(res, r.label);
        notifyDataSetChanged();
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
        // Item ids are the reminders' database row ids, not their positions in the list.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.reminder_row, parent, false);
        final ReminderItem r = items.get(position);
        ((TextView) v.findViewById(R.id.reminderLabel)).setText(r.label);
        Resources res = context.getResources();
        ((TextView) v.findViewById(R.id.reminderLength)).setText(res.getString(R.string.reminder_every,
                CalendarUtil.formatDuration(res, r.lengthMillis)));
        CheckBox enabled = (CheckBox) v.findViewById(R.id.reminderEnabled);
        // The old listener is cleared before setChecked. Otherwise a recycled row's check box
        // would report the new item's stored state as a user change to the row's previous
        // reminder.
        enabled.setOnCheckedChangeListener(null);
        enabled.setChecked(r.enabled);
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                listener.onEnabledChanged(r, checked);
            }
        });
        return v;
    }
}
