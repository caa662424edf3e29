package unnamed;

/**
 * A dragged list item was dropped at another position.
 */
public interface DropListener {
    void onDrop(int from, int to);
}
