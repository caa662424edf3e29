package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bridania.baby.MyActivity;
import com.bridania.baby.trial.R;
import com.bridania.baby.trial.TrialActivity;
import com.bridania.baby.util.NightModeFrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

/**
 * App-wide helpers: start-up, the night-mode overlay and brightness, report files and intents.
 */
public final class AppSetup {
    /** The id of the night-mode overlay view, so it is added once per content. */
    public static final int overlayId = R.id.night_overlay;

    /** Colour laid over the content in night mode: dark, slightly red. */
    public static final int OVERLAY_COLOR = 0x99200000;

    private AppSetup() {
    }

    /** Runs once at each launch: the trial period starts with the first start. */
    public static void init(Context context) {
        TrialActivity.trialStart(MyActivity.prefsFor(context));
    }

    /**
     * True when now falls in the window from start to end, both "H:M"; a window whose end is
     * before its start runs over midnight.
     */
    public static boolean isInTimeRange(Calendar now, String start, String end) {
        int t = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int s = minutesOf(start, 19 * 60);
        int e = minutesOf(end, 7 * 60);
        if (s <= e)
            return t >= s && t < e;
        return t >= s || t < e;
    }

    private static int minutesOf(String hm, int dflt) {
        if (hm == null)
            return dflt;
        try {
            int i = hm.indexOf(':');
            if (i < 0)
                return Integer.parseInt(hm.trim()) * 60;
            return Integer.parseInt(hm.substring(0, i).trim()) * 60
                    + Integer.parseInt(hm.substring(i + 1).trim());
        } catch (NumberFormatException ex) {
            return dflt;
        }
    }

    /**
     * Lays the night overlay over content (above body) and, with prefs, sets the night brightness.
     * The overlay takes no touches and shows only while the screen's night mode is active.
     */
    public static void applyOverlay(final Activity activity, final ViewGroup content, View body,
            final Window window, final SharedPreferences prefs) {
        if (content == null || content.findViewById(overlayId) != null)
            return;
        if (content.getChildCount() == 0 && !content.isAttachedToWindow()) {
            // A dialog not created yet sets its content when shown, which would drop the
            // overlay: it is laid on once the content is attached.
            content.post(new Runnable() {
                @Override
                public void run() {
                    applyOverlay(activity, content, content.getChildAt(0), window, prefs);
                }
            });
            return;
        }
        // It draws its colour only while the activity reports night mode active (isNightActive).
        View overlay = new NightModeFrameLayout(activity);
        overlay.setId(overlayId);
        overlay.setClickable(false);
        overlay.setFocusable(false);
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (prefs != null && window != null) {
            int brightness;
            try {
                brightness = prefs.getInt("nightModeBrightness", 10);
            } catch (ClassCastException c) {
                brightness = 10;
            }
            setBrightness(brightness, window);
        }
    }

    /** Sets the window brightness in percent (1..100); -1 gives it back to the system. */
    public static void setBrightness(int percent, Window window) {
        if (window == null)
            return;
        WindowManager.LayoutParams lp = window.getAttributes();
        if (percent < 0)
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        else
            lp.screenBrightness = Math.max(1, Math.min(100, percent)) / 100f;
        window.setAttributes(lp);
    }

    /**
     * Writes the attachment of a support or crash report (prefix + ".txt", on external storage, or
     * in the app's files when there is none): the time and the app's settings, one per line.
     * Null when no file can be made.
     */
    public static File createReportFile(Context context, String prefix) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null)
            dir = context.getFilesDir();
        try {
            dir.mkdirs();
            File f = new File(dir, prefix + ".txt");
            StringBuilder b = new StringBuilder(prefix).append(" report ")
                    .append(new java.util.Date()).append('\n');
            for (SharedPreferences p : new SharedPreferences[] { MyActivity.prefsFor(context),
                    MyActivity.defaultPrefsFor(context) })
                for (java.util.Map.Entry<String, ?> e : new java.util.TreeMap<String, Object>(
                        p.getAll()).entrySet())
                    b.append(e.getKey()).append('=').append(e.getValue()).append('\n');
            FileOutputStream out = new FileOutputStream(f);
            try {
                out.write(b.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return f;
        } catch (IOException e) {
            return null;
        }
    }

    /** True when some installed app handles ACTION_SEND of this MIME type. */
    public static boolean isIntentAvailable(Context context, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        List<?> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return !list.isEmpty();
    }

    /** The text of a raw resource, read as UTF-8. */
    public static String readRawResource(Resources resources, int id) {
        InputStream in = resources.openRawResource(id);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /** The words of a search query, in lower case; none for a blank or missing query. */
    public static String[] parseQuery(Resources resources, String query) {
        if (query == null || query.trim().length() == 0)
            return new String[0];
        return query.trim().toLowerCase(resources.getConfiguration().locale).split("\\s+");
    }

    /**
     * The display text of a stored activity name: built-in names are stored as string keys
     * ("top_nap") and shown in the app's language; a user's own name is shown as it is.
     */
    public static String localizeLabel(Resources resources, String name) {
        if (name == null || !name.startsWith("top_"))
            return name;
        int id = resources.getIdentifier(name, "string", "com.bridania.baby.trial");
        return id == 0 ? name : resources.getString(id);
    }

    /** A word as a row label: its first letter in upper case ("left" → "Left"). */
    public static String toLabel(String text) {
        if (text == null || text.length() == 0)
            return text;
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** The unit names and largest values of the bottle and pump amount dialogs (ml, oz). */
    public static final AgeRanges volumeRanges = AgeRanges.volume;

    /**
     * The icon of a medicine or custom activity: a picture file, or a drawable of the app by
     * name; null when there is none.
     */
    public static android.graphics.drawable.Drawable loadIcon(String iconName, Resources resources) {
        if (iconName == null || iconName.length() == 0)
            return null;
        if (new File(iconName).isFile()) {
            android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeFile(iconName);
            return b == null ? null : new android.graphics.drawable.BitmapDrawable(resources, b);
        }
        int id = resources.getIdentifier(iconName, "drawable", "com.bridania.baby.trial");
        return id == 0 ? null : resources.getDrawable(id);
    }
}
