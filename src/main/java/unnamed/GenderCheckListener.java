/*
 * Keeps the add-child screen's sexCode in step with the radio group, and each checked change
 * overwrites it.
 */
package unnamed;

import android.widget.RadioGroup;

import com.bridania.baby.AddChildSetupActivity;
import com.bridania.baby.trial.R;

/**
 * The sex choice: 1 for male, 2 for female, 0 when none is checked.
 */
public final class GenderCheckListener implements RadioGroup.OnCheckedChangeListener {
    private final AddChildSetupActivity activity;

    public GenderCheckListener(AddChildSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the two radio buttons, such as the -1 a RadioGroup reports when its
        // check is cleared, falls through to 0.
        if (checkedId == R.id.maleRadio)
            activity.sexCode = 1;
        else if (checkedId == R.id.femaleRadio)
            activity.sexCode = 2;
        else
            activity.sexCode = 0;
    }
}
