package unnamed;

// Replaces the core of the third-party crash-report library (used through CrashHandler,
// ExceptionReporter, CrashReporter, ErrorLog and ErrorLogger): reports go by HTTP POST
// (text/plain) to the URL last registered; a report that cannot be posted (or a crash, which
// is not posted while the app dies) is kept in files/pending-reports and posted at the next
// registration.

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

final class CrashReports {
    private static Context app;
    private static String url;
    private static int counter;
    /** One sender at a time, so no report is posted twice. */
    private static final Object SEND_LOCK = new Object();

    private CrashReports() {
    }

    /**
     * True the first time for this application: the crash handler is installed then. Kept
     * reports are posted to reportUrl.
     */
    static synchronized boolean register(Context context, String reportUrl) {
        Context a = context.getApplicationContext();
        url = reportUrl;
        if (a == app) {
            File[] kept = pendingDir().listFiles();
            if (kept != null && kept.length > 0)
                sendPendingAsync();
            return false;
        }
        app = a;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // no network while crashing: kept for the next start
                save(traceOf(e));
                if (previous != null)
                    previous.uncaughtException(t, e);
            }
        });
        sendPendingAsync();
        return true;
    }

    static void report(Throwable e) {
        if (save(traceOf(e)))
            sendPendingAsync();
    }

    static void log(String message, Map<String, String> data) {
        StringBuilder b = new StringBuilder(message).append('\n');
        if (data != null)
            for (Map.Entry<String, String> en : data.entrySet())
                b.append(en.getKey()).append('=').append(en.getValue()).append('\n');
        if (save(b.toString()))
            sendPendingAsync();
    }

    static String traceOf(Throwable e) {
        StringWriter w = new StringWriter();
        e.printStackTrace(new PrintWriter(w));
        return w.toString();
    }

    private static synchronized File pendingDir() {
        if (app == null)
            return null;
        File d = new File(app.getFilesDir(), "pending-reports");
        d.mkdirs();
        return d;
    }

    /** Keeps a report until it is posted. */
    static synchronized boolean save(String body) {
        File d = pendingDir();
        if (d == null)
            return false;
        File f = new File(d, System.currentTimeMillis() + "-" + (counter++) + ".txt");
        try {
            OutputStream out = new FileOutputStream(f);
            out.write(body.getBytes("UTF-8"));
            out.close();
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    private static void sendPendingAsync() {
        final File d = pendingDir();
        if (d == null)
            return;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                sendPending(d);
            }
        }, "crash-report-sender");
        t.setDaemon(true);
        t.start();
    }

    /** Posts every kept report; those posted are removed, the rest stay. */
    static void sendPending(File dir) {
        String to;
        synchronized (CrashReports.class) {
            to = url;
        }
        synchronized (SEND_LOCK) {
            File[] files = dir.listFiles();
            if (files == null || to == null)
                return;
            for (File f : files) {
                try {
                    if (f.exists() && post(to, read(f)))
                        f.delete();
                } catch (IOException ex) {
                    // kept for the next start
                }
            }
        }
    }

    static boolean post(String to, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(to).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        int code = c.getResponseCode();
        c.disconnect();
        return code >= 200 && code < 300;
    }

    private static String read(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            byte[] b = new byte[(int) f.length()];
            int off = 0, n;
            while (off < b.length && (n = in.read(b, off, b.length - off)) > 0)
                off += n;
            return new String(b, 0, off, "UTF-8");
        } finally {
            in.close();
        }
    }
}
