package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Toast;

import com.bridania.baby.ShareActivity;
import com.bridania.baby.trial.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The export button: writes the chosen child's records of the chosen period to a file on
 * external storage (format 0 comma separated, 1 tab separated) on a background thread behind a
 * progress dialog, then sends the file with ACTION_SEND. The dialog's Cancel stops the export.
 */
public final class EmailButtonListener implements View.OnClickListener, DialogInterface.OnClickListener {
    private final ShareActivity activity;

    public EmailButtonListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.exportThread != null && activity.exportThread.isAlive())
            return;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(activity, R.string.export_no_storage, Toast.LENGTH_LONG).show();
            return;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(activity.getString(R.string.export_progress));
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), this);
        dialog.show();
        activity.progressDialog = dialog;
        activity.cancelRequested = false;
        activity.exportThread = new Thread(new Export(activity, activity.emailFormatSpinner.getSelectedItemPosition()));
        activity.exportThread.start();
    }

    /** Cancel on the progress dialog. */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.cancelRequested = true;
        activity.cancelExport();
    }

    /** One export run; it reads everything it needs from the screen when created. */
    static final class Export implements Runnable {
        final ShareActivity activity;
        final int format;
        final long childLeast, childMost, from, to;
        final String subject;
        final boolean milliliters;

        Export(ShareActivity activity, int format) {
            this.activity = activity;
            this.format = format;
            childLeast = activity.childUuidLeast;
            childMost = activity.childUuidMost;
            from = activity.rangeStart.getTimeInMillis();
            to = activity.rangeEnd.getTimeInMillis();
            String period = to == Long.MAX_VALUE ? activity.getString(R.string.all_time)
                    : DateUtils.formatDateRange(activity, from, to - 1L,
                            DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
            subject = activity.getString(R.string.app_name) + " - " + activity.childName + " - " + period;
            milliliters = activity.getAmountType() == VolumeUnits.MILLILITERS;
        }

        @Override
        public final void run() {
            ArrayList<EventRecord> records = activity.db.getRecords(childLeast, childMost, from, to);
            File file = null;
            if (!records.isEmpty()) {
                file = new File(Environment.getExternalStorageDirectory(), "baby_export" + (format == 0 ? ".csv" : ".txt"));
                try {
                    if (!write(file, records)) {
                        file.delete();
                        return;
                    }
                } catch (IOException e) {
                    file.delete();
                    file = null;
                }
            }
            final File result = file;
            final boolean empty = records.isEmpty();
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    finish(result, empty);
                }
            });
        }

        /** Returns false when the export was interrupted. */
        private boolean write(File file, ArrayList<EventRecord> records) throws IOException {
            Resources res = activity.getResources();
            String[] types = res.getStringArray(R.array.export_types);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            HashMap<String, String> typeNames = new HashMap<String, String>();
            NumberFormat number = NumberFormat.getNumberInstance(Locale.US);
            number.setMaximumFractionDigits(2);
            number.setGroupingUsed(false);
            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            try {
                writeRow(out, res.getStringArray(R.array.export_columns));
                for (int i = 0; i < records.size(); i++) {
                    if (Thread.currentThread().isInterrupted())
                        return false;
                    EventRecord r = records.get(i);
                    // the unused side of a nursing or pump session (start == end, no amount) is no record
                    if ((r.type == 4 || r.type == 8) && r.startTime == r.endTime && r.amount == 0)
                        continue;
                    String type = r.type > 0 && r.type < types.length ? types[r.type] : "";
                    if (r.type == 5 || r.type == 6) {
                        String key = r.typeUuidLeast + "/" + r.typeUuidMost;
                        if (!typeNames.containsKey(key))
                            typeNames.put(key, activity.db.shownTypeName(r.typeUuidLeast, r.typeUuidMost));
                        if (typeNames.get(key) != null)
                            type = typeNames.get(key);
                    }
                    boolean ended = r.endTime > r.startTime;
                    String amount = "", unit = "", details = "";
                    if (r.type == 3 || r.type == 8) {
                        amount = number.format(milliliters ? VolumeUnits.convertAmount(r.amount, false) : r.amount);
                        unit = milliliters ? "ml" : "oz";
                    } else if (r.type == 6) {
                        amount = number.format(r.amount);
                        if (r.amountType >= 0 && r.amountType < activity.medUnitsLabels.length)
                            unit = activity.medUnitsLabels[r.amountType];
                    } else if (r.type >= 9) {
                        amount = number.format(r.amount);
                    }
                    if (r.type == 2) {
                        int bits = LoaderRunnable.diaperBits(r.extra);
                        details = ((bits & 2) != 0 ? res.getString(R.string.export_pee) : "")
                                + ((bits & 3) == 3 ? " + " : "")
                                + ((bits & 1) != 0 ? res.getString(R.string.export_poop) : "");
                    } else if (r.type == 4 || r.type == 8) {
                        details = r.side == 1f ? res.getString(R.string.export_left)
                                : r.side == 2f ? res.getString(R.string.export_right) : "";
                    }
                    writeRow(out, new String[] {type, dateFormat.format(new Date(r.startTime)),
                            ended ? dateFormat.format(new Date(r.endTime)) : "",
                            ended ? String.valueOf((r.endTime - r.startTime - r.pausedDuration) / CalendarUtil.MINUTE) : "",
                            amount, unit, details, r.notes == null ? "" : r.notes});
                    final int progress = (i + 1) * 100 / records.size();
                    activity.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.progressDialog != null)
                                activity.progressDialog.setProgress(progress);
                        }
                    });
                }
            } finally {
                out.close();
            }
            return true;
        }

        private void writeRow(Writer out, String[] fields) throws IOException {
            String separator = format == 0 ? "," : "\t";
            for (int i = 0; i < fields.length; i++) {
                String f = fields[i];
                if (format == 0 && (f.contains(",") || f.contains("\"") || f.contains("\n")))
                    f = "\"" + f.replace("\"", "\"\"") + "\"";
                else if (format != 0)
                    f = f.replace('\t', ' ').replace('\n', ' ');
                out.write(i == 0 ? f : separator + f);
            }
            out.write("\r\n");
        }

        /** On the UI thread: sends the file, unless the export was cancelled or the screen stopped. */
        final void finish(File file, boolean empty) {
            if (activity.progressDialog == null) {
                if (file != null)
                    file.delete();
                return;
            }
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
            if (file == null) {
                Toast.makeText(activity, empty ? R.string.no_data_found : R.string.export_no_storage,
                        Toast.LENGTH_LONG).show();
                return;
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType(format == 0 ? "text/csv" : "text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            activity.startActivity(Intent.createChooser(send, activity.getText(R.string.top_email)));
        }
    }
}
