/*
 * Edits one timed event record for a child, either a new one prefilled from that child's last
 * event of the same timer type or an existing one read from the database by id. onCreate runs
 * loadState, then bindViews, then builds the child spinner, buttons and notes field, and finally
 * snapshots the loaded values with saveOriginals. Date and time pickers write into startCalendar
 * and endCalendar, which updateFromCalendars copies into startTime and endTime and the on-screen
 * labels. On pause, an existing entry is written back only when hasChanges finds a difference from
 * that snapshot, while saveNew inserts a new entry and keeps the returned id.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.baby.trial.R;
import com.bridania.baby.util.BubbleBackgroundView;

import java.util.Calendar;
import java.util.Date;

import unnamed.ActivityIntents;
import unnamed.CalendarUtil;
import unnamed.ChildItem;
import unnamed.ChildSelectedListener;
import unnamed.ChildSpinnerAdapter;
import unnamed.CancelClickListener;
import unnamed.DeleteClickListener;
import unnamed.EmptyDialogListener;
import unnamed.EndTimeClickListener;
import unnamed.EndTimeSetListener;
import unnamed.EventRecord;
import unnamed.FutureDateYesListener;
import unnamed.SaveClickListener;
import unnamed.StartDateClickListener;
import unnamed.StartDateSetListener;
import unnamed.StartTimeClickListener;
import unnamed.StartTimeSetListener;
import unnamed.SwitchAmPmListener;
import unnamed.VolumeUnits;

/**
 * Base screen for adding or editing one timed entry. Subclasses supply the layout, the timer ids
 * that pick the event type, and whether the entry has its own end time (hasEndTime); otherwise the end follows the
 * start.
 */
public abstract class EntryActivity extends MyActivity {

    /**
     * Database row id of the entry being edited; -1 means no row yet, which decides whether
     * loadState reads the database and which keys onSaveInstanceState writes.
     */
    protected long id = -1;
    public long childUuidLeast;
    public long childUuidMost;
    public long startTime;
    /**
     * Boxed so it can be null; getEndTime turns null into 0, and 0 marks an open entry without an
     * end.
     */
    protected Long endTime;
    /**
     * Working copies of the start and end used by the pickers; they are seeded in bindViews and
     * read back by updateFromCalendars.
     */
    public Calendar startCalendar;
    public Calendar endCalendar;
    protected Button startDateButton;
    protected Button startButton;
    protected Button endButton;
    protected TextView startTimeText;
    private TextView timerText;
    protected TextView endDateText;
    /**
     * Date and time shown in the future-date prompt (dialog 4); it is kept across restarts through
     * the "futureDate" key, with -1 meaning absent.
     */
    public Date futureDate;
    public Float amount = 0f;
    public Integer doseType = 0;
    protected EditText notesField;
    private Spinner childSpinner;
    public ChildSpinnerAdapter childAdapter;
    private Button saveButton;
    /**
     * Set from getAmountType in onCreate; when it equals VolumeUnits.MILLILITERS, a new entry
     * without history takes defaultAmountForType instead of defaultAmount.
     */
    public int entryType;
    public boolean futureDateSync;
    public long futureDateStart;
    public long futureDateEnd;
    protected String notes, extra;
    protected TextView titleText;
    public long duration;
    protected ImageView iconImage;
    protected boolean useDefaults = true;
    /**
     * True when the screen was opened or restored with the "new" key; it turns the delete button
     * into cancel and keeps onPause from writing to the database.
     */
    public boolean isNew = false;
    /**
     * Cleared by onDeleteConfirmed so the following onPause does not write back the entry that was
     * just deleted; onStart and onResume set it again.
     */
    public boolean active = true;
    /**
     * Snapshot taken by saveOriginals after loading; hasChanges compares the current fields
     * against these.
     */
    private long originalStart;
    private long originalEnd;
    private long originalChildUuidLeast;
    private long originalChildUuidMost;
    protected BubbleBackgroundView background = null;
    private Float originalAmount;
    private String originalNotes;
    private Integer originalDoseType;
    private String originalExtra;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Read before loadState, which checks it when it chooses a default amount for a new entry.
        entryType = getAmountType();

        Bundle extras = getIntent().getExtras();
        // Must run before bindViews, because bindViews formats startTime and endTime into the
        // buttons; loadState may also finish the activity when the row is missing.
        loadState(savedInstanceState,extras);

        bindViews();
        childSpinner = (Spinner) findViewById(R.id.childSpinner);

