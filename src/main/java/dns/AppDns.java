/*
 * OkHttp's DNS hook: resolution runs in a LookupCallable on a new thread, and the calling thread
 * waits at most Timeouts.dnsTimeout.
 */
package dns;

import app.lines.LookupCallable;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;

import timing.Timeouts;

/** Resolves a host on its own thread, within the DNS timeout. */
public final class AppDns implements Dns {
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        FutureTask<Object> task = new FutureTask<>(new LookupCallable(0, hostname));
        new Thread(task).start();
        try {
            return (List<InetAddress>) task.get(Timeouts.dnsTimeout().toMillis(), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            UnknownHostException failure = new UnknownHostException(hostname);
            failure.initCause(e);
            throw failure;
        }
    }
}
