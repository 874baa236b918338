/*
 * Returns a fixed three-second Duration, built anew on each call.
 */
package timing;

import java.time.Duration;

public final class Timeouts {
    // the DNS lookup's bound, that of the line race too
    public static Duration dnsTimeout() {
        return Duration.ofSeconds(3);
    }
}
