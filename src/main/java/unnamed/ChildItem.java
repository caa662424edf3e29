package unnamed;

/**
 * One child in a ChildSpinnerAdapter list (also read as ChildEntry): the child's row id, uuid,
 * name, picture and birth time.
 */
public class ChildItem extends ChildInfo {
}
