package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bridania.baby.ChildRowView;
import com.bridania.baby.trial.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The children of a {@link ActivityDatabase#queryChildren()} cursor as rows with picture, name
 * and age: a drag-sortable list (Manage babies) or a child spinner (entry and export screens).
 */
public class ChildSpinnerAdapter extends BaseAdapter {
    public List<ChildItem> items = new ArrayList<ChildItem>();
    private final Cursor cursor;
    private final LayoutInflater inflater;
    private final int pictureDp;
    private final boolean spinner;
    private final boolean dragHandle;
    private final boolean newborn;

    /**
     * @param pictureDp picture size in dp
     * @param spinner compact rows for a spinner: an empty picture takes no space
     * @param dragHandle shows the drag handle of a sortable list
     * @param newborn ages in the short form (the "age" setting "0")
     */
    public ChildSpinnerAdapter(Cursor cursor, Context ctx, int pictureDp, boolean spinner, boolean dragHandle,
            boolean newborn) {
        this.cursor = cursor;
        this.inflater = LayoutInflater.from(ctx);
        this.pictureDp = pictureDp;
        this.spinner = spinner;
        this.dragHandle = dragHandle;
        this.newborn = newborn;
        load();
    }

    private void load() {
        items.clear();
        if (cursor.moveToFirst()) {
            do {
                ChildItem item = new ChildItem();
                item.readRow(cursor);
                items.add(item);
            } while (cursor.moveToNext());
        }
    }

    /** Queries the children again and rebuilds the rows. */
    @SuppressWarnings("deprecation")
    public final void refresh() {
        cursor.requery();
        load();
        notifyDataSetChanged();
    }

    /** The position of the child with this uuid, or -1. */
    public final int findPosition(long uuidLeast, long uuidMost) {
        for (int i = 0; i < items.size(); i++) {
            ChildItem item = items.get(i);
            if (item.uuidLeast == uuidLeast && item.uuidMost == uuidMost)
                return i;
        }
        return -1;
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
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildRowView row = convertView instanceof ChildRowView ? (ChildRowView) convertView
                : (ChildRowView) inflater.inflate(R.layout.child_list_row, parent, false);
        row.bind(items.get(position), false, false, pictureDp, false, false, spinner, Color.BLACK, dragHandle,
                newborn);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
