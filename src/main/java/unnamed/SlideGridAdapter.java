/*
 * Shows the tail of a shared button list in Main4's slide-down grid: grid position 0 is the entry
 * at index first. setEntries swaps in the list and the number of leading entries to skip, then
 * notifies the grid. getItem and getItemId shift every position by that offset. Cells are built in
 * code once and rebound each time they are reused.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.baby.Main4;
import com.bridania.baby.MyActivity;

import java.util.ArrayList;

/**
 * The slide-down grid of Main4: the buttons that do not fit in the top row (entries from
 * buttonCount on), each as its icon over its label. getItem returns the ButtonEntry.
 */
public class SlideGridAdapter extends BaseAdapter {
    private final Context context;
    /**
     * A raw list whose elements getView casts to ButtonEntry.
     */
    private ArrayList entries = new ArrayList();
    private int first;

    public SlideGridAdapter(Main4 activity) {
        this.context = activity;
    }

    public final void setEntries(ArrayList entries, int buttonCount) {
        this.entries = entries;
        this.first = buttonCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Clamped at zero: 3 entries with a buttonCount of 5 give an empty grid instead of a
        // negative count.
        return Math.max(0, entries.size() - first);
    }

    @Override
    public Object getItem(int position) {
        return entries.get(first + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index in the full list: grid position 2 with first at 4 gives id 6.
        return first + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells come from this method, so the cast holds, as does the child order of icon
        // at 0 and label at 1.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            // A 48 dp icon square, converted to pixels for the screen's density.
            int px = MyActivity.dpToPx(context.getResources(), 48);
            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cell.addView(icon, new LinearLayout.LayoutParams(px, px));
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(12);
            cell.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        ButtonEntry entry = (ButtonEntry) getItem(position);
        ((ImageView) cell.getChildAt(0)).setImageDrawable(entry.icon);
        ((TextView) cell.getChildAt(1)).setText(entry.label);
        return cell;
    }
}
