/*
 * Iterates calendar-aligned ticks for a time axis: the constructor truncates start to the unit of
 * intervalType and moves up one unit if that lands before start. advance then adds interval of
 * that unit until the time reaches end. The static helpers work apart from the ticks: writeHeader
 * and writeFooter wrap caller content in an HTML report page, and the footer closes body and html
 * tags that the header does not open. The storage helpers build paths in a package-named folder
 * under external storage. ensureStorage and createExportFile post a dialog runnable to the UI
 * thread on failure, and the share helpers open a send chooser.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;

// Time-axis tick iterator: aligns the start to the interval's calendar field, rounding up,
// and steps by that field. Also holds the HTML report, sharing and external storage helpers.
public final class TimeTicks implements TickIterator {

    public TimeTicks() {
    }

    /**
     * widthPx fixes the width of the wrapping div; title is written as given into a bold centered
     * span.
     */
    public static void writeHeader(String title, Writer writer, int widthPx) throws IOException {
        writer.write("<div style=\"width:" + widthPx + "px;font-family: Arial, Helvetica, sans-serif;\">");
        writer.write("<table border=0>");
        writer.write("<tr><td><a href=http://www.totjournal.example/?s=activity><img border=0 src=http://www.totjournal.example/res/logo_small.png></a></td><td valign=middle><span style=\"font-size:24px;font-weight:bold;\"><a href=http://www.totjournal.example/?s=activity>Tot Journal</a></span></td></tr>");
        writer.write("</table>");
        writer.write("<center><span style=\"font-size:20px; font-weight:bold;\">" + title + "</span></center>");
        writer.write("</div>");
    }

    /**
     * Closes the body and html tags, so it must be the last write to the page.
     */
    public static void writeFooter(Writer writer) throws IOException {
        writer.write("<hr>");
        writer.write("<div class=footer>");
        writer.write("Recorded by <a href=\"http://www.totjournal.example/?s=stats\">Tot Journal</a>&trade; - \"Learn to predict what your baby needs\"<br>");
        writer.write("Find out more at <a href=\"http://www.totjournal.example/?s=activities\">http://www.totjournal.example</a>");
        writer.write("</div>");
        writer.write("</body></html>");
    }

    /**
     * The same uri is sent both as data and as the stream extra, typed image/jpg, and the chooser
     * is shown under title.
     */
    public static void shareImage(Context applicationContext, Uri fileUri, String title) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setDataAndType(fileUri, "image/jpg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        applicationContext.startActivity(Intent.createChooser(shareIntent, title));
    }

    public static void shareFile(String subject, File file, String mimeType, String title, Context applicationContext) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (file != null && file.exists()) {
            Uri fileUri = Uri.parse("file://" + file.getAbsolutePath());
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setType(mimeType);
        }
        applicationContext.startActivity(Intent.createChooser(shareIntent, title));
    }

    /**
     * Targets the package folder on external storage and deletes any existing entry first;
     * deleting a non-empty directory fails, so mkdir then returns false. Creation needs the
     * package folder, which probeWritable makes: without it, createNewFile throws IOException and
     * mkdir returns false. On failure a dialog is posted, and the File is still returned.
     */
    public static File createExportFile(Activity activity, String fileName, int titleResId, int messageResId, boolean isDirectory) throws IOException {
        File exportFile = new File(Environment.getExternalStorageDirectory().toString() + "/" + activity.getPackageName() + "/" + fileName);
        if (exportFile.exists()) {
            exportFile.delete();
        }
        boolean created = isDirectory ? exportFile.mkdir() : exportFile.createNewFile();
        if (!created) {
            activity.runOnUiThread(new ExportFailureRunnable(activity, titleResId, messageResId));
        }
        return exportFile;
    }

    /**
     * Reads in 1 KB chunks until read returns -1; FileOutputStream truncates an existing
     * destination, so the copy replaces its contents. The finally closes the input even if opening
     * the output fails.
     */
    public static void copyFile(File source, File destination) throws IOException {
        if (!destination.exists()) {
            destination.createNewFile();
        }
        FileInputStream input = new FileInputStream(source);
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(destination);
            byte[] buffer = new byte[1024];
            while (true) {
                int bytesRead = input.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                output.write(buffer, 0, bytesRead);
            }
        } finally {
            input.close();
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * The warning runnable is only posted; the result is returned at once without waiting for it.
     */
    public static boolean ensureStorage(Activity activity, boolean requiresWrite, int titleResId, int messageResId) {
        boolean storageReady = isStorageReady(activity, requiresWrite);
        if (!storageReady) {
            activity.runOnUiThread(new StorageWarningRunnable(activity, titleResId, messageResId));
        }
        return storageReady;
    }

    /**
     * A mounted volume is ready for reads at once and for writes only after the probe; a read-only
     * mount serves reads only; any other state is not ready.
     */
    public static boolean isStorageReady(Context context, boolean requiresWrite) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (requiresWrite) {
                return probeWritable(context.getPackageName());
            }
            return true;
        }
        if (!requiresWrite && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Creates the package folder when missing, then creates and deletes a .probe file.
     * createNewFile returning false, as when an earlier probe could not be deleted, counts as not
     * writable. On success the folder is left in place.
     */
    private static boolean probeWritable(String packageName) {
        String directoryPath = Environment.getExternalStorageDirectory().toString() + "/" + packageName;
        File directory = new File(directoryPath);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return false;
        }
        File probeFile = new File(directoryPath, ".probe");
        try {
            if (probeFile.exists()) {
                probeFile.delete();
            }
            if (!probeFile.createNewFile()) {
                return false;
            }
            probeFile.delete();
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    public TimeTicks(double start, double end, int interval, int intervalType) {
        endTime = Calendar.getInstance();
        Calendar aligned = Calendar.getInstance();
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis((long) start);
        aligned.clear();
        // Cases fall through. Each copies its field and every coarser one from start, leaving
        // finer fields cleared (local midnight, January 1st), so aligned is start truncated to that
        // unit. Codes that are not listed leave aligned at January 1st 1970.
        switch (intervalType) {
            // -1 is the unit code AxisScale keeps for numeric mode, so a time iterator is refused
            // for it.
            case -1:
                throw new IllegalArgumentException("intervalType");
            case Calendar.MILLISECOND:
                aligned.set(Calendar.MILLISECOND, startCal.get(Calendar.MILLISECOND));
            case Calendar.SECOND:
                aligned.set(Calendar.SECOND, startCal.get(Calendar.SECOND));
            case Calendar.MINUTE:
                aligned.set(Calendar.MINUTE, startCal.get(Calendar.MINUTE));
            case Calendar.HOUR:
                // The hour of day, as the 12-hour field would keep AM/PM at its cleared AM.
                aligned.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY));
            case Calendar.DATE:
                aligned.set(Calendar.DATE, startCal.get(Calendar.DATE));
            case Calendar.MONTH:
                aligned.set(Calendar.MONTH, startCal.get(Calendar.MONTH));
            case Calendar.YEAR:
                aligned.set(Calendar.YEAR, startCal.get(Calendar.YEAR));
            default:
                break;
        }
        // Only a truncated time earlier than start is bumped, and by one unit, not by interval:
        // start 10:17:30 with MINUTE gives 10:18:00, while 10:17:00 stays; with interval 20 the
        // ticks then run 10:18, 10:38.
        if (aligned.getTimeInMillis() < start) {
            aligned.add(intervalType, 1);
        }
        current = aligned;
        endTime.setTimeInMillis((long) end);
        stepAmount = interval;
        stepField = intervalType;
    }

    @Override
    public final double getValue() {
        return current.getTimeInMillis();
    }

    @Override
    public final boolean advance() {
        // Calendar.add carries across month and year lengths. The check is strict, so a tick
        // exactly at end is rejected: with end 11:00, stepping 10:40 by 20 minutes returns false.
        // current has already moved, so getValue after a false return gives a time past the range.
        current.add(stepField, stepAmount);
        return current.before(endTime);
    }

    private Calendar endTime;
    private Calendar current;
    private int stepAmount;
    private int stepField;
}
