package unnamed;

/**
 * Called on every tick of an UpdateTimer with the current time.
 */
public interface ChildDataListener {
    void onTimeTick(long now);
}
