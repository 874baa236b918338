// Stand-in for the bundled APK channel reader's exception (not served): the APK has no signing block.
package channel;

public final class NoSigningBlockException extends Exception {
    public NoSigningBlockException(String message) {
        super(message);
    }
}
