/*
 * Shows the current child's "other" activity types in a list, lets the user add, edit, delete,
 * record or time them, and keeps the chosen sort order in preferences. onCreate builds the adapter
 * filtered by the child's uuid pair and sort order, and restores any selected item and picture
 * chooser from saved state. Context menu choices set selectedItem before showing the edit or
 * delete dialog, and onPrepareDialog fills those dialogs from it. Picture results arrive through
 * onActivityResult and go into the edit dialog or the selected item's icon path. An UpdateTimer
 * feeds the adapter; updateSpan starts it and onPause stops it.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import unnamed.OtherActivityItem;
import unnamed.OtherActivityListAdapter;
import unnamed.OtherListItemClickListener;
import unnamed.OtherListAddClickListener;
import unnamed.EmptyDialogListener;
import unnamed.OtherListDeleteConfirmListener;
import unnamed.OtherListEditListener;
import unnamed.UpdateTimer;
import unnamed.ActivityEditDialog;
import unnamed.FileUtils;
import unnamed.PictureChooser;
import unnamed.AppSetup;

public class OtherListActivity extends MultipleChildListActivity {
	
    /**
     * Created in onCreate so that onPause can always stop it, but started only from updateSpan.
     */
    private UpdateTimer tracker;

	/**
	 * Either 0 or 1, read from the "otherSort" preference and switched by the options menu; passed
	 * to the adapter with the child filter.
	 */
	public int sortOrder;
	private ListView list;
	public OtherActivityListAdapter adapter;

	/**
	 * Makes onChildChanged ignore its first call, because onCreate already filters the adapter by
	 * child; only later calls refilter.
	 */
	private boolean firstRun = true;

	/**
	 * Null until getPicUtil first needs it or saved state restores it; onSaveInstanceState records
	 * whether it exists under "picUtil".
	 */
	private PictureChooser picUtil = null;

	/**
	 * Dialog ids for showDialog; id 20, handled in onCreateDialog, opens the picture chooser
	 * instead.
	 */
	public static final int ADD_ACTIVITY_ID = 4;
	private static final int EDIT_ACTIVITY_ID = 5;
	private static final int DELETE_ACTIVITY_ID = 6;

	/**
	 * Target of the edit and delete dialogs and of a picture result; set from the context menu and
	 * saved across recreation by its id only.
	 */
	public OtherActivityItem selectedItem;

	/**
	 * One instance serves both add and edit, because createEditDialog builds it only once.
	 */
	private ActivityEditDialog editDialog;

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Runs before anything below that uses db, privatePrefs, the child uuid fields or the
		// layout's views.
		initActivity(savedInstanceState,
                R.layout.other);

		if (savedInstanceState != null) {
			// -1 means no item was selected, since onSaveInstanceState writes this key only when
			// selectedItem is non-null.
			long actId = savedInstanceState.getLong("currentActivity", -1);
			if (actId != -1) {
				// Rebuilds the selected item from the row: column 0 id, 1 and 2 uuid, 3 label, 4
				// running flag (1 means true), 5 icon path; if the row is gone, selectedItem stays
				// null.
				Cursor cur = db.getOtherActivity(actId);
				if (cur.getCount() > 0) {
					selectedItem = new OtherActivityItem();
					selectedItem.id = cur.getLong(0);
					selectedItem.uuidLeast = cur.getLong(1);
					selectedItem.uuidMost = cur.getLong(2);
					selectedItem.name = AppSetup.localizeLabel(getResources(), cur.getString(3));
					selectedItem.running = (cur.getInt(4) == 1);
					selectedItem.iconName = cur.getString(5);
					if (selectedItem.iconName != null) {
						selectedItem.icon = Drawable
								.createFromPath(selectedItem.iconName);
					}
				}
				cur.close();
			}

			// Set whenever a chooser existed at save time; this uses the no-argument constructor,
			// and restoreState then supplies its state.
			if (savedInstanceState.getBoolean("picUtil")) {
				picUtil = new PictureChooser();
				picUtil.restoreState(savedInstanceState);
			}
		}

		sortOrder = privatePrefs.getInt("otherSort", 0);

		adapter = new OtherActivityListAdapter(childUuidLeast, childUuidMost,
				sortOrder, db, this);
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OtherListItemClickListener(this));
		
		// Long presses on list rows reach onCreateContextMenu.
		registerForContextMenu(list);

		Button addButton = (Button) findViewById(R.id.button);
		addButton.setText("+");
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(new OtherListAddClickListener(this));

		View titleBar = findViewById(R.id.titleBar);
		titleBar.setBackgroundResource(R.drawable.purple_gradient);

		TextView title = (TextView) findViewById(R.id.title_big);
		title.setText(R.string.top_other);
		title.setTextColor(Color.WHITE);

		ImageView icon = (ImageView) findViewById(R.id.icon_big);
		icon.setImageResource(R.drawable.other);

		tracker = new UpdateTimer();
    }

	@Override
	protected final void onChildChanged() {
		if (firstRun) {
			firstRun = false;
		} else {
			adapter.setChildFilter(childUuidLeast, childUuidMost, sortOrder);
		}
	}

	private PictureChooser getPicUtil() {
		if (picUtil == null) {
			float pixelDensity = getResources().getDisplayMetrics().density;
			// Converts a 64-unit icon size to pixels, where adding 0.5 before truncation rounds to
			// nearest; at density 1.5, 64 * 1.5 + 0.5 = 96.5 becomes 96.
			int size = (int) (64 * pixelDensity + 0.5f);
			picUtil = new PictureChooser(size);
		}

		return picUtil;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Result codes 19, 20 and 21 go to the superclass, and any other result is offered to the
		// picture chooser.
		if (resultCode != 20
				&& resultCode != 19
				&& resultCode != 21) {
			// The chosen path is read only when handleResult reports that it took the result.
			if (getPicUtil().handleResult(this, requestCode, resultCode,
					intent)) {
				// load image: the open add or edit dialog takes it as its own; an edit replaces the
				// selected type's icon only on OK.
				if (editDialog != null && editDialog.isShowing()) {
					editDialog.setImagePath(picUtil.getPath());
				} else if (selectedItem != null) {
					if (selectedItem.iconName != null) {
						FileUtils.deleteFile(selectedItem.iconName);
					}
					selectedItem.iconName = picUtil.getPath();
					if (editDialog != null) {
						editDialog.setImagePath(selectedItem.iconName);
					}
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Resources res = getResources();

		switch (id) {
		case 20:
			dialog = getPicUtil().createDialog(this, false);
			break;

		case EDIT_ACTIVITY_ID:
			// Add and edit both return editDialog, so addMode counts only on the first call;
			// onPrepareDialog sets the title and values for each mode every time.
			createEditDialog(res, true);
			dialog = editDialog;
			break;

		case ADD_ACTIVITY_ID:
			createEditDialog(res, false);
			dialog = editDialog;
			break;

		case DELETE_ACTIVITY_ID:
		{
			String title = res.getString(R.string.delete) + " "
					+ res.getString(R.string.activity);
			dialog = new AlertDialog.Builder(this).setTitle(title)
					.setNeutralButton(R.string.dismiss,
							new OtherListDeleteConfirmListener(this))
					.setNegativeButton(R.string.cancel, new EmptyDialogListener()).create();
			((AlertDialog) dialog).setMessage("a");
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private void createEditDialog(Resources res, boolean addMode) {
		// Later calls keep the existing dialog whatever addMode they pass.
		if (editDialog == null) {
			editDialog = new ActivityEditDialog(this,
					res.getString(R.string.add_activity_title), "", true,
					addMode, true, R.string.activity, new OtherListEditListener(this));
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case ADD_ACTIVITY_ID:
			// Add starts with an empty name, running set to true and no icon.
			editDialog.setValues("", true, null, false);
			editDialog.setTitle(R.string.add_activity_title);
			break;

		case EDIT_ACTIVITY_ID:
			// If selectedItem is null, the dialog keeps its earlier values but still gets the edit
			// title.
			if (selectedItem != null) {
				editDialog.setValues(selectedItem.name, selectedItem.running,
						selectedItem.iconName, true);
			}

			Resources res = getResources();
			String title = res.getString(R.string.edit) + " "
					+ res.getString(R.string.activity);

			editDialog.setTitle(title);
			break;

		// Replaces the dialog's message with one naming the selected item; with no selection, the
		// message from onCreateDialog stays.
		case DELETE_ACTIVITY_ID:
			if (selectedItem != null) {
				AlertDialog ad = (AlertDialog) dialog;
				String activityName = selectedItem.name;
				ad.setMessage(getResources().getString(
						R.string.other_delete_confirm, activityName));
			}
			break;
		}
	}

	@Override
	protected final void updateSpan() {
		// The tracker is wired to the adapter and started only when the superclass reports that a
		// reload is needed.
		if (needsReload) {
			super.updateSpan();
			
			tracker.setListener(adapter);
			tracker.start();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (v instanceof ListView) {
			Resources res = getResources();
			AdapterContextMenuInfo mi = (AdapterContextMenuInfo) menuInfo;
			OtherActivityItem item = (OtherActivityItem) adapter
					.getItem(mi.position);
			// Rows with no item, or with id Long.MAX_VALUE, get no menu.
			if (item == null || item.id == Long.MAX_VALUE) {
				return;
			}
			menu.setHeaderTitle(item.name);

			// Menu item 1 reads "view timer" for a running type whose timer is on, "start" for a
			// running type otherwise, and "record" for any other type.
			if (item.running) {
				// a started timer without an end is still running
				if (item.startTime != 0 && item.endTime == 0) {
					menu.add(0, 1, 0, R.string.view_timer);
				} else {
					menu.add(0, 1, 0, res.getString(R.string.start)
							+ " "
							+ res.getString(R.string.activity));
				}
			} else {
				menu.add(0, 1, 0, res.getString(R.string.record)
						+ " "
						+ res.getString(R.string.activity));
			}
			menu.add(0, 2, 0, res.getString(R.string.edit) + " "
					+ res.getString(R.string.activity));
			menu.add(0, 3, 0, res.getString(R.string.delete)
					+ " " + res.getString(R.string.activity));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids below 100 are this menu's items 1 to 3; other ids, and unmatched ones below 100,
		// fall through to the superclass.
		if (item.getItemId() < 100) {
			AdapterContextMenuInfo mi = (AdapterContextMenuInfo) item
					.getMenuInfo();
			OtherActivityItem obj = (OtherActivityItem) adapter
					.getItem(mi.position);

			if (item.getItemId() == 1) {
				// Running types open OtherTimerActivity with the "activity" extra, which it uses
				// to load the type row; other types open a new entry for this child.
				if (obj.running) {
					Intent timerIntent = new Intent(this,
							OtherTimerActivity.class);
					timerIntent.setAction(Intent.ACTION_VIEW);
					timerIntent.putExtra("childUuidLeast", childUuidLeast);
					timerIntent.putExtra("childUuidMost", childUuidMost);
					timerIntent.putExtra("activity", obj.id);
					startActivityForResult(timerIntent, 0);
				} else {
					Intent entryIntent = new Intent(this,
							OtherEntryActivity.class);
					entryIntent.setAction(Intent.ACTION_VIEW);
					entryIntent.putExtra("childUuidLeast", childUuidLeast);
					entryIntent.putExtra("childUuidMost", childUuidMost);
					entryIntent.putExtra("otherId", obj.id);
					entryIntent.putExtra("new", true);
					startActivityForResult(entryIntent, 0);
				}

				return true;
			} else if (item.getItemId() == 2) {
				// Set before showDialog so that onPrepareDialog fills the dialog from this item.
				selectedItem = obj;
				showDialog(EDIT_ACTIVITY_ID);
				return true;
			} else if (item.getItemId() == 3) {
				selectedItem = obj;
				showDialog(DELETE_ACTIVITY_ID);
				return true;
			}
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.sort_by_name).setIcon(
				android.R.drawable.ic_menu_sort_alphabetically);
		menu.add(0, 2, 0, R.string.sort_by_type).setIcon(
				android.R.drawable.ic_menu_sort_by_size);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int oldSort = sortOrder;

		// Item 1 (name) selects order 1 and item 2 (type) selects 0, but only when switching;
		// picking the current order leaves everything alone. For example, with order 0 and "name"
		// picked, sortOrder becomes 1, the adapter refilters and the preference is saved.
		if (item.getItemId() == 1 && sortOrder == 0) {
			sortOrder = 1;
		} else if (item.getItemId() == 2 && sortOrder == 1) {
			sortOrder = 0;
		}

		if (sortOrder != oldSort) {
			adapter.setChildFilter(childUuidLeast, childUuidMost,
					sortOrder);

			SharedPreferences.Editor edit = privatePrefs.edit();
			edit.putInt("otherSort", sortOrder);
			// commit writes the preference synchronously.
			edit.commit();
		}

		return true;
	}

	/**
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	// Stops timer updates while paused; only updateSpan starts them again.
    	tracker.stop();
    }
    
    /**
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (selectedItem != null) {
			// Only the id is kept; onCreate reloads the rest of the row from the database.
			outState.putLong("currentActivity", selectedItem.id);
		}

		if (picUtil != null) {
			outState.putBoolean("picUtil", true);
			picUtil.saveState(outState);
		}
	}
}
