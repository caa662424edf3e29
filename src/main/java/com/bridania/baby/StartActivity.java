package com.bridania.baby;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;

import unnamed.AppSetup;
import unnamed.StartRunnable;
import unnamed.UpgradeTask;

/**
 * Entry screen. It routes to the crash report, the upgrade task, child setup or the main screen,
 * in that order of precedence.
 */
public class StartActivity extends MyActivity {
	/** Version the app is being upgraded to */
	public int currentVersion;
	private int savedVersion;
	public boolean isUpgrading = false;
	
	/** The upgrade progress dialog */
	public ProgressDialog progressDialog; 
	
	public Handler handler = new Handler();
	
	/** Background task that performs the upgrade */
	private UpgradeTask upgradeTask = null;

	public Runnable startRunnable = new StartRunnable(this); 
	
	@Override
	public void onCreate(Bundle state) {
		AppSetup.init(this);
		
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			currentVersion = info.versionCode;
			
			SharedPreferences prefs = super.getPrivatePrefs();
			// -1 means no stored version, which is a new install. A stored 0 is never treated as
			// an upgrade.
			savedVersion = prefs.getInt("version", -1);
			
			// Check if the app has been upgraded
			if (savedVersion != -1 && savedVersion != 0 && currentVersion != savedVersion) {
				isUpgrading = true;
			}
			
			// New install: save the current version
			if (savedVersion == -1) {
				SharedPreferences.Editor editor = privatePrefs.edit();
				editor.putInt("version", currentVersion);
				editor.commit();
			}
		}
		catch (PackageManager.NameNotFoundException ex) {
			// Ignore exception
		}
		
		// During an upgrade the second argument is false.
		super.setupBase(state, !isUpgrading);
		
		// Did the last session crash?
		File crashLog = new File(getFilesDir(), "crash.log");
		// A leftover crash log takes precedence over both the upgrade and normal start.
		if (crashLog.exists()) {
			startActivity(new Intent(this, CrashReportActivity.class));
			finish();
		}
		else {
			if (isUpgrading) {
				// Runs the upgrade task
				upgradeTask = new UpgradeTask(this);
				// If the package lookup failed, isUpgrading stays false and this path is never
				// taken.
				upgradeTask.execute(new Void[0]);
			}
			else if (db != null) {
				// A failed open shows dialog 12 instead, which finishes.
				openChildSetupOrMain();
			}
		}
	}
	
	@Override
	public final boolean isNightModeEnabled() {
		// This screen always reports night mode as off.
		return false;
	}

	
	/**
	 * Checks if there is an existing child. If none,
	 * starts the child setup screen.
	 */
	public final void openChildSetupOrMain() {
		if (getChildCount() == 0) {
			startActivityForResult(new Intent(this, AddChildSetupActivity.class), 0);
		}
		else {
			startActivity(new Intent(this, Main4.class));
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// If RESULT_OK, we've just added a child and need to show the tips activity
		if (resultCode == RESULT_OK) {
			startActivity(new Intent(this, TipsActivity.class));
			finish();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		// If this activity is stopped while upgrading, cancel the upgrade task
		if (isUpgrading && upgradeTask != null) {
			// true lets the running task be interrupted, not just flagged.
			upgradeTask.cancel(true);
		}
	}
}
