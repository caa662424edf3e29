package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * Asks for one amount (bottle, pump side, height, head) in the unit it is shown in. OK hands a
 * valid number, kept between 0 and the measure's largest value, to the listener.
 */
public class AmountDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final AmountListener listener;
    final AgeRanges range;
    final LinearLayout row;
    final EditText amountEdit;
    final TextView unitText;
    int unit;

    public AmountDialog(Context context, AmountListener listener, Float amount, int unit, AgeRanges range) {
        super(context);
        this.listener = listener;
        this.range = range;
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(pad, pad, pad, pad);
        amountEdit = numberField(context);
        row.addView(amountEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        unitText = new TextView(getContext());
        unitText.setPadding(pad / 2, 0, pad / 2, 0);
        row.addView(unitText);
        setView(row);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        setAmount(amount, unit);
    }

    static EditText numberField(Context context) {
        EditText edit = new EditText(context);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        edit.setSelectAllOnFocus(true);
        edit.setSingleLine();
        return edit;
    }

    /** Shows an amount (null: empty) in a unit. */
    public void setAmount(Float amount, int unit) {
        this.unit = unit;
        unitText.setText(range.label(unit));
        amountEdit.setText(amount == null ? "" : plain(amount.floatValue(), 2));
    }

    /** The number as typed, with up to the given decimals, without grouping. */
    static String plain(float value, int decimals) {
        return new BigDecimal(Float.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    /** A typed number ("," taken as the decimal point), or NaN when there is none. */
    static float parse(EditText edit) {
        String text = edit.getText().toString().trim().replace(',', '.');
        if (text.length() == 0) {
            return 0f;
        }
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    /** The amount the fields hold, in the shown unit. */
    float readAmount() {
        return parse(amountEdit);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        float value = readAmount();
        if (Float.isNaN(value) || listener == null) {
            return;
        }
        value = Math.max(0f, Math.min(value, range.max(unit)));
        listener.onAmountSet(value, unit);
    }
}
