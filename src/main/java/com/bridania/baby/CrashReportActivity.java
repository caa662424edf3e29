/*
 * Runs after a crash: onCreate reads crash.log from the app's files directory into reportText,
 * deletes the file and asks whether to send a report. No restarts StartActivity, and any other
 * button calls sendReport; both paths then finish the screen. sendReport is static, so other
 * screens can send a report with their own subject and text; it builds an email with device and
 * package details plus the report and opens a chooser.
 */
package com.bridania.baby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.baby.trial.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import unnamed.AppSetup;
import unnamed.ExceptionReporter;
import unnamed.FileUtils;

public class CrashReportActivity extends Activity implements View.OnClickListener {
    private Button yesButton;
    private Button noButton;
    private StringBuffer reportText;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        ExceptionReporter.register(this, "http://www.vendor.example/exceptions.jsp");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.crash);

        ((TextView) findViewById(R.id.title_big)).setText(R.string.report_crash_title);

        yesButton = (Button) findViewById(R.id.yes);
        noButton = (Button) findViewById(R.id.no);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        // The log lives in the app's internal files directory.
        final File file = new File(getFilesDir(), "crash.log");
        // If the file is missing or unreadable, reportText stays null, and sendReport sends device
        // info only.
        if (file.exists() && file.canRead()) {
            // readLine strips line ends, so each line gets its newline back.
            reportText = new StringBuffer("\n\nError\n=======\n");
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    reportText.append(line).append("\n");
                }
            }
            catch (IOException e) {
                // nothing to do..
            }
            finally {
                if (reader != null) {
                    try {
                        reader.close();
                    }
                    catch (IOException e1) {
                        // nothing to do..
                    }
                }
            }

        }

        // The log is deleted whether or not it was read, so the next start finds no old crash.
        if (file.exists()) {
            FileUtils.delete(file);
        }
    }

    @Override
    public void onClick(View source) {
        // if not "No", then send report
        if (source == noButton) {
            startActivity(new Intent(this, StartActivity.class));
        }
        else {
            sendReport(R.string.report_crash_title, this, reportText);
        }

        // Runs on both paths, so this screen never stays on the back stack.
        finish();
    }

    public static void sendReport(final int subjectId,
            final Context context, final StringBuffer reportText) {
        // check if phone has email support
        final File file = AppSetup.createReportFile(context, "crash");
        // The email is built only when some app handles message/rfc822 and a report file was
        // created.
        if (AppSetup.isIntentAvailable(context, "message/rfc822") && (file != null)) {
            final String subject = context.getText(subjectId).toString();
            final StringBuffer message = new StringBuffer("============\n")
                .append(subject).append("\n============\n\n")
                .append("Phone Info\n============\n");

            // ANDROID_ID identifies the device in the report.
            final String id = Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
            try {
                final Locale locale = Locale.getDefault();
                final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

                message.append(Build.MODEL).append("\n");
                message.append(Build.VERSION.RELEASE).append("\n");
                message.append(locale.getCountry()).append("\n");
                message.append(locale.getLanguage()).append("\n");
                message.append(id).append("\n");
                message.append(packageInfo.packageName).append("\n");
                // The version code has no trailing newline; the crash text begins with "\n\n",
                // which separates the two.
                message.append(packageInfo.versionCode);
            }
            catch (PackageManager.NameNotFoundException e) {
                // nothing to do... the crash report will just not
                // include info about the app or phone
            }

            if (reportText != null) {
                message.append(reportText.toString());
            }

            final String data = message.toString();

            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, data);
            // EXTRA_EMAIL takes an array of recipient addresses.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@vendor.example"});

            if ((file != null) && file.exists()) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
                    + file.getAbsolutePath()));
                intent.setType("message/rfc822");
            }

            // The subject also serves as the chooser's title.
            context
                .startActivity(Intent.createChooser(intent, context.getText(subjectId)
                    .toString()));
        }
        else {
            // Without an email handler or report file, only a short toast is shown and no intent
            // is started.
            Toast.makeText(context, "Crash Report Sent", Toast.LENGTH_SHORT).show();
        }
    }
}
