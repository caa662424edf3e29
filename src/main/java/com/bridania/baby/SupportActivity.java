/*
 * Shows a list of support choices and runs one action for the tapped row: open the forum page in a
 * browser, show the tips screen, start a help or feature request email, or send data through
 * CrashReportActivity.
 */
package com.bridania.baby;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.baby.trial.R;

public class SupportActivity extends MyActivity implements OnItemClickListener {

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		
		// Must come before setContentView, so it follows super.onCreate but precedes the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.support);
		
		TextView title = (TextView)findViewById(R.id.title_big);
		title.setText(R.string.support_title);

		ListView list = (ListView)findViewById(R.id.list);
		// The order of these five strings must match the positions handled in onItemClick.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.support_row,
				new String [] { 
				getString(R.string.support_faq_title),
				getString(R.string.support_tips_title),
				getString(R.string.support_email_title),
				getString(R.string.support_feedback_title),
				getString(R.string.send_data_analysis)
				});
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Intent intent;
		switch (position) {
		case 0:
			// FAQ is on the web
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://support.app.example/forums")));
			break;

		case 1:
			intent = new Intent(this, TipsActivity.class);
			// StartActivity opens TipsActivity without this extra after a child is added; only
			// this menu path sets it.
			intent.putExtra("hideNext", true);
			startActivity(intent);
			break;
			
		case 2:
			intent = new Intent(Intent.ACTION_SEND);
			// Both email rows go to the same address and differ only in the subject suffix and the
			// chooser title.
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Help");
			intent.putExtra(Intent.EXTRA_EMAIL, new String [] {"support@app.example"}); 
			startActivity(Intent.createChooser(intent, getString(R.string.support_email_title)));
			break;

		case 3:
			// Submit a feature request
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Feature Request");
			intent.putExtra(Intent.EXTRA_EMAIL, new String [] {"support@app.example"}); 
			startActivity(Intent.createChooser(intent, getString(R.string.support_feedback_title)));
			break;

		case 4:
			// Send data for analysis
			CrashReportActivity.sendReport(R.string.send_data_title, this, null);
			break;
		}
	}
}
