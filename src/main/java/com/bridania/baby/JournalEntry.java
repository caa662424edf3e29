/*
 * Edits one journal record as a LinearLayout: a notes field, a picture thumbnail and optional
 * arrows between dates. It wires its own child views after inflation, and its clicks drive the
 * host set through setActivity, either scrolling the host's span view or opening dialogs. setData
 * loads a record, setPic keeps the record's picture path in step with the thumbnail, and saveEntry
 * writes the notes and path back through ActivityIntents as an insert or an update.
 */
package com.bridania.baby;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bridania.baby.trial.R;

import java.util.Calendar;

import unnamed.ActivityDatabase;
import unnamed.EventRecord;
import unnamed.ActivitiesHost;
import unnamed.FileUtils;
import unnamed.PictureProvider;
import unnamed.ActivityIntents;
import unnamed.TimeTicks;

public class JournalEntry extends LinearLayout implements View.OnClickListener, View.OnLongClickListener
{
	private View prevDateView;
	private View nextDateView;
	private ImageView picView;
	Button dateButton;
	Calendar calendar = Calendar.getInstance();
	EditText notesText;
	EventRecord activity;
	/**
	 * Baselines that saveEntry compares against, so that it skips the update when neither the
	 * notes nor the picture path changed.
	 */
	String originalNotes;
	String originalPicPath;
	private ActivitiesHost host;
	/**
	 * When true, an update restamps the record's start and end time to the moment of saving.
	 */
	boolean isNewEntry;
	/**
	 * True only after setPic has loaded a thumbnail; a picture tap then opens a viewer instead of
	 * asking the host for dialog 20.
	 */
	boolean hasImage;
	
	public JournalEntry (Context cx)
	{
		super(cx);
	}
	
	public JournalEntry (Context cx, AttributeSet as)
	{
		super(cx, as);
	}
	
	public void setActivity (ActivitiesHost host)
	{
		// Only the first host is kept; later calls leave it unchanged.
		if (this.host == null)
			this.host = host;
	}
	
	@Override
	protected void onFinishInflate ()
	{
		super.onFinishInflate();
		dateButton = (Button) findViewById(R.id.dateText);
		// Views are looked up and wired only when the layout has a date button; the previous and
		// next arrows are optional even then.
		if (dateButton != null)
		{
			dateButton.setOnClickListener(this);
			notesText = (EditText) findViewById(R.id.notes);
			picView = (ImageView) findViewById(R.id.pic);
			picView.setOnClickListener(this);
			picView.setOnLongClickListener(this);
		
			prevDateView = findViewById(R.id.prevDate);
			if (prevDateView != null)
				prevDateView.setOnClickListener(this);
			nextDateView = findViewById(R.id.nextDate);
			if (nextDateView != null)
				nextDateView.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick (View view)
	{
		if (view == prevDateView)
			host.getSpanView().scrollToPage(0);
		else if (view == nextDateView)
			host.getSpanView().scrollToPage(2);
		else if (view == dateButton)
			host.showDialog(3);
		else if (view == picView)
		{
			// The viewer opens only when there is a record, a picture path, a loaded thumbnail and
			// ready storage; the read grant lets the viewing app open the content Uri.
			if (activity != null && activity.extra != null && hasImage
					&& TimeTicks.isStorageReady(getContext(), false))
			{
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setDataAndType(PictureProvider.uriFor(getContext(), activity.extra), "image/*");
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				getContext().startActivity(i);
			}
			else if (hasImage)
				Toast.makeText(getContext(), R.string.cant_access_sd_title, Toast.LENGTH_SHORT).show();
			else
				host.showDialog(20);
		}
	}
	
	@Override
	public boolean onLongClick (View v)
	{
		// Only the picture view with a path set shows host dialog 20 and consumes the event with
		// true; any other case returns false so normal handling continues.
		if (v == picView && activity != null && activity.extra != null)
		{
			host.showDialog(20);
			return true;
		}
		return false;
	}
	
	public final void saveEntry (ActivityDatabase db)
	{
		if (activity == null)
			return;
		String notes = notesText.getText().toString();
		// An id of -1 marks a record not yet stored. It is inserted only when the notes or the
		// picture path is non-empty, so blank entries are not inserted, and storing the returned
		// id turns later saves into updates.
		if (activity.id == -1L)
		{
			if (notes.length() > 0 || (activity.extra != null && activity.extra.length() > 0))
				activity.id = ActivityIntents.insertActivity(activity.startTime, activity.endTime,
						activity.childUuidLeast, activity.childUuidMost,
						activity.extra, activity.typeUuidLeast,
						activity.typeUuidMost, notes,
						activity.amountType, 0, getContext(), db);
		}
		else
		{
			// if nothing changed, don't bother saving
			if (originalNotes.equals(notes))
			{
				String originalPath = originalPicPath;
				String newPath = activity.extra;
				// Null and empty paths both count as no picture: an original null with a new ""
				// returns, "a.jpg" to "a.jpg" returns, and null to "b.jpg" goes on to save.
				if (originalPath == null || originalPath.equals(""))
				{
					if (newPath == null || newPath.equals(""))
						return;
				}
				else
				{
					if (originalPath.equals(newPath))
						return;
				}
			}
	
			if (isNewEntry)
			{
				activity.startTime = System.currentTimeMillis();
				activity.endTime = activity.startTime;
			}
			ActivityIntents.updateActivity(activity.id,
					activity.childUuidLeast, activity.childUuidMost,
					activity.startTime, activity.endTime,
					// A removed picture is written as "": a null path keeps the stored one.
					activity.extra == null ? "" : activity.extra, activity.typeUuidLeast,
					activity.typeUuidMost, notes,
					activity.amountType, null, null,
					0, getContext(), db);
		}
	}
	
	public final EventRecord getEntry ()
	{
		activity.notes = notesText.getText().toString();
		return activity;
	}

	public void setData (EventRecord entry)
	{
		activity = entry;
		if (activity == null)
		{
			setPic(null);
			notesText.setText("");
		}
		else
		{
			setPic(activity.extra);
			notesText.setText(activity.notes);
		}
	}
	
	public void setPic (String imgPath)
	{
		// The path is written into the record before loading, so saveEntry stores it even if the
		// thumbnail fails to load.
		if (activity != null)
			activity.extra = imgPath;
		if (imgPath == null)
		{
			picView.setImageResource(R.drawable.add_picture);
			hasImage = false;
		}
		else
		{
			try
			{
				float density = getResources().getDisplayMetrics().density;
				// 64 density-independent pixels converted to pixels and truncated: density 2.0
				// gives 128, and density 1.5 gives 96.
				int size = (int) (64f * density);
				Bitmap pic = FileUtils.loadThumbnail(getContext(), imgPath,
							size);
				picView.setImageBitmap(pic);
				hasImage = true;
			}
			catch (Exception e)
			{
				// Any load failure falls back to the add-picture image and clears hasImage, so a
				// later tap shows dialog 20 instead of opening a viewer.
				Log.e("Journal", "setPic()", e);
				picView.setImageResource(R.drawable.add_picture);
				hasImage = false;
			}
		}
		picView.invalidate();
	}

	@Override
	public void setFocusable (boolean focusable)
	{
		// The layout itself never takes focus; the flag goes to the date arrows, and turning it on
		// moves focus into the notes field.
		super.setFocusable(false);
		nextDateView.setFocusable(focusable);
		prevDateView.setFocusable(focusable);
		if (focusable)
			notesText.requestFocus();
	}
}
