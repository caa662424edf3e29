package unnamed;

import android.view.View;

import com.bridania.baby.ChildRowView;

/**
 * The next arrow of a child row: tells the row's listener, when it has one.
 */
public final class ChildRowNextClickListener implements View.OnClickListener {
    private final ChildRowView row;

    public ChildRowNextClickListener(ChildRowView row) {
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        if (row.listener != null)
            row.listener.onNext();
    }
}
