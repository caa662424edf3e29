/*
 * Shows three number pickers side by side: days (0 to 30), hours (0 to 23) and minutes (0 to 59).
 * It converts between them and a length in milliseconds: setLength splits a length across the
 * pickers and getLength sums them back. OK passes the sum to the TimeCallback only when it is at
 * least a minute, and Cancel just closes.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bridania.baby.trial.R;

/**
 * Picks a reminder interval in days, hours and minutes and hands it to its callback in ms.
 */
public class ReminderLengthDialog extends AlertDialog implements DialogInterface.OnClickListener {
    /**
     * HOUR and DAY are built from MINUTE: 3,600,000 ms and 86,400,000 ms.
     */
    static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    private final TimeCallback callback;
    final NumberPicker days, hours, minutes;

    public ReminderLengthDialog(Context context, TimeCallback callback, String title, long lengthMillis) {
        super(context);
        this.callback = callback;
        setTitle(title);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The pickers must exist before setLength, at the end of the constructor, writes their
        // values.
        days = picker(getContext(), row, 30, R.string.days);
        hours = picker(getContext(), row, 23, R.string.hours);
        minutes = picker(getContext(), row, 59, R.string.minutes);
        setView(row);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        setLength(lengthMillis);
    }

    private static NumberPicker picker(Context context, LinearLayout row, int max, int label) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        NumberPicker p = new NumberPicker(context);
        p.setMinValue(0);
        p.setMaxValue(max);
        column.addView(p);
        TextView text = new TextView(context);
        text.setText(label);
        column.addView(text);
        // A zero width with weight 1 gives each of the three columns an equal share of the row.
        row.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return p;
    }

    public final void setLength(long lengthMillis) {
        // Days are capped at the picker maximum while hours and minutes take the remainder, and
        // seconds are dropped. Example: 7,200,000 ms gives 0 d 2 h 0 min, while 40 days gives 30 d
        // 0 h 0 min, so the length shrinks.
        days.setValue((int) Math.min(days.getMaxValue(), lengthMillis / DAY));
        hours.setValue((int) (lengthMillis % DAY / HOUR));
        minutes.setValue((int) (lengthMillis % HOUR / MINUTE));
    }

    public final long getLength() {
        // Each int picker value is multiplied by a long constant, so the arithmetic is done in
        // long and 30 days (2,592,000,000 ms) does not overflow.
        return days.getValue() * DAY + hours.getValue() * HOUR + minutes.getValue() * MINUTE;
    }

    /** OK: a length of at least a minute goes to the callback. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        long length = getLength();
        // All pickers at zero sum to 0, below a minute, so the callback is not called.
        if (length >= MINUTE && callback != null)
            callback.onTimeSet(length);
    }
}
