package unnamed;

// Replaces the crash-report library's message log call (see CrashReports).

import java.util.Map;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    /** Posts a message with its details to the registered URL. */
    public static void log(String message, Map<String, String> data) {
        CrashReports.log(message, data);
    }
}
