/*
 * Child profile form that is used directly for first-time setup and extended by AddChild, which
 * supplies its own layout. onCreate inflates the layout from getLayoutId, restores field values
 * and any picture-chooser state, and calls populate. populate both fills the widgets and records
 * baseline values that subclasses compare against. The add button inserts a child record and shows
 * dialog 4 to ask whether setup is finished; the done button ends with RESULT_OK. Pictures come
 * from dialog 20 and onActivityResult, which swaps in the new file and deletes the old one.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import java.util.Calendar;
import java.util.Date;

import unnamed.DateSetListener;
import unnamed.DobClickListener;
import unnamed.FileUtils;
import unnamed.GenderCheckListener;
import unnamed.PicClickListener;
import unnamed.PictureChooser;
import unnamed.SetupCancelListener;
import unnamed.SetupDoneListener;

public class AddChildSetupActivity extends MyActivity implements View.OnClickListener {
    public EditText nameEdit;
    public Button doneButton;
	private ImageView picView;
	public Button dobButton;
	
	/**
	 * 0 means no date of birth has been chosen.
	 */
	public long dobMillis = 0;

	/**
	 * populate maps 1 to the male radio, 2 to female, and any other value to no selection.
	 */
	public int sexCode = 0;
	
	private RadioGroup genderGroup;
	
	private Button addButton;
    
    /**
     * These four baselines are set only by populate, never by edits; AddChild.saveIfChanged
     * compares live values against them.
     */
    String name;
    String picPath;
    public String picUri;
    long dobValue;
    int sex;
    
	private String iconUri;
	private PictureChooser picChooser = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        // The overridable layout id lets a subclass swap layouts, as long as the view ids looked
        // up below exist in it.
        setContentView(getLayoutId());

	    ((TextView) this.findViewById(R.id.title_big)).setText(R.string.setup_child_title);
	    ((ImageView) this.findViewById(R.id.icon_big)).setImageResource(R.drawable.manage_kids1);

	    
	    String name = null;
	    if (savedInstanceState != null) {
	        this.dobMillis = savedInstanceState.getLong("dob");
	        this.picUri = savedInstanceState.getString("picUri");
		    this.iconUri = savedInstanceState.getString("iconUri");
	        name = savedInstanceState.getString("name");
	        this.sexCode = savedInstanceState.getInt("sex");
		    // A picture chooser is rebuilt only if one existed when state was saved.
		    boolean picUtil = savedInstanceState.getBoolean("picUtil");
		    if (picUtil) {
				picChooser = new PictureChooser();
				picChooser.restoreState(savedInstanceState);
		    }
	    }

        this.nameEdit = (EditText) this.findViewById(R.id.childNameEdit);
	    
	    this.dobButton = (Button) this.findViewById(R.id.dobButton);
	    this.dobButton.setOnClickListener(new DobClickListener(this));

	    this.genderGroup = (RadioGroup) findViewById(R.id.gender);
	    this.genderGroup.setOnCheckedChangeListener(new GenderCheckListener(this));

	    doneButton = (Button) this.findViewById(R.id.done);
	    // The done and add buttons are optional in a layout, so each is wired only when present.
	    if (doneButton != null) {
	        doneButton.setOnClickListener(this);
	    }
	    this.addButton = (Button) this.findViewById(R.id.add);
	    if (addButton != null) {
	        addButton.setOnClickListener(this);
	    }
	    
	    this.picView = (ImageView) this.findViewById(R.id.childPic);	    
	    this.picView.setOnClickListener(new PicClickListener(this));
	    
	    populate(name, this.dobMillis, this.picUri, this.sexCode);
    }

    int getLayoutId() {
    	return R.layout.add_child_initial;
    }
    
	/**
	 * Null name and picture are stored as "" in the baselines, but the arguments decide the
	 * widgets: a null name leaves the edit text alone, a null picture shows the placeholder, and
	 * dob 0 shows the prompt text.
	 */
	public final void populate(String name, long dob, final String pic, int sex) {
	    this.name = name;
	    if (this.name == null) {
	    	this.name = "";
	    }
	    this.dobValue = dob;
	    this.sex = sex;
	    this.picPath = pic;
	    if (this.picPath == null) {
	    	this.picPath = "";
	    }
	    if (name != null) {
            nameEdit.setText(name);
        }
	    if (pic != null) {
	    	this.picView.setImageURI(Uri.parse(pic));
	    	this.picView.invalidate();
	    }
	    else {
	    	this.picView.setImageResource(R.drawable.add_picture);
	    	this.picView.invalidate();
	    }
	    if (dob == 0) {
	        dobButton.setText(R.string.click_to_enter);
	    }
	    else {
		    final Date date = new Date(dob);
	    	dobButton.setText(getDateFormat().format(date));
	    }        
	    if (sex == 1) {
	    	genderGroup.check(R.id.maleRadio);
	    }
	    else if (sex == 2) {
	    	genderGroup.check(R.id.femaleRadio);
	    }
	    else {
	    	genderGroup.clearCheck();
	    }
	}

    @Override
    public void onClick(View v) {
		if (v == doneButton) {
			finishSetup();
	    }
	    else if (v == addButton) {
	    	// default the date of birth to now if none was entered
	    	if (dobMillis == 0) {
	    		// Assigned to the field, so later adds and saved state keep this time.
	    		dobMillis = System.currentTimeMillis();
	    	}
		    String name = nameEdit.getText().toString();
		    // A blank name becomes the child string plus " #n", with n one more than
		    // getChildCount; with 2 reported the name ends " #3".
		    if (name.equals("")) {
		    	name = getResources().getString(R.string.child) + " #" + (getChildCount() + 1);
		    }
			// The colour is stored as 0, which AddChild treats as no colour chosen yet.
			db.insertChild(name, this.picUri, 0, dobMillis, sexCode);
		    getCursor().requery();
			showDialog(4);
		}
	}
    
    public final void finishSetup() {
    	setResult(RESULT_OK, new Intent());
		finish();
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
	        Calendar c = Calendar.getInstance();
	        // The picker opens on the stored date of birth, or on today when none is set.
	        if (this.dobMillis != 0) {
	            c.setTimeInMillis(this.dobMillis);
	        }
	        dialog = new DatePickerDialog(
	                this,
                    new DateSetListener(this, c),
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
	        break;
	    case 20:
	    	dialog = this.getPicChooser().createDialog(this, false);
	    	break;
	    case 4:
	    	dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.setup_saved_dialog_title)
			.setMessage(R.string.setup_saved_dialog_msg)
			.setNeutralButton(R.string.setup_saved_dialog_yes, new SetupDoneListener(this))
			.setNegativeButton(R.string.setup_saved_dialog_no, new SetupCancelListener(this))
			.create();
	        break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	private PictureChooser getPicChooser() {
		if (picChooser == null) {
			float density = this.getResources().getDisplayMetrics().density;
			// Converts 75 dp to pixels, rounded: density 1.5 gives 75 × 1.5 + 0.5 = 113.0, so 113;
			// density 2 gives 150.5, so 150.
			int size = (int) ((75.0f * density) + 0.5f);
			picChooser = new PictureChooser(size);
		}
		return picChooser;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the picture chooser first, and only the ones it does not handle reach the
		// superclass; a null path keeps the current picture.
		if (getPicChooser().handleResult(this, requestCode, resultCode, data)) {
			String newPic = picChooser.getPath();
			if (newPic != null) {
				String oldPic = this.picUri;
				if (oldPic != null) {
					FileUtils.deleteFile(oldPic);
				}
				this.picUri = newPic;
				// Clearing first forces a reload when the new path equals the old one, since
				// ImageView ignores a URI equal to its current one.
				this.picView.setImageURI(null);
				this.picView.setImageURI(Uri.parse(newPic));
				this.picView.invalidate();
			}
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
		
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{	
	    super.onSaveInstanceState(outState);
	    // These keys are read back in onCreate; "picUtil" is written only when a chooser exists,
	    // so its state is restored only then.
	    outState.putLong("dob", this.dobMillis);
	    outState.putInt("sex", this.sexCode);
	    outState.putString("name", nameEdit.getText().toString());
	    outState.putString("iconUri", this.iconUri);
	    outState.putString("picUri", this.picUri);
	    if (picChooser != null) {
	    	outState.putBoolean("picUtil", true);
		    picChooser.saveState(outState);
	    }
	}
}
