package unnamed;

import android.view.View;

import com.bridania.baby.ActivitiesView;

/**
 * The previous-day arrow of a day list: slides the host's span to the day before.
 */
public class PrevDayClickListener implements View.OnClickListener {
    private final ActivitiesView view;

    public PrevDayClickListener(ActivitiesView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.host != null && view.host.getSpanView() != null)
            view.host.getSpanView().scrollToPage(0);
    }
}
