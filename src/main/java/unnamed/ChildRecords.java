package unnamed;

/**
 * The growth records entered together (one start time): firstRecord the weight, secondRecord the
 * height, thirdRecord the head. A missing one is null.
 */
public class ChildRecords {
    public EventRecord firstRecord;
    public EventRecord secondRecord;
    public EventRecord thirdRecord;
}
