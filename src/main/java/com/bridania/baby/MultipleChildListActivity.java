/*
 * Base for screens that show one child at a time in a slider of three child rows, fed from the
 * children cursor that MyActivity supplies. The current child is known by the two halves of its
 * UUID. initActivity takes them from saved state or the launching intent, and selectCurrentChild
 * then turns them into a cursor position. bindChildRow fills a row view for a given position, and
 * selectChild records a newly shown child, returns it as result 20 and calls the onChildChanged
 * hook. Pausing or stopping sets needsReload, so onResume, through updateSpan, reads the count
 * again and re-centres the slider on the current position.
 */
package com.bridania.baby;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import com.bridania.baby.trial.R;

import unnamed.ActivityDatabase;
import unnamed.ChildInfo;
import unnamed.ChildRowListener;
import unnamed.MultipleChildItemListener;

public abstract class MultipleChildListActivity extends MyActivity implements
        ChildRowListener {

    /**
     * Cursor index of the current child; keeps its previous value, initially 0, when
     * selectCurrentChild finds no matching UUID.
     */
    protected int position;
    /**
     * When false, rows show no left or right arrows; it is saved and restored with the instance
     * state.
     */
    protected boolean movable = true;
    protected boolean isMom;
    /**
     * Refreshed from the "age" preference on every resume and passed to each row bind.
     */
    protected boolean newborn = true;
    /**
     * Pixel height handed to ChildRowView.bind; initActivity lowers it to 37 on small displays.
     */
    protected int rowHeight = 60;

    /**
     * With neither saved state nor extras, both halves stay 0.
     */
    public long childUuidLeast;
    public long childUuidMost;
    /**
     * Set by updateChildFromIntent when a returned child differs from the current one; tells
     * updateSpan to look the position up again.
     */
    private boolean changed;
    /**
     * Starts true so the first resume builds the span; cleared only once updateSpan sees a
     * non-empty cursor.
     */
    protected boolean needsReload = true;

    public ThreeViewSpan childSlider;

    /**
     * Calls MyActivity.onCreate itself, after choosing rowHeight and before setting the layout, so
     * the slider and cursor are ready only after this returns.
     */
    public final void initActivity(Bundle savedInstanceState, int layoutId) {
        Display display = getWindowManager().getDefaultDisplay();
        // A 240x320 display, for example, fails the width test and gets 37-pixel rows instead of
        // 60.
        if (display.getWidth() <= 240 || display.getHeight() <= 240)
            rowHeight = 37;

        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        Bundle extras = getIntent().getExtras();

        // Saved state wins over extras, so a recreated screen keeps the child it last showed
        // rather than the one it was launched with; movable is restored only from saved state.
        if (savedInstanceState != null) {
            this.childUuidLeast = savedInstanceState.getLong("childUuidLeast");
            this.childUuidMost = savedInstanceState.getLong("childUuidMost");
            movable = savedInstanceState.getBoolean("movable", true);
        } else if (extras != null) {
            this.childUuidLeast = extras.getLong("childUuidLeast");
            this.childUuidMost = extras.getLong("childUuidMost");
        }
        // Needs the UUID fields set first; it also opens the children cursor through getCursor.
        this.selectCurrentChild();

        childSlider = (ThreeViewSpan) findViewById(R.id.childSlider);
        childSlider.setMovable(movable);

        childSlider.setListener(new MultipleChildItemListener(this));

        // Pages cover cursor indices 0 to count-1; an empty cursor gives a maximum of -1.
        childSlider.setMinScreenActual(0);
        childSlider.setMaxScreenActual(getCursor().getCount() - 1);

        childSlider.setTouchSlop(10);

        // Registers the data area of each of the three rows; a long press builds its menu in
        // onCreateContextMenu when that view is a LinearLayout.
        ThreeViewSpan slider = childSlider;
        for (int i = 0; i < 3; i++)
            registerForContextMenu(((ChildRowView) slider.getChildAt(i)).dataLayout);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 19 from a screen opened here is passed up unchanged and this screen closes; any
        // other result may carry a new child selection.
        if (resultCode == 19) {
            setResult(19, data);
            finish();
        } else {
            updateChildFromIntent(data);
        }
    }

    /**
     * Only extras holding a childUuidLeast key count; a null or key-less intent leaves the UUID
     * and changed as they were. Returning the same UUID resets changed to false, so updateSpan
     * keeps the current position.
     */
    protected final void updateChildFromIntent(Intent data) {
        if (data != null && data.hasExtra("childUuidLeast")) {
            long uuidLeast = data.getExtras().getLong("childUuidLeast");
            long uuidMost = data.getExtras().getLong("childUuidMost");
            if (uuidLeast != childUuidLeast || uuidMost != childUuidMost) {
                childUuidLeast = uuidLeast;
                childUuidMost = uuidMost;
                changed = true;
            } else
                changed = false;
        }

    }

    @Override
    protected final long getChildUuidLeast() {
        return childUuidLeast;
    }

    @Override
    protected final long getChildUuidMost() {
        return childUuidMost;
    }

    /**
     * Linear search on both UUID halves; the first match sets position, and no match leaves it
     * unchanged.
     */
    final void selectCurrentChild() {
        ArrayList<ChildInfo> list = ChildInfo
                .listFromCursor(getCursor());
        for (int i = 0, len = list.size(); i < len; i++) {
            ChildInfo r = list.get(i);
            if (r.uuidLeast == childUuidLeast && r.uuidMost == childUuidMost) {
                position = i;
                break;
            }
        }

    }

    /**
     * Positions outside 0..count-1 leave the row as it was. Columns are read by index 0 to 6, so
     * the children query has to return id, both UUID halves, name, picture URI, gender and birth
     * time in that order.
     */
    public void bindChildRow(View row, int position) {
        if (position < 0)
            return;

        Cursor cursor = getCursor();
        if (position >= cursor.getCount())
            return;

        cursor.moveToPosition(position);

        ChildInfo r = new ChildInfo();
        r.id = cursor.getLong(0);
        r.uuidLeast = cursor.getLong(1);
        r.uuidMost = cursor.getLong(2);
        r.name = cursor.getString(3);
        r.pictureUri = cursor.getString(4);
        r.gender = cursor.getInt(5);
        r.birthTime = cursor.getLong(6);

        // Arrows appear only where a neighbour exists: with 3 children, position 0 gets only a
        // right arrow and position 2 only a left one, and a non-movable slider shows neither.
        boolean hasLeft = (movable && position > 0), hasRight = (movable && position < cursor
                .getCount() - 1);

        ChildRowView cv = (ChildRowView) row;

        cv.bind(r, hasLeft, hasRight, rowHeight, false, false, true, -1, false,
                newborn);
        cv.setChildRowListener(this);

    }

    @Override
    public void onPrevious() {
        // Previous and next scroll to the first and last of the slider's three pages.
        childSlider.scrollToPage(0);

    }

    @Override
    public void onNext() {
        childSlider.scrollToPage(2);
    }

    /**
     * An out-of-range position falls back to the first child. The chosen UUID is set as result 20
     * before the subclass hook runs.
     */
    public void selectChild(int position) {
        if (position < 0 || position >= getChildCount())
            position = 0;
        this.position = position;
        getCursor().moveToPosition(this.position);
        childUuidLeast = childCursor.getLong(1);
        childUuidMost = childCursor.getLong(2);
        // isMom holds only when both halves equal this same value.
        isMom = (childUuidLeast == ActivityDatabase.MOM_UUID)
                && (childUuidMost == ActivityDatabase.MOM_UUID);

        Intent intent = new Intent();
        intent.putExtra("childUuidLeast", childUuidLeast);
        intent.putExtra("childUuidMost", childUuidMost);
        setResult(20, intent);
        onChildChanged();
    }

    /**
     * Does nothing until the database is open and a reload is pending. With an empty cursor
     * needsReload stays true, so the next resume tries again. Example: position 4 after a deletion
     * leaves 3 children is clamped to 2 before the slider is centred.
     */
    protected void updateSpan() {
        if (needsReload && db.isOpen()) {
            childSlider.setMinScreenActual(0);
            childSlider.setMaxScreenActual(getChildCount() - 1);
            if (changed)
                selectCurrentChild();
            int count = getChildCount();
            if (count != 0) {
                if (position >= count)
                    position = count - 1;
                childSlider.setMaxScreenActual(count - 1);
                childSlider.setSpan(position);
                needsReload = false;
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Items 100 and 101 are handled in onContextItemSelected.
        if (v instanceof LinearLayout) {
            menu.setHeaderTitle(R.string.baby_options);
            menu.add(0, 100, 0, R.string.edit_baby);
            menu.add(0, 101, 0,
                    R.string.manage_babies);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Edit passes the current child's UUID under the keys uuidLeast and uuidMost, not the
        // childUuid keys used elsewhere here.
        if ((item.getItemId() == 100)) {
            Intent intent = new Intent(this, AddChild.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("uuidLeast", childUuidLeast);
            intent.putExtra("uuidMost", childUuidMost);
            startActivity(intent);
            return true;
        } else if ((item.getItemId() == 101)) {
            Intent intent = new Intent(this, ManageChildrenActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
            return true;
        } else
            return super.onContextItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Children can be edited from the screens this one opens, so the span is rebuilt on the
        // next resume.
        needsReload = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing "age" preference counts as "0", which sets newborn.
        newborn = "0".equals(defaultPrefs.getString("age", "0"));
        // A screen finishing from onCreate (no mom profile, a failed package check) hands back no
        // child, so its result stands.
        if (!isFinishing())
            updateSpan();
    }

    @Override
    protected void onStop() {
        super.onStop();
        needsReload = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in initActivity, where these values override the launch extras.
        outState.putLong("childUuidLeast", childUuidLeast);
        outState.putLong("childUuidMost", childUuidMost);
        outState.putBoolean("movable", movable);
    }

    /**
     * Called after selectChild has updated position, the UUID, isMom and the result.
     */
    protected abstract void onChildChanged();

}
