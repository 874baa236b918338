package app.lines;

import com.lornelix.common.data.HenPingResult;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Handles one finished ping. It drops the ping's pending item from the queue, counts it, and
 * yields the result only if it succeeded.
 */
public final class PingResultCollector extends P3.h implements W3.c_2 {
    public Object result;
    public final ConcurrentLinkedQueue queue;
    public final p5.B_2 item;
    public final X3.o_2 counter;

    public PingResultCollector(ConcurrentLinkedQueue concurrentLinkedQueue, p5.B_2 deferred, X3.o_2 intRef, N3.d_2 completion) {
        super(2, completion);
        this.queue = concurrentLinkedQueue;
        this.item = deferred;
        this.counter = intRef;
    }

    @Override
    public final N3.d_2 e(N3.d_2 completion, Object obj) {
        PingResultCollector pingResultCollector = new PingResultCollector(this.queue, this.item, this.counter, completion);
        pingResultCollector.result = obj;
        return pingResultCollector;
    }

    @Override
    public final Object h(Object obj) {
        J3.a_2.d(obj);
        HenPingResult henPingResult = (HenPingResult) this.result;
        this.queue.remove(this.item);
        X3.o_2 ref = this.counter;
        // Every finished ping is counted, failures included.
        ref.a++;
        // Durations of 0 or below, including the negative error codes, yield null.
        if (henPingResult.getDuration() > 0) {
            return henPingResult;
        }
        return null;
    }

    @Override
    public final Object invoke(Object obj, Object completion) {
        HenPingResult henPingResult = (HenPingResult) obj;
        return ((PingResultCollector) e((N3.d_2) completion, henPingResult)).h(J3.x_2.a);
    }
}
