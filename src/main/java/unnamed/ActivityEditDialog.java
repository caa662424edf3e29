package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.baby.trial.R;

/**
 * Adds or edits a medicine or other-activity type (also called MedEditDialog): a name, an optional
 * "timed" box and an icon. The icon button asks the host for a picture; OK hands the values to the
 * callback's onAdd or onEdit.
 */
public class ActivityEditDialog extends Dialog implements View.OnClickListener {
    public final EditText nameEdit;
    public final CheckBox timedCheck;
    public final ImageButton iconButton;
    public final Button okButton;
    private final Button cancelButton;
    private final EditCallback callback;
    /** Whether OK edits (true) or adds (false). */
    public boolean editMode;
    public String imagePath;

    /**
     * @param showIcon offers the icon button
     * @param editMode the starting mode; setValues sets it each time the dialog is shown
     * @param showTimed offers the "timed" box
     * @param nameLabel the label above the name field
     */
    public ActivityEditDialog(Activity activity, String title, String name, boolean showIcon, boolean editMode,
            boolean showTimed, int nameLabel, EditCallback callback) {
        super(activity);
        this.callback = callback;
        this.editMode = editMode;
        setTitle(title);
        int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, pad);
        TextView label = new TextView(getContext());
        label.setText(nameLabel);
        body.addView(label);
        LinearLayout nameRow = new LinearLayout(activity);
        iconButton = new ImageButton(activity);
        iconButton.setImageResource(R.drawable.add_picture);
        iconButton.setOnClickListener(this);
        iconButton.setVisibility(showIcon ? View.VISIBLE : View.GONE);
        nameRow.addView(iconButton);
        nameEdit = new EditText(activity);
        nameEdit.setSingleLine();
        nameEdit.setText(name);
        nameRow.addView(nameEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        body.addView(nameRow);
        timedCheck = new CheckBox(getContext());
        timedCheck.setText(R.string.timed_activity);
        timedCheck.setVisibility(showTimed ? View.VISIBLE : View.GONE);
        body.addView(timedCheck);
        LinearLayout buttons = new LinearLayout(activity);
        okButton = new Button(activity);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(this);
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        cancelButton = new Button(activity);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(this);
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        body.addView(buttons);
        setContentView(body);
    }

    /** Fills the dialog before it is shown; editMode decides what OK does. */
    public final void setValues(String name, boolean timed, String iconPath, boolean editMode) {
        this.editMode = editMode;
        nameEdit.setText(name == null ? "" : name);
        timedCheck.setChecked(timed);
        setImagePath(iconPath);
    }

    /** Shows this icon file (null: the add-picture image); OK passes its path on. */
    public final void setImagePath(String path) {
        imagePath = path;
        Drawable icon = path == null ? null : Drawable.createFromPath(path);
        if (icon != null)
            iconButton.setImageDrawable(icon);
        else
            iconButton.setImageResource(R.drawable.add_picture);
    }

    @Override
    public void onClick(View v) {
        if (v == iconButton) {
            callback.onAddRequested();
        } else if (v == okButton) {
            String name = nameEdit.getText().toString().trim();
            // A type needs a name; OK with an empty one keeps the dialog open.
            if (name.length() == 0)
                return;
            if (editMode)
                callback.onEdit(name, timedCheck.isChecked(), imagePath);
            else
                callback.onAdd(name, timedCheck.isChecked(), imagePath);
            dismiss();
        } else {
            dismiss();
        }
    }
}
