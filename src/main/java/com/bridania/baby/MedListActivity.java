/*
 * Lists the medicines for the current child and lets the user add, edit, delete and record doses
 * of them. One ActivityEditDialog serves both adding and editing. A PictureChooser created on
 * demand supplies medicine icons through onActivityResult, and the context menu sets selectedMed
 * before opening the edit or delete dialog that reads it. While the screen is shown, an
 * UpdateTimer runs with the adapter as its listener; onPause stops it and flags a reload so that
 * updateSpan restarts it. The selected medicine and any chooser state are saved for recreation.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import unnamed.MedicineListAdapter;
import unnamed.MedicineItem;
import unnamed.MedListItemClickListener;
import unnamed.MedListAddClickListener;
import unnamed.EmptyDialogListener;
import unnamed.MedListDeleteConfirmListener;
import unnamed.MedListEditListener;
import unnamed.UpdateTimer;
import unnamed.ActivityEditDialog;
import unnamed.FileUtils;
import unnamed.PictureChooser;

public class MedListActivity extends MultipleChildListActivity
{
	public MedicineListAdapter adapter;
	/**
	 * Created lazily by getPicUtil, or restored from saved state.
	 */
	private PictureChooser picUtil = null;
	private ActivityEditDialog medDialog;
	private ListView listView;
	/**
	 * Target of the edit and delete dialogs, set from the context menu before they open.
	 */
	public MedicineItem selectedMed;
	private UpdateTimer reminders;
	/**
	 * Starts true so the first onChildChanged call is ignored. The adapter built in onCreate has
	 * already loaded data for the current child.
	 */
	private boolean skipNextRefresh = true;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate (final Bundle savedInstanceState)
    {
		initActivity(savedInstanceState, R.layout.other);
		findViewById(R.id.titleBar).setBackgroundResource(R.drawable.red_gradient);
		if (savedInstanceState != null)
		{
			// Only the first six columns are read back, so the restored medicine's amount is not
			// filled in.
			long selectedId = savedInstanceState.getLong("currentActivity", -1L);
			if (selectedId != -1L)
			{
				Cursor m = db.getMedicine(selectedId);
				if (m.getCount() > 0)
				{
					selectedMed = new MedicineItem();
					selectedMed.id = m.getLong(0);
					selectedMed.uuidLeast = m.getLong(1);
					selectedMed.uuidMost = m.getLong(2);
					selectedMed.name = m.getString(3);
					selectedMed.iconName = m.getString(4);
					selectedMed.unitIndex = m.getInt(5);
				}
				m.close();
			}
			// The chooser is rebuilt only if one existed at save time, so a picture result that
			// arrives after recreation can still be handled.
			if (savedInstanceState.getBoolean("picUtil"))
			{
				picUtil = new PictureChooser();
				picUtil.restoreState(savedInstanceState);
			}
		}
		adapter = new MedicineListAdapter(childUuidLeast, childUuidMost, db, this);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MedListItemClickListener(this));
        registerForContextMenu(listView);
        reminders = new UpdateTimer();
        
        TextView titleBigText = (TextView) findViewById(R.id.title_big);
        titleBigText.setText(R.string.medications);
        if (!isNightActive())
        {
        	titleBigText.setTextColor(Color.WHITE);
			findViewById(R.id.titleBar).setBackgroundResource(R.drawable.red_gradient);
        }
        ImageView iconBigImage = (ImageView) findViewById(R.id.icon_big);
        iconBigImage.setImageResource(R.drawable.rx);
		Button addButton = (Button) findViewById(R.id.button);
        addButton.setVisibility(View.VISIBLE);
        addButton.setText("+");
        addButton.setOnClickListener(new MedListAddClickListener(this));
    }

	@Override
	protected final void onChildChanged ()
	{
		if (skipNextRefresh)
			skipNextRefresh = false;
		else
			adapter.setChildIds(childUuidLeast, childUuidMost);
	}
	
	private PictureChooser getPicUtil ()
	{
		if (picUtil == null)
		{
			float multiplier = getResources().getDisplayMetrics().density;
			// 64 dp rounded to the nearest pixel: density 1.33 gives 85.12 + 0.5, which truncates
			// to 85.
			int size = (int) (64f * multiplier + .5f);
			picUtil = new PictureChooser(size);
		}
		return picUtil;
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent imageReturnedIntent)
	{
		// Result codes 19, 20 and 21 go to the superclass. Anything else is treated as a picture
		// result. On success, the open dialog shows the new icon; the old icon file is deleted when
		// the edit is saved.
		if (resultCode != 20 && resultCode != 19
				&& resultCode != 21)
		{
			// On a true result, the chooser's path is used as the new icon.
			if (getPicUtil().handleResult(this, requestCode, resultCode, imageReturnedIntent))
			{
				// The open add or edit dialog takes the new picture as its own; an edit replaces the
				// selected medicine's icon only on OK.
				if (medDialog != null && medDialog.isShowing())
					medDialog.setImagePath(picUtil.getPath());
				else if (selectedMed != null)
				{
					// With no dialog showing, the selected medicine's old icon file is deleted at
					// once and the new path is stored on the medicine, then passed to the dialog
					// if one was already built.
					if (selectedMed.iconName != null)
						FileUtils.deleteFile(selectedMed.iconName);
					selectedMed.iconName = picUtil.getPath();
					if (medDialog != null)
						medDialog.setImagePath(selectedMed.iconName);
				}
			}
		}
		else
			super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	}
	
	@Override
	protected Dialog onCreateDialog (int id)
	{
		Dialog dialog;
		Resources res = getResources();
		switch (id)
		{
			// Cases 4 and 5 share one dialog built on first use, so the showHead flag of whichever
			// is shown first is the one kept; onPrepareDialog sets the title and values on each
			// show.
			case 4:
				ensureMedDialog(res, false);
				dialog = medDialog;
				break;
			case 5:
				ensureMedDialog(res, true);
				dialog = medDialog;
				break;
			case 6:
			{
				String dialogMsg = res.getString(R.string.delete) + " " + res.getString(R.string.top_med);
				// The neutral button confirms the deletion through MedListDeleteConfirmListener;
				// the negative one cancels.
				AlertDialog alert = new AlertDialog.Builder(this)
					.setTitle(dialogMsg)
					.setNeutralButton(res.getString(R.string.dismiss), new MedListDeleteConfirmListener(this))
					.setNegativeButton(res.getString(R.string.cancel), new EmptyDialogListener())
					.create();
				// A message set at creation makes the dialog build its message view, so the text
				// naming the medicine that onPrepareDialog sets can appear later.
				alert.setMessage("a");
				dialog = alert;
				break;
			}
			case 20:
				dialog = getPicUtil().createDialog(this, false);
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	private void ensureMedDialog (Resources res, boolean showHead)
	{
		if (medDialog == null)
			medDialog = new ActivityEditDialog(this, res.getString(R.string.add_medicine), "",
								true, showHead, false, R.string.top_med, new MedListEditListener(this));
	}
	
	@Override
	protected void onPrepareDialog (int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		Resources res = getResources();
		switch (id)
		{
			case 4:
				// Adding starts from a blank name and no icon.
				medDialog.setValues("", false, null, false);
				medDialog.setTitle(R.string.add_medicine);
				break;
			case 5:
				// Editing fills in the selected medicine's name and icon; the title is set either
				// way.
				if (selectedMed != null)
					medDialog.setValues(selectedMed.name, false, selectedMed.iconName, true);
				medDialog.setTitle(res.getString(R.string.edit) + " " + res.getString(R.string.top_med));
				break;
			case 6:
			{
				if (selectedMed != null)
					((AlertDialog)dialog).setMessage(res.getString(R.string.med_delete_confirm, selectedMed.name));
			}
		}
	}
	
	@Override
	protected final void updateSpan ()
	{
		// Reload and timer start happen only when flagged, so each return after onPause restarts
		// the timer once.
		if (needsReload)
		{
			super.updateSpan();
			reminders.setListener(adapter);
			reminders.start();
		}
	}
	
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v instanceof ListView)
		{
			AdapterView.AdapterContextMenuInfo ainfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			MedicineItem med = (MedicineItem) adapter.getItem(ainfo.position);
			// Rows with a missing item or an id of Long.MAX_VALUE get no menu.
			if (med == null || med.id == Long.MAX_VALUE)
				return;
			menu.setHeaderTitle(med.name);
			Resources res = getResources();
			// Ids 1 to 3 stay below 100, which onContextItemSelected handles here; higher ids go
			// to the superclass.
			menu.add(0, 1, 0, res.getString(R.string.record) + " " + res.getString(R.string.top_med));
			menu.add(0, 2, 0, res.getString(R.string.edit) + " " + res.getString(R.string.top_med));
			menu.add(0, 3, 0, res.getString(R.string.delete) + " " + res.getString(R.string.top_med));
		}
	}

	@Override
	public boolean onContextItemSelected (MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (item.getItemId() < 100)
		{
			MedicineItem selected = (MedicineItem) adapter.getItem(info.position);
			if (item.getItemId() == 1)
			{
				// Opens the dose screen with the child UUIDs, medId and the "new" flag that
				// MedEntryActivity.onCreate reads.
				Intent intent = new Intent(this, MedEntryActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.putExtra("childUuidLeast", childUuidLeast);
				intent.putExtra("childUuidMost", childUuidMost);
				intent.putExtra("medId", selected.id);
				intent.putExtra("new", true);
				startActivityForResult(intent, 0);
				return true;
			}
			else if (item.getItemId() == 2)
			{
				selectedMed = selected;
				showDialog(5);
				return true;
			}
			else if (item.getItemId() == 3)
			{
				selectedMed = selected;
				showDialog(6);
				return true;
			}
		}
		else
			return super.onContextItemSelected(item);
		// Ids below 100 other than 1 to 3 are left unhandled.
		return false;
	}
	
	@Override
	protected void onPause ()
	{
		super.onPause();
		needsReload = true;
		// Stopping the timer here pairs with the restart in updateSpan.
		reminders.stop();
	}

	@Override
	protected void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Both keys are read back in onCreate.
		if (selectedMed != null)
			outState.putLong("currentActivity", selectedMed.id);
		if (picUtil != null)
		{
			outState.putBoolean("picUtil", true);
			picUtil.saveState(outState);
		}
	}
}
