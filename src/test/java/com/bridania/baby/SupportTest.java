/*
 * Opens the support screen and clicks each of its five list rows, checking the intent each one
 * starts. click performs an item click and returns the next started activity, and sent unwraps a
 * chooser into its ACTION_SEND intent. The last row sends data only when the package manager
 * reports an app that handles message/rfc822 sends.
 */
package com.bridania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import com.bridania.baby.trial.R;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * Returns the intent the click started, or null when it started none.
     */
    private static Intent click(SupportActivity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.list);
        // The position doubles as the item id; no row view is passed.
        list.performItemClick(null, position, position);
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    private static Intent sent(Intent chooser) {
        // Mail rows go through a chooser, whose wrapped intent carries the subject, recipients and
        // attachment.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void everySupportItemOpensItsTarget() {
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        assertEquals(5, ((ListView) a.findViewById(R.id.list)).getCount());

        Intent forums = click(a, 0);
        assertEquals(Intent.ACTION_VIEW, forums.getAction());
        // Row 0 opens the forums page in a viewer.
        assertEquals(Uri.parse("http://support.app.example/forums"), forums.getData());

        Intent tips = click(a, 1);
        assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
        // Tips are opened with hideNext set.
        assertTrue(tips.getBooleanExtra("hideNext", false));

        Intent help = sent(click(a, 2));
        assertTrue(help.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" Help"));
        // Row 2 mails the support address with a subject ending in Help.
        assertEquals("support@app.example", help.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Row 3 differs only in its Feature Request subject.
        assertTrue(sent(click(a, 3)).getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" Feature Request"));
    }

    @Test
    public void sendDataAttachesTheReportWhenMailCanBeSent() {
        Intent mail = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.mail";
        info.activityInfo.name = "Compose";
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // Registering a handler for a message/rfc822 send makes the activity see a mail app.
        Shadows.shadowOf(a.getPackageManager()).addResolveInfoForIntent(mail, info);

        Intent send = sent(click(a, 4));
        assertEquals(a.getString(R.string.send_data_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("message/rfc822", send.getType());
        // The report is attached as a file that exists on disk.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
    }

    @Test
    public void sendDataWithoutMailAppStartsNothing() {
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // Without any mail handler nothing is started, and a toast still reports the report as
        // sent.
        assertNull(click(a, 4));
        assertEquals("Crash Report Sent", ShadowToast.getTextOfLatestToast());
    }
}
