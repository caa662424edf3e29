package unnamed;

/**
 * Told by PackageVerifier when the installed package fails the check.
 */
public interface VerificationListener {
    void finishWithRestart();
}
