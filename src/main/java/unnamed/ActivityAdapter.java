/*
 * Adapts a list of EventRecord objects for a ListView. Each row reuses or inflates activity_row,
 * then shows an icon, the start time in the user's time format and a summary line. iconOf and
 * describe map the numeric record type to a drawable and to text. The context must be a
 * MyActivity, which supplies the volume unit. Callers replace items directly, as
 * ActivitiesRefreshRunnable does, and then notify the adapter.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.baby.MyActivity;
import com.bridania.baby.trial.R;

import java.util.List;

/**
 * One day's records (EventRecord items) as rows: icon, start time, and what was recorded.
 */
public class ActivityAdapter extends BaseAdapter {
    public List items;
    private final Context context;
    private final LayoutInflater inflater;

    public ActivityAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows here.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the record's database _id.
        return ((EventRecord) items.get(position)).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old views, so every field below is set again and no earlier
        // record's data remains.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.activity_row, parent, false);
        // The context is cast to MyActivity to read the amount setting; describe receives true
        // when it is millilitres.
        EventRecord r = (EventRecord) items.get(position);
        ((ImageView) row.findViewById(R.id.rowIcon)).setImageResource(iconOf(r.type));
        ((TextView) row.findViewById(R.id.rowTime)).setText(MyActivity.timeFormatOf(context).format(r.startTime));
        ((TextView) row.findViewById(R.id.rowText)).setText(describe(context.getResources(), r,
                ((MyActivity) context).getAmountType() == VolumeUnits.MILLILITERS));
        return row;
    }

    /**
     * Types 9, 10 and 11 share the growth icon, while type 5 and any unlisted number get the
     * generic icon.
     */
    static int iconOf(int type) {
        switch (type) {
        case 1:
            return R.drawable.nap_1;
        case 2:
            return R.drawable.diaper;
        case 3:
            return R.drawable.bottle;
        case 4:
            return R.drawable.nursing;
        case 6:
            return R.drawable.rx;
        case 7:
            return R.drawable.journal;
        case 8:
            return R.drawable.pump;
        case 9:
        case 10:
        case 11:
            return R.drawable.growth;
        default:
            return R.drawable.other;
        }
    }

    /**
     * The row text: the kind, the side, the length or "running", the amount (a bottle or pumping
     * in the user's unit, ml when ml is true; a dose in its unit) and the notes.
     */
    static String describe(Resources res, EventRecord r, boolean ml) {
        StringBuilder b = new StringBuilder();
        switch (r.type) {
        case 1:
            b.append(res.getString(R.string.top_nap));
            break;
        case 2:
            b.append(res.getString(R.string.top_diaper));
            break;
        case 3:
            b.append(res.getString(R.string.top_bottle));
            break;
        case 4:
            b.append(res.getString(R.string.nursing));
            break;
        case 7:
            b.append(res.getString(R.string.top_journal));
            break;
        case 8:
            b.append(res.getString(R.string.top_pump));
            break;
        case 9:
            b.append(res.getString(R.string.height_label));
            break;
        case 10:
            b.append(res.getString(R.string.weight_label));
            break;
        case 11:
            b.append(res.getString(R.string.head_label));
            break;
        default:
            // Types 5, 6 and any other unlisted number show the record's own name, or nothing when
            // it is unset.
            b.append(r.name == null ? "" : r.name);
            break;
        }
        // The side is stored as 1.0 for left; any other value, including 2.0 or 0, reads as right.
        if (r.type == 4 || r.type == 8)
            b.append(" (").append(res.getString(r.side == 1.0f ? R.string.left : R.string.right)).append(')');
        if (r.type == 1 || r.type == 3 || r.type == 4 || r.type == 5 || r.type == 8) {
            // An end of 0 marks a timer still running. Otherwise the length is end minus start
            // minus paused time, and an end not after the start adds no length.
            if (r.endTime == 0)
                b.append(", ").append(res.getString(R.string.running));
            else if (r.endTime > r.startTime)
                b.append(", ").append(CalendarUtil.formatElapsed(res, r.endTime - r.startTime - r.pausedDuration, true));
        }
        // A zero amount adds nothing. Bottle and pump amounts go through convertAmount and show ml
        // when ml is true, otherwise the stored value is labelled oz. A dose is formatted by
        // MedicineItem with the unit labels, and any other type uses twoDigitFormat.
        if (r.amount != 0) {
            b.append(", ");
            if (r.type == 3 || r.type == 8)
                b.append(MyActivity.oneDigitFormat.format(ml ? VolumeUnits.convertAmount(r.amount, false) : r.amount))
                        .append(ml ? " ml" : " oz");
            else if (r.type == 6)
                b.append(MedicineItem.formatAmount(r.amount, r.amountType, res.getStringArray(R.array.medUnitsLabels)));
            else
                b.append(MyActivity.twoDigitFormat.format(r.amount));
        }
        if (r.notes != null && r.notes.length() > 0)
            b.append(" - ").append(r.notes);
        return b.toString();
    }
}
