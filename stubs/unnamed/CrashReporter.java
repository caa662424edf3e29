package unnamed;

// Replaces the crash-report library's setup and handled-exception report (see CrashReports).

import android.content.Context;

public final class CrashReporter {
    private CrashReporter() {
    }

    public static void setup(Context context, String url) {
        CrashReports.register(context, url);
    }

    /** Posts a caught exception to the registered URL. */
    public static void report(Throwable e) {
        CrashReports.report(e);
    }
}
