/*
 * Lists the current child's reminders through a ChildReminderAdapter and lets the user add, edit
 * or delete them. A long press on a row opens a context menu whose Edit starts ReminderEntry and
 * whose Delete shows confirmation dialog 6. selectedReminder is the reminder shared by the context
 * menu, that dialog and the saved state, so a confirmation that survives rotation still knows its
 * target. onChildChanged reloads the adapter for the current child ids, except on the first call.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import unnamed.ActivityIntents;
import unnamed.AddClickListener;
import unnamed.AppSetup;
import unnamed.DeleteConfirmListener;
import unnamed.EmptyDialogListener;
import unnamed.ItemClickListener;
import unnamed.ChildReminderAdapter;
import unnamed.ReminderAdapterListener;
import unnamed.ReminderItem;

public class ReminderListActivity extends MultipleChildListActivity {

	/**
	 * The first onChildChanged call only clears this flag, because the adapter was just built.
	 * Later calls reload the adapter.
	 */
	private boolean initialLoad=true;

	public ChildReminderAdapter reminderAdapter;
	private ListView listView;

	public ReminderItem selectedReminder;

	@Override
	public void onCreate(Bundle icicle) {
		super.initActivity(icicle, R.layout.other);

		// After recreation, the selected reminder is reloaded by its saved id and its label
		// localized; if no row has that id any more, it stays null.
		if(icicle!=null) {
			// orientation change
			long reminderId = icicle.getLong("currentReminder",-1);
			if(reminderId!=-1){
				selectedReminder = db.getReminder(reminderId);
				if(selectedReminder!=null)selectedReminder.label = AppSetup.localizeLabel(this.getResources(), selectedReminder.label);
			}
		}

		// The adapter is built for the current child ids and reads from db.
		reminderAdapter = new ChildReminderAdapter(childUuidLeast, childUuidMost, db, this,new ReminderAdapterListener(this));

		TextView tv = (TextView) findViewById(R.id.title_big);
		tv.setText(R.string.top_reminder);
		final ImageView imageView = (ImageView) findViewById(R.id.icon_big);
		imageView.setImageResource(R.drawable.alarm);

		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(reminderAdapter);
		// Lets focusable views inside the rows take focus.
		listView.setItemsCanFocus(true);

		listView.setOnItemClickListener(new ItemClickListener(this));
		registerForContextMenu(listView);

		// Button at the bottom of the screen to add new reminders
		final Button addButton = (Button) findViewById(R.id.button);
		addButton.setText("+");
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(new AddClickListener(this));

		// Runs at the end of every onCreate, including after recreation.
		ActivityIntents.askNotificationPermission(this);
	}

	// Called after we come back from the preferences
	@Override
	protected final void onChildChanged(){
		if(initialLoad){
			initialLoad=false;
		}else{
			reminderAdapter.refresh(childUuidLeast, childUuidMost);
		}
	}

	// dialogs
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id){
		// Delete confirmation; the message is filled in per reminder by onPrepareDialog.
		case 6:
			// delete confirmation dialog
			Resources res = getResources();
			StringBuilder sb = new StringBuilder();
			sb.append(res.getString(R.string.delete));
			sb.append(" ");
			sb.append(res.getString(R.string.reminder_entry_title));
			String title = sb.toString();
			AlertDialog alert = new AlertDialog.Builder(this)
			.setTitle(title)
			.setNeutralButton(R.string.dismiss, new DeleteConfirmListener(this))
			.setNegativeButton(R.string.cancel, new EmptyDialogListener())
			.create();
			alert.setMessage("a");// This is just a placeholder. The content of the dialog is set in onPrepareDialog
			dialog = alert;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id){
		case 6:
			// With no selected reminder the message is left unchanged.
			if(selectedReminder!=null){
				AlertDialog alert = (AlertDialog) dialog;
				final String label = selectedReminder.label;
				String message = getResources().getString(R.string.delete_reminder_confirm, label);
				alert.setMessage(message);
			}
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu (menu,v,menuInfo);
		if (v instanceof ListView) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			ReminderItem ri = (ReminderItem)reminderAdapter.getItem(info.position);

			// Rows with no item, or with id Long.MAX_VALUE, get no menu entries.
			if(ri!=null && ri.id!=Long.MAX_VALUE) {
				menu.setHeaderTitle(ri.label);
				Resources res = this.getResources();
				StringBuilder sb = new StringBuilder();
				sb.append(res.getString(R.string.edit));
				sb.append(" ");
				sb.append(res.getString(R.string.reminder_entry_title));
				String editTitle = sb.toString();
				// Ids 2 (edit) and 3 (delete) are the ones onContextItemSelected handles.
				menu.add(0,2,0,editTitle);
				sb = new StringBuilder();
				sb.append(res.getString(R.string.delete));
				sb.append(" ");
				sb.append(res.getString(R.string.reminder_entry_title));
				String deleteTitle = sb.toString();
				menu.add(0,3,0,deleteTitle);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		boolean result=false;
		// Ids below 100 belong to this screen; all others go to the parent class.
		if(item.getItemId()<100){
			final ReminderItem ri = (ReminderItem)reminderAdapter.getItem(info.position);
			switch(item.getItemId()){
			case 2:
				selectedReminder = ri;
				result=true;
				// Passes the reminder id and the child ids, which ReminderEntry reads from its
				// extras.
				Intent intent = new Intent(this, ReminderEntry.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.putExtra("id", ri.id);
				intent.putExtra("childUuidLeast", childUuidLeast);
				intent.putExtra("childUuidMost", childUuidMost);
				startActivityForResult(intent, 0);
				break;
			case 3:
				selectedReminder = ri;
				result=true;
				// onPrepareDialog then shows the selected reminder's label in the message.
				showDialog(6);
				break;
			}
		}else{
			result=super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(selectedReminder!=null){
			// Only the id is saved; onCreate reloads the reminder from the database.
			outState.putLong("currentReminder", selectedReminder.id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,1,0,R.string.settings).setIcon(android.R.drawable.ic_menu_preferences);// settings
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == 1) {
			// Item 1 opens the settings screen.
			Intent intent = new Intent(this, EditPreferences.class);
			startActivity(intent);
		}

		return true;
	}

}
