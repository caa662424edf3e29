package unnamed;

/**
 * Reports whether night mode is active for a window.
 */
public interface ReadyChecker {
    boolean isNightActive();
}
