/*
 * Ticks on the main looper. start posts run at once, run passes the time to the listener and
 * reposts itself every interval ms, and stop ends the chain.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * A tick on the main thread every interval ms that hands the current time to its listener.
 */
public class UpdateTimer implements Runnable {
    public int interval = 1000;
    public boolean running;
    private ChildDataListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public final void setListener(ChildDataListener listener) {
        this.listener = listener;
    }

    public final void start() {
        // Removing any pending post first keeps a second start from running two tick chains.
        handler.removeCallbacks(this);
        running = true;
        handler.post(this);
    }

    public final void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public final void run() {
        if (!running)
            return;
        if (listener != null)
            listener.onTimeTick(System.currentTimeMillis());
        // Checked again so a listener that calls stop during onTimeTick ends the chain.
        if (running)
            handler.postDelayed(this, interval);
    }
}
