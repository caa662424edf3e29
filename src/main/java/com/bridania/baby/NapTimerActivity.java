/*
 * Nap timer screen built on TimerActivity. On a fresh launch with an id extra other than -1, it
 * loads that entry to take its child's UUID, closing with a toast when no row is found, then maps
 * the child to a cursor position. It wires the start button, title and icon and shares its timer
 * ids with Nap3. refresh opens the current record in Nap3 for a result, and getLastStatText
 * describes the last nap.
 */
package com.bridania.baby;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import java.sql.Date;

import com.bridania.baby.trial.R;

import unnamed.CalendarUtil;
import unnamed.NapTimerStartListener;

public class NapTimerActivity extends TimerActivity {

	@Override
	final int getLayoutId() {
		return R.layout.nap_timer;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		
		// Only a fresh start with extras reads the id.
		if (savedInstanceState == null && bundle != null) {
			
			// Load timer
			if (bundle.containsKey("id")) {
				long pk = bundle.getLong("id");
				if (pk != -1) {
				    Cursor cursor = db.getEntry(pk);
	                if (cursor.getCount() == 0) {
	                    cursor.close();
	                    Toast.makeText(this, R.string.no_data_found, Toast.LENGTH_LONG).show();
	                    finish();
	                    return;
	                }
	                // Columns 3 and 4 of the entry row hold the child's UUID halves.
	                childUuidLeast = cursor.getLong(3);
	                childUuidMost = cursor.getLong(4);
	                cursor.close();
				}
			} 
		} 
		
		// Runs again so position reflects a UUID just taken from the entry.
		selectCurrentChild();

        this.addButton.setOnClickListener(new NapTimerStartListener(this));
        this.titleText.setText(R.string.top_nap);
        ((ImageView) findViewById(R.id.icon_big))
                .setImageResource(R.drawable.nap_1);
	}

    @Override
    public final long getTimerIdLeast() {
        return 2147483646L;
    }

    @Override
    public final long getTimerIdMost() {
        return 2147483642L;
    }
	
	@Override
	final int getTimerType() {
		return 1;
	}
	
	@Override
	final String getTimerName() {
		return getString(R.string.top_nap).toLowerCase();
	}

	@Override
	public final void refresh() {
		Intent intent = new Intent(this, Nap3.class);
		intent.setAction(Intent.ACTION_VIEW);
		// currentRecord has to be set before refresh; Nap3's result comes back through
		// onActivityResult.
		intent.putExtra("id", currentRecord.id);
		startActivityForResult(intent, 0);
	}

	@Override
	final String getLastStatText() {
		// Two lines: the time since the last nap ended, then its date, its start and end times
		// lower-cased, and its duration from endTime minus startTime.
		return getString(R.string.lastNapText, CalendarUtil
				.formatElapsed(getResources(), System.currentTimeMillis()
						- lastRecord.endTime))
				+ "\n"
				+ getMediumDateFormat().format(new Date(lastRecord.startTime))
				+ " "
				+ getTimeFormat().format(lastRecord.startTime).toLowerCase()
				+ " - "
				+ getTimeFormat().format(lastRecord.endTime).toLowerCase()
				+ " (" + CalendarUtil.formatDuration(lastRecord.endTime - lastRecord.startTime) + ")";
	}
}
