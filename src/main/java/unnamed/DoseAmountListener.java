package unnamed;

import com.bridania.baby.MedEntryActivity;

/**
 * The dose and unit picked in the medication screen's dose dialog (5).
 */
public final class DoseAmountListener {
    private final MedEntryActivity activity;

    public DoseAmountListener(MedEntryActivity act) {
        activity = act;
    }

    public void onDoseSet(float amount, int doseType) {
        activity.amount = amount;
        activity.doseType = doseType;
        activity.doseButton.setText(MedicineItem.formatAmount(amount, doseType, activity.unitLabels));
    }
}
