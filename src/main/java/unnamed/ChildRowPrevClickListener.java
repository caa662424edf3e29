package unnamed;

import android.view.View;

import com.bridania.baby.ChildRowView;

/**
 * The prev arrow of a child row: tells the row's listener, when it has one.
 */
public final class ChildRowPrevClickListener implements View.OnClickListener {
    private final ChildRowView row;

    public ChildRowPrevClickListener(ChildRowView row) {
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        if (row.listener != null)
            row.listener.onPrevious();
    }
}
