package unnamed;

/**
 * The growth records entered together (one start time): the weight, the height and the head.
 * A missing one is null.
 */
public class ChildRecords {
    public EventRecord weight;
    public EventRecord height;
    public EventRecord head;
}
