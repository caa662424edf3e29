package unnamed;

import com.bridania.baby.ActivitiesView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The background loader of one day list. It waits on lock for a request (the host sets database,
 * dayOffset, the child and timestamp = 0, then notifies), reads that day's records and hands them
 * to its view through result, clearing view.loading. A request that comes in while a load runs
 * supersedes it. The thread ends when running is false or it is interrupted while stopped.
 */
public class LoaderTask implements Runnable {
    public final Object lock = new Object();
    public ActivityDatabase database;
    public int dayOffset;
    public long childUuidLeast;
    public long childUuidMost;
    /** 0 while a request waits; otherwise the time the last request was taken. */
    public long timestamp = -1;
    public volatile boolean running;
    /** The records of the last finished request, newest first. */
    public ArrayList<EventRecord> result;

    private final ActivitiesView view;

    public LoaderTask(ActivitiesView view) {
        this.view = view;
    }

    @Override
    public void run() {
        while (running) {
            ActivityDatabase db;
            int day;
            long childLeast;
            long childMost;
            long taken;
            synchronized (lock) {
                while (running && (timestamp != 0 || database == null)) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        if (!running)
                            return;
                    }
                }
                if (!running)
                    return;
                db = database;
                day = dayOffset;
                childLeast = childUuidLeast;
                childMost = childUuidMost;
                taken = System.currentTimeMillis();
                timestamp = taken;
            }
            ArrayList<EventRecord> records;
            try {
                Calendar c = CalendarUtil.getToday();
                c.add(Calendar.DATE, day);
                long from = c.getTimeInMillis();
                c.add(Calendar.DATE, 1);
                records = db.getDayRecords(childLeast, childMost, from, c.getTimeInMillis());
            } catch (RuntimeException e) {
                // The database closed under the loader (the screen went away): nothing to show.
                records = new ArrayList<EventRecord>();
            }
            synchronized (lock) {
                // Only the latest request reaches the view.
                if (timestamp == taken) {
                    result = records;
                    view.loading = false;
                }
            }
        }
    }
}
