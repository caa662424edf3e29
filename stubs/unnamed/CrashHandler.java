package unnamed;

// Replaces the crash-report library's handler registration (see CrashReports).

import android.content.Context;

public final class CrashHandler {
    private CrashHandler() {
    }

    /** Installs the crash handler for reports to url; true the first time for this app. */
    public static boolean register(Context context, String url) {
        return CrashReports.register(context, url);
    }
}