        // The spinner is shown only when there is more than one child; with one child it is hidden
        // and getChildId reads the child from the cursor instead.
        if (getChildCount() > 1) {
            getResources().getColor(R.color.black);


            childAdapter = new ChildSpinnerAdapter(getCursor(), this, 25, true,
                    false, "0".equals(defaultPrefs.getString("age","0"))
            );

            childSpinner.setAdapter(childAdapter);
            childSpinner.setOnItemSelectedListener(new ChildSelectedListener(this));
            // Preselects the entry's child; if findPosition returns -1, the spinner keeps its
            // default selection.
            int position = childAdapter.findPosition(childUuidLeast, childUuidMost);
            if (position != -1) {
                childSpinner.setSelection(position);
            }
        } else {
            childSpinner.setVisibility(View.GONE);
        }

        notesField = (EditText) findViewById(R.id.notes);
        if (notes != null) {
            notesField.setText(notes);
        }

        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(new SaveClickListener(this));

        titleText = (TextView) findViewById(R.id.title_big);
        iconImage = (ImageView) findViewById(R.id.icon_big);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        Button deleteButton = (Button) findViewById(R.id.delete);
        // A new entry has nothing to delete yet, so the button is relabelled as cancel and gets a
        // cancel handler.
        if (isNew) {
            deleteButton.setText(R.string.cancel);
            deleteButton.setOnClickListener(new CancelClickListener(this));
        } else {
            deleteButton.setOnClickListener(new DeleteClickListener(this));
        }



