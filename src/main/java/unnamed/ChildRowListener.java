package unnamed;

/**
 * The arrows of a child row.
 */
public interface ChildRowListener {
    void onPrevious();

    void onNext();
}
