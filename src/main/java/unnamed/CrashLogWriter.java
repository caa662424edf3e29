package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception's stack trace to a file (files/crash.log), which the next launch
 * offers in CrashReportActivity, then hands the exception on to the handler it replaced.
 */
public final class CrashLogWriter implements Thread.UncaughtExceptionHandler {
    private final File file;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashLogWriter(File file) {
        this.file = file;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        write(ex);
        if (previous != null)
            previous.uncaughtException(thread, ex);
    }

    /** Replaces the file with the trace of ex. */
    public void write(Throwable ex) {
        PrintWriter out = null;
        try {
            file.getParentFile().mkdirs();
            out = new PrintWriter(new FileWriter(file, false));
            out.println(ex.toString());
            ex.printStackTrace(out);
        } catch (IOException e) {
            // nothing can be done while crashing
        } finally {
            if (out != null)
                out.close();
        }
    }
}
