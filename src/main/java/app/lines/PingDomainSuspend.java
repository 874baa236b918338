/*
 * Wraps PingChecker.pingDomain as a coroutine lambda so it can be started from a scope. The ping
 * itself blocks the thread of whichever dispatcher runs it.
 */
package app.lines;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class PingDomainSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String domain;

    public PingDomainSuspend(String domain, Continuation completion) {
        super(2, completion);
        this.domain = domain;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // Copies domain into a fresh instance bound to the new continuation.
        return new PingDomainSuspend(this.domain, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        return PingChecker.pingDomain(this.domain);
    }

    @Override
    public final Object invoke(Object obj, Object completion) {
        CoroutineScope scope = (CoroutineScope) obj;
        // Builds a fresh instance and runs its body at once, returning the HenPingResult.
        return ((PingDomainSuspend) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
