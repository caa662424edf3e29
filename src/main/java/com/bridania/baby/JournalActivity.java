/*
 * Shows a child's journal one day at a time in a three-view span. Each view is a JournalEntry
 * bound to a day offset from today. onCreate takes an entry id from saved state or the intent
 * extras, switches to that entry's child, and opens the span at that entry's day. bindEntry fills
 * a view with the day's stored record, or with a blank record for that day. The middle view (child
 * 1) is the one the share and delete menu actions work on. A picked picture is held in tmpIconUri
 * until onSpanChanged applies it to the selected view, and all three views are saved on pause.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bridania.baby.trial.TrialActivity;

import java.util.Calendar;

import unnamed.ActivitiesHost;
import unnamed.ActivityDatabase;
import unnamed.ActivityIntents;
import unnamed.CalendarUtil;
import unnamed.DatePickerListener;
import unnamed.EventRecord;
import unnamed.ItemActionListener;
import unnamed.PictureChooser;
import unnamed.PictureProvider;
import unnamed.PictureSelectionListener;
import unnamed.ShareChoiceListener;
import unnamed.SpanNavigator;
import unnamed.TimeTicks;

public class JournalActivity extends MultipleChildListActivity implements View.OnClickListener, SpanNavigator, ActivitiesHost, ItemActionListener, PictureSelectionListener {
	private ImageButton searchButton;
	private Button dateButton;
	/**
	 * The entry named at launch or restored from saved state, or -1 when there is none.
	 */
	private long entryId;
	/**
	 * Day offset from today of the centre view. Integer.MAX_VALUE means no offset has been chosen
	 * yet, so onCreate derives one.
	 */
	private int currentSpan;
	public ThreeViewSpan spanView;
	public Calendar calendar = Calendar.getInstance();
	private PictureChooser pictureUtil = null;
	private MenuItem deleteItem;
	private MenuItem emailItem;
	private JournalEntry selectedEntry;
	/**
	 * Path of a picture returned by the chooser that is waiting to be placed on a view; it
	 * survives recreation through saved state.
	 */
	private String tmpIconUri = null;
	{System.currentTimeMillis(); currentSpan = Integer.MAX_VALUE;}
	@Override
	public void onCreate(Bundle icicle) {
		initActivity(icicle, com.bridania.baby.trial.R.layout.journal_activity);
		entryId = -1L;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Saved state takes precedence over the intent extras. A PictureChooser is rebuilt only
		// when one existed before recreation.
		if(icicle != null) {
			entryId = icicle.getLong("id", -1L);
			currentSpan = icicle.getInt("currentSpan", Integer.MAX_VALUE);
			boolean hasDialog = icicle.getBoolean("picUtil");
			if(hasDialog) {
				pictureUtil = new PictureChooser();
				pictureUtil.restoreState(icicle);
			}
			tmpIconUri = icicle.getString("tmpIconUri");
		} else if(icicle == null && extras != null) {
			if(extras.containsKey("id"))
				entryId = extras.getLong("id");
		}
		long entryTime = -1;
		if(entryId != -1) {
			// Column 1 is used as the entry's time, and columns 3 and 4 as its child uuid halves.
			// A missing entry shows a toast and finishes before any views are bound.
			Cursor cur = db.getEntry(entryId);
			if(cur.getCount() == 0) {
				Toast.makeText(this, com.bridania.baby.trial.R.string.no_data_found, Toast.LENGTH_LONG).show();
				cur.close();
				finish();
				return;
			}
			childUuidLeast = cur.getLong(3);
			childUuidMost = cur.getLong(4);
			selectCurrentChild();
			entryTime = cur.getLong(1);
			cur.close();
		}
		// Only when nothing was restored: open on the named entry's day, or on today (offset 0).
		if(currentSpan == Integer.MAX_VALUE) {
			currentSpan = 0;
			if(entryTime != -1)
				currentSpan = CalendarUtil.daysBetween(System.currentTimeMillis(), entryTime);
		}
		searchButton = (ImageButton)findViewById(com.bridania.baby.trial.R.id.search);
		searchButton.setOnClickListener(this);
		spanView = (ThreeViewSpan)findViewById(com.bridania.baby.trial.R.id.three_view_span);
		spanView.setListener(this);
		dateButton = (Button)findViewById(com.bridania.baby.trial.R.id.dateText);
		dateButton.setOnClickListener(this);
		needsReload = true;
	}
	@Override
	public void onClick(View view) {
		if(view == searchButton) {
			onSearchRequested();
		} else if(view == dateButton) {
			showDialog(3);
		}
	}
	@Override
	public final void onPrevious() {
		childSlider.scrollToPage(0);
	}
	@Override
	public final void onNext() {
		childSlider.scrollToPage(2);
	}
	@Override
	protected final void onChildChanged() {
		// Re-applies the current day offset so the span shows the new child's records for the same
		// day.
		spanView.setSpan(currentSpan);
	}
	@Override
	public final long getTimerIdLeast() {
		return 2147483613L;
	}
	@Override
	public final long getTimerIdMost() {
		return 2147483613L;
	}
	@Override
	final String getEntryName() {
		return getString(com.bridania.baby.trial.R.string.top_journal);
	}
	@Override
	public final void bindEntry(final View view, final int relative) {
	   JournalEntry entry = (JournalEntry)view;
	   entry.setActivity(this);
	   // Saves whatever the view held before it is reused for another day, so unsaved edits are
	   // not lost.
	   entry.saveEntry(db);
	   ActivityDatabase db = this.db;
	   long id = entryId;
	   // The day is the start of today plus relative days; for example, relative -2 gives the
	   // start of the day two days ago.
	   long relDate = CalendarUtil.startOfDay(System.currentTimeMillis());
	   entry.calendar.setTimeInMillis(relDate);
	   entry.calendar.add(Calendar.DATE, relative);
	   relDate = entry.calendar.getTimeInMillis();
	   entry.dateButton.setText(MyActivity.mediumDateFormatOf(entry.getContext()).format(Long.valueOf(relDate)));
	   entry.isNewEntry = relative == 0;
	   entry.activity = db.getDayEntry(childUuidLeast, childUuidMost, relDate);
	   // An entry named at launch (unless since deleted) replaces the day's record when it falls on this day.
	   if(id != 0 && id != -1) {
		   EventRecord launched = db.getRecord(id);
		   if(launched != null && CalendarUtil.startOfDay(launched.startTime) == relDate) {
			   entry.activity = launched;
		   }
	   }
	   // With no stored record, a blank one with id -1 is made. Today's blank gets the current
	   // time; any other day gets the last millisecond of that day (start of the next day minus
	   // 1).
	   if(entry.activity == null) {
		   entry.activity = new EventRecord();
		   entry.activity.id = -1L;
		   if(relative == 0) {
			   entry.activity.startTime = System.currentTimeMillis();
			   entry.activity.endTime = entry.activity.startTime;
		   } else {
			   entry.calendar.add(Calendar.DATE, 1);
			   entry.activity.startTime = entry.calendar.getTimeInMillis() - 1L;
			   entry.activity.endTime = entry.activity.startTime;
		   }
		   entry.activity.typeUuidMost = 2147483613L;
		   entry.activity.typeUuidLeast = 2147483613L;
		   entry.activity.childUuidLeast = childUuidLeast;
		   entry.activity.childUuidMost = childUuidMost;
	   }
	   // A removed picture is stored as "".
	   if("".equals(entry.activity.extra))
		   entry.activity.extra = null;
	   entry.originalPicPath = entry.activity.extra;
	   entry.originalNotes = entry.activity.notes;
	   if(entry.originalNotes == null)
		   entry.originalNotes = "";
	   entry.notesText.setText(entry.activity.notes);
	   entry.hasImage = false;
	   // The picture is loaded only when storage is ready; otherwise hasImage stays false.
	   if(TimeTicks.isStorageReady(entry.getContext(), false)) {
		   entry.setPic(entry.activity.extra);
	   }
	   // Discards the picture dialog so it is rebuilt later with an up-to-date canDelete.
	   removeDialog(20);
	}
	@Override
	public final void onSpanChanged(View newView, int index) {
		currentSpan = index;
		// Moves calendar to the selected day so the date picker opens there.
		long relDate = CalendarUtil.startOfDay(System.currentTimeMillis());
		calendar.setTimeInMillis(relDate);
		calendar.add(Calendar.DATE, index);
		selectedEntry = (JournalEntry)newView;
		// A pending picture goes to the view that just became selected, only once, and is then
		// cleared.
		if(tmpIconUri != null) {
			String iconUri = tmpIconUri;
			if(iconUri != null && selectedEntry != null) {
				selectedEntry.setPic(iconUri);
			}
			tmpIconUri = null;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		emailItem = menu.add(0, 1, 0, com.bridania.baby.trial.R.string.top_email);
		emailItem.setIcon(android.R.drawable.ic_menu_share);
		deleteItem = menu.add(0, 2, 0, com.bridania.baby.trial.R.string.delete);
		deleteItem.setIcon(android.R.drawable.ic_menu_delete);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean canSend = true;
		JournalEntry entry = (JournalEntry)spanView.getChildAt(1);
		String notesStr = entry.notesText.getText().toString();
		// Share and delete are enabled only when the centre view has notes or a picture.
		if((notesStr == null || notesStr.equals(""))
				&& (entry.activity == null || entry.activity.extra == null))
			canSend = false;
		emailItem.setEnabled(canSend);
		deleteItem.setEnabled(canSend);
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		JournalEntry entry = null;
		EventRecord rec = null;
		switch(item.getItemId()) {
		case 1:
			entry = (JournalEntry)spanView.getChildAt(1);
			rec = entry.getEntry();
			boolean hasPic = rec.extra != null;
			boolean hasText = rec.notes != null && !rec.notes.equals("");
			// A picture alone is shared as a picture. Text alone, or neither, is shared as text.
			// When both exist, dialog 4 asks which to share.
			if(!hasPic || !hasText) {
				if(hasPic)
					shareAsPicture();
				else
					shareAsText();
			} else {
				showDialog(4);
			}
			break;
		case 2:
			showDialog(10);
			break;
		}
		return true;
	}
	@Override
	public final void onDeleteConfirmed() {
		JournalEntry entryView = (JournalEntry)spanView.getChildAt(1);
		EventRecord rec = entryView.getEntry();
		if(rec != null) {
			// Deletes only the record on screen and blanks its view, which is then bound again as
			// an empty day (blanked first, so the bind saves nothing of it).
			ActivityIntents.deleteActivities(this, db, rec.id);
			entryView.setData(null);
			bindEntry(entryView, currentSpan);
		}
	}
	public final void shareAsPicture() {
		JournalEntry entry = (JournalEntry)spanView.getChildAt(1);
		EventRecord rec = entry.getEntry();
		Intent share = new Intent(Intent.ACTION_SEND);
		// The stored picture is sent as a content URI the target may read.
		Uri uri = PictureProvider.uriFor(this, rec.extra);
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.putExtra(Intent.EXTRA_SUBJECT, getString(com.bridania.baby.trial.R.string.share_journal_title,
				entry.dateButton.getText().toString()));
		startActivity(Intent.createChooser(share, getString(com.bridania.baby.trial.R.string.share_choice_title)));
	}
	public final void shareAsText() {
		JournalEntry entry = (JournalEntry)spanView.getChildAt(1);
		EventRecord rec = entry.getEntry();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, rec.notes);
		share.putExtra(Intent.EXTRA_SUBJECT, getString(com.bridania.baby.trial.R.string.share_journal_title,
				entry.dateButton.getText().toString()));
		startActivity(Intent.createChooser(share, getString(com.bridania.baby.trial.R.string.share_choice_title)));
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dial = null;
		switch(id) {
		case 3:
			// The date picker starts at the day shown in the centre view, as tracked in calendar.
			dial = new DatePickerDialog(this,
					new DatePickerListener(this),
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			break;
		case 4: {
			Context wrap = new ContextThemeWrapper(this, android.R.style.Theme_Light);
			String[] items = {
					getString(com.bridania.baby.trial.R.string.share_choice_notes),
					getString(com.bridania.baby.trial.R.string.share_choice_picture)
			};
			ArrayAdapter adapter = new ArrayAdapter(wrap, android.R.layout.simple_list_item_1, items);
			AlertDialog.Builder builder = new AlertDialog.Builder(wrap);
			builder.setTitle(com.bridania.baby.trial.R.string.share_choice_title);
			builder.setSingleChoiceItems(adapter, -1, new ShareChoiceListener(this));
			dial = builder.create();
		} break;
		case 20: {
			// Removing the picture is offered only when the selected view's record has a picture
			// path and the image is actually shown.
			boolean canDelete = false;
			if(selectedEntry != null) {
				JournalEntry entry = selectedEntry;
				canDelete = entry.activity != null
						&& entry.activity.extra != null && entry.hasImage;
			}
			dial = getPictureUtil().createDialog(this, canDelete);
		} break;
		default:
			dial = super.onCreateDialog(id);
			break;
		}
		return dial;
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
		// The dialog is reused, so its date is reset to calendar each time it is shown.
		case 3:
			((DatePickerDialog)dialog).updateDate(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		PictureChooser util = getPictureUtil();
		// Results are offered to the chooser first; a handled result leaves its path pending until
		// the next onSpanChanged.
		if(util.handleResult(this, requestCode, resultCode, data)) {
			tmpIconUri = util.getPath();
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}
	private PictureChooser getPictureUtil() {
		// Created on first use unless onCreate already restored one from saved state.
		if(pictureUtil == null)
			pictureUtil = new PictureChooser(this);
		return pictureUtil;
	}
	@Override
	public final ThreeViewSpan getSpanView() {
		return spanView;
	}
	@Override
	public final void onDisabledTouch() {
	}
	@Override
	public final void clearPendingPicture() {
		// Drops any pending picture, clears the selected view's picture, and discards the picture
		// dialog so it is rebuilt.
		tmpIconUri = null;
		if(selectedEntry != null)
			selectedEntry.setPic(null);
		removeDialog(20);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Saves the three span views, which the loop takes to be children 0 to 2.
		for(int index = 0; index < 3; index++) {
			((JournalEntry)spanView.getChildAt(index)).saveEntry(db);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Closes the journal when the trial has expired.
		if(isTrialExpired())
			finish();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The id and day offset are always saved. The picUtil flag tells onCreate to rebuild the
		// chooser and restore its state.
		outState.putLong("id", entryId);
		outState.putInt("currentSpan", currentSpan);
		if(tmpIconUri != null)
			outState.putString("tmpIconUri", tmpIconUri);
		if(pictureUtil != null) {
			outState.putBoolean("picUtil", true);
			pictureUtil.saveState(outState);
		}
	}
}