        // The bubble background is optional in the layout; when it is present, onDestroy recycles
        // its bitmap.
        View vf = findViewById(R.id.background);
        if (vf != null) {
            background = (BubbleBackgroundView)vf;
        }
        // Runs last so the snapshot holds the values that loadState loaded, and any later edit
        // shows up as a change.
        saveOriginals();

    }

    /**
     * Normalises null notes and extra to "" so hasChanges can call equals on them directly; amount
     * is copied as-is, null included.
     */
    protected void saveOriginals() {
        originalChildUuidLeast = childUuidLeast;
        originalChildUuidMost = childUuidMost;
        originalEnd = endTime;
        originalStart = startTime;
        originalNotes = notes;
        if (amount == null) {
            originalAmount = null;
        } else {
            originalAmount = amount;
        }
        if (originalNotes == null) {
            originalNotes = "";
        }
        originalExtra = extra;
        if (originalExtra == null) {
            originalExtra = "";
        }

        originalDoseType = doseType.intValue();

    }

    /**
     * Saved instance state takes precedence over the launching extras. When an id is found in
     * either, the row from the database then overwrites the loaded fields. It returns the previous
     * record only on the new-entry path from extras, and null otherwise or when the row is
     * missing.
     */
    protected EventRecord loadState(Bundle savedInstanceState, Bundle extras) {
        EventRecord previous = null;
        if (savedInstanceState != null) {
            id = savedInstanceState
                    .getLong("id", -1);
            isNew = savedInstanceState
                    .containsKey("new");
            // Field values are restored only for an unsaved new entry; an entry with an id is
            // reloaded from the database further down instead.
            if (isNew && id == -1) {
                startTime = savedInstanceState
                        .getLong(
                                "start"
                        );
                // "end" is written only when endTime was non-null, so a missing key comes back as
                // 0, which means open.
                endTime = savedInstanceState
                        .getLong(
                                "end",0
                        );
                childUuidLeast = savedInstanceState
                        .getLong(
                                "childUuidLeast"
                        );
                childUuidMost = savedInstanceState
                        .getLong(
                                "childUuidMost"
                        );

                notes = savedInstanceState
                        .getString(
                                "notes"
                        );
                amount = savedInstanceState
                        .getFloat(
                                "amount",0f
                        );
                extra = savedInstanceState
                        .getString(
                                "extra"
                        );
                doseType = savedInstanceState
                        .getInt(
                                "doseType", 0
                        );

            }
            // The future-date fields are restored whether or not the entry is new.
            futureDateStart = savedInstanceState
                    .getLong(
                            "futureDateStart",
                            0
                    );
            futureDateEnd = savedInstanceState
                    .getLong(
                            "futureDateEnd",
                            0
                    );

            long fd = savedInstanceState
                    .getLong(
                            "futureDate",
                            -1
                    );
            if (fd != -1) {
                futureDate = new Date(
                        fd
                );
            }

            futureDateSync = savedInstanceState
                    .getBoolean(
                            "futureDateSync",
                            false
                    );



        } else if (extras != null) {
                id = extras.getLong("id", -1);
                isNew = extras.containsKey("new");
                if (isNew) {
                    childUuidLeast = extras.getLong("childUuidLeast");
                    childUuidMost = extras.getLong("childUuidMost");
                    long timerIdLeast = getTimerIdLeast();
                    long timerIdMost = getTimerIdMost();
                    // look up the previous entry under a substitute timer id for this one
                    if (timerIdLeast == 2147483611L && timerIdMost == 2147483611L) {
                        timerIdMost = 2147483610L;
                        timerIdLeast = 2147483610L;
                    }
                    // For an entry with an end time, the extra condition limits the lookup to
                    // events that have a non-zero end.
                    previous = db.getLastRecord(childUuidLeast, childUuidMost, timerIdLeast, timerIdMost, false, hasEndTime() ? "and end != 0" : "");

                    if (previous != null) {
                        amount = previous.amount;
                        // getAmount turns a null amount from the previous record into 0.
                        amount = getAmount();
                        // Truncates the previous entry's length to whole minutes: a gap of 754000
                        // ms gives 12 minutes, which is 720000.
                        duration = (int) ((previous.endTime - previous.startTime) / 60000) * 60000;
                        doseType = previous.amountType;

                    } else {
                        // Without a previous record, the amount, duration and dose type come from
                        // the overridable defaults, and useDefaults is set to false.
                        if (entryType == VolumeUnits.MILLILITERS) {
                            amount = defaultAmountForType();
                        } else {
                            amount = defaultAmount();
                        }
                        duration = defaultDuration();
                        doseType = 0;


                        useDefaults = false;

                    }
                    // An entry with an end time ends now and starts duration earlier, e.g. 10
                    // minutes before now with the default 600000. Otherwise it starts now with end
                    // 0, which marks it as open.
                    if (hasEndTime()) {
                        endTime = System.currentTimeMillis();
                        startTime = endTime - duration;
                    } else {
                        startTime = System.currentTimeMillis();
                        endTime = 0L;
                    }

                }
            }

        // Reached both for an id restored from saved state and for an id passed in the extras; the
        // database row then replaces any values loaded above.
        if (id != -1) {
            Cursor cursor = db.getEntry(id);
            // If the id has no row, the screen shows a message and closes; null is returned so the
            // caller sees no previous record.
            if (cursor.getCount() == 0) {
                Log.e("entry", "No data found " + id);
                cursor.close();
                Toast.makeText(this, R.string.no_data_found, Toast.LENGTH_LONG).show();
                finish();
                return null;
            }

            // Columns are read by fixed index, so these positions must match the query that
            // db.getEntry runs.
            startTime = cursor.getLong(1);
            endTime = cursor.getLong(2);
            if (endTime == null) {
                endTime = 0L;
            }
            childUuidLeast = cursor.getLong(3);
            childUuidMost = cursor.getLong(4);
            extra = cursor.getString(5);
            notes = cursor.getString(6);
            doseType = cursor.getInt(9);
            amount = cursor.getFloat(12);
            // Replaces a null amount with 0.
            amount = getAmount();

            cursor.close();
        }
        return previous;
    }

    @Override
    protected long getChildUuidLeast() {
        return childUuidLeast;
    }

    @Override
    protected long getChildUuidMost() {
        return childUuidMost;
    }

    abstract int getLayoutId();

    @Override
    public abstract long getTimerIdLeast();

    @Override
    public abstract long getTimerIdMost();

    /**
     * Default amount for a new entry whose entryType is milliliters and which has no previous
     * record; subclasses can override it.
     */
    float defaultAmountForType() {
        return 0f;
    }

    float defaultAmount() {
        return 0f;
    }

    long defaultDuration() {
        // 600000 ms is 10 minutes; for an entry with an end time, this sets how far before now a
        // new entry starts.
        return 600000L;
    }

    /**
     * Gives 0 when amount is null and the stored amount otherwise; loadState uses it to normalise
     * what it loaded.
     */
    Float getAmount() {
        return (amount == null) ? 0f : amount;
    }

    /**
     * Gives the same result as getAmount; saveNew and updateEntry use it so a float value is
     * always passed on.
     */
    Float amountOrZero() {
        return (amount == null) ? 0f : amount;
    }


    /**
     * startButton may be missing from the layout. The end date, end time and timer views are
     * looked up only when hasEndTime, so setEndTime and updateTimerText rely on it.
     */
    protected void bindViews() {
        startDateButton = (Button) findViewById(R.id.startDateButton);
        startButton = (Button) findViewById(R.id.startButton);
        Date startTimeAsDate = new Date(
                getStartTime()
        );
        startDateButton.setText(getMediumDateFormat().format(startTimeAsDate));
        startDateButton
                .setOnClickListener(new StartDateClickListener(this));
        if (startButton != null) {
            startButton.setText(getTimeFormat().format(
                    startTimeAsDate
            ));
            startButton
                    .setOnClickListener(new StartTimeClickListener(this));
        }
        // The calendars start from the loaded times; onCreateDialog and onPrepareDialog read them
        // to fill the pickers.
        startCalendar = Calendar
                .getInstance();
        startCalendar
                .setTimeInMillis(getStartTime());
        endCalendar = Calendar
                .getInstance();
        endCalendar.setTimeInMillis(getEndTime());
        timerText = (TextView) findViewById(R.id.timerText);
        // Without an end time, the timer and both finish rows are hidden when they exist in the
        // layout.
        if (!hasEndTime()) {
            if (timerText != null) {
                timerText.setVisibility(View.GONE);
            }

            View vb = findViewById(R.id.finishDataRow);
            if (vb != null) {
                vb.setVisibility(View.GONE);
            }
            vb = findViewById(R.id.finishTextRow);
            if (vb != null) {
                vb.setVisibility(View.GONE);
            }


        } else {
            endDateText = (TextView) findViewById(R.id.endDateText);
            Date endTimeAsDate = new Date(
                    getEndTime()

            );
            endDateText.setText(getMediumDateFormat().format(
                    endTimeAsDate
            ));
            endButton = (Button)
                    findViewById(
                            R.id.endButton
                    );
            endButton.setText(getTimeFormat().format(
                    endTimeAsDate

            ));
            endButton.setOnClickListener(new EndTimeClickListener(this));
            if (timerText != null) {
                // Negative spans are shown as zero: an end 5 minutes before the start shows a
                // duration of 0.
                long timerTextValue = getEndTime() - getStartTime();
                if (timerTextValue < 0) {
                    timerTextValue = 0;
                }

                timerText.setText(
                        CalendarUtil.formatDuration(
                                timerTextValue
                        )

                );
            }
        }
    }

    /**
     * Without an end time of its own, the end always equals the start.
     */
    public void syncEndTime() {

        // Called from onPause before any write, so an entry without its own end is stored with end
        // equal to start.
        if (!hasEndTime()) {
            endTime = startTime;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;
        AlertDialog.Builder b;
        // Dialog ids: 1 edits the start date, 2 the start time, 3 the end time, and 4 asks the
        // user to confirm the future date in futureDate.
        switch (id) {
            case 1:
                d = new DatePickerDialog(
                        this,
                        new StartDateSetListener(this),
                        startCalendar.get(Calendar.YEAR),
                        startCalendar.get(Calendar.MONTH),
                        startCalendar.get(Calendar.DAY_OF_MONTH)
                );
                break;
            case 2:
                d = new TimePickerDialog(
                        this,
                        new StartTimeSetListener(this),
                        startCalendar.get(Calendar.HOUR_OF_DAY),
                        startCalendar.get(Calendar.MINUTE),
                        is24Hour());
                break;
            case 3:
                d = new TimePickerDialog(
                        this,
                        new EndTimeSetListener(this),
                        endCalendar.get(Calendar.HOUR_OF_DAY),
                        endCalendar.get(Calendar.MINUTE), is24Hour());
                break;
            case 4:
                // Needs futureDate to be set before dialog 4 is shown, because it is formatted
                // here without a null check.
                String prompt = getMediumDateFormat().format(futureDate) + " " + getTimeFormat().format(
                        futureDate);
                prompt = getResources().getString(R.string.future_date_entry_text, prompt);
                b = new AlertDialog.Builder(this).setTitle(R.string.future_date_title)
                        .setMessage(prompt)
                        .setNegativeButton(
                                R.string.import_confirm_yes, new FutureDateYesListener(this))
                        .setPositiveButton(
                                R.string.import_confirm_no,
                                new EmptyDialogListener());

                // The am/pm switch is offered only when the time format is 12-hour, as
                // canSwitchAmPm decides.
                if (canSwitchAmPm()) {
                    b.setNeutralButton(R.string.future_date_switch_am_pm, new SwitchAmPmListener(this));
                }
                d = b.create();

                break;
            default:
                d = super.onCreateDialog(id);
        }
        return d;
    }

    protected boolean canSwitchAmPm() {
        return !is24Hour();
    }

    /**
     * Android keeps dialogs created by onCreateDialog and reuses them, so this refreshes the
     * pickers and the prompt from the current calendars and futureDate each time a dialog is shown
     * again.
     */
    @Override
    protected void onPrepareDialog(int id,
                                   Dialog d) {
        super.onPrepareDialog(id, d);
        switch (id) {
            case 1:
                ((DatePickerDialog) d)
                        .updateDate(startCalendar.get(Calendar.YEAR),
                                startCalendar.get(Calendar.MONTH),
                                startCalendar.get(Calendar.DAY_OF_MONTH)
                        );
                break;
            case 2:
                ((TimePickerDialog) d).updateTime(startCalendar.get(Calendar.HOUR_OF_DAY),
                        startCalendar.get(
                                Calendar.MINUTE
                        )
                );
                break;
            case 3:
                ((TimePickerDialog) d)
                        .updateTime(endCalendar
                                        .get(Calendar.HOUR_OF_DAY),
                                endCalendar
                                        .get(Calendar.MINUTE)
                        );
                break;
            case 4:
                String prompt = getMediumDateFormat().format(futureDate) + " " + getTimeFormat().format(
                        futureDate);
                prompt = getResources().getString(R.string.future_date_entry_text, prompt);
                ((AlertDialog) d).setMessage(prompt);
                break;
        }
    }

    /**
     * The end calendar is applied only when the entry has an end time.
     */
    public void updateFromCalendars() {
        // Copies the calendars into the fields and labels; setStartTime and setEndTime do not
        // change the calendars themselves.
        setStartTime(
                startCalendar.getTimeInMillis()
        );
        if (hasEndTime()) {
            setEndTime(endCalendar.getTimeInMillis());
            updateTimerText();
        }
    }

    /**
     * Uses timerText without a null check, so it relies on a timer view being present whenever
     * hasEndTime is true.
     */
    protected void updateTimerText() {
        long durationVal = getEndTime() - getStartTime();
        if (durationVal < 0) {
            durationVal = 0;
        }
        timerText.setText(
                CalendarUtil.formatDuration(
                        durationVal
                )

        );
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Changes only startTime and the start labels; startCalendar is not updated here, and
     * startButton is skipped when the layout lacks it.
     */
    public void setStartTime(long start) {
        this.startTime = start;
        Date startTimeAsDate = new Date(
                start
        );

        if (startButton != null) {
            startButton.setText(getTimeFormat().format(
                    startTimeAsDate
            ));
        }
        startDateButton
                .setText(getMediumDateFormat().format(startTimeAsDate));
    }

    public long getEndTime() {
        // Stores 0 when endTime is null, so later reads of the field also see 0.
        if (endTime == null) {
            endTime = 0L;
        }
        return endTime;
    }

    /**
     * This does nothing when hasEndTime is false, as then endButton and endDateText are never bound.
     */
    public void setEndTime(long endTime) {
        if (hasEndTime()) {
            this.endTime = endTime;
            Date endTimeAsDate = new Date(
                    endTime
            );
            endButton.setText(getTimeFormat().format(
                    endTimeAsDate

            ));
            endDateText.setText(getMediumDateFormat().format(
                    endTimeAsDate
            ));
        }
    }


    @Override
    public void onDeleteConfirmed() {
        active = false;
        // Deletes the row by its id, sets result code 19 for the caller, and closes the screen;
        // active is cleared first so the onPause that follows does not write the entry back.
        ActivityIntents.deleteActivities(this, db, new long[]{id}
        );
        setResult(
                19,
                new Intent()
        );
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
        // A trial that has run out closes the screen each time it becomes visible.
        if (isTrialExpired()) {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (background != null) {
            if (background.bitmap != null) {
                // Frees the background bitmap's memory once the screen is destroyed, instead of
                // waiting for garbage collection.
                background.bitmap.recycle();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(
            Bundle outState) {
        super
                .onSaveInstanceState(
                        outState);
        // An entry with an id saves only the id, because loadState reloads its fields from the
        // database; a new entry saves every field under the keys that loadState reads back.
        if (id != -1) {
            outState.putLong("id",
                    id);
        } else {
            if (isNew) {
                outState
                        .putBoolean(
                                "new",
                                true
                        );
                outState
                        .putLong(
                                "start",
                                startTime
                        );
                if (endTime != null) {
                    outState
                            .putLong(
                                    "end",
                                    endTime
                            );
                }
                outState
                        .putLong(
                                "childUuidLeast",
                                childUuidLeast
                        );
                outState
                        .putLong(
                                "childUuidMost",
                                childUuidMost
                        );

                // The notes are taken from the text field rather than the notes field, so text
                // typed but not yet saved survives a restart.
                outState
                        .putString(
                                "notes",
                                notesField.getText().toString()

                        );
                if (amount != null) {
                    outState
                            .putFloat(
                                    "amount",
                                    amount
                            );
                }
                if (doseType != null) {
                    outState
                            .putInt(
                                    "doseType",
                                    doseType
                            );
                }


                if (extra != null) {
                    outState.putString("extra", extra);
                }

            }
        }


        // The future-date state is saved for every entry, new or existing.
        outState
                .putLong("futureDateStart",
                        futureDateStart
                );

        outState
                .putLong(
                        "futureDateEnd",
                        futureDateEnd
                );

        if (futureDate != null) {
            outState
                    .putLong(
                            "futureDate",
                            futureDate.getTime()
                    );
        }
        outState
                .putBoolean(
                        "futureDateSync",
                        futureDateSync
                );
    }

    /**
     * syncEndTime runs before updateEntry so the stored end matches the start when the entry has no
     * end time. New entries are not written here, and neither are entries cleared by
     * onDeleteConfirmed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        syncEndTime();
        if (!isNew && active) {
            updateEntry();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    /**
     * Has a side effect: it copies the notes text field into notes, which updateEntry then sends.
     * It returns false only when start, end, child, amount, dose type, notes and extra all match
     * the snapshot; a null endTime always counts as a change.
     */
    protected boolean hasChanges() {
        notes = notesField.getText()
                .toString();

        if (originalStart == startTime) {

            if (endTime != null && originalEnd == endTime.longValue()) {

                if ((originalChildUuidLeast == childUuidLeast
                        && originalChildUuidMost == childUuidMost
                        && floatsEqual(originalAmount, amount)
                )) {


                    // Two null dose types count as equal, while exactly one null counts as a
                    // change.
                    if ((originalDoseType == null && doseType == null) ||
                            (originalDoseType != null && doseType != null && originalDoseType.floatValue() == doseType.floatValue())
                            ) {
                        // A null extra is compared as "" to match the normalisation in
                        // saveOriginals.
                        if (originalNotes.equals(notes) && originalExtra.equals(extra == null ? "" : extra)) {

                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Two nulls are equal, one null is not equal to a value, and otherwise the float values are
     * compared exactly.
     */
    static boolean floatsEqual(Float a, Float b) {
        if (a == null) {
            return b == null;
        }
        if (b == null) {
            return false;
        }
        return a.floatValue() == b.floatValue();
    }

    public void saveNew() {
        // This local shadows the amount field and is 0 when the field is null.
        Float amount = amountOrZero();
        notes = notesField.getText().toString();

        // The returned id is kept, so the screen now refers to the inserted row.
        id = ActivityIntents.insertActivity
                (startTime, endTime, this.childUuidLeast, childUuidMost,
                        extra, getTimerIdLeast(), getTimerIdMost(), notes, doseType,
                        amount.floatValue(),
                        this,
                        db
                );
    }

    public void updateEntry() {
        Float amount = amountOrZero();
        // hasChanges runs first and refreshes notes from the text field, so the update sends the
        // current text; nothing is written when no value differs from the snapshot.
        if (hasChanges()) {

            ActivityIntents.updateActivity(id, this.childUuidLeast,
                    childUuidMost, startTime, endTime, extra,
                    getTimerIdLeast(), getTimerIdMost(),
                    notes, doseType, null, null, amount.floatValue(), this, db);
        }
    }

    public abstract boolean hasEndTime();

    protected final long getChildId() {
        long childId;
        // With several children, the child is the spinner's selected item; with only one, it is
        // read from column 6 of the first row of getCursor.
        if (getChildCount() > 1) {
            int position = childSpinner.getSelectedItemPosition();
            ChildItem child = childAdapter.items.get(position);
            childId = child.id;
        } else {
            Cursor c = getCursor();
            c.moveToFirst();
            childId = c.getLong(6);
        }
        return childId;
    }

}
