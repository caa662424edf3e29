/*
 * Holds a timer session's id, active flag and start and end events.
 */
package unnamed;

public final class TimerSession {
    public long id;
    public boolean active;
    public EventRecord startEvent;
    public EventRecord endEvent;

    private EventRecord[] events;

    /**
     * Valid indexes are 0 to 2; index 0 is always null. The array is filled on the first call, so
     * later reassignments of startEvent or endEvent are not seen.
     */
    public final EventRecord getEvent(int index) {
        if (events == null) {
            events = new EventRecord[3];
            events[1] = startEvent;
            events[2] = endEvent;
        }

        return events[index];
    }
}
