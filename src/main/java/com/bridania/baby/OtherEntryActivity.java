/*
 * Opens the entry screen for a user-defined activity type. onCreate finds the type row from saved
 * state, from launch extras, or from the type uuid stored on an existing entry. It fills entryData
 * from that row, then runs the base onCreate and styles the title and icon. The type with an
 * all-zero uuid gets the bath icon and blue bubble colours. entryData then answers the base
 * class's queries for timer id, name and whether an end time exists. onSaveInstanceState keeps the
 * type id of a new entry so it can be restored.
 */
package com.bridania.baby;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bridania.baby.trial.R;

import unnamed.AppSetup;
import unnamed.OtherActivityItem;
import unnamed.RoundedDrawable;

public class OtherEntryActivity extends EntryActivity {
	private OtherActivityItem entryData;
	
	@Override
	public void onCreate(Bundle bundle) {
		Bundle extras = getIntent().getExtras();
		Cursor cursor;
		
		// The database must be open before super.onCreate, because the type row is looked up
		// first.
		super.initDatabase();
		
		cursor = null;
		// A restored new entry with no id is rebuilt from the type id saved under "otherId" by
		// onSaveInstanceState.
		if (bundle != null) {
			// restoring saved state
			id = bundle.getLong("id", -1);
			isNew = bundle.containsKey("new");
			if (isNew && id == -1) {
				// an in-progress, new entry
				long otherId = bundle.getLong("otherId");
				cursor = db.getOtherActivity(otherId);
			}
		} else if (extras != null) {
			id = extras.getLong("id", -1);
			isNew = extras.containsKey("new");
			if (isNew) {
				// A new entry from extras is resolved by type uuid when given, otherwise by
				// "otherId".
				if (extras.containsKey("typeUuidLeast")) {
					cursor = db.getOtherActivityByUuid(extras.getLong("typeUuidLeast"),
							extras.getLong("typeUuidMost"));
				} else {
					cursor = db.getOtherActivity(extras.getLong("otherId"));
				}
			}
		}
		// An existing entry's type, from columns 7 and 8 of its row, overrides any type chosen
		// above.
		if (id != -1) {
			long uuidLeast;
			long uuidMost;
			Cursor entryCursor = db.getEntry(id);
			uuidLeast = entryCursor.getLong(7);
			uuidMost = entryCursor.getLong(8);
			entryCursor.close();
			cursor = db.getOtherActivityByUuid(uuidLeast, uuidMost);
		}
		
		if (cursor == null || cursor.getCount() == 0) {
			Log.e("other", "other not found");
			if (cursor != null)
				cursor.close();
			// Activity.onCreate must still be called before finishing, or Android throws; the
			// entry screen itself cannot be built without a type.
			setupBase(bundle, false);
			finish();
			return;
		}
		entryData = new OtherActivityItem();
		entryData.id = cursor.getLong(0);
		entryData.uuidLeast = cursor.getLong(1);
		entryData.uuidMost = cursor.getLong(2);
		entryData.name = AppSetup.localizeLabel(getResources(), cursor.getString(3));
		// A value of 1 in column 4 marks a timed type: hasEndTime returns it, and untimed types
		// get the "date and time" label instead.
		entryData.running = cursor.getInt(4) == 1;
		entryData.iconName = cursor.getString(6);
		if (entryData.iconName != null) {
			entryData.icon = Drawable.createFromPath(entryData.iconName);
		}
		cursor.close();
		
		super.onCreate(bundle);
		
		if (!entryData.running) {
			startTimeText.setText(R.string.date_and_time);
		}
		
		titleText.setText(entryData.name);
		titleText.setTextColor(Color.WHITE);
		
		// A type whose uuid halves are both zero uses the built-in bath icon and blue colours;
		// others use their icon file, or hide the icon when it could not be loaded.
		if (entryData.uuidLeast == 0 && entryData.uuidMost == 0) {
			iconImage.setImageResource(R.drawable.bath);
			background.setBubbleColorStart(getResources().getColor(R.color.blue_gradient_start));
			background.setBubbleColorEnd(getResources().getColor(R.color.blue_gradient_end));
		} else {
			if (entryData.icon != null) {
				iconImage.setImageDrawable(new RoundedDrawable(entryData.icon));
			} else {
				iconImage.setImageDrawable(null);
				iconImage.setVisibility(View.GONE);
			}
		}
		
		findViewById(R.id.titleBar).setBackgroundResource(R.drawable.purple_gradient);
	}
	
	@Override
	final int getLayoutId() {
		return R.layout.other_entry;
	}
	
	@Override
	public final boolean hasEndTime() {
		return entryData.running;
	}
	
	@Override
	final long defaultDuration() {
		// 300000 ms is a five-minute default.
		return 300000L;
	}
	
	@Override
	public final long getTimerIdLeast() {
		return entryData.uuidLeast;
	}
	@Override
	public final long getTimerIdMost() {
		return entryData.uuidMost;
	}
	
	@Override
	protected final long getChildUuidLeast() {
		return childUuidLeast;
	}
	@Override
	protected final long getChildUuidMost() {
		return childUuidMost;
	}
	
	@Override
	final String getEntryName() {
		return entryData.name.toLowerCase();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		
		// Only new entries need "otherId"; existing ones are rebuilt from their saved id.
		if (isNew) {
			bundle.putLong("otherId", entryData.id);
		}
	}

}
