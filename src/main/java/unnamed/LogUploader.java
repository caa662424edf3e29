package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * The one-time install log: POSTs this install's id, app version, device and locale (form
 * encoded) to url, and once the server has taken it sets "log" to 1 in prefs, so it is not sent
 * again. A failed post leaves "log" at 0 for the next start. With force it is sent even when
 * "log" is set already. Runs on its own thread.
 */
public class LogUploader implements Runnable {
    private final boolean force;
    private final Context context;
    private final SharedPreferences prefs;
    private final String url;

    public LogUploader(boolean force, Context context, SharedPreferences prefs, String url) {
        this.force = force;
        this.context = context.getApplicationContext();
        this.prefs = prefs;
        this.url = url;
    }

    @Override
    public void run() {
        if (!force && prefs.getInt("log", 0) != 0)
            return;
        HttpURLConnection connection = null;
        try {
            byte[] body = buildLog().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300)
                prefs.edit().putInt("log", 1).commit();
        } catch (Exception e) {
            // No network or no server: tried again on a later start.
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    final String buildLog() throws Exception {
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (Exception e) {
            // reported without a version
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        StringBuilder b = new StringBuilder();
        add(b, "id", androidId);
        add(b, "package", context.getPackageName());
        add(b, "versionName", versionName);
        add(b, "versionCode", Integer.toString(versionCode));
        add(b, "sdk", Integer.toString(Build.VERSION.SDK_INT));
        add(b, "model", Build.MODEL);
        add(b, "locale", Locale.getDefault().toString());
        add(b, "time", Long.toString(System.currentTimeMillis()));
        return b.toString();
    }

    private static void add(StringBuilder b, String key, String value) throws Exception {
        if (b.length() > 0)
            b.append('&');
        b.append(key).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }
}
