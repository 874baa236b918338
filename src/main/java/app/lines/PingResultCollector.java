/*
 * Coroutine lambda run on one finished ping result. It removes that ping's Deferred from the
 * shared queue and counts it in the shared counter. It passes the result on only when its duration
 * is positive.
 */
package app.lines;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.Deferred;

import com.lornelix.common.data.HenPingResult;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class PingResultCollector extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object result;
    public final ConcurrentLinkedQueue queue;
    public final Deferred item;
    public final Ref.IntRef counter;

    public PingResultCollector(ConcurrentLinkedQueue queue, Deferred item, Ref.IntRef counter, Continuation completion) {
        super(2, completion);
        this.queue = queue;
        this.item = item;
        this.counter = counter;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        PingResultCollector pingResultCollector = new PingResultCollector(this.queue, this.item, this.counter, completion);
        // The HenPingResult argument is stored here so that invokeSuspend can read it.
        pingResultCollector.result = obj;
        return pingResultCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        HenPingResult henPingResult = (HenPingResult) this.result;
        this.queue.remove(this.item);
        // Counts every completed ping, failed ones included, so the counter tracks how many pings
        // have finished.
        this.counter.element++;
        // Durations of zero or below return null: the -200 and -1000 error codes, and a 0 ms round
        // trip.
        if (henPingResult.getDuration() > 0) {
            return henPingResult;
        }
        return null;
    }

    @Override
    public final Object invoke(Object obj, Object completion) {
        HenPingResult henPingResult = (HenPingResult) obj;
        return ((PingResultCollector) create(henPingResult, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
