package unnamed;

// Replaces the crash-report library's error log call (see CrashReports).

public final class ErrorLog {
    private ErrorLog() {
    }

    public static void log(Throwable e) {
        CrashReports.report(e);
    }
}
