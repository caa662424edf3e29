package unnamed;

import android.view.View;

import com.bridania.baby.ActivitiesView;

/**
 * The date of a day list: opens the host's date picker (dialog 3).
 */
public class DateTextClickListener implements View.OnClickListener {
    private final ActivitiesView view;

    public DateTextClickListener(ActivitiesView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.host != null)
            view.host.showDialog(3);
    }
}
