/*
 * Shows each found record as a two-line row: the localized activity name with its medium date and
 * short time, then the notes. The name comes from TYPE_NAMES by record type, or from the database
 * by the record's type UUID when the table has no name for it. results stays null until a search
 * fills it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * The records a search found (results, filled by SearchTask): the activity and its time, then the
 * notes.
 */
public class SearchAdapter extends BaseAdapter {
    /** Stored names of the built-in record kinds, by EventRecord.type. */
    static final String[] TYPE_NAMES = { null, "top_nap", "top_diaper", "top_bottle", "top_nurse", null, null,
            "top_journal", "top_pump", "top_growth", "top_growth", "top_growth" };

    public String queryText;
    public String[] parsedQuery;
    public Context context;
    public ArrayList<EventRecord> results;
    private final ActivityDatabase db;

    public SearchAdapter(ActivityDatabase db, Context context, String query) {
        this.db = db;
        this.context = context;
        // queryText holds the trimmed query, empty for null, while parsedQuery is parsed from the
        // raw, untrimmed argument.
        queryText = query == null ? "" : query.trim();
        parsedQuery = AppSetup.parseQuery(context.getResources(), query);
    }

    @Override
    public int getCount() {
        // Null results count as empty, so the list shows no rows before the search ends.
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return results.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        EventRecord r = results.get(position);
        // A type outside the table, or one whose slot is null (0, 5, 6), falls back to the
        // database lookup; type 8, for example, reads "top_pump".
        String name = r.type >= 0 && r.type < TYPE_NAMES.length ? TYPE_NAMES[r.type] : null;
        if (name == null)
            name = db.typeName(r.typeUuidLeast, r.typeUuidMost);
        // A type that is found in neither place leaves the label empty, so the row begins with " -
        // ".
        String label = name == null ? "" : AppSetup.localizeLabel(context.getResources(), name);
        // format(Object) takes the long startTime as a Number of epoch milliseconds.
        String when = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(r.startTime);
        ((TextView) v.findViewById(android.R.id.text1)).setText(label + " - " + when);
        ((TextView) v.findViewById(android.R.id.text2)).setText(r.notes);
        return v;
    }
}
