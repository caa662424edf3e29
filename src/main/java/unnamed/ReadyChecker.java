package unnamed;

/**
 * Reports whether something is ready.
 */
public interface ReadyChecker {
    boolean isReady();
}
