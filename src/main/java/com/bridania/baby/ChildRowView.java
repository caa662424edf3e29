/*
 * Shows one child as a row with picture, name and age, plus previous/next buttons whose click
 * listeners get this row and reach the public listener. onFinishInflate looks up the child views
 * by id and wires the buttons, so setFocusable and bind rely on it having run after inflation.
 * bind fills the row from a ChildInfo and a set of flags that control picture size, placeholder,
 * age text and button visibility.
 */
package com.bridania.baby;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import unnamed.CalendarUtil;
import unnamed.ChildInfo;
import unnamed.ChildRowListener;
import unnamed.ChildRowNextClickListener;
import unnamed.ChildRowPrevClickListener;

public class ChildRowView extends LinearLayout {
    private ImageView pictureView;
    private TextView nameView;
    private TextView ageView;
    private View prevView;
    private View nextView;
    /**
     * Holds the name and age; left package-visible, and bind can make it non-clickable.
     */
    LinearLayout dataLayout;

    /**
     * Public so the button click listeners created with this row can reach it.
     */
    public ChildRowListener listener;

    private ImageView dndView;

    public ChildRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildRowView(Context context) {
        super(context);
    }

    public void setChildRowListener(ChildRowListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.pictureView = (ImageView) findViewById(R.id.childListPic);
        this.nameView = (TextView) findViewById(R.id.childListName);
        this.ageView = (TextView) findViewById(R.id.childListAge);
        this.prevView = findViewById(R.id.prevButton);
        this.nextView = findViewById(R.id.nextButton);
        this.dataLayout = (LinearLayout) findViewById(R.id.childData);
        this.dndView = (ImageView) findViewById(R.id.dndImage);

        this.prevView.setOnClickListener(new ChildRowPrevClickListener(this));
        this.nextView.setOnClickListener(new ChildRowNextClickListener(this));
    }

    @Override
    public void setFocusable(boolean focusable) {
        // The row itself never takes focus; the flag goes to the two buttons and the data area.
        super.setFocusable(false);
        this.nextView.setFocusable(focusable);
        this.prevView.setFocusable(focusable);
        this.dataLayout.setFocusable(focusable);
    }

    public final void bind(ChildInfo child, boolean previousEnabled, boolean nextEnabled,
            final int pictureWidth, boolean hideAge, boolean buttonsOnly,
            boolean hidePictureIfEmpty, int textColor, boolean showDndImage, boolean abbreviateAge) {

        final float density = getContext().getResources().getDisplayMetrics().density;

        // bind only turns clicking off here and never turns it back on.
        if (buttonsOnly) {
            dataLayout.setClickable(false);
        }

        this.nameView.setText(child.name);

        nameView.setTextColor(textColor);
        ageView.setTextColor(textColor);

        if (dndView != null) {
            dndView.setVisibility(showDndImage ? View.VISIBLE : View.GONE);
        }

        // picture

        ViewGroup.LayoutParams params = pictureView.getLayoutParams();
        // The picture width is given in dp and rounded to pixels, and the picture is square: 60 dp
        // at density 1.5 gives 90.5, so 90 px each way.
        params.width = (int) (pictureWidth * density + 0.5f);
        params.height = (int) (pictureWidth * density + 0.5f);
        pictureView.setLayoutParams(params);

        if (child.pictureUri != null) {
            // Widths of 60 dp or more get the large border, smaller ones the small button frame.
            if (pictureWidth >= 60) {
                pictureView.setBackgroundResource(R.drawable.contact_picture_border_normal);
            }
            else {
                pictureView.setBackgroundResource(R.drawable.btn_picture_normal_sm);
            }

            pictureView.setImageURI(Uri.parse(child.pictureUri));
            pictureView.setVisibility(View.VISIBLE);
        }
        else if (showDndImage) {
            pictureView.setImageResource(R.drawable.add_picture);
            pictureView.setVisibility(View.VISIBLE);
        }
        else {
            // GONE frees the picture's space, while INVISIBLE keeps it so names stay aligned
            // across rows.
            pictureView.setImageURI(null);
            pictureView.setVisibility(hidePictureIfEmpty ? View.GONE : View.INVISIBLE);
        }

        pictureView.invalidate();

        // A birth time of 0 counts as unknown, and the age is hidden as with hideAge.
        if (hideAge || (child.birthTime == 0)) {
            ageView.setVisibility(View.GONE);
        }
        else {
            ageView.setVisibility(View.VISIBLE);
            ageView.setText(CalendarUtil.formatAge(getResources(), child.birthTime,
                System.currentTimeMillis(), abbreviateAge));
        }

        if (previousEnabled) {
            // Visibility changes only when the wanted state differs from the current one.
            if (prevView.getVisibility() != View.VISIBLE) {
                prevView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (prevView.getVisibility() != View.GONE) {
                prevView.setVisibility(View.GONE);
            }
        }

        if (nextEnabled) {
            if (nextView.getVisibility() != View.VISIBLE) {
                nextView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (nextView.getVisibility() != View.GONE) {
                nextView.setVisibility(View.GONE);
            }
        }
    }
}
