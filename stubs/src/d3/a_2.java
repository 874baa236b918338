// Stand-in for the bundled APK channel reader's exception (not served): the APK has no signing block.
package d3;

public final class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
