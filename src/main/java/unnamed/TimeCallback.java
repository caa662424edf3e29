package unnamed;

/**
 * Receives a length of time picked in a LengthDialog.
 */
public interface TimeCallback {
    void onTimeSet(long time);
}
