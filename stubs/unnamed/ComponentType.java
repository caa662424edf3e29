package unnamed;

/** Replaces the chart library's component type: the key property and the null type. */
public class ComponentType {
    public static final Object KEY = "key";

    public boolean isNull() {
        return false;
    }
}
