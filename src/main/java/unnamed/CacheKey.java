package unnamed;

/**
 * Map key for component handles. Equality compares the handle by identity, or the type class plus
 * a key reference when the handle's type is null.
 */
final class CacheKey {
    // Null when the handle's type reports isNull(); type and key are compared then.
    private ComponentHandle handle;

    private Class type;

    private String key;

    public CacheKey(ComponentHandle handle) {
        // handle.type must not be null. The key is read even when the handle itself is kept.
        ComponentType type = handle.type;
        this.handle = type.isNull() ? null : handle;
        this.type = type.getClass();

        this.key = (String)handle.get(ComponentType.KEY);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CacheKey) {
            CacheKey other = (CacheKey)obj;
            // A kept handle matches only that exact instance. Otherwise the type classes must
            // match and the keys must be the same reference.
            if (handle != null)
                return handle == other.handle;
            else if (type != other.type)
                return false;
            else
                return key == other.key;
        }
        else if (obj instanceof ComponentHandle) {
            ComponentHandle handle = (ComponentHandle)obj;
            if (this.handle != null)
                return this.handle == handle;
            else if (type != handle.type.getClass())
                return false;
            else
                return key == handle.get(ComponentType.KEY);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: the kept handle's identity, else the type class and the key reference.
        return handle != null ? System.identityHashCode(handle) : type.hashCode() * 31 + System.identityHashCode(key);
    }
}
