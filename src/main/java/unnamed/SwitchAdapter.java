/*
 * Builds the choices for a top-row slot from two sources: Main4's entries from getButtonCount
 * onward, then the database's button choices whose type uuid pair matches no entry in Main4's
 * list. setChild rebuilds the list, and the constructor calls it too, so the list is filled from
 * the start. getView draws each choice as an icon followed by a label.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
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
 * The choices for a top-row slot (dialog 4 of Main4): the buttons now in the grid, then every
 * medicine and custom activity that is not on the screen yet. Items are ButtonEntry.
 */
public class SwitchAdapter extends BaseAdapter {
    private final ActivityDatabase db;
    private final Main4 activity;
    /**
     * The child uuid halves are passed to db.getButtonChoices on each reload.
     */
    private long childUuidLeast;
    private long childUuidMost;
    /**
     * Cleared at the start of each reload, so repeated setChild calls do not pile up duplicates.
     */
    private final ArrayList<ButtonEntry> items = new ArrayList<ButtonEntry>();

    public SwitchAdapter(ActivityDatabase db, Main4 activity, long childUuidLeast, long childUuidMost) {
        this.db = db;
        this.activity = activity;
        setChild(childUuidLeast, childUuidMost);
    }

    public final void setChild(long childUuidLeast, long childUuidMost) {
        this.childUuidLeast = childUuidLeast;
        this.childUuidMost = childUuidMost;
        reload();
    }

    private void reload() {
        items.clear();
        ArrayList entries = Main4.getEntries(activity);
        int buttonCount = Main4.getButtonCount(activity);
        // Entries before buttonCount are skipped: with 3 buttons and 8 entries, items begins with
        // entries 3 to 7.
        for (int i = buttonCount; i < entries.size(); i++)
            items.add((ButtonEntry) entries.get(i));
        // A 64 dp size in pixels is handed to getButtonChoices.
        int px = MyActivity.dpToPx(activity.getResources(), 64);
        for (ButtonEntry choice : db.getButtonChoices(childUuidLeast, childUuidMost, activity.getResources(), px)) {
            boolean shown = false;
            // Checks against every entry, including the skipped ones, so a type already on the
            // screen is not offered a second time.
            for (Object o : entries) {
                ButtonEntry e = (ButtonEntry) o;
                if (e.typeUuidLeast == choice.typeUuidLeast && e.typeUuidMost == choice.typeUuidMost)
                    shown = true;
            }
            if (!shown)
                items.add(choice);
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
        // The id is just the position, so it changes whenever reload reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context ctx = parent.getContext();
        // A recycled row must be one built here, because child 0 is read as an ImageView and child
        // 1 as a TextView.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(ctx);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // The icon is a 40 dp square, and every side gets 6 dp of padding.
            int px = MyActivity.dpToPx(ctx.getResources(), 40);
            int pad = MyActivity.dpToPx(ctx.getResources(), 6);
            row.setPadding(pad, pad, pad, pad);
            ImageView icon = new ImageView(ctx);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            row.addView(icon, new LinearLayout.LayoutParams(px, px));
            TextView label = new TextView(ctx);
            label.setPadding(pad, 0, 0, 0);
            label.setTextSize(18);
            label.setTextColor(Color.BLACK);
            row.addView(label);
        }
        ButtonEntry entry = items.get(position);
        ((ImageView) row.getChildAt(0)).setImageDrawable(entry.icon);
        ((TextView) row.getChildAt(1)).setText(entry.label);
        return row;
    }
}
