package com.bridania.baby.trial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bridania.baby.MyActivity;

import unnamed.ActivityDatabase;

/**
 * The trial: it starts at the first start of the app (kept in prefs "p") and runs TRIAL_DAYS.
 * Once it has run out the checks answer true and this screen tells the user, with the buy link.
 */
public class TrialActivity extends Activity implements View.OnClickListener {
    public static final int TRIAL_DAYS = 14;
    public static final long TRIAL_MILLIS = TRIAL_DAYS * 86400000L;
    /** A start more than this in the future means the clock was set back. */
    private static final long CLOCK_SLACK = 86400000L;
    public static final String BUY_LINK = "market://details?id=YOUR_APP_ID";

    /** The stored trial start; the first call stores now. */
    public static long trialStart(SharedPreferences prefs) {
        long start = prefs.getLong("trialStart", -1);
        if (start == -1) {
            start = System.currentTimeMillis();
            prefs.edit().putLong("trialStart", start).commit();
        }
        return start;
    }

    /** True once the trial has run out; then the user is told on this screen. */
    public static boolean checkExpired(ActivityDatabase db, SharedPreferences prefs,
            Activity activity) {
        if (prefs == null)
            prefs = MyActivity.prefsFor(activity);
        long elapsed = System.currentTimeMillis() - trialStart(prefs);
        boolean expired = elapsed > TRIAL_MILLIS || elapsed < -CLOCK_SLACK;
        if (expired && activity != null && !(activity instanceof TrialActivity)
                && !activity.isFinishing())
            activity.startActivity(new Intent(activity, TrialActivity.class));
        return expired;
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trial);
        ((TextView) findViewById(R.id.title_big)).setText(R.string.trial_title);
        ((TextView) findViewById(R.id.trialText)).setText(
                getString(R.string.trial_expired_text, TRIAL_DAYS));
        findViewById(R.id.buyButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BUY_LINK)));
        finish();
    }
}
