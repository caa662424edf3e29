package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.baby.trial.R;

/**
 * The weight dialog: kg in one field, or pounds and ounces in two when the unit is 2. The listener
 * gets kg or pounds (ounces as sixteenths of a pound).
 */
public class WeightPickerDialog extends AmountDialog {
    private final EditText ouncesEdit;
    private final TextView ouncesText;

    public WeightPickerDialog(Context context, AmountListener listener, Float amount, int unit, AgeRanges range) {
        super(context, listener, amount, unit, range);
        ouncesEdit = numberField(context);
        row.addView(ouncesEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        ouncesText = new TextView(getContext());
        ouncesText.setText(R.string.oz);
        row.addView(ouncesText);
        setAmount(amount, unit);
    }

    @Override
    public void setAmount(Float amount, int unit) {
        super.setAmount(amount, unit);
        // Called once by the super constructor, before the ounce views exist.
        if (ouncesEdit == null) {
            return;
        }
        boolean pounds = AgeRanges.imperial(unit);
        ouncesEdit.setVisibility(pounds ? View.VISIBLE : View.GONE);
        ouncesText.setVisibility(pounds ? View.VISIBLE : View.GONE);
        if (pounds && amount != null) {
            int totalOunces = Math.round(amount.floatValue() * 16f);
            amountEdit.setText(Integer.toString(totalOunces / 16));
            ouncesEdit.setText(Integer.toString(totalOunces % 16));
        } else {
            ouncesEdit.setText("");
        }
    }

    @Override
    float readAmount() {
        float value = super.readAmount();
        if (AgeRanges.imperial(unit)) {
            value += parse(ouncesEdit) / 16f;
        }
        return value;
    }
}
