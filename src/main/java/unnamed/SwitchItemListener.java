package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.Main4;

import java.util.ArrayList;

/**
 * A choice in dialog 4: the chosen button takes the long-pressed slot of the top row and is stored
 * at that position for the child. The button it replaces goes where the chosen one was (the grid),
 * or to the end of the grid when the choice was not on the screen.
 */
public class SwitchItemListener implements DialogInterface.OnClickListener {
    private final Main4 activity;

    public SwitchItemListener(Main4 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int slot = Main4.getButtonPressed(activity) - 1;
        ArrayList entries = Main4.getEntries(activity);
        if (slot < 0 || slot >= entries.size() || slot >= Main4.getButtonCount(activity))
            return;
        ButtonEntry chosen = (ButtonEntry) Main4.getSwitchAdapter(activity).getItem(which);
        ButtonEntry old = (ButtonEntry) entries.get(slot);
        int at = entries.indexOf(chosen);
        entries.set(slot, chosen);
        if (at >= 0)
            entries.set(at, old);
        else
            entries.add(old);
        chosen.childUuidLeast = activity.childUuidLeast;
        chosen.childUuidMost = activity.childUuidMost;
        activity.db.setButton(activity.childUuidLeast, activity.childUuidMost, slot + 1, chosen.typeUuidLeast,
                chosen.typeUuidMost);
        Main4.refreshButton(activity, slot);
        Main4.updateButton(activity, slot);
        Main4.getGridAdapter(activity).setEntries(entries, Main4.getButtonCount(activity));
        dialog.dismiss();
    }
}
