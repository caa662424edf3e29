/*
 * Screen that creates the mom profile and goes straight to the pump timer. It shows the one-kid
 * text, hides the radio group and shows the bottom layout with a next button. A click adds the
 * profile and starts PumpTimerActivity for the mom's uuid, then closes this screen so Back does
 * not return here.
 */
package com.bridania.baby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import unnamed.ActivityDatabase;

public class AddMom extends MyActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
	    super.onCreate(savedInstanceState);
        
        setContentView(R.layout.add_mom);
        ((TextView)findViewById(R.id.addMomTopText)).setText(R.string.add_mom_one_kid);
        findViewById(R.id.radioGroup).setVisibility(View.GONE);
        findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
        
        Button nextButton = (Button) findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        ((TextView)findViewById(R.id.title_big)).setText(R.string.mom);

    }
    /**
     * Enables the spinner according to the radio button state
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
    	// The spinner and the radio button are looked up; the one-kid layout has no spinner.
    	Spinner spinner = (Spinner) findViewById(R.id.childSpinner);
    	if (spinner != null && buttonView instanceof RadioButton)
    		spinner.setEnabled(((RadioButton) buttonView).isChecked());
    }
    
    @Override
    public void onClick(View v) {
		// Any click adds a new profile, because the view is not checked; the next button is the
		// only view wired to this listener here.
		db.addProfile(getString(R.string.mom));
    	Intent intent = new Intent(this, PumpTimerActivity.class);
		// MOM_UUID is passed as both uuid halves.
		intent.putExtra("childUuidLeast", ActivityDatabase.MOM_UUID);
		intent.putExtra("childUuidMost", ActivityDatabase.MOM_UUID);
		startActivity(intent);
		finish();
	}


}
