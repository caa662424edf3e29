/*
 * Adds or edits a child profile on top of the setup form in AddChildSetupActivity. onCreate
 * decides whether the child is new from saved state, an intent id or an intent uuid pair. For an
 * existing child it loads the record by id or uuid and calls populate, whose values become the
 * baseline that saveIfChanged compares against on pause. Dialog 2 picks a colour through setColor,
 * and dialog 3 confirms deletion, which leads to onDeleteConfirmed, where the record and picture
 * file are removed and profile data is refreshed.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridania.baby.trial.R;
import com.bridania.baby.util.ColorPickerDialog;

import java.io.File;

import unnamed.EmptyDialogListener;
import unnamed.ColorChooseListener;
import unnamed.ColorPickerListener;
import unnamed.DismissClickListener;
import unnamed.ProfileCleaner;
import unnamed.ChildSaveClickListener;

public class AddChild extends AddChildSetupActivity implements ColorPickerListener {
    private long uuidMost;
    private long uuidLeast;
    /**
     * -1 means no database id is known yet; the uuid halves use -1 the same way.
     */
    public long id = -1L;
    public boolean isNew;
    private Button colorButton;
    private View colorView;
    public int color;
	private boolean deleted;
	/**
	 * Colour as loaded, because populate keeps no colour baseline; saveIfChanged compares color
	 * against it.
	 */
	private int originalColor;

	/**
	 * Static route to the private saveIfChanged for code outside this class.
	 */
	public static void saveChild(AddChild child) {
		child.saveIfChanged();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    Bundle extras = getIntent().getExtras();
	    String name = null;
	    uuidLeast = -1L;
	    uuidMost = -1L;
		// Saved state wins over intent extras; onSaveInstanceState writes "id" only for a known
		// id, so a missing key reads as -1 and means a new child.
		if (savedInstanceState != null) {
			this.id = savedInstanceState.getLong("id", -1L);
			this.isNew = this.id == -1L;
			//		restore from icicle
			if (this.isNew) {
				this.dobMillis = savedInstanceState.getLong("dob");
				this.color = savedInstanceState.getInt("color");
				this.picUri = savedInstanceState.getString("picUri");
				name = savedInstanceState.getString("name");
				this.sexCode = savedInstanceState.getInt("sex");
			}
		}
		else if (extras != null) {
			this.id = extras.getLong("id", -1L);
			// Without an id, a uuid pair names an existing child; the child counts as new only
			// when both halves are -1, so uuidLeast -1 with uuidMost 42 is still an existing
			// child.
			if (this.id == -1L) {
				uuidLeast = extras.getLong("uuidLeast", -1L);
				uuidMost = extras.getLong("uuidMost", -1L);
				this.isNew = (uuidLeast == -1L && uuidMost == -1L);
			}
		}
		else {
			// Started with no extras: a new child.
			this.isNew = true;
		}
		// The two queries lay out their columns differently: the uuid query has the id in column 4
		// and sex in column 7, while the id query has the uuid in columns 4 and 5 and sex in
		// column 6.
		if (!isNew) {
			Cursor cur;
			if (id != -1) {
				cur = db.getChildById(id);
			}
			else {
				cur = db.getChildByUuid(uuidLeast, uuidMost);
			}
			name = cur.getString(0);
			this.picUri = cur.getString(1);
			this.color = cur.getInt(2);
			this.dobMillis = cur.getLong(3);
			if (id == -1) {
			    this.sexCode = cur.getInt(7);
			}
			else {
			    this.sexCode = cur.getInt(6);
			}
			// Whichever identifier was missing is filled in, so updateChild can use the id and
			// ProfileCleaner can use the uuid pair.
			if (id == -1) {
				id = cur.getLong(4);
			}
			else {
				// The id query supplies the uuid in columns 4 and 5.
				uuidLeast = cur.getLong(4);
				uuidMost = cur.getLong(5);
			}
			cur.close();
		}
        Button save = (Button) findViewById(R.id.save);
	    save.setOnClickListener(new ChildSaveClickListener(this));
        
        ColorChooseListener listener = new ColorChooseListener(this);
        
        this.colorButton = (Button) findViewById(R.id.childColorChoose);
        this.colorButton.setOnClickListener(listener);
        
        this.colorView = findViewById(R.id.childColor);
        this.colorView.setOnClickListener(listener);
    	this.originalColor = color;
	    // Color.TRANSPARENT is 0, the colour that new children are inserted with, so they show the
	    // choose button instead of the swatch.
	    if (color == Color.TRANSPARENT) {
	    	this.colorButton.setVisibility(View.VISIBLE);
	    	this.colorView.setVisibility(View.GONE);
	    }
	    else {
        	this.colorView.setBackgroundColor(color);
	    	this.colorButton.setVisibility(View.GONE);
	    	this.colorView.setVisibility(View.VISIBLE);
	    }
	    if (isNew) {
			((TextView) this.findViewById(R.id.title_big)).setText(R.string.add_child_title);
		}
		else
		    ((TextView) this.findViewById(R.id.title_big)).setText(R.string.edit_child_title);

	    // Repopulates with the values loaded here, which replaces both the widgets and the
	    // baselines that the superclass set from saved state.
	    populate(name, this.dobMillis, this.picUri, this.sexCode);
    }
    
    @Override
    final int getLayoutId() {
    	return R.layout.add_child;
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog 2 is the colour picker, with this activity as its ColorPickerListener.
		case 2:
			dialog = new ColorPickerDialog(this, this);
			break;
		case 3:
			// showDialog reuses a created dialog, so the message keeps the name from the first
			// time it was shown; a blank name falls back to this_baby.
			AlertDialog dialog3 = new AlertDialog.Builder(this)
					.setTitle(R.string.delete)
					.setNeutralButton(R.string.dismiss, new DismissClickListener(this))
					.setNegativeButton(R.string.cancel, new EmptyDialogListener())
					.create();
            String name = nameEdit.getText().toString();
            if (name == null || name.equals(""))
            	name = getResources().getString(R.string.this_baby);
            dialog3.setMessage(getResources().getString(R.string.delete_baby_confirm, name));
            dialog = dialog3;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
    public final void setColor(int color) {
    	this.color = color;
        colorButton.setVisibility(View.GONE);
        colorButton.invalidate();
        colorView.setBackgroundColor(color);
        colorView.setVisibility(View.VISIBLE);
        colorView.invalidate();
        
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
        // An existing child is reloaded from the database by id in onCreate, so its fields are not
        // written here.
        super.onSaveInstanceState(outState);
		//If this is an existing child, the id is enough
        if (this.id != -1)
        	outState.putLong("id", this.id);
        //Otherwise save all relevant info
        else if (isNew) {
        	// The superclass has already written dob, sex, name and picture paths; only the color
        	// is added.
        	outState.putInt("color", this.color);
        }

    }
    
    @Override
    protected void onPause() {
    	super.onPause();
		// Only existing, undeleted children are saved on pause; the deleted flag keeps a
		// just-deleted record from being written back.
		if (!isNew && !this.deleted) {
			saveIfChanged();
		}
    }
    
    private void saveIfChanged() {
    	String name = nameEdit.getText().toString();
		// Current values are compared with the populate baselines: dobMillis with dobValue, color
		// with originalColor, sexCode with sex, the edit text with name, and picUri with picPath.
		if (this.dobValue != this.dobMillis || this.originalColor != color || this.sex != this.sexCode || !this.name.equals(name) || !this.picPath.equals(this.picUri)) {
			db.updateChild(this.id, name, this.picUri, this.color, this.dobMillis, this.sexCode);
			// Profile data is refreshed only when the picture path changed.
			if (!this.isNew && !this.picPath.equals(this.picUri)) {
				ProfileCleaner.refresh(this, this.db, this.privatePrefs, this.defaultPrefs, uuidLeast, uuidMost);				
			}
		}
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The delete item is offered only for an existing child while getChildCount reports more
		// than one.
		if (!this.isNew && this.getChildCount() > 1)
			menu.add(0, 1, 0, R.string.delete_profile).setIcon(android.R.drawable.ic_menu_delete);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			showDialog(3);
			break;
		}
		return true;
	}
	
	@Override
	public final void onDeleteConfirmed() {
		// The picture file is deleted only after a successful record delete; a failed file delete
		// is printed and finish still runs.
		this.deleted = this.db.deleteChild(this.id);
		if (deleted) {
			ProfileCleaner.refresh(this, this.db, this.privatePrefs, this.defaultPrefs, uuidLeast, uuidMost);
		}
		if (this.deleted && this.picUri != null) {
			try {
				(new File(this.picUri)).delete();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		this.finish();
	}
}
