package unnamed;

// Replaces the analytics library (init/startSession/endSession): a plain stand-in that only
// counts open sessions, with no network.

import android.content.Context;

public final class UsageTracker {
    private static int openSessions;

    private UsageTracker() {
    }

    public static void init() {
    }

    public static synchronized void startSession(Context context, String key) {
        openSessions++;
    }

    public static synchronized void endSession(Context context) {
        if (openSessions > 0)
            openSessions--;
    }
}
