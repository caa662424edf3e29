/*
 * Timer screen for one "other" activity type. onCreate finds the type's row from a saved type id,
 * an existing entry's id, a type row id, or a type uuid pair, in that order of preference, and
 * finishes if none yields a row. The type's uuid pair then serves as the timer id, and the title,
 * icon and purple colours are set. refresh opens the entry editor for the current record.
 */
package com.bridania.baby;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.sql.Date;

import com.bridania.baby.trial.R;

import unnamed.OtherTimerAddClickListener;
import unnamed.CalendarUtil;
import unnamed.RoundedDrawable;
import unnamed.AppSetup;

public class OtherTimerActivity extends TimerActivity {
	/**
	 * Saved in onSaveInstanceState and used first when the activity is recreated.
	 */
	public long typeId;
	
	private String label;
	private long typeUuidLeast;
	private long typeUuidMost;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        
        ImageView icon = (ImageView) findViewById(R.id.icon_big); 
        
        Cursor cur = null;
        
        // Saved state wins over intent extras.
        if (savedInstanceState != null) {
			typeId = savedInstanceState.getLong("currentTypeId");
			cur = db.getOtherActivity(typeId);
        } else if (extras != null) {
        	if (extras.containsKey("id")) {
        		long id = extras.getLong("id");
        		
        		// An id of -1 leaves cur null, so the check below finishes the activity.
        		if (id != -1) {
    	        	Cursor instanceCursor = db.getEntry(id);
    	        	// A missing entry shows a toast and ends the activity before anything else is
    	        	// set up.
    	        	if (instanceCursor.getCount() == 0) {
    	        		instanceCursor.close();
    	        		Toast.makeText(this, R.string.no_data_found, Toast.LENGTH_LONG).show();
    	        		finish();
    	        		return;
    	        	}
    	        	
    	        	// Entry columns 3 and 4 hold the child uuid, and 7 and 8 the type uuid used to
    	        	// find the type row.
    	        	childUuidLeast = instanceCursor.getLong(3);
    				childUuidMost = instanceCursor.getLong(4);
    				
    				typeUuidLeast = instanceCursor.getLong(7);
    				typeUuidMost = instanceCursor.getLong(8);
    				
    				instanceCursor.close();
    				
    				cur = db.getOtherActivityByUuid(typeUuidLeast, typeUuidMost);
        		}
        	} else if (extras.containsKey("activity")) {
        		long activity = extras.getLong("activity");

        		// load state of activity
        		cur = db.getOtherActivity(activity);
        	} else if (extras.containsKey("typeUuidLeast")) {
        		long uuidLeast = extras.getLong("typeUuidLeast");
        		long uuidMost = extras.getLong("typeUuidMost");

	        	cur = db.getOtherActivityByUuid(uuidLeast, uuidMost);
        	}
        }
        
        // Covers every path that found no row, including an intent with none of the expected
        // extras.
        if (cur == null || cur.getCount() == 0) {
        	if (cur != null) {
        		cur.close();
        	}
    		finish();
    		return;
    	}
        
        // Columns 1 and 2 of the activity row replace the type uuid read from the entry above.
        typeId = cur.getLong(0);
        typeUuidLeast = cur.getLong(1);
        typeUuidMost = cur.getLong(2);
        
        label = AppSetup.localizeLabel(getResources(),
				cur.getString(3));
        titleText.setText(label);
        
        // The title turns white only when night mode is not active.
        if (!isNightActive()) {
        	titleText.setTextColor(Color.WHITE);
        }

		// Column 6 holds the type's icon file path; when it is null the icon view is hidden.
		String itemFileName = cur.getString(6);
		if (itemFileName != null) {
			RoundedDrawable rDraw = new RoundedDrawable(Drawable
					.createFromPath(itemFileName));
			icon.setImageDrawable(rDraw);
		} else {
			icon.setImageDrawable(null);
			icon.setVisibility(View.GONE);
		}
		cur.close();

		// Runs after the child uuid may have been taken from the entry above.
		selectCurrentChild();
		
		addButton.setOnClickListener(new OtherTimerAddClickListener(this));

		startTimeLabel.setText(R.string.started_at);

        View header = findViewById(R.id.titleBar);
		header.setBackgroundResource(R.drawable.purple_gradient);
		// A type's own icon file, loaded above, is kept.
		if (itemFileName == null)
			icon.setImageResource(R.drawable.other);

		helpText.setText(R.string.screen_help_other_timer);
		
		backgroundView.setGradientColorStart(getResources().getColor(R.color.purple_gradient_start));
		backgroundView.setGradientColorEnd(getResources().getColor(R.color.purple_gradient_end));
		backgroundView.setBubbleColorStart(getResources().getColor(R.color.purple_gradient_start));
		backgroundView.setBubbleColorEnd(getResources().getColor(R.color.purple_gradient_end));
		backgroundView.invalidate();
	}
	
	@Override
	public final long getTimerIdLeast() {
		// Timer ids are the type's uuid pair, so each type has its own timer.
		return typeUuidLeast;
	}

	@Override
	public final long getTimerIdMost() {
		return typeUuidMost;
	}
	
	@Override
	final int getTimerType() {
		return 5;
	}
	
	@Override
	final String getTimerName() {
		// Empty when no label was loaded.
		return label == null ? "" : label.toLowerCase();
	}
	
	@Override
	final String getLastStatText() {
		// The first line gives the time since the last record ended; the second gives its date,
		// start and end times and duration, for example 45 minutes for a 10:00 to 10:45 record.
		String lastOther = String.format(getString(R.string.lastOtherText),
				label, CalendarUtil.formatElapsed(getResources(),
						System.currentTimeMillis() - lastRecord.endTime));
		String lastStat = lastOther + "\n" + getDateFormat().format(new Date(lastRecord.startTime)) + " "
				+ getTimeFormat().format(lastRecord.startTime).toLowerCase() + " - "
				+ getTimeFormat().format(lastRecord.endTime).toLowerCase() + " ("
				+ CalendarUtil.formatDuration(lastRecord.endTime - lastRecord.startTime) + ")";
		
		return lastStat;
	}
	
	@Override
	public final void refresh() {
		Intent otherEntryIntent = new Intent(this,
				OtherEntryActivity.class);
		otherEntryIntent.setAction(Intent.ACTION_VIEW);
		otherEntryIntent.putExtra("id", currentRecord.id);
		// Opens the saved record in the entry editor with request code 1.
		startActivityForResult(otherEntryIntent, 1);
	}
	
	@Override
	final int getLayoutId() {
		return R.layout.nap_timer;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong("currentTypeId", typeId);
	}
}
