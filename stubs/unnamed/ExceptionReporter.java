package unnamed;

// Replaces the crash-report library's registration under its second name (see CrashReports).

import android.content.Context;

public final class ExceptionReporter {
    private ExceptionReporter() {
    }

    public static boolean register(Context context, String url) {
        return CrashReports.register(context, url);
    }
}
