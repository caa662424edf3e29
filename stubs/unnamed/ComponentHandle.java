package unnamed;

import java.util.HashMap;

/** Replaces the chart library's component handle: a type and its properties. */
public class ComponentHandle {
    public ComponentType type;
    private final HashMap<Object, Object> values = new HashMap<Object, Object>();

    public Object get(Object key) {
        return values.get(key);
    }
}
